/*
 * Lets the user narrow a report to one station by picking a province, then a showroom in that
 * province, then a station code. Each list is filled from a gateway web service. On start, the
 * screen checks that GPS and the network are on, then getListOfBranch reads the stored profile's
 * shop type. Depending on that type it either offers every province or pre-fills the user's fixed
 * province, and for type 3 the showroom too. Each pick starts a CallWSAsynTask with a numeric
 * request type, and onPostExecute dispatches on that type to fill the next list. The search button
 * passes the final choice to SharedData and closes the screen.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.ShowroomListAdapter;
import com.alnerix.mStation.customAdapter.StationCodeListAdapter;
import com.alnerix.mStation.customAdapter.StationSearchListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.Area;
import com.alnerix.mStation.ws.StationInfo;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that handles clicks for all its views; the list fields and
 * province_search/district_search carry state between the UI handlers and the async task.
 */
public class ReportSearch extends Activity implements OnClickListener {

    private ImageView btn_back, btn_search, btn_show_province, btn_show_province_code, btn_show_station_code;
    private LinearLayout linear_search_station_code;
    private TextView textView_search_province, textView_search_province_code, textView_search_station_code,
            textView_title_station_code, textView_province_selected, textView_province_code_selected, textView_stationCode_selected,
            textView_province_notify, textView_showroom_notify, textView_stationCode_notify;
    private ListView list_province, list_province_code, list_station_code;
    private View view_line_province;
    /**
     * One dialog field serves every CallWSAsynTask: each task's onPreExecute replaces it, and its
     * onPostExecute dismisses whatever the field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Passed to the request object of every CallWSAsynTask.
     */
    public static Activity act;

    /**
     * Raw areas from request type 1; they are mapped into listProvinceShow for display.
     */
    List<Area> listProvince = new ArrayList<>();
    /**
     * Showrooms of the chosen province, backing list_province_code; click positions in that list
     * index into this one.
     */
    List<Area> listShowroom = new ArrayList<>();
    /**
     * Stations of the chosen showroom, backing list_station_code; click positions index into this
     * list.
     */
    List<StationInfo> listStationCode = new ArrayList<>();
    /**
     * Provinces shown in list_province, loaded from the local ProvinceDB or from request type 1;
     * province clicks index into it.
     */
    List<Province> listProvinceShow = new ArrayList<>();

    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    /**
     * Province code sent as the branch parameter of request type 3 and stored in the search
     * result.
     */
    private String province_search = "";
    /**
     * District of the chosen showroom; sent with request type 3 and stored in the search result.
     */
    private String district_search = "";
    /**
     * Service endpoint used by all three request types.
     */
    private String url = "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl";
    /**
     * Set when the user is sent to the location settings, so that onResume repeats the checks once
     * on return.
     */
    private boolean isOpeningLocationSetting = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.report_search);
        // Used before the first load and again in onPostExecute to tell a lost connection from a
        // server refusal.
        cd = new ConnectionDetector(getApplicationContext());


        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        textView_search_province = (TextView) findViewById(R.id.textView_search_province);
        textView_search_province.setOnClickListener(this);
        textView_search_province_code = (TextView) findViewById(R.id.textView_search_province_code);
        textView_search_province_code.setOnClickListener(this);
        btn_search = (ImageView) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        view_line_province = (View) findViewById(R.id.view_line_province);
        textView_province_selected = (TextView) findViewById(R.id.textView_province_selected);
        textView_province_code_selected = (TextView) findViewById(R.id.textView_province_code_selected);
        list_province = (ListView) findViewById(R.id.list_province);
        list_province_code = (ListView) findViewById(R.id.list_province_code);

        textView_title_station_code = (TextView) findViewById(R.id.textView_title_station_code);
        linear_search_station_code = (LinearLayout) findViewById(R.id.linear_search_station_code);
        textView_search_station_code = (TextView) findViewById(R.id.textView_search_station_code);
        textView_search_station_code.setOnClickListener(this);
        list_station_code = (ListView) findViewById(R.id.list_station_code);
        textView_stationCode_selected = (TextView) findViewById(R.id.textView_stationCode_selected);


        textView_province_notify = (TextView) findViewById(R.id.textView_province_notify);
        textView_showroom_notify = (TextView) findViewById(R.id.textView_showroom_notify);
        textView_stationCode_notify = (TextView) findViewById(R.id.textView_stationCode_notify);

        btn_show_province = (ImageView) findViewById(R.id.btn_show_province);
        btn_show_province_code = (ImageView) findViewById(R.id.btn_show_province_code);
        btn_show_station_code = (ImageView) findViewById(R.id.btn_show_station_code);
        btn_show_province.setOnClickListener(this);
        btn_show_province_code.setOnClickListener(this);
        btn_show_station_code.setOnClickListener(this);

        // Loading starts only when GPS and network are both on; otherwise a dialog appears, and
        // its buttons or onResume retry the load.
        if (checkInternetLocation()) {
            getListOfBranch();
        }

        // Province pick: fills the province fields, clears the shown showroom name and requests
        // that province's showrooms (request type 2). The showroom list is replaced only when the
        // reply arrives.
        list_province.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                try {
                    // position indexes listProvinceShow because the province adapter was built on
                    // that list.
                    String province_name = listProvinceShow.get(position).getProvince_name();
                    String province_code = listProvinceShow.get(position).getProvince_code();
                    textView_search_province.setText(province_name);
                    view_line_province.setVisibility(View.GONE);
                    list_province.setVisibility(View.GONE);
                    textView_province_selected.setText(province_name);
                    textView_province_code_selected.setText("");
                    textView_province_notify.setVisibility(View.GONE);
                    // Kept for the later station request and for the search result.
                    province_search = province_code;

                    ProfileDB profileDB = new ProfileDB(getApplicationContext());
                    ArrayList<Profile> profiles = profileDB.getAllProfileLst();
                    // Without a stored profile there are no credentials, so no request is sent and
                    // the showroom list stays as it was.
                    if (!profiles.isEmpty()) {
                        String username = profiles.get(0).getStaffCode().toLowerCase();
                        String token = profiles.get(0).getToken();
                        new CallWSAsynTask().execute("2", username, token, province_code);
                    }
                } catch (Exception e) {
                    Log.e("error: ", e.toString());
                }
            }
        });

        // Showroom pick: reveals the station selector and requests the stations of this province
        // and district (request type 3).
        list_province_code.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                try {
                    String province_name = listShowroom.get(position).getName();
                    String district = listShowroom.get(position).getDistrict();
                    textView_search_province_code.setText(province_name);
                    textView_search_province_code.setTextColor(Color.BLACK);
                    list_province_code.setVisibility(View.GONE);
                    textView_province_code_selected.setText(province_name);
                    textView_showroom_notify.setVisibility(View.GONE);
                    textView_title_station_code.setVisibility(View.VISIBLE);
                    linear_search_station_code.setVisibility(View.VISIBLE);
                    district_search = listShowroom.get(position).getDistrict();
                    // The district, not the showroom name, identifies the showroom to the service
                    // and in the search result.
                    district_search = district;

                    ProfileDB profileDB = new ProfileDB(getApplicationContext());
                    ArrayList<Profile> profiles = profileDB.getAllProfileLst();
                    if (!profiles.isEmpty()) {
                        String username = profiles.get(0).getStaffCode().toLowerCase();
                        String token = profiles.get(0).getToken();
                        // province_search comes from the province pick, or from getListOfBranch
                        // for role 2.
                        new CallWSAsynTask().execute("3", username, token, province_search, district);
                    }
                } catch (Exception e) {
                    Log.e("error: ", e.toString());
                }
            }
        });
        // Station pick only fills the display fields and sends no request; btn_search later reads
        // the code back from textView_stationCode_selected.
        list_station_code.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                String stationCode = listStationCode.get(position).getStationCode();
                textView_stationCode_selected.setText(stationCode);
                textView_search_station_code.setText(stationCode);
                textView_search_station_code.setTextColor(Color.BLACK);
                textView_stationCode_notify.setVisibility(View.GONE);
                list_station_code.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Clicking one of the three text fields opens its list and clears that level and every
        // level below, so a lower selection cannot survive a changed parent.
        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                break;

            // Opening the province list also empties the showroom and station lists, so their old
            // entries cannot be picked before the new showroom reply arrives.
            case R.id.textView_search_province:
                list_province.setVisibility(View.VISIBLE);
                list_province_code.setVisibility(View.GONE);
                textView_province_selected.setText("");
                textView_search_province.setText("");
                textView_province_code_selected.setText("");
                textView_search_province_code.setText("");
                textView_stationCode_selected.setText("");
                textView_search_station_code.setText("");
                listShowroom.clear();
                listStationCode.clear();
                break;
            case R.id.textView_search_province_code:
                // Does nothing until request type 2 has filled listShowroom.
                if (!listShowroom.isEmpty()) {
                    textView_province_code_selected.setText("");
                    textView_search_province_code.setText("");
                    list_province_code.setVisibility(View.VISIBLE);
                    textView_stationCode_selected.setText("");
                    textView_search_station_code.setText("");
                    listStationCode.clear();
                }
                break;
            case R.id.textView_search_station_code:
                // Does nothing until request type 3 has filled listStationCode.
                if (!listStationCode.isEmpty()) {
                    list_station_code.setVisibility(View.VISIBLE);
                    textView_stationCode_selected.setText("");
                    textView_search_station_code.setText("");
                }
                break;

            // Checks the three selections in order and shows the notice for the first empty one
            // only. For example, with a province chosen and no showroom, the showroom notice
            // appears and the station notice keeps its previous state.
            case R.id.btn_search:
                String text = "";

                if (!textView_province_selected.getText().toString().equals("")) {
                    textView_province_notify.setVisibility(View.GONE);

                    if (!textView_province_code_selected.getText().toString().equals("")) {
                        textView_showroom_notify.setVisibility(View.GONE);

                        if (!textView_stationCode_selected.getText().toString().equals("")) {
                            textView_stationCode_notify.setVisibility(View.GONE);
                        } else
                            textView_stationCode_notify.setVisibility(View.VISIBLE);
                    } else
                        textView_showroom_notify.setVisibility(View.VISIBLE);
                } else
                    textView_province_notify.setVisibility(View.VISIBLE);

                // What has been chosen is read from the selected text views, not from the lists.
                if (textView_province_selected.getText().toString().equals("") ||
                        textView_province_code_selected.getText().toString().equals("") ||
                        textView_stationCode_selected.getText().toString().equals("")) {
                    // nothing to do until all three fields are selected
                } else {
                    // The result is a one-element list holding codes rather than names:
                    // province_search, district_search and the station code.
                    List<StationInfo> listStationInfo = new ArrayList<>();
                    String stationCode = textView_stationCode_selected.getText().toString();
                    StationInfo stationInfo = new StationInfo();
                    stationInfo.setProvince(province_search);
                    stationInfo.setDistrict(district_search);
                    stationInfo.setStationCode(stationCode);
                    listStationInfo.add(stationInfo);

                    // The display label joins the three selections with " : ", so a province name,
                    // showroom name and station code A, B, C give "A : B : C".
                    text = textView_province_selected.getText().toString();
                    if (!textView_province_code_selected.getText().toString().equals(""))
                        text = text + " : " + textView_province_code_selected.getText().toString();
                    if (!textView_stationCode_selected.getText().toString().equals(""))
                        text = text + " : " + textView_stationCode_selected.getText().toString();
                    // These shared fields are the hand-off to whatever reads them after this
                    // activity finishes; isCorrectPin is set true alongside them.
                    SharedData.getInstance().report_search = listStationInfo;
                    SharedData.getInstance().report_search_text = text;
                    SharedData.getInstance().isCorrectPin = true;
                    finish();
                }

                break;

            case R.id.btn_show_province:
                // The arrow buttons reuse the text fields' click handling. The province arrow
                // checks isEnabled because roles 2 and 3 disable the province field, and
                // performClick calls the listener even on a disabled view.
                if (textView_search_province.isEnabled())
                    textView_search_province.performClick();
                break;
            case R.id.btn_show_province_code:
                textView_search_province_code.performClick();
                break;
            case R.id.btn_show_station_code:
                textView_search_station_code.performClick();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return from the location settings screen reruns the checks; ordinary resumes keep
        // the loaded lists.
        if (isOpeningLocationSetting) {
            isOpeningLocationSetting = false;
            if (checkInternetLocation()) {
                getListOfBranch();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Starts loading according to checkUserRole. Role 1 shows every province. Role 2 fixes the
     * province to the profile's shop and requests its showrooms. Role 3 does the same, and
     * setUserShowRoom later fixes the showroom as well. Any other role value starts no load.
     */
    public void getListOfBranch() {
        try {
            ProfileDB profileDB = new ProfileDB(getApplicationContext());
            ArrayList<Profile> profiles = profileDB.getAllProfileLst();
            String username = "";
            String token = "";

            if (!profiles.isEmpty()) {
                username = profiles.get(0).getStaffCode().toLowerCase();
                token = profiles.get(0).getToken();
            }
            // For roles 2 and 3, the profile's province is the shop code; for role 3, its district
            // is the showroom district.
            String shopCode = profiles.get(0).getProvince();
            String shopCorrect = profiles.get(0).getDistrict();
            ProvinceDB provinceDB = new ProvinceDB(getApplicationContext());
            String shopName = provinceDB.getProvinceByProvinceCode(shopCode);
            // Locally stored provinces are used first; the service is asked only when the table
            // returns null or an empty list.
            listProvinceShow = provinceDB.getAllProvince();

            int role = checkUserRole();
            switch (role) {
                case 1:
                    if (listProvinceShow != null && !listProvinceShow.isEmpty()) {
                        StationSearchListAdapter adapter = new StationSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, listProvinceShow);
                        list_province.setAdapter(adapter);
                    } else {
                        // username and token remain blank only when no profile exists.
                        new CallWSAsynTask().execute("1", username, token);
                    }
                    break;
                case 2:
                    textView_province_selected.setText(shopName);
                    textView_search_province.setText(shopName);
                    view_line_province.setVisibility(View.GONE);
                    list_province.setVisibility(View.GONE);
                    // Disabling the field blocks direct taps on it, and the province arrow honours
                    // the same flag.
                    textView_search_province.setEnabled(false);
                    province_search = shopCode;
                    new CallWSAsynTask().execute("2", username, token, shopCode);
                    break;
                case 3:
                    new CallWSAsynTask().execute("2", username, token, shopCode);
                    textView_province_selected.setText(shopName);
                    textView_search_province.setText(shopName);
                    view_line_province.setVisibility(View.GONE);
                    list_province.setVisibility(View.GONE);
                    textView_search_province.setEnabled(false);
                    // province_search is not set here; setUserShowRoom sets it from the profile
                    // once the showroom reply arrives.
                    district_search = shopCorrect;
                    break;
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    /**
     * Runs one gateway request per execute. args[0] is the request type: 1 for provinces, 2 for
     * showrooms of shop args[3], 3 for stations of branch args[3] and showroom args[4]. args[1]
     * and args[2] are the username and token. Each call creates a new task because an AsyncTask
     * can run only once.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(
                act);

        @Override
        protected Integer doInBackground(String... args) {
            // An unknown type leaves resutl at -1, so the product is negative and ends in the
            // error branch.
            int type = Integer.parseInt(args[0]);
            int resutl = -1;
            try {
                switch (type) {
                    case 1:
                        req.addParam("username", args[1]);
                        req.addParam("token", args[2]);
                        resutl = req.sendRequestWSLog(getApplicationContext(), url,
                                "getListOfBranch",
                                "ReportSearch", args[2], "getListOfBranch");
                        break;
                    case 2:
                        req.addParam("username", args[1]);
                        req.addParam("token", args[2]);
                        req.addParam("shopId", args[3]);
                        resutl = req.sendRequestWSLog(getApplicationContext(), url, "getListShopShowRoom",
                                "ReportSearch", args[2], "getListOfBranch");
                        break;
                    case 3:
                        req.addParam("username", args[1]);
                        req.addParam("token", args[2]);
                        req.addParam("branch", args[3]);
                        req.addParam("showroom", args[4]);
                        resutl = req.sendRequestWSLog(getApplicationContext(), url, "getListOfStationByShop",
                                "ReportSearch", args[2], "getListOfBranch");
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A thrown exception becomes 0, which onPostExecute handles like a connection
                // failure.
                return 0;
            }

            // the request type is encoded in the result so onPostExecute can dispatch on it
            return type * resutl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot change a selection while a request is in flight.
            progressDialog = ProgressDialog.show(ReportSearch.this,
                    "",
                    getResources().getString(
                            R.string.getting_data_progress_title));
            progressDialog.setCancelable(false);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            // Only the product of type and result arrives here. A type 2 request whose own result
            // is 1 arrives as 2 and hits case 2. A result of -1 arrives as -2, and an exception
            // arrives as 0; both go to the error branch.
            if (result > 0) {
                // A reply counts as success only when both the gateway code and the service code
                // are "0"; otherwise the message code decides between a session redirect and a
                // toast.
                String code_GW = req.getErrorCodeGW();
                String code = req.getErrorCode();
                String message_code = req.getMessageCode();
                String msg = new GetServiceString().getMessage(getApplicationContext(),
                        message_code);

                switch (result) {
                    //getlist tinh
                    case 1:
                        if (code_GW.equals("0") && code.equals("0")) {

                            // Each returned area becomes a Province, with its province field as
                            // the code and its name as the display name. The items are appended to
                            // listProvinceShow, which the province clicks index into.
                            List<Area> resultTemp = req.parseXMLToListObject("area",
                                    Area.class);

                            if (!resultTemp.isEmpty()) {

                                listProvince = new ArrayList<>();
                                listProvince = resultTemp;
                                    if(listProvince != null && listProvince.size() > 0){
                                    for(Area itemProvinceRequest : listProvince){
                                        Province item = new Province();
                                        item.setProvince_code(itemProvinceRequest.getProvince());
                                        item.setProvince_name(itemProvinceRequest.getName());
                                        listProvinceShow.add(item);
                                    }
                                    StationSearchListAdapter adapter = new StationSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, listProvinceShow);
                                    list_province.setAdapter(adapter);
                                }
                                progressDialog.dismiss();

                            } else {
                                progressDialog.dismiss();
                                showMessage(getResources().getString(R.string.data_not_found));
                            }
                        } else {
                            progressDialog.dismiss();
                            // An invalid token sends the user to PIN or login through checkTimeout
                            // instead of showing the message.
                            if (message_code.equals("err.invalid.token"))
                                checkTimeout();
                            else
                                showMessage(msg);
                        }
                        break;

                    case 2:

                        if (code_GW.equals("0") && code.equals("0")) {

                            List<Area> resultTemp = req.parseXMLToListObject("area",
                                    Area.class);

                            if (!resultTemp.isEmpty()) {
                                listShowroom = new ArrayList<>();
                                listShowroom = resultTemp;
                                // The new adapter wraps the same list object that the showroom
                                // click handler indexes.
                                ShowroomListAdapter adapter = new ShowroomListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, listShowroom);
                                list_province_code.setAdapter(adapter);
                                // Resets the field to a grey hint; for role 3, setUserShowRoom
                                // overwrites it right after with the fixed showroom.
                                textView_search_province_code.setText(getResources().getString(R.string.select_showroom));
                                textView_search_province_code.setTextColor(getResources().getColor(R.color.hint_text));

                                // Role 3 users have a fixed showroom, so it is chosen for them at
                                // once and the station request follows.
                                int role = checkUserRole();
                                if (role == 3) {
                                    progressDialog.dismiss();
                                    setUserShowRoom();
                                }
                            } else {
                                progressDialog.dismiss();
                                showMessage(getResources().getString(R.string.data_not_found));
                            }
                        } else {
                            progressDialog.dismiss();
                            if (message_code.equals("err.invalid.token"))
                                checkTimeout();
                            else
                                showMessage(msg);
                        }

                        break;

                    case 3:

                        if (code_GW.equals("0") && code.equals("0")) {

                            // Station replies are parsed from "stationInfo" elements rather than
                            // "area".
                            List<StationInfo> resultTemp = req.parseXMLToListObject("stationInfo",
                                    StationInfo.class);

                            if (!resultTemp.isEmpty()) {
                                listStationCode = new ArrayList<>();
                                listStationCode = resultTemp;
                                StationCodeListAdapter adapter = new StationCodeListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, listStationCode);
                                list_station_code.setAdapter(adapter);
                                // Shows the station hint in grey until a station is picked; the
                                // selected-code view stays as the showroom click left it.
                                textView_search_station_code.setText(getResources().getString(R.string.select_station_code));
                                textView_search_station_code.setTextColor(getResources().getColor(R.color.hint_text));
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                                showMessage(getResources().getString(R.string.data_not_found));
                            }
                        } else {
                            progressDialog.dismiss();
                            if (message_code.equals("err.invalid.token")) {
                                checkTimeout();

                            } else {
                                showMessage(msg);
                            }
                        }

                        break;
                    default:
                        break;
                }

            } else {
                progressDialog.dismiss();
                // Connectivity is checked again only at this point, to choose between a
                // network-error message and a server-refusal message.
                isInternetPresent = cd.isConnectingToInternet();
                String strErr = (!isInternetPresent) ? getResources().getString(
                        R.string.internet_connection_failed)
                        : getResources().getString(R.string.request_denied_from_server);
                new MessageDailog(ReportSearch.this, strErr).show();
            }

        }

    }

    /**
     * Completes the role 3 setup after the showroom reply. It takes the province and district from
     * the profile, picks the first showroom whose district equals the profile's district, locks
     * the showroom field and requests that district's stations. If no showroom matches, the name
     * fields are set blank, but the station request still uses the profile district.
     */
    public void setUserShowRoom() {
        ProfileDB profileDB = new ProfileDB(getApplicationContext());
        ArrayList<Profile> profiles = profileDB.getAllProfileLst();
        String username = "";
        String shopCodeTemp = "";
        String token = "";
        String district_code = "";

        if (!profiles.isEmpty()) {
            username = profiles.get(0).getStaffCode().toLowerCase();
            province_search = profiles.get(0).getProvince();
            token = profiles.get(0).getToken();
        }

        district_code = profiles.get(0).getDistrict();

        // The first match wins; later showrooms with the same district are ignored.
        for (int i = 0; i < listShowroom.size(); i++) {
            if (listShowroom.get(i).getDistrict().equals(district_code)) {
                shopCodeTemp = listShowroom.get(i).getName();
                break;
            }
        }
        textView_province_code_selected.setText(shopCodeTemp);
        textView_search_province_code.setText(shopCodeTemp);
        list_province_code.setVisibility(View.GONE);
        textView_search_province_code.setEnabled(false);
        // district_search is not changed here; for role 3 it was already set from the same profile
        // district in getListOfBranch.
        new CallWSAsynTask().execute("3", username, token, province_search,
                district_code);
        textView_title_station_code.setVisibility(View.VISIBLE);
        linear_search_station_code.setVisibility(View.VISIBLE);
    }

    public void showMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Parses the stored profile's shop type as an integer and returns 0 when no profile exists; a
     * non-numeric shop type throws NumberFormatException to the caller.
     */
    public int checkUserRole() {
        // the user's role is the shop type of the stored profile
        ProfileDB profileDB = new ProfileDB(getApplicationContext());
        int role = 0;

        ArrayList<Profile> profiles = profileDB.getAllProfileLst();

        if (!profiles.isEmpty()) {
            role = Integer.parseInt(profiles.get(0).getShopType());
        }
        return role;
    }

    /**
     * Handles an invalid session. Reads the stored PIN, decrypting it when it is not blank, and
     * compares it with realkey. A mismatch opens Pin and a match opens Login, and this screen
     * finishes either way. Any exception is only logged, which leaves the user on this screen.
     */
    public void checkTimeout() {
        String authenKey = "";
        try {
            String realkey = "";
            AccountDB accountDB = new AccountDB(getBaseContext());
            authenKey = accountDB.getPin();
            if (!authenKey.equals(""))
                authenKey = PassTranformer.decrypt(authenKey);
            if (!authenKey.equals(realkey)) {
                Intent i = new Intent(getApplicationContext(), Pin.class);
                startActivity(i);
                finish();
            } else {
                Intent i = new Intent(getApplicationContext(), Login.class);
                startActivity(i);
                finish();
            }

        } catch (Exception e) {
            Log.e("MainActivity", e.toString());
        }
    }

    /**
     * Short-circuits: the network check and its dialog run only once GPS is on, so one call shows
     * at most one dialog.
     */
    public boolean checkInternetLocation() {
        if (location_Detection() && internet_Detection())
            return true;
        else
            return false;
    }


    /**
     * Returns true when the GPS provider is enabled. Otherwise it shows a non-cancelable dialog
     * and returns false. Setup opens the location settings and sets the flag that onResume reads.
     * Skip dismisses the dialog and reruns the full check, which shows the dialog again if GPS is
     * still off.
     */
    public boolean location_Detection() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;

        try {
            // If this check throws, GPS is treated as off.
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!gps_enabled) {

            final Dialog dialog = new Dialog(ReportSearch.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);

            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    isOpeningLocationSetting = true;
                    Intent callGPSSettingIntent = new Intent(
                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(callGPSSettingIntent);
                }
            });

            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    if (checkInternetLocation()) {
                        getListOfBranch();
                    }
                }
            });

            dialog.show();
            return false;
        } else {
            return true;
        }

    }

    /**
     * Returns true when ConnectionDetector reports a connection; otherwise it shows a
     * non-cancelable dialog and returns false. The retry button checks the network again and
     * starts loading on success. The skip button finishes this activity and the activities below
     * it in the task that share its affinity.
     */
    public boolean internet_Detection() {
        try {

            isInternetPresent = cd.isConnectingToInternet();

            if (isInternetPresent) {
                return true;
            } else {
                final Dialog dialog = new Dialog(ReportSearch.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);

                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                        // Only the network is checked again here, not GPS.
                        if (internet_Detection()) {
                            getListOfBranch();
                        }
                    }
                });

                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View arg0) {
                        finishAffinity();
                    }
                });

                dialog.show();

            }

        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
        // Reached both after the dialog is shown and after an exception.
        return false;
    }

}
