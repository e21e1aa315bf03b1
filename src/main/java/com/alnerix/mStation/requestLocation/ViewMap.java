/*
 * Shows a location-change request on a Google map with two markers, the earlier and the proposed
 * position, and lets the user approve or reject it through a gateway web service. onCreate checks
 * Play Services, sets up the MapView and a location listener, reads the request details from the
 * launching intent, shows or hides the approve/reject bar by shop type and request status, and
 * then draws the markers. Approve and reject first pass the GPS and internet checks, then run
 * CallWSAsynTask on the thread pool. Its onPostExecute reads the response codes from the task's
 * request object and shows a message, hides the bar, or sends the user to re-authenticate. Tapping
 * a marker opens agent or point-of-sale details from values kept in fields.
 */
package com.alnerix.mStation.requestLocation;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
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
import com.alnerix.mStation.agentManagement.AgentDetail;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.subActivities.PosDetail;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

public class ViewMap extends Activity implements LocationListener,
		OnClickListener, OnMarkerClickListener {

	/**
	 * Stays null when Play Services is unavailable, so every lifecycle forwarder below checks it
	 * before use.
	 */
	private MapView mapView;
	private LocationManager locationManager;
	/**
	 * Null when Play Services is unavailable; setSalePointLocation then builds marker bitmaps but
	 * adds nothing to the map.
	 */
	private GoogleMap map;
	/**
	 * Taken from the intent and reused by onMarkerClick, so the detail screens get the earlier
	 * position rather than the proposed one.
	 */
	private double currentLat;
	private double currentLng;

	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Shared by both detection dialogs so that only one of them is shown at a time; each dialog
	 * button clears it before dismissing.
	 */
	boolean isOnDailog = false;

	/**
	 * Sent as the request identifier in both the approve and the reject calls.
	 */
	private String requestId = "";
	private String salePointId = "";
	/**
	 * Read from the "status" extra; the value "0" shows the approve/reject bar and changes the
	 * marker labels.
	 */
	private String requestType = "";
	/**
	 * Created in the task's onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog progressDialog;
	private LinearLayout linear_reject;
	private LinearLayout linear_approve;
	/**
	 * Container of the approve and reject buttons; hidden after a successful call so the same
	 * request cannot be answered twice from this screen.
	 */
	private LinearLayout linear_event;

	/**
	 * The value "AGENT" sends marker taps to AgentDetail; any other value goes to PosDetail.
	 */
	private String type = "";
	private String agentName = "";
	private String agentCode = "";
	private String msisdn = "";
	public static Activity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_location_maps);

		cd = new ConnectionDetector(this);

		getActionBar().setIcon(R.drawable.sub_icon);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.rgb(23, 146, 134)));
		getActionBar()
				.setTitle(
						Html.fromHtml("<font color='#ffffff'>"
								+ getResources()
										.getString(R.string.view_on_maps)
								+ "</font>"));

		// set google play map
		try {
			// Initialization is needed before BitmapDescriptorFactory is used for the marker
			// icons; a failure is only logged and setup goes on.
			MapsInitializer.initialize(this);
		} catch (Exception e) {
			Log.e("Address Map", "Could not initialize google play", e);
		}

		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

		if (status != ConnectionResult.SUCCESS) {

			switch (status) {
			case ConnectionResult.SERVICE_MISSING:
				Toast.makeText(this, "SERVICE MISSING", Toast.LENGTH_SHORT)
						.show();
				break;
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				Toast.makeText(this, "UPDATE REQUIRED", Toast.LENGTH_SHORT)
						.show();
				break;
			// For any other failure the raw status code is shown as the toast text.
			default:
				Toast.makeText(
						this,
						String.valueOf(GooglePlayServicesUtil
								.isGooglePlayServicesAvailable(this)),
						Toast.LENGTH_SHORT).show();
			}

		} else { // Google Play Services are available

			mapView = (MapView) findViewById(R.id.map);
			// The saved state is forwarded so the MapView can restore itself, as MapView requires
			// its host to relay lifecycle calls.
			mapView.onCreate(savedInstanceState);

			if (mapView != null) {
				map = mapView.getMap();
				map.getUiSettings().setMyLocationButtonEnabled(false);
				// Shows the device position on the map while hiding the built-in button that
				// recentres on it.
				map.setMyLocationEnabled(true);

				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				// With an empty Criteria and enabledOnly set to true, this returns null when no
				// provider is enabled, and then no updates are requested.
				String provider = locationManager.getBestProvider(criteria,
						true);
				if (provider != null) {
					// Asks for updates every 20000 ms with no minimum distance; they are removed
					// again in onStop.
					locationManager.requestLocationUpdates(provider, 20000, 0, this);
				}
			}
		}
		linear_reject = (LinearLayout) findViewById(R.id.linear_reject);
		linear_approve = (LinearLayout) findViewById(R.id.linear_approve);
		linear_event = (LinearLayout) findViewById(R.id.linear_event);
		linear_reject.setOnClickListener(this);
		linear_approve.setOnClickListener(this);

		Intent intent = getIntent();
		requestType = intent.getStringExtra("status");
		// Shop type "3" always hides the action bar, whatever the request status.
		if (checkUserRole().equals("3")) {
			linear_event.setVisibility(View.GONE);
		} else {
			if (!requestType.equals("0")) {
				linear_event.setVisibility(View.GONE);
			} else {
				linear_event.setVisibility(View.VISIBLE);
			}
		}

		requestId = intent.getStringExtra("requestId");
		salePointId = intent.getStringExtra("salePointId");
		// A missing extra yields 0, so a marker would be placed at latitude 0, longitude 0.
		double newLat = intent.getDoubleExtra("newLat", 0);
		double newLng = intent.getDoubleExtra("newLng", 0);
		currentLat = intent.getDoubleExtra("currentLat", 0);
		currentLng = intent.getDoubleExtra("currentLng", 0);
		type = intent.getStringExtra("type");
		agentName = intent.getStringExtra("agentName");
		agentCode = intent.getStringExtra("agentCode");
		msisdn = intent.getStringExtra("msisdn");
		// The proposed position comes first and the earlier one second, matching the parameter
		// order of setSalePointLocation.
		setSalePointLocation(new LatLng(newLat, newLng), new LatLng(currentLat,
				currentLng));
	}

	/**
	 * Short-circuits: the internet check and its dialog run only after GPS is found enabled.
	 */
	public boolean checkInternetLocation() {
		if (location_Detection()) {
			if (internet_Detection()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the GPS provider counts here; an enabled network provider alone still returns false and
	 * shows the dialog.
	 */
	public boolean location_Detection() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (!gps_enabled) {
			final Dialog dialog = new Dialog(ViewMap.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.location_detect_dailog);
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			Button btn_set_up = (Button) dialog.findViewById(R.id.btn_setup);
			btn_set_up.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The method has already returned false, so after coming back from settings
					// the user must tap approve or reject again.
					isOnDailog = false;
					dialog.dismiss();
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
			Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
			btn_skip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isOnDailog = false;
					dialog.dismiss();
					// Skipping re-runs the check, which shows the dialog again while GPS stays
					// off, so skip does not bypass the requirement.
					location_Detection();
				}
			});
			// A new dialog is built on every call but shown only when no detection dialog is open,
			// which prevents stacked dialogs.
			if (!isOnDailog) {
				dialog.show();
				isOnDailog = true;
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns true only when a connection is present; whenever the dialog is shown, the result is
	 * false.
	 */
	public boolean internet_Detection() {
		try {
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				return true;
			} else {
				final Dialog dialog = new Dialog(ViewMap.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.internet_detect_dailog);
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				Button btn_set_up = (Button) dialog.findViewById(R.id.btn_setup);
				btn_set_up.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isOnDailog = false;
						dialog.dismiss();
						// The retry result is discarded, so a restored connection still needs
						// another tap on approve or reject.
						internet_Detection();
					}
				});
				Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
				btn_skip.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isOnDailog = false;
						// Closes this activity and the ones below it in the task that share its
						// affinity.
						finishAffinity();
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
		// Reached after the offline dialog has been handled or after an exception, both of which
		// count as no internet.
		return false;
	}

	/**
	 * Pass 0 draws the earlier position with a green icon and pass 1 draws the proposed position
	 * with a red icon. When requestType is "0" the labels are current and new; otherwise they are
	 * previous and current.
	 */
	public void setSalePointLocation(LatLng newLocation, LatLng oldLocation) {

		for (int i = 0; i < 2; i++) {

			LayoutInflater inflater = getLayoutInflater();
			LinearLayout markers = (LinearLayout) inflater.inflate(
					R.layout.marker_request_location_map, null, false);
			ImageView markerImg = (ImageView) markers
					.findViewById(R.id.markerImg);
			TextView markerTitle = (TextView) markers
					.findViewById(R.id.markerTitle);

			if (i == 0) {

				if (!requestType.equals("0")) {
					markerTitle.setText(getString(R.string.previous_location));
				} else {
					markerTitle.setText(getString(R.string.current_location));
				}

				markerImg.setImageResource(R.drawable.marker_pos_green);
			} else {

				if (!requestType.equals("0")) {
					markerTitle.setText(getString(R.string.current_location));
				} else {
					markerTitle.setText(getString(R.string.new_location));
				}

				markerImg.setImageResource(R.drawable.marker_pos_red);
			}

			// render the marker layout into a bitmap for the map icon
			markers.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			markers.layout(0, 0, markers.getMeasuredWidth(),
					markers.getMeasuredHeight());
			markers.setDrawingCacheEnabled(true);
			markers.buildDrawingCache();
			Bitmap mybitmap = markers.getDrawingCache();

			if (map != null) {
				if (i == 0) {
					map.addMarker(new MarkerOptions().position(oldLocation)
							.icon(BitmapDescriptorFactory.fromBitmap(mybitmap)));
				} else {
					map.addMarker(new MarkerOptions().position(newLocation)
							.icon(BitmapDescriptorFactory.fromBitmap(mybitmap)));

					CameraUpdate cameraUpdate = CameraUpdateFactory
							.newLatLngZoom(new LatLng(newLocation.latitude,
									newLocation.longitude), 18);
					// Animates only after the second marker, so the camera ends on the proposed
					// position at zoom 18.
					map.animateCamera(cameraUpdate);
				}
				// Set on every pass with the same listener, which has the same effect as setting
				// it once.
				map.setOnMarkerClickListener(this);
			}
		}
	}

	/**
	 * Updates requested in onCreate arrive here and are ignored.
	 */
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

	public void showMessage(String errorCode) {
		Toast.makeText(this, errorCode, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		if (mapView != null) {
			// Forwarded before the superclass call so the map resumes together with the activity.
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
		// Updates are not requested again in onResume, so after a stop they stay off until the
		// activity is recreated.
		super.onStop();
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.view_map_request_location, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The refresh item does nothing; every other item, including the home button, goes back.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		switch (id) {
		case R.id.refresh:

			break;

		default:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Both buttons are gated by checkInternetLocation, so a tap may end up only opening a settings
	 * or retry dialog.
	 */
	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.linear_reject:

			if (checkInternetLocation()) {
				showRejectComment();
			}

			break;
		case R.id.linear_approve:
			if (checkInternetLocation()) {
				approveRequest();
			}

			break;

		}

	}

	/**
	 * An empty or blank comment is ignored and the dialog stays open. Otherwise the task receives
	 * {"2", staffCode, token, comment, requestId, "2"}, where the first element selects the reject
	 * branch and the last is the status sent.
	 */
	public void showRejectComment() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.reject_comment);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		final EditText editText_comment = (EditText) dialog
				.findViewById(R.id.editText_comment);

		ImageView imageView_close = (ImageView) dialog
				.findViewById(R.id.imageView_close);
		imageView_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		Button btn_comment = (Button) dialog.findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String rejectComment = editText_comment.getText().toString()
						.trim();
				if (!rejectComment.equals("")) {
					dialog.dismiss();
					ProfileDB proDB = new ProfileDB(getApplicationContext());
					// Only the first stored profile is used; with no profile the dialog closes and
					// nothing is sent.
					if (!proDB.getAllProfileLst().isEmpty()) {
						String staffCode = (proDB.getAllProfileLst().get(0)
								.getStaffCode().toLowerCase());
						String token = proDB.getAllProfileLst().get(0)
								.getToken();
						new CallWSAsynTask()
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new String[] { "2", staffCode, token,
												rejectComment, requestId, "2" });
					}
				}
			}
		});

		dialog.show();

	}

	/**
	 * Sends {"3", staffCode, token, requestId, "1"}, where "3" selects the approve branch and "1"
	 * is the status sent; nothing happens when no profile is stored.
	 */
	public void approveRequest() {
		ProfileDB proDB = new ProfileDB(this);
		if (!proDB.getAllProfileLst().isEmpty()) {
			String staffCode = (proDB.getAllProfileLst().get(0).getStaffCode()
					.toLowerCase());
			String token = proDB.getAllProfileLst().get(0).getToken();
			new CallWSAsynTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { "3", staffCode, token, requestId, "1" });
		}
	}

	/**
	 * Both markers open the same detail screen. Returning false also lets the map run its default
	 * marker handling.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.d("onMarkerClick", "onMarkerClick:" + requestId);

		if (type.equals("AGENT")) {
			Intent intent = new Intent(this, AgentDetail.class);
			intent.putExtra("AGENT_NAME", agentName);
			intent.putExtra("AGENT_CODE", agentCode);
			intent.putExtra("MSISDN", msisdn);
			// The fields are joined with semicolons, for example "A1;1.5;2.5;SP9;Name;123" for
			// code A1 at 1.5, 2.5.
			intent.putExtra("code", agentCode + ";" + currentLat + ";" + currentLng + ";" + salePointId + ";" + agentName + ";" + msisdn);
			startActivity(intent);
		} else {

			Intent intent = new Intent(this, PosDetail.class);
			intent.putExtra("staffId", salePointId);
			intent.putExtra("latitude", String.valueOf(currentLat));
			intent.putExtra("longitude", String.valueOf(currentLng));
			intent.putExtra("noLocation", "");
			startActivity(intent);
		}

		return false;
	}

	/**
	 * Each instance owns its own request object, so parameters added for one call are not shared
	 * with another, and onPostExecute reads the response fields from that same object.
	 */
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

		private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(
				act);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ViewMap.this, "", getResources().getString(R.string.loading));
			progressDialog.setCancelable(false);
		}

		@Override
		protected Integer doInBackground(String... params) {

			// result is the request type times the service result code
			int p = Integer.parseInt(params[0]);
			try {
				switch (p) {
				case 2:

					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("reason", params[3]);
					req.addParam("requestId", params[4]);
					req.addParam("status", params[5]);

					// This summary, token included, is passed to sendRequestWSLog1 as its log
					// detail.
					String TAG = "username:" + params[1] + ",token:"
							+ params[2] + ",reason:" + params[3]
							+ ",requestId:" + params[4] + ",status:"
							+ params[5];

					return p
							* req.sendRequestWSLog1(
									getApplicationContext(),
									"http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
									"confirmUpdateLocation", "ViewMap",
									params[2], "doInBackground", TAG);
				case 3:
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("requestId", params[3]);
					req.addParam("status", params[4]);

					String TAG1 = "username:" + params[1] + ",token:"
							+ params[2] + ",requestId:" + params[3]
							+ ",status:" + params[4];

					return p
							* req.sendRequestWSLog1(
									getApplicationContext(),
									"http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
									"confirmUpdateLocation", "ViewMap",
									params[2], "doInBackground", TAG1);
				default:
					// An unknown type yields a negative value, which onPostExecute reports as a
					// timeout.
					return -1 * p;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Any exception in the call also ends here, and the zero is reported as a timeout.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			try {
				if (result > 0) {
					GetServiceString getServiceString = new GetServiceString();
					String errorCodeGW = "";
					String errorCode = "";
					String descriptionGW = "";
					String messageCode = "";

					errorCodeGW = req.getErrorCodeGW();
					errorCode = req.getErrorCode();
					messageCode = req.getMessageCode();
					// The message code is turned into the text shown to the user, both on success
					// and on failure.
					descriptionGW = getServiceString.getMessage(
							getApplicationContext(), messageCode);
					switch (result) {
					case 2:
						// Success needs both the gateway code and the inner error code to equal
						// "0"; a failure at either level takes the same error path.
						if (errorCodeGW.equals("0")) {
							if (errorCode.equals("0")) {
								progressDialog.dismiss();
								MessageDailog messageDailog = new MessageDailog(
										ViewMap.this, descriptionGW);
								messageDailog.show();
								linear_event.setVisibility(View.GONE);
							} else {
								progressDialog.dismiss();
								// An invalid token leads to re-authentication instead of a
								// message.
								if(messageCode.equals("err.invalid.token")){
									checkTimeout();
								}else{
									showMessage(descriptionGW);
								}
							}
						} else {
							progressDialog.dismiss();
							if(messageCode.equals("err.invalid.token")){
								checkTimeout();
							}else{
								showMessage(descriptionGW);
							}
						}
						break;
					case 3:
						// The approve branch handles codes exactly as the reject branch above
						// does.
						if (errorCodeGW.equals("0")) {
							if (errorCode.equals("0")) {
								progressDialog.dismiss();
								MessageDailog messageDailog = new MessageDailog(
										ViewMap.this, descriptionGW);
								messageDailog.show();
								linear_event.setVisibility(View.GONE);
							} else {
								progressDialog.dismiss();
								if(messageCode.equals("err.invalid.token")){
									checkTimeout();
								}else{
									showMessage(descriptionGW);
								}
							}
						} else {
							progressDialog.dismiss();
							if(messageCode.equals("err.invalid.token")){
								checkTimeout();
							}else{
								showMessage(descriptionGW);
							}
						}
						break;
					}
				} else {
					progressDialog.dismiss();
					showMessage(getResources().getString(R.string.request_timeout));
				}
			} catch (Exception e) {
				// Unexpected failures while reading the response are shown raw and recorded
				// through SaveBugLog.
				progressDialog.dismiss();
				showMessage(e.toString());
				SaveBugLog saveBugLog = new SaveBugLog();
				saveBugLog.logBugByException(ViewMap.this, "RequestLocation",
						"onPostExecute", e.toString());
			}

		}

	}

	/**
	 * Decrypts the stored PIN only when it is non-empty. A PIN leads to the Pin screen and no PIN
	 * leads to Login; finish removes this screen from the back stack.
	 */
	public void checkTimeout() {

		try {

			AccountDB accDB = new AccountDB(ViewMap.this);
			String pinEncrypted = accDB.getPin();
			String pinuDecrypted = "";

			if (!pinEncrypted.equals("")) {
				String pinDecrypted = PassTranformer.decrypt(pinEncrypted);
				pinuDecrypted = pinDecrypted;
			} else {
				pinuDecrypted = pinEncrypted;
			}

			if (!pinuDecrypted.equals("")) {
				Intent intent = new Intent(ViewMap.this, Pin.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(ViewMap.this, Login.class);
				startActivity(intent);
				finish();
			}

		} catch (Exception e) {
			Log.e("error: ", e.toString());
			SaveBugLog saveBugLog = new SaveBugLog();
			saveBugLog.logBugByException(this, "RequestLocation", "checkTimeout",
					e.toString());
		}
	}
	
	/**
	 * Requires at least one stored profile, because get(0) throws on an empty list; onCreate calls
	 * it before the buttons can be used.
	 */
	public String checkUserRole() {
		ProfileDB proDB = new ProfileDB(ViewMap.this);
		Profile profile = proDB.getAllProfileLst().get(0);
		return profile.getShopType();
		
	}
}
