/*
 * Shows sale points on a Google map around the user, or in a list mode shows the sale points that
 * have no coordinates, and lets the user act on a chosen point only when the device's location is
 * close enough to it. onCreateView reads the profile and the saved radius, sets up the map and the
 * fused location client, and starts loading all sale points from the local database. onConnected
 * then centres on the user and runs LoadDataAsyncTask, whose results addMarkerStates hands to a
 * ClusterManager drawn by CoffeeRenderer. Marker, cluster-item and list taps build a
 * semicolon-joined record that actionChoice or actionChoiceNoLocation split again to open detail,
 * care, image, SIM and location-update screens behind distance checks. Location changes go through
 * CallWSAsynTaskUpdate and the no-location list through CallWSAsyncTask, while the search criteria
 * and display mode arrive through the SharedData singleton, which onDestroy resets.
 */
package com.alnerix.mStation.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.alnerix.mStation.BarcodeReader.ReadBarcode;
import com.alnerix.mStation.ChangeSim4G.ChangeSim4GActivity;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.PosNoLocationBean;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.PosNoLocationHeaderListAdapter;
import com.alnerix.mStation.customAdapter.PosNoLocationListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Pos;
import com.alnerix.mStation.database.PosDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Station;
import com.alnerix.mStation.database.StationDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.subActivities.PosDetail;
import com.alnerix.mStation.subActivities.PosManagementSearch;
import com.alnerix.mStation.subActivities.SaleCare;
import com.alnerix.mStation.subActivities.UploadImage;
import com.alnerix.mStation.utility.CheckSyncronizeSalePointChangeWriteFile;
import com.alnerix.mStation.utility.CustomRadiusSalePoint;
import com.alnerix.mStation.utility.DailySyncronizeSalePointWriteFile;
import com.alnerix.mStation.utility.DistanceCalculation;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.utility.SyncronizeSalePointWriteFile;
import com.alnerix.mStation.ws.StationInfo;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own listener for map clicks, marker clicks, camera changes, Google API
 * client connection events, fused location fixes and cluster and cluster-item clicks. Once
 * addMarkerStates has run, the map's marker and camera listeners belong to the ClusterManager,
 * which passes cluster clicks back to this class.
 */
public class PosManagement extends Fragment implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GoogleMap.OnCameraChangeListener,
        ClusterManager.OnClusterClickListener<Pos>,
        ClusterManager.OnClusterItemClickListener<Pos> {

    private MapView mapView;
    private GoogleMap map;
    /**
     * Rebuilt from scratch on each addMarkerStates call with a non-empty list. It is also handed
     * to CoffeeRenderer's super constructor, so it must be assigned before the renderer is
     * created.
     */
    private ClusterManager<Pos> mClusterManager;
    /**
     * Screen height in pixels, taken once in onCreateView; CoffeeRenderer uses it to choose the
     * marker pin size of 140, 110 or 80 pixels.
     */
    private int height;
    private ImageView btn_current_location;
    private List<Pos> listPos;
    private ProgressDialog progressDialog;
    private LinearLayout linear_search;
    private LinearLayout linear_have_no_location;
    private ListView list_pos_no_location;
    private ListView list_pos_no_header_location;
    private TextView textView_search;
    /**
     * The last point the map was centred on, from either the fused location or a map tap.
     * addMarkerStates draws the "here" marker at it, and the radius dialog redraws around it.
     */
    private LatLng currentLocationIcon;
    private CheckBox checkbox_SalePoint;
    private CheckBox checkbox_Showroom;
    /**
     * Search circle radius in metres, read from CustomRadiusSalePoint storage as "1000", "3000" or
     * "5000". It sizes the drawn circle, is passed to the nearby-point calculation through the map
     * redraw, and sets the zoom floor in onMarkerClick.
     */
    private float radius;
    private ArrayList<String> lstLatitude = new ArrayList<>();
    private ArrayList<String> lstLongitude = new ArrayList<>();
    private ArrayList<String> lstStationCode = new ArrayList<>();
    private boolean isSyncHavePos = false;
    Boolean isInternetPresent = false;
    /**
     * Title for CallWSAsyncTask's progress dialog; callers set it just before they start the task.
     */
    private String progressTitle = "";
    /**
     * username, token and level come from the first profile row in onCreateView and stay empty
     * strings when there is no profile.
     */
    String username = "";
    String token = "";
    String level = "";
    /**
     * Id of the sale point picked in an action dialog's update-location option. updateLocation,
     * checkRequestUpdateLocation and updateLocationLocalDB read it later, so it must be set before
     * those run.
     */
    String staffId = "";
    /**
     * 1 stands for map mode and 0 for list mode. setSearchData compares it with the status of the
     * first search result to skip a reload when the mode has not changed.
     */
    int displayViewId = 1;
    /**
     * Gates the settings menu item. It becomes false in list mode and after a search load, and
     * true again when a location-based load starts.
     */
    private boolean enableActionBar = true;
    /**
     * Busy flag for a location-based load. It is set when the load starts and cleared by
     * addMarkerStates or the empty-result branch, so map taps are ignored while a load is running.
     */
    private boolean onMapClick = false;
    /**
     * Set once the user accepts the first-time sync dialog; after that, syncSalePoint does nothing
     * for this fragment instance.
     */
    boolean isStartSync = false;
    /**
     * Makes onResume call syncSalePoint at most once per fragment instance, and only after the GPS
     * and internet checks pass.
     */
    boolean isOnDailogSync = false;
    /**
     * Set before setSearchData runs and cleared at its end on both the success and the exception
     * path.
     */
    boolean isSearchData = false;
    /*Map*/
    private GoogleApiClient mGoogleApiClient;
    /**
     * The most recent fused location fix, written by onConnected, onLocationChanged and
     * getLocation. It stays null until a fix arrives, and in that case most distance-gated actions
     * silently do nothing.
     */
    private Location mLastLocation;
    private LatLng markerLatlng;
    private LocationRequest mLocationRequest;
    /**
     * The full local sale point table. It is loaded on a background thread in onCreateView, reused
     * by LoadDataAsyncTask case 1, which reloads it itself if it is still empty, and cleared in
     * onDestroy.
     */
    List<Pos> allSalePoint = new ArrayList<>();
    /**
     * The coordinates just sent by CallWSAsynTaskUpdate case 1. They are written on the worker
     * thread and read by updateLocationLocalDB once the server has confirmed the update.
     */
    LatLng tempLocation = null;
    /**
     * True only after setDisplay has selected map mode. After a successful location update in list
     * mode, the no-location list is fetched again.
     */
    boolean isDisplayMap = false;
    /**
     * Rows from the last no-location fetch, in the same order as list_pos_no_location's adapter,
     * so a tapped position indexes the matching bean.
     */
    List<PosNoLocationBean> listNoLocation;
    /**
     * The no-location row that was tapped last. If updateSalePointLocation finds no local row to
     * update, this bean is inserted with the new coordinates.
     */
    PosNoLocationBean tempSalePointObj;
    /**
     * Makes onConnected call initializeMap only on the first connection; later reconnects only
     * refresh the location.
     */
    boolean isOnReady = false;
    ConnectionDetector cd;
    /**
     * Result of LoadDataAsyncTask's background work, which its onPostExecute reads on the UI
     * thread.
     */
    List<Pos> listSalePoint;
    /**
     * The host Activity captured in onCreateView. It is used by the web-service request objects
     * that are created as AsyncTask fields, and as an adapter context.
     */
    public Activity mActivity;

    public PosManagement() {
    }

    /**
     * Builds the view and all long-lived state: credentials from the first profile row, screen
     * height, the saved radius, the map with its location client, and a background load of every
     * sale point. The map is set up only when Google Play services report SUCCESS. Otherwise map
     * and mapView stay null and a toast shows the status.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pos_management, container, false);
        cd = new ConnectionDetector(getActivity());
        setHasOptionsMenu(true);
        ProfileDB db = new ProfileDB(getActivity());
        if (!db.getAllProfileLst().isEmpty()) {
            username = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            token = db.getAllProfileLst().get(0).getToken();
            level = db.getAllProfileLst().get(0).getShopType();
        }
        mActivity = this.getActivity();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        CustomRadiusSalePoint readRadius = new CustomRadiusSalePoint();
        String customRadius = readRadius.readFromFile(getActivity());
        // On first run, the 1 km default is saved so that settingsDialog and later launches find a
        // value. For example, an empty file gives a radius of 1000.0 metres.
        if (customRadius.equals("")) {
            readRadius.writeToFile(getActivity(), "1000");
            radius = Float.parseFloat("1000");
        } else {
            radius = Float.parseFloat(customRadius);
        }
        linear_search = (LinearLayout) view.findViewById(R.id.linear_search);
        linear_have_no_location = (LinearLayout) view.findViewById(R.id.linear_have_no_location);
        list_pos_no_location = (ListView) view.findViewById(R.id.list_pos_no_location);
        list_pos_no_header_location = (ListView) view.findViewById(R.id.list_pos_no_header_location);
        textView_search = (TextView) view.findViewById(R.id.textView_search);
        checkbox_SalePoint = (CheckBox) view.findViewById(R.id.checkbox_SalePoint);
        checkbox_Showroom = (CheckBox) view.findViewById(R.id.checkbox_Showroom);
        /*Init Map*/
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            Log.e("Address Map", "Could not initialize google play", e);
            new SaveBugLog().logBugByException(getActivity(), "PosMenagement", "onCreateView", e.toString());
        }
        // Any status other than SUCCESS skips the map set-up entirely. Later code that calls map
        // or mapView without a null check expects this branch to have succeeded.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (status != ConnectionResult.SUCCESS) {
            if (status == ConnectionResult.SERVICE_MISSING)
                Toast.makeText(getActivity(), "SERVICE MISSING", Toast.LENGTH_SHORT).show();
            else if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
                Toast.makeText(getActivity(), "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getActivity(), String.valueOf(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity())), Toast.LENGTH_SHORT).show();
        } else {
            mapView = (MapView) view.findViewById(R.id.map);
            // MapView needs the fragment lifecycle forwarded to it: onCreate here, then onResume,
            // onPause, onDestroy and onLowMemory in the matching callbacks below.
            mapView.onCreate(savedInstanceState);
            if (mapView != null) {
                map = mapView.getMap();
                // The built-in my-location button is hidden; btn_current_location takes its place
                // and reloads the sale points around the user instead of only moving the camera.
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.setMyLocationEnabled(true);
                // Build Google Client for get location
                buildGoogleApiClient();
                // The location request must exist before onConnected calls startLocationUpdates.
                createLocationRequest();
                map.setOnMapClickListener(this);
                map.setOnCameraChangeListener(this);
            }
        }
        btn_current_location = (ImageView) view.findViewById(R.id.btn_current_location);
        /*Init database*/
        if (allSalePoint.isEmpty()) {
            // Reads the table off the UI thread so the view can return at once. If this read has
            // not finished when LoadDataAsyncTask case 1 runs, that task loads the table itself.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    PosDB posDB = new PosDB(getActivity());
                    allSalePoint = posDB.getAllSalePoint();
                }
            };
            thread.start();
        }

        /*init*/
        checkbox_SalePoint.setChecked(true);
        // Default filter state: sale points checked and showrooms unchecked.
        checkbox_Showroom.setChecked(false);

        // The click listeners need the views that were found above, so this call comes after all
        // findViewById calls.
        initFragment();
        return view;
    }

    /**
     * Sets the shared menu position and back flag and the action bar title. Only when GPS is on
     * and the internet is reachable does it then apply the display mode, offer a sync once and
     * apply a pending search. If a check fails, checkInternetLocation shows its own dialog and
     * this resume skips the rest.
     */
    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        SharedData.getInstance().position = 4;
        SharedData.getInstance().savedBack = true;
        getActivity().getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>"+ getResources().getString(R.string.sale_point_management_title) + "</font>"));
        if (checkInternetLocation()) {
            /*Init value*/
            setDisplay();
            // The sync prompt is considered once per fragment instance, not on every return to
            // this screen.
            if(!isOnDailogSync){
                syncSalePoint();
                isOnDailogSync = true;
            }
            // The search kept in SharedData by PosManagementSearch is applied here when the user
            // comes back from that screen.
            if(!isSearchData){
                isSearchData = true;
                setSearchData();
            }
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        // Connecting here and disconnecting in onStop ties the location client to the visible
        // lifecycle. onConnected follows asynchronously.
        super.onStart();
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
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        // Resets the shared search state so that the next instance starts in map mode with no
        // search, and drops the cached sale points.
        if (mapView != null) {
            mapView.onDestroy();
        }
        SharedData.getInstance().posManagement_setDisplay = "DISPLAY_MAP";
        SharedData.getInstance().pos_search_text = "";
        SharedData.getInstance().pos_search.clear();
        SharedData.getInstance().keepSearch = null;
        allSalePoint.clear();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
        super.onLowMemory();
    }

    /**
     * Wires the search bar, the no-location list and the current-location button.
     */
    private void initFragment() {
        linear_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen writes its criteria into SharedData, and setSearchData reads
                // them on the next onResume.
                Intent intent = new Intent(getActivity(), PosManagementSearch.class);
                startActivity(intent);
                // Records the current mode before the user leaves: "DISPLAY_MAP" maps to 1, any
                // other non-empty value to 0, and null or empty keeps the previous id.
                String displayStatus = SharedData.getInstance().posManagement_setDisplay;
                if (displayStatus!=null && !displayStatus.equals("")) {
                    if (displayStatus.equals("DISPLAY_MAP")) {
                        displayViewId = 1;
                    } else {
                        displayViewId = 0;
                    }
                }
            }
        });
        list_pos_no_location.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Kept for updateLocationLocalDB in case the location update has to insert this
                // row locally.
                tempSalePointObj = new PosNoLocationBean();
                tempSalePointObj = listNoLocation.get(position);
                String staffId = listNoLocation.get(position).getStaffId();
                String lat = "";
                String lng = "";
                String code = listNoLocation.get(position).getPos_name();
                String name = listNoLocation.get(position).getName();
                String stationCode = listNoLocation.get(position).getStationCode();
                // Without a fix, lat and lng stay empty strings. actionChoiceNoLocation does not
                // read those two fields for its own actions.
                if (mLastLocation != null) {
                    LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    lat = String.valueOf(latLng.latitude);
                    lng = String.valueOf(latLng.longitude);
                }
                // Builds the record format shared with the marker path:
                // staffId;lat;lng;code;name;stationCode. For example, "12;;;SP01;Shop A;ST01" is
                // built when no fix is known. actionChoiceNoLocation reads fields 0, 3, 4 and 5.
                String str = staffId + ";" + lat + ";" + lng + ";" + code + ";" + name + ";" + stationCode;
                actionChoiceNoLocation(str);
            }
        });
        btn_current_location.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the button and sets the busy flag; addMarkerStates or the empty-result
                // branch of LoadDataAsyncTask re-enables it.
                onMapClick = true;
                btn_current_location.setEnabled(false);
                enableActionBar = true;
                textView_search.setText(getResources().getString(R.string.search_title));
                initializeMap();
            }
        });
    }

    /**
     * Picks one of three prompts from stored markers. With no sync marker, it shows the first-time
     * sync dialog and stores today's day number. With no change marker, it shows the change-sync
     * dialog and writes "sync_success". With both markers, at or after hour 10 it offers an
     * optional daily sync if the stored day differs from today. Nothing happens once isStartSync
     * is set.
     */
    public void syncSalePoint() {
        DailySyncronizeSalePointWriteFile dailySyncronizeSalePointWriteFile = new DailySyncronizeSalePointWriteFile();
        CheckSyncronizeSalePointChangeWriteFile checkSyncronizeSalePointChangeWriteFile = new CheckSyncronizeSalePointChangeWriteFile();
        if (!isStartSync) {
            SyncronizeSalePointWriteFile syncronizeSalePointWriteFile = new SyncronizeSalePointWriteFile();
            String isSync = syncronizeSalePointWriteFile.readFromFile(mActivity);
            String isChange = checkSyncronizeSalePointChangeWriteFile.readFromFile(mActivity);
            ProfileDB profileDB = new ProfileDB(mActivity);
            String name = "";
            if (!profileDB.getAllProfileLst().isEmpty()) {
                name = profileDB.getAllProfileLst().get(0).getName();
            }
            String logString = "";
            // The day is stored as soon as the first-time dialog appears, so the daily branch will
            // not prompt again on the same day.
            if (isSync.equals("")) {
                showSyncDialog(getString(R.string.dear) + " " + name + "\n" + getString(R.string.confirm_sync_first_time), getString(R.string.sync), "");
                String curentDay = GetDateTime.getNumberDay();
                dailySyncronizeSalePointWriteFile.writeToFile(mActivity, curentDay);
            } else if (isChange.equals("")) {
                showSyncDialog(getString(R.string.confirm_sync_change), getString(R.string.sync), "");
                checkSyncronizeSalePointChangeWriteFile.writeToFile(getActivity(), "sync_success");
            } else {
                try {
                    String dailySyncTime = dailySyncronizeSalePointWriteFile.readFromFile(getActivity());
                    logString = "dailySync = " + dailySyncTime;
                    String confirmText = getString(R.string.confirm_sync_update);
                    String timeNow = GetDateTime.getTime();
                    logString += " timeNow = " + timeNow;
                    if (timeNow != null && !timeNow.isEmpty()) {
                        // Expects "HH:..." from GetDateTime.getTime. "14:05:30" gives hour 14 and
                        // passes the gate, while "09:59:00" gives 9 and skips. A non-numeric hour
                        // throws, and the exception is logged together with the trace collected in
                        // logString.
                        String[] time = timeNow.split(":");
                        int hour = Integer.parseInt(time[0]);
                        if (hour >= 10) {
                            logString += " hour = " + hour;
                            String currentDay = GetDateTime.getNumberDay();
                            // Days are compared as strings. Because today is stored before the
                            // dialog is shown, pressing No still suppresses the prompt until the
                            // next day.
                            if (!currentDay.equals(dailySyncTime)) {
                                logString += " currentDay = " + currentDay;
                                dailySyncronizeSalePointWriteFile.writeToFile(mActivity, currentDay);
                                showDailySyncDialog(confirmText, getString(R.string.sync), getString(R.string.No));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("error: ", e.toString());
                    new SaveBugLog().logBugByException(mActivity, "PosManagement", "syncSalePoint",  e.toString()+logString);
                }

            }
        }
    }

    /**
     * A non-cancelable dialog with only a positive button; the negative button is hidden whatever
     * negativeText holds. It stays open until checkInternetLocation passes. Then it starts
     * Synchronize with FIRST_TIME status and sets isStartSync so that syncSalePoint will not
     * prompt again.
     */
    public void showSyncDialog(String message, String positiveText, String negativeText) {
        final Dialog dialog_Sync = new Dialog(getActivity());
        dialog_Sync.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_Sync.setCancelable(false);
        dialog_Sync.setContentView(R.layout.confirm_logout);
        dialog_Sync.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView text_message = (TextView) dialog_Sync.findViewById(R.id.textView_message);
        text_message.setText(message);

        Button btnYes = (Button) dialog_Sync.findViewById(R.id.btn_exit);
        Button btnNo = (Button) dialog_Sync.findViewById(R.id.btn_no);
        btnNo.setVisibility(View.GONE);

        btnYes.setText(positiveText);
        btnNo.setText(negativeText);

        btnYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (checkInternetLocation()) {
                    isStartSync = true;
                    dialog_Sync.dismiss();
                    Intent intent = new Intent(getActivity(), Synchronize.class);
                    intent.putExtra("SYNC_ACTION", "SYNC_SALE_POINT");
                    intent.putExtra("SYNC_STATUS", "FIRST_TIME");
                    startActivity(intent);
                }
            }
        });
        dialog_Sync.show();
    }

    /**
     * Uses the same layout, but both buttons show. The positive button starts Synchronize with an
     * empty status once GPS and internet are available, and the negative button only closes the
     * dialog. isStartSync is not touched.
     */
    public void showDailySyncDialog(String message, String positiveText, String negativeText) {
        final Dialog dialog_Sync = new Dialog(getActivity());
        dialog_Sync.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_Sync.setCancelable(false);
        dialog_Sync.setContentView(R.layout.confirm_logout);
        dialog_Sync.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView text_message = (TextView) dialog_Sync.findViewById(R.id.textView_message);
        text_message.setText(message);

        Button btnYes = (Button) dialog_Sync.findViewById(R.id.btn_exit);
        Button btnNo = (Button) dialog_Sync.findViewById(R.id.btn_no);

        btnYes.setText(positiveText);
        btnNo.setText(negativeText);

        btnYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (checkInternetLocation()) {
                    Intent intent = new Intent(getActivity(), Synchronize.class);
                    intent.putExtra("SYNC_ACTION", "SYNC_SALE_POINT");
                    intent.putExtra("SYNC_STATUS", "");
                    startActivity(intent);
                    dialog_Sync.dismiss();
                }
            }
        });

        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog_Sync.dismiss();
            }
        });

        dialog_Sync.show();
    }

    /**
     * With a fix, clears the map, draws the translucent radius circle around the user and animates
     * to zoom 8. It then loads nearby sale points through LoadDataAsyncTask case 1, but only when
     * PosDB.checkSalePointEmpty returns true. Without a fix, it asks the user to change location
     * accuracy. It is called on the first connection and from the current-location button.
     */
    public void initializeMap() {
        try {
            if (mLastLocation != null) {
                LatLng currentLatlng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                // Stored so that addMarkerStates can place the "here" marker and the radius dialog
                // can redraw around the same point.
                currentLocationIcon = currentLatlng;
                map.clear();
                if (map != null) {
                    LatLng curentLoc = currentLatlng;
                    CircleOptions circleOptions = new CircleOptions()
                            .center(new LatLng(curentLoc.latitude, curentLoc.longitude))
                            .radius(radius);
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(
                            new LatLng(curentLoc.latitude, curentLoc.longitude), 8);
                    map.animateCamera(center);
                    Circle circle = map.addCircle(circleOptions);
                    // Alpha 60 out of 255 is about 24% opacity, so markers under the circle stay
                    // visible. A stroke width of 0 removes the outline.
                    circle.setFillColor(Color.argb(60, 171, 186, 255));
                    circle.setStrokeWidth(0);
                    // Hides the blue location dot; addMarkerStates draws its own "here" marker
                    // instead.
                    map.setMyLocationEnabled(false);
                    PosDB db = new PosDB(getActivity());
                    if (db.checkSalePointEmpty()) {
                        // The task takes its case number first, then latitude and longitude as
                        // strings; case 1 parses them back into a LatLng.
                        new LoadDataAsyncTask().execute("1", String.valueOf(currentLatlng.latitude), String.valueOf(currentLatlng.longitude));
                    }
                }
            } else {
                MessageDailog messageDailog = new MessageDailog(getActivity(), getString(R.string.change_location_accuracy));
                messageDailog.show();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "PosManagement", "initializeMap", e.toString());
        }
    }

    /**
     * Redraws around any point, such as a map tap or currentLocationIcon after a radius change. It
     * clears the map, places the "here" marker, draws the radius circle and loads the sale points
     * in range through LoadDataAsyncTask case 1. Unlike initializeMap, it neither moves the camera
     * nor checks the database first.
     */
    public void setUserLocation(LatLng curLocation) {
        map.clear();

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getLayoutInflater();
        LinearLayout ll = (LinearLayout) inflater.inflate(
                R.layout.marker_here_custom, null, false);
        // Create marker
        ImageView ivMarker = (ImageView) ll.findViewById(R.id.markerImg);
        ivMarker.setImageResource(R.drawable.marker_here);
        // A view that is never attached to a window has no size. Measuring with UNSPECIFIED gives
        // it its natural size, and layout plus the drawing cache turn it into the bitmap used as
        // the marker icon.
        ll.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ll.layout(0, 0, ll.getMeasuredWidth(), ll.getMeasuredHeight());
        ll.setDrawingCacheEnabled(true);
        ll.buildDrawingCache();
        Bitmap bitmap = ll.getDrawingCache();

        LatLng centerPoint = new LatLng(curLocation.latitude, curLocation.longitude);
        if (map != null) {
            map.addMarker(new MarkerOptions().position(centerPoint).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));

            // Draw circle.
            map.setMyLocationEnabled(true);
            LatLng curentLoc = centerPoint;
            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(curentLoc.latitude, curentLoc.longitude))
                    .radius(radius);
            Circle circle = map.addCircle(circleOptions);
            circle.setFillColor(Color.argb(60, 171, 186, 255));
            circle.setStrokeWidth(0);
            map.setMyLocationEnabled(false);
            // Always loads, so each tap or radius change recomputes the nearby set from
            // allSalePoint.
            new LoadDataAsyncTask().execute("1", String.valueOf(centerPoint.latitude), String.valueOf(centerPoint.longitude));
        }
    }

    /*control display*/
    public void setDisplay() {
        /*display according to enum*/
        String displayStatus = SharedData.getInstance().posManagement_setDisplay;
        // A null or empty mode shows the map and clears the search text. "DISPLAY_MAP" also shows
        // the map and sets isDisplayMap. Any other value switches to the no-location list, hides
        // the map and the location button, and disables the settings menu.
        if (displayStatus==null || displayStatus.equals("")) {
            textView_search.setText("");
            linear_have_no_location.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
            btn_current_location.setVisibility(View.VISIBLE);
        } else {
            if (displayStatus.equals("DISPLAY_MAP")) {
                linear_have_no_location.setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);
                btn_current_location.setVisibility(View.VISIBLE);
                isDisplayMap = true;
            } else {
                enableActionBar = false;
                mapView.setVisibility(View.GONE);
                linear_have_no_location.setVisibility(View.VISIBLE);
                btn_current_location.setVisibility(View.GONE);
                isDisplayMap = false;
            }
        }
    }

    /**
     * Applies the search kept in SharedData, using only its first StationInfo. If the search text
     * matches what is shown and the status equals displayViewId, nothing reloads. Otherwise status
     * "1" searches the local sale points with LoadDataAsyncTask case 2, and any other status
     * fetches the no-location list from the web service.
     */
    public void setSearchData() {
        try{
            /*search data if available*/
            boolean isLoadData = true;
            int searchStatus = -1;
            List<StationInfo> lstSearchData = SharedData.getInstance().pos_search;
            if (lstSearchData!=null && !lstSearchData.isEmpty()) {
                String keepSearchText = SharedData.getInstance().pos_search_text;
                // For example, with the text unchanged, status "1" and displayViewId 1, the reload
                // is skipped. With status "0" and displayViewId 1, displayViewId becomes 0 and the
                // list is fetched.
                if(keepSearchText.equals(textView_search.getText().toString())){
                    searchStatus = Integer.parseInt(lstSearchData.get(0).getStatus());
                    if(searchStatus == displayViewId){
                        isLoadData = false;
                    }else{
                        displayViewId = searchStatus;
                    }
                }
                if(isLoadData){
                    textView_search.setText(keepSearchText);
                    map.clear();
                    String status = lstSearchData.get(0).getStatus();
                    String stationCode = lstSearchData.get(0).getStationCode();
                    String province = lstSearchData.get(0).getProvince();
                    String district = lstSearchData.get(0).getDistrict();
                    String salePoint = lstSearchData.get(0).getStaffCode();
                    progressTitle = getResources().getString(R.string.getting_sale_point_data);

                    if (status.equals("1")) {
                        // Parameter order must match LoadDataAsyncTask case 2: stationCode,
                        // province, district, then the sale point code.
                        new LoadDataAsyncTask().execute("2", stationCode, province, district, salePoint);
                    } else {
                        // In list mode the map is paused, and the header list gets one placeholder
                        // row with an empty name.
                        mapView.onPause();
                        List<PosNoLocationBean> listPos = new ArrayList<>();
                        PosNoLocationBean element = new PosNoLocationBean();
                        element.setId(1);
                        element.setPos_name("");
                        listPos.add(element);
                        PosNoLocationHeaderListAdapter adapter = new PosNoLocationHeaderListAdapter(mActivity, R.layout.pos_no_location_header_list_adapter, listPos);
                        list_pos_no_header_location.setAdapter(adapter);
                        // Without a station code, every area filter is sent as it is. With one,
                        // the code is uppercased and the user's shop type decides which area
                        // fields are blanked: 3 keeps province and district, 2 drops district, 1
                        // drops both, and any other type sends no request.
                        if(stationCode==null || stationCode.equals("")){
                            new PosManagement.CallWSAsyncTask().execute("2", username, token, level, status, province, district, stationCode);
                        }else{
                            stationCode = stationCode.toUpperCase();
                            int shopType = checkUserRole();
                            switch (shopType) {
                                case 3:
                                    new PosManagement.CallWSAsyncTask().execute("2", username, token, level, status, province, district, stationCode);
                                    break;
                                case 2:
                                    new PosManagement.CallWSAsyncTask().execute("2", username, token, level, status, province, "", stationCode);
                                    break;
                                case 1:
                                    new PosManagement.CallWSAsyncTask().execute("2", username, token, level, status, "", "", stationCode);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                if(searchStatus>=0 && searchStatus!=displayViewId){
                    displayViewId = searchStatus;
                }
            }
            // Cleared on both the success path and the exception path, so the next onResume can
            // apply a new search.
            isSearchData = false;
        }catch (Exception e){
            isSearchData = false;
            showMessage(e.toString());
            new SaveBugLog().logBugByException(getActivity(), "PosManagement", "setSearchData",  e.toString());
        }
    }

    /**
     * Parses the first profile's shop type, or returns 0 when there is no profile. A non-numeric
     * shop type throws NumberFormatException to the caller; setSearchData catches it and reports
     * it as a toast.
     */
    public int checkUserRole() {
        int userRole = 0;
        ProfileDB db = new ProfileDB(getActivity());
        if (!db.getAllProfileLst().isEmpty()) {
            userRole = Integer.parseInt(db.getAllProfileLst().get(0).getShopType());
        }
        return userRole;
    }

    /**
     * Zooms to the larger of radius and 18, then opens actions for the marker if it has a title.
     * With radius in metres, such as 1000, radius is always the larger value, and the map limits
     * the zoom to its own maximum. Returning true consumes the click. After addMarkerStates the
     * map's marker listener is the ClusterManager, so this method only sees markers added before
     * that.
     */
    @Override
    public boolean onMarkerClick(Marker arg0) {
        float myZoom;
        if (radius > 18) {
            myZoom = radius;
        } else {
            myZoom = 18;
        }

        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(arg0.getPosition(), myZoom);
        map.moveCamera(center);
        String str = arg0.getTitle();
        if (str != null) {
            actionChoice(str);
        }
        return true;
    }

    /**
     * Shows the action dialog for a located sale point. str is
     * staffId;lat;lng;code;name;stationCode with an optional seventh isdn field. Care, image
     * upload, SIM scan and SIM change need a fix and the point's stored coordinates within 0.2 km.
     * Otherwise a message shows the distance and an English copy is logged.
     */
    public void actionChoice(final String str) {
        final Dialog dialog_Action = new Dialog(getActivity());
        dialog_Action.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog_Action.setContentView(R.layout.action_choice);
        dialog_Action.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_Action.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = dialog_Action.getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Places the dialog's top 25 pixels below the middle of the screen. On a 1920-pixel-tall
        // display, y is 985.
        int yPoint = (int) (size.y / 2f) + 25;
        wmlp.y = yPoint;
        if (str != null && !str.equals("")) {
            // split(";") drops trailing empty strings, so an empty isdn gives 6 fields and is not
            // shown. For example, "12;21.0;105.8;SP01;Shop A;ST01;" has length 6.
            String[] arr = str.split(";");
            String strCode = arr[3];
            String strName = arr[4];
            String information = strCode + " | " + strName;
            // Seven fields only come from onClusterItemClick with a non-empty isdn.
            if (arr.length == 7) {
                String isdn = arr[6];
                information = strCode + " | " + strName + " | " + isdn;
            }
            TextView textView_detail = (TextView) dialog_Action.findViewById(R.id.textView_detail);
            textView_detail.setText(information);
        }

        TextView textView_viewDetail = (TextView) dialog_Action.findViewById(R.id.textView_viewDetail);
        textView_viewDetail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // View detail needs no fix or distance check; it passes the record's own
                // coordinates to PosDetail.
                if (str != null && !str.equals("")) {
                    String[] arr = str.split(";");
                    String staffId = arr[0];
                    String lat = arr[1];
                    String lng = arr[2];
                    Intent intent = new Intent(getActivity(), PosDetail.class);
                    intent.putExtra("staffId", staffId);
                    intent.putExtra("latitude", lat);
                    intent.putExtra("longitude", lng);
                    intent.putExtra("noLocation", "");
                    startActivity(intent);
                }
            }
        });

        TextView textView_salePointCare = (TextView) dialog_Action.findViewById(R.id.textView_salePointCare);
        textView_salePointCare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (str != null && !str.equals("") && mLastLocation != null) {
                    String[] arr = str.split(";");
                    String salePointId = arr[0];

                    double currentLatitude = mLastLocation.getLatitude();
                    double currentLongitude = mLastLocation.getLongitude();
                    LatLng currentLocation = new LatLng(currentLatitude, currentLongitude);

                    // The coordinates are read again from the local table by id rather than taken
                    // from the record, so a stale marker cannot move the check.
                    PosDB posDB = new PosDB(getActivity());
                    List<Pos> lstPosDB = posDB.getListUpdateLocation(salePointId);
                    LatLng salePointLocation = null;
                    if (!lstPosDB.isEmpty()) {
                        String markerLatitude = lstPosDB.get(0).getLatitude();
                        String markerLongitude = lstPosDB.get(0).getLongitude();
                        salePointLocation = new LatLng(Double.parseDouble(markerLatitude), Double.parseDouble(markerLongitude));
                    }
                    // If the sale point is not in the local table, the distance stays 0 and passes
                    // the gate.
                    float distance = 0;
                    DistanceCalculation distanceCal = new DistanceCalculation();
                    if(salePointLocation !=null){
                        distance = distanceCal.calculateDistance(getActivity(), currentLocation, salePointLocation);
                    }
                    // 0.2 km is 200 metres; the same limit applies to image upload, SIM scan and
                    // SIM change.
                    float distanceLimit = (float) 0.2;// km
                    if (distance > distanceLimit) {
                        MessageDailog messageDailog = new MessageDailog(getActivity(), getString(R.string.cannot_sale_care) + String.format("%.2f", distance) + "km)");
                        messageDailog.show();
                        // The resources are switched to English only to fetch the log text in one
                        // language, then the saved locale is put back. The two updateConfiguration
                        // calls must stay paired, or the rest of the UI would stay in English.
                        Resources res = getResources();
                        Configuration conf = res.getConfiguration();
                        Locale savedLocale = conf.locale;
                        conf.locale = new Locale("en");
                        res.updateConfiguration(conf, null); // second arg null means don't change
                        String str = res.getString(R.string.cannot_sale_care);
                        conf.locale = savedLocale;
                        res.updateConfiguration(conf, null); // second arg null means don't change
                        new SaveBugLog().logBugByUser(getActivity(), "PosMenagement", "actionChoice", str + String.format("%.2f", distance) + "km)");
                    } else {
                        Intent i = new Intent(getActivity(), SaleCare.class);
                        i.putExtra("salePointId", salePointId);
                        startActivity(i);
                    }
                }
            }
        });

        TextView textView_uploadImage = (TextView) dialog_Action.findViewById(R.id.textView_uploadImage);
        textView_uploadImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (str != null && !str.equals("") && mLastLocation != null) {
                    String[] arr = str.split(";");
                    String salePointId = arr[0];
                    String staffCode = arr[3];

                    double currentLatitude = mLastLocation.getLatitude();
                    double currentLongitude = mLastLocation.getLongitude();
                    LatLng currentLocation = new LatLng(currentLatitude, currentLongitude);

                    PosDB posDB = new PosDB(getActivity());
                    List<Pos> lstPosDB = posDB.getListUpdateLocation(salePointId);
                    LatLng salePointLocation = null;
                    if (!lstPosDB.isEmpty()) {
                        String markerLatitude = lstPosDB.get(0).getLatitude();
                        String markerLongitude = lstPosDB.get(0).getLongitude();
                        salePointLocation = new LatLng(Double.parseDouble(markerLatitude), Double.parseDouble(markerLongitude));
                    }

                    float distance = 0;
                    DistanceCalculation distanceCal = new DistanceCalculation();
                    if(salePointLocation !=null){
                        distance = distanceCal.calculateDistance(getActivity(), currentLocation, salePointLocation);
                    }
                    float distanceLimit = (float) 0.2;// km
                    if (distance > distanceLimit) {
                        MessageDailog messageDailog = new MessageDailog(getActivity(), getString(R.string.cannot_upload_image) + String.format("%.2f", distance) + "km)");
                        messageDailog.show();
                        Resources res = getResources();
                        Configuration conf = res.getConfiguration();
                        Locale savedLocale = conf.locale;
                        conf.locale = new Locale("en");
                        res.updateConfiguration(conf, null); // second arg null means don't change
                        String str = res.getString(R.string.cannot_upload_image);
                        conf.locale = savedLocale;
                        res.updateConfiguration(conf, null); // second arg null means don't change
                        new SaveBugLog().logBugByUser(getActivity(), "PosMenagement", "actionChoice", str + String.format("%.2f", distance) + "km)");
                    } else if (salePointLocation != null) {
                        Intent i = new Intent(getActivity(), UploadImage.class);
                        i.putExtra("salePointId", salePointId);
                        i.putExtra("staffCode", staffCode);
                        i.putExtra("salePointLatitude", salePointLocation.latitude + "");
                        i.putExtra("salePointLongitude", salePointLocation.longitude + "");
                        startActivity(i);
                    }
                }
            }
        });

        TextView textView_updateLocation = (TextView) dialog_Action.findViewById(R.id.textView_updateLocation);
        textView_updateLocation.setText(getString(R.string.request_update));
        // Gets a fresh fix and the station's coordinates. It refuses when the user is more than 15
        // km from the station. Otherwise, more than 50 m from the sale point's recorded position
        // leads to an approval request, and 50 m or less leads to a direct update. For example, 3
        // km from the station and 120 m from the marker gives the request dialog, while 30 m gives
        // the direct-update dialog.
        textView_updateLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (str != null && !str.equals("")) {
                    // A limit of -1 keeps trailing empty fields, so arr[5] exists even when
                    // stationCode and isdn are empty.
                    String[] arr = str.split(";", -1);
                    staffId = arr[0];
                    String lat = arr[1];
                    String lng = arr[2];
                    String stationCode = arr[5];
                    String province = "";
                    // The province is the first three characters of a station code longer than
                    // three, so "ABC0123" gives "ABC". A three-character code leaves it empty, and
                    // the later check step then shows "system busy" instead of sending the
                    // request.
                    if(stationCode!=null && stationCode.length()>3){
                        province = stationCode.substring(0,3);
                    }
                    // Also subscribes to location updates again and runs the mock-location check
                    // on the new fix.
                    mLastLocation = getLocation();
                    if (mLastLocation != null) {
                        LatLng currentLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                        double currentLat = currentLatLng.latitude;
                        double currentLng = currentLatLng.longitude;
                        StationDB stationDB = new StationDB(getActivity());
                        List<Station> stationList = stationDB.getStationByStationCode(stationCode);
                        LatLng shopLatLng = null;
                        // With no station row or no station coordinates, shopLatLng stays null and
                        // a distance of 0 passes the 15 km gate.
                        if (!stationList.isEmpty()) {
                            if (stationList.get(0).getLatitude() != null && stationList.get(0).getLongitude() != null) {
                                float shopLat = Float.parseFloat(stationList.get(0).getLatitude());
                                float shopLng = Float.parseFloat(stationList.get(0).getLongitude());
                                shopLatLng = new LatLng(shopLat, shopLng);
                            }
                        }
                        float distanceShop = 0;
                        DistanceCalculation distanceCal = new DistanceCalculation();
                        if(shopLatLng !=null){
                            distanceShop = distanceCal.calculateDistance(getActivity(), currentLatLng, shopLatLng);
                        }
                        float distanceLimit = (float) 15;// km
                        if (distanceShop > distanceLimit) {
                            MessageDailog messageDailog = new MessageDailog(getActivity(), getString(R.string.cannot_update_location) + String.format("%.2f", distanceShop) + " km)");
                            messageDailog.show();
                            Resources res = getResources();
                            Configuration conf = res.getConfiguration();
                            Locale savedLocale = conf.locale;
                            conf.locale = new Locale("en");
                            res.updateConfiguration(conf, null); // second arg null means don't change
                            String str = res.getString(R.string.cannot_update_location);
                            conf.locale = savedLocale;
                            res.updateConfiguration(conf, null); // second arg null means don't change
                            new SaveBugLog().logBugByUser(getActivity(), "PosMenagement", "actionChoice", str + String.format("%.2f", distanceShop) + "km)");
                        } else {
                            LatLng markerLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                            float distance = distanceCal.calculateDistance(getActivity(), currentLatLng, markerLatLng);
                            // 0.05 km is 50 metres; the label passed as the positive text later
                            // decides which server call showConfirmUpdateDialog makes.
                            if (distance > (float) 0.05) {
                                String title = getResources().getString(R.string.request_update_location);
                                showConfirmUpdateDialog(title, getResources().getString(R.string.request), getResources().getString(R.string.cancel_title), province);
                            }else{
                                String title = getResources().getString(R.string.are_you_sure_to_update_location) + "\n" + "Latlng(" + currentLat + "," + currentLng + ")";
                                showConfirmUpdateDialog(title, getResources().getString(R.string.update_location), getResources().getString(R.string.cancel_title), province);
                            }
                        }
                    } else {
                        // No fix: the error dialog's only button closes it and asks for a location
                        // again, and the failure is logged in English.
                        String title_erroUpdate = getString(R.string.sorry_cannot_update_location);
                        showConfirmUpdateError(title_erroUpdate, getString(R.string.try_again), getString(R.string.close));
                        Resources res = getResources();
                        Configuration conf = res.getConfiguration();
                        Locale savedLocale = conf.locale;
                        conf.locale = new Locale("en");
                        res.updateConfiguration(conf, null); // second arg null means don't change
                        String str = res.getString(R.string.sorry_cannot_update_location);
                        conf.locale = savedLocale;
                        res.updateConfiguration(conf, null); // second arg null means don't change
                        new SaveBugLog().logBugByPhone(getActivity(), "PosMenagement", "actionChoice", str);
                    }
                }
            }
        });

        TextView textView_scanSim = (TextView) dialog_Action.findViewById(R.id.textView_scanSim);
        textView_scanSim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // SIM scan passes the record's coordinates, not the stored ones, along with the
                // sale point code to ReadBarcode.
                if (str != null && !str.equals("") && mLastLocation != null) {
                    String[] arr = str.split(";");
                    String salePointId = arr[0];
                    String lat = arr[1];
                    String lng = arr[2];
                    String salePointCode = arr[3];

                    double currentLatitude = mLastLocation.getLatitude();
                    double currentLongitude = mLastLocation.getLongitude();
                    LatLng currentLocation = new LatLng(currentLatitude, currentLongitude);

                    PosDB posDB = new PosDB(getActivity());
                    List<Pos> lstPosDB = posDB.getListUpdateLocation(salePointId);
                    LatLng salePointLocation = null;
                    if (!lstPosDB.isEmpty()) {
                        String markerLatitude = lstPosDB.get(0).getLatitude();
                        String markerLongitude = lstPosDB.get(0).getLongitude();
                        salePointLocation = new LatLng(Double.parseDouble(markerLatitude), Double.parseDouble(markerLongitude));
                    }
                    float distance = 0;
                    DistanceCalculation distanceCal = new DistanceCalculation();
                    if(salePointLocation !=null){
                        distance = distanceCal.calculateDistance(getActivity(), currentLocation, salePointLocation);
                    }
                    float distanceLimit = (float) 0.2;// km
                    if (distance > distanceLimit) {
                        MessageDailog messageDailog = new MessageDailog(getActivity(), getString(R.string.cannot_scan_sim) + String.format("%.2f", distance) + "km)");
                        messageDailog.show();
                        Resources res = getResources();
                        Configuration conf = res.getConfiguration();
                        Locale savedLocale = conf.locale;
                        conf.locale = new Locale("en");
                        res.updateConfiguration(conf, null); // second arg null means don't change
                        String str = res.getString(R.string.cannot_scan_sim);
                        conf.locale = savedLocale;
                        res.updateConfiguration(conf, null); // second arg null means don't change
                        new SaveBugLog().logBugByUser(getActivity(), "PosMenagement", "actionChoice", str + String.format("%.2f", distance) + "km)");
                    } else {
                        Intent i = new Intent(getActivity(), ReadBarcode.class);
                        i.putExtra("salePointId", salePointId);
                        i.putExtra("latitude", lat);
                        i.putExtra("longitude", lng);
                        i.putExtra("salePointCode", salePointCode);
                        startActivity(i);
                    }
                }
            }
        });
        TextView textView_changeSim4G = (TextView) dialog_Action.findViewById(R.id.textView_changeSim4G);
        textView_changeSim4G.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // SIM change passes only the id and the code; the coordinates are used only for
                // the 0.2 km check.
                if (str != null && !str.equals("") && mLastLocation != null) {
                    String[] arr = str.split(";");
                    String salePointId = arr[0];
                    String lat = arr[1];
                    String lng = arr[2];
                    String salePointCode = arr[3];

                    double currentLatitude = mLastLocation.getLatitude();
                    double currentLongitude = mLastLocation.getLongitude();
                    LatLng currentLocation = new LatLng(currentLatitude, currentLongitude);

                    PosDB posDB = new PosDB(getActivity());
                    List<Pos> lstPosDB = posDB.getListUpdateLocation(salePointId);
                    LatLng salePointLocation = null;
                    if (!lstPosDB.isEmpty()) {
                        String markerLatitude = lstPosDB.get(0).getLatitude();
                        String markerLongitude = lstPosDB.get(0).getLongitude();
                        salePointLocation = new LatLng(Double.parseDouble(markerLatitude), Double.parseDouble(markerLongitude));
                    }

                    float distance = 0;
                    DistanceCalculation distanceCal = new DistanceCalculation();
                    if(salePointLocation !=null){
                        distance = distanceCal.calculateDistance(getActivity(), currentLocation, salePointLocation);
                    }
                    float distanceLimit = (float) 0.2;// km
                    if (distance > distanceLimit) {
                        MessageDailog messageDailog = new MessageDailog(getActivity(), getString(R.string.cannot_change_sim) + String.format("%.2f", distance) + "km)");
                        messageDailog.show();
                        Resources res = getResources();
                        Configuration conf = res.getConfiguration();
                        Locale savedLocale = conf.locale;
                        conf.locale = new Locale("en");
                        res.updateConfiguration(conf, null); // second arg null means don't change
                        String str = res.getString(R.string.cannot_change_sim);
                        conf.locale = savedLocale;
                        res.updateConfiguration(conf, null); // second arg null means don't change
                        new SaveBugLog().logBugByUser(getActivity(), "PosMenagement", "actionChoice", str + String.format("%.2f", distance) + "km)");
                    } else {
                        Intent i = new Intent(getActivity(), ChangeSim4GActivity.class);
                        i.putExtra("salePointId", salePointId);
                        i.putExtra("salePointCode", salePointCode);
                        startActivity(i);
                    }
                }
            }
        });
        dialog_Action.show();
    }

    /**
     * The same dialog for list rows without coordinates, with the header image hidden. Care,
     * upload, scan and SIM change only show a "please update location" message and log it. Update
     * location checks only the 15 km station distance, with no 50 m comparison, because the point
     * has no position. Unlike actionChoice, it then closes the action dialog.
     */
    public void actionChoiceNoLocation(final String str) {
        final Dialog dialog_Action = new Dialog(getActivity());
        dialog_Action.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_Action.setContentView(R.layout.action_choice);
        dialog_Action.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_Action.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ImageView image_header = (ImageView) dialog_Action.findViewById(R.id.image_header);
        image_header.setVisibility(View.GONE);
        final String message = getString(R.string.sale_point_no_location_pls_update);
        if (str != null && !str.equals("")) {
            // Only fields 3 and 4 feed the summary line; a record with fewer than five fields
            // would throw here.
            String[] arr = str.split(";");
            String strCode = arr[3];
            String strName = arr[4];
            String information = strCode + " | " + strName;
            TextView textView_detail = (TextView) dialog_Action.findViewById(R.id.textView_detail);
            textView_detail.setText(information);
        }

        TextView textView_viewDetail = (TextView) dialog_Action.findViewById(R.id.textView_viewDetail);
        textView_viewDetail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (str != null && !str.equals("")) {
                    String[] arr = str.split(";");
                    String staffId = arr[0];
                    String lat = arr[1];
                    String lng = arr[2];
                    Intent intent = new Intent(getActivity(), PosDetail.class);
                    intent.putExtra("staffId", staffId);
                    // Empty coordinates and the "noLocation" flag are sent whatever the record's
                    // lat and lng hold, since those hold the user's fix rather than the point's.
                    intent.putExtra("latitude", "");
                    intent.putExtra("longitude", "");
                    intent.putExtra("noLocation", "noLocation");
                    startActivity(intent);
                }
            }
        });

        TextView textView_salePointCare = (TextView) dialog_Action.findViewById(R.id.textView_salePointCare);
        textView_salePointCare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDailog messageDailog = new MessageDailog(getActivity(), message);
                messageDailog.show();
                Resources res = getResources();
                Configuration conf = res.getConfiguration();
                Locale savedLocale = conf.locale;
                conf.locale = new Locale("en");
                res.updateConfiguration(conf, null); // second arg null means don't change
                String str = res.getString(R.string.sale_point_no_location_pls_update);
                conf.locale = savedLocale;
                res.updateConfiguration(conf, null); // second arg null means don't change
                new SaveBugLog().logBugByUser(getActivity(), "PosMenagement", "actionChoiceNoLocation", str);
            }
        });

        TextView textView_uploadImage = (TextView) dialog_Action.findViewById(R.id.textView_uploadImage);
        textView_uploadImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDailog messageDailog = new MessageDailog(getActivity(), message);
                messageDailog.show();
                Resources res = getResources();
                Configuration conf = res.getConfiguration();
                Locale savedLocale = conf.locale;
                conf.locale = new Locale("en");
                res.updateConfiguration(conf, null); // second arg null means don't change
                String str = res.getString(R.string.sale_point_no_location_pls_update);
                conf.locale = savedLocale;
                res.updateConfiguration(conf, null); // second arg null means don't change
                new SaveBugLog().logBugByUser(getActivity(), "PosMenagement", "actionChoiceNoLocation", str);
            }
        });

        TextView textView_updateLocation = (TextView) dialog_Action.findViewById(R.id.textView_updateLocation);
        textView_updateLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (str != null && !str.equals("")) {
                    // Only the id and the station code are read. The limit of -1 keeps arr[5]
                    // present when the name or code fields at the end are empty.
                    String[] arr = str.split(";", -1);
                    staffId = arr[0];
                    String stationCode = arr[5];
                    //check distance to update location
                    mLastLocation = getLocation();
                    if (mLastLocation != null) {
                        LatLng currentLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                        double currentLat = currentLatLng.latitude;
                        double currentLng = currentLatLng.longitude;
                        StationDB stationDB = new StationDB(getActivity());
                        List<Station> stationList = stationDB.getStationByStationCode(stationCode);
                        LatLng shopLatLng = null;
                        if (!stationList.isEmpty()) {
                            if (stationList.get(0).getLatitude() != null && stationList.get(0).getLongitude() != null) {
                                float shopLat = Float.parseFloat(stationList.get(0).getLatitude());
                                float shopLng = Float.parseFloat(stationList.get(0).getLongitude());
                                shopLatLng = new LatLng(shopLat, shopLng);
                            }
                        }
                        float distanceShop = 0;
                        DistanceCalculation distanceCal = new DistanceCalculation();
                        if(shopLatLng !=null){
                            distanceShop = distanceCal.calculateDistance(getActivity(), currentLatLng, shopLatLng);
                        }

                        float distanceLimit = (float) 15;// km
                        if (distanceShop > distanceLimit) {
                            MessageDailog messageDailog = new MessageDailog(getActivity(), getString(R.string.cannot_update_location) + String.format("%.2f", distanceShop) + " km)");
                            messageDailog.show();
                            Resources res = getResources();
                            Configuration conf = res.getConfiguration();
                            Locale savedLocale = conf.locale;
                            conf.locale = new Locale("en");
                            res.updateConfiguration(conf, null); // second arg null means don't change
                            String str = res.getString(R.string.cannot_update_location);
                            conf.locale = savedLocale;
                            res.updateConfiguration(conf, null); // second arg null means don't change
                            new SaveBugLog().logBugByUser(getActivity(), "PosMenagement", "actionChoiceNoLocation", str + String.format("%.2f", distanceShop) + " km)");
                        } else {
                            // A point without a location always gets the direct-update
                            // confirmation showing the coordinates that will be sent.
                            String title = getResources().getString(R.string.are_you_sure_to_update_location) + "\n" + "Latlng(" + currentLat + "," + currentLng + ")";
                            showConfirmUpdateNoLocDialog(title, getResources().getString(R.string.update_location), getResources().getString(R.string.cancel_title));
                        }
                    } else {
                        String title_erroUpdate = getString(R.string.sorry_cannot_update_location);
                        showConfirmUpdateError(title_erroUpdate, getString(R.string.try_again), getString(R.string.close));
                        Resources res = getResources();
                        Configuration conf = res.getConfiguration();
                        Locale savedLocale = conf.locale;
                        conf.locale = new Locale("en");
                        res.updateConfiguration(conf, null); // second arg null means don't change
                        String str = res.getString(R.string.sorry_cannot_update_location);
                        conf.locale = savedLocale;
                        res.updateConfiguration(conf, null); // second arg null means don't change
                        new SaveBugLog().logBugByPhone(getActivity(), "PosMenagement", "actionChoiceNoLocation", str);
                    }
                }
                // Runs whether or not str was usable, so the action dialog closes after every tap
                // on this option.
                dialog_Action.dismiss();
            }
        });

        TextView textView_scanSim = (TextView) dialog_Action.findViewById(R.id.textView_scanSim);
        textView_scanSim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDailog messageDailog = new MessageDailog(getActivity(), message);
                messageDailog.show();
                Resources res = getResources();
                Configuration conf = res.getConfiguration();
                Locale savedLocale = conf.locale;
                conf.locale = new Locale("en");
                res.updateConfiguration(conf, null); // second arg null means don't change
                String str = res.getString(R.string.sale_point_no_location_pls_update);
                conf.locale = savedLocale;
                res.updateConfiguration(conf, null); // second arg null means don't change
                new SaveBugLog().logBugByUser(getActivity(), "PosMenagement", "actionChoiceNoLocation", str);
            }
        });

        TextView textView_changeSim4G = (TextView) dialog_Action.findViewById(R.id.textView_changeSim4G);
        textView_changeSim4G.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDailog messageDailog = new MessageDailog(getActivity(), message);
                messageDailog.show();
                Resources res = getResources();
                Configuration conf = res.getConfiguration();
                Locale savedLocale = conf.locale;
                conf.locale = new Locale("en");
                res.updateConfiguration(conf, null); // second arg null means don't change
                String str = res.getString(R.string.sale_point_no_location_pls_update);
                conf.locale = savedLocale;
                res.updateConfiguration(conf, null); // second arg null means don't change
                new SaveBugLog().logBugByUser(getActivity(), "PosMenagement", "actionChoiceNoLocation", str);
            }
        });
        dialog_Action.show();
    }

    /**
     * When no load is running, the tapped point becomes the new centre, with the same busy-flag
     * steps as the current-location button, and is passed to setUserLocation. Taps during a load
     * are ignored.
     */
    @Override
    public void onMapClick(LatLng arg0) {
        if (!onMapClick) {
            onMapClick = true;
            btn_current_location.setEnabled(false);
            enableActionBar = true;
            textView_search.setText(getResources().getString(R.string.search_title));
            currentLocationIcon = arg0;
            setUserLocation(arg0);
        }
    }

    /**
     * Builds the bounding box of the cluster's items and moves the camera to fit it with 50 pixels
     * of padding. For example, items at (21.0, 105.8) and (21.1, 105.7) give SW (21.0, 105.7) and
     * NE (21.1, 105.8). Returning true stops the ClusterManager's own handling.
     */
    @Override
    public boolean onClusterClick(Cluster<Pos> arg0) {
        double minLat = 0;
        double minLng = 0;
        double maxLat = 0;
        double maxLng = 0;
        for (Pos pos : arg0.getItems()) {
            double lat = pos.getPosition().latitude;
            double lng = pos.getPosition().longitude;
            // All four bounds still at zero means no item has been seen yet, so the first item
            // seeds the box.
            if ((minLat == 0 & minLng == 0 & maxLat == 0 & maxLng == 0)) {
                minLat = lat;
                minLng = lng;
                maxLat = lat;
                maxLng = lng;
            }
            if (lat > maxLat) {
                maxLat = lat;
            }
            if (lng > maxLng) {
                maxLng = lng;
            }
            if (lat < minLat) {
                minLat = lat;
            }
            if (lng < minLng) {
                minLng = lng;
            }
        }
        LatLng southwest = new LatLng(minLat, minLng);
        LatLng northeast = new LatLng(maxLat, maxLng);
        LatLngBounds bounds = new LatLngBounds(southwest, northeast);
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        return true;
    }

    /**
     * Builds the seven-field record, with isdn as "" when it is null, and opens the located-point
     * actions. Returning false leaves the click unconsumed, so the map's default marker behaviour
     * also runs.
     */
    @Override
    public boolean onClusterItemClick(Pos arg0) {
        String isdn ="";
        if(arg0.getIsdn()!=null){
            isdn = arg0.getIsdn();
        }
        String str = arg0.getStaffId()+";"+arg0.getLatitude()+";"+arg0.getLongitude()+";"+arg0.getStaffCode()+";"+arg0.getName()+";"+arg0.getStationCode()+";"+isdn;
        if (str != null) {
            actionChoice(str);
        }
        return false;
    }


    /**
     * Renders the clustered markers. A single point is a bold, uppercased name above a pin
     * coloured by status, drawn from a two-row table view. A cluster is a shared icon labelled
     * with its count. The views are built once and reused, so each render overwrites them before
     * makeIcon takes its snapshot.
     */
    private class CoffeeRenderer extends DefaultClusterRenderer<Pos> {
        private final IconGenerator mIconGenerator = new IconGenerator(getActivity().getApplicationContext());
        private final IconGenerator mClusterIconGenerator = new IconGenerator(getActivity().getApplicationContext());
        private final ImageView mImageView;
        private final TextView tvName;
        private final ImageView mClusterImageView;

        private CoffeeRenderer() {
            // The super constructor needs map and mClusterManager, so the renderer can only be
            // built after addMarkerStates has created the manager.
            super(getActivity().getApplicationContext(), map, mClusterManager);

            LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
            View multiProfile = inflater.inflate(R.layout.marker_custom_clusters, null);
            // The cluster icon comes from a separate IconGenerator, so cluster and single-point
            // renders never overwrite each other's views.
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = (ImageView) multiProfile.findViewById(R.id.markerImg);

            TableLayout tableLayout = new TableLayout(getActivity().getApplicationContext());
            TableLayout.LayoutParams tableParam = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.FILL_PARENT);
            tableLayout.setLayoutParams(tableParam);
            /*Create Table*/
            // add table row1
            final TableRow trHead1 = new TableRow(getActivity());
            trHead1.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.FILL_PARENT, 1f));
            tvName = new TextView(getActivity());
            tvName.setTypeface(null, Typeface.BOLD);
            tvName.setGravity(Gravity.CENTER_HORIZONTAL);
            trHead1.addView(tvName);

            final TableRow trHead2 = new TableRow(getActivity());
            trHead2.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.FILL_PARENT, 1f));
            mImageView = new ImageView(getActivity());
            trHead2.addView(mImageView);

            tableLayout.addView(trHead1);
            tableLayout.addView(trHead2);
            mIconGenerator.setContentView(tableLayout);
        }


        @Override
        protected void onBeforeClusterItemRendered(Pos item, MarkerOptions markerOptions) {
            // "GREEN", "GRAY" and "RED" are matched in any letter case; every other colour string
            // gives the yellow pin.
            String colorStatusPOS = item.getColor();
            String name = item.getName().toUpperCase();

            tvName.setText(name);
            if (colorStatusPOS.equalsIgnoreCase("GREEN")) {
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.marker_pos_green_1));
            } else if (colorStatusPOS.equalsIgnoreCase("GRAY")) {
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.marker_pos_gray_1));

            } else if (colorStatusPOS.equalsIgnoreCase("RED")) {
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.marker_pos_red_1));
            } else {
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.marker_pos_yellow_1));
            }
            // Pin size follows the screen height: above 2500 gives 140 px, 1501 to 2499 gives 110
            // px, and anything else gives 80 px. A 1920-pixel screen gets 110, while exactly 2500
            // or 1500 falls to 80.
            if (height > 2500) {
                mImageView.getLayoutParams().height = 140;
                mImageView.getLayoutParams().width = 140;

            } else if (height > 1500 && height < 2500) {
                mImageView.getLayoutParams().height = 110;
                mImageView.getLayoutParams().width = 110;

            } else {
                mImageView.getLayoutParams().height = 80;
                mImageView.getLayoutParams().width = 80;
            }
            // makeIcon snapshots the shared table view, so the name, image and size set above must
            // be in place before this call.
            Bitmap icon = mIconGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<Pos> cluster, MarkerOptions markerOptions) {
            mClusterImageView.setImageDrawable(getResources().getDrawable(R.drawable.active_icon));
            // The cluster's size is passed as the text, so a group of 25 points shows "25" on the
            // icon.
            Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        /**
         * Groups of 9 or fewer are drawn as separate pins.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Render as a cluster only from 10 items on.
            return cluster.getSize() >= 10;
        }
    }

    public void showMessage(String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }

    /**
     * With items, it creates a new ClusterManager, makes it the map's camera, marker and
     * info-window listener, routes cluster clicks back here, adds and clusters the items, and
     * closes the progress dialog. In every case it then draws the "here" marker at
     * currentLocationIcon, clears the busy flag and re-enables the location button. Replacing the
     * listeners means this class's onMarkerClick and onCameraChange stop receiving events.
     */
    public void addMarkerStates(List<Pos> listShowroomTemp) {
        try {
            if (!listShowroomTemp.isEmpty()) {
                mClusterManager = new ClusterManager<>(getActivity(), map);
                mClusterManager.setRenderer(new CoffeeRenderer());
                // The manager must see camera changes to re-cluster when the zoom changes, which
                // is why it replaces this fragment as listener.
                map.setOnCameraChangeListener(mClusterManager);
                map.setOnMarkerClickListener(mClusterManager);
                map.setOnInfoWindowClickListener(mClusterManager);
                mClusterManager.setOnClusterClickListener(this);
                mClusterManager.setOnClusterItemClickListener(this);
                mClusterManager.addItems(listShowroomTemp);
                mClusterManager.cluster();
                progressDialog.dismiss();
            }
            if (map != null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getLayoutInflater();
                LinearLayout ll = (LinearLayout) inflater.inflate(
                        R.layout.marker_here_custom, null, false);
                // Create marker
                ImageView ivMarker = (ImageView) ll.findViewById(R.id.markerImg);
                ivMarker.setImageResource(R.drawable.marker_here);
                ll.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                ll.layout(0, 0, ll.getMeasuredWidth(), ll.getMeasuredHeight());
                ll.setDrawingCacheEnabled(true);
                ll.buildDrawingCache();
                Bitmap bitmap = ll.getDrawingCache();
                // Drawn after clustering so that the user's position stays visible next to the
                // sale point markers.
                map.addMarker(new MarkerOptions().position(currentLocationIcon).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
            }
            btn_current_location.setEnabled(true);
            onMapClick = false;
        } catch (Exception e) {
            // On any failure the progress dialog is closed and the error is shown, but the busy
            // flag and button stay as they were.
            progressDialog.dismiss();
            showMessage("save log" + e.toString());
            new SaveBugLog().logBugByException(getActivity(), "PosMenagement", "addMarkerStates", e.toString());
        }
    }

    /**
     * Called on an "err.invalid.token" response. It sends the user to PIN entry when a stored PIN
     * decrypts to a non-empty value, or to login otherwise, and finishes the host activity either
     * way. A decryption error is logged and no screen opens.
     */
    public void checkTimeout() {
        try {
            AccountDB db = new AccountDB(getActivity());
            String pin = db.getPin();
            if (!pin.equals("")) {
                pin = PassTranformer.decrypt(pin);
            }
            if (!pin.equals("")) {
                Intent intent = new Intent(getActivity(), Pin.class);
                startActivity(intent);
                getActivity().finish();
            } else {
                Intent intent = new Intent(getActivity(), Login.class);
                startActivity(intent);
                getActivity().finish();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "PosMenagement", "checkTimeout", e.toString());
        }

    }

    /**
     * The positive label decides the action: a label equal to getString(R.string.request) runs the
     * approval path checkRequestUpdateLocation(province), and any other label runs the direct
     * updateLocation. An empty label hides its button. Callers must pass exactly the localized
     * request string for the approval path to run.
     */
    public void showConfirmUpdateDialog(String message, final String posistiveButtonText, String negativeText, final String province) {
        final Dialog dialog_ConfirmUpdate = new Dialog(getActivity());
        dialog_ConfirmUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_ConfirmUpdate.setCancelable(false);
        dialog_ConfirmUpdate.setContentView(R.layout.confirm_logout);
        dialog_ConfirmUpdate.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView_message = (TextView) dialog_ConfirmUpdate
                .findViewById(R.id.textView_message);
        textView_message.setText(message);

        Button btn_positive = (Button) dialog_ConfirmUpdate.findViewById(R.id.btn_exit);
        btn_positive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the web-service task shows its own progress dialog.
                dialog_ConfirmUpdate.dismiss();
                if (posistiveButtonText.equals(getString(R.string.request))) {
                    checkRequestUpdateLocation(province);
                } else {
                    updateLocation();
                }
            }
        });
        Button btn_nagative = (Button) dialog_ConfirmUpdate.findViewById(R.id.btn_no);
        btn_nagative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_ConfirmUpdate.dismiss();
            }
        });
        if (posistiveButtonText.equals("")) {
            btn_positive.setVisibility(View.GONE);
        } else {
            btn_positive.setText(posistiveButtonText);
        }
        if (negativeText.equals("")) {
            btn_nagative.setVisibility(View.GONE);
        } else {
            btn_nagative.setText(negativeText);
        }
        dialog_ConfirmUpdate.show();
    }

    /**
     * The no-location variant: the positive button always does a direct update and the negative
     * button is always shown.
     */
    public void showConfirmUpdateNoLocDialog(String message, String posistiveButtonText, String negativeText) {
        final Dialog dialog_ConfirmUpdate = new Dialog(getActivity());
        dialog_ConfirmUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_ConfirmUpdate.setCancelable(false);
        dialog_ConfirmUpdate.setContentView(R.layout.confirm_logout);
        dialog_ConfirmUpdate.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView_message = (TextView) dialog_ConfirmUpdate
                .findViewById(R.id.textView_message);
        textView_message.setText(message);

        Button btn_positive = (Button) dialog_ConfirmUpdate.findViewById(R.id.btn_exit);
        btn_positive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_ConfirmUpdate.dismiss();
                updateLocation();
            }
        });
        Button btn_nagative = (Button) dialog_ConfirmUpdate.findViewById(R.id.btn_no);
        btn_nagative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_ConfirmUpdate.dismiss();
            }
        });
        if (posistiveButtonText.equals("")) {
            btn_positive.setVisibility(View.GONE);
        } else {
            btn_positive.setText(posistiveButtonText);
        }
        btn_nagative.setText(negativeText);
        dialog_ConfirmUpdate.show();
    }

    /**
     * Uses the error layout and wires only the btn_negative view, labelled with negativeText.
     * Pressing it closes the dialog and asks for a new fix through getLocation, which also
     * subscribes to location updates again.
     */
    public void showConfirmUpdateError(String message, final String posistiveButtonText, String negativeText) {
        final Dialog dialog_ConfirmUpdate = new Dialog(getActivity());
        dialog_ConfirmUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_ConfirmUpdate.setCancelable(false);
        dialog_ConfirmUpdate.setContentView(R.layout.confirm_update_location_error);
        dialog_ConfirmUpdate.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView_message = (TextView) dialog_ConfirmUpdate
                .findViewById(R.id.textView_message);
        textView_message.setText(message);

        Button btn_positive = (Button) dialog_ConfirmUpdate.findViewById(R.id.btn_negative);
        btn_positive.setText(negativeText);
        btn_positive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_ConfirmUpdate.dismiss();
                mLastLocation = getLocation();
            }
        });
        dialog_ConfirmUpdate.show();
    }

    /**
     * Sends the current fix and the chosen staffId through CallWSAsynTaskUpdate case 1 and does
     * nothing without a fix. The parameter order matters: case 1 reads param[3] and param[4] as
     * latitude and longitude and param[5] as the sale point id.
     */
    public void updateLocation() {
        progressTitle = getResources().getString(R.string.updating_location);
        if (mLastLocation != null) {
            double lat = mLastLocation.getLatitude();
            double lng = mLastLocation.getLongitude();
            progressTitle = getResources().getString(R.string.updating_location);

            new PosManagement.CallWSAsynTaskUpdate().execute("1", username, token, String.valueOf(lat), String.valueOf(lng), staffId);
        }
    }

    /**
     * GPS is checked first, and the internet only when GPS is on, so a failing call shows at most
     * one dialog.
     */
    public boolean checkInternetLocation() {
        boolean result = false;
        if (location_Detection() == true) {
            if (internet_Detection() == true) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Reads the GPS provider state. When GPS is off, it shows a non-cancelable dialog whose setup
     * button opens the location settings and whose skip button closes and checks again, showing
     * the dialog again while GPS stays off. It returns false at once; the dialog does not block
     * the caller.
     */
    public boolean location_Detection() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!gps_enabled) {
            final Dialog dialog_Location_Detection = new Dialog(getActivity());
            dialog_Location_Detection.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_Location_Detection.setCancelable(false);
            dialog_Location_Detection.setContentView(R.layout.location_detect_dailog);
            dialog_Location_Detection.getWindow().setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog_Location_Detection
                    .findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_Location_Detection.dismiss();
                    Intent gpsOptionsIntent = new Intent(
                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(gpsOptionsIntent);
                }
            });
            Button btn_skip = (Button) dialog_Location_Detection
                    .findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_Location_Detection.dismiss();
                    location_Detection();
                }
            });
            dialog_Location_Detection.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when ConnectionDetector reports a connection. Otherwise it shows a dialog
     * whose retry button checks again and whose skip button ends the whole task stack through
     * finishAffinity. Any exception is logged and false is returned.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                final Dialog dialog_Internet_Detection = new Dialog(getActivity());
                dialog_Internet_Detection.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_Internet_Detection.setCancelable(false);
                dialog_Internet_Detection.setContentView(R.layout.internet_detect_dailog);
                dialog_Internet_Detection.getWindow().setLayout(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                Button btn_setup = (Button) dialog_Internet_Detection
                        .findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_Internet_Detection.dismiss();
                        internet_Detection();
                    }
                });
                Button btn_skip = (Button) dialog_Internet_Detection.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finishAffinity();
                    }
                });
                dialog_Internet_Detection.show();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the shared station-management menu with its QR code item hidden, since this screen
        // has no QR action.
        inflater.inflate(R.menu.station_management_action_bar, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem itemQrCode = menu.findItem(R.id.qrcode);
        itemQrCode.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Settings open only while enableActionBar is true, which rules them out in list mode and
        // after a search load.
        if (id == R.id.settings && enableActionBar) {
            settingsDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the stored radius as a radio choice: an empty value writes "1000" and checks 1 km,
     * "1000" and "3000" match their buttons, and any other value checks 5 km. Set saves the chosen
     * metres, updates radius and redraws around currentLocationIcon when one is known.
     */
    public void settingsDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_radius);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        /*set view*/
        Button btnSet = (Button) dialog.findViewById(R.id.btn_set);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        final RadioButton radio_1km = (RadioButton) dialog.findViewById(R.id.radio_1km);
        final RadioButton radio_3km = (RadioButton) dialog.findViewById(R.id.radio_3km);
        final RadioButton radio_5km = (RadioButton) dialog.findViewById(R.id.radio_5km);
        /*init value*/
        CustomRadiusSalePoint readRadius = new CustomRadiusSalePoint();
        String customRadius = readRadius.readFromFile(getActivity());
        if (customRadius.equals("")) {
            readRadius.writeToFile(getActivity(), "1000");
            radio_1km.setChecked(true);
        } else if (customRadius.equals("1000")) {
            radio_1km.setChecked(true);
        } else if (customRadius.equals("3000")) {
            radio_3km.setChecked(true);
        } else {
            radio_5km.setChecked(true);

        }
        btnSet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CustomRadiusSalePoint writeRadius = new CustomRadiusSalePoint();
                String customRadius = "1000";
                if (radio_1km.isChecked()) {
                    customRadius = "1000";
                } else if (radio_3km.isChecked()) {
                    customRadius = "3000";
                } else {
                    customRadius = "5000";
                }
                writeRadius.writeToFile(getActivity(), customRadius);
                // For example, choosing 3 km stores "3000", radius becomes 3000.0, and
                // setUserLocation redraws the circle and reloads the points in range.
                radius = Float.parseFloat(customRadius);
                if (currentLocationIcon != null) {
                    setUserLocation(currentLocationIcon);
                }
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs after a successful case-1 update. It writes tempLocation to the local row for staffId.
     * When updateSalePointLocation returns false and a no-location row was tapped, it inserts that
     * bean with status "1". Nothing happens without coordinates or with an empty staffId.
     */
    public void updateLocationLocalDB() {
        if (tempLocation != null && !staffId.equals("")) {
            PosDB posDB = new PosDB(getActivity());
            boolean check = posDB.updateSalePointLocation(staffId, tempLocation);
            if (!check) {
                if(tempSalePointObj!=null){
                    // The inserted coordinates come from mLastLocation at this moment, not from
                    // tempLocation.
                    tempSalePointObj.setLatitude(String.valueOf(mLastLocation.getLatitude()));
                    tempSalePointObj.setLongitude(String.valueOf(mLastLocation.getLongitude()));
                    tempSalePointObj.setStatus("1");
                    posDB.addPosNoLocation(tempSalePointObj);
                }
            }
        }
    }

    /**
     * Fetches the no-location list again with status "0" and the area of the first saved search;
     * the station code is sent as stored, with no uppercasing or role filtering. An empty
     * pos_search throws here, and the error is only logged.
     */
    public void updateListNoLocation() {
        try {
            List<PosNoLocationBean> listPos = new ArrayList<>();
            List<StationInfo> lstSearchData = SharedData.getInstance().pos_search;
            String status = lstSearchData.get(0).getStatus();
            String stationCode = lstSearchData.get(0).getStationCode();
            String province = lstSearchData.get(0).getProvince();
            String district = lstSearchData.get(0).getDistrict();
            mapView.onPause();
            listPos = new ArrayList<>();
            PosNoLocationBean element = new PosNoLocationBean();
            element.setId(1);
            element.setPos_name("");
            listPos.add(element);
            PosNoLocationHeaderListAdapter adapter = new PosNoLocationHeaderListAdapter(mActivity, R.layout.pos_no_location_header_list_adapter, listPos);
            list_pos_no_header_location.setAdapter(adapter);
            new CallWSAsyncTask().execute("2", username, token, level, "0", province, district, stationCode);
        } catch (Exception e) {
            new SaveBugLog().logBugByException(getActivity(), "PosManagement", "updateListNoLocation", e.toString());
        }
    }

    /*--------GoogleApiService--------*/
    public Location getLocation() {
        try {
            // Recreates the request and subscribes so that later fixes reach onLocationChanged. It
            // then returns the cached last known fix, which may be null, after the mock check. If
            // getLastLocation throws, for example when the client is not connected, the error is
            // logged and null is returned while mLastLocation keeps its old value.
            createLocationRequest();
            startLocationUpdates();
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            mLastLocation = location;
            if (mLastLocation != null) {
                checkMockLocation(mLastLocation);
            }
            return mLastLocation;
        } catch (Exception e) {
            new SaveBugLog().logBugByException(getActivity(), "PosManagement", "getLocation", e.toString());
            return null;
        }
    }

    /**
     * On API 18 and above, it asks the Location whether it came from a mock provider. On older
     * versions, any ALLOW_MOCK_LOCATION setting other than "0" counts as mock. When the fix is
     * mock, it shows a non-cancelable dialog whose only button ends the task stack, and logs the
     * event.
     */
    public void checkMockLocation(Location location) {
        if (location != null) {
            boolean isMock = false;
            if (Build.VERSION.SDK_INT >= 18) {
                isMock = location.isFromMockProvider();
            } else {
                isMock = !Settings.Secure.getString(
                        getActivity().getContentResolver(),
                        Settings.Secure.ALLOW_MOCK_LOCATION
                ).equals("0");
            }
            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);
            if (isMock) {
                final Dialog dailog_info_Map = new Dialog(getActivity());
                dailog_info_Map.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dailog_info_Map.setCancelable(false);
                dailog_info_Map.setContentView(R.layout.hack_gps_dailog);
                dailog_info_Map.getWindow().setLayout(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                Button btn_skip_maps_info = (Button) dailog_info_Map.findViewById(R.id.btn_skip);
                btn_skip_maps_info.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finishAffinity();
                    }
                });
                dailog_info_Map.show();
                new SaveBugLog().logBugByPhone(getActivity(), "PosManagement", "checkMockLocation", "hack location");
            }
        }
    }


    /**
     * The fragment receives the connection callbacks, and only the location API is added. The
     * client is built in onCreateView and connected in onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Delivers fused fixes to onLocationChanged. Any exception is logged, and updates are then
     * simply not started.
     */
    protected void startLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "PosManagement", "startLocationUpdates", e.toString());
        }
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // A fix is wanted every 20 seconds but accepted as often as every 5 seconds, at high
        // accuracy.
        mLocationRequest.setInterval(20000L);
        mLocationRequest.setFastestInterval(5000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Seeds mLastLocation, subscribes to updates, and on the first connection only draws the map
     * around the user.
     */
    @Override
    public void onConnected(Bundle bundle) {
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        startLocationUpdates();
        if (!isOnReady) {
            isOnReady = true;
            initializeMap();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each new fix replaces mLastLocation and goes through the mock check.
        mLastLocation = location;
        if (mLastLocation != null) {
            checkMockLocation(mLastLocation);
        }
    }

    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * Case 2 asks the server whether this sale point may request a location change. The province
     * travels inside the task, and on success onPostExecute calls requestUpdateLocation with it.
     */
    public void checkRequestUpdateLocation(String province) {
        progressTitle = getResources().getString(R.string.loading);
        progressTitle = getResources().getString(R.string.updating_location);
        new PosManagement.CallWSAsynTaskUpdate().execute("2", username, token, staffId, province);
    }

    /**
     * Case 3 sends the current fix, with latitude as x and longitude as y, along with the id and
     * the province. Nothing is sent without a fix.
     */
    public void requestUpdateLocation(String province) {
        progressTitle = getResources().getString(R.string.updating_location);
        if (mLastLocation != null) {
            double lat = mLastLocation.getLatitude();
            double lng = mLastLocation.getLongitude();
            progressTitle = getResources().getString(R.string.updating_location);
            new PosManagement.CallWSAsynTaskUpdate().execute("3", username, token, String.valueOf(lat), String.valueOf(lng), staffId, province);
        }
    }

    /*--------GoogleApiService--------*/


    /**
     * Background Async Task that sends location updates and update requests to the gateway web service
     */

    private class CallWSAsynTaskUpdate extends AsyncTask<String, Byte, Integer> {
        /**
         * One request object per task instance; an AsyncTask runs only once, so the parameters of
         * different calls never mix.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(mActivity);
        /**
         * Carries the province from case 2 in doInBackground to onPostExecute, where an empty
         * value stops the follow-up request.
         */
        private String tempProvice = "";

        @Override
        protected Integer doInBackground(String... param) {
            int errorCode = -1;
            // The case number is also the first parameter's layout key: case 1 takes lat, lng and
            // id; case 2 takes id and province; case 3 takes lat, lng, id and province.
            int svcase = Integer.parseInt(param[0]);
            try {
                switch (svcase) {
                    case 1://Update location
                        // Stores the coordinates on the outer fragment for updateLocationLocalDB.
                        // AsyncTask makes this write visible to onPostExecute on the UI thread.
                        LatLng tempLocation = new LatLng(Double.parseDouble(param[3]), Double.parseDouble(param[4]));
                        PosManagement.this.tempLocation = tempLocation;
                        req.addParam("username", param[1]);
                        req.addParam("token", param[2]);
                        req.addParam("latitude", param[3]);
                        req.addParam("longitude", param[4]);
                        req.addParam("staffId", param[5]);
                        // A readable summary of the parameters, passed to sendRequestWSLog1 along
                        // with the method and screen names.
                        String data = "username:" + param[1] + ",token:" + param[2] + ",latitude:" + param[3] + ",longitude:" + param[4] + ",staffId:" + param[5];
                        errorCode = req.sendRequestWSLog1(getActivity(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "updateLocationForPOS", "PosManagement", param[2], "updateLocation", data);
                        break;
                    case 2://Check Update location
                        req.addParam("staffCode", param[1]);
                        req.addParam("token", param[2]);
                        req.addParam("salePointId", param[3]);
                        tempProvice = param[4];
                        String data2 = "staffCode:" + param[1] + ",token:" + param[2] + ",salePointId:" + param[3];
                        errorCode = req.sendRequestWSLog1(getActivity(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "checkRequestUpdateLocation", "PosManagement", param[2], "updateLocation", data2);
                        break;
                    case 3://Request Update location
                        req.addParam("staffCode", param[1]);
                        req.addParam("token", param[2]);
                        req.addParam("x", param[3]);
                        req.addParam("y", param[4]);
                        req.addParam("salePointId", param[5]);
                        req.addParam("province", param[6]);
                        // The type is fixed to "SALE_POINT", so the same gateway method can tell
                        // sale points from other kinds of request.
                        req.addParam("type", "SALE_POINT");
                        String data3 = "staffCode:" + param[1] + ",token:" + param[2]+ ",x:" + param[3]+ ",y:" + param[4] + ",salePointId:" + param[5] + ",province:" + param[6] + ",type:SALE_POINT";
                        errorCode = req.sendRequestWSLog1(getActivity(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "requestUpdateLocation", "PosManagement", param[2], "updateLocation", data3);
                        break;
                    default:
                        break;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                new SaveBugLog().logBugByException(getActivity(), "PosMenagement", "checkTimeout", e1.toString());
                return 0;
            }
            // The product encodes the case for onPostExecute. For example, case 3 with errorCode 1
            // gives 3. A zero or negative errorCode, or an exception, gives a non-positive value
            // and the timeout message.
            return svcase * errorCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The title is always the updating-location text; progressTitle is not used by this
            // task.
            progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.updating_location));
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            super.onPostExecute(responseCode);
            progressDialog.dismiss();

            try {
                // Success requires both the gateway code and the service code to be "0".
                // "err.invalid.token" sends the user back to PIN entry or login, and any other
                // code shows the server message mapped by GetServiceString.
                if (responseCode > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    GetServiceString getMessage = new GetServiceString();
                    String message = getMessage.getMessage(getActivity(), messageCode);
                    switch (responseCode) {
                        case 1://Update location
                            /*check timeout*/
                            if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                                progressDialog.dismiss();
                                // The local table is updated first, so a later reload shows the
                                // new position. In list mode the no-location list is fetched
                                // again, since the point should leave it.
                                updateLocationLocalDB();
                                MessageDailog messageDailog = new MessageDailog(getActivity(), "Location has been updated, well done");
                                if(!isDisplayMap){
                                    updateListNoLocation();
                                }
                                messageDailog.show();
                            } else {
                                progressDialog.dismiss();
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    MessageDailog messageDailog = new MessageDailog(getActivity(), message);
                                    messageDailog.show();
                                }
                            }
                            break;
                        case 2://Check Update location
                            /*check timeout*/
                            if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                                progressDialog.dismiss();
                                // An empty province stops the flow with "system busy" rather than
                                // sending a request without an area.
                                if (!tempProvice.isEmpty()) {
                                    requestUpdateLocation(tempProvice);
                                } else {
                                    showMessage(getString(R.string.system_busy));
                                }
                            } else {
                                progressDialog.dismiss();
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    MessageDailog messageDailog = new MessageDailog(getActivity(), message);
                                    messageDailog.show();
                                }
                            }
                            break;
                        case 3://Request Update location
                            /*check timeout*/
                            if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                                progressDialog.dismiss();
                                MessageDailog messageDailog = new MessageDailog(getActivity(), getString(R.string.request_update_success));
                                messageDailog.show();
                            } else {
                                progressDialog.dismiss();
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    MessageDailog messageDailog = new MessageDailog(getActivity(), message);
                                    messageDailog.show();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    progressDialog.dismiss();
                    showMessage(getResources().getString(R.string.request_timeout));
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                showMessage(e.toString());
                new SaveBugLog().logBugByException(getActivity(), "PosManagement", "onPostExecute", e.toString());
            }
        }
    }

    /**
     * Background Async Task that loads the sale points without location from the gateway web service
     */
    private class CallWSAsyncTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(mActivity);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The title comes from progressTitle, which the caller set before starting the task.
            progressDialog = ProgressDialog.show(getActivity(), "", progressTitle);
            progressDialog.setCancelable(false);
        }

        @Override
        protected Integer doInBackground(String... param) {
            // Only case 2 exists. Its parameters are username, token, level, status, province,
            // district and stationCode, and "7" is added as the type. An exception leaves the
            // result at 0, which onPostExecute reports as a timeout.
            int result = 0;
            int errorCode;
            int svcase = Integer.parseInt(param[0]);
            switch (svcase) {
                case 2://get list of no location sale point
                    try {
                        req.addParam("username", param[1]);
                        req.addParam("token", param[2]);
                        req.addParam("level", param[3]);
                        req.addParam("status", param[4]);
                        req.addParam("province", param[5]);
                        req.addParam("district", param[6]);
                        req.addParam("stationCode", param[7]);
                        req.addParam("type", "7");

                        String data2 = "username:" + param[1] + ",token:" + param[2] + ",level:" + param[3] + ",status:1,province:" + param[4] + ",district:" + param[5] + ",stationCode:,type: 7";
                        errorCode = req.sendRequestWSLog1(getActivity(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfSalePointByUser", "PosManagement", param[2], "setSearchData", data2);
                        result = svcase * errorCode;
                    } catch (Exception e) {
                        e.printStackTrace();
                        new SaveBugLog().logBugByException(getActivity(), "PosManagement", "doInBackground", e.toString());
                    }
                    break;
                default:
                    errorCode = -1;
                    result = svcase * errorCode;
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            String logData = "";
            super.onPostExecute(responseCode);
            progressDialog.dismiss();
            try {
                // Parses the response's JSON and fills the list with one bean per "salePoint"
                // entry, numbered from 1. An empty array leaves the previous list and adapter as
                // they were, while a null or empty payload shows "no data found". An error code
                // clears the list before reporting.
                if (responseCode > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    GetServiceString getMessage = new GetServiceString();
                    String message = getMessage.getMessage(getActivity(), messageCode);
                    switch (responseCode) {
                        case 2: //get list of no location sale point
                            /*check timeout*/
                            if(errorCodeGW != null && errorCode != null && errorCodeGW.equals("0") && errorCode.equals("0")){
                                try{
                                    String jSONData = req.getJSONDATA();
                                    logData = "jSONData"+jSONData;
                                    if (jSONData != null && !jSONData.equals("")) {
                                        // The gateway returns the JSON with quotes escaped as
                                        // entities, so {&quot;salePoint&quot;:[...]} becomes
                                        // {"salePoint":[...]} before parsing.
                                        jSONData = jSONData.replaceAll("&quot;", "\"");
                                        JSONObject jsonObj = new JSONObject(jSONData);
                                        JSONArray jsonArr = jsonObj.getJSONArray("salePoint");
                                        if (jsonArr.length() > 0) {
                                            // listNoLocation and the adapter list are filled in
                                            // the same loop and order, so a tap position in the
                                            // list indexes the matching bean.
                                            listNoLocation = new ArrayList<>();
                                            List<PosNoLocationBean> listPos = new ArrayList<>();
                                            PosNoLocationBean posTemp;
                                            for (int i = 0; i < jsonArr.length(); i++) {
                                                JSONObject jObj = jsonArr.getJSONObject(i);
                                                posTemp = new PosNoLocationBean();
                                                String staffCode = String.valueOf(jObj.getString("staffCode"));
                                                posTemp.setId(i + 1);
                                                posTemp.setPos_name(staffCode);
                                                posTemp.setStaffId(String.valueOf(jObj.getString("staffId")));
                                                posTemp.setName(jObj.getString("name"));
                                                posTemp.setStationCode(jObj.getString("stationCode"));
                                                posTemp.setColor(jObj.getString("color"));
                                                posTemp.setDistrict(jObj.getString("district"));
                                                posTemp.setProvince(jObj.getString("province"));
                                                posTemp.setStaffCode(jObj.getString("staffCode"));
                                                // numPerchase arrives as a string. A non-numeric
                                                // value throws, and the inner catch shows the error
                                                // while the list keeps its old content.
                                                int numVisit = Integer.parseInt(jObj.getString("numPerchase"));
                                                posTemp.setNum_visit(numVisit);
                                                listPos.add(posTemp);
                                                listNoLocation.add(posTemp);
                                            }
                                            PosNoLocationListAdapter adapter = new PosNoLocationListAdapter(mActivity, R.layout.pos_no_location_header_list_adapter, listPos);
                                            list_pos_no_location.setAdapter(adapter);
                                            progressDialog.dismiss();
                                        }
                                    } else {
                                        new MessageDailog(mActivity, getString(R.string.no_data_found)).show();
                                        progressDialog.dismiss();
                                    }
                                }catch (Exception e){
                                    progressDialog.dismiss();
                                    showMessage(e.toString());
                                    Log.e("error: ", e.toString());
                                }
                            } else {
                                progressDialog.dismiss();
                                PosNoLocationListAdapter adapter = new PosNoLocationListAdapter(mActivity, R.layout.pos_no_location_header_list_adapter, new ArrayList<PosNoLocationBean>());
                                list_pos_no_location.setAdapter(adapter);
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    showMessage(message);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    progressDialog.dismiss();
                    showMessage(getResources().getString(R.string.request_timeout));
                }
            } catch (Exception e) {
                // An exception here is only logged; logData adds the raw JSON to help trace a
                // parse failure.
                new SaveBugLog().logBugByException(getActivity(), "PosManagement", "onPostExecute", e.toString()+logData);
            }
        }
    }

    /**
     * Background Async Task that loads sale points from the local database
     */
    private class LoadDataAsyncTask extends AsyncTask<String, Byte, Integer> {

        public LoadDataAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            // Show Progress Bar Dialog
            super.onPreExecute();
            // A non-cancelable progress dialog blocks input until onPostExecute closes it.
            progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.getting_sale_point_data));
            progressDialog.setCancelable(false);
        }

        @Override
        protected Integer doInBackground(String... param) {
            int result = 0;
            // Case 1 filters the cached table by distance from the given point through
            // calculateSalePoint. Case 2 picks a single criterion in order: the sale point code,
            // then the uppercased station code, then province and district.
            int tabcase = Integer.parseInt(param[0]);
            DistanceCalculation distCal = new DistanceCalculation();
            try {
                switch (tabcase) {
                    case 1: // sale points around the given location
                        LatLng latLng = new LatLng(Float.parseFloat(param[1]), Float.parseFloat(param[2]));
                        listSalePoint = new ArrayList<>();
                        // Covers the case where the onCreateView thread has not filled the cache
                        // yet.
                        if (allSalePoint.isEmpty()) {
                            allSalePoint = new ArrayList<>();
                            PosDB posDB = new PosDB(getActivity());
                            allSalePoint = posDB.getAllSalePoint();
                        }
                        listSalePoint = distCal.calculateSalePoint(getActivity(), latLng, allSalePoint);
                        result = 1;
                        break;
                    case 2: // search by sale point, station or area
                        String stationCode = param[1];
                        String province = param[2];
                        String district = param[3];
                        String salePoint = param[4];
                        listSalePoint = new ArrayList<>();
                        PosDB posDb = new PosDB(getActivity());
                        if (!salePoint.equals("")) {
                            listSalePoint = posDb.getAllSalePointBySalePoint(salePoint);
                        } else if (!stationCode.equals("")) {
                            listSalePoint = posDb.getAllSalePointByStationCode(stationCode.toUpperCase());
                        } else {
                            // stationCode is always empty on this branch, so only province and
                            // district narrow the query.
                            listSalePoint = posDb.getSalePointBy(province, district, stationCode);
                        }
                        // The settings menu is disabled after a search, because the radius only
                        // applies to location-based loads.
                        enableActionBar = false;
                        result = 2;
                        break;
                    default:
                        break;
                }
            } catch (final Exception exx) {
                // Toasts must be shown on the UI thread. The result stays 0, which onPostExecute's
                // switch does not handle, so no markers are drawn.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(exx.getMessage());
                    }
                });
                exx.printStackTrace();
                new SaveBugLog().logBugByException(getActivity(), "PosManagement", "doInBackground", exx.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            progressDialog.dismiss();
            try {
                super.onPostExecute(result);
                switch (result) {
                    case 1: // sale points around the given location
                        // When nothing is in range, a message is shown, and the busy flag and
                        // location button are reset here because addMarkerStates will not run.
                        if (!listSalePoint.isEmpty()) {
                            addMarkerStates(listSalePoint);
                        } else {
                            progressDialog.dismiss();
                            showMessage(getResources().getString(R.string.no_sale_point_around_user));
                            btn_current_location.setEnabled(true);
                            onMapClick = false;
                        }
                        break;
                    case 2:  // search by sale point, station or area
                        if (!listSalePoint.isEmpty()) {
                            // The camera moves to the first result at zoom 8 before clustering, so
                            // the search results are in view.
                            float myZoom = 8;
                            LatLng cur = new LatLng(Float.parseFloat(listSalePoint.get(0).getLatitude()), Float.parseFloat(listSalePoint.get(0).getLongitude()));
                            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(cur, myZoom);
                            map.moveCamera(center);
                            addMarkerStates(listSalePoint);
                        } else {
                            progressDialog.dismiss();
                            showMessage(getResources().getString(R.string.no_station_around_user));
                        }
                        break;
                }
            } catch (Exception e) {
                Log.e("error: ", e.toString());
                new SaveBugLog().logBugByException(getActivity(), "PosManagement", "updateListNoLocation", e.toString());
            }
        }
    }

}
