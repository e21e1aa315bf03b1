package com.alnerix.mStation.tracking.staffPosition;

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
 * Staff position: where the staff of a showroom (or the one staff member chosen) were last seen on
 * the searched day, one marker per staff member (getListStaffPosition; x = latitude,
 * y = longitude).
 */
public class StaffPositionMaps extends Activity {

    public static Activity act;
    private MapView mapView;
    private GoogleMap map;
    private ProgressDialog progressDialog;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    private String showroom = "";
    private String staff = "";
    private String searchDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_position_maps);

        act = this;
        cd = new ConnectionDetector(getApplicationContext());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.tracking) + "</font>"));

        Intent intent = getIntent();
        if (intent.getStringExtra("SHOWROOM") != null) {
            showroom = intent.getStringExtra("SHOWROOM");
        }
        if (intent.getStringExtra("STAFF") != null) {
            staff = intent.getStringExtra("STAFF");
        }
        if (intent.getStringExtra("SEARCH_DATE") != null) {
            searchDate = intent.getStringExtra("SEARCH_DATE");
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
                        LinearLayout layout = new LinearLayout(StaffPositionMaps.this);
                        layout.setOrientation(LinearLayout.VERTICAL);

                        TextView tvTitle = new TextView(StaffPositionMaps.this);
                        tvTitle.setTextColor(Color.BLACK);
                        tvTitle.setTextSize(14);
                        tvTitle.setGravity(Gravity.LEFT);
                        tvTitle.setTypeface(null, Typeface.BOLD);
                        tvTitle.setText(marker.getTitle());

                        TextView tvSnippet = new TextView(StaffPositionMaps.this);
                        tvSnippet.setTextColor(Color.BLACK);
                        tvSnippet.setTextSize(12);
                        tvSnippet.setText(marker.getSnippet());

                        layout.addView(tvTitle);
                        layout.addView(tvSnippet);
                        return layout;
                    }
                });

                getStaffPosition();
                break;
            default:
                showMessage(String.valueOf(isPlayServicesAvailable));
                break;
        }
    }

    public void getStaffPosition() {
        List<Profile> lstProfile = new ProfileDB(getApplicationContext()).getAllProfileLst();
        if (!lstProfile.isEmpty()) {
            new CallWSAsynTask().execute(lstProfile.get(0).getStaffCode().toLowerCase(),
                    lstProfile.get(0).getToken(), showroom, staff, searchDate);
        }
    }

    public void addStaffLocation(List<Staff> lstStaff) {
        map.clear();
        LatLng firstLatLng = null;

        for (Staff item : lstStaff) {
            try {
                LatLng staffLatLng = new LatLng(Double.parseDouble(item.getX()), Double.parseDouble(item.getY()));

                LinearLayout markerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.marker_custom, null, false);
                ImageView markerImage = (ImageView) markerLayout.findViewById(R.id.markerImg);
                TextView markerTitle = (TextView) markerLayout.findViewById(R.id.markerTitle);
                markerTitle.setText(item.getStaffCode());
                markerImage.setImageResource(R.drawable.member_active);

                markerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());
                markerLayout.setDrawingCacheEnabled(true);
                markerLayout.buildDrawingCache();
                Bitmap bitmapMarker = markerLayout.getDrawingCache();

                String snippet = getString(R.string.staff_code) + ": " + item.getStaffCode()
                        + "\n" + getString(R.string.tel) + ": " + item.getIsdn()
                        + "\n" + getString(R.string.updated) + ": " + item.getLastActive();

                map.addMarker(new MarkerOptions()
                        .position(staffLatLng)
                        .title(item.getName())
                        .snippet(snippet)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmapMarker)));

                if (firstLatLng == null) {
                    firstLatLng = staffLatLng;
                }
            } catch (Exception e) {
                // a staff member without a position has no marker
                Log.e("error: ", e.toString());
            }
        }

        if (firstLatLng != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(firstLatLng, 13));
        } else {
            showMessage(getString(R.string.no_staff_active));
        }
    }

    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(StaffPositionMaps.this, "", getString(R.string.getting_data_progress_title));
            progressDialog.setCancelable(false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            try {
                req.addParam("username", params[0]);
                req.addParam("token", params[1]);
                req.addParam("shopCode", params[2]);
                req.addParam("staffCode", params[3]);
                req.addParam("searchDate", params[4]);
                // no wscode for this is in the tree: getListStaffPosition follows its siblings getListXxx (e.g. getListStaffOfShopCode)
                result = req.sendRequestWSLog(getApplicationContext(),
                        "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                        "getListStaffPosition", "StaffPositionMaps", params[1], "doInBackground");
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
                        addStaffLocation(lstObj.get(0).getStaff());
                    } else {
                        showMessage(getString(R.string.no_staff_active));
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
                new MessageDailog(StaffPositionMaps.this, msgResponse).show();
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
            Log.e("StaffPositionMaps", ex.toString());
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
