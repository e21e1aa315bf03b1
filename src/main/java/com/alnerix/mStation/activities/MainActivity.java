/*
 * The main screen after login: a navigation drawer whose entries depend on the user's roles in
 * SharedData, with each choice swapping a fragment into frame_container through displayView.
 * SharedData.position records the last drawer choice so the drawer can highlight it again when
 * opened. A Play Services location client connects in onStart and disconnects in onStop, keeps
 * mLastLocation current and checks each fix for a mock provider. The QR action drives check-in:
 * checkSysData checks location and internet and the sale point sync state, then opens the scanner;
 * onActivityResult splits the payload and scanQRCodePoint checks the distance to the stored sale
 * point. CallWSAsynTask then calls the check-in service and opens QRCodeSalePoint on success.
 * Helpers also cover logout and exit dialogs, offline upload prompts, station import and the
 * network class.
 */
package com.alnerix.mStation.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.ScanQRCode.QRCodeSalePoint;
import com.alnerix.mStation.ScanQRCode.qrCodelib;
import com.alnerix.mStation.administration.Admin;
import com.alnerix.mStation.agentManagement.AgentManagement;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.ImageUpload;
import com.alnerix.mStation.database.ImageUploadDB;
import com.alnerix.mStation.database.Pos;
import com.alnerix.mStation.database.PosDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Station;
import com.alnerix.mStation.database.StationDB;
import com.alnerix.mStation.database.TransLog;
import com.alnerix.mStation.database.TransLogDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.foregroundservice.SendLog;
import com.alnerix.mStation.slidingmenu.adapter.NavDrawerListAdapter;
import com.alnerix.mStation.slidingmenu.model.NavDrawerItem;
import com.alnerix.mStation.subActivities.MemberManagement;
import com.alnerix.mStation.tracking.Tracking;
import com.alnerix.mStation.utility.CheckSyncronizeSalePointChangeWriteFile;
import com.alnerix.mStation.utility.CheckSyncronizeWriteFile;
import com.alnerix.mStation.utility.DailySyncronizeSalePointWriteFile;
import com.alnerix.mStation.utility.DistanceCalculation;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.utility.SyncronizeSalePointWriteFile;
import com.alnerix.mStation.utility.SyncronizeWriteFile;
import com.alnerix.mStation.ws.StationInfo;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the Play Services connection callbacks and the fused-provider LocationListener, so
 * connection events and location fixes both arrive here and both write the shared mLastLocation
 * field.
 */
public class MainActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    // nav drawer title
    private CharSequence mDrawerTitle;
    // used to store app title
    private String mTitle;
    /**
     * The drawer layout, its list and the action bar toggle that links them are all set in
     * onCreate, before displayView or onPostCreate use them.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    // nav drawer titles and icons from resources
    private String[] navMenuTitles;
    /**
     * Icon resource ids, read by index alongside navMenuTitles; recycled in onCreate once the
     * drawer items are built, so nothing may read it afterwards.
     */
    private TypedArray navMenuIcons;
    /**
     * Drawer entries in display order. The list view puts a header row above them, so drawer row n
     * shows navDrawerItems index n - 1.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;
    private NavDrawerListAdapter adapter;
    /**
     * Station records read by AsynTaskImportingData and by onCreateDialog, which sizes the
     * progress bar from it, so it must be set before either runs.
     */
    List<StationInfo> listStation;
    /**
     * Number of stations inserted by the import task, shown in its success toast as
     * progress/total.
     */
    int progress;
    /**
     * Created in onCreate. isInternetPresent holds only the answer from the most recent check and
     * is overwritten by every check.
     */
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog for the
     * station import progress bar.
     */
    public static final int progress_bar_type = 0;
    /**
     * pDialog shows station import progress. progressDialog is the spinner shown while the
     * check-in request runs.
     */
    private ProgressDialog pDialog;
    private ProgressDialog progressDialog;
    private String serialSim = "";
    private String progressDialogText = "";
    /**
     * Backing field for getPosition and setPosition, read by onBackPressed when it returns to the
     * home fragment.
     */
    int fragMentposition;
    private ProgressDialog pDialogSyncSalePoint;
    /**
     * Has the same value as progress_bar_type, so onCreateDialog reaches the same case for both
     * ids.
     */
    public static final int progress_bar_type_sync_sale_point = 0;
    /**
     * Set once the first-time sync starts from showSyncDialog. After that, syncSalePoint and the
     * My Mission entry skip every sync prompt for the life of this activity.
     */
    boolean isStartSync = false;
    String user = "";
    String staffCode = "";
    /**
     * Static activity reference that CallWSAsynTask passes to its request object when it is
     * constructed.
     */
    public static Activity act;
    List<String> lstUserRole;
    /**
     * Random part of the latest scanned QR payload, kept so CallWSAsynTask.onPostExecute can pass
     * it on to QRCodeSalePoint.
     */
    private String randomCode;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Most recent fix, from getLastLocation or onLocationChanged; it can be null until a fix
     * exists. scanQRCodePoint takes the user's position from it.
     */
    private Location mLastLocation;
    /**
     * staffId, CodeShop, nameStaff, msisdn and salePointLatLng are filled by scanQRCodePoint from
     * the matched Pos row and read later by CallWSAsynTask.onPostExecute. A second scan before the
     * task finishes overwrites them.
     */
    private String staffId = "";
    private String CodeShop;
    private String nameStaff;
    private LatLng salePointLatLng;

    private String msisdn;
    /**
     * Request code that ties the qrCodelib scanner result back to onActivityResult.
     */
    private int SECOND_ACTIVITY_REQUEST_CODE = 1;
    /**
     * False until the first QR tap runs the sync check. The first successful tap only checks sync
     * state; later taps open the scanner. It resets whenever the activity is recreated.
     */
    boolean isOnDailogSync = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The Play Services client and location request are built here, but the client connects
        // only in onStart.
        cd = new ConnectionDetector(getApplicationContext());
        buildGoogleApiClient();
        createLocationRequest();

        // Titles and icons are paired by array index. The fixed indices below choose which
        // resource entry each drawer item uses.
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        navDrawerItems = new ArrayList<>();

        // adding nav drawer items to array
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
        // Entries 0 and 1 appear for every user; the role-gated entries follow in a fixed order.
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1)));

        // Roles come from the SharedData singleton. onResume sends the user to Login when this
        // list is empty.
        lstUserRole = SharedData.getInstance().lstUserRole;

        // Each role loop scans the whole list, so a role code listed twice adds its entry twice.
        // The order of the loops fixes the order of the entries in the drawer.
        for (int i = 0; i < lstUserRole.size(); i++) {
            if (lstUserRole.get(i).equals("DHKD_STATION_MNGT")) {
                navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1)));
            }
        }

        for (int i = 0; i < lstUserRole.size(); i++) {
            if (lstUserRole.get(i).equals("DHKD_SALE_POINT_MNGT")) {
                navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1)));
            }
        }

        for (int i = 0; i < lstUserRole.size(); i++) {
            if (lstUserRole.get(i).equals("DHKD_AGENT_MNGT")) {
                navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1)));
            }
        }

        // Entry 5 appears for every role set, between the agent entry and the check-cell entry.
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(5, -1)));

        for (int i = 0; i < lstUserRole.size(); i++) {
            if (lstUserRole.get(i).equals("DHKD_CHECK_CELL")) {
                navDrawerItems.add(new NavDrawerItem(navMenuTitles[6], navMenuIcons.getResourceId(6, -1)));
            }
        }

        for (int i = 0; i < lstUserRole.size(); i++) {
            if (lstUserRole.get(i).equals("DHKD_SALE_POINT_REPORT")) {
                navDrawerItems.add(new NavDrawerItem(navMenuTitles[7], navMenuIcons.getResourceId(7, -1)));
            }
        }

        for (int i = 0; i < lstUserRole.size(); i++) {
            if (lstUserRole.get(i).equals("DHKD_TARGET_MNGT")) {
                navDrawerItems.add(new NavDrawerItem(navMenuTitles[8], navMenuIcons.getResourceId(8, -1)));
            }
        }

        for (int i = 0; i < lstUserRole.size(); i++) {
            if (lstUserRole.get(i).equals("DHKD_VIEW_TARGET")) {
                // This entry takes its title from index 9 of the titles array but its icon from
                // index 14 of the icon array.
                navDrawerItems.add(new NavDrawerItem(navMenuTitles[9],
                        navMenuIcons.getResourceId(14, -1)));
            }
        }

        // Entries 10 to 13 appear for every user and close the list.
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[10], navMenuIcons.getResourceId(10, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[11],
                navMenuIcons.getResourceId(11, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[12],
                navMenuIcons.getResourceId(12, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[13],
                navMenuIcons.getResourceId(13, -1)));

        // Recycle the typed array
        navMenuIcons.recycle();
        // SlideMenuClickListener matches a click by the entry's title text rather than its row,
        // because the role filter changes which row each entry occupies.
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        //Add Profile and Staff Code when go to sliding menu
        View header = getLayoutInflater().inflate(R.layout.profile_drawer_list_item, null);
        //get ProfileLst DB
        ProfileDB profileDB = new ProfileDB(getApplicationContext());
        // Only the first stored profile is read. With an empty table, user and staffCode stay
        // empty and fall back to the not-found text below.
        List<Profile> lstProfile = profileDB.getAllProfileLst();
        if (!lstProfile.isEmpty()) {
            // The name is upper-cased for the drawer header only; setProfile copies the unmodified
            // name into SharedData.
            user = lstProfile.get(0).getName().toUpperCase();
            staffCode = lstProfile.get(0).getStaffCode();
        }

        // Both fallbacks run before displayView(0), so staffCode always holds either a real code
        // or the not-found text when the home case reads it.
        if (user.equals("")) {
            user = getString(R.string.not_found);
        }

        if (staffCode.equals("")) {
            staffCode = getString(R.string.not_found);
        }
        //end get User name and StaffCode
        String lastLog = SharedData.getInstance().lastLog;

        TextView txtUser = (TextView) header.findViewById(R.id.textView_username);
        TextView txtCode = (TextView) header.findViewById(R.id.textView_staffCode);
        TextView textView_lastLog = (TextView) header.findViewById(R.id.textView_lastLog);

        txtUser.setText(user);
        txtCode.setText(staffCode);
        textView_lastLog.setText(lastLog);

        // The header is added before setAdapter, which older ListView versions require. It becomes
        // row 0, which is why item positions are offset by one throughout.
        adapter = new NavDrawerListAdapter(getApplicationContext(),
                navDrawerItems);
        mDrawerList.addHeaderView(header);
        mDrawerList.setAdapter(adapter);

        // enabling action bar app icon and behaving it as toggle button
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        // The action bar background is a fixed RGB colour (23, 146, 134).
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));

        // The toggle drives the drawer from the action bar home button. Both accessibility
        // descriptions reuse the app name.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, //nav menu toggle icon
                R.string.app_name, // nav drawer open - description for accessibility
                R.string.app_name // nav drawer close - description for accessibility
        ) {
            public void onDrawerClosed(View view) {
                // calling onPrepareOptionsMenu() to show action bar icons
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // SharedData.position holds the value set by the last drawer choice. A value of 1
                // shows the home title and checks row 2, which is navDrawerItems index 1. A value
                // of 100 also checks row 2. Any other value looks up navMenuTitles[position - 1]
                // and checks the row whose title matches.
                if (SharedData.getInstance().position == 1) {
                    mDrawerList.smoothScrollToPosition(0);
                    getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>"+ getResources().getString(R.string.home_title)+"</font>"));
                    int selectedVal = 2; // Index 0 + 1 padding list
                    mDrawerList.setItemChecked(selectedVal, true);
                } else if (SharedData.getInstance().position != 100) {
                    // Example: after Station management sets position 3, this reads
                    // navMenuTitles[2]. If that title sits at navDrawerItems index 2, row 3 is
                    // checked, one below because of the header.
                    String getTitle = navMenuTitles[SharedData.getInstance().position - 1];
                    for (int i = 0; i < navDrawerItems.size(); i++) {
                        if (navDrawerItems.get(i).getTitle().equals(getTitle)) {
                            int selectedVal = i + 1; // Index 0 + 1 padding list
                            mDrawerList.setItemChecked(selectedVal, true);
                            break;
                        }
                    }
                    // The scroll uses the raw position value, not the matched row found above.
                    mDrawerList.smoothScrollToPosition(SharedData.getInstance().position);
                } else {
                    mDrawerList.smoothScrollToPosition(0);
                    int selectedVal = 2; // Index 0 + 1 padding list
                    mDrawerList.setItemChecked(selectedVal, true);

                }

                // Rebuilds the action bar menu whenever the drawer opens.
                invalidateOptionsMenu();
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);


        // The home view is shown only on a fresh start. After recreation, the FragmentManager
        // restores the fragment that was showing.
        if (savedInstanceState == null) {

            // on first time display view for first nav item
            displayView(0);

        }

        // setProfile copies the first profile into SharedData, and getSerial stores the SIM serial
        // in shared preferences; both swallow their own failures.
        setProfile();
        getSerial();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty role list means no session data in memory, so Login is started. This activity
        // is not finished and stays underneath.
        if (SharedData.getInstance().lstUserRole.isEmpty()) {
            Intent appActivity = new Intent(getApplicationContext(), Login.class);
            startActivity(appActivity);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting here pairs with connect in onStart and also ends the fused location
        // updates requested in onConnected.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * On selecting action bar icons
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // toggle nav drawer on selecting action bar app icon/title
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // The toggle consumes home and up taps first, so the drawer opens or closes before the
            // switch below is reached.
            return true;
        }

        // Handle action bar actions click
        switch (item.getItemId()) {
            case R.id.action_settings:
                return true;
            // The QR action does not open the scanner directly; checkSysData decides between the
            // sync check and the scanner.
            case R.id.qrcode:
                checkSysData();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * When the location or internet check fails, those checks show their own dialogs and nothing
     * else happens. Otherwise the first tap runs syncSalePoint and sets isOnDailogSync, and every
     * later tap opens qrCodelib, whose result returns under SECOND_ACTIVITY_REQUEST_CODE.
     */
    public void checkSysData() {
        boolean isInternetLocation = checkInternetLocation();
        if (isInternetLocation) {
            if (!isOnDailogSync) {
                syncSalePoint();
                isOnDailogSync = true;
            } else {
                startActivityForResult(new Intent(MainActivity.this, qrCodelib.class),
                        SECOND_ACTIVITY_REQUEST_CODE);
            }
        }
    }

    /**
     * Picks one prompt from state stored in small local files. An empty sync-status file means no
     * sale point sync has run yet, so the first-time prompt shows. An empty change file shows the
     * change prompt. Otherwise a daily prompt shows at most once per calendar day, from hour 10
     * onward. The whole method does nothing once isStartSync is set.
     */
    public void syncSalePoint() {

        DailySyncronizeSalePointWriteFile dailySyncronizeSalePointWriteFile = new DailySyncronizeSalePointWriteFile();
        CheckSyncronizeSalePointChangeWriteFile checkSyncronizeSalePointChangeWriteFile = new CheckSyncronizeSalePointChangeWriteFile();
        // get status sync, write local file
        SyncronizeSalePointWriteFile syncronizeSalePointWriteFile = new SyncronizeSalePointWriteFile();
        if (!isStartSync) {
            String syncStatus = syncronizeSalePointWriteFile.readFromFile(MainActivity.this);
            String syncStatusChange = checkSyncronizeSalePointChangeWriteFile.readFromFile(MainActivity.this);
            //get Profile
            ProfileDB profileDB = new ProfileDB(MainActivity.this);
            List<Profile> lstProfile = profileDB.getAllProfileLst();
            String nameStaff = "";
            if (!lstProfile.isEmpty()) {
                nameStaff = lstProfile.get(0).getName();
            }
            String dearStaff = getString(R.string.dear) + " " + nameStaff + "\n";
            // The first-time path also records today in the daily file, so the daily prompt cannot
            // appear again the same day; both branches format the day with
            // GetDateTime.getNumberDay.
            if (syncStatus.equals("")) {
                showSyncDialog(dearStaff + getString(R.string.confirm_sync_first_time), getString(R.string.sync), "");
                String timeNow = GetDateTime.getNumberDay();
                dailySyncronizeSalePointWriteFile.writeToFile(MainActivity.this, timeNow);
            } else if (syncStatusChange.equals("")) {
                showSyncDialog(getString(R.string.confirm_sync_change), getString(R.string.sync), "");
                // The change marker is written as soon as the prompt appears, before any sync has
                // run.
                checkSyncronizeSalePointChangeWriteFile.writeToFile(MainActivity.this, "sync_success");
            } else {
                String syncDaily = "";
                String keyMess = "";
                try {
                    syncDaily = dailySyncronizeSalePointWriteFile.readFromFile(MainActivity.this);
                    // keyMess collects the values read along the way so the bug log in the catch
                    // shows how far the check got.
                    keyMess = "dailySync = " + syncDaily;
                    String mess = getString(R.string.confirm_sync_update);
                    String timeNow = GetDateTime.getTime();
                    keyMess += " timeNow = " + timeNow;
                    if (timeNow != null && !timeNow.isEmpty()) {
                        // The text before the first colon is parsed as the hour. For example,
                        // "14:05" gives 14 and can prompt, while "09:30" gives 9 and shows
                        // nothing. Text that is not numeric throws and goes to the catch.
                        int hour = Integer.parseInt(timeNow.split(":")[0]);
                        if (hour >= 10) {
                            keyMess += " hour = " + hour;
                            String currentDay = GetDateTime.getNumberDay();
                            // The day is saved before the dialog appears, so tapping No still
                            // counts as today's prompt.
                            if (!currentDay.equals(syncDaily)) {
                                keyMess += " currentDay = " + currentDay;
                                dailySyncronizeSalePointWriteFile.writeToFile(MainActivity.this, currentDay);
                                showDailySyncDialog(mess, getString(R.string.sync), getString(R.string.No));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse or file errors are logged with keyMess appended, and no prompt is
                    // shown.
                    Log.e("error: ", e.toString());
                    new SaveBugLog().logBugByException(MainActivity.this, "PosManagement", "syncSalePoint", e.toString() + keyMess);
                }
            }
        }
    }

    /**
     * A dialog that cannot be cancelled and shows only the confirm button; cancelText goes onto a
     * hidden button. It serves both the first-time and the change prompts, and both start
     * Synchronize with SYNC_STATUS FIRST_TIME.
     */
    public void showSyncDialog(String mess, String OKButtonText, String cancelText){
        final Dialog dialog = new Dialog(this);
        // Include dialog.xml file
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        // set values for custom dialog components - text/choice
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(mess);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_no.setVisibility(View.GONE);
        btn_exit.setText(OKButtonText);
        btn_no.setText(cancelText);
        // if the sync button is clicked, start the first-time sync and dismiss the dialog
        btn_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If location or internet is unavailable, the check dialogs appear on top and this
                // dialog stays open, so the user can only retry.
                boolean isInternetLocation = checkInternetLocation();
                if (isInternetLocation) {
                    // Setting isStartSync stops syncSalePoint and the My Mission entry from
                    // prompting again for this activity.
                    isStartSync = true;
                    dialog.dismiss();
                    Intent intent = new Intent(MainActivity.this, Synchronize.class);
                    intent.putExtra("SYNC_ACTION", "SYNC_SALE_POINT");
                    intent.putExtra("SYNC_STATUS", "FIRST_TIME");
                    startActivity(intent);
                }
            }
        });
        dialog.show();
    }

    /**
     * Unlike showSyncDialog, the No button is visible and closes the dialog, SYNC_STATUS is sent
     * empty, and isStartSync is left unchanged, so later prompts still run.
     */
    public void showDailySyncDialog(String mess, String OKButtonText, String cancelText) {
        final Dialog dialog = new Dialog(this);
        // Include dialog.xml file
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        // set values for custom dialog components - text/choice
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(mess);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_exit.setText(OKButtonText);
        btn_no.setText(cancelText);
        // if the sync button is clicked, start the daily sync and dismiss the dialog
        btn_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isInternetLocation = checkInternetLocation();
                if (isInternetLocation) {
                    Intent intent = new Intent(MainActivity.this, Synchronize.class);
                    intent.putExtra("SYNC_ACTION", "SYNC_SALE_POINT");
                    intent.putExtra("SYNC_STATUS", "");
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the qrCodelib scanner are handled, and only when it returns RESULT_OK
        // with data.
        if (requestCode == SECOND_ACTIVITY_REQUEST_CODE) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                String oldcontew = data.getStringExtra("QR_CODE");
                // The scanner returns Base64 text under QR_CODE, which is decoded to bytes and
                // read as UTF-8.
                byte[] qrCodeBytes = Base64.decode(oldcontew, Base64.DEFAULT);
                try {
                    String qrCodeString = new String(qrCodeBytes, "UTF-8");

                    // The payload must be exactly shopCode|randomCode. String.split drops trailing
                    // empty strings, so "A|" gives one part and "A|B|C" gives three, and both show
                    // the qrcode_exist message.
                    String[] parts = qrCodeString.split("\\|");

                    if(parts.length != 2){
                        String mess = getResources().getString(R.string.qrcode_exist);
                        MessageDailog messageDailog = new MessageDailog(MainActivity.this, mess);
                        messageDailog.show();
                        return;
                    }

                    scanQRCodePoint(parts[0], parts[1]);

                } catch (Exception e) {
                    // Encoding or downstream failures are only logged, so the user sees no
                    // feedback.
                    Log.d("error:", "discription" + e.getMessage());
                }
            }
        }
    }

    /**
     * Checks a scanned shop code against locally stored sale points, then allows check-in only
     * when the user's current fix lies within 0.2 of the unit returned by DistanceCalculation,
     * which the messages show as km. On a pass, it starts CallWSAsynTask with the user, token,
     * shop, coordinates and code.
     */
    void scanQRCodePoint(String shopCode, String randomCode) {
        if (shopCode == null || shopCode.equals("")) {
            MessageDailog messageDailog = new MessageDailog(this,
                    getString(R.string.qrcode_not_find_sale_point_no_location));
            messageDailog.show();
            return;
        }
        // The user's position is the latest fix held in mLastLocation.
        double latitude = mLastLocation.getLatitude();
        double longitude = mLastLocation.getLongitude();

        LatLng currentLatLng = new LatLng(latitude, longitude);

        PosDB db = new PosDB(this);
        // Only the first Pos row returned for the shop code is used.
        List<Pos> posLst = db.getListUpdateLocation_StaffCode(shopCode);

        if (posLst.isEmpty()) {
            String mess = getResources().getString(R.string.qrcode_not_find_sale_point_no_location);
            MessageDailog messageDailog = new MessageDailog(MainActivity.this, mess);
            messageDailog.show();
            return;
        }

        String latitudeString = posLst.get(0).getLatitude();
        String longitudeString = posLst.get(0).getLongitude();
        // These fields are set before the coordinate check and later feed the QRCodeSalePoint
        // intent built in CallWSAsynTask.onPostExecute.
        staffId = posLst.get(0).getStaffId();
        msisdn = posLst.get(0).getIsdn();
        nameStaff = posLst.get(0).getName();
        CodeShop = shopCode;
        // A sale point without a stored latitude cannot be compared, so the scan is rejected with
        // the no-location message.
        if(latitudeString == null){
            String mess = getResources().getString(R.string.qrcode_not_find_sale_point_no_location);
            MessageDailog messageDailog = new MessageDailog(MainActivity.this, mess);
            messageDailog.show();
            return;
        }

        salePointLatLng = new LatLng(Double.parseDouble(latitudeString),
                Double.parseDouble(longitudeString));
        //cacl distance currentlatlng and shoplatlng
        DistanceCalculation distanceCalculation = new DistanceCalculation();
        float distance = distanceCalculation.calculateDistance(this, currentLatLng, salePointLatLng);

        // Above 0.2 the check-in is refused. The distance shows with two decimals in the default
        // locale, for example 0.3456 becomes "0.35km)".
        if (distance > 0.2F) {
            MessageDailog qrcodeDailog = null;

            qrcodeDailog = new MessageDailog(this,
                    getString(R.string.cannot_scanqrcode_care) + String.format("%.2f", distance) + "km)");
            qrcodeDailog.show();

            // log the message in English regardless of the current locale
            Resources res = getResources();
            // The shared Resources configuration is switched to English just long enough to read
            // the string, then restored. Skipping the restore would leave the app's resources in
            // English.
            Configuration conf = res.getConfiguration();
            Locale savedLocale = conf.locale;

            Locale locale = new Locale("en");
            conf.locale = locale;
            res.updateConfiguration(conf, null);
            String mess = res.getString(R.string.cannot_scanqrcode_care);
            conf.locale = savedLocale;
            res.updateConfiguration(conf, null);

            new SaveBugLog().logBugByUser(MainActivity.this, "PosMenagement",
                    "actionChoice", mess + String.format("%.2f", distance) + "km)");
        } else {

            // The token and lower-cased staff code come from the first profile. With no profile,
            // the method returns without calling the service or showing anything.
            ProfileDB profileDb = new ProfileDB(this);
            List<Profile> lstProfile = profileDb.getAllProfileLst();
            String userName = "";
            String tokenUser = "";
            if (!lstProfile.isEmpty()) {
                userName = lstProfile.get(0).getStaffCode().toLowerCase();
                tokenUser = lstProfile.get(0).getToken();
            } else {
                return;
            }

            this.randomCode = randomCode;

            //call WS checkIn
            CallWSAsynTask callWsCheckInTask = new CallWSAsynTask();
            // The value "1" selects the check-in branch in doInBackground, whose paramValues
            // indices 1 to 6 must match the argument order here.
            String valueParam = "1";
            // The thread-pool executor lets this request run in parallel rather than queue behind
            // other AsyncTasks on the default serial executor.
            callWsCheckInTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, valueParam, userName, tokenUser, CodeShop, latitude + "", longitude + "", randomCode);
        }
    }

    protected synchronized void buildGoogleApiClient() {
        // The client is given the connection callbacks, the failure listener and the location
        // services API.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void startLocationUpdates() {
        try {
            // Exceptions are logged and swallowed, for example when the client is not yet
            // connected or location permission is missing.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Fixes are requested every 20 seconds, accepted as often as every 5 seconds, at high
        // accuracy.
        mLocationRequest.setInterval(20000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Seeds mLastLocation with the provider's cached fix, which may be null, then subscribes.
        // Later fixes arrive through onLocationChanged.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }


    /**
     * Every non-null fix is checked for a mock provider, so a mock source can raise the warning
     * dialog on each update.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        if (location != null) {
            checkMockLocation(location);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            // Connecting here starts the chain onConnected, then startLocationUpdates, then
            // onLocationChanged; onStop undoes it.
            mGoogleApiClient.connect();
        }
    }

    /**
     * Removes this activity as a listener from the fused provider without disconnecting the
     * client.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }

    }

    /**
     * Rebuilds the request, re-subscribes, and returns the cached fix after a mock check. Returns
     * null when no fix exists, or after an exception whose text is shown as a toast.
     */
    public Location getLocation() {
        try {
            createLocationRequest();
            startLocationUpdates();
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                checkMockLocation(mLastLocation);
            }
            return mLastLocation;
        } catch (Exception e) {
            showMessage(e.toString());
        }
        return null;
    }

    /**
     * Slide menu item click listener
     */
    private class SlideMenuClickListener implements
            ListView.OnItemClickListener {
        /**
         * Position 0 is the profile header and is ignored. Otherwise the tapped entry's title is
         * compared with string resources to choose a displayView index and a SharedData.position
         * value for onDrawerOpened. For example, agent management maps to view 7 and position 11,
         * and member management opens an activity without changing the position.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // display view for selected nav drawer item

            if (position > 0) {

                mTitle = navDrawerItems.get(position - 1).getTitle();


                // The comparison uses string resources, so the drawer titles array must hold
                // exactly the same text for an entry to react.
                if (mTitle.equals(getResources().getString(R.string.home_title))) {
                    displayView(0);
                    SharedData.getInstance().position = 2;
                } else if (mTitle.equals(getResources().getString(R.string.station_management_title))) {
                    displayView(1);
                    SharedData.getInstance().position = 3;
                } else if (mTitle.equals(getResources().getString(R.string.sale_point_management_title))) {
                    displayView(2);
                    SharedData.getInstance().position = 4;
                } else if (mTitle.equals(getResources().getString(R.string.report_sale_point_title))) {
                    displayView(3);
                    SharedData.getInstance().position = 8;
                } else if (mTitle.equals(getResources().getString(R.string.tracking))) {
                    displayView(4);
                    SharedData.getInstance().position = 7;
                } else if (mTitle.equals(getResources().getString(R.string.task_management_title))) {
                    displayView(5);
                    SharedData.getInstance().position = 9;
                } else if (mTitle.equals(getResources().getString(R.string.my_mission))) {
                    displayView(6);
                    SharedData.getInstance().position = 10;
                } else if (mTitle.equals(getResources().getString(R.string.agent_management_title))) {
                    displayView(7);
                    SharedData.getInstance().position = 11;
                } else if (mTitle.equals(getResources().getString(R.string.admin_title))) {
                    displayView(8);
                    SharedData.getInstance().position = 12;
                } else if (mTitle.equals(getResources().getString(R.string.setting_title))) {
                    displayView(9);
                    SharedData.getInstance().position = 13;
                } else if (mTitle.equals(getResources().getString(R.string.logout_title))) {
                    displayView(10);
                    SharedData.getInstance().position = 14;
                } else if (mTitle.equals(getResources().getString(R.string.e_wallet_competitor_agent))) {
                    displayView(11);
                    SharedData.getInstance().position = 6;
                } else if (mTitle.equals(getResources().getString(R.string.signboard_management_title))) {
                    displayView(12);
                    SharedData.getInstance().position = 1;
                } else if (mTitle.equals(getResources().getString(R.string.member_management_title))) {
                    startActivity(new Intent(MainActivity.this, MemberManagement.class));
                }

            }
        }
    }

    /**
     * Maps a view index to a fragment and title. Index 0 also runs offline housekeeping. Index 6
     * may show a sync prompt instead of a fragment. Index 10 only opens the logout confirmation.
     * Whenever no fragment results, the drawer stays open and an error is logged.
     */
    private void displayView(int position) {
        // update the main content by replacing fragments
        Fragment fragment = null;
        Log.d("MainActivity", "position " + position);
        switch (position) {
            case 0:
                TransLogDB transLogDB = new TransLogDB(getApplicationContext());
                ArrayList<TransLog> allLog = transLogDB.getAllLog();
                // More than 100 queued log entries are deleted rather than sent. Between 1 and 100
                // entries start the SendLog service.
                if (!allLog.isEmpty()) {
                    if (allLog.size() > 100) {
                        transLogDB.deleteAllLog();
                    } else {
                        startService(new Intent(MainActivity.this, SendLog.class));
                    }
                }

                if (!staffCode.isEmpty()) {
                    ImageUploadDB imageUploadDB = new ImageUploadDB(getApplicationContext());
                    List<ImageUpload> imgLst = imageUploadDB.getImageByUserName(staffCode.toUpperCase());

                    if (!imgLst.isEmpty()) {
                        // Likewise, more than 100 pending images are dropped. Otherwise the count
                        // replaces TOTAL_NUM in the prompt, so 7 images read as "7".
                        if (imgLst.size() > 100) {
                            imageUploadDB.deleteAllImage();
                        } else {
                            String mess = getResources().getString(R.string.total_image_upload).replace("TOTAL_NUM",
                                    String.valueOf(imgLst.size()));
                            showUploadOffline(mess);
                        }
                    }
                }

                fragment = new HomeFragment();
                mTitle = getResources().getString(R.string.home_title);

                break;
            case 1:
                fragment = new StationManagement();
                mTitle = getResources().getString(R.string.station_management_title);
                break;
            case 2:

                fragment = new PosManagement();
                mTitle = getResources().getString(R.string.sale_point_management_title);

                break;
            case 3:
                //Report sale point
                fragment = new ReportSalePoint();
                mTitle = getResources().getString(R.string.report_sale_point_title);
                break;
            case 4:
                //Tracking
                Tracking traking = new Tracking();
                fragment = traking;
                mTitle = getResources().getString(R.string.tracking);
                break;
            case 5:
                fragment = new TaskManagementFragment();
                mTitle = getResources().getString(R.string.task_management_title);
                break;
            // My Mission needs internet and runs the same two sync prompts as syncSalePoint.
            // MyTarget is shown only when both sync markers are already present. With no internet,
            // or once isStartSync is set, fragment stays null.
            case 6:
                //My Mission
                if(internet_Detection()){
                    DailySyncronizeSalePointWriteFile dailySyncronizeSalePointWriteFile = new DailySyncronizeSalePointWriteFile();
                    CheckSyncronizeSalePointChangeWriteFile checkSyncronizeSalePointChangeWriteFile = new CheckSyncronizeSalePointChangeWriteFile();
                    // get status sync, write local file
                    SyncronizeSalePointWriteFile syncronizeSalePointWriteFile = new SyncronizeSalePointWriteFile();
                    if (!isStartSync) {
                        String syncStatus = syncronizeSalePointWriteFile.readFromFile(MainActivity.this);
                        String syncStatusChange = checkSyncronizeSalePointChangeWriteFile.readFromFile(MainActivity.this);
                        //get Profile
                        ProfileDB profileDB = new ProfileDB(MainActivity.this);
                        List<Profile> lstProfile = profileDB.getAllProfileLst();
                        String nameStaff = "";
                        if (!lstProfile.isEmpty()) {
                            nameStaff = lstProfile.get(0).getName();
                        }
                        String dearStaff = getResources().getString(R.string.dear) + " " + nameStaff + "\n";
                        if (syncStatus.equals("")) {
                            showSyncDialog(dearStaff + getResources().getString(R.string.confirm_sync_first_time), getResources().getString(R.string.sync), "");
                            String timeNow = GetDateTime.getNumberDay();
                            dailySyncronizeSalePointWriteFile.writeToFile(MainActivity.this, timeNow);
                        } else if (syncStatusChange.equals("")) {
                            showSyncDialog(getString(R.string.confirm_sync_change), getString(R.string.sync), "");
                            checkSyncronizeSalePointChangeWriteFile.writeToFile(MainActivity.this, "sync_success");
                        } else {
                            MyTarget myTarget = new MyTarget();
                            fragment = myTarget;
                            mTitle = getResources().getString(R.string.mission);
                        }
                    }
                }
                break;
            case 7:
                AgentManagement staffManagement = new AgentManagement();
                fragment = staffManagement;
                mTitle = getResources().getString(R.string.agent_management_title);
                // Clears the shared agent search results so the new AgentManagement fragment
                // starts with no stale entries.
                SharedData.getInstance().listAgentLocationSearch.clear();
                break;
            case 8:
                fragment = new Admin();
                mTitle = getResources().getString(R.string.admin_title);
                break;
            case 9:
                fragment = new SettingsActivity();
                mTitle = getResources().getString(R.string.setting_title);
                break;
            case 10:
                // Passing the yes string as the positive text is what makes showConfirmExitDialog
                // take its logout branch.
                showConfirmExitDialog(getString(R.string.do_you_want_logout) + "\n\n"
                        + getString(R.string.your_pin_lose_after_logout), getString(R.string.yes), getString(R.string.No));
                break;
            case 11:
                fragment = new CompetitorManagement();
                mTitle = getResources().getString(R.string.competitor_management);
                break;
            case 12:
                fragment = new SignboardManagement();
                mTitle = getResources().getString(R.string.signboard_management_title);
                break;
            default:
                break;
        }

        // The fragment replaces the previous one without a back stack entry, so the Back key goes
        // to onBackPressed instead of popping fragments.
        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment).commit();

            // close the drawer
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // When savedBack is false, Back asks to exit, and the exit button closes the whole task.
        // When it is true, Back returns to HomeFragment, checks row 1, sets the title from
        // navMenuTitles[1], closes the drawer and clears savedBack.
        if (!SharedData.getInstance().savedBack)
            showConfirmExitDialog(getString(R.string.confirm_exit), getString(R.string.exit), getString(R.string.No));
        else {
            if ((getPosition() != 0) || (SharedData.getInstance().savedBack)) {

                Fragment fragment = null;
                fragment = new HomeFragment();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_container, fragment).commit();

                // update selected item and title, then close the drawer
                setPosition(1);
                mDrawerList.setItemChecked(getPosition(), true);
                mDrawerList.setSelection(getPosition());
                setTitle(navMenuTitles[getPosition()]);
                mDrawerLayout.closeDrawer(mDrawerList);

                SharedData.getInstance().savedBack = false;
            }
        }
    }

    /**
     * Stores the index used by onBackPressed to pick the drawer row and title.
     */
    public void setPosition(int position) {
        fragMentposition = position;

    }

    public int getPosition() {
        return this.fragMentposition;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actions_bar_qrcode, menu);
        Activity activity = this;
        if (activity instanceof MainActivity) {
            menu.findItem(R.id.qrcode).setVisible(true);
        } else {
            menu.findItem(R.id.qrcode).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Used when the service reports an invalid token. A stored PIN that decrypts to non-empty text
     * sends the user to the Pin screen, otherwise to Login. Either way this activity finishes, and
     * any error is only logged.
     */
    public void checkTimeout() {
        try {
            // check pin_hash
            AccountDB db = new AccountDB(getBaseContext());
            String pin_hash = db.getPin();
            if (!pin_hash.equals("")) pin_hash = PassTranformer.decrypt(pin_hash);
            if (!pin_hash.equals("")) {// neu da tung login
                startActivity(new Intent(getApplicationContext(), Pin.class));
                this.finish();
            } else {// chua tung login
                startActivity(new Intent(getApplicationContext(), Login.class));
                this.finish();
            }

        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
    }

    /**
     * The positive button's action depends on its text. If it equals the yes string, all accounts
     * are deleted and Login opens. Any other text closes every activity in the task through
     * finishAffinity. The negative button only closes the dialog.
     */
    public void showConfirmExitDialog(String mes, final String posistiveText, String negativeText) {
        final Dialog dialog = new Dialog(this);
        // Include dialog.xml file
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        // set values for custom dialog components - text/choice
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(mes);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (posistiveText.equals(getString(R.string.yes))) {
                    AccountDB db = new AccountDB(getApplicationContext());
                    db.deleteAllAccount();

                    Intent intent1 = new Intent(getApplicationContext(), Login.class);
                    startActivity(intent1);
                    finish();
                } else {
                    finishAffinity();
                }
            }
        });
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_exit.setText(posistiveText);
        btn_no.setText(negativeText);
        dialog.show();
    }

    /**
     * Copies only the first profile's name and staff code into SharedData; with no profile, the
     * previous SharedData values stay.
     */
    public void setProfile() {
        ProfileDB profileDB = new ProfileDB(getApplicationContext());
        List<Profile> lstProfile = profileDB.getAllProfileLst();

        if (!lstProfile.isEmpty()) {
            SharedData.getInstance().user = lstProfile.get(0).getName();
            SharedData.getInstance().staffCode = lstProfile.get(0).getStaffCode();
        }
    }

    public void showMessage(String mess) {
        // Uses the application context, so the toast can still show after this activity finishes.
        Toast toast = Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Showing Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // A managed dialog created on the first showDialog(progress_bar_type). Its maximum comes
        // from listStation, so the bar fills when the import task publishes the last index.
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage(getString(R.string.importing));
                pDialog.setIndeterminate(false);
                pDialog.setMax(listStation.size());
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(false);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Replaces the local station table with listStation. The result is "1" only when the loop
     * reaches the last element; an empty list or an exception leaves "0".
     */
    private class AsynTaskImportingData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Keep screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... param) {
            String result = "0";
            try {
                if (!listStation.isEmpty()) {
                    // Clear all stored stations
                    StationDB stationDB = new StationDB(getApplicationContext());
                    // The table is cleared before inserting. If the import fails partway,
                    // onPostExecute clears it again so no partial import remains.
                    stationDB.deleteAllStation();

                    for (int i = 0; i < listStation.size(); i++) {
                        Station station = new Station();
                        station.setColor(listStation.get(i).getColor());
                        station.setDistrict(listStation.get(i).getDistrict());
                        station.setProvince(listStation.get(i).getProvince());
                        station.setStationCode(listStation.get(i).getStationCode());
                        station.setLatitude(listStation.get(i).getX());
                        station.setLongitude(listStation.get(i).getY());
                        // Inserting station record
                        stationDB.addStation(station);
                        // Publishes i + 1, so 250 stations report 1 through 250 and the bar
                        // reaches the maximum set in onCreateDialog.
                        publishProgress("" + (i + 1));
                        progress++;
                        if (i == (listStation.size() - 1)) {
                            result = "1";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task Dismiss the progress dialog *
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);

                // On success the sync_success marker is written and the sale point view opens.
                // Without a stored profile, the method returns before displayView(2).
                if (result.equals("1")) {
                    dismissDialog(progress_bar_type);
                    showMessage(getString(R.string.import_data_success)
                            + " " + progress + "/" + listStation.size());

                    SyncronizeWriteFile syncStation = new SyncronizeWriteFile();
                    syncStation.writeToFile(getApplicationContext(), "sync_success");

                    //get token for call gatewayservice
                    ProfileDB profileDB = new ProfileDB(getApplicationContext());
                    List<Profile> lstProfile = profileDB.getAllProfileLst();
                    String userName = "";
                    String tokenUser = "";
                    if (!lstProfile.isEmpty()) {
                        userName = lstProfile.get(0).getStaffCode().toLowerCase();
                        tokenUser = lstProfile.get(0).getToken();
                    } else {
                        return;
                    }

                    displayView(2);

                } else {
                    // On failure the check file is marked FAILED, the station table is emptied and
                    // the corrupted-data message appears.
                    dismissDialog(progress_bar_type);
                    CheckSyncronizeWriteFile checkSyncronizeWriteFile = new CheckSyncronizeWriteFile();
                    checkSyncronizeWriteFile.writeToFile(getApplicationContext(), "FAILED");
                    StationDB stationDB = new StationDB(getApplicationContext());
                    stationDB.deleteAllStation();
                    String mess = getString(R.string.confirm_data_corrupted);

                    MessageDailog messageDailog = new MessageDailog(MainActivity.this, mess);
                    messageDailog.show();
                }

            } catch (Exception e) {
                Log.e("error: ", e.toString());
            }
        }
    }

    /**
     * Checks only the GPS provider. When GPS is off, it shows a dialog that cannot be cancelled
     * and returns false at once, without waiting for the user. Setup opens the location settings;
     * Skip runs the check again, which shows the dialog again while GPS stays off.
     */
    public boolean location_Detection() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!gps_enabled) {
            final Dialog dialog = new Dialog(this);
            // Include dialog.xml file
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            // set values for custom dialog components - text/choice
            dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            // if setup button is clicked, open the location settings
            btn_setup.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    location_Detection();
                }
            });


            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    public boolean checkInternetLocation() {
        // Internet is checked only after GPS passes, so at most one of the two dialogs shows per
        // call.
        if (location_Detection()) {
            if (internet_Detection()) {
                return true;
            }
        }
        return false;
    }

    public boolean internet_Detection() {
        try {
            // Returns true only when the detector reports a connection. Otherwise it shows a
            // dialog whose Setup button re-runs this check and whose Skip button closes the whole
            // task. Exceptions are logged and the result is false.
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                final Dialog dialog = new Dialog(this);
                // Include dialog.xml file
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                // set values for custom dialog components - text/choice
                dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                // if setup button is clicked, check the connection again
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        internet_Detection();
                    }
                });
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finishAffinity();
                    }
                });


                dialog.show();
            }
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }

        return false;
    }

    public void getSerial() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The last character of the SIM serial is dropped before storing, so a 20-character
            // serial is saved as 19 characters under SERIAL_SIM. A null serial or a missing
            // phone-state permission throws, is logged, and nothing is stored.
            serialSim = tm.getSimSerialNumber();
            serialSim = serialSim.substring(0, serialSim.length() - 1);
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                    "SHARED_PREFERENCES", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SERIAL_SIM", serialSim);
            editor.apply();
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
    }

    /**
     * Always returns true. No closes the dialog; Yes opens SynchronizeImage and then closes it.
     */
    public boolean showUploadOffline(String message) {
        final Dialog dialog = new Dialog(this);
        // Include dialog.xml file
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.retry_upload_image_dailog);
        // set values for custom dialog components - text/choice
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        TextView textView = (TextView) dialog.findViewById(R.id.textView_show_mess);
        textView.setText(message);
        // if button is clicked, close the custom dialog
        Button btn_no_upload = (Button) dialog.findViewById(R.id.btn_no_upload);
        btn_no_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });

        // if button is clicked, start the image upload and close the custom dialog
        Button btn_have_upload = (Button) dialog.findViewById(R.id.btn_have_upload);
        btn_have_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SynchronizeImage.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });


        dialog.show();
        return true;
    }

    public boolean checkUploadOffline() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {

                // Uploads start at once on Wi-Fi, 3G, 4G or an unknown class. On a 2G-class link,
                // or with no connection, the retry prompt appears. The method returns false in
                // every case.
                String typeNetWork = getNetworkClass(MainActivity.this);

                if (typeNetWork.equals("1G") || typeNetWork.equals("2G")) {
                    showUploadOffline(getResources().getString(R.string.retry_upload_image_upload_fail));
                } else {
                    Intent intent = new Intent(getApplicationContext(), SynchronizeImage.class);
                    startActivity(intent);
                }
            } else {
                showUploadOffline(getResources().getString(R.string.retry_upload_image_upload_fail));
            }

        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
            new SaveBugLog().logBugByException(MainActivity.this, "MainActivity", "checkUploadOffline", ex.toString());

        }
        return false;
    }


    /*check type connect internet*/
    public static String getNetworkClass(Context context) {
        // Returns WIFI for Wi-Fi. For mobile data it maps the subtype: GPRS, EDGE, CDMA, 1xRTT and
        // iDEN give 2G; UMTS, the EVDO and HSPA family and eHRPD give 3G; LTE gives 4G. Any other
        // subtype, another transport type, or no connected network leaves UNKNOWN, so EDGE yields
        // "2G".
        String networkClass = "UNKNOWN";
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            int type = activeNetwork.getType();
            int subType = activeNetwork.getSubtype();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        networkClass = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkClass = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkClass = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        networkClass = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        networkClass = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        networkClass = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        networkClass = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        networkClass = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        networkClass = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkClass = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        networkClass = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        networkClass = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkClass = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkClass = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkClass = "4G";
                        break;
                    // Falling through into default changes nothing, because networkClass is
                    // already UNKNOWN.
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        networkClass = "UNKNOWN";
                    default:
                        break;
                }
            }
        }
        return networkClass;
    }

    /**
     * paramValues[0] selects the operation, and only 1, the QR check-in, is handled. The result is
     * the operation code times the request's return value, so a return of 1 keeps 1, while 0 or an
     * exception leaves 0 and onPostExecute shows a failure.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        RequestGatewayStationManagementWS req;

        CallWSAsynTask() {
            // The request object is built on the calling thread from the static act reference when
            // the task is created.
            req = new RequestGatewayStationManagementWS(act);
        }

        @Override
        protected Integer
        doInBackground(String... paramValues) {
            int result = 0;
            Integer value = Integer.parseInt(paramValues[0]);
            switch (value) {
                case 1:
                    try {
                        req.addParam("username", paramValues[1]);
                        req.addParam("token", paramValues[2]);
                        req.addParam("obj_id", paramValues[3]);
                        req.addParam("latitude", paramValues[4]);
                        req.addParam("longitude", paramValues[5]);
                        req.addParam("randomCode", paramValues[6]);
                        int ret = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "checkInQRCode", "ScanQRCode", paramValues[2], "Check_In_QR_Code");
                        result = value * ret;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Unknown operation codes give a negative result, which onPostExecute treats
                    // like a failed request.
                    result = -1 * value;
                    break;
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A spinner that cannot be cancelled, with empty title and text. Each handled branch
            // in onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(MainActivity.this, "", "");
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A positive result means the call returned, so the gateway and business response
            // codes are read from the request object.
            if (result > 0) {
                String wsCode = req.getErrorCodeGW();
                String errorCode = req.getErrorCode();
                String messageCode = req.getMessageCode();
                String errorDecription = req.getErrorDecription();

                GetServiceString getServiceString = new GetServiceString();
                String messageStr = getServiceString.getMessage(getApplicationContext(), messageCode);
                switch (result) {
                    case 1:
                        // Either a gateway code or an error code other than "0" means the service
                        // refused. An invalid token goes to checkTimeout. A check-out timing error
                        // fills {1}, {2} and {3} from the pipe-separated description, such as
                        // "a|b|c", and needs three parts. Any other code shows its mapped message
                        // as a toast.
                        if (!wsCode.equals("0") || !errorCode.equals("0")) {
                            progressDialog.dismiss();
                            if (messageCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else if(messageCode.equals("err.qrcode.timecheckout")){
                                String[] parts = errorDecription.split("\\|");
                                messageStr = messageStr.replace("{1}", parts[0]);
                                messageStr = messageStr.replace("{2}", parts[1]);
                                messageStr = messageStr.replace("{3}", parts[2]);
                                MessageDailog messageDailog = new MessageDailog(MainActivity.this, messageStr);
                                messageDailog.show();
                            }
                            else
                                showMessage(messageStr);
                        } else {
                            progressDialog.dismiss();
                            //Check IN
                            Intent intent = new Intent(MainActivity.this, QRCodeSalePoint.class);

                            intent.putExtra("salePointId", staffId);
                            intent.putExtra("staffCode", CodeShop);

                            intent.putExtra("salePointLatitude", salePointLatLng.latitude + "");
                            intent.putExtra("salePointLongitude", salePointLatLng.longitude + "");

                            // On success the second pipe-separated part of the description is
                            // passed on as CheckOut, so "x|1" sends "1", and a description without
                            // a pipe sends "0".
                            String[] parts = errorDecription.split("\\|");
                            if (parts.length > 1) {
                                intent.putExtra("CheckOut", parts[1]);
                            }else {
                                intent.putExtra("CheckOut", "0");
                            }


                            // The shop details come from the fields saved by the last
                            // scanQRCodePoint call, not from the response.
                            intent.putExtra("infoShop", CodeShop + " | " + nameStaff + " | " + msisdn);
                            intent.putExtra("randomCode", randomCode);

                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                progressDialog.dismiss();
                // For a zero or negative result, connectivity is checked again to choose between
                // the no-internet and the server-refused message.
                isInternetPresent = cd.isConnectingToInternet();
                String mess = "";
                if (!isInternetPresent)
                    mess = getResources().getString(R.string.internet_connection_failed);
                else
                    mess = getResources().getString(R.string.request_denied_from_server);
                MessageDailog messageDailog = new MessageDailog(MainActivity.this, mess);
                messageDailog.show();
            }
        }
    }

    /**
     * On API 18 and above, each fix reports whether it came from a mock provider. Older versions
     * read the global mock-location setting, where any value other than "0" counts as mock. A
     * detected mock shows a dialog that cannot be cancelled, whose only button finishes this
     * activity, and records the event through SaveBugLog.
     */
    public void checkMockLocation(Location location) {
        // chan app hack GPS
        if (location != null) {
            boolean isFromMock = false;
            if (android.os.Build.VERSION.SDK_INT >= 18) {
                isFromMock = location.isFromMockProvider();
            } else {
                String ALLOW_MOCK_LOCATION =
                        android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION);
                isFromMock = !ALLOW_MOCK_LOCATION.equals("0");
            }

            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isFromMock);
            if (isFromMock) {
                final Dialog dialog = new Dialog(this);
                // Include dialog.xml file
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.hack_gps_dailog);
                // set values for custom dialog components - text/choice
                dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                // if skip button is clicked, close the activity
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();

                    }
                });


                dialog.show();

                // gui thong bao
                SaveBugLog saveBugLog = new SaveBugLog();
                saveBugLog.logBugForHackLocation(MainActivity.this, "Pos Scan QR Code", "checkMockLocation", "hack location");

            }
        }
    }
}
