/*
 * Re-confirms the signed-in staff member's password so the PIN can be activated again, and only
 * lets the check run while GPS and internet are both on. The username comes from the first stored
 * profile, not from the username field. It is escaped together with the typed password and sent,
 * with the device's coordinates, from a background task to a gateway web service. A successful
 * reply replaces the stored profile and token and wipes competitor and signboard data when the
 * shop changed, then opens the Pin screen. mLastLocation is shared state, written by Google Play
 * services callbacks and by getLocation and read when confirm is pressed; progressDialog is shared
 * between the location wait and the task.
 */
package com.alnerix.mStation.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.CompetitorDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.SignboarDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.CheckSyncronizeChangeWriteFile;
import com.alnerix.mStation.utility.CheckSyncronizeSalePointChangeWriteFile;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.utility.SyncronizeSalePointWriteFile;
import com.alnerix.mStation.utility.SyncronizeWriteFile;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;

/**
 * Acts as its own click, checkbox, Play services connection and fused location listener, so every
 * callback below updates this instance's fields.
 */
public class ConfirmActivePin extends Activity implements android.widget.CompoundButton.OnCheckedChangeListener, OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{

	public static Activity act;

	private EditText editText_username, editText_password;
	private TextView textView_confirm_text, textView_password_notify;
	private CheckBox checkBox_show_password;
	private Button btn_cancel, btn_confirm;
	/**
	 * Holds only the most recently shown dialog; every later show overwrites this reference, and
	 * each dismiss call acts on whatever dialog it points to at that moment.
	 */
	private ProgressDialog progressDialog;

	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	/**
	 * Latest known position, written by onConnected, onLocationChanged and getLocation; it stays
	 * null until one of them produces a fix.
	 */
	private Location mLastLocation;
	ConnectionDetector cd;
	/**
	 * Result of the last internet check, kept as a field but read only inside internet_Detection.
	 */
	Boolean isInternetPresent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_active_pin);

		cd = new ConnectionDetector(getApplicationContext());

		// The result is ignored here; the call only brings up the GPS or internet dialog at
		// launch, and the same check runs again on every confirm.
		checkInternetLocation();

		// The client is only built here; onStart connects it, and the request must already exist
		// because onConnected starts updates with mLocationRequest.
		buildGoogleApiClient();
		createLocationRequest();
		
		editText_username = (EditText) findViewById(R.id.editText_username);
		editText_password = (EditText) findViewById(R.id.editText_password);
		textView_confirm_text = (TextView) findViewById(R.id.textView_confirm_text);
		textView_password_notify = (TextView) findViewById(R.id.textView_password_notify);

		checkBox_show_password = (CheckBox) findViewById(R.id.checkBox_show_password);
		checkBox_show_password.setOnCheckedChangeListener(this);

		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);

		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each branch swaps the checkbox label and the input type, then moves the cursor back to
		// the end of the typed text after the type change.
		if (isChecked) {
			checkBox_show_password.setText(R.string.hide_password);
			editText_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText_password.setSelection(editText_password.length());
		} else {
			checkBox_show_password.setText(R.string.show_password);
			editText_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText_password.setSelection(editText_password.length());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;

		case R.id.btn_confirm:
			// Confirm does nothing while GPS or internet is off; the check itself has already
			// shown the dialog asking the user to turn it on.
			if (checkInternetLocation()) {
				final String password = editText_password.getText().toString();

				// An empty password vibrates for 500 ms, shows the notice and refocuses the field
				// instead of sending anything.
				if (password.equals("")) {
					Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v1.vibrate(500);

					textView_password_notify.setVisibility(View.VISIBLE);
					editText_password.requestFocus();
				} else {
					try {
						ProfileDB profileDb = new ProfileDB(getApplicationContext());
						// With no stored profile nothing is sent and no feedback is given, because
						// the username can only come from that profile.
						if(!profileDb.getAllProfileLst().isEmpty()){
							// '&' is replaced first so the ampersands in the entities added
							// afterwards are not escaped a second time; for example "a<b&c"
							// becomes "a<b&amp;c" and then "a&lsaquo;b&amp;c". The staff code is
							// lower-cased first.
							final String tempUsername = profileDb.getAllProfileLst().get(0).getStaffCode().toLowerCase()
									.replaceAll("&", "&amp;")
									.replaceAll("\"", "&quot;")
	                                .replaceAll("<", "&lsaquo;")
	                                .replaceAll(">", "&rsaquo;");
							
							final String tempPassword = password.replaceAll("&", "&amp;")
									.replaceAll("\"", "&quot;")
		                            .replaceAll("<", "&lsaquo;")
		                            .replaceAll(">", "&rsaquo;");
							
							// get user's location
							Location tempLocation = mLastLocation;
							// Three fallbacks in order: the cached location, a fresh getLocation
							// call, then a 5 second wait and one last try.
							if(tempLocation != null){
								new CallWSAsynTask().execute("1",
										tempUsername,
										tempPassword,
										"" + tempLocation.getLatitude(),
										"" + tempLocation.getLongitude());
							}else{
								tempLocation = getLocation();
								if(tempLocation != null){
									new CallWSAsynTask().execute("1",
											tempUsername,
											tempPassword,
											"" + tempLocation.getLatitude(),
											"" + tempLocation.getLongitude());
								}else{
									// wait for 5s
									try{
										// The dialog cannot be cancelled, which blocks input
										// during the wait; the Handler is created on the UI
										// thread, so the runnable also runs there.
										progressDialog = ProgressDialog.show(ConfirmActivePin.this, "", getResources().getString(R.string.get_user_location));
										progressDialog.setCancelable(false);
										Handler handler = new Handler();
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												progressDialog.dismiss();
												final Location tempLocation = getLocation();

												if(tempLocation != null){
													new CallWSAsynTask().execute("1",
															tempUsername,
															tempPassword,
															"" + tempLocation.getLatitude(),
															"" + tempLocation.getLongitude());
												}else{
													// If still no fix after the wait, the request goes
													// out with "0" for both latitude and longitude, so
													// confirming is never blocked by a missing location.
													new CallWSAsynTask().execute("1",
															tempUsername,
															tempPassword,
															"0",
															"0");
												}
											}
										}, 5000);
									}catch(Exception ex){
										progressDialog.dismiss();
										showMessage(ex.toString());
									}
								}
							}
						}
					} catch (Exception ex) {
						Log.e("", ex.toString());
					}
				}
			}
			break;
		}
	}

	/**
	 * Params are strings in the order task type, username, password, latitude, longitude; a
	 * positive result means the call went through.
	 */
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

		private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ConfirmActivePin.this, "", getResources().getString(R.string.confirming));
			progressDialog.setCancelable(false);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Only type "1" sends a request; any other type returns its own negation, for example
			// "2" gives -2.
			int taskType = Integer.parseInt(params[0]);
			int result = 0;

			switch (taskType) {
			case 1:
				try{
					req.addParam("username", params[1]);
					req.addParam("password", params[2]);
					req.addParam("latitude", params[3]);
					req.addParam("longitude", params[4]);
					
					// Multiplying by taskType 1 keeps the sign of the service result; if an
					// exception is thrown, result stays 0, which onPostExecute treats as failure.
					result = req.sendRequestWSLog(ConfirmActivePin.this, "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getUserInfoByUserName",
							getClass().getSimpleName(), "", "Login");
					result = taskType * result;
				}catch(Exception ex){
					ex.printStackTrace();
				}
				break;
			default:
				result = taskType * -1;
				break;
			}

			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Integer result) {
			try {
				super.onPostExecute(result);

				// A zero or negative result only closes the dialog and shows no message to the
				// user.
				if (result > 0) {
					String errorCodeGW = req.getErrorCodeGW();
					String errorCode = req.getErrorCode();
					String messageCode = req.getMessageCode();
					new GetServiceString().getMessage(getApplicationContext(), messageCode);
					String userToken = req.getToken();

					// Success needs both codes to be exactly "0"; a null code is handled the same
					// as an error code.
					if (errorCodeGW != null && errorCode != null && errorCodeGW.equals("0") && errorCode.equals("0")){
						// Only the first parsed "staff" element is used to build the new profile.
						ArrayList<Staff> staff = req.parseXMLToListObject("staff", Staff.class);

						if(!staff.isEmpty()){
							progressDialog.dismiss();

							Profile p = new Profile();
							p.setDistrict(staff.get(0).getDistrict());
							p.setName(staff.get(0).getName());
							p.setProvince(staff.get(0).getProvince());
							p.setShop(String.valueOf(staff.get(0).getShop()));
							p.setShopCode(staff.get(0).getShopCode());
							p.setShopId(String.valueOf(staff.get(0).getShopId()));
							p.setShopType(String.valueOf(staff.get(0).getShopType()));
							p.setStaffCode(staff.get(0).getStaffCode());
							p.setStaffId(String.valueOf(staff.get(0).getStaffId()));
							p.setTel(staff.get(0).getTel());
							p.setToken(userToken);
							
							ProfileDB db = new ProfileDB(getApplicationContext());

							// The token is written into the existing row before that row is
							// replaced below.
							new ProfileDB(getApplicationContext()).updateToken(userToken);

							// check shop level
							String compareShopType_ = String.valueOf(staff.get(0).getShopType());
							String compareShopId_ = String.valueOf(staff.get(0).getShopId());

							String shopType = "";
							String shopId = "";
							
							// The old shop type and id must be read before deleteAllAccount and
							// addProfile run; if the order were reversed, checkLevel would always
							// compare the new values with themselves and never wipe data.
							if(!db.getAllProfileLst().isEmpty()){
								shopType = db.getAllProfileLst().get(0).getShopType();
								shopId = db.getAllProfileLst().get(0).getShopId();
							}
							
							checkLevel(shopType, compareShopType_, shopId, compareShopId_);
							
							db.deleteAllAccount();
							db.addProfile(p);

							// Keeps the password exactly as typed, unescaped, in the shared
							// singleton for the next screen.
							SharedData.getInstance().password = editText_password.getText().toString();

							Intent intent = new Intent(getApplicationContext(), Pin.class);
							intent.putExtra("activate pin", "activate pin");
							startActivity(intent);
							finish();
						}else{
							progressDialog.dismiss();
						}

					}else{
						progressDialog.dismiss();
						Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						v1.vibrate(500);

						// An invalid token sends the user to the PIN or login screen through
						// checkTimeout instead of showing the wrong-password dialog.
						if (messageCode.equals("err.invalid.token")) {
							checkTimeout();
						} else {
							MessageDailog dailog = new MessageDailog(ConfirmActivePin.this, getResources().getString(R.string.invalid_user_password));
							dailog.show();
						}
					}
				}else{
					progressDialog.dismiss();
				}
			}catch(Exception ex){
				Log.e("error: ", ex.toString());
			}
		}
	}

	/**
	 * Wipes local competitor and signboard data when the shop type or shop id differs from the
	 * stored values, for example stored "2"/"101" against new "2"/"205". An empty stored value, as
	 * when no profile exists, differs from any non-empty reply and also wipes. The
	 * non-short-circuit '|' evaluates both comparisons every time.
	 */
	public void checkLevel(String shopTypeDb, String shopTypeXml, String shopIdDb, String shopIdXml){
		progressDialog.dismiss();

		if(!shopTypeDb.equals(shopTypeXml) | !shopIdDb.equals(shopIdXml)){
			// The change markers are cleared before the wipe, and both sync files are then marked
			// "sync_success" so the wiped state counts as synchronised.
			new CheckSyncronizeChangeWriteFile().writeToFile(getApplicationContext(), "");
			new CheckSyncronizeSalePointChangeWriteFile().writeToFile(getApplicationContext(), "");
			
			CompetitorDB competitorDB_ = new CompetitorDB(getApplicationContext());
			competitorDB_.deleteAllDate();
			competitorDB_.deleteAllAccount();
			
			SignboarDB signboarDB_ = new SignboarDB(getApplicationContext());
			signboarDB_.deleteAllDate();
			signboarDB_.deleteAllAccount();
			
			new SyncronizeWriteFile().writeToFile(getApplicationContext(), "sync_success");
			new SyncronizeSalePointWriteFile().writeToFile(getApplicationContext(), "sync_success");
		}
	}

	/**
	 * Chooses where to go after an invalid token: a non-empty stored PIN, decrypted only when it
	 * is non-empty, leads to Pin and an empty one leads to Login. Both paths finish this screen,
	 * and any exception is only logged, leaving the user here.
	 */
	public void checkTimeout() {
		try {
			String pin = new AccountDB(getApplicationContext()).getPin();
			
			if (!pin.equals("")){
				pin = PassTranformer.decrypt(pin);
			}
			
			if(!pin.equals("")){
				startActivity(new Intent(getApplicationContext(), Pin.class));
				finish();
			}else{
				startActivity(new Intent(getApplicationContext(), Login.class));
				finish();
			}
		} catch (Exception ex) {
			Log.e("com.alnerix.viettelcss.activities.MainActivity", ex.toString());
		}
	}

	public void showMessage(final String contentMsg) {
		Toast.makeText(getApplicationContext(), contentMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * '&&' short-circuits, so the internet dialog only appears once GPS is on, and the two dialogs
	 * never show together.
	 */
	public boolean checkInternetLocation(){
		if(location_Detection() && internet_Detection())
			return true;
		else
			return false;
	}

	/* Check GPS
	 *
	 */
	public boolean location_Detection() {
		// Only the GPS provider is checked; network-based location being on does not satisfy this
		// test.
		boolean gps_enabled = false;
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (!gps_enabled) {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.location_detect_dailog);
			dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

			Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
			btn_setup.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					Intent settingsIntent = new Intent (Settings.ACTION_LOCATION_SOURCE_SETTINGS );
					startActivity( settingsIntent);
				}
			});

			Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
			btn_skip.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// Skip runs the check again, which brings the dialog back for as long as GPS
					// stays off.
					location_Detection();
				}
			});

			dialog.show();

			return false;
		} else {
			return true;
		}
	}

	/* Check connection - internet
	*
	*/
	public boolean internet_Detection() {
		try{
			isInternetPresent = cd.isConnectingToInternet();
			if(isInternetPresent){
				return true;
			}else{
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.internet_detect_dailog);
				dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

				Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
				btn_setup.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						// Retry re-runs the check, and skip closes every activity in this task
						// through finishAffinity.
						internet_Detection();
					}
				});

				Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
				btn_skip.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						finishAffinity();
					}
				});

				dialog.show();
			}
		}catch(Exception ex){
			Log.e("error: ", ex.toString());
		}

		// Reached both when the device is offline and when the check throws.
		return false;
	}

	/**
	 * Rebuilds the request, subscribes to updates and reads the last known fix; any exception,
	 * such as a client that is not yet connected, returns null.
	 */
	public Location getLocation() {
		try{
			createLocationRequest();
			startLocationUpdates();
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation( mGoogleApiClient );
			if(mLastLocation!=null)checkMockLocation(mLastLocation);
			return mLastLocation;
		}catch(Exception ex){
			return null;
		}
	}

	public void checkMockLocation(Location location){
		if(location != null){
			boolean isMock = false;
			// API 18 and later read a per-location flag; older devices read the global developer
			// setting, where "0" means mock locations are not allowed.
			if (Build.VERSION.SDK_INT >= 18) {
				isMock=location.isFromMockProvider();
			} else {
				isMock=!Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
			}
			Log.d("isMock", "ALLOW_MOCK_LOCATION: "+ isMock);
			// A mock fix brings up a dialog that cannot be cancelled and whose only button closes
			// this screen, and it also logs a bug report.
			if(isMock){
				final Dialog dialog = new Dialog(ConfirmActivePin.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.hack_gps_dailog);
				dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

				Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
				btn_skip.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

				dialog.show();
				new SaveBugLog().logBugForHackLocation(ConfirmActivePin.this, "ConfirmActivePin",
						"checkMockLocation", "hack location");
			}
		}
	}

	/**
	 * Connecting here and disconnecting in onStop ties location updates to the visible lifetime;
	 * onConnected then starts them.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (mGoogleApiClient != null) {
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

	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}

	protected void startLocationUpdates() {
		try{
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		}catch(Exception ex){
			Log.e("error: ", ex.toString());
		}
	}

	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		// Asks for a fix about every 20 s but accepts one as often as every 5 s, at high accuracy.
		mLocationRequest.setInterval(20000);
		mLocationRequest.setFastestInterval(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	@Override
	public void onLocationChanged(Location location) {
		mLastLocation = location;
		if(location!=null)checkMockLocation(location);
	}

	protected void stopLocationUpdates() {
		if (mGoogleApiClient != null) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mLastLocation = LocationServices.FusedLocationApi.getLastLocation( mGoogleApiClient );
		startLocationUpdates();
	}
}
