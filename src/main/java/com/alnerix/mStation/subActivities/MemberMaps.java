/*
 * Shows a map of the device's own position and markers for the staff members returned by a gateway
 * web service. onCreateView checks location and internet, builds the map when Play services are
 * available, marks the last known network location and then starts CallWSAsynTask with the first
 * stored profile's staff code and token. The task's onPostExecute turns the returned Staff list
 * into MemberLocationBean objects and passes them to addMemberLocation, which draws one marker per
 * member and packs its data into semicolon-separated title and snippet strings. The info window
 * adapter and onInfoWindowClick split those strings again, and the click opens MemberDetail. An
 * invalid-token reply goes to checkTimeout, and map, userLocation and progressDialog are the state
 * shared across these steps.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.bean.MemberLocationBean;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.utility.DistanceCalculation;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.GetListOfStaffAreaResponse;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is also the location listener and the marker and info-window click listener, and it
 * registers itself with the LocationManager and the map.
 */
public class MemberMaps extends Fragment implements LocationListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    private MapView mapView;
    /**
     * Assigned only in onCreateView when Play services report success; setUserLocation and
     * addMemberLocation draw on it afterwards.
     */
    private GoogleMap map;
    private LocationManager locationManager;
    /**
     * Captured once from the network provider's last fix in onCreateView; addMemberLocation
     * measures each member's distance from it and uses 0 when it is null.
     */
    private Location userLocation = null;
    /**
     * Static Activity handed to RequestGatewayStationManagementWS each time a CallWSAsynTask is
     * constructed.
     */
    public static Activity act;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Created in the task's onPreExecute and dismissed in its onPostExecute, so it is shared
     * across the two threads' callbacks through the fragment.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by getMemberLocation before execute so that onPreExecute can show it as the dialog
     * message.
     */
    private String progressTitle = "";
    String tempStaffCode = "", tempStaffId = "";

    public MemberMaps() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.member_maps, container, false);
        cd = new ConnectionDetector(getActivity());
        // The returned boolean is ignored; the dialogs it may show are not modal to this code, so
        // map setup below continues either way.
        checkInternetLocation();
        try {
            // Initializing the Maps SDK here lets BitmapDescriptorFactory and CameraUpdateFactory
            // be used later; a failure is only logged.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            Log.e("Address Map", "Could not initialize google play", e);
        }

        // Only SUCCESS builds the map; every other status leaves map null and shows a toast.
        switch (GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getActivity())) {
            case ConnectionResult.SUCCESS:
                mapView = (MapView) V.findViewById(R.id.map);
                // MapView needs the lifecycle calls forwarded to it, starting with onCreate here
                // and continuing in onResume, onPause, onDestroy and onLowMemory below.
                mapView.onCreate(savedInstanceState);

                // Gets to GoogleMap from the MapView and does initialization stuff
                if (mapView != null) {

                    map = mapView.getMap();
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    // Shows the built-in my-location layer while its own button stays hidden; this
                    // needs location permission at run time.
                    map.setMyLocationEnabled(true);

                    // Get LocationManager object from System Service
                    // LOCATION_SERVICE
                    locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

                    // Create a criteria object to retrieve provider
                    Criteria criteria = new Criteria();

                    // Get the name of the best provider
                    String provider = locationManager.getBestProvider(criteria, true);

                    if (provider != null) {
                        // Asks for updates every 20000 ms with no minimum distance, delivered to
                        // onLocationChanged; getBestProvider returns null when no enabled provider
                        // matches, so the request is skipped then.
                        locationManager.requestLocationUpdates(provider, 20000, 0, this);
                    }

                    // The first position always comes from the network provider's cached fix, not
                    // from the provider chosen above, so it can be null even with GPS on; in that
                    // case no member request is sent at all.
                    Location myLocation = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    userLocation = myLocation;

                    if (myLocation != null) {
                        // mark the user's position
                        setUserLocation(myLocation);

                        // get member location api
                        getMemberLocation();

                    } else {
                        showMessage(getString(R.string.confirm_cannot_determine_location));
                    }
                }
                break;
            case ConnectionResult.SERVICE_MISSING:
                Toast.makeText(getActivity(), "SERVICE MISSING", Toast.LENGTH_SHORT)
                        .show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Toast.makeText(getActivity(), "UPDATE REQUIRED", Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                // Any other status is shown as its raw numeric code, which calls
                // isGooglePlayServicesAvailable a second time.
                Toast.makeText(
                        getActivity(),
                        String.valueOf(GooglePlayServicesUtil
                                .isGooglePlayServicesAvailable(getActivity())),
                        Toast.LENGTH_SHORT).show();
        }

        return V;
    }

    /**
     * Clears every marker first, so it must run before addMemberLocation or the member markers
     * would be wiped; the user's marker is a rendered layout rather than a stock pin.
     */
    public void setUserLocation(Location location) {
        // clear old marker
        map.clear();

        LinearLayout markerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.marker_here_custom, null, false);

        ImageView markerImage = (ImageView) markerView.findViewById(R.id.markerImg);
        markerImage.setImageResource(R.drawable.marker_here);

        // Measuring with UNSPECIFIED lets the layout take its natural size, and layout applies it;
        // a view never measured and laid out has zero size and the drawing cache gives no bitmap.
        markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());

        markerView.setDrawingCacheEnabled(true);
        markerView.buildDrawingCache();
        Bitmap markerBitmap = markerView.getDrawingCache();

        // get location
        LatLng locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        // The camera centers on the user at zoom level 13 with an animation.
        if (map != null) {
            // add marker
            map.addMarker(new MarkerOptions()
                    .position(locationLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));

            // set animated map
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom
                    (new LatLng(location.getLatitude(), location.getLongitude()), 13);
            map.animateCamera(cameraUpdate);
        }
    }

    /**
     * Does nothing when no profile is stored; otherwise it uses only the first profile,
     * lowercasing its staff code, and the first "1" selects the request branch in doInBackground
     * while the last "1" is sent as the status parameter.
     */
    public void getMemberLocation() {
        ProfileDB proDB = new ProfileDB(getActivity());
        if (!proDB.getAllProfileLst().isEmpty()) {

            List<Profile> profileLst = proDB.getAllProfileLst();

            String username = profileLst.get(0).getStaffCode().toLowerCase();
            String token = profileLst.get(0).getToken();
            progressTitle = getString(R.string.loading);
            new CallWSAsynTask().execute("1", username, token, "1");
        }
    }

    /**
     * Draws one marker per member and does nothing for an empty list; it only adds markers, so
     * calling it twice duplicates them.
     */
    public void addMemberLocation(List<MemberLocationBean> listMember) {
        if (!listMember.isEmpty()) {
            for (int i = 0; i < listMember.size(); i++) {
                // get location
                double latitude = listMember.get(i).getLatitude();
                double longitude = listMember.get(i).getLongitude();
                String memberName = listMember.get(i).getName();
                String staffCode = listMember.get(i).getStaffCode();
                String staffId = listMember.get(i).getStaffId();
                // A status of 0 reads as "Deactive"; any other value reads as "Active".
                String status = (listMember.get(i).getStatus() == 0) ? "Deactive" : "Active";
                String lastActive = listMember.get(i).getLastActive();

                String snippet = "Name: " + memberName +
                        "\nStaff code: " + staffCode +
                        "\nStaff ID: " + staffId +
                        "\nStatus: " + status +
                        "\nLast active: " + lastActive;

                // calculate distance
                LatLng location = new LatLng(latitude, longitude);

                // Stays 0 when userLocation is null, so the window then shows "Distance: 0.00 km".
                float distanceFromHere = 0;
                if (userLocation != null) {
                    DistanceCalculation distance = new DistanceCalculation();
                    LatLng userLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
                    distanceFromHere = distance.calculateDistance(getActivity(), userLatLng, location);
                }

                // The first line is the LatLng's own toString text; the distance is formatted with
                // two decimals in the default locale, so some locales show a comma.
                String distanceStr = "" + location + "\nDistance: "
                        + String.format("%.2f", distanceFromHere) + " km";

                // One ';' separates the info block from the location block, and getInfoContents
                // splits on ';' taking parts 0 and 1, so a ';' inside a member's name, code or
                // date would move text into the wrong block.
                String strMarker = snippet + ";" + distanceStr;

                LinearLayout markerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.marker_custom, null, false);

                ImageView markerImage = (ImageView) markerView.findViewById(R.id.markerImg);
                TextView markerTitle = (TextView) markerView.findViewById(R.id.markerTitle);
                markerTitle.setText(memberName);
                // Every member gets the member_active image whatever its status value.
                markerImage.setImageResource(R.drawable.member_active);

                markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());

                markerView.setDrawingCacheEnabled(true);
                markerView.buildDrawingCache();
                Bitmap markerBitmap = markerView.getDrawingCache();

                // The title packs four fields, e.g. name "An", code "ST01", id "42", last active
                // "N/A" gives "An;ST01;42;N/A", which onInfoWindowClick reads back by index 0 to
                // 3.
                map.addMarker(new MarkerOptions()
                        .position(location)
                        .title(memberName + ";" + staffCode + ";" + staffId + ";" + lastActive)
                        .snippet(strMarker)
                        .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));

                // One adapter serves every marker on the map; returning null from getInfoWindow
                // keeps the default window frame and fills it with getInfoContents.
                map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        Activity context = getActivity();
                        // The user's own marker has no title or snippet, so it gets null here and
                        // no custom contents.
                        if (marker.getSnippet() != null
                                && marker.getTitle() != null) {
                            String snippet = marker.getSnippet();
                            String[] strSplit = snippet.split(";");
                            String splitA = strSplit[0];
                            // Index 1 exists for member markers because strMarker always contains
                            // the ';' added above.
                            String splitB = strSplit[1];

                            // info
                            LinearLayout info = new LinearLayout(context);
                            info.setOrientation(LinearLayout.VERTICAL);

                            TextView title = new TextView(context);
                            title.setTextColor(Color.BLACK);
                            title.setTextSize(14);
                            title.setGravity(Gravity.LEFT);
                            title.setTypeface(null, Typeface.BOLD);
                            title.setText(getString(R.string.information));

                            TextView snippet1 = new TextView(context);
                            snippet1.setTextColor(Color.BLACK);
                            snippet1.setTextSize(12);
                            snippet1.setText(splitA);

                            // location
                            TextView title2 = new TextView(context);
                            title2.setTextColor(Color.BLACK);
                            title2.setTextSize(14);
                            title2.setGravity(Gravity.LEFT);
                            title2.setTypeface(null, Typeface.BOLD);
                            title2.setText(getString(R.string.location));

                            TextView snippet2 = new TextView(context);
                            snippet2.setTextColor(Color.BLACK);
                            snippet2.setTextSize(12);
                            snippet2.setText(splitB);

                            // Detail
                            TextView title3 = new TextView(context);
                            // This label is plain text; the tap itself is handled for the whole
                            // window by onInfoWindowClick.
                            title3.setTextColor(getResources().getColor(R.color.darker_orange));
                            title3.setGravity(Gravity.LEFT);
                            title3.setPadding(0, 10, 0, 10);
                            title3.setTypeface(null, Typeface.BOLD);
                            title3.setText(getString(R.string.show_detail));

                            info.addView(title);
                            info.addView(snippet1);
                            info.addView(title2);
                            info.addView(snippet2);
                            info.addView(title3);

                            return info;
                        }

                        return null;
                    }
                });

                // Routes a tap on any info window to this fragment's onInfoWindowClick.
                map.setOnInfoWindowClickListener(this);

            }
        }
    }

    public void showMessage(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    // Need to override these methods to make sure MapView functions.
    @Override
    public void onResume() {
        if (mapView != null) {
            // Forwarded only when the map was built, since mapView stays null when Play services
            // were unavailable.
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            // Stops the periodic updates requested in onCreateView so the fragment is no longer
            // called after it is destroyed.
            locationManager.removeUpdates(this);
        }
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

    /**
     * The periodic updates arrive here but change nothing, so userLocation and the user's marker
     * keep the first fix.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default handling: the camera moves to the marker and its
        // info window opens.
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only member markers carry a snippet; their title always has four ';' separated fields,
        // which are passed to MemberDetail under fixed extra keys.
        if (marker.getSnippet() != null) {
            String title = marker.getTitle();
            String[] strSplit = title.split(";");
            String name = strSplit[0];
            String staffCode = strSplit[1];
            String staffId = strSplit[2];
            String lastActive = strSplit[3];

            Intent it = new Intent(getActivity(), MemberDetail.class);
            it.putExtra("name", name);
            it.putExtra("staffCode", staffCode);
            it.putExtra("staffId", staffId);
            it.putExtra("lastActive", lastActive);
            startActivity(it);
        }
    }


    /*
    fetch the staff list of the area with their locations
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        /**
         * Each task owns its own request object; onPostExecute reads the error codes, message code
         * and parsed XML from this same object after doInBackground has filled it.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        protected Integer doInBackground(String... params) {

            int error = 0;
            // params[0] picks the operation and only 1 is defined; any other value yields -1.
            int errorType = Integer.parseInt(params[0]);

            try {
                switch (errorType) {
                    case 1:
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("status", params[3]);

                        // params[2] is the token, sent both as a request parameter and as an
                        // argument to the call.
                        error = req.sendRequestWSLog(getActivity(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "getListOfStaffArea", "MemberMaps",
                                params[2], "getMemberLocation"
                        );

                        break;
                    default:
                        error = -1;
                        break;
                }

                // Multiplying by the operation number keeps a positive reply positive for
                // operation 1 (e.g. 1 × 1 = 1) while -1 for an unknown operation stays negative;
                // an exception leaves error at 0.
                error *= errorType;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return error;
        }

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // A positive result means the gateway answered; 0 or a negative value means the
            // request failed and the user gets a connectivity or server-refused dialog.
            if (result > 0) {
                String errorCodeGW = req.getErrorCodeGW();
                String errorCode = req.getErrorCode();
                String messageCode = req.getMessageCode();

                GetServiceString serviceString = new GetServiceString();
                serviceString.getMessage(
                        getActivity(),
                        messageCode
                );

                if (result == 1) {
                    // The list is used only when both the gateway code and the service error code
                    // are "0".
                    if (errorCodeGW.equals("0")
                            && errorCode.equals("0")) {
                        // The "return" element is parsed into GetListOfStaffAreaResponse objects
                        // and only the first is used; an empty parse draws nothing but still
                        // dismisses the dialog.
                        ArrayList<Object> listAll = req.parseXMLToListObject("return", GetListOfStaffAreaResponse.class);

                        if (!listAll.isEmpty()) {
                            GetListOfStaffAreaResponse response = (GetListOfStaffAreaResponse) listAll.get(0);

                            List<Staff> staffLst = response.getStaff();

                            List<MemberLocationBean> listFilter = new ArrayList<>();

                            for (int i = 0; i < staffLst.size(); i++) {
                                MemberLocationBean memBean = new MemberLocationBean();
                                memBean.setName(staffLst.get(i).getName());
                                // X becomes latitude and Y longitude; a missing coordinate becomes
                                // 0, placing that member at latitude or longitude zero.
                                if (staffLst.get(i).getX() != null) {
                                    memBean.setLatitude(Double.parseDouble(staffLst.get(i).getX()));
                                } else {
                                    memBean.setLatitude(0);
                                }
                                if (staffLst.get(i).getY() != null) {
                                    memBean.setLongitude(Double.parseDouble(staffLst.get(i).getY()));
                                } else {
                                    memBean.setLongitude(0);
                                }
                                memBean.setStaffCode(staffLst.get(i).getStaffCode());
                                // The staff id is turned into a string so it can be placed into
                                // the marker title and intent extras.
                                memBean.setStaffId(String.valueOf(staffLst.get(i).getStaffId()));
                                memBean.setStatus(staffLst.get(i).getActive());
                                memBean.setImageCode(R.drawable.member_active);

                                if (staffLst.get(i).getLastActive() != null) {
                                    memBean.setLastActive(staffLst.get(i).getLastActive());
                                } else {
                                    memBean.setLastActive("N/A");
                                }

                                listFilter.add(memBean);
                            }

                            addMemberLocation(listFilter);
                        }

                        // Dismissed only after the markers are drawn, so the blocking dialog
                        // covers the drawing as well.
                        progressDialog.dismiss();

                    } else {
                        progressDialog.dismiss();

                        // An invalid token sends the user to re-authenticate through checkTimeout;
                        // any other error code is reported as no active staff.
                        if (messageCode.equals("err.invalid.token")) {
                            checkTimeout();
                        } else {
                            showMessage(getString(R.string.no_staff_active));
                        }
                    }
                }
            } else {
                progressDialog.dismiss();

                // Connectivity is checked again at failure time to choose between the
                // internet-failure and server-refused messages.
                isInternetPresent = cd.isConnectingToInternet();
                String strMessage = "";
                if (!isInternetPresent) {
                    strMessage = getResources().getString(
                            R.string.internet_connection_failed);
                } else {
                    strMessage = getResources().getString(
                            R.string.request_denied_from_server);
                }

                MessageDailog messageDailog = new MessageDailog(
                        getActivity(),
                        strMessage
                );
                messageDailog.show();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the user cannot leave the dialog until onPostExecute dismisses
            // it.
            progressDialog = ProgressDialog.show(getActivity(), "",
                    progressTitle);
            progressDialog.setCancelable(false);
        }
    }

    //check Location,Internet
    public boolean checkInternetLocation() {
        // The && short-circuits, so the internet check and its dialog run only when GPS is already
        // enabled.
        if (location_Detection() && internet_Detection())
            return true;
        else
            return false;
    }

    //check location is status
    public boolean location_Detection() {
        // Only the GPS provider is tested; an enabled network provider alone still shows the
        // dialog.
        boolean statusOfGPS = false;
        LocationManager locationService = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            statusOfGPS = locationService.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The dialog does not block the caller, which gets false at once; "skip" dismisses it and
        // checks again, so with GPS still off the same dialog reappears.
        if (!statusOfGPS) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    location_Detection();
                }
            });
            dialog.show();
            return false;
        } else
            return true;
    }

    //check has internet connection
    public boolean internet_Detection() {
        // Stays false and is returned only when an exception is caught; the other paths return
        // directly.
        boolean value = false;
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                // The setup button dismisses the dialog and simply repeats the check, reopening
                // the dialog while there is still no connection.
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        internet_Detection();
                    }
                });
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skipping finishes the host activity together with the activities below
                        // it that share its affinity.
                        getActivity().finishAffinity();
                    }
                });
                dialog.show();
                return false;
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return value;
    }

    // session expired: go to the PIN screen if a PIN is stored, otherwise to login
    public void checkTimeout() {
        try {
            // The stored PIN is decrypted only when non-empty; a non-empty decrypted value sends
            // the user to Pin, otherwise to Login, and both paths finish the host activity.
            AccountDB pDB = new AccountDB(getActivity());
            String pin = pDB.getPin();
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

        } catch (Exception ex) {
            // Any failure in reading or decrypting is only logged, leaving the user on the current
            // screen.
            Log.e("com.alnerix.viettelcss.activities.MainActivity", ex.toString());
        }
    }
}
