/*
 * Shows field agents on a Google map around the user's position and lets staff act on them: care
 * visits, image upload, detail view, information update, location correction, warnings and
 * recruiting. Play services location keeps mLastLocation current. On the first connection,
 * initializeMap centres the map, setUserLocation draws the search centre with a circle of the
 * stored radius, and loadAgentLocation sends a role-filtered web-service call through
 * CallWSAsynTask. onPostExecute passes the returned list to setAgentLocation, which draws markers
 * whose titles carry a semicolon-joined agent record, and tapping a marker parses that record in
 * actionChoice. The onMapClick flag and the disabled location button stop a second search from
 * starting until the current one finishes or fails.
 */
package com.alnerix.mStation.agentManagement;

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
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.UpdateInformation.UpdateInformationActivity;
import com.alnerix.mStation.Utils.Utils;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.agentManagement.WarningAgent.AgentWarningPaper;
import com.alnerix.mStation.agentManagement.WarningAgent.AgentWarningTransaction;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Pos;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.reportRecruitAgent.ReportRecuitAgent;
import com.alnerix.mStation.subActivities.UploadImage;
import com.alnerix.mStation.utility.CustomRadiusSalePoint;
import com.alnerix.mStation.utility.DebugLog;
import com.alnerix.mStation.utility.DistanceCalculation;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for map clicks, marker clicks, camera changes, Play services connection
 * callbacks and fused location updates, so every callback reads and writes the same fields below.
 */
public class AgentManagement extends Fragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraChangeListener {

    private MapView mapView;
    private GoogleMap map;
    /**
     * Search radius in meters, used both for the drawn circle and as the distance request
     * parameter. setUserLocation and the settings dialog refresh it from the stored setting, and
     * it stays 0 until one of them runs.
     */
    private float radius;
    /**
     * Centre of the current search: the GPS fix taken in initializeMap or the point the user
     * tapped in onMapClick. The settings dialog, the warning actions and the recruit action all
     * read it, and it stays null until one of those paths sets it.
     */
    private LatLng currentLocationIcon; // Marker user in pos address
    private ClusterManager<Pos> mClusterManager;

    /**
     * Replaced each time a CallWSAsynTask starts and dismissed when a task completes.
     */
    private ProgressDialog progressDialog;
    public Activity act;

    ConnectionDetector cd;    // detect Internet connect
    Boolean isInternetPresent = false;      // detect Internet connect

    //Location Estimation
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Latest fused location, set on connect, by getLocation and by every update, and null until
     * the first fix arrives. The distance checks in actionChoice and the position updates read it.
     */
    private Location mLastLocation;

    private LinearLayout linear_search;
    private ImageView btn_current_location, btn_current_warning;
    private TextView textView_search;

    /**
     * Set to true when a search starts, and reset to false by setAgentLocation or by the empty,
     * error and timeout branches of onPostExecute.
     */
    private boolean onMapClick = false;  // disable button when click map until load finish

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates the layout and wires the search bar. The map is set up only when Play services
        // report SUCCESS; otherwise mapView and map stay null, which is why the lifecycle methods
        // check mapView for null.
        View rootView = inflater.inflate(R.layout.agent_management, container, false);
        cd = new ConnectionDetector(getActivity());
        setHasOptionsMenu(true);
        textView_search = (TextView) rootView.findViewById(R.id.textView_search);
        linear_search = (LinearLayout) rootView.findViewById(R.id.linear_search);

        linear_search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Opens the search screen. Its results come back through SharedData and are drawn
                // by searchData when this fragment resumes.
                Intent i = new Intent(getActivity(), AgentSearch.class);
                startActivity(i);
            }
        });

        // MapsInitializer has to run before BitmapDescriptorFactory and CameraUpdateFactory are
        // used. A failure is logged and setup continues.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            Log.e("Address Map", "Could not initialize google play", e);
            new SaveBugLog().logBugByException(getActivity(), "PosMenagement", "onCreateView", e.toString());
        }

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        switch (status) {
            case ConnectionResult.SUCCESS:
                mapView = (MapView) rootView.findViewById(R.id.map);
                // MapView needs its host's lifecycle calls forwarded, starting with onCreate here;
                // onResume, onPause, onDestroy and onLowMemory below forward the rest.
                mapView.onCreate(savedInstanceState);
                // Gets to GoogleMap from the MapView and does initialization stuff

                if (mapView != null) {

                    map = mapView.getMap();
                    // The built-in my-location button is hidden because btn_current_location
                    // provides the re-centre action. The API client and location request are
                    // created here, and the client connects in onStart.
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    map.setMyLocationEnabled(true);
                    buildGoogleApiClient();
                    createLocationRequest();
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
                // Any other availability status is shown to the user as its raw numeric code.
                Toast.makeText(getActivity(), String.valueOf(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity())), Toast.LENGTH_SHORT).show();
        }

        // find location button (re load)
        btn_current_location = (ImageView) rootView.findViewById(R.id.btn_current_location);
        btn_current_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Blocks map taps while this reload runs and restores the default search title,
                // replacing any query text left by an earlier search.
                onMapClick = true;
                textView_search.setText(getResources().getString(R.string.search_title));
                initializeMap();
            }
        });


        // find warning action button
        btn_current_warning = (ImageView) rootView.findViewById(R.id.btn_warning_location);
        btn_current_warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opens the warning and recruit menu, which works from the current search centre
                // rather than from a tapped marker.
                actionChoiceWaring();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        // Runs each time the fragment comes back, for example after the search screen closes, so a
        // stored search result is redrawn on return.
        if (mapView != null) mapView.onResume();
        SharedData.getInstance().position = 5;
        SharedData.getInstance().savedBack=true;

        // set title name
        getActivity().getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.agent_management_title) + "</font>"));

        // search data
        searchData();

        super.onResume();
    }

    /**
     * Draws the agent list that the search screen left in SharedData and puts its query text in
     * the search bar; a null or empty list leaves the map untouched. With a known fix the user
     * marker is drawn first, because setUserLocation clears the map. Without a fix the map is
     * cleared so that only the search results remain.
     */
    private void searchData() {
        List<AgentLocationBo> listAgentLocation = SharedData.getInstance().listAgentLocationSearch;

        if (listAgentLocation!=null && !listAgentLocation.isEmpty()) {
            String content = SharedData.getInstance().agentLocationSearchText;
            textView_search.setText(content);

            if(mLastLocation != null) {
                setUserLocation(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                setAgentLocation(listAgentLocation);
            } else {
                if (map != null) {
                    map.clear();
                    setAgentLocation(listAgentLocation);
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        if (mapView != null) mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (mapView != null) mapView.onLowMemory();
        super.onLowMemory();
    }

    /**
     * Centres the map on the last fix at zoom 14. setUserLocation then redraws the marker and
     * circle, and loadAgentLocation requests agents around that point. With no fix yet it asks the
     * user to change location accuracy and sends no request. The location button is hidden here
     * and shown again by setAgentLocation.
     */
    public void initializeMap() {
        // hide find location button
        btn_current_location.setVisibility(View.GONE);

        try {
            Location geoResult = mLastLocation;
            if (geoResult != null) {
                double latitude = geoResult.getLatitude();
                double longitude = geoResult.getLongitude();

                LatLng position = new LatLng(latitude, longitude);
                // Stores the fix as the search centre, so the settings dialog and the warning
                // actions reuse this point.
                currentLocationIcon = position;
                map.clear();
                if (map != null) {

                    // load area address user
                    CircleOptions circleOptions = new CircleOptions()
                            .center(new LatLng(position.latitude, position.longitude))   //set center
                            .radius(radius);   //set radius in meters

                    // Zoom 14 matches the zoom that setAgentLocation uses when it frames the last
                    // agent marker.
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(position.latitude, position.longitude), 14);
                    map.animateCamera(center);

                    Circle circle = map.addCircle(circleOptions);
                    circle.setFillColor(Color.argb(60, 171, 186, 255));
                    circle.setStrokeWidth(0);

                    // Order matters here: setUserLocation refreshes radius from the stored setting
                    // before loadAgentLocation sends it as the distance parameter.
                    setUserLocation(currentLocationIcon);
                    loadAgentLocation();
                }
            } else {
                new MessageDailog(getActivity(), getString(R.string.change_location_accuracy)).show();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "AgentManagement", "initializeMap", e.toString());
        }
    }

    // set Marker user position
    public void setUserLocation(LatLng locationLatLng) {
        // Clears every marker and circle first, so callers that also want agent markers must draw
        // them after this call.
        map.clear();
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // The marker icon comes from an inflated layout that is never attached to a window. It is
        // measured with UNSPECIFIED specs, laid out at its own measured size and rendered through
        // the drawing cache into a bitmap the map can use.
        LinearLayout markerLayout = (LinearLayout) layoutInflater.inflate(R.layout
                .marker_here_custom, null, false);

        ImageView markerImg = (ImageView) markerLayout.findViewById(R.id.markerImg);
        markerImg.setImageResource(R.drawable.marker_here);

        markerLayout.measure(View.MeasureSpec.makeMeasureSpec
                (0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(),
                markerLayout.getMeasuredHeight());

        markerLayout.setDrawingCacheEnabled(true);
        markerLayout.buildDrawingCache();

        Bitmap bitmap = markerLayout.getDrawingCache();

        LatLng currentLocation = new LatLng(locationLatLng.latitude, locationLatLng.longitude);
        if (map != null) {

            // Put point marker into map.
            map.addMarker(new MarkerOptions().position(currentLocation)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));

            map.setMyLocationEnabled(true);
            CustomRadiusSalePoint crs = new CustomRadiusSalePoint();
            // Reads the saved radius in meters. An empty result is replaced by the default 1000,
            // which is also written back so later reads and the settings dialog see the same
            // value.
            String resultRadius = crs.readFromFile(getActivity());

            if (resultRadius.equals("")) {
                crs.writeToFile(getActivity(), "1000");
                radius = Float.parseFloat("1000");
            } else {
                // A stored value such as 3000 parses to 3000.0 meters; a non-numeric value makes
                // Float.parseFloat throw to the caller.
                float currentRadius = Float.parseFloat(resultRadius);
                radius = currentRadius;
            }

            //Instantiating CircleOptions to draw a circle around the marker
            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(currentLocation.latitude, currentLocation.longitude))   //set center
                    .radius(radius);   //set radius in meters

            // A fill alpha of 60 out of 255 makes the area roughly a quarter opaque, and a stroke
            // width of 0 removes the outline.
            Circle circle = map.addCircle(circleOptions);
            circle.setFillColor(Color.argb(60, 171, 186, 255));
            circle.setStrokeWidth(0);

            map.setMyLocationEnabled(false);
        }
    }

    // request agent locations around the current position
    public void loadAgentLocation() {

        // Builds the getAgentLocation request from the first stored profile and the current search
        // centre. When no profile is stored, no request is sent.
        ProfileDB db = new ProfileDB(getActivity());

        if (!db.getAllProfileLst().isEmpty()) {
            String user = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            String token = db.getAllProfileLst().get(0).getToken();
            // Latitude goes into x and longitude into y, the same way setAgentLocation reads agent
            // coordinates back.
            String locationX = String.valueOf(currentLocationIcon.latitude);
            String locationY = String.valueOf(currentLocationIcon.longitude);
            String distance = String.valueOf(radius);
            String provice = db.getAllProfileLst().get(0).getProvince();
            String district = db.getAllProfileLst().get(0).getDistrict();

            // check user role to send request
            int userRole = checkUserRole();

            // The role decides how far the search is narrowed. Role 1 sends no province or
            // district, role 2 sends the province only, and role 3 sends the province plus a
            // district key made by joining province and district, so province P1 and district D2
            // give P1D2. Any other role sends no request.
            switch (userRole) {
                case 1:
                    // Task parameters are positional: action code, user, token, x, y, distance,
                    // province, district. doInBackground leaves out empty province and district
                    // values.
                    new CallWSAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", user, token, locationX, locationY, distance, "", "");
                    break;
                case 2:
                    new CallWSAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", user, token, locationX, locationY, distance, provice, "");
                    break;
                case 3:
                    new CallWSAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", user, token, locationX, locationY, distance, provice, provice + district);
                    break;
            }
        }
    }

    // check user role. global Admin, channel Province, channel District
    public int checkUserRole() {
        // Reads the shop type of the first stored profile as an integer and returns 0 when no
        // profile exists. A non-numeric shop type makes Integer.parseInt throw
        // NumberFormatException to the caller.
        int role = 0;
        ProfileDB db = new ProfileDB(getActivity());

        if (!db.getAllProfileLst().isEmpty()) {
            role = Integer.parseInt(db.getAllProfileLst().get(0).getShopType());
        }
        return role;
    }


    /**
     * Moves the camera onto the tapped marker. For agent markers, whose title holds the semicolon
     * record built in setAgentLocation, it then opens the action dialog; the user marker has no
     * title and gets no dialog. Returning true tells the map the click is handled, so the default
     * info-window behaviour does not run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        double zoomLevel = 18;
        if (zoomLevel < radius) {
            zoomLevel = radius;
        }

        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), (float) zoomLevel);
        map.moveCamera(center);
        String title = marker.getTitle();
        if (title != null) {
            actionChoice(title);
        }
        return true;
    }

    /**
     * Uses the tapped point as the new search centre. The flag and the disabled button reject
     * further taps and reloads until the response is handled, so this path runs one search at a
     * time.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (!onMapClick) {
            onMapClick = true;
            btn_current_location.setEnabled(false);

            textView_search.setText(getResources().getString(R.string.search_title));
            // use the clicked point as the search center
            currentLocationIcon = latLng;
            setUserLocation(currentLocationIcon);

            loadAgentLocation();
        }
    }

    public void showMessage(String msg){
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

// internet Detect and location setting

    public boolean checkInternetLocation(){
        // Checks location first, and when GPS is off the internet check is never reached, so at
        // most one of the two dialogs is shown.
        if (!location_Detection()) return false;
        if (!internet_Detection()) return false;
        return true;
    }

    // location detection Dailog
    public boolean location_Detection() {
        // Returns true when the GPS provider is enabled. Otherwise it shows a non-cancelable
        // dialog and returns false at once, without waiting for the user. A provider lookup that
        // throws counts as disabled.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!gps_enabled) {
            final Dialog dialog = new Dialog(getActivity());

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            Button btn_yes = (Button) dialog.findViewById(R.id.btn_setup);
            Button btn_no = (Button) dialog.findViewById(R.id.btn_skip);

            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent gpsOptionsIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Opens the system location settings; the result is not read back here.
                    startActivity(gpsOptionsIntent);
                }
            });

            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Skip runs the check again, so the dialog reappears for as long as GPS stays
                    // off.
                    location_Detection();
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    // internet detection Dailog
    public boolean internet_Detection() {
        try {
            // Returns true only when ConnectionDetector reports a connection. The dialog path and
            // any exception both return false.
            isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                final Dialog dialog = new Dialog(getActivity());

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                Button btn_yes = (Button) dialog.findViewById(R.id.btn_setup);
                Button btn_no = (Button) dialog.findViewById(R.id.btn_skip);

                btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Retry runs the check again, which shows a new dialog if the device is
                        // still offline.
                        internet_Detection();
                    }
                });

                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining closes this activity and every activity below it in the same
                        // task.
                        getActivity().finishAffinity();
                    }
                });
                dialog.show();
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return false;
    }

    // Action bar radius
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the station management menu and hides the QR code item after inflation, leaving
        // the settings item that opens the radius dialog.
        inflater.inflate(R.menu.station_management_action_bar, menu);
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.qrcode).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens the radius dialog; the event still falls through to the
        // superclass handler.
        if (item.getItemId() == R.id.settings) {
            settingsDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the user choose 1, 3 or 5 km. The choice is stored in meters and, when a search centre
     * exists, the map is redrawn and agents are reloaded with the new radius.
     */
    public void settingsDialog() {
        final Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_radius);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        Button btn_set = (Button) dialog.findViewById(R.id.btn_set);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);

        final RadioButton radio_1km = (RadioButton) dialog.findViewById(R.id.radio_1km);
        final RadioButton radio_3km = (RadioButton) dialog.findViewById(R.id.radio_3km);
        final RadioButton radio_5km = (RadioButton) dialog.findViewById(R.id.radio_5km);

        // read from file
        CustomRadiusSalePoint crs = new CustomRadiusSalePoint();
        String resultRadius = crs.readFromFile(getActivity());
        // Preselects the stored value. An empty setting is initialised to 1000, and any value
        // other than 1000 or 3000 selects the 5 km option.
        if (resultRadius.equals("")) {
            crs.writeToFile(getActivity(), "1000");
            radio_1km.setChecked(true);
        } else {
            if (resultRadius.equals("1000"))
                radio_1km.setChecked(true);
            else if (resultRadius.equals("3000"))
                radio_3km.setChecked(true);
            else radio_5km.setChecked(true);
        }

        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomRadiusSalePoint crs = new CustomRadiusSalePoint();
                String radius;
                // When neither 1 km nor 3 km is checked the value falls back to 5000, so a value
                // is always stored.
                if (radio_1km.isChecked()) {
                    radius = "1000";
                } else {
                    if (radio_3km.isChecked()) {
                        radius = "3000";
                    } else {
                        radius = "5000";
                    }
                }
                // write radius to Custom Sale point file
                crs.writeToFile(getActivity(), radius);

                // reset radius = setting-radius
                float currentRadius = Float.parseFloat(radius);
                // Assigns the outer field explicitly because the local variable radius shadows it
                // inside this listener.
                AgentManagement.this.radius = currentRadius;

                // Without a search centre the new radius is only used at the next search.
                // setUserLocation re-reads the file just written, so the field and the file agree.
                if (currentLocationIcon != null) {
                    setUserLocation(currentLocationIcon);
                    loadAgentLocation();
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

// Location Estimation

    public Location getLocation() {
        // Recreates the request, starts updates and returns the fused last known location after
        // checking it for a mock origin. Any exception is logged and null is returned.
        try {
            createLocationRequest();
            startLocationUpdates();

            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                checkMockLocation(mLastLocation);
            }
            return mLastLocation;
        } catch (Exception e) {
            new SaveBugLog().logBugByException(getActivity(), "PosManagement", "getLocation", e.toString());
        }

        return null;
    }

    /**
     * On API 18 and above the fix itself reports whether it came from a mock provider. On older
     * versions the device-wide allow-mock setting is read, and any value other than 0 counts as
     * mock. A positive result logs the event and shows a non-cancelable dialog whose only button
     * closes the task.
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
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                Button btn_no = (Button) dialog.findViewById(R.id.btn_skip);

                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finishAffinity();
                    }
                });

                dialog.show();
                new SaveBugLog().logBugByPhone(getActivity(), "PosManagement", "checkMockLocation", "hack location");
            }
        }
    }

    @Override
    public void onStart() {
        // Connects on every start. onConnected then fetches a fix and starts updates, and onStop
        // disconnects the client again.
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Registers this fragment for connection and failure callbacks with only the LocationServices
     * API. The client is built in onCreateView and connected in onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Sends fused updates to onLocationChanged. If the client is not connected the call throws,
     * and the exception is caught and logged.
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
        // Asks for high-accuracy fixes every 20 seconds, and accepts them as often as every 5
        // seconds when faster fixes are available.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(20000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update replaces mLastLocation and is checked for a mock origin, so the mock dialog
        // can appear at any time after the first fix. The map is not redrawn here.
        mLastLocation = location;

        if (mLastLocation != null) {
            checkMockLocation(mLastLocation);
        }
    }

    protected void stopLocationUpdates() {
        // Removes this fragment from fused updates, but only when a client was built.
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Takes the last known fix, which may still be null, and starts updates. isOnReady lets
        // only the first connection run initializeMap; later reconnects from onStart only resume
        // updates.
        mLastLocation =
                LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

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

    /**
     * Once set, it stays true for the life of the fragment instance, so the automatic first search
     * runs once per instance.
     */
    boolean isOnReady = false;

    /**
     * Runs when the server reports an invalid token. If a stored PIN decrypts to a non-empty value
     * the user goes to the PIN screen, otherwise to Login, and the current activity finishes in
     * both cases.
     */
    public void checkTimeout(){
        try {
            // check PIN and go to Login Activity
            AccountDB accountDB = new AccountDB(getActivity());
            String pin = accountDB.getPin();
            // Only a non-empty stored value is decrypted, so an empty PIN goes straight to Login.
            if (!pin.equals("")) {
                pin = PassTranformer.decrypt(pin);
            }

            if (!pin.equals("")) {
                startActivity(new Intent(getActivity(), Pin.class));
                getActivity().finish();
            } else {
                startActivity(new Intent(getActivity(), Login.class));
                getActivity().finish();
            }

        } catch (Exception e) {
            Log.e("error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "AgentManagement", "checkTimeout", e.toString());
        }
    }

    /**
     * Runs one gateway web-service call per instance, chosen by the first string parameter: 1
     * fetches agents, 2 checks whether a location update request is allowed, 3 sends that request,
     * and 4 updates the location directly. Tasks use THREAD_POOL_EXECUTOR, so several calls can be
     * in flight at once.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        /**
         * Holds the request parameters and, after the call, the error and message codes that
         * onPostExecute reads. A new instance per task keeps separate calls apart.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        /**
         * These carry values from doInBackground to onPostExecute for actions 2 and 4, which need
         * them after the response arrives.
         */
        private String tempProvice = "";
        private String tempAgentId = "";
        private String tempX = "";
        private String tempY = "";

        @Override
        protected Integer doInBackground(String... params) {

            // params[0] must be numeric. It is parsed before the try block, so a bad value is not
            // turned into the timeout result.
            int action = Integer.parseInt(params[0]);
            // Stays -1 for an action outside 1 to 4, which makes the returned product negative and
            // sends onPostExecute to the timeout branch.
            int resutl = -1;
            String logInfor = "";

            try {
                switch (action) {
                    case 1:  //get agent location
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("x", params[3]);
                        req.addParam("y", params[4]);
                        req.addParam("distance", params[5]);
                        // Empty province or district values are left out of the request rather
                        // than sent blank, which is how role 1 and role 2 searches widen their
                        // scope.
                        if (!params[6].isEmpty())
                            req.addParam("province", params[6]);
                        if (!params[7].isEmpty())
                            req.addParam("distict", params[7]);

                        logInfor = "username:" + params[1] + "," + "token:" + params[2] + "," + "x:" + params[3] + "," + "y:" + params[4] + "," + "distance:" + params[5] + "," + "province:" + params[6] + "," + "distict:" + params[7];

                        resutl = req.sendRequestWSLog1(getActivity(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getAgentLocation", "AgentManagement", params[2], "doInBackground", logInfor);
                        break;

                    case 2: // check request update position
                        req.addParam("staffCode", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("salePointId", params[3]);
                        // Action 2 parameters are user, token, agent id and province. The province
                        // is not sent; it is kept for the follow-up request made in onPostExecute.
                        tempProvice = params[4];
                        tempAgentId = params[3];

                        logInfor = "staffCode:" + params[1] + "," + "token:" + params[2] + "," + "salePointId:" + params[3];

                        resutl = req.sendRequestWSLog1(getActivity(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "checkRequestUpdateLocation", "AgentManagement", params[2], "doInBackground", logInfor);
                        break;

                    case 3: // send request update position
                        req.addParam("staffCode", params[1]);
                        req.addParam("token", params[2]);
                        // Action 3 sends the user's own coordinates as the proposed new position
                        // for the agent, tagged with type AGENT.
                        req.addParam("x", params[3]);
                        req.addParam("y", params[4]);
                        req.addParam("salePointId", params[5]);
                        req.addParam("province", params[6]);
                        req.addParam("type", "AGENT");

                        logInfor = "staffCode:" + params[1] + "," + "token:" + params[2] + "," + "x:" + params[3] + "," + "y:" + params[4] + "," + "salePointId:" + params[5] + "," + "province:" + params[6] + "," + "type:AGENT";

                        resutl = req.sendRequestWSLog1(getActivity(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "requestUpdateLocation", "AgentManagement", params[2], "doInBackground", logInfor);
                        break;

                    case 4: // update position
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("x", params[3]);
                        req.addParam("y", params[4]);
                        req.addParam("agentId", params[5]);
                        // Coordinates, agent id and province are kept so that a successful update
                        // can be written to local agent storage.
                        tempX = params[3];
                        tempY = params[4];
                        tempAgentId = params[5];
                        tempProvice = params[6];
                        DebugLog.d(tempProvice);

                        logInfor = "username:" + params[1] + "," + "token:" + params[2] + "," + "x:" + params[3] + "," + "y:" + params[4] + "," + "agentId:" + params[5];
                        resutl = req.sendRequestWSLog1(getActivity(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "updateLocationAgent", "AgentManagement", params[2], "doInBackground", logInfor);
                        DebugLog.d("username:" + params[1] + "," + "x:" + params[3] + "," + "y:" + params[4] + "," + "agentId:" + params[5]);
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
                new SaveBugLog().logBugByException(getActivity(), "PosMenagement", "doInBackground", e.toString());
                // Any failure becomes 0, which onPostExecute treats the same as a timeout.
                resutl = 0;
            }
            // Multiplying by the action puts both outcome and call type in one integer. A request
            // result of 1 for action 3 gives 3, which is routed to case 3, while a result of 0
            // gives 0 whatever the action.
            return resutl * action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable progress dialog covers the screen for the whole call.
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            try {
                // Positive values are handled as responses by call type; 0 and negative values
                // fall to the timeout branch.
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCodeWS = req.getErrorCode();
                    String messageCode = req.getMessageCode();

                    GetServiceString getServiceString = new GetServiceString();
                    // Turns the server message code into display text. It is shown when a call
                    // fails, and for action 4 also when it succeeds.
                    String aMessage = getServiceString.getMessage(getActivity(), messageCode);

                    switch (result) {
                        case 1: // get agent location
                            // Success needs both the gateway and the web-service error codes to
                            // equal 0, and null codes count as failure in this case.
                            if (errorCodeGW != null && errorCodeWS != null && errorCodeGW.equals("0") && errorCodeWS.equals("0")) {

                                // Parses the listLocation elements of the response into
                                // AgentLocationBo objects.
                                ArrayList<AgentLocationBo> lstAgent = req.parseXMLToListObject("listLocation", AgentLocationBo.class);

                                if (lstAgent != null && !lstAgent.isEmpty()) {
                                    Log.d("listLocation", "listLocation" + lstAgent.size());

                                    setAgentLocation(lstAgent);
                                } else {
                                    // An empty result draws nothing, so the lock and button are
                                    // released here instead of in setAgentLocation.
                                    onMapClick = false;
                                    btn_current_location.setEnabled(true);
                                }
                            } else { // gw or ws error
                                // err.invalid.token sends the user back to the PIN or login
                                // screen, and other errors show the translated message. The lock
                                // is released in both cases.
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    showMessage(aMessage);
                                }
                                onMapClick = false;
                                btn_current_location.setEnabled(true);
                            }
                            break;

                        case 2: // check request update location
                            if (errorCodeGW.equals("0") && errorCodeWS.equals("0")) {

                                // A successful check goes straight on to the action 3 request,
                                // using the province kept by doInBackground. An empty province
                                // shows the system busy message instead.
                                if (!tempProvice.isEmpty()) {
                                    requestUpdateLocation(tempProvice, tempAgentId);

                                } else {
                                    showMessage(getString(R.string.system_busy));
                                }
                            } else {
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    new MessageDailog(getActivity(), aMessage).show();
                                }
                            }
                            break;

                        case 3: // request update location
                            if (errorCodeGW.equals("0") && errorCodeWS.equals("0")) {
                                new MessageDailog(getActivity(), getString(R.string.request_update_success)).show();
                            } else {
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    new MessageDailog(getActivity(), aMessage).show();
                                }
                            }
                            break;

                        case 4: // update position
                            if (errorCodeGW.equals("0") && errorCodeWS.equals("0")) {
                                new MessageDailog(getActivity(), aMessage).show();
                                if (map != null) {
                                    map.clear();
                                }
                                // The simulated click runs initializeMap, which redraws the user
                                // marker and reloads agents so the moved marker appears.
                                btn_current_location.performClick();

                                // update sharePref location
                                AgentSharedPreferenceUtil.updateAgentLocation(getActivity(), tempProvice, tempAgentId, tempX, tempY);
                            } else {
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    new MessageDailog(getActivity(), aMessage).show();
                                }
                            }
                    }
                } else {
                    // Releases the map lock and the location button so the user can retry after a
                    // failed or timed-out call.
                    progressDialog.dismiss();
                    onMapClick = false;
                    btn_current_location.setEnabled(true);
                    showMessage(getResources().getString(R.string.request_timeout));
                }
            } catch (Exception e) {
                new SaveBugLog().logBugByException(getActivity(), "AgentManagement", "onPostExecute", e.toString());
            }
        }

    }

    /**
     * Draws one marker per agent with a coordinate inside the valid range. When the last entry is
     * valid, the camera animates to it at zoom 14. Each marker title holds a semicolon-joined
     * record of code, latitude, longitude, id, name, MSISDN, province, has POS, POS name and has
     * Bluetooth printer, at indices 0 to 9, which actionChoice splits again. The method always
     * ends by showing and enabling the location button and clearing the onMapClick lock, even for
     * an empty list.
     */
    public void setAgentLocation(List<AgentLocationBo> lstAgent) {
        if (lstAgent != null && !lstAgent.isEmpty()) {

            for (int t = 0; t < lstAgent.size(); t++) {

                // Each marker inflates its own layout because its bitmap comes from that view's
                // drawing cache.
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                LinearLayout markerLayout = (LinearLayout) layoutInflater.inflate(R.layout
                        .marker_agent_map, null, false);

                ImageView markerImg = (ImageView) markerLayout.findViewById(R.id.markerImg);
                TextView textviewMarker = (TextView) markerLayout.findViewById(R.id.markerTitle);


                String name = lstAgent.get(t).getName();
                String code = lstAgent.get(t).getAgentCode();
                String msisdn = lstAgent.get(t).getMsisdn();
                String province = lstAgent.get(t).getProvince();
                boolean have_pos = lstAgent.get(t).isHave_pos();
                String pos_name = lstAgent.get(t).getPos_Name();
                boolean have_printer_bluetooth = lstAgent.get(t).isHave_printer_bluetooth();
                int color_code = lstAgent.get(t).getColor_code();

                // The label under the icon shows the name and MSISDN on two lines.
                textviewMarker.setText(name + "\n" + msisdn);
                markerImg.setImageResource(R.drawable.marker_agent);

                // color_code picks the icon: 0 silver, 1 red, 2 yellow, 3 green. Any other value
                // keeps the marker_agent image set just above.
                if (color_code == 0) {
                    markerImg.setImageResource(R.drawable.ic_emoney_silver);
                } else if (color_code == 1) {
                    markerImg.setImageResource(R.drawable.ic_emoney_red);
                } else if (color_code == 2) {
                    markerImg.setImageResource(R.drawable.ic_emoney_yellow);
                } else if (color_code == 3) {
                    markerImg.setImageResource(R.drawable.ic_emoney_green);
                }

                markerLayout.measure(View.MeasureSpec.makeMeasureSpec
                        (0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(),
                        markerLayout.getMeasuredHeight());

                markerLayout.setDrawingCacheEnabled(true);
                markerLayout.buildDrawingCache();

                Bitmap bitmap = markerLayout.getDrawingCache();

                String agentId = String.valueOf(lstAgent.get(t).getId());
                String latX = lstAgent.get(t).getX();
                String lngY = lstAgent.get(t).getY();

                // Field order here must match the indices read in actionChoice and its listeners;
                // adding or reordering fields shifts every index used there.
                String snippet = code + ";" + latX + ";" + lngY + ";" + agentId + ";" + name + ";" + msisdn + ";" + province + ";" + have_pos +
                        ";" + pos_name + ";" + have_printer_bluetooth;
                double saleLat = 0;
                double saleLng = 0;

                // A null or empty coordinate stays 0 rather than being parsed.
                if (latX != null && !latX.isEmpty()) {
                    saleLat = Double.parseDouble(latX);
                }

                if (lngY != null && !lngY.isEmpty()) {
                    saleLng = Double.parseDouble(lngY);
                }

                // Agents with coordinates outside the valid range are skipped, so they get no
                // marker and cannot be tapped.
                if (isValidLatLng(saleLat, saleLng)) {
                    final LatLng marker = new LatLng(saleLat, saleLng);

                    // add marker on map
                    if (map != null) {
                        map.addMarker(new MarkerOptions().position(marker).title(snippet).icon
                                (BitmapDescriptorFactory.fromBitmap(bitmap)));
                        // Only the last list entry triggers the camera move, so the map ends up
                        // centred on it.
                        if (t == lstAgent.size() - 1) {
                            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng
                                    (marker.latitude, marker.longitude), 14);
                            map.animateCamera(center);
                        }
                    }

                    // Marker clicks go to onMarkerClick once any marker has been added.
                    map.setOnMarkerClickListener(this);
                }
            }
        }

        // show find location button
        btn_current_location.setVisibility(View.VISIBLE);

        onMapClick = false;
        btn_current_location.setEnabled(true);
    }

    /**
     * Opens the per-agent menu for a tapped marker and reads the record in code at the indices set
     * by setAgentLocation. Care, image upload and information update need the user within 0.2 of
     * the agent, shown with a km suffix, so 200 m. Update location always asks for confirmation
     * first and chooses between a direct update and an approval request.
     */
    public void actionChoice(final String code) {

        DebugLog.d(code);

        final Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.action_choice_agent);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        // The dialog is anchored to the top and pushed down to just past the middle of the screen,
        // below the marker that onMarkerClick has just centred.
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // On a display 1920 pixels tall, y is 1920 / 2 + 25 = 985.
        wmlp.y = (int) (height / 2f) + 25;   //y position


        if (code != null && !code.equals("")) {
            // The header shows code, name and MSISDN from indices 0, 4 and 5.
            String provinceCodeSplit[] = code.split(";");

            String posCodeSplit = provinceCodeSplit[0];
            String name = provinceCodeSplit[4];
            String msisdn = provinceCodeSplit[5];

            TextView textView_detail = (TextView) dialog.findViewById(R.id.textView_detail);
            textView_detail.setText(posCodeSplit + " | " + name + " | " + msisdn);
        }
        // sale care action
        TextView textView_salePointCare = (TextView) dialog.findViewById(R.id.textView_salePointCare);
        textView_salePointCare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (code != null && !code.equals("")) {
                    String provinceCodeSplit[] = code.split(";");

                    String posCodeSplit = provinceCodeSplit[0];
                    String latXSplit = provinceCodeSplit[1];
                    String lngYSplit = provinceCodeSplit[2];
                    String agentId = provinceCodeSplit[3];
                    String msisdn = provinceCodeSplit[5];

                    double latitude, longitude;
                    // mLastLocation gives the user's position, and the agent's position comes from
                    // indices 1 and 2 of the record.
                    latitude = mLastLocation.getLatitude();
                    longitude = mLastLocation.getLongitude();
                    LatLng location = new LatLng(latitude, longitude);

                    LatLng currentLocation = null;
                    if (latXSplit != null && !latXSplit.isEmpty() && lngYSplit != null && !lngYSplit.isEmpty()) {
                        currentLocation = new LatLng(Double.parseDouble(latXSplit), Double.parseDouble(lngYSplit));
                    }

                    // The distance stays 0 when the agent has no stored coordinates, so that case
                    // passes the 0.2 check.
                    float radius = 0;
                    if (currentLocation != null)
                        radius = new DistanceCalculation().calculateDistance(getActivity(), location, currentLocation);

                    // A distance of 0.35 is over 0.2, so the user sees a message ending in 0.35km)
                    // and the refusal is logged. A distance of 0.15 opens the care screen with the
                    // agent id and MSISDN.
                    if (radius > 0.2f) {
                        new MessageDailog(getActivity(), getString(R.string.cannot_agent_care)
                                + String.format("%.2f", radius) + "km)").show();

                        Resources res = getResources();
                        // Change locale settings in the app.
                        Configuration conf = res.getConfiguration();
                        // Reads the log text with an English locale so that the logged text is
                        // always the English string, then restores the previous locale straight
                        // after.
                        Locale currentLocale = conf.locale;
                        conf.locale = new Locale("en");
                        res.updateConfiguration(conf, null);
                        String value = res.getString(R.string.cannot_sale_care);
                        // Change locale settings back to the previous locale
                        conf.locale = currentLocale;
                        res.updateConfiguration(conf, null);
                        new SaveBugLog().logBugByUser(getActivity(), "AgentManagement", "actionChoice", value + String.format("%.2f", radius) + "km)");
                    } else {
                        Intent i = new Intent(getActivity(), SaleCareAgent.class);
                        i.putExtra("agentId", agentId);
                        i.putExtra("MSISDN", msisdn);
                        startActivity(i);
                    }
                }
            }
        });

        // find image upload
        TextView textView_uploadImage = (TextView) dialog.findViewById(R.id.textView_uploadImage);
        textView_uploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (code != null && !code.equals("")) {
                    String provinceCodeSplit[] = code.split(";");

                    String posCodeSplit = provinceCodeSplit[0];
                    String latXSplit = provinceCodeSplit[1];
                    String lngYSplit = provinceCodeSplit[2];
                    String agentId = provinceCodeSplit[3];

                    // get staff code
                    ProfileDB pDB = new ProfileDB(getActivity());
                    // Reads the staff code of the first stored profile, which is passed on to the
                    // upload screen.
                    String staffCode = pDB.getAllProfileLst().get(0).getStaffCode();

                    double latitude, longitude;
                    latitude = mLastLocation.getLatitude();
                    longitude = mLastLocation.getLongitude();
                    LatLng location = new LatLng(latitude, longitude);

                    LatLng currentLocation = null;
                    if (latXSplit != null && !latXSplit.isEmpty() && lngYSplit != null && !lngYSplit.isEmpty()) {
                        currentLocation = new LatLng(Double.parseDouble(latXSplit), Double.parseDouble(lngYSplit));
                    }

                    float radius = 0;
                    if (currentLocation != null)
                        radius = new DistanceCalculation().calculateDistance(getActivity(), location, currentLocation);

                    if (radius > 0.2f) {
                        new MessageDailog(getActivity(), getString(R.string.cannot_agent_upload_image)
                                + String.format("%.2f", radius) + "km)").show();

                        Resources res = getResources();
                        // Change locale settings in the app.
                        Configuration conf = res.getConfiguration();
                        Locale currentLocale = conf.locale;
                        conf.locale = new Locale("en");
                        res.updateConfiguration(conf, null);
                        String value = res.getString(R.string.cannot_upload_image);
                        // Change locale settings back to the previous locale
                        conf.locale = currentLocale;
                        res.updateConfiguration(conf, null);
                        new SaveBugLog().logBugByUser(getActivity(), "AgentManagement", "actionChoice", value + String.format("%.2f", radius) + "km)");
                    } else {
                        // The upload screen gets the agent id as sale point id, type 20, the staff
                        // code, and the agent's own coordinates, or the raw record text when they
                        // could not be parsed.
                        Intent i = new Intent(getActivity(), UploadImage.class);
                        i.putExtra("salePointId", agentId);
                        i.putExtra("type", "20");
                        i.putExtra("staffCode", staffCode);
                        i.putExtra("salePointLatitude", "" + (currentLocation != null ? currentLocation.latitude : latXSplit));
                        i.putExtra("salePointLongitude", "" + (currentLocation != null ? currentLocation.longitude : lngYSplit));
                        startActivity(i);
                    }
                }
            }
        });

        // find update Agent location action button
        TextView textView_updateLocation = (TextView) dialog.findViewById(R.id.textView_updateLocation);
        textView_updateLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (code != null && !code.equals("")) {
                    String provinceCodeSplit[] = code.split(";");

                    String latXSplit = provinceCodeSplit[1];
                    String lngYSplit = provinceCodeSplit[2];
                    String agentId = provinceCodeSplit[3];
                    String province = provinceCodeSplit[6];

                    double latitude, longitude;
                    latitude = mLastLocation.getLatitude();
                    longitude = mLastLocation.getLongitude();
                    LatLng location = new LatLng(latitude, longitude);

                    LatLng currentLocation = null;
                    if (latXSplit != null && !latXSplit.isEmpty() && lngYSplit != null && !lngYSplit.isEmpty()) {
                        currentLocation = new LatLng(Double.parseDouble(latXSplit), Double.parseDouble(lngYSplit));
                    }

                    // get distance from sale point and location user
                    double radius = 0;
                    if (currentLocation != null)
                        radius = new DistanceCalculation().calculateDistance(getActivity(), location, currentLocation);

                    // Farther than 0.05, or 50 m, the user can only request an update, which is
                    // checked through action 2 and then sent as action 3. Within that distance the
                    // confirmation offers a direct update through action 4. An agent with no
                    // coordinates measures 0 and takes the direct path.
                    if (radius > 0.05f) {
                        String message = getResources().getString(R.string.request_update_location);
                        String positiveText = getResources().getString(R.string.request);
                        String negativeText = getResources().getString(R.string.cancel_title);
                        showConfirmUpdateDialog(message, positiveText, negativeText, province, agentId);
                    } else {
                        // The direct-update prompt shows the agent's currently stored coordinates
                        // so the user can see what will be replaced.
                        String message = getResources().getString(R.string.are_you_sure_to_update_location) + "\nLatlng(" + latXSplit + "," + lngYSplit + ")";
                        String positiveText = getResources().getString(R.string.update_location);
                        String negativeText = getResources().getString(R.string.cancel_title);
                        showConfirmUpdateDialog(message, positiveText, negativeText, province, agentId);
                    }
                }
            }
        });

        // view detail
        TextView textView_viewDetail = (TextView) dialog.findViewById(R.id.textView_viewDetail);
        textView_viewDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (code != null && !code.equals("")) {
                    String provinceCodeSplit[] = code.split(";");

                    String agentCode = provinceCodeSplit[0];
                    String name = provinceCodeSplit[4];
                    String msisdn = provinceCodeSplit[5];
                    // Boolean.valueOf returns true only for the text true, ignoring case. The POS
                    // name at index 8 is used only when index 7 is true; otherwise -- is shown.
                    boolean have_pos = Boolean.valueOf(provinceCodeSplit[7]);
                    String pos_name = "--";
                    if (have_pos)
                        pos_name = provinceCodeSplit[8];
                    boolean bluetooth_printer = Boolean.valueOf(provinceCodeSplit[9]);

                    TextView textView_detail = (TextView) dialog.findViewById(R.id.textView_detail);
                    textView_detail.setText(agentCode + " | " + name + " | " + msisdn);

                    Intent i = new Intent(getActivity(), AgentDetail.class);
                    i.putExtra("AGENT_NAME", name);
                    i.putExtra("AGENT_CODE", agentCode);
                    i.putExtra("MSISDN", msisdn);
                    i.putExtra("pos_name", pos_name);
                    // The printer flag is passed as 1 or 0, and the whole record is passed along
                    // as code.
                    i.putExtra("bluetooth_printer", bluetooth_printer ? "1" : "0");
                    i.putExtra("code", code);
                    startActivity(i);
                }
            }
        });

        TextView textView_updateinformation = (TextView) dialog.findViewById(R.id.textView_updateinformation);
        textView_updateinformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Update information checks connectivity first, then applies the same 200 m
                // distance rule as care.
                if(!Utils.hasConnection(getActivity())) {
                    String string = getResources().getString(R.string.internet_connection_failed);
                    new MessageDailog(getActivity(), string).show();
                }
                else {
                    if (code != null && !code.equals("")) {
                        String provinceCodeSplit[] = code.split(";");

                        String posCodeSplit = provinceCodeSplit[0];
                        String latXSplit = provinceCodeSplit[1];
                        String lngYSplit = provinceCodeSplit[2];
                        String agentId = provinceCodeSplit[3];
                        String msisdn = provinceCodeSplit[5];

                        double latitude, longitude;
                        latitude = mLastLocation.getLatitude();
                        longitude = mLastLocation.getLongitude();
                        LatLng location = new LatLng(latitude, longitude);

                        LatLng currentLocation = null;
                        if (latXSplit != null && !latXSplit.isEmpty() && lngYSplit != null && !lngYSplit.isEmpty()) {
                            currentLocation = new LatLng(Double.parseDouble(latXSplit), Double.parseDouble(lngYSplit));
                        }

                        float radius = 0;
                        if (currentLocation != null)
                            radius = new DistanceCalculation().calculateDistance(getActivity(), location, currentLocation);

                        if (radius > 0.2f) {
                            new MessageDailog(getActivity(), getString(R.string.cannot_agent_update_information)
                                    + String.format("%.2f", radius) + "km)").show();

                            Resources res = getResources();
                            // Change locale settings in the app.
                            Configuration conf = res.getConfiguration();
                            Locale currentLocale = conf.locale;
                            conf.locale = new Locale("en");
                            res.updateConfiguration(conf, null);
                            String value = res.getString(R.string.cannot_sale_care);
                            // Change locale settings back to the previous locale
                            conf.locale = currentLocale;
                            res.updateConfiguration(conf, null);
                            new SaveBugLog().logBugByUser(getActivity(), "AgentManagement", "actionChoice", value + String.format("%.2f", radius) + "km)");
                        } else {
                            Intent i = new Intent(getActivity(), UpdateInformationActivity.class);
                            i.putExtra("MSISDN", msisdn);
                            startActivity(i);
                        }
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Opens the warning and recruit menu at the same position as the agent menu. The three warning
     * entries need a search centre and pass the same role-filtered area as loadAgentLocation, as
     * intent extras rather than task parameters. Paper and qualified warnings open one screen and
     * differ only in type 1 or 2.
     */
    public void actionChoiceWaring() {
        final Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.action_choice_warning);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        wmlp.y = (int) (height / 2f) + 25;   //y position

        // warning transaction
        LinearLayout linear_warning_transaction = (LinearLayout) dialog.findViewById(R.id.linear_warning_transaction);
        linear_warning_transaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLocationIcon == null) {
                    new MessageDailog(getActivity(), getString(R.string.change_location_accuracy)).show();
                    return;
                }
                // check user

                ProfileDB db = new ProfileDB(getActivity());

                if (!db.getAllProfileLst().isEmpty()) {
                    String user = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                    String token = db.getAllProfileLst().get(0).getToken();
                    String locationX = String.valueOf(currentLocationIcon.latitude);
                    String locationY = String.valueOf(currentLocationIcon.longitude);
                    String distance = String.valueOf(radius);
                    String provice = db.getAllProfileLst().get(0).getProvince();
                    String district = db.getAllProfileLst().get(0).getDistrict();


                    // check user role to send request
                    int userRole = checkUserRole();

                    // Applies the same role rules as loadAgentLocation: role 1 clears both values,
                    // role 2 clears the district, and role 3 joins province and district. Any
                    // other role keeps the raw profile values.
                    switch (userRole) {
                        case 1:
                            district = "";
                            provice = "";
                            break;
                        case 2:
                            district = "";
                            break;
                        case 3:
                            district = provice + district;
                            break;
                    }


                    // push intent class
                    Intent i = new Intent(getActivity(), AgentWarningTransaction.class);
                    i.putExtra("user", user);
                    i.putExtra("token", token);
                    i.putExtra("x", locationX);
                    i.putExtra("y", locationY);
                    i.putExtra("distance", distance);
                    i.putExtra("provice", provice);
                    i.putExtra("district", district);
                    startActivity(i);
                }
            }
        });

        LinearLayout linear_warning_paper = (LinearLayout) dialog.findViewById(R.id.linear_warning_paper);
        linear_warning_paper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLocationIcon == null) {
                    new MessageDailog(getActivity(), getString(R.string.change_location_accuracy)).show();
                    return;
                }
                // check user

                ProfileDB db = new ProfileDB(getActivity());

                if (!db.getAllProfileLst().isEmpty()) {
                    String user = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                    String token = db.getAllProfileLst().get(0).getToken();
                    String locationX = String.valueOf(currentLocationIcon.latitude);
                    String locationY = String.valueOf(currentLocationIcon.longitude);
                    String distance = String.valueOf(radius);
                    String provice = db.getAllProfileLst().get(0).getProvince();
                    String district = db.getAllProfileLst().get(0).getDistrict();


                    // check user role to send request
                    int userRole = checkUserRole();

                    switch (userRole) {
                        case 1:
                            district = "";
                            provice = "";
                            break;
                        case 2:
                            district = "";
                            break;
                        case 3:
                            district = provice + district;
                            break;
                    }
                    // push intent class
                    Intent i = new Intent(getActivity(), AgentWarningPaper.class);
                    i.putExtra("user", user);
                    i.putExtra("token", token);
                    i.putExtra("x", locationX);
                    i.putExtra("y", locationY);
                    i.putExtra("distance", distance);
                    i.putExtra("provice", provice);
                    i.putExtra("district", district);
                    i.putExtra("type", "1");
                    startActivity(i);
                }
            }
        });

        LinearLayout linear_warning_qualified = (LinearLayout) dialog.findViewById(R.id.linear_warning_qualified);
        linear_warning_qualified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLocationIcon == null) {
                    new MessageDailog(getActivity(), getString(R.string.change_location_accuracy)).show();
                    return;
                }
                // check user

                ProfileDB db = new ProfileDB(getActivity());

                if (!db.getAllProfileLst().isEmpty()) {
                    String user = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                    String token = db.getAllProfileLst().get(0).getToken();
                    String locationX = String.valueOf(currentLocationIcon.latitude);
                    String locationY = String.valueOf(currentLocationIcon.longitude);
                    String distance = String.valueOf(radius);
                    String provice = db.getAllProfileLst().get(0).getProvince();
                    String district = db.getAllProfileLst().get(0).getDistrict();


                    // check user role to send request
                    int userRole = checkUserRole();

                    switch (userRole) {
                        case 1:
                            district = "";
                            provice = "";
                            break;
                        case 2:
                            district = "";
                            break;
                        case 3:
                            district = provice + district;
                            break;
                    }

                    // push intent class
                    Intent i = new Intent(getActivity(), AgentWarningPaper.class);
                    i.putExtra("user", user);
                    i.putExtra("token", token);
                    i.putExtra("x", locationX);
                    i.putExtra("y", locationY);
                    i.putExtra("distance", distance);
                    i.putExtra("provice", provice);
                    i.putExtra("district", district);
                    i.putExtra("type", "2");
                    startActivity(i);
                }
            }
        });

        // recruit action button
        LinearLayout linear_recruit_new_agent = (LinearLayout) dialog.findViewById(R.id.linear_recruit_new_agent);

        linear_recruit_new_agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check logged in profile
                ProfileDB db = new ProfileDB(getActivity());

                if (!db.getAllProfileLst().isEmpty()) {
                    String user = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                    String token = db.getAllProfileLst().get(0).getToken();
                    // Recruiting works without a search centre; the coordinates then default to 0.
                    String locationX = "0";
                    String locationY = "0";

                    if (currentLocationIcon != null) {
                        locationX = String.valueOf(currentLocationIcon.latitude);
                        locationY = String.valueOf(currentLocationIcon.longitude);
                    }
                    // push intent class
                    Intent i = new Intent(getActivity(), RecruitAgentListActivity.class);
                    i.putExtra("user", user);
                    i.putExtra("token", token);
                    i.putExtra("x", locationX);
                    i.putExtra("y", locationY);
                    startActivity(i);
                }

                // Unlike the warning entries, the recruit and report entries close this menu after
                // launching their screen.
                dialog.dismiss();
            }
        });

        // report recruit action button
        LinearLayout linear_report_recruit_new_agent = (LinearLayout) dialog.findViewById(R.id.linear_report_recruit_new_agent);

        linear_report_recruit_new_agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check logged in profile
                ProfileDB db = new ProfileDB(getActivity());
                // The report screen opens only when a profile is stored, and it receives no
                // extras.
                if (!db.getAllProfileLst().isEmpty()) {
                    // push intent class
                    Intent i = new Intent(getActivity(), ReportRecuitAgent.class);
                    startActivity(i);
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Reuses the logout confirmation layout. The call to run is chosen by comparing the positive
     * label with the request string: equal runs checkRequestUpdateLocation (action 2), anything
     * else runs updateLocation (action 4), so callers must pass exactly that string for the
     * request path. An empty label hides its button.
     */
    public void showConfirmUpdateDialog(String message, final String posistiveButtonText, final String negativeButtonText, final String province, final String agentId) {
        final Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(message);

        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (posistiveButtonText.equals(getString(R.string.request))) {
                    checkRequestUpdateLocation(province, agentId);
                } else {
                    updateLocation(province, agentId);
                }
            }
        });

        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (posistiveButtonText.equals("")) {
            btn_exit.setVisibility(View.GONE);
        } else {
            btn_exit.setText(posistiveButtonText);
        }
        if (negativeButtonText.equals("")) {
            btn_no.setVisibility(View.GONE);
        } else {
            btn_no.setText(negativeButtonText);
        }

        dialog.show();
    }

    public void checkRequestUpdateLocation(String province, String agentId) {
        ProfileDB db = new ProfileDB(getActivity());

        if (!db.getAllProfileLst().isEmpty()) {
            String user = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            String token = db.getAllProfileLst().get(0).getToken();

            // Starts action 2 with the agent id before the province, the order doInBackground
            // reads them in.
            new CallWSAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "2", user, token, agentId, province);
        }
    }

    public void requestUpdateLocation(String province, String agentId) {
        // Sends the user's current fix as the proposed agent location; without a fix or a stored
        // profile nothing is sent.
        if (mLastLocation != null) {
            double tempLat = mLastLocation.getLatitude();
            double tempLng = mLastLocation.getLongitude();

            ProfileDB db = new ProfileDB(getActivity());
            if (!db.getAllProfileLst().isEmpty()) {

                String user = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                String token = db.getAllProfileLst().get(0).getToken();

                new CallWSAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "3", user, token, String.valueOf(tempLat), String.valueOf(tempLng), agentId, province);
            }
        }
    }

    public void updateLocation(String province, String agentId) {
        // Action 4 moves the agent straight to the user's current fix. The province, in the last
        // parameter, is used only to update local storage after success.
        if (mLastLocation != null) {
            double tempLat = mLastLocation.getLatitude();
            double tempLng = mLastLocation.getLongitude();

            ProfileDB db = new ProfileDB(getActivity());
            if (!db.getAllProfileLst().isEmpty()) {

                String user = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                String token = db.getAllProfileLst().get(0).getToken();

                new CallWSAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "4", user, token, String.valueOf(tempLat), String.valueOf(tempLng), agentId, province);
            }
        }
    }

    /**
     * Checks only numeric ranges, with latitude -90 to 90 and longitude -180 to 180 inclusive; for
     * example, a latitude of 91 is rejected.
     */
    private boolean isValidLatLng(double lat, double lng) {
        boolean isValid = true;
        if ((lat < -90) || (lat > 90)) {
            isValid = false;
        }
        if ((lng < -180) || (lng > 180)) {
            isValid = false;
        }
        return isValid;
    }


    /**
     * Camera changes are registered in onCreateView but need no handling here.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }
}
