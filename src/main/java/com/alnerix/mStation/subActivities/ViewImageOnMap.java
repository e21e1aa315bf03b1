/*
 * Shows the images uploaded for a sale point or agent as markers on a Google Map inside a
 * fragment, next to a marker for the sale point itself. onCreateView sets up the MapView and
 * location updates. If the host intent carries SALE_POINT_ID it starts CallWSAsynTask to fetch the
 * image list; otherwise it reuses the list already held in SharedData. Both paths then call
 * setSalePointLocation and addImageLocation, which read the point position and its AGENT/other
 * type from SharedData. Tapping an image marker's info window opens ViewImage. An invalid-token
 * reply goes through checkTimeout to the PIN or login screen.
 */
package com.alnerix.mStation.subActivities;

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
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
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
import com.alnerix.mStation.bean.UpdateLocationHisBean;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.DistanceCalculation;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.GetListImageLocationResponse;
import com.alnerix.mStation.ws.Image;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fragment registers itself with LocationManager and with the map for marker and info-window
 * clicks. All LocationListener callbacks have empty bodies, so received fixes never change the
 * map.
 */
public class ViewImageOnMap extends Fragment implements LocationListener,
        OnMarkerClickListener, OnInfoWindowClickListener {
    /**
     * Read as the context when CallWSAsynTask builds its request object at construction time;
     * nothing in this class assigns it, so it must be set before a task is created.
     */
    public static Activity act;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; it is shared by whichever task ran
     * last.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the latest connectivity result, refreshed by internet_Detection and again after a
     * failed request.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    private MapView mapView;
    private GoogleMap map;
    private LocationManager locationManager;
    /**
     * Message shown in the progress dialog; it is set to the loading string just before each
     * request task is started.
     */
    private String progressTitle = "";
    /**
     * Guards the location and internet dialogs so only one is on screen at a time: set when a
     * dialog is shown, cleared by either of its buttons.
     */
    boolean isOnDailog = false;
    /**
     * Cached reference point, assigned whenever a SharedData sale point location is drawn.
     */
    private LatLng salePointLocation = null;
    List<UpdateLocationHisBean> lstUpdateLocationHis = new ArrayList<UpdateLocationHisBean>();
    /**
     * addImageLocation animates to the last image only while this is empty, and it starts empty.
     */
    String staffCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.view_image_on_map, container,
                false);
        this.cd = new ConnectionDetector(getActivity());

        // Initialization must happen before CameraUpdateFactory or BitmapDescriptorFactory are
        // used; a failure is only logged and the code carries on.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            Log.e("Address Map", "Could not initialize google play", e);
        }

        // Map setup runs only on SUCCESS. For every other result map stays null and only a toast
        // is shown.
        int isAvailable = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getActivity());
        switch (isAvailable) {
            case ConnectionResult.SUCCESS:

                this.mapView = (MapView) view.findViewById(R.id.map);
                // MapView needs the fragment's onCreate forwarded before the map can be obtained;
                // later lifecycle calls are forwarded further down.
                this.mapView.onCreate(savedInstanceState);

                // Gets to GoogleMap from the MapView and does initialization
                // stuff
                if (this.mapView != null) {
                    // getMap returns the map synchronously. Every later marker and camera call
                    // goes through this field.
                    this.map = this.mapView.getMap();
                    this.map.getUiSettings().setMyLocationButtonEnabled(false);
                    // Shows the device position dot on the map while hiding the built-in button
                    // that recenters on it.
                    this.map.setMyLocationEnabled(true);
                    this.locationManager = (LocationManager) getActivity()
                            .getSystemService(Context.LOCATION_SERVICE);
                    // An empty Criteria accepts any provider. With enabledOnly set to true,
                    // getBestProvider returns null when no provider is enabled, and then no
                    // updates are requested.
                    Criteria criteria = new Criteria();
                    String provider = locationManager.getBestProvider(criteria,
                            true);
                    if (provider != null) {
                        // Asks for updates at most every 20000 ms with no minimum distance; onStop
                        // removes them.
                        locationManager.requestLocationUpdates(provider, 20000, 0,
                                (LocationListener) this);
                    }
                }
                break;
            case ConnectionResult.SERVICE_MISSING:
                Toast.makeText(getActivity(), "SERVICE MISSING",
                        Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Toast.makeText(getActivity(), "UPDATE REQUIRED",
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                // For unlisted results the toast shows the raw numeric status code returned by a
                // second availability check.
                Toast.makeText(getActivity(),
                        String.valueOf(GooglePlayServicesUtil
                                .isGooglePlayServicesAvailable(getActivity())),
                        Toast.LENGTH_SHORT).show();
        }

        // An intent with SALE_POINT_ID means the images must be fetched; without it, the list
        // cached in SharedData by an earlier screen is drawn directly.
        Intent intent = getActivity().getIntent();
        if (intent.getStringExtra("SALE_POINT_ID") != null) {
            String salePointId = intent.getStringExtra("SALE_POINT_ID");
            ProfileDB profileDB = new ProfileDB(getActivity());
            List<Profile> profileList = profileDB.getAllProfileLst();
            // Credentials come from the first stored profile, and its staff code is lowercased to
            // form the username. With no profile, nothing is requested and the map stays empty.
            if (!profileList.isEmpty()) {
                String userName = profileList.get(0).getStaffCode()
                        .toLowerCase();
                String token = profileList.get(0).getToken();
                progressTitle = getString(R.string.loading);
                // The leading "1" selects case 1 in doInBackground; the remaining parameters are
                // username, token and salePointId, in that order.
                new CallWSAsynTask().execute("1", userName, token, salePointId);
            }

        } else {
            List<Image> lstImage = SharedData.getInstance().tempListImage;
            // An empty cached list draws nothing, not even the sale point marker.
            if (!lstImage.isEmpty()) {
                // This local shadows the field of the same name; the field is updated on the next
                // lines only when a location exists.
                LatLng salePointLocation = SharedData.getInstance().tempSalePointLocationForImageMap;
                if (salePointLocation != null) {
                    setSalePointLocation(salePointLocation);
                    this.salePointLocation = salePointLocation;
                }
                // A null location is passed on as is, and addImageLocation then shows 0.00 km for
                // every image.
                addImageLocation(lstImage, salePointLocation);
            }
        }

        return view;
    }

    /**
     * Because && short-circuits, the internet check and its dialog run only when GPS is already
     * enabled.
     */
    public boolean checkInternetLocation() {
        if (location_Detection() && internet_Detection()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the GPS provider is enabled. Otherwise it shows a blocking dialog,
     * unless one is already open, and returns false.
     */
    public boolean location_Detection() {
        LocationManager locationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            // If the provider query throws, GPS is treated as disabled.
            gps_enabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!gps_enabled) {
            final Dialog dialog = new Dialog(getActivity());
            // no title bar
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog cannot be dismissed with Back, so the user must press Setup or Skip.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            Button internet_btnSetup = (Button) dialog
                    .findViewById(R.id.btn_setup);
            internet_btnSetup.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    Intent settingsIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Opens the system location settings screen; nothing re-checks the state when
                    // the user returns.
                    startActivity(settingsIntent);
                }
            });
            Button internet_btnSkip = (Button) dialog
                    .findViewById(R.id.btn_skip);
            internet_btnSkip.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();
                    // Skip re-runs the check. Since isOnDailog was just cleared, a fresh dialog
                    // appears at once while GPS is still off.
                    location_Detection();
                }
            });
            if (!isOnDailog) {
                dialog.show();
                isOnDailog = true;
            }
            // Returns false whether or not a new dialog was actually shown.
            return false;
        }

        return true;
    }

    /**
     * Returns true only when a connection is present. Otherwise it shows a blocking dialog and
     * returns false; an exception is logged and also yields false.
     */
    public boolean internet_Detection() {

        try {
            isInternetPresent = cd.isConnectingToInternet();
            // check for Internet status
            if (isInternetPresent) {
                return true;
            } else {
                final Dialog dialog = new Dialog(getActivity());
                // no title bar
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

                // check internet
                Button internet_btnSetup = (Button) dialog
                        .findViewById(R.id.btn_setup);
                internet_btnSetup.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        dialog.dismiss();
                        // Here Setup retries the connectivity check instead of opening settings,
                        // so a still-offline device gets a new dialog.
                        internet_Detection();
                    }
                });
                Button internet_btnSkip = (Button) dialog
                        .findViewById(R.id.btn_skip);
                internet_btnSkip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        // Skip finishes the host activity and every activity below it in the same
                        // task.
                        getActivity().finishAffinity();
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

    /**
     * Removes every marker, image markers included, then draws a single "here" marker and zooms to
     * level 13 on it.
     */
    public void setUserLocation(Location location) {
        map.clear();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout ll = (LinearLayout) inflater.inflate(
                R.layout.marker_here_custom, null, false);
        ImageView callerAvatar = (ImageView) ll.findViewById(R.id.markerImg);

        callerAvatar.setImageResource(R.drawable.marker_here);

        // Measuring with UNSPECIFIED lets the inflated layout take its natural size. Laying it out
        // and building the drawing cache turns it into a Bitmap, because marker icons must be
        // bitmaps, not views.
        ll.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        ll.layout(0, 0, ll.getMeasuredWidth(), ll.getMeasuredHeight());
        ll.setDrawingCacheEnabled(true);
        ll.buildDrawingCache();
        Bitmap markerIcon = ll.getDrawingCache();

        LatLng latlng = new LatLng(location.getLatitude(),
                location.getLongitude());
        if (map != null) {
            map.addMarker(new MarkerOptions().position(latlng).title("")
                    .snippet("")
                    .icon(BitmapDescriptorFactory.fromBitmap(markerIcon)));
            CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()),
                    13);
            map.animateCamera(yourLocation);
        }
    }

    /**
     * Adds the reference marker without clearing the map, then zooms to level 13 on it. Its title
     * and snippet are empty, so onInfoWindowClick ignores it.
     */
    public void setSalePointLocation(LatLng salePointLocation) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout ll = (LinearLayout) inflater.inflate(
                R.layout.marker_custom_image_map, null, false);
        TextView title = (TextView) ll.findViewById(R.id.markerTitle);
        ImageView callerAvatar = (ImageView) ll.findViewById(R.id.markerImg);
        String typeForImageMap = SharedData.getInstance().tempTypeForImageMap;
        // tempTypeForImageMap must be non-null. "AGENT" gets the agent icon and any other value
        // gets the red point-of-sale icon.
        if (typeForImageMap.equals("AGENT")) {
            callerAvatar.setImageResource(R.drawable.marker_agent);
        } else {
            callerAvatar.setImageResource(R.drawable.marker_pos_red);
        }
        title.setText("");
        ll.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        ll.layout(0, 0, ll.getMeasuredWidth(), ll.getMeasuredHeight());
        ll.setDrawingCacheEnabled(true);
        ll.buildDrawingCache();
        Bitmap markerIcon = ll.getDrawingCache();

        LatLng latlng = new LatLng(salePointLocation.latitude,
                salePointLocation.longitude);
        if (map != null) {
            map.addMarker(new MarkerOptions().position(latlng).title("")
                    .snippet("")
                    .icon(BitmapDescriptorFactory.fromBitmap(markerIcon)));
            CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(salePointLocation.latitude,
                            salePointLocation.longitude), 13);
            map.animateCamera(yourLocation);
        }
    }

    /**
     * Sends the same request that onCreateView starts for an intent with SALE_POINT_ID, using the
     * first stored profile's credentials.
     */
    public void getImageLocation(String salePointId) {
        ProfileDB profileDB = new ProfileDB(getActivity());
        List<Profile> profileList = profileDB.getAllProfileLst();
        if (!profileList.isEmpty()) {
            String userName = profileList.get(0).getStaffCode().toLowerCase();
            String token = profileList.get(0).getToken();
            progressTitle = getString(R.string.loading);
            new CallWSAsynTask().execute("1", userName, token, salePointId);
        }
    }

    /**
     * Adds one marker per image, with X read as latitude and Y as longitude. Both strings go
     * through Double.parseDouble, so a blank or non-numeric value throws out of this method and
     * stops the remaining markers.
     */
    public void addImageLocation(List<Image> lstImage, LatLng salePointLocation) {
        LatLng secondNearest = null;
        if (!lstImage.isEmpty()) {
            for (int i = 0; i < lstImage.size(); i++) {
                double lat = Double.parseDouble(lstImage.get(i).getX());
                double lng = Double.parseDouble(lstImage.get(i).getY());
                String imageId = lstImage.get(i).getImageId();
                String createTime = lstImage.get(i).getTimeUpload();
                String imgType = lstImage.get(i).getImgType();
                String snippet = "";
                LatLng latlng = new LatLng(lat, lng);
                String imageLatLng = getString(R.string.latlng) + "("
                        + latlng.latitude + "," + latlng.longitude + ")";
                // distance stays 0 when the sale point location is unknown
                float distance = 0;
                if (salePointLocation != null) {
                    DistanceCalculation distanceCalculation = new DistanceCalculation();
                    // The distance is printed with a " km" suffix, so calculateDistance is
                    // expected to return kilometres.
                    distance = distanceCalculation.calculateDistance(
                            getActivity(), salePointLocation, latlng);
                }
                String distanceFrom = "";
                String typeForImageMap = SharedData.getInstance().tempTypeForImageMap;
                if (typeForImageMap.equals("AGENT")) {
                    distanceFrom = getString(R.string.distance_from_agent);
                } else {
                    distanceFrom = getString(R.string.distance_from_sale_point);
                }
                // The snippet has four lines: type, coordinates, upload time, and distance to two
                // decimals. For example, a distance of 1.2345 prints as "1.23 km". Because
                // String.format uses the default locale, the decimal separator follows the device
                // locale.
                snippet = getString(R.string.image_type) + " " + imgType
                        + "\n" + imageLatLng + "\n"
                        + getString(R.string.dateTime) + createTime + "\n"
                        + distanceFrom + String.format("%.2f", distance)
                        + " km";
                // Each image gets its own inflated view and bitmap so that every marker can carry
                // its own upload-time label.
                LayoutInflater inflater = getActivity().getLayoutInflater();
                LinearLayout ll = (LinearLayout) inflater.inflate(
                        R.layout.view_image_on_map_marker, null, false);
                ImageView callerAvatar = (ImageView) ll
                        .findViewById(R.id.markerImg);
                TextView title = (TextView) ll.findViewById(R.id.markerTitle);
                title.setText(getString(R.string.uploaded) + " " + createTime);
                callerAvatar.setImageResource(R.drawable.marker_image);

                ll.measure(
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                ll.layout(0, 0, ll.getMeasuredWidth(), ll.getMeasuredHeight());
                ll.setDrawingCacheEnabled(true);
                ll.buildDrawingCache();
                Bitmap markerIcon = ll.getDrawingCache();
                // After the loop this holds the last image's position, which is the camera target
                // below.
                secondNearest = new LatLng(lat, lng);
                // The marker title holds the image id, which onInfoWindowClick reads back to open
                // the image.
                map.addMarker(new MarkerOptions()
                        .position(secondNearest)
                        .title(imageId)
                        .snippet(snippet)
                        .icon(BitmapDescriptorFactory.fromBitmap(markerIcon)));

                // The adapter applies to the whole map, so it also handles the sale point and
                // "here" markers. Setting it again on each pass leaves the same behaviour.
                map.setInfoWindowAdapter(new InfoWindowAdapter() {

                    @Override
                    public View getInfoWindow(Marker marker) {
                        // Returning null keeps the default info-window frame and asks
                        // getInfoContents for the inner view only.
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        View view = null;
                        Activity activity = getActivity();

                        // Markers with an empty snippet return null here, so the map falls back to
                        // its default contents for them.
                        if (marker == null || marker.getSnippet().equals("")) {
                            return null;
                        }

                        view = new LinearLayout(activity);
                        ((LinearLayout) view)
                                .setOrientation(LinearLayout.VERTICAL);
                        TextView mTitle = new TextView(activity);
                        mTitle.setTextColor(Color.BLACK);
                        mTitle.setTextSize(14);
                        mTitle.setGravity(Gravity.LEFT);
                        mTitle.setTypeface(null, Typeface.BOLD);
                        mTitle.setText(getString(R.string.information));

                        TextView mSnippet = new TextView(activity);
                        mSnippet.setTextColor(Color.BLACK);
                        mSnippet.setTextSize(12);
                        String snippet = marker.getSnippet();
                        snippet = snippet + "\n";
                        mSnippet.setText(snippet);

                        // The info window is drawn as a static image, so this button is not
                        // clickable on its own; a tap anywhere on the window reaches
                        // onInfoWindowClick.
                        Button btnViewImage = new Button(activity);
                        btnViewImage.setTextColor(Color.BLACK);
                        btnViewImage.setTextSize(14);
                        btnViewImage.setTypeface(null, Typeface.BOLD);
                        btnViewImage.setText(getString(R.string.view_image));
                        ((LinearLayout) view).addView(mTitle);
                        ((LinearLayout) view).addView(mSnippet);
                        ((LinearLayout) view).addView(btnViewImage);

                        return view;
                    }
                });
                map.setOnInfoWindowClickListener(this);
                map.setOnMarkerClickListener(this);
            }
            // Zooms to level 13 on the last image. This overrides the zoom onto the sale point
            // done just before, and it happens only while staffCode is empty.
            if ((staffCode.equals("")) && (secondNearest != null)) {
                CameraUpdate powerLocation = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(secondNearest.latitude,
                                secondNearest.longitude), 13);
                map.animateCamera(powerLocation);
            }
        }
    }

    public void showMessage(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs the SOAP request off the main thread. params[0] picks the operation and the remaining
     * entries are its arguments. The Integer result tells onPostExecute which response to parse:
     * positive means a reply to parse, zero or negative means failure.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * Built once per task, when it is constructed, so onPostExecute reads the error codes and
         * body of the same request.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(
                ViewImageOnMap.act);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "",
                    progressTitle);
            progressDialog.setCancelable(false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // A non-numeric first parameter throws here, outside the try, and fails the task.
            int id = Integer.parseInt(params[0]);
            switch (id) {
                case 1:
                    try {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("salePointId", params[3]);
                        String description = "username:" + params[1] + ","
                                + "salePointId:" + params[3];

                        String url = "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl";
                        // Multiplying by id leaves the value from sendRequestWSLog1 unchanged for
                        // id 1. That value then selects the case in onPostExecute, so only a
                        // return of exactly 1 gets parsed.
                        return id * req.sendRequestWSLog1(getActivity(), url,
                                "getListImageLocation", "ViewImageSearch",
                                params[2], "onClick: btn_search", description);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        new SaveBugLog().logBugByException(getActivity(),
                                "ViewImageOnMap", "doInBackground",
                                ex.toString());
                    }
                    // An exception is logged and falls through to return 0, which onPostExecute
                    // treats as a failed request. An unknown id returns its negative instead.
                    break;
                default:
                    return id * -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            try {
                // A positive result means a reply arrived, and the gateway and service codes
                // decide success. Zero or below is reported as a network or server failure.
                if (result > 0) {
                    String responseCodeGW = req.getErrorCodeGW();
                    String responseCodeWS = req.getErrorCode();
                    String messageCodeWS = req.getMessageCode();
                    GetServiceString getServiceString = new GetServiceString();
                    String messageResult = getServiceString.getMessage(
                            getActivity(), messageCodeWS);

                    switch (result) {
                        case 1:
                            // Success needs both the gateway code and the service code to be "0".
                            // Any other pair is routed to the error messages below.
                            if (responseCodeGW.equals("0")
                                    && responseCodeWS.equals("0")) {
                                // Parses the "return" element into response objects; only the
                                // first one is used.
                                ArrayList<Object> rp = req.parseXMLToListObject(
                                        "return",
                                        GetListImageLocationResponse.class);
                                if (!rp.isEmpty()) {
                                    GetListImageLocationResponse resp = (GetListImageLocationResponse) rp
                                            .get(0);
                                    List<Image> lstImage = resp.getImage();
                                    // The shared list is replaced, so later screens and a
                                    // non-fetching open of this fragment see the freshly fetched
                                    // images.
                                    SharedData.getInstance().tempListImage
                                            .clear();
                                    SharedData.getInstance().tempListImage = lstImage;
                                    if (!lstImage.isEmpty()) {
                                        LatLng salePointLocation = SharedData
                                                .getInstance().tempSalePointLocationForImageMap;
                                        if (salePointLocation != null) {
                                            setSalePointLocation(salePointLocation);
                                            ViewImageOnMap.this.salePointLocation = salePointLocation;
                                        }
                                        addImageLocation(lstImage,
                                                salePointLocation);
                                    }
                                    progressDialog.dismiss();
                                } else {
                                    progressDialog.dismiss();
                                    showMessage(messageResult);
                                }

                            } else {
                                progressDialog.dismiss();
                                // When no readable message exists for the service code, the raw
                                // gateway code is appended to a generic gateway error text.
                                if (messageResult != null) {
                                    // An expired or invalid token sends the user to
                                    // re-authenticate instead of showing a message.
                                    if (messageCodeWS.equals("err.invalid.token")) {
                                        checkTimeout();
                                    } else {
                                        showMessage(messageResult);
                                    }
                                } else {
                                    showMessage(getString(R.string.error_gateWay)
                                            + responseCodeGW);
                                }
                            }
                            break;
                    }
                } else {
                    progressDialog.dismiss();
                    // Connectivity is re-checked to choose between a connection-failure message
                    // and a server-denied message.
                    isInternetPresent = cd.isConnectingToInternet();
                    Resources res = getResources();
                    Configuration conf = res.getConfiguration();
                    Locale savedLocale = conf.locale;
                    // The locale is switched to English while the message is read and switched
                    // back afterwards. Both strings are read under English, so the dialog and the
                    // bug log get the same English text.
                    conf.locale = new Locale("en");
                    res.updateConfiguration(conf, null);
                    String requestFailed = "";
                    if (!isInternetPresent) {
                        requestFailed = getResources().getString(
                                R.string.internet_connection_failed);
                        String requestFailedNetwork = res
                                .getString(R.string.internet_connection_failed);
                        conf.locale = savedLocale;
                        res.updateConfiguration(conf, null);

                        new SaveBugLog().logBugByPhone(getActivity(),
                                "ViewImageOnMap", "onPostExecute",
                                requestFailedNetwork);
                    } else {
                        requestFailed = getResources().getString(
                                R.string.request_denied_from_server);
                        String requestFailedServer = res
                                .getString(R.string.request_denied_from_server);
                        conf.locale = savedLocale;
                        res.updateConfiguration(conf, null);

                        new SaveBugLog().logBugByException(getActivity(),
                                "ViewImageOnMap", "onPostExecute",
                                requestFailedServer);
                    }
                    // Shows the chosen failure text in a message dialog after the log entry is
                    // written.
                    MessageDailog requestFailedDialog = new MessageDailog(
                            getActivity(), requestFailed);
                    requestFailedDialog.show();
                }

            } catch (Exception e) {
                // Any exception while handling the response, such as a parse error or a null code,
                // is only logged; the progress dialog was already dismissed at the top.
                new SaveBugLog().logBugByException(getActivity(),
                        "ViewImageOnMap", "onPostExecute", e.toString());
            }

        }

    }

    /**
     * MapView requires the host's lifecycle events to be forwarded. Each call is skipped when the
     * map view was never created because Play services was unavailable.
     */
    @Override
    public void onResume() {
        if (mapView != null) {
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

    @Override
    public void onStop() {
        // Stops the updates requested in onCreateView. onResume does not request them again, so
        // after a stop no further fixes arrive.
        super.onStop();
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker-tap behaviour of centering on the marker
        // and opening its info window.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only markers with a non-empty title, which are the image markers, open ViewImage; the
        // sale point and "here" markers have empty titles.
        if (marker != null) {
            String imageId = marker.getTitle();
            if (imageId != null && !imageId.equals("")) {
                Intent intent = new Intent(getActivity(), ViewImage.class);
                intent.putExtra("imageId", imageId);
                startActivity(intent);
            }
        }
    }

    /**
     * Decides where an expired session goes. A stored PIN that decrypts to a non-empty value leads
     * to the Pin screen; otherwise the Login screen opens. Either way the host activity is
     * finished. Any exception, for example a null PIN from AccountDB, is logged and the user stays
     * on this screen.
     */
    public void checkTimeout() {
        try {
            AccountDB accountDB = new AccountDB(getActivity());
            String code = accountDB.getPin();
            if (!code.equals("")) {
                // PassTranformer.decrypt is called only for a non-empty stored value, and the
                // decrypted text decides the branch below.
                code = PassTranformer.decrypt(code);
            }
            if (!code.equals("")) {
                Intent i = new Intent(getActivity(), Pin.class);
                startActivity(i);
                getActivity().finish();
            } else {
                Intent intent = new Intent(getActivity(), Login.class);
                startActivity(intent);
                getActivity().finish();
            }

        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
            new SaveBugLog().logBugByException(getActivity(),
                    "ViewImageOnMap", "checkTimeout", ex.toString());
        }
    }
}
