/*
 * Lets the user pick a province, a showroom, an optional staff member and a date range, then opens
 * ReportStaffArea with those choices. The pickers form a cascade. Choosing a province fetches its
 * showrooms through CallWSAsynTask, choosing a showroom fetches its staff, and reopening an upper
 * picker clears every choice below it. The profile's shop type decides how much of the cascade the
 * user may change, locking the province or also the showroom. Network steps and searches first
 * pass checkInternetLocation, which needs GPS and a connection and shows blocking dialogs
 * otherwise.
 */
package com.alnerix.mStation.reportStaffArea;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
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
 * Registers itself as the click handler for the buttons and picker text views and as the item
 * handler for all three lists, so onClick and onItemClick dispatch by view id.
 */
public class ReportStaffAreaSearch extends Activity implements OnClickListener, OnItemClickListener {

    private ImageView btn_back, btn_search, btn_show_province, btn_show_showroom, btn_show_staff;
    private TextView textView_province_selected, textView_showroom_selected, textView_staff_selected, textView_search_province, textView_search_showroom, textView_search_staff, textView_fromDate, textView_toDate;
    private ListView list_province, list_showroom, list_staff;
    private ProgressDialog progressDialog;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Shared by the location and internet dialogs so at most one of them is shown at a time; every
     * dialog button clears it before doing anything else.
     */
    boolean isOnDailog = false;
    /**
     * onItemClick reads entries from this list by position, so it must be the same list the
     * province adapter was built over.
     */
    List<Province> listProvinceShow = new ArrayList<Province>();// listProvinceShow dùng để Show danh sách listView tỉnh + tp
    List<Area> listProvince = new ArrayList<Area>();// listProvince dùng để lưu xử lý danh sách từ WS mới lấy được
    /**
     * Showroom entries from the last type 2 response; onItemClick indexes into it by position, and
     * while it is empty the showroom picker refuses to open.
     */
    List<Area> listShowroom = new ArrayList<Area>();
    List<Staff> lstStaff = new ArrayList<Staff>();
    /**
     * Selected province code, empty meaning none; doSearch requires it, and reopening the province
     * picker clears it together with both values below it.
     */
    private String province_search = "";
    /**
     * Value sent as SHOWROOM to the report: the showroom name after a list pick, or the profile's
     * district for shop type 3.
     */
    private String showroom_search = "";
    /**
     * Optional staff code; the report may be started while it is still empty.
     */
    private String staff_search = "";
    /**
     * Kept in step with the date text views; empty while a date pick is pending.
     */
    private String fromDate = "";
    private String toDate = "";
    private View view_line_province, view_line_showroom, view_line_staff;
    /**
     * Tells the shared date listener which field the next picked date belongs to.
     */
    private boolean isFromDateClick = false;
    /**
     * Static Activity handed to the request object built in CallWSAsynTask.
     */
    public static Activity act;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features can only be requested before content is added, so this must come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.report_staff_area_search);

        // The detector must exist before checkInternetLocation runs, since internet_Detection
        // calls it.
        cd = new ConnectionDetector(getApplicationContext());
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
        textView_fromDate = (TextView) findViewById(R.id.textView_fromDate);
        textView_toDate = (TextView) findViewById(R.id.textView_toDate);


        btn_back.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        list_province.setOnItemClickListener(this);
        list_province.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from intercepting this touch stream so the nested list can
                // scroll itself; returning false still lets the list handle the event normally.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        textView_search_province.setOnClickListener(this);
        btn_show_province.setOnClickListener(this);
        list_showroom.setOnItemClickListener(this);
        list_showroom.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        textView_search_showroom.setOnClickListener(this);
        btn_show_showroom.setOnClickListener(this);
        list_staff.setOnItemClickListener(this);
        list_staff.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        textView_search_staff.setOnClickListener(this);
        btn_show_staff.setOnClickListener(this);
        textView_fromDate.setOnClickListener(this);
        textView_toDate.setOnClickListener(this);

        // The role-based loading of provinces or of the locked province's showrooms only happens
        // when GPS and network are both available at this point.
        if(checkInternetLocation()){
            getListOfBranch();
        }

        // Both dates start as today, so searching without touching the pickers covers a single
        // day.
        GetDateTime getDateTime = new GetDateTime();
        String strCurrentDate = getDateTime.getDateOnlyFormat();
        textView_fromDate.setText(strCurrentDate);
        textView_toDate.setText(strCurrentDate);
        fromDate = strCurrentDate;
        toDate = strCurrentDate;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_search:
                if(checkInternetLocation()){
                    doSearch();
                }
                break;

            case R.id.textView_fromDate:
                isFromDateClick = true;
                // Id 999 selects the date picker built in onCreateDialog; isFromDateClick is set
                // first so the listener knows which field to fill.
                showDialog(999);
                // The field is emptied right after the picker opens; if the picker is dismissed
                // without a choice, fromDate stays empty and doSearch reports the missing start
                // date.
                textView_fromDate.setText("");
                fromDate = "";
                break;

            case R.id.textView_toDate:
                isFromDateClick = false;
                showDialog(999);
                textView_toDate.setText("");
                toDate = "";
                break;
            case R.id.textView_search_province:
                // Khi user chọn textview chọn tỉnh thì hiện list tỉnh lên
                list_province.setVisibility(View.VISIBLE);
                view_line_province.setVisibility(View.VISIBLE);

                // sau khi chọn tỉnh xong rồi search lại tỉnh thì reset lại các text_view và reset các list
                // mã tỉnh , mã kho , mã user = ""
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
                // With the lists cleared, the showroom and staff pickers refuse to open until a
                // new province's showrooms arrive.
                province_search = "";
                showroom_search = "";
                staff_search = "";
                listShowroom.clear();
                lstStaff.clear();

                break;
            case R.id.textView_search_showroom:
                // An empty showroom list means no showrooms are loaded yet, so the tap does
                // nothing.
                if (!listShowroom.isEmpty()) {
                    // Khi user chọn textview chọn kho thì hiện list kho lên
                    list_showroom.setVisibility(View.VISIBLE);
                    view_line_showroom.setVisibility(View.VISIBLE);

                    // sau khi chọn kho xong rồi search lại kho thì reset lại các text_view và reset các list
                    // mã kho , mã user = ""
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
                // An empty staff list means no showroom's staff are loaded yet, so the tap does
                // nothing.
                if (!lstStaff.isEmpty()) {
                    // Khi user chọn textview chọn nhân viên thì hiện list nhân viên lên
                    list_staff.setVisibility(View.VISIBLE);
                    view_line_staff.setVisibility(View.VISIBLE);

                    // sau khi chọn nhân viên xong rồi search lại thì reset lại các text_view
                    // mã user = ""
                    textView_staff_selected.setText("");
                    textView_search_staff.setText("");
                    staff_search = "";
                }
                break;
            case R.id.btn_show_province:
                // The province text view is disabled for shop types 2 and 3, so the arrow button
                // does nothing for them.
                if (textView_search_province.isEnabled())
                    textView_search_province.performClick();
                break;
            case R.id.btn_show_showroom:
                // The arrow buttons forward to the text views so both open the same picker logic.
                textView_search_showroom.performClick();
                break;
            case R.id.btn_show_staff:
                textView_search_staff.performClick();
                break;
        }
    }

    /**
     * Checks, in order, connectivity, province, showroom, both dates, neither date after today,
     * start not after end and a span of at most 30 days, showing the first rule that fails as a
     * toast; staff is not required.
     */
    public void doSearch() {
        if (checkInternetLocation()) {
            if (!province_search.equals("")) {
                if (!showroom_search.equals("")) {
                        try {
                            if (!fromDate.equals("")) {
                                if (!toDate.equals("")) {
                                    String toDateVerify = textView_toDate.getText().toString();
                                    String fromDateVerify = textView_fromDate.getText().toString();
                                    // The text view contents are parsed because they always mirror
                                    // fromDate and toDate; the pattern also parses the unpadded
                                    // day and month the date listener writes.
                                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

                                    Date getFromDate = formatter.parse(fromDateVerify);
                                    Date getToDate = formatter.parse(toDateVerify);
                                    // Today is formatted and reparsed the same way, so all three
                                    // values are midnight dates and compare by day only.
                                    Date getCurrentDate = formatter.parse(new GetDateTime().getDateOnlyFormat());

                                    if (getFromDate.after(getCurrentDate)) {
                                        showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_currentDate));
                                    } else if (getToDate.after(getCurrentDate)) {
                                        showMessage(getString(R.string.confirm_toDate_cannot_bigger_than_currentDate));
                                    } else if (getFromDate.after(getToDate)) {
                                        showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_toDate));
                                    } else {
                                        // Integer division turns milliseconds into whole days,
                                        // e.g. a 31-day span is 2,678,400,000 ms → 2,678,400 s →
                                        // 44,640 min → 744 h → 31 days, which is rejected, while a
                                        // 30-day span passes.
                                        long diff = getToDate.getTime() - getFromDate.getTime();

                                        long second = diff / 1000;
                                        long minutes = second / 60;
                                        long hours = minutes / 60;
                                        long days = hours / 24;

                                        if (days > 30) {
                                            showMessage(getString(R.string.confirm_search_period));
                                        } else {
                                            // The province is not passed on; the report gets the
                                            // showroom, the optional staff code and the two date
                                            // texts.
                                            Intent i = new Intent(getApplicationContext(), ReportStaffArea.class);
                                            i.putExtra("SHOWROOM", showroom_search);
                                            i.putExtra("STAFF", staff_search);
                                            i.putExtra("FROM_DATE", fromDateVerify);
                                            i.putExtra("TO_DATE", toDateVerify);
                                            startActivity(i);
                                        }
                                    }
                                } else {
                                    showMessage(getString(R.string.error_choose_toDate));
                                }
                            } else {
                                showMessage(getString(R.string.error_choose_fromDate));
                            }
                        } catch (Exception e) {
                            Log.e("Error: ", e.toString());
                            new SaveBugLog().logBugByException(ReportStaffAreaSearch.this, "ReportStaffAreaSearch", "doSearch", e.toString());
                        }
                } else {
                    showMessage(getString(R.string.error_select_showroom));
                }
            } else {
                showMessage(getString(R.string.error_select_branch));
            }
        }
    }

    public void showMessage(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Location is checked first, and the internet check runs only when GPS is on, so at most one
     * of the two dialogs is requested per call.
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
     * Returns true when the GPS provider is enabled; otherwise it builds a non-cancelable dialog
     * and returns false at once without waiting for the user's answer.
     */
    public boolean location_Detection() {
        boolean GPSstatus = false;
        // check GPS on/off
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // A failing provider query leaves GPSstatus false, which is treated as GPS off.
            GPSstatus = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) { ex.printStackTrace();
        }

        if (!GPSstatus) {
            // A new Dialog is built on every failing call but is only shown while isOnDailog is
            // false.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //set content
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            Button setupBTN = (Button) dialog.findViewById(R.id.btn_setup);
            setupBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    // Opens the system location settings; nothing here checks GPS again when the
                    // user comes back.
                    Intent onGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(onGPS);
                }
            });

            Button skipBTN = (Button) dialog.findViewById(R.id.btn_skip);
            skipBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    // Skipping checks again at once, so if GPS is still off the dialog appears
                    // again.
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
     * Returns true only when the detector reports a connection; every other path, including an
     * exception, ends in false.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                // Internet Connection is present
                return true;
            } else {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                //set content
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                Button setupBTN = (Button) dialog.findViewById(R.id.btn_setup);
                setupBTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        dialog.dismiss();
                        // Retry checks again and shows a fresh dialog if the device is still
                        // offline.
                        internet_Detection();
                    }
                });

                Button skipBTN = (Button) dialog.findViewById(R.id.btn_skip);
                skipBTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        // Skipping closes this activity and those below it in the same task that
                        // share its affinity.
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

    //hàm lấy danh sách tỉnh + tp dựa vào user
    public void getListOfBranch() {
        // Reads the first profile row for credentials, home province and district, resolves the
        // province name from ProvinceDB, then branches on the shop type from checkUserRole; any
        // exception, including a failed role parse, is only logged.
        try {
            ProfileDB pDb = new ProfileDB(getApplicationContext());
            String username = "", token = "", provinceUser = "", districtUser = "", province_name = "";
            //nếu table profile đang có du lieu
            if (!pDb.getAllProfileLst().isEmpty()) {
                username = pDb.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                token = pDb.getAllProfileLst().get(0).getToken();
            }

            provinceUser = pDb.getAllProfileLst().get(0).getProvince();
            districtUser = pDb.getAllProfileLst().get(0).getDistrict();

            // khoi tao gia tri ve database
            ProvinceDB provinceDB = new ProvinceDB(getApplicationContext());
            province_name = provinceDB.getProvinceByProvinceCode(provinceUser);
            // listProvinceShow is replaced by the local province table's rows; an empty result
            // sends shop type 1 to the web service.
            listProvinceShow = provinceDB.getAllProvince();
            int userRole = checkUserRole();

            switch (userRole) {
                // Shop type 1 may pick any province: the local table is used when it has rows,
                // otherwise the list comes from a type 1 request.
                case 1:
                    if (listProvinceShow != null && listProvinceShow.size() > 0) {
                        // add listview bằng danh sách tỉnh + tp đa lay dc
                        StationSearchListAdapter stationSearchListAdapter = new StationSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, listProvinceShow);
                        list_province.setAdapter(stationSearchListAdapter);
                    } else {
                        // goi' WS lay danh sach tinh + tp
                        new CallWSAsynTask().execute("1", username, token);
                    }
                    break;
                // Shop type 2 is fixed to its own province, so the province picker is hidden and
                // disabled and that province's showrooms are requested at once.
                case 2:
                    // gan' lai gia tri tinh tp va khoa lai
                    textView_province_selected.setText(province_name);
                    textView_search_province.setText(province_name);
                    list_province.setVisibility(View.GONE);
                    view_line_province.setVisibility(View.GONE);
                    textView_search_province.setEnabled(false);
                    province_search = provinceUser;

                    // goi' WS de lay ve danh sach kho
                    new CallWSAsynTask().execute("2", username, token, provinceUser);
                    break;
                // Shop type 3 is fixed to its province and showroom. The showroom value is set to
                // the profile district now, and when the showroom list arrives, onPostExecute
                // calls setUserShowRoom to lock the showroom picker and fetch the staff.
                case 3:
                    // gan' lai gia tri tinh tp + kho va khoa lai
                    textView_province_selected.setText(province_name);
                    textView_search_province.setText(province_name);
                    list_province.setVisibility(View.GONE);
                    view_line_province.setVisibility(View.GONE);
                    textView_search_province.setEnabled(false);
                    showroom_search = districtUser;

                    // goi' WS de lay ve danh sach kho
                    new CallWSAsynTask().execute("2", username, token, provinceUser);
                    break;
                // Any other value, including 0 when no profile exists, loads nothing.
                default:
                    break;
            }

        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    /**
     * Called after a type 2 response for shop type 3. Finds the showroom whose district equals the
     * profile district to get its display name, locks the showroom picker and requests that
     * district's staff. It also fills province_search from the profile, which getListOfBranch
     * leaves unset for this shop type.
     */
    public void setUserShowRoom() {
        ProfileDB pDb = new ProfileDB(getApplicationContext());
        String username = "", token = "", district = "", showRoomName = "";
        // lấy giá trị đang có trong profile user
        if (!pDb.getAllProfileLst().isEmpty()) {
            username = pDb.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            province_search = pDb.getAllProfileLst().get(0).getProvince();
            token = pDb.getAllProfileLst().get(0).getToken();
        }
        district = pDb.getAllProfileLst().get(0).getDistrict();

        // lưu tên kho = mã kho của user
        for (int i = 0; i < listShowroom.size(); i++) {
            if (listShowroom.get(i).getDistrict().equals(district)) {
                showRoomName = listShowroom.get(i).getName();
                break;
            }
        }

        // set giá trị tên kho cho 2 textview
        textView_showroom_selected.setText(showRoomName);
        textView_search_showroom.setText(showRoomName);
        list_showroom.setVisibility(View.GONE);
        textView_search_showroom.setEnabled(false);

        // goi WS lấy danh sách user
        new CallWSAsynTask().execute("3", username, token, district);
    }

    /**
     * Parses the first profile's shop type as an int, e.g. "3" gives 3, and returns 0 when there
     * is no profile; a non-numeric shop type throws NumberFormatException to the caller.
     */
    public int checkUserRole() {
        int userRole = 0;
        ProfileDB pDB = new ProfileDB(getApplicationContext());
        if (!pDB.getAllProfileLst().isEmpty()) {
            String shopType = pDB.getAllProfileLst().get(0).getShopType();
            userRole = Integer.parseInt(shopType);
        }
        return userRole;
    }

    //ham check token; neu` token phien com` -> login lai
    public void checkTimeout() {
        // Sends the user back to authentication, to Pin when a stored PIN decrypts to non-empty
        // text and to Login otherwise, finishing this activity either way; errors are only logged.
        try {
            AccountDB daoAccount = new AccountDB(getBaseContext());
            String pin = daoAccount.getPin();
            String decryptPin = "";
            // An empty stored PIN is passed through without being decrypted.
            if (!pin.equals("")) {
                decryptPin = PassTranformer.decrypt(pin);
            } else {
                decryptPin = pin;
            }
            if (!decryptPin.equals("")) {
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.list_province:
                try {
                    // The position indexes listProvinceShow directly, matching the adapter built
                    // over that list.
                    String province_name = listProvinceShow.get(position).getProvince_name();
                    String province_code = listProvinceShow.get(position).getProvince_code();

                    // hiện tỉnh tp lên textview và ẩn 2 layout đó
                    textView_search_province.setText(province_name);
                    view_line_province.setVisibility(View.GONE);
                    list_province.setVisibility(View.GONE);

                    // lưu lại lasNam textview và giá trị tỉnh search
                    textView_province_selected.setText(province_name);
                    // The code, not the name, becomes the search value and the shopId of the
                    // showroom request.
                    province_search = province_code;

                    ProfileDB pDb = new ProfileDB(getApplicationContext());
                    // Without a profile row no showroom request is sent, so the showroom picker
                    // stays empty.
                    if (!pDb.getAllProfileLst().isEmpty()) {
                        String username = pDb.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                        String token = pDb.getAllProfileLst().get(0).getToken();

                        // khi click vào 1 tỉnh thì gọi WS lấy danh sách kho
                        new CallWSAsynTask().execute("2", username, token, province_code);
                    }
                } catch (Exception e) {
                    Log.e("error: ", e.toString());
                }
                break;
            case R.id.list_showroom:
                try {
                    String name = listShowroom.get(position).getName();

                    // hiện kho lên textview và ẩn layout đó
                    textView_search_showroom.setText(name);
                    textView_search_showroom.setTextColor(Color.BLACK);
                    list_showroom.setVisibility(View.GONE);
                    view_line_showroom.setVisibility(View.GONE);

                    // lưu lại lasNam textview và giá trị kho search
                    textView_showroom_selected.setText(name);
                    // The showroom name itself is the search value and the shopCode of the staff
                    // request.
                    showroom_search = name;

                    ProfileDB pDb = new ProfileDB(getApplicationContext());
                    if (!pDb.getAllProfileLst().isEmpty()) {
                        String username = pDb.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                        String token = pDb.getAllProfileLst().get(0).getToken();

                        // khi click vào 1 kho thì gọi WS lấy danh sách nhân viên
                        new CallWSAsynTask().execute("3", username, token, name);
                    }
                } catch (Exception e) {
                    Log.e("error: ", e.toString());
                }
                break;
            case R.id.list_staff:
                try {
                    // Picking a staff member ends the cascade; no further request follows.
                    String staffCode = lstStaff.get(position).getStaffCode();

                    // hiện nhân viên lên textview và ẩn layout đó
                    textView_search_staff.setText(staffCode);
                    textView_search_staff.setTextColor(Color.BLACK);
                    list_staff.setVisibility(View.GONE);
                    view_line_staff.setVisibility(View.GONE);

                    // lưu lại lasNam textview và giá trị nhân viên search
                    textView_staff_selected.setText(staffCode);
                    staff_search = staffCode;
                } catch (Exception e) {
                    Log.e("error: ", e.toString());
                }
                break;
        }
    }

    /**
     * Only id 999 produces a dialog. The Activity keeps the dialog built for an id and reuses it,
     * so later openings show the last date the picker held rather than a fresh today.
     */
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            // default date is today
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar months are 0-based, which is also what DatePickerDialog expects.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    /**
     * Writes the picked date as day/month/year without zero padding, adding 1 to the 0-based
     * month; e.g. month 2 and day 5 give "5/3/" followed by the year.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            // set selected date into textview
            if (isFromDateClick) {
                // Text view and field are set together so doSearch's emptiness checks on the field
                // and its parsing of the text agree.
                textView_fromDate.setText(day + "/" + (month + 1) + "/" + year);
                fromDate = day + "/" + (month + 1) + "/" + year;
            } else {
                textView_toDate.setText(day + "/" + (month + 1) + "/" + year);
                toDate = day + "/" + (month + 1) + "/" + year;
            }
        }
    };

    /**
     * Runs one gateway call per instance. params[0] picks the operation: 1 lists provinces, 2
     * lists showrooms for params[3] sent as shopId, and 3 lists staff for params[3] sent as
     * shopCode. params[1] and params[2] are username and token. The request object keeps the
     * response for onPostExecute to read on the UI thread, and since an AsyncTask runs only once,
     * callers create a new task per request.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        /**
         * Built with the task, so each request starts with its own parameters.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        @Override
        protected Integer doInBackground(String... params) {
            int count = 0;
            int type = Integer.parseInt(params[0]);
            try {
                switch (type) {
                    case 1:// getListOfBranch
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        // Multiplying by the send result packs the operation and its success into
                        // one Integer: a result of 1 keeps the type, e.g. 2 × 1 = 2 is handled as
                        // case 2, while 0 gives 0, which onPostExecute treats as failure.
                        return 1 * req.sendRequestWSLog(
                                getApplicationContext(),
                                "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "getListOfBranch", "RouteTracking",
                                params[2], "doInBackground");

                    case 2:// getListShopShowRoom
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("shopId", params[3]);
                        return 2 * req.sendRequestWSLog(
                                getApplicationContext(),
                                "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "getListShopShowRoom", "RouteTracking",
                                params[2], "doInBackground");
                    case 3:// getListUserOfShowRoom
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("shopCode", params[3]);
                        return 3 * req.sendRequestWSLog(
                                getApplicationContext(),
                                "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "getListStaffOfShopCode", "RouteTracking",
                                params[2], "doInBackground");
                    // An unknown positive type becomes negative, which also takes the failure
                    // branch in onPostExecute.
                    default:
                        // unknown request type
                        return -1 * type;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after an exception, so the 0 routes onPostExecute to the failure
            // dialog.
            return count;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable progress dialog blocks the screen until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(ReportStaffAreaSearch.this, "",
                    getResources().getString(R.string.getting_data_progress_title));
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Dismissed first so no branch below leaves the progress dialog up; the later dismiss
            // calls repeat this.
            progressDialog.dismiss();
            // Success needs both the gateway and service error codes to be "0"; otherwise
            // "err.invalid.token" sends the user to re-authenticate, and any other code shows the
            // text GetServiceString maps from messageCode.
            if (result > 0) {
                String errorCodeGW = req.getErrorCodeGW();
                String errorCode = req.getErrorCode();
                String messageCode = req.getMessageCode();
                GetServiceString gs = new GetServiceString();
                String description = gs.getMessage(getApplicationContext(), messageCode);

                switch (result) {
                    case 1:// getListOfBranch
                        if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                            ArrayList<Object> lst = new ArrayList<>();
                            // Each area element becomes an Area; the list is cast through Object
                            // because the parser returns an ArrayList<Object>.
                            lst = req.parseXMLToListObject("area", Area.class);
                            if (!lst.isEmpty()) {

                                // lưu listway vào mảng listProvince
                                listProvince = new ArrayList<Area>();
                                listProvince = (List<Area>) (Object) lst;

                                if (listProvince != null && listProvince.size() > 0) {
                                    // Each Area becomes a Province carrying its province code and
                                    // name and is appended to listProvinceShow, which is empty at
                                    // this point because type 1 is only requested when the local
                                    // table had no rows.
                                    for (Area area : listProvince) {
                                        Province province = new Province();
                                        province.setProvince_code(area.getProvince());
                                        province.setProvince_name(area.getName());
                                        listProvinceShow.add(province);
                                    }
                                    StationSearchListAdapter provinceListAdapter = new StationSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, listProvinceShow);
                                    list_province.setAdapter(provinceListAdapter);
                                }
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                                showMessage(getResources().getString(R.string.data_not_found));
                            }
                        } else {
                            progressDialog.dismiss();
                            if (messageCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                showMessage(description);
                            }
                        }
                        break;
                    case 2:// getListShopShowRoom
                        if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                            ArrayList<Object> lst = new ArrayList<>();
                            lst = req.parseXMLToListObject("area", Area.class);
                            if (!lst.isEmpty()) {

                                // lưu listway vào mảng listShowroom
                                listShowroom = new ArrayList<Area>();
                                listShowroom = (List<Area>) (Object) lst;

                                // show dữ liệu lên list
                                ShowroomListAdapter showroomListAdapter = new ShowroomListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, listShowroom);
                                list_showroom.setAdapter(showroomListAdapter);
                                textView_search_showroom.setText(getResources().getString(R.string.select_showroom));
                                textView_search_showroom.setTextColor(getResources().getColor(R.color.hint_text));

                                // For shop type 3 the cascade continues on its own, and
                                // setUserShowRoom overwrites the hint with the fixed showroom.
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
                            if (messageCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                showMessage(description);
                            }
                        }
                        break;
                    case 3:// getListUserOfShowRoom
                        if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                            ArrayList<Object> lst = new ArrayList<>();
                            // The staff arrive inside a single return element, whose first parsed
                            // object holds the list.
                            lst = req.parseXMLToListObject("return", GetListStaffOfShopResponse.class);
                            if (!lst.isEmpty()) {
                                GetListStaffOfShopResponse res = (GetListStaffOfShopResponse) lst.get(0);

                                lstStaff = res.getStaff();
                                // A null or empty staff list leaves the staff picker unpopulated
                                // and shows no message.
                                if (lstStaff != null && !lstStaff.isEmpty()) {
                                    StaffSearchListAdapter staffSearchListAdapter = new StaffSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, lstStaff);
                                    list_staff.setAdapter(staffSearchListAdapter);
                                    textView_search_staff.setText(getResources().getString(R.string.select_staff));
                                    textView_search_staff.setTextColor(getResources().getColor(R.color.hint_text));
                                }
                            } else {
                                showMessage(description);
                            }
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            if (messageCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                showMessage(description);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // On failure the connection is checked again only to choose the message: no
                // connection versus a refusal from the server.
                progressDialog.dismiss();
                isInternetPresent = cd.isConnectingToInternet();
                String message = "";
                if (!isInternetPresent) {
                    message = getResources().getString(R.string.internet_connection_failed);
                } else {
                    message = getResources().getString(R.string.request_denied_from_server);
                }
                MessageDailog dialogMsg = new MessageDailog(ReportStaffAreaSearch.this, message);
                dialogMsg.show();
            }
        }
    }
}
