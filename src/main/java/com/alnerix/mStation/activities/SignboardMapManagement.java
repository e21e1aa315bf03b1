/*
 * Shows signboards on a Google map around either the device position or a tapped point, and lets
 * the user filter them by branch, district, signboard type and nearest BTS or search them by BTS
 * code. onCreate loads the stored profile, starts a web-service call for signboard types, reads
 * the saved radius and sets up the map and a location client. When the client connects,
 * onConnected calls initializeMap, which draws the radius circle and passes the local signboard
 * list through getData and DistanceCalculation to addMarkerStates for clustered display. Dropdowns
 * are filled by CallWSAsynTask, whose result number selects the list to refresh. The filter fields
 * branchCode, districtCode, type and bts are shared between the dropdown handlers and searchData.
 */
package com.alnerix.mStation.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.Utils.Utils;
import com.alnerix.mStation.bean.BTSStation;
import com.alnerix.mStation.bean.SignboardObject;
import com.alnerix.mStation.customAdapter.BTSStationAdapter;
import com.alnerix.mStation.customAdapter.DistrictAdapter;
import com.alnerix.mStation.customAdapter.SignboardTypeAdapter;
import com.alnerix.mStation.customAdapter.StationSearchListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.District;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.database.SignboarDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.subActivities.AddSignboardActivity;
import com.alnerix.mStation.subActivities.DetailSignboardActivity;
import com.alnerix.mStation.subActivities.SignboardType;
import com.alnerix.mStation.utility.CustomRadiusCompetitor;
import com.alnerix.mStation.utility.DistanceCalculation;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.List;

/**
 * The activity itself is registered as the map click, camera, Google API client, fused-location
 * and cluster callback target, and as the click listener for the four filter headers.
 */
public class SignboardMapManagement extends Activity implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, GoogleMap.OnCameraChangeListener, ClusterManager.OnClusterClickListener<SignboardObject>,
        ClusterManager.OnClusterItemClickListener<SignboardObject>, View.OnClickListener {

    private ListView list_branch, list_district, lsvKindOfSignboard, lsvBtsNearest;
    private RelativeLayout linear_search;
    private TextView btn_create_signboard, textView_search_district, textView_search_branch, tvKindOfSignboard, tvBtsNearest;
    private ImageView btn_current_location, ivSearch;
    private StationSearchListAdapter stationSearchListAdapter;
    private MapView mapView;
    private GoogleMap map;
    /**
     * Radius in meters of the shaded circle drawn around the reference point; loaded from the
     * radius file in onCreate and replaced by settingsDialog with 1000, 3000 or 5000.
     */
    private float radius;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private Location mLastLocation;
    private ProgressDialog progressDialog;
    private EditText edtSearch;
    /**
     * Recreated by each addMarkerStates call that has items, then installed as the map's camera,
     * marker and info-window listener.
     */
    private ClusterManager<SignboardObject> mClusterManager;
    List<Province> provinces;
    /**
     * BTS list for the nearest-BTS dropdown, filled by web-service command 6; index 0 holds a hint
     * placeholder that the item-click handler treats as no filter.
     */
    List<BTSStation> btsStations;
    /**
     * Districts of the chosen branch, filled by web-service command 2 and cleared whenever the
     * branch changes.
     */
    List<District> districts;
    List<Profile> profile;
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    /**
     * Screen height in pixels, read once in onCreate; CoffeeRenderer uses it to choose the marker
     * image size.
     */
    private int height;
    private Button btnSearch;
    private LinearLayout lnBranch, lnDistrict, lnKindOfSignboard, lnBtsNearest, lnImage, lnSearchDetail;
    private DistrictAdapter districtAdapter;
    private SignboardTypeAdapter signboardTypeAdapter;
    /**
     * Signboard types from web-service command 1; index 0 is a hint placeholder, and
     * getShortCutSBName searches this list for marker labels.
     */
    List<SignboardType> signboardTypes;
    private BTSStationAdapter btsStationAdapter;
    private String progressTitle = "";
    String username = "";
    String token = "";
    String level = "";
    String language;
    String staffId = "";
    /**
     * enableActionBar must be true for the settings menu item to open the radius dialog.
     * onMapClick is set before a marker reload and reset by addMarkerStates, and map taps are
     * ignored while it is true.
     */
    private boolean enableActionBar = true, onMapClick = false;
    LatLng tempLocation = null;
    boolean isDisplayMap = false;
    /**
     * Guards initializeMap so that onConnected calls it on the first connection only; later
     * reconnects after onStop/onStart leave the map alone.
     */
    boolean isOnReady = false;
    /**
     * Filter codes used by searchData; an empty string means the user has made no selection for
     * that filter.
     */
    private String branchCode = "";
    private String districtCode = "";
    private String picture = "";
    private String type = ""; // loai bang hieu
    private String bts = ""; // BTS gan nhat
    /**
     * Reference point for the here marker and for distance calculation; set to the device position
     * by initializeMap or to the tapped point by onMapClick.
     */
    private LatLng currentLocationIcon;
    private List<SignboardObject> listPos;
    String userLevel;
    String userID;
    public Activity mActivity;

    /**
     * Deprecation is suppressed because setup uses MapView.getMap and GooglePlayServicesUtil. The
     * order matters: profile fields are read before the first web-service call uses them, and the
     * map and client are created before initFragment wires the views.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signboard_map_management);
        // kiem tra ket noi internet
        cd = new ConnectionDetector(this);
        ProfileDB profileDB = new ProfileDB(this);
        // The first profile row is treated as the logged-in user here and in initListProvince and
        // checkUserRole.
        profile = profileDB.getAllProfileLst();
        // Khoi tao Progress Dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Shown until the first CallWSAsynTask finishes; onPostExecute dismisses it.
        progressDialog.show();
        // Credentials, language and role are filled only when a profile exists. Otherwise they
        // keep their defaults, and language and userLevel stay null for the web-service call
        // below.
        if (!profileDB.getAllProfileLst().isEmpty()) {
            username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            token = profileDB.getAllProfileLst().get(0).getToken();
            level = profileDB.getAllProfileLst().get(0).getShopType();
            language = Utils.getCurrentLanguage(this);

            userLevel = profile.get(0).getShopType();
            userID = profile.get(0).getStaffId();
        }

        // Lấy danh sách loại biển
        new CallWSAsynTask(this).execute("1",username,token,language,userLevel,userID);

        // Lấy độ phân giải màn hình
        mActivity = SignboardMapManagement.this;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Only heightPixels is kept. CoffeeRenderer compares it with 1500 and 2500 to size marker
        // images.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        height = displaymetrics.heightPixels;

        /***********************Ghi file bán kính*************************/
        CustomRadiusCompetitor customRadiusCompetitor = new CustomRadiusCompetitor();
        // An empty file means no radius has been saved yet, so 1000 m is written and used.
        // Otherwise the stored text must be a number, because Float.parseFloat throws on anything
        // else.
        String data = customRadiusCompetitor.readFromFile(this);
        if (data.equals("")) {
            customRadiusCompetitor.writeToFile(this, "1000");
            radius = Float.parseFloat("1000");
        } else {
            radius = Float.parseFloat(data);
        }

        linear_search = (RelativeLayout) findViewById(R.id.rlSearch);
        lnSearchDetail = (LinearLayout) findViewById(R.id.lnSearchDetail);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        btn_create_signboard = (TextView) findViewById(R.id.btn_create_signboard);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);

        // Request code 1000 is shared with the detail screen opened from a marker;
        // onActivityResult reloads the markers when either returns RESULT_OK.
        btn_create_signboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignboardMapManagement.this, AddSignboardActivity.class);
                int request;
                request = 1000;
                startActivityForResult(intent, request);
            }
        });
        /*******************Bản đồ********************/
        // Xac nhan play service
        try {
            // Initializing the maps library comes before any CameraUpdateFactory or
            // BitmapDescriptorFactory use. A failure is logged and setup continues.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            Log.e("Address Map", "Could not initialize google play", e);
            new SaveBugLog().logBugByException(this, "PosMenagement", "onCreateView", e.toString());
        }
        // Only the SUCCESS case creates the map and the location client. In every other case map
        // and mGoogleApiClient stay null, so onStart does not connect and no location callback
        // ever reaches initializeMap.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        switch (resultCode) {
            case ConnectionResult.SERVICE_MISSING:
                Toast.makeText(this, "SERVICE MISSING", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Toast.makeText(this, "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SUCCESS:
                mapView = (MapView) findViewById(R.id.map);
                // A MapView needs the activity lifecycle forwarded to it. This is the onCreate
                // call; onResume, onPause, onDestroy and onLowMemory forward the rest.
                mapView.onCreate(savedInstanceState);
                if (mapView != null) {
                    map = mapView.getMap();
                    // The built-in location button is hidden because btn_current_location provides
                    // the same action with filter resetting.
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    map.setMyLocationEnabled(true);
                    // The client is only built here and is connected in onStart, which runs after
                    // onCreate. The location request must exist before onConnected starts updates.
                    buildGoogleApiClient();
                    createLocationRequest();
                    // Setup the map
                    map.setOnMapClickListener(this);
                    map.setOnCameraChangeListener(this);
                }
                break;
            default:
                Toast.makeText(this, String.valueOf(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)), Toast.LENGTH_SHORT).show();
                break;
        }

        btn_current_location = (ImageView) findViewById(R.id.btn_current_location);

        // Must run after btn_current_location is looked up, because initFragment attaches a
        // listener to it.
        initFragment();

    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        // Action bar styling is reapplied on every resume, with the title wrapped in white font
        // markup.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        actionBar.setIcon(R.drawable.sub_icon);
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.signboard_management_title) + "</font>"));
        // Shows the GPS or internet dialog if either is off; the returned flag is not used here.
        checkInternetLocation();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting triggers onConnected, which reads the last location and performs the first
        // map draw.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting the client also ends the location updates requested through it, until the
        // next onStart reconnects.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
        super.onLowMemory();
    }

    private void initFragment() {

        // Toggles the search panel. The search icon is tinted gray when the panel is closed and
        // bg_color when it is open, and the keyboard is hidden on close.
        linear_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lnSearchDetail.getVisibility() == View.VISIBLE) {
                    Utils.hideKeyBoard(SignboardMapManagement.this, edtSearch);
                    lnSearchDetail.setVisibility(View.GONE);
                    ivSearch.setColorFilter(ContextCompat.getColor(SignboardMapManagement.this, R.color.gray), android.graphics.PorterDuff.Mode.MULTIPLY);
                } else {
                    lnSearchDetail.setVisibility(View.VISIBLE);
                    ivSearch.setColorFilter(ContextCompat.getColor(SignboardMapManagement.this, R.color.bg_color), android.graphics.PorterDuff.Mode.MULTIPLY);
                }
            }
        });

        // Touching the search box opens the panel if it is closed. Returning false lets the
        // EditText still handle the touch for focus and cursor placement.
        edtSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (lnSearchDetail.getVisibility() == View.GONE) {
                    lnSearchDetail.setVisibility(View.VISIBLE);
                    ivSearch.setColorFilter(ContextCompat.getColor(SignboardMapManagement.this, R.color.bg_color), android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                return false;
            }
        });

        // Resets the filters the user's role may change and reloads around the device position.
        // Role 1 also clears the branch, while roles 2 and 3 keep the branch fixed to their
        // profile province. The button stays disabled until addMarkerStates re-enables it.
        btn_current_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lnSearchDetail.setVisibility(View.GONE);
                ivSearch.setColorFilter(ContextCompat.getColor(SignboardMapManagement.this, R.color.gray), android.graphics.PorterDuff.Mode.MULTIPLY);
                switch (checkUserRole()) {
                    case 1:
                        tvBtsNearest.setText(""); // BTS
                        tvKindOfSignboard.setText(""); // Loai BB
                        textView_search_branch.setText("");
                        textView_search_district.setText("");
                        branchCode = "";
                        districtCode = "";
                        type = "";
                        bts = "";
                        break;
                    case 2:
                        tvBtsNearest.setText(""); // BTS
                        tvKindOfSignboard.setText(""); // Loai BB
                        textView_search_district.setText("");
                        districtCode = "";
                        type = "";
                        bts = "";
                        break;
                    case 3:
                        tvBtsNearest.setText(""); // BTS
                        tvKindOfSignboard.setText(""); // Loai BB
                        textView_search_district.setText("");
                        districtCode = "";
                        type = "";
                        bts = "";
                        break;
                }
                onMapClick = true;
                btn_current_location.setEnabled(false);
                enableActionBar = true;
                initializeMap();
            }
        });

        // Text in the search box takes priority: it searches by BTS code and ignores the
        // dropdowns. Without text, a branch and a district are required, while type and bts are
        // passed as they are, even when empty. The box is cleared and the panel closed after
        // either search.
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!edtSearch.getText().toString().equals("")) {
                    searchData(true);
                } else {
                    if (TextUtils.isEmpty(branchCode)) {
                        showErrorInput(getString(R.string.alert_error_select_branch_competitor), getString(R.string.ok), "");
                        return;
                    }
                    if (TextUtils.isEmpty(districtCode)) {
                        showErrorInput(getString(R.string.alert_error_select_district_competitor), getString(R.string.ok), "");
                        return;
                    }
                    searchData(false);
                }
                Utils.hideKeyBoard(SignboardMapManagement.this, edtSearch);
                edtSearch.setText("");
                lnSearchDetail.setVisibility(View.GONE);
                ivSearch.setColorFilter(ContextCompat.getColor(SignboardMapManagement.this, R.color.gray), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        });

        textView_search_district = (TextView) findViewById(R.id.textView_search_district);
        textView_search_branch = (TextView) findViewById(R.id.textView_search_branch);
        tvKindOfSignboard = (TextView) findViewById(R.id.tvKindOfSignboard);
        tvBtsNearest = (TextView) findViewById(R.id.tvSelectBTSCode);

        lnBranch = (LinearLayout) findViewById(R.id.lnBranch);
        lnDistrict = (LinearLayout) findViewById(R.id.lnDistrict);
        lnKindOfSignboard = (LinearLayout) findViewById(R.id.lnKindOfSignboard);
        lnBtsNearest = (LinearLayout) findViewById(R.id.lnSelectBTSCode);

        list_branch = (ListView) findViewById(R.id.list_branch);
        list_district = (ListView) findViewById(R.id.list_district);
        lsvKindOfSignboard = (ListView) findViewById(R.id.lsvKindOfSignboard);
        lsvBtsNearest = (ListView) findViewById(R.id.lsvSelectBTSCode);

        lnBranch.setOnClickListener(this);
        lnDistrict.setOnClickListener(this);
        lnKindOfSignboard.setOnClickListener(this);
        lnBtsNearest.setOnClickListener(this);

        // The layout hints hold plain text. They are passed through the private getString(String)
        // overload, which appends a red asterisk to mark required fields.
        textView_search_district.setHint(getString(textView_search_district.getHint().toString()));
        textView_search_branch.setHint(getString(textView_search_branch.getHint().toString()));
        // Stops the enclosing container from taking the touch stream, so the embedded list can
        // scroll itself. The same is done for the district, BTS and branch lists.
        lsvKindOfSignboard.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        list_district.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        lsvBtsNearest.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Picking a district stores its code, then clears the BTS selection and list. It then
        // requests the BTS list with command 6, which reads branchCode and districtCode from the
        // fields when the task runs.
        list_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                textView_search_district.setText(districts.get(position).getName() + " : " + districts.get(position).getDistrict());
                list_district.setVisibility(View.GONE);
                districtCode = districts.get(position).getDistrict();
                // sự kiện chọn, giã lại dữ liệu cho combobox
                bts = "";
                if(btsStations != null){
                    btsStations.clear();
                }
                tvBtsNearest.setText("");
                new CallWSAsynTask(getApplicationContext()).execute("6",username,token,language,userLevel,userID);
            }
        });

        // Position 0 is the placeholder inserted by onPostExecute. Choosing it clears the type
        // filter and shows the placeholder name as a hint; any other row stores its type id as
        // text.
        lsvKindOfSignboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lsvKindOfSignboard.setVisibility(View.GONE);
                if (position == 0) {
                    type = "";
                    tvKindOfSignboard.setText("");
                    tvKindOfSignboard.setHint(signboardTypes.get(position).getSignBoardName());
                } else {
                    type = signboardTypes.get(position).getSignBoardTypeId() + "";
                    tvKindOfSignboard.setText(signboardTypes.get(position).getSignBoardName());
                }
            }
        });
        // Same placeholder rule as the type list: row 0 clears the BTS filter, and other rows
        // store the station code shown.
        lsvBtsNearest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lsvBtsNearest.setVisibility(View.GONE);
                if (position == 0) {
                    bts = "";
                    tvBtsNearest.setText("");
                    tvBtsNearest.setHint(btsStations.get(position).getStationCode());
                } else {
                    bts = btsStations.get(position).getStationCode();
                    tvBtsNearest.setText(btsStations.get(position).getStationCode());
                }
            }
        });
        // Called last because it uses the list and text views looked up above.
        initListProvince();
    }

    // Lấy danh sách tỉnh
    private void initListProvince() {

        // Provinces come from the local database. The user's province code and its display name
        // come from the first profile row.
        ProvinceDB proviceDb = new ProvinceDB(getApplicationContext());
        provinces = proviceDb.getAllProvince();
        String provinceCode = profile.get(0).getProvince();
        String provinceName = new ProvinceDB(getApplicationContext()).getProvinceByProvinceCode(provinceCode);

        stationSearchListAdapter = new StationSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, provinces);
        list_branch.setAdapter(stationSearchListAdapter);

        list_branch.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Selecting a branch resets the district and BTS choices, because both depend on the
        // branch. It then requests that branch's districts with command 2.
        list_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                textView_search_branch.setText(provinces.get(position).getProvince_name());
                if (districts != null) {
                    districts.clear();
                }
                textView_search_district.setText("");
                districtCode = "";
                branchCode = provinces.get(position).getProvince_code();
                list_branch.setVisibility(View.GONE);
                bts = "";
                if (btsStations != null) {
                    btsStations.clear();
                }
                tvBtsNearest.setText("");
                new CallWSAsynTask(getApplicationContext()).execute("2",username, token, provinces.get(position).getProvince_code());
            }
        });

        // The role decides whether the branch can be changed. For example, with shop type "2" the
        // branch header is disabled and shows the profile province name, branchCode becomes the
        // profile province code, and districts are requested at once. Role 1 leaves both headers
        // selectable. Roles other than 1, 2 and 3 change nothing here.
        switch (checkUserRole()) {
            case 1:
                lnBranch.setEnabled(true);
                textView_search_branch.setEnabled(true);
                textView_search_district.setEnabled(true);
                lnDistrict.setEnabled(true);
                break;
            case 2:
                lnBranch.setEnabled(false);
                lnDistrict.setEnabled(true);
                textView_search_branch.setEnabled(false);
                textView_search_district.setEnabled(true);
                textView_search_branch.setText(provinceName);
                if (districts != null && !districts.isEmpty()) {
                    districts.clear();
                }
                textView_search_district.setText("");
                districtCode = "";
                branchCode = provinceCode;
                list_branch.setVisibility(View.GONE);
                new CallWSAsynTask(getApplicationContext()).execute("2",username, token, provinceCode);
                break;
            case 3:
                lnBranch.setEnabled(false);
                textView_search_branch.setEnabled(false);
                textView_search_branch.setText(provinceName);
                if (districts != null && !districts.isEmpty()) {
                    districts.clear();
                }
                textView_search_district.setText("");
                districtCode = "";
                branchCode = provinceCode;
                list_branch.setVisibility(View.GONE);
                new CallWSAsynTask(getApplicationContext()).execute("2",username, token, provinceCode);
                break;
        }
    }

    public void initializeMap() {
        try {
            // Without a known device location, an accuracy message is shown, and the button and
            // map taps are unlocked again so the user can retry.
            if (mLastLocation != null) {
                LatLng startLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                // The device position becomes the reference point for distance calculation and for
                // the here marker added by addMarkerStates.
                currentLocationIcon = startLocation;

                // Clearing removes the previous circle and all markers, including those drawn by
                // an earlier ClusterManager, before the new set is drawn.
                map.clear();
                if (map != null) {
                    CircleOptions addCircle = new CircleOptions().center(new LatLng(startLocation.latitude, startLocation.longitude)).radius(radius);
                    // The camera is centered on the device position at zoom level 8 before the
                    // circle and markers are added.
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(startLocation.latitude, startLocation.longitude), 8f);
                    map.animateCamera(center);
                    Circle circle = map.addCircle(addCircle);
                    circle.setFillColor(Color.argb(60, 171, 186, 255));
                    circle.setStrokeWidth(0);
                    // The built-in location dot is turned off; the custom here marker drawn in
                    // addMarkerStates shows the position instead.
                    map.setMyLocationEnabled(false);
                    getData();

                }

            } else {
                new MessageDailog(this, getString(R.string.change_location_accuracy)).show();
                btn_current_location.setEnabled(true);
                onMapClick = false;
            }

        } catch (Exception e) {
            Log.e("error: ",e.toString());
            new SaveBugLog().logBugByException(this, "CompetitorMapManager", "initializeMap", e.toString());
        }
    }


    /**
     * Redraws around an arbitrary point: a tapped location, or the current reference point after
     * the radius changes. Like initializeMap, it ends by reloading the markers through getData.
     */
    public void setUserLocation(LatLng startLocation) {
        map.clear();
        LinearLayout lnMap = (LinearLayout) getLayoutInflater().inflate(R.layout.marker_here_custom, null, false);
        ImageView imgMarker = (ImageView) lnMap.findViewById(R.id.markerImg);
        imgMarker.setImageResource(R.drawable.marker_here);

        // The inflated view is not attached to a window, so it is measured with UNSPECIFIED specs
        // and laid out by hand. Without this it has zero size and its drawing cache yields no
        // bitmap.
        lnMap.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        lnMap.layout(0, 0, lnMap.getMeasuredWidth(), lnMap.getMeasuredHeight());

        lnMap.setDrawingCacheEnabled(true);
        lnMap.buildDrawingCache();

        // The cached bitmap of the inflated layout becomes the marker icon through
        // BitmapDescriptorFactory.
        Bitmap bitmap = lnMap.getDrawingCache();
        LatLng startLocation1 = new LatLng(startLocation.latitude, startLocation.longitude);
        if (map != null) {
            map.addMarker(new MarkerOptions().position(startLocation1).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
            map.setMyLocationEnabled(true);
            CircleOptions addCircle = new CircleOptions().center(new LatLng(startLocation1.latitude, startLocation1.longitude)).radius(radius);
            Circle circle = map.addCircle(addCircle);
            circle.setFillColor(Color.argb(60, 171, 186, 255));
            circle.setStrokeWidth(0);
            map.setMyLocationEnabled(false);
            getData();
        }

    }
    /**
     * Parses the first profile's shop type as the role number, so a stored value of "3" gives 3.
     * It returns 0 when there is no profile, and Integer.parseInt throws on non-numeric text.
     */
    public int checkUserRole() {
        ProfileDB profileDB = new ProfileDB(this);

        if (!profileDB.getAllProfileLst().isEmpty()) {
            return Integer.parseInt(profileDB.getAllProfileLst().get(0).getShopType());
        }

        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the add or detail screen, both started with code 1000, triggers a
        // reload. The circle is redrawn around the device location, while getData still measures
        // distances from currentLocationIcon.
        if(requestCode == 1000 && resultCode == Activity.RESULT_OK){
            map.clear();
            if (mLastLocation != null) {
                LatLng startLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                if (map != null) {
                    CircleOptions addCircle = new CircleOptions().center(new LatLng(startLocation.latitude, startLocation.longitude)).radius(radius);
                    Circle circle = map.addCircle(addCircle);
                    circle.setFillColor(Color.argb(60, 171, 186, 255));
                    circle.setStrokeWidth(0);
                }
            }
            getData();
        }
    }

    /**
     * Each header toggles its own list, and opening one list hides the other three. A list opens
     * only when its data is loaded and the list is currently GONE; for example, tapping the
     * district header before any districts arrive keeps the list hidden.
     */
    @Override
    public void onClick(View v) {
        Utils.hideKeyBoard(SignboardMapManagement.this, edtSearch);
        switch (v.getId()) {

            case R.id.lnBranch:
                if (provinces == null || provinces.isEmpty() || list_branch.getVisibility() != View.GONE) {
                    list_branch.setVisibility(View.GONE);
                } else {
                    list_branch.setVisibility(View.VISIBLE);
                    list_district.setVisibility(View.GONE);
                    lsvKindOfSignboard.setVisibility(View.GONE);
                    lsvBtsNearest.setVisibility(View.GONE);
                }
                break;
            case R.id.lnDistrict:
                if (districts == null || districts.isEmpty() || list_district.getVisibility() != View.GONE) {
                    list_district.setVisibility(View.GONE);
                } else {
                    list_district.setVisibility(View.VISIBLE);
                    list_branch.setVisibility(View.GONE);
                    lsvKindOfSignboard.setVisibility(View.GONE);
                    lsvBtsNearest.setVisibility(View.GONE);
                }
                break;
            case R.id.lnKindOfSignboard:
                if (signboardTypes == null || signboardTypes.isEmpty() || lsvKindOfSignboard.getVisibility() != View.GONE) {
                    lsvKindOfSignboard.setVisibility(View.GONE);
                } else {
                    lsvKindOfSignboard.setVisibility(View.VISIBLE);
                    list_branch.setVisibility(View.GONE);
                    list_district.setVisibility(View.GONE);
                    lsvBtsNearest.setVisibility(View.GONE);
                }
                break;
            case R.id.lnSelectBTSCode:
                if (btsStations == null || btsStations.isEmpty() || lsvBtsNearest.getVisibility() != View.GONE) {
                    lsvBtsNearest.setVisibility(View.GONE);
                } else {
                    lsvBtsNearest.setVisibility(View.VISIBLE);
                    list_branch.setVisibility(View.GONE);
                    list_district.setVisibility(View.GONE);
                    lsvKindOfSignboard.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onMapClick(LatLng point) {
        // A tap moves the reference point to the tapped location and reloads the markers. It is
        // ignored while onMapClick is already true, and the flag is cleared again at the end of
        // addMarkerStates.
        if (onMapClick == false) {
            onMapClick = true;
            btn_current_location.setEnabled(false);
            enableActionBar = true;
            currentLocationIcon = point;
            setUserLocation(point);

        }

    }


    /**
     * Left empty; addMarkerStates replaces this listener with the ClusterManager, which needs
     * camera changes to recluster.
     */
    @Override
    public void onCameraChange(CameraPosition position) {

    }

    @Override
    public boolean onClusterClick(Cluster<SignboardObject> cluster) {
        // Computes the bounding box of the cluster's items. All four bounds start at 0, so the
        // first item seeds them. For example, items at (10.0, 106.0) and (10.5, 106.7) give
        // southwest (10.0, 106.0) and northeast (10.5, 106.7).
        double mMaxLat = 0, mMinLat = 0, mMaxLng = 0, mMinLng = 0;
        for (SignboardObject item : cluster.getItems()) {
            double mLat = item.getPosition().latitude;
            double mLng = item.getPosition().longitude;
            if (mMaxLat == 0 & mMinLat == 0 & mMaxLng == 0 & mMinLng == 0) {
                mMaxLat = mLat;
                mMinLat = mLat;
                mMaxLng = mLng;
                mMinLng = mLng;
            }
            if (mLat > mMaxLat) {
                mMaxLat = mLat;
            }
            if (mLng > mMaxLng) {
                mMaxLng = mLng;
            }
            if (mLat < mMinLat) {
                mMinLat = mLat;
            }
            if (mLng < mMinLng) {
                mMinLng = mLng;
            }
        }
        LatLng awayFromMe = new LatLng(mMinLat, mMinLng);
        LatLng nearMe = new LatLng(mMaxLat, mMaxLng);
        LatLngBounds BOUNDS = new LatLngBounds(awayFromMe, nearMe);
        // The bounds are applied with 50 px padding. Returning true marks the click as handled by
        // this zoom.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(BOUNDS, 50));
        return true;
    }

    @Override
    public boolean onClusterItemClick(SignboardObject item) {
        Intent intent = new Intent(this, DetailSignboardActivity.class);
        intent.putExtra("AGENT_ID", item.getsId());
        startActivityForResult(intent, 1000);
        return false;
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a fresh ClusterManager for a non-empty list and makes it the map's camera, marker and
     * info-window listener, so zooming reclusters the items. An empty list only shows a toast. In
     * both cases the here marker is drawn at currentLocationIcon, and the location button and map
     * taps are unlocked.
     */
    public void addMarkerStates(List<SignboardObject> listObj) {
        try {
            if (!listObj.isEmpty()) {
                mClusterManager = new ClusterManager<SignboardObject>(this, map);
                mClusterManager.setRenderer(new CoffeeRenderer());
                map.setOnCameraChangeListener(mClusterManager);
                map.setOnMarkerClickListener(mClusterManager);
                map.setOnInfoWindowClickListener(mClusterManager);
                mClusterManager.setOnClusterClickListener(this);
                mClusterManager.setOnClusterItemClickListener(this);
                mClusterManager.addItems(listObj);
                mClusterManager.cluster();
            } else {
                showMessage(getString(R.string.no_signboard_show));
            }
            if (map != null) {
                LinearLayout lnMap = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.marker_here_custom, null, false);
                ImageView imgMarker = (ImageView) lnMap.findViewById(R.id.markerImg);
                imgMarker.setImageResource(R.drawable.marker_here);

                // Same manual measure and layout as in setUserLocation, so the detached marker
                // view has a size before its drawing cache is read.
                lnMap.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
                lnMap.layout(0, 0, lnMap.getMeasuredWidth(), lnMap.getMeasuredHeight());

                lnMap.setDrawingCacheEnabled(true);
                lnMap.buildDrawingCache();

                Bitmap bitmap = lnMap.getDrawingCache();

                map.addMarker(new MarkerOptions().position(currentLocationIcon).icon(
                        BitmapDescriptorFactory.fromBitmap(bitmap)));
            }
            btn_current_location.setEnabled(true);
            onMapClick = false;
        } catch (Exception e) {
            showMessage("save log" + e.toString());
        }

    }

    /**
     * Called when the gateway reports an invalid token. A stored, decrypted PIN sends the user to
     * the PIN screen, otherwise to Login, and this activity finishes in both cases. Any exception
     * is only logged, and the user stays here.
     */
    public void checkTimeout() {
        try{
            AccountDB accountDB = new AccountDB(this);
            String value = accountDB.getPin();
            if (!value.equals("")) {
                value = PassTranformer.decrypt(value);
            }
            if (!value.equals("")) {
                Intent intent = new Intent(this, Pin.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, Login.class);
                startActivity(intent);
                finish();
            }
        }catch (Exception e){
            Log.e("error: ",e.toString());
        }

    }

    /**
     * The && short-circuits, so the internet check and its dialog run only after GPS is found
     * enabled.
     */
    public boolean checkInternetLocation() {
        if (location_Detection() && internet_Detection()) {
            return true;
        }
        return false;
    }

    /**
     * Checks only the GPS provider. When it is off, a non-cancelable dialog is shown and false is
     * returned at once, without waiting for the user. The skip button re-runs this check, so the
     * dialog comes back while GPS stays off.
     */
    public boolean location_Detection() {
        boolean isLocation = false;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            isLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isLocation) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Button Setup

            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Opens the system location settings; when the user returns, onResume runs
                    // checkInternetLocation again.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);

                }
            });
            // Button No
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    location_Detection();
                }
            });

            dialog.show();
        } else {
            return true;
        }

        return false;
    }

    /**
     * Returns true only when ConnectionDetector reports a connection. Otherwise it shows a
     * non-cancelable dialog whose setup button re-checks and whose skip button closes the whole
     * task with finishAffinity. A thrown exception is logged and yields false.
     */
    public boolean internet_Detection() {
        try{
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Button Setup

                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        internet_Detection();
                    }
                });
                // Button No
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishAffinity();
                    }
                });

                dialog.show();
            }
        }catch (Exception e){
            Log.e("error: ",e.toString());
        }

        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.radius_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the settings item, and only while enableActionBar is true, opens the radius dialog.
        // Every other item, including the home/up arrow, acts as back.
        if (id == R.id.settings && enableActionBar) {
            settingsDialog();
        } else {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the user pick a 1, 3 or 5 km radius. Confirming saves the choice to the radius file,
     * updates radius and redraws around the current reference point.
     */
    public void settingsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_radius);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btn_set = (Button) dialog.findViewById(R.id.btn_set);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        final RadioButton radio_1km = (RadioButton) dialog.findViewById(R.id.radio_1km);
        final RadioButton radio_3km = (RadioButton) dialog.findViewById(R.id.radio_3km);
        final RadioButton radio_5km = (RadioButton) dialog.findViewById(R.id.radio_5km);
        CustomRadiusCompetitor customRadiusCompetitor = new CustomRadiusCompetitor();
        String data = customRadiusCompetitor.readFromFile(this);
        // The stored value selects the radio button. An empty file is first initialized to "1000",
        // and any value other than "1000" or "3000" preselects 5 km.
        if (data.equals("")) {
            customRadiusCompetitor.writeToFile(this, "1000");
            radio_1km.setChecked(true);
        } else if (data.equals("1000")) {
            radio_1km.setChecked(true);
        } else if (data.equals("3000")) {
            radio_3km.setChecked(true);
        } else {
            radio_5km.setChecked(true);
        }

        btn_set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String data = "";
                CustomRadiusCompetitor customRadiusCompetitor = new CustomRadiusCompetitor();
                // Choosing 3 km, for example, writes "3000", sets radius to 3000f and redraws a
                // 3000 m circle around currentLocationIcon if one exists. The else branch means
                // "5000" is written when neither of the first two is checked.
                if (radio_1km.isChecked()) {
                    data = "1000";
                } else if (radio_3km.isChecked()) {
                    data = "3000";
                } else {
                    data = "5000";
                }
                customRadiusCompetitor.writeToFile(SignboardMapManagement.this, data);
                radius = Float.parseFloat(data);
                // Before any location or tap has set a reference point there is nothing to redraw;
                // the new radius then applies at the next draw.
                if (currentLocationIcon != null) {
                    setUserLocation(currentLocationIcon);
                }
                dialog.dismiss();

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Loads every stored signboard from the local database and passes it through
     * DistanceCalculation.calculateSignboard with the reference point. Whatever list that returns
     * is handed to addMarkerStates for drawing.
     */
    private void getData() {
        SignboarDB signboardDB = new SignboarDB(getApplicationContext());
        List<SignboardObject> listObj = signboardDB.getSignboardList();
        DistanceCalculation distanceCalculation = new DistanceCalculation();
        listObj = distanceCalculation.calculateSignboard(SignboardMapManagement.this, currentLocationIcon, listObj);
        addMarkerStates(listObj);
    }



    /********************** Xin cấp và nâng cấp GPS **********************************/

    /**
     * Kiem tra che do gia lap Mock Location
     */
    public Location getLocation() {
        try{
            createLocationRequest();
            startLocationUpdates();

            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                checkMockLocation(mLastLocation);
            }
            return mLastLocation;

        }catch (Exception e){
            return null;
        }

    }

    /**
     * On API 18 and later the location's own mock flag is used. Older devices read the
     * ALLOW_MOCK_LOCATION setting, and any value other than "0" counts as mock.
     */
    public void checkMockLocation(Location location){
        if (location != null) {
            boolean isMock = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                isMock = location.isFromMockProvider();
            } else {
                isMock = !Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            }
            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);
            // A detected mock location shows a non-cancelable dialog whose only button closes the
            // task. Because onLocationChanged calls this for each update, every mock update opens
            // another dialog.
            if(isMock){
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.hack_gps_dailog);
                dialog.getWindow().setLayout(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishAffinity();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * The client uses only the LocationServices API and reports connection events back to this
     * activity.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Requires a connected client and a non-null mLocationRequest. A failure, such as a missing
     * permission, is only logged, and no updates arrive.
     */
    protected void startLocationUpdates() {
        try{
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }catch (Exception e){
            Log.e("error: ",e.toString());
        }

    }

    /**
     * Requests high-accuracy updates about every 20 s, accepting them as often as every 5 s.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(20000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update only replaces mLastLocation and runs the mock check. The map is not redrawn,
        // but the next initializeMap, search or result reload uses the new position.
        mLastLocation = location;
        if (mLastLocation != null) {
            checkMockLocation(mLastLocation);
        }

    }
    /**
     * Removing updates needs the same listener instance that requested them, which is this
     * activity.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last known location can be null when the device has no fix yet; initializeMap then
        // shows the accuracy message instead of drawing.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        startLocationUpdates();
        // The flag is set before the call, so later reconnects do not redraw and overwrite a point
        // the user has tapped.
        if (!isOnReady) {
            isOnReady = true;
            initializeMap();
        }

    }

    /**
     * With b true the search box text is matched as a BTS code; with b false the four filter
     * fields are used. Nothing is drawn when the map was never created.
     */
    private void searchData(boolean b) {
        List<SignboardObject> listObj;
        // tìm kiếm
        SignboarDB signboardDB = new SignboarDB(this);
        if (b) {
            listObj = signboardDB.getSignboardByBts(edtSearch.getText().toString());
        } else {
            listObj = signboardDB.searchSignboardObject(branchCode, districtCode, type, bts);
        }
        if (map != null) {
            map.clear();
            // The circle is redrawn around the device location, not the searched area, so it keeps
            // marking the user's own radius.
            if (mLastLocation != null) {
                LatLng startLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                if (map != null) {
                    CircleOptions addCircle = new CircleOptions().center(new LatLng(startLocation.latitude, startLocation.longitude)).radius(radius);
                    Circle circle = map.addCircle(addCircle);
                    circle.setFillColor(Color.argb(60, 171, 186, 255));
                    circle.setStrokeWidth(0);
                }
            }
            // The camera jumps to the first result at zoom 8; an empty result leaves the camera
            // where it is and addMarkerStates shows the no-signboard toast.
            if (!listObj.isEmpty()) {
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(listObj.get(0).getLatitude(), listObj
                        .get(0).getLongitude()), 8f);
                map.animateCamera(center);
            }
            addMarkerStates(listObj);
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }



    /**
     * Returning true consumes marker clicks that reach this listener, so the default info window
     * and camera move do not happen.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        return true;
    }

    /**
     * Renders signboards as marker icons. A single item gets a table with a colored short-name row
     * above an image row, and a cluster gets the marker_custom_clusters layout with its item
     * count.
     */
    private class CoffeeRenderer extends DefaultClusterRenderer<SignboardObject> {
        private final IconGenerator mIconGenerator = new IconGenerator(SignboardMapManagement.this);
        private final IconGenerator mClusterIconGenerator = new IconGenerator(SignboardMapManagement.this);
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        private final TextView tvName;

        public CoffeeRenderer() {
            // Reads the map and mClusterManager fields, so it must be constructed after
            // addMarkerStates has assigned the new manager, as it is there.
            super(getApplicationContext(), map, mClusterManager);
            View view = getLayoutInflater().inflate(
                    R.layout.marker_custom_clusters, null);
            mClusterIconGenerator.setContentView(view);
            mClusterImageView = (ImageView) view.findViewById(R.id.markerImg);

            TableLayout tableLayout = new TableLayout(getApplicationContext());
            TableLayout.LayoutParams p = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            tableLayout.setLayoutParams(p);

            TableRow tbrow0 = new TableRow(SignboardMapManagement.this);
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            tbrow0.setLayoutParams(params);

            tvName = new TextView(SignboardMapManagement.this);

            tvName.setTypeface(null, Typeface.BOLD);
            tvName.setGravity(Gravity.CENTER_HORIZONTAL);

            tbrow0.addView(tvName);

            TableRow tbrow2 = new TableRow(SignboardMapManagement.this);
            TableRow.LayoutParams params2 = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            tbrow2.setLayoutParams(params2);
            mImageView = new ImageView(SignboardMapManagement.this);
            tbrow2.addView(mImageView);

            tableLayout.addView(tbrow0);
            tableLayout.addView(tbrow2);
            mIconGenerator.setContentView(tableLayout);
        }

        @Override
        protected void onBeforeClusterItemRendered(SignboardObject item,
                                                   MarkerOptions markerOptions) {
            item.getNearestBTSStationId();
            // The type id is a Double truncated to int, so 3.0 selects the POS image, color
            // marker3 and the short name of type 3. Ids outside 1 to 7 get the look of type 7. The
            // label is empty until the types list has loaded.
            int idSignboardType = (int) item.getSignBoardTypeId().doubleValue();
            switch (idSignboardType) {
                case 1:
                    mImageView.setImageResource(R.drawable.ic_marker_signboard_street);
                    tvName.setTextColor(getResources().getColor(R.color.marker1));
                    tvName.setText(getShortCutSBName(1));// Biển Hiệu tuyến
                    break;
                case 2:
                    mImageView.setImageResource(R.drawable.ic_marker_signboard);
                    tvName.setTextColor(getResources().getColor(R.color.marker2));
                    tvName.setText(getShortCutSBName(2));// Biển Hiệu trong nhà
                    break;
                case 3:
                    mImageView.setImageResource(R.drawable.ic_marker_signboard_pos);
                    tvName.setTextColor(getResources().getColor(R.color.marker3));
                    tvName.setText(getShortCutSBName(3)); // pos
                    break;
                case 4:
                    mImageView.setImageResource(R.drawable.ic_marker_signboard_billboard);
                    tvName.setTextColor(getResources().getColor(R.color.marker4));
                    tvName.setText(getShortCutSBName(4)); // billboard
                    break;
                case 5:
                    mImageView.setImageResource(R.drawable.ic_marker_signboard_light);
                    tvName.setTextColor(getResources().getColor(R.color.marker5));
                    tvName.setText(getShortCutSBName(5)); // Dan led
                    break;
                case 6:
                    mImageView.setImageResource(R.drawable.ic_marker_signboard_banner);
                    tvName.setTextColor(getResources().getColor(R.color.marker6));
                    tvName.setText(getShortCutSBName(6)); // Treo
                    break;
                case 7:
                    mImageView.setImageResource(R.drawable.ic_marker_signboard_other);
                    tvName.setTextColor(getResources().getColor(R.color.marker7));
                    tvName.setText(getShortCutSBName(7));
                    break;
                default:
                    mImageView.setImageResource(R.drawable.ic_marker_signboard_other);
                    tvName.setTextColor(getResources().getColor(R.color.marker7));
                    tvName.setText(getShortCutSBName(7));
                    break;
            }

            // Icon size follows screen height: 2560 px gives 150, 1920 gives 120 and 1280 gives
            // 90. A height of exactly 2500 matches neither of the first two tests and gets 90.
            if (height > 2500) {
                mImageView.getLayoutParams().height = 150;
                mImageView.getLayoutParams().width = 150;
            } else if ((height > 1500) && (height < 2500)) {
                mImageView.getLayoutParams().height = 120;
                mImageView.getLayoutParams().width = 120;
            } else {
                mImageView.getLayoutParams().height = 90;
                mImageView.getLayoutParams().width = 90;
            }
            // The generator and its views are shared by all items, so the image, color, text and
            // size must be set again before each makeIcon call, as the switch above does.
            Bitmap icon = mIconGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }



        @Override
        protected void onBeforeClusterRendered(Cluster<SignboardObject> cluster,
                                               MarkerOptions markerOptions) {
            mClusterImageView.setImageDrawable(getResources().getDrawable(
                    R.drawable.active_icon));
            // The cluster size is drawn as the icon text; a cluster of 12 items shows "12".
            Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster
                    .getSize()));
            markerOptions
                    .icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected boolean shouldRenderAsCluster(
                Cluster<SignboardObject> cluster) {
            // Groups of fewer than 10 items are drawn as individual markers, so 9 nearby
            // signboards appear separately and 10 collapse into one cluster icon.
            return 10 <= cluster.getSize();
        }
    }

    /**
     * Reuses the logout confirmation layout as a one-button alert. The second button gets its
     * label but is hidden, and the first button only dismisses the dialog.
     */
    public void showErrorInput(String message, String labelExit, String labelNo) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Text Message
        TextView txt_message = (TextView) dialog
                .findViewById(R.id.textView_message);
        txt_message.setText(message);
        // Button Exit
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        // Button No
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_exit.setText(labelExit);
        btn_no.setText(labelNo);
        btn_no.setVisibility(View.GONE);
        btn_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Overloads Activity.getString by parameter type. It appends " *" and colors only the last
     * character red, so "District" becomes "District *" with a red asterisk.
     */
    private SpannableString getString(String view) {
        String lblString = view + " *";
        SpannableString ss1 = new SpannableString(lblString);
        ss1.setSpan(new ForegroundColorSpan(Color.RED), ss1.length() - 1,
                ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss1;
    }

    /**
     * Linear search of the loaded types for a matching id; entries with a null id are skipped.
     * Returns "" when the list is not loaded or no type matches.
     */
    private String getShortCutSBName(int idSB) {

        if (signboardTypes != null && (!signboardTypes.isEmpty())) {
            for (SignboardType item : signboardTypes) {
                if (item.getSignBoardTypeId() != null
                        && (((int) item.getSignBoardTypeId().longValue()) == idSB)) {
                    return item.getShortCut();
                }
            }
        }
        return "";
    }

    /**
     * 1: Lấy danh sách loại biển
     * 2: Lấy danh sách huyện theo chi nhánh
     * 6: Lấy danh sách BTS phục vụ cho search
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayStationManagementWS req;
        private Context context;

        /**
         * Shows the shared progress dialog if it is hidden. Several tasks can run at once, and the
         * first to finish dismisses the dialog for all of them.
         */
        CallWSAsynTask(Context _context) {
            context = _context;
            req = new RequestGatewayStationManagementWS(_context);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Every command posts to this single gateway endpoint.
            String domain = "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl";
            // params[0] selects the command. Commands 1 and 6 expect username, token, language,
            // userLevel and userID in params[1..5]; command 2 expects username, token and province
            // code in params[1..3].
            int lenh = Integer.parseInt(params[0]);
            Integer result = 0;
            try {
                // username,token,language, userLevel, userID
                switch (lenh) {
                    case 1:
                        req.addParam("userName", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        req.addParam("userLevel", params[4]);
                        req.addParam("userId", params[5]);
                        // Multiplying the send result by the command number lets onPostExecute
                        // route on the product. With a send result of 1, command 6 yields 6 and
                        // reaches case 6, while a result of zero or below stays at or below zero
                        // and is skipped.
                        result = req.sendRequestWSLog(context, domain, "wsGetListSignBoardType", "DetailSignboardActivity", params[2], "doInBackground") * lenh;
                        break;
                    case 2:
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("province", params[3]);
                        result = req.sendRequestWSLog(context, domain, "getListOfShowroomByBranch", "DetailSignboardActivity", params[2], "doInBackground") * lenh;
                        break;
                    case 6:
                        req.addParam("userName", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        req.addParam("userLevel", params[4]);
                        req.addParam("userId", params[5]);
                        // The branch and district codes are read from the activity fields when the
                        // background thread runs, not from params, so they reflect the selection
                        // at that moment.
                        req.addParam("branchCode", branchCode); // dang lay
                        // theo branc
                        req.addParam("districtCode", districtCode); // theo mã
                        // dictrict
                        result = req.sendRequestWSLog(context, domain, "wsGetListBTSOnUserLevel", "DetailSignboardActivity", params[2], "doInBackground") * lenh;
                        break;
                    default:
                        // Unknown commands give a negative result, which onPostExecute ignores
                        // after dismissing the dialog.
                        result = -1 * lenh;
                        break;

                }

            } catch (Exception e) {
                // An exception leaves result at 0, so onPostExecute only dismisses the dialog.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {

                // Dismissed first, so the dialog closes whatever the outcome.
                progressDialog.dismiss();
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    new GetServiceString().getMessage(SignboardMapManagement.this, messageCode);
                    int act = result;
                    switch (act) {
                        case 1:
                            // The list is replaced only when both the gateway code and the service
                            // code are "0".
                            if ((errorCodeGW.equals("0")) && (errorCode.equals("0"))) {
                                signboardTypes = req.parseXMLToListObject(
                                        "sbType", SignboardType.class);
                                signboardTypeAdapter = new SignboardTypeAdapter(
                                        getApplicationContext(),
                                        R.layout.station_search_list_adapter,
                                        signboardTypes);
                                // The hint placeholder is inserted at index 0 after parsing,
                                // matching the position-0 rule in the type list's click handler.
                                SignboardType item = new SignboardType(SignboardMapManagement.this.getString(R.string.hint_kind_of_signboard));
                                signboardTypes.add(0, item);
                                lsvKindOfSignboard.setAdapter(signboardTypeAdapter);
                            } else {
                                // An invalid-token message sends the user to the PIN or login
                                // screen through checkTimeout; other errors leave the previous
                                // list in place.
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                }
                            }
                            break;
                        case 2:
                            if ((errorCodeGW.equals("0")) && (errorCode.equals("0"))) {
                                // The new district list is shown the next time the district header
                                // is tapped, because onClick checks that districts is non-empty.
                                districts = req
                                        .parseXMLToListObject("area",
                                                District.class);
                                districtAdapter = new DistrictAdapter(
                                        getApplicationContext(),
                                        R.layout.station_search_list_adapter,
                                        districts);
                                list_district.setAdapter(districtAdapter);
                            } else {
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                }
                            }
                            break;
                        case 6:
                            if ((errorCodeGW.equals("0")) && (errorCode.equals("0"))) {
                                btsStations = req
                                        .parseXMLToListObject("sbStationInfo",
                                                BTSStation.class);
                                btsStationAdapter = new BTSStationAdapter(
                                        getApplicationContext(),
                                        R.layout.station_search_list_adapter,
                                        btsStations);
                                // Same placeholder rule as the type list: index 0 becomes the
                                // no-selection hint for the BTS dropdown.
                                btsStations.add(0, new BTSStation(SignboardMapManagement.this.getString(R.string.hint_select_bts_code)));
                                lsvBtsNearest.setAdapter(btsStationAdapter);
                            } else {
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                }
                            }
                            break;
                    }

                }
            } catch (Exception e) {
                // Any exception while handling the result only closes the progress dialog, leaving
                // the list fields as they were.
                progressDialog.dismiss();
            }

        }
    }

}
