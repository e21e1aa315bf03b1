package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.bean.ReportTaskSearchBean;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.StaffSearchListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.GetListOfStaffAreaResponse;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Search condition of the task report: an optional member of the user's area, an optional model
 * code and a date range of at most 30 days. Puts them in SharedData for ReportTask and finishes.
 */
public class ReportTaskSearch extends Activity implements OnItemClickListener, OnClickListener {
	private ImageView btn_back, btn_search, btn_show_member;
	private TextView textView_member_selected, textView_search_member;
	private TextView textView_fromDate, textView_toDate;
	private EditText editText_model;
	private View view_line_member;
	private ListView list_member;
	private List<Staff> lstMember;
	public static Activity act;
	private ProgressDialog progressDialog;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	boolean isOnDailog = false;
	private String memberId = "";
	private boolean isFromDateClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_task_search);

		cd = new ConnectionDetector(getApplicationContext());

		textView_member_selected = (TextView) findViewById(R.id.textView_member_selected);
		textView_search_member = (TextView) findViewById(R.id.textView_search_member);
		textView_search_member.setOnClickListener(this);
		view_line_member = (View) findViewById(R.id.view_line_member);
		list_member = (ListView) findViewById(R.id.list_member);
		list_member.setOnItemClickListener(this);
		list_member.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		editText_model = (EditText) findViewById(R.id.editText_model);

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_search = (ImageView) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		btn_show_member = (ImageView) findViewById(R.id.btn_show_member);
		btn_show_member.setOnClickListener(this);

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

	public void getMember() {
		ProfileDB profileDB = new ProfileDB(getApplicationContext());
		if (!profileDB.getAllProfileLst().isEmpty()) {
			String staffCode = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
			String token = profileDB.getAllProfileLst().get(0).getToken();
			new CallWSAsynTask().execute("1", staffCode, token, "1");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_search_member:
			list_member.setVisibility(View.VISIBLE);
			view_line_member.setVisibility(View.VISIBLE);
			textView_member_selected.setText("");
			textView_search_member.setText("");
			memberId = "";
			break;
		case R.id.btn_show_member:
			textView_search_member.performClick();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = lstMember.get(position).getName();
		textView_member_selected.setText(name);
		textView_search_member.setText(name);
		memberId = "" + lstMember.get(position).getStaffId();

		list_member.setVisibility(View.GONE);
		view_line_member.setVisibility(View.GONE);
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
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				Date fromDateValue = sdf.parse(fromDate);
				Date toDateValue = sdf.parse(toDate);
				Date currentValue = sdf.parse(GetDateTime.getDateOnlyFormat());
				long days = (toDateValue.getTime() - fromDateValue.getTime()) / (24 * 60 * 60 * 1000);

				if (fromDateValue.after(currentValue)) {
					showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_currentDate));
				} else if (toDateValue.after(currentValue)) {
					showMessage(getString(R.string.confirm_toDate_cannot_bigger_than_currentDate));
				} else if (fromDateValue.after(toDateValue)) {
					showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_toDate));
				} else if (days > 30) {
					showMessage(getString(R.string.confirm_search_period));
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

	public void checkTimeout() {
		try {
			AccountDB accountDB = new AccountDB(getApplicationContext());
			String pin = accountDB.getPin();
			if (!pin.equals("")) {
				pin = PassTranformer.decrypt(pin);
			}
			if (pin.equals("")) {
				startActivity(new Intent(ReportTaskSearch.this, Login.class));
			} else {
				startActivity(new Intent(ReportTaskSearch.this, Pin.class));
			}
			finish();
		} catch (Exception e) {
			Log.e("ReportTaskSearch", e.toString());
		}
	}

	public void showMessage(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	public boolean checkInternetLocation() {
		return location_Detection() && internet_Detection();
	}

	public boolean location_Detection() {
		boolean gps_enabled = false;
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (gps_enabled) {
			return true;
		}
		final Dialog dialog = new Dialog(ReportTaskSearch.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.location_detect_dailog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
		btn_skip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isOnDailog = false;
				dialog.dismiss();
				location_Detection();
			}
		});
		Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
		btn_setup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isOnDailog = false;
				dialog.dismiss();
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		if (!isOnDailog) {
			dialog.show();
			isOnDailog = true;
		}
		return false;
	}

	public boolean internet_Detection() {
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			return true;
		}
		final Dialog dialog = new Dialog(ReportTaskSearch.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.internet_detect_dailog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
		btn_skip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isOnDailog = false;
				finishAffinity();
			}
		});
		Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
		btn_setup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isOnDailog = false;
				dialog.dismiss();
				internet_Detection();
			}
		});
		if (!isOnDailog) {
			dialog.show();
			isOnDailog = true;
		}
		return false;
	}

	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
		private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

		@Override
		protected Integer doInBackground(String... params) {
			int action = Integer.parseInt(params[0]);
			if (action != 1) {
				return -1 * action;
			}
			try {
				// action = 1 -> getListOfStaffArea (members of the user's area)
				req.addParam("username", params[1]);
				req.addParam("token", params[2]);
				req.addParam("status", params[3]);
				return action * req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfStaffArea", "ReportTaskSearch", params[2], "getMember");
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ReportTaskSearch.this, "", getResources().getString(R.string.getting_data_progress_title));
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			progressDialog.dismiss();
			if (status > 0) {
				String messageCode = req.getMessageCode();
				String message = new GetServiceString().getMessage(getApplicationContext(), messageCode);
				if (req.getErrorCodeGW().equals("0") && req.getErrorCode().equals("0")) {
					ArrayList<GetListOfStaffAreaResponse> dataList = req.parseXMLToListObject("return", GetListOfStaffAreaResponse.class);
					if (!dataList.isEmpty() && !dataList.get(0).getStaff().isEmpty()) {
						lstMember = dataList.get(0).getStaff();
						list_member.setAdapter(new StaffSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, lstMember));
						list_member.setVisibility(View.VISIBLE);
						view_line_member.setVisibility(View.VISIBLE);
					} else {
						showMessage(getString(R.string.no_staff_active));
					}
				} else if (messageCode.equals("err.invalid.token")) {
					checkTimeout();
				} else {
					showMessage(message);
				}
			} else {
				isInternetPresent = cd.isConnectingToInternet();
				String mess;
				if (!isInternetPresent) {
					mess = getResources().getString(R.string.internet_connection_failed);
				} else {
					mess = getResources().getString(R.string.request_denied_from_server);
				}
				new MessageDailog(ReportTaskSearch.this, mess).show();
			}
		}
	}
}
