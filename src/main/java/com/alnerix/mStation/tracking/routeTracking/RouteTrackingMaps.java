package com.alnerix.mStation.tracking.routeTracking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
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
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.GetListStaffOfShopResponse;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Route tracking: the positions one staff member went through on the searched day, in time order,
 * one numbered marker per position with its time (getListRouteTracking; x = latitude,
 * y = longitude, lastActive = the time of the position).
 */
public class RouteTrackingMaps extends Activity {

    public static Activity act;
    private MapView mapView;
    private GoogleMap map;
    private ProgressDialog progressDialog;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    private String staff = "";
    private String searchDate = "";
    private String isStaffEmoney = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_tracking_maps);

        act = this;
        cd = new ConnectionDetector(getApplicationContext());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.tracking) + "</font>"));

        Intent intent = getIntent();
        if (intent.getStringExtra("STAFF") != null) {
            staff = intent.getStringExtra("STAFF");
        }
        if (intent.getStringExtra("SEARCH_DATE") != null) {
            searchDate = intent.getStringExtra("SEARCH_DATE");
        }
        if (intent.getStringExtra("isStaffEmoney") != null) {
            isStaffEmoney = intent.getStringExtra("isStaffEmoney");
        }

        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            Log.e("Address Map", "Could not initialize google play", e);
        }

        int isPlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        switch (isPlayServicesAvailable) {
            case ConnectionResult.SERVICE_MISSING:
                showMessage("SERVICE MISSING");
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                showMessage("UPDATE REQUIRED");
                break;
            case ConnectionResult.SUCCESS:
                mapView = (MapView) findViewById(R.id.map);
                mapView.onCreate(savedInstanceState);
                map = mapView.getMap();
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        LinearLayout layout = new LinearLayout(RouteTrackingMaps.this);
                        layout.setOrientation(LinearLayout.VERTICAL);

                        TextView tvTitle = new TextView(RouteTrackingMaps.this);
                        tvTitle.setTextColor(Color.BLACK);
                        tvTitle.setTextSize(14);
                        tvTitle.setGravity(Gravity.LEFT);
                        tvTitle.setTypeface(null, Typeface.BOLD);
                        tvTitle.setText(marker.getTitle());

                        TextView tvSnippet = new TextView(RouteTrackingMaps.this);
                        tvSnippet.setTextColor(Color.BLACK);
                        tvSnippet.setTextSize(12);
                        tvSnippet.setText(marker.getSnippet());

                        layout.addView(tvTitle);
                        layout.addView(tvSnippet);
                        return layout;
                    }
                });

                getRoute();
                break;
            default:
                showMessage(String.valueOf(isPlayServicesAvailable));
                break;
        }
    }

    public void getRoute() {
        List<Profile> lstProfile = new ProfileDB(getApplicationContext()).getAllProfileLst();
        if (!lstProfile.isEmpty()) {
            new CallWSAsynTask().execute(lstProfile.get(0).getStaffCode().toLowerCase(),
                    lstProfile.get(0).getToken(), staff, searchDate, isStaffEmoney);
        }
    }

    public void addRoute(List<Staff> lstPosition) {
        map.clear();
        LatLng lastLatLng = null;

        for (int i = 0; i < lstPosition.size(); i++) {
            try {
                Staff item = lstPosition.get(i);
                LatLng positionLatLng = new LatLng(Double.parseDouble(item.getX()), Double.parseDouble(item.getY()));

                LinearLayout markerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.update_location_marker_custom, null, false);
                ImageView markerImage = (ImageView) markerLayout.findViewById(R.id.markerImg);
                TextView markerTitle = (TextView) markerLayout.findViewById(R.id.markerTitle);
                markerTitle.setText((i + 1) + ". " + item.getLastActive());
                markerImage.setImageResource(R.drawable.default_marker_red);

                markerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());
                markerLayout.setDrawingCacheEnabled(true);
                markerLayout.buildDrawingCache();
                Bitmap bitmapMarker = markerLayout.getDrawingCache();

                String snippet = getString(R.string.staff_code) + ": " + staff
                        + "\n" + getString(R.string.dateTime) + ": " + item.getLastActive()
                        + "\n" + getString(R.string.latlng) + "(" + positionLatLng.latitude + "," + positionLatLng.longitude + ")";

                map.addMarker(new MarkerOptions()
                        .position(positionLatLng)
                        .title((i + 1) + ". " + getString(R.string.information))
                        .snippet(snippet)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmapMarker)));

                lastLatLng = positionLatLng;
            } catch (Exception e) {
                // a position without coordinates has no marker
                Log.e("error: ", e.toString());
            }
        }

        if (lastLatLng != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 15));
        } else {
            showMessage(getString(R.string.data_not_found));
        }
    }

    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(RouteTrackingMaps.this, "", getString(R.string.getting_data_progress_title));
            progressDialog.setCancelable(false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            try {
                req.addParam("username", params[0]);
                req.addParam("token", params[1]);
                req.addParam("staffCode", params[2]);
                req.addParam("searchDate", params[3]);
                req.addParam("staffEmoney", params[4]);
                // no wscode for this is in the tree: getListRouteTracking follows its siblings getListXxx (e.g. getListStaffOfShopCode)
                result = req.sendRequestWSLog(getApplicationContext(),
                        "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                        "getListRouteTracking", "RouteTrackingMaps", params[1], "doInBackground");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            if (result > 0) {
                String gwCode = req.getErrorCodeGW();
                String errCode = req.getErrorCode();
                String msgCode = req.getMessageCode();

                if ("0".equals(gwCode) && "0".equals(errCode)) {
                    ArrayList<GetListStaffOfShopResponse> lstObj = req.parseXMLToListObject("return", GetListStaffOfShopResponse.class);
                    if (!lstObj.isEmpty()) {
                        addRoute(lstObj.get(0).getStaff());
                    } else {
                        showMessage(getString(R.string.data_not_found));
                    }
                } else if ("err.invalid.token".equals(msgCode)) {
                    checkTimeout();
                } else {
                    showMessage(new GetServiceString().getMessage(getApplicationContext(), msgCode));
                }
            } else {
                isInternetPresent = cd.isConnectingToInternet();
                String msgResponse = !isInternetPresent ? getString(R.string.internet_connection_failed)
                        : getString(R.string.request_denied_from_server);
                new MessageDailog(RouteTrackingMaps.this, msgResponse).show();
            }
        }
    }

    public void checkTimeout() {
        try {
            String pin = new AccountDB(getApplicationContext()).getPin();
            if (!pin.equals("")) {
                pin = PassTranformer.decrypt(pin);
            }

            if (!pin.equals("")) {
                startActivity(new Intent(getApplicationContext(), Pin.class));
            } else {
                startActivity(new Intent(getApplicationContext(), Login.class));
            }
            finish();
        } catch (Exception ex) {
            Log.e("RouteTrackingMaps", ex.toString());
        }
    }

    public void showMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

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
}
