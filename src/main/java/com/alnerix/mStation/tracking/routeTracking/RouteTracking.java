/*
 * Runs a screen where the user narrows a route search through three dependent lists (province,
 * then showroom, then staff) plus a date, and then opens RouteTrackingMaps with the chosen staff
 * code, the date and an e-money staff flag. The province list comes from the local ProvinceDB or,
 * when that table is empty, from a web-service call. Each lower list is fetched by CallWSAsynTask,
 * using the stored profile's staff code and token, after the level above it is picked. The user's
 * shop type from ProfileDB decides how many levels are preset and locked. The picks live in the
 * *_search strings and the static selected index, and reopening an upper field resets everything
 * below it.
 */
package com.alnerix.mStation.tracking.routeTracking;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.customAdapter.ShowroomListAdapter;
import com.alnerix.mStation.customAdapter.StaffSearchListAdapter;
import com.alnerix.mStation.customAdapter.StationSearchListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.Area;
import com.alnerix.mStation.ws.GetListStaffOfShopResponse;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own click and list-item listener: onClick dispatches on the clicked view's id and
 * onItemClick on the id of the list that was tapped.
 */
public class RouteTracking extends Activity implements OnClickListener, AdapterView.OnItemClickListener {
    private ImageView btn_back, btn_search, btn_show_province, btn_show_showroom, btn_show_staff;
    private TextView textView_search_province, textView_search_showroom, textView_search_staff, mTvPos, textView_fromDate;
    /**
     * Each drop-down list sits under its search text field, and its visibility is always switched
     * together with the matching view_line divider.
     */
    private ListView list_province, list_showroom, list_staff;
    private LinearLayout lnStaffeMoney;
    private View view_line_province, view_line_showroom, view_line_staff;
    private ProgressDialog progressDialog;
    public static Activity act;
    private TextView textView_province_selected, textView_showroom_selected, textView_staff_selected;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Set while a GPS or internet warning dialog is on screen, so repeated checks do not stack a
     * second dialog. Every dialog button clears it before or while dismissing.
     */
    boolean isOnDailog = false;
    /**
     * Province rows behind list_province. onItemClick indexes this list by position, so it must
     * keep the order of the adapter built from it.
     */
    List<Province> listProvinceShow = new ArrayList<Province>();
    /**
     * Raw Area rows from the branch request (type 1), copied into listProvinceShow as Province
     * rows.
     */
    List<Area> listProvince = new ArrayList<Area>();
    /**
     * Showrooms of the chosen province. A list position equals the adapter position and the value
     * stored in selected.
     */
    List<Area> listShowroom = new ArrayList<Area>();
    List<Staff> lstStaff = new ArrayList<Staff>();
    /**
     * Codes picked at each level, where an empty string means that level is unset. doSearch will
     * not continue until all three and searchDate are non-empty.
     */
    private String province_search = "";
    private String showroom_search = "";
    private String staff_search = "";
    /**
     * Date text in the day/month/year form that doSearch parses. It is emptied while the picker is
     * open, so cancelling the picker leaves no date.
     */
    private String searchDate = "";
    /**
     * Filter sent as "1" or "0" both to the staff request and to the map screen. The checkbox and
     * the tv_pos label both toggle it.
     */
    private Boolean isStaffEmoney = false;

    private CheckBox check_staff_emoney;

    /**
     * Index of the chosen showroom in listShowroom, or -1 when none is chosen. It is static and so
     * shared across instances of this screen, which is why onCreate resets it before anything
     * reads it.
     */
    private static int selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.route_tracking);

        cd = new ConnectionDetector(getApplicationContext());

        selected = -1;

        // Shows the GPS or internet dialog early if either is off. The result is not used here
        // because the role check below calls checkInternetLocation again, and that second call
        // opens no duplicate dialog while isOnDailog is still set.
        checkInternetLocation();

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_search = (ImageView) findViewById(R.id.btn_search);
        textView_province_selected = (TextView) findViewById(R.id.textView_province_selected);
        textView_search_province = (TextView) findViewById(R.id.textView_search_province);
        btn_show_province = (ImageView) findViewById(R.id.btn_show_province);
        view_line_province = (View) findViewById(R.id.view_line_province);
        list_province = (ListView) findViewById(R.id.list_province);
        textView_showroom_selected = (TextView) findViewById(R.id.textView_showroom_selected);
        textView_search_showroom = (TextView) findViewById(R.id.textView_search_showroom);
        btn_show_showroom = (ImageView) findViewById(R.id.btn_show_showroom);
        view_line_showroom = (View) findViewById(R.id.view_line_showroom);
        list_showroom = (ListView) findViewById(R.id.list_showroom);
        textView_staff_selected = (TextView) findViewById(R.id.textView_staff_selected);
        textView_search_staff = (TextView) findViewById(R.id.textView_search_staff);
        btn_show_staff = (ImageView) findViewById(R.id.btn_show_staff);
        view_line_staff = (View) findViewById(R.id.view_line_staff);
        list_staff = (ListView) findViewById(R.id.list_staff);
        lnStaffeMoney = (LinearLayout) findViewById(R.id.lnStaffeMoney);
        check_staff_emoney = (CheckBox) findViewById(R.id.check_staff_emoney);
        mTvPos = findViewById(R.id.tv_pos);
        mTvPos.setOnClickListener(this);

        textView_fromDate = (TextView) findViewById(R.id.textView_fromDate);

        btn_back.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        list_province.setOnItemClickListener(this);
        list_province.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Stops the enclosing scroll container from taking over the gesture, so the nested
                // list can scroll on its own. Returning false leaves normal list handling,
                // including item clicks, in place.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });
        textView_search_province.setOnClickListener(this);
        btn_show_province.setOnClickListener(this);

        list_showroom.setOnItemClickListener(this);
        list_showroom.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Same nested-scroll handling as for the province list, so the showroom list can
                // scroll inside its parent.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });
        textView_search_showroom.setOnClickListener(this);
        btn_show_showroom.setOnClickListener(this);

        list_staff.setOnItemClickListener(this);
        list_staff.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Same nested-scroll handling for the staff list.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });
        textView_search_staff.setOnClickListener(this);
        btn_show_staff.setOnClickListener(this);

        textView_fromDate.setOnClickListener(this);


        // Check Role User
        if (checkInternetLocation())
            getListOfBranch();

        // Preloads today's date in the form doSearch parses, so a search can run without ever
        // opening the date picker.
        searchDate = new GetDateTime().getDateOnlyFormat();
        textView_fromDate.setText(searchDate);

        // Its handler sets the box state from isStaffEmoney, so the box and the flag stay in step.
        check_staff_emoney.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The three arrow images forward to their text fields with performClick, so tapping an
        // arrow or its field has the same effect.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_search:
                if (checkInternetLocation())
                    doSearch();
                break;

            case R.id.btn_show_province:
                // Forwards only when the province field is enabled. Roles 2 and 3 disable that
                // field, and without this check their preset province would be cleared.
                if (textView_search_province.isEnabled())
                    textView_search_province.performClick();
                break;
            case R.id.btn_show_showroom:
                textView_search_showroom.performClick();
                break;
            case R.id.btn_show_staff:
                textView_search_staff.performClick();
                break;

            // Reopening the province list clears every level below it: the texts, the codes, the
            // cached showroom and staff lists and selected. This stops a stale showroom or staff
            // code from reaching doSearch.
            case R.id.textView_search_province:
                list_province.setVisibility(View.VISIBLE);
                view_line_province.setVisibility(View.VISIBLE);
                textView_province_selected.setText("");
                textView_search_province.setText("");
                list_showroom.setVisibility(View.GONE);
                view_line_showroom.setVisibility(View.GONE);
                textView_showroom_selected.setText("");
                textView_search_showroom.setText("");
                list_staff.setVisibility(View.GONE);
                view_line_staff.setVisibility(View.GONE);
                textView_staff_selected.setText("");
                textView_search_staff.setText("");

                province_search = "";
                showroom_search = "";
                staff_search = "";

                // Emptied so that the showroom and staff fields refuse to open until a new
                // province is picked and its showrooms arrive.
                listShowroom.clear();
                lstStaff.clear();
                selected = -1;


                break;
            case R.id.textView_search_showroom:
                // Opens only after showrooms have loaded; otherwise the tap does nothing. Staff
                // data below is reset, but selected keeps its value until another showroom is
                // picked.
                if (!listShowroom.isEmpty()) {
                    list_showroom.setVisibility(View.VISIBLE);
                    view_line_showroom.setVisibility(View.VISIBLE);
                    textView_showroom_selected.setText("");
                    textView_search_showroom.setText("");
                    list_staff.setVisibility(View.GONE);
                    view_line_staff.setVisibility(View.GONE);
                    textView_staff_selected.setText("");
                    textView_search_staff.setText("");

                    showroom_search = "";
                    staff_search = "";

                    lstStaff.clear();

                }
                break;
            case R.id.textView_search_staff:
                // Opens only when the last staff request produced rows.
                if (!lstStaff.isEmpty()) {
                    list_staff.setVisibility(View.VISIBLE);
                    view_line_staff.setVisibility(View.VISIBLE);
                    textView_staff_selected.setText("");
                    textView_search_staff.setText("");

                    staff_search = "";
                }
                break;

            case R.id.textView_fromDate:
                // Id 999 is handled in onCreateDialog. The field and searchDate are cleared at
                // once, and only myDateListener fills them again when a date is confirmed.
                showDialog(999);
                textView_fromDate.setText("");
                searchDate = "";
                break;
            case R.id.tv_pos:
                // The label beside the checkbox toggles the same flag and sets the box to match,
                // so tapping the text or the box has one effect.
                if (isStaffEmoney){
                    check_staff_emoney.setChecked(false);
                    isStaffEmoney = false;
                }else{
                    check_staff_emoney.setChecked(true);
                    isStaffEmoney = true;
                }

                // With a showroom already chosen, reloads its staff under the new filter so the
                // staff list matches the checkbox.
                if (selected > -1)
                    refeshListStaff();

                break;
            case R.id.check_staff_emoney:
                // A CheckBox flips its own state on click. Setting it again from the toggled flag
                // keeps the box and isStaffEmoney equal.
                if (!isStaffEmoney) {
                    check_staff_emoney.setChecked(true);
                    isStaffEmoney = true;
                } else {
                    check_staff_emoney.setChecked(false);
                    isStaffEmoney = false;
                }

                if (selected > -1)
                    refeshListStaff();
                break;
        }
    }

    /**
     * Checks the picks in the order province, showroom, staff, date, and toasts the first one that
     * is missing. A date is accepted when it is not later than today. Both strings parse to
     * midnight because the pattern has no time part, so today compares equal and passes, while
     * tomorrow is after today and is rejected.
     */
    public void doSearch() {
        if (checkInternetLocation()) {
            if (!province_search.equals("")) {
                if (!showroom_search.equals("")) {
                    if (!staff_search.equals("")) {
                        try {
                            if (!searchDate.equals("")) {
                                // When parsing, SimpleDateFormat ignores the count of pattern
                                // letters for these separated numeric fields, so unpadded picker
                                // text parses the same as zero-padded text.
                                SimpleDateFormat dateFormat = new SimpleDateFormat(
                                        "dd/MM/yyyy");
                                Date fDate = dateFormat.parse(searchDate);
                                Date dateNow = dateFormat.parse(GetDateTime
                                        .getDateOnlyFormat());
                                if (fDate.after(dateNow)) {
                                    showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_currentDate));
                                } else {
                                    // Passes the staff code, not a display name. The e-money flag
                                    // travels as the string "1" or "0".
                                    Intent i = new Intent(getApplicationContext(),
                                            RouteTrackingMaps.class);
                                    i.putExtra("STAFF", staff_search);
                                    i.putExtra("SEARCH_DATE", searchDate);
                                    i.putExtra("isStaffEmoney", isStaffEmoney ? "1" : "0");
                                    startActivity(i);
                                }

                            } else
                                showMessage(getString(R.string.error_select_date));

                        } catch (Exception ex) {
                            // A date parse failure lands here and is logged both to logcat and
                            // through SaveBugLog with class and method labels. The user sees no
                            // toast in this case.
                            Log.e("Error: ", ex.toString());
                            new SaveBugLog().logBugByException(RouteTracking.this, "RouteTracking", "doSearch", ex.toString());
                        }
                    } else
                        showMessage(getString(R.string.error_select_staff));
                } else
                    showMessage(getString(R.string.error_select_showroom));
            } else
                showMessage(getString(R.string.error_select_branch));
        }

    }

    /**
     * Short toast used for every validation message and server message on this screen.
     */
    public void showMessage(String ms) {
        Toast toast = Toast.makeText(getApplicationContext(), ms, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Returns true only when GPS is on and a connection is present. While GPS is off, the internet
     * check and its dialog are skipped because of the nested if.
     */
    public boolean checkInternetLocation() {
        if (location_Detection()) {
            if (internet_Detection())
                return true;
        }

        return false;
    }

    /**
     * Reads whether the GPS provider is enabled, and any failure in that read counts as disabled.
     * When GPS is off it builds a non-cancelable dialog and returns false at once; the dialog's
     * buttons act later on the UI thread.
     */
    public boolean location_Detection() {
        boolean gps_enabled = false;
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);

        try {
            gps_enabled = lm
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!gps_enabled) {

            final Dialog dialog = new Dialog(RouteTracking.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setup clears the guard, closes the dialog and opens the system location
                    // settings screen.
                    isOnDailog = false;
                    dialog.dismiss();
                    Intent viewIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(viewIntent);
                }
            });

            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    // Skip runs the check again. If GPS is still off, a fresh dialog appears
                    // because the guard was just cleared. If GPS is now on, the returned true is
                    // ignored and nothing is loaded from here.
                    location_Detection();
                }
            });

            // A new Dialog is built on every call, but it is shown only when no warning dialog is
            // already up; an unshown one is simply dropped.
            if (!isOnDailog) {
                dialog.show();
                isOnDailog = true;
            }
            return false;
        }
        return true;
    }

    /**
     * Asks ConnectionDetector for connectivity and returns true at once when connected. Otherwise
     * it shows a non-cancelable dialog and returns false. Any exception is logged and also yields
     * false.
     */
    public boolean internet_Detection() {

        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                final Dialog dialog = new Dialog(RouteTracking.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        dialog.dismiss();
                        // Retry clears the guard and checks again, which shows a fresh dialog
                        // while the device is still offline.
                        internet_Detection();
                    }
                });

                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        // Skip closes this activity and every activity below it in the same task
                        // through finishAffinity.
                        finishAffinity();
                    }
                });

                if (!isOnDailog) {
                    dialog.show();
                    isOnDailog = true;
                }
            } else
                return true;
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }

        return false;
    }

    /**
     * Reads the first profile's staff code (lower-cased), token, province and district, then fills
     * the first level according to role. Role 1 uses the local province table if it has rows and
     * otherwise requests branches (type 1). Role 2 fixes and locks the province and requests its
     * showrooms (type 2). Role 3 does the same and also stores the profile district; its showroom
     * is chosen later in onPostExecute. Any other role loads nothing.
     */
    public void getListOfBranch() {
        try {
            String token = "", staffcode = "", province = "", district = "";
            ProfileDB profileDB = new ProfileDB(getApplicationContext());
            if (!profileDB.getAllProfileLst().isEmpty()) {
                staffcode = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                token = profileDB.getAllProfileLst().get(0).getToken();
            }

            // These reads sit outside the isEmpty check. With an empty profile table, get(0)
            // throws here and the catch below logs it, so no list is filled.
            province = profileDB.getAllProfileLst().get(0).getProvince();
            district = profileDB.getAllProfileLst().get(0).getDistrict();

            ProvinceDB provinceDB = new ProvinceDB(getApplicationContext());
            // Display name for the profile's province code, shown in the locked province field for
            // roles 2 and 3.
            String sel_province_name = provinceDB.getProvinceByProvinceCode(province);

            listProvinceShow = provinceDB.getAllProvince();

            int role = checkUserRole();

            switch (role) {
                case 1:
                    if (listProvinceShow != null && listProvinceShow.size() > 0) {
                        StationSearchListAdapter stationSearchAdapter = new StationSearchListAdapter(
                                getApplicationContext(),
                                R.layout.station_search_list_adapter,
                                listProvinceShow);

                        list_province.setAdapter(stationSearchAdapter);
                    } else {
                        // The local table is empty, so branches come from the web service, and
                        // onPostExecute case 1 builds the rows and the adapter.
                        new CallWSAsynTask().execute("1", staffcode, token);
                    }
                    break;
                case 2:
                    textView_province_selected.setText(sel_province_name);
                    textView_search_province.setText(sel_province_name);
                    list_province.setVisibility(View.GONE);
                    view_line_province.setVisibility(View.GONE);
                    textView_search_province.setEnabled(false);

                    // Stores the province code rather than the name, which matches what a manual
                    // pick in onItemClick stores.
                    province_search = province;

                    new CallWSAsynTask().execute("2", staffcode, token, province);
                    break;
                case 3:
                    new CallWSAsynTask().execute("2", staffcode, token, province);

                    textView_province_selected.setText(sel_province_name);
                    textView_search_province.setText(sel_province_name);
                    list_province.setVisibility(View.GONE);
                    view_line_province.setVisibility(View.GONE);
                    textView_search_province.setEnabled(false);

                    // Role 3 sets only the showroom code here. setUserShowRoom sets
                    // province_search from the profile once the showrooms arrive.
                    showroom_search = district;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    /**
     * Called for role 3 after the showrooms load. It finds the first showroom whose district
     * equals the profile's district, records that index in selected, shows it and locks it, then
     * requests its staff (type 3). If no district matches, the name stays empty, selected is
     * unchanged and the empty name is sent as the shop code.
     */
    public void setUserShowRoom() {
        String token = "", staffcode = "", district = "";
        ProfileDB profileDB = new ProfileDB(getApplicationContext());
        if (!profileDB.getAllProfileLst().isEmpty()) {
            staffcode = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            province_search = profileDB.getAllProfileLst().get(0).getProvince();
            token = profileDB.getAllProfileLst().get(0).getToken();
        }

        district = profileDB.getAllProfileLst().get(0).getDistrict();
        String sel_showroom_name = "";

        // Example: if the second entry's district equals the profile district, selected becomes 1
        // and the loop stops, so any later entry with the same district is ignored.
        for (int i = 0; i < listShowroom.size(); i++) {
            if (listShowroom.get(i).getDistrict().equals(district)) {
                sel_showroom_name = listShowroom.get(i).getName();
                selected = i;
                break;
            }
        }

        textView_showroom_selected.setText(sel_showroom_name);
        textView_search_showroom.setText(sel_showroom_name);
        list_showroom.setVisibility(View.GONE);
        // Locks the showroom field so a tap on it no longer reopens the list for this role.
        textView_search_showroom.setEnabled(false);

        new CallWSAsynTask().execute("3", staffcode, token, sel_showroom_name, isStaffEmoney ? "1" : "0");
    }

    /**
     * Parses the first profile's shop type as an int, and returns 0 when no profile exists. A
     * non-numeric shop type throws NumberFormatException to the caller.
     */
    public int checkUserRole() {
        int role = 0;
        ProfileDB profileDB = new ProfileDB(getApplicationContext());
        if (!profileDB.getAllProfileLst().isEmpty()) {
            role = Integer.parseInt(profileDB.getAllProfileLst().get(0).getShopType());
        }

        return role;
    }

    /**
     * Runs when the server reports an invalid token. The user goes to the PIN screen if the stored
     * PIN is still non-empty after PassTranformer.decrypt, and otherwise to Login. This screen
     * finishes either way.
     */
    public void checkTimeout() {
        try {
            Intent in;
            AccountDB accDB = new AccountDB(getBaseContext());
            String passSave = accDB.getPin();
            // An empty stored PIN skips decryption and leads straight to Login.
            if (!passSave.equals("")) {
                passSave = PassTranformer.decrypt(passSave);
            }

            if (!passSave.equals("")) {
                in = new Intent(getApplicationContext(), Pin.class);
                startActivity(in);
                finish();
            } else {
                in = new Intent(getApplicationContext(), Login.class);
                startActivity(in);
                finish();
            }
        } catch (Exception ex) {
            Log.e("MainActivity", ex.toString());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Each branch shows the pick in both text views, hides the list and its divider, and
        // stores the pick in the matching *_search field. The two upper levels also request the
        // next level down.
        switch (parent.getId()) {
            case R.id.list_province:
                try {
                    // The position indexes listProvinceShow directly, which holds because the
                    // adapter was built from that same list.
                    String sel_province_name = listProvinceShow.get(position).getProvince_name();
                    String sel_province_code = listProvinceShow.get(position).getProvince_code();

                    textView_search_province.setText(sel_province_name);
                    view_line_province.setVisibility(View.GONE);
                    list_province.setVisibility(View.GONE);

                    textView_province_selected.setText(sel_province_name);
                    province_search = sel_province_code;

                    // Get System Token
                    ProfileDB profileDB = new ProfileDB(
                            getApplicationContext());
                    String token = "", staffcode = "";
                    if (!profileDB.getAllProfileLst().isEmpty()) {
                        staffcode = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                        token = profileDB.getAllProfileLst().get(0).getToken();

                        // The showroom request is sent only when a profile is stored; without one,
                        // the showroom list keeps whatever it held.
                        new CallWSAsynTask().execute("2", staffcode, token, sel_province_code);
                    }
                } catch (Exception e) {
                    Log.e("error: ", e.toString());
                }
                break;
            case R.id.list_showroom:
                try {
                    // Stored first so that a later e-money toggle can reload this showroom's staff
                    // through refeshListStaff.
                    selected = position;
                    String sel_showroom_name = listShowroom.get(position).getName();
                    // The district serves as the showroom code kept for doSearch, while the
                    // showroom name is what goes out as shopCode in the staff request.
                    String sel_showroom_code = listShowroom.get(position).getDistrict();

                    textView_search_showroom.setText(sel_showroom_name);
                    textView_search_showroom.setTextColor(Color.BLACK);
                    list_showroom.setVisibility(View.GONE);
                    view_line_showroom.setVisibility(View.GONE);

                    textView_showroom_selected.setText(sel_showroom_name);
                    showroom_search = sel_showroom_code;

                    ProfileDB profileDB = new ProfileDB(
                            getApplicationContext());

                    if (!profileDB.getAllProfileLst().isEmpty()) {
                        String staffcode = "";
                        String token = "";
                        staffcode = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                        token = profileDB.getAllProfileLst().get(0).getToken();

                        new CallWSAsynTask().execute("3", staffcode, token, sel_showroom_name, isStaffEmoney ? "1" : "0");
                    }
                } catch (Exception e) {
                    Log.e("error: ", e.toString());
                }
                break;
            case R.id.list_staff:
                try {
                    // The staff code is both displayed and handed on to the map screen as STAFF.
                    String sel_staff_name = lstStaff.get(position).getStaffCode();
                    textView_search_staff.setText(sel_staff_name);
                    textView_search_staff.setTextColor(Color.BLACK);
                    list_staff.setVisibility(View.GONE);
                    view_line_staff.setVisibility(View.GONE);

                    textView_staff_selected.setText(sel_staff_name);
                    staff_search = sel_staff_name;
                } catch (Exception e) {
                    Log.e("error: ", e.toString());
                }
                break;
        }
    }

    /**
     * Repeats the showroom pick for the entry at selected and requests its staff with the current
     * isStaffEmoney. Callers check selected > -1 first, and an index past the end of the list is
     * caught and logged.
     */
    public void refeshListStaff() {
        try {
            String sel_showroom_name = listShowroom.get(selected).getName();
            String sel_showroom_code = listShowroom.get(selected).getDistrict();

            textView_search_showroom.setText(sel_showroom_name);
            textView_search_showroom.setTextColor(Color.BLACK);
            list_showroom.setVisibility(View.GONE);
            view_line_showroom.setVisibility(View.GONE);

            textView_showroom_selected.setText(sel_showroom_name);
            showroom_search = sel_showroom_code;

            ProfileDB profileDB = new ProfileDB(
                    getApplicationContext());

            if (!profileDB.getAllProfileLst().isEmpty()) {
                String staffcode = "";
                String token = "";
                staffcode = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                token = profileDB.getAllProfileLst().get(0).getToken();

                new CallWSAsynTask().execute("3", staffcode, token, sel_showroom_name, isStaffEmoney ? "1" : "0");
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    /**
     * Runs one gateway request per execution, and a new instance is created for each call because
     * an AsyncTask can run only once. params[0] picks the request: 1 for branches, 2 for the
     * showrooms of a province, 3 for the staff of a shop. params[1] and params[2] are sent as
     * username and token, and params[3] and params[4] carry the extra fields. The request object
     * is kept so onPostExecute can read its codes and parse its XML.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayStationManagementWS req;

        public CallWSAsynTask() {
            req = new RequestGatewayStationManagementWS(act);
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            // Parsed outside the try, so a non-numeric type would throw; callers only pass "1",
            // "2" or "3".
            int type = Integer.parseInt(params[0]);
            try {
                int respon = -1;
                String wsMethod = "";

                switch (type) {
                    case 1:
                        wsMethod = "getListOfBranch";
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);

                        // All three requests go to the same endpoint; only wsMethod and the added
                        // parameters differ between them.
                        respon = req.sendRequestWSLog(
                                getApplicationContext(),
                                "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                wsMethod, "RouteTracking", params[2], "doInBackground");
                        break;
                    case 2:
                        wsMethod = "getListShopShowRoom";
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("shopId", params[3]);
                        respon = req.sendRequestWSLog(
                                getApplicationContext(),
                                "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                wsMethod, "RouteTracking", params[2], "doInBackground");
                        break;
                    case 3:
                        wsMethod = "getListStaffOfShopCode";
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("shopCode", params[3]);
                        req.addParam("staffEmoney", params[4]);

                        respon = req.sendRequestWSLog(
                                getApplicationContext(),
                                "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                wsMethod, "RouteTracking", params[2], "doInBackground");
                        break;
                    default:
                        break;
                }

                // Packs the type and the outcome into one number. A respon of 1 gives back the
                // type (showrooms: 2 × 1 = 2). A respon of 0 or -1 gives 0 or a negative value (2
                // × -1 = -2), which onPostExecute treats as a failed request. An exception leaves
                // result at 0.
                result = type * respon;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable progress dialog held in the shared field, which onPostExecute
            // dismisses on every path.
            progressDialog = ProgressDialog.show(RouteTracking.this, "", getResources().getString(R.string.getting_data_progress_title));
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Non-positive results skip all parsing and show a message dialog instead.
            if (result > 0) {
                ArrayList<?> lstObj;
                // A call counts as successful only when both the gateway code and the error code
                // are "0". Otherwise the message code is mapped to a user-facing text for the
                // toast.
                String gwCode = req.getErrorCodeGW();
                String errCode = req.getErrorCode();
                String msgCode = req.getMessageCode();
                String msgConfirm = new GetServiceString().getMessage(getApplicationContext(), msgCode);

                switch (result) {
                    case 1:
                        // Turns each Area into a Province, taking the Area's province as the code
                        // and its name as the name, and appends it to listProvinceShow, which both
                        // the adapter and onItemClick index.
                        if (gwCode.equals("0") && errCode.equals("0")) {
                            lstObj = req.parseXMLToListObject("area", Area.class);

                            if (!lstObj.isEmpty()) {
                                listProvince = new ArrayList<Area>();
                                listProvince = (List<Area>) lstObj;

                                if (listProvince != null && listProvince.size() > 0) {
                                    for (Area item : listProvince) {
                                        Province pro = new Province();
                                        pro.setProvince_code(item.getProvince());
                                        pro.setProvince_name(item.getName());

                                        listProvinceShow.add(pro);
                                    }

                                    StationSearchListAdapter stationSearchAdapter = new StationSearchListAdapter(
                                            getApplicationContext(),
                                            R.layout.station_search_list_adapter,
                                            listProvinceShow);
                                    list_province.setAdapter(stationSearchAdapter);
                                }
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                                showMessage(getResources().getString(R.string.data_not_found));
                            }
                        } else {
                            progressDialog.dismiss();
                            // An invalid token leads to checkTimeout instead of a toast. The
                            // showroom and staff branches handle it the same way.
                            if (msgCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                showMessage(msgConfirm);
                            }
                        }
                        break;
                    case 2:
                        if (gwCode.equals("0") && errCode.equals("0")) {
                            lstObj = req.parseXMLToListObject("area", Area.class);

                            if (!lstObj.isEmpty()) {
                                listShowroom = new ArrayList<Area>();
                                listShowroom = (List<Area>) lstObj;

                                ShowroomListAdapter showroomListAdapter = new ShowroomListAdapter(
                                        getApplicationContext(),
                                        R.layout.station_search_list_adapter,
                                        listShowroom);
                                list_showroom.setAdapter(showroomListAdapter);

                                textView_search_showroom.setText(getResources().getString(R.string.select_showroom));
                                textView_search_showroom.setTextColor(getResources().getColor(R.color.hint_text));

                                // Role 3 picks its own showroom automatically, which also starts
                                // the staff request for it.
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
                            if (msgCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                showMessage(msgConfirm);
                            }
                        }
                        break;
                    case 3:
                        if (gwCode.equals("0") && errCode.equals("0")) {
                            // The staff rows arrive wrapped in a single return element, and only
                            // the first parsed object is read.
                            lstObj = req.parseXMLToListObject("return", GetListStaffOfShopResponse.class);

                            if (!lstObj.isEmpty()) {
                                lstStaff = ((GetListStaffOfShopResponse) lstObj.get(0)).getStaff();
                                // A response without a staff list becomes an empty list, so later
                                // isEmpty checks do not hit null. In that case the adapter is left
                                // as it was.
                                if (lstStaff == null)
                                    lstStaff = new ArrayList<Staff>();
                                if (lstStaff != null && !lstStaff.isEmpty()) {
                                    StaffSearchListAdapter staffSearchAdapter = new StaffSearchListAdapter(
                                            getApplicationContext(),
                                            R.layout.station_search_list_adapter,
                                            lstStaff);
                                    list_staff.setAdapter(staffSearchAdapter);

                                    textView_search_staff.setText(getResources().getString(R.string.select_staff));
                                    textView_search_staff.setTextColor(getResources().getColor(R.color.hint_text));
                                }
                            } else {
                                showMessage(msgConfirm);
                            }
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            if (msgCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                showMessage(msgConfirm);
                                // msg.staff.notFound installs an empty adapter, so staff from a
                                // previously chosen showroom can no longer be picked.
                                if (msgCode.equals("msg.staff.notFound")) {
                                    lstStaff = new ArrayList<Staff>();
                                    StaffSearchListAdapter staffSearchAdapter = new StaffSearchListAdapter(
                                            getApplicationContext(),
                                            R.layout.station_search_list_adapter,
                                            lstStaff);
                                    list_staff.setAdapter(staffSearchAdapter);

                                    textView_search_staff.setText(getResources().getString(R.string.select_staff));
                                    textView_search_staff.setTextColor(getResources().getColor(R.color.hint_text));
                                }
                            }

                        }
                        break;
                    default:
                        break;
                }
            } else {
                progressDialog.dismiss();
                // Checks connectivity again so the dialog can tell an offline device apart from a
                // refusal by the server.
                isInternetPresent = cd.isConnectingToInternet();
                String msgResponse = !isInternetPresent ? getResources().getString(R.string.internet_connection_failed) : getResources().getString(R.string.request_denied_from_server);
                MessageDailog dialog = new MessageDailog(RouteTracking.this, msgResponse);
                dialog.show();
            }
        }
    }

    /**
     * Writes the picked date into the date field and the search date.
     **/
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            textView_fromDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            searchDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            Calendar calender = Calendar.getInstance();
            int mYear = calender.get(Calendar.YEAR);
            int mMonth = calender.get(Calendar.MONTH);
            int mDay = calender.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(this, myDateListener, mYear, mMonth, mDay);
        }

        return null;
    }
}
