/*
 * Lets the user pick search criteria for competitor agents (branch, district, competitor and agent
 * type), or type a contact for a quick search, and returns those criteria to the caller through
 * setResult, but only when the local CompetitorDB holds at least one match. onCreate shows a
 * blocking progress dialog and builds the UI. initUI ends with checkInternetLocation; once GPS and
 * connectivity pass, that runs initListProvince, which loads provinces from ProvinceDB and starts
 * CallWSAsynTask requests keyed "1" for agent types, "2" for the districts of a branch and "3" for
 * competitors. onPostExecute fills the matching list and adapter, and the dropdown headers in
 * onClick then show or hide those lists. The role from checkUserRole decides which dropdowns are
 * locked and preselected, and an invalid-token reply sends the user through checkTimeout to the
 * Pin or Login screen.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.Utils.Utils;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.bean.Competitor;
import com.alnerix.mStation.bean.CompetitorAgentType;
import com.alnerix.mStation.customAdapter.CompetitorAdapter;
import com.alnerix.mStation.customAdapter.CompetitorAgentTypeAdapter;
import com.alnerix.mStation.customAdapter.ShowroomListAdapter;
import com.alnerix.mStation.customAdapter.StationSearchListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.CompetitorDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.DebugLog;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.Area;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Activity that is also the click listener for the dropdown headers, both search buttons and the
 * back button; the selection fields below are the state that onClick validates before returning a
 * result.
 */
public class SearchCompetitorAgent extends Activity implements View.OnClickListener {
    public static Activity act;
    private TextView textView_search_branch, textView_search_district, textView_competitor, textView_kind_of_agent_province;
    private EditText textView_search_agent_name, edtSearch;
    private LinearLayout lnCompetitor, lnBranch, btn_back, lnDistrict, lnAgentType, lnQuickSearch;
    private Button btnSearch;
    private StationSearchListAdapter stationSearchListAdapter;
    private CompetitorAdapter competitorAdapter;
    private CompetitorAgentTypeAdapter competitorAgentTypeAdapter;
    private ShowroomListAdapter districtAdapter;
    /**
     * Kept in a field because onPostExecute case 2 reads the profile's shop code from it for role
     * 3 preselection.
     */
    ProfileDB db;
    /**
     * Each list is the exact list handed to its adapter, so the item click listeners can index it
     * by the clicked position; replacing a list always comes with a new adapter.
     */
    List<Province> provinces;
    List<Competitor> competitors;
    List<CompetitorAgentType> competitorAgentTypes;
    List<Area> districts;
    List<Profile> profile;
    private ListView list_branch, list_district, list_competitor, list_kind_of_agent;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Stays null until a competitor is picked; the search button treats null as "not selected".
     */
    private Long competitorId;
    /**
     * Empty strings mean "not chosen"; the search button checks them with TextUtils.isEmpty,
     * except name, which may stay empty.
     */
    private String name = "";
    private String branchCode = "";
    private String districtCode = "";
    private String type = "";
    private ProgressDialog progressDialog;
    /**
     * Set when the user leaves for the location settings screen, so that onResume reruns the whole
     * check once on return.
     */
    private boolean pendingLocationCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown before the layout exists and not cancelable, so the screen stays blocked until a
        // CallWSAsynTask result dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_competitor);
        // Created before initUI because initUI ends in checkInternetLocation, which reads cd in
        // internet_Detection.
        cd = new ConnectionDetector(getApplicationContext());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initUI();
    }

    private void initUI() {
        textView_search_district = findViewById(R.id.textView_search_district);
        textView_search_branch = findViewById(R.id.textView_search_branch);
        textView_search_agent_name = findViewById(R.id.textView_search_agent_name);
        edtSearch = findViewById(R.id.edtSearch);
        textView_competitor = findViewById(R.id.textView_competitor);
        textView_kind_of_agent_province = findViewById(R.id.textView_kind_of_agent_province);
        lnAgentType = findViewById(R.id.lnAgentType);
        list_kind_of_agent = findViewById(R.id.list_kind_of_agent);
        lnBranch = findViewById(R.id.lnBranch);
        list_branch = findViewById(R.id.list_branch);
        lnDistrict = findViewById(R.id.lnDistrict);
        list_district = findViewById(R.id.list_district);
        list_competitor = findViewById(R.id.list_competitor);
        lnCompetitor = findViewById(R.id.lnCompetitor);
        btn_back = findViewById(R.id.btn_back);
        lnQuickSearch = findViewById(R.id.lnQuickSearch);

        lnCompetitor.setOnClickListener(this);
        btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        lnQuickSearch.setOnClickListener(this);
        // The parent is stopped from stealing the gesture so the nested list can scroll; returning
        // false leaves the event to the ListView, so its own scrolling and item clicks still work.
        list_kind_of_agent.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Shows the chosen type's name, collapses the list and stores its code in type, which the
        // search button requires.
        list_kind_of_agent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                textView_kind_of_agent_province.setText(competitorAgentTypes.get(position).getName());
                list_kind_of_agent.setVisibility(View.GONE);
                type = competitorAgentTypes.get(position).getCode();
            }
        });
        list_competitor.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Stores the competitor's id; competitorId becoming non-null is what lets the competitor
        // check in onClick pass.
        list_competitor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                textView_competitor.setText(competitors.get(position).getName());
                list_competitor.setVisibility(View.GONE);
                competitorId = competitors.get(position).getId();
            }
        });
        list_district.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        list_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The label joins both fields, e.g. name "SR01" and district "North" show as "SR01
                // : North".
                textView_search_district
                        .setText(districts.get(position).getName() + " : " + districts.get(position).getDistrict());
                list_district.setVisibility(View.GONE);
                // districtCode takes getName, the same field that role 3 preselection compares
                // with the profile's shop code in onPostExecute.
                districtCode = districts.get(position).getName();
            }
        });
        lnBranch.setOnClickListener(this);
        lnDistrict.setOnClickListener(this);
        lnAgentType.setOnClickListener(this);
        // Runs last so every view and listener is bound before data can arrive; isFirst true makes
        // internet_Detection call initListProvince once connected.
        checkInternetLocation(true);

    }

    /********************************** InitList Province ************************************/
    private void initListProvince() {
        // Stored in the db field for later use by onPostExecute.
        db = new ProfileDB(this);
        profile = db.getAllProfileLst();
        // The competitor list ("3") is requested only when a profile exists; params are staff
        // code, token and language.
        if (!profile.isEmpty()) {
            String usr = profile.get(0).getStaffCode();
            String token = profile.get(0).getToken();
            String language = Utils.getCurrentLanguage(this);
            new CallWSAsynTask(SearchCompetitorAgent.this).execute("3", usr, token, language);
        }
        // Provinces come from the local database and go straight into the branch adapter, so
        // positions in list_branch index provinces.
        ProvinceDB provincetDB = new ProvinceDB(this.getApplicationContext());
        provinces = provincetDB.getAllProvince();
        stationSearchListAdapter = new StationSearchListAdapter(this.getApplicationContext(), R.layout.station_search_list_adapter, provinces);
        list_branch.setAdapter(stationSearchListAdapter);
        // The profile's province code; roles 2 and 3 use it as their fixed branch, and nameBranch
        // is its display name.
        String branch = db.getAllProfileLst().get(0).getProvince();
        ProvinceDB p = new ProvinceDB(this.getApplicationContext());
        String nameBranch = p.getProvinceByProvinceCode(branch);
        String usr = profile.get(0).getStaffCode();
        String token = profile.get(0).getToken();
        String language = Utils.getCurrentLanguage(this.getApplicationContext());
        // Request "1" loads agent types. Each new CallWSAsynTask re-shows the progress dialog if
        // it was dismissed.
        new CallWSAsynTask(this.getApplicationContext()).execute("1", usr, token, language);

        // Role comes from the profile's shop type. 1 may choose any branch; 2 is locked to its own
        // branch but may choose a district; 3 is locked to both, with its district filled in when
        // the district reply arrives. Any other value, including 0 when there is no profile,
        // leaves the defaults.
        int role = checkUserRole();
        switch (role) {
            case 1:
                lnBranch.setEnabled(true);
                textView_search_branch.setEnabled(true);
                break;
            case 2:
                lnBranch.setEnabled(false);
                lnDistrict.setEnabled(true);
                textView_search_branch.setEnabled(false);
                textView_search_district.setEnabled(true);
                // Role 2 fixes branchCode to the profile's branch, clears any earlier district
                // choice and requests that branch's districts with the branch code as shopId.
                textView_search_branch.setText(nameBranch);
                if (districts != null && !districts.isEmpty())
                    districts.clear();
                textView_search_district.setText("");
                districtCode = "";
                branchCode = branch;
                list_branch.setVisibility(View.GONE);
                new CallWSAsynTask(this.getApplicationContext()).execute("2", usr, token, branch);
                break;
            case 3:
                lnBranch.setEnabled(false);
                lnDistrict.setEnabled(false);
                textView_search_branch.setEnabled(false);
                textView_search_district.setEnabled(false);
                // Same as role 2, except that the district header is also disabled; onPostExecute
                // case 2 then selects the district whose name equals the shop code.
                textView_search_branch.setText(nameBranch);
                if (districts != null && !districts.isEmpty())
                    districts.clear();
                textView_search_district.setText("");
                districtCode = "";
                branchCode = branch;
                list_branch.setVisibility(View.GONE);
                new CallWSAsynTask(this.getApplicationContext()).execute("2", usr, token, branch);
                break;
            default:
                break;
        }

        list_branch.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Picking a branch clears the district label, code and list, because they belonged to the
        // previous branch, then requests the new branch's districts.
        list_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                textView_search_branch.setText(provinces.get(position).getProvince_name());
                if (districts != null && !districts.isEmpty())
                    districts.clear();
                textView_search_district.setText("");
                districtCode = "";
                branchCode = provinces.get(position).getProvince_code();
                list_branch.setVisibility(View.GONE);
                String usr = profile.get(0).getStaffCode();
                String token = profile.get(0).getToken();
                Utils.getCurrentLanguage(getApplicationContext());
                // The province code is sent as the shopId parameter of request "2".
                new CallWSAsynTask(getApplicationContext()).execute("2", usr, token, provinces.get(position).getProvince_code());
            }
        });

    }

    /**************************
     * onResume
     ***********************************/
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before rechecking, so later resumes don't reopen the dialogs.
        if (pendingLocationCheck) {
            pendingLocationCheck = false;
            checkInternetLocation(true);
        }
    }

    /**************************
     * onDestroy
     **************************************/
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**************************
     * onBackPressed
     ********************************************/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**************************
     * onStop
     ********************************************/
    @Override
    protected void onStop() {
        super.onStop();
    }

    /***************
     * onCLick
     ******************************************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btnSearch:
                // The agent name is optional and is passed on even when empty.
                name = textView_search_agent_name.getText().toString();
                // Checks run in order branch, district, competitor, type, and only the first
                // missing one is reported.
                if (TextUtils.isEmpty(branchCode)) {
                    showErrorInput(getString(R.string.alert_error_select_branch_competitor), getString(R.string.ok), "");
                } else if (TextUtils.isEmpty(districtCode)) {
                    showErrorInput(getString(R.string.alert_error_select_showroom_competitor1), getString(R.string.ok), "");
                } else if (competitorId == null) {
                    showErrorInput(getString(R.string.alert_error_select_competitor), getString(R.string.ok), "");
                } else if (TextUtils.isEmpty(type)) {
                    showErrorInput(getString(R.string.alert_error_select_type_competitor), getString(R.string.ok), "");
                } else {
                    // The local database is queried only to confirm at least one match exists; the
                    // caller receives the criteria, not the matching rows.
                    if (new CompetitorDB(getApplicationContext()).searchCompetitorAgentBytId(competitorId, branchCode, districtCode, name, type).isEmpty()) {
                        showMessage(getString(R.string.search_competitor_empty));
                    } else {
                        // The caller reads the criteria back under these extra keys.
                        Intent intent = new Intent();
                        intent.putExtra("BRANCH_CODE", branchCode);
                        intent.putExtra("DISTRICT_CODE", districtCode);
                        intent.putExtra("COMPETITOR_ID", competitorId);
                        intent.putExtra("AGENT_NAME", name);
                        intent.putExtra("AGENT_TYPE", type);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            case R.id.lnQuickSearch:
                // Trimmed so that input made only of spaces counts as empty.
                String contact = edtSearch.getText().toString().trim();
                if (TextUtils.isEmpty(contact)) {
                    showMessage(getString(R.string.search_competitor_err));
                } else {
                    // As with the full search, the caller gets only the contact, and only when
                    // CompetitorDB finds a match for it.
                    if (new CompetitorDB(getApplicationContext()).getCompetitorAgentBytContact(contact).isEmpty()) {
                        showMessage(getString(R.string.search_competitor_empty));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("CONTACT", contact);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            case R.id.lnCompetitor:
                // A header opens its list only when data has loaded and the list is hidden;
                // otherwise it hides it. A tap before the reply arrives therefore changes nothing
                // visible.
                if (competitors != null && !competitors.isEmpty() && list_competitor.getVisibility() == View.GONE) {
                    list_competitor.setVisibility(View.VISIBLE);
                } else {
                    list_competitor.setVisibility(View.GONE);
                }
                break;
            case R.id.lnBranch:
                if (provinces != null && !provinces.isEmpty() && list_branch.getVisibility() == View.GONE) {
                    list_branch.setVisibility(View.VISIBLE);
                } else {
                    list_branch.setVisibility(View.GONE);
                }
                break;
            case R.id.lnDistrict:
                if (districts != null && !districts.isEmpty() && list_district.getVisibility() == View.GONE) {
                    list_district.setVisibility(View.VISIBLE);
                } else {
                    list_district.setVisibility(View.GONE);
                }
                break;
            case R.id.lnAgentType:
                if (competitorAgentTypes != null && !competitorAgentTypes.isEmpty() && list_kind_of_agent.getVisibility() == View.GONE) {
                    list_kind_of_agent.setVisibility(View.VISIBLE);
                } else {
                    list_kind_of_agent.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /*************************************
     * CallWSAsynTask
     ***********************************/
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private Context context;
        private RequestGatewayStationManagementWS req;

        /**
         * Runs on the calling thread, so creating a task reopens the shared progress dialog when
         * it is not already showing.
         */
        CallWSAsynTask(Context context) {
            this.context = context;
            // One request object per task holds both the parameters and the reply; onPostExecute
            // reads error codes and parses lists from this same instance.
            req = new RequestGatewayStationManagementWS(context);
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {

                } else {
                    progressDialog.show();
                }
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            int returnValue = 0;
            int type = Integer.parseInt(params[0]);
            try {
                switch (type) {
                    case 1:
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        // For example, a send result of 1 with code 1 yields 1 and routes to the
                        // agent-type branch; a result of 0 yields 0, which onPostExecute handles
                        // as a denied request.
                        returnValue = req.sendRequestWSLog(
                                context,
                                "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "wsGetAgentTypes", "DetailCompetitorActivity", params[2], "doInBackground");
                        returnValue = returnValue * type;
                        break;
                    case 2:
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("shopId", params[3]);
                        returnValue = req.sendRequestWSLog(
                                context,
                                "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListShopShowRoom", "DetailCompetitorActivity", params[2], "doInBackground");
                        returnValue = returnValue * type;
                        break;
                    case 3:
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        returnValue = req.sendRequestWSLog(
                                context,
                                "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListCompetitor", "DetailCompetitorActivity", params[2], "doInBackground");
                        returnValue = returnValue * type;
                        break;
                    // An unknown code gives a negative value, which onPostExecute treats as
                    // denied.
                    default:
                        returnValue = -1 * type;
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return returnValue;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // Error codes and the localized message are read before the switch so every case's
                // failure branch can use them.
                if (result > 0) {
                    String errorGW = req.getErrorCodeGW();
                    String error = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    GetServiceString serviceString = new GetServiceString();
                    String message = serviceString.getMessage(SearchCompetitorAgent.this,
                            messageCode);
                    switch (result) {
                        case 1:
                            // Success needs both the gateway code and the service code to be "0";
                            // an invalid-token message code ends the session through checkTimeout,
                            // and any other failure shows the message in a dialog.
                            if (errorGW.equals("0") && error.equals("0")) {
                                // Replacing the field together with a new adapter keeps item click
                                // positions aligned with the displayed list.
                                competitorAgentTypes = req.parseXMLToListObject("competitorAgentType", CompetitorAgentType.class);
                                competitorAgentTypeAdapter = new CompetitorAgentTypeAdapter(getApplicationContext(), R.layout.station_search_list_adapter, competitorAgentTypes);
                                list_kind_of_agent.setAdapter(competitorAgentTypeAdapter);
                            } else {
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    new MessageDailog(SearchCompetitorAgent.this, message).show();
                                }
                            }
                            progressDialog.dismiss();
                            break;
                        case 2:
                            if (errorGW.equals("0") && error.equals("0")) {
                                // The new district list replaces the old one, and the adapter is
                                // rebuilt over it.
                                districts = req.parseXMLToListObject("area", Area.class);
                                districtAdapter = new ShowroomListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, districts);
                                list_district.setAdapter(districtAdapter);
                                // For role 3 the first district whose name equals the profile's
                                // shop code is selected. If none matches, districtCode stays empty
                                // and the locked header leaves no way to pick one, so the search
                                // reports a missing district.
                                if (checkUserRole() == 3) {
                                    List<Profile> profileList = db.getAllProfileLst();
                                    String shopCode = profileList.get(0).getShopCode();
                                    try {
                                        for (int i = 0; i < districts.size(); i++) {
                                            if (districts.get(i).getName()
                                                    .equals(shopCode)) {
                                                textView_search_district.setText(districts.get(i).getName() + " : " + districts.get(i).getDistrict());
                                                list_district.setVisibility(View.GONE);
                                                districtCode = districts.get(i).getName();
                                                break;
                                            }
                                        }
                                    } catch (NullPointerException ex) {
                                        DebugLog.d(ex.getMessage());
                                    }
                                }
                            } else {
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    new MessageDailog(SearchCompetitorAgent.this, message).show();
                                }
                            }
                            progressDialog.dismiss();
                            break;
                        case 3:
                            if (errorGW.equals("0") && error.equals("0")) {
                                // Fills the competitor dropdown that lnCompetitor toggles.
                                competitors = req.parseXMLToListObject("competitor", Competitor.class);
                                competitorAdapter = new CompetitorAdapter(getApplicationContext(), R.layout.station_search_list_adapter, competitors);
                                list_competitor.setAdapter(competitorAdapter);
                            } else {
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    new MessageDailog(SearchCompetitorAgent.this, message).show();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    progressDialog.dismiss();
                    MessageDailog dialog = new MessageDailog(SearchCompetitorAgent.this, getResources().getString(R.string.request_denied_from_server));
                    dialog.show();
                }
            } catch (Exception e) {
                showMessage(e.toString());
                new SaveBugLog().logBugByException(SearchCompetitorAgent.this,
                        "SearchCompetitorAgent", "onPostExecute",
                        e.toString());
            }
        }
    }

    /***************************** catch button back *******************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home arrow, is handled as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /***************************** decode Uri *****************************************/
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);
            final int REQUIRED_SIZE = 300;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A second stream is opened because the first one was consumed by the bounds pass; any
            // exception is caught and null is returned.
            return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return null;
    }

    /***************************** error showError *****************************************/
    public void showErrorInput(String text, String yes, String no) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);

        Window window = dialog.getWindow();
        assert window != null;
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView textView_message = dialog.findViewById(R.id.textView_message);
        textView_message.setText(text);
        Button btn_yes = dialog.findViewById(R.id.btn_exit);
        Button btn_no = dialog.findViewById(R.id.btn_no);
        btn_yes.setText(yes);
        btn_no.setText(no);
        btn_no.setVisibility(View.GONE);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /***************************** showMessage *****************************************/
    public void showMessage(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /********************************
     * checkRole
     ********************************************/
    public int checkUserRole() {
        ProfileDB profileDB = new ProfileDB(getApplicationContext());
        List<Profile> profileLst = profileDB.getAllProfileLst();
        int role = 0;
        if (!profileLst.isEmpty()) {
            Profile profile = profileLst.get(0);
            role = Integer.parseInt(profile.getShopType());
        }
        return role;
    }

    /************************************
     * checkInternetLocation
     **********************************/
    public boolean checkInternetLocation(boolean isFirst) {
        return location_Detection() && internet_Detection(isFirst);
    }

    /************************************
     * location_Detection
     ****************************************/
    public boolean location_Detection() {
        final LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;

        try {
            // A failure while querying the provider is treated the same as GPS being off.
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!gps_enabled) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            Window windowD = dialog.getWindow();
            assert windowD != null;
            windowD.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            Button btn_SetUp;
            Button btn_Skip;

            btn_SetUp = dialog.findViewById(R.id.btn_setup);
            btn_Skip = dialog.findViewById(R.id.btn_skip);
            btn_SetUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Set before leaving the screen so onResume reruns the full location and
                    // internet check on return.
                    pendingLocationCheck = true;
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            btn_Skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Skip goes on without GPS, straight to the internet check that loads the
                    // lists.
                    internet_Detection(true);
                }
            });

            dialog.show();
            // Returns at once; the choice made in the dialog continues the flow later.
            return false;
        }
        return true;
    }

    /*********************************************
     * internet_Detection
     **************************************/
    public boolean internet_Detection(final boolean isFirst) {
        try {
            // This is the only path into initListProvince, and it runs only when connected and
            // isFirst is true.
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                if (isFirst) {
                    initListProvince();
                }
                return true;
            } else {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                Window window = dialog.getWindow();
                assert window != null;
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);


                Button btn_SetUp = dialog.findViewById(R.id.btn_setup);
                Button btn_Skip = dialog.findViewById(R.id.btn_skip);
                // Set up retries the check in place rather than opening settings, so the dialog
                // keeps returning until a connection is found.
                btn_SetUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        internet_Detection(isFirst);
                    }
                });

                btn_Skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skip closes this activity together with the activities below it in the
                        // same task.
                        finishAffinity();

                    }
                });

                dialog.show();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        // False is also returned after the dialog is shown or an exception is logged.
        return false;
    }

    /**
     * Ends the session after an invalid-token reply. A stored PIN that is non-empty after
     * decryption leads to the Pin screen, otherwise to Login, and the flags clear the back stack
     * so the user cannot return here.
     */
    public void checkTimeout() {
        try {
            AccountDB accountDB = new AccountDB(this);
            String pin = accountDB.getPin();
            // Decryption runs only on a non-empty stored value, and the decrypted result is
            // checked again before choosing the screen.
            if (!pin.equals(""))
                pin = PassTranformer.decrypt(pin);
            if (!pin.equals("")) {
                final Intent intent = new Intent(this, Pin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                final Intent intent = new Intent(this, Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            // Failures, such as reading or decrypting the PIN, are recorded through SaveBugLog
            // under this label and leave the user on this screen.
            new SaveBugLog().logBugByException(this,
                    "Add Competitor Activity", "checkTimeout",
                    e.toString());
        }
    }
}
