/*
 * Validates the target form and sends it to the gateway as createTask, closing the screen on
 * success. onCreate lets the base class build the picker. It then either fixes the member from the
 * extras or, after the GPS and internet checks pass, loads the area list. The deadline is chosen
 * in a date picker opened with showDialog(999) and written back as dd/MM/yyyy, the pattern that
 * doAssign parses.
 */
package com.alnerix.mStation.subActivities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.utility.GetDateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Gives a member of the user's area a target: a model, a quantity and a deadline. The member comes
 * from the extras "staffName"/"memberId" (MemberDetail) or is picked from the area's staff.
 */
public class AssignTask extends AreaMemberPickerActivity implements OnClickListener {
	private Button btn_assign;
	private TextView textView_endDate;
	private EditText editText_model, editText_target;

	public AssignTask() {
		// Hands the layout to the base class, which inflates it before this onCreate looks up the
		// form views.
		super(R.layout.assign_task);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		editText_model = (EditText) findViewById(R.id.editText_model);
		editText_target = (EditText) findViewById(R.id.editText_target);
		textView_endDate = (TextView) findViewById(R.id.textView_endDate);
		textView_endDate.setOnClickListener(this);

		btn_assign = (Button) findViewById(R.id.btn_assign);
		btn_assign.setOnClickListener(this);

		String staffName = getIntent().getStringExtra("staffName");
		String extraMemberId = getIntent().getStringExtra("memberId");
		// Both extras are required; with only one of them, the member is picked from the list
		// instead.
		if (staffName != null && extraMemberId != null) {
			// member given by MemberDetail: fixed
			memberId = extraMemberId;
			textView_member_selected.setText(staffName);
			textView_search_member.setText(staffName);
			// Disabling both the field and the show button removes the only ways to clear
			// memberId.
			textView_search_member.setEnabled(false);
			btn_show_member.setEnabled(false);
		} else if (checkInternetLocation()) {
			getMember();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_endDate:
			// Managed dialog: the first call builds it in onCreateDialog, and later calls reuse
			// that instance.
			showDialog(999);
			break;
		case R.id.btn_assign:
			doAssign();
			break;
		default:
			break;
		}
	}

	public void doAssign() {
		String modelId = editText_model.getText().toString().trim();
		String target = editText_target.getText().toString().trim();
		String endDate = textView_endDate.getText().toString();
		// Checks run in order and stop at the first failure: member, model, target, then deadline.
		if (memberId.equals("")) {
			showMessage(getString(R.string.error_select_staff));
		} else if (modelId.equals("")) {
			editText_model.setError(getString(R.string.model));
			editText_model.requestFocus();
		} else if (target.equals("")) {
			editText_target.setError(getString(R.string.target));
			editText_target.requestFocus();
		} else if (endDate.equals("")) {
			showMessage(getString(R.string.error_select_date));
			// Reopens the picker right after the toast so a date can be chosen.
			textView_endDate.performClick();
		} else {
			try {
				// Both dates are parsed with the same day-level pattern, so time of day drops out:
				// a deadline of today passes and any earlier day is refused. A text that does not
				// parse throws and is only logged.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				Date endDateValue = sdf.parse(endDate);
				Date currentValue = sdf.parse(GetDateTime.getDateOnlyFormat());
				if (endDateValue.before(currentValue)) {
					showMessage(getString(R.string.error_select_date));
				} else if (checkInternetLocation()) {
					ProfileDB profileDB = new ProfileDB(getApplicationContext());
					if (!profileDB.getAllProfileLst().isEmpty()) {
						// The assigner's credentials and staff id come from the first stored
						// profile; with none, nothing is sent.
						String userName = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
						String token = profileDB.getAllProfileLst().get(0).getToken();
						String staffId = profileDB.getAllProfileLst().get(0).getStaffId();
						createTask(userName, token, staffId, memberId, modelId, target, endDate);
					}
				}
			} catch (Exception ex) {
				Log.e("error: ", ex.toString());
			}
		}
	}

	private void createTask(final String userName, final String token, final String staffId, final String memberId,
			final String modelId, final String target, final String endDate) {
		new GatewayCall() {
			@Override
			protected int send() {
				// createTask (wscode not in the tree: named like createSaleCare, fields of searchListTask/Task)
				req.addParam("username", userName);
				req.addParam("token", token);
				req.addParam("staffId", staffId);
				req.addParam("memberId", memberId);
				req.addParam("modelId", modelId);
				req.addParam("target", target);
				req.addParam("endDate", endDate);
				// Log text with the token masked, handed to sendRequestWSLog1 alongside the real
				// token.
				String log = "username:" + userName + ",token:***" + ",staffId:" + staffId + ",memberId:" + memberId
						+ ",modelId:" + modelId + ",target:" + target + ",endDate:" + endDate;
				return req.sendRequestWSLog1(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "createTask", logName(), token, "doAssign", log);
			}

			@Override
			protected void onSuccess() {
				showMessage(getString(R.string.successfully));
				// Closing the screen only after success keeps the form filled for a retry when the
				// call fails.
				finish();
			}
		}.execute();
	}

	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day) {
			// The month index is zero-based, hence the +1: day 5 and index 2 give 05/03/ followed
			// by the unpadded year, matching doAssign's pattern.
			textView_endDate.setText(String.format("%02d/%02d/%d", day, month + 1, year));
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 999) {
			Calendar cal = Calendar.getInstance();
			return new DatePickerDialog(this, myDateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		}
		// Any other id yields no dialog.
		return null;
	}
}
