/*
 * Serves as the home menu: every button and its surrounding layout route to one onClick that swaps
 * frame_container for the chosen screen and records SharedData.position and savedBack, while
 * checkUserRole shows only the entries whose role codes appear in SharedData.lstUserRole. If
 * provinces are not yet flagged as loaded, onCreateView blocks with a progress dialog and after 3
 * s calls getProvince, which runs CallWSAsynTask with code 1. A successful result fills ProvinceDB
 * and, when remindTarget was set by checkUserRole, chains getTarget (code 2). That call counts
 * open tasks at most once a day and alerts with sound or vibration plus a dialog.
 */
package com.alnerix.mStation.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.tracking.Tracking;
import com.alnerix.mStation.utility.CheckSyncronizeSalePointChangeWriteFile;
import com.alnerix.mStation.utility.DailyRemindTargetWriteFile;
import com.alnerix.mStation.utility.DailySyncronizeSalePointWriteFile;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.utility.SyncronizeSalePointWriteFile;
import com.alnerix.mStation.ws.Area;
import com.alnerix.mStation.ws.SearchListTaskResponse;
import com.alnerix.mStation.ws.StationInfo;
import com.alnerix.mStation.ws.Task;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeFragment extends Fragment implements OnClickListener {

	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	public static Activity act;
	private ProgressDialog progressDialog;
	List<StationInfo> listStation;
	private String progressDialogText = "";
	private Button	btn_station_management;
	private Button	btn_pos_management;
	private Button	btn_check_cell;
	private Button	btn_report;
	private Button	btn_task_management;
	private Button	btn_news;
	
	/**
	 * Each layout wraps one menu entry; checkUserRole only ever makes them visible and never hides
	 * them again.
	 */
	private LinearLayout linear_station_management, linear_sale_point_management, linear_sale_point_report, linear_check_cell, linear_task_management, linear_news, linear_signboard;
	
	/**
	 * Set once the sync dialog launches Synchronize; from then on the news entry does nothing for
	 * this fragment instance.
	 */
	boolean isStartSync = false;
	/**
	 * Set by checkUserRole for DHKD_VIEW_TARGET; read after provinces load to decide whether
	 * getTarget runs.
	 */
	boolean remindTarget = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.home, container, false);

		cd = new ConnectionDetector(getActivity());

		btn_station_management = (Button) rootView
				.findViewById(R.id.btn_station_management);
		btn_station_management.setOnClickListener(this);

		btn_pos_management = (Button) rootView.findViewById(R.id.btn_pos_management);
		btn_pos_management.setOnClickListener(this);

		btn_check_cell = (Button) rootView.findViewById(R.id.btn_check_cell);
		btn_check_cell.setOnClickListener(this);

		btn_report = (Button) rootView.findViewById(R.id.btn_report);
		btn_report.setOnClickListener(this);
		
		btn_task_management = (Button) rootView.findViewById(R.id.btn_task_management);
		btn_task_management.setOnClickListener(this);
		
		btn_news = (Button) rootView.findViewById(R.id.btn_news);
		btn_news.setOnClickListener(this);
		
		linear_station_management = (LinearLayout) rootView
				.findViewById(R.id.linear_station_management);
		linear_station_management.setOnClickListener(this);

		linear_sale_point_management = (LinearLayout) rootView.findViewById(R.id.linear_sale_point_management);
		linear_sale_point_management.setOnClickListener(this);

		linear_sale_point_report = (LinearLayout) rootView.findViewById(R.id.linear_sale_point_report);
		linear_sale_point_report.setOnClickListener(this);

		linear_check_cell = (LinearLayout) rootView.findViewById(R.id.linear_check_cell);
		linear_check_cell.setOnClickListener(this);
		
		linear_task_management = (LinearLayout) rootView.findViewById(R.id.linear_task_management);
		linear_task_management.setOnClickListener(this);
		
		linear_news = (LinearLayout) rootView.findViewById(R.id.linear_news);
		linear_news.setOnClickListener(this);
		
		linear_signboard = (LinearLayout) rootView.findViewById(R.id.linear_signboard);
		linear_signboard.setOnClickListener(this);
		
		if (!SharedData.getInstance().getProvince) {
			// Provinces not loaded yet: fetch them after a short delay
			progressDialogText = getString(R.string.getting_ready);
			progressDialog = ProgressDialog.show(getActivity(), "",
					progressDialogText);
			// Non-cancelable, so the screen stays blocked until onPostExecute dismisses it on any
			// of its result paths.
			progressDialog.setCancelable(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getProvince();
				}
			}, 3000);

		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is wrapped in a font tag and passed through Html.fromHtml so it renders white.
		getActivity().getActionBar().setTitle(
				Html.fromHtml("<font color='#ffffff'>"
						+ getResources().getString(R.string.home_title)
						+ "</font>"));
		// Marks home as the current screen (position 1); the navigation cases in onClick set 2 to
		// 7.
		SharedData.getInstance().position = 1;
		SharedData.getInstance().savedBack = false;
		// Runs on every resume, after onCreateView, so the delayed province fetch normally starts
		// with remindTarget already decided.
		checkUserRole();
	}
	
	/**
	 * Walks the role list once; each known code reveals exactly one entry, unknown codes are
	 * ignored, duplicates are harmless, and an empty list leaves every entry unchanged.
	 */
	public void checkUserRole(){
		List<String> lstUserRole = SharedData.getInstance().lstUserRole;
		if(!lstUserRole.isEmpty()){
			for(int i = 0; i < lstUserRole.size(); i++){
				if(lstUserRole.get(i).equals("DHKD_STATION_MNGT")){
					linear_station_management.setVisibility(View.VISIBLE);
				}
				else if(lstUserRole.get(i).equals("DHKD_SALE_POINT_MNGT")){
					linear_sale_point_management.setVisibility(View.VISIBLE);
				}
				else if(lstUserRole.get(i).equals("DHKD_SALE_POINT_REPORT")){
					linear_sale_point_report.setVisibility(View.VISIBLE);
				}
				else if(lstUserRole.get(i).equals("DHKD_CHECK_CELL")){
					linear_check_cell.setVisibility(View.VISIBLE);
				}
				else if(lstUserRole.get(i).equals("DHKD_TARGET_MNGT")){
					linear_task_management.setVisibility(View.VISIBLE);
				}
				else if(lstUserRole.get(i).equals("DHKD_VIEW_TARGET")){
					linear_news.setVisibility(View.VISIBLE);
					remindTarget = true;
				}
			}
			
		}
	}

	/**
	 * Uses only the first profile row, with the staff code lower-cased; with no profile no request
	 * is sent. Code "1" selects the getListOfBranch branch in doInBackground, and onPostExecute
	 * calls this again after an invalid-token reply when ProvinceDB is empty.
	 */
	public void getProvince() {
		ProfileDB profileDB = new ProfileDB(getActivity());
		String username = "";
		String token = "";
		if (!profileDB.getAllProfileLst().isEmpty()) {
			username = profileDB.getAllProfileLst().get(0).getStaffCode()
					.toLowerCase();
			token = profileDB.getAllProfileLst().get(0).getToken();
			String wsCode = "1";
			new CallWSAsynTask().execute(wsCode, username, token);
		}
	}

	/**
	 * Dispatches on view id; each navigation case replaces frame_container with a new fragment,
	 * then records savedBack and position in SharedData.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_check_cell:
			Tracking tracking = new Tracking();
			FragmentManager fragmentManager_tracking = getFragmentManager();
			fragmentManager_tracking
					.beginTransaction()
					.replace(R.id.frame_container, tracking)
					.commit();
			SharedData.getInstance().savedBack = true;
			SharedData.getInstance().position = 6;
			break;

		// Requires a connection first; internet_Detection shows its own dialog and returns false
		// otherwise. Three states follow: no last-sync time gives the first-time sync dialog, no
		// change marker gives the change-sync dialog, and only when both exist does MyTarget open.
		case R.id.btn_news:{
			if(internet_Detection()){
				DailySyncronizeSalePointWriteFile dailySyncronizeSalePointWriteFile = new DailySyncronizeSalePointWriteFile();
				CheckSyncronizeSalePointChangeWriteFile checkSyncronizeSalePointChangeWriteFile = new CheckSyncronizeSalePointChangeWriteFile();
				// After a sync has been launched from this fragment, further clicks are ignored.
				if(!isStartSync){
					SyncronizeSalePointWriteFile obj = new SyncronizeSalePointWriteFile();
					String time_last_sync_file = obj.readFromFile(getActivity());		
					String check_sync_change = checkSyncronizeSalePointChangeWriteFile.readFromFile(getActivity());
					ProfileDB profileDB = new ProfileDB(getActivity());
					String staff_name = "";
					if(!profileDB.getAllProfileLst().isEmpty()){
						staff_name = profileDB.getAllProfileLst().get(0).getName();
					}	
					// The day number and, below, the "sync_success" marker are written as soon as
					// the dialog is shown, before any sync runs.
					if(time_last_sync_file.equals("")){
						
						showSyncDialog(getString(R.string.dear) + " " + staff_name 
								+ "\n" + getString(R.string.confirm_sync_first_time), 
								getString(R.string.sync), "");
						String sync_day = GetDateTime.getNumberDay();
						dailySyncronizeSalePointWriteFile.writeToFile(getActivity(), sync_day);

					}else if (check_sync_change.equals("")) {
						
						showSyncDialog(getString(R.string.confirm_sync_change), 
								getString(R.string.sync), "");
						checkSyncronizeSalePointChangeWriteFile.writeToFile(getActivity(), "sync_success");
					}else{
						MyTarget myTarget = new MyTarget();
						FragmentManager fragmentManager_target = getFragmentManager();
						fragmentManager_target
								.beginTransaction()
								.replace(R.id.frame_container, myTarget)
								.commit();
						SharedData.getInstance().savedBack = true;
						SharedData.getInstance().position = 7;
					}
					
				}
			}
			break;
		}

		case R.id.btn_pos_management:
			PosManagement posManagement = new PosManagement();
			FragmentManager fragmentManager_pos_management = getFragmentManager();
			fragmentManager_pos_management
					.beginTransaction()
					.replace(R.id.frame_container, posManagement)
					.commit();
			SharedData.getInstance().savedBack = true;
			SharedData.getInstance().position = 3;
			break;

		case R.id.btn_report:
			ReportSalePoint reportSalePoint = new ReportSalePoint();
			FragmentManager fragmentManager_report_sale_point = getFragmentManager();
			fragmentManager_report_sale_point
					.beginTransaction()
					.replace(R.id.frame_container, reportSalePoint).commit();
			SharedData.getInstance().savedBack = true;
			SharedData.getInstance().position = 4;
			break;

		case R.id.btn_station_management:
			StationManagement stationManagement = new StationManagement();
			FragmentManager fragmentManager_station_management = getFragmentManager();
			fragmentManager_station_management
					.beginTransaction()
					.replace(R.id.frame_container, stationManagement)
					.commit();
			SharedData.getInstance().savedBack = true;
			SharedData.getInstance().position = 2;
			break;
			
		case R.id.btn_task_management:{
			TaskManagementFragment task = new TaskManagementFragment();
			FragmentManager fragment_task = getFragmentManager();
			fragment_task.beginTransaction()
					.replace(R.id.frame_container, task)
					.commit();
			SharedData.getInstance().savedBack = true;
			SharedData.getInstance().position = 6;
			break;
		}
		// The layout cases forward to their buttons through performClick, so both views share one
		// navigation path.
		case R.id.linear_station_management:{
			btn_station_management.performClick();
			break;
		}
		case R.id.linear_sale_point_management:{
			btn_pos_management.performClick();
			break;
		}
		case R.id.linear_sale_point_report:{
			btn_report.performClick();
			break;
		}
		case R.id.linear_check_cell:{
			btn_check_cell.performClick();
			break;
		}
		case R.id.linear_task_management:{
			btn_task_management.performClick();
			break;
		}
		case R.id.linear_news:{
			btn_news.performClick();
			break;
		}
		case R.id.linear_signboard:{
			SignboardManagement signboardManagement = new SignboardManagement();
			FragmentManager fragmentManager_signboard_management = getFragmentManager();
			fragmentManager_signboard_management
					.beginTransaction()
					.replace(R.id.frame_container, signboardManagement)
					.commit();
			SharedData.getInstance().savedBack = false;
			SharedData.getInstance().position = 1;
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Location is checked first; when GPS is off its dialog is shown and the internet check is not
	 * made, so one call shows at most one warning dialog.
	 */
	public boolean checkInternetLocation() {
		if (location_Detection() == true) {

			if (internet_Detection() == true) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * Returns true only when the GPS provider is enabled; an exception from the query counts as
	 * disabled. The dialog is only a prompt: this call has already returned false, and the skip
	 * button re-runs the check, so the dialog reappears until GPS is on, with that result
	 * discarded.
	 */
	public boolean location_Detection() {
		LocationManager locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		boolean isEnabled = false;
		try {
			isEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// If GPS is off, show a dialog offering to open the location settings
		if (!isEnabled) {
			final Dialog dialog1 = new Dialog(getActivity());
			dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog1.setCancelable(false);
			dialog1.setContentView(R.layout.location_detect_dailog);
			dialog1.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			Button btn_setup = (Button) dialog1.findViewById(R.id.btn_setup);
			btn_setup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog1.dismiss();
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
			Button btn_skip = (Button) dialog1.findViewById(R.id.btn_skip);
			btn_skip.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog1.dismiss();
					location_Detection();
				}
			});
			dialog1.show();

			return false;
		}

		return true;

	}

	/**
	 * Returns the live connectivity state. When offline, the setup button re-runs the check, so
	 * the dialog returns while still offline, and skip ends the whole task through finishAffinity.
	 * Any exception is logged and yields false.
	 */
	public boolean internet_Detection() {
		try {
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				return true;
			} else {
				final Dialog dialogAlert = new Dialog(getActivity());
				dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogAlert.setCancelable(false);
				dialogAlert.setContentView(R.layout.internet_detect_dailog);
				dialogAlert.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);

				Button btn_setup = (Button) dialogAlert
						.findViewById(R.id.btn_setup);
				btn_setup.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialogAlert.dismiss();
						internet_Detection();
					}
				});

				Button btn_skip = (Button) dialogAlert
						.findViewById(R.id.btn_skip);
				btn_skip.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						getActivity().finishAffinity();
					}
				});
				dialogAlert.show();

				return false;
			}

		} catch (Exception ex) {
			Log.e("error: ", ex.toString());
		}

		return false;
	}

	/**
	 * Parameters are the ws code, username, token and, for code 2, staffId. doInBackground returns
	 * the ws code times the value of sendRequestWSLog, and onPostExecute switches on that product.
	 * It therefore reaches its case only when that value is 1: code 2 with 1 gives 2 and the
	 * target branch, while 0 gives 0 and the connection-error path.
	 */
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

		/**
		 * One request object per task; onPostExecute reads the error codes and parses the reply
		 * from this same instance, so it must not be shared across tasks.
		 */
		private RequestGatewayStationManagementWS reqStation = new RequestGatewayStationManagementWS(
				act);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			int wsType = Integer.parseInt(params[0]);
			int result = 0;
			try {
				switch (wsType) {
				case 1:
					reqStation.addParam("username", params[1]);
					reqStation.addParam("token", params[2]);
					// The token also goes into the log call, and the last argument names the
					// caller for that log.
					result = wsType
							* reqStation
									.sendRequestWSLog(
											getActivity(),
											"http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
											"getListOfBranch",
											getActivity().getClass().getSimpleName(),
											params[2],
											"getProvince");
					break;
				case 2:
					reqStation.addParam("username", params[1]);
					reqStation.addParam("token", params[2]);
					reqStation.addParam("staffId", params[3]);
					result = wsType
							* reqStation
									.sendRequestWSLog(
											getActivity(),
											"http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
											"getListTaskProcessing",
											getActivity().getClass().getSimpleName(),
											params[2],
											"getTarget");
					break;
				default:
					// An unknown code yields a negative result, so onPostExecute takes the
					// connection-error path; an exception leaves result at 0, with the same
					// effect.
					result = wsType * -1;
					break;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(Integer result) {

			try {
				super.onPostExecute(result);
				// A result above zero means the request ran; the service reply still has to be
				// checked below.
				if (result > 0) {
					String errorCodeGW = reqStation.getErrorCodeGW();
					String errorCode = reqStation.getErrorCode();
					String message_code = reqStation.getMessageCode();
					GetServiceString getServiceString = new GetServiceString();
					String message = getServiceString.getMessage(getActivity(),
							message_code);
					// Success needs both the gateway code and the service code to equal "0".
					if (errorCodeGW.equals("0") && errorCode.equals("0")) {

						// get so lieu thanh cong
						switch (result) {
						case 1:
							// Replaces the whole province table with the parsed area rows, so it
							// mirrors the latest reply; one Province instance is refilled and
							// passed to addStation for each row.
							ArrayList<Area> lstStation = reqStation
									.parseXMLToListObject("area", Area.class);
							if (!lstStation.isEmpty()) {
								progressDialog.dismiss();
								ProvinceDB provinceDB = new ProvinceDB(
										getActivity());
								provinceDB.deleteAllProvince();

								Province province = new Province();
								for (int i = 0; i < lstStation.size(); i++) {
									province.setProvince_name(lstStation.get(
											i).getName());
									province.setProvince_code(lstStation.get(i)
											.getProvince());
									provinceDB.addStation(province);
								}

								// provinces are now loaded
								SharedData.getInstance().getProvince = true;
								// The target reminder is chained here so it runs only after
								// provinces have loaded.
								if(remindTarget){
									getTarget();
								}

							} else {
								// On an empty list the flag stays false, so the next onCreateView
								// fetches again.
								progressDialog.dismiss();
								showMessage(getString(R.string.system_busy));
							}

							break;
						case 2:
							// Counts tasks from the first response entry whose progress is 0 and
							// whose end date (dd/MM/yyyy) is today or later. A task ending today
							// counts, while one that ended yesterday does not. A null created date
							// on the first task skips the whole count.
							ArrayList<SearchListTaskResponse> arrTarget = reqStation
									.parseXMLToListObject("return", SearchListTaskResponse.class);
							if(!arrTarget.isEmpty()){
								List<Task> listTask = arrTarget.get(0).getTask();

								if(!listTask.isEmpty() && listTask.get(0).getCreatedDate() != null){
									List<Task> listNewTask = new ArrayList<Task>();
									int newTaskCount = 0;
									SimpleDateFormat sm = new SimpleDateFormat("dd/MM/yyyy");
									Date currentDate = sm.parse(GetDateTime.getDateOnlyFormat());
									for(int i = 0; i < listTask.size(); i++){
										long taskProgress = listTask.get(i).getProgress();
										Date taskTargetDate = sm.parse(listTask.get(i).getEndDate());
										
										if( ( (taskProgress == 0)&&(taskTargetDate.after(currentDate) | taskTargetDate.equals(currentDate)) )
												){
											newTaskCount = newTaskCount + 1;
										}
									}
									if(newTaskCount > 0){
										alertNews(newTaskCount);
									}
								}
							}
							// Dismissed whether or not any new tasks were found.
							progressDialog.dismiss();
							break;
						}

					} else {
						// errorcode != 0 || errorGW != 0
						progressDialog.dismiss();
						// For an expired token the provinces are re-fetched only if none are
						// stored; otherwise nothing is shown. Any other error shows the text that
						// GetServiceString maps from the message code.
						if (message_code.equals("err.invalid.token")) {
							ProvinceDB provinceDB = new ProvinceDB(
									getActivity());
							List<Province> lstProvicne = provinceDB
									.getAllProvince();
							if (lstProvicne.isEmpty()) {
								// get lai province khi token expired
								getProvince();
							}
						} else {
							showMessage(message);
						}
					}

				} else {
					// get so lieu loi connection
					progressDialog.dismiss();
				}

			} catch (Exception ex) {
				// Parse failures, such as a malformed end date, are only logged; the dialog may
				// then stay up.
				Log.e("error: ", ex.toString());
			}
		}

	}

	public void showMessage(String strMsg) {
		Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The first run, with an empty file, stores the full date-time and fetches at once. Later runs
	 * fetch only after 07:00 on a day other than the stored one, and store just the date. Both
	 * stored forms parse to the same day, because SimpleDateFormat.parse reads from the start and
	 * ignores trailing text. At 08:15 with yesterday stored, it writes today and fetches; at 06:30
	 * it does nothing.
	 */
	public void getTarget(){
		DailyRemindTargetWriteFile dailyRemindTargetWriteFile = new DailyRemindTargetWriteFile();
		String current_date_and_time_full = GetDateTime.getDate();
			
		String time_last_run_file = dailyRemindTargetWriteFile.readFromFile(getActivity());
		if(time_last_run_file.equals("")){
			ProfileDB profileDB = new ProfileDB(getActivity());
			if (!profileDB.getAllProfileLst().isEmpty()) {	
				dailyRemindTargetWriteFile.writeToFile(getActivity(), current_date_and_time_full);
				String username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
				String token = profileDB.getAllProfileLst().get(0).getToken();
				String staffId = profileDB.getAllProfileLst().get(0).getStaffId();
				String wsCode = "2";
				new CallWSAsynTask().execute(wsCode, username, token, staffId);
			}	
		}
		else{
			try{
				// Remind at most once a day, after 07:00
				SimpleDateFormat sm = new SimpleDateFormat("dd-MM-yyyyHH:mm:ss");
				// Reads the same file again, so it holds the same value as time_last_run_file.
				String time_last_run_file_format = dailyRemindTargetWriteFile.readFromFile(getActivity());
				Date current_day_and_time = sm.parse(current_date_and_time_full);
				// The string parses only if getDateOnly returns dd-MM-yyyy to match the pattern;
				// otherwise the ParseException is logged and no request is sent.
				Date seven_oclock_today = sm.parse(GetDateTime.getDateOnly() + "07:00:00");
				if(current_day_and_time.after(seven_oclock_today)){
					SimpleDateFormat sm1 = new SimpleDateFormat("dd-MM-yyyy");
					Date last_run_day = sm1.parse(time_last_run_file_format);
					Date current_day = sm1.parse(GetDateTime.getDateOnly());
					if(current_day.equals(last_run_day)){
						// already reminded today
					}
					else{
						String save_new_current_time_run_file = GetDateTime.getDateOnly();
						// Written before the request is sent, so a failed request still counts as
						// today's reminder.
						dailyRemindTargetWriteFile.writeToFile(getActivity(), save_new_current_time_run_file);
						ProfileDB profileDB = new ProfileDB(getActivity());
						if (!profileDB.getAllProfileLst().isEmpty()) {	
							String username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
							String token = profileDB.getAllProfileLst().get(0).getToken();
							String staffId = profileDB.getAllProfileLst().get(0).getStaffId();
							String wsCode = "2";
							new CallWSAsynTask().execute(wsCode, username, token, staffId);
						}
					}
					
				}
			}
			catch (Exception ex) {
				Log.e("error: ", ex.toString());
			}			
		}
				
	}
	
	/**
	 * The ringer mode picks a 500 ms vibration, the alert sound or nothing. The dialog is always
	 * shown, reading "you_have 3 new_target_pls_focus" for three tasks.
	 */
	public void alertNews(int target_count){
		int soundMode = ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).getRingerMode();

        switch (soundMode) {
            case AudioManager.RINGER_MODE_VIBRATE:
            	// Vibrate the phone
            	Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            	vibrator.vibrate(500);
                break;
            case AudioManager.RINGER_MODE_NORMAL: {
				MediaPlayer mp;
		    	mp = MediaPlayer.create(getActivity(), R.raw.news_alert_sound);
		    	mp.start();
                break;
            }
            case AudioManager.RINGER_MODE_SILENT:
                break;
        }
		MessageDailog messageDailog = new MessageDailog(getActivity(), getString(R.string.you_have) + " " + 
		target_count + " " + getString(R.string.new_target_pls_focus));
		messageDailog.show();
	}
	
	/**
	 * Reuses the confirm_logout layout with the second button hidden, so noText never shows. The
	 * dialog cannot be cancelled, and its button starts Synchronize only when both location and
	 * internet checks pass; otherwise the dialog stays open behind the warning.
	 */
	public void showSyncDialog(String msg, String okText, String noText){
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.confirm_logout);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
		textView_message.setText(msg);
		
		Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
		Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
		btn_no.setVisibility(View.GONE);
		
		btn_exit.setText(okText);
		btn_no.setText(noText);
		
		btn_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(checkInternetLocation()){
					isStartSync = true;
					dialog.dismiss();
					Intent intent = new Intent(getActivity(), Synchronize.class);
					intent.putExtra("SYNC_ACTION", "SYNC_SALE_POINT");
					intent.putExtra("SYNC_STATUS", "FIRST_TIME");
					startActivity(intent);	
				}
			}
		});
		
		dialog.show();
		
	}
}
