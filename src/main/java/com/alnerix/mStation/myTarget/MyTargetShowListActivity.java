/*
 * Shows the signed-in staff member's task list for a chosen period and lets them record a finished
 * visit at a sale point. The period tabs and the search screen set flaw and a from/to date pair,
 * then run CallWSAsynTask type 1, whose onPostExecute replaces listOutput and hands it to the
 * adapter. Tapping a list item asks for confirmation, compares the device's current fix with the
 * sale point stored in PosDB, and within range runs type 2; on success the current period is
 * reloaded through LoadDataListAgin. A location client connects in onStart and disconnects in
 * onStop and keeps mLastLocation updated. A rejected token sends the user to the PIN or login
 * screen.
 */
package com.alnerix.mStation.myTarget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.Utils.CommonActivity;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Pos;
import com.alnerix.mStation.database.PosDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.myTarget.adapter.MyTargetAdapter;
import com.alnerix.mStation.myTarget.adapter.OnItemClickListener;
import com.alnerix.mStation.myTarget.model.ListTaskItems;
import com.alnerix.mStation.myTarget.model.MyTargetItem;
import com.alnerix.mStation.utility.DistanceCalculation;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own click listener for the three tabs and the search bar, and its own
 * connection callback and location listener for the location client, so onLocationChanged only
 * fires while onStart has connected the client and startLocationUpdates has registered this
 * instance.
 */
public class MyTargetShowListActivity extends Activity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, LocationListener, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Shared by every CallWSAsynTask run: each onPreExecute stores a new dialog here and
     * onPostExecute dismisses whatever this field holds at that moment.
     */
    private ProgressDialog progressDialog;
    LatLng currentLocation;
    ConnectionDetector cd;
    /**
     * Refreshed from ConnectionDetector by internet_Detection and by the failure branch of
     * onPostExecute, where it picks between the connectivity message and the server message.
     */
    Boolean isInternetPresent = false;
    /**
     * Stays empty until a search result supplies the flawApi extra; onCreate runs the first load
     * only while it is empty, which holds for every new instance.
     */
    String flawApi = "";
    /**
     * Both come from the first stored profile in onCreate and are sent with every request;
     * username is lower-cased, token is used as stored.
     */
    String username, token;
    private LinearLayout lnToday, ln30day, lnYesterday, linear_search;
    private TextView tvToday, tv30day, tvYesterday, tvTotalSize, textView_search;
    /**
     * Latest list parsed from getListOrderGoods; the item-click handler reads the task type for a
     * completion from it by adapter position, so it must stay in step with what the adapter shows.
     */
    ArrayList<ListTaskItems> listOutput = new ArrayList<>();

    private RecyclerView recycMyTarget;
    private MyTargetAdapter mAdapter;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");

    String staffId;
    private List<MyTargetItem> list;
    private Activity act;
    private TextView tvNothing;
    private String today;
    /**
     * Request code shared by the menu item and the search bar; onActivityResult only reacts to
     * results with this code.
     */
    public static int keySearch = 1;
    // tomorrow is the next day, str2DaysAgo is two days before today
    String yesterday, tomorrow, str30days, str2DaysAgo;
    boolean isOnReady = false;
    /**
     * strStaffId is filled from the matched PosDB row and sent as salePointId; level comes from
     * the levelMytarget extra and is sent as level_warning and passed to the adapter.
     */
    String strStaffId, level;

    private TextView tab_textView_today, tab_textView_yesterday,
            tab_textView_thisMonth;

    // map

    private MapView mapView;
    private GoogleMap map;

    private float radius;// user current location around range icon
    private LatLng currentLocationIcon; // user icon location
    /**
     * Latest fix, written by onConnected, onLocationChanged and getLocation; it is null until the
     * client reports a location.
     */
    private Location mLastLocation;
    // Google client to interact with Google API
    private GoogleApiClient mGoogleApiClient;

    private boolean onMapClick = false;

    /**
     * Built by createLocationRequest, and rebuilt each time getLocation runs, before updates are
     * requested with it.
     */
    private LocationRequest mLocationRequest;
    /**
     * Selected period: today, yesterday, 30days or search. The tab handlers, onActivityResult and
     * LoadDataListAgin use it to rebuild the same request after a completion.
     */
    String flaw = "today";
    String searchFrom, searchTo; // the searched range, when flaw is "search"

    @Override
    protected void onResume() {
        // Runs on every resume, so the white HTML title is reapplied each time the screen comes
        // back.
        super.onResume();
        getActionBar().setTitle(
                Html.fromHtml("<font color='#ffffff'>"
                        + getResources().getString(R.string.my_mission)
                        + "</font>"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the layout before any findViewById below; reversing the order would leave every
        // view reference null.
        setContentView(R.layout.fragment_my_target_show_list);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        // Connectivity checker used by internet_Detection and by the failure branch of
        // onPostExecute.
        cd = new ConnectionDetector(getApplicationContext());

        recycMyTarget = (RecyclerView) findViewById(R.id.recycMyTarget);
        lnToday = (LinearLayout) findViewById(R.id.lnToday);
        lnYesterday = (LinearLayout) findViewById(R.id.lnYesterday);
        ln30day = (LinearLayout) findViewById(R.id.ln30day);
        linear_search = (LinearLayout) findViewById(R.id.linear_search);

        tvToday = (TextView) findViewById(R.id.tvToday);
        tvYesterday = (TextView) findViewById(R.id.tvYesterday);
        tv30day = (TextView) findViewById(R.id.tv30day);
        tvNothing = (TextView) findViewById(R.id.tvNothing);

        tvTotalSize = (TextView) findViewById(R.id.tvTotalSize);
        textView_search = (TextView) findViewById(R.id.textView_search);

        lnToday.setOnClickListener(this);
        lnYesterday.setOnClickListener(this);
        ln30day.setOnClickListener(this);
        linear_search.setOnClickListener(this);

        Intent intent = getIntent();
        level = intent.getStringExtra("levelMytarget");
        if ("COMPLETE".equals(level)) {
        }
        // Sets up the adapter before any request is sent, so onPostExecute always has an adapter
        // to fill.
        SetDataRecycview();
        ProfileDB profileDB = new ProfileDB(this);
        // Expects at least one stored profile: staff id, staff code and token are all read from
        // element 0, and an empty list throws here before anything is loaded.
        List<Profile> listProfile = profileDB.getAllProfileLst();
        staffId = listProfile.get(0).getStaffId().toLowerCase(); // staff id login
        Log.d("show", staffId);
        yesterday = getYesterDay();// yesterday's date
        tomorrow = getTomorrow();// tomorrow's date
        str30days = get30Days();// the date 30 days ago
        str2DaysAgo = get2daysAgo();// the date two days ago

        today = getToday();// today's date
        // setDate turns today's yyyy-MM-dd into dd/MM/yyyy, and the label shows the same day as
        // both ends of the range.
        String setDateSearch = setDate(today);
        textView_search.setText(setDateSearch + " - " + setDateSearch);

        username = listProfile.get(0).getStaffCode().toLowerCase();
        token = listProfile.get(0).getToken();
        // On first creation flawApi is empty and flaw is today, so the first request always covers
        // today to today: fromDate and todate are both the today string.
        if ("".equals(flawApi)) {
            if ("today".equals(flaw)) {
                CallWSAsynTask task = new CallWSAsynTask();
                task.execute("1", staffId, today, token, today, username, level);
            }
        }

        // Only builds the client and the request; the connection starts in onStart, which runs
        // after onCreate and then leads to onConnected.
        buildGoogleApiClient();
        createLocationRequest();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item opens the date-range screen for a result with keySearch; the result is
        // handled in onActivityResult.
        if (id == R.id.search) {

            Intent intent = new Intent(MyTargetShowListActivity.this,
                    SearchMyTargetActivity.class);
            startActivityForResult(intent, keySearch);
        } else {
            // Any other item, including the home/up arrow turned on in onCreate, closes the screen
            // with RESULT_OK for the calling activity.
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Same search screen as the menu item, under the same request code.
            case R.id.linear_search:
                startActivityForResult(new Intent(MyTargetShowListActivity.this,
                        SearchMyTargetActivity.class), keySearch);
                break;
            // Each tab follows the same order: check the connection, set flaw, update the range
            // label, clear the old list, restyle the three tabs, then send a type 1 request for
            // that range. Without a connection nothing changes, because internet_Detection only
            // shows its dialog.
            case R.id.lnToday:
                if (internet_Detection()) {
                    flaw = "today";
                    String setDateSearch = setDate(today);
                    textView_search.setText(setDateSearch + " - " + setDateSearch);
                    if (!listOutput.isEmpty()) {
                        // listOutput is replaced as a whole in onPostExecute when the new list
                        // arrives; clearing it here drops the previous period's tasks in the
                        // meantime.
                        listOutput.clear();
                    }

                    tvToday.setTextColor(getResources().getColor(R.color.white));
                    tvYesterday.setTextColor(getResources().getColor(R.color.bg_color));
                    tv30day.setTextColor(getResources().getColor(R.color.bg_color));
                    setBackgroundDrawable(lnToday, R.drawable.tab_selected);
                    lnYesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                    ln30day.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                    if ("today".equals(flaw)) {
                        CallWSAsynTask task = new CallWSAsynTask();
                        // Parameter order must match doInBackground type 1: type, staff id, from
                        // date, token, to date, username, level.
                        task.execute("1", staffId, today, token, today, username, level);
                    }
                }
                break;
            case R.id.lnYesterday:
                if (internet_Detection()) {
                    flaw = "yesterday";
                    String setDateSearch = setDate(today);
                    String setDateSearch1 = setDate(yesterday);
                    // The yesterday range runs from yesterday to today, so today's tasks are
                    // included as well.
                    textView_search.setText(setDateSearch1 + " - " + setDateSearch);
                    if (!listOutput.isEmpty()) {
                        listOutput.clear();
                    }

                    tvToday.setTextColor(getResources().getColor(R.color.bg_color));
                    tvYesterday.setTextColor(getResources().getColor(R.color.white));
                    tv30day.setTextColor(getResources().getColor(R.color.bg_color));
                    lnToday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                    setBackgroundDrawable(lnYesterday, R.drawable.tab_selected);
                    ln30day.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                    if ("yesterday".equals(flaw)) {
                        CallWSAsynTask task = new CallWSAsynTask();
                        task.execute("1", staffId, yesterday, token, today, username, level);
                    }
                }
                break;
            case R.id.ln30day:
                if (internet_Detection()) {

                    String setDateSearch = setDate(today);
                    String setDateSearch30 = setDate(str30days);
                    textView_search.setText(setDateSearch30 + " - " + setDateSearch);
                    flaw = "30days";
                    if (!listOutput.isEmpty()) {
                        listOutput.clear();
                    }

                    tvToday.setTextColor(getResources().getColor(R.color.bg_color));
                    tvYesterday.setTextColor(getResources().getColor(R.color.bg_color));
                    tv30day.setTextColor(getResources().getColor(R.color.white));
                    lnToday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                    lnYesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                    setBackgroundDrawable(ln30day, R.drawable.tab_selected);
                    if ("30days".equals(flaw)) {
                        CallWSAsynTask task = new CallWSAsynTask();
                        // Thirty days back to today; Calendar.add moves across month and year
                        // boundaries when str30days is computed.
                        task.execute("1", staffId, str30days, token, today, username, level);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void setBackgroundDrawable(View view, int icon) {

        // From Lollipop the theme-aware getDrawable overload is used; older versions use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackground(getResources().getDrawable(icon, getTheme()));
        } else {
            view.setBackground(getResources().getDrawable(icon));
        }

    }

    private void SetDataRecycview() {

        // Adapter data is set later by mAdapter.SetData in onPostExecute once a list arrives;
        // until then the list is empty.
        mAdapter = new MyTargetAdapter(MyTargetShowListActivity.this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                MyTargetShowListActivity.this);
        recycMyTarget.setLayoutManager(layoutManager);
        recycMyTarget.setItemAnimator(new DefaultItemAnimator());
        recycMyTarget.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(final int postion, final String staffID) {
                CommonActivity commonActivity = new CommonActivity();
                String msg = getResources().getString(R.string.warning_complete);
                String title = MyTargetShowListActivity.this.getString(R.string.app_name);
                // Confirmation dialog: the left button cancels, the right button runs the location
                // check and the completion request.
                final Dialog dialog = commonActivity.createAlertDialog(
                        MyTargetShowListActivity.this, msg, title);

                Button btnLeft = (Button) dialog.findViewById(R.id.btnLeft);
                btnLeft.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });

                Button btnRight = (Button) dialog.findViewById(R.id.btnRight);
                btnRight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {

                            try {

                                // When a fix already exists it is replaced by getLocation's fresh
                                // read, which also restarts updates and runs the mock check;
                                // getLocation may return null, and the check below then reports
                                // that no location is available.
                                if (mLastLocation != null) {
                                    mLastLocation = getLocation();
                                }

                                // Needs both a fix and a non-empty sale point key; otherwise the
                                // cannotGetLocation message is shown and no request is sent.
                                if (mLastLocation != null && staffID != null && !staffID.isEmpty()) {
                                    double latitude = mLastLocation.getLatitude();
                                    double longitude = mLastLocation.getLongitude();

                                    LatLng mUserPosition = new LatLng(latitude,
                                            longitude);
                                    PosDB posDB = new PosDB(
                                            getApplicationContext());
                                    // Only the first matching row is used; its staffId becomes
                                    // strStaffId, which is later sent as salePointId.
                                    List<Pos> listPos = posDB
                                            .getStaffCodeDB(staffID);

                                    LatLng posPosition = null;
                                    if (!listPos.isEmpty()) {
                                        String strLatitude = listPos.get(0)
                                                .getLatitude();
                                        String strLongitude = listPos.get(0)
                                                .getLongitude();
                                        strStaffId = listPos.get(0).getStaffId();
                                        // If either coordinate is missing, posPosition stays null.
                                        // A coordinate that is not a number makes parseDouble
                                        // throw, which ends in the catch below.
                                        if (strLatitude != null
                                                && strLongitude != null) {
                                            posPosition = new LatLng(
                                                    Double.parseDouble(strLatitude),
                                                    Double.parseDouble(strLongitude));
                                        }
                                    }

                                    // Stays 0 when the sale point has no position. For example,
                                    // with posPosition null the check below fails (0 is not above
                                    // 0.2), control reaches the else branch, and there the null
                                    // posPosition shows can_not_get_location.
                                    float distanceMeterFloat = 0.0f;

                                    if (posPosition != null) {
                                        distanceMeterFloat = new DistanceCalculation().calculateDistance(MyTargetShowListActivity.this, mUserPosition,
                                                posPosition);
                                    }
                                    // The message appends the distance with km, so 0.2 reads as
                                    // 0.2 km: a distance of 0.35 shows a message ending in
                                    // 0.35km), writes the bug log and sends nothing, while 0.15
                                    // goes on to the completion request.
                                    if (distanceMeterFloat > 0.2f) {
                                        String toastText = MyTargetShowListActivity.this.getString(R.string.warning_too_far) + String.format("%.2f", distanceMeterFloat) + "km)";
                                        MessageDailog messageDailog = new MessageDailog(MyTargetShowListActivity.this, toastText);
                                        messageDailog.show();
                                        // log traffic by user, in English
                                        Resources currentResources = getResources();
                                        Configuration configuration = currentResources
                                                .getConfiguration();
                                        Locale locale = configuration.locale;
                                        // The shared Resources configuration is switched to
                                        // English only long enough to read the same message in
                                        // English for the log; the next lines restore the saved
                                        // locale, otherwise later strings on this screen would
                                        // stay in English.
                                        configuration.locale = new Locale("en");
                                        currentResources.updateConfiguration(
                                                configuration, null);
                                        String errorDescription = currentResources
                                                .getString(R.string.warning_too_far);
                                        configuration.locale = locale;
                                        currentResources.updateConfiguration(configuration, null);
                                        errorDescription += String.format(
                                                "%.2f", distanceMeterFloat)
                                                + "km)";
                                        // end log traffic by user

                                        SaveBugLog saveBugLog = new SaveBugLog();
                                        // Records the rejected attempt, including the English text
                                        // and the distance, through SaveBugLog.
                                        saveBugLog.logBugByUser(MyTargetShowListActivity.this,
                                                "PosDetail",
                                                "image_uploadImage",
                                                errorDescription);
                                    } else {
                                        // Uses the fix already checked for null above; the request
                                        // carries its coordinates as strings.
                                        final Location location = mLastLocation;
                                        if (posPosition != null) {
                                            CallWSAsynTask task = new CallWSAsynTask();
                                            // Parameter order must match doInBackground type 2:
                                            // type, username, token, latitude, longitude, sale
                                            // point id, action id 7, description text, and the
                                            // task type taken from listOutput at the clicked
                                            // position.
                                            task.execute("2", username, token, "" + location.getLatitude(), "" + location.getLongitude(), strStaffId, "7", "sale care order goods", listOutput.get(postion).getTask().getGoodType());
                                        } else {
                                            Toast.makeText(MyTargetShowListActivity.this,
                                                    getResources().getString(R.string.can_not_get_location),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    MessageDailog messageDailog = new MessageDailog(MyTargetShowListActivity.this, getString(R.string.cannotGetLocation));
                                    messageDailog.show();
                                }
                                // Reached only when nothing above threw; if an exception occurs it
                                // is logged and the confirmation dialog stays open.
                                dialog.dismiss();
                            } catch (Exception e) {
                                Log.e("error: ", e.toString());
                                Log.e("Location Service", e.toString());

                                SaveBugLog saveBugLog = new SaveBugLog();
                                // Exceptions from the lookup, parsing or request setup are
                                // reported to SaveBugLog instead of crashing the screen.
                                saveBugLog.logBugByException(MyTargetShowListActivity.this,
                                        "PosDetail", "image_uploadImage", e.toString());
                            }

                        }
                    }
                });

                dialog.show();
            }
        });

    }

    /*
     * Called when the Activity becomes visible.
     */
    @Override
    public void onStart() {

        super.onStart();
        // Connecting here leads to onConnected, which reads the last fix and starts periodic
        // updates.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * Called when the Activity is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting when the screen is hidden stops the client while the activity is not
        // visible; onStart connects it again.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

    }

    /**
     * Starting the location updates
     */
    protected void startLocationUpdates() {
        try {
            // Registers this activity as listener, so each fix reaches onLocationChanged. The
            // client must be connected; errors such as calling this too early are only logged.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);

        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    protected void createLocationRequest() {
        // Asks for updates about every 20 s, no faster than every 5 s, at high accuracy.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(20000); // milisecond
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(
                LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every non-null fix from the update stream replaces mLastLocation and is passed to the
        // mock-location check.
        mLastLocation = location;
        if (mLastLocation != null) {
            checkMockLocation(location);
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Starts with the last known fix, which may be null, then subscribes for updates; this fix
        // is not passed to checkMockLocation.
        mLastLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);
        startLocationUpdates();

    }

    /**
     * Connection failures are not handled; mLastLocation keeps whatever value it had.
     */
    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }


    /**
     * One instance per request, since an AsyncTask can run only once. params[0] selects the call:
     * 1 loads the task list, 2 records a completed visit. The integer result chooses the branch in
     * onPostExecute.
     */
    private class CallWSAsynTask extends
            AsyncTask<String, Byte, Integer> {
        /**
         * Created with each task, so the parameters added in doInBackground belong to this request
         * alone; the same object is read in onPostExecute for error codes and the parsed list.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(
                act);

        @Override
        protected Integer doInBackground(String... params) {
            // A non-numeric first parameter throws here, outside the try block, so it is not
            // caught by this method's handler.
            int type = Integer.parseInt(params[0]);
            try {
                // Type 1 expects seven values: type, staff id, from date, token, to date,
                // username, level. Dates are yyyy-MM-dd as built by the helpers and by
                // onActivityResult.
                if (type == 1) {
                    req.addParam("staffIdArea", params[1]);
                    req.addParam("fromDate", params[2]);
                    req.addParam("token", params[3]);
                    req.addParam("todate", params[4]);
                    req.addParam("username", params[5]);
                    req.addParam("level_warning", params[6]);
                    // Text of the sent parameters, passed to sendRequestWSLog1 with the request.
                    String description = "staffIdArea: " + params[1]
                            + " ,fromDate " + params[2] + " ,token " + params[3]
                            + " ,todate " + params[4] + " ,username " + params[5] + ",level_warning" + params[6];
                    int check = req.sendRequestWSLog1(
                            MyTargetShowListActivity.this.getApplicationContext(),
                            "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                            "getListOrderGoods",
                            "MytargetShowListActivity",
                            "", "submit", description);

                    // When check is 1 the result equals the type, which is how onPostExecute picks
                    // the list branch; a check of 0 gives 0, the failure branch.
                    return check * type;

                }
                if (type == 2) {

                    // Type 2 expects nine values: type, username, token, latitude, longitude, sale
                    // point id, action id, description, task type.
                    req.addParam("username", params[1]);
                    req.addParam("token", params[2]);
                    req.addParam("latitude", params[3]);
                    req.addParam("longitude", params[4]);
                    req.addParam("salePointId", params[5]);
                    req.addParam("actionId", params[6]);
                    req.addParam("description", params[7]);
                    req.addParam("taskType", params[8]);

                    String description = "username:" + params[1] + ",token:"
                            + params[2] + ",latitude:" + params[3]
                            + ",longitude:" + params[4] + ",salePointId:"
                            + params[5] + ",actionId:" + params[6]
                            + ",description:" + params[7] + ",taskType:" + params[8];
                    int check = req.sendRequestWSLog1(
                            MyTargetShowListActivity.this,
                            "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                            "createSaleCare",
                            "MytargetShowListActivity", params[2], "onClick: Done", description);
                    // Same scheme: with check 1 the result is 2 and onPostExecute takes the
                    // completion branch.
                    return check * type;

                }

            } catch (Exception e) {
                Log.e("error: ", e.toString());

                SaveBugLog saveBugLog = new SaveBugLog();
                saveBugLog.logBugByException(MyTargetShowListActivity.this, "ChangeSim$G",
                        "doInBackground", e.toString());
                // Any exception while building or sending maps to 0, which onPostExecute treats as
                // a failed request.
                return 0;
            }

            // unknown action
            return type * -1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable loading dialog blocks input until onPostExecute dismisses it, so
            // tabs cannot start a second request while one is visible.
            progressDialog = ProgressDialog.show(MyTargetShowListActivity.this,
                    "", getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer resultCodeSever) {
            super.onPostExecute(resultCodeSever);
            progressDialog.dismiss();
            try {

                // Only positive results reach the server-code checks; 0 and negative values go to
                // the connectivity message at the end.
                if (resultCodeSever > 0) {

                    String errorCode_WS = req.getErrorCodeGW();
                    String errorCode_DB = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    GetServiceString getServiceString = new GetServiceString();
                    String message = getServiceString.getMessage(
                            MyTargetShowListActivity.this.getApplicationContext(),
                            messageCode);
                    // Only 1 and 2 have cases; any other positive value dismisses the dialog and
                    // shows nothing more.
                    switch (resultCodeSever) {

                        case 1: {
                            // Success needs both the gateway code and the database code to be the
                            // string 0; anything else goes to the message handling below.
                            if ("0".equals(errorCode_WS)
                                    && "0".equals(errorCode_DB)) {
                                // Replaces listOutput with a new list instead of filling the old
                                // one, so later clicks index into exactly the list handed to the
                                // adapter.
                                listOutput = req.parseXMLToListObject(
                                        "listTask", ListTaskItems.class);
                                // An empty result hides the list and sets the count to 0 instead
                                // of passing an empty list to the adapter.
                                if (listOutput.isEmpty()) {
                                    Toast.makeText(
                                            MyTargetShowListActivity.this,
                                            getResources().getString(R.string.data_not_found),
                                            Toast.LENGTH_SHORT).show();
                                    recycMyTarget.setVisibility(View.GONE);
                                    tvTotalSize.setText(" " + 0);
                                } else {
                                    tvTotalSize.setText(" " + listOutput.size());
                                    // level is passed on so the adapter receives the same value
                                    // that was sent as level_warning.
                                    mAdapter.SetData(listOutput, level);
                                    recycMyTarget.setVisibility(View.VISIBLE);
                                    tvNothing.setVisibility(View.GONE);
                                }

                            } else {
                                progressDialog.dismiss();
                                // An invalid-token code leads to checkTimeout. Otherwise an empty
                                // resolved message falls back to data_not_found, and any other
                                // text is shown as a toast.
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else if ("".equals(message)) {
                                    Toast.makeText(
                                            MyTargetShowListActivity.this,
                                            getResources().getString(R.string.data_not_found),
                                            Toast.LENGTH_SHORT).show();
                                    recycMyTarget.setVisibility(View.GONE);
                                    tvTotalSize.setText(" " + 0);
                                } else {
                                    showMessage(message);
                                }

                            }
                            break;
                        }
                        case 2: {

                            if ("0".equals(errorCode_WS)
                                    && "0".equals(errorCode_DB)) {
                                MessageDailog messageDailog = new MessageDailog(
                                        MyTargetShowListActivity.this,
                                        getString(R.string.successfully));

                                // execute runs onPreExecute at once on this thread, so the
                                // reload's loading dialog is already open when the success message
                                // is shown after it.
                                LoadDataListAgin();
                                messageDailog.show();
                            } else {
                                progressDialog.dismiss();
                                if (messageCode.equals("err.invalid.token")) {
                                    // Same token rule as the list branch; any other failure shows
                                    // the resolved message text.
                                    checkTimeout();
                                } else {
                                    showMessage(message);
                                }
                            }
                            break;
                        }
                    }
                } else {
                    progressDialog.dismiss();
                    // With no connection the user sees the connection message; otherwise the
                    // server is reported as refusing the request.
                    isInternetPresent = cd.isConnectingToInternet();
                    String messenger = "";
                    if (!isInternetPresent) {
                        messenger = getResources().getString(
                                R.string.internet_connection_failed);
                    } else {
                        messenger = getResources().getString(
                                R.string.request_denied_from_server);
                    }
                    MessageDailog messageDailog = new MessageDailog(
                            MyTargetShowListActivity.this, messenger);
                    messageDailog.show();
                }

            } catch (Exception e) {
                Log.e("error: ", e.toString());
                SaveBugLog saveBugLog = new SaveBugLog();
                // Exceptions while handling the response are logged instead of crashing the
                // screen.
                saveBugLog.logBugByException(MyTargetShowListActivity.this, "ChangeSim$G",
                        "onPostExecute", e.toString());
            }
        }

    }

    /*
     * Reloads the list for the currently selected period
     * */
    private void LoadDataListAgin() {

        // Sends the same type 1 request that the tab or search for the current flaw sent; any
        // other flaw value sends nothing.
        switch (flaw) {

            case "today":
                CallWSAsynTask task = new CallWSAsynTask();
                task.execute("1", staffId, today, token, today, username, level);

                break;
            case "yesterday":
                CallWSAsynTask yesterdayAsynTask = new CallWSAsynTask();
                yesterdayAsynTask.execute("1", staffId, yesterday, token, today, username, level);
                break;
            case "30days":
                CallWSAsynTask thirdyDatstAsynTask = new CallWSAsynTask();
                thirdyDatstAsynTask.execute("1", staffId, str30days, token, today, username, level);
                break;
            case "search":
                CallWSAsynTask searchAsynTask = new CallWSAsynTask();
                // searchFrom and searchTo were stored by onActivityResult in yyyy-MM-dd, the
                // format the request expects.
                searchAsynTask.execute("1", staffId, searchFrom, token, searchTo, username, level);
                break;
        }
    }

    public void showMessage(String messageCode) {
        // Shows the text it receives; callers pass an already resolved message, not a code.
        android.widget.Toast toast = android.widget.Toast.makeText(
                getApplicationContext(), messageCode,
                android.widget.Toast.LENGTH_SHORT);
        toast.show();
    }

    /*
     * Sends the user to the PIN screen when a PIN is set, otherwise to the login screen.
     */
    public void checkTimeout() {
        try {

            // The stored PIN is decrypted only when non-empty; a non-empty decrypted PIN leads to
            // the Pin screen, anything else to Login. Either way this screen finishes, and if any
            // step throws the error is only logged and the user stays here.
            AccountDB accountDB = new AccountDB(getBaseContext());
            String pinEnable = accountDB.getPin();
            if (!pinEnable.equals("")) {
                pinEnable = PassTranformer.decrypt(pinEnable);
            }
            if (!pinEnable.equals("")) {

                Intent intent = new Intent(getApplicationContext(),
                        Pin.class);
                startActivity(intent);
                MyTargetShowListActivity.this.finish();
            } else {
                Intent intent = new Intent(getApplicationContext(),
                        Login.class);
                startActivity(intent);
                MyTargetShowListActivity.this.finish();
            }

        } catch (Exception e) {
            Log.e("MainActivity", e.toString());
        }
    }

    /**
     * Converts yyyy-MM-dd to dd/MM/yyyy
     **/
    private String setDate(String date) {
        // Splits yyyy-MM-dd on dashes and reverses the parts into dd/MM/yyyy; input with fewer
        // than two dashes throws ArrayIndexOutOfBoundsException.
        String dateRaw[] = date.split("-");
        return dateRaw[2] + "/" + dateRaw[1] + "/" + dateRaw[0];
    }

    /**
     * Dates relative to today, formatted yyyy-MM-dd
     */
    private String getYesterDay() {
        // Each helper uses the device's default time zone and shifts the current date by whole
        // days before formatting as yyyy-MM-dd.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        c.add(Calendar.DATE, -1);
        String yesterDay = df.format(c.getTime());
        return yesterDay;
    }

    private String getToday() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Adding 0 days leaves the current date unchanged; this keeps the same shape as the other
        // helpers.
        c.add(Calendar.DATE, 0);
        String today = df.format(c.getTime());
        return today;
    }

    private String getTomorrow() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        c.add(Calendar.DATE, 1);
        String today = df.format(c.getTime());
        return today;
    }
    private String get30Days() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Moves 30 calendar days back; Calendar handles month and year changes.
        c.add(Calendar.DATE, -30);
        String today = df.format(c.getTime());
        return today;
    }
    private String get2daysAgo() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        c.add(Calendar.DATE, -2);
        String today = df.format(c.getTime());
        return today;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results from the search screen are handled; cancelling leaves the
        // current list and period as they were.
        if (requestCode == keySearch) {
            if (resultCode == RESULT_OK) {
                // A custom range belongs to no tab, so all three are shown unselected.
                lnToday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                lnYesterday.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                ln30day.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
                tvToday.setTextColor(getResources().getColor(R.color.bg_color));
                tvYesterday.setTextColor(getResources().getColor(R.color.bg_color));
                tv30day.setTextColor(getResources().getColor(R.color.bg_color));
                // Both extras are expected as dd/MM/yyyy; a missing extra makes the replace below
                // throw.
                String fromDate = data.getStringExtra("fromDate");
                String toDate = data.getStringExtra("toDate");
                textView_search.setText(fromDate + " - " + toDate);
                fromDate = fromDate.replaceAll("/", "_");
                // Slashes become underscores, then the parts are split and reversed: dd/MM/yyyy
                // becomes dd_MM_yyyy, then yyyy-MM-dd, the format the request uses.
                String dateFR = fromDate.split("_")[2] + "-" + fromDate.split("_")[1] + "-" + fromDate.split("_")[0];
                toDate = toDate.replaceAll("/", "_");
                String dateTO = toDate.split("_")[2] + "-" + toDate.split("_")[1] + "-" + toDate.split("_")[0];
                // Once set, flawApi is no longer empty; onCreate is the only place that checks it.
                flawApi = data.getStringExtra("flawApi");
                flaw = "search";
                // Kept so that LoadDataListAgin can repeat this exact search after a completion.
                searchFrom = dateFR;
                searchTo = dateTO;

                CallWSAsynTask task = new CallWSAsynTask();
                // Same parameter order as the tab requests, with the chosen range as from and to
                // dates.
                task.execute("1", staffId, dateFR, token, dateTO, username, level);


            }

        }

    }

    /*
     * initialize google map fragment
     */
    public void initializeMap() {
        try {
            // Without a fix the user is asked to change the location accuracy and nothing is
            // drawn.
            if (mLastLocation != null) {
                currentLocationIcon = new LatLng(mLastLocation.getLatitude(),
                        mLastLocation.getLongitude());
                map.clear();

                if (map != null) {
                    // The circle is centred on the current fix with the radius field as its size
                    // in metres, as CircleOptions expects.
                    CircleOptions circleOptions = new CircleOptions()
                            .center(new LatLng(currentLocationIcon.latitude,
                                    currentLocationIcon.longitude))
                            .radius(radius);

                    // Zoom level 8 shows a wide area around the user.
                    CameraUpdate cameraUpdate = CameraUpdateFactory
                            .newLatLngZoom(new LatLng(
                                    currentLocationIcon.latitude,
                                    currentLocationIcon.longitude), 8);

                    map.animateCamera(cameraUpdate);

                    Circle mapCircle = map.addCircle(circleOptions);
                    // Alpha 60 of 255 leaves the fill about a quarter opaque, so the map shows
                    // through; stroke width 0 draws no outline.
                    mapCircle.setFillColor(Color.argb(60, 171, 186, 255));
                    mapCircle.setStrokeWidth(0f);
                    map.setMyLocationEnabled(false);

                    PosDB posDB = new PosDB(
                            MyTargetShowListActivity.this);
                    // The PosDB check runs after the map layers are drawn; like the rest of this
                    // method, any exception is reported through SaveBugLog.
                    posDB.checkSalePointEmpty();
                }
            } else {
                MessageDailog messageDailog = new MessageDailog(
                        MyTargetShowListActivity.this,
                        getString(R.string.change_location_accuracy));
                messageDailog.show();
            }

        } catch (Exception e) {
            Log.e("error: ", e.toString());

            SaveBugLog saveBugLog = new SaveBugLog();
            saveBugLog.logBugByException(MyTargetShowListActivity.this, "PosManagement",
                    "initializeMap", e.toString());
        }

    }

    protected void stopLocationUpdates() {
        // Removes this activity as the update listener; the client is only checked for null, not
        // for being connected.
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }

    }

    public Location getLocation() {
        Location location;
        try {
            // Rebuilds the request and subscribes again before reading the last fix, so a null
            // first read can be followed by fixes through onLocationChanged.
            createLocationRequest();
            startLocationUpdates();
            // The fused provider's last known fix, which can be null; it is stored in
            // mLastLocation even when null.
            location = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
            mLastLocation = location;
            if (location != null) {
                checkMockLocation(location);
            }

            return mLastLocation;
        } catch (Exception e) {

            SaveBugLog saveBugLog = new SaveBugLog();
            saveBugLog.logBugByException(MyTargetShowListActivity.this, "PosManagement",
                    "getLocation", e.toString());
        }
        // Reached only after an exception, which is reported to SaveBugLog; callers must handle
        // null.
        return null;
    }

    public void checkMockLocation(Location location) {
        if (location != null) {
            boolean isMock = false;
            // From API 18 each fix reports whether it came from a mock provider; older versions
            // read the system allow-mock setting, where any value other than 0 counts as mock.
            if (android.os.Build.VERSION.SDK_INT >= 18) {
                isMock = location.isFromMockProvider();
            } else {
                String mockLocation = Settings.Secure.getString(
                        getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
                isMock = !mockLocation.equals("0");
            }

            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);
            if (isMock) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The dialog cannot be dismissed by back or outside taps; its only button closes
                // the app.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.hack_gps_dailog);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // skip button closes the app
                Button skip = (Button) dialog.findViewById(R.id.btn_skip);
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // finishAffinity closes this activity and the ones below it in the same
                        // task.
                        finishAffinity();
                    }
                });
                dialog.show();
                SaveBugLog saveBugLog = new SaveBugLog();
                // Each detection is reported through SaveBugLog with the device details
                // logBugByPhone collects.
                saveBugLog.logBugByPhone(MyTargetShowListActivity.this, "PosManagement",
                        "checkMockLocation", "hack location");
            }
        }
    }

    /**
     * Construct google API client
     */
    protected synchronized void buildGoogleApiClient() {
        // The client only gets the location API and reports back to this activity; it connects
        // later, in onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API)
                .build();
    }

    public void setUserLocation(final LatLng currentLatLng) {
        // Clears the map, draws a custom marker at the given point and a translucent circle of the
        // radius field around it.
        map.clear();

        LayoutInflater inflater = (LayoutInflater) this
                .getLayoutInflater();
        LinearLayout markerHereView = (LinearLayout) inflater.inflate(
                R.layout.marker_here_custom, null, false);

        ImageView markerImg = (ImageView) markerHereView
                .findViewById(R.id.markerImg);
        markerImg.setImageResource(R.drawable.marker_here);


        // The inflated view is not attached to any window, so it must be measured with UNSPECIFIED
        // specs and laid out by hand; otherwise its size stays zero and the drawing cache gives no
        // usable bitmap.
        markerHereView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        markerHereView.layout(0, 0, markerHereView.getMeasuredWidth(),
                markerHereView.getMeasuredHeight());
        markerHereView.setDrawingCacheEnabled(true);
        markerHereView.buildDrawingCache();

        // The drawing cache holds the rendered layout, which becomes the marker icon below.
        Bitmap markerImage = markerHereView.getDrawingCache();

        LatLng latLng;
        latLng = new LatLng(currentLatLng.latitude, currentLatLng.longitude);

        if (map != null) {

            MarkerOptions markerHereOptions = new MarkerOptions().position(
                    latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerImage));

            map.addMarker(markerHereOptions);
            map.setMyLocationEnabled(true);

            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(latLng.latitude, latLng.longitude))
                    .radius(radius);

            // Same translucent fill and zero-width stroke as in initializeMap.
            Circle mapCircle = map.addCircle(circleOptions);
            mapCircle.setFillColor(Color.argb(60, 171, 186, 255));
            mapCircle.setStrokeWidth(0f);
            map.setMyLocationEnabled(false);

        }

    }


    public boolean internet_Detection() {
        try {
            // Returns true only with a working connection. Otherwise it shows a blocking dialog
            // and returns false at once, so the action that called it is dropped even if the user
            // later reconnects.
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                // The dialog cannot be cancelled; the user must either retry or leave the app.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                Button set_up = (Button) dialog.findViewById(R.id.btn_setup);
                set_up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry closes this dialog and checks again; if still offline a new dialog
                        // appears, but the original action is not repeated.
                        dialog.dismiss();
                        internet_Detection();
                    }
                });
                Button skip = (Button) dialog.findViewById(R.id.btn_skip);
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Leaving closes this activity and the ones below it in the task.
                        finishAffinity();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        // Also returned after an exception, which is only logged.
        return false;
    }
}
