package com.alnerix.mStation.subActivities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.ReportTaskSearchBean;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.SearchPeriod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Search condition of the task report: an optional member of the user's area, an optional model
 * code and a date range of at most 30 days. Puts them in SharedData for ReportTask and finishes.
 */
public class ReportTaskSearch extends AreaMemberPickerActivity implements OnClickListener {
	private ImageView btn_search;
	private TextView textView_fromDate, textView_toDate;
	private EditText editText_model;
	private boolean isFromDateClick = false;

	public ReportTaskSearch() {
		super(R.layout.report_task_search);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		editText_model = (EditText) findViewById(R.id.editText_model);

		btn_search = (ImageView) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);

		textView_fromDate = (TextView) findViewById(R.id.textView_fromDate);
		textView_fromDate.setOnClickListener(this);
		textView_fromDate.setText(GetDateTime.getDateOnlyFormat());
		textView_toDate = (TextView) findViewById(R.id.textView_toDate);
		textView_toDate.setOnClickListener(this);
		textView_toDate.setText(GetDateTime.getDateOnlyFormat());

		if (checkInternetLocation()) {
			getMember();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			doSearch();
			break;
		case R.id.textView_fromDate:
			isFromDateClick = true;
			showDialog(999);
			break;
		case R.id.textView_toDate:
			isFromDateClick = false;
			showDialog(999);
			break;
		default:
			break;
		}
	}

	public void doSearch() {
		String fromDate = textView_fromDate.getText().toString();
		String toDate = textView_toDate.getText().toString();
		if (fromDate.equals("")) {
			showMessage(getString(R.string.error_choose_fromDate));
			textView_fromDate.performClick();
		} else if (toDate.equals("")) {
			showMessage(getString(R.string.error_choose_toDate));
			textView_toDate.performClick();
		} else {
			try {
				int refusal = SearchPeriod.refusal(fromDate, toDate);
				if (refusal != 0) {
					showMessage(getString(refusal));
				} else {
					ProfileDB profileDB = new ProfileDB(getApplicationContext());
					if (!profileDB.getAllProfileLst().isEmpty()) {
						String userName = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
						String token = profileDB.getAllProfileLst().get(0).getToken();
						String staffId = profileDB.getAllProfileLst().get(0).getStaffId();
						String modelId = editText_model.getText().toString().trim();

						List<ReportTaskSearchBean> lst = new ArrayList<>();
						lst.add(new ReportTaskSearchBean(userName, token, staffId, memberId, modelId, fromDate, toDate));
						SharedData.getInstance().report_task_search = lst;

						String text = "";
						if (!memberId.equals("")) {
							text += textView_member_selected.getText().toString() + " | ";
						}
						if (!modelId.equals("")) {
							text += modelId + " | ";
						}
						SharedData.getInstance().report_target_search_text = text + fromDate + " - " + toDate;
						finish();
					}
				}
			} catch (Exception ex) {
				Log.e("error: ", ex.toString());
			}
		}
	}

	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day) {
			String date = String.format("%02d/%02d/%d", day, month + 1, year);
			if (isFromDateClick) {
				textView_fromDate.setText(date);
			} else {
				textView_toDate.setText(date);
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 999) {
			Calendar cal = Calendar.getInstance();
			return new DatePickerDialog(this, myDateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		}
		return null;
	}
}
