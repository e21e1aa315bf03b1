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
 * Gives a member of the user's area a target: a model, a quantity and a deadline. The member comes
 * from the extras "staffName"/"memberId" (MemberDetail) or is picked from the area's staff.
 */
public class AssignTask extends Activity implements OnItemClickListener, OnClickListener {
	private ImageView btn_back, btn_show_member;
	private Button btn_assign;
	private TextView textView_member_selected, textView_search_member, textView_endDate;
	private EditText editText_model, editText_target;
	private View view_line_member;
	private ListView list_member;
	private List<Staff> lstMember;
	public static Activity act;
	private ProgressDialog progressDialog;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	boolean isOnDailog = false;
	private String memberId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.assign_task);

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
		editText_target = (EditText) findViewById(R.id.editText_target);
		textView_endDate = (TextView) findViewById(R.id.textView_endDate);
		textView_endDate.setOnClickListener(this);

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_show_member = (ImageView) findViewById(R.id.btn_show_member);
		btn_show_member.setOnClickListener(this);
		btn_assign = (Button) findViewById(R.id.btn_assign);
		btn_assign.setOnClickListener(this);

		String staffName = getIntent().getStringExtra("staffName");
		String extraMemberId = getIntent().getStringExtra("memberId");
		if (staffName != null && extraMemberId != null) {
			// member given by MemberDetail: fixed
			memberId = extraMemberId;
			textView_member_selected.setText(staffName);
			textView_search_member.setText(staffName);
			textView_search_member.setEnabled(false);
			btn_show_member.setEnabled(false);
		} else if (checkInternetLocation()) {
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
		case R.id.textView_endDate:
			showDialog(999);
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_assign:
			doAssign();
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

	public void doAssign() {
		String modelId = editText_model.getText().toString().trim();
		String target = editText_target.getText().toString().trim();
		String endDate = textView_endDate.getText().toString();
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
			textView_endDate.performClick();
		} else {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				Date endDateValue = sdf.parse(endDate);
				Date currentValue = sdf.parse(GetDateTime.getDateOnlyFormat());
				if (endDateValue.before(currentValue)) {
					showMessage(getString(R.string.error_select_date));
				} else if (checkInternetLocation()) {
					ProfileDB profileDB = new ProfileDB(getApplicationContext());
					if (!profileDB.getAllProfileLst().isEmpty()) {
						String userName = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
						String token = profileDB.getAllProfileLst().get(0).getToken();
						String staffId = profileDB.getAllProfileLst().get(0).getStaffId();
						new CallWSAsynTask().execute("2", userName, token, staffId, memberId, modelId, target, endDate);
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
			textView_endDate.setText(String.format("%02d/%02d/%d", day, month + 1, year));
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
				startActivity(new Intent(AssignTask.this, Login.class));
			} else {
				startActivity(new Intent(AssignTask.this, Pin.class));
			}
			finish();
		} catch (Exception e) {
			Log.e("AssignTask", e.toString());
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
		final Dialog dialog = new Dialog(AssignTask.this);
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
		final Dialog dialog = new Dialog(AssignTask.this);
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
			try {
				switch (action) {
				case 1:
					// action = 1 -> getListOfStaffArea (members of the user's area)
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("status", params[3]);
					return action * req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfStaffArea", "AssignTask", params[2], "getMember");
				case 2:
					// action = 2 -> createTask (wscode not in the tree: named like createSaleCare, fields of searchListTask/Task)
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("staffId", params[3]);
					req.addParam("memberId", params[4]);
					req.addParam("modelId", params[5]);
					req.addParam("target", params[6]);
					req.addParam("endDate", params[7]);
					String log = "username:" + params[1] + ",token:***" + ",staffId:" + params[3] + ",memberId:" + params[4]
							+ ",modelId:" + params[5] + ",target:" + params[6] + ",endDate:" + params[7];
					return action * req.sendRequestWSLog1(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "createTask", "AssignTask", params[2], "doAssign", log);
				default:
					return -1 * action;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(AssignTask.this, "", getResources().getString(R.string.getting_data_progress_title));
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
					if (status == 1) {
						ArrayList<GetListOfStaffAreaResponse> dataList = req.parseXMLToListObject("return", GetListOfStaffAreaResponse.class);
						if (!dataList.isEmpty() && !dataList.get(0).getStaff().isEmpty()) {
							lstMember = dataList.get(0).getStaff();
							list_member.setAdapter(new StaffSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, lstMember));
							list_member.setVisibility(View.VISIBLE);
							view_line_member.setVisibility(View.VISIBLE);
						} else {
							showMessage(getString(R.string.no_staff_active));
						}
					} else if (status == 2) {
						showMessage(getString(R.string.successfully));
						finish();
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
				new MessageDailog(AssignTask.this, mess).show();
			}
		}
	}
}
