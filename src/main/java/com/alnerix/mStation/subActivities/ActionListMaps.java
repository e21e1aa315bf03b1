/*
 * Sets up a MapView, forwards lifecycle calls to it and draws markers only when Google Play
 * services report success. The user's last network location, if cached, becomes a marker first;
 * addActionLocation then adds one marker per visit with a snippet built from its description,
 * time, coordinates and, when the user location is known, distance. Markers are drawn from
 * inflated layouts turned into bitmaps by getBitmap, and one info window adapter shows title and
 * snippet, leaving the user marker to the default window.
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.ActionListBean;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.utility.DistanceCalculation;

import java.util.List;

/**
 * Shows a member's visits (SharedData.tempActionInTodayList, set by MemberDetail) on the map, one
 * marker per visit with its sale point, description, time and distance from the user.
 */
public class ActionListMaps extends Activity implements LocationListener {
	private GoogleMap map;
	private LocationManager locationManager;
	/**
	 * Read once in onCreate; stays null when no network fix is cached, and onLocationChanged is
	 * empty, so later fixes never change it.
	 */
	private Location userLocation = null;
	/**
	 * Needs onCreate, onResume, onPause, onDestroy and onLowMemory passed on from this activity,
	 * as the methods below do.
	 */
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_list_maps);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.sub_icon);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
		getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.view_on_maps) + "</font>"));

		try {
			MapsInitializer.initialize(this);
		} catch (Exception e) {
			Log.e("ActionListMaps", "Could not initialize google play", e);
		}

		mapView = (MapView) findViewById(R.id.map);
		// savedInstanceState is handed on so the map view can restore its own state.
		mapView.onCreate(savedInstanceState);

		// Only SUCCESS creates the map; every other result shows a toast, so map stays null and no
		// markers are added.
		int isPlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		switch (isPlayServicesAvailable) {
		case ConnectionResult.SERVICE_MISSING:
			Toast.makeText(this, "SERVICE MISSING", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			Toast.makeText(this, "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.SUCCESS:
			map = mapView.getMap();
			map.getUiSettings().setMyLocationButtonEnabled(false);

			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			String bestProvider = locationManager.getBestProvider(new Criteria(), true);
			if (bestProvider != null) {
				// Asks for fixes at least 20000 ms apart with no minimum distance from the best
				// enabled provider; the listener methods are empty, so the fixes are not used, and
				// onStop removes the registration.
				locationManager.requestLocationUpdates(bestProvider, 20000, 0, this);
			}
			// The last network fix, whichever provider was chosen above; when it is null there is
			// no user marker and no distance in any snippet.
			userLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (userLocation != null) {
				setUserLocation(userLocation);
			}
			// Runs after userLocation is read, so distances can use it; the list is taken from
			// SharedData and must not be null.
			addActionLocation(SharedData.getInstance().tempActionInTodayList);
			break;
		default:
			Toast.makeText(this, String.valueOf(isPlayServicesAvailable), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public void setUserLocation(Location userLocation) {
		LinearLayout markerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.marker_here_custom, null, false);
		ImageView markerImage = (ImageView) markerLayout.findViewById(R.id.markerImg);
		markerImage.setImageResource(R.drawable.marker_here);

		// An empty snippet marks this as the user marker: the info window adapter returns null for
		// it, leaving the window to the map's default.
		map.addMarker(new MarkerOptions()
				.position(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()))
				.title("")
				.snippet("")
				.icon(BitmapDescriptorFactory.fromBitmap(getBitmap(markerLayout))));
	}

	public void addActionLocation(List<ActionListBean> lstAction) {
		for (int i = 0; i < lstAction.size(); i++) {
			ActionListBean action = lstAction.get(i);
			LatLng actionLatLng = new LatLng(action.getLat(), action.getLng());

			String markerData = action.getDescription();
			markerData += "\n" + getString(R.string.dateTime) + ": " + action.getDateTime();
			// Coordinates are printed in full, e.g. "(1.5,2.25)".
			markerData += "\n" + getString(R.string.latlng) + ": (" + actionLatLng.latitude + "," + actionLatLng.longitude + ")";
			if (userLocation != null) {
				LatLng userLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
				float distance = new DistanceCalculation().calculateDistance(this, userLatLng, actionLatLng);
				// The value follows the label with no space, with two decimals and " km": 3.456
				// gives "3.46 km"; String.format uses the default locale, so the decimal mark may
				// be a comma.
				markerData += "\n" + getString(R.string.distance_from_me) + String.format("%.2f", distance) + " km";
			}

			LinearLayout markerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.marker_custom, null, false);
			ImageView markerImage = (ImageView) markerLayout.findViewById(R.id.markerImg);
			TextView markerTitle = (TextView) markerLayout.findViewById(R.id.markerTitle);
			// The marker bitmap shows the visit number and sale point, e.g. "2. name", while the
			// info window title is the sale point alone.
			markerTitle.setText(action.getStt() + ". " + action.getSalePoint());
			markerImage.setImageResource(R.drawable.default_marker_red);

			map.addMarker(new MarkerOptions()
					.position(actionLatLng)
					.title(action.getSalePoint())
					.snippet(markerData)
					.icon(BitmapDescriptorFactory.fromBitmap(getBitmap(markerLayout))));

			// The camera moves to the first visit at zoom 13; an empty list leaves the camera
			// alone but still sets the info window adapter.
			if (i == 0) {
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(actionLatLng, 13));
			}
		}

		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			public View getInfoContents(Marker marker) {
				// Only the user marker has an empty snippet, so only it gets the default window.
				if (marker.getSnippet().equals("")) {
					return null;
				}
				LinearLayout layout = new LinearLayout(ActionListMaps.this);
				layout.setOrientation(LinearLayout.VERTICAL);

				TextView tvTitle = new TextView(ActionListMaps.this);
				tvTitle.setTextColor(Color.BLACK);
				tvTitle.setTextSize(14);
				tvTitle.setGravity(Gravity.LEFT);
				tvTitle.setTypeface(null, Typeface.BOLD);
				tvTitle.setText(marker.getTitle());

				TextView tvSnippet = new TextView(ActionListMaps.this);
				tvSnippet.setTextColor(Color.BLACK);
				tvSnippet.setTextSize(12);
				tvSnippet.setText(marker.getSnippet());

				layout.addView(tvTitle);
				layout.addView(tvSnippet);
				return layout;
			}

			// Null keeps the default frame, which is then filled by getInfoContents.
			public View getInfoWindow(Marker marker) {
				return null;
			}
		});
	}

	private Bitmap getBitmap(LinearLayout markerLayout) {
		// The layout has no parent, so it is measured unconstrained and laid out at its own size
		// before its drawing cache is taken.
		markerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());
		markerLayout.setDrawingCacheEnabled(true);
		markerLayout.buildDrawingCache();
		// Each marker passes in a freshly inflated layout, so no two markers share one view's
		// cache.
		return markerLayout.getDrawingCache();
	}

	public void onLocationChanged(Location location) {}
	public void onProviderDisabled(String provider) {}
	public void onProviderEnabled(String provider) {}
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		mapView.onLowMemory();
		super.onLowMemory();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Location updates stop in onStop, not in onPause; locationManager is null when Play
		// services were not available.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.member_management_action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		// R.id.add does nothing here; every other item, including home-as-up, goes back.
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
