/*
 * Re-confirms the password of an account already stored on the device before letting the user into
 * the main screen. The user types only a password; the username comes from the first stored
 * account and is decrypted, both are XML-escaped, and they are sent with the device's GPS
 * coordinates to a web service from a background task. On success the staff profile and roles from
 * the response replace local data, the stored password is updated, and the last-login time is
 * recorded before MainActivity opens. Before any request, GPS and internet must both be on, and
 * the Google location client must be connected so fused location updates keep mLastLocation
 * current. Logout deletes the stored accounts and returns to Login.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.Account;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.CompetitorDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.SignboarDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.LastLogRecord;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.utility.SyncronizeSalePointWriteFile;
import com.alnerix.mStation.utility.SyncronizeWriteFile;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity is its own listener for the checkbox, the buttons, GoogleApiClient connection
 * callbacks and fused location updates, so all of these callbacks run on this instance.
 */
public class ConfirmPassword extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		ConnectionCallbacks, LocationListener,
		OnConnectionFailedListener{

	//Attributes declare
	private EditText editText_username;
	private EditText editText_password;
	private CheckBox checkBox_show_password;
	private TextView textView_confirm_text;
	private TextView textView_password_notify;
	private Button btn_update;
	private Button btn_exit;
	private Button btn_logout;
	
	public static Activity act;
	private ProgressDialog progressDialog;
	/**
	 * Built in onCreate, connected in onStart and disconnected in onStop; onConnected then starts
	 * the periodic location updates.
	 */
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	/**
	 * Latest known fix, written by onConnected, onLocationChanged and getLocation, and read when
	 * the update button is pressed.
	 */
	private Location mLastLocation;
	/**
	 * Refreshed by internet_Detection and again in onPostExecute to tell a lost connection from a
	 * server rejection.
	 */
	Boolean isInternetPresent = false;
	ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_password);

		// cd must exist before checkInternetLocation, because internet_Detection calls it; the
		// result is ignored here, so the screen still builds while a GPS or internet dialog is
		// shown.
		cd = new ConnectionDetector(getApplicationContext());
		checkInternetLocation();

		// The client is built here so onStart can connect it, and the request is created so
		// startLocationUpdates never gets a null mLocationRequest.
		buildGoogleApiClient();
		createLocationRequest();


		editText_username = (EditText) findViewById(R.id.editText_username);
		editText_password = (EditText) findViewById(R.id.editText_password);
		textView_confirm_text = (TextView) findViewById(R.id.textView_confirm_text);
		textView_password_notify = (TextView) findViewById(R.id.textView_password_notify);
		
		checkBox_show_password = (CheckBox) findViewById(R.id.checkBox_show_password);
		checkBox_show_password.setOnCheckedChangeListener(this);
		
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		btn_update = (Button) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked == true){//chế độ hiển thị mật khẩu
			checkBox_show_password.setText(R.string.hide_password);
			//đổi dạng input cho edittext
			editText_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText_password.setSelection(editText_password.length());//giữ vị trí con trỏ ở cuối
		}
		else{
			checkBox_show_password.setText(R.string.show_password);
			//đổi dạng input cho edittext
			editText_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText_password.setSelection(editText_password.length());//giữ vị trí con trỏ ở cuối
		}
		
	}

	@Override
	public void onClick(View v) {
		//xử lý sự kiện khi bấm vào 1 button
		switch (v.getId()) {
		case R.id.btn_update:
			// If GPS or internet is off, checkInternetLocation has already shown its dialog, so
			// the click is simply dropped.
			if(checkInternetLocation()==false)
				return;
			String password = editText_password.getText().toString();
			// An empty password vibrates the phone for 500 ms, shows the inline warning and
			// refocuses the field instead of calling the service.
			if(password.equals("")){//khi chưa nhập password thì hiện thông báo 

				Vibrator vibrator = (Vibrator) this
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);

				textView_password_notify.setVisibility(View.VISIBLE);
				editText_password.requestFocus();
				return;
			}

			try{
				AccountDB db = new AccountDB(getApplicationContext());
				List<Account> listAccount = db.getAccountLst();
				// Only the first stored account is used; with no stored account the click does
				// nothing.
				if(!listAccount.isEmpty()){
					Account ac = listAccount.get(0);
					String username = ac.getUsername();
					
				if (username.equals("") || password.equals(""))
					return;
				// The stored username is kept encrypted, so it is decrypted before being sent.
				username = PassTranformer.decrypt(username);

				// escape XML special characters before sending
				final String tempUsername = username.replaceAll("&", "&amp;").replaceAll("\"",
						"&quot;").replaceAll("<", "&lsaquo;").replaceAll(">",
						"&rsaquo;");
				// Same escaping as the username; & is replaced first so the entities added by
				// later steps are not escaped again, e.g. "a<b" becomes "a&lsaquo;b" rather than
				// "a&amp;lsaquo;b".
				final String tempPassword = password.replaceAll("&", "&amp;").replaceAll("\"",
						"&quot;").replaceAll("<", "&lsaquo;").replaceAll(">",
						"&rsaquo;");
				
				// Coordinates are chosen in three steps: the cached fix, then a fresh getLocation
				// call, and finally a 5-second wait before one more try.
				if (mLastLocation != null) {
					new CallWSAsynTask().execute("1",
							tempUsername, tempPassword,
							"" + mLastLocation.getLatitude(),
							"" + mLastLocation.getLongitude());
				} else {
					Location location = getLocation();//lấy nguồn cung cấp
					if (location != null)
						new CallWSAsynTask().execute("1",
								tempUsername, tempPassword,
								"" + location.getLatitude(),
								"" + location.getLongitude());
					else {
						try {
							progressDialog = ProgressDialog.show(this, "",
									getString(R.string.get_user_location));
							progressDialog.setCancelable(false);
							// The delay gives the updates started by getLocation time to deliver a
							// fix; the Runnable runs on the main thread, so it can dismiss the
							// dialog and start the task directly.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									Location location = getLocation();//lấy nguồn cung cấp
									if(location != null)
										new CallWSAsynTask().execute("1",
												tempUsername, tempPassword,
												"" + location.getLatitude(),
												"" + location.getLongitude());
									else
										new CallWSAsynTask().execute("1",
												tempUsername, tempPassword,"0", "0");
								}
							}, 5000);
						} catch (Exception ex) {
							progressDialog.dismiss();
							showMessage(ex.toString());
						}
					}
				}
				}
			}catch(Exception ex){
				// Database or decryption failures are only logged; the user gets no message.
				Log.e("", ex.toString());
			}
			break;

		case R.id.btn_exit:
			// finishAffinity closes this activity and those below it in the same task.
			finishAffinity();
			break;
			
		case R.id.btn_logout:
			// Logout always passes the localized "yes" as the positive label, which
			// showConfirmExitDialog takes as the signal to log out rather than quit.
			showConfirmExitDialog(getResources().getString(R.string.do_you_want_logout) 
					+ "\n\n" + getResources().getString(R.string.your_pin_lose_after_logout)
					,getResources().getString(R.string.yes),getResources().getString(R.string.no));
			break;
		}
	}
	
	//Toast
	public void showMessage(String message){
		Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * GPS is checked first and internet only when GPS is on, so at most one of the two dialogs
	 * opens per call; it returns true only when both are available.
	 */
	public boolean checkInternetLocation(){
		boolean check=false;
		boolean location=location_Detection();
		if(location){
			boolean internet=internet_Detection();
			if(internet){
				check=true;
			}
		}
			
			return check;
	}
	
	
	//Internet Detection
	public boolean internet_Detection(){
		boolean internetConnect=false;
		try{
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent)
				return true;
			
		
			final Dialog dialog = new Dialog(ConfirmPassword.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
	        dialog.setContentView(R.layout.internet_detect_dailog);
	        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	
	        Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
	        btn_setup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					internet_Detection();
				}
	        });
	        Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
	        btn_skip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishAffinity();		
				}
	        });
	        dialog.show();
			
		}catch(Exception e){
			Log.e("error: ", e.toString());			
		}
		// Reached only when offline or after an exception, so the result here is false.
		return internetConnect;

	}
	
/**
 * Only the GPS provider is checked; if reading it throws, isGPSEnabled stays false and the dialog
 * is shown.
 */
public boolean location_Detection(){
	boolean isGPSEnabled = false;
	
	LocationManager locationManager = (LocationManager)this.getSystemService(LOCATION_SERVICE);
    try { // getting GPS status
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    } catch (Exception e) {
        e.printStackTrace();
    }
	if(isGPSEnabled==false){
		final Dialog dialog = new Dialog(ConfirmPassword.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
        dialog.setContentView(R.layout.location_detect_dailog);
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
        // Opens the system location settings; the dialog is not shown again until the next check
        // runs.
        btn_setup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
	            startActivity(myIntent);
			}
        });
        Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
        btn_skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skip re-runs the check, so the dialog keeps coming back while GPS stays off.
				dialog.dismiss();
				location_Detection();		
			}
        });
        dialog.show();
		return false;
	}
	else
		return true;
}

	//Confirm Dailog
		public void showConfirmExitDialog(String strMessage, final String posistiveButtonText,
				final String negativeButtonText) {
			// The positive button acts on its label: equal to the localized "yes", it deletes all
			// stored accounts and opens Login; any other label quits through finishAffinity. The
			// negative button only closes the dialog.
			final Dialog dialog = new Dialog(ConfirmPassword.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.confirm_logout);
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			final TextView textView = (TextView) dialog
					.findViewById(R.id.textView_message);
			textView.setText(strMessage);
			Button exitButton = (Button) dialog.findViewById(R.id.btn_exit);
			exitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					if(!posistiveButtonText.equals(ConfirmPassword.this.getString(R.string.yes))){
						finishAffinity();
					}
					else{
						new AccountDB(getApplicationContext()).deleteAllAccount();
						Intent intentClose = new Intent(getApplicationContext(), Login.class);
						startActivity(intentClose);
						ConfirmPassword.this.finish();
					}

				}
			});
			Button buttonNo = (Button) dialog.findViewById(R.id.btn_no);
			buttonNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			exitButton.setText(posistiveButtonText);
			buttonNo.setText(negativeButtonText);
			
			dialog.show();
		}
		
		//location
		public Location getLocation(){
			 // Rebuilds the request, starts updates and reads the fused last-known location,
			 // running the mock check on it; any exception from the location API gives null, which
			 // callers treat as having no fix.
			 try {
				
				createLocationRequest();
			 	startLocationUpdates();
	            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
	            if(mLastLocation != null)
					checkMockLocation(mLastLocation);
	            return mLastLocation;
	        } catch (Exception ex) {
	            return null;
	        }       
		}
		
		/**
		 * From API 18 the fix itself reports whether it came from a mock provider; below that, any
		 * ALLOW_MOCK_LOCATION setting other than "0" counts as mock.
		 */
		public void checkMockLocation(Location location){
			if (location != null) {
				boolean isMock=false;
				if (Build.VERSION.SDK_INT >= 18)
					isMock =  location.isFromMockProvider();
				else
					isMock = !Settings.Secure.getString(ConfirmPassword.this.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
				
				Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);
				
				
			// A mock fix opens a non-cancelable dialog whose only button closes this screen, and
			// the event is logged through SaveBugLog.
			if (isMock) {
				final Dialog dialog = new Dialog(ConfirmPassword.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.hack_gps_dailog);
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
				btn_skip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ConfirmPassword.this.finish();
					}
				});
				dialog.show();

				new SaveBugLog().logBugForHackLocation(ConfirmPassword.this, "ConfirmPassword", "checkMockLocation", "hack location");
				}
			}
		}
		
		 @Override
		    protected void onStart() {
		        super.onStart();
		        // Connecting here makes onConnected fire, which starts location updates while the
		        // screen is visible.
		        if(mGoogleApiClient != null)
		        mGoogleApiClient.connect();
		    }
		    
		    @Override
			protected void onPause() {
				super.onPause();	
			}

		    @Override  
		    public void onStop() {
		    	super.onStop();
		    	// Disconnecting in onStop mirrors the connect in onStart.
		    	if(mGoogleApiClient != null)
		        mGoogleApiClient.disconnect();
		    }		    
		    
		protected synchronized void buildGoogleApiClient() {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API).build();
		}

		protected void startLocationUpdates() {
			try {
				LocationServices.FusedLocationApi.requestLocationUpdates(
						mGoogleApiClient, mLocationRequest, this);
			} catch (Exception e) {
				Log.e("error: ", e.toString());
			}
		}

		protected void createLocationRequest() {
			mLocationRequest = new LocationRequest();
			// Updates are requested every 20 s, but may come as often as every 5 s, using the most
			// accurate source.
			mLocationRequest.setInterval(20000);
			mLocationRequest.setFastestInterval(5000);
			mLocationRequest
					.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		}

		@Override
		public void onLocationChanged(Location location) {
			// Each update replaces the cached fix, so the update button always sends the newest
			// one, and every fix goes through the mock check.
			mLastLocation = location;
			if(mLastLocation != null){
				checkMockLocation(mLastLocation);
			}
		}

		protected void stopLocationUpdates() {
			if (mGoogleApiClient != null)
				LocationServices.FusedLocationApi.removeLocationUpdates(
						mGoogleApiClient, this);
		}

		@Override
		public void onConnected(Bundle connectionHint) {
			// Caches the last known fix at once, so a button press soon after connecting may not
			// need to wait, then starts periodic updates.
			mLastLocation = LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);
			startLocationUpdates();
		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {
		}

		@Override
		public void onConnectionSuspended(int cause) {
		}
	
	/**
	 * Takes five strings: a request selector ("1" is the only one handled), username, password,
	 * latitude and longitude; it returns the selector times the request result, and only a
	 * positive value counts as a completed call.
	 */
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

		private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(
				act);

		
		@Override
		protected void onPreExecute() {
		
			super.onPreExecute();
			// The progress dialog is shown on the UI thread before the background work and cannot
			// be cancelled by the user.
			progressDialog = ProgressDialog.show(ConfirmPassword.this, "",
					getString(R.string.confirming));
			progressDialog.setCancelable(false);
		}

		
		@Override
		protected Integer doInBackground(String... params) {
			
			int result = -1;
			// An unknown selector skips the switch and leaves result at -1, so selector 1 would
			// give -1 and take the failure branch.
			int responeCode = Integer.parseInt(params[0]);
			switch (responeCode) {
			case 1:
				try {

					req.addParam("username", params[1]);
					req.addParam("password", params[2]);
					req.addParam("latitude", params[3]);
					req.addParam("longitude", params[4]);

					// The response codes, token and staff XML stay inside req and are read back in
					// onPostExecute.
					result = req.sendRequestWSLog(ConfirmPassword.this,
							"http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl"
							, "getUserInfoByUserName", this.getClass()
									.getSimpleName(), "", "Login");

				} catch (Exception e) {
					e.printStackTrace();
					// A request that throws gives 0, so the product is 0 and onPostExecute shows
					// the connectivity or server message.
					result = 0;
				}
				break;

			}

			// With selector 1, a request result of 1 returns 1 (success path), while 0 or -1
			// return 0 or -1.
			return responeCode * result;
		}

	
		@Override
		protected void onPostExecute(Integer result) {
			try {
			
				super.onPostExecute(result);

				if (result > 0) {
					String errorGateway = req.getErrorCodeGW();
					String errorWS = req.getErrorCode();
					String messageCode = req.getMessageCode();
					String token = req.getToken();
					String message = new GetServiceString().getMessage(
							getApplicationContext(), messageCode);
					
					// Both the gateway error code and the service error code must be "0" for the
					// login to count.
					if (errorGateway.equals("0") && errorWS.equals("0")) {
						
						List<Staff> listStaff = req.parseXMLToListObject(
								"staff", Staff.class);
						String userRole = req.getUserRole();
						
						// Role XML such as "<objectCode>A</objectCode><objectCode>B</objectCode>"
						// becomes "A;B;", and split gives ["A","B"] because trailing empty strings
						// are dropped.
						String temp = userRole.replaceAll("<objectCode>", "")
								.replaceAll("</objectCode>", ";");
						
						String[] roleInWs=temp.split(";");
						
						SharedData.getInstance().lstUserRole=Arrays.asList(roleInWs);
						

						// Only the first staff record is used for the profile.
						if (!listStaff.isEmpty()) {
							//add infomation user to profile
							Profile profile = new Profile();
							profile.setDistrict(listStaff.get(0).getDistrict());
							profile.setName(listStaff.get(0).getName());
							profile.setProvince(listStaff.get(0).getProvince());
							profile.setShop(String.valueOf((listStaff.get(0)
									.getShop())));
							profile.setShopCode(listStaff.get(0).getShopCode());
							profile.setShopId(String.valueOf((listStaff.get(0)
									.getShopId())));
							profile.setShopType(String
									.valueOf((listStaff.get(0).getShopType())));
							profile.setStaffCode(listStaff.get(0)
									.getStaffCode());
							profile.setStaffId(String.valueOf(listStaff.get(0)
									.getStaffId()));
							profile.setTel(listStaff.get(0).getTel());
							profile.setToken(token);
																				
							ProfileDB dbProfile = new ProfileDB(ConfirmPassword.this.getApplicationContext());		
							
							String shopTypeWS= String.valueOf((listStaff.get(0).getShopType()));
							List<Profile> listProfile = dbProfile.getAllProfileLst();
							
							String shopTypeCurrentStaff="";
							// With no stored profile the current shop type stays "", so any
							// non-empty shop type from the service differs and local data is
							// cleared.
							if (!listProfile.isEmpty()) 
								shopTypeCurrentStaff=listProfile.get(0).getShopType();
							
							// A change of shop type clears the signboard and sale-point files and
							// the competitor and signboard tables, so data from the old shop is
							// not kept.
							if(!shopTypeCurrentStaff.equals(shopTypeWS)){
								//delete data signboard
								new SyncronizeWriteFile().writeToFile(getApplicationContext(), "");
								CompetitorDB competitorDB= new CompetitorDB(getApplicationContext());
								competitorDB.deleteAllCompetitor();
								competitorDB.deleteAllDate();
								competitorDB.deleteAllAccount();
								
								SignboarDB signboardDB=new SignboarDB(getApplicationContext());
								signboardDB.deleteAllDate();
								signboardDB.deleteAllAccount();
								signboardDB.deleteAllSignboard();
								
								
								new SyncronizeSalePointWriteFile().writeToFile(getApplicationContext(), "");
							}
							
							// write infomation user to database
							dbProfile.deleteAllAccount();
							dbProfile.addProfile(profile);

							// Update Password
							AccountDB db = new AccountDB(
									ConfirmPassword.this.getApplicationContext());
							List<Account> listAccount = new ArrayList<>();
							listAccount = db.getAccountLst();

							String password = "";
							try {
								// password
								password = PassTranformer.encrypt(editText_password
										.getText().toString());

							} catch (Exception e) {
								Log.e("error: ", e.toString());
								progressDialog.dismiss();
							}
							if (!listAccount.isEmpty()) {
								int id = listAccount.get(0).getId();

								// The password is updated on the first stored account's id;
								// success opens MainActivity and closes this screen, failure
								// clears the field, shows a message and vibrates.
								boolean b = db.updatePassword(id, password);
								// if update successful
								if (b) {
									progressDialog.dismiss();
									// switch to main activity
									Intent myIntent = new Intent(
											getApplicationContext(),
											MainActivity.class);
									startActivity(myIntent);
									ConfirmPassword.this.finish();
								} else {
									progressDialog.dismiss();
									showMessage(getString(R.string.confirm_pw_failed));
									editText_password.setText("");
									Vibrator vibrator = (Vibrator) ConfirmPassword.this
											.getSystemService(Context.VIBRATOR_SERVICE);
									vibrator.vibrate(500);
								}
							}
							
							//save last login
							GetDateTime getDateTime = new GetDateTime();
							String currentLog=getDateTime.getDate();
							LastLogRecord lastLog= new LastLogRecord();
							String last=lastLog.readFromFile(getApplicationContext());
							
							if(last.equals(""))
								last=currentLog;
							SharedData.getInstance().lastLog=last;
							
							lastLog.writeToFile(getApplicationContext(), currentLog);
														
							
						}
						else {
							// A successful reply with no staff record is reported as the system
							// being busy.
							progressDialog.dismiss();
							showMessage(getString(R.string.system_busy));
						}
					} else {
						progressDialog.dismiss();
						
						// "err.system.error" shows the server's own message looked up by
						// GetServiceString; any other code shows the generic invalid username or
						// password text.
						if(messageCode.equals("err.system.error"))
						{
							new MessageDailog(ConfirmPassword.this, message).show();
						}
						else
							new MessageDailog(ConfirmPassword.this, getString(R.string.invalid_user_password)).show();
						
						Vibrator vibrator = (Vibrator) ConfirmPassword.this
								.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(500);
					}
				} else {
				
					// A non-positive result is explained by checking connectivity again: offline
					// gives the connection message, otherwise the server-denied message.
					String messageLog;
					progressDialog.dismiss();
					isInternetPresent = cd.isConnectingToInternet();//kiểm tra kết nối Internet
					if (!isInternetPresent)
						messageLog = getString(R.string.internet_connection_failed);
					else
						messageLog = getString(R.string.request_denied_from_server);

					new MessageDailog(ConfirmPassword.this, messageLog)
							.show();
				
				}
			} catch (Exception e) {
				// Exceptions while handling the reply are only logged.
				Log.e("error: ",e.toString());
			}
		}
	}
}
