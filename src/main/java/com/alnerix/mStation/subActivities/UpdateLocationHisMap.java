/*
 * Shows stored location-history entries on a Google map, one custom marker per entry, plus a
 * marker at the device's last known network location when one exists. onCreate checks Play
 * services, prepares the MapView and reads the last known location. It then calls setUserLocation,
 * which clears the map, before addMemberLocation, so the history markers survive. getHisLocation
 * turns the shared PosDetailBean list, whose coordinates are strings, into UpdateLocationHisBean
 * values. The userLocation field is shared: addMemberLocation reads it to compute each entry's
 * distance, which stays 0 when it is null.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.PosDetailBean;
import com.alnerix.mStation.bean.UpdateLocationHisBean;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.utility.DistanceCalculation;

import java.util.ArrayList;
import java.util.List;

public class UpdateLocationHisMap extends Activity implements LocationListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener{
	private GoogleMap map;
	private LocationManager locationManager;
	private Location userLocation = null;
	List<UpdateLocationHisBean> lstUpdateLocationHis = new ArrayList<UpdateLocationHisBean>();

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_location_his_map);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.sub_icon);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
		getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" +getResources().getString(R.string.update_location_his_title) + "</font>"));

		try {
			// If initialization fails the error is only logged, and execution still goes on to the
			// Play services check.
			MapsInitializer.initialize(this);
		}catch (Exception e) {
			Log.e("Address Map", "Could not initialize google play", e);
		}

		// Check if Google Play Service is installed in Device
		// Play services is needed to handle the map
		int isPlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Only SUCCESS loads the map; every other result just shows a toast and leaves mapView
		// null, so the lifecycle forwards further down skip it.
		switch (isPlayServicesAvailable) {
		case ConnectionResult.SERVICE_MISSING:
			Toast.makeText(this, "SERVICE MISSING", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			Toast.makeText(this, "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.SUCCESS:
			/* Load map into the view */
			this.mapView = (MapView) findViewById(R.id.map);
			// MapView needs the activity's onCreate forwarded before getMap is called.
			this.mapView.onCreate(savedInstanceState);
			if (mapView != null) {
				map = mapView.getMap();
				map.getUiSettings().setMyLocationButtonEnabled(false);
				map.setMyLocationEnabled(true);

				/* Get user's current location */
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				// With enabledOnly set to true this returns null when no provider is enabled, and
				// then no updates are requested.
				String bestProvider = locationManager.getBestProvider(criteria, true);
				if (bestProvider != null) {
					// Minimum interval is 20000 ms and minimum distance 0 m, but onLocationChanged
					// is empty, so these updates never change userLocation.
					locationManager.requestLocationUpdates(bestProvider, 20000, 0, this);
				}
				// Always reads the network provider, whichever provider was chosen above; the
				// result may be null.
				userLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				if (userLocation != null) {

					map.setMyLocationEnabled(false);// to hide default marker location
					// Must run before addMemberLocation, because setUserLocation clears the map
					// and would remove any history markers added earlier.
					setUserLocation(userLocation);
					addMemberLocation(getHisLocation());
				} else {
					showMessage(getString(R.string.confirm_cannot_determine_location));
					// History is still drawn without a location; every distance then shows as
					// 0.00.
					addMemberLocation(getHisLocation());
				}
			}
			break;
		default:
			Toast.makeText(this, String.valueOf(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Clears every marker on the map, then adds one marker whose icon is the marker_here layout
	 * drawn into a bitmap.
	 */
	public void setUserLocation(Location userLocation) {
		map.clear();

		LinearLayout markerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.marker_here_custom, null, false);

		ImageView markerImage = (ImageView) markerLayout.findViewById(R.id.markerImg);
		markerImage.setImageResource(R.drawable.marker_here);

		// Measuring with UNSPECIFIED lets the layout take its natural size; without measure and
		// layout it would be 0 by 0 and the drawing cache would hold no usable image.
		markerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
		markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());
		markerLayout.setDrawingCacheEnabled(true);
		markerLayout.buildDrawingCache();
		Bitmap bitmapMarker = markerLayout.getDrawingCache();

		LatLng userLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
		
		if (map != null) {
			// The empty snippet makes the adapter set in addMemberLocation return null for this
			// marker, so no custom info content is built for it.
			map.addMarker(new MarkerOptions()
			.position(userLatLng)
			.title("")
			.snippet("")
			.icon(BitmapDescriptorFactory.fromBitmap(bitmapMarker)));
		}
	}

	/**
	 * Returns a new list built from the shared history; an empty shared list gives an empty
	 * result. A latitude of "10.5" becomes 10.5, while a non-numeric string makes
	 * Double.parseDouble throw NumberFormatException.
	 */
	public List<UpdateLocationHisBean> getHisLocation() {
		
		List<PosDetailBean> lstHisLocation = SharedData.getInstance().tempUpdateLocationHisList;
		List<UpdateLocationHisBean> returnList = new ArrayList<>();
		
		if (!lstHisLocation.isEmpty()) {
			for (int i = 0; i < lstHisLocation.size(); i++) {
				UpdateLocationHisBean bean = new UpdateLocationHisBean();
				bean.setLatitude(Double.parseDouble((lstHisLocation.get(i)).getLatitude()));
				bean.setLongitude(Double.parseDouble((lstHisLocation.get(i)).getLongitude()));
				bean.setDateTime((lstHisLocation.get(i)).getDateTime());
				
				returnList.add(bean);
			}
		}
		
		return returnList;
	}

	/**
	 * For each entry, builds the info text, draws a labelled marker bitmap, adds the marker and
	 * animates the camera to it, so the view ends centred on the last entry in the list.
	 */
	public void addMemberLocation(List<UpdateLocationHisBean> lstLocation) {

		if (!lstLocation.isEmpty()) {
			for (int i = 0; i < lstLocation.size(); i++) {
				double memberLatitude = lstLocation.get(i).getLatitude();
				double memberLongitude = lstLocation.get(i).getLongitude();
				String memberDateTime = lstLocation.get(i).getDateTime();
				LatLng userLatLng = null;

				LatLng memberLatLng = new LatLng(memberLatitude, memberLongitude); //Lat lng
				float distance = 0;
				// Distance is only computed when a user location exists; otherwise it stays 0.
				if (userLocation != null) {
					DistanceCalculation distanceCalculation = new DistanceCalculation();
					userLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
					distance = distanceCalculation.calculateDistance(this, userLatLng, memberLatLng);
				}

				/*bind data to info window*/
				String markerData = "";
				// Example: latitude 1.5, longitude 2.25 and distance 3.456 give "(1.5,2.25)" on
				// the first line and "3.46 km" on the last; String.format uses the default locale,
				// so the decimal separator may be a comma.
				markerData += getString(R.string.latlng) + "(" + memberLatLng.latitude + "," + memberLatLng.longitude + ")";
				markerData += "\n " + getString(R.string.dateTime) + memberDateTime;
				markerData += "\n " + getString(R.string.distance_from_me) +String.format("%.2f", distance) + " km";
				
				LinearLayout markerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.update_location_marker_custom, null, false);
				ImageView markerImage = (ImageView) markerLayout.findViewById(R.id.markerImg);
				TextView markerTitle = (TextView) markerLayout.findViewById(R.id.markerTitle);
				
				// This label is drawn into the marker icon itself, while markerData appears only
				// in the info window.
				markerTitle.setText(getString(R.string.updated) +" "+ memberDateTime);
				markerImage.setImageResource(R.drawable.default_marker_red);

				// Same measure, layout and drawing-cache steps as in setUserLocation, here turning
				// the inflated layout into the marker bitmap.
				markerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
				markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());
				markerLayout.setDrawingCacheEnabled(true);
				markerLayout.buildDrawingCache();
				Bitmap bitmapMarker = markerLayout.getDrawingCache();
				
				LatLng markerLatLng = new LatLng(memberLatitude, memberLongitude);

				map.addMarker(new MarkerOptions()
				.position(markerLatLng)
				.title(getString(R.string.information))
				.snippet(markerData)
				.icon(BitmapDescriptorFactory.fromBitmap(bitmapMarker)));

				// The adapter is set again on every pass, but each copy is identical, so the last
				// one set is the one that applies to all markers.
				map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter(){
					public View getInfoContents(Marker marker) {
						
						String markerSnippet = marker.getSnippet();

						// An empty snippet, as on the user marker, makes this return null, which
						// leaves the map's default content in place.
						if (!markerSnippet.equals("")) {
							/* Return the marker when clicked */
							LinearLayout layout = new LinearLayout(UpdateLocationHisMap.this);
							layout.setOrientation(LinearLayout.VERTICAL);

							TextView tvTitle = new TextView(UpdateLocationHisMap.this);
							tvTitle.setTextColor(Color.BLACK);
							tvTitle.setTextSize(14);
							tvTitle.setGravity(Gravity.LEFT);
							tvTitle.setTypeface(null, Typeface.BOLD);
							tvTitle.setText(marker.getTitle());

							TextView tvSnippet = new TextView(UpdateLocationHisMap.this);
							tvSnippet.setTextColor(Color.BLACK);
							tvSnippet.setTextSize(12);
							tvSnippet.setText(marker.getSnippet());

							layout.addView(tvTitle);
							layout.addView(tvSnippet);
							
							return layout;
						} else {
							/*Return blank layout*/
							return null;
						}
					}

					// Returning null keeps the default window frame, with getInfoContents
					// supplying what goes inside it.
					public View getInfoWindow(Marker marker) {
						return null;
					}
				});

				map.setOnInfoWindowClickListener(this);
				// onMarkerClick returns false, so the map keeps its default marker-click behaviour
				// of centring on the marker and opening its info window.
				map.setOnMarkerClickListener(this);

				// Zoom level 13 is used for every entry.
				CameraUpdate centerUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(memberLatLng.latitude, memberLatLng.longitude), 13);

				map.animateCamera(centerUpdate);
			}
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}
	
	public void showMessage(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The location callbacks do nothing, so userLocation keeps the value read in onCreate.
	 */
	public void onLocationChanged(Location location) {}
	public void onProviderDisabled(String provider) {}
	public void onProviderEnabled(String provider) {}
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public void onResume() {
		// MapView needs each lifecycle callback forwarded; mapView is null when Play services was
		// not available.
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
	
	public void onStop() {
		super.onStop();
		if (locationManager != null) {
			// Stops the updates started in onCreate; they are not requested again if the activity
			// restarts, because only onCreate asks for them.
			locationManager.removeUpdates(this); /* Stop GPS location updating */
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.member_management_action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		// The add item does nothing; any other item, including home, goes back.
		switch (menu.getItemId()) {
		case R.id.add:
			break;
		default:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(menu);
	}
}
