/*
 * Shows one station on a Google map. onCreate reads the station's latitude, longitude and code
 * from the launching Intent as strings and initializes the Maps SDK. Only when Google Play
 * services report SUCCESS does it bind the MapView, move the camera to the point and add a titled
 * marker through initializeMap. Any other availability result only raises a Toast and leaves
 * mapView null. The lifecycle overrides pass onResume, onPause, onDestroy and onLowMemory on to
 * the MapView, and each one checks for null first because of that unavailable case.
 */
package com.alnerix.mStation.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alnerix.mStation.R;

public class MapStation extends Activity {

	/**
	 * Set only in the SUCCESS branch of onCreate; initializeMap does nothing while it is null.
	 */
	private GoogleMap map;
    private MapView mapView;
    /**
     * Both station_code and latLng are filled from the Intent extras in onCreate; latLng stays
     * null when there is no Intent.
     */
    String station_code;
    LatLng latLng;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_station);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        Intent intent=getIntent();

        if(intent!=null){
           // The extras arrive as strings, so "10.77" parses to 10.77, while a missing or
           // non-numeric extra makes parseDouble throw here.
           double lat = Double.parseDouble(intent.getStringExtra("station_lat"));
        double lon = Double.parseDouble(intent.getStringExtra("station_lng"));
        station_code=intent.getStringExtra("station_code");
        latLng=new LatLng(lat,lon);
        }


        // Gets to GoogleMap from the MapView and does initialization stuff
        try {
            // An initialization failure is only logged, and the availability check below runs
            // regardless.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            Log.e("Address Map", "Could not initialize google play", e);
        }


        
        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        switch (isAvailable) {
            case ConnectionResult.SUCCESS:
            /* show map */
                mapView = (MapView) findViewById(R.id.map);
                // The MapView has to receive onCreate with the saved state before getMap is called
                // on it.
                mapView.onCreate(savedInstanceState);
                if (mapView != null) {
                    map = mapView.getMap();
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    map.setMyLocationEnabled(true);
                    // The camera animates to the station at zoom level 12 before the marker is
                    // added.
                    CameraUpdate zoom=CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude),12);
                    map.animateCamera(zoom);

                 if(latLng!=null){
                    this.initializeMap(latLng,station_code);
                 }
                }
            break;
            case ConnectionResult.SERVICE_MISSING:
            /* service is missing */
                Toast.makeText(getApplicationContext(),
                        "SERVICE MISSING", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            /* service update is required */
                Toast.makeText(getApplicationContext(),
                        "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
                break;
            default:
                // Any other status is shown as its raw number, taken from a second availability
                // query.
                Toast.makeText(
                        getApplicationContext(),
                        String.valueOf(GooglePlayServicesUtil
                                .isGooglePlayServicesAvailable(getApplicationContext())),
                        Toast.LENGTH_SHORT).show();


        } // switch
    	
    }

    /**
     * Adds a marker at latLng titled with the station_code field and opens its info window at
     * once. It then turns off the my-location layer that onCreate switched on.
     */
    public void initializeMap(LatLng latLng, String name){
        if(map != null){

        	map.addMarker(new MarkerOptions().position(latLng).title("Station Code: " +station_code)).showInfoWindow();
            map.setMyLocationEnabled(false);
        }
    }




    @Override
    public void onResume() {
        // mapView stays null when Google Play services are unavailable
        if (mapView != null) {
            mapView.onResume();
        }
        
        // Set action bar title
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.google_maps) + "</font>"));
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
