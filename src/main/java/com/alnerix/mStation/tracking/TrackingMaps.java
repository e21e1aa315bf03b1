/*
 * Base activity for a tracking map screen, which loads staff positions from the gateway and draws
 * them as markers. onCreate stores the extras, lets the subclass read its own, checks Google Play
 * services and, only on success, sets up the MapView and calls getPositions. getPositions starts
 * CallWSAsynTask with the first stored profile's staff code and token. The task sends the request
 * off the UI thread, then either hands the reply's staff list to addPositions, sends the user to
 * Pin or Login on an invalid token, or shows a message. addPositions asks the subclass for each
 * marker and for the final camera move.
 */
package com.alnerix.mStation.tracking;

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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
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
 * The map of a tracking search (StaffPositionMaps, RouteTrackingMaps): asks the gateway for the
 * positions of the searched staff (extra "STAFF") on the searched day (extra "SEARCH_DATE"), a
 * GetListStaffOfShopResponse whose staff have x = latitude and y = longitude, and puts one marker
 * per position on the map. The call's own params, the markers and where the camera goes are the
 * subclass's; the class name (StaffPositionMaps, RouteTrackingMaps) is the one the call log records.
 */
public abstract class TrackingMaps extends Activity {

    /**
     * Fixed by each subclass constructor; noDataMessage is a string resource id, shown both when
     * the reply holds no response object and when no position in it could be placed.
     */
    private final int layout;
    private final String wscode;
    private final int noDataMessage;

    /**
     * Set only in the SUCCESS branch of the Play services check and otherwise left null, which is
     * why every lifecycle override tests mapView first.
     */
    private MapView mapView;
    private GoogleMap map;
    /**
     * Shown in onPreExecute and dismissed in onPostExecute of the same task.
     */
    private ProgressDialog progressDialog;
    /**
     * Used only after a failed call, to tell a missing connection from a refusal by the server.
     */
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    /**
     * These default to "", so a subclass sends empty strings as params when the extra is absent.
     */
    protected String staff = "";
    protected String searchDate = "";

    /**
     * @param layout        the screen's layout, holding the map R.id.map
     * @param wscode        the gateway call giving the positions
     * @param noDataMessage shown when there is no position to put on the map
     */
    protected TrackingMaps(int layout, String wscode, int noDataMessage) {
        this.layout = layout;
        this.wscode = wscode;
        this.noDataMessage = noDataMessage;
    }

    /** Reads the screen's own extras; "STAFF" and "SEARCH_DATE" are read already. */
    protected abstract void readExtras(Intent intent);

    /** Adds the call's own params, after username and token. */
    protected abstract void addParams(RequestGatewayStationManagementWS req);

    /** The marker of the index-th position of the reply (at = its coordinates, set as the marker's position). */
    protected abstract MarkerOptions marker(int index, Staff item, LatLng at);

    /** Where the camera goes, given the first and the last position that have a marker. */
    protected abstract CameraUpdate camera(LatLng first, LatLng last);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViewById(R.id.map) in the SUCCESS branch.
        setContentView(layout);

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
        // The subclass reads its extras before getPositions runs, because addParams needs every
        // field filled in.
        readExtras(intent);

        try {
            // A failure here is only logged; the Play services check still decides whether the map
            // is built.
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
                // The MapView must get onCreate with the saved state before getMap is called.
                mapView.onCreate(savedInstanceState);
                map = mapView.getMap();
                map.getUiSettings().setMyLocationButtonEnabled(false);
                // getInfoWindow returning null keeps the default window frame, and getInfoContents
                // fills it with a bold title over the snippet; the TextView renders the "\n"
                // separators the subclasses put in snippets as line breaks.
                map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        LinearLayout layout = new LinearLayout(TrackingMaps.this);
                        layout.setOrientation(LinearLayout.VERTICAL);

                        TextView tvTitle = new TextView(TrackingMaps.this);
                        tvTitle.setTextColor(Color.BLACK);
                        tvTitle.setTextSize(14);
                        tvTitle.setGravity(Gravity.LEFT);
                        tvTitle.setTypeface(null, Typeface.BOLD);
                        tvTitle.setText(marker.getTitle());

                        TextView tvSnippet = new TextView(TrackingMaps.this);
                        tvSnippet.setTextColor(Color.BLACK);
                        tvSnippet.setTextSize(12);
                        tvSnippet.setText(marker.getSnippet());

                        layout.addView(tvTitle);
                        layout.addView(tvSnippet);
                        return layout;
                    }
                });

                // Called only here, after map is set, because addPositions draws on map without a
                // null check.
                getPositions();
                break;
            default:
                // Any other Play services result is shown as its bare numeric code.
                showMessage(String.valueOf(isPlayServicesAvailable));
                break;
        }
    }

    public void getPositions() {
        // Only the first stored profile is used; with no profile, no request is sent, no dialog
        // appears and the map stays empty. The staff code is lowercased before it is sent as
        // username.
        List<Profile> lstProfile = new ProfileDB(getApplicationContext()).getAllProfileLst();
        if (!lstProfile.isEmpty()) {
            new CallWSAsynTask().execute(lstProfile.get(0).getStaffCode().toLowerCase(), lstProfile.get(0).getToken());
        }
    }

    public void addPositions(List<Staff> lstPosition) {
        // Removes the markers of any earlier reply before the new ones are added.
        map.clear();
        LatLng firstLatLng = null;
        LatLng lastLatLng = null;

        // i counts reply entries, not markers. Example: for [A with a bad x, B, C], A is skipped,
        // B gets index 1 and C index 2, first = B and last = C, so route numbers start at "2.".
        for (int i = 0; i < lstPosition.size(); i++) {
            try {
                Staff item = lstPosition.get(i);
                // parseDouble throws on a null or non-numeric coordinate, and the catch below
                // turns that into a skipped entry.
                LatLng positionLatLng = new LatLng(Double.parseDouble(item.getX()), Double.parseDouble(item.getY()));
                map.addMarker(marker(i, item, positionLatLng).position(positionLatLng));

                if (firstLatLng == null) {
                    firstLatLng = positionLatLng;
                }
                lastLatLng = positionLatLng;
            } catch (Exception e) {
                // a position without coordinates has no marker
                Log.e("error: ", e.toString());
            }
        }

        // lastLatLng is non-null only if at least one marker was added, and firstLatLng is then
        // non-null too.
        if (lastLatLng != null) {
            map.animateCamera(camera(firstLatLng, lastLatLng));
        } else {
            showMessage(getString(noDataMessage));
        }
    }

    /** A marker icon: the marker layout (markerImg, markerTitle) drawn with the image and the label. */
    protected BitmapDescriptor markerIcon(int markerLayoutId, int image, String label) {
        // Inflated with no parent, so it is never attached to a window and has to be measured and
        // laid out by hand.
        LinearLayout markerLayout = (LinearLayout) getLayoutInflater().inflate(markerLayoutId, null, false);
        ImageView markerImage = (ImageView) markerLayout.findViewById(R.id.markerImg);
        TextView markerTitle = (TextView) markerLayout.findViewById(R.id.markerTitle);
        markerTitle.setText(label);
        markerImage.setImageResource(image);

        // UNSPECIFIED lets the layout take its natural size; without measure and layout, the view
        // would have zero size and the drawing cache would hold no image.
        markerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());
        markerLayout.setDrawingCacheEnabled(true);
        markerLayout.buildDrawingCache();
        Bitmap bitmapMarker = markerLayout.getDrawingCache();
        return BitmapDescriptorFactory.fromBitmap(bitmapMarker);
    }

    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * Each task owns its own request object, which also keeps the reply codes that
         * onPostExecute reads.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(TrackingMaps.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(TrackingMaps.this, "", getString(R.string.getting_data_progress_title));
            // The user cannot dismiss the dialog while the call runs.
            progressDialog.setCancelable(false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Stays 0 if building or sending the request throws, and onPostExecute treats that as
            // a failed call.
            int result = 0;
            try {
                req.addParam("username", params[0]);
                req.addParam("token", params[1]);
                addParams(req);
                // The subclass's simple class name, the token and the method name are passed along
                // for the call log.
                result = req.sendRequestWSLog(getApplicationContext(),
                        "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                        wscode, TrackingMaps.this.getClass().getSimpleName(), params[1], "doInBackground");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // A positive result means a reply arrived; its codes still decide between success and
            // error.
            if (result > 0) {
                String gwCode = req.getErrorCodeGW();
                String errCode = req.getErrorCode();
                String msgCode = req.getMessageCode();

                // Success needs both the gateway code and the error code to equal "0"; only the
                // first parsed response object is used.
                if ("0".equals(gwCode) && "0".equals(errCode)) {
                    ArrayList<GetListStaffOfShopResponse> lstObj = req.parseXMLToListObject("return", GetListStaffOfShopResponse.class);
                    if (!lstObj.isEmpty()) {
                        addPositions(lstObj.get(0).getStaff());
                    } else {
                        showMessage(getString(noDataMessage));
                    }
                } else if ("err.invalid.token".equals(msgCode)) {
                    // An invalid token sends the user to re-authenticate.
                    checkTimeout();
                } else {
                    showMessage(new GetServiceString().getMessage(getApplicationContext(), msgCode));
                }
            } else {
                // The connection is checked only now, to choose which failure message to show.
                isInternetPresent = cd.isConnectingToInternet();
                String msgResponse = !isInternetPresent ? getString(R.string.internet_connection_failed)
                        : getString(R.string.request_denied_from_server);
                new MessageDailog(TrackingMaps.this, msgResponse).show();
            }
        }
    }

    /**
     * Reads the stored PIN and decrypts it only when it is non-empty. A non-empty PIN opens Pin
     * and an empty one opens Login, and this screen finishes either way. If anything throws, the
     * error is only logged and the user stays on this screen.
     */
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
            Log.e(getClass().getSimpleName(), ex.toString());
        }
    }

    public void showMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up arrow, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            // Each lifecycle call is forwarded to the MapView only when it was created, that is,
            // when Play services were available.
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
