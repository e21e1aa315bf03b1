/*
 * Builds a picker screen for members of the user's area and runs its gateway requests. A subclass
 * passes its layout to the constructor, and onCreate inflates it and wires the member list.
 * Tapping a list item sets memberId and hides the list; tapping the search field or the show
 * button clears memberId and shows the list again. getMember and the subclass's own calls go
 * through GatewayCall, which shows a progress dialog, sends off the main thread, then routes the
 * reply to onSuccess, checkTimeout or a message. checkInternetLocation gates calls on GPS, then
 * connectivity, and both checks share isOnDailog so that a second prompt is not stacked on the
 * first.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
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
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.GetListOfStaffAreaResponse;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen (AssignTask, ReportTaskSearch) on which a member of the user's area is picked: the
 * layout has textView_member_selected, textView_search_member, btn_show_member, view_line_member,
 * list_member and btn_back. getMember lists the members (getListOfStaffArea); a tap on one picks
 * him (memberId = his staff id), a tap on textView_search_member or btn_show_member drops the
 * choice and shows the list again. Also the screens' gateway calls (GatewayCall), the session
 * timeout and the GPS / internet checks. The call log records the subclass's name.
 */
abstract class AreaMemberPickerActivity extends Activity {
	/**
	 * Layout resource given by the subclass constructor; onCreate inflates it, so it must contain
	 * every view id looked up there.
	 */
	private final int layout;

	protected TextView textView_member_selected, textView_search_member;
	protected ImageView btn_show_member;
	private ImageView btn_back;
	private View view_line_member;
	private ListView list_member;
	/**
	 * Staff from the last successful getMember; item positions index into it, so it must stay in
	 * step with the adapter set alongside it.
	 */
	private List<Staff> lstMember;
	/**
	 * Held so onPostExecute can dismiss the dialog that its own onPreExecute opened.
	 */
	private ProgressDialog progressDialog;
	ConnectionDetector cd;
	/**
	 * Refreshed by internet_Detection and by a GatewayCall that got no reply, before a message is
	 * chosen.
	 */
	Boolean isInternetPresent = false;
	/**
	 * Set when a location or internet prompt is shown and cleared by either of its buttons; while
	 * it is set, neither check shows another dialog, though both still return false.
	 */
	boolean isOnDailog = false;
	/** The picked member's staff id, "" for none. */
	protected String memberId = "";

	AreaMemberPickerActivity(int layout) {
		this.layout = layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before the findViewById calls below, which would otherwise return null.
		setContentView(layout);

		cd = new ConnectionDetector(getApplicationContext());

		textView_member_selected = (TextView) findViewById(R.id.textView_member_selected);
		textView_search_member = (TextView) findViewById(R.id.textView_search_member);
		// Tapping the field reopens the list and clears both texts and memberId, so a later submit
		// sees no member until one is tapped again.
		textView_search_member.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				list_member.setVisibility(View.VISIBLE);
				view_line_member.setVisibility(View.VISIBLE);
				textView_member_selected.setText("");
				textView_search_member.setText("");
				memberId = "";
			}
		});
		view_line_member = (View) findViewById(R.id.view_line_member);
		list_member = (ListView) findViewById(R.id.list_member);
		list_member.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = lstMember.get(position).getName();
				textView_member_selected.setText(name);
				textView_search_member.setText(name);
				// Concatenation with an empty string turns the staff id into the String that
				// memberId holds, whatever the id's type.
				memberId = "" + lstMember.get(position).getStaffId();

				list_member.setVisibility(View.GONE);
				view_line_member.setVisibility(View.GONE);
			}
		});
		list_member.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the enclosing view from taking over the gesture so the list scrolls by
				// itself; returning false leaves the event to the list's own handling, so item
				// clicks still fire.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btn_show_member = (ImageView) findViewById(R.id.btn_show_member);
		btn_show_member.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the search field's listener, which gives the same reset.
				textView_search_member.performClick();
			}
		});
	}

	/** Lists the members of the user's area to pick from. */
	public void getMember() {
		ProfileDB profileDB = new ProfileDB(getApplicationContext());
		// Only the first stored profile supplies the credentials; with no profile, nothing is sent
		// and no message is shown.
		if (!profileDB.getAllProfileLst().isEmpty()) {
			final String staffCode = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
			final String token = profileDB.getAllProfileLst().get(0).getToken();
			new GatewayCall() {
				@Override
				protected int send() {
					// getListOfStaffArea (members of the user's area)
					req.addParam("username", staffCode);
					req.addParam("token", token);
					req.addParam("status", "1");
					return req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfStaffArea", logName(), token, "getMember");
				}

				@Override
				protected void onSuccess() {
					ArrayList<GetListOfStaffAreaResponse> dataList = req.parseXMLToListObject("return", GetListOfStaffAreaResponse.class);
					// An empty reply list and a reply with no staff both end in the
					// no-active-staff toast, and the list is left as it was.
					if (!dataList.isEmpty() && !dataList.get(0).getStaff().isEmpty()) {
						lstMember = dataList.get(0).getStaff();
						list_member.setAdapter(new StaffSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, lstMember));
						list_member.setVisibility(View.VISIBLE);
						view_line_member.setVisibility(View.VISIBLE);
					} else {
						showMessage(getString(R.string.no_staff_active));
					}
				}
			}.execute();
		}
	}

	/** The screen's name in the call log: AssignTask, ReportTaskSearch. */
	String logName() {
		// Uses the runtime class name, so a call made from AssignTask is logged as AssignTask.
		return getClass().getSimpleName();
	}

	/**
	 * A gateway call of the screen, under a progress dialog. send() adds the params and sends (in
	 * the background; > 0 when a reply came); onSuccess() takes a reply whose gateway and service
	 * codes are "0". An invalid token leads to checkTimeout, another error code to its message, no
	 * reply to the connection message.
	 */
	abstract class GatewayCall extends AsyncTask<Void, Byte, Integer> {
		/**
		 * One request object per call, created with the task; send fills and sends it in the
		 * background, and onPostExecute reads its codes and reply on the UI thread.
		 */
		protected final RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(AreaMemberPickerActivity.this);

		protected abstract int send();

		protected abstract void onSuccess();

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Any exception becomes 0, which is handled below like an absent reply.
				return send();
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(AreaMemberPickerActivity.this, "", getResources().getString(R.string.getting_data_progress_title));
			// The user cannot dismiss it with back or an outside touch; it closes only in
			// onPostExecute.
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			progressDialog.dismiss();
			if (status > 0) {
				String messageCode = req.getMessageCode();
				// The message is looked up before the branch, even though only the error path
				// shows it.
				String message = new GetServiceString().getMessage(getApplicationContext(), messageCode);
				// The invalid-token test runs only after the success test fails, and any other
				// code shows the looked-up text as a toast.
				if (req.getErrorCodeGW().equals("0") && req.getErrorCode().equals("0")) {
					onSuccess();
				} else if (messageCode.equals("err.invalid.token")) {
					checkTimeout();
				} else {
					showMessage(message);
				}
			} else {
				// Connectivity is checked again here to tell a lost connection apart from a server
				// that gave nothing usable or a send that threw.
				isInternetPresent = cd.isConnectingToInternet();
				String mess;
				if (!isInternetPresent) {
					mess = getResources().getString(R.string.internet_connection_failed);
				} else {
					mess = getResources().getString(R.string.request_denied_from_server);
				}
				new MessageDailog(AreaMemberPickerActivity.this, mess).show();
			}
		}
	}

	public void checkTimeout() {
		try {
			AccountDB accountDB = new AccountDB(getApplicationContext());
			String pin = accountDB.getPin();
			// A stored pin is decrypted first; an empty one skips decryption and sends the user to
			// Login, and any other value sends them to Pin.
			if (!pin.equals("")) {
				pin = PassTranformer.decrypt(pin);
			}
			if (pin.equals("")) {
				startActivity(new Intent(this, Login.class));
			} else {
				startActivity(new Intent(this, Pin.class));
			}
			// The current screen closes in both cases, so back from the sign-in screen does not
			// return here; on any exception it stays open and only a log line is written.
			finish();
		} catch (Exception e) {
			Log.e(logName(), e.toString());
		}
	}

	public void showMessage(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	public boolean checkInternetLocation() {
		// Short-circuits: when GPS is off, only the location prompt appears and connectivity is
		// not checked.
		return location_Detection() && internet_Detection();
	}

	public boolean location_Detection() {
		boolean gps_enabled = false;
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// A failing provider query leaves gps_enabled false, so the prompt is shown.
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (gps_enabled) {
			return true;
		}
		final Dialog dialog = new Dialog(this);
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
				// Skip does not bypass the check: it reruns it, which returns at once if GPS is
				// now on and shows a new prompt otherwise; the original caller has already
				// received false and is not resumed.
				location_Detection();
			}
		});
		Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
		btn_setup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isOnDailog = false;
				dialog.dismiss();
				// Opens the system location settings; nothing reruns the check when the user comes
				// back.
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		// Without this guard, a second check made while a prompt is up would stack another dialog.
		if (!isOnDailog) {
			dialog.show();
			isOnDailog = true;
		}
		// False is returned whether or not the dialog was shown.
		return false;
	}

	public boolean internet_Detection() {
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			return true;
		}
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.internet_detect_dailog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
		btn_skip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isOnDailog = false;
				// Skip on this prompt closes this screen and the activities below it in the task,
				// rather than continuing offline.
				finishAffinity();
			}
		});
		Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
		btn_setup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isOnDailog = false;
				dialog.dismiss();
				// The setup button retries the connectivity test: if still offline, a fresh prompt
				// appears, and the caller's operation is not repeated.
				internet_Detection();
			}
		});
		if (!isOnDailog) {
			dialog.show();
			isOnDailog = true;
		}
		return false;
	}
}
