/*
 * Shows agents fetched from the gateway web service for the signed-in staff member, filtered by
 * the distance and province passed in the launching intent. onCreate seeds the list with a
 * placeholder row that the adapter draws as a column header, then starts CallWSAsynTask. That task
 * appends the parsed agents under the header and writes their count to tvTotal, or sends the user
 * to the PIN or login screen through checkTimeout when the token is rejected. Alongside, a fused
 * location client is connected in onStart and disconnected in onStop, and each fix it delivers
 * goes through checkMockLocation, which blocks the screen if the fix comes from a mock provider.
 */
package com.alnerix.mStation.agentManagement.WarningAgent;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.agentManagement.AgentLocationBo;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

public class AgentWarningTransaction extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	private List<AgentLocationBo> listAgent;
	private ProgressDialog progressDialog;
	private ListView listView_warning;
	private TextView tvTotal; // so luong tong cong tren agent
	private String progressTitle = "";
	public static Activity act;
	private Location mLastLocation;
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	/**
	 * These are copied from intent extras in onCreate, and each keeps its empty default when its
	 * extra is missing.
	 */
	private String _token = "";
	private String _username = "";
	private String _x = "";
	private String _y = "";
	private String _distance = "";
	private String _province = "";
	private String _distict = "";

	//OnCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_warning_transaction);
		
		// cd is read again by internet_Detection and by the failure branch of onPostExecute.
		this.cd = new ConnectionDetector(getApplicationContext());
		
		// The client must exist before onStart connects it, and the request must exist before
		// onConnected calls startLocationUpdates, so both are built here.
		buildGoogleApiClient();
		createLocationRequest();
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.sub_icon);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
		getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>"
				+ getResources().getString(R.string.Agent_warning_trasaction)
				+ "</font>"));

		tvTotal =(TextView) findViewById(R.id.tvTotal);
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getStringExtra("token") != null) {
				this._token = intent.getStringExtra("token");
			}
			if (intent.getStringExtra("user") != null) {
				this._username = intent.getStringExtra("user");
			}
			if (intent.getStringExtra("x") != null) {
				this._x = intent.getStringExtra("x");
			}
			if (intent.getStringExtra("y") != null) {
				this._y = intent.getStringExtra("y");
			}
			if (intent.getStringExtra("distance") != null) {
				this._distance = intent.getStringExtra("distance");
			}
			// The extra is read under the key "provice" exactly, so a sender must use that
			// spelling.
			if (intent.getStringExtra("provice") != null) {
				this._province = intent.getStringExtra("provice");
			}
			if (intent.getStringExtra("district") != null) {
				this._distict = intent.getStringExtra("district");
			}

		}
		listView_warning = (ListView) findViewById(R.id.listWarning);
		// Index 0 holds a placeholder whose fields are never shown, because
		// WarningTrasactionListAdapter draws position 0 as the column header from string
		// resources; this way the header appears even before or without a server response.
		listAgent = new ArrayList<AgentLocationBo>();
		AgentLocationBo agent = new AgentLocationBo();
		agent.setMsisdn("MSISDN");
		agent.setName("NAME");
		agent.setAddress("ADDRESS");
		listAgent.add(agent);
		
		WarningTrasactionListAdapter adapter = new WarningTrasactionListAdapter(
				AgentWarningTransaction.this, R.layout.listview_warningtrasaction,
				listAgent);
		listView_warning.setAdapter(adapter);	

		// The request starts only after the adapter is set, so the header is visible while the
		// progress dialog runs.
		loadAgentWarningTrasaction();

	    
	}

	/**
	 * Takes the staff code, lowercased, and the token from the first stored profile rather than
	 * from the user and token extras; with no stored profile nothing is requested and only the
	 * header shows. The leading "1" selects the request branch in doInBackground.
	 */
	public void loadAgentWarningTrasaction(){
		//Get Profile
		ProfileDB profileDB = new ProfileDB(this);
		List<?> listProfile = profileDB.getAllProfileLst();
		if (!listProfile.isEmpty()) {
			String username = ((Profile) listProfile.get(0)).getStaffCode().toLowerCase();
			String token = ((Profile) listProfile.get(0)).getToken();
			new CallWSAsynTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, "1", username,
					token, _distance, _province);
		}
	}
	//CallWSAsynTask
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
		/**
		 * A new request object comes with each task, so the error codes and XML that onPostExecute
		 * reads belong to this call only.
		 */
		private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

		@Override
		protected Integer doInBackground(String... params) {
			// res stays 0 if the request throws, and onPostExecute treats 0 as a failure.
			int res = 0;
			int type = Integer.parseInt(params[0]);
			String url = "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl";
			String cmdGetAgentWarningPaper = "getAgentLocation_reduce_TransMonth";
			if (type == 1) {
				String username = params[1];
				String token = params[2];
				String _distance = params[3];
				String _province = params[4];

				try {
					req.addParam("username", username);
					req.addParam("token", token);
					req.addParam("distance", _distance);
					req.addParam("province", _province);
					// With type 1 the product equals what sendRequestWSLog returns, so the sign of
					// that value decides which branch of onPostExecute runs.
					res = type * req.sendRequestWSLog(getApplicationContext(), url, cmdGetAgentWarningPaper,
							"WarningAgent", token, cmdGetAgentWarningPaper);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Any other type gives a negative code, for example type 2 gives -2, which routes
				// onPostExecute to the failure branch.
				res = type * -1;
			}

			return res;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result > 0) {
				String errorCodeGW = req.getErrorCodeGW();
				String errorCode = req.getErrorCode();
				String messageCode = req.getMessageCode();
				String message = new GetServiceString().getMessage(
						getApplicationContext(), messageCode);
				if (result == 1) {
					// Both the gateway code and the service code must be "0" before the list is
					// parsed.
					if (errorCodeGW.equals("0") && errorCode.equals("0")) {
						ArrayList<AgentLocationBo> mList = (ArrayList<AgentLocationBo>) req
								.parseXMLToListObject("listLocation",
										AgentLocationBo.class);
						// Rows are appended and the list is never cleared, so every successful
						// call adds its agents after those already present.
						for (int k = 0; k < mList.size(); k++) {
							listAgent.add(mList.get(k));

						}
						// One is subtracted to leave out the header placeholder; for example, 5
						// parsed agents make the list size 6, and the label shows " 5".
						String size =String.valueOf(listAgent.size()-1);
						tvTotal.setText(" "+size);
						WarningTrasactionListAdapter adapter = new WarningTrasactionListAdapter(
								getApplicationContext(), R.layout.listview_warningtrasaction,
								listAgent);
						listView_warning.setAdapter(adapter);
						progressDialog.dismiss();

					} else {
						progressDialog.dismiss();
						// A rejected token leads to re-authentication instead of a toast.
						if (messageCode
								.equals("err.invalid.token")) {
							checkTimeout();
						} else {
							
							showMessage(message);
						}
					}
				}
			} else {
				progressDialog.dismiss();
				// For a zero or negative result, connectivity is checked at this point to choose
				// between a no-network message and a server-refusal message.
				isInternetPresent = cd.isConnectingToInternet();
				String message = null;
				if (!isInternetPresent) {
					// no connection
					message = getResources().getString(
							R.string.internet_connection_failed);

				} else {
					message = getResources().getString(
							R.string.request_denied_from_server);
				}
				
				new MessageDailog(AgentWarningTransaction.this, message).show();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			progressDialog = ProgressDialog.show(AgentWarningTransaction.this, "",
					progressTitle);
			progressDialog.setCancelable(false);
		}
	}
	public void showMessage(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	//Kiem tra tat GPS va Internet
		public boolean checkInternetLocation() {
			boolean check = false;
			boolean location = location_Detection();
			if(location==true){
				boolean internet = internet_Detection();
				if (internet ==true) {
					 check = true;
				} 
			} 
			return check;
		}

		public boolean location_Detection() {
			boolean gps_enabled = false;
			// If isProviderEnabled throws, gps_enabled stays false and the settings dialog is
			// shown.
			LocationManager lm = (LocationManager) getSystemService(this.LOCATION_SERVICE);
			try {
				gps_enabled = lm
						.isProviderEnabled(LocationManager.GPS_PROVIDER);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (!gps_enabled) {
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.location_detect_dailog);
				dialog.getWindow().setLayout(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				Button btnSetup = (Button) dialog.findViewById(R.id.btn_setup);
				btnSetup.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});
				Button btnSkip = (Button) dialog.findViewById(R.id.btn_skip);
				btnSkip.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Skip dismisses the dialog and runs the check again, so while GPS stays
						// off the dialog keeps coming back; only turning GPS on ends the loop.
						location_Detection();
					}
				});
				dialog.show();
				// This returns before the user has chosen anything in the dialog.
				return false;

			} else {
				return true;
			}

		}

		public boolean internet_Detection() {

			try {
				 this.isInternetPresent = this.cd.isConnectingToInternet();
				if (!isInternetPresent) {

					final Dialog dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.internet_detect_dailog);
					dialog.getWindow().setLayout(
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					Button btnSetup = (Button) dialog
							.findViewById(R.id.btn_setup);
					btnSetup.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The retry button runs the check again, which shows a fresh dialog
							// while there is still no connection.
							internet_Detection();
						}
					});
					Button btnSkip = (Button) dialog.findViewById(R.id.btn_skip);
					btnSkip.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// finishAffinity closes this activity and those below it in the same
							// task.
							finishAffinity();
						}
					});
					dialog.show();
					return false;
				} else {
					return true;
				}
			} catch (Exception ex) {
				// Any exception is logged only, and the method falls through to return false.
				Log.e("error: ", ex.toString());
			}
			return false;

		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Every item except done, including the home-as-up button enabled in onCreate, behaves
			// as back.
			if (item.getItemId() != R.id.done) {
				onBackPressed();
			}
			return super.onOptionsItemSelected(item);
		}
		//Check Timeout
		public void checkTimeout() {
			try {
				AccountDB accountDB = new AccountDB(getApplicationContext());
				String PIN = accountDB.getPin();
				// The stored PIN is decrypted only when it is non-empty; a non-empty result opens
				// the PIN screen, otherwise login opens. In both cases finish removes this screen
				// so back cannot return to the rejected session.
				if (!PIN.equals(""))
					PIN = PassTranformer.decrypt(PIN);
				if (!PIN.equals("")) {
					Intent callPin = new Intent(getApplicationContext(),
							Pin.class);
					startActivity(callPin);
					finish();
				} else {
					Intent callLogin = new Intent(getApplicationContext(),
							Login.class);
					startActivity(callLogin);
					finish();
				}
			} catch (Exception e) {
				// On any exception the error is logged and the user stays on this screen.
				Log.e("MainActivity", e.toString());
			}
		}
		/**
		 * Rebuilds the request and starts updates before reading the last known fix, which is
		 * screened for mocking. The method returns null when no fix is known yet, or after a toast
		 * if anything throws.
		 */
		public Location getLocation() {
			
			try {
				createLocationRequest();

				startLocationUpdates();
				
				mLastLocation = LocationServices.FusedLocationApi
						.getLastLocation(mGoogleApiClient);
				if (mLastLocation != null) {
					checkMockLocation(mLastLocation);
				}
				return mLastLocation;
			} catch (Exception e) {
				showMessage(e.toString());

			}
			return null;
		}
		public void checkMockLocation(Location location) {
			boolean isMock = false;
			if (null != location ) {
				// From API 18 the fix carries its own mock flag; older versions read the global
				// developer setting, where any value other than "0" counts as mock, so every fix
				// is flagged while that setting is on.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					isMock = location.isFromMockProvider();
				} else {
					isMock = !android.provider.Settings.Secure.getString(
							getContentResolver(),
							Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
				}
				Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);
				// Each mock fix opens another non-cancelable dialog whose only button finishes the
				// activity, and each one is also logged through SaveBugLog.
				if (isMock) {
					final Dialog dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.hack_gps_dailog);
					dialog.getWindow().setLayout(
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT);

					Button btnSkip = (Button) dialog.findViewById(R.id.btn_skip);
					btnSkip.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
					dialog.show();
					SaveBugLog saveLog = new SaveBugLog();
					saveLog.logBugForHackLocation(this, "AgentWarning", "checkMockLocation", "hack location");
				}
			}
		}

		@Override
		protected void onStart() {

			super.onStart();
			if (mGoogleApiClient != null) {
				// Connecting here leads to onConnected, which starts the updates; onStop
				// disconnects, so updates only arrive while the screen is started.
				mGoogleApiClient.connect();	
			}
		}

		@Override
		protected void onPause() {
			super.onPause();
		}

		@Override
		public void onStop() {
			super.onStop();
			if (mGoogleApiClient != null) {
				mGoogleApiClient.disconnect();
			}
		}

		/**
		 * This activity registers as both the connection callback and the failure listener for the
		 * client.
		 */
		protected synchronized void buildGoogleApiClient() {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					// call Location Services API
					.addApi(LocationServices.API).build();
		}

		protected void startLocationUpdates() {
			try {
				// An exception, for example from a client that is not yet connected, is only
				// logged, and no updates start.
				LocationServices.FusedLocationApi.requestLocationUpdates(
						mGoogleApiClient, mLocationRequest, this);

			} catch (Exception ex) {
				Log.e("error: ", ex.toString());
			}
		}

		protected void createLocationRequest() {
			mLocationRequest = new LocationRequest();
			// Sets the desired interval for active location updates. This
			// interval is
			// inexact. You may not receive updates at all if no location
			// sources are available, or
			// you may receive them slower than requested. You may also receive
			// updates faster than
			// requested if other applications are requesting location at a
			// faster interval.
			mLocationRequest.setInterval(20000);

			// Sets the fastest rate for active location updates. This interval
			// is exact, and your
			// application will never receive updates faster than this value.
			mLocationRequest.setFastestInterval(5000);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		}

		@Override
		public void onLocationChanged(Location location) {
			// Every new fix replaces mLastLocation and is screened for mocking.
			mLastLocation = location;
			if (mLastLocation != null) {
				checkMockLocation(mLastLocation);
			}
		}

		protected void stopLocationUpdates() {
			if (mGoogleApiClient != null) {
				LocationServices.FusedLocationApi.removeLocationUpdates(
						mGoogleApiClient, this);
			}
		}

		@Override
		public void onConnected(Bundle connectionHint) {
			// This last known fix is stored without a mock check; later fixes go through
			// onLocationChanged, which does check them.
			mLastLocation = LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);
			startLocationUpdates();
		}

		@Override
		public void onConnectionSuspended(int i) {

		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {

		}
}
