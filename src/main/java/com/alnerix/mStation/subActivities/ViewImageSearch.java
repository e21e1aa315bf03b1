/*
 * Guides the user through a cascading choice of province, showroom, station and then either a sale
 * point or an agent, fetches the image locations of that target and opens a map screen with them.
 * Every server call goes through the inner AsyncTask, which takes a numeric command string first
 * and the credentials of the first locally stored profile after it. Its result handler fills the
 * next list down and resets that level's hint text. Choices are kept in hidden "selected" text
 * views and in the province_search, district_search and salePointId fields, which the search
 * methods check before sending command 5. The user's shop type decides how many levels are preset
 * from the profile, and loading starts only once the GPS and network checks pass.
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
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.agentManagement.AgentLocationBo;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.ShowroomListAdapter;
import com.alnerix.mStation.customAdapter.StationCodeListAdapter;
import com.alnerix.mStation.customAdapter.StationSearchListAdapter;
import com.alnerix.mStation.customAdapter.ViewImageSalePointListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.Area;
import com.alnerix.mStation.ws.GetListImageLocationResponse;
import com.alnerix.mStation.ws.Image;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.ws.StationInfo;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks on its own views through onClick. Item clicks, radio changes and touch handling
 * use anonymous listeners set up in onCreate.
 */
public class ViewImageSearch extends Activity implements View.OnClickListener {
    private ImageView btn_back;
    private TextView textView_search_province;
    private TextView textView_search_province_code;
    private ImageView btn_search;
    private View view_line_province;
    private TextView textView_province_selected;
    private TextView textView_province_code_selected;
    private RadioButton radio_salePoint;
    private RadioButton radio_agent;
    private ListView list_province;
    private View view_line_province_code;
    private ListView list_province_code;
    private View view_line_station_code;
    private TextView textView_title_station_code;
    private LinearLayout linear_search_station_code;
    private LinearLayout lable_station_code;
    private TextView textView_search_station_code;
    private ListView list_station_code;
    private TextView textView_stationCode_selected;
    private ImageView btn_show_province;
    private ImageView btn_show_province_code;
    private ImageView btn_show_station_code;
    private ListView list_sale_point;
    private TextView textView_search_sale_point;
    private TextView textView_sale_point_selected;
    private ImageView btn_show_sale_point;
    private View view_sale_point;
    private TextView textView_sale_point;
    /**
     * Static activity reference that each CallWSAsynTask passes to its request helper when the
     * task is constructed.
     */
    public static Activity act;

    /**
     * One field is shared by every task instance: onPreExecute replaces it with a new dialog, and
     * onPostExecute dismisses whichever dialog it holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Connectivity helper used by internet_Detection and rechecked after a failed request to
     * choose between a no-internet message and a server-denied message.
     */
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_image_search);
        // Created before any check runs, because internet_Detection, reached from the load at the
        // end of onCreate, reads it.
        cd = new ConnectionDetector(getApplicationContext());
        btn_back =(ImageView)findViewById(R.id.btn_back);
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
        radio_salePoint = (RadioButton) findViewById(R.id.radio_salePoint);
        // Switching to sale-point mode clears the agent list, so the shared list_sale_point click
        // handler reads rows from lstSalePoint again. It also resets the sale-point label and
        // shows the station controls again.
        radio_salePoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    lstAgent.clear();
                    textView_sale_point_selected.setText("");
                    textView_search_sale_point.setText(getString(R.string.search_title));
                    textView_search_sale_point.setTextColor(getResources().getColor(R.color.hint_text));
                    textView_sale_point.setText(getString(R.string.sale_point_name));
                    lable_station_code.setVisibility(View.VISIBLE);
                    linear_search_station_code.setVisibility(View.VISIBLE);

                    // With this false, later showroom and station clicks send the sale-point
                    // commands (3 and 4) instead of command 6.
                    isAgentImg = false;
                    // Stations are refetched only when a showroom is already chosen. Its hidden
                    // label is emptied whenever the province list is reopened or a new province is
                    // picked.
                    if(!textView_province_code_selected.getText().toString().equals("")){
                        ProfileDB profileDB = new ProfileDB(getApplicationContext());
                        if (!profileDB.getAllProfileLst().isEmpty()) {
                            String staffCode = profileDB.getAllProfileLst().get(0).getStaffCode();
                            staffCode = staffCode.toLowerCase();
                            String token = profileDB.getAllProfileLst().get(0).getToken();
                            String shopType = profileDB.getAllProfileLst().get(0).getShopType();
                            String province = province_search;
                            String branch = district_search;
                            // Command 3 sends province then branch, taken from province_search and
                            // district_search as the earlier selections left them.
                            new CallWSAsynTask().execute("3", staffCode, token,province_search,branch);
                            textView_title_station_code.setVisibility(View.VISIBLE);
                            linear_search_station_code.setVisibility(View.VISIBLE);

                        }
                    }
                }
            }
        });
        radio_agent = (RadioButton) findViewById(R.id.radio_agent);
        // Agent mode hides the station level entirely, because agents are fetched straight from
        // the province plus branch with command 6.
        radio_agent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    textView_sale_point_selected.setText("");
                    textView_sale_point.setText(getString(R.string.agent_name));
                    lable_station_code.setVisibility(View.GONE);
                    linear_search_station_code.setVisibility(View.GONE);

                    // Read by btn_search, by the showroom and station click handlers, and inside
                    // command 5 on the background thread.
                    isAgentImg = true;
                    if(!textView_province_code_selected.getText().toString().equals("")){
                        ProfileDB profileDB = new ProfileDB(getApplicationContext());
                        if (!profileDB.getAllProfileLst().isEmpty()) {
                            String staffCode = profileDB.getAllProfileLst().get(0).getStaffCode();
                            staffCode = staffCode.toLowerCase();
                            String token = profileDB.getAllProfileLst().get(0).getToken();
                            String province = province_search;
                            String branch = district_search;
                            // Command 6 gets one concatenated string: a province "P" and a branch
                            // "B" become "PB". That string is sent as the request's distict
                            // parameter.
                            new CallWSAsynTask().execute("6", staffCode, token,province + branch);
                        }
                    }
                }
            }
        });
        list_province = (ListView) findViewById(R.id.list_province);
        // Telling the parent to stop intercepting touches lets this nested list scroll by itself
        // inside the scrolling layout. Returning false leaves the list's own touch handling in
        // place.
        list_province.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        view_line_province_code = (View) findViewById(R.id.view_line_province_code);
        list_province_code = (ListView) findViewById(R.id.list_province_code);
        // Same nested-scroll handling as the province list, so the showroom list scrolls
        // independently.
        list_province_code.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        view_line_station_code = (View) findViewById(R.id.view_line_station_code);
        textView_title_station_code = (TextView) findViewById(R.id.textView_title_station_code);
        linear_search_station_code = (LinearLayout) findViewById(R.id.linear_search_station_code);
        lable_station_code = (LinearLayout) findViewById(R.id.lable_station_code);
        textView_search_station_code = (TextView) findViewById(R.id.textView_search_station_code);
        textView_search_station_code.setOnClickListener(this);
        list_station_code = (ListView) findViewById(R.id.list_station_code);
        // Same nested-scroll handling as the province list.
        list_station_code.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        textView_stationCode_selected = (TextView) findViewById(R.id.textView_stationCode_selected);
        btn_show_province = (ImageView) findViewById(R.id.btn_show_province);
        btn_show_province_code = (ImageView) findViewById(R.id.btn_show_province_code);
        btn_show_station_code = (ImageView) findViewById(R.id.btn_show_station_code);
        btn_show_province.setOnClickListener(this);
        btn_show_province_code.setOnClickListener(this);
        btn_show_station_code.setOnClickListener(this);
        list_sale_point = (ListView) findViewById(R.id.list_sale_point);
        // Same nested-scroll handling as the province list, applied to the shared sale-point and
        // agent list.
        list_sale_point.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        textView_search_sale_point = (TextView) findViewById(R.id.textView_search_sale_point);
        textView_search_sale_point.setOnClickListener(this);
        textView_sale_point_selected = (TextView) findViewById(R.id.textView_sale_point_selected);
        btn_show_sale_point = (ImageView) findViewById(R.id.btn_show_sale_point);
        btn_show_sale_point.setOnClickListener(this);
        view_sale_point = (View) findViewById(R.id.view_sale_point);
        textView_sale_point = (TextView) findViewById(R.id.textView_sale_point);

        // Choosing a province clears the showroom selection, stores the province code for later
        // commands and requests that province's showrooms with command 2. Index errors and profile
        // problems are caught and only logged.
        list_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes listProvinceShow, the same list the province adapter
                    // was built from, either from the local database or from command 1's result.
                    String ProvinceName = listProvinceShow.get(position).getProvince_name();
                    String ProvinceCode = listProvinceShow.get(position).getProvince_code();
                    textView_search_province.setText(ProvinceName);
                    view_line_province.setVisibility(View.GONE);
                    list_province.setVisibility(View.GONE);
                    textView_province_selected.setText(ProvinceName);
                    textView_province_code_selected.setText("");
                    province_search = ProvinceCode;
                    ProfileDB profileDB = new ProfileDB(getApplicationContext());
                    if (!profileDB.getAllProfileLst().isEmpty()) {
                        String staffCode = profileDB.getAllProfileLst().get(0).getStaffCode();
                        staffCode = staffCode.toLowerCase();
                        String token = profileDB.getAllProfileLst().get(0).getToken();
                        new CallWSAsynTask().execute("2", staffCode, token, ProvinceCode);
                    }
                }
                catch(Exception ex){
                    Log.e("error: ",ex.toString());
                }
            }
        });
        // Choosing a showroom stores its district code as district_search. It then loads stations
        // with command 3 in sale-point mode, or agents with command 6 in agent mode.
        list_province_code.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String ShowRoomName = listShowroom.get(position).getName();
                    String ShowRoomDistrictCode = listShowroom.get(position).getDistrict();
                    textView_search_province_code.setText(ShowRoomName);
                    textView_search_province_code.setTextColor(Color.BLACK);
                    list_province_code.setVisibility(View.GONE);
                    view_line_province_code.setVisibility(View.GONE);
                    textView_province_code_selected.setText(ShowRoomName);
                    district_search = listShowroom.get(position).getDistrict();
                    district_search = ShowRoomDistrictCode;
                    ProfileDB profileDB = new ProfileDB(getApplicationContext());
                    if (!profileDB.getAllProfileLst().isEmpty()) {
                        String staffCode = profileDB.getAllProfileLst().get(0).getStaffCode();
                        staffCode = staffCode.toLowerCase();
                        String token = profileDB.getAllProfileLst().get(0).getToken();
                        String province = province_search;
                        String branch = ShowRoomDistrictCode;
                        // The mode flag decides which level comes next: stations for sale points,
                        // or the agent list directly.
                        if(isAgentImg == false) {
                            new CallWSAsynTask().execute("3", staffCode, token, province, branch);
                            textView_title_station_code.setVisibility(View.VISIBLE);
                            linear_search_station_code.setVisibility(View.VISIBLE);
                        }
                        else{
                            new CallWSAsynTask().execute("6", staffCode, token, province+branch);
                        }
                    }
                }
                catch(Exception ex){
                    Log.e("error: ",ex.toString());
                }
            }
        });
        // Choosing a station puts its code in both the hidden label and the visible field, then
        // loads the next level for that station.
        list_station_code.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String stationCode = listStationCode.get(position).getStationCode();
                textView_stationCode_selected.setText(stationCode);
                textView_search_station_code.setText(stationCode);
                textView_search_station_code.setTextColor(Color.BLACK);
                list_station_code.setVisibility(View.GONE);
                view_line_station_code.setVisibility(View.GONE);

                //call WS
                ProfileDB profileDB = new ProfileDB(getApplicationContext());
                if(!profileDB.getAllProfileLst().isEmpty()){
                    List<Profile> listProfile = profileDB.getAllProfileLst();
                    String staffCode = listProfile.get(0).getStaffCode();
                    staffCode = staffCode.toLowerCase();
                    String token = listProfile.get(0).getToken();
                    String level = listProfile.get(0).getShopType();
                    String province = province_search;
                    String branch = district_search;
                    // In agent mode the station code is not used, and agents for the
                    // province-plus-branch string are loaded again.
                    if(isAgentImg == true){
                        new CallWSAsynTask().execute("6", staffCode, token, province_search+branch);
                    }
                    else {
                        // Command 4 sends level (the profile's shop type), province, district and
                        // station code, in that order, matching params[3] to params[6] in
                        // doInBackground.
                        new CallWSAsynTask().execute("4", staffCode, token, level, province, branch, stationCode);
                    }
                }
            }
        });
        // One list shows either sale points or agents, and an empty lstAgent means the rows come
        // from lstSalePoint. Both branches store the staff id in salePointId and the coordinates
        // used by the map screen.
        list_sale_point.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(lstAgent.isEmpty())
                {
                    String staffCode = lstSalePoint.get(position).getStaffCode();
                    String staffName = lstSalePoint.get(position).getName();
                    String isdn = lstSalePoint.get(position).getIsdn();
                    textView_sale_point_selected.setText(staffName+" | "+isdn);
                    textView_search_sale_point.setText(staffName+" | "+isdn);
                    textView_search_sale_point.setTextColor(Color.BLACK);
                    list_sale_point.setVisibility(View.GONE);
                    view_sale_point.setVisibility(View.GONE);
                    salePointId = ""+lstSalePoint.get(position).getStaffId();
                    // Double.parseDouble throws on a null or non-numeric x or y, and nothing in
                    // this handler catches it.
                    double x = Double.parseDouble(lstSalePoint.get(position).getX());
                    double y = Double.parseDouble(lstSalePoint.get(position).getY());
                    // LatLng takes latitude first, so x is used as latitude and y as longitude.
                    SharedData.getInstance().tempSalePointLocationForImageMap = new LatLng(x,y);
                }
                else
                {
                    String agentName = lstAgent.get(position).getName();
                    String isdn = lstAgent.get(position).getIsdn();
                    textView_sale_point_selected.setText(agentName+" | "+isdn);
                    textView_search_sale_point.setText(agentName+" | "+isdn);
                    textView_search_sale_point.setTextColor(Color.BLACK);
                    list_sale_point.setVisibility(View.GONE);
                    view_sale_point.setVisibility(View.GONE);
                    salePointId = ""+lstAgent.get(position).getStaffId();
                    // Agent coordinates default to 0 when absent. For example, a null x and a y of
                    // "105.8" give LatLng(0, 105.8).
                    double x = lstAgent.get(position).getX() == null ? 0 : Double.parseDouble(lstAgent.get(position).getX());
                    double y = lstAgent.get(position).getY() == null ? 0 : Double.parseDouble(lstAgent.get(position).getY());
                    SharedData.getInstance().tempSalePointLocationForImageMap = new LatLng(x,y);
                }
            }
        });
        // The first load runs only when both the location and internet checks pass. Otherwise
        // their dialogs, and onRestart, retry it later.
        if(checkInternetLocation() == true) {
            getListOfBranch();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Each arrow button forwards to its text field, and reopening a
        // level clears every level below it.
        switch (v.getId()) {
            case R.id.btn_back: {
                // Sets the shared isCorrectPin flag before leaving, the same as onBackPressed
                // does.
                SharedData.getInstance().isCorrectPin = true;
                finish();
                break;
            }
            case R.id.btn_show_province: {
                // Roles 2 and 3 disable the province field, so for them this arrow does nothing.
                if (textView_search_province.isEnabled())
                    textView_search_province.performClick();
                break;
            }
            // Reopening the province list empties every lower label, field and list, so a stale
            // showroom, station or sale point cannot pass the search checks.
            case R.id.textView_search_province:{
                list_province.setVisibility(View.VISIBLE);
                view_line_province.setVisibility(View.VISIBLE);
                list_province_code.setVisibility(View.GONE);
                textView_province_selected.setText("");
                textView_search_province.setText("");
                textView_province_code_selected.setText("");
                textView_search_province_code.setText("");
                textView_stationCode_selected.setText("");
                textView_search_station_code.setText("");
                view_line_province_code.setVisibility(View.GONE);
                list_sale_point.setVisibility(View.GONE);
                view_sale_point.setVisibility(View.GONE);
                textView_search_sale_point.setText("");
                textView_sale_point_selected.setText("");
                listShowroom.clear();
                listStationCode.clear();
                lstSalePoint.clear();
                break;
            }
            case R.id.btn_show_province_code:{
                textView_search_province_code.performClick();
                break;
            }
            case R.id.textView_search_province_code:{
                // With no showrooms loaded yet, the click does nothing.
                if(listShowroom.isEmpty()){

                }
                else {
                    textView_province_code_selected.setText("");
                    textView_search_province_code.setText("");
                    list_province_code.setVisibility(View.VISIBLE);
                    textView_stationCode_selected.setText("");
                    textView_search_station_code.setText("");
                    view_line_province_code.setVisibility(View.VISIBLE);
                    list_station_code.setVisibility(View.GONE);
                    view_line_station_code.setVisibility(View.GONE);
                    list_sale_point.setVisibility(View.GONE);
                    view_sale_point.setVisibility(View.GONE);
                    textView_search_sale_point.setText("");
                    textView_sale_point_selected.setText("");
                    // Stations and sale points depend on the showroom, so both lists are dropped
                    // until a showroom is picked again.
                    listStationCode.clear();
                    lstSalePoint.clear();
                }
                break;
            }
            case R.id.btn_show_station_code:{
                textView_search_station_code.performClick();
                break;
            }
            case R.id.textView_search_station_code:{
                // With no stations loaded, the click does nothing. Otherwise the list opens and
                // the sale-point level below is cleared.
                if(listStationCode.isEmpty()){

                }
                else {
                    list_station_code.setVisibility(View.VISIBLE);
                    textView_stationCode_selected.setText("");
                    textView_search_station_code.setText("");
                    view_line_station_code.setVisibility(View.VISIBLE);
                    lstSalePoint.clear();
                    textView_search_sale_point.setText("");
                    textView_sale_point_selected.setText("");
                    list_sale_point.setVisibility(View.GONE);
                    view_sale_point.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.textView_search_sale_point:{
                // Opens the list when either source has rows. Only the selection labels are
                // cleared, and the loaded rows stay.
                if(!lstSalePoint.isEmpty() || !lstAgent.isEmpty()){
                    list_sale_point.setVisibility(View.VISIBLE);
                    view_sale_point.setVisibility(View.VISIBLE);
                    textView_search_sale_point.setText("");
                    textView_sale_point_selected.setText("");
                }
                break;
            }
            case R.id.btn_search:{
                // The map type is recorded in shared data before the request, so it is in place
                // when command 5 opens the map screen.
                if(isAgentImg){
                    SharedData.getInstance().tempTypeForImageMap = "AGENT";
                    searchAgent();
                }else {
                    SharedData.getInstance().tempTypeForImageMap = "SALE_POINT";
                    searchSalePoint();
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Checks the four hidden labels from the top level down and shows the message for the first
     * empty one. For example, with a province and showroom chosen but no station, the user sees
     * error_select_station_code. Passing every check sends command 5 with salePointId.
     */
    public void searchSalePoint(){
        if (!textView_province_selected.getText().toString().trim().equals("")) {
            if (!textView_province_code_selected.getText().toString().trim().equals("")) {
                if(!textView_stationCode_selected.getText().toString().trim().equals("")) {
                    if (!textView_sale_point_selected.getText().toString().trim().equals("")) {
                        ProfileDB profileDB = new ProfileDB(ViewImageSearch.this);
                        if (!profileDB.getAllProfileLst().isEmpty()) {
                            String staffCode = profileDB.getAllProfileLst().get(0).getStaffCode();
                            staffCode = staffCode.toLowerCase();
                            String token = profileDB.getAllProfileLst().get(0).getToken();
                            new CallWSAsynTask().execute("5", staffCode, token, salePointId);
                        }
                    } else {
                        showMessage(getString(R.string.error_choose_sale_point));
                    }
                }
                else {
                    showMessage(getString(R.string.error_select_station_code));
                }
            } else {
                showMessage(getString(R.string.error_select_showroom));
            }
        } else {
            showMessage(getString(R.string.error_select_branch));
        }
    }
    /**
     * Same top-down checks as searchSalePoint but without the station level, since agent mode
     * hides it. The same command 5 is used, and the task adds the agent task type from isAgentImg.
     */
    public void searchAgent(){
        if (!textView_province_selected.getText().toString().trim().equals("")) {
            if (!textView_province_code_selected.getText().toString().trim().equals("")) {
                if (!textView_sale_point_selected.getText().toString().trim().equals("")) {
                    ProfileDB profileDB = new ProfileDB(this);
                    if (!profileDB.getAllProfileLst().isEmpty()) {
                        String staffCode = profileDB.getAllProfileLst().get(0).getStaffCode();
                        staffCode = staffCode.toLowerCase();
                        String token = profileDB.getAllProfileLst().get(0).getToken();
                        new CallWSAsynTask().execute("5", staffCode, token, salePointId);
                    }
                } else {
                    showMessage(getString(R.string.error_choose_agent));
                }
            } else {
                showMessage(getString(R.string.error_select_showroom));
            }
        } else {
            showMessage(getString(R.string.error_select_branch));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(!isBranchLoaded && checkInternetLocation()) {
            getListOfBranch();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the shared PIN flag as correct after the default back handling, matching the back
        // button.
        SharedData.getInstance().isCorrectPin = true;
    }


    /**
     * Server results for each level. The click handlers index these lists by row position, so each
     * must be the list its list view's adapter was built from.
     */
    List<Area> listProvince = new ArrayList<>();
    List<Area> listShowroom = new ArrayList<>();
    List<StationInfo> listStationCode = new ArrayList<>();
    /**
     * Filled by command 4, and read by the sale-point click handler whenever lstAgent is empty.
     */
    private List<Staff> lstSalePoint = new ArrayList<>();
    /**
     * Either every province from the local database or, when that is empty, entries built from
     * command 1's areas. This is the list the province adapter and click handler share.
     */
    List<Province> listProvinceShow = new ArrayList<>();
    /**
     * Filled by command 6. While it holds rows, the shared list's clicks are read as agent picks.
     */
    private List<Staff> lstAgent = new ArrayList<>();

    /**
     * Province code, sent as shopId, branch or province depending on the command.
     */
    private String province_search = "";
    /**
     * District code of the chosen showroom, or the profile's district for role 3.
     */
    private String district_search = "";
    private String stationCode_search = "";
    /**
     * Staff id of the chosen sale point or agent as a string, sent by command 5.
     */
    String salePointId = "";

    /**
     * Sets up the province level according to shop type. Role 1 picks any province, role 2 has its
     * province fixed and picks a showroom, and role 3 has both province and district fixed from
     * the profile.
     */
    public void getListOfBranch(){
        // Set before any work, so onRestart and the dialog callbacks will not start the load
        // again, even if the code below throws.
        isBranchLoaded = true;
        try {
            ProfileDB profileDB = new ProfileDB(getApplicationContext());

            String staffCode = "";
            String token = "";
            if (!profileDB.getAllProfileLst().isEmpty()) {
                staffCode = profileDB.getAllProfileLst().get(0).getStaffCode();
                staffCode = staffCode.toLowerCase();
                token = profileDB.getAllProfileLst().get(0).getToken();
            }
            // These reads sit outside the emptiness check, so with no profile row get(0) throws
            // and the catch below only logs it.
            String province = profileDB.getAllProfileLst().get(0).getProvince();
            String district = profileDB.getAllProfileLst().get(0).getDistrict();
            String provinceName = "";
            ProvinceDB pdB = new ProvinceDB(getApplicationContext());
            provinceName =pdB.getProvinceByProvinceCode(province);
            // Replaces the whole list with the local provinces, so any earlier command 1 entries
            // are discarded.
            listProvinceShow = pdB.getAllProvince();

            // A missing profile yields role 0, which matches no case and leaves every level
            // unloaded.
            switch (checkUserRole()) {
                case 1: {

                    // Role 1 uses the local provinces when there are any. Otherwise command 1 asks
                    // the server for the branch list.
                    if(listProvinceShow != null && listProvinceShow.size() > 0) {
                        StationSearchListAdapter provinceListAdapter = new StationSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, listProvinceShow);
                        list_province.setAdapter(provinceListAdapter);
                    }
                    else {
                        new CallWSAsynTask().execute("1", staffCode, token);
                    }
                    break;
                }
                // Role 2 shows the profile's province, locks the field and requests its showrooms.
                // province_search is set so later commands carry it.
                case 2: {
                    textView_province_selected.setText(provinceName);
                    textView_search_province.setText(provinceName);
                    list_province.setVisibility(View.GONE);
                    view_line_province.setVisibility(View.GONE);
                    textView_search_province.setEnabled(false);
                    province_search = province;
                    new CallWSAsynTask().execute("2",staffCode,token,province);
                    break;
                }
                // Role 3 also fixes the district. The showroom is chosen later by setUserShowRoom
                // once command 2 returns, and setUserShowRoom also sets province_search.
                case 3: {
                    new CallWSAsynTask().execute("2",staffCode,token,province);
                    textView_province_selected.setText(provinceName);
                    textView_search_province.setText(provinceName);
                    list_province.setVisibility(View.GONE);
                    view_line_province.setVisibility(View.GONE);
                    textView_search_province.setEnabled(false);
                    district_search = district;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Log.e("error: ",e.toString());
        }
    }

    /**
     * Runs for role 3 after the showroom list arrives. It picks the first showroom whose district
     * equals the profile's, locks the showroom field and loads that district's stations.
     */
    public void setUserShowRoom(){
        ProfileDB profileDB = new ProfileDB(getApplicationContext());
        String staffCode = "";
        String token = "";
        if (!profileDB.getAllProfileLst().isEmpty()) {
            staffCode = profileDB.getAllProfileLst().get(0).getStaffCode();
            staffCode = staffCode.toLowerCase();
            province_search = profileDB.getAllProfileLst().get(0).getProvince();
            token = profileDB.getAllProfileLst().get(0).getToken();
        }
        // Like getListOfBranch, this reads the first profile outside the emptiness check, so it
        // needs at least one profile row.
        String district = profileDB.getAllProfileLst().get(0).getDistrict();
        String area = "";
        for(int i=0;i<listShowroom.size();i++)
        {
            // A linear scan that stops at the first match. If nothing matches, area stays empty
            // and the labels show blank, but stations are still requested for the profile's
            // district.
            if(listShowroom.get(i).getDistrict().equals(district)){
                area = listShowroom.get(i).getName();
                break;
            }
        }
        textView_province_code_selected.setText(area);
        textView_search_province_code.setText(area);
        list_province_code.setVisibility(View.GONE);
        textView_search_province_code.setEnabled(false);
        new CallWSAsynTask().execute("3", staffCode, token,province_search,district);
        textView_title_station_code.setVisibility(View.VISIBLE);
        linear_search_station_code.setVisibility(View.VISIBLE);
    }

    /**
     * A short toast on the application context, used for validation and server messages.
     */
    public void showMessage(String msg){
        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses the first profile's shop type as an integer, so "2" gives role 2. No profile gives 0,
     * and non-numeric text throws NumberFormatException to the caller.
     */
    public int checkUserRole() {
        int userRole = 0;
        ProfileDB profileLocalDB = new ProfileDB(getApplicationContext());
        String shopType = "";
        if (!profileLocalDB.getAllProfileLst().isEmpty()) {
            shopType = profileLocalDB.getAllProfileLst().get(0).getShopType();
            userRole = Integer.parseInt(shopType);

        }
        return userRole;
    }

    /**
     * Keeps the location and internet dialogs from stacking. It is set when one is shown and
     * cleared by that dialog's buttons.
     */
    boolean isOnDailog = false;
    /**
     * True once getListOfBranch has started, so the first load runs only once per activity
     * instance.
     */
    boolean isBranchLoaded = false;
    /**
     * Runs one gateway request per instance. Its parameter is a command string followed by that
     * command's arguments, and its result tells onPostExecute how to parse the response and which
     * list to fill.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayStationManagementWS req;

        /**
         * Each task builds its own request helper, so onPostExecute reads the error codes and data
         * of this task's request only.
         */
        private CallWSAsynTask (){
            req = new RequestGatewayStationManagementWS(act);
        }

        /**
         * Adds the command's parameters to the helper and sends the request on a worker thread.
         * The values after username and token vary by command: shopId for 2, branch and showroom
         * for 3, five filters for 4, salePointId for 5 and one combined string for 6.
         */
        @Override
        protected Integer doInBackground(String ... params) {
            // A non-numeric first argument throws here, outside the try, so it is not turned into
            // an error result.
            int lenh = Integer.parseInt(params[0]);
            int kq = 0;
            try {
                switch(lenh)
                {
                    case 1:{
                        req.addParam("username",params[1]);
                        req.addParam("token",params[2]);
                        // Command 1 sends only username and token to list the branches.
                        kq = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl","getListOfBranch","ViewImageSearch",params[2],"getListOfBranch");
                        break;
                    }
                    case 2:{
                        req.addParam("username",params[1]);
                        req.addParam("token",params[2]);
                        req.addParam("shopId",params[3]);
                        kq = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl","getListShopShowRoom","ViewImageSearch",params[2],"getListOfBranch");
                        break;
                    }
                    case 3: {
                        req.addParam("username",params[1]);
                        req.addParam("token",params[2]);
                        req.addParam("branch",params[3]);
                        req.addParam("showroom",params[4]);
                        // Command 3 pairs params[3] as branch with params[4] as showroom, the
                        // province and district codes its callers pass.
                        kq = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl","getListOfStationByShop","ViewImageSearch",params[2],"setUserShowRoom");
                        break;
                    }
                    case 4: {
                        req.addParam("username",params[1]);
                        req.addParam("token",params[2]);
                        req.addParam("level",params[3]);
                        // Status and type are sent as fixed values, while the other filters come
                        // from the caller.
                        req.addParam("status","1");
                        req.addParam("province",params[4]);
                        req.addParam("district",params[5]);
                        req.addParam("stationCode",params[6]);
                        req.addParam("type", "7");
                        kq = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl","getListOfSalePointByUser","ViewImageSearch",params[2],"onListItemClick: list_station_code");
                        break;
                    }
                    case 5: {
                        req.addParam("username",params[1]);
                        req.addParam("token",params[2]);
                        req.addParam("salePointId",params[3]);
                        // The mode flag is read on the worker thread when the task runs, not when
                        // it was started.
                        if(isAgentImg){
                            req.addParam("taskType","20");
                        }
                        // Only command 5 uses sendRequestWSLog1, which also receives a text
                        // summary of the sent parameters.
                        String content = "username:"+params[1]+",token:"+params[2]+",salePointId:"+params[3];
                       kq = req.sendRequestWSLog1(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl","getListImageLocation","ViewImageSearch",params[2],"onClick: btn_search",content);
                        break;
                    }
                    case 6: {
                        req.addParam("username",params[1]);
                        req.addParam("token",params[2]);
                        req.addParam("distict",params[3]);
                        kq = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl","getAgentByStationCode","ViewImageSearch",params[2],"doInBackground");
                        break;
                    }
                    default:
                        // An unknown command gives -1, and its negative product sends
                        // onPostExecute to the error branch.
                        kq = -1;
                        break;
                }
            } catch (Exception e) {
                // On an exception, kq is returned as it stood. It is still 0 if the request never
                // returned, and 0 shows the connection error dialog.
                e.printStackTrace();
                return kq;
            }

            // The product equals the command code when the request returns 1. For command 3, a
            // return of 1 gives 3 and reaches case 3 in onPostExecute, while a return of 0 gives 0
            // and falls to the error dialog.
            return (lenh*kq);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ViewImageSearch.this, "", getResources().getString(R.string.getting_data_progress_title));
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            if(result>0)
            {
                // Every case treats the response as a success only when both the gateway code and
                // the service code are "0".
                String errorCodeGW = req.getErrorCodeGW();

                String errorCode = req.getErrorCode();
                String messageCode = req.getMessageCode();
                GetServiceString getString = new GetServiceString();
                // The user-facing text is looked up from the server's message code and is shown on
                // most failures.
                String message = getString.getMessage(getApplicationContext(), messageCode);
                switch(result)
                {
                    case 1:
                    {
                        if(errorCodeGW.equals("0") && errorCode.equals("0")) {
                            ArrayList<Area> lst = req.parseXMLToListObject("area",Area.class);
                            if(!lst.isEmpty()) {
                                // Each area is turned into a Province, with its province code and
                                // name, and appended to listProvinceShow, which the adapter below
                                // is rebuilt from.
                                listProvince = new ArrayList<>();
                                listProvince = lst;
                                if(listProvince != null && listProvince.size() > 0){
                                    for (Area ar : listProvince) {
                                        Province pr = new Province();
                                        pr.setProvince_code(ar.getProvince());
                                        pr.setProvince_name(ar.getName());
                                        listProvinceShow.add(pr);
                                    }
                                    StationSearchListAdapter provinceListAdapter = new StationSearchListAdapter(getApplicationContext(),R.layout.station_search_list_adapter,listProvinceShow);
                                    list_province.setAdapter(provinceListAdapter);
                                }
                                progressDialog.dismiss();
                            }
                            else
                            {
                                progressDialog.dismiss();
                                showMessage(getResources().getString(R.string.data_not_found));
                            }
                        }
                        else
                        {
                            progressDialog.dismiss();
                            // An invalid token sends the user back to PIN or login through
                            // checkTimeout instead of showing a message.
                            if(messageCode.equals("err.invalid.token")){
                                checkTimeout();
                            }
                            else
                                showMessage(message);
                        }
                        break;
                    }
                    case 2:
                    {
                        if(errorCodeGW.equals("0") && errorCode.equals("0")) {
                            ArrayList<Area> lst = req.parseXMLToListObject("area",Area.class);
                            if(!lst.isEmpty()) {
                                listShowroom = new ArrayList<>();
                                // The adapter is rebuilt from the new list, so the showroom click
                                // handler and the adapter index the same rows.
                                listShowroom = lst;
                                ShowroomListAdapter provinceListAdapter = new ShowroomListAdapter(getApplicationContext(),R.layout.station_search_list_adapter,listShowroom);
                                list_province_code.setAdapter(provinceListAdapter);
                                textView_search_province_code.setText(getResources().getString(R.string.select_showroom));
                                textView_search_province_code.setTextColor(getResources().getColor(R.color.hint_text));
                                // For role 3, the showroom is chosen automatically from the
                                // profile's district instead of by the user.
                                if(checkUserRole() == 3){
                                    progressDialog.dismiss();
                                    setUserShowRoom();
                                }
                            }
                            else
                            {
                                progressDialog.dismiss();
                                showMessage(getResources().getString(R.string.data_not_found));
                            }
                        }
                        else
                        {
                            progressDialog.dismiss();
                            if(messageCode.equals("err.invalid.token")){
                                checkTimeout();
                            }
                            else
                                showMessage(message);
                        }
                        break;
                    }
                    case 3:
                    {
                        if(errorCodeGW.equals("0") && errorCode.equals("0")) {
                            // Station rows come from stationInfo elements. An empty result leaves
                            // the previous list in place and shows a not-found message.
                            ArrayList<StationInfo> lst = req.parseXMLToListObject("stationInfo",StationInfo.class);
                            if(!lst.isEmpty()) {
                                listStationCode = new ArrayList<>();
                                listStationCode = lst;
                                StationCodeListAdapter stationCodeListAdapter = new StationCodeListAdapter(getApplicationContext(),R.layout.station_search_list_adapter,listStationCode);
                                list_station_code.setAdapter(stationCodeListAdapter);
                                textView_search_station_code.setText(getResources().getString(R.string.select_station_code));
                                textView_search_station_code.setTextColor(getResources().getColor(R.color.hint_text));
                                progressDialog.dismiss();
                            }
                            else
                            {
                                progressDialog.dismiss();
                                showMessage(getResources().getString(R.string.data_not_found));
                            }
                        }
                        else
                        {
                            progressDialog.dismiss();
                            if(messageCode.equals("err.invalid.token")){
                                checkTimeout();
                            }
                            else
                                showMessage(message);
                        }
                        break;
                    }
                    case 4:
                    {
                        // Clearing the agents first makes the shared list's click handler read
                        // sale points from this response.
                        lstAgent.clear();
                        if(errorCodeGW.equals("0") && errorCode.equals("0")) {
                            try {
                                String jsonData = req.getJSONDATA();
                                if (!jsonData.equals("")) {
                                    // The JSON arrives with its quotes escaped as entities, and
                                    // they must be turned back into quote marks before parsing.
                                    jsonData = jsonData.replaceAll("&quot;", "\"");
                                    JSONObject jsonObjResult = new JSONObject(jsonData);
                                    // getJSONArray throws when the key is missing, and that
                                    // exception is caught below and only logged.
                                    JSONArray salePoint = jsonObjResult.getJSONArray("salePoint");
                                    if (salePoint.length() > 0) {
                                        lstSalePoint = new ArrayList<>();
                                        for (int i = 0; i < salePoint.length(); i++) {
                                            Staff salePointObj = new Staff();
                                            JSONObject salePointJsonObject = salePoint.getJSONObject(i);
                                            salePointObj.setName(salePointJsonObject.getString("name"));
                                            salePointObj.setProvince(salePointJsonObject.getString("province"));
                                            salePointObj.setDistrict(salePointJsonObject.getString("district"));
                                            salePointObj.setStaffCode(salePointJsonObject.getString("staffCode"));
                                            // staffId and numPerchase arrive as strings and are
                                            // parsed into numbers. A non-numeric value throws and
                                            // is caught below.
                                            salePointObj.setStaffId(Long.parseLong(salePointJsonObject.getString("staffId")));
                                            salePointObj.setNumVisit(Integer.parseInt(salePointJsonObject.getString("numPerchase")));
                                            salePointObj.setColor(salePointJsonObject.getString("color"));
                                            salePointObj.setX(salePointJsonObject.getString("x"));
                                            salePointObj.setY(salePointJsonObject.getString("y"));
                                            salePointObj.setStationCode(salePointJsonObject.getString("stationCode"));
                                            // isdn is optional. When it is absent, the Staff
                                            // object keeps whatever value it was created with.
                                            if (salePointJsonObject.has("isdn")){
                                                salePointObj.setIsdn(salePointJsonObject.getString("isdn"));
                                            }
                                            lstSalePoint.add(salePointObj);
                                        }
                                        ViewImageSalePointListAdapter salePointListAdapter = new ViewImageSalePointListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, lstSalePoint);
                                        list_sale_point.setAdapter(salePointListAdapter);
                                        textView_search_sale_point.setText(getResources().getString(R.string.select_sale_point));
                                        textView_search_sale_point.setTextColor(getResources().getColor(R.color.hint_text));
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                                    }
                                    progressDialog.dismiss();
                                } else {
                                    progressDialog.dismiss();
                                    new MessageDailog(ViewImageSearch.this, getString(R.string.no_data_found)).show();
                                }
                            }
                            catch (Exception e){
                                progressDialog.dismiss();
                                Log.e("error: ",e.toString());
                            }
                        }
                        else
                        {
                            progressDialog.dismiss();
                            if(messageCode.equals("err.invalid.token")){
                                checkTimeout();
                            }
                            else
                                showMessage(message);
                            // On failure the list gets an empty adapter, so no old rows stay
                            // visible.
                            ViewImageSalePointListAdapter salePointListAdapter = new ViewImageSalePointListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, new ArrayList<Staff>());
                            list_sale_point.setAdapter(salePointListAdapter);
                        }
                        break;
                    }
                    case 5:
                    {
                        if(errorCodeGW.equals("0") && errorCode.equals("0")) {
                            // Images are taken from the first "return" element only.
                            ArrayList<GetListImageLocationResponse> lst = req.parseXMLToListObject("return",GetListImageLocationResponse.class);
                            if(!lst.isEmpty()) {
                                List<Image> list = lst.get(0).getImage();
                                SharedData.getInstance().tempListImage.clear();
                                // The map screen reads this shared list and the location and type
                                // set earlier when it starts.
                                SharedData.getInstance().tempListImage = list;
                                Context startAct = getApplicationContext();
                                Intent startAct_new = new Intent(startAct, ViewOnMapManagement.class);
                                startActivity(startAct_new);
                                progressDialog.dismiss();
                            }
                            else
                            {
                                progressDialog.dismiss();
                                showMessage(message);
                            }
                        }
                        else
                        {
                            progressDialog.dismiss();
                            // Without a message text for the code, the raw gateway error code is
                            // appended to a generic gateway error string.
                            if(message !=null){
                                if(messageCode.equals("err.invalid.token")){
                                    checkTimeout();
                                }
                                else
                                    showMessage(message);
                            }
                            else {
                                showMessage(getString(R.string.error_gateWay)+errorCodeGW);
                            }
                        }
                        break;
                    }
                    case 6:{
                        if(errorCodeGW.equals("0") && errorCode.equals("0")) {
                            // Each agent location is copied into a Staff object with msisdn as
                            // isdn and id as staffId. x and y are copied as they are and may be
                            // null, which the click handler turns into 0.
                            ArrayList<AgentLocationBo> lst = req.parseXMLToListObject("listLocation",AgentLocationBo.class);
                            if(lst != null && !lst.isEmpty()) {
                                Log.d("listLocation","listLocation"+lst.size());
                                lstAgent = new ArrayList<>();
                                for (int i = 0; i < lst.size(); i++) {
                                    Staff saleAgentObj = new Staff();
                                    saleAgentObj.setIsdn(lst.get(i).getMsisdn());
                                    saleAgentObj.setName(lst.get(i).getName());
                                    saleAgentObj.setStaffId(lst.get(i).getId());
                                    saleAgentObj.setX(lst.get(i).getX());
                                    saleAgentObj.setY(lst.get(i).getY());
                                    lstAgent.add(saleAgentObj);
                                }
                                ViewImageSalePointListAdapter salePointListAdapter = new ViewImageSalePointListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, lstAgent);
                                list_sale_point.setAdapter(salePointListAdapter);

                                // Sets the hint when agents were found, or shows and displays a
                                // not-found text otherwise.
                                if(!lstAgent.isEmpty()) {
                                    textView_search_sale_point.setText(getResources().getString(R.string.select_agent));
                                    textView_search_sale_point.setTextColor(getResources().getColor(R.color.hint_text));
                                }
                                else{
                                    showMessage(getString(R.string.no_data_found));
                                    textView_search_sale_point.setText(getResources().getString(R.string.no_data_found));
                                    textView_search_sale_point.setTextColor(getResources().getColor(R.color.hint_text));
                                }
                            }
                            else
                            {
                                showMessage(getString(R.string.no_data_found));
                                textView_search_sale_point.setText(getResources().getString(R.string.no_data_found));
                                textView_search_sale_point.setTextColor(getResources().getColor(R.color.hint_text));
                            }
                        }
                        else
                        {
                            progressDialog.dismiss();
                            if(message != null){
                                if(messageCode.equals("err.invalid.token")){
                                    checkTimeout();
                                }
                                else
                                    showMessage(message);
                            }
                            else{
                                showMessage(getString(R.string.error_gateWay)+errorCodeGW);
                            }
                            ViewImageSalePointListAdapter salePointListAdapter = new ViewImageSalePointListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, new ArrayList<Staff>());
                            list_sale_point.setAdapter(salePointListAdapter);
                            // Emptying the agent list as well makes later clicks on the shared
                            // list read sale points.
                            lstAgent.clear();
                            textView_search_sale_point.setText(getResources().getString(R.string.no_data_found));
                            textView_search_sale_point.setTextColor(getResources().getColor(R.color.hint_text));
                        }
                        break;
                    }

                }
            }
            else {
                progressDialog.dismiss();
                // The connection is checked again here to tell a network failure apart from a
                // refusal by the server.
                isInternetPresent = cd.isConnectingToInternet();
                String ms = "";
                if (!isInternetPresent)
                    ms = getResources().getString(R.string.internet_connection_failed);
                else
                    ms = getResources().getString(R.string.request_denied_from_server);
                new MessageDailog(ViewImageSearch.this, ms).show();
            }
        }
    }


    /**
     * Called when the server reports an invalid token. A saved PIN leads to the PIN screen,
     * otherwise to login, and this screen closes in both cases.
     */
    public void checkTimeout() {
        try {
            AccountDB accountDb = new AccountDB(getBaseContext());
            String encPin = accountDb.getPin();
            if (!encPin.equals("")) {
                // The stored PIN is decrypted only when it is non-empty. If decryption throws, the
                // catch logs it and neither screen opens.
                encPin = PassTranformer.decrypt(encPin);
            }
            if (!encPin.equals("")) {
                Intent startAct = new Intent(getApplicationContext(), Pin.class);
                startActivity(startAct);
                finish();
            } else {
                Intent startAct = new Intent(getApplicationContext(), Login.class);
                startActivity(startAct);
                finish();
            }
        } catch (Exception ex) {
            Log.e("MainActivity", ex.toString());
        }
    }

    /**
     * The internet check runs only after location passes, so at most one of the two dialogs is
     * shown per call.
     */
    public boolean checkInternetLocation() {
        boolean result = false;
        boolean location = false;
        location = location_Detection();
        if (location) {
            boolean internet = false;
            internet = internet_Detection();
            if (internet) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns whether the GPS provider is enabled. If it is not, or the check throws, a
     * non-cancelable dialog offers the location settings or a skip, and false is returned at once.
     */
    public boolean location_Detection()
    {
        boolean GpsStatus = false;
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            GpsStatus = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (!GpsStatus) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            Button btn_setup = (Button) dialog
                    .findViewById(R.id.btn_setup);
            // Opens the system location settings. When the user comes back, onRestart runs the
            // load if it has not happened yet.
            btn_setup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    Intent myIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            // Skipping runs the full check again. With GPS still off, that shows a fresh dialog,
            // so the load proceeds only once GPS is enabled.
            btn_skip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    if(checkInternetLocation() && !isBranchLoaded) {
                        getListOfBranch();
                    }
                }
            });
            // If another dialog is already up, this one is built but not shown, and the method
            // still returns false.
            if(!isOnDailog) {
                dialog.show();
                isOnDailog = true;
            }
            GpsStatus = false;
            return GpsStatus;
        }
        GpsStatus = true;
        return GpsStatus;
    }

    /**
     * Returns whether the device has a connection. If not, it shows a non-cancelable dialog to
     * retry or quit, and if the check itself throws it logs the error and returns false with no
     * dialog.
     */
    public boolean internet_Detection()
    {
        try
        {
            isInternetPresent = cd.isConnectingToInternet();
            if(!isInternetPresent){
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                Button btn_setup = (Button) dialog
                        .findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        dialog.dismiss();
                        // Retrying checks again. While still offline this shows a new dialog, and
                        // once online the first load runs if it has not already.
                        if(internet_Detection() && !isBranchLoaded) {
                            getListOfBranch();
                        }
                    }
                });
                Button btn_skip = (Button) dialog
                        .findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        // finishAffinity closes this activity and the activities below it in the
                        // same task that share its affinity.
                        finishAffinity();
                    }
                });
                if(!isOnDailog) {
                    dialog.show();
                    isOnDailog = true;
                }
                return false;
            }
            return true;
        }
        catch(Exception ex)
        {
            Log.e("error: ",ex.toString());
        }
        return false;
    }

    /**
     * True in agent mode, false in sale-point mode. It decides between commands 3 and 6, the
     * search validation path and the map type.
     */
    boolean isAgentImg = false;

    /**
     * Starts command 4 with the first profile's username and token and the given station code as
     * the fourth argument. It does nothing when no profile row exists.
     */
    public void getSalePoint(String stationCode){
        ProfileDB profileDB = new ProfileDB(getApplicationContext());
        if (!profileDB.getAllProfileLst().isEmpty()) {
            String staffCode = profileDB.getAllProfileLst().get(0).getStaffCode();
            staffCode = staffCode.toLowerCase();
            String token = profileDB.getAllProfileLst().get(0).getToken();
            new CallWSAsynTask().execute("4", staffCode, token, stationCode);
        }
    }
}
