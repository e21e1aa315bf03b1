/*
 * Shows one stored signboard record so the user can view, edit or delete it. onCreate builds the
 * views, then checkInternetLocation(true) calls getData only when GPS and the network are both on.
 * getData reads the record from SignboarDB using the AGENT_ID extra, fills the form and starts
 * CallWSAsynTask requests for the signboard types, the BTS stations, the districts and the
 * picture. Dropdown clicks, the camera and the map picker write into shared fields (branchCode,
 * districtCode, type, bts, btsStation, latitude, longitude, picture, tempBitmap), which the update
 * request reads after validation. A GoogleApiClient supplies the device location used for the
 * distance check and for spotting mock locations.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.alnerix.mStation.Utils.Utils;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.bean.BTSStation;
import com.alnerix.mStation.bean.SignboardObject;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.BTSStationAdapter;
import com.alnerix.mStation.customAdapter.DistrictAdapter;
import com.alnerix.mStation.customAdapter.SignboardTypeAdapter;
import com.alnerix.mStation.customAdapter.SignboardTypeDialogAdapter;
import com.alnerix.mStation.customAdapter.StationSearchListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.District;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.database.SignboarDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.DistanceCalculation;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.utility.PinWriteFile;
import com.alnerix.mStation.utility.SetupLanguage;
import com.alnerix.mStation.ws.GetImageViewResponse;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for every tappable view and as the target of the Google location
 * callbacks. All server work goes through the inner CallWSAsynTask, whose results come back to
 * this activity's fields and views on the UI thread.
 */
public class DetailSignboardActivity extends Activity
        implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{
    public static Activity act;
    /**
     * Request code for the camera intent started in capture(). The map picker uses request code 1,
     * so onActivityResult tells the two results apart by these values.
     */
    private static final int CAMERA_REQUEST = 1888;
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    private ImageView ivImage, ivSelectLocation;
    private EditText edtAddress, etWidth, etHeight, etDistance;
    private Bitmap tempBitmap;
    private TextView tvKindOfSignboard, textView_search_district, textView_search_branch, tvBtsNearest, tvMoreDetail, tvLocation;
    private LinearLayout lnDistrict, lnKindOfSignboard, lnBtsNearest, lnBranch, lnImage;
    private SignboardTypeAdapter signboardTypeAdapter;
    private DistrictAdapter districtAdapter;
    private BTSStationAdapter btsStationAdapter;
    private ListView lsvKindOfSignboard, list_district, list_branch, lsvBtsNearest;
    /**
     * Filled from the signboard type response (request 1). The dropdown adapter, its click handler
     * and settingsDialog all share it, so it stays null until that response arrives.
     */
    List<SignboardType> signboardTypes;
    /**
     * Rows read from ProfileDB in getData. Staff code, token, shop type and staff id are always
     * taken from element 0, so every request path assumes at least one row exists.
     */
    List<Profile> profile;
    List<Province> provinces;
    List<District> districts;
    List<BTSStation> btsStations;
    private StationSearchListAdapter stationSearchListAdapter;

    /**
     * Name of the preference file that holds the camera output path across the camera round trip.
     * createImageFile writes the path and onActivityResult reads it back.
     */
    String MY_PREFS_NAME = "MY_PREFS_NAME";
    String mCurrentPhotoPath;
    /**
     * btsStation is the nearest station currently chosen, and an update is refused while it is
     * null. btnStationCurrent keeps the station that matched the stored record when the station
     * list first loads.
     */
    private BTSStation btsStation = null, btnStationCurrent = null;
    /**
     * Selection codes that mirror the dropdowns. They start from the stored record in getData, are
     * cleared when a parent selection changes, and are sent unchanged in the update request.
     * picture holds the Base64 image text, taken either from the server or from a new photo.
     */
    private String branchCode = "", districtCode = "", picture = "", type = "", bts = "";
    private Button btnDelete, btnUpdate;
    private ProgressDialog progressDialog;
    /**
     * Set by checkNeedUpdate. It is true when any form value differs from the stored record, and
     * then back navigation asks before leaving.
     */
    private boolean needUpdate = false;
    private SignboardObject signboardObject;
    /**
     * Copies of the text fields taken just before validation or the change check. doInBackground
     * reads them later on a worker thread.
     */
    private String address = "", width = "", height = "", distanceCompetitor = "";
    /**
     * Becomes true once the picture response (request 5) has been handled. Until then the list
     * responses leave the progress dialog showing, so the loading indicator lasts through the
     * image download.
     */
    private boolean isLoadImageFinish = false;
    /**
     * True while the user is away on the location settings screen. onResume uses it to retry the
     * startup check once.
     */
    private boolean waitLocationSetting = false;
    DistanceCalculation distanceCalculation;
    private Location mLastLocation;
    /**
     * Coordinates of the signboard, taken first from the stored record and later from the map
     * picker. These are what the update sends. They are separate from mLastLocation, which is the
     * device's own position.
     */
    private Double latitude, longitude;
    // Google client to interact with Google API
    private GoogleApiClient mGoogleApiClient;
    // location updates interval - 20 sec
    private static long UPDATE_INTERVAL_IN_MILLISECONDS = 20000;
    // fastest updates interval - 5 sec
    // location updates will be received if another app is requesting the locations
    // than your app can handle
    private static final long FASTEST_INTERVAL_IN_MILLISECONDS = 5000;

    // A request to connect to Location Services
    private LocationRequest mLocationRequest;

    /**
     * The progress dialog is shown before any request starts and stays up until a response handler
     * dismisses it. initUI must run before checkInternetLocation(true), because getData writes
     * into views and reads the provinces that initUI sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_signboard);

        cd = new ConnectionDetector(getApplicationContext());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23,146,134)));

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot work with half-filled fields while responses are
        // still arriving.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();

        distanceCalculation = new DistanceCalculation();

        initUI();
        // Data is loaded only when both GPS and the internet are on. Otherwise a dialog appears,
        // and loading waits for onResume or for the dialog's retry button.
        checkInternetLocation(true);
    }

    /**
     * Builds the location client and the location request first so that onStart can connect the
     * client. It then binds views and listeners, loads provinces from the local database, and
     * finally enables or disables branch and district selection by role.
     */
    private void initUI(){
        buildGoogleApiClient();
        createLocationRequest();

        textView_search_district = (TextView) findViewById(R.id.textView_search_district);
        textView_search_branch = (TextView) findViewById(R.id.textView_search_branch);
        tvKindOfSignboard = (TextView) findViewById(R.id.tvKindOfSignboard);
        tvBtsNearest = (TextView) findViewById(R.id.tvBtsNearest);
        tvLocation = (TextView) findViewById(R.id.tvLocation);

        edtAddress = (EditText) findViewById(R.id.edtAddress);
        etWidth = (EditText) findViewById(R.id.etWidth);
        etHeight = (EditText) findViewById(R.id.etHeight);
        etDistance = (EditText) findViewById(R.id.etDistance);
        ivSelectLocation = (ImageView) findViewById(R.id.ivSelectLocation);
        ivImage = (ImageView) findViewById(R.id.ivImage);

        lnBranch = (LinearLayout) findViewById(R.id.lnBranch);
        list_branch = (ListView) findViewById(R.id.list_branch);
        lnDistrict = (LinearLayout) findViewById(R.id.lnDistrict);
        lnKindOfSignboard = (LinearLayout) findViewById(R.id.lnKindOfSignboard);
        lnBtsNearest = (LinearLayout) findViewById(R.id.lnBtsNearest);

        list_district = (ListView) findViewById(R.id.list_district);
        lsvKindOfSignboard = (ListView) findViewById(R.id.lsvKindOfSignboard);
        lsvBtsNearest = (ListView) findViewById(R.id.lsvBtsNearest);

        lnImage = (LinearLayout) findViewById(R.id.lnImage);

        // Each hint goes through the private getString(String) overload, which appends a red
        // asterisk to mark the field as required. For example, a hint of Address becomes Address *
        // with only the asterisk in red.
        tvKindOfSignboard.setHint(getString(tvKindOfSignboard.getHint().toString()));
        textView_search_district.setHint(getString(textView_search_district.getHint().toString()));
        textView_search_branch.setHint(getString(textView_search_branch.getHint().toString()));
        edtAddress.setHint(getString(edtAddress.getHint().toString()));

        // Tapping the image area starts the camera through capture().
        lnImage.setOnClickListener(this);

        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);

        btnDelete.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);

        tvMoreDetail = (TextView) findViewById(R.id.tvMoreDetail);
        tvMoreDetail.setOnClickListener(this::onClick);

        lsvKindOfSignboard.setOnTouchListener(new View.OnTouchListener(){
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event){
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false still lets the ListView handle the gesture itself after the
                // parent has been told not to take it.
                return false;
            }
        });

        list_district.setOnTouchListener(new View.OnTouchListener(){
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event){
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Choosing a district stores its code and clears any chosen BTS station, because the
        // station list depends on branch and district. It then asks for a new station list with
        // request 6, which reads branchCode and districtCode from the fields.
        list_district.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){

                // The display text is the name and the code joined by a colon. The district
                // response handler writes the same format when it matches the stored district.
                textView_search_district.setText(districts.get(position).getName() + " : " +
                        districts.get(position).getDistrict());
                list_district.setVisibility(View.GONE);
                districtCode = districts.get(position).getDistrict();

                String userName = profile.get(0).getStaffCode();
                String token = profile.get(0).getToken();
                String language = Utils.getCurrentLanguage(getApplicationContext());
                String userLevel = profile.get(0).getShopType();
                String userId = profile.get(0).getStaffId();

                // Because bts, the station list and btsStation are reset, an update is refused
                // until a station from the new list is picked.
                bts = "";
                if (btsStations != null)
                    btsStations.clear();
                tvBtsNearest.setText("");
                btsStation = null;
                new CallWSAsynTask(getApplicationContext()).execute("6", userName, token, language, userLevel, userId);
            }
        });

        // Stores the chosen type id as a string in type. The update sends this value as
        // signBoardIdType.
        lsvKindOfSignboard.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){

                tvKindOfSignboard.setText(signboardTypes.get(position).getSignBoardName());
                lsvKindOfSignboard.setVisibility(View.GONE);
                type = signboardTypes.get(position).getSignBoardTypeId() + "";
            }
        });

        lsvBtsNearest.setOnTouchListener(new View.OnTouchListener(){
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event){
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Picking a station sets both bts and btsStation. bts holds the station code, which
        // checkNeedUpdate compares. btsStation is used for the distance check and supplies
        // nearestBTSStationCode in the update.
        lsvBtsNearest.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                tvBtsNearest.setText(btsStations.get(position).getStationCode());
                lsvBtsNearest.setVisibility(View.GONE);
                bts = btsStations.get(position).getStationCode();
                btsStation = btsStations.get(position);
            }
        });

        initListProvince();

        lnBranch.setOnClickListener(this);
        lnDistrict.setOnClickListener(this);
        lnKindOfSignboard.setOnClickListener(this);
        lnBtsNearest.setOnClickListener(this);
        ivSelectLocation.setOnClickListener(this);

        // enable or disable branch and district selection by user role
        switch(checkUserRole()){
            // checkUserRole parses the profile's shop type. A value of 1 keeps both branch and
            // district selectable, 2 locks the branch only, and 3 disables the branch container
            // and its text. Any other value, including 0 when there is no profile, leaves the
            // enabled state defined in the layout.
            case 1:
                // enable branch and district selection
                lnBranch.setEnabled(true);
                textView_search_branch.setEnabled(true);
                textView_search_district.setEnabled(true);
                lnDistrict.setEnabled(true);
                break;
            case 2:
                // disable branch selection, enable district selection
                lnBranch.setEnabled(false);
                lnDistrict.setEnabled(true);
                textView_search_branch.setEnabled(false);
                textView_search_district.setEnabled(true);
                break;
            case 3:
                // disable branch selection
                lnBranch.setEnabled(false);
                textView_search_branch.setEnabled(false);
                break;
        }
    }

    /**
     * Province rows come from the local ProvinceDB, not from the server. The list adapter and the
     * click handler share the same provinces list, so list positions map directly to rows.
     */
    private void initListProvince(){
        ProvinceDB db = new ProvinceDB(getApplicationContext());
        provinces = db.getAllProvince();

        stationSearchListAdapter = new StationSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, provinces);
        list_branch.setAdapter(stationSearchListAdapter);

        list_branch.setOnTouchListener(new View.OnTouchListener(){
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event){
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Changing the branch invalidates everything below it. The district text and code, the BTS
        // selection and the station list are cleared, and request 2 fetches the districts for the
        // new province code.
        list_branch.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                textView_search_branch.setText(provinces.get(position).getProvince_name());
                if (districts != null)
                    districts.clear();
                // Clearing the district text matters because the district response handler only
                // tries to match the stored district when this text is non-empty. After a manual
                // branch change, no district is preselected.
                textView_search_district.setText("");
                districtCode = "";
                branchCode = provinces.get(position).getProvince_code();
                list_branch.setVisibility(View.GONE);

                String userName = profile.get(0).getStaffCode();
                String token = profile.get(0).getToken();
                Utils.getCurrentLanguage(getApplicationContext());

                bts = "";
                if (btsStations != null)
                    btsStations.clear();
                tvBtsNearest.setText("");
                btsStation = null;
                // Request 2 sends only the user name, token and province code, while the other
                // requests also send language, level and id.
                new CallWSAsynTask(getApplicationContext()).execute("2", userName, token, provinces.get(position).getProvince_code());
            }
        });
    }

    /**
     * Retries the startup check after the user returns from location settings. It does so only
     * when the record was never loaded (signboardObject is still null), so returning later does
     * not reload the record and overwrite edits.
     */
    @Override
    protected void onResume(){
        super.onResume();
        if (waitLocationSetting && signboardObject == null){
            waitLocationSetting = false;
            checkInternetLocation(true);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * Compares the form with the stored record first. If anything differs, a dialog opens: its
     * update button runs the same path as btnUpdate, and its cancel button leaves without saving.
     */
    @Override
    public void onBackPressed(){
        checkNeedUpdate();
        if (needUpdate){
            showUpdateDialog();
        } else{
            super.onBackPressed();
        }
    }

    /**
     * Pairs with the connect call in onStart, so location updates stop while the screen is not
     * visible.
     */
    @Override
    protected void onStop(){
        super.onStop();
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    /**
     * Reads the four text fields into their copy fields. It then compares them, the selection
     * codes, the coordinates and the absence of a new photo against the stored record. Stored
     * numbers are turned into text by string concatenation, so a field must match that exact text.
     * A new photo (tempBitmap not null) always counts as a change. signboardObject must already be
     * loaded.
     */
    private void checkNeedUpdate(){
        address = edtAddress.getText().toString();
        width = etWidth.getText().toString();
        height = etHeight.getText().toString();
        distanceCompetitor = etDistance.getText().toString();

        if (address.equals(signboardObject.getAddress()) && width.equals("" + signboardObject.getWidthSize())
                && height.equals("" + signboardObject.getHeightSize()) && distanceCompetitor.equals("" + signboardObject.getDistanceToCompetitor())
                && type.equals(signboardObject.getSignBoardTypeId() + "") && branchCode.equals(signboardObject.getBranchCode())
                && districtCode.equals(signboardObject.getDistrictCode()) && bts.equals(signboardObject.getNearestBTSStationId())
                && latitude == signboardObject.getLatitude() && longitude == signboardObject.getLongitude() && tempBitmap == null){
            needUpdate = false;
        } else{
            needUpdate = true;
        }
    }

    /**
     * Every click first re-checks GPS and the network without reloading data (isGetData is false).
     * If either is off, a dialog is shown and the click is dropped.
     */
    @Override
    public void onClick(View v){
        if(!checkInternetLocation(false)){
            return;
        }
        switch (v.getId()){
            case R.id.ivSelectLocation:
                // The current signboard coordinates seed the map picker. The result comes back in
                // onActivityResult under request code 1.
                Intent intent = new Intent(this, SelectLocationActivity.class);
                intent.putExtra("LATITUDE", latitude);
                intent.putExtra("LONGITUDE", longitude);
                startActivityForResult(intent, 1);
                break;
            case R.id.tvMoreDetail:
                settingsDialog();
                break;
            case R.id.btnDelete:
                showDeleteDialog(getString(R.string.alert_delete_signboard),
                        getString(R.string.button_delete),
                        getString(R.string.cancel_title));
                break;
            // The update flow shows progress, copies the fields, then validates them in a fixed
            // order. At the first failure it dismisses the progress dialog and shows one error
            // dialog. Request 4 starts only when every check passes.
            case R.id.btnUpdate:
                progressDialog.show();
                address = edtAddress.getText().toString();
                width = etWidth.getText().toString();
                height = etHeight.getText().toString();
                distanceCompetitor = etDistance.getText().toString();

                if (btsStation == null){
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_bts_station),
                            getString(R.string.ok), "");
                    return;
                }

                if (mLastLocation == null){
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_location_competitor),
                            getString(R.string.ok), "");
                    return;
                }
                // Distance from the device's last known position to the selected BTS station, as
                // computed by DistanceCalculation. It needs both btsStation and mLastLocation,
                // which is why those two checks come first.
                float distance = distanceCalculation.calculateDistance(this, new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()),
                        new LatLng(btsStation.getLatitude(), btsStation.getLongitude()));
                // Any value above 10 blocks the update, and the value itself is formatted into the
                // message.
                if(distance > 10){
                    progressDialog.dismiss();
                    showSyncDialog(String.format(getString(R.string.error_distance_signboard_update), distance),
                            getString(R.string.ok), "");
                    return;
                }
                // Branch, district, address, type, width, height and competitor distance must each
                // be non-empty. Only their presence is checked here, not their format.
                if (TextUtils.isEmpty(branchCode)){
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_branch_competitor),
                            getString(R.string.ok), "");
                    return;
                }
                if (TextUtils.isEmpty(districtCode)){
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_district_competitor),
                            getString(R.string.ok), "");
                    return;
                }
                if (TextUtils.isEmpty(address)){
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_input_address_competitor),
                            getString(R.string.ok), "");
                    return;
                }
                if (TextUtils.isEmpty(type)){
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_type_signboard),
                            getString(R.string.ok), "");
                    return;
                }
                if (TextUtils.isEmpty(width)){
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_input_width_signboard),
                            getString(R.string.ok), "");
                    return;
                }
                if (TextUtils.isEmpty(height)){
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_input_height_signboard),
                            getString(R.string.ok), "");
                    return;
                }
                if (TextUtils.isEmpty(distanceCompetitor)){
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_input_distance_competior_signboard),
                            getString(R.string.ok), "");
                    return;
                }
                // The map picker result falls back to -1 when an extra is missing. Because this
                // check rejects any value at or below zero, that fallback is never sent.
                if (latitude == null || latitude <= 0 || longitude == null || longitude <= 0){
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_location_competitor),
                            getString(R.string.ok), "");
                    return;
                }
                // Either a new photo (tempBitmap) or the server image text loaded by request 5
                // (picture) satisfies this check.
                if (tempBitmap == null && TextUtils.isEmpty(picture)){
                    progressDialog.dismiss();
                    showErrorInput(getString(R.string.alert_error_select_picture_competitor),
                            getString(R.string.ok), "");
                    return;
                }

                // call WS update signboard
                String userName = profile.get(0).getStaffCode();
                String token = profile.get(0).getToken();
                String language = Utils.getCurrentLanguage(getApplicationContext());
                String userLevel = profile.get(0).getShopType();
                String userId = profile.get(0).getStaffId();
                // Request 4 reads the copied text fields and the selection fields directly from
                // the activity, instead of taking them as task parameters.
                new CallWSAsynTask(getApplicationContext()).execute("4", userName, token, language, userLevel, userId);
                break;
            case R.id.lnBranch:
                // Each dropdown toggles. A tap opens the list only if it has entries and is
                // hidden. Any other tap, including one on an empty list, hides it.
                if (provinces != null && !provinces.isEmpty() && list_branch.getVisibility() == View.GONE)
                    list_branch.setVisibility(View.VISIBLE);
                else
                    list_branch.setVisibility(View.GONE);
                break;
            case R.id.lnDistrict:
                if (districts != null && !districts.isEmpty() && list_district.getVisibility() == View.GONE)
                    list_district.setVisibility(View.VISIBLE);
                else
                    list_district.setVisibility(View.GONE);
                break;
            case R.id.lnKindOfSignboard:
                if (signboardTypes != null && !signboardTypes.isEmpty() && lsvKindOfSignboard.getVisibility() == View.GONE)
                    lsvKindOfSignboard.setVisibility(View.VISIBLE);
                else
                    lsvKindOfSignboard.setVisibility(View.GONE);
                break;
            case R.id.lnImage:
                capture();
                break;
            case R.id.lnBtsNearest:
                if (btsStations != null && !btsStations.isEmpty() && lsvBtsNearest.getVisibility() == View.GONE)
                    lsvBtsNearest.setVisibility(View.VISIBLE);
                else
                    lsvBtsNearest.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The photo path is read again from preferences each time, because the field set in
     * createImageFile does not survive if the activity is recreated while the camera is in front.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        mCurrentPhotoPath = prefs.getString("mCurrentPhotoPath", "");
        if (requestCode==1 && resultCode==RESULT_OK){
            latitude = data.getDoubleExtra("LATITUDE", -1);
            longitude = data.getDoubleExtra("LONGITUDE", -1);
            // Shows the picked coordinates with six decimals each, joined by a dash.
            tvLocation.setText(String.format("%.6f", latitude) + " - " + String.format("%.6f", longitude));
        } else if (requestCode == CAMERA_REQUEST && SharedData.getInstance().tempUri != null){
            if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK){
                if (mCurrentPhotoPath == null || mCurrentPhotoPath.equals("")){
                    return;
                }
                try{
                    Uri imageUri = Uri.parse(mCurrentPhotoPath);
                    // decodeUri downsamples the file, and Utils then rotates the image. It is
                    // re-encoded as PNG at quality 100 and stored as Base64 text in picture,
                    // replacing any server image. tempBitmap being set also marks the form as
                    // changed for checkNeedUpdate.
                    Bitmap bitmap = decodeUri(imageUri);
                    if (bitmap != null){
                        tempBitmap = Utils.rotateImageAfterCapture(imageUri, bitmap);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Encode the captured image as PNG
                        tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] imageBytesLow = baos.toByteArray();
                        final String userImage = Base64.encodeToString(imageBytesLow, Base64.DEFAULT);
                        picture = userImage;
                        ivImage.setImageBitmap(tempBitmap);
                    }
                } catch (FileNotFoundException e){
                    Log.e("error: ", e.toString());
                }
            }
        } else if (requestCode == CAMERA_REQUEST && SharedData.getInstance().tempUri == null){
            // The language is applied again before the dialog, so the dialog's strings come from
            // the user's chosen locale.
            setupLanguage();
            lowMemoryWarning();
            new SaveBugLog().logBugByPhone(this, "DetailCompetitorActivity", "onActivityResult",
                    "Low memory: your phone is low memory please close unnecessary program in your phone.");
        }
    }

    /**
     * Connects the location client built in initUI. onConnected then reads the last location and
     * starts periodic updates.
     */
    @Override
    public void onStart(){
        super.onStart();
        if (mGoogleApiClient != null){
            mGoogleApiClient.connect();
        }
    }

    /**
     * Every menu item, including the action bar home button enabled in onCreate, is routed through
     * the unsaved-changes check in onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes two passes over the content stream. The first pass, with inJustDecodeBounds, reads
     * only the size. The second decodes with a power-of-two sample size, halving the size while
     * both halves stay at least 150. A 4000 by 3000 photo steps through 2000x1500, 1000x750,
     * 500x375 and 250x187, ending with scale 16. Any error is logged and returns null, which
     * onActivityResult treats as no photo.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException{
        try{
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);
            // The new size we want to scale to
            final int REQUIRED_SIZE = 150;
            // Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true){
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE){
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            return BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(selectedImage), null, o2);
        } catch (Exception e){
            Log.e("error: ", e.toString());
            return null;
        }
    }

    /**
     * Each task instance serves one request. params[0] is the request id: 1 types, 2 districts, 3
     * delete, 4 update, 5 picture, 6 BTS stations. The remaining params are the user name, the
     * token, and then either language, level and id or one extra value. The constructor runs on
     * the calling UI thread and shows the progress dialog if it is not already visible.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer>{

        private RequestGatewayStationManagementWS req;
        private Context context;

        CallWSAsynTask(Context con){
            this.context = con;
            req = new RequestGatewayStationManagementWS(context);
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params){

            int result;
            int totalSize = 0;
            int id = Integer.parseInt(params[0]);
            try{
                switch (id){
                    case 1:
                        req.addParam("userName", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        req.addParam("userLevel", params[4]);
                        req.addParam("userId", params[5]);
                        // send Parameter to web service
                        result = req.sendRequestWSLog(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "wsGetListSignBoardType",
                                DetailSignboardActivity.class.getSimpleName(), params[2], "doInBackground");
                        // The returned status is multiplied by the request id, and onPostExecute
                        // switches on this product. It reaches the matching case when the status
                        // is 1. A status of 0, or an exception, leaves 0, which is reported as a
                        // denied request.
                        totalSize = id * result;
                        break;
                    case 2:
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("province", params[3]);
                        result = req.sendRequestWSLog(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfShowroomByBranch",
                                DetailSignboardActivity.class.getSimpleName(), params[2], "doInBackground");
                        totalSize = id * result;
                        break;
                    case 3:
                        req.addParam("userName", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        req.addParam("userLevel", params[4]);
                        req.addParam("userId", params[5]);
                        // Delete and update read signboardObject from the activity, so they can
                        // only run after getData has loaded the record.
                        req.addParam("signBoardId", signboardObject.getsId()+"");

                        // The log line lists the other parameters but masks the token with
                        // asterisks.
                        String log = "username:" + params[1] + ",token:***" + ",language:" + params[3] +
                                ",userLevel:" + params[4] + ",userId:" + params[5] + ",signBoardId:" + signboardObject.getsId();
                        result = req.sendRequestWSLog1(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "wsRequestDeleteSignBoard", DetailSignboardActivity.class.getSimpleName(), params[2], "doInBackground", log);
                        totalSize = id * result;
                        break;
                    case 6:
                        req.addParam("userName", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        req.addParam("userLevel", params[4]);
                        req.addParam("userId", params[5]);
                        // The branch and district codes come from the activity fields at run time,
                        // not from params.
                        req.addParam("branchCode", branchCode);
                        req.addParam("districtCode", districtCode);
                        result = req.sendRequestWSLog(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "wsGetListBTSOnUserLevel",
                                DetailSignboardActivity.class.getSimpleName(), params[2], "doInBackground");
                        totalSize = id * result;
                        break;
                    case 4:
                        req.addParam("userName", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        req.addParam("userLevel", params[4]);
                        req.addParam("userId", params[5]);
                        req.addParam("signBoardId", signboardObject.getsId()+"");
                        // The branch code is sent under the key brandCode. The request also
                        // carries the current copied fields, the chosen station's code, the
                        // coordinates and the Base64 picture, plus the stored picture id.
                        req.addParam("brandCode", branchCode);
                        req.addParam("districtCode", districtCode);
                        req.addParam("address", address);
                        req.addParam("signBoardIdType", type);
                        req.addParam("widthSize", width);
                        req.addParam("heightSize", height);
                        req.addParam("distanceToCompetitor", distanceCompetitor);
                        req.addParam("nearestBTSStationCode", btsStation.getStationCode());
                        req.addParam("latitude", latitude + "");
                        req.addParam("longitude", longitude + "");
                        req.addParam("picture", picture);
                        req.addParam("pictureId", signboardObject.getPicId());

                        String log1 = "userName:" + params[1] + ",token:***" + ",language:" + params[3] +
                                ",userLevel:" + params[4] + ",userId:" + params[5] + ",signBoardId:" + signboardObject.getsId() +
                                ",branchCode: " + branchCode + ",districtCode:" + districtCode + ",address:" + address + ",signBoardIdType:" + type +
                                ",widthSize:" + width + ",heightSize:" + height + ",distanceToCompetitor:" + distanceCompetitor +
                                ",nearestBTSStationCode:" + btsStation.getStationCode() + ",latitude:" + latitude + ",longitude:" + longitude + ",imageId:" + signboardObject.getPicId();
                        result = req.sendRequestWSLog1(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "wsRequestUpdateSignBoard", DetailSignboardActivity.class.getSimpleName(),
                                params[2], "doInBackground", log1);
                        totalSize = id * result;
                        break;
                    case 5:
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("imgId", params[3]);
                        String logImg = "username:" + params[1] + ",token:***" + ",imgId:" + params[3];
                        result = req.sendRequestWSLog1(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "getImageView", DetailSignboardActivity.class.getSimpleName(), params[2], "getImage", logImg);
                        totalSize = id * result;
                        break;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return totalSize;
        }

        /**
         * Runs on the UI thread with the product from doInBackground. A positive value means a
         * reply arrived, and success needs both the gateway error code and the service error code
         * to be the text 0. An invalid-token message code sends the user to the PIN or login
         * screen through checkTimeout, and other failures show the service message. Any exception
         * here dismisses progress, shows a toast and writes a bug log.
         */
        @Override
        protected void onPostExecute(Integer idServer){
            try{
                if (idServer > 0){
                    // For list responses, the progress dialog is dismissed only after the picture
                    // has loaded. The delete, update and picture cases dismiss it themselves
                    // below.
                    if (isLoadImageFinish)
                        progressDialog.dismiss();
                    String errorCode = req.getErrorCodeGW();
                    String errorCode2 = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    // messContent is the user-facing text looked up for the server's message code.
                    String messContent = new GetServiceString().getMessage(DetailSignboardActivity.this, messageCode);
                    switch (idServer){
                        case 1:
                            if (errorCode.equals("0") && errorCode2.equals("0")){
                                signboardTypes = req.parseXMLToListObject("sbType", SignboardType.class);
                                signboardTypeAdapter = new SignboardTypeAdapter(getApplicationContext(),
                                        R.layout.station_search_list_adapter, signboardTypes);
                                lsvKindOfSignboard.setAdapter(signboardTypeAdapter);

                                // Matches the stored type id by long value to show its name. type
                                // already holds the stored id from getData, so only the label
                                // changes here.
                                for (int i = 0; i < signboardTypes.size(); i++){
                                    if (signboardTypes.get(i).getSignBoardTypeId().longValue() == signboardObject.getSignBoardTypeId().longValue()){
                                        tvKindOfSignboard.setText(signboardTypes.get(i).getSignBoardName());
                                        break;
                                    }
                                }

                            } else{
                                if (messageCode.equals("err.invalid.token")){
                                    checkTimeout();
                                } else{
                                    new MessageDailog(DetailSignboardActivity.this, messContent).show();
                                }
                            }
                            break;
                        case 2:
                            if (errorCode.equals("0") && errorCode2.equals("0")){
                                districts = req.parseXMLToListObject("area", District.class);
                                districtAdapter = new DistrictAdapter(getApplicationContext(),
                                        R.layout.station_search_list_adapter, districts);
                                list_district.setAdapter(districtAdapter);

                                // getData fills this text with the raw stored district code. When
                                // the text is non-empty, the stored code is looked up (trimmed and
                                // ignoring case) and replaced by name : code. After a manual
                                // branch change the text is empty and nothing is preselected.
                                if (!TextUtils.isEmpty(textView_search_district.getText().toString())){
                                    for (int i = 0; i < districts.size(); i++){
                                        if (districts.get(i).getDistrict().trim().toLowerCase().equals(signboardObject.getDistrictCode().trim().toLowerCase())){
                                            textView_search_district.setText(districts.get(i).getName() + " : " +
                                                    districts.get(i).getDistrict());
                                            break;
                                        }
                                    }
                                }

                            } else{
                                if (messageCode.equals("err.invalid.token")){
                                    checkTimeout();
                                } else{
                                    new MessageDailog(DetailSignboardActivity.this, messContent).show();
                                }
                            }
                            break;
                        case 3:
                            progressDialog.dismiss();
                            if (errorCode.equals("0") && errorCode2.equals("0")){
                                ArrayList<String> results = req.parseXMLToListObject("resultMessage", String.class);
                                // Only a first result message equal to success, ignoring case and
                                // surrounding spaces, counts as done. The local copy is then
                                // removed by id, RESULT_OK is set for the caller, and the screen
                                // closes.
                                if (!results.isEmpty() && results.get(0).toLowerCase().trim().equals("success")){
                                    SignboarDB db = new SignboarDB(getApplicationContext());
                                    db.deleteCompetitorById(signboardObject.getsId());
                                    showMessage(results.get(0));
                                    setResult(RESULT_OK);
                                    finish();
                                } else{
                                    showMessage(results.get(0));
                                }
                            } else{
                                if (messageCode.equals("err.invalid.token")){
                                    checkTimeout();
                                } else{
                                    if (!TextUtils.isEmpty(messContent)){
                                        new MessageDailog(DetailSignboardActivity.this, messContent).show();
                                    } else{
                                        ArrayList<String> results = req.parseXMLToListObject("resultMessage", String.class);
                                        new MessageDailog(DetailSignboardActivity.this, results.get(0)).show();
                                    }
                                }
                            }
                            break;
                        case 4:
                            progressDialog.dismiss();
                            if (errorCode.equals("0") && errorCode2.equals("0")){
                                ArrayList<String> results = req.parseXMLToListObject("resultMessage", String.class);
                                // A successful update also deletes the local copy by id, exactly
                                // as delete does, then sets RESULT_OK and closes the screen.
                                if (!results.isEmpty() && results.get(0).toLowerCase().trim().equals("success")){
                                    SignboarDB db = new SignboarDB(getApplicationContext());
                                    db.deleteCompetitorById(signboardObject.getsId());
                                    showMessage(results.get(0));
                                    setResult(RESULT_OK);
                                    finish();
                                } else{
                                    showMessage(results.get(0));
                                }
                            } else{
                                if (messageCode.equals("err.invalid.token")){
                                    checkTimeout();
                                } else{
                                    if (!TextUtils.isEmpty(messContent)){
                                        new MessageDailog(DetailSignboardActivity.this, messContent).show();
                                    } else{
                                        ArrayList<String> results = req.parseXMLToListObject("resultMessage", String.class);
                                        new MessageDailog(DetailSignboardActivity.this, results.get(0)).show();
                                    }
                                }
                            }
                            break;

                        case 5:
                            // Marks the image phase as finished before parsing, so later list
                            // responses may dismiss the progress dialog.
                            isLoadImageFinish = true;
                            if (errorCode.equals("0") && errorCode2.equals("0")){
                                ArrayList<GetImageViewResponse> results = req.parseXMLToListObject("return", GetImageViewResponse.class);
                                if (!results.isEmpty()){
                                    // getDataEnc carries Base64 image data. It is decoded for
                                    // display and also kept in picture, so an update without a new
                                    // photo sends the same image text again.
                                    String image = results.get(0).getDataEnc();
                                    if (image != null && !image.equals("")){
                                        byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
                                        Bitmap bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                        ivImage.setImageBitmap(bm);
                                        picture = image;
                                    }
                                }
                                progressDialog.dismiss();
                            } else{
                                progressDialog.dismiss();
                                if (messageCode.equals("err.invalid.token")){
                                    checkTimeout();
                                } else{
                                    showMessage(messContent);
                                }
                            }
                            break;
                        case 6:
                            if (errorCode.equals("0") && errorCode2.equals("0")){
                                btsStations = req.parseXMLToListObject("sbStationInfo", BTSStation.class);
                                btsStationAdapter = new BTSStationAdapter(getApplicationContext(),
                                        R.layout.station_search_list_adapter, btsStations);
                                lsvBtsNearest.setAdapter(btsStationAdapter);

                                // Preselection runs only while tvBtsNearest still shows the stored
                                // station code set in getData. A district change clears that text,
                                // and the user must then pick a station.
                                if (!TextUtils.isEmpty(tvBtsNearest.getText().toString())){
                                    for (int i = 0; i < btsStations.size(); i++){
                                        if (btsStations.get(i).getStationCode().trim().toLowerCase().equals(signboardObject.getNearestBTSStationId().trim().toLowerCase())){
                                            btsStation = btsStations.get(i);
                                            btnStationCurrent = btsStations.get(i);
                                            break;
                                        }
                                    }
                                }
                            } else{
                                if (messageCode.equals("err.invalid.token")){
                                    checkTimeout();
                                } else{
                                    showMessage(messContent);
                                }
                            }
                            break;
                    }
                } else{
                    // A zero or negative result means there was no usable reply, which includes an
                    // exception in doInBackground.
                    progressDialog.dismiss();
                    new MessageDailog(DetailSignboardActivity.this,
                            getResources().getString(R.string.request_denied_from_server)).show();
                }
            } catch (Exception e){
                progressDialog.dismiss();
                showMessage(e.toString());
                new SaveBugLog().logBugByException(DetailSignboardActivity.this, "DetailCompetitorActivity", "onPostExecute", e.toString());
            }
        }
    }

    /**
     * Loads the record named by the AGENT_ID extra (0 when absent) from SignboarDB. It copies the
     * record's codes into the selection fields before any request starts, because the requests and
     * checkNeedUpdate read those fields. Requests start in the order 1, 6, 2, 5. AsyncTask.execute
     * uses a serial executor by default, so the picture request finishes last, which matches the
     * isLoadImageFinish gate.
     */
    private void getData(){
        ProfileDB profileDB = new ProfileDB(this);
        profile = profileDB.getAllProfileLst();

        // get BTS
        Intent i = getIntent();
        Long id = i.getLongExtra("AGENT_ID", 0);

        SignboarDB signboarDB = new SignboarDB(getApplicationContext());
        signboardObject = signboarDB.getSignboardById(id);

        tvBtsNearest.setText(signboardObject.getNearestBTSStationId());
        districtCode = signboardObject.getDistrictCode();
        branchCode = signboardObject.getBranchCode();
        bts = signboardObject.getNearestBTSStationId();
        type = signboardObject.getSignBoardTypeId() + "";

        if (!profile.isEmpty()){
            String userId = profile.get(0).getStaffCode();
            String token = profile.get(0).getToken();
            String language = Utils.getCurrentLanguage(this);
            String userLevel = profile.get(0).getShopType();
            String userId1 = profile.get(0).getStaffId();

            new CallWSAsynTask(this).execute("1", userId, token, language, userLevel, userId1);
            new CallWSAsynTask(this).execute("6", userId, token, language, userLevel, userId1);
        }

        longitude = signboardObject.getLongitude();
        latitude = signboardObject.getLatitude();
        tvLocation.setText(String.format("%.6f", latitude) + " - " + String.format("%.6f", longitude));

        // The raw district code is shown first. The district response replaces it with name : code
        // once the district list arrives.
        textView_search_district.setText("" + signboardObject.getDistrictCode());
        // The branch name comes from the local province list, matched on the trimmed, lower-case
        // province code.
        for (int j = 0; j < provinces.size(); j++){
            if (provinces.get(j).getProvince_code().trim().toLowerCase().equals(signboardObject.getBranchCode().trim().toLowerCase())){
                textView_search_branch.setText(provinces.get(j).getProvince_name());
                break;
            }
        }

        String userId = profile.get(0).getStaffCode();
        String token = profile.get(0).getToken();
        // Loads the districts for the stored branch, so the district dropdown works without the
        // user first choosing a branch.
        new CallWSAsynTask(this).execute("2", userId, token, signboardObject.getBranchCode());

        etDistance.setText("" + signboardObject.getDistanceToCompetitor());
        etWidth.setText("" + signboardObject.getWidthSize());
        etHeight.setText("" + signboardObject.getHeightSize());

        edtAddress.setText("" + signboardObject.getAddress());

        // The action bar title is set through HTML so that it renders in white.
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.signboard_button_view) + "</font>"));

        // get image
        new CallWSAsynTask(this).execute("5", userId, token, signboardObject.getPicId());

    }

    /**
     * Starts the camera only when some app can handle ACTION_IMAGE_CAPTURE and the output file
     * could be created. The photo is written to that file rather than returned in the intent, and
     * onActivityResult reads it under CAMERA_REQUEST.
     */
    public void capture(){
        try{
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (captureIntent.resolveActivity(getPackageManager()) != null){
                // Create the File where the photo should go
                File photoFile = null;
                try{
                    photoFile = createImageFile();
                } catch (IOException ex){
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null){
                    // From API 18 the file is shared through the app's FileProvider as a content
                    // URI, with read permission granted. Older versions pass a plain file URI.
                    if (Build.VERSION.SDK_INT >= 18){
                        Uri photoURI = FileProvider.getUriForFile(this, "com.alnerix.mStation.provider", photoFile);
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else{
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }
                    startActivityForResult(captureIntent, CAMERA_REQUEST);
                }
            } else{
                Log.d("capture", "captureIntent.resolveActivity(getPackageManager()) is null");
            }
        } catch (Exception e){
            Log.e("error: ", e.toString());
            new SaveBugLog().logBugByException(this, "DetailCompetitorActivity", "capture", e.getMessage());
        }
    }

    /**
     * Creates a uniquely named temporary JPEG in the shared Pictures directory. The name is JPEG_
     * plus a timestamp and an underscore, and createTempFile adds a random part. The path gets a
     * file: prefix so it can be parsed back as a Uri. It is stored in three places: the field, the
     * SharedData singleton (checked in onActivityResult) and preferences.
     */
    private File createImageFile() throws IOException{
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for reading the photo after capture
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        SharedData.getInstance().tempUri = mCurrentPhotoPath;

        // Save Pref
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString("mCurrentPhotoPath", mCurrentPhotoPath);
        // commit, unlike apply, writes synchronously, so the path is already saved when the camera
        // app takes over.
        editor.commit();
        return image;
    }

    /**
     * Only the Yes button starts request 3. The close icon and No just dismiss the dialog. The
     * progress dialog is shown before the task starts, so it covers the whole wait.
     */
    public void showDeleteDialog(String message, String strButton1, String strButton2){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_delete_signboard);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);

        ivClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.dismiss();
                progressDialog.show();
                String userName = profile.get(0).getStaffCode();
                String token = profile.get(0).getToken();
                String language = Utils.getCurrentLanguage(getApplicationContext());
                String userLevel = profile.get(0).getShopType();
                String userId = profile.get(0).getStaffId();

                new CallWSAsynTask(getApplicationContext()).execute("3", userName, token, language, userLevel, userId);
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reuses the confirm_logout layout with new texts. Update calls btnUpdate.performClick, so the
     * full validation chain runs and any error dialog appears on this screen. Cancel finishes
     * without saving.
     */
    public void showUpdateDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(getString(R.string.alert_change_data));
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_exit.setText(getString(R.string.update));
        btn_no.setText(getString(R.string.cancel_title));

        btn_exit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.dismiss();
                btnUpdate.performClick();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
    /**
     * A single-button notice on the confirm_logout layout. The second button is hidden, and the
     * first one only dismisses.
     */
    public void showErrorInput(String message, String strButton1, String strButton2){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(message);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_exit.setText(strButton1);
        btn_no.setText(strButton2);
        btn_no.setVisibility(View.GONE);

        btn_exit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showMessage(String str){
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Called when the server reports an invalid token. If a PIN is stored, it is decrypted with
     * PassTranformer and the user goes to the PIN screen; with no PIN the user goes to login. Both
     * routes clear the task so this screen cannot be returned to. Errors, such as a failed
     * decrypt, are only logged.
     */
    public void checkTimeout(){
        try{
            AccountDB db = new AccountDB(this);
            String pinCode = db.getPin();
            if (!pinCode.equals("")){
                pinCode = PassTranformer.decrypt(pinCode);
            }
            if (!pinCode.equals("")){
                Intent intent = new Intent(DetailSignboardActivity.this, Pin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else{
                Intent intent = new Intent(DetailSignboardActivity.this, Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception e){
            Log.e("error: ", e.toString());
            new SaveBugLog().logBugByException(DetailSignboardActivity.this, "Add Competitor Activity", "checkTimeout", e.toString());
        }
    }

    /**
     * Built once in initUI. Connect and disconnect follow onStart and onStop.
     */
    protected synchronized void buildGoogleApiClient(){
        // When we build GoogleApiClient we specify where connected and connection failed callbacks should be returned, which Google APIs our app uses and to which scopes we want to request access.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Needs a connected client, so it is called only from onConnected. Failures, such as a missing
     * location permission, are logged, and updates then simply do not arrive.
     */
    protected void startLocationUpdates(){
        /*
         * @see requestLocationUpdates(GoogleApiClient, com.google.android.gms.location.LocationRequest, LocationListener)
         */
        try{
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e){
            Log.e("error: ", e.toString());
        }
    }

    /**
     * Asks for high-accuracy updates every 20 seconds and accepts them as often as every 5
     * seconds.
     */
    protected void createLocationRequest(){
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    /**
     * mLastLocation may stay null if no fix is cached yet. The update button refuses to proceed
     * until a location has arrived.
     */
    @Override
    public void onConnected(Bundle bundle){
        /*
         * Provides access to the Fused Location Provider API.
         */
        mLastLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i){

    }

    /**
     * Each update replaces mLastLocation, so the distance check in onClick uses the newest fix.
     */
    @Override
    public void onLocationChanged(Location location){
        mLastLocation = location;
        // Check if mock location
        if (location != null){
            checkMockLocation(location);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult){

    }

    /**
     * From API 18 the location's own mock flag is used. Before that, the system
     * ALLOW_MOCK_LOCATION setting counts as mock whenever it is anything other than 0. A mock
     * reading opens a non-cancelable dialog whose only button closes every activity in the task.
     * Since this runs on every update, repeated mock fixes open repeated dialogs.
     */
    public void checkMockLocation(Location location){
        boolean isMock = false;

        if (location != null){
            if (Build.VERSION.SDK_INT >= 18){
                isMock = location.isFromMockProvider();
            } else{
                String mockLocation = Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
                isMock = !mockLocation.equals("0");
            }
            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);

            if (isMock){
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.hack_gps_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);

                btn_skip.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        finishAffinity();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * The same single-button notice as showErrorInput, used here for the distance error.
     */
    public void showSyncDialog(String message, String strButton1, String strButton2){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(message);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_no.setVisibility(View.GONE);
        btn_exit.setText(strButton1);
        btn_no.setText(strButton2);

        btn_exit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Location is checked first. The internet check, and with it any data load, happens only when
     * GPS is on.
     */
    public boolean checkInternetLocation(boolean isGetData){
        if(!location_Detection() || !internet_Detection(isGetData)){
            return false;
        }
        return true;
    }

    /**
     * Reads whether the GPS provider is enabled, treating a thrown exception as disabled. When GPS
     * is off, a non-cancelable dialog appears. Its settings button sets waitLocationSetting for
     * onResume. Its skip button runs this check again, so the dialog returns while GPS stays off.
     * The method returns false whenever the dialog is shown.
     */
    public boolean location_Detection(){
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnable = false;
        // exceptions will be thrown if provider is not permitted.
        try{
            isGPSEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {ex.printStackTrace();}
        boolean gps_enabled = isGPSEnable;

        if (!gps_enabled){

            // notify user
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);

            btn_setup.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    dialog.dismiss();
                    waitLocationSetting = true;
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            btn_skip.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    dialog.dismiss();
                    location_Detection();
                }
            });
            dialog.show();
            return false;
        }

        return true;
    }

    /**
     * When connected, it optionally loads the record through getData and returns true. Otherwise
     * it shows a non-cancelable dialog. The setup button only retries this same check with the
     * same isGetData, and the skip button closes the whole task. The method returns false in that
     * case and after any exception.
     */
    public boolean internet_Detection(boolean isGetData){
        try{
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent){
                if(isGetData){
                    getData();
                }
                return true;
            } else{
                // notify user
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);

                btn_setup.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        dialog.dismiss();
                        internet_Detection(isGetData);
                    }
                });

                btn_skip.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        finishAffinity();
                    }
                });

                dialog.show();
            }
        } catch (Exception e){
            Log.e("error: ", e.toString());
        }
        return false;
    }

    /**
     * The role is the first profile's shop type parsed as an integer, or 0 when no profile exists.
     * A non-numeric shop type throws NumberFormatException to the caller.
     */
    public int checkUserRole(){
        int role = 0;
        ProfileDB profileDB = new ProfileDB(getApplicationContext());
        List<Profile> profiles = profileDB.getAllProfileLst();
        if (!profiles.isEmpty()){
            role = Integer.parseInt(profiles.get(0).getShopType());
        }
        return role;
    }

    /**
     * Reads the saved language code, makes it the default Locale and pushes it into the base
     * context's resources, so later string lookups use it. On failure it logs, and the current
     * locale stays.
     */
    public void setupLanguage(){
        try{
            String lang = new SetupLanguage().readFromFile(getApplicationContext());
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception ex){
            Log.e("error: ", ex.toString());
        }
    }

    /**
     * Shows a non-cancelable dialog. Its restart button applies the language again, opens
     * MainActivity and closes this screen.
     */
    public void lowMemoryWarning(){
        new PinWriteFile();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_low_memory);

        Button btn_restart = (Button) dialog.findViewById(R.id.btn_restart);

        btn_restart.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                setupLanguage();
                Intent intent = new Intent(DetailSignboardActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        dialog.show();
    }

    /**
     * A private overload of the framework's getString(int), so calls with a String argument land
     * here. It appends a space and an asterisk, then colors the last character red. For Branch,
     * the result is Branch * with a red asterisk.
     */
    private SpannableString getString(String str){
        String content = str + " *";
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        spannableString.setSpan(foregroundColorSpan, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Shows the signboard types from request 1 in a dialog list, so signboardTypes must already be
     * loaded. The close icon dismisses it, and because the dialog stays cancelable, back and
     * outside touches do too.
     */
    public void settingsDialog(){
        final Dialog dialog = new Dialog(DetailSignboardActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.signboard_type_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //set listview
        SignboardTypeDialogAdapter sbAdapter = new SignboardTypeDialogAdapter(DetailSignboardActivity.this, R.layout.item_type_signboard, signboardTypes);
        ListView listview = (ListView) dialog.findViewById(R.id.lsvTypeSignboard);
        listview.setAdapter(sbAdapter);

        ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);

        ivClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
