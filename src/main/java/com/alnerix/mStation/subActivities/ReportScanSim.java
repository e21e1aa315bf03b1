/*
 * Shows a report of scanned SIM records for a date range, with tabs for today, yesterday and a
 * longer range from getDateOnly30Days, plus a search filter passed in through the SharedData
 * singleton. Every server call runs in the inner AsyncTask, chosen by a request type string: 1
 * loads the report list, 2 loads the error-code list, and 3 loads the serials behind a tapped row.
 * onPostExecute fills the list, the total and tempStockList, or opens a dialog, or sends the user
 * to re-authenticate when the token is rejected. The isProcessing flag stops a new tab request
 * while one is in flight, and onDestroy clears the shared search state.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.bean.ErrorList;
import com.alnerix.mStation.bean.ReportScanSimBean;
import com.alnerix.mStation.bean.ReportStockSearchBean;
import com.alnerix.mStation.bean.StockSerial;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.ReportScanSimListAdapter;
import com.alnerix.mStation.customAdapter.ReportScanSimListHeaderListAdapter;
import com.alnerix.mStation.customAdapter.ReportTaskListAdapter;
import com.alnerix.mStation.customAdapter.ShowDetailScannedSimAdapter;
import com.alnerix.mStation.customAdapter.ShowResultErrorListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.SearchSimScanedResponse;
import com.alnerix.mStation.ws.SerialScan;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own tab, clear and detail clicks in onClick and taps on report rows in onItemClick.
 */
public class ReportScanSim extends Activity implements OnClickListener, OnItemClickListener{
	/**
	 * Static Activity reference handed to the constructor of each task's request object.
	 */
	public static Activity act;
	private ListView listView_report, listView_reportHeader;
	private TextView tab_textView_today, tab_textView_yesterday, tab_textView_thisMonth, textView_search, total, view_result_detail;
	private Button btn_clear;
	private LinearLayout		linear_search;
	/**
	 * Consulted only after a failed request, to choose between a server-refused message and a
	 * no-internet message.
	 */
	ConnectionDetector cd;
	Boolean isInternetPresent = false;

	private ProgressDialog progressDialog;
	private String progressTitle = "";
	boolean isOnDailog = false;
	/**
	 * Record which range was last requested; setSearchData clears all three when it applies a
	 * search text.
	 */
	boolean isSearchToday = false, isSearchYesterday = false, isSearch30days= false;
	/**
	 * Filled from the last applied search and reused when a tab is tapped while a search prefix is
	 * shown, so the station and sale point filter survives a change of range.
	 */
	private String tempSalePointID = "",tempStationCode="";
	/**
	 * Set when a report request starts and cleared in onPostExecute; while true, tab taps and
	 * onResume start no new report request.
	 */
	private boolean isProcessing = false;

	/**
	 * Filled by getResultDetaiError just before it starts request type 2.
	 */
	String username = "";
	String token = "";
	/**
	 * Stops repeated taps on the result detail link from starting several error-list requests;
	 * onPostExecute sets it back to true after every task ends.
	 */
	private boolean checkClickDetail = true;


	/**
	 * Rows currently shown in listView_report; onItemClick indexes it by the tapped position, so
	 * it must stay in step with that list's adapter.
	 */
	private List<StockSerial> tempStockList = new ArrayList<StockSerial>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_scan_sim);
		getActionBar().setIcon(R.drawable.sub_icon);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(
				Color.rgb(23, 146, 134)));

		textView_search 		= (TextView) findViewById(R.id.textView_search);

		tab_textView_today 		= (TextView) findViewById(R.id.tab_textView_today);
		tab_textView_today.setOnClickListener(this);

		tab_textView_yesterday 	= (TextView) findViewById(R.id.tab_textView_yesterday);
		tab_textView_yesterday.setOnClickListener(this);

		tab_textView_thisMonth 	= (TextView) findViewById(R.id.tab_textView_thisMonth);
		tab_textView_thisMonth.setOnClickListener(this);

		view_result_detail 		= (TextView)findViewById(R.id.view_result_detail);
		view_result_detail.setOnClickListener(this);

		btn_clear 				= (Button) findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(this);

		total 					= (TextView) findViewById(R.id.total);
		cd = new ConnectionDetector(this);

		linear_search			= (LinearLayout)findViewById(R.id.linear_search);
		// Clears isProcessing before opening the search screen so that onResume, on return, may
		// call setSearchData even if a request was still marked in flight.
		linear_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isProcessing = false;
				Intent intent = new Intent(getApplicationContext(), ReportScanSimSearch.class);
				startActivity(intent);
			}
		});
		listView_reportHeader 	= (ListView) findViewById(R.id.listView_reportHeader);
		listView_report 		= (ListView) findViewById(R.id.listView_report);
		listView_report.setOnItemClickListener(this);
		// The header is a one-row list holding the column titles, shown in its own ListView above
		// the data list.
		List<ReportScanSimBean> header_report_list = new ArrayList<ReportScanSimBean>();
		ReportScanSimBean bean = new ReportScanSimBean();
		bean.setStaff(getString(R.string.sale_point));
		bean.setStaffCode(getString(R.string.staff_code));
		bean.setTotal(getString(R.string.total_title));
		bean.setResult(getString(R.string.result));
		bean.setDate(getString(R.string.date));
		header_report_list.add(bean);
		ReportScanSimListHeaderListAdapter report_list_header_adapter = new ReportScanSimListHeaderListAdapter(getApplicationContext(),
				R.layout.report_scan_sim_list_header_list_adapter, header_report_list);
		listView_reportHeader.setAdapter(report_list_header_adapter);

		// Loads today's report on first open by simulating a tab tap, which also styles the tab;
		// with the FROM_POSDETAIL extra this is skipped and data comes from the shared search in
		// onResume.
		if(getIntent().getStringExtra("FROM_POSDETAIL") == null)
			tab_textView_today.performClick();

	}

	@Override
	protected void onResume() {
		super.onResume();
		getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>"+getResources().getString(R.string.report_scan_sim_title)+"</font>"));
		// No refetch while a request is in flight; otherwise any pending shared search is applied.
		if(!isProcessing){
			setSearchData();
		}
	}

	/**
	 * Applies the search held in SharedData. Only when its text is non-empty and differs from what
	 * textView_search shows does it deselect all tabs and send request type 1 using the first
	 * bean's username, token, station, sale point and dates; matching text means the search was
	 * already applied, so coming back to the screen does not refetch. Whenever the text is
	 * non-empty it is shown and the tab flags are cleared.
	 */
	public void setSearchData(){
		List<ReportStockSearchBean> list=SharedData.getInstance().report_scan_sim_search;
		String searchText=SharedData.getInstance().report_scan_sim_search_text;
		if(!searchText.equals("")){
			if(!searchText.equals(textView_search.getText().toString())){
				if(!list.isEmpty()){
					tab_textView_today.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
					tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
					tab_textView_thisMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
					tab_textView_today.setTextColor(Color.BLACK);
					tab_textView_thisMonth.setTextColor(Color.BLACK);
					tab_textView_yesterday.setTextColor(Color.BLACK);
					String userName = list.get(0).getUsername();
					String token = list.get(0).getToken();
					// Keeping station and sale point in the temp fields lets later tab taps reuse
					// this filter.
					tempStationCode = list.get(0).getStaffId();
					tempSalePointID = list.get(0).getSalePointId();
					String fromDate = list.get(0).getFromDate();
					String toDate  = list.get(0).getToDate();
					// Marked in flight so the next onResume does not send the same search again.
					isProcessing = true;
					CallWSAsynTask callWSAsynTask = new CallWSAsynTask();
					callWSAsynTask.execute("1", userName, token,tempStationCode, tempSalePointID, fromDate, toDate);
				}
			}
			textView_search.setText(searchText);
			isSearchToday = false;
			isSearchYesterday = false;
			isSearch30days = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared search means the next opening of this screen starts without the old
		// filter.
		SharedData.getInstance().report_scan_sim_search_text ="";
		SharedData.getInstance().report_scan_sim_search.clear();
	}



	@Override
	public void onClick(View v) {
		// Each tab case restyles all three tabs so exactly one looks selected, then loads its
		// range.
		switch (v.getId()) {
		case R.id.tab_textView_today:
			tab_textView_today.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
			tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
			tab_textView_thisMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
			tab_textView_today.setTextColor(Color.WHITE);
			tab_textView_thisMonth.setTextColor(Color.BLACK);
			tab_textView_yesterday.setTextColor(Color.BLACK);
			isSearchToday = false;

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
		case R.id.btn_clear:
			// Only empties the text and sends no request; the next tab tap then takes the
			// empty-text branch and sends no station or sale point.
			textView_search.setText("");
			break;
		case R.id.view_result_detail:
			// Blocks further taps until onPostExecute resets the guard.
			if(checkClickDetail){
				checkClickDetail = false;
				getResultDetaiError();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Requests today's range for the first profile row in ProfileDB. Empty search text sends no
	 * station or sale point; text shaped like prefix|range keeps the prefix, swaps in today's
	 * range and reuses the saved station and sale point; text with no bar falls to the catch
	 * below.
	 */
	public void getTodayReport() {
		if(!isProcessing){
			isProcessing = true;
			String fromDate = GetDateTime.getDateOnlyFormat();
			String toDate = GetDateTime.getDateOnlyFormat();
			String temp = textView_search.getText().toString();
			ProfileDB proDB = new ProfileDB(getApplicationContext());
			if(!proDB.getAllProfileLst().isEmpty()){
				String username = proDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
				String token = proDB.getAllProfileLst().get(0).getToken();
				String stationCode = proDB.getAllProfileLst().get(0).getStaffId();
				if (temp != null) {
					temp = temp.trim();
					// Empty text means no search filter, so both filter arguments are empty and
					// doInBackground leaves them out of the request.
					if (temp.equals("")) {
						CallWSAsynTask callWSAsynTask = new CallWSAsynTask();
						callWSAsynTask.execute("1", username, token, "","", GetDateTime.getDateOnlyFormat(),GetDateTime.getDateOnlyFormat());
						textView_search.setText("");
					} else {
						try {
							// Keep the search prefix before "|" and replace the date range
							String searchTimeSub = temp.substring(0, temp.indexOf("|"));
							// An empty prefix, as in text starting with "|", leaves the shown text
							// unchanged but still sends the saved filter.
							if(searchTimeSub != null && !searchTimeSub.equals("")) {
								searchTimeSub += "|" + fromDate + " - " + toDate;
								textView_search.setText(searchTimeSub);
							}
							CallWSAsynTask callWSAsynTask = new CallWSAsynTask();
							callWSAsynTask.execute("1", username, token,tempStationCode, tempSalePointID, GetDateTime.getDateOnlyFormat(),GetDateTime.getDateOnlyFormat());
						} catch (Exception e) {
							String search = GetDateTime.getDateOnlyFormat() + " - " + GetDateTime.getDateOnlyFormat();
							textView_search.setText(search);
							CallWSAsynTask callWSAsynTask = new CallWSAsynTask();
							callWSAsynTask.execute("1", username, token,tempStationCode, "", GetDateTime.getDateOnlyFormat(),GetDateTime.getDateOnlyFormat());
						}
					}
				}
			}
			// These flags are set whether or not a profile row was found.
			isSearchYesterday = false;
			isSearchToday = true;
			isSearch30days = false;
		}
	}
	/**
	 * Same flow as getTodayReport, with the range running from yesterday to today. Here toDate
	 * holds yesterday and fromDate holds today, so the text built below reads yesterday then
	 * today, in the same order as the dates sent.
	 */
	public void getYesterdayReport() {
		if(!isProcessing){
			isProcessing = true;
			String fromDate = GetDateTime.getDateOnlyFormat();
			String toDate = GetDateTime.getDateOnlyYesterday();
			String temp = textView_search.getText().toString();
			ProfileDB proDB = new ProfileDB(getApplicationContext());
			if(!proDB.getAllProfileLst().isEmpty()){
				String username = proDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
				String token = proDB.getAllProfileLst().get(0).getToken();
				String stationCode = proDB.getAllProfileLst().get(0).getStaffId();
				if (temp != null) {
					temp = temp.trim();
					if (temp.equals("")) {
						CallWSAsynTask callWSAsynTask = new CallWSAsynTask();
						callWSAsynTask.execute("1", username, token, "","", GetDateTime.getDateOnlyYesterday(),GetDateTime.getDateOnlyFormat());
						textView_search.setText("");
					} else {
						try {
							String searchTimeSub = temp.substring(0, temp.indexOf("|"));
							if(searchTimeSub != null && !searchTimeSub.equals("")) {
								searchTimeSub += "|" + toDate + " - " + fromDate;
								textView_search.setText(searchTimeSub);
							}
							CallWSAsynTask callWSAsynTask = new CallWSAsynTask();
							callWSAsynTask.execute("1", username, token,tempStationCode, tempSalePointID, GetDateTime.getDateOnlyYesterday(),GetDateTime.getDateOnlyFormat());
						} catch (Exception e) {
							String search = GetDateTime.getDateOnlyYesterday() + " - " + GetDateTime.getDateOnlyFormat();
							textView_search.setText(search);
							CallWSAsynTask callWSAsynTask = new CallWSAsynTask();
							callWSAsynTask.execute("1", username, token,tempStationCode, "", GetDateTime.getDateOnlyYesterday(),GetDateTime.getDateOnlyFormat());
						}
					}
				}
			}
			isSearchYesterday = true;
			isSearchToday = false;
			isSearch30days = false;
		}
	}
	/**
	 * Same flow as getTodayReport, with getDateOnly30Days as the start and today as the end;
	 * toDate holds the start, so the text reads start then today.
	 */
	public void get30DaysReport() {
		if(!isProcessing){
			isProcessing = true;
			String fromDate = GetDateTime.getDateOnlyFormat();
			String toDate = GetDateTime.getDateOnly30Days();
			String temp = textView_search.getText().toString();
			ProfileDB proDB = new ProfileDB(getApplicationContext());
			if(!proDB.getAllProfileLst().isEmpty()){
				String username = proDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
				String token = proDB.getAllProfileLst().get(0).getToken();
				String stationCode= proDB.getAllProfileLst().get(0).getStaffId();
				if (temp != null) {
					temp = temp.trim();
					if (temp.equals("")) {
						CallWSAsynTask callWSAsynTask = new CallWSAsynTask();
						callWSAsynTask.execute("1", username, token, "","", GetDateTime.getDateOnly30Days(),GetDateTime.getDateOnlyFormat());
						textView_search.setText("");
					} else {
						try {
							String searchTimeSub = temp.substring(0, temp.indexOf("|"));
							if(searchTimeSub != null && !searchTimeSub.equals("")) {
								searchTimeSub += "|" + toDate + " - " + fromDate;
								textView_search.setText(searchTimeSub);
							}
							CallWSAsynTask callWSAsynTask = new CallWSAsynTask();
							callWSAsynTask.execute("1", username, token,tempStationCode, tempSalePointID, GetDateTime.getDateOnly30Days(),GetDateTime.getDateOnlyFormat());
						} catch (Exception e) {
							String search = GetDateTime.getDateOnly30Days() + " - " + GetDateTime.getDateOnlyFormat();
							textView_search.setText(search);
							CallWSAsynTask callWSAsynTask = new CallWSAsynTask();
							callWSAsynTask.execute("1", username, token,tempStationCode, "", GetDateTime.getDateOnly30Days(),GetDateTime.getDateOnlyFormat());
						}
					}
				}
			}
			isSearchYesterday = false;
			isSearchToday = false;
			isSearch30days = true;
		}
	}

	/**
	 * Runs one gateway web-service call per instance off the UI thread; argument 0 selects the
	 * call and the rest are positional, as listed under each case. Each task owns its request
	 * object, so onPostExecute reads the response of this call only.
	 */
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer>{

		private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

		/**
		 * Returns requestType times the response code: with a code of 1, type 3 gives 3 and
		 * reaches case 3 in onPostExecute; a code of -1 gives a negative result and an exception
		 * gives 0, both handled there as failures.
		 */
		@Override
		protected Integer doInBackground(String... arrParam) {
			// Only "1", "2" and "3" reach a call; any other number falls to the default and yields
			// -1.
			int requestType = Integer.parseInt(arrParam[0]);
			int responseCode = -1;
			try {

				switch (requestType) {
				case 1:
					// username, token, stationCode, salePointId, fromDate, toDate
					req.addParam("username", arrParam[1]);
					req.addParam("token", arrParam[2]);
					// An empty or null station or sale point is left out of the request rather
					// than sent as an empty filter.
					if(arrParam[3]!=null&&!arrParam[3].equals("")){
					req.addParam("stationCode", arrParam[3]);}
					if(arrParam[4]!=null&&!arrParam[4].equals("")){
					req.addParam("salePointId", arrParam[4]);}
					req.addParam("fromDate", arrParam[5]);
					req.addParam("toDate", arrParam[6]);
					// Log text for this call with the token masked; the real token goes to the
					// send call as its own argument.
					String param1 = "username:"+arrParam[1] + "," + "token:***" + "," + "stationCode:"+arrParam[3]+","+"salePointId:"
							+arrParam[4] + "," + "fromDate:"+arrParam[5] + "," + "toDate:"+arrParam[6];
					responseCode = req.sendRequestWSLog1(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "searchSimScaned", "ReportScanSim", arrParam[2], "getReport", param1);
					break;
				case 2:
					// username, token
					req.addParam("username", arrParam[1]);
					req.addParam("token", arrParam[2]);
					responseCode = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getLstErrorScanSim", getClass().getSimpleName(), "","ReportScanSim");
					break;
				case 3:
					// username, staffCode, salePointCode, token, date
					req.addParam("username", arrParam[1]);
					req.addParam("staffCode", arrParam[2]);
					req.addParam("salePointCode", arrParam[3]);
					req.addParam("token", arrParam[4]);
					req.addParam("fromDate", arrParam[5]);
					// Both dates take arrParam[5], so the detail covers the single day given by
					// the tapped row's create date.
					req.addParam("toDate", arrParam[5]);
					param1 = "username:"+arrParam[1] + "," +"staffCode:"+ arrParam[2] + "," + "salePointCode:"+arrParam[3] + "," + "token:***" + "," + "fromDate:"+arrParam[5] + "," 
							+ "toDate:"+arrParam[5];
					responseCode = req.sendRequestWSLog1(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getDetailSimScaned", "ReportScanSim",arrParam[4],"doInBackground", param1);
					break;
				default:
					responseCode = -1;
					break;
				}
			} catch (Exception e) {
				Log.e("error: ", e.toString());
				new SaveBugLog().logBugByException(ReportScanSim.this, "ReportScanSim", "doInBackground", e.toString());
				return 0;
			}

			// Encode the request type into the result so onPostExecute can dispatch on it
			return requestType * responseCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			progressDialog=ProgressDialog.show(ReportScanSim.this, "", getResources().getString(R.string.getting_data_progress_title));
			progressDialog.setCancelable(false);
		}


		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Dismissed first so it goes away on every result path.
			progressDialog.dismiss();
			try {
				if (result > 0) {
					// Cleared before dispatch so that after a message or a timeout redirect new
					// requests are allowed again.
					isProcessing = false;
					String errorGW = req.getErrorCodeGW();
					String error = req.getErrorCode();
					String messageCode = req.getMessageCode();
					// Localized text for the server's message code, shown as a toast for errors
					// other than an invalid token.
					String desc = (new GetServiceString()).getMessage(getApplicationContext(), messageCode);
					switch (result) {
					case 1:
						if (errorGW.equals("0") && error.equals("0")) {
							// Only the first parsed response is used, and its stock serial list
							// becomes the report rows.
							ArrayList<SearchSimScanedResponse> results = req.parseXMLToListObject("return", SearchSimScanedResponse.class);
							if (!results.isEmpty()){
								List<StockSerial> list = results.get(0).getStockSerial();
								if(!list.isEmpty()){
									ReportScanSimListAdapter reportScanSimListAdapter = new ReportScanSimListAdapter(getApplicationContext(),
											R.layout.report_scan_sim_list_adapter, list);
									listView_report.setAdapter(reportScanSimListAdapter);
									total.setText(getString(R.string.total) + " " + list.size());
									// tempStockList now refers to the shown list, so a tapped
									// position maps to the same row.
									tempStockList.clear();
									tempStockList = list;
								} else{
									// An empty list still gets an adapter so old rows disappear,
									// and tempStockList is emptied so row taps do nothing.
									tempStockList.clear();
									listView_report.setAdapter(new ReportScanSimListAdapter(getApplicationContext(),
											R.layout.report_scan_sim_list_adapter, list));
									total.setText(getString(R.string.total) + " " + "0");
								}
							} else{
								tempStockList.clear();
								listView_report.setAdapter(new ReportScanSimListAdapter(getApplicationContext(),
										R.layout.report_scan_sim_list_adapter, tempStockList));
							}
						} else {
							// On a server error the list is emptied through an empty
							// ReportTaskListAdapter and the total reads 0.
							total.setText(getString(R.string.total) + " " + "0");
							ReportTaskListAdapter report_list_adapter = new ReportTaskListAdapter(getApplicationContext(),
									R.layout.report_task_list_adapter, new ArrayList());
							listView_report.setAdapter(report_list_adapter);
							// An invalid token sends the user to PIN or login through
							// checkTimeout; other errors show a toast.
							if (messageCode.equals("err.invalid.token")) {
								checkTimeout();
							} else
								showMessage(desc);
						}
						break;
					case 2:
						// The error-code list opens a dialog only when it has at least one entry;
						// an empty list shows nothing.
						if (errorGW != null && error != null && errorGW.equals("0") && error.equals("0")) {
							ArrayList<ErrorList> results = req.parseXMLToListObject("errorList", ErrorList.class);
							if (results != null && results.size() > 0) {
								showDetail(results);

							}
						}
						else{
							if (messageCode.equals("err.invalid.token")) {
								checkTimeout();
							} else
								showMessage(desc);
						}
						break;
					case 3:
						if (errorGW != null && error != null && errorGW.equals("0") && error.equals("0")) {
							// Serials for the tapped row are parsed from listSerial elements and
							// shown in a dialog only when non-empty.
							ArrayList<SerialScan> results = req.parseXMLToListObject("listSerial", SerialScan.class);
							if (results != null && results.size() > 0)
								showDetailScanned(results);
						} else{
							if (messageCode.equals("err.invalid.token")) {
								checkTimeout();
							} else
								showMessage(desc);
						}
						break;
					default:
						break;
					}
				} else {
					// Failure path: the list is emptied, then the message depends on connectivity,
					// since a connected device means the server refused and otherwise the
					// connection failed.
					tempStockList.clear();
					listView_report.setAdapter(new ReportScanSimListAdapter(getApplicationContext(),
							R.layout.report_scan_sim_list_adapter, tempStockList));
					isInternetPresent=cd.isConnectingToInternet();
					String rs="";
					if(isInternetPresent)
						rs=getResources().getString(R.string.request_denied_from_server);
					else
						rs=getResources().getString(R.string.internet_connection_failed);
					MessageDailog dialog = new MessageDailog(ReportScanSim.this, rs);
					dialog.show();


				}
				isProcessing = false;
			} catch (Exception e) {
				Log.e("error: ", e.toString());
				progressDialog.dismiss();
				new SaveBugLog().logBugByException(ReportScanSim.this, "ReportScanSim", "onPostExecute", e.toString());
			}
			// Resets the detail guard after every task, whether it succeeded or not.
			checkClickDetail = true;
		}	
	};

	/**
	 * Sends the user to re-authenticate after the server rejects the token: the PIN screen when a
	 * PIN is stored, otherwise the login screen. Either way this screen is finished so it does not
	 * stay behind the new one.
	 */
	public void checkTimeout() {
		try {
			AccountDB accountDB = new AccountDB(getApplicationContext());
			String pinCode = accountDB.getPin();
			// The stored PIN is kept encrypted and is decrypted only when non-empty; an empty
			// value means no PIN is set.
			if(!pinCode.equals("")) {
				pinCode = PassTranformer.decrypt(pinCode);
			}
			if(!pinCode.equals("")) {
				Intent intent = new Intent(this, Pin.class);
				startActivity(intent);
				finish();
			}
			else {
				Intent intent = new Intent(this, Login.class);
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			Log.e("error: ", e.toString());
			new SaveBugLog().logBugByException(this, "ReportScanSim", "checkTimeout", e.toString());
		}
	}

	/**
	 * Shows the message as a short toast on the application context.
	 */
	public void showMessage(String message){
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.report_scan_sim_action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The refresh item does nothing; any other item, including the home-as-up button enabled
		// in onCreate, acts as back.
		switch (item.getItemId()) {
		case R.id.refresh:
			break;
		default:
			onBackPressed();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {
		switch (adapter.getId()) {

		case R.id.listView_report:{
			// An empty tempStockList, as after an empty or failed load, leaves nothing to look up.
			if(!tempStockList.isEmpty()){
				ProfileDB proDB = new ProfileDB(getApplicationContext());
				if(!proDB.getAllProfileLst().isEmpty()){
					String token = proDB.getAllProfileLst().get(0).getToken();
					String username = proDB.getAllProfileLst().get(0).getStaffCode();
					String staffCode = tempStockList.get(position).getStaffCode();
					String salePointCode = tempStockList.get(position).getSalePointCode();
					String fromDate = tempStockList.get(position).getCreateDate();
					CallWSAsynTask callWSAsynTask = new CallWSAsynTask();
					callWSAsynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "3", username, staffCode, salePointCode, token, fromDate);
				}
			}
		}
			break;
		default:
			break;
		}		
	}
	/**
	 * Stores the lowercased staff code and token in the fields and starts request type 2; with no
	 * profile row no request starts.
	 */
	private void getResultDetaiError(){
		ProfileDB proDB = new ProfileDB(getApplication());
		if(!proDB.getAllProfileLst().isEmpty()){
			username = proDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
			token = proDB.getAllProfileLst().get(0).getToken();
			CallWSAsynTask callWSAsynTask = new CallWSAsynTask();
			callWSAsynTask.execute("2", username, token);
		}
	}
	/**
	 * Shows the error-code list in a title-less dialog sized to its content.
	 */
	private void showDetail(ArrayList<ErrorList> results){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.show_result_error);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A fully transparent window background lets the layout's own background show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

		ListView reportShowLst=(ListView) dialog.findViewById(R.id.listView_show_result_error);
		LinearLayout ll_delete_order=(LinearLayout) dialog.findViewById(R.id.ll_close_result_code);

		ShowResultErrorListAdapter showReportLstAdapter=new ShowResultErrorListAdapter(getApplicationContext(), R.layout.show_result_list_adapter, results);

		reportShowLst.setAdapter(showReportLstAdapter);
		// Tapping the close area dismisses the dialog.
		ll_delete_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
	}
	
	/**
	 * Same dialog frame as showDetail, showing the scanned serials of one report row; the list and
	 * close view ids are reused inside a different layout.
	 */
	private void showDetailScanned(ArrayList<SerialScan> results){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.show_detail_scanned_sim);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

		ListView reportShowLst=(ListView) dialog.findViewById(R.id.listView_show_result_error);
		LinearLayout ll_delete_order=(LinearLayout) dialog.findViewById(R.id.ll_close_result_code);

		 ShowDetailScannedSimAdapter showReportLstAdapter=new  ShowDetailScannedSimAdapter(getApplicationContext(), R.layout.show_detail_scanned_list_adapter, results);

		reportShowLst.setAdapter(showReportLstAdapter);
		ll_delete_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
	}
}
