/*
 * Shows competitor agents on a map around a chosen centre point and lets the user recentre,
 * search, add agents and pick a search radius. onCreate reads the saved radius and sets up the
 * MapView and a location client, and onStart connects the client. On the first connection,
 * onConnected calls initializeMap, which draws a radius circle around the device fix and calls
 * getData; getData loads agents from CompetitorDB, runs them through DistanceCalculation and hands
 * the result to addMarkerStates, which clusters them and pins the centre. Map taps, the location
 * button, the settings dialog and results from the search, add and detail screens repeat parts of
 * that redraw. They share the centre point currentLocationIcon, the radius and the busy flag
 * onMapClick.
 */
package com.alnerix.mStation.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.alnerix.mStation.bean.CompetitorAgent;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.CompetitorDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.subActivities.AddCompetitorActivity;
import com.alnerix.mStation.subActivities.DetailCompetitorActivity;
import com.alnerix.mStation.subActivities.SearchCompetitorAgent;
import com.alnerix.mStation.utility.CustomRadiusCompetitor;
import com.alnerix.mStation.utility.DistanceCalculation;
import com.alnerix.mStation.utility.MessageDailog;
import com.viettel.security.PassTranformer;

import java.util.List;

/**
 * Acts as its own map, cluster, location and client-connection listener; the map and cluster
 * manager are wired to it in onCreate and addMarkerStates.
 */
public class CompetitorMapManagement extends Activity implements
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraChangeListener, ClusterManager.OnClusterClickListener<CompetitorAgent>,
        ClusterManager.OnClusterItemClickListener<CompetitorAgent> {

    /**
     * Reset to the search title every time the view is recentred from the button or a map tap.
     */
    private TextView textView_search;
    /**
     * Display height in pixels, read once in onCreate; CoffeeRenderer uses it to pick the agent
     * icon size.
     */
    private int height;
    /**
     * btn_current_location is disabled while a redraw runs and enabled again at the end of
     * addMarkerStates, or by initializeMap when there is no fix.
     */
    private ImageView btn_current_location, btn_create_competitor;
    private LinearLayout linear_search;
    private GoogleMap map;
    /**
     * Centre of the current view: set from the device fix in initializeMap or from the tapped
     * point in onMapClick. getData and the pin in addMarkerStates use it; it stays null until one
     * of those runs, and settingsDialog redraws only when it is set.
     */
    private LatLng currentLocationIcon;
    /**
     * Circle radius in metres (CircleOptions takes metres), read from the CustomRadiusCompetitor
     * file; the settings dialog writes 1000, 3000 or 5000.
     */
    private float radius;
    public Activity mActivity;
    private MapView mapView;
    ConnectionDetector cd;
    /**
     * Last answer from cd.isConnectingToInternet, stored by internet_Detection.
     */
    Boolean isInternetPresent = false;
    private String progressTitle = "";
    /**
     * Filled from the first profile row in onCreate.
     */
    String username = "",token ="",level = "",staffId="";
    /**
     * onMapClick is a busy flag, set when a recentre starts and cleared in addMarkerStates, so
     * taps during a redraw are ignored; enableActionBar gates the settings menu item.
     */
    private boolean enableActionBar = true,onMapClick = false;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Latest fix, written by onConnected, getLocation and onLocationChanged; it is only read when
     * a redraw centres on the device.
     */
    private Location mLastLocation;
    LatLng tempLocation = null;
    /**
     * isOnReady makes initializeMap run automatically only on the first onConnected; later
     * reconnects after each onStart only refresh the location.
     */
    boolean isDisplayMap = false,isOnReady = false;
    /**
     * A new manager is made on each non-empty addMarkerStates call; CoffeeRenderer's constructor
     * reads this field, so it must be assigned before the renderer is built.
     */
    private ClusterManager<CompetitorAgent> mClusterManager;
    private List<CompetitorAgent> listPos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.competitor_map_management);
        cd = new ConnectionDetector(this);
        ProfileDB db = new ProfileDB(this);
        // Only the first profile row is used; each value calls getAllProfileLst again, and with no
        // row the three fields keep their initial values.
        if (!db.getAllProfileLst().isEmpty()) {
            username = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            token = db.getAllProfileLst().get(0).getToken();
            level = db.getAllProfileLst().get(0).getShopType();
        }

        mActivity = this;
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The raw pixel height, not dp, so the icon size steps in CoffeeRenderer depend on the
        // device resolution.
        height = dm.heightPixels;


        CustomRadiusCompetitor custom_radius_competitor = new CustomRadiusCompetitor();
        // An empty file means no radius has been saved yet, so 1000 is written and used. Otherwise
        // the stored text is parsed, so "3000" gives 3000f; text Float.parseFloat cannot read
        // throws here, outside any try.
        String read = custom_radius_competitor.readFromFile(this);
        if (read.equals("")) {
            custom_radius_competitor.writeToFile(this, "1000");
            radius = Float.parseFloat("1000");
        } else {
            radius = Float.parseFloat(read);
        }

        linear_search = (LinearLayout) findViewById(R.id.linear_search);
        textView_search = (TextView)findViewById(R.id.textView_search);

        btn_create_competitor = (ImageView) findViewById(R.id.btn_create_competitor);
        btn_create_competitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompetitorMapManagement.this, AddCompetitorActivity.class);
                // Request code 1000 is shared with the detail screen; onActivityResult redraws the
                // circle and reloads agents when either returns RESULT_OK.
                startActivityForResult(intent, 1000);

            }
        });

        try {
            // Readies the map factory classes such as BitmapDescriptorFactory and
            // CameraUpdateFactory used below. A failure is logged through SaveBugLog and onCreate
            // goes on.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            Log.e("Address Map", "Could not initialize google play", e);
            new SaveBugLog().logBugByException(this, "PosMenagement", "onCreateView", e.toString());
        }

        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // Only SUCCESS builds the map, client and location request. Any other status leaves
        // mapView, map and mGoogleApiClient null, so the lifecycle methods skip them and onStart
        // never connects.
        switch (isAvailable) {
            case ConnectionResult.SUCCESS:
                mapView = (MapView) findViewById(R.id.map);
                // MapView needs every lifecycle call forwarded to it; onResume, onPause, onDestroy
                // and onLowMemory below do the rest.
                mapView.onCreate(savedInstanceState);
                // Gets to GoogleMap from the MapView and does initialization stuff
                if (mapView != null) {
                    map = mapView.getMap();
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    // The built-in my-location button is hidden because btn_current_location takes
                    // its place, while the blue location dot stays on until the first redraw.
                    map.setMyLocationEnabled(true);
                    //build google api client
                    buildGoogleApiClient();
                    //create location request
                    createLocationRequest();
                    /** add listener google map*/
                    map.setOnMapClickListener(this);
                    // addMarkerStates later replaces this camera listener with the cluster
                    // manager, so zoom changes re-cluster markers; the empty onCameraChange here
                    // only gets events before that.
                    map.setOnCameraChangeListener(this);
                }
                break;
            case ConnectionResult.SERVICE_MISSING:
                Toast.makeText(this, "SERVICE MISSING", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Toast.makeText(this, "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
                break;
            default:
                // Shows the raw status code for any other Play services result.
                Toast.makeText(this, String.valueOf(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)), Toast.LENGTH_SHORT).show();
        }
        btn_current_location = (ImageView) findViewById(R.id.btn_current_location);
        // Must follow the lookup of btn_current_location, because initFragment sets its click
        // listener.
        initFragment();

    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }

        // set actionbar
        String title = "<font color='#ffffff'>" + getResources().getString(R.string.competitor_management) +
                "</font>";

        // Run on every resume; the title colour is set through an HTML font tag passed to
        // Html.fromHtml.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        actionBar.setIcon(R.drawable.sub_icon);
        actionBar.setTitle(Html.fromHtml(title));

        //check internet && Location
        checkInternetLocation();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the disconnect in onStop; each successful connect calls onConnected.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();

    }

    @Override
    public void onDestroy() {
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (mapView != null)
            mapView.onLowMemory();
        super.onLowMemory();
    }

    private void initFragment() {
        linear_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompetitorMapManagement.this, SearchCompetitorAgent.class);
                // Request code 2000 routes the search result to the search branch of
                // onActivityResult.
                startActivityForResult(intent, 2000);
            }
        });
        // Locks the button and map taps until addMarkerStates finishes, or until initializeMap
        // finds no fix, so a second tap cannot start an overlapping redraw.
        btn_current_location.setOnClickListener(v -> {
            // Same preparation as a map tap, but centred on the device fix instead of the tapped
            // point.
            onMapClick = true;
            btn_current_location.setEnabled(false);
            enableActionBar = true;
            textView_search.setText(getResources().getString(R.string.search_title));
            initializeMap();
        });
    }

    /**
     * Redraws around mLastLocation at zoom 8 whatever the radius, then fills the circle with
     * agents through getData and addMarkerStates. Exceptions are logged through SaveBugLog.
     */
    public void initializeMap() {
        try {
            if (mLastLocation != null) {
                LatLng pos = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                // Stored so getData measures from the device fix and addMarkerStates pins it.
                currentLocationIcon = pos;
                // Removes the previous circle, pins and cluster markers before the new ones are
                // drawn.
                map.clear();
                if (map != null) {
                    CircleOptions circleOptions = new CircleOptions().center(new LatLng(pos.latitude, pos.longitude)).radius(radius);
                    CameraUpdate position = CameraUpdateFactory.newLatLngZoom(new LatLng(pos.latitude, pos.longitude), 8);
                    map.animateCamera(position);
                    Circle circle = map.addCircle(circleOptions);
                    // Alpha 60 of 255 keeps the circle translucent; stroke width 0 removes its
                    // outline.
                    circle.setFillColor(Color.argb(60, 171, 186, 255));
                    circle.setStrokeWidth(0);
                    // The location dot is turned off so only the custom pin marks the centre.
                    map.setMyLocationEnabled(false);
                    getData();
                }
            } else {
                // Without a fix nothing is drawn; the dialog asks the user to change location
                // accuracy, and the lock set by the button is released here because
                // addMarkerStates will not run.
                MessageDailog messageDailog = new MessageDailog(this, getString(R.string.change_location_accuracy));
                messageDailog.show();
                btn_current_location.setEnabled(true);
                onMapClick = false;
            }

        } catch (Exception e) {
            Log.e("error: ", e.toString());
            new SaveBugLog().logBugByException(this, "CompetitorMapManager", "initializeMap", e.toString());
        }

    }

    /**
     * Redraws around a given point, used for map taps and after a radius change, then reloads
     * agents through getData.
     */
    public void setUserLocation(LatLng currentLocation) {
        map.clear();
        final LinearLayout iconLayout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.marker_here_custom, null,
                        false);
        ImageView markerImg = (ImageView) iconLayout.findViewById(R.id.markerImg);
        markerImg.setImageResource(R.drawable.marker_here);
        // An inflated view that is not attached to a window has no size, so it is measured with
        // UNSPECIFIED, laid out at its measured size and drawn into its drawing cache before the
        // bitmap is taken.
        iconLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        iconLayout.layout(0, 0, iconLayout.getMeasuredWidth(),
                iconLayout.getMeasuredHeight());
        iconLayout.setDrawingCacheEnabled(true);
        iconLayout.buildDrawingCache();
        //put marker
        LatLng pos = new LatLng(currentLocation.latitude, currentLocation.longitude);
        if (map != null) {
            map.addMarker(new MarkerOptions().position(pos)
                    .icon(BitmapDescriptorFactory.fromBitmap(iconLayout.getDrawingCache())));
            map.setMyLocationEnabled(true);
            CircleOptions circleOptions = new CircleOptions().center(new LatLng(pos.latitude, pos.longitude)).radius(radius);
            Circle circle = map.addCircle(circleOptions);
            circle.setFillColor(Color.argb(60, 171, 186, 255));
            circle.setStrokeWidth(0);
            map.setMyLocationEnabled(false);
            getData();
        }
    }

    /**
     * Returns the first profile's shop type parsed as an int, or 0 when there is no profile; text
     * that is not a number throws NumberFormatException.
     */
    public int checkUserRole() {
        int roleValue = 0;
        ProfileDB db = new ProfileDB(this);
        if (!db.getAllProfileLst().isEmpty()) {
            roleValue = Integer.parseInt(db.getAllProfileLst().get(0).getShopType());
        }
        return roleValue;
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {

        // Returning true consumes the click, so the map shows no info window and does not move the
        // camera.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Add or detail screen returned OK: the circle is redrawn around the device fix, and
        // getData reloads agents around currentLocationIcon, which may be a tapped point.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            map.clear();
            if (mLastLocation != null) {
                LatLng pos = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                if (map != null) {
                    CircleOptions circleOptions = new CircleOptions().center(new LatLng(pos.latitude, pos.longitude)).radius(radius);
                    Circle circle = map.addCircle(circleOptions);
                    circle.setFillColor(Color.argb(60, 171, 186, 255));
                    circle.setStrokeWidth(0);
                }
            }
            getData();
        } else if (requestCode == 2000 && resultCode == RESULT_OK) {
            // Search result: a non-empty CONTACT searches by contact alone; otherwise the agent
            // id, branch, district, name and type extras are used together.
            String branch_code = data.getStringExtra("BRANCH_CODE");
            String district_code = data.getStringExtra("DISTRICT_CODE");
            // A missing COMPETITOR_ID extra gives 0.
            Long agent_id = data.getLongExtra("COMPETITOR_ID",0L);
            String agent_name = data.getStringExtra("AGENT_NAME");
            String contact = data.getStringExtra("CONTACT");
            String agent_type = data.getStringExtra("AGENT_TYPE");
            List<CompetitorAgent> listAgentSearch;
            CompetitorDB db = new CompetitorDB(this);

            if(TextUtils.isEmpty(contact)){
                listAgentSearch = db.searchCompetitorAgentBytId(agent_id, branch_code,district_code,agent_name,agent_type);
            }else{
                listAgentSearch = db.getCompetitorAgentBytContact(contact);
            }

            if(map != null) {
                map.clear();
                if (mLastLocation != null) {
                    LatLng pos = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    if (map != null) {
                        CircleOptions circleOptions = new CircleOptions().center(new LatLng(pos.latitude, pos.longitude)).radius(radius);
                        Circle circle = map.addCircle(circleOptions);
                        circle.setFillColor(Color.argb(60, 171, 186, 255));
                        circle.setStrokeWidth(0);
                    }
                }

                // The camera moves to the first match at zoom 8; the matches are drawn directly,
                // without the distance step in getData.
                if(!listAgentSearch.isEmpty()){
                    CameraUpdate position = CameraUpdateFactory.newLatLngZoom(new LatLng(listAgentSearch.get(0).getLatitude(),listAgentSearch.get(0).getLongitude()), 8);
                    map.animateCamera(position);
                }
                addMarkerStates(listAgentSearch);
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Ignored while a redraw is in progress; otherwise the tapped point becomes the new
        // centre, e.g. a tap at 11.56, 104.92 puts the circle and pin there.
        if(!onMapClick) {
            onMapClick = true;
            btn_current_location.setEnabled(false);
            enableActionBar = true;
            textView_search.setText(getResources().getString(R.string.search_title));
            currentLocationIcon = latLng;
            setUserLocation(currentLocationIcon);
        }
    }

    /**
     * Zooms to the bounding box of the cluster's agents. All four bounds start at zero as an unset
     * marker, and the first item seeds them. Example: items at (11.5, 104.9) and (11.6, 104.8)
     * give south-west (11.5, 104.8) and north-east (11.6, 104.9). The 50 px padding keeps edge
     * markers inside the view, and returning true stops the default cluster handling.
     */
    @Override
    public boolean onClusterClick(Cluster<CompetitorAgent> cluster) {
        double minLat = 0, minLng = 0, maxLat = 0, maxLng = 0;
        for (CompetitorAgent p : cluster.getItems()) {
            double lat = p.getPosition().latitude;
            double lng = p.getPosition().longitude;
            if (minLat == 0 & minLng == 0 & maxLat == 0 & maxLng == 0) {
                minLat = lat;
                minLng = lng;
                maxLng = lng;
                maxLat = lat;
            }
            if (lat > maxLat)
                maxLat = lat;
            if (lng > maxLng)
                maxLng = lng;
            if (lat < minLat)
                minLat = lat;
            if (lng < minLng)
                minLng = lng;
        }
        LatLng minLocation = new LatLng(minLat, minLng);
        LatLng maxLocation = new LatLng(maxLat, maxLng);
        LatLngBounds bounds = new LatLngBounds(minLocation, maxLocation);
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

        return true;//Consume when onClick to perform developer actions.
    }

    @Override
    public boolean onClusterItemClick(CompetitorAgent pos) {
        Intent intent = new Intent(this, DetailCompetitorActivity.class);
        intent.putExtra("AGENT_ID", pos.getAgentId());
        startActivityForResult(intent, 1000);
        return false;
    }

    /**
     * Draws one agent as a bitmap of its name above its competitor logo, and a group as the
     * cluster layout with a count. The same views are refilled for each marker before
     * IconGenerator turns them into a bitmap.
     */
    private class CoffeeRenderer extends DefaultClusterRenderer<CompetitorAgent> {
        private final IconGenerator mIconGenerator = new IconGenerator(CompetitorMapManagement.this);
        private final IconGenerator mClusterIconGenerator = new IconGenerator(CompetitorMapManagement.this);
        private final ImageView mClusterImageView;
        private final ImageView mImageView;
        private final TextView tvName;

        private CoffeeRenderer() {
            // Reads the map and mClusterManager fields, so it is only built in addMarkerStates
            // after mClusterManager is assigned.
            super(getApplicationContext(), map, mClusterManager);
            View multiProfile = getLayoutInflater().inflate(R.layout.marker_custom_clusters, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = (ImageView) multiProfile.findViewById(R.id.markerImg);

            // The table has two rows, the bold centred name above the logo image, and becomes the
            // content of mIconGenerator.
            TableLayout tableLayout = new TableLayout(getApplicationContext());
            tableLayout.setLayoutParams(new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

            //Add textView - Agent name
            TableRow tr_head = new TableRow(CompetitorMapManagement.this);
            tr_head.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tvName = new TextView(CompetitorMapManagement.this);
            tvName.setTypeface(null, Typeface.BOLD);
            tvName.setGravity(Gravity.CENTER_HORIZONTAL);
            tr_head.addView(tvName);

            // Add imageView - Competitor name
            TableRow tr_img = new TableRow(CompetitorMapManagement.this);
            tr_img.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            mImageView = new ImageView(CompetitorMapManagement.this);
            tr_img.addView(mImageView);

            tableLayout.addView(tr_head);
            tableLayout.addView(tr_img);

            mIconGenerator.setContentView(tableLayout);
        }

        @Override
        protected void onBeforeClusterItemRendered(CompetitorAgent person, MarkerOptions markerOptions) {
            // Draw a single agent.
            String agentName = person.getAgentName();
            tvName.setText(agentName);

            // The competitor id is truncated to an int, and ids 1 to 8 each pick a logo. Any other
            // id leaves mImageView showing whatever logo the previous item set, because the view
            // is shared.
            switch ((int)person.getCompetitorId().doubleValue()){
                case 1:
                    mImageView.setImageResource(R.drawable.ic_wing);
                    break;
                case 2:
                    mImageView.setImageResource(R.drawable.ic_true);
                    break;
                case 3:
                    mImageView.setImageResource(R.drawable.ic_akm);
                    break;
                case 4:
                    mImageView.setImageResource(R.drawable.ic_ly_hour);
                    break;
                case 5:
                    mImageView.setImageResource(R.drawable.ic_asia);
                    break;
                case 6:
                    mImageView.setImageResource(R.drawable.ic_speed_pay);
                    break;
                case 7:
                    mImageView.setImageResource(R.drawable.ic_smartluy);
                    break;
                case 8:
                    mImageView.setImageResource(R.drawable.ic_dara_pay);
                    break;
                default:break;
            }

            //set size marker
            if( height > 2500){
                // The layout params exist because the image was added to a TableRow in the
                // constructor.
                mImageView.getLayoutParams().height = 150;
                mImageView.getLayoutParams().width = 150;
            }else if(height > 1500 && height < 2500){
                mImageView.getLayoutParams().height = 120;
                mImageView.getLayoutParams().width = 120;
            }else {
                mImageView.getLayoutParams().height = 90;
                mImageView.getLayoutParams().width = 90;
            }

            Bitmap icon = mIconGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<CompetitorAgent> cluster, MarkerOptions markerOptions) {
            mClusterImageView.setImageDrawable(getResources().getDrawable(R.drawable.active_icon));
            Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Render as a cluster only from 10 items on.
            return cluster.getSize() >= 10;
        }

    }

    /**
     * Clusters the given agents and pins currentLocationIcon, then releases the lock set by a map
     * tap or the location button. Each non-empty list gets a new cluster manager with camera,
     * marker and info-window events routed to it, so zooming re-clusters and clicks reach
     * onClusterClick and onClusterItemClick; an empty list only shows a toast.
     */
    public void addMarkerStates(List<CompetitorAgent> sitePoints) {
        try {
            if (!sitePoints.isEmpty()) {
                mClusterManager = new ClusterManager<CompetitorAgent>(this, map);
                mClusterManager.setRenderer(new CoffeeRenderer());
                map.setOnCameraChangeListener(mClusterManager);
                map.setOnMarkerClickListener(mClusterManager);
                map.setOnInfoWindowClickListener(mClusterManager);
                mClusterManager.setOnClusterClickListener(this);
                mClusterManager.setOnClusterItemClickListener(this);
                // Items are added first and cluster() then starts the grouping and drawing through
                // CoffeeRenderer.
                mClusterManager.addItems(sitePoints);
                mClusterManager.cluster();
            } else {
                showMessage(getString(R.string.no_agent_arround_user));
            }

            // mark the selected location
            if (map != null) {
                // The pin bitmap is built the same way as in setUserLocation, by measuring, laying
                // out and caching the inflated layout.
                final LinearLayout iconLayout = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.marker_here_custom, null,
                                false);
                ImageView markerImg = (ImageView) iconLayout.findViewById(R.id.markerImg);
                markerImg.setImageResource(R.drawable.marker_here);
                iconLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                iconLayout.layout(0, 0, iconLayout.getMeasuredWidth(),
                        iconLayout.getMeasuredHeight());
                iconLayout.setDrawingCacheEnabled(true);
                iconLayout.buildDrawingCache();
                //put marker
                map.addMarker(new MarkerOptions().position(currentLocationIcon)
                        .icon(BitmapDescriptorFactory.fromBitmap(iconLayout.getDrawingCache())));
            }
            btn_current_location.setEnabled(true);
            onMapClick = false;
        } catch (Exception e) {
            // Any exception is shown as a toast with the exception text.
            showMessage("save log"+e.toString());
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the user to the PIN screen when a stored PIN is still non-empty after
     * PassTranformer.decrypt, otherwise to the login screen, and finishes this activity in both
     * cases. Any exception is only logged, and the activity stays open.
     */
    public void checkTimeout() {
        try {
            AccountDB db = new AccountDB(this);
            String pin = db.getPin();
            if (!pin.equals(""))
                pin = PassTranformer.decrypt(pin);
            if (!pin.equals("")) {

                startActivity(new Intent(this, Pin.class));
                finish();
            } else {

                startActivity(new Intent(this, Login.class));
                finish();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    //internet issues
    public boolean checkInternetLocation() {
        boolean internet = false;
        boolean location = false;
        location = location_Detection();
        if (location) {
            internet = internet_Detection();
        }
        if (!location || !internet) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reports whether the GPS provider is enabled, treating an exception as disabled. When it is
     * off, a non-cancellable dialog is shown and false is returned at once, without waiting for
     * the user.
     */
    public boolean location_Detection() {

        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = false;
        try {
            enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!enabled) {
            final Dialog dialog = new Dialog(CompetitorMapManagement.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Opens the system location settings; nothing re-checks when the user comes
                    // back until the next onResume.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Skip checks again, so while GPS stays off a new dialog appears and the user
                    // cannot get past it without enabling GPS.
                    location_Detection();
                }
            });
            dialog.show();
            return false;
        } else {
            return true;
        }
    }


    /**
     * Returns true only when ConnectionDetector reports a connection. Otherwise it shows a
     * non-cancellable dialog and returns false, and any exception is logged and also gives false.
     */
    public boolean internet_Detection() {

        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                final Dialog dialog = new Dialog(CompetitorMapManagement.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The setup button re-runs the check rather than opening settings, so the
                        // dialog comes back while there is no connection.
                        internet_Detection();
                    }
                });

                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Skip closes this activity and every activity below it in the same task.
                        finishAffinity();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.station_management_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens the radius dialog only while enableActionBar is true; any other
        // item, including home/up, goes back.
        if (item.getItemId() == R.id.settings && enableActionBar) {
            settingsDialog();
        } else {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the user pick a 1, 3 or 5 km radius, saves it, and redraws around the current centre if
     * there is one.
     */
    public void settingsDialog() {
        final Dialog dialog = new Dialog(CompetitorMapManagement.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_radius);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final Button btn_set = (Button) dialog.findViewById(R.id.btn_set);
        final Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        final RadioButton radio_1km = (RadioButton) dialog.findViewById(R.id.radio_1km);
        final RadioButton radio_3km = (RadioButton) dialog.findViewById(R.id.radio_3km);
        final RadioButton radio_5km = (RadioButton) dialog.findViewById(R.id.radio_5km);

        CustomRadiusCompetitor custom_radius_competitor = new CustomRadiusCompetitor();
        String read = custom_radius_competitor.readFromFile(this);

        // The radio choice follows the stored value: "1000" checks 1 km, "3000" checks 3 km, and
        // any other non-empty text checks 5 km; an empty file writes 1000 and checks 1 km.
        if (read.equals("")) {
            custom_radius_competitor.writeToFile(this, "1000");
            radio_1km.setChecked(true);
        } else {
            if (read.equals("1000")) {
                radio_1km.setChecked(true);
            } else if (read.equals("3000")) {
                radio_3km.setChecked(true);
            } else {
                radio_5km.setChecked(true);
            }
        }

        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomRadiusCompetitor custom_radius_competitor = new CustomRadiusCompetitor();
                // This local shadows the radius field, which is why the field is set through
                // CompetitorMapManagement.this below.
                String radius = "";
                if (radio_1km.isChecked()) {
                    radius = "1000";
                } else if (radio_3km.isChecked()) {
                    radius = "3000";
                } else {
                    // With neither 1 km nor 3 km checked, the value falls back to 5000.
                    radius = "5000";
                }
                // Example: choosing 3 km stores "3000", sets the field to 3000f, and redraws a 3
                // km circle. The file is written first, so the choice is still there the next time
                // the activity or dialog opens.
                custom_radius_competitor.writeToFile(CompetitorMapManagement.this, radius);
                CompetitorMapManagement.this.radius = Float.parseFloat(radius);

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
     * Loads all competitor agents, passes them to calculateCompetitor together with this context
     * and the centre currentLocationIcon, and draws what it returns. The caller must set
     * currentLocationIcon first, as initializeMap and onMapClick do.
     */
    private void getData() {
        CompetitorDB competitorDB = new CompetitorDB(getApplicationContext());
        List<CompetitorAgent> listCompetitorAgent = competitorDB.getCompetitorAgent();
        DistanceCalculation distanceCalculation = new DistanceCalculation();
        List<CompetitorAgent> list = distanceCalculation.calculateCompetitor(this,currentLocationIcon,listCompetitorAgent);

        addMarkerStates(list);
    }


    /**
     * get location
     */
    public Location getLocation() {
        // Recreates the request and starts updates before reading the last known fix, then checks
        // that fix for mocking. Any exception gives null.
        try {
            createLocationRequest();
            startLocationUpdates();
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                checkMockLocation(mLastLocation);
            }
            return mLastLocation;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * checkMockLocation
     * @param location
     */
    public void checkMockLocation(Location location) {
        if (location != null) {
            boolean isAllowMock = false;
            if (Build.VERSION.SDK_INT >= 18) {
                isAllowMock = location.isFromMockProvider();
            } else {
                String mockLocation = android.provider.Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
                isAllowMock = !mockLocation.equals("0");
            }
            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isAllowMock);

            if (isAllowMock) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.hack_gps_dailog);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
     * build GoogleAPI client
     */
    protected synchronized void buildGoogleApiClient() {
        // Registers this activity for connection success and failure callbacks with the location
        // API; the connect call itself happens in onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * start Location Updates
     */
    protected void startLocationUpdates() {
        try {

            // Needs a connected client and a request built by createLocationRequest; any
            // exception, for example from calling before the connection is up, is only logged.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    /**
     * create Location Request
     */
    protected void createLocationRequest() {
        // Asks for a high-accuracy fix about every 20 s (20000 ms), and accepts updates as often
        // as every 5 s.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(20000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only stores the fix and checks it for mocking; the map is not redrawn until the user
        // recentres or another redraw runs.
        this.mLastLocation = location;
        //callback keep it to mLastLocation
        if (mLastLocation != null) {
            checkMockLocation(mLastLocation);
        }

    }

    protected void stopLocationUpdates() {

        if (mGoogleApiClient != null) {

            // Removes this activity as the update listener when a client exists.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last known fix is read before initializeMap so the first redraw can use it; if it is
        // null, initializeMap shows the accuracy dialog instead.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);
        startLocationUpdates();

        if(!isOnReady){
            isOnReady = true;
            initializeMap();
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }


}
