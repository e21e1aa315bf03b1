/*
 * Shows an agent-recruitment report as a list, for one showroom or one staff member over a date
 * range. The range and filters arrive as Intent extras, and the Today, Yesterday and This Month
 * tabs replace the range. Every fetch first passes a GPS-and-internet check, then reads the
 * username and token from the first stored profile and starts CallWSAsynTask. That task runs the
 * web-service request off the UI thread and hands the parsed rows to setData, which puts a caption
 * row on top. An invalid-token reply sends the user to the Login or Pin screen.
 */
package com.alnerix.mStation.reportRecruitAgent;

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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.customAdapter.ReportRecruitListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.reportStaffArea.ReportStaffAreaOut;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener: the three tabs and the search bar all route to onClick,
 * which switches on the view id.
 */
public class ReportRecuit extends Activity implements View.OnClickListener {
	/**
	 * Handed to RequestGatewayStationManagementWS when each CallWSAsynTask is built; the shown
	 * code never assigns it.
	 */
	public static Activity act;
	//status Internet Connection
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	/**
	 * Shared by the location and internet dialogs so that at most one of them is shown at a time;
	 * each dialog button clears it before dismissing.
	 */
	boolean isOnDailog = false;
	
	/**
	 * Request filters passed to the service as shopCode, staffCode, startDate and endDate; they
	 * start empty and keep that value when the matching Intent extra is absent.
	 */
	String showroom = "", staffCode = "", fromDate = "", toDate = "";
	// Dialog
	ProgressDialog progressDialog;
	//views from UI
	private TextView tab_textView_today,tab_textView_yesterday,tab_textView_thisMonth, textView_search, total;
	private LinearLayout linear_search;
	private ListView listView_reportHeader, listView_report;
	
	//xu ly input time
	boolean isSearchToday = false;
	boolean isSearchYesterday = false;
	boolean isSearch30days  = false;
	
	/**
	 * Keeps a tab tap from starting a second fetch while one is running; it is set by the tab
	 * methods and cleared in onPostExecute, or at once when no request is started.
	 */
	private boolean isProcessing = false;
	
	//info
	String username = "";
	/**
	 * Both are refreshed from the first profile row just before each request, so a token stored
	 * since the last call is picked up.
	 */
	String token = "";
	
	/**
	 * Caption text: the staff code when one is given, otherwise the showroom, followed by the
	 * range, e.g. staff "S1" with range F to T shows "S1 | F - T".
	 */
	String searchText="";
	
	/**
	 * Reads the filters from the Intent and fetches at once with them. Nothing is fetched when the
	 * checks fail or no profile is stored, and the list then stays empty until a tab or refresh is
	 * used.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_recuilt);
		cd = new ConnectionDetector(getApplicationContext());
		
		getActionBar().setIcon(R.drawable.sub_icon);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		ColorDrawable colorDraw = new ColorDrawable(Color.rgb(23, 146, 134));
		getActionBar().setBackgroundDrawable(colorDraw);
		getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.report_recruit_agent) + "</font>"));

		tab_textView_today = (TextView)findViewById(R.id.tab_textView_today);
		tab_textView_yesterday = (TextView)findViewById(R.id.tab_textView_yesterday);
		tab_textView_thisMonth = (TextView)findViewById(R.id.tab_textView_thisMonth);
		linear_search = (LinearLayout)findViewById(R.id.linear_search);
		listView_reportHeader = (ListView)findViewById(R.id.listView_reportHeader);
		
		listView_report = (ListView)findViewById(R.id.listView_report);
		textView_search = (TextView)findViewById(R.id.textView_search);
		total = (TextView)findViewById(R.id.total);
		
		tab_textView_today.setOnClickListener(this);
		tab_textView_yesterday.setOnClickListener(this);
		tab_textView_thisMonth.setOnClickListener(this);
		linear_search.setOnClickListener(this);
		
		//get Info
		Intent i = getIntent();
		// getStringExtra is read twice so that a missing extra leaves the empty-string default
		// rather than null, which the later equals calls rely on.
		if (i.getStringExtra("SHOWROOM") != null) {
			showroom = i.getStringExtra("SHOWROOM");
		}
		if (i.getStringExtra("STAFF") != null) {
			staffCode = i.getStringExtra("STAFF");
		}
		if (i.getStringExtra("FROM_DATE") != null) {
			fromDate = i.getStringExtra("FROM_DATE");
		}
		if (i.getStringExtra("TO_DATE") != null) {
			toDate =  i.getStringExtra("TO_DATE");
		}
		
		// goi webservices
		if (checkInternetLocation()) {
			ProfileDB profileDB = new ProfileDB(getApplicationContext());
			// getAllProfileLst is called again for each field; only the first profile is used and
			// its staff code is lower-cased to form the username.
			if(!profileDB.getAllProfileLst().isEmpty()){
				username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
				token = profileDB.getAllProfileLst().get(0).getToken();
				
				// "1" selects the list request inside doInBackground; the remaining six values are
				// read there by position, so their order must not change.
				new CallWSAsynTask().execute("1", username, token, showroom, staffCode, fromDate, toDate);
			}
		}
		
		//Info Search
		if (!staffCode.equals("")) {
			// The caption is set even when no request was sent, so it always shows the filters
			// that were asked for.
			searchText = staffCode+" | "+fromDate+" - "+toDate;
		}else{
			searchText = showroom+" | "+fromDate+" - "+toDate;
		}
		
		textView_search.setText(searchText);
	}
	
	public void setHeaderList(){
	}

	/**
	 * Binds rows to the list. A null or empty input shows an empty list, which is how callers
	 * clear old results after an error.
	 */
	public void setData(List<ReportStaffAreaOut> lstReportStaffArea) {
		ReportRecruitListAdapter adapter;
		if (lstReportStaffArea != null && !lstReportStaffArea.isEmpty()) {
			//head
			ReportStaffAreaOut objOut = new ReportStaffAreaOut();
			// Inserts a fake first row whose fields hold column captions, so the adapter draws the
			// header with the same layout as the data. This changes the caller's list, so its size
			// grows by one after the call.
			objOut.setCenterCode("C");
			objOut.setStaffCode("SC");
			objOut.setTotalMeet("Meet");
			objOut.setTotalThinking("Thinking");
			objOut.setTotalNotAgree("Not agree");
			objOut.setTotalAgree("Agree");
			objOut.setTotalSignContract("Signed");
			//them vao dau
			lstReportStaffArea.add(0, objOut);
			
			adapter = new ReportRecruitListAdapter(getApplicationContext(),
					R.layout.report_recuilt_list_adapter, lstReportStaffArea);
		} else {
			// A fresh empty list is used because the input may be null.
			adapter = new ReportRecruitListAdapter(getApplicationContext(),
					R.layout.report_recuilt_list_adapter, new ArrayList<ReportStaffAreaOut>());
		}
		listView_report.setAdapter(adapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate actionbar for this screen
		getMenuInflater().inflate(R.menu.report_staff_area_action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Every item other than refresh, including the home/up icon, goes back. Refresh repeats the
	 * last request with the current filters and range.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//Respond to action bar click
		if (id != R.id.refresh) {
			onBackPressed(); //back button
		}
		//refresh search
		if (id == R.id.refresh) {
			if (checkInternetLocation()) {
				ProfileDB profileDB = new ProfileDB(getApplicationContext());
				if(!profileDB.getAllProfileLst().isEmpty()){
					username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
					token = profileDB.getAllProfileLst().get(0).getToken();
					//goi service
					new CallWSAsynTask().execute("1", username, token, showroom, staffCode, fromDate, toDate);
				}
			}
		}
		
		return super.onOptionsItemSelected(item);
	}

	public void showMessage(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/********************************* START CHECK LOCATION & INTERNET ************************************/
	/*******************************************************************************************************/
	/*******************************************************************************************************/
	public boolean checkInternetLocation(){
		// && short-circuits, so the internet check and its dialog only run once GPS is on.
		if (location_Detection() && internet_Detection())
			return true;
		else
			return false;
	}
	
	/********************************** Location_Detection ****************************************/
	public boolean location_Detection() {
		// Returns true only when the GPS provider is enabled; any exception from the query counts
		// as disabled.
		boolean gps_enabled = false;
		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The dialog cannot be cancelled, so the user must pick one of its two buttons.
		if(!gps_enabled){
			final Dialog dialog = new Dialog(this);    			
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.location_detect_dailog);
			dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);

			Button btn_setup = (Button)dialog.findViewById(R.id.btn_setup);
			// Opens the system location settings. The fetch is not retried on return, so the user
			// has to tap a tab or refresh again.
			btn_setup.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					isOnDailog = false;
					dialog.dismiss();
					Intent startLocationOptions = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(startLocationOptions);
				}
			});

			Button btn_skip = (Button)dialog.findViewById(R.id.btn_skip);
			// Skip re-runs the check, so while GPS stays off the same dialog comes back and the
			// user cannot go on without enabling it.
			btn_skip.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					isOnDailog = false;
					dialog.dismiss();
					location_Detection();
				}
			});

			// The dialog is built on every call but only shown when no other check dialog is open.
			// Its return value is false either way, so the fetch is abandoned.
			if(!isOnDailog){
				dialog.show();
				isOnDailog = true;
			}

			return false;
		}else{
			return true;
		}
	
	}
	
	/**------------------------------------------ Internet_Detection ----------------------------------------------*/
	/**-------------------------------------------------------------------------------------------------------------*/
	public boolean internet_Detection(){
		// get Internet status
		try {
			// Returns true only when ConnectionDetector reports a connection; an exception is
			// logged and also yields false.
			isInternetPresent = cd.isConnectingToInternet();
			// check for Internet status
			if (isInternetPresent) {
				return true;
			}else{
				final Dialog dialog = new Dialog(ReportRecuit.this);    			
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.internet_detect_dailog);
				dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);

				Button btn_setup = (Button)dialog.findViewById(R.id.btn_setup);
				// Retry closes the dialog and checks again, showing a new dialog if still offline;
				// a successful retry does not restart the fetch.
				btn_setup.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						isOnDailog = false;
						dialog.dismiss();
						internet_Detection();
					}				
				});

				Button btn_skip = (Button)dialog.findViewById(R.id.btn_skip);
				// Skip closes this activity and the activities below it in the same task with
				// finishAffinity.
				btn_skip.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						isOnDailog = false;
						finishAffinity();
					}				
				});

				if(!isOnDailog){
					dialog.show();
					isOnDailog = true;
				}
				return false;
			}
		} catch (Exception e) {
			Log.e("error: ", e.toString());
		}

		return false;
	}
	/********************************* END CHECK LOCATION & INTERNET **************************************/
	/**
	 * Goi based support webservice ham su dung chung。
	 */
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
		/**
		 * One request object per task; onPostExecute reads its error codes, message code and
		 * parsed XML after doInBackground has filled them.
		 */
		private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);
		@Override
		protected Integer doInBackground(String... params) {
			// Result encoding: type times the value returned by sendRequestWSLog1. A positive
			// value means a reply to inspect; 0 comes from an exception, and -type from an unknown
			// type.
			Integer result = 0;
			// params[0] is parsed as an int; only 1 is handled, and params[1] to params[6] must
			// follow the order used by every execute call in this class.
			int type = Integer.parseInt(params[0]);

			if (type == 1) {//lay danh sach
				try {
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("shopCode", params[3]);
					req.addParam("staffCode", params[4]);
					req.addParam("startDate", params[5]);
					req.addParam("endDate", params[6]);
					
					// Text summary of the request parameters, passed to the logging request
					// variant with the class and method names.
					String wsLogInfor = "username: "+params[1]
							+ " ,token:"+params[2]
							+ " ,shopCode:"+params[3]
							+ " ,staffCode:"+params[4]
							+ " ,startDate:"+params[5]
							+ " ,endDate:"+params[6];
					int ret = req.sendRequestWSLog1(getApplicationContext(),
							"http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListReportStaffRecuitAgent",
							"ReportRecuit", params[2],"doInBackground",wsLogInfor);
					// With type 1, result equals ret, so onPostExecute can test it against 1
					// directly.
					result = type * ret;
				} catch (Exception e) {
					e.toString();
					new SaveBugLog().logBugByException(ReportRecuit.this,"ReportRecuit","doInBackground",e.toString());
				}
			} else { //ID khong tim thay
				// Unknown request types give a negative result, which onPostExecute treats as a
				// connection or server failure.
				result = type * -1;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancellable, so the screen stays blocked until onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(ReportRecuit.this, "",getResources().getString(R.string.getting_data_progress_title));
			progressDialog.setCancelable(false);
			
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Dismissed first so the dialog closes on every path, including exceptions thrown
			// below.
			progressDialog.dismiss();
			try {
				// A positive result means the server answered, but both the gateway code and the
				// service code must be "0" before rows are parsed.
				if (result > 0) {
					String err = req.getErrorCodeGW();
					String err2 = req.getErrorCode();
					String msgCode = req.getMessageCode();
					String msgContent = new GetServiceString().getMessage(getApplicationContext(),msgCode);
					// lay danh sach
					if (result == 1) {
						if (err.equals("0") && err2.equals("0")) {
							
							// Rows are parsed from the "rpStaffPosition" elements of the reply
							// into ReportStaffAreaOut objects.
							ArrayList<ReportStaffAreaOut> lstReportStaffArea = (ArrayList<ReportStaffAreaOut>) req.parseXMLToListObject("rpStaffPosition", ReportStaffAreaOut.class);
							if(!lstReportStaffArea.isEmpty()){
								// The total is written before setData adds the caption row, so it
								// counts only data rows: 5 parsed rows show total 5 while the list
								// shows 6 lines.
								Log.d("ReportRecuit", "ReportRecuit: "+ lstReportStaffArea.size());
								// so ban ghi
								total.setText(getString(R.string.total) +" "+ lstReportStaffArea.size());
								//set data
								setData(lstReportStaffArea);
							}else {
								showMessage(getResources().getString(R.string.data_not_found));
								total.setText("");
								setData(null);
							}
							
						} else {
							// An invalid token means the session has ended, so the user is sent to
							// sign in again rather than shown a message.
							if(msgCode.equals("err.invalid.token")){
								//check timeout session
								checkTimeout();
							}else{
								showMessage(msgContent);
								total.setText("");
								setData(null);
							}
						}
					}
				} else {
					//check internet is OK
					isInternetPresent = cd.isConnectingToInternet();
					// check for Internet status
					String statusServer = "";
					// The connection is rechecked to choose the message: no connection shows the
					// connection-failed text, otherwise the server-denied text.
					if (!isInternetPresent) {
						statusServer = getResources().getString(R.string.internet_connection_failed);
					} else {// ping den server thanh cong ms ban loi khong xac dinh
						statusServer = getResources().getString(R.string.request_denied_from_server);
						
					}

					final MessageDailog dialog = new MessageDailog(
							ReportRecuit.this, statusServer);
					dialog.show();
					
					// Clears any earlier rows so a failed fetch does not leave old data on screen.
					setData(null);
				}
			} catch (Exception e) {
				Log.e("Error: ", e.toString());
				new SaveBugLog().logBugByException(ReportRecuit.this,"ReportRecuit","onPostExecute",e.toString());
			}
			// Released on every path, so the tabs work again after both success and failure.
			isProcessing = false;
		}

	}
	
	/**
	 * Each tab case highlights its own tab, resets the other two to unselected colours and then
	 * calls its fetch method, which returns at once while a fetch is running.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_result_detail:
			
			//show messge step tracking at this time
			showShortcut();
			
			break;
		
		case R.id.tab_textView_today:
			tab_textView_today.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
			tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
        	tab_textView_thisMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
			
        	tab_textView_today.setTextColor(Color.parseColor("#ffffff"));
        	tab_textView_thisMonth.setTextColor(Color.parseColor("#000000"));
        	tab_textView_yesterday.setTextColor(Color.parseColor("#000000"));
			
			isSearchToday = false;
			getTodayReport();
			break;
			
        case R.id.tab_textView_yesterday:
        	tab_textView_yesterday.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
        	tab_textView_today.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
        	tab_textView_thisMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
        	
        	tab_textView_yesterday.setTextColor(Color.parseColor("#ffffff"));
        	tab_textView_thisMonth.setTextColor(Color.parseColor("#000000"));
        	tab_textView_today.setTextColor(Color.parseColor("#000000"));
			
        	getYesterdayReport();
			break;
			
        case R.id.tab_textView_thisMonth:
        	tab_textView_thisMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
			tab_textView_today.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
        	tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
        	
        	tab_textView_thisMonth.setTextColor(Color.parseColor("#ffffff"));
        	tab_textView_yesterday.setTextColor(Color.parseColor("#000000"));
        	tab_textView_today.setTextColor(Color.parseColor("#000000"));
			
        	get30DaysReport();
			break;
			
        // Tapping the search caption closes this screen and goes back to the one that opened it.
        case R.id.linear_search:
			finish();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * check time out 
	 */
	public void checkTimeout(){
		// Chooses where to sign in again from the stored PIN: none set goes to Login, a stored one
		// is decrypted and goes to Pin. Both paths finish this activity.
		try {
			AccountDB db1 = new AccountDB(getBaseContext());
			String pincode = db1.getPin();
			
			// Decryption is skipped for an empty value, so "no PIN" stays as an empty string for
			// the check below.
			if(!pincode.equals("")){
				pincode = PassTranformer.decrypt(pincode);
			}
			// chua set ma pincode
			if (pincode.equals("")) {
				// Any exception while reading or decrypting the PIN is logged and leaves the user
				// on this screen.
				Intent nextLogin = new Intent(getApplicationContext(),Login.class);
				startActivity(nextLogin);
				finish();
			} else {// co ma pin
				Intent nextPinLogin = new Intent(getApplicationContext(),Pin.class);
				startActivity(nextPinLogin);
				finish();
			}
		} catch (Exception ex) {
			Log.e("Error: ", ex.toString());
			new SaveBugLog().logBugByException(ReportRecuit.this,"ReportRecuit","checkTimeout",ex.toString());
		}
	}

	/**
	 * Get report today
	 */
	public void getTodayReport() {
		// Sets the range to today's date at both ends and fetches it. The isProcessing guard
		// ignores taps while a fetch started here is still running.
		if(isProcessing)
			return;
		
		isProcessing = true;
		// The range is stored in the fields so a later refresh repeats it.
		fromDate = GetDateTime.getDateOnlyFormat();
		toDate = GetDateTime.getDateOnlyFormat();
		//Info Search
		if (!staffCode.equals("")) {
			searchText = staffCode+" | "+fromDate+" - "+toDate;
		}else{
			searchText = showroom+" | "+fromDate+" - "+toDate;
		}
		
		textView_search.setText(searchText);
		// goi webservices
		if (checkInternetLocation()) {
			ProfileDB profileDB = new ProfileDB(getApplicationContext());
			if(!profileDB.getAllProfileLst().isEmpty()){
				username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
				token = profileDB.getAllProfileLst().get(0).getToken();
				//goi service
				new CallWSAsynTask().execute("1", username, token, showroom, staffCode, fromDate, toDate);
			}else{
				// No request was started, so the guard is released here; otherwise onPostExecute
				// releases it.
				isProcessing = false;
			}
		}else{
			isProcessing = false;
		}
		isSearchYesterday = false;
		isSearchToday = true;
		isSearch30days = false;
	}

	/**
	 * Get report yesterday
	 */
	public void getYesterdayReport() {
		if(isProcessing)
			return;
		isProcessing = true;
		
		// The range runs from yesterday's date up to today's date, and the rest follows
		// getTodayReport.
		toDate = GetDateTime.getDateOnlyFormat();
		fromDate = GetDateTime.getDateOnlyYesterday();
		//Info Search
		if (!staffCode.equals("")) {
			searchText = staffCode+" | "+fromDate+" - "+toDate;
		}else{
			searchText = showroom+" | "+fromDate+" - "+toDate;
		}
		
		textView_search.setText(searchText);
		// goi webservices
		if (checkInternetLocation()) {
			ProfileDB profileDB = new ProfileDB(getApplicationContext());
			if(!profileDB.getAllProfileLst().isEmpty()){
				username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
				token = profileDB.getAllProfileLst().get(0).getToken();
				//goi service
				new CallWSAsynTask().execute("1", username, token, showroom, staffCode, fromDate, toDate);
			}else{
				isProcessing = false;
			}
		}else{
			isProcessing = false;
		}
		
		isSearchYesterday = true;
		isSearchToday = false;
		isSearch30days = false;
	}

	/**
	 * Get report 30 day
	 */
	public void get30DaysReport() {
		if(isProcessing)
			return;
		isProcessing = true;
		
		toDate = GetDateTime.getDateOnlyFormat();
		// Start date from GetDateTime.getDateOnly30Days, end date today, and the rest follows
		// getTodayReport.
		fromDate = GetDateTime.getDateOnly30Days();
		//Info Search
		if (!staffCode.equals("")) {
			searchText = staffCode+" | "+fromDate+" - "+toDate;
		}else{
			searchText = showroom+" | "+fromDate+" - "+toDate;
		}
		
		textView_search.setText(searchText);
		// goi webservices
		if (checkInternetLocation()) {
			ProfileDB profileDB = new ProfileDB(getApplicationContext());
			if(!profileDB.getAllProfileLst().isEmpty()){
				username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
				token = profileDB.getAllProfileLst().get(0).getToken();
				//goi service
				new CallWSAsynTask().execute("1", username, token, showroom, staffCode, fromDate, toDate);
			}else{
				isProcessing = false;
			}
		}else{
			isProcessing = false;
		}
		
		isSearchYesterday = false;
		isSearchToday = false;
		isSearch30days = true;
	}
	
	/**
	 * show trick when click more detail button
	 */
	public void showShortcut() {
		//Custom dialog
		final Dialog dialog = new Dialog(this);
		//requesting no title bar
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//setting custom layout to dialog
		dialog.setContentView(R.layout.show_shortcut);
		//setting dialog size
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		//Make windown background transparent
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Centres the dialog by changing its window's layout attributes in place before it is
		// shown.
		WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
        WMLP.gravity = Gravity.CENTER;

         final LinearLayout linear_done = (LinearLayout)dialog.findViewById(R.id.linear_done);
		
		// The done area is the only way out the shown code sets up; it just dismisses the dialog.
		linear_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            }
        });
		
		
		//now that the dialog is set up, it's time to show it    
		dialog.show();  
	}
	
}
