/*
 * Shows a task report for the signed-in staff member, fetched from a web service and listed row by
 * row with each task's progress against its target. The three tabs query fixed date ranges using
 * the first stored profile. A separate search screen leaves its criteria in the SharedData
 * singleton, and onResume picks them up. Every query runs CallWSAsynTask with the same
 * eight-string parameter array; its onPostExecute rebuilds listView_report or, on an invalid
 * token, sends the user to Pin or Login via checkTimeout. The three isSearch flags record which
 * query the refresh action should repeat.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.bean.ReportTaskSearchBean;
import com.alnerix.mStation.bean.TaskListBean;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.ReportTaskListAdapter;
import com.alnerix.mStation.customAdapter.ReportTaskListHeaderListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.SearchListTaskResponse;
import com.alnerix.mStation.ws.Task;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the click listener for the three tab views only; the search row uses its own
 * anonymous listener.
 */
public class ReportTask extends Activity implements View.OnClickListener {
    /**
     * Static activity reference passed to the constructor of every request object created in
     * CallWSAsynTask.
     */
    public static Activity act;
    private TextView tab_textView_today, tab_textView_yesterday, tab_textView_thisMonth;
    private LinearLayout linear_search;
    /**
     * Consulted only after a failed request, to choose between a no-connection message and a
     * server-refusal message.
     */
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Shared by every CallWSAsynTask: onPreExecute stores a new dialog here and onPostExecute
     * dismisses whatever dialog the field holds at that point.
     */
    private ProgressDialog progressDialog;
    private String progressTitle = "";
    boolean isOnDailog = false;
    private ListView listView_report, listView_reportHeader;
    /**
     * At most one of these three flags is true after a tab load. All three are false once a
     * search-screen query has been applied, and onOptionsItemSelected uses them to decide what
     * refresh re-runs.
     */
    boolean isSearchToday = false;
    boolean isSearchYesterday = false;
    boolean isSearch30days = false;
    /**
     * Holds the label of the applied search-screen query; setSearchData compares it with the
     * shared text so the same search is not sent twice.
     */
    private TextView textView_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_task);

        cd = new ConnectionDetector(getApplicationContext());
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));

        textView_search = (TextView) findViewById(R.id.textView_search);

        tab_textView_today = (TextView) findViewById(R.id.tab_textView_today);
        tab_textView_today.setOnClickListener(this);
        tab_textView_yesterday = (TextView) findViewById(R.id.tab_textView_yesterday);
        tab_textView_yesterday.setOnClickListener(this);
        tab_textView_thisMonth = (TextView) findViewById(R.id.tab_textView_thisMonth);
        tab_textView_thisMonth.setOnClickListener(this);

        linear_search = (LinearLayout) findViewById(R.id.linear_search);
        // Opens the search screen, which is expected to fill SharedData's report_task_search and
        // report_target_search_text that onResume reads back.
        linear_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mInt = new Intent(getApplicationContext(), ReportTaskSearch.class);
                startActivity(mInt);
            }
        });

        listView_reportHeader = (ListView) findViewById(R.id.listView_reportHeader);
        listView_report = (ListView) findViewById(R.id.listView_report);
        //ListView Header
        List<TaskListBean> lst = new ArrayList<TaskListBean>();

        TaskListBean mTaskBean = new TaskListBean();
        mTaskBean.setStt("STT");
        mTaskBean.setStaff("Staff");
        lst.add(mTaskBean);

        ReportTaskListHeaderListAdapter mReportTaskListHeaderListAdapter = new ReportTaskListHeaderListAdapter(getApplicationContext(),
                R.layout.report_task_list_header_list_adapter, lst);
        listView_reportHeader.setAdapter(mReportTaskListHeaderListAdapter);

        // Triggers onClick for the Today tab, so the first load happens here through
        // getTodayReport rather than through a separate call.
        tab_textView_today.performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.report_task_title) + "</font>"));
        // Runs after onCreate and after returning from the search screen, so a newly saved search
        // replaces the tab result when the user comes back.
        setSearchData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared search state so a later instance of this screen does not start with
        // the old search applied.
        SharedData.getInstance().report_task_search.clear();
        SharedData.getInstance().report_target_search_text = "";
    }

    /**
     * Applies the search-screen criteria held in SharedData. A request is sent only when the
     * shared text is non-empty, differs from the label already shown, and at least one criteria
     * bean exists; only the first bean is used. The label is updated and the tab flags are cleared
     * whenever the shared text is non-empty, even if no request was sent.
     */
    public void setSearchData() {
        List<ReportTaskSearchBean> mList = SharedData.getInstance().report_task_search;
        String mReportTargetSearchText = SharedData.getInstance().report_target_search_text;
        if (!mReportTargetSearchText.equals("")) {
            //set label
            //set data
            //call ws
            if (!mReportTargetSearchText.equals(textView_search.getText().toString()) && !mList.isEmpty()) {
                // No tab is highlighted while a search-screen result is displayed.
                tab_textView_today.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tab_textView_thisMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tab_textView_today.setTextColor(Color.BLACK);
                tab_textView_thisMonth.setTextColor(Color.BLACK);
                tab_textView_yesterday.setTextColor(Color.BLACK);
                String mStrCallWS_Username = mList.get(0).getUsername();
                String mStrCallWS_Token = mList.get(0).getToken();
                String mStrCallWS_StaffId = mList.get(0).getStaffId();
                String mStrCallWS_memberId = mList.get(0).getMemberId();
                String mStrCallWS_ModelId = mList.get(0).getModelId();
                String mStrCallWS_FromDate = mList.get(0).getFromDate();
                String mStrCallWS_ToDate = mList.get(0).getToDate();
                CallWSAsynTask mCallWSAsynTask = new CallWSAsynTask();
                // Parameter order must match doInBackground: function type, username, token, staff
                // id, member id, model id, from date, to date.
                mCallWSAsynTask.execute("1", mStrCallWS_Username, mStrCallWS_Token,
                        mStrCallWS_StaffId, mStrCallWS_memberId, mStrCallWS_ModelId,
                        mStrCallWS_FromDate, mStrCallWS_ToDate);
            }
            textView_search.setText(mReportTargetSearchText);
            // With every flag false, a later refresh falls through to repeating this search from
            // SharedData.
            isSearchToday = false;
            isSearchYesterday = false;
            isSearch30days = false;
        }
    }

    // Action Bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses another screen's action bar menu; only its refresh item gets special handling
        // here.
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.member_detail_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() != R.id.refresh) {
            onBackPressed();
        }
        switch (item.getItemId()) {
            case R.id.refresh:
                // Re-clicking the active tab repeats its query with a freshly computed date range
                // and reapplies the tab highlight.
                if (isSearchToday) {
                    tab_textView_today.performClick();
                } else if (isSearchYesterday) {
                    tab_textView_yesterday.performClick();
                } else if (isSearch30days) {
                    tab_textView_thisMonth.performClick();
                } else {

                    List<ReportTaskSearchBean> mList = SharedData.getInstance().report_task_search;
                    String mReportTargetSearchText = SharedData.getInstance().report_target_search_text;
                    // Unlike setSearchData, this branch does not compare against the displayed
                    // label, so refresh always resends the saved search when one exists.
                    if (!mReportTargetSearchText.equals("") && !mList.isEmpty()) {
                        tab_textView_today.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                        tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                        tab_textView_thisMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                        tab_textView_today.setTextColor(Color.BLACK);
                        tab_textView_thisMonth.setTextColor(Color.BLACK);
                        tab_textView_yesterday.setTextColor(Color.BLACK);
                        String mStrCallWS_Username = mList.get(0).getUsername();
                        String mStrCallWS_Token = mList.get(0).getToken();
                        String mStrCallWS_StaffId = mList.get(0).getStaffId();
                        String mStrCallWS_memberId = mList.get(0).getMemberId();
                        String mStrCallWS_ModelId = mList.get(0).getModelId();
                        String mStrCallWS_FromDate = mList.get(0).getFromDate();
                        String mStrCallWS_ToDate = mList.get(0).getToDate();
                        CallWSAsynTask mCallWSAsynTask = new CallWSAsynTask();
                        mCallWSAsynTask.execute("1", mStrCallWS_Username, mStrCallWS_Token,
                                mStrCallWS_StaffId, mStrCallWS_memberId, mStrCallWS_ModelId,
                                mStrCallWS_FromDate, mStrCallWS_ToDate);
                    }
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the shared savedBack flag and empties the search criteria list;
        // report_target_search_text is left unchanged until onDestroy.
        SharedData.getInstance().savedBack = true;
        SharedData.getInstance().report_task_search.clear();//report_task_search
    }

    /**
     * Called when the service reports an invalid token. If a stored PIN is present and still
     * non-empty after decryption, the user goes to the Pin screen; otherwise the user goes to
     * Login. Both paths finish this activity. Any exception is logged, and the user then stays on
     * this screen.
     */
    public void checkTimeout() {
        try {
            AccountDB mAccountBusiness = new AccountDB(getApplicationContext());
            String pin = mAccountBusiness.getPin();
            // The decrypt call is skipped for an empty stored value, so an account with no PIN
            // goes straight to Login.
            if (!pin.equals(""))
                pin = PassTranformer.decrypt(pin);
            if (!pin.equals("")) {
                Intent mainIntent = new Intent(ReportTask.this, Pin.class);
                startActivity(mainIntent);
                finish();
            } else {
                Intent start_activity = new Intent(ReportTask.this, Login.class);
                startActivity(start_activity);
                finish();
            }
        } catch (Exception e) {
            Log.e("com.alnerix.viettelcss.activities.MainActivity", e.toString());
        }
    }

    public void showMessage(String mes) {
        Toast.makeText(getApplicationContext(), mes, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_textView_today:
                //Custom GUI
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
        }
    }

    /**
     * Loads tasks for today only, because the start and end dates both come from
     * getDateOnlyFormat. The username is the first profile's staff code in lower case.
     */
    public void getTodayReport() {
        String mStrCallWS_Username = "", mStrCallWS_Token = "", mStrCallWS_StaffId = "", mStrCallWS_StartTime = "", mStrCallWS_EndTime = "";
        ProfileDB proDB = new ProfileDB(getApplicationContext());
        // With no stored profile no request is made, but the label is still cleared and the Today
        // flag still set, so the list keeps its previous rows.
        if (!proDB.getAllProfileLst().isEmpty()) {
            // getAllProfileLst is called again for each field; every value comes from the first
            // profile in the list.
            mStrCallWS_Username = proDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            mStrCallWS_Token = proDB.getAllProfileLst().get(0).getToken();
            mStrCallWS_StaffId = proDB.getAllProfileLst().get(0).getStaffId();
            mStrCallWS_StartTime = GetDateTime.getDateOnlyFormat();//TODAY
            mStrCallWS_EndTime = GetDateTime.getDateOnlyFormat();//TODAY
            CallWSAsynTask mCallWSAsynTask = new CallWSAsynTask();
            mCallWSAsynTask.execute("1", mStrCallWS_Username, mStrCallWS_Token,
                    mStrCallWS_StaffId, "", "", mStrCallWS_StartTime, mStrCallWS_EndTime);
        }

        //TURN-OFF
        textView_search.setText("");
        isSearchYesterday = false;
        isSearchToday = true;
        isSearch30days = false;
    }

    /**
     * Same flow as getTodayReport, but the range starts at getDateOnlyYesterday and ends at
     * today's date.
     */
    public void getYesterdayReport() {
        String mStrCallWS_Username = "", mStrCallWS_Token = "", mStrCallWS_StaffId = "", mStrCallWS_StartTime = "", mStrCallWS_EndTime = "";
        ProfileDB proDB = new ProfileDB(getApplicationContext());
        if (!proDB.getAllProfileLst().isEmpty()) {
            mStrCallWS_Username = proDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            mStrCallWS_Token = proDB.getAllProfileLst().get(0).getToken();
            mStrCallWS_StaffId = proDB.getAllProfileLst().get(0).getStaffId();
            mStrCallWS_StartTime = GetDateTime.getDateOnlyYesterday();//YESTERDAY
            mStrCallWS_EndTime = GetDateTime.getDateOnlyFormat();
            CallWSAsynTask mCallWSAsynTask = new CallWSAsynTask();
            mCallWSAsynTask.execute("1", mStrCallWS_Username, mStrCallWS_Token,
                    mStrCallWS_StaffId, "", "", mStrCallWS_StartTime, mStrCallWS_EndTime);
        }
       //TURN-OFF
        textView_search.setText("");
        isSearchYesterday = true;
        isSearchToday = false;
        isSearch30days = false;
    }

    /**
     * Same flow as getTodayReport, but the range starts at getDateOnly30Days and ends at today's
     * date.
     */
    public void get30DaysReport() {
        String mStrCallWS_Username = "", mStrCallWS_Token = "", mStrCallWS_StaffId = "", mStrCallWS_StartTime = "", mStrCallWS_EndTime = "";
        ProfileDB proDB = new ProfileDB(getApplicationContext());
        if (!proDB.getAllProfileLst().isEmpty()) {
            mStrCallWS_Username = proDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            mStrCallWS_Token = proDB.getAllProfileLst().get(0).getToken();
            mStrCallWS_StaffId = proDB.getAllProfileLst().get(0).getStaffId();
            mStrCallWS_StartTime = GetDateTime.getDateOnly30Days();//30Days
            mStrCallWS_EndTime = GetDateTime.getDateOnlyFormat();//TODAY
            CallWSAsynTask mCallWSAsynTask = new CallWSAsynTask();
            mCallWSAsynTask.execute("1", mStrCallWS_Username, mStrCallWS_Token,
                    mStrCallWS_StaffId, "", "", mStrCallWS_StartTime, mStrCallWS_EndTime);
        }

        //TURN-OFF
        textView_search.setText("");
        isSearchYesterday = false;
        isSearchToday = false;
        isSearch30days = true;
    }

    /**
     * Runs one report request off the UI thread. The Integer result encodes the outcome: a
     * positive value comes from the request for function type 1, 0 means an exception or a failed
     * send, and a negative value marks an unknown function type.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * A new request object is created for each task instance, and an AsyncTask instance runs
         * only once, so parameters added by addParam never carry over from an earlier query.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        @Override
        protected Integer doInBackground(String... params) {
            // params[0] selects the operation; every caller in this class passes "1".
            int functionType = Integer.parseInt(params[0]);
            int modeRequest = 0;
            int result = 0;
            String mUsername = "";
            String mToken = "";
            String mStaffId = "";
            String mMemberId = "";
            String mModelId = "";
            String mFromDate = "";
            String mToDate = "";
            String url = "";
            String methodName = "";
            switch (functionType) {
                case 1:
                    modeRequest = 1;
                    try {
                        mUsername = params[1];
                        mToken = params[2];
                        mStaffId = params[3];
                        mMemberId = params[4];
                        mModelId = params[5];
                        mFromDate = params[6];
                        mToDate = params[7];

                        methodName = "searchListTask";
                        url = "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl";
                        req.addParam("username", mUsername);
                        req.addParam("token", mToken);
                        req.addParam("staffId", mStaffId);
                        // Optional filters are added only when non-empty, so the tab queries,
                        // which pass "", send neither memberId nor modelId.
                        if (mMemberId != null && !mMemberId.equals("")) {
                            req.addParam("memberId", mMemberId);
                        }
                        if (mModelId != null && !mModelId.equals("")) {
                            req.addParam("modelId", mModelId);
                        }
                        req.addParam("fromDate", mFromDate);
                        req.addParam("toDate", mToDate);

                        // Multiplying by modeRequest (1 here) keeps the value that
                        // sendRequestWSLog returns. If that call or any earlier step throws,
                        // result stays 0 and onPostExecute shows the connection or server dialog.
                        result = modeRequest * req.sendRequestWSLog(getApplicationContext(), url,
                                methodName, "ReportTask", mToken, "setSearchData");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // unknown function types are reported as a negative result
                    result = functionType * -1;
                    break;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressTitle = getResources().getString(R.string.getting_data_progress_title);
            // Non-cancelable, so the user cannot dismiss the dialog while the request runs; each
            // outcome path in onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(ReportTask.this, "", progressTitle);
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result > 0) {
                // Success needs both the gateway error code and the service error code to equal
                // "0"; otherwise the message code decides between a session timeout and a toast.
                String errorCodeWS = req.getErrorCodeGW();
                String errorCodeCm = req.getErrorCode();
                String messageCode = req.getMessageCode();
                String message = new GetServiceString().getMessage(getApplicationContext(), messageCode);
                if (result == 1) {
                    if (errorCodeWS.equals("0") && errorCodeCm.equals("0")) {
                        List<Object> result_LstObj = req.parseXMLToListObject("return", SearchListTaskResponse.class);
                        List<Task> lstProduct = new ArrayList<Task>();
                        // Shows an empty list first, so a response that holds no tasks, or whose
                        // first task has no created date, leaves the list blank instead of showing
                        // the previous query's rows.
                        listView_report.setAdapter(new ReportTaskListAdapter(getApplicationContext(),
                                R.layout.report_task_list_adapter, new ArrayList<TaskListBean>()));
                        if (!result_LstObj.isEmpty()) {
                            lstProduct = ((SearchListTaskResponse) result_LstObj.get(0)).getTask();
                            //CHECK DATA
                            if (!lstProduct.isEmpty()) {
                                // Only the first task's created date is checked; if it is null, no
                                // rows are shown even when other tasks are present.
                                if (lstProduct.get(0).getCreatedDate() != null) {
                                    List<TaskListBean> lst = new ArrayList<TaskListBean>();
                                    for (int i = 0; i < lstProduct.size(); i++) {
                                        TaskListBean mTaskBean = new TaskListBean();
                                        // The STT column is the 1-based position in the response,
                                        // for example "1" for the first task.
                                        mTaskBean.setStt("" + (i + 1));
                                        mTaskBean.setStaff(lstProduct.get(i).getReceiverName());
                                        mTaskBean.setProduct(lstProduct.get(i).getModelName());
                                        mTaskBean.setDeadline(lstProduct.get(i).getEndDate());
                                        mTaskBean.setTarget(String.valueOf(lstProduct.get(i).getTarget()));
                                        mTaskBean.setActual(String.valueOf(lstProduct.get(i).getProgress()));
                                        //Process percent
                                        double mPercentage = lstProduct.get(i).getProgress().longValue() * 100.0 / lstProduct.get(i).getTarget().longValue();
                                        if (mPercentage == 0)
                                            mTaskBean.setPercentage("0");
                                        else
                                            mTaskBean.setPercentage(String.format("%.1f", mPercentage));
                                        lst.add(mTaskBean);
                                    }
                                    ReportTaskListAdapter mTaskListAdapter = new ReportTaskListAdapter(getApplicationContext(),
                                            R.layout.report_task_list_adapter, lst);
                                    listView_report.setAdapter(mTaskListAdapter);
                                }
                            }
                        }
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        //put empty to adapter
                        List<TaskListBean> lst = new ArrayList<TaskListBean>();
                        ReportTaskListAdapter mTaskListAdapter = new ReportTaskListAdapter(getApplicationContext(),
                                R.layout.report_task_list_adapter, lst);
                        listView_report.setAdapter(mTaskListAdapter);
                        //Check timeout or Message
                        if (messageCode.equals("err.invalid.token")) {
                            checkTimeout();
                        } else {
                            showMessage(message);
                        }
                    }
                }
            } else {
                progressDialog.dismiss();
                // Connectivity is checked only after the request has failed, to pick which message
                // the dialog shows.
                isInternetPresent = cd.isConnectingToInternet();
                String messageDialog = "";
                if (!isInternetPresent) {
                    messageDialog = getResources().getString(R.string.internet_connection_failed);
                } else {
                    messageDialog = getResources().getString(R.string.request_denied_from_server);
                }
                MessageDailog mMessageDailog = new MessageDailog(ReportTask.this, messageDialog);
                mMessageDailog.show();
            }
        }
    }
}
