/*
 * Lets a user pick one agent (sale point) in one of two ways, then stores the choice in SharedData
 * and finishes. The first way drills down province, then showroom, then agent, with each list
 * filled from a gateway web service. The second way matches a typed phone number against agents
 * synced into shared preferences. Every list request goes through one AsyncTask subclass: its
 * first string argument selects the gateway call, and its integer result selects how onPostExecute
 * fills the next list. The shop type in the stored profile decides which levels the user may
 * choose and which are filled in and locked. isSearchBySelectList decides which of the two paths
 * the search button takes.
 */
package com.alnerix.mStation.agentManagement;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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
import com.alnerix.mStation.agentManagement.adapter.AgentListAdapter;
import com.alnerix.mStation.agentManagement.synchrony.AgentDataPrepareSync;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.ShowroomListAdapter;
import com.alnerix.mStation.customAdapter.StationSearchListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.subActivities.ViewOnMapManagement;
import com.alnerix.mStation.utility.DebugLog;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.Area;
import com.alnerix.mStation.ws.GetListImageLocationResponse;
import com.alnerix.mStation.ws.Image;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All selection state lives in fields shared by click handlers and task callbacks. So a handler
 * that resets one level of the cascade must also clear every level below it, as the
 * textView_search_province branch of onClick does.
 */
public class AgentSearch extends Activity implements OnClickListener {
    private ImageView btn_back, btn_show_province, btn_show_province_code, btn_show_sale_point, btn_search;
    private ListView list_province, list_province_code, list_sale_point;
    private LinearLayout linear_search_station_code;
    private TextView textView_search_province, textView_search_province_code, textView_title_station_code, textView_search_sale_point,
            textView_sale_point_selected, textView_province_selected, textView_province_code_selected;
    private AutoCompleteTextView edtSearch;
    private RadioButton radio_have_location, radio_no_location;
    private View view_line_province, view_line_province_code, view_sale_point;
    private ProgressDialog progressDialog;
    public static Activity act;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    /**
     * Raw areas from the province call; each is copied into listProvinceShow as a Province, which
     * is what the province list shows and what its click handler indexes.
     */
    List<Area> listProvince = new ArrayList<>();
    /**
     * Showrooms of the chosen province; list_province_code's adapter, its click position and
     * _indexProvince all index into this list.
     */
    List<Area> listShowroom = new ArrayList<>();
    /**
     * Filled from the local ProvinceDB table in getListOfBranch; the gateway adds rows to it only
     * when that table is empty.
     */
    List<Province> listProvinceShow = new ArrayList<>();
    /**
     * Agents of the chosen showroom, replaced by each non-empty type 6 response; positions in
     * list_sale_point index into it.
     */
    private List<AgentLocationBo> lstAgent = new ArrayList<>();
    /**
     * Province code of the current selection, prefixed to a district code to form the type 6 key,
     * e.g. province P1 and district D2 give P1D2.
     */
    private String province_search = "";
    /**
     * Set while a location or internet dialog is open so repeated checks do not stack a second
     * copy; each dialog button clears it.
     */
    boolean isOnDailog = false;
    String salePointId = "";


    /**
     * Agent picked from list_sale_point; the list-based search path requires it to be non-null
     * before it finishes.
     */
    AgentLocationBo agentLocationBo;
    /**
     * Lets onResume run the sync check once per activity instance; nothing clears it once set.
     */
    boolean isOnDialogSync = false;
    /**
     * Set when the user confirms a sync dialog; from then on checkSyncAgentLocation returns false
     * without prompting.
     */
    boolean isStartSync = false;

    /**
     * Rebuilt from shared preferences on every onResume, so agents synced by another screen are
     * searchable on return. A lookup succeeds only when a stored msisdn equals the normalised
     * input exactly.
     */
    private HashMap<String, AgentLocationBo> hashMapAgentLocation;
    /**
     * set isSearchBySelectList = true when have any item was select in listview
     * set isSearchBySelectList = false when have any change in AutoCompleteTextView
     */
    private boolean isSearchBySelectList;

    /**
     * Binds views and wires the cascade. Picking a province fetches its showrooms (type 2),
     * picking a showroom fetches its agents (type 6), and picking an agent fills the selection
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, so the title bar is removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.agent_search);

        cd = new ConnectionDetector(getApplicationContext());
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        textView_search_province = findViewById(R.id.textView_search_province);
        textView_search_province.setOnClickListener(this);
        textView_search_province_code = findViewById(R.id.textView_search_province_code);
        textView_search_province_code.setOnClickListener(this);
        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        view_line_province = findViewById(R.id.view_line_province);
        textView_province_selected = findViewById(R.id.textView_province_selected);
        textView_province_code_selected = findViewById(R.id.textView_province_code_selected);

        list_province = findViewById(R.id.list_province);
        list_province.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the list itself still scrolls
                // and receives item clicks.
                return false;
            }
        });
        view_line_province_code = findViewById(R.id.view_line_province_code);
        list_province_code = findViewById(R.id.list_province_code);
        list_province_code.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        textView_title_station_code = findViewById(R.id.textView_title_station_code);
        linear_search_station_code = findViewById(R.id.linear_search_station_code);

        btn_show_province = findViewById(R.id.btn_show_province);
        btn_show_province_code = findViewById(R.id.btn_show_province_code);
        btn_show_province.setOnClickListener(this);
        btn_show_province_code.setOnClickListener(this);

        list_sale_point = findViewById(R.id.list_sale_point);
        list_sale_point.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        textView_search_sale_point = findViewById(R.id.textView_search_sale_point);
        textView_search_sale_point.setOnClickListener(this);
        textView_sale_point_selected = findViewById(R.id.textView_sale_point_selected);
        btn_show_sale_point = findViewById(R.id.btn_show_sale_point);
        btn_show_sale_point.setOnClickListener(this);

        view_sale_point = findViewById(R.id.view_sale_point);

        radio_have_location = findViewById(R.id.radio_have_location_agent);
        radio_no_location = findViewById(R.id.radio_no_location_agent);
        // Toggling either radio refetches agents for the current showroom, because the type 6
        // request reads radio_have_location at the moment it is sent.
        radio_have_location.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeLocation();
            }
        });

        radio_no_location.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeLocation();
            }
        });

        // Positions index listProvinceShow, the same list handed to this view's adapter.
        list_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Exceptions here are only logged, and the search field is cleared afterwards
                // either way.
                try {
                    String province_name = listProvinceShow.get(position).getProvince_name();
                    String province_code = listProvinceShow.get(position).getProvince_code();
                    textView_search_province.setText(province_name);
                    view_line_province.setVisibility(View.GONE);
                    list_province.setVisibility(View.GONE);
                    textView_province_selected.setText(province_name);
                    textView_province_code_selected.setText("");
                    // Stored for the later agent lookup, whose key is this code followed by the
                    // district code.
                    province_search = province_code;
                    // set province
                    // get showroom
                    ProfileDB okDbProfile = new ProfileDB(getApplicationContext());
                    if (!okDbProfile.getAllProfileLst().isEmpty()) {
                        String user = okDbProfile.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                        String token = okDbProfile.getAllProfileLst().get(0).getToken();
                        // The province code is the fourth argument, which case 2 sends as the
                        // province parameter; the showroom list arrives in onPostExecute case 2.
                        new CallWSAsynTask().execute("2", user, token, province_code);

                    }
                } catch (Exception e) {
                    Log.e("error: ", e.toString());
                }
                // Changing the text fires the TextWatcher, so a province pick also puts the search
                // button back on the typed-phone path until an agent is picked.
                edtSearch.setText("");
            }
        });

        list_province_code.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Remembered so changeLocation can repeat this same request when the location
                    // radio changes.
                    _indexProvince = position;
                    String name = listShowroom.get(position).getName();
                    String districtCode = listShowroom.get(position).getDistrict();
                    textView_search_province_code.setText(name);
                    textView_search_province_code.setTextColor(Color.BLACK);
                    list_province_code.setVisibility(View.GONE);
                    view_line_province_code.setVisibility(View.GONE);
                    textView_province_code_selected.setText(name);

                    //get agent location by district code
                    ProfileDB okDbProfile = new ProfileDB(getApplicationContext());
                    if (!okDbProfile.getAllProfileLst().isEmpty()) {
                        String user = okDbProfile.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                        String token = okDbProfile.getAllProfileLst().get(0).getToken();
                        // The key is province_search followed by the district code, e.g. P1 and D2
                        // send P1D2.
                        new CallWSAsynTask().execute("6", user, token, province_search + districtCode);

                    }
                } catch (Exception e) {
                    Log.e("error: ", e.toString());
                }
                edtSearch.setText("");
            }
        });

        list_sale_point.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes lstAgent, the same list that case 6 handed to this view's
                // adapter.
                String address = lstAgent.get(position).getName();
                String telephone = lstAgent.get(position).getMsisdn();
                textView_sale_point_selected.setText(address + " | " + telephone);
                textView_search_sale_point.setText(address + " | " + telephone);
                textView_search_sale_point.setTextColor(Color.BLACK);
                list_sale_point.setVisibility(View.GONE);
                view_sale_point.setVisibility(View.GONE);
                salePointId = lstAgent.get(position).getId() + "";
                // A null X or Y leaves that coordinate at 0, so an agent missing both yields
                // LatLng(0, 0); X goes into the latitude argument and Y into the longitude
                // argument.
                double posx = 0;
                double posy = 0;
                if (lstAgent.get(position).getX() != null) {
                    posx = Double.parseDouble(lstAgent.get(position).getX());
                }
                if (lstAgent.get(position).getY() != null) {
                    posy = Double.parseDouble(lstAgent.get(position).getY());
                }
                agentLocationBo = lstAgent.get(position);
                SharedData.getInstance().tempSalePointLocationForImageMap = new LatLng(posx, posy);
                // setText fires afterTextChanged, which clears isSearchBySelectList. The flag must
                // therefore be set true after this call, or the search button would treat the
                // phone number as typed input.
                edtSearch.setText(telephone);
                isSearchBySelectList = true;
                hideSoftKeyboard(AgentSearch.this);
            }
        });
        // Create listener

        edtSearch = findViewById(R.id.edtSearch);
        // Any edit, including setText calls made by the code itself, switches the search button to
        // the typed-phone path.
        edtSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                isSearchBySelectList = false;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Set an OnItemClickListener to the AutoCompleteTextView
        edtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int itemIndex, long id) {

            }
        });

        // If either check fails, a dialog is shown instead and isBranchLoaded stays false, so
        // onResume, which runs right after onCreate, retries the load.
        if (checkInternetLocation()) {
            isBranchLoaded = true;
            getListOfBranch();
        }
    }

    /**
     * Set once getListOfBranch has been started, so onCreate and onResume together trigger it only
     * once.
     */
    private boolean isBranchLoaded = false;

    /**
     * Index into listShowroom of the chosen showroom, or -1 when none is chosen. It is set by a
     * showroom click or by setUserShowRoom and reset to -1 when the province is cleared.
     */
    private int _indexProvince = -1;

    /**
     * Repeats the type 6 agent request for the remembered showroom after a radio change,
     * reapplying the showroom label and hiding its list as a fresh click would. With no showroom
     * chosen (-1) it does nothing.
     */
    void changeLocation() {
        if (_indexProvince >= 0) {
            try {
                String name = listShowroom.get(_indexProvince).getName();
                String districtCode = listShowroom.get(_indexProvince).getDistrict();
                textView_search_province_code.setText(name);
                textView_search_province_code.setTextColor(Color.BLACK);
                list_province_code.setVisibility(View.GONE);
                view_line_province_code.setVisibility(View.GONE);
                textView_province_code_selected.setText(name);

                //get agent location by district code
                ProfileDB okDbProfile = new ProfileDB(getApplicationContext());
                if (!okDbProfile.getAllProfileLst().isEmpty()) {
                    String user = okDbProfile.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                    String token = okDbProfile.getAllProfileLst().get(0).getToken();
                    new CallWSAsynTask().execute("6", user, token, province_search + districtCode);

                }
            } catch (Exception e) {
                Log.e("error: ", e.toString());
            }
            edtSearch.setText("");
        }
    }


    /**
     * Runs after onCreate and on each return, for example back from the sync screen. The local
     * phone map is rebuilt first. Then, only when GPS and internet are both available, the branch
     * load is retried if it never started and the sync prompt is checked once.
     */
    @Override
    public void onResume() {
        super.onResume();
        initSearchData();
        if (checkInternetLocation()) {
            if (!isBranchLoaded) {
                isBranchLoaded = true;
                getListOfBranch();
            }
            if (!isOnDialogSync) {
                isOnDialogSync = true;
                checkSyncAgentLocation();
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // Sets isCorrectPin before leaving, the same as onBackPressed.
            case R.id.btn_back:
                SharedData.getInstance().isCorrectPin = true;
                finish();
                break;
            case R.id.btn_search:
                // After any edit to the search field this path wins: a non-blank key is looked up
                // locally, and a blank key leaves the button doing nothing.
                if (!isSearchBySelectList) {
                    //search by key
                    String keySearch = edtSearch.getText().toString().trim();
                    if (keySearch.length() > 0) {
                        searchAgentLocal(keySearch);
                    }
                    break;
                }
                // List path: the province, showroom and agent labels must all be non-blank,
                // checked in that order so the first missing level is the one reported.
                if (!textView_province_selected.getText().toString().trim().equals("")) {
                    if (!textView_province_code_selected.getText().toString().trim().equals("")) {
                        if (!textView_sale_point_selected.getText().toString().trim().equals("")) {
                            if (agentLocationBo != null) {
                                // use data to perform search
                                SharedData.getInstance().agentLocationSearchText = textView_sale_point_selected.getText().toString().trim();
                                SharedData.getInstance().listAgentLocationSearch.clear();
                                SharedData.getInstance().listAgentLocationSearch.add(agentLocationBo);
                                finish();
                            } else {
                                showMessage(getString(R.string.err_no_agentLocation));
                            }
                        } else {
                            showMessage(getString(R.string.error_choose_agent));
                        }
                    } else
                        showMessage(getString(R.string.error_select_showroom));
                } else {
                    showMessage(getString(R.string.error_select_branch));
                }
                break;
            case R.id.btn_show_province:
                // For roles 2 and 3, getListOfBranch disables the province text, so this arrow
                // then does nothing.
                if (textView_search_province.isEnabled())
                    textView_search_province.performClick();
                break;
            case R.id.btn_show_province_code:
                // Role 3 users get their showroom fixed by setUserShowRoom, which also disables
                // the text view, so the arrow is ignored for them.
                if (checkUserRole() != 3) {
                    textView_search_province_code.performClick();
                }
                break;
            case R.id.textView_search_province:
                // Reopening the province list clears every level below it, including the cached
                // showrooms, the agents and _indexProvince, so no choice from the previous
                // province survives.
                list_province.setVisibility(View.VISIBLE);
                view_line_province.setVisibility(View.VISIBLE);
                list_province_code.setVisibility(View.GONE);
                textView_province_selected.setText("");
                textView_search_province.setText("");
                textView_province_code_selected.setText("");

                textView_search_province_code.setText("");
                view_line_province_code.setVisibility(View.GONE);
                list_sale_point.setVisibility(View.GONE);
                view_sale_point.setVisibility(View.GONE);
                textView_search_sale_point.setText("");
                textView_sale_point_selected.setText("");
                listShowroom.clear();
                lstAgent.clear();
                _indexProvince = -1;
                break;
            case R.id.textView_search_province_code:
                // Ignored until a type 2 response has filled listShowroom.
                if (listShowroom.isEmpty()) {
                    break;
                }
                // Opening the showroom list clears the agent level but keeps listShowroom and
                // _indexProvince, so changeLocation can still refetch.
                textView_province_code_selected.setText("");
                textView_search_province_code.setText("");
                list_province_code.setVisibility(View.VISIBLE);
                view_line_province_code.setVisibility(View.VISIBLE);
                list_sale_point.setVisibility(View.GONE);
                view_sale_point.setVisibility(View.GONE);
                textView_search_sale_point.setText("");
                textView_sale_point_selected.setText("");
                lstAgent.clear();
                break;
            case R.id.textView_search_sale_point:
                // Ignored until a type 6 response has filled lstAgent.
                if (lstAgent.isEmpty()) {
                    break;
                }
                list_sale_point.setVisibility(View.VISIBLE);
                view_sale_point.setVisibility(View.VISIBLE);
                textView_search_sale_point.setText("");
                textView_sale_point_selected.setText("");
                hideSoftKeyboard(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps isCorrectPin true when leaving through the system back key, matching btn_back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedData.getInstance().isCorrectPin = true;
    }


    /**
     * Dong bo dai ly
     *
     * @return true when a sync dialog was shown
     */
    public boolean checkSyncAgentLocation() {
        if (!isStartSync) {
            ProfileDB okDbProfile = new ProfileDB(this);
            String userName = "";
            if (!okDbProfile.getAllProfileLst().isEmpty()) {
                userName = okDbProfile.getAllProfileLst().get(0).getName();
            }
            String infoLogForBug = "";
            // These three bookkeeping keys live in the same preference store as the per-province
            // agent lists; initSearchData skips them by name.
            String lastSyncStatus = AgentSharedPreferenceUtil.getStringPreference(this, "KEY_LAST_SYNC_STATUS");
            String isChangeOnAccount = AgentSharedPreferenceUtil.getStringPreference(this, "KEY_CHANGE_ON_ACCOUNT");
            // An empty status means no sync has been recorded. The first-time prompt is shown, and
            // today's day is saved so the daily prompt does not also fire on the same day.
            if (lastSyncStatus.equals("")) { // truong hop dang nhap lan dau trong lan cai dat
                showSyncDialog(getString(R.string.dear) + " " + userName + "\n" + getString(R.string.confirm_sync_first_time), getString(R.string.sync), "");
                AgentSharedPreferenceUtil.setStringPreference(this, "KEY_LAST_SYNC_DAY", GetDateTime.getNumberDay());
                return true;
            } else if (isChangeOnAccount.equals("")) {
                showSyncDialog(getString(R.string.confirm_sync_change), getString(R.string.sync), "");
                return true;
            } else {
                try {
                    String dailySync = AgentSharedPreferenceUtil.getStringPreference(this, "KEY_LAST_SYNC_DAY");
                    infoLogForBug += "dailySync = " + dailySync;
                    String confirm_sync_update_message = getString(R.string.confirm_sync_update);
                    String timeNow = GetDateTime.getTime();
                    infoLogForBug += " timeNow = " + timeNow;
                    // The daily prompt fires only from hour 10 onward and only once per day. For a
                    // time such as 14:05 the hour is 14, and if the stored day differs from today,
                    // today is stored and the dialog is shown. A second check that day then finds
                    // the days equal and returns false. At 09:30 the hour is 9, so nothing
                    // happens.
                    if (timeNow != null && !timeNow.isEmpty()) {
                        String[] arrTime = timeNow.split(":");
                        int hour = Integer.parseInt(arrTime[0]);
                        if (hour >= 10) {
                            infoLogForBug += " hour = " + hour;
                            String currentDay = GetDateTime.getNumberDay();
                            if (!currentDay.equals(dailySync)) {
                                infoLogForBug += " currentDay = " + currentDay;
                                AgentSharedPreferenceUtil.setStringPreference(this, "KEY_LAST_SYNC_DAY", currentDay);
                                showSyncDialog(confirm_sync_update_message, getString(R.string.sync), getString(R.string.No));
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("error: ", e.toString());
                    new SaveBugLog().logBugByException(this, "PosManagement",
                            "syncSalePoint", e.toString() + infoLogForBug);
                }
            }
        }
        return false;
    }

    /**
     * Shows a non-cancelable prompt whose only visible button starts the sync. btn_no is hidden,
     * so noButton only sets a label that is never seen. The OK button does nothing until the GPS
     * and internet checks pass. It then sets isStartSync, closes the dialog and opens the sync
     * activity with FIRST_TIME.
     */
    public void showSyncDialog(String message, String okButton, String noButton) {
        DebugLog.d("AgentManagement", "showSyncDialog");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // set values for custom dialog components - text, image and button
        TextView text = dialog.findViewById(R.id.textView_message);
        text.setText(message);
        /** set dialog Butons Exit,No */
        Button btn_exit = dialog.findViewById(R.id.btn_exit);
        Button btn_no = dialog.findViewById(R.id.btn_no);
        btn_no.setVisibility(View.GONE);
        btn_exit.setText(okButton);
        btn_no.setText(noButton);

        btn_exit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (checkInternetLocation()) {
                    isStartSync = true;
                    dialog.dismiss();
                    AgentDataPrepareSync.startActivity(AgentSearch.this, "FIRST_TIME");
                }
            }
        });

        dialog.show();
    }

    /**
     * Loads all synced agents into a map keyed by msisdn.
     */
    private void initSearchData() {

        // A fresh map on each call, so agents no longer in storage also drop out of search.
        hashMapAgentLocation = new HashMap<>();

        // Every entry except the three bookkeeping keys is treated as a province key that holds a
        // stored agent list.
        Map<String, ?> allProvince = AgentSharedPreferenceUtil.getAll(this);
        if (allProvince != null) {
            for (Map.Entry province : allProvince.entrySet()) {
                String keyProvince = (String) province.getKey();

                if (keyProvince.equals("KEY_LAST_SYNC_STATUS") ||
                        keyProvince.equals("KEY_LAST_SYNC_DAY") ||
                        keyProvince.equals("KEY_CHANGE_ON_ACCOUNT")) {
                    continue;
                }

                List<AgentLocationBo> listAgent = AgentSharedPreferenceUtil.getListAgentByProvince(this, keyProvince);

                //put to map
                for (AgentLocationBo agent : listAgent) {
                    // Agents sharing an msisdn overwrite one another, so the map keeps one agent
                    // per number; which one remains depends on HashMap iteration order.
                    String msisdn = agent.getMsisdn();
                    hashMapAgentLocation.put(msisdn, agent);
                }
            }
        }
    }

    /**
     * Looks up a typed phone number among synced agents. The input is normalised first, e.g.
     * 012345678 becomes 85512345678, and then used as a map key. A hit fills SharedData exactly as
     * the list path does and closes the screen; a miss shows a message and keeps the screen open.
     */
    private void searchAgentLocal(String key) {
        // An empty map means nothing has been synced, which is reported separately from a simple
        // miss.
        if (hashMapAgentLocation == null || hashMapAgentLocation.size() == 0) {
            new MessageDailog(this, "Not have agent data, please try again!").show();
            return;
        }
        key = validatePhoneNumber(key);

        Log.d("AgentSearch", "phone: " + key);

        // The match is exact on the normalised string, so partial numbers find nothing.
        AgentLocationBo agentLocationBo = hashMapAgentLocation.get(key);
        if (agentLocationBo != null) {
            String agentMsisdn = agentLocationBo.getMsisdn();
            String agentName = agentLocationBo.getName();

            if (agentMsisdn.equalsIgnoreCase(key)) {
                SharedData.getInstance().agentLocationSearchText = agentName + " | " + agentMsisdn;
                SharedData.getInstance().listAgentLocationSearch.clear();
                SharedData.getInstance().listAgentLocationSearch.add(agentLocationBo);
                finish();
            }
        } else {
            new MessageDailog(this, "Search no match found!").show();
        }
    }

    /**
     * API lay du lieu ra listView
     */

    public void getListOfBranch() {
        // Role 1 gets the locally stored province table as its list and asks the gateway for
        // provinces (type 1) only when that table is empty. Roles 2 and 3 skip the province list,
        // lock the province to the profile's own and request its showrooms (type 2) at once. Role
        // 0 leaves the lists empty. Exceptions are only logged.
        try {
            ProfileDB okDbProfile = new ProfileDB(getApplicationContext());
            String user = "";
            String token = "";
            if (!okDbProfile.getAllProfileLst().isEmpty()) {
                user = okDbProfile.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                token = okDbProfile.getAllProfileLst().get(0).getToken();
            }
            String userProvince = okDbProfile.getAllProfileLst().get(0).getProvince();
            String districtCode = okDbProfile.getAllProfileLst().get(0).getDistrict();
            ProvinceDB provinceDB = new ProvinceDB(getApplicationContext());
            String provinceShow = provinceDB.getProvinceByProvinceCode(userProvince);
            // Replaces listProvinceShow with the local table, discarding any earlier rows.
            listProvinceShow = provinceDB.getAllProvince();
            switch (checkUserRole()) {
                case 0:
                    break;
                case 1:
                    if (listProvinceShow != null && listProvinceShow.size() > 0) {
                        StationSearchListAdapter stationSearchListAdapter = new StationSearchListAdapter(getApplicationContext(),
                                R.layout.station_search_list_adapter,
                                listProvinceShow);
                        list_province.setAdapter(stationSearchListAdapter);
                    } else {
                        new CallWSAsynTask().execute("1", user, token);
                    }
                    break;
                case 2:
                    // Role 2 sets province_search here; role 3 gets it from setUserShowRoom after
                    // its showrooms arrive.
                    textView_province_selected.setText(provinceShow);
                    textView_search_province.setText(provinceShow);
                    list_province.setVisibility(View.GONE);
                    view_line_province.setVisibility(View.GONE);
                    textView_search_province.setEnabled(false);
                    province_search = userProvince;
                    new CallWSAsynTask().execute("2", user, token, userProvince);
                    break;
                case 3:
                    new CallWSAsynTask().execute("2", user, token, userProvince);
                    textView_province_selected.setText(provinceShow);
                    textView_search_province.setText(provinceShow);
                    list_province.setVisibility(View.GONE);
                    view_line_province.setVisibility(View.GONE);
                    textView_search_province.setEnabled(false);
                    break;
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    /**
     * Used for role 3 once showrooms have loaded. In the background it reads the profile's
     * province and district, finds the first showroom whose district matches and remembers its
     * index. On the UI thread it then shows that showroom, disables its picker and requests its
     * agents (type 6). With no match the label stays empty, but the request still goes out with
     * the profile's district.
     */
    public synchronized void setUserShowRoom() {

        new AsyncTask<Void, Void, Void>() {
            String user_name = "";
            String token = "";
            String user_showroom = "";
            String districtCode = "";

            @Override
            protected Void doInBackground(Void... params) {
                // get user info
                ProfileDB okDbProfile = new ProfileDB(getApplicationContext());
                if (!okDbProfile.getAllProfileLst().isEmpty()) {
                    user_name = okDbProfile.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                    province_search = okDbProfile.getAllProfileLst().get(0).getProvince();
                    token = okDbProfile.getAllProfileLst().get(0).getToken();

                }
                districtCode = okDbProfile.getAllProfileLst().get(0).getDistrict();
                try {
                    for (int i = 0; i < listShowroom.size(); i++) {
                        if (listShowroom.get(i).getDistrict().equals(districtCode)) {
                            user_showroom = listShowroom.get(i).getName();
                            _indexProvince = i;
                            break;
                        }
                    }
                } catch (NullPointerException e) {
                    DebugLog.d(e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void errorList) {
                super.onPostExecute(errorList);
                // show the user's showroom and get its agents
                textView_province_code_selected.setText(user_showroom);
                textView_search_province_code.setText(user_showroom);
                list_province_code.setVisibility(View.GONE);
                textView_search_province_code.setEnabled(false);
                new CallWSAsynTask().execute("6", user_name, token, province_search + districtCode);
            }
        }.execute();
    }

    /**
     * Runs one gateway call per instance. params[0] is the type code, params[1] the user,
     * params[2] the token and params[3] the type-specific argument.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be dismissed by the user, so the screen stays blocked
            // until onPostExecute closes it.
            progressDialog = ProgressDialog.show(AgentSearch.this, "", getResources().getString(R.string.getting_data_progress_title));
            progressDialog.setCancelable(false);
        }

        // type = 1 = lay danh sach tinh
        @Override
        protected Integer doInBackground(String... params) {
            // The returned status is multiplied by the type code so one integer carries both. With
            // a status of 1 the result equals the type: 1 × 6 = 6 selects case 6 in onPostExecute.
            // A status of 0 gives 0 and takes the connection-error branch, and an exception before
            // any assignment also leaves 0.
            int checkWS = 0;
            try {

                switch (Integer.parseInt(params[0])) {
                    case 1: // getListOfBranch
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        checkWS = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "getListOfBranch", "ViewImageSearch", params[2], "getListOfBranch");
                        checkWS = checkWS * Integer.parseInt(params[0]);
                        break;
                    case 2: // getListOfShowroom
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("province", params[3]);
                        checkWS = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "getListOfShowroomByBranch", "ViewImageSearch", params[2],
                                "getListOfBranch");
                        checkWS = checkWS * Integer.parseInt(params[0]);
                        break;
                    case 5: // getListImageLocation
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("salePointId", params[3]);
                        // Only this call passes an extra info string to the logging variant of the
                        // send.
                        String info = "username:" + params[1] + ",token:" + params[2] + ",salePointId:" + params[3];
                        checkWS = req.sendRequestWSLog1(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "getListImageLocation", "ViewImageSearch", params[2], "onClick: btn_search", info);
                        checkWS = checkWS * Integer.parseInt(params[0]);
                        break;
                    case 6: // getAgentByStationCode
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("distict", params[3]);
                        // Sent as the text true or false, read from the radio when the request
                        // runs.
                        req.addParam("havelocation", String.valueOf(radio_have_location.isChecked()));
                        checkWS = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "getAgentByStationCode", "ViewImageSearch", params[2], "doInBackground");
                        checkWS = checkWS * Integer.parseInt(params[0]);
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return checkWS;
        }

        @Override
        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);
            progressDialog.dismiss();

            if (result > 0) {

                String errorCodeGW = req.getErrorCodeGW();
                String errorCode = req.getErrorCode();
                String messCode = req.getMessageCode();
                GetServiceString gst = new GetServiceString();
                // messCode is turned into display text once, and every error branch below shares
                // it.
                String messMoPost = gst.getMessage(getApplicationContext(), messCode);

                switch (result) {
                    case 1:// getListOfBranch
                        if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                            // Each area is converted into a Province and appended to
                            // listProvinceShow, the list the province adapter and its click
                            // handler use.
                            ArrayList<Area> _entries = (ArrayList<Area>) req.parseXMLToListObject("area", Area.class);
                            if (!_entries.isEmpty()) {
                                listProvince = new ArrayList<>();
                                listProvince = _entries;
                                if (listProvince != null && listProvince.size() > 0) {
                                    for (Area area : listProvince) {
                                        Province province = new Province();
                                        province.setProvince_code(area.getProvince());
                                        province.setProvince_name(area.getName());
                                        listProvinceShow.add(province);
                                    }
                                    StationSearchListAdapter stationSearchListAdapter = new StationSearchListAdapter(getApplicationContext(),
                                            R.layout.station_search_list_adapter,
                                            listProvinceShow);
                                    list_province.setAdapter(stationSearchListAdapter);
                                }
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                                showMessage(getResources().getString(R.string.data_not_found));
                            }
                        } else {
                            progressDialog.dismiss();
                            // An expired token sends the user to the PIN or login screen instead
                            // of showing the message.
                            if (messCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                showMessage(messMoPost);
                            }
                        }
                        break;
                    case 2:// getListOfShowroomByBranch
                        if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                            ArrayList<Area> _entries = (ArrayList<Area>) req.parseXMLToListObject("area", Area.class);
                            if (!_entries.isEmpty()) {
                                // The new list replaces listShowroom, and the picker is reset to
                                // its hint so no earlier showroom appears chosen.
                                listShowroom = new ArrayList<>();
                                listShowroom = _entries;

                                ShowroomListAdapter showroomListAdapter = new ShowroomListAdapter(getApplicationContext(),
                                        R.layout.station_search_list_adapter,
                                        listShowroom);
                                list_province_code.setAdapter(showroomListAdapter);
                                textView_search_province_code.setText(getResources().getString(R.string.select_district));
                                textView_search_province_code.setTextColor(getResources().getColor(R.color.hint_text));
                                // Role 3 users do not choose a showroom; setUserShowRoom picks
                                // theirs from the profile.
                                if (checkUserRole() == 3) {
                                    progressDialog.dismiss();
                                    setUserShowRoom();
                                }
                            } else {
                                progressDialog.dismiss();
                                showMessage(getResources().getString(R.string.data_not_found));
                            }

                        } else {
                            progressDialog.dismiss();
                            if (messCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                showMessage(messMoPost);
                            }
                        }
                        break;
                    case 5: // getListImageLocation
                        if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                            ArrayList<GetListImageLocationResponse> _entries = (ArrayList<GetListImageLocationResponse>) req.parseXMLToListObject("return", GetListImageLocationResponse.class);
                            if (!_entries.isEmpty()) {
                                // Only the first response element's images are used; they are
                                // stored in SharedData before the map screen opens.
                                List<Image> listImage = _entries.get(0).getImage();
                                SharedData.getInstance().tempListImage.clear();
                                SharedData.getInstance().tempListImage = listImage;
                                Intent viewOnMap = new Intent(getApplicationContext(), ViewOnMapManagement.class);
                                startActivity(viewOnMap);
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                                showMessage(messMoPost);
                            }
                        } else {
                            progressDialog.dismiss();
                            // When the message code has no text, the raw gateway error code is
                            // shown instead.
                            if (messMoPost != null) {
                                if (messCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    showMessage(messMoPost);
                                }
                            } else {
                                showMessage(getString(R.string.error_gateWay) + errorCodeGW);
                            }
                        }
                        break;
                    case 6: // getAgentByStationCode
                        if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                            // Unlike the other calls, agents are parsed from listLocation
                            // elements.
                            ArrayList<AgentLocationBo> _entries = (ArrayList<AgentLocationBo>) req.parseXMLToListObject("listLocation", AgentLocationBo.class);
                            if (_entries != null && !_entries.isEmpty()) {
                                Log.d("listLocation", "listLocation" + _entries.size());
                                lstAgent = _entries;

                                AgentListAdapter agentListAdapter = new AgentListAdapter(getApplicationContext(), R.layout.agent_search_list_adapter, lstAgent);
                                list_sale_point.setAdapter(agentListAdapter);

                                textView_search_sale_point.setText(getResources().getString(R.string.select_agent));
                                textView_search_sale_point.setTextColor(getResources().getColor(R.color.hint_text));
                            } else {
                                showMessage(getString(R.string.no_data_found));
                                list_sale_point.setAdapter(new AgentListAdapter(getApplicationContext(),
                                        R.layout.agent_search_list_adapter, new ArrayList<AgentLocationBo>()));
                                textView_search_sale_point.setText(getResources().getString(R.string.no_data_found));
                                textView_search_sale_point.setTextColor(getResources().getColor(R.color.hint_text));
                            }

                        } else {
                            progressDialog.dismiss();
                            if (messMoPost != null) {
                                if (messCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    showMessage(messMoPost);
                                }
                            } else {
                                showMessage(getString(R.string.error_gateWay) + errorCodeGW);
                            }
                            // An error blanks the agent list the same way an empty result does.
                            AgentListAdapter agentListAdapter = new AgentListAdapter(getApplicationContext(),
                                    R.layout.agent_search_list_adapter, new ArrayList<AgentLocationBo>());
                            list_sale_point.setAdapter(agentListAdapter);
                            textView_search_sale_point.setText(getResources().getString(R.string.no_data_found));
                            textView_search_sale_point.setTextColor(getResources().getColor(R.color.hint_text));
                        }
                        break;

                }
            } else {
                // A result of 0 or less means no usable status came back. Connectivity is checked
                // again only to choose between the no-internet message and the server-refused
                // message.
                progressDialog.dismiss();
                isInternetPresent = cd.isConnectingToInternet();
                String errMess = !isInternetPresent ? getResources().getString(R.string.internet_connection_failed) : getResources().getString(R.string.request_denied_from_server);
                MessageDailog messageDailog = new MessageDailog(AgentSearch.this, errMess);
                messageDailog.show();
            }
        }
    }


    public void showMessage(String mess) {
        Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses the first profile's shop type as an integer role, or returns 0 without a profile;
     * getListOfBranch, the showroom arrow and the showroom response all branch on it.
     */
    public int checkUserRole() {
        ProfileDB okDbProfile = new ProfileDB(getApplicationContext());
        if (!okDbProfile.getAllProfileLst().isEmpty()) {
            String shop_role = okDbProfile.getAllProfileLst().get(0).getShopType();
            return (Integer.parseInt(shop_role));
        }
        return 0;
    }

    /**
     * Called when the gateway reports an invalid token. A stored PIN, decrypted when non-empty,
     * routes to the PIN screen, and an empty one routes to login. Either way this screen finishes.
     */
    public void checkTimeout() {
        try {
            AccountDB okAccountDB = new AccountDB(getBaseContext());
            String pass = okAccountDB.getPin();
            pass = !pass.equals("") ? PassTranformer.decrypt(pass) : pass;

            if (!pass.equals("")) {
                Intent intent = new Intent(getApplicationContext(), Pin.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);
                finish();
            }

        } catch (Exception e) {
            Log.e("MainActivity", e.toString());
        }
    }

    /**
     * Short-circuits, so the internet check and its dialog run only once GPS is on; at most one of
     * the two dialogs appears per call.
     */
    public boolean checkInternetLocation() {
        if (location_Detection()) {
            if (internet_Detection()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false and shows a blocking dialog when GPS is off. Setup opens the system location
     * settings. Skip re-runs this check, so the dialog reappears until GPS is turned on.
     * isOnDailog stops a second copy while one is open.
     */
    public boolean location_Detection() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;

        try {
            // If this query throws, GPS is treated as off.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!gps_enabled) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            /** set dialog Butons Setup,Skip */
            Button btn_setup = dialog.findViewById(R.id.btn_setup);
            Button btn_skip = dialog.findViewById(R.id.btn_skip);
            btn_setup.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    AgentSearch.this.startActivity(intent);
                }
            });
            btn_skip.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    location_Detection();
                }
            });
            if (!isOnDailog) {
                dialog.show();
                isOnDailog = true;
            }
            return false;
        }
        return true;
    }

    /**
     * Follows the same pattern for connectivity, except that Setup only re-checks and Skip closes
     * every activity in the task through finishAffinity. Returns true only when connected;
     * exceptions are logged and yield false.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                /** set dialog Butons Setup,Skip */
                Button btn_setup = dialog.findViewById(R.id.btn_setup);
                Button btn_skip = dialog.findViewById(R.id.btn_skip);
                btn_setup.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        isOnDailog = false;
                        dialog.dismiss();
                        internet_Detection();
                    }
                });
                btn_skip.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        isOnDailog = false;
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
     * Requests the image locations of one sale point (type 5); case 5 then opens
     * ViewOnMapManagement. Nothing is sent without a stored profile.
     */
    public void getSalePoint(String salePointId) {
        ProfileDB okDbProfile = new ProfileDB(getApplicationContext());
        if (!okDbProfile.getAllProfileLst().isEmpty()) {
            String user = okDbProfile.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            String token = okDbProfile.getAllProfileLst().get(0).getToken();
            new CallWSAsynTask().execute("5", user, token, salePointId);
        }
    }

    /**
     * Normalises a phone number to the 855-prefixed form that searchAgentLocal looks up.
     * +85512345678 and 0085512345678 both become 85512345678. 012345678 becomes 85512345678, and
     * 12345678 gains the prefix to become 85512345678 too. At most one of the three leading forms
     * is stripped, so 00123 becomes 123 and then 855123.
     */
    public String validatePhoneNumber(String msisdn) {
        if (msisdn.startsWith("+")) {
            msisdn = msisdn.substring(1);
        } else if (msisdn.startsWith("00")) {
            msisdn = msisdn.substring(2);
        } else if (msisdn.startsWith("0")) {
            msisdn = "855" + msisdn.substring(1);
        }

        // add the country code when it is missing
        if (!msisdn.startsWith("855")) {
            msisdn = "855" + msisdn;
        }

        return msisdn;
    }

    /**
     * Uses the decor view's window token, so it works whichever view has focus; context must be an
     * Activity because of the cast.
     */
    public void hideSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        View view = ((Activity) context).getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
