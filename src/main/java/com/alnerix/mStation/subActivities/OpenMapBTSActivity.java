package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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
import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.ReportNoSignboard;

/**
 * Shows on the map the BTS station given in the BTS extra (a station of the "no signboard"
 * report), marked and labelled with its code.
 */
public class OpenMapBTSActivity extends Activity {

    private MapView mapView;
    private GoogleMap map;
    private TextView tvStationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_map_bts);

        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.view_on_maps) + "</font>"));

        tvStationCode = (TextView) findViewById(R.id.tvStationCode);

        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            Log.e("Address Map", "Could not initialize google play", e);
        }

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        switch (status) {
            case ConnectionResult.SUCCESS:
                mapView = (MapView) findViewById(R.id.map);
                mapView.onCreate(savedInstanceState);
                if (mapView != null) {
                    map = mapView.getMap();
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    map.setMyLocationEnabled(true);
                }
                break;
            case ConnectionResult.SERVICE_MISSING:
                Toast.makeText(this, "SERVICE MISSING", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Toast.makeText(this, "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, String.valueOf(status), Toast.LENGTH_SHORT).show();
                break;
        }

        ReportNoSignboard bts = (ReportNoSignboard) getIntent().getSerializableExtra("BTS");
        if (bts != null) {
            tvStationCode.setText(bts.getStationCode());
            setBTSLocation(bts);
        }
    }

    public void setBTSLocation(ReportNoSignboard bts) {
        LinearLayout iconLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.marker_here_custom, null, false);
        ImageView markerImg = (ImageView) iconLayout.findViewById(R.id.markerImg);
        markerImg.setImageResource(R.drawable.marker_here);
        iconLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        iconLayout.layout(0, 0, iconLayout.getMeasuredWidth(), iconLayout.getMeasuredHeight());
        iconLayout.setDrawingCacheEnabled(true);
        iconLayout.buildDrawingCache();
        Bitmap bitmap = iconLayout.getDrawingCache();

        LatLng position = new LatLng(bts.getLatitude(), bts.getLongitude());
        if (map != null) {
            Marker marker = map.addMarker(new MarkerOptions().position(position).title(bts.getStationCode())
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
            marker.showInfoWindow();
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
        }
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
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
