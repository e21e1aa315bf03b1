/*
 * Shows a stock-by-sale-point report as a table and fetches its rows from a remote service for one
 * of three date ranges (today, yesterday to today, or a 30-day span to today) or for an advanced
 * search stored in SharedData. Tab clicks and onResume both build a seven-string parameter array
 * and start CallWSAsynTask, whose onPostExecute turns the response into ReportStockSalePointBean
 * rows with sold counts and percentages. The sale point and station codes from the last advanced
 * search are kept in temp fields so that later tab clicks reuse them with a new date range.
 * Boolean flags record the last tab searched so the refresh menu item can repeat it.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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
import com.alnerix.mStation.bean.ReportStockSalePointBean;
import com.alnerix.mStation.bean.ReportStockSearchBean;
import com.alnerix.mStation.bean.StockSerial;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.ReportStockSalePointListAdapter;
import com.alnerix.mStation.customAdapter.ReportStockSalePointListHeaderListAdapter;
import com.alnerix.mStation.customAdapter.ReportTaskListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.SearchStockPOSResponse;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own click listener for the three tabs and the clear button; the search row
 * has a separate listener that opens ReportStockSalePointSearch.
 */
public class ReportStockSalePoint extends Activity implements View.OnClickListener{
	/**
	 * Static reference passed to every RequestGatewayStationManagementWS built by CallWSAsynTask;
	 * it is read there but not assigned anywhere in this class.
	 */
	public static Activity act;
	private ProgressDialog progressDialog;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	private String progressTitle = ""; //Message on progressDialog
	boolean isOnDailog = false;
	private TextView textView_search; //Search condition
	private TextView tab_textView_yesterday; // Tab to get yesterday data
	private TextView tab_textView_today; // Tab to get today data
	private TextView tab_textView_thisMonth; // Tab to get 30days data
	private ListView listView_report; // listView for report
	private ListView listView_reportHeader; // listView Header
	private LinearLayout linear_search;
	private Button btn_clear;
	// Track which tab was searched last (used by refresh)
	boolean isSearchToday = false;
	boolean isSearchYesterday = false;
	boolean isSearch30days = false;
	/**
	 * Station code and sale point ID from the last advanced search, written only by setSearchData
	 * and sent again by each tab search while the search text is non-empty.
	 */
	private String tempSalePointID = "";
	private String tempStationCode = "";
	/**
	 * Builds the screen, fills the header list, then selects the today tab. That click runs before
	 * onResume, so the first request is always the today query; setSearchData may then start a
	 * second one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_stock_sale_point);
		
		//Create an instance of ConnectionDetector
		cd = new ConnectionDetector(getApplicationContext());

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getActionBar().setIcon(R.drawable.sub_icon);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
	
		//Change color for action bar
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23,146,134)));
		textView_search = (TextView) findViewById(R.id.textView_search);
		//Tab get 3 options(Today,Yesterday,This Month)
		tab_textView_today = (TextView) findViewById(R.id.tab_textView_today);
		tab_textView_today.setOnClickListener(this);
		tab_textView_yesterday = (TextView) findViewById(R.id.tab_textView_yesterday);
		tab_textView_yesterday.setOnClickListener(this);
		tab_textView_thisMonth = (TextView) findViewById(R.id.tab_textView_thisMonth);
		tab_textView_thisMonth.setOnClickListener(this);
		//Button clear search 
		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(this);
		//Click to searh
		linear_search = (LinearLayout) findViewById(R.id.linear_search);
		linear_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),ReportStockSalePointSearch.class);
				startActivity(intent);
			}
		});
		//Get listview fron layout
		listView_reportHeader = (ListView) findViewById(R.id.listView_reportHeader);
		listView_report = (ListView) findViewById(R.id.listView_report);
		
		//Create an instance of listObject
		List<ReportStockSalePointBean> lst = new ArrayList<ReportStockSalePointBean>();
		// The header is a one-row list whose bean holds column titles rather than data, so the
		// titles are shown by a separate ListView above the report rows.
		ReportStockSalePointBean stockSerial = new ReportStockSalePointBean();
		//listHeader is not a list-item
		stockSerial.setStaff(getString(R.string.sale_point));
		stockSerial.setProduct(getString(R.string.model));
		stockSerial.setTotal(getString(R.string.total));
		stockSerial.setSole(getString(R.string.sole));
		stockSerial.setRemain(getString(R.string.remain));
		stockSerial.setPercentage(getString(R.string.percentage));
		lst.add(stockSerial);
		// Use customeAdapter to adapt list data with listView
		ReportStockSalePointListHeaderListAdapter adt = new ReportStockSalePointListHeaderListAdapter(getApplicationContext(), R.layout.report_stock_sale_point_list_header_list_adapter, lst);
		listView_reportHeader.setAdapter(adt);
		// Triggers onClick for the today tab, which styles the tab and starts the first request
		// via getTodayReport.
		tab_textView_today.performClick();
	}
	
/**
 * Runs after onCreate and again on return from the search screen, which is how an advanced search
 * made there reaches this activity.
 */
@Override
protected void onResume() {
	super.onResume();
	getActionBar().setTitle(
			Html.fromHtml("<font color='#ffffff'>"
					+ getResources().getString(
							R.string.report_stock_sale_point_title) + "</font>"));
	
	// Must run on every resume, since the search screen returns only by writing SharedData.
	setSearchData();

}

/**
 * Applies an advanced search left in SharedData. It sends a request only when the shared text is
 * non-empty, differs from the text shown, and the shared list has an entry, so resuming with the
 * same search does not query again.
 */
public void setSearchData() {
	
	//If advance search button is clicked, then update data (type,staff)
	List<ReportStockSearchBean> searchLst = SharedData.getInstance().report_stock_search;
	String searchText = SharedData.getInstance().report_stock_search_text;
	// An empty shared text means no advanced search is pending, and the displayed text and tab
	// flags are left as they are.
	if(!searchText.equals("")){
		if(!searchText.equals(textView_search.getText().toString())){
			if(!searchLst.isEmpty()){
				// Set all tabs to unselected
				tab_textView_today.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
				tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
				tab_textView_thisMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
				tab_textView_today.setTextColor(Color.BLACK);
				tab_textView_thisMonth.setTextColor(Color.BLACK);
				tab_textView_yesterday.setTextColor(Color.BLACK);
				String userLogin = searchLst.get(0).getUsername();
				String token = searchLst.get(0).getToken();
				// The chained assignments keep the station code and sale point ID for later tab
				// clicks, which send them with their own dates.
				String stationCode = tempStationCode = searchLst.get(0).getStaffId();
				String requestParam = tempSalePointID = searchLst.get(0).getSalePointId();
				String fromDate = searchLst.get(0).getFromDate();
				String toDate = searchLst.get(0).getToDate();
				// Parameter order matches doInBackground: flag, username, token, station code,
				// sale point ID, from date, to date.
				CallWSAsynTask asynTask = new CallWSAsynTask();
				asynTask.execute(new String[] { "1",
						userLogin, token, stationCode, requestParam,fromDate,toDate });
			}
		}
		textView_search.setText(searchText);
		// Clearing all three flags makes a later refresh repeat this shared search instead of a
		// tab search.
		isSearchToday = false;
		isSearchYesterday = false;
		isSearch30days = false;
	}
}

/**
 * Empties the shared search so the next time this report opens it starts without a filter.
 */
@Override
protected void onDestroy() {
	super.onDestroy();
	SharedData.getInstance().report_stock_search_text = "";
	SharedData.getInstance().report_stock_search.clear();
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater mnuInflater = getMenuInflater();
	mnuInflater.inflate(R.menu.member_detail_action_bar, menu);
	return super.onCreateOptionsMenu(menu);
}

/**
 * Any item other than refresh, including the home arrow, goes back. Refresh repeats the most
 * recent tab search through performClick, since that also restyles the tab.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	
	if (item.getItemId() != R.id.refresh) {
		onBackPressed();
	}
	
	if(item.getItemId() == R.id.refresh){
		if(isSearchToday){
			tab_textView_today.performClick();
		}else if(isSearchYesterday){
			tab_textView_yesterday.performClick();
		}else if(isSearch30days){
			tab_textView_thisMonth.performClick();
		}else{
			// No tab flag set means the last search came from setSearchData, so the shared search
			// is sent again. Unlike setSearchData, this branch does not rewrite the temp station
			// and sale point fields.
			List<ReportStockSearchBean> searchLst = SharedData.getInstance().report_stock_search;
			String searchText = SharedData.getInstance().report_stock_search_text;
			if(!searchText.equals("")){
						if(!searchLst.isEmpty()){
							// Set all tabs to unselected
							tab_textView_today.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
							tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
							tab_textView_thisMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
							tab_textView_today.setTextColor(Color.BLACK);
							tab_textView_thisMonth.setTextColor(Color.BLACK);
							tab_textView_yesterday.setTextColor(Color.BLACK);
							String userLogin = searchLst.get(0).getUsername();
							String token = searchLst.get(0).getToken();
							String stationCode = searchLst.get(0).getStaffId();
							String requestParam = searchLst.get(0).getSalePointId();
							String fromDate = searchLst.get(0).getFromDate();
							String toDate = searchLst.get(0).getToDate();
							CallWSAsynTask asynTask = new CallWSAsynTask();
							asynTask.execute(new String[] { "1",
									userLogin, token, stationCode, requestParam,fromDate,toDate });
						}
			}
		}

	}
	return super.onOptionsItemSelected(item);
}

/**
 * Sets the shared savedBack flag and clears the shared report_task_search list.
 */
@Override
public void onBackPressed() {
	super.onBackPressed();
	SharedData.getInstance().savedBack = true;
	//Clear data when onBackPressed
	SharedData.getInstance().report_task_search.clear();
}
// Check timeout function
public void checkTimeout() {
	// Reached when the server reports an invalid token; it leaves this screen for the PIN screen
	// if a PIN is stored, otherwise for login. A non-empty stored PIN is decrypted first, and the
	// decrypted value decides the screen. Any failure is only logged and the activity stays open.
	try {
		AccountDB accountDB = new AccountDB(getApplicationContext());
		String pin = accountDB.getPin();
	
		if(!pin.equals(""))
			pin = PassTranformer.decrypt(pin); 
	
		if(!pin.equals("")){
			Intent intent = new Intent(this,Pin.class);
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent(this,Login.class);
			startActivity(intent);
			finish();
		}
	} catch (Exception e) {
		Log.e("error: ", e.toString());
		SaveBugLog saveBugLog = new SaveBugLog();
		saveBugLog.logBugByException(ReportStockSalePoint.this, "ReportStockSalePoint", "checkTimeout", e.toString());
	} 
}
// Async for internet processing
private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

	/**
	 * Built when the task object is created, so each execute uses its own request; onPostExecute
	 * reads the error codes and parsed body from this same instance.
	 */
	private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(
			ReportStockSalePoint.act);

	/**
	 * Returns a status code: minus the flag when the flag is not 1, the request result times the
	 * flag otherwise, and 0 if an exception is thrown, which onPostExecute reports as a connection
	 * or server failure.
	 */
	@Override
	protected Integer doInBackground(String... params) {
		int result = 0;
		// Only flag 1 is used in this class. A flag of 2, for example, would return -2 without any
		// request.
		int flag = Integer.parseInt(params[0]); // 1: search action
		if (flag != 1) {
			result = -1 * flag;
		} else {
			try {
				req.addParam("username", params[1]);
				req.addParam("token", params[2]);
				// Station code and sale point ID are sent only when non-empty, so a search with
				// both empty asks for all sale points in the date range.
				if(params[3] != null && !params[3].equals("")){
					req.addParam("stationCode", params[3]);
				}
				if(params[4] != null && !params[4].equals("")){
					req.addParam("salePointId", params[4]);
				}
				req.addParam("fromDate", params[5]);
				req.addParam("toDate", params[6]);
				
				String log = 
				"username:"+params[1]+","+
				"token:"+params[2]+","+
				"stationCode:"+params[3]+","+
				"salePointId:"+params[4]+","+
				"fromDate:"+params[5]+","+
				"toDate:"+params[6];
				// The log string and the method names passed here go only to the request's
				// logging; the operation called is searchStockPOS.
				result = req.sendRequestWSLog1(ReportStockSalePoint.this.getApplicationContext(),
						"http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
						"searchStockPOS",
						"ReportStockSalePoint",
						params[2],
						"setSearchData",log);
				// With flag 1 this leaves the result unchanged.
				result *= flag;
			} catch (Exception e) {
				Log.e("error: ", e.toString());
				SaveBugLog saveBugLog = new SaveBugLog();
				saveBugLog.logBugByException(ReportStockSalePoint.this, "ReportStockSalePoint", "doInBackground", e.toString());
			}
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
		super.onPreExecute();
		progressDialog = ProgressDialog.show(ReportStockSalePoint.this, "",
				ReportStockSalePoint.this.getResources().getString(
						R.string.getting_data_progress_title));
		progressDialog.setCancelable(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Integer result) {
		// Dismisses the dialog first so it closes on every path, including exceptions. Results
		// above 0 are parsed, and only result 1 is handled further. Results of 0 or below show a
		// connection or server message.
		super.onPostExecute(result);
		progressDialog.dismiss();
		try {
			// Positive values other than 1 read the error codes and message but change nothing on
			// screen.
			if (result > 0) {
				String errorGWCode = req.getErrorCodeGW();
				String errorWSCode = req.getErrorCode();
				String errorCode = req.getMessageCode();
				String message = new GetServiceString().getMessage(
						getApplicationContext(), errorCode);
				if (result == 1) {
					// check response
					if (errorGWCode.equals("0") && errorWSCode.equals("0")) {
						// Rows are taken only from the first parsed return element. An empty parse
						// leaves the previous rows on screen.
						ArrayList lst = req.parseXMLToListObject("return", SearchStockPOSResponse.class);
						if(!lst.isEmpty()){
							//Get stock serial list
							List<StockSerial> strockSerial = ((SearchStockPOSResponse)lst.get(0)).getStockSerial();
							List<ReportStockSalePointBean>  bckLst1= new ArrayList<ReportStockSalePointBean>();
							for(int m = 0 ; m < strockSerial.size() ; m ++){
								ReportStockSalePointBean stockSerial = new ReportStockSalePointBean();
								stockSerial.setStaff(strockSerial.get(m).getSalePointCode());
								stockSerial.setProduct(strockSerial.get(m).getSerialType());
								// Sold is total minus remain. For example, total "40" and remain
								// "30" give sold 10 and a percentage of 10 * 100.0 / 40 = 25.0.
								// Non-numeric counts throw, and the outer catch logs them before
								// the list is replaced.
								int total = Integer.parseInt(strockSerial.get(m).getTotal());
								stockSerial.setTotal(total + "");
								int sold = Integer.parseInt(strockSerial.get(m).getTotal())
										- Integer.parseInt(strockSerial.get(m).getRemain());
								stockSerial.setSole(sold + "");
								stockSerial.setRemain(strockSerial.get(m).getRemain());
								// Calculate percentage
								double per = (sold * 100.0 / total);
								// A zero percentage is shown as "0" rather than "0.0"; other
								// values keep one decimal, formatted with the device's default
								// locale.
								if(per == 0) {
									stockSerial.setPercentage("0");
								}else{
									stockSerial.setPercentage(String.format("%.1f", per));
								}
								bckLst1.add(stockSerial);	
							}
							//Adapt List object above to listView
							ReportStockSalePointListAdapter adt = new ReportStockSalePointListAdapter(getApplicationContext(), R.layout.report_stock_sale_point_list_adapter, bckLst1);
							// A new adapter replaces the whole list, so results never mix with
							// those of an earlier search.
							listView_report.setAdapter(adt);   
							
						}
					} else {// If result code is error
						// An empty adapter clears rows from any earlier search before the error is
						// shown.
						ReportTaskListAdapter adt = new ReportTaskListAdapter(getApplicationContext(), R.layout.report_task_list_adapter, new ArrayList());
						listView_report.setAdapter(adt);
						// show alert message
						if (errorCode.equals("err.invalid.token")) {
							checkTimeout();
						} else {
							showMessage(message);
						}
					}
				}
			} else {// result <= 0
				// Checks connectivity again to choose between a network message and a server
				// refusal message, both shown in a dialog.
				isInternetPresent = cd
						.isConnectingToInternet();
				String message;
				if (isInternetPresent == false) {
					message = ReportStockSalePoint.this
							.getResources().getString(
									R.string.internet_connection_failed);
				} else {
					message = ReportStockSalePoint.this
							.getResources().getString(
									R.string.request_denied_from_server);
				}
				MessageDailog dialog = new MessageDailog(
						ReportStockSalePoint.this, message);
				dialog.show();
				// Switches the resources to English just long enough to read the refusal text,
				// then restores the previous locale, so the bug log always gets the English
				// message whatever the UI language.
				Resources resources = ReportStockSalePoint.this.getResources();
				Configuration configuration = resources.getConfiguration();
				Locale temp = configuration.locale;
				configuration.locale = new Locale("en");
				resources.updateConfiguration(configuration, null);
				message = resources.getString(R.string.request_denied_from_server);
				configuration.locale = temp;
				resources.updateConfiguration(configuration, null);
				SaveBugLog saveBugLog = new SaveBugLog();
				saveBugLog.logBugByUser(ReportStockSalePoint.this, "ReportStockSalePoint", "doInBackground", message);
			}
		} catch (Exception e) {
			Log.e("error: ", e.toString());
			SaveBugLog saveBugLog = new SaveBugLog();
			saveBugLog.logBugByException(ReportStockSalePoint.this, "ReportStockSalePoint", "onPostExecute", e.toString());
		}
	}

}

/**
 * Short toast for error messages that the server returns.
 */
public void showMessage(String message) {
	Toast toast = Toast.makeText(getApplicationContext(), message,
			Toast.LENGTH_SHORT);
	toast.show();
}

/*
 * (non-Javadoc)
 * 
 * @see android.app.Activity#onStop()
 */
@Override
protected void onStop() {
	super.onStop();
}
// Event click to search
@Override
public void onClick(View v) {
	// Each tab case highlights its own tab, resets the other two, and then runs its date-range
	// search. The styling happens before the search so the tab changes even if no profile exists
	// and nothing is sent.
	switch (v.getId()) {
	case R.id.tab_textView_today:
		tab_textView_today.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
		tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
		tab_textView_thisMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
		tab_textView_today.setTextColor(Color.WHITE);
		tab_textView_thisMonth.setTextColor(Color.BLACK);
		tab_textView_yesterday.setTextColor(Color.BLACK);
		getTodayReport();
		break;
	case R.id.tab_textView_yesterday:
		tab_textView_yesterday.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
		tab_textView_today.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
		tab_textView_thisMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
		tab_textView_yesterday.setTextColor(Color.WHITE);
		tab_textView_thisMonth.setTextColor(Color.BLACK);
		tab_textView_today.setTextColor(Color.BLACK);
		getYesterdayReport();
		break;
	case R.id.tab_textView_thisMonth:
		tab_textView_thisMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
		tab_textView_today.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
		tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
		tab_textView_thisMonth.setTextColor(Color.WHITE);
		tab_textView_yesterday.setTextColor(Color.BLACK);
		tab_textView_today.setTextColor(Color.BLACK);
		get30DaysReport();
		break;
	// Only the text is cleared; the next tab search then takes the empty-text branch and sends no
	// station or sale point filter.
	case R.id.btn_clear:
		textView_search.setText("");
		break;

	default:
		break;
	}
}
// This event is called to current date as condition to search.
public void getTodayReport(){
	// Reads the first stored profile for login and token. If the search text is empty, it queries
	// today for all sale points. Otherwise, it keeps the part before the first "|" and rewrites
	// the text with today's range, for example "ABC|x - y" becomes "ABC|d - d", and sends the
	// stored temp IDs. With no stored profile, no request is sent but the flags are still updated.
	String today = GetDateTime.getDateOnlyFormat();
	String textSearch = textView_search.getText().toString();
	ProfileDB profileDB = new ProfileDB(getApplicationContext());
	if(!profileDB.getAllProfileLst().isEmpty()) {
		String userLogin = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
		String token = profileDB.getAllProfileLst().get(0).getToken();
		String staffId = profileDB.getAllProfileLst().get(0).getStaffId();
		if(textSearch != null) {
			textSearch = textSearch.trim();
			if(!textSearch.equals("")) {
				try {
					String requestParam = "";
	    			// Text with no "|" gives indexOf -1, so substring throws and the catch branch
	    			// runs. A leading "|" gives an empty prefix, and the text is left unchanged
	    			// while the request is still sent.
	    			int pos = textSearch.indexOf("|");
	    			requestParam = textSearch.substring(0, pos);
	    			if(requestParam != null && !requestParam.equals("")){
	    				textSearch = requestParam + "|" + today + " - " + today;
	    				textView_search.setText(textSearch);
	    			}
					CallWSAsynTask asynTask = new CallWSAsynTask();
					asynTask.execute(new String[] { "1",
							userLogin, token, tempStationCode, tempSalePointID,GetDateTime.getDateOnlyFormat(),GetDateTime.getDateOnlyFormat()});
				}catch (Exception e) {
					// Fallback for text without a separator: it shows only the date range and
					// sends the stored station code with no sale point.
					String textToShow = today + " - " + today;
					textView_search.setText(textToShow);
					CallWSAsynTask asynTask = new CallWSAsynTask();
					asynTask.execute(new String[] { "1",
							userLogin, token, tempStationCode, "" ,GetDateTime.getDateOnlyFormat(),GetDateTime.getDateOnlyFormat()});
				}
			}else {
				// Empty text: both the station and sale point parameters are empty, so
				// doInBackground omits them.
				CallWSAsynTask asynTask = new CallWSAsynTask();
				asynTask.execute(new String[] { "1",
						userLogin,token, "" ,"" ,GetDateTime.getDateOnlyFormat(),GetDateTime.getDateOnlyFormat()});
				textView_search.setText("");
			}
		}
	}
	// Recorded even when no profile exists, so refresh will retry the today tab.
	isSearchYesterday = false;
	isSearchToday = true;
	isSearch30days = false;
}
// This event is called to current date-1 as condition to search.
public void getYesterdayReport(){
	// Same flow as getTodayReport, with the range running from GetDateTime's yesterday date to
	// today in both the text and the request.
	String today = GetDateTime.getDateOnlyFormat();
	String yesterday = GetDateTime.getDateOnlyYesterday();
	String textSearch = textView_search.getText().toString();
	ProfileDB profileDB = new ProfileDB(getApplicationContext());
	if(!profileDB.getAllProfileLst().isEmpty()) {
		String userLogin = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
		String token = profileDB.getAllProfileLst().get(0).getToken();
		String staffId = profileDB.getAllProfileLst().get(0).getStaffId();
		if(textSearch != null) {
			textSearch = textSearch.trim();
			if(!textSearch.equals("")) {
				try {
					String requestParam = "";
	    			int pos = textSearch.indexOf("|");
	    			requestParam = textSearch.substring(0, pos);
	    			if(requestParam != null && !requestParam.equals("")){
	    				textSearch = requestParam + "|" + yesterday + " - " + today;
	    				textView_search.setText(textSearch);
	    			}
					CallWSAsynTask asynTask = new CallWSAsynTask();
					asynTask.execute(new String[] { "1",
							userLogin, token, tempStationCode, tempSalePointID,GetDateTime.getDateOnlyYesterday(),GetDateTime.getDateOnlyFormat()});
				}catch (Exception e) {
					String textToShow = yesterday + " - " + today;
					textView_search.setText(textToShow);
					CallWSAsynTask asynTask = new CallWSAsynTask();
					asynTask.execute(new String[] { "1",
							userLogin, token, tempStationCode, "",GetDateTime.getDateOnlyYesterday(),GetDateTime.getDateOnlyFormat()});
				}
				
			}else {
				CallWSAsynTask asynTask = new CallWSAsynTask();
				asynTask.execute(new String[] { "1",
						userLogin,token, "" ,"" ,GetDateTime.getDateOnlyYesterday(),GetDateTime.getDateOnlyFormat()});
				textView_search.setText("");
			}
		}
	}
	// Marks the yesterday tab as the one refresh repeats.
	isSearchYesterday = true;
	isSearchToday = false;
	isSearch30days = false;
}

//This event is called to current date -30 as condition to search.
public void get30DaysReport(){
	// Same flow as getTodayReport; the local named yesterday holds the getDateOnly30Days result,
	// and the range runs from that date to today.
	String today = GetDateTime.getDateOnlyFormat();
	String yesterday = GetDateTime.getDateOnly30Days();
	String textSearch = textView_search.getText().toString();
	ProfileDB profileDB = new ProfileDB(getApplicationContext());
	if(!profileDB.getAllProfileLst().isEmpty()) {
		String userLogin = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
		String token = profileDB.getAllProfileLst().get(0).getToken();
		String staffId = profileDB.getAllProfileLst().get(0).getStaffId();
		if(textSearch != null) {
			textSearch = textSearch.trim();
			if(!textSearch.equals("")) {
				try {
					String requestParam = "";
	    			int pos = textSearch.indexOf("|");
	    			requestParam = textSearch.substring(0, pos);
	    			if(requestParam != null && !requestParam.equals("")){
	    				textSearch = requestParam + "|" + yesterday + " - " + today;
	    				textView_search.setText(textSearch);
	    			}
					CallWSAsynTask asynTask = new CallWSAsynTask();
					asynTask.execute(new String[] { "1",
							userLogin, token, tempStationCode, tempSalePointID,GetDateTime.getDateOnly30Days(),GetDateTime.getDateOnlyFormat()});
				}catch (Exception e) {
					String textToShow = yesterday + " - " + today;
					textView_search.setText(textToShow);
					CallWSAsynTask asynTask = new CallWSAsynTask();
					asynTask.execute(new String[] { "1",
							userLogin, token, tempStationCode, "",GetDateTime.getDateOnly30Days(),GetDateTime.getDateOnlyFormat()});
				}
			}else {
				CallWSAsynTask asynTask = new CallWSAsynTask();
				asynTask.execute(new String[] { "1",
						userLogin,token, "" ,"" ,GetDateTime.getDateOnly30Days(),GetDateTime.getDateOnlyFormat()});
				textView_search.setText("");
			}
		}
	}
	// Marks the 30-day tab as the one refresh repeats.
	isSearchYesterday = false;
	isSearchToday = false;
	isSearch30days = true;
}
}
