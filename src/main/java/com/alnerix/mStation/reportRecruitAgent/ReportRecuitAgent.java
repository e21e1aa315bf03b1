/*
 * Builds a search form for a recruitment report. The user picks a province, then a showroom, then
 * optionally a staff member, plus a date range, and the form then opens the ReportRecuit screen.
 * Each pick fills the next list through a background gateway call. Province picks fetch showrooms,
 * and showroom picks fetch staff. The shared selection strings province_search, showroom_search
 * and staff_search carry state between the click handlers, the list callbacks and CallWSAsynTask.
 * The profile's shop type decides how much of the chain is fixed in advance. Every network step is
 * gated by checkInternetLocation, which needs GPS on before it tests connectivity.
 */
package com.alnerix.mStation.reportRecruitAgent;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.customAdapter.ShowroomListAdapter;
import com.alnerix.mStation.customAdapter.StaffSearchListAdapter;
import com.alnerix.mStation.customAdapter.StationSearchListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.Area;
import com.alnerix.mStation.ws.GetListStaffOfShopResponse;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click and item-click listener, so onClick and onItemClick dispatch on
 * view ids.
 */
public class ReportRecuitAgent extends Activity implements OnClickListener,OnItemClickListener{
	public static Activity act;
	private ImageView btn_back;
	private ImageView btn_search;
	private TextView textView_province_selected;
	private TextView textView_search_province;
	private ImageView btn_show_province;
	private View view_line_province;
	private ListView list_province;
	private TextView textView_showroom_selected;
	private TextView textView_search_showroom;
	private ImageView btn_show_showroom;
	private View view_line_showroom;
	private ListView list_showroom;
	private TextView textView_staff_selected;
	private TextView textView_search_staff;
	private ImageView btn_show_staff;
	private View view_line_staff;
	private ListView list_staff;
	private TextView textView_fromDate;
	private TextView textView_toDate;
	private ProgressDialog progressDialog;
	/**
	 * Shared with CallWSAsynTask, which re-queries it after a failed call to choose between a
	 * connection message and a server-refusal message.
	 */
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Guards the location and internet dialogs so that repeated checks never stack a second dialog
	 * while one is showing; each dialog button resets it before dismissing.
	 */
	boolean isOnDailog = false;
	/**
	 * Backing list for the province adapter, and the list onItemClick indexes by position, so the
	 * two must stay the same list.
	 */
	List<Province> listProvinceShow = new ArrayList<Province>();
	List<Area> listProvince = new ArrayList<Area>();
	/**
	 * Emptiness of this list and of lstStaff decides whether tapping the showroom or staff field
	 * reopens its list.
	 */
	List<Area> listShowroom = new ArrayList<Area>();
	List<Staff> lstStaff = new ArrayList<Staff>();
	/**
	 * Province code; empty means not chosen, and doSearch rejects that.
	 */
	private String province_search = "";
	/**
	 * Holds the showroom name once one is picked, which is also the shop code sent for the staff
	 * lookup; for role 3 it holds the district code until setUserShowRoom replaces it.
	 */
	private String showroom_search = "";
	/**
	 * Optional; doSearch passes it through even when empty.
	 */
	private String staff_search = "";
	/**
	 * Only used as an emptiness flag by doSearch; the dates actually sent are read back from the
	 * text views.
	 */
	private String fromDate = "";
	private String toDate = "";
	/**
	 * Tells the shared date listener which field the picker result belongs to.
	 */
	private boolean isFromDateClick = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_recruit_agent_search);
		
		cd = new ConnectionDetector(getApplicationContext());
		checkInternetLocation();
		
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_search = (ImageView) findViewById(R.id.btn_search);
		textView_province_selected = (TextView) findViewById(R.id.textView_province_selected);
		textView_search_province = (TextView) findViewById(R.id.textView_search_province);
		btn_show_province = (ImageView) findViewById(R.id.btn_show_province);
		view_line_province = (View) findViewById(R.id.view_line_province);
		list_province = (ListView) findViewById(R.id.list_province);
		textView_showroom_selected = (TextView) findViewById(R.id.textView_showroom_selected);
		textView_search_showroom = (TextView) findViewById(R.id.textView_search_showroom);
		btn_show_showroom = (ImageView) findViewById(R.id.btn_show_showroom);
		view_line_showroom = (View) findViewById(R.id.view_line_showroom);
		list_showroom = (ListView) findViewById(R.id.list_showroom);
		textView_staff_selected = (TextView) findViewById(R.id.textView_staff_selected);
		textView_search_staff = (TextView) findViewById(R.id.textView_search_staff);
		btn_show_staff = (ImageView) findViewById(R.id.btn_show_staff);
		view_line_staff = (View) findViewById(R.id.view_line_staff);
		list_staff = (ListView) findViewById(R.id.list_staff);

		textView_fromDate = (TextView) findViewById(R.id.textView_fromDate);
		textView_toDate = (TextView) findViewById(R.id.textView_toDate);
		
		btn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		list_province.setOnItemClickListener(this);
		// Each list sits inside a scrolling parent; requesting no interception lets the list
		// scroll itself, and returning false leaves normal click handling intact.
		list_province.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		textView_search_province.setOnClickListener(this);
		btn_show_province.setOnClickListener(this);
		list_showroom.setOnItemClickListener(this);
		list_showroom.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		textView_search_showroom.setOnClickListener(this);
		btn_show_showroom.setOnClickListener(this);
		list_staff.setOnItemClickListener(this);
		list_staff.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		textView_search_staff.setOnClickListener(this);
		btn_show_staff.setOnClickListener(this);

		textView_fromDate.setOnClickListener(this);
		textView_toDate.setOnClickListener(this);
		
		// Loading only starts when both GPS and internet pass; otherwise the form stays empty
		// until the user triggers another check.
		if (checkInternetLocation()) {
			getListOfBranch();
		}
		
		// Both dates default to today, so a one-day search of the current day needs no picker
		// interaction.
		GetDateTime getDateTime = new GetDateTime();
		String currentDate = getDateTime.getDateOnlyFormat();//dd/MM/yyyy
		textView_fromDate.setText(currentDate);
		textView_toDate.setText(currentDate);
		fromDate = currentDate;
		toDate = currentDate;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_search:
			if (checkInternetLocation()) {
				doSearch();
			}
			break;
		// The province field is disabled for roles 2 and 3, and the check stops the arrow from
		// reopening a fixed province.
		case R.id.btn_show_province:
			if (textView_search_province.isEnabled()) {
				textView_search_province.performClick();
			}
			break;
		case R.id.btn_show_showroom:
			textView_search_showroom.performClick();
			break;
		case R.id.btn_show_staff:
			textView_search_staff.performClick();
			break;
		case R.id.textView_fromDate:
			// Dialog id 999 is the only id onCreateDialog builds; the flag must be set before the
			// picker returns so the listener writes the right field.
			isFromDateClick = true;
			showDialog(999);
			// The picker is not modal to this code, so the field is cleared right away; if the
			// user cancels, fromDate stays empty and doSearch asks for a start date.
			textView_fromDate.setText("");
			fromDate = "";
			break;
		case R.id.textView_search_province:
			// Reopening the province list resets every downstream choice and list, because
			// showrooms and staff belong to the previous province.
			list_province.setVisibility(View.VISIBLE);
			view_line_province.setVisibility(View.VISIBLE);
			textView_province_selected.setText("");
			textView_search_province.setText("");
			list_showroom.setVisibility(View.GONE);
			view_line_showroom.setVisibility(View.GONE);
			textView_showroom_selected.setText("");
			textView_search_showroom.setText("");
			list_staff.setVisibility(View.GONE);
			view_line_staff.setVisibility(View.GONE);
			textView_staff_selected.setText("");
			textView_search_staff.setText("");
			province_search="";
			showroom_search="";
			staff_search="";
			listShowroom.clear();
			lstStaff.clear();
			break;
		case R.id.textView_search_showroom:
			// Nothing happens until a showroom list has been loaded; reopening it drops the staff
			// choice and list but keeps the province.
			if (listShowroom.isEmpty() == false) {
				list_showroom.setVisibility(View.VISIBLE);
				view_line_showroom.setVisibility(View.VISIBLE);
				textView_showroom_selected.setText("");
				textView_search_showroom.setText("");
				list_staff.setVisibility(View.GONE);
				view_line_staff.setVisibility(View.GONE);
				textView_staff_selected.setText("");
				textView_search_staff.setText("");
				showroom_search="";
				staff_search="";
				lstStaff.clear();
			}
			break;
		case R.id.textView_search_staff:
			// Staff is the last level, so reopening clears only the staff choice.
			if (lstStaff.isEmpty() == false) {
				list_staff.setVisibility(View.VISIBLE);
				view_line_staff.setVisibility(View.VISIBLE);
				textView_staff_selected.setText("");
				textView_search_staff.setText("");
				staff_search="";
			}
			break;
		case R.id.textView_toDate:
			isFromDateClick = false;
			showDialog(999);
			textView_toDate.setText("");
			toDate = "";
			break;
		}
		
	}

	
	/**
	 * Month arrives zero-based, hence the +1; day 5 with month index 2 gives the text 5/3 followed
	 * by the year, unpadded, and the same text goes into both the view and the field.
	 */
	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day) {

				if (isFromDateClick == true) {
					textView_fromDate.setText(day + "/"+ (month + 1) + "/" + year);
					fromDate = day + "/"+ (month + 1) + "/" + year;
				} else {
					textView_toDate.setText(day + "/"+ (month + 1) + "/" + year);
					toDate = day + "/"+ (month + 1) + "/" + year;
				}
			
		}
	};
	
	/**
	 * Checks run in a fixed order: province, showroom, start date, end date, then the date rules,
	 * with the first failure reported as a toast.
	 */
	public void doSearch(){
		if (checkInternetLocation()) {
			if (province_search.equals("") == false) {
				if (showroom_search.equals("") == false) {
						if (fromDate.equals("") == false) {
							if (toDate.equals("") == false) {
								// The dates are taken from the text views and parsed with the same
								// dd/MM/yyyy pattern that GetDateTime is noted to produce.
								String endDate = textView_toDate.getText().toString();
								String sttDate = textView_fromDate.getText().toString();
								try {
								SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
								Date dateSTT = sdf.parse(sttDate);
								Date dateEnd = sdf.parse(endDate);
								String now = new GetDateTime().getDateOnlyFormat();
								Date dateNow = sdf.parse(now);
								//check startDate <= currentDate
								if (dateSTT.after(dateNow)) {
									showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_currentDate));
									//check endDate <= currentDate
								} else if (dateEnd.after(dateNow)) {
									showMessage(getString(R.string.confirm_toDate_cannot_bigger_than_currentDate));
								} else if (dateSTT.after(dateEnd)) {
									//check startDate <= endDate
									showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_toDate));
								} else if (((dateEnd.getTime() - dateSTT.getTime())/1000/60/60/24) > 30) {
									showMessage(getString(R.string.confirm_search_period));
								} else {
									// Staff is sent even when empty, and the dates go as the
									// entered strings, not as parsed values.
									Intent nextScreen = new Intent(getApplicationContext(), ReportRecuit.class);
									nextScreen.putExtra("SHOWROOM", showroom_search);
									nextScreen.putExtra("STAFF", staff_search);
									nextScreen.putExtra("FROM_DATE", sttDate);
									nextScreen.putExtra("TO_DATE", endDate);
									startActivity(nextScreen);
								}
								} catch (Exception ex) {
									// A parse failure or any other exception is only logged and
									// saved through SaveBugLog, and the user sees no message.
									Log.e("Error: ", ex.toString());
									new SaveBugLog().logBugByException(ReportRecuitAgent.this, "ReportStaffAreaSearch","doSearch", ex.toString());	
								}
								
							} else {
								showMessage(getString(R.string.error_choose_toDate));
							}
						} else {
							showMessage(getString(R.string.error_choose_fromDate));
						}
					
				} else {
					showMessage(getString(R.string.error_select_showroom));
				}
			} else {
				showMessage(getString(R.string.error_select_branch));
			}
		}
	}
	
	public void showMessage(String message){
		Toast toast= Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/***
	 * Location Detection
	 * 
	 * */
	public boolean checkInternetLocation(){
		// GPS comes first; the internet check runs only when GPS is on, so at most one dialog
		// appears per call.
		boolean isOk=location_Detection();
		
		if (isOk) {
			isOk= internet_Detection();
		}
		return isOk;
	}
	
	/**
	 * Returns true only when the GPS provider is enabled; otherwise it returns false at once and
	 * leaves the decision to the dialog's buttons.
	 */
	public boolean location_Detection() {
		boolean result = false;
		boolean gps_enabled = false;
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);; 
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A failing isProviderEnabled call leaves gps_enabled false, so it is treated like GPS
		// being off.
		if (gps_enabled == false) {
			final Dialog dialog = new Dialog(ReportRecuitAgent.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);

			dialog.setContentView(R.layout.location_detect_dailog);
			dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			Button btn_yes= (Button) dialog.findViewById(R.id.btn_setup);
			// Opens the system location settings; nothing re-checks on return, so the next check
			// happens on the next search or load.
			btn_yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isOnDailog=false;
					dialog.dismiss();
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});

			Button btn_no= (Button) dialog.findViewById(R.id.btn_skip);
			// Skip re-runs the check, and with GPS still off the same dialog appears again, so the
			// user can only go on by enabling GPS.
			btn_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isOnDailog=false;
					dialog.dismiss();
					location_Detection();
				}
			});

			// The dialog is built on every call but only shown when none is already open.
			if (isOnDailog==false) {
				dialog.show();
				isOnDailog=true;
			}
		} else{
			result=true;
		}

		return result;
	}
	
	/**
	 * Returns true only when ConnectionDetector reports a connection; any exception is logged and
	 * counts as no connection.
	 */
	public boolean internet_Detection(){
		boolean result = false;
		boolean isOk = false;

		try {
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				isOk = true;
			}else{ // SHOW ERROR DIALOG
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);

				dialog.setContentView(R.layout.internet_detect_dailog);
				dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				Button btn_yes= (Button) dialog.findViewById(R.id.btn_setup);
				// Retry re-runs the check, which shows a fresh dialog if the connection is still
				// missing.
				btn_yes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isOnDailog=false;
						dialog.dismiss();
						internet_Detection();
					}
				});

				Button btn_no= (Button) dialog.findViewById(R.id.btn_skip);
				btn_no.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isOnDailog=false;
						// Skip closes this activity and the ones below it in the same task that
						// share its affinity.
						finishAffinity();
					}
				});
				
				if (isOnDailog==false) {
					dialog.show();
					isOnDailog=true;
				}
			}
		} catch (Exception e) {
			Log.e("error: ", e.toString());
		}
		
		if (isOk) {
			result = true;
		}
		return result;
	}
	
	/***
	 * Get list branch from server and show
	 * 
	 * */
	public void getListOfBranch(){
		// Chooses the province and showroom flow from the shop type returned by checkUserRole, and
		// starts the first gateway call that each role needs.
		try {
			String staffCode="";
			String token="";
			ProfileDB profileDB = new ProfileDB(getApplicationContext());
			if (profileDB.getAllProfileLst().isEmpty() == false) {
				staffCode=profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
				token=profileDB.getAllProfileLst().get(0).getToken();
			}
			
			String provinCode = profileDB.getAllProfileLst().get(0).getProvince();
			String districCode = profileDB.getAllProfileLst().get(0).getDistrict();
			ProvinceDB provinceDB = new ProvinceDB(getApplicationContext());
			String provinName = provinceDB.getProvinceByProvinceCode(provinCode);
			listProvinceShow = provinceDB.getAllProvince();
			
			
			// Role 1 chooses any province; role 2 has its province fixed; role 3 has both province
			// and showroom fixed. Any other value leaves the form unloaded.
			int userRole = checkUserRole();
			switch (userRole) {
			case 1:
				// Provinces come from the local ProvinceDB when it has rows, and the gateway is
				// called only when it has none.
				if(listProvinceShow !=null && listProvinceShow.size() >0){
					StationSearchListAdapter adapter = new StationSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, listProvinceShow);
					list_province.setAdapter(adapter);
				}else{
					new CallWSAsynTask().execute("1", staffCode,token);
				}
				break;
			case 2:
				textView_province_selected.setText(provinName);
				textView_search_province.setText(provinName);
				list_province.setVisibility(View.GONE);
				view_line_province.setVisibility(View.GONE);
				// Disabling the field together with the isEnabled check in onClick keeps the fixed
				// province from being reopened.
				textView_search_province.setEnabled(false);
				province_search=provinCode;
				new CallWSAsynTask().execute("2", staffCode,token,provinCode);
				break;
			case 3:
				textView_province_selected.setText(provinName);
				textView_search_province.setText(provinName);
				list_province.setVisibility(View.GONE);
				view_line_province.setVisibility(View.GONE);
				textView_search_province.setEnabled(false);
				new CallWSAsynTask().execute("2", staffCode,token,provinCode);
				// Holds the district code only until the showroom list arrives; CallWSAsynTask
				// case 2 then calls setUserShowRoom for role 3.
				showroom_search=districCode;
				break; 
			default:
				break;
			};
		} catch (Exception e) {
			Log.e("error: ", e.toString());
		}
	}
	
	/***
	 * Select the showroom of the user's own district
	 * 
	 * */
	public void setUserShowRoom(){
		// Runs for role 3 after the showroom list loads; it picks the showroom whose district
		// matches the profile's district, locks the field and requests that showroom's staff.
		ProfileDB profileDB = new ProfileDB(getApplicationContext());
		String staffCode="";
		String token="";
		if (profileDB.getAllProfileLst().isEmpty() == false) {
			staffCode=profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
			// Role 3 never sets province_search in getListOfBranch, so it is filled here from the
			// profile, which lets doSearch pass its province check.
			province_search = profileDB.getAllProfileLst().get(0).getProvince();
			token=profileDB.getAllProfileLst().get(0).getToken();
		}
		String disitrictCode = profileDB.getAllProfileLst().get(0).getDistrict();
		int position=0;
		String agentShowroom="";
		// The first match wins. With no match agentShowroom stays empty, showroom_search becomes
		// empty, and doSearch later reports that no showroom is selected.
		for (int i = 0; i < listShowroom.size(); i++) {
			if (listShowroom.get(i).getDistrict().equals(disitrictCode)) {
				position = i;
				agentShowroom = listShowroom.get(position).getName();
				break;
			}
		}
		textView_showroom_selected.setText(agentShowroom);
		textView_search_showroom.setText(agentShowroom);
		showroom_search = agentShowroom;
		list_showroom.setVisibility(View.GONE);
		textView_search_showroom.setEnabled(false);
		// The showroom name is passed as the shop code, the same as a manual showroom pick does.
		new CallWSAsynTask().execute("3", staffCode,token,agentShowroom, disitrictCode);
	}
	
	/**
	 * Reads the shop type string of the first stored profile as an int and returns 0 when there is
	 * no profile.
	 */
	public int checkUserRole(){
		int shopType = 0;
		ProfileDB profileDB = new ProfileDB(getApplicationContext());
		if (profileDB.getAllProfileLst().isEmpty() == false) {
			String tmp = profileDB.getAllProfileLst().get(0).getShopType();
			shopType = Integer.parseInt(tmp);
		}
		return shopType;
	}
	
	/**
	 * One instance per request: the first parameter picks the gateway operation (1 branches, 2
	 * showrooms of a province, 3 staff of a shop), followed by username, token and the operation's
	 * key.
	 */
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
		private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);
		int accServiceType = 0;
		/**
		 * Stays -1 when the type matches no case, so an unknown type yields a negative product and
		 * takes the failure path.
		 */
		int result = -1;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Non-cancelable, so the user cannot interact with the form while a request runs;
			// every branch of onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(ReportRecuitAgent.this, "", getResources().getString(R.string.getting_data_progress_title));
			progressDialog.setCancelable(false);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// An exception from the request returns 0, which onPostExecute treats as failure; the
			// type parse itself is outside that try.
			accServiceType = Integer.parseInt(params[0]);
			try {
				switch (accServiceType) {
				case 1:
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					result = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfBranch", "RouteTracking", params[2], "doInBackground");
					break;
				case 2:
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("shopId", params[3]);
					result = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListShopShowRoom", "RouteTracking", params[2], "doInBackground");
					break;
				case 3:
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("shopCode", params[3]);
					req.addParam("staffEmoney", "1"); // get all staff has emoney
					result = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListStaffOfShopCode", "RouteTracking", params[2], "doInBackground");
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}

			// request type times the request result, so a success yields the request type
			return accServiceType * result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			// Only a positive product reaches the parsers; zero or negative shows a dialog whose
			// text depends on a fresh connectivity check.
			if(result>0){
				String errorCodeWS = req.getErrorCodeGW();
				String errorCodePlus = req.getErrorCode();
				String mgs = req.getMessageCode();
				GetServiceString getMessageFromServiceCode = new GetServiceString();

				String description = getMessageFromServiceCode.getMessage(
						getApplicationContext(), mgs);
				
				// The product equals the request type on success, so it also selects which list to
				// fill.
				switch (result) {
				case 1: // After call ws to get list branch
					
					if ((errorCodeWS.equals("0"))&& errorCodePlus.equals("0")) {
						// Both the gateway code and the service code must be "0"; otherwise a
						// token error sends the user to re-authenticate, and any other code shows
						// the mapped description.
						ArrayList<?> listObject = req.parseXMLToListObject("area", Area.class);
						if (listObject.isEmpty() == false) {
							listProvince = new ArrayList<Area>();
							listProvince=(List<Area>) listObject;
							if(listProvince !=null && listProvince.size() >0){
								// Server branches are converted to Province entries so the same
								// adapter and listProvinceShow indexing in onItemClick work for
								// both the local and the remote source.
								for (Area area : listProvince) {
									Province prov = new Province();
									prov.setProvince_code(area.getProvince());
									prov.setProvince_name(area.getName());
									listProvinceShow.add(prov);
								}
								StationSearchListAdapter adapter = new StationSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, listProvinceShow);
								list_province.setAdapter(adapter);
							}
							progressDialog.dismiss();
						} else {
							progressDialog.dismiss();
							showMessage(getResources().getString(R.string.data_not_found));
						}
					}  else {
						progressDialog.dismiss();
						if (mgs.equals("err.invalid.token")) {
							checkTimeout();
						} else {
							showMessage(description);
						}
					}
					break;
				case 2: // After call ws to get list showroom
					
					if ((errorCodeWS.equals("0"))&& errorCodePlus.equals("0")) {
						ArrayList<?> listObject = req.parseXMLToListObject("area", Area.class);
						if (listObject.isEmpty() == false) {
							listShowroom = new ArrayList<Area>();
							listShowroom=(List<Area>) listObject;

							ShowroomListAdapter adapter = new ShowroomListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, listShowroom);
							list_showroom.setAdapter(adapter);
							textView_search_showroom.setText(getResources().getString(R.string.select_showroom));
							textView_search_showroom.setTextColor(getResources().getColor(R.color.hint_text));
							
							// For role 3 the showroom choice is made automatically right after the
							// list loads, which starts the staff request with a new progress
							// dialog.
							if (checkUserRole() == 3) {
								progressDialog.dismiss();
								setUserShowRoom();
							}
						} else {
							progressDialog.dismiss();
							showMessage(getResources().getString(R.string.data_not_found));
						}
					}  else {
						progressDialog.dismiss();
						if (mgs.equals("err.invalid.token")) {
							checkTimeout();
						} else {
							showMessage(description);
						}
					}
					break;
				case 3: // After call ws to get list staff of this shop
					
					if ((errorCodeWS.equals("0"))&& errorCodePlus.equals("0")) {
						// The staff response arrives as one wrapper object whose getStaff holds
						// the list, so only element 0 is read.
						ArrayList<?> listObject = req.parseXMLToListObject("return", GetListStaffOfShopResponse.class);
						if (listObject.isEmpty() == false) {
							// A null or empty staff list leaves the staff field without an
							// adapter, and tapping it then does nothing because of the isEmpty
							// check in onClick.
							lstStaff=((GetListStaffOfShopResponse) listObject.get(0)).getStaff();
							if (lstStaff != null && (lstStaff.isEmpty() == false)) {
								StaffSearchListAdapter adapter = new StaffSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, lstStaff);
								list_staff.setAdapter(adapter);
								textView_search_staff.setText(getResources().getString(R.string.select_staff));
								textView_search_staff.setTextColor(getResources().getColor(R.color.hint_text));
							}	
						}else {
							showMessage(description);
						}
						progressDialog.dismiss();
					} else {
						progressDialog.dismiss();
						if (mgs.equals("err.invalid.token")) {
							checkTimeout();
						} else {
							showMessage(description);
						}
					}
					break;
				default:
					break;
				}
			} else {
				// The failure path covers both transport failures and server refusals, telling
				// them apart only by the current connection state.
				progressDialog.dismiss();
				isInternetPresent = cd.isConnectingToInternet();
				String message;
				if(!isInternetPresent){
					message = getResources().getString(R.string.internet_connection_failed);
				}else{
					message = getResources().getString(R.string.request_denied_from_server);
				}
				
				MessageDailog msg = new MessageDailog(ReportRecuitAgent.this, message);
				msg.show();
			}
		}
	}
	
	/**
	 * Handles an invalid token by leaving this screen: a stored PIN that decrypts to non-empty
	 * text leads to the Pin screen, otherwise to Login, and this activity is finished either way.
	 */
	public void checkTimeout() {
		try {
			AccountDB accountDB = new AccountDB(getBaseContext());
			String pin = accountDB.getPin();
			String normalText = "";
			// Decryption is skipped for an empty stored value, which then goes straight to the
			// Login branch.
			if (!pin.equals("")) {
				normalText = PassTranformer.decrypt(pin);
			} else {
				normalText = pin;
			}
			if (!normalText.equals("")) {
				startActivity(new Intent(getApplicationContext(), Pin.class));
				finish();
			} else {
				startActivity(new Intent(getApplicationContext(), Login.class));
				finish();
			}
		} catch (Exception ex) {
			Log.e("MainActivity", ex.toString());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each list keeps its own backing list, so position indexes listProvinceShow, listShowroom
		// or lstStaff according to which list was tapped.
		switch (parent.getId()) {
		case R.id.list_province: // click on province
			try {
				String cusname = listProvinceShow.get(position).getProvince_name();
				String couCodeCus = listProvinceShow.get(position).getProvince_code();
				textView_search_province.setText(cusname);
				view_line_province.setVisibility(View.GONE);
				list_province.setVisibility(View.GONE);

				textView_province_selected.setText(cusname);
				province_search = couCodeCus;
				
				ProfileDB profileDB = new ProfileDB(getApplicationContext());
				if (profileDB.getAllProfileLst().isEmpty() == false) {
					String staffCode=profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
					String token=profileDB.getAllProfileLst().get(0).getToken();
					// Selecting a province immediately loads its showrooms; without a stored
					// profile the showroom list is never requested.
					new CallWSAsynTask().execute("2", staffCode, token, couCodeCus);
				}
			} catch (Exception e) {
				Log.e("error: ", e.toString());
			}
			
			break;
		case R.id.list_showroom:
			try {
				// The showroom name becomes both the selection and the shop code for the staff
				// lookup.
				String cusname = listShowroom.get(position).getName();
				textView_search_showroom.setText(cusname);
				textView_search_showroom.setTextColor(Color.BLACK);
				list_showroom.setVisibility(View.GONE);
				view_line_showroom.setVisibility(View.GONE);
				textView_showroom_selected.setText(cusname);
				showroom_search = cusname;
				
				ProfileDB profileDB = new ProfileDB(getApplicationContext());
				if (profileDB.getAllProfileLst().isEmpty() == false) {
					String staffCode=profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
					String token=profileDB.getAllProfileLst().get(0).getToken();
					new CallWSAsynTask().execute("3", staffCode, token, cusname);
				}
			} catch (Exception e) {
				Log.e("error: ", e.toString());
			}
			
			break;
		case R.id.list_staff:
			try {
				// The staff code is shown and sent, and this is the last step, so no further
				// request is made.
				String cusname = lstStaff.get(position).getStaffCode();
				textView_search_staff.setText(cusname);
				textView_search_staff.setTextColor(Color.BLACK);
				list_staff.setVisibility(View.GONE);
				view_line_staff.setVisibility(View.GONE);
				textView_staff_selected.setText(cusname);
				staff_search = cusname;
			} catch (Exception e) {
				Log.e("error: ", e.toString());
			}
			
			break;
		
		};
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once and then reused by showDialog, so the picker starts on
		// today only the first time and later reopens on its last date.
		if (id == 999) {
			Calendar c = Calendar.getInstance();
			int cYear = c.get(Calendar.YEAR);
			int cMonth = c.get(Calendar.MONTH);
			int cDay = c.get(Calendar.DAY_OF_MONTH);
		 
			return new DatePickerDialog(this, myDateListener, cYear, cMonth, cDay);
		}
		return null;
	}
	
}
