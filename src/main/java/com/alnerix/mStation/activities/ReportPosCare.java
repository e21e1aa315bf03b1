/*
 * Shows a point-of-sale report for a station as two lists: a fixed one-row header of column titles
 * and a body list filled from a gateway web-service call. Each time the screen resumes, it first
 * requires GPS and then network connectivity, showing blocking dialogs otherwise. It then compares
 * the search criteria held in SharedData with the text on screen; when they differ, it reads
 * credentials from the first stored profile and starts an AsyncTask. That task shows a progress
 * dialog, sends the request in the background, and on the UI thread either turns each returned
 * Staff entry into a row or clears the table with a message. An invalid-token reply sends the user
 * to the Pin or Login screen, and onDestroy clears the shared search state.
 */
package com.alnerix.mStation.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.ReportBean;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.ReportHeaderListAdapter;
import com.alnerix.mStation.customAdapter.ReportListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.subActivities.ReportSearch;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.ws.GetListPOSOutput;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.ws.StationInfo;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

public class ReportPosCare extends Activity {
	private TextView textView_search,textView_total_pos;
	private LinearLayout linear_search;
	/**
	 * Holds the latest result of cd.isConnectingToInternet(), refreshed on each internet_Detection
	 * call.
	 */
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	private ListView list_report, list_report_header;
	private ProgressDialog progressDialog;
	public static Activity act;
	/**
	 * Set when either connectivity dialog is shown and cleared by that dialog's buttons; while it
	 * is true neither detection method shows a new dialog, so repeated onResume calls do not stack
	 * dialogs.
	 */
	boolean isOnDailog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_pos_care);

		cd = new ConnectionDetector(getApplicationContext());
		getActionBar().setDisplayHomeAsUpEnabled(true);

		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setIcon(R.drawable.sub_icon);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.rgb(23, 146, 134)));

		list_report = (ListView) findViewById(R.id.list_report);
		list_report_header = (ListView) findViewById(R.id.list_report_header);
		linear_search = (LinearLayout) findViewById(R.id.linear_search);
		// The search screen is opened from here; the criteria are read back from SharedData in
		// onResume when this activity returns to the foreground.
		linear_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ReportSearch.class);
				startActivity(intent);
			}
		});
		textView_search = (TextView) findViewById(R.id.textView_search);
		textView_total_pos = (TextView) findViewById(R.id.textView_total_pos);

		// A single bean whose fields hold the localized column titles, so the header ListView
		// renders one row with the same field layout the data rows use in onPostExecute.
		List<ReportBean> listReportBeanHeader = new ArrayList<ReportBean>();
		ReportBean reportBeanHeader = new ReportBean();
		reportBeanHeader.setPos_name(getString(R.string.salepoint_sc));
		reportBeanHeader.setStation(getString(R.string.station));
		reportBeanHeader.setTul(getString(R.string.tul));

		reportBeanHeader.setNtcd(getString(R.string.ntcd));
		reportBeanHeader.setNtcm(getString(R.string.ntcm));
		reportBeanHeader.setTpcm(getString(R.string.tpcm));

		listReportBeanHeader.add(reportBeanHeader);

		ReportHeaderListAdapter listReportHeaderAdapter = new ReportHeaderListAdapter(
				this, R.layout.report_list_header_adapter,
				listReportBeanHeader);
		list_report_header.setAdapter(listReportHeaderAdapter);

	}

	// action bar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.member_management_action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.add:
			break;
		default:
			this.onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		SharedData.getInstance().position=5;
		SharedData.getInstance().savedBack=true;
		// The title is wrapped in a font tag so Html.fromHtml renders it in white on the teal
		// action bar.
		getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.report_sale_point_title) + "</font>"));		

		// The report is refreshed only when GPS and network are both on; otherwise only the
		// detection dialogs appear and no request is sent.
		if (checkInternetLocation()){
			setSearchData();
		}			
		super.onResume();	
	}

	/**
	 * Uses the first StationInfo in the shared list as the criteria. A request is sent only when
	 * report_search_text differs from textView_search, e.g. screen shows "A" and shared text is
	 * "A": nothing happens; shared text "B": the label becomes "B" and the report is fetched. The
	 * label is updated before the request, so a later resume with the same text does not fetch
	 * again.
	 */
	public void setSearchData(){
		try {
			List<StationInfo> listStationInfo = new ArrayList<>();
			listStationInfo = SharedData.getInstance().report_search;
			// A null or empty criteria list leaves the table as it is.
			if(listStationInfo == null || listStationInfo.isEmpty() == true){
			}else {
				String search_text = SharedData.getInstance().report_search_text;
				String search_report_textView = textView_search.getText().toString();
				// A null report_search_text makes equals throw; the catch below logs it and
				// nothing is fetched.
				if(search_text.equals(search_report_textView)){
				}else{
					textView_search.setText(search_text);
					String station = listStationInfo.get(0).getStationCode();
					String province = listStationInfo.get(0).getProvince();
					String district = listStationInfo.get(0).getDistrict();

					ProfileDB profileDB = new ProfileDB(this);
					// Only the first stored profile is used and the staff code is lower-cased;
					// with no profile no request is sent.
					if (!profileDB.getAllProfileLst().isEmpty()) {
						String username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
						String token = profileDB.getAllProfileLst().get(0).getToken();
						String level = profileDB.getAllProfileLst().get(0).getShopType();
						report(username, token, level, province, district, station);
					}
				}				
			}	
		} catch (Exception e) {
			// Failures are logged through SaveBugLog with the class and method names instead of
			// being rethrown.
			new SaveBugLog().logBugByException(this, "ReportPosCare", "setSearchData", e.toString());
		}		
	}

	@Override
	public void onDestroy() {
		// Resetting the shared search means a new instance of this screen starts with no criteria
		// and fetches nothing until a search is made.
		SharedData.getInstance().report_search_text = "";
		SharedData.getInstance().report_search.clear();
		super.onDestroy();
	}	

	/**
	 * Passes operation code "1" as the first task parameter; doInBackground sends the request only
	 * when that code parses to 1.
	 */
	public void report(String username, String token, String level, String province, String district, String station) {

		final String CHECK_PACKAGE_REGISTER_CANCEL = "1";
		CallWSAsynTaskReport task = new CallWSAsynTaskReport();
		task.execute(CHECK_PACKAGE_REGISTER_CANCEL, username, token, level, province, district, station);

	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	// AsyncTask loading the sale point report of a station
	private class CallWSAsynTaskReport extends AsyncTask<String, Byte, Integer> {
		/**
		 * Each task owns its request object, and onPostExecute reads the error codes and the
		 * parsed response from that same object after the call.
		 */
		private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

		protected void onPreExecute() {
			super.onPreExecute();
			// Non-cancelable and stored in the activity field so onPostExecute can dismiss it.
			progressDialog = ProgressDialog.show(ReportPosCare.this, "", getResources().getString(R.string.report_progres));	
			progressDialog.setCancelable(false);
		}

		protected Integer doInBackground(String... params) {
			// Any code other than 1 is negated and returned, which onPostExecute reports as a
			// timeout.
			int responseCode = Integer.parseInt(params[0]);
			if (responseCode == 1) {
				try {
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("level", params[3]);
					req.addParam("province", params[4]);
					req.addParam("district", params[5]);
					req.addParam("stationCode", params[6]);
					// Builds a comma-separated key:value copy of the same parameters, handed to
					// sendRequestWSLog1 together with the operation and class names.
					String parrams = "username:" + params[1] + "," + "token:"
							+ params[2] + "," + "level:" + params[3] + "," 
							+ "province:" + params[4] + "," 
							+ "district:" + params[5] + "," 
							+ "stationCode:" + params[6];

					// Multiplying by the code (1 here) makes the task return the call's own
					// result; an exception sets 0.
					responseCode = responseCode * req.sendRequestWSLog1(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListSalePointOfStation", "ReportPosCare",
							params[2], "report", parrams);
				} catch (Exception e) {
					responseCode = 0;
					Log.e("error: ", e.toString());
					new SaveBugLog().logBugByException(ReportPosCare.this, "ReportPosCare", "doInBackground", e.toString());
				}

			} else {
				responseCode = responseCode * -1;
			}
			return responseCode;
		}

		@SuppressWarnings("unchecked")
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			int responseCode = result.intValue();
			try {
				// A positive result means the call completed; only 1 is handled further, and other
				// positive values end with the progress dialog dismissed and no message.
				if(responseCode > 0)
				{
					String errorCodeGW = req.getErrorCodeGW();
					String errorCode = req.getErrorCode();
					String errorCode2 = req.getMessageCode();
					GetServiceString getSerString = new GetServiceString();
					String errorStr = getSerString.getMessage(getApplicationContext(), errorCode2);
					if(responseCode == 1){
						// Success needs both the gateway and the service error codes to be "0";
						// the "return" element is then parsed and only the first output's staff
						// list is used.
						if(errorCodeGW.equals("0") && errorCode.equals("0")){
							final String KEY_RESPONSE = "return";
							ArrayList<GetListPOSOutput> lstTmp = req.parseXMLToListObject(KEY_RESPONSE, GetListPOSOutput.class);
							if(!lstTmp.isEmpty()){
								List<Staff> lstStaff = lstTmp.get(0).getStaff();
								List<ReportBean> listReportBean = new ArrayList<ReportBean>();
								// Each Staff becomes one row with its counts turned into strings,
								// e.g. three entries give three rows and the total label reads the
								// total text, a space, then 3.
								for(int i = 0; i < lstStaff.size(); i++){
									ReportBean reportBean = new ReportBean();
									reportBean.setPos_name(lstStaff.get(i).getName());
									reportBean.setStation(lstStaff.get(i).getStationCode());
									reportBean.setTul(String.valueOf(lstStaff.get(i).getNumVisit()));
									reportBean.setNtcd(String.valueOf(lstStaff.get(i).getNumTransToday()));
									reportBean.setNtcm(String.valueOf(lstStaff.get(i).getNumTransMonth()));
									reportBean.setTpcm(String.valueOf(lstStaff.get(i).getNumPerchase()));
									listReportBean.add(reportBean);
								}
								ReportListAdapter listReportAdapter = new ReportListAdapter(getApplicationContext(), R.layout.report_list_adapter, listReportBean);
								list_report.setAdapter(listReportAdapter);
								textView_total_pos.setText(getResources().getString(R.string.total) + " " + String.valueOf(listReportBean.size()));	
							}else{
								showMessage(getResources().getString(R.string.data_not_found));
								resetTable();
							}
						}else{
							progressDialog.dismiss();
							// An invalid-token message code leaves the screen through
							// checkTimeout; any other error shows the text GetServiceString maps
							// from the message code and clears the table.
							if (errorCode2.equals("err.invalid.token")) {
								checkTimeout();
							}else{
								showMessage(errorStr);
								resetTable();
							}						
						}				
					}				
				}
				else {
					// Zero or negative results, including exceptions during the call, show the
					// timeout message.
					showMessage(getResources().getString(R.string.request_timeout));
					resetTable();
				}
			} catch (Exception e) {
				new SaveBugLog().logBugByException(ReportPosCare.this, "ReportPosCare", "onPostExecute", e.toString());
			}			
		}
	}

	/**
	 * Replaces the adapter with an empty list and sets the total label to 0.
	 */
	public void resetTable() {
		List<ReportBean> listReportBean = new ArrayList<ReportBean>();
		ReportListAdapter listReportAdapter = new ReportListAdapter(this, R.layout.report_list_adapter, listReportBean);
		list_report.setAdapter(listReportAdapter);
		textView_total_pos.setText(getResources().getString(R.string.total) + " " + "0");	
	}
	
	/**
	 * A stored PIN is decrypted only when non-empty; a non-empty result opens the Pin screen,
	 * otherwise Login, and this activity finishes in both cases. Exceptions are logged and the
	 * user stays here.
	 */
	public void checkTimeout() {
		try {
			AccountDB accountDB = new AccountDB(this);
			String pin = accountDB.getPin();
			if (!pin.equals("")) {
				pin = PassTranformer.decrypt(pin);
			}
			if (!pin.equals("")) {
				Intent intent = new Intent(this, Pin.class);
				startActivity(intent);
				finish();
			}else {
				Intent intent = new Intent(this, Login.class);
				startActivity(intent);
				finish();
			}	
		} catch (Exception e) {
			Log.e("error: ", e.toString());
			new SaveBugLog().logBugByException(ReportPosCare.this, "ReportPosCare", "checkTimeout", e.toString());
		}		
	}
	
	public boolean checkInternetLocation(){
		boolean isLocOn = location_Detection();
		// The short-circuit skips the internet check, and its dialog, while GPS is off.
		Boolean isNetOn = isLocOn && internet_Detection();
		if((isLocOn == true) && (isNetOn == true)) {
			return true;
		} else {
			return false;
		}	
	}
	
	public boolean location_Detection()
	{   	
		// Only the GPS provider is checked; an exception leaves gps_status false, so the dialog is
		// shown.
		LocationManager nLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_status = false;  
		try {
			gps_status = nLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		} catch(Exception e) { 
			e.printStackTrace();
		}  

		if (gps_status == false) {  
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.location_detect_dailog);
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
			btn_setup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					isOnDailog = false;
					dialog.dismiss();
					// Opens the system location settings; on returning, onResume runs both checks
					// again.
					Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
					startActivity(intent);
				}
			});

			Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
			btn_skip.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {					
					isOnDailog = false;
					dialog.dismiss();	
					// Re-runs the check, so while GPS stays off a fresh dialog appears again; its
					// return value is ignored, so no report is loaded from here even if GPS is now
					// on.
					location_Detection();
				}
			});

			if(isOnDailog == false) {
				dialog.show();
				isOnDailog = true;	
			}

			// Returns false at once; the dialog does not block the caller.
			return false;
		}
		else{
			return true;
		}
	}
	
	public boolean internet_Detection(){
		try {
			isInternetPresent = cd.isConnectingToInternet();		 
			if (!isInternetPresent) {
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.internet_detect_dailog);
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
				btn_setup.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {		
						isOnDailog = false;
						dialog.dismiss();
						// Only re-checks the connection, redisplaying the dialog if still offline;
						// no settings screen is opened.
						internet_Detection();
					}
				});

				Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
				btn_skip.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						isOnDailog = false;
						// Skipping closes this activity and all activities below it in the same
						// task.
						finishAffinity();
					}
				});

				if(isOnDailog == false) {
					dialog.show();
					isOnDailog = true;
				}					
			}else {
				return true;
			}			
		} catch (Exception e) {
			Log.e("error: ", e.toString());
		}
		// Reached when offline or when the check throws.
		return false;
	}
}
