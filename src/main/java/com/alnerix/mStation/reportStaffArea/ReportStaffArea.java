/*
 * Shows a staff-area report for a showroom or a single staff member over a date range, and lets
 * the user switch between today, yesterday-to-today and a 30-day range. Every load follows the
 * same path: update the range label, require GPS and network through checkInternetLocation, read
 * username and token from the first stored profile, then run CallWSAsynTask. The task posts the
 * parameters to the gateway service and parses the "rpStaffPosition" rows into ReportStaffAreaOut
 * objects. setData then binds those rows to the list. The isProcessing flag is set before a tab
 * load starts and cleared in onPostExecute, so only one tab-triggered request runs at a time.
 */
package com.alnerix.mStation.reportStaffArea;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.alnerix.mStation.customAdapter.ReportStaffAreaListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the three range tabs, the detail link and the search
 * bar, and onClick sends each one to its handler.
 */
public class ReportStaffArea extends Activity implements View.OnClickListener{

    private TextView tab_textView_today;
    private TextView tab_textView_yesterday;
    private TextView tab_textView_thisMonth;
    private TextView view_result_detail;
    private TextView textView_search;
    /**
     * Static handle passed to the request wrapper each time a CallWSAsynTask is constructed.
     */
    public static Activity act;
    /**
     * Shared by the task's onPreExecute, which shows it, and onPostExecute, which dismisses it.
     */
    ProgressDialog progressDialog;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Set while a GPS or network dialog is on screen, so repeated checks build a dialog but do not
     * show a second copy. Each dialog button clears it before it acts.
     */
    boolean isOnDailog = false;
    /**
     * showroom, staffCode, fromDate and toDate stay "" when the launching intent lacks the extra.
     * They are sent as shopCode, staffCode, startDate and endDate on every request.
     */
    String showroom = "";
    String staffCode = "";
    String fromDate = "";
    String toDate = "";
    boolean isSearchToday = false;
    boolean isSearchYesterday = false;
    boolean isSearch30days = false;

    private LinearLayout linear_search;
    private TextView total;
    /**
     * Guards the three tab loaders. It must be cleared on every path that does not start a task,
     * because otherwise only onPostExecute resets it and the tabs would stay locked.
     */
    private boolean isProcessing = false;
    private ListView listView_reportHeader;
    private ListView listView_report;
    /**
     * Reloaded from the first ProfileDB entry before each request. The username is lowercased; the
     * token is also used as the session id for logging.
     */
    String username = "";
    String token = "";
    /**
     * Range label shown in textView_search, built as "<staffCode or showroom> | <fromDate> -
     * <toDate>".
     */
    String searchText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_staff_area);

        cd = new ConnectionDetector(getApplicationContext());
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23,146,134)));
        getActionBar().setTitle(Html.fromHtml(
                "<font color='#ffffff'>"
                        + getResources().getString(R.string.report_staff_area_title)
                        + "</font>"));
        tab_textView_today = (TextView)findViewById(R.id.tab_textView_today);
        tab_textView_yesterday = (TextView)findViewById(R.id.tab_textView_yesterday);
        tab_textView_thisMonth = (TextView)findViewById(R.id.tab_textView_thisMonth);
        view_result_detail = (TextView)findViewById(R.id.view_result_detail);
        linear_search = (LinearLayout)findViewById(R.id.linear_search);
        listView_reportHeader = (ListView)findViewById(R.id.listView_reportHeader);
        listView_report = (ListView)findViewById(R.id.listView_report);
        textView_search = (TextView)findViewById(R.id.textView_search);

        total = (TextView)findViewById(R.id.total);

        tab_textView_today.setOnClickListener(this);
        tab_textView_yesterday.setOnClickListener(this);
        tab_textView_thisMonth.setOnClickListener(this);
        view_result_detail.setOnClickListener(this);
        linear_search.setOnClickListener(this);

        // Reads the filters chosen on the previous screen. A missing extra keeps the "" default
        // rather than storing null, so the later equals("") checks cannot throw.
        Intent intent_in = getIntent();
        if (intent_in.getStringExtra("SHOWROOM") != null){
            showroom  = intent_in.getStringExtra("SHOWROOM");
        }
        if (intent_in.getStringExtra("STAFF") != null){
            staffCode  = intent_in.getStringExtra("STAFF");
        }
        if (intent_in.getStringExtra("FROM_DATE") != null){
            fromDate  = intent_in.getStringExtra("FROM_DATE");
        }
        if (intent_in.getStringExtra("TO_DATE") != null){
            toDate  = intent_in.getStringExtra("TO_DATE");
        }

        // The first load uses the dates passed in. If GPS or network is off, or no profile is
        // stored, no request is sent and the list stays empty until a tab or refresh is used.
        if (checkInternetLocation()) {
            ProfileDB proDB = new ProfileDB(getApplicationContext());
            if (!proDB.getAllProfileLst().isEmpty()) {
                username = proDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                token = proDB.getAllProfileLst().get(0).getToken();
                new CallWSAsynTask().execute("1", username, token, showroom, staffCode, fromDate, toDate);
            }
        }
        // A staff code takes priority in the label. For example, with staffCode "" and showroom
        // "SR1", the label reads "SR1 | F - T" for fromDate F and toDate T.
        if (!staffCode.equals("")){
            searchText = staffCode + " | " + fromDate + " - " + toDate;
        } else {
            searchText = showroom + " | " + fromDate + " - " + toDate;
        }
        textView_search.setText(searchText);
    }

    /**
     * Binds a report list to listView_report. A null or empty list gives an adapter over a new
     * empty list, which clears the rows of any earlier result.
     */
    public void setData(List<ReportStaffAreaOut>  lstStaffArea){

        ReportStaffAreaListAdapter reportAdapter = null;

        if (lstStaffArea != null && !lstStaffArea.isEmpty()) {

            // header row shown at the top of the list
            ReportStaffAreaOut staff = new ReportStaffAreaOut();
            staff.setCenterCode("C");
            staff.setStaffCode("SC");
            staff.setTotalUpdateImage("TUI");
            staff.setTotalUpdateLocation("TUL");
            staff.setTotalScanSim("TSS");
            staff.setTotalSaleCare("TSC");
            staff.setBtsCode("NBTS");
            staff.setSalePointCode("NSP");

            // Inserts the label row into the caller's list itself. onPostExecute sets the total
            // before calling this, so 5 rows from the server show "total 5" while the list holds 6
            // rows.
            lstStaffArea.add(0,staff);

            reportAdapter = new ReportStaffAreaListAdapter(getApplicationContext(),
                    R.layout.report_staff_area_list_adapter, lstStaffArea);

        } else {
            reportAdapter = new ReportStaffAreaListAdapter(getApplicationContext(),
                    R.layout.report_staff_area_list_adapter, new ArrayList<ReportStaffAreaOut>());
        }
        listView_report.setAdapter(reportAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_staff_area_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Any item other than refresh, including the home/up button, acts as back and closes the
        // screen.
        if (id != R.id.refresh) {
            onBackPressed();
        }

        // Refresh repeats the last request with the current fromDate and toDate, so it reloads
        // whichever range was last chosen.
        if (id == R.id.refresh) {
            // check internet
            if (checkInternetLocation()) {
                ProfileDB proDB = new ProfileDB(getApplicationContext());
                if (!proDB.getAllProfileLst().isEmpty()){
                    username = proDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                    token = proDB.getAllProfileLst().get(0).getToken();
                    new CallWSAsynTask().execute("1", username,token, showroom, staffCode, fromDate, toDate);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void showMessage(String sMessage)
    {
        Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_SHORT).show();
    }

    public boolean checkInternetLocation(){
        // Because && short-circuits, the network check and its dialog run only after GPS is found
        // enabled.
        if (location_Detection() == true && internet_Detection() == true ){
            return true;
        } else {
            return false;
        }
    }

    public boolean location_Detection(){
        boolean GpsStatus = false;
        String required_service = LOCATION_SERVICE;
        LocationManager lm = (LocationManager) this.getSystemService(required_service);
        try {
            // getting GPS status
            GpsStatus = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // When GPS is off, this shows a non-cancelable dialog and returns false, so the caller
        // sends nothing now. The user must trigger the load again after changing settings.
        if (!GpsStatus) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    // Opens the system location settings. Nothing reloads automatically when the
                    // user comes back.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    // Skip runs the check again, so with GPS still off a fresh dialog appears. The
                    // user cannot get past this dialog without enabling GPS.
                    location_Detection();
                }
            });
            if (!isOnDailog) {
                dialog.show();
                isOnDailog = true;
            }
        } else {
            return true;
        }
        return false;
    }

    public boolean internet_Detection(){
        try {
            // Same pattern as location_Detection. It returns true only when a connection is
            // present, and false in every other case, including any exception.
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
               return true;
            } else {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        dialog.dismiss();
                        // The setup button only dismisses the dialog and re-checks. It shows the
                        // dialog again while there is still no connection.
                        internet_Detection();
                    }
                });
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        // finishAffinity closes this activity and the activities below it in the
                        // same task, so skipping here leaves the report flow entirely.
                        finishAffinity();
                    }
                });
                if (!isOnDailog) {
                    dialog.show();
                    isOnDailog = true;
                }
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        // The three tab cases restyle the selected tab with the tab_selected drawable and white
        // text and the other two with the unselected color and black text, then call the matching
        // loader.
        switch (v.getId()){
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
            case R.id.view_result_detail:
                showShortcut();
                break;

            // Tapping the search summary closes this screen, returning to the one that opened it,
            // where the filters are chosen.
            case R.id.linear_search:
                finish();
                break;
        }
    }

    // check for session expire
    public void checkTimeout(){
        // Called when the server reports err.invalid.token. A stored PIN that decrypts to a
        // non-empty value sends the user to Pin; an empty PIN sends them to Login. This activity
        // is finished in both cases.
        try {
        AccountDB db = new AccountDB(getBaseContext());
        String pin = db.getPin();
        // Decryption is skipped for an empty stored value. A stored value that decrypts to ""
        // still falls through to Login.
        if (!pin.equals("")){
            pin = PassTranformer.decrypt(pin);
        }
        if (!pin.equals("")){
            Intent intent = new Intent(getApplicationContext(), Pin.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), Login.class);
            startActivity(intent);
            finish();
        }
        }catch(Exception ex){
            Log.e("Error: ", ex.toString());
            new SaveBugLog().logBugByException(this, "ReportStaffArea","checkTimeout", ex.toString());
        }
    }

    /**
     * Today's range uses the same date for both ends. The label is updated before the connectivity
     * check, so it shows the new range even when no request is sent.
     */
    public void getTodayReport(){
        if (!isProcessing) {
            isProcessing = true;
            // Both ends come from GetDateTime.getDateOnlyFormat, so the range is a single day.
            fromDate = GetDateTime.getDateOnlyFormat();
            toDate = GetDateTime.getDateOnlyFormat();
            if (!staffCode.equals("")){
                searchText = staffCode + " | " + fromDate + " - " + toDate;
            } else {
                searchText = showroom + " | " + fromDate + " - " + toDate;
            }
            textView_search.setText(searchText);

            // check internet,location
            if (checkInternetLocation()) {
                ProfileDB proDB = new ProfileDB(getApplicationContext());
                if (!proDB.getAllProfileLst().isEmpty()){
                    username = proDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                    token = proDB.getAllProfileLst().get(0).getToken();
                    new CallWSAsynTask().execute("1", username,token, showroom, staffCode, fromDate, toDate);
                } else {
                    isProcessing = false;
                }
            } else {
                // No request was started, so the flag is released here instead of in
                // onPostExecute.
                isProcessing = false;
            }

            // Records which range tab was last requested. These flags are set whether or not the
            // request was actually sent.
            isSearchYesterday = false;
            isSearchToday = true;
            isSearch30days = false;
        }
    }

    /**
     * Same flow as getTodayReport, but the range runs from yesterday to today, so it covers two
     * days.
     */
    public void getYesterdayReport(){
        if (!isProcessing) {
            isProcessing = true;
            toDate = GetDateTime.getDateOnlyFormat();
            fromDate = GetDateTime.getDateOnlyYesterday();
            if (!staffCode.equals("")){
                searchText = staffCode + " | " + fromDate + " - " + toDate;
            } else {
                searchText = showroom + " | " + fromDate + " - " + toDate;
            }
            textView_search.setText(searchText);

            // check internet,location
            if (checkInternetLocation()) {
                ProfileDB proDB = new ProfileDB(getApplicationContext());
                if (!proDB.getAllProfileLst().isEmpty()){
                    username = proDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                    token = proDB.getAllProfileLst().get(0).getToken();
                    new CallWSAsynTask().execute("1", username,token, showroom, staffCode, fromDate, toDate);
                } else {
                    isProcessing = false;
                }
            } else {
                isProcessing = false;
            }

            isSearchYesterday = true;
            isSearchToday = false;
            isSearch30days = false;
        }
    }

    /**
     * Same flow again, with fromDate from getDateOnly30Days and toDate set to today.
     */
    public void get30DaysReport(){
        if (!isProcessing) {
            isProcessing = true;
            toDate = GetDateTime.getDateOnlyFormat();
            fromDate = GetDateTime.getDateOnly30Days();
            if (!staffCode.equals("")){
                searchText = staffCode + " | " + fromDate + " - " + toDate;
            } else {
                searchText = showroom + " | " + fromDate + " - " + toDate;
            }
            textView_search.setText(searchText);

            // check internet,location
            if (checkInternetLocation()) {
                ProfileDB proDB = new ProfileDB(getApplicationContext());
                if (!proDB.getAllProfileLst().isEmpty()){
                    username = proDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                    token = proDB.getAllProfileLst().get(0).getToken();
                    new CallWSAsynTask().execute("1", username,token, showroom, staffCode, fromDate, toDate);
                } else {
                    isProcessing = false;
                }
            } else {
                isProcessing = false;
            }

            isSearchYesterday = false;
            isSearchToday = false;
            isSearch30days = true;
        }
    }

    //posting process
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer>
    {
        /**
         * Each task instance owns its request object. The results parsed in onPostExecute are read
         * from the same req that doInBackground filled, so a new task is needed per request.
         */
        private RequestGatewayStationManagementWS req;

        private CallWSAsynTask(){
            req  = new RequestGatewayStationManagementWS(act);
        }
        /**
         * params are, in order: function code, username, token, showroom, staffCode, fromDate,
         * toDate. Only function code 1 sends a request; the returned int decides which branch
         * onPostExecute takes.
         */
        protected Integer doInBackground(String... params) {
            String funcName = "getListReportStaffPosition";
            int functionCode = Integer.parseInt(params[0]);
            // The token doubles as the session id passed to the logging request call.
            String sessionId = params[2];
            int action = 0;

            switch (functionCode)
            {
                case 1:
                    try {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("shopCode", params[3]);
                        req.addParam("staffCode", params[4]);
                        req.addParam("startDate", params[5]);
                        req.addParam("endDate", params[6]);


                        // Readable copy of the sent parameters, passed to sendRequestWSLog1
                        // together with the class and method names.
                        String param = "username: " + params[1] +
                                " ,token:" + params[2] +
                                " ,shopCode:" + params[3] +
                                " ,staffCode:" + params[4] +
                                " ,startDate:" + params[5] +
                                " ,endDate:" + params[6];
                        action = req.sendRequestWSLog1(getApplicationContext(),
                                "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", funcName,
                                "ReportStaffArea", sessionId,
                                "doInBackground", param);
                    } catch (Exception ex) {
                        // On an exception, action stays 0, so onPostExecute takes the failure
                        // branch and shows the connection or server message.
                        ex.toString();
                        new SaveBugLog().logBugByException(ReportStaffArea.this, "ReportStaffArea","doInBackground", ex.toString());
                    }
                    break;

                default:
                    // An unknown code returns its negation. For example, code 2 gives -2, which is
                    // not positive, so it is handled as a failure.
                    action = functionCode * -1;
                    break;
            }
            return action;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot interact with the screen until onPostExecute
            // dismisses it.
            progressDialog = ProgressDialog.show(ReportStaffArea.this, "", getResources().getString(R.string.getting_data_progress_title));
            progressDialog.setCancelable(false);
        }

        protected void onPostExecute(final Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                // Any positive result reads the gateway and service error codes. Only a result of
                // 1 is acted on; other positive values leave the list unchanged.
                if (result > 0) {

                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    GetServiceString sString = new GetServiceString();
                    String message = sString.getMessage(getApplicationContext(), messageCode);

                    if (result == 1) {
                        // Rows are parsed only when both the gateway and the service error codes
                        // are "0".
                        if (errorCodeGW.equals("0") && errorCode.equals("0")) {


                            ArrayList<ReportStaffAreaOut> lstStaffArea =
                                    req.parseXMLToListObject("rpStaffPosition", ReportStaffAreaOut.class);

                            if (!lstStaffArea.isEmpty()) {

                                Log.d("getReportStaffArea", "getReportStaffArea: " + lstStaffArea.size());
                                // The count is taken before setData adds its label row, so it
                                // reflects the server rows only.
                                total.setText(getString(R.string.total) + " " + lstStaffArea.size());
                                setData(lstStaffArea);
                            } else {
                                showMessage(getResources().getString(R.string.data_not_found));
                                total.setText("");
                                setData(null);
                            }
                        } else if (messageCode.equals("err.invalid.token")){
                            checkTimeout();
                        } else {
                            showMessage(message);
                            total.setText("");
                            setData(null);
                        }
                    }
                } else {
                    // Connectivity is checked again only to choose the message: no connection
                    // gives the connection-failed text, otherwise the server-denied text.
                    isInternetPresent = cd.isConnectingToInternet();
                    String msg = "";
                    String internetConnection_Failed = getResources().getString(R.string.internet_connection_failed);
                    String serverErrorMsg = getResources().getString(R.string.request_denied_from_server);
                    if (isInternetPresent == false) {
                        msg = internetConnection_Failed;
                    } else {
                        msg = serverErrorMsg;
                    }
                    MessageDailog messageDailog = new MessageDailog(ReportStaffArea.this, msg);
                    messageDailog.show();
                    setData(null);
                }


            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(ReportStaffArea.this, "ReportStaffArea","onPostExecute", ex.toString());
            }
            // Runs after the try/catch, so the tab loaders are unlocked even when parsing or
            // display throws.
            isProcessing = false;
        }
    }

    /**
     * Modal dialog with a transparent window background, centered and wrapped to its content. The
     * done area is its only dismiss action in this code.
     */
    public void showShortcut(){
        final Dialog dialog = new Dialog(ReportStaffArea.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.show_shortcut);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        LinearLayout linear_done = (LinearLayout) dialog.findViewById(R.id.linear_done);

        linear_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void setHeaderList(){
    }
}
