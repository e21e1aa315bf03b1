/*
 * Drives a four-step cascading picker (branch, then showroom, then staff, then sale point) and
 * opens ViewOnMapManagement with the chosen sale point id. Each list is fetched from one gateway
 * web service by CallWSAsynTask. Its integer result routes onPostExecute to fill the matching
 * ListView, and picking an item in onItemClick starts the request for the next level. onCreate
 * first checks GPS and connectivity, and getBranch then chooses the starting level from the shop
 * type in the first ProfileDB record, which also supplies the username and token for every call.
 * The four result lists, the selected ids, progressTitle, progressDialog and isOnDailog are shared
 * between the UI callbacks and the task; an "err.invalid.token" reply sends the user to Login or
 * Pin through checkTimeout.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.alnerix.mStation.bean.Shop;
import com.alnerix.mStation.customAdapter.BranchSearchListAdapter;
import com.alnerix.mStation.customAdapter.StaffSearchListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.GetListShopBranchResponse;
import com.alnerix.mStation.ws.GetListStaffOfShopResponse;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click and item-click listener, so onClick and onItemClick both dispatch
 * on the id of the view that fired.
 */
public class ViewImageOnMapSearch extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Single endpoint used by every CallWSAsynTask request; only the operation name passed to
     * sendRequestWSLog changes with the function code.
     */
    private static final String WS_GATEWAY_URL = "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl";

    /**
     * Each of the four levels uses the same widget pattern: a "selected" text view holding the
     * chosen name that doSearch checks, a "search" text view that opens the level's list when
     * tapped, the ListView itself, and a companion view whose visibility is toggled together with
     * the list.
     */
    private TextView textView_branch_selected;
    private TextView textView_search_branch;
    private ListView list_branch;
    private View view_branch;

    private TextView textView_showroom_selected;
    private TextView textView_search_showroom;
    private ListView list_showroom;
    private View view_showroom;

    private TextView textView_staff_selected;
    private TextView textView_search_staff;
    private ListView list_staff;
    private View view_staff;

    private TextView textView_sale_point_selected;
    private TextView textView_search_sale_point;
    private ListView list_sale_point;
    private View view_sale_point;

    /**
     * The btn_show_* images only forward to performClick on the matching search text view, so both
     * entry points share one handler in onClick.
     */
    private ImageView btn_back;
    private ImageView btn_search;
    private ImageView btn_show_branch;
    private ImageView btn_show_showroom;
    private ImageView btn_show_staff;
    private ImageView btn_show_sale_point;

    /**
     * Filled only in onPostExecute from parsed responses and read by position in onItemClick, so
     * each stays null until its first successful load; the sale point list reuses the Staff type
     * because its response is parsed as GetListStaffOfShopResponse.
     */
    private List<Shop> lstBranch;
    private List<Shop> lstShowroom;
    private List<Staff> lstStaff;
    private List<Staff> lstSalePoint;

    /**
     * Refreshed by internet_Detection and again on the task's failure path to pick which error
     * message to show.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    /**
     * Holds the dialog opened by the most recent onPreExecute; a later task replaces this
     * reference.
     */
    private ProgressDialog progressDialog;
    /**
     * Every loader sets this before calling execute, because onPreExecute reads it when building
     * the progress dialog.
     */
    private String progressTitle = "";
    public static Activity act;
    /**
     * Guards against stacking a second GPS or internet dialog while one is open; every dialog
     * button clears it before dismissing.
     */
    boolean isOnDailog = false;

    /**
     * shopId is set when a branch is picked; staffId is set when a staff member is picked and is
     * what doSearch tests for the staff level; salePointId becomes the SALE_POINT_ID extra.
     */
    private String shopId = "";
    private String staffId = "";
    private String salePointId = "";

    private static final TextView textView_province_selected = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_image_on_map_search);
        // Shared detector used by internet_Detection and by the failure branch of onPostExecute.
        cd = new ConnectionDetector(getApplicationContext());

        textView_branch_selected = findViewById(R.id.textView_branch_selected);
        textView_search_branch = findViewById(R.id.textView_search_branch);
        textView_search_branch.setOnClickListener(this);

        view_branch = findViewById(R.id.view_branch);
        list_branch = findViewById(R.id.list_branch);
        list_branch.setOnItemClickListener(this);

        // Letting the parent stop intercepting touches allows this list to scroll inside a
        // scrolling parent; returning false keeps normal list handling, such as item clicks,
        // working.
        list_branch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        textView_showroom_selected = findViewById(R.id.textView_showroom_selected);
        textView_search_showroom = findViewById(R.id.textView_search_showroom);
        textView_search_showroom.setOnClickListener(this);
        view_showroom = findViewById(R.id.view_showroom);
        list_showroom = findViewById(R.id.list_showroom);
        list_showroom.setOnItemClickListener(this);

        // Same nested-scroll handling as the branch list.
        list_showroom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        textView_staff_selected = findViewById(R.id.textView_staff_selected);
        textView_search_staff = findViewById(R.id.textView_search_staff);
        textView_search_staff.setOnClickListener(this);
        view_staff = findViewById(R.id.view_staff);
        list_staff = findViewById(R.id.list_staff);
        list_staff.setOnItemClickListener(this);

        // Same nested-scroll handling as the branch list.
        list_staff.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        textView_sale_point_selected = findViewById(R.id.textView_sale_point_selected);
        textView_search_sale_point = findViewById(R.id.textView_search_sale_point);
        textView_search_sale_point.setOnClickListener(this);
        view_sale_point = findViewById(R.id.view_sale_point);
        list_sale_point = findViewById(R.id.list_sale_point);
        list_sale_point.setOnItemClickListener(this);

        // Same nested-scroll handling as the branch list.
        list_sale_point.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        btn_show_branch = findViewById(R.id.btn_show_branch);
        btn_show_showroom = findViewById(R.id.btn_show_showroom);
        btn_show_staff = findViewById(R.id.btn_show_staff);
        btn_show_sale_point = findViewById(R.id.btn_show_sale_point);

        btn_show_branch.setOnClickListener(this);
        btn_show_showroom.setOnClickListener(this);
        btn_show_staff.setOnClickListener(this);
        btn_show_sale_point.setOnClickListener(this);

        // The first load runs only when both checks pass; otherwise the dialog buttons in
        // location_Detection and internet_Detection call getBranch themselves once the user
        // retries or skips.
        if (checkInternetLocation()) {
            getBranch();
        }
    }


    /* check user role*/
    public int checkUserRole() {

        // Parses the shop type of the first profile record as the role number, e.g. "2" gives 2;
        // with no profile it returns 0, which matches no case in getBranch, and a non-numeric
        // value makes Integer.parseInt throw NumberFormatException.
        ProfileDB db = new ProfileDB(getApplicationContext());
        int value = 0;

        if (!db.getAllProfileLst().isEmpty()) {
            String str_value = db.getAllProfileLst().get(0).getShopType();
            value = Integer.parseInt(str_value);
        }
        return value;
    }

    /**
     * Starts the cascade at the level the role allows: role 1 fetches the whole branch list, roles
     * 2 and 3 lock the branch to the user's province and fetch showrooms directly, and any other
     * role value sends no request at all.
     */
    public void getBranch() {

        ProfileDB db = new ProfileDB(getApplicationContext());
        String strStaffCode = "";
        String strStaffPass = "";

        if (!db.getAllProfileLst().isEmpty()) {

            strStaffCode = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            strStaffPass = db.getAllProfileLst().get(0).getToken();
        }

        String strProvince = db.getAllProfileLst().get(0).getProvince();
        String strDistrict = db.getAllProfileLst().get(0).getDistrict();
        String strShopId = db.getAllProfileLst().get(0).getShopId();

        ProvinceDB provinceDB = new ProvinceDB(getApplicationContext());
        // The province name is used only as the display text for the locked branch in roles 2 and
        // 3.
        String provinceName = provinceDB.getProvinceByProvinceCode(strProvince);

        progressTitle = getResources().getString(R.string.getting_data_progress_title);


        switch (checkUserRole()) {

            case 1: // load the full branch list

                // Function code "1" sends no shop id, so the task only reads strings[0] to
                // strings[2].
                new CallWSAsynTask().execute("1", strStaffCode, strStaffPass);

                break;

            case 2: // branch fixed to the user's province

                textView_branch_selected.setText(provinceName);
                textView_search_branch.setText(provinceName);
                list_branch.setVisibility(View.GONE);
                textView_search_branch.setEnabled(false);
                // The branch list stays hidden and both branch entry points are disabled, so these
                // users cannot change the branch.
                btn_show_branch.setEnabled(false);

                // Uses code "2" with the profile's own shop id, which goes straight to the
                // showroom request and skips the branch request.
                new CallWSAsynTask().execute("2", strStaffCode, strStaffPass, strShopId);

                break;

            case 3: // branch fixed to the user's province

                textView_branch_selected.setText(provinceName);
                textView_search_branch.setText(provinceName);
                list_branch.setVisibility(View.GONE);
                textView_search_branch.setEnabled(false);
                btn_show_branch.setEnabled(false);

                // Role 3 sends the same request as role 2; the two roles differ only later, in
                // onPostExecute's showroom case, where role 3 has its showroom chosen
                // automatically.
                new CallWSAsynTask().execute("2", strStaffCode, strStaffPass, strShopId);

                break;
        }
    }

    /**
     * Requests showrooms of the chosen shop with function code "2"; if no profile record exists
     * nothing is sent and no progress dialog appears.
     */
    public void getShowroom(String selectedShopId) {
        ProfileDB db = new ProfileDB(getApplicationContext());
        String strStaffCode = "";
        String strStaffPass = "";

        if (!db.getAllProfileLst().isEmpty()) {

            strStaffCode = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            strStaffPass = db.getAllProfileLst().get(0).getToken();

            progressTitle = getResources().getString(R.string.getting_data_progress_title);

            new CallWSAsynTask().execute("2", strStaffCode, strStaffPass, selectedShopId);
        }
    }

    /**
     * Requests staff of a shop with function code "3"; it is called from onItemClick and also from
     * onPostExecute when a role-3 user or a failed showroom load picks the shop automatically.
     */
    public void getstaff(String selectedShopId) {

        ProfileDB db = new ProfileDB(getApplicationContext());
        String strStaffCode = "";
        String strStaffPass = "";

        if (!db.getAllProfileLst().isEmpty()) {

            strStaffCode = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            strStaffPass = db.getAllProfileLst().get(0).getToken();

            progressTitle = getResources().getString(R.string.getting_data_progress_title);

            new CallWSAsynTask().execute("3", strStaffCode, strStaffPass, selectedShopId);
        }
    }

    /**
     * Requests sale points for a staff id with function code "4"; the id travels as the "staffId"
     * parameter.
     */
    public void getSalePoint(String selectedStaffId) {

        ProfileDB db = new ProfileDB(getApplicationContext());
        String strStaffCode = "";
        String strStaffPass = "";

        if (!db.getAllProfileLst().isEmpty()) {

            strStaffCode = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            strStaffPass = db.getAllProfileLst().get(0).getToken();

            progressTitle = getResources().getString(R.string.getting_data_progress_title);

            new CallWSAsynTask().execute("4", strStaffCode, strStaffPass, selectedStaffId);
        }
    }

    /**
     * Called when the server reports an invalid token: it opens Login when no PIN is stored and
     * Pin otherwise, then finishes this activity so the user cannot return to a session that has
     * expired.
     */
    public void checkTimeout() {
        try {
            AccountDB accountDB = new AccountDB(getApplicationContext());
            String strPin = accountDB.getPin();
            // Only a non-empty stored PIN is passed to PassTranformer.decrypt; an empty value
            // means no PIN has been set up and goes straight to the Login branch.
            if (!strPin.equals("")) {
                strPin = PassTranformer.decrypt(strPin);
            }

            if (strPin.equals("")) {
                Intent intent = new Intent(this, Login.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, Pin.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception ex) {
            // Any failure while reading or decrypting the PIN is only logged, so the activity
            // stays open without redirecting.
            Log.e("com.alnerix.viettelcss.activities.MainActivity", ex.toString());
        }
    }


    public void showMessage(String mess) {
        Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_SHORT).show();
    }


    /**
     * GPS is checked first and connectivity only when GPS is on, so at most one of the two dialogs
     * is raised per call.
     */
    public boolean checkInternetLocation(){
        if (location_Detection()){
            if (internet_Detection()){
                return true;
            }
        }
        return false;
    }


    /**
     * Returns true only when the GPS provider is enabled; otherwise it shows a non-cancelable
     * dialog and returns false right away, leaving any further loading to the dialog's buttons.
     */
    public boolean location_Detection() {
        boolean kq = false;
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = false;
        try {
            // If isProviderEnabled throws, enabled stays false and the user is shown the location
            // dialog.
            enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!enabled) {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    // Opens the system location settings screen; this handler starts no data load
                    // itself.
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });

            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    // Skipping location is allowed, but branches load only after connectivity also
                    // passes.
                    if (internet_Detection()) {
                        getBranch();
                    }
                }
            });

            // If another dialog is already flagged as open, this one is built but never shown, and
            // the method still returns false.
            if (!isOnDailog) {
                dialog.show();
                isOnDailog = true;
            }

        } else {
            kq = true;
        }
        return kq;
    }

    /**
     * Returns true only when the detector reports a connection; otherwise it shows a
     * non-cancelable dialog and returns false.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {

                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        dialog.dismiss();
                        // The retry button calls this method again; if the connection is still
                        // absent, a fresh dialog appears because isOnDailog was cleared first.
                        if (internet_Detection()) {
                            getBranch();
                        }
                    }
                });

                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        // Without a connection the screen cannot work, so skipping closes this
                        // activity and the activities below it in the same task.
                        finishAffinity();
                    }
                });

                if (!isOnDailog) {
                    dialog.show();
                    isOnDailog = true;
                }
            }
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
        // Also reached when an exception is caught, so a failed check counts the same as no
        // connection.
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reopening the branch list clears every selection and disables all lower pickers, so
            // a showroom, staff or sale point chosen under the old branch cannot stay selected
            // after the branch changes.
            case R.id.textView_search_branch:

                list_branch.setVisibility(View.VISIBLE);
                view_branch.setVisibility(View.VISIBLE);

                list_showroom.setVisibility(View.GONE);
                view_showroom.setVisibility(View.GONE);

                list_staff.setVisibility(View.GONE);
                view_staff.setVisibility(View.GONE);

                list_sale_point.setVisibility(View.GONE);
                view_sale_point.setVisibility(View.GONE);

                textView_branch_selected.setText("");
                textView_search_branch.setText("");

                textView_showroom_selected.setText("");
                textView_search_showroom.setText("");
                // The lower pickers stay disabled until onItemClick and the matching onPostExecute
                // case enable them again.
                textView_search_showroom.setEnabled(false);

                textView_staff_selected.setText("");
                textView_search_staff.setText("");
                textView_search_staff.setEnabled(false);

                textView_sale_point_selected.setText("");
                textView_search_sale_point.setText("");
                textView_search_sale_point.setEnabled(false);

                break;

            // Reopening a level resets only the levels below it; the levels above keep their
            // choices.
            case R.id.textView_search_showroom:

                list_showroom.setVisibility(View.VISIBLE);
                view_showroom.setVisibility(View.VISIBLE);
                textView_showroom_selected.setText("");
                textView_search_showroom.setText("");

                list_staff.setVisibility(View.GONE);
                view_staff.setVisibility(View.GONE);
                textView_staff_selected.setText("");
                textView_search_staff.setText("");
                textView_search_staff.setEnabled(false);

                list_sale_point.setVisibility(View.GONE);
                view_sale_point.setVisibility(View.GONE);
                textView_sale_point_selected.setText("");
                textView_search_sale_point.setText("");
                textView_search_sale_point.setEnabled(false);

                break;

            // Reopening the staff list leaves the showroom choice alone and clears the sale point.
            case R.id.textView_search_staff:

                list_staff.setVisibility(View.VISIBLE);
                view_staff.setVisibility(View.VISIBLE);
                textView_staff_selected.setText("");
                textView_search_staff.setText("");

                list_sale_point.setVisibility(View.GONE);
                view_sale_point.setVisibility(View.GONE);
                textView_sale_point_selected.setText("");
                textView_search_sale_point.setText("");
                textView_search_sale_point.setEnabled(false);

                break;

            // The sale point is the last level, so opening it resets nothing else.
            case R.id.textView_search_sale_point:

                list_sale_point.setVisibility(View.VISIBLE);
                view_sale_point.setVisibility(View.VISIBLE);
                textView_sale_point_selected.setText("");
                textView_search_sale_point.setText("");

                break;

            case R.id.btn_back:

                // Same as the system back action.
                onBackPressed();
                break;

            case R.id.btn_search:

                doSearch();
                break;

            case R.id.btn_show_branch:

                textView_search_branch.performClick();
                break;

            case R.id.btn_show_showroom:

                textView_search_showroom.performClick();
                break;

            case R.id.btn_show_staff:

                textView_search_staff.performClick();
                break;

            case R.id.btn_show_sale_point:

                textView_search_sale_point.performClick();
                break;
        }
    }

    /**
     * Checks the levels top-down and reports only the first missing one. For example, with a
     * branch and showroom chosen but no staff, it shows error_choose_staff; the staff level is
     * judged by staffId, not by the staff text view.
     */
    public void doSearch() {

        if (!textView_branch_selected.getText().equals("")) {

            if (!textView_showroom_selected.getText().equals("")) {

                if (!staffId.equals("")) {

                    if (!textView_sale_point_selected.getText().equals("")) {

                        // Only the sale point id is passed on; the branch, showroom and staff ids
                        // are not put in the intent.
                        Intent intent = new Intent(getApplicationContext(), ViewOnMapManagement.class);
                        intent.putExtra("SALE_POINT_ID", salePointId);
                        startActivity(intent);

                    } else {
                        showMessage(getString(R.string.error_choose_sale_point));
                    }
                } else {
                    showMessage(getString(R.string.error_choose_staff));
                }
            } else {
                showMessage(getString(R.string.error_select_showroom));
            }
        } else {
            showMessage(getString(R.string.error_select_branch));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String name = "";

        // position indexes the same list that was passed to the adapter in onPostExecute, so each
        // list must be filled before its ListView can be tapped.
        switch (parent.getId()) {

            case R.id.list_branch:

                name = lstBranch.get(position).getName();
                textView_branch_selected.setText(name);
                textView_search_branch.setText(name);
                list_branch.setVisibility(View.GONE);
                view_branch.setVisibility(View.GONE);
                // The showroom picker is enabled right away, although its list only fills after
                // getShowroom's request returns.
                textView_search_showroom.setEnabled(true);
                // The chosen branch's shop id is kept in a field and becomes the shopId parameter
                // of the showroom request.
                shopId = lstBranch.get(position).getShopId();
                getShowroom(shopId);
                break;

            case R.id.list_showroom:

                name = lstShowroom.get(position).getName();
                textView_showroom_selected.setText(name);
                textView_search_showroom.setText(name);
                list_showroom.setVisibility(View.GONE);
                view_showroom.setVisibility(View.GONE);
                // The showroom's shop id is passed on directly and not stored, so later steps only
                // see it through the staff request.
                getstaff(lstShowroom.get(position).getShopId());
                break;

            case R.id.list_staff:

                name = lstStaff.get(position).getName();
                textView_staff_selected.setText(name);
                textView_search_staff.setText(name);
                list_staff.setVisibility(View.GONE);
                view_staff.setVisibility(View.GONE);
                // Concatenating with an empty string turns the staff id into a String, which is
                // then used both for the doSearch check and as the request parameter.
                staffId = lstStaff.get(position).getStaffId() + "";
                getSalePoint(staffId);
                break;

            case R.id.list_sale_point:

                name = lstSalePoint.get(position).getName();
                textView_sale_point_selected.setText(name);
                textView_search_sale_point.setText(name);
                list_sale_point.setVisibility(View.GONE);
                view_sale_point.setVisibility(View.GONE);
                // The sale point's id is read through getStaffId because sale points are parsed
                // into Staff objects.
                salePointId = lstSalePoint.get(position).getStaffId() + "";
                break;
        }
    }

    // The result is the function type multiplied by the request status
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * Each task instance builds its own request in this field initializer, and an AsyncTask
         * instance can run only once, so every loader creates a new task and parameters never
         * carry over between calls.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        @Override
        protected Integer doInBackground(String... strings) {
            int result = 0;
            // Parameter layout: strings[0] is the function code, strings[1] the username,
            // strings[2] the token, and strings[3] the shop or staff id for codes 2 to 4; a
            // non-numeric code throws here, outside the try, and the task fails.
            int functionType = Integer.parseInt(strings[0]);
            try {


                switch (functionType) {

                    case 1:     // case call WS get branch
                        req.addParam("username", strings[1]);
                        req.addParam("token", strings[2]);
                        // onPostExecute matches the product against the function codes, so it
                        // routes correctly only when the request part equals 1. For example, code
                        // 3 with 1 gives 3 and reaches the staff case, while code 3 with 0 gives 0
                        // and shows the failure dialog. The token is also passed as the fifth
                        // argument.
                        result = functionType * req.sendRequestWSLog(getApplicationContext(), WS_GATEWAY_URL, "getListShopBranch",
                                "ViewImageOnMapSearch", strings[2], "getBranch");
                        break;
                    case 2:     // get showrooms of branch
                        req.addParam("username", strings[1]);
                        req.addParam("token", strings[2]);
                        req.addParam("shopId", strings[3]);
                        result = functionType * req.sendRequestWSLog(getApplicationContext(), WS_GATEWAY_URL, "getListShopShowRoom",
                                "ViewImageOnMapSearch", strings[2], "getBranch");
                        break;
                    case 3:     // case call WS get staff
                        req.addParam("username", strings[1]);
                        req.addParam("token", strings[2]);
                        req.addParam("shopId", strings[3]);
                        result = functionType * req.sendRequestWSLog(getApplicationContext(), WS_GATEWAY_URL, "getListStaffOfShop",
                                "ViewImageOnMapSearch", strings[2], "getstaff");
                        break;
                    case 4:     // case call WS get sale point
                        req.addParam("username", strings[1]);
                        req.addParam("token", strings[2]);
                        req.addParam("staffId", strings[3]);
                        result = functionType * req.sendRequestWSLog(getApplicationContext(), WS_GATEWAY_URL, "getListSalePointOfStaff",
                                "ViewImageOnMapSearch", strings[2], "getSalePoint");
                        break;
                    default:
                        // An unknown positive code becomes negative, which onPostExecute treats as
                        // a failure.
                        result = -functionType;
                        break;
                }

            } catch (Exception e) {
                // After an exception, result stays 0 unless it was already set, so the caller
                // shows the connection or server-denied dialog.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is non-cancelable, so the user cannot act on the screen until a callback
            // dismisses it.
            progressDialog = ProgressDialog.show(ViewImageOnMapSearch.this, "", progressTitle);
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // The local copy keeps a reference to this task's dialog. In the role-3 and fallback
            // paths, getstaff starts a new task whose onPreExecute runs at once and replaces the
            // field, and the dismiss calls later in this callback must still close this task's
            // dialog.
            ProgressDialog progressDialog = ViewImageOnMapSearch.this.progressDialog;
            // Positive values are the successful function codes 1 to 4; zero or negative values
            // skip to the failure dialog.
            if (status > 0) {
                String errorCodeGW = req.getErrorCodeGW();
                String errorCode = req.getErrorCode();
                String messageCode = req.getMessageCode();
                GetServiceString getStringFromService = new GetServiceString();
                // The server's message code is turned into a display text that is used for both
                // empty results and error replies.
                String message = getStringFromService.getMessage(getApplicationContext(), messageCode);

                switch (status) {

                    case 1: // get branch list

                        // Success needs both the gateway code and the service code to be "0"; any
                        // other value is treated as an error reply.
                        if (errorCodeGW.equals("0") && errorCode.equals("0")) {

                            ArrayList result = req.parseXMLToListObject("return", GetListShopBranchResponse.class);

                            if (!result.isEmpty()) {

                                // If the parsed list is null or empty, the dialog is closed and
                                // nothing is shown.
                                progressDialog.dismiss();
                                lstBranch = ((GetListShopBranchResponse) result.get(0)).getShop();

                                if (lstBranch != null && !lstBranch.isEmpty()) {

                                    BranchSearchListAdapter listAdapter = new BranchSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, lstBranch);
                                    list_branch.setAdapter(listAdapter);
                                    view_branch.setVisibility(View.VISIBLE);
                                    list_branch.setVisibility(View.VISIBLE);
                                    // Showroom picking stays disabled until a branch is chosen in
                                    // onItemClick.
                                    textView_search_showroom.setEnabled(false);
                                    btn_show_showroom.setEnabled(false);
                                }

                            } else {
                                progressDialog.dismiss();
                                showMessage(message);
                            }

                        } else {
                            progressDialog.dismiss();
                            if (messageCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                showMessage(message);
                            }
                        }

                        break;

                    case 2: // get showroom list
                        if (errorCodeGW.equals("0") && errorCode.equals("0")) {

                            // The showroom reply is parsed with the same shop-list response class
                            // as the branch reply, so both lists hold Shop objects.
                            ArrayList result = req.parseXMLToListObject("return", GetListShopBranchResponse.class);

                            if (!result.isEmpty()) {

                                lstShowroom = ((GetListShopBranchResponse) result.get(0)).getShop();

                                if (lstShowroom != null && !lstShowroom.isEmpty()) {

                                    BranchSearchListAdapter listAdapter = new BranchSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, lstShowroom);
                                    list_showroom.setAdapter(listAdapter);
                                    view_showroom.setVisibility(View.VISIBLE);
                                    list_showroom.setVisibility(View.VISIBLE);
                                    textView_search_showroom.setEnabled(true);
                                    btn_show_showroom.setEnabled(true);

                                    // Role-3 users do not choose a showroom: the list is hidden,
                                    // the name of the entry whose shop id matches the profile is
                                    // shown, and staff loading starts automatically. If no entry
                                    // matches, the selected text stays empty.
                                    if (checkUserRole() == 3) {
                                        ProfileDB db = new ProfileDB(getApplicationContext());
                                        String shopId = db.getAllProfileLst().get(0).getShopId();
                                        view_showroom.setVisibility(View.GONE);
                                        list_showroom.setVisibility(View.GONE);
                                        textView_search_showroom.setEnabled(false);

                                        for (int i = 0; i < lstShowroom.size(); i++) {
                                            if (shopId != null && shopId.equals(lstShowroom.get(i).getShopId())) {
                                                textView_showroom_selected.setText(lstShowroom.get(i).getName());
                                            }
                                        }

                                        if (!db.getAllProfileLst().isEmpty()) {

                                            // Starting this load opens a new progress dialog, and
                                            // that dialog stays up until the staff reply arrives.
                                            getstaff(shopId);
                                        }

                                        progressDialog.dismiss();
                                    }
                                }
                            } else {
                                showMessage(message);
                            }
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            if (messageCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                // On an error reply other than an invalid token, the showroom
                                // falls back to the profile's own shop: its code is shown, the
                                // later pickers are disabled, and staff are loaded for the profile
                                // shop id. The staff picker becomes enabled again when the staff
                                // reply succeeds.
                                ProfileDB db = new ProfileDB(getApplicationContext());
                                String shopCode = db.getAllProfileLst().get(0).getShopCode();
                                String shopId = db.getAllProfileLst().get(0).getShopId();
                                textView_search_showroom.setText(shopCode);
                                textView_showroom_selected.setText(shopCode);
                                textView_search_showroom.setEnabled(false);
                                btn_show_showroom.setEnabled(false);
                                textView_search_staff.setEnabled(false);
                                btn_show_staff.setEnabled(false);
                                textView_search_sale_point.setEnabled(false);
                                btn_show_sale_point.setEnabled(false);
                                getstaff(shopId);

                            }
                        }

                        break;

                    case 3:  // get staff list
                        if (errorCodeGW.equals("0") && errorCode.equals("0")) {

                            ArrayList result = req.parseXMLToListObject("return", GetListStaffOfShopResponse.class);

                            if (!result.isEmpty()) {

                                // The staff list is enabled and shown only when the reply contains
                                // at least one entry; otherwise the staff picker keeps its current
                                // state.
                                lstStaff = ((GetListStaffOfShopResponse) result.get(0)).getStaff();

                                if (lstStaff != null && !lstStaff.isEmpty()) {

                                    StaffSearchListAdapter listAdapter = new StaffSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, lstStaff);
                                    list_staff.setAdapter(listAdapter);
                                    view_staff.setVisibility(View.VISIBLE);
                                    list_staff.setVisibility(View.VISIBLE);
                                    textView_search_staff.setEnabled(true);
                                    btn_show_staff.setEnabled(true);
                                }

                            } else {
                                showMessage(message);
                            }
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            if (messageCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                showMessage(message);
                            }
                        }

                        break;

                    case 4:  // get sale point list
                        if (errorCodeGW.equals("0") && errorCode.equals("0")) {

                            ArrayList result = req.parseXMLToListObject("return", GetListStaffOfShopResponse.class);

                            if (!result.isEmpty()) {

                                // The sale point reply shares the staff response shape; only the
                                // sale point text view is enabled here.
                                lstSalePoint = ((GetListStaffOfShopResponse) result.get(0)).getStaff();

                                if (lstSalePoint != null && !lstSalePoint.isEmpty()) {

                                    StaffSearchListAdapter listAdapter = new StaffSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, lstSalePoint);
                                    list_sale_point.setAdapter(listAdapter);
                                    view_sale_point.setVisibility(View.VISIBLE);
                                    list_sale_point.setVisibility(View.VISIBLE);
                                    textView_search_sale_point.setEnabled(true);
                                }

                            } else {
                                showMessage(message);
                            }
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            if (messageCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                showMessage(message);
                            }
                        }

                        break;
                }

            } else {

                progressDialog.dismiss();

                // The connection is checked again so the user sees whether the failure came from
                // the network or from the server.
                isInternetPresent = cd.isConnectingToInternet();
                String mess = "";
                if (!isInternetPresent) {
                    mess = getResources().getString(R.string.internet_connection_failed);
                } else {
                    mess = getResources().getString(R.string.request_denied_from_server);
                }
                // Shown in the app's MessageDailog instead of a Toast, so the failure stays on
                // screen until the user dismisses it.
                MessageDailog messageDailog = new MessageDailog(ViewImageOnMapSearch.this, mess);
                messageDailog.show();
            }
        }
    }


}
