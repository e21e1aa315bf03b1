/*
 * Shows stations on a map, either those returned for the device's position or a tapped point, or
 * those matching a search made on another screen, and prompts the user to synchronize station
 * data. onCreateView reads the stored radius, sets up the map and a location client, and loads
 * every station on a background thread. When the client first connects, onConnected calls
 * initializeMap, which draws a position marker and radius circle and can start CallWSAsynTask in
 * mode 1. Map taps and the radius dialog redraw through setUserLocation, and onResume replays a
 * pending search in mode 2. The flags onMapClick, isOnDailog, isOnDailogSync and isOnReady are
 * shared across these paths and keep actions from overlapping or repeating.
 */
package com.alnerix.mStation.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Station;
import com.alnerix.mStation.database.StationDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.subActivities.StationDetail;
import com.alnerix.mStation.subActivities.StationManagementSearch;
import com.alnerix.mStation.utility.CheckSyncronizeChangeWriteFile;
import com.alnerix.mStation.utility.CheckSyncronizeWriteFile;
import com.alnerix.mStation.utility.CustomRadius;
import com.alnerix.mStation.utility.DailySyncronizeWriteFile;
import com.alnerix.mStation.utility.DistanceCalculation;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.SyncronizeWriteFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for map taps, camera moves, location-client connection events, location
 * updates and cluster clicks, so each of these callbacks below runs on this fragment's state.
 */
public class StationManagement extends Fragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        GoogleMap.OnCameraChangeListener, ClusterManager.OnClusterClickListener<Station>,
        ClusterManager.OnClusterItemClickListener<Station>
{
    /**
     * Used by internet_Detection, and isInternetPresent holds the result of its most recent check.
     */
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    /**
     * Result of the latest CallWSAsynTask run. doInBackground replaces it with a new list rather
     * than appending, and onPostExecute reads it after the background work ends.
     */
    List<Station> listStaion;
    private MapView mapView;
    private GoogleMap map;
    public Activity act;
    private ProgressDialog progressDialog;
    private LinearLayout linear_search;
    private ImageView btn_current_location;
    private TextView textView_search;

    /**
     * Centre of the last drawn position marker, either the device location or a tapped point.
     * settingsDialog redraws around it after the radius changes, and it stays null until one of
     * those happens.
     */
    private LatLng currentLocationIcon;

    /**
     * Screen height in pixels, read once in onCreateView, which CoffeeRenderer uses to choose the
     * pin size.
     */
    private int height;

    /**
     * Circle radius in meters. It comes from the CustomRadius file, defaults to 1000, and the
     * settings dialog sets it to 1000, 3000 or 5000.
     */
    private float radius;
    /**
     * Shared by the location and internet dialogs so that only one of them is shown at a time; the
     * dialog buttons clear it.
     */
    boolean isOnDailog = false;

    /**
     * Controls whether the settings menu item opens the radius dialog. A search result in mode 2
     * sets it to false, and a map tap sets it back to true.
     */
    private boolean enableActionBar = true;
    /**
     * Busy flag that is true while a nearby-station query is running. While it is set, map taps
     * are ignored, and the points that re-enable the location button clear it.
     */
    private boolean onMapClick = false;

    private ClusterManager<Station> mClusterManager;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private Location mLastLocation;
    private LocationManager locationManager;
    Location myLocation;
    private LatLng markerLatlng;

    /**
     * Set once the user accepts the first-time or change sync dialog, after which syncStation does
     * nothing for this fragment instance.
     */
    boolean isStartSync = false;
    /**
     * Makes onResume call syncStation only on the first resume of this instance.
     */
    boolean isOnDailogSync = false;

    /**
     * Makes initializeMap run only from the first onConnected, so later reconnects after onStop
     * and onStart do not redraw the map.
     */
    boolean isOnReady = false;

    /**
     * Cache of every station. It is filled by the thread in onCreateView, or by mode 1 if it is
     * still empty then, and cleared in onDestroy.
     */
    List<Station> allStation = new ArrayList<Station>();

    /**
     * Inflates the layout, loads the radius, wires the search bar and location button, builds the
     * map only when Play services reports SUCCESS, and starts the station preload. On any other
     * status, map and mGoogleApiClient stay null, and later lifecycle calls check for this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.station_management, container, false);

        cd = new ConnectionDetector(getActivity());
        setHasOptionsMenu(true);
        act = getActivity();

        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;

        CustomRadius customeRadius = new CustomRadius();
        // The stored text must parse as a float. An empty file is replaced with the 1000 meter
        // default, so radius is 1000 on first run.
        String distanceRadius = customeRadius.readFromFile(getActivity());

        if (distanceRadius.equals("")) {
            customeRadius.writeToFile(getActivity(), "1000");
            radius = Float.parseFloat("1000");
        } else {
            radius = Float.parseFloat(distanceRadius);
        }

        linear_search = (LinearLayout) rootView.findViewById(R.id.linear_search);

        // The search screen leaves its results in SharedData, and setSearchData replays them when
        // this fragment resumes.
        linear_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), StationManagementSearch.class);
                startActivity(i);
            }
        });

        textView_search = (TextView) rootView.findViewById(R.id.textView_search);

        // Prepares the map classes such as BitmapDescriptorFactory and CameraUpdateFactory before
        // use. A failure is only logged, and the code continues.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            Log.e("Address Map", "Could not initialize google play", e);
        }

        // SERVICE_MISSING and SERVICE_VERSION_UPDATE_REQUIRED get named toasts. Any other status
        // shows its raw integer code.
        int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        switch (resp) {
            case ConnectionResult.SUCCESS:
                mapView = (MapView) rootView.findViewById(R.id.map);
                // The MapView must receive savedInstanceState here, and its lifecycle is forwarded
                // from onResume, onPause, onDestroy and onLowMemory below.
                mapView.onCreate(savedInstanceState);

                if (mapView != null) {
                    map = mapView.getMap();

                    // Disable MyLocation Button
                    map.getUiSettings().setMyLocationButtonEnabled(false);

                    map.setMyLocationEnabled(true);

                    // start run google api client
                    buildGoogleApiClient();
                    createLocationRequest();

                    // The camera listener is this fragment's empty onCameraChange until
                    // addMarkerStates hands it to the cluster manager.
                    map.setOnMapClickListener(this);
                    map.setOnCameraChangeListener(this);
                }
                break;
            case ConnectionResult.SERVICE_MISSING:
                Toast.makeText(getActivity(), "SERVICE MISSING", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Toast.makeText(getActivity(), "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(getActivity(), String.valueOf(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity())), Toast.LENGTH_SHORT).show();
                break;
        }

        btn_current_location = (ImageView) rootView.findViewById(R.id.btn_current_location);
        btn_current_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled and map taps are ignored until addMarkerStates, or the
                // empty-result or failure branch of CallWSAsynTask, clears onMapClick again.
                btn_current_location.setEnabled(false);
                onMapClick = true;

                initializeMap();
            }
        });

        // The thread replaces the allStation reference when getAllStation returns. If mode 1 runs
        // before that, it sees an empty list and loads the stations itself.
        if (allStation.isEmpty()) {
            Thread getData = new Thread() {
                @Override
                public void run() {
                    StationDB db = new StationDB(getActivity());
                    allStation = db.getAllStation();
                }
            };
            getData.start();
        }
        return rootView;
    }

    /**
     * Resumes the map, records values in SharedData, and sets a white action-bar title. It offers
     * sync once per instance and replays a pending search only when both the location and internet
     * checks pass.
     */
    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }

        SharedData.getInstance().savedBack = true;
        SharedData.getInstance().position = 3;
        getActivity().getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.station_management_title) + "</font>"));

        // start sync when first time , sync change ,sync success
        if (!isOnDailogSync) {
            syncStation();
            isOnDailogSync = true;
        }

        // checkInternetLocation can show a connectivity dialog and return false at once. In that
        // case no search is replayed on this resume.
        if (checkInternetLocation()) {
            setSearchData();
        }

        super.onResume();
    }

    /**
     * Clears the shared search state so that a new instance of this fragment does not replay an
     * old search, and drops the station cache.
     */
    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        SharedData.getInstance().station_search.clear();
        SharedData.getInstance().station_search_text = "";
        SharedData.getInstance().keepSearch = null;

        allStation.clear();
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
     * Picks at most one prompt. If no sync date is saved, it shows the first-time dialog.
     * Otherwise, if the change file is empty, it shows the change dialog. Otherwise, from 10:00
     * onward, it shows the daily dialog the first time on a new day. For example, timeNow "09:40"
     * gives hour 9 and no prompt. "14:05" on a day different from the stored one stores today and
     * prompts, so a second resume that day does not prompt.
     */
    public void syncStation() {
        DailySyncronizeWriteFile dailyWriteFile = new DailySyncronizeWriteFile();
        CheckSyncronizeChangeWriteFile isChangeWriteFile = new CheckSyncronizeChangeWriteFile();
        GetDateTime.getDate();
        String log = "";
        if (!isStartSync) {
            SyncronizeWriteFile writeFile = new SyncronizeWriteFile();
            CheckSyncronizeWriteFile isSyncSuccess = new CheckSyncronizeWriteFile();

            String syncDate = writeFile.readFromFile(getActivity());
            isSyncSuccess.readFromFile(getActivity());
            String changeSync = isChangeWriteFile.readFromFile(getActivity());

            String user_name = "";
            // The first profile's name personalises the first-time message, and the name stays
            // empty when no profile exists.
            ProfileDB profileDB = new ProfileDB(getActivity());
            if (!profileDB.getAllProfileLst().isEmpty()) {
                Profile profile = (Profile) profileDB.getAllProfileLst().get(0);
                user_name = profile.getName();
            }
            if (syncDate.equals("")) {
                showSyncDialog(getString(R.string.dear) + " " + user_name + "\n" + getString(R.string.confirm_sync_first_time), getString(R.string.sync), "");
                // Records today's day number as the daily marker so that the daily prompt does not
                // also fire on the same day as the first sync.
                String dayNumber = GetDateTime.getNumberDay();
                dailyWriteFile.writeToFile(getActivity(), dayNumber);
            } else {
                if (changeSync.equals("")) {
                    showSyncDialog(getString(R.string.confirm_sync_change), getString(R.string.sync), "");
                    // Writes "sync_success" when the dialog is shown, not when the sync completes.
                    isSyncSuccess.writeToFile(getActivity(), "sync_success");
                } else {
                    try {
                        String dailySync = dailyWriteFile.readFromFile(getActivity());
                        log = "dailySync = " + dailySync;
                        String update = getString(R.string.confirm_sync_update);

                        String timeNow = GetDateTime.getTime();
                        log += " timeNow = " + timeNow;

                        if (timeNow != null && !timeNow.isEmpty()) {
                            // The hour is the text before the first ":", so "07:15" gives 7. A
                            // parse failure goes to the catch block below.
                            String indexOfHour = timeNow.split(":")[0];
                            int hour = Integer.parseInt(indexOfHour);

                            if (hour >= 10) {
                                log += " hour = " + hour;
                                String currentDay = GetDateTime.getNumberDay();

                                if (!currentDay.equals(dailySync)) {
                                    log += " currentDay = " + currentDay;
                                    dailyWriteFile.writeToFile(getActivity(), currentDay);
                                    showDailySyncDialog(update, getString(R.string.sync), getString(R.string.No));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("error: ", ex.toString());
                        // The log string collects the values read so far (daily marker, time,
                        // hour, day), so the saved bug entry shows how far the check got.
                        new SaveBugLog().logBugByException(getActivity(), "StationMangement", "syncStation", ex.toString() + log);
                    }
                }
            }
        }
    }

    /**
     * Shows a non-cancelable dialog whose second button is hidden, so its only exit is the confirm
     * button. Confirming works only when the location and internet checks pass. It then sets
     * isStartSync and opens Synchronize with status FIRST_TIME.
     */
    public void showSyncDialog(String message, String yes, String no) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        TextView txt = (TextView) dialog.findViewById(R.id.textView_message);
        txt.setText(message);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        // Hidden before its text is set, so the no argument has no visible effect here.
        btn_no.setVisibility(View.GONE);
        btn_exit.setText(yes);
        btn_no.setText(no);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInternetLocation()) {
                    isStartSync = true;
                    dialog.dismiss();
                    Intent i = new Intent(getActivity(), Synchronize.class);
                    i.putExtra("SYNC_ACTION", "SYNC_STATION");
                    i.putExtra("SYNC_STATUS", "FIRST_TIME");
                    startActivity(i);
                }
            }
        });

        dialog.show();

    }


    /**
     * Like showSyncDialog, but it shows both buttons and starts Synchronize with an empty status.
     * It does not set isStartSync. If the connectivity check fails, the dialog stays open under
     * the check's own prompt.
     */
    public void showDailySyncDialog(String message, String yes, String no) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        TextView txt = (TextView) dialog.findViewById(R.id.textView_message);
        txt.setText(message);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_exit.setText(yes);
        btn_no.setText(no);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInternetLocation()) {
                    Intent i = new Intent(getActivity(), Synchronize.class);
                    i.putExtra("SYNC_ACTION", "SYNC_STATION");
                    i.putExtra("SYNC_STATUS", "");
                    startActivity(i);
                    dialog.dismiss();
                }
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Replays the shared search only when its text differs from the label shown, so resuming with
     * the same search already displayed does not query again. The query uses the first result's
     * station code, province and district, and mode 2 uses the code when present, otherwise the
     * province and district.
     */
    public void setSearchData() {
        List<Station> stationSearch = SharedData.getInstance().station_search;
        if (stationSearch != null && !stationSearch.isEmpty()) {
            String searchText = SharedData.getInstance().station_search_text;
            if (!searchText.equals(textView_search.getText().toString())) {
                textView_search.setText(searchText);
                // Removes the old markers and circle before the search result is drawn.
                map.clear();
                (new CallWSAsynTask()).execute("2", stationSearch.get(0).getStationCode(), stationSearch.get(0).getProvince(), stationSearch.get(0).getDistrict());
            }
        }
    }

    /**
     * Draws the stations through a new ClusterManager on each call, and routes the map's camera,
     * marker and info-window callbacks to it. Both callers pass only non-empty lists, so the
     * progress dialog is dismissed on the normal path. It then re-enables the location button and
     * clears the busy flag.
     */
    public void addMarkerStates(List<Station> listStation) {

        try {
            if (!listStation.isEmpty()) {
                // Must be assigned before CoffeeRenderer is built, because the renderer's
                // constructor passes mClusterManager to its superclass.
                mClusterManager = new ClusterManager<Station>(getActivity(), map);

                mClusterManager.setRenderer(new CoffeeRenderer());
                map.setOnCameraChangeListener(mClusterManager);
                map.setOnMarkerClickListener(mClusterManager);
                map.setOnInfoWindowClickListener(mClusterManager);

                mClusterManager.setOnClusterClickListener(this);
                mClusterManager.setOnClusterItemClickListener(this);

                mClusterManager.addItems(listStation);
                // Forces the first clustering pass. Later passes follow camera changes through the
                // listener set just above.
                mClusterManager.cluster();

                progressDialog.dismiss();
            }
            btn_current_location.setEnabled(true);
            onMapClick = false;

        } catch (Exception ex) {
            progressDialog.dismiss();
            showMessage(ex.toString());
        }
    }

    /**
     * Zooms to the smallest box holding every station in the cluster, with 50 px padding. For
     * example, items at (10,20) and (12,18) seed north=south=10 and east=west=20. The second item
     * then raises north to 12 and lowers west to 18, giving southwest (10,18) and northeast
     * (12,20). Returning false lets the cluster manager continue its own handling.
     */
    @Override
    public boolean onClusterClick(Cluster<Station> stateCluster) {
        double east = 0, west = 0, north = 0, south = 0;

        for (Station state : stateCluster.getItems()) {
            double lat = state.getPosition().latitude;
            double lng = state.getPosition().longitude;

            // seed the bounds with the first item
            if (east == 0 && west == 0 && south == 0 && north == 0) {
                east = west = lng;
                north = south = lat;
            }

            if (lat > north)
                north = lat;
            if (lng > east)
                east = lng;

            if (lat < south)
                south = lat;
            if (lng < west)
                west = lng;
        }
        LatLng southwest = new LatLng(south, west);
        LatLng northeast = new LatLng(north, east);
        LatLngBounds bounds = new LatLngBounds(southwest, northeast);
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        return false;
    }

    /**
     * Treats the marker title as a station code and opens StationDetail for a non-empty code.
     * Returning true consumes the click.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        String stationCode = marker.getTitle();
        if (stationCode != null && !stationCode.equals("")) {
            Intent intent = new Intent(getActivity(), StationDetail.class);
            intent.putExtra("stationCode", stationCode);
            startActivity(intent);
        }
        return true;
    }

    /**
     * Needs a last known location. It clears the map, draws the position marker and a circle of
     * radius meters around it, and animates to zoom 8. It queries nearby stations only when
     * db.checkStationEmpty() returns true. Without a location it only logs.
     */
    public void initializeMap() {
        if (mLastLocation != null) {
            LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            currentLocationIcon = latLng;

            map.clear();

            LinearLayout view;
            LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();

            view = (LinearLayout) inflater.inflate(R.layout.marker_here_custom, null, false);
            ImageView mImageView = ((ImageView) view.findViewById(R.id.markerImg));
            mImageView.setImageResource(R.drawable.marker_here);
            // An UNSPECIFIED measure lets the unattached view take its natural size, and layout
            // must follow before the drawing cache holds any pixels to turn into the marker
            // bitmap.
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap returnedBitmap = view.getDrawingCache();

            if (map != null) {
                map.addMarker(new MarkerOptions().position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(returnedBitmap)));

                // The my-location layer is switched on while drawing and switched off again below,
                // so it ends up off.
                map.setMyLocationEnabled(true);

                //set bounds for circle
                CircleOptions circle = new CircleOptions().center(new LatLng(latLng.latitude, latLng.longitude)).radius(radius);//In meters

                // The zoom stays at 8 whatever the radius, so the circle is not used to fit the
                // camera.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), 8.0F);
                map.animateCamera(cameraUpdate);

                Circle cir = map.addCircle(circle);
                // An alpha of 60 out of 255 is about 24% opacity, which gives a light blue fill,
                // and the zero stroke width removes the outline.
                cir.setFillColor(Color.argb(60, 171, 186, 255));
                cir.setStrokeWidth(0);
                map.setMyLocationEnabled(false);

                StationDB db = new StationDB(getActivity());
                if (db.checkStationEmpty()) {
                    (new CallWSAsynTask()).execute("1", String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
                }
            }
        } else {
            Log.e("StationManagement", "Cannot get current location");
        }
    }

    /**
     * Draws the same position marker and circle as initializeMap, but it does not move the camera
     * and it runs the mode 1 query without checking the station table. Map taps and a radius
     * change use it.
     */
    public void setUserLocation(LatLng latLng) {
        map.clear();
        LinearLayout view;
        LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();

        view = (LinearLayout) inflater.inflate(R.layout.marker_here_custom, null, false);
        ImageView mImageView = ((ImageView) view.findViewById(R.id.markerImg));
        mImageView.setImageResource(R.drawable.marker_here);
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap returnedBitmap = view.getDrawingCache();

        LatLng mLatLng = new LatLng(latLng.latitude, latLng.longitude);

        if (map != null) {
            map.addMarker(new MarkerOptions().position(mLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(returnedBitmap)));

            map.setMyLocationEnabled(true);
            //set bounds for circle
            CircleOptions circle = new CircleOptions().center(new LatLng(mLatLng.latitude, mLatLng.longitude)).radius(radius);//In meters

            Circle cir = map.addCircle(circle);
            cir.setFillColor(Color.argb(60, 171, 186, 255));
            cir.setStrokeWidth(0);
            map.setMyLocationEnabled(false);

            (new CallWSAsynTask()).execute("1", String.valueOf(mLatLng.latitude), String.valueOf(mLatLng.longitude));
        }
    }

    /**
     * Opens StationDetail for a station that is drawn on its own. Returning false leaves the
     * cluster manager's default handling in place.
     */
    @Override
    public boolean onClusterItemClick(Station station) {
        String stationCode = station.getStationCode();
        if (stationCode != null && !stationCode.equals("")) {
            Intent intent = new Intent(getActivity(), StationDetail.class);
            intent.putExtra("stationCode", stationCode);
            startActivity(intent);
        }
        return false;
    }

    /**
     * Draws station markers (colored pin with station code) and cluster icons (using IconGenerator).
     */
    private class CoffeeRenderer extends DefaultClusterRenderer<Station> {
        /**
         * One generator renders single stations from the row built below, with a pin image and the
         * code text. The other renders clusters from the marker_custom_clusters layout. Each keeps
         * its views and reuses them for every icon.
         */
        private final IconGenerator mIconGenerator = new IconGenerator(getActivity().getApplicationContext());
        private final IconGenerator mClusterIconGenerator = new IconGenerator(getActivity().getApplicationContext());
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        private final TextView tvName;

        /**
         * Builds the views once. The render callbacks then change their image and text before each
         * makeIcon call takes a bitmap snapshot.
         */
        private CoffeeRenderer() {
            super(getActivity().getApplicationContext(), map, mClusterManager);
            View multiProfile = getActivity().getLayoutInflater().inflate(R.layout.marker_custom_clusters, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = (ImageView) multiProfile.findViewById(R.id.markerImg);

            TableLayout table = new TableLayout(getActivity().getApplicationContext());
            table.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

            TableRow row = new TableRow(getActivity());
            row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1));

            mImageView = new ImageView(getActivity());

            row.addView(mImageView);

            tvName = new TextView(getActivity());
            tvName.setTypeface(null, Typeface.BOLD);
            tvName.setGravity(Gravity.CENTER);

            row.addView(tvName);

            table.addView(row);

            mIconGenerator.setContentView(table);
        }

        /**
         * Shows the station code, picks a pin by color with GREEN and GRAY matched
         * case-insensitively and anything else red, and sizes the pin by screen height. For
         * example, height 1920 falls between 1500 and 2500 exclusive and gets 80 px. Above 2500
         * gives 110 px, and anything else gives 50 px.
         */
        @Override
        protected void onBeforeClusterItemRendered(Station station, MarkerOptions markerOptions) {
            String mTitle = station.getStationCode();
            String mColor = station.getColor();
            tvName.setText(mTitle);

            if (mColor.equalsIgnoreCase("GREEN")) {
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.marker_pos_green));
            } else if (mColor.equalsIgnoreCase("GRAY")) {
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.marker_pos_gray));
            } else {
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.marker_pos_red));
            }

            // scale the marker pin to the screen height
            if(height > 2500){
                mImageView.getLayoutParams().height = 110;
                mImageView.getLayoutParams().width = 110;
            }else if(height > 1500 && height < 2500){
                mImageView.getLayoutParams().height = 80;
                mImageView.getLayoutParams().width = 80;
            }else{
                mImageView.getLayoutParams().height = 50;
                mImageView.getLayoutParams().width = 50;
            }

            // Renders the shared row into a new bitmap now, so each marker keeps its own code and
            // color even though the views are reused.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon()));
        }

        /**
         * Sets the cluster image and draws the cluster's item count as the icon text.
         */
        @Override
        protected void onBeforeClusterRendered(Cluster<Station> cluster, MarkerOptions markerOptions) {
            mClusterImageView.setImageDrawable(getResources().getDrawable(R.drawable.active_icon));

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
        }

        /**
         * Groups of 10 or more stations become one cluster icon, and smaller groups are drawn as
         * separate pins.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            return cluster.getSize() >= 10;

        }
    }

    /**
     * Registered on the map in onCreateView and does nothing. addMarkerStates later hands camera
     * events to the cluster manager instead.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * params[0] selects the mode. "1" takes latitude and longitude strings. "2" takes station
     * code, province and district. The result is the mode on success and 0 after an exception, and
     * for 0 onPostExecute only closes the progress dialog and re-enables the button.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        /**
         * Shows a modal, non-cancelable progress dialog stored in the shared field. Each branch of
         * onPostExecute, and addMarkerStates, closes it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.getting_data_progress_title));
            progressDialog.setCancelable(false);
        }

        /**
         * Runs off the UI thread. The only shared state it writes is listStaion, in both modes,
         * allStation in mode 1 and enableActionBar in mode 2. An exception in either case leaves
         * the result at 0, and any flag other than 1 or 2 also returns 0.
         */
        @Override
        protected Integer doInBackground(String... params) {
            int call_flag = Integer.parseInt(params[0]);
            int notify_result = 0;
            DistanceCalculation disCal = new DistanceCalculation();

            switch (call_flag) {

                // stations near the given position
                case 1:

                    try {
                        // The coordinates are parsed back from the strings passed in and narrowed
                        // to float before the distance calculation.
                        float latitude = Float.parseFloat(params[1]);
                        float longitude = Float.parseFloat(params[2]);
                        LatLng latLng = new LatLng(latitude, longitude);

                        listStaion = new ArrayList<Station>();
                        if (allStation.isEmpty()) {
                            StationDB db = new StationDB(getActivity());
                            allStation.clear();
                            allStation = db.getAllStation();
                        }
                        // DistanceCalculation receives the query position and the full station
                        // list, and its result becomes the list that is drawn.
                        listStaion = disCal.calculate(getActivity(), latLng, allStation);
                        notify_result = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // search by station code, or by province and district
                case 2:

                    try {

                        String stationCode = params[1];
                        String province = params[2];
                        String district = params[3];

                        listStaion = new ArrayList<Station>();

                        StationDB db = new StationDB(getActivity());

                        if (stationCode != null && !stationCode.equals("")) {

                            // The code is upper-cased before lookup, so a lower-case search still
                            // matches stored upper-case codes.
                            listStaion = db.getStationByStationCode(stationCode.toUpperCase());

                        } else {
                            listStaion = db.searchStation(province, district);
                        }

                        // Disables the radius dialog while a search result is displayed, because
                        // radius changes redraw around a position rather than the search.
                        enableActionBar = false;

                        notify_result = 2;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
            return notify_result;
        }

        /**
         * Mode 1 draws the nearby stations, or shows a toast and frees the location button when
         * none are found. Mode 2 moves the camera to the first match at zoom 8 before drawing, or
         * shows a toast when nothing matches. Result 0 only closes the dialog and frees the
         * button.
         */
        @Override
        protected void onPostExecute(Integer result) {
            try {
                super.onPostExecute(result);
                switch (result) {
                    case 1:

                        if (!listStaion.isEmpty()) {
                            addMarkerStates(listStaion);
                        } else {
                            progressDialog.dismiss();
                            showMessage(getResources().getString(R.string.no_station_around_user));
                            btn_current_location.setEnabled(true);
                            onMapClick = false;
                        }
                        break;

                    case 2:

                        if (!listStaion.isEmpty()) {
                            // Station coordinates are stored as strings, so they are parsed here,
                            // and text that does not parse goes to the catch below.
                            float latitude = Float.parseFloat(listStaion.get(0).getLatitude());
                            float longitude = Float.parseFloat(listStaion.get(0).getLongitude());

                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 8.0F);
                            map.moveCamera(cameraUpdate);

                            addMarkerStates(listStaion);
                        } else {
                            progressDialog.dismiss();
                            showMessage(getResources().getString(R.string.no_station_around_user));
                        }
                        break;

                    default:
                        progressDialog.dismiss();
                        btn_current_location.setEnabled(true);
                        onMapClick = false;
                        break;
                }

            } catch (Exception ex) {
                progressDialog.dismiss();
                Log.e("error: ", ex.toString());
            }
        }
    }

    /**
     * Shows a short toast, which is used for empty results and drawing errors.
     */
    public void showMessage(String result) {
        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ignores taps while a query is running. Otherwise it marks the fragment busy, resets the
     * search label to its default title, and redraws around the tapped point. Because the label
     * changed, a later onResume with the same shared search text will replay that search.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (!onMapClick) {
            onMapClick = true;
            btn_current_location.setEnabled(false);
            textView_search.setText(getResources().getString(R.string.search_title));
            currentLocationIcon = latLng;
            setUserLocation(latLng);
            enableActionBar = true;
        }
    }

    /**
     * The && operator checks location first, so the internet check and its dialog run only after
     * GPS is on.
     */
    public boolean checkInternetLocation() {
        return location_Detection() && internet_Detection();
    }

    /**
     * Checks only the GPS provider and treats an exception as disabled. When GPS is off, it shows
     * a prompt and returns false at once without waiting for the user. The skip button re-runs the
     * check, which shows the prompt again if GPS is still off.
     */
    public boolean location_Detection() {
        LocationManager locationManager = (LocationManager)
                getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean GpsStatus = false;
        try {
            GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (GpsStatus) {
            return true;
        } else {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);

            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    location_Detection();
                }
            });

            // When another connectivity dialog is already showing, this one is built but not
            // shown.
            if (!isOnDailog) {
                dialog.show();
                isOnDailog = true;
            }

            return false;
        }
    }

    /**
     * Returns true only when ConnectionDetector reports a connection. Otherwise it shows a prompt
     * whose retry button re-checks. Its skip button closes this activity and the ones below it in
     * the task through finishAffinity. An exception is logged and gives false.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);

                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        dialog.dismiss();
                        internet_Detection();
                    }
                });

                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        getActivity().finishAffinity();
                    }
                });

                if (!isOnDailog) {
                    dialog.show();
                    isOnDailog = true;
                }
                return false;
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }

        return false;
    }

    /**
     * Inflates the shared action-bar menu and hides its qrcode item on this screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.station_management_action_bar, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem qrCode = menu.findItem(R.id.qrcode);
        qrCode.setVisible(false);
    }

    /**
     * The settings item opens the radius dialog only while enableActionBar is true, and every item
     * still goes on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case R.id.settings:
                if (enableActionBar) {
                    settingsDialog();
                }
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pre-selects the stored radius. An empty file is reset to 1000, and any stored value other
     * than 1000 or 3000 selects 5 km. Set saves the choice, updates radius, and redraws and
     * re-queries around the last position. Cancel changes nothing.
     */
    public void settingsDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_radius);
        dialog.getWindow().setLayout(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        final Button btn_set = (Button) dialog.findViewById(R.id.btn_set);
        Button btn_cancle = (Button) dialog.findViewById(R.id.btn_cancel);

        final RadioButton radio_1km = (RadioButton) dialog.findViewById(R.id.radio_1km);
        final RadioButton radio_3km = (RadioButton) dialog.findViewById(R.id.radio_3km);
        final RadioButton radio_5km = (RadioButton) dialog.findViewById(R.id.radio_5km);

        CustomRadius customeRadius = new CustomRadius();
        String readFile = customeRadius.readFromFile(getActivity());

        if (readFile.equals("")) {
            customeRadius.writeToFile(getActivity(), "1000");
            radio_1km.setChecked(true);
        } else {
            if (readFile.equals("1000")) {
                radio_1km.setChecked(true);
            } else if (readFile.equals("3000")) {
                radio_3km.setChecked(true);
            } else {
                radio_5km.setChecked(true);
            }
        }

        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomRadius customeRadius = new CustomRadius();
                String customRadius = "";
                if (radio_1km.isChecked()) {
                    customRadius = "1000";
                } else if (radio_3km.isChecked()) {
                    customRadius = "3000";
                } else {
                    customRadius = "5000";
                }
                customeRadius.writeToFile(getActivity(), customRadius);

                radius = Float.parseFloat(customRadius);
                // no position to redraw until a location is known or the map was tapped
                if (currentLocationIcon != null) {
                    setUserLocation(currentLocationIcon);
                }

                dialog.dismiss();
            }
        });

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();


    }

    /**
     * Builds a fresh request, starts updates, reads the last location and checks it for mocking.
     * Any exception returns null instead of a location.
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

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * On API 18 and above it asks the location itself whether it came from a mock provider. Below
     * that, it treats any ALLOW_MOCK_LOCATION setting other than "0" as mocked. A mocked result
     * shows a dialog whose only button closes the app's task and records the event through
     * SaveBugLog.
     */
    public void checkMockLocation(Location location) {
        if (location != null) {
            boolean isMock = false;
            if (Build.VERSION.SDK_INT >= 18) {
                isMock = location.isFromMockProvider();
            } else {
                isMock = !Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            }
            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);

            if (isMock) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.hack_gps_dailog);
                dialog.getWindow().setLayout(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);

                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finishAffinity();
                    }
                });

                dialog.show();
                new SaveBugLog().logBugForHackLocation(getActivity(), "StationManagement", "checkMockLocation", "hack location");
            }
        }
    }

    /**
     * Connects the location client built in onCreateView when Play services was available. onStop
     * disconnects it, so location updates stop while the fragment is not visible.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Forwards the pause to the MapView after the fragment's own pause.
     */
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
    public void onConnectionFailed(ConnectionResult cr) {
    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }

    /**
     * Registers this fragment for connection callbacks and failures, and adds only the location
     * API.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Sends updates to onLocationChanged using the current mLocationRequest. A failure, such as
     * calling before the client connects, is only logged.
     */
    protected void startLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
    }

    /**
     * Asks for high-accuracy fixes about every 20 seconds, and accepts them as often as every 5
     * seconds when they are available sooner.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(20000L);
        mLocationRequest.setFastestInterval(5000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    /**
     * Reads the last known location before starting updates, so the first initializeMap can draw
     * without waiting for a fix. Later reconnects only refresh the location and updates.
     */
    @Override
    public void onConnected(Bundle arg0) {
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);
        startLocationUpdates();

        if(!isOnReady){
            isOnReady = true;
            initializeMap();
        }
    }

    /**
     * Only stores the newest location and checks it for mocking. The map changes on the next
     * button press or redraw, not here.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        if (mLastLocation != null) {
            checkMockLocation(mLastLocation);
        }
    }

    /**
     * Stops updates to this listener when a client exists.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }
}
