/*
 * Shows location-update requests fetched from a gateway web service for a chosen date range and
 * status, and lets the user open them on a map, reject them with a comment, or approve them one by
 * one or all at once. The date tabs, the status spinner and onResume all lead to getTodayRequest,
 * getYesterdayRequest or get30DaysRequest, which start a CallWSAsynTask. Its onPostExecute splits
 * the reply into sale-point and agent lists and calls loadData. Radio buttons pick which of those
 * lists is shown, a search dialog filters the shown list locally, and row actions come back
 * through clickedOn. The isProcessing flag lets only one list load start at a time and is cleared
 * only at the end of onPostExecute.
 */
package com.alnerix.mStation.requestLocation;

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
import android.os.Handler;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.requestLocation.adapter.ClickedBo;
import com.alnerix.mStation.requestLocation.adapter.ClickedResponse;
import com.alnerix.mStation.requestLocation.adapter.RequestActionListAdapter;
import com.alnerix.mStation.requestLocation.adapter.RequestListAdapter;
import com.alnerix.mStation.utility.DebugLog;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to its own views and acts as the ClickedResponse delegate of both row adapters. All user
 * input and row actions therefore land in this one instance, which also owns every list the
 * adapters display.
 */
public class RequestLocation extends Activity implements OnClickListener, OnItemSelectedListener,
        ClickedResponse, OnItemClickListener, OnCheckedChangeListener {
    private Button btn_clear_search;
    private TextView tab_textView_today, tab_textView_yesterday, tab_textView_thisMonth;

    private ListView listView_request;
    private TextView textView_result;
    /**
     * Full list from the last successful load. It is null until the first load, cleared on any
     * failed one, and is the list shown when filterType is ALL or still empty.
     */
    ArrayList<GetListRequestUpdateOut> getRequestList;
    /**
     * Search results taken from the currently filtered list. Null or empty means no search is
     * active; clickedOn indexes it only when it is non-empty, so it is reset whenever the shown
     * list changes.
     */
    List<GetListRequestUpdateOut> getRequestListClone;
    /**
     * Last answer from ConnectionDetector, kept in the field after internet_Detection returns.
     */
    Boolean isInternetPresent = false;
    /**
     * Shared by the location and internet dialogs so that at most one of them is shown at a time;
     * each dialog button clears it before dismissing.
     */
    boolean isOnDailog = false;
    ConnectionDetector cd;
    private ProgressDialog progressDialog;

    private Spinner spinner_types;
    List<String> listTypes;

    /**
     * Shop type of the first stored profile, read in onResume. The values "1" and "2" enable the
     * approve/reject row layout in loadData.
     */
    private String shopType = "";

    private Button btn_approve_all;

    /**
     * Status kind of the last started load, as the spinner position string: "0" for the first
     * spinner entry, "1" and "2" for the next two. It is also sent to ViewMap as the status extra.
     */
    private String requestType = "0";
    /**
     * Holds exactly the SEARCH_TYPE and SEARCH_STRING keys written by showSearch; doSearchRequest
     * ignores a map of any other size.
     */
    private HashMap<String, String> searchRequestHM = new HashMap<String, String>();

    /**
     * Set by the three range loaders before they start a task and reset at the end of every
     * onPostExecute. While a task runs, repeated taps, spinner events and onResume reloads are
     * dropped.
     */
    private boolean isProcessing = false;

    /**
     * After any range loader runs, exactly one of these three is true. They decide which range
     * refreshList, onResume, the clear-search button and the spinner repeat, and all are false
     * before the first load.
     */
    boolean isSearchToday = false;
    boolean isSearchYesterday = false;
    boolean isSearch30days = false;

    /**
     * Partitions of getRequestList by type: entries whose type is SALE_POINT go to the first list
     * and all others to the second. Both are rebuilt on each successful load.
     */
    ArrayList<GetListRequestUpdateOut> getRequestListSalePonit = new ArrayList<GetListRequestUpdateOut>();
    ArrayList<GetListRequestUpdateOut> getRequestListAgent = new ArrayList<GetListRequestUpdateOut>();

    private RadioButton rb_all, rb_sale_point, rb_agent;
    /**
     * Empty at start, then ALL, SALE_POINT or AGENT. It decides which list loadData shows, which
     * list clickedOn indexes, and which list approveAll works through.
     */
    private String filterType = "";
    /**
     * Static activity reference passed as the context to each RequestGatewayStationManagementWS
     * that CallWSAsynTask creates.
     */
    public static Activity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_location);

        cd = new ConnectionDetector(this);

        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));

        spinner_types = (Spinner) findViewById(R.id.spinner_types);
        listView_request = (ListView) findViewById(R.id.listView_request);
        textView_result = (TextView) findViewById(R.id.textView_result);

        btn_clear_search = (Button) findViewById(R.id.btn_clear_search);

        tab_textView_today = (TextView) findViewById(R.id.tab_textView_today);
        tab_textView_yesterday = (TextView) findViewById(R.id.tab_textView_yesterday);
        tab_textView_thisMonth = (TextView) findViewById(R.id.tab_textView_thisMonth);

        btn_approve_all = (Button) findViewById(R.id.btn_approve_all);

        rb_all = (RadioButton) findViewById(R.id.rb_all);
        rb_sale_point = (RadioButton) findViewById(R.id.rb_sale_point);
        rb_agent = (RadioButton) findViewById(R.id.rb_agent);

        // Listeners are attached before addType sets the spinner adapter. Any selection event the
        // spinner sends on first layout therefore reaches onItemSelected, where the isProcessing
        // guard drops it if onResume has already started a load.
        spinner_types.setOnItemSelectedListener(this);
        listView_request.setOnItemClickListener(this);

        btn_clear_search.setOnClickListener(this);
        tab_textView_today.setOnClickListener(this);
        tab_textView_yesterday.setOnClickListener(this);
        tab_textView_thisMonth.setOnClickListener(this);
        btn_approve_all.setOnClickListener(this);

        rb_all.setOnCheckedChangeListener(this);
        rb_sale_point.setOnCheckedChangeListener(this);
        rb_agent.setOnCheckedChangeListener(this);

        addType();

        // Checking rb_all fires onCheckedChanged while filterType is still empty, so no list is
        // drawn yet; data arrives with the first load started in onResume.
        rb_all.setChecked(true);

    }

    /**
     * The order of the entries matters: positions 0, 1 and 2 become the status string sent to the
     * service, so the three entries must stay in this order.
     */
    public void addType() {
        try {
            listTypes = new ArrayList<String>();
            listTypes.add(getString(R.string.waiting));
            listTypes.add(getString(R.string.approve));
            listTypes.add(getString(R.string.reject));
            ArrayAdapter<String> dataAdapter_types = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, listTypes);
            dataAdapter_types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_types.setAdapter(dataAdapter_types);
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Ends a search by reloading the current date range with the spinner's status. That
            // reload nulls the search results in getRequest and hides this button; if no range has
            // been loaded yet, none of the flags is set and nothing reloads.
            case R.id.btn_clear_search:
                String requestKind = String.valueOf(spinner_types.getSelectedItemPosition());
                if (isSearchToday) {
                    getTodayRequest(requestKind);
                } else if (isSearchYesterday) {
                    getYesterdayRequest(requestKind);
                } else if (isSearch30days) {
                    get30DaysRequest(requestKind);
                }
                btn_clear_search.setVisibility(View.GONE);
                break;
            // Each tab click restyles the three tabs, then reloads with the last requested status
            // kind in requestType rather than the spinner position.
            case R.id.tab_textView_today:
                tab_textView_today.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
                tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tab_textView_thisMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));

                // Opaque ARGB text colours: white for the selected tab and black for the other
                // two.
                tab_textView_today.setTextColor(0xffffffff);
                tab_textView_thisMonth.setTextColor(0xff000000);
                tab_textView_yesterday.setTextColor(0xff000000);

                // Cleared here, but getTodayRequest sets it again as soon as it starts the load.
                isSearchToday = false;
                getTodayRequest(requestType);
                break;
            case R.id.tab_textView_yesterday:
                tab_textView_yesterday.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
                tab_textView_today.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tab_textView_thisMonth.setBackgroundColor(getResources().getColor(R.color.tab_unselected));

                tab_textView_yesterday.setTextColor(0xffffffff);
                tab_textView_thisMonth.setTextColor(0xff000000);
                tab_textView_today.setTextColor(0xff000000);

                getYesterdayRequest(requestType);

                break;
            case R.id.tab_textView_thisMonth:
                tab_textView_thisMonth.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected));
                tab_textView_today.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tab_textView_yesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));

                tab_textView_thisMonth.setTextColor(0xffffffff);
                tab_textView_yesterday.setTextColor(0xff000000);
                tab_textView_today.setTextColor(0xff000000);

                get30DaysRequest(requestType);
                break;
            // Starts the one-at-a-time approval chain over the currently filtered list.
            case R.id.btn_approve_all:
                approveAll();
                break;
        }
    }

    @Override
    public void onResume() {
        SharedData.getInstance().savedBack = true;
        getActionBar().setTitle(
                Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.request_title) + "</font>"));
        checkInternetLocation();
        // shopType is read before the reload starts; loadData uses it later, when the reply
        // arrives, to pick the row layout.
        checkUserRole();
        if (checkInternetLocation()) {
            if (isSearchToday) {
                getTodayRequest(requestType);
            } else if (isSearchYesterday) {
                getYesterdayRequest(requestType);
            } else if (isSearch30days) {
                get30DaysRequest(requestType);
            } else {
                getTodayRequest(requestType);
            }
        }
        super.onResume();
    }

    /**
     * Requires at least one stored profile: on an empty list get(0) throws.
     */
    public void checkUserRole() {
        ProfileDB db = new ProfileDB(this);
        List<Profile> lstProfiles = db.getAllProfileLst();
        Profile pro = lstProfiles.get(0);
        shopType = pro.getShopType();
    }

    public void showMessage(String message) {
        Toast.makeText(RequestLocation.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Short-circuits: when GPS is off, only the location dialog appears and internet is not
     * checked. Returns true only when both checks pass.
     */
    public boolean checkInternetLocation() {
        if (!location_Detection() || !internet_Detection()) {

            return false;
        }
        return true;
    }

    /**
     * Returns true only when the GPS provider is enabled; a failure while reading it counts as
     * disabled. Otherwise it builds a non-cancelable dialog, shows it unless another detection
     * dialog is already up, and returns false.
     */
    public boolean location_Detection() {
        boolean GpsStatus = false;
        LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            GpsStatus = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!GpsStatus) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Button btn = (Button) dialog.findViewById(R.id.btn_setup);
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    isOnDailog = false;
                    dialog.dismiss();
                    // Opens the system location settings; onResume checks again when the user
                    // comes back.
                    Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(callGPSSettingIntent);
                }
            });

            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    // Skip re-runs the check, so while GPS stays off the dialog comes back; it
                    // closes for good only once GPS is on.
                    location_Detection();
                }
            });
            // If a detection dialog is already showing, this one is built but never shown, and the
            // method still returns false.
            if (!isOnDailog) {
                dialog.show();
                isOnDailog = true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when ConnectionDetector reports a connection. Any exception while checking
     * or building the dialog is logged and yields false.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                Button btn = (Button) dialog.findViewById(R.id.btn_setup);
                btn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        isOnDailog = false;
                        dialog.dismiss();
                        // This button retries: it runs the check again, which shows a fresh dialog
                        // while the device is still offline.
                        internet_Detection();
                    }
                });

                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        // Skip finishes this activity and those beneath it in the task instead of
                        // continuing offline.
                        finishAffinity();
                    }
                });
                if (!isOnDailog) {
                    dialog.show();
                    isOnDailog = true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return false;
    }

    /**
     * Nulls the search results, then starts a list task (key "1") with the first profile's staff
     * code in lower case and its token. With no stored profile, no task starts.
     */
    public void getRequest(String requestType, String fromDate, String toDate) {
        try {
            getRequestListClone = null;
            ProfileDB db = new ProfileDB(this);
            if (!db.getAllProfileLst().isEmpty()) {
                String username = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                String token = db.getAllProfileLst().get(0).getToken();
                // Parameters are positional and must match case 1 of doInBackground: key,
                // username, token, status, fromDate, toDate.
                new CallWSAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", username, token,
                        requestType, fromDate, toDate);
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinner_types:
                String requestKind = "";
                requestKind = String.valueOf(position);
                if (isSearchToday) {
                    getTodayRequest(requestKind);
                } else if (isSearchYesterday) {
                    getYesterdayRequest(requestKind);
                } else if (isSearch30days) {
                    get30DaysRequest(requestKind);
                } else {
                    getTodayRequest(requestKind);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void clickedOn(ClickedBo bo) {
        if (checkInternetLocation()) {
            if (bo != null) {
                Log.d("clickedOn", "clickedOn:" + bo.getActionId() + "|" + bo.getPosition());
                String actionId = bo.getActionId();
                int position = bo.getPosition();
                GetListRequestUpdateOut requestObj = null;
                if (getRequestListClone != null && !getRequestListClone.isEmpty()) {
                    requestObj = getRequestListClone.get(position);
                } else if (filterType.equals("SALE_POINT")) {
                    requestObj = getRequestListSalePonit.get(position);
                } else if (filterType.equals("AGENT")) {
                    requestObj = getRequestListAgent.get(position);
                } else {
                    requestObj = getRequestList.get(position);
                }
                // Any actionId other than MAPS, REJECT, APPROVE or REASON is ignored.
                if (requestObj != null) {
                    if (actionId.equals("MAPS")) {
                        showMaps(requestObj);
                    } else if (actionId.equals("REJECT")) {
                        showRejectComment(requestObj);
                    } else if (actionId.equals("APPROVE")) {
                        // fromTab "0" marks a single approval: on success the list is reloaded
                        // instead of continuing an approve-all chain.
                        approveRequest(requestObj, "0");
                    } else if (actionId.equals("REASON")) {
                        viewReason(requestObj.getReason());
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        Log.d("Click", "Click:" + position);
        view.findViewById(R.id.linear_detail).setVisibility(View.VISIBLE);
    }

    /**
     * One task class serves all three calls. The first parameter picks the operation (1 list, 2
     * reject, 3 approve), and the same number comes back in the result so onPostExecute can tell
     * which call finished.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * Each task creates its own request object, so the parameters added in doInBackground and
         * the codes read in onPostExecute belong to this call only.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);
        /**
         * Filled only for approve calls, from the sixth parameter; "1" means this approval is one
         * step of approveAll.
         */
        private String approveStaus = "";

        @Override
        protected Integer doInBackground(String... params) {
            // Stays -1 if the key matches no case, which makes the product returned below
            // negative.
            int result = -1;
            int key = Integer.parseInt(params[0]);
            try {
                switch (key) {
                    // Case 1 lists requests for a status and a date range with
                    // getListRequestUpdateLocation. Cases 2 and 3 both call confirmUpdateLocation
                    // and differ in whether a reason is sent.
                    case 1: {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("status", params[3]);
                        req.addParam("fromDate", params[4]);
                        req.addParam("toDate", params[5]);

                        // The log text repeats the call parameters except the token.
                        String logContent = "username:" + params[1] + ","
                                + "status:" + params[3] + "," + "fromDate:" + params[4] + "," + "toDate:"
                                + params[5];

                        result = req.sendRequestWSLog1(getApplicationContext(),
                                "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "getListRequestUpdateLocation", "RequestLocation",
                                params[2], "doInBackground", logContent);
                        break;
                    }
                    case 2: {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("reason", params[3]);
                        req.addParam("requestId", params[4]);
                        req.addParam("status", params[5]);

                        String logContent = "username:" + params[1] + ","
                                + "reason:" + params[3] + "," + "requestId:" + params[4] + ","
                                + "status:" + params[5];

                        result = req.sendRequestWSLog1(getApplicationContext(),
                                "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "confirmUpdateLocation", "RequestLocation",
                                params[2], "doInBackground", logContent);
                        break;
                    }
                    case 3: {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("requestId", params[3]);
                        req.addParam("status", params[4]);
                        if (params[4] == "1")
                            approveStaus = params[5];

                        String logContent = "username:" + params[1] + ","
                                + "requestId:" + params[3] + "," + "status:" + params[4];

                        result = req.sendRequestWSLog1(getApplicationContext(),
                                "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "confirmUpdateLocation", "RequestLocation",
                                params[2], "doInBackground", logContent);
                        break;
                    }
                }
                // Encodes success and operation in one number: only a sendRequestWSLog1 result of
                // 1 gives exactly 1, 2 or 3 for the switch in onPostExecute. Example: approve (key
                // 3) with a result of 1 gives 3; -1 gives -3 and 0 gives 0, and both are handled
                // as a timeout. Other positive products, such as 2 times 2, match no case.
                return result * key;

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception during the call reports 0, which onPostExecute treats like a
                // timeout.
                return 0;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dialog
            progressDialog = ProgressDialog.show(RequestLocation.this, "",
                    getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            try {
                // Non-positive results (exception, 0, or negative) go to the final else branch,
                // which clears every list and shows the timeout message.
                if (result > 0) {
                    // An operation counts as successful only when both the gateway code and the
                    // service code are "0"; the message code is mapped to display text for the
                    // failure toast.
                    String codeGW = req.getErrorCodeGW();
                    String code = req.getErrorCode();
                    String messeage_code = req.getMessageCode();
                    DebugLog.d(req.getResultXML());

                    GetServiceString getServiceString = new GetServiceString();
                    String messageReturn = getServiceString.getMessage(getApplicationContext(), messeage_code);

                    switch (result) {
                        case 1:
                            // LAY YEU CAU CAP NHAT DIA DIEM
                            if (codeGW.equals("0") && code.equals("0")) {
                                progressDialog.dismiss();

                                // A null parse result is handled below by clearing both partitions
                                // and showing an empty list.
                                getRequestList = req.parseXMLToListObject("requestList", GetListRequestUpdateOut.class);

                                if (getRequestList != null) {
                                    Log.d("getRequestList", "getRequestList:" + getRequestList.size());
                                    getRequestListSalePonit.clear();
                                    getRequestListAgent.clear();

                                    // Any entry whose type is not SALE_POINT lands in the agent
                                    // list.
                                    for (int i = 0; i < getRequestList.size(); i++) {
                                        GetListRequestUpdateOut obj = getRequestList.get(i);
                                        if (obj.getType().equals("SALE_POINT")) {
                                            getRequestListSalePonit.add(obj);
                                        } else {
                                            getRequestListAgent.add(obj);
                                        }
                                    }

                                    // Redraws the list the radio filter currently selects, so a
                                    // reload keeps the user's filter.
                                    if (filterType.equals("SALE_POINT")) {
                                        loadData(getRequestListSalePonit);
                                    } else if (filterType.equals("AGENT")) {
                                        loadData(getRequestListAgent);
                                    } else {
                                        loadData(getRequestList);
                                    }
                                } else {
                                    getRequestListSalePonit.clear();
                                    getRequestListAgent.clear();
                                    loadData(null);
                                }

                            } else {
                                progressDialog.dismiss();
                                // An invalid token sends the user to re-authentication instead of
                                // showing the message.
                                if (messeage_code.equals("err.invalid.token"))
                                    checkTimeout();
                                else
                                    showMessage(messageReturn);

                                // Lists are emptied to match the empty screen, so clickedOn and
                                // search do not act on rows from an older load.
                                if (getRequestList != null)
                                    getRequestList.clear();
                                getRequestListSalePonit.clear();
                                getRequestListAgent.clear();
                                loadData(null);
                            }

                            break;
                        case 2:
                            // REJECT
                            if (codeGW.equals("0") && code.equals("0")) {
                                progressDialog.dismiss();

                                // After a reject, the current range is reloaded with status "0",
                                // whatever the spinner shows.
                                if (isSearchToday) {
                                    getTodayRequest("0");
                                } else if (isSearchYesterday) {
                                    getYesterdayRequest("0");
                                } else if (isSearch30days) {
                                    get30DaysRequest("0");
                                }
                            } else {
                                progressDialog.dismiss();
                                if (messeage_code.equals("err.invalid.token"))
                                    checkTimeout();
                                else
                                    showMessage(messageReturn);
                            }
                            break;
                        case 3:
                            // APPROVE
                            if (codeGW.equals("0") && code.equals("0")) {
                                progressDialog.dismiss();

                                // Approve-all step: drop the request just approved, which
                                // approveAll always takes from position 0 of the same filtered
                                // list, redraw, and approve the next one. The chain ends when the
                                // list is empty and approveAll calls refreshList.
                                if (approveStaus.equals("1")) {
                                    // LOAI BO PHAN TU DANG THUC HIEN VA THUC
                                    // HIEN LAI TOAN BO
                                    if (filterType.equals("SALE_POINT")) {
                                        getRequestListSalePonit.remove(0);
                                        loadData(getRequestListSalePonit);
                                    } else if (filterType.equals("AGENT")) {
                                        getRequestListAgent.remove(0);
                                        loadData(getRequestListAgent);
                                    } else {
                                        getRequestList.remove(0);
                                        loadData(getRequestList);
                                    }

                                    approveAll();
                                } else {
                                    // REFRESH LAI LIEU GOI WS
                                    if (isSearchToday) {
                                        getTodayRequest("0");
                                    } else if (isSearchYesterday) {
                                        getYesterdayRequest("0");
                                    } else if (isSearch30days) {
                                        get30DaysRequest("0");
                                    }
                                }

                            } else {
                                progressDialog.dismiss();
                                if (messeage_code.equals("err.invalid.token"))
                                    checkTimeout();
                                else
                                    showMessage(messageReturn);
                            }
                            break;
                    }
                } else {

                    // Reached for any non-positive result. Emptying the lists keeps them in line
                    // with the empty screen drawn below.
                    if (getRequestList != null)
                        getRequestList.clear();
                    getRequestListSalePonit.clear();
                    getRequestListAgent.clear();

                    progressDialog.dismiss();
                    showMessage(getResources().getString(R.string.request_timeout));
                    loadData(null);
                }
            } catch (Exception e) {
                // Errors while handling the reply, such as a missing code, are shown to the user
                // and logged. isProcessing is still reset below because that line sits outside the
                // try.
                progressDialog.dismiss();
                showMessage(e.toString());
                SaveBugLog saveBugLog = new SaveBugLog();
                saveBugLog.logBugByException(RequestLocation.this, "RequestLocation", "onPostExecute", e.toString());
            }

            // Runs for all three operations, so a reject or approve reply also unblocks list
            // loads.
            isProcessing = false;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            getRequestListClone = null;
        }
        switch (buttonView.getId()) {
            case R.id.rb_all:

                // Skipped while filterType is still empty, as in the initial check from onCreate;
                // once a filter has been set, this switches back to the full list.
                if (isChecked && !filterType.equals("")) {
                    filterType = "ALL";
                    loadData(getRequestList);
                }

                break;
            case R.id.rb_sale_point:

                if (isChecked) {
                    filterType = "SALE_POINT";
                    loadData(getRequestListSalePonit);
                    Log.d("onCheckedChanged", "rb_sale_point");
                }

                break;
            case R.id.rb_agent:

                if (isChecked) {
                    filterType = "AGENT";
                    loadData(getRequestListAgent);
                    Log.d("onCheckedChanged", "rb_agent");
                }

                break;
        }
    }

    /**
     * Decrypts the stored PIN only when one is saved. A non-empty PIN leads to the PIN screen,
     * otherwise to Login, and this activity finishes in both cases; a failure is logged and leaves
     * the user here.
     */
    public void checkTimeout() {
        try {
            String pinCode = new AccountDB(this).getPin();

            if (!pinCode.equals("")) {
                pinCode = PassTranformer.decrypt(pinCode);
            }

            if (!pinCode.equals("")) {
                Intent i = new Intent(RequestLocation.this, Pin.class);
                startActivity(i);
                finish();
            } else {
                Intent i = new Intent(RequestLocation.this, Login.class);
                startActivity(i);
                finish();
            }

        } catch (Exception e) {
            Log.e("error: ", e.toString());
            SaveBugLog saveBugLog = new SaveBugLog();
            saveBugLog.logBugByException(this, "RequestLocation", "checkTimeout", e.toString());
        }
    }

    /**
     * Picks the row layout. The action adapter with approve and reject is used only for shop types
     * "1" and "2" while viewing status "0"; every other case uses the plain adapter and hides
     * approve-all. A null or empty list still gets a fresh adapter over an empty list, so old rows
     * disappear and the count reads 0.
     */
    public void loadData(List<GetListRequestUpdateOut> getRequestList) {
        if ((shopType.equals("1") || shopType.equals("2")) && requestType.equals("0")) {
            if (getRequestList != null && !getRequestList.isEmpty()) {
                textView_result.setText(getString(R.string.result) + " " + getRequestList.size());
                RequestActionListAdapter adapter = new RequestActionListAdapter(getApplicationContext(),
                        R.layout.request_action_list_adapter, getRequestList);
                adapter.delegate = this;
                listView_request.setAdapter(adapter);

                // Approve-all is offered when the first row's status is "0"; the other rows are
                // not checked.
                if (getRequestList.get(0).getStatus().equals("0")) {
                    btn_approve_all.setVisibility(View.VISIBLE);
                } else {
                    btn_approve_all.setVisibility(View.GONE);
                }

                // The first non-empty load in this branch turns the initial empty filter into ALL.
                // After that, rb_all reloads in onCheckedChanged and the search menu checks the
                // full list.
                if (filterType.equals("")) {
                    filterType = "ALL";
                }

            } else {
                textView_result.setText(getString(R.string.result) + " 0");
                RequestActionListAdapter adapter = new RequestActionListAdapter(getApplicationContext(),
                        R.layout.request_action_list_adapter, new ArrayList<GetListRequestUpdateOut>());
                adapter.delegate = this;
                listView_request.setAdapter(adapter);
                btn_approve_all.setVisibility(View.GONE);
            }
        } else {
            btn_approve_all.setVisibility(View.GONE);
            if (getRequestList != null && !getRequestList.isEmpty()) {
                textView_result.setText(getString(R.string.result) + " " + getRequestList.size());
                RequestListAdapter adapter = new RequestListAdapter(getApplicationContext(),
                        R.layout.request_list_adapter, getRequestList);
                adapter.delegate = this;
                listView_request.setAdapter(adapter);
            } else {
                textView_result.setText(getString(R.string.result) + " 0");
                RequestListAdapter adapter = new RequestListAdapter(getApplicationContext(),
                        R.layout.request_list_adapter, new ArrayList<GetListRequestUpdateOut>());
                adapter.delegate = this;
                listView_request.setAdapter(adapter);
            }
        }
    }

    /**
     * Coordinates arrive as strings; if any of them fails to parse, the exception is logged and no
     * map opens. New X/Y go out as newLat/newLng and current X/Y as currentLat/currentLng, with
     * requestType as the status.
     */
    public void showMaps(GetListRequestUpdateOut objRequest) {
        try {
            double newX = Double.parseDouble(objRequest.getNewX());
            double newY = Double.parseDouble(objRequest.getNewY());
            double currentX = Double.parseDouble(objRequest.getCurrentX());
            double currentY = Double.parseDouble(objRequest.getCurrentY());
            Intent intent = new Intent(getApplicationContext(), ViewMap.class);
            intent.putExtra("requestId", String.valueOf(objRequest.getRequestId()));
            intent.putExtra("status", requestType);
            intent.putExtra("newLat", newX);
            intent.putExtra("newLng", newY);
            intent.putExtra("currentLat", currentX);
            intent.putExtra("currentLng", currentY);
            intent.putExtra("salePointId", objRequest.getSalePointId());
            intent.putExtra("type", objRequest.getType());
            intent.putExtra("agentName", objRequest.getSalePointName());
            intent.putExtra("agentCode", objRequest.getSalePointCode());
            intent.putExtra("msisdn", objRequest.getIsdn());
            startActivity(intent);
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

    }

    /**
     * Rejects only with a non-blank comment; the dialog stays open while the trimmed text is
     * empty. The task gets key "2" with reason, request id and status "2", in the order case 2 of
     * doInBackground reads them.
     */
    public void showRejectComment(GetListRequestUpdateOut data) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.reject_comment);
        final EditText editText_comment;
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        editText_comment = (EditText) dialog.findViewById(R.id.editText_comment);

        ImageView imageView_close = (ImageView) dialog.findViewById(R.id.imageView_close);
        imageView_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_comment = (Button) dialog.findViewById(R.id.btn_comment);
        btn_comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                String comment = editText_comment.getText().toString().trim();
                String requestId = String.valueOf(data.getRequestId());
                if (!comment.equals("")) {
                    dialog.dismiss();

                    ProfileDB db = new ProfileDB(getApplicationContext());
                    if (!db.getAllProfileLst().isEmpty()) {
                        String username = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                        String token = db.getAllProfileLst().get(0).getToken();
                        new CallWSAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "2", username,
                                token, comment, requestId, "2");
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Starts an approve task (key "3") with status "1". fromTab becomes approveStaus and decides
     * in onPostExecute whether to continue approveAll ("1") or to reload ("0").
     */
    public void approveRequest(GetListRequestUpdateOut data, String fromTab) {
        ProfileDB db = new ProfileDB(this);
        if (!db.getAllProfileLst().isEmpty()) {
            String requestId = String.valueOf(data.getRequestId());
            String username = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            String token = db.getAllProfileLst().get(0).getToken();
            new CallWSAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "3", username, token, requestId,
                    "1", fromTab);
        }
    }

    // SEARCH
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.request_location_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item opens the dialog only when the list for the current filter has entries;
        // any filterType other than ALL or SALE_POINT, including the initial empty one, checks the
        // agent list. Every other item, including the home button, goes back.
        switch (item.getItemId()) {
            case R.id.search:

                if (filterType.equals("ALL")) {
                    if (getRequestList != null && !getRequestList.isEmpty()) {
                        showSearch();
                    }
                } else if (filterType.equals("SALE_POINT")) {
                    if (getRequestListSalePonit != null && !getRequestListSalePonit.isEmpty()) {
                        showSearch();
                    }
                } else {
                    if (getRequestListAgent != null && !getRequestListAgent.isEmpty()) {
                        showSearch();
                    }
                }

                break;
            default:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a search dialog with its own type spinner; the local variable hides the status
     * spinner field inside this method. Picking the default entry disables the text box.
     */
    public void showSearch() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.request_search);
        final EditText editText_search;
        final Spinner spinner_types;
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        editText_search = (EditText) dialog.findViewById(R.id.editText_search);
        ImageView imageView_close = (ImageView) dialog.findViewById(R.id.imageView_close);
        imageView_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        spinner_types = (Spinner) dialog.findViewById(R.id.spinner_types);
        List<String> listTypes = new ArrayList<String>();

        listTypes.add(getString(R.string.type_default));
        listTypes.add(getString(R.string.type_requester));
        listTypes.add(getString(R.string.type_tel));
        listTypes.add(getString(R.string.type_station_code));
        listTypes.add(getString(R.string.type_salePoint_name));

        ArrayAdapter<String> dataAdapter_types = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.spinner_item, listTypes);

        spinner_types.setAdapter(dataAdapter_types);
        spinner_types.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (!listTypes.get(position).equals(getString(R.string.type_default))) {
                    editText_search.setEnabled(true);
                    editText_search.requestFocus();
                } else {
                    editText_search.setEnabled(false);
                    editText_search.clearFocus();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button btn_search = (Button) dialog.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A blank keyword leaves the dialog open. The keyword is entity-escaped with &
                // first, so the ampersands added by the later replacements are not escaped again:
                // "<" becomes "&lt;", not "&amp;lt;".
                String keywork = editText_search.getText().toString().trim();
                int positionType = spinner_types.getSelectedItemPosition();

                if (!keywork.equals("")) {
                    keywork = keywork.replaceAll("&", "&amp;");
                    keywork = keywork.replaceAll("\"", "&quot;");
                    keywork = keywork.replaceAll("<", "&lt;");
                    keywork = keywork.replaceAll(">", "&gt;");
                    // The search type is stored as the displayed label; doSearchRequest compares
                    // it with the same string resources to choose which field to match.
                    String searchType = listTypes.get(positionType);
                    if (searchRequestHM == null)
                        searchRequestHM = new HashMap<String, String>();
                    searchRequestHM.put("SEARCH_TYPE", searchType);
                    searchRequestHM.put("SEARCH_STRING", keywork);
                    dialog.dismiss();
                    doSearchRequest(searchRequestHM);
                }
            }
        });

        dialog.show();

    }

    /**
     * Filters the list for the current filter by a case-insensitive substring match on the chosen
     * field, without calling the service. Example: "ab" becomes "AB" and matches a requester
     * "xAbY". The default type matches no branch, so it always finds nothing.
     */
    public void doSearchRequest(HashMap<String, String> searchRequestHM) {
        if (searchRequestHM != null && searchRequestHM.size() == 2) {
            if (getRequestListClone == null)
                getRequestListClone = new ArrayList<GetListRequestUpdateOut>();
            else
                getRequestListClone.clear();

            ArrayList<GetListRequestUpdateOut> getRequestListBK = null;
            // ALL and the initial empty filter both search the full list.
            if (filterType.equals("ALL") || filterType.equals("")) {
                getRequestListBK = getRequestList;
            } else if (filterType.equals("SALE_POINT")) {
                getRequestListBK = getRequestListSalePonit;
            } else {
                getRequestListBK = getRequestListAgent;
            }
            String searchType = searchRequestHM.get("SEARCH_TYPE");
            String searchStr = searchRequestHM.get("SEARCH_STRING").toUpperCase();
            Log.d("doSearchRequest", "searchType:" + searchType + "| searchStr:" + searchStr);
            if (searchType.equals(getString(R.string.type_requester))) {
                for (GetListRequestUpdateOut obj : getRequestListBK) {
                    if (obj.getRequestUser().toUpperCase().contains(searchStr))
                        getRequestListClone.add(obj);
                }
            } else if (searchType.equals(getString(R.string.type_tel))) {
                for (GetListRequestUpdateOut obj : getRequestListBK) {
                    if (obj.getIsdn().toUpperCase().contains(searchStr))
                        getRequestListClone.add(obj);
                }
            } else if (searchType.equals(getString(R.string.type_station_code))) {
                for (GetListRequestUpdateOut obj : getRequestListBK) {
                    if (obj.getSalePointCode().toUpperCase().contains(searchStr))
                        getRequestListClone.add(obj);
                }
            } else if (searchType.equals(getString(R.string.type_salePoint_name))) {
                for (GetListRequestUpdateOut obj : getRequestListBK) {
                    if (obj.getSalePointName().toUpperCase().contains(searchStr))
                        getRequestListClone.add(obj);
                }
            }

            // With no match, the shown list stays as it was, and the emptied clone makes clickedOn
            // fall back to that same list.
            if (!getRequestListClone.isEmpty()) {
                // LOAD LAI DU LIEU NHUNG KHONG GOI LAI WS
                loadData(getRequestListClone);
                btn_clear_search.setVisibility(View.VISIBLE);
            } else {
                showMessage(getString(R.string.no_data_found));
            }
        }
    }

    /**
     * Loads today only, with today's date as both from and to. requestType is updated right after
     * the task starts; onPostExecute runs later on the main thread, so loadData already sees the
     * new value.
     */
    public void getTodayRequest(String requestKind) {
        if (!isProcessing) {
            isProcessing = true;
            String today = GetDateTime.getDateOnlyFormat();
            getRequest(requestKind, today, today);
            requestType = requestKind;

            btn_clear_search.setVisibility(View.GONE);

            // Exactly one range flag ends up true, recording this range for refreshList, onResume
            // and the spinner.
            isSearchYesterday = false;
            isSearchToday = true;
            isSearch30days = false;
        }
    }

    /**
     * The range runs from yesterday through today, so today's requests are included as well.
     */
    public void getYesterdayRequest(String requestKind) {
        if (!isProcessing) {
            isProcessing = true;
            String today = GetDateTime.getDateOnlyFormat();
            String yesterday = GetDateTime.getDateOnlyYesterday();
            getRequest(requestKind, yesterday, today);
            requestType = requestKind;

            btn_clear_search.setVisibility(View.GONE);

            isSearchYesterday = true;
            isSearchToday = false;
            isSearch30days = false;
        }
    }

    /**
     * The range runs from GetDateTime's date thirty days back through today.
     */
    public void get30DaysRequest(String requestKind) {
        if (!isProcessing) {
            isProcessing = true;
            String today = GetDateTime.getDateOnlyFormat();
            String last30Days = GetDateTime.getDateOnly30Days();
            getRequest(requestKind, last30Days, today);
            requestType = requestKind;

            btn_clear_search.setVisibility(View.GONE);

            isSearchYesterday = false;
            isSearchToday = false;
            isSearch30days = true;
        }
    }

    /**
     * Shows the given reason text in a non-cancelable dialog that only its close icon dismisses.
     */
    public void viewReason(String reason) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_reason);

        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView textView_reason = (TextView) dialog.findViewById(R.id.textView_reason);
        textView_reason.setText(reason);
        ImageView imageView_close = (ImageView) dialog.findViewById(R.id.imageView_close);
        imageView_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Approves the first request of the list chosen by filterType. Each successful reply removes
     * that entry and calls this method again (see case 3 in onPostExecute), so requests are
     * approved one at a time. An empty list ends the chain through refreshList. Search results are
     * not consulted, so the chain covers the whole filtered list.
     */
    public void approveAll() {
        try {
            if (filterType.equals("SALE_POINT")) {
                if (getRequestListSalePonit != null && !getRequestListSalePonit.isEmpty()) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                        }
                    }, 5000);
                    approveRequest(getRequestListSalePonit.get(0), "1");
                }else{
                    refreshList();
                }
            } else if (filterType.equals("AGENT")) {
                if (getRequestListAgent != null && !getRequestListAgent.isEmpty()) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                        }
                    }, 5000);
                    approveRequest(getRequestListAgent.get(0), "1");
                }else{
                    refreshList();
                }
            } else {
                if (getRequestList != null && !getRequestList.isEmpty()) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                        }
                    }, 5000);

                    approveRequest(getRequestList.get(0), "1");
                }else{
                    refreshList();
                }
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }

    }

    /**
     * Reloads the last used range with the last status kind. It does nothing before any range has
     * been loaded and is dropped while isProcessing is set.
     */
    private void refreshList(){
        if (isSearchToday) {
            getTodayRequest(requestType);
        } else if (isSearchYesterday) {
            getYesterdayRequest(requestType);
        } else if (isSearch30days) {
            get30DaysRequest(requestType);
        }
    }
}
