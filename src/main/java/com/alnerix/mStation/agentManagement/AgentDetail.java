/*
 * Shows one sales agent's details: the name, code and phone number come from the launching Intent,
 * and a background web-service call keyed by that phone number fills in the qualification flags
 * and today's and this month's transaction counts and amounts in USD and KH. A GoogleApiClient is
 * built only when Play Services reports success; it is connected in onStart and disconnected in
 * onStop, and it supplies the last known location used by the three action icons. Each icon click
 * re-reads the location and measures the distance to the agent's stored coordinates, and agent
 * care and image upload are refused beyond 0.2 km. onResume prompts for GPS and network, and an
 * invalid-token reply sends the user to the PIN or login screen.
 */
package com.alnerix.mStation.agentManagement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.subActivities.UploadImage;
import com.alnerix.mStation.utility.DistanceCalculation;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Hiển thị chi tiết thông tin Đại lý
 * 
 */
@SuppressLint("DefaultLocale")
public class AgentDetail extends Activity implements OnClickListener,
		ConnectionCallbacks, OnConnectionFailedListener, LocationListener {
	/**
	 * Built in buildGoogleApiClient only when Play Services reports SUCCESS and stays null
	 * otherwise, which is why onStart and onStop test it before use.
	 */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Latest fix, overwritten by onConnected, onLocationChanged and getLocation; onClick refuses
	 * every action while it is null.
	 */
	private Location mLastLocation;
	/**
	 * Semicolon-separated value from the "code" extra; onClick reads index 1 as latitude, 2 as
	 * longitude and 3 as the sale point id, so it needs at least four fields.
	 */
	private String _code;
	private TextView textView_agent_name, textView_code, textView_msisdn,
			tv_today_trans_usd, tv_today_trans_amount_usd, tv_today_currency_usd,
			tv_today_trans_kh, tv_today_trans_amount_kh, tv_today_currency_kh,

			tv_month_trans_usd, tv_month_trans_amount_usd, tv_month_currency_usd,
			tv_month_trans_kh, tv_month_trans_amount_kh, tv_month_currency_kh;
	private TextView textView_agent_pos, textView_agent_bluetooth_printer,
			textView_agent_image_competitor;
	private ImageView imageView_qualifited, imageView_take_care,imageView_view_image,imageView_view_on_map;
	private ProgressDialog progressDialog;
	/**
	 * Context handed to the request object that CallWSAsynTask creates; it is set in onCreate
	 * before loadAgentDetail starts the first task.
	 */
	public Activity act;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Agent phone number from the "MSISDN" extra; it is sent as agentMsisdn and passed on to
	 * SaleCareAgent.
	 */
	String msisdn ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_detail);
		cd = new ConnectionDetector(this);
		act = this;
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(R.drawable.sub_icon);
		getActionBar().setTitle(
				Html.fromHtml("<font color='#ffffff'>" + getString(R.string.view_detail) + "</font>"));
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.rgb(23, 146, 134)));

		textView_agent_name = (TextView) findViewById(R.id.textView_agent_name);
		textView_code = (TextView) findViewById(R.id.textView_code);
		textView_msisdn = (TextView) findViewById(R.id.textView_msisdn);
		tv_today_trans_usd = (TextView) findViewById(R.id.tv_today_trans_usd);
		tv_today_trans_amount_usd = (TextView) findViewById(R.id.tv_today_trans_amount_usd);
		tv_today_currency_usd = (TextView) findViewById(R.id.tv_today_currency_usd);
		tv_today_trans_kh = (TextView) findViewById(R.id.tv_today_trans_kh);
		tv_today_trans_amount_kh = (TextView) findViewById(R.id.tv_today_trans_amount_kh);
		tv_today_currency_kh = (TextView) findViewById(R.id.tv_today_currency_kh);
		
		tv_month_trans_usd = (TextView) findViewById(R.id.tv_month_trans_usd);
		tv_month_trans_amount_usd = (TextView) findViewById(R.id.tv_month_trans_amount_usd);
		tv_month_currency_usd = (TextView) findViewById(R.id.tv_month_currency_usd);
		tv_month_trans_kh = (TextView) findViewById(R.id.tv_month_trans_kh);
		tv_month_trans_amount_kh = (TextView) findViewById(R.id.tv_month_trans_amount_kh);
		tv_month_currency_kh = (TextView) findViewById(R.id.tv_month_currency_kh);
		
		textView_agent_pos = (TextView) findViewById(R.id.textView_pos);
		textView_agent_bluetooth_printer = (TextView) findViewById(R.id.textView_printerbluetooth);
		textView_agent_image_competitor = (TextView) findViewById(R.id.textView_imagecompetitor);
		imageView_qualifited = (ImageView) findViewById(R.id.imageViewQualified);
		
		imageView_take_care = (ImageView) findViewById(R.id.image_sale_care_agent_detail);
		imageView_take_care.setOnClickListener(this);
		
		imageView_view_image = (ImageView) findViewById(R.id.image_view_image_agent);
		imageView_view_image.setOnClickListener(this);
		
		imageView_view_on_map = (ImageView) findViewById(R.id.image_on_map_agent);
		imageView_view_on_map.setOnClickListener(this);
		
		// Name and code are only displayed, while the phone number is also kept in msisdn because
		// the request and the care screen need it.
		Intent intent = getIntent();
		String name = intent.getStringExtra("AGENT_NAME");
		textView_agent_name.setText(name);
		String code = intent.getStringExtra("AGENT_CODE");
		textView_code.setText(code);
		msisdn = intent.getStringExtra("MSISDN");
		textView_msisdn.setText(msisdn);
		// A failure here is logged and not rethrown, so the screen still opens without map
		// support.
		try {
			MapsInitializer.initialize(this);
		} catch (Exception e) {
			Log.e("Address Map", "Could not initialize google play", e);
			new SaveBugLog().logBugByException(this, "Agent detail", "onCreateView",
					e.toString());
		}
		_code = intent.getStringExtra("code");
		// Only SUCCESS builds the client; on any other status mGoogleApiClient stays null, and the
		// default branch toasts the raw status number.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		switch (resultCode) {
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			Toast.makeText(this, "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.SERVICE_MISSING:
			Toast.makeText(this, "SERVICE MISSING", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.SUCCESS:
			buildGoogleApiClient();
			break;
		default:
			Toast.makeText(this,
					String.valueOf(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)),
					Toast.LENGTH_SHORT).show();
			break;
		}

		// The detail request starts on every creation, independently of the location client's
		// connection.
		loadAgentDetail();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Connecting here pairs with the disconnect in onStop, so the client is live only while
		// the screen is visible.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// The fix is stored before the null test, so a null update clears mLastLocation.
		mLastLocation = location;
		if (location != null) {
			checkMockLocation(location);
		} 
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Seeds mLastLocation as soon as the client connects, without a mock check; getLocation
		// performs that check before each action.
		mLastLocation = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);
	}

	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}

	//Load data view detail agent
	public void loadAgentDetail() {
		// Uses the first stored profile: its lower-cased staff code is the username and its token
		// authenticates the call; "1" selects the agent-detail case in doInBackground. With no
		// stored profile nothing is requested and the fields keep their layout values.
		ProfileDB profileDB = new ProfileDB(this);
		if (!profileDB.getAllProfileLst().isEmpty()) {
			String username = profileDB.getAllProfileLst().get(0)
					.getStaffCode();
			username = username.toLowerCase();
			String token = profileDB.getAllProfileLst().get(0).getToken();
			new CallWSAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1",
					username, token, msisdn);
		}
	}
	
	@Override
	protected void onResume() {
		// The checks run on every return, including coming back from the location settings opened
		// by the GPS dialog, so the prompt reappears until GPS is on; the returned flag is
		// ignored.
		super.onResume();
		checkInternetLocation();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.agent_detail_action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Dinh vi vi tri
	 */
	public Location getLocation() {
        try {
			// Asks the fused provider for its cached fix on each call rather than waiting for an
			// update; an exception is logged and null returned.
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			if (mLastLocation != null) {
				checkMockLocation(mLastLocation);
			} 
            
            return mLastLocation;
        } catch (Exception e) {
			new SaveBugLog().logBugByException(this, "AgentDetail",
					"getLocation", e.toString());
        }
        return null;
    }
	/*
	 * Check mock location app
	 */
	public void checkMockLocation(Location location) {
		// API 18 and later ask the Location itself; older devices read the global mock-location
		// setting, where any value other than "0" counts as mock. The dialog cannot be cancelled
		// and its only button calls finishAffinity, which closes this task's activities.
		if(location!=null){
			boolean isMock;
			if(Build.VERSION.SDK_INT >= 18)
				isMock = location.isFromMockProvider();
			else{
				String mock_location = Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
				isMock = !mock_location.equals("0");
			}
			Log.d("isMock", "ALLOW_MOCK_LOCATION: "+isMock);
			if (isMock) {
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.hack_gps_dailog);
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);

				Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
				btn_skip.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finishAffinity();
					}
				});

				dialog.show();
				new SaveBugLog().logBugByPhone(this, "PosManagement",
						"checkMockLocation", "hack location");
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item other than refresh, including the up arrow enabled in onCreate, goes back;
		// refresh re-runs the request and shows the progress dialog again.
		int id = item.getItemId();
		if (id != R.id.refresh) {
			onBackPressed();
		}
		if (id == R.id.refresh) {
			loadAgentDetail();
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * Task get detail agent
	 */
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

		/**
		 * One request per task instance: it holds the parameters and, after the send, the response
		 * codes and XML that onPostExecute reads.
		 */
		private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(
				act);

		@Override
		protected Integer doInBackground(String... params) {

			// params are [0] the case selector, [1] username, [2] token and [3] agent phone
			// number; only selector 1 is handled, and any other yields -1.
			int maxResult = Integer.parseInt(params[0]);
			int result = 0;

			try {
				switch (maxResult) {
				case 1:
					// request ws agent detail with parameters
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("agentMsisdn", params[3]);
					String userLog1 = "username:"+params[1]+",token:" + params[2] + ",agentMsisdn:" + params[3];
					// onPostExecute treats a positive value from this send as a received reply and
					// anything else as a timeout.
					result = req.sendRequestWSLog1(getApplicationContext(),
							"http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
							"getAgentDetail", "AgentDetail", params[2],"doInBackground",userLog1);

					break;
				default:
					result = -1;
					break;
				}
			} catch (Exception e) {
				// After an exception, result is still 0, so onPostExecute shows the timeout
				// message.
				e.printStackTrace();
				new SaveBugLog().logBugByException(AgentDetail.this,
						"AgentDetail", "doInBackground", e.toString());
			}
			// With selector 1 the send result passes through unchanged, e.g. 1 becomes 1 and
			// reaches case 1, while 0 stays 0; an unknown selector such as 2 gives -2, which is
			// also treated as a failure.
			return result * maxResult;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not cancelable, so the screen is blocked until onPostExecute dismisses
			// it.
			progressDialog = ProgressDialog.show(AgentDetail.this, "",
					getString(R.string.loading));
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			try {
				// A non-positive result means failure, an exception or an unknown selector, and
				// leads to the request-timeout toast in the else branch.
				if (result > 0) {
					String errorCodeGW = req.getErrorCodeGW();
					String errorCode = req.getErrorCode();
					String errorCode_msg = req.getMessageCode();

					// The text for the message code is resolved before the switch so that the
					// generic error branch can show it.
					String msg = new GetServiceString().getMessage(
							getApplicationContext(), errorCode_msg);

					switch (result) {
					case 1:
						// Success needs both the gateway code and the service code to equal "0"; a
						// null code falls through to the token check.
						if (errorCodeGW != null && errorCode != null && errorCodeGW.equals("0")
								&& errorCode.equals("0")) {
							
							ArrayList<AgentLocationBo> lstDetailToday = req.parseXMLToListObject("listDetailToday",AgentLocationBo.class);
							ArrayList<AgentLocationBo> lstDetailMonth = req.parseXMLToListObject("listDetailMonth",AgentLocationBo.class);
							ArrayList<AgentLocationBo> lstDetailQualified = req.parseXMLToListObject("listDetailQualified",AgentLocationBo.class);
							// Only the first qualified record is used: its flags pick the
							// qualified icon and the "1"/"0" texts, and the POS name appears only
							// when have_pos is true, otherwise "--".
							if (!lstDetailQualified.isEmpty()) {
								AgentLocationBo agentLocationBo = lstDetailQualified
										.get(0);
								if (agentLocationBo.isQualified()) {
									imageView_qualifited
											.setImageResource(R.drawable.qualified);
								} else {
									imageView_qualifited
											.setImageResource(R.drawable.notqualified);
								}

								textView_agent_image_competitor
										.setText(agentLocationBo
												.isHave_image_competitor() ? "1"
												: "0");
								textView_agent_pos
										.setText(agentLocationBo.isHave_pos() ? agentLocationBo
												.getPos_Name() : "--");
								textView_agent_bluetooth_printer
										.setText(agentLocationBo
												.isHave_printer_bluetooth() ? "1"
												: "0");
							}
							// The null and empty checks leave the rows at their layout values when
							// the reply holds no data for a period.
							if (lstDetailToday != null && !lstDetailToday.isEmpty()) {
								setDataToday(lstDetailToday);
							}
							if (lstDetailMonth != null && !lstDetailMonth.isEmpty()) {
								setDataMonth(lstDetailMonth);
							}
							
						} else if (errorCode_msg.equals("err.invalid.token")) {
							// An invalid token leaves this screen for the PIN or login screen.
							checkTimeout();
						} else {
							showMessage(msg);
						}
						break;
					}

				} else {
					progressDialog.dismiss();
					showMessage(getResources().getString(
							R.string.request_timeout));
				}
			} catch (Exception e) {
				// Parse or UI errors are only logged, so the fields keep whatever was set before
				// the failure.
				new SaveBugLog().logBugByException(AgentDetail.this,
						"AgentDetail", "onPostExecute", e.toString());

			}

		}
	}

	/*
	 * Click buttons take care agent, upload image and view on map
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// For example "a;1.5;2.5;7" gives latitude "1.5", longitude "2.5" and sale point "7";
		// index 0 is not read.
		String str[] = _code.split(";");
		String latitude = str[1];
		String longitude = str[2];
		String salePointId = str[3];
		// The location is refreshed before every action; without a fix none of the three actions
		// runs, so the map case always has a location.
		getLocation();
		if (mLastLocation == null) {
			new MessageDailog(AgentDetail.this, getResources()
					.getString(R.string.request_current_location_not_found)).show();
			return;
		}
		
		double lat_my = mLastLocation.getLatitude();
		double lng_my = mLastLocation.getLongitude();
		LatLng my_position = new LatLng(lat_my, lng_my);
		
		// Empty coordinates leave the position null and the distance 0, which passes the 0.2
		// limit; UploadImage then receives the raw strings.
		LatLng sale_agent_posision =null;
		if (latitude != null && !latitude.isEmpty() && longitude!= null && !longitude.isEmpty()) {
			sale_agent_posision = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));	
		}
		
		float distance =0; 
		if (sale_agent_posision != null) {
			distance = new DistanceCalculation().calculateDistance(this, my_position, sale_agent_posision);
		}
		
		switch (v.getId()) {
		case R.id.image_sale_care_agent_detail:
			// The message appends "km)", so the limit is 0.2 km: a distance of 0.25 is refused and
			// shown as "0.25km)", while exactly 0.2 is allowed.
			if (distance>0.2F) {
				new MessageDailog(this, getString(R.string.cannot_agent_care)
						+ String.format("%.2f", distance) + "km)").show();
				// Resources are switched to English only long enough to fetch the log text, so the
				// log is English whatever the UI language; the saved locale is restored before
				// logging, otherwise the screen would keep English strings.
				Resources res = getResources();
				Configuration conf = res.getConfiguration();
				Locale savedLocale = conf.locale;     
				conf.locale = new Locale("en");          
				res.updateConfiguration(conf, null);
				String log_cannot_care = res.getString(R.string.cannot_sale_care);
				
				conf.locale = savedLocale;              
				res.updateConfiguration(conf, null);
				new SaveBugLog().logBugByUser(this, "AgentManagement",
						"actionChoice", log_cannot_care
						+ String.format("%.2f", distance) + "km)");
			}else {
				intent = new Intent(this, SaleCareAgent.class);
				intent.putExtra("agentId", salePointId);
				intent.putExtra("MSISDN", msisdn);
				startActivity(intent);
			}
			break;
		case R.id.image_view_image_agent:
			ProfileDB profileDB = new ProfileDB(this);
			// The staff code comes from the first stored profile and is forwarded to the upload
			// screen.
			String staffCode = profileDB.getAllProfileLst().get(0).getStaffCode();
			if (distance>0.2F) {
				new MessageDailog(this,
						getString(R.string.cannot_agent_upload_image)
						+ String.format("%.2f", distance)
						+ "km)").show();
				// Same temporary English lookup as the care branch, restored before the log entry
				// is written.
				Resources res = getResources();
				Configuration conf = res.getConfiguration();
				Locale savedLocale = conf.locale;     
				conf.locale = new Locale("en");          
				res.updateConfiguration(conf, null);
				String log_upload_image = res.getString(R.string.cannot_upload_image);
				
				conf.locale = savedLocale;              
				res.updateConfiguration(conf, null);
				new SaveBugLog().logBugByUser(this,
						"AgentManagement", "actionChoice", log_upload_image
						+ String.format("%.2f", distance)+ "km)");
			}else {
				intent = new Intent(this, UploadImage.class);
				intent.putExtra("salePointId", salePointId);
				intent.putExtra("type", "20");
				intent.putExtra("staffCode", staffCode);
				// The parsed double, turned back into text by concatenation, is preferred; the raw
				// strings are used only when parsing was skipped.
				intent.putExtra("salePointLatitude", sale_agent_posision != null ? sale_agent_posision.latitude+"" : latitude);
				intent.putExtra("salePointLongitude", sale_agent_posision != null ? sale_agent_posision.longitude+"" : longitude);
				startActivity(intent);
			}
			break;
		case R.id.image_on_map_agent:
			if(mLastLocation!=null){
				// Builds a directions request from the current fix to the agent's coordinates and
				// hands it to whichever app handles ACTION_VIEW.
				String google_maps_url = "http://maps.google.com/maps"
						+ "?saddr=" + mLastLocation.getLatitude() + "," + mLastLocation.getLongitude()
						+ "&daddr=" + latitude + "," + longitude;

				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(google_maps_url));

				startActivity(intent);
			}else {
				new MessageDailog(AgentDetail.this, getResources()
						.getString(R.string.request_current_location_not_found)).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Check time out request
	 */
	public void checkTimeout() {
		try {
			AccountDB accountDB = new AccountDB(this);
			// The stored PIN is decrypted only when it is non-empty; a non-empty result leads to
			// the PIN screen and an empty one to Login, and either way finish closes this screen.
			String data = accountDB.getPin();
			if (!data.equals("")) {
				data = PassTranformer.decrypt(data);
			}

			if (!data.equals("")) {
				Intent intent = new Intent(this, Pin.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, Login.class);
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			Log.e("error: ", e.toString());
			new SaveBugLog().logBugByException(this, "AgentDetail",
					"checkTimeout", e.toString());
		}

	}


	public void showMessage(String string) {

		Toast toast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	
	
	/*
	 * Check internet and location
	 */
	public boolean checkInternetLocation() {
		// The && short-circuits: while GPS is off only the location dialog appears, and the
		// internet check waits for the next onResume.
		return location_Detection() && internet_Detection();
	}
	
	/**
	 * Dinh vi
	 */
	public boolean location_Detection() {
		boolean gps_enabled = false;
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// An exception while querying the provider leaves gps_enabled false, so it is treated as
		// disabled.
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
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);

			btn_setup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(
							android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
			Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
			// Skip does not bypass the check: it runs location_Detection again, which shows a new
			// dialog while GPS is still off.
			btn_skip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					location_Detection();
				}
			});
			dialog.show();
			return false;
		} else {
			return true;
		}
	}
	
	// Connection detector class Internet
	public boolean internet_Detection() {
		// False is returned whenever the dialog is shown or an exception occurs; true is returned
		// only when a connection is found.
		try {
			isInternetPresent = cd.isConnectingToInternet();
			if (!isInternetPresent) {
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.internet_detect_dailog);
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);

				Button btn_setup = (Button) dialog
						.findViewById(R.id.btn_setup);

				// Unlike the GPS dialog, setup here opens no settings screen and only re-checks,
				// while skip calls finishAffinity, which closes this task's activities.
				btn_setup.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						internet_Detection();
					}
				});

				Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
				btn_skip.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finishAffinity();
					}
				});

				dialog.show();
			} else {
				return true;
			}

		} catch (Exception e) {
			Log.e("error: ", e.toString());
		}
		return false;
	}


	/**
	 * Left empty, so after a suspension mLastLocation keeps its last value until the next read.
	 */
	@Override
	public void onConnectionSuspended(int i) {
	
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}
	
	/*
	 * Set today data of Agent
	 */
	@SuppressWarnings("deprecation")
	private void setDataToday(ArrayList<AgentLocationBo> lstDetailToday) {
		// When several records share a currency code, the last one wins, and codes other than USD
		// and KH are ignored. The USD amount uses String.valueOf, so 12.5 shows as "12.5", and the
		// currency label is set only when the amount is above 0. The KH amount is grouped with no
		// decimals, so 1234567.6 shows as "1,234,568" under a locale that uses comma grouping, and
		// the newline that %n adds is stripped.
		AgentLocationBo agentUSD = null;
		AgentLocationBo agentKH = null;
		for (AgentLocationBo agentLocationBo : lstDetailToday) {
			if (agentLocationBo.getCurr_code().equals("USD")) {
				agentUSD = agentLocationBo;
			}
			if (agentLocationBo.getCurr_code().equals("KH")) {
				agentKH = agentLocationBo;
			}
		}

		if (agentUSD != null) {
			double totalAmountTransToday = agentUSD.getTotalAmountTransToday();
			tv_today_trans_amount_usd.setText(String.valueOf(totalAmountTransToday));
			
			int numTransToday = agentUSD.getNumTransToday();
			tv_today_trans_usd.setText(String.valueOf(numTransToday));
			
			if(totalAmountTransToday>0.0) tv_today_currency_usd.setText(agentUSD.getCurr_code());
		}
		if (agentKH != null) {
			String replaceAll = String.format("%,.0f%n", agentKH.getTotalAmountTransToday()).replaceAll("\n", "");
			tv_today_trans_amount_kh.setText(replaceAll);
			
			int numTransToday = agentKH.getNumTransToday();
			tv_today_trans_kh.setText(String.valueOf(numTransToday));
		}
	}
	
	/*
	 * Set month data of Agent
	 */
	@SuppressWarnings("deprecation")
	private void setDataMonth(ArrayList<AgentLocationBo> lstDetailMonth) {
		// Mirrors setDataToday with the monthly getters and the month text views, using the same
		// last-record-wins selection and formatting.
		AgentLocationBo agentUSD = null;
		AgentLocationBo agentKH = null;
		for (AgentLocationBo agentLocationBo : lstDetailMonth) {
			if (agentLocationBo.getCurr_code().equals("USD")) {
				agentUSD = agentLocationBo;
			}
			if (agentLocationBo.getCurr_code().equals("KH")) {
				agentKH = agentLocationBo;
			}
		}

		if (agentUSD != null) {
			double totalAmountTransMonth = agentUSD.getTotalAmountTransMonth();
			tv_month_trans_amount_usd.setText(String.valueOf(totalAmountTransMonth));
			
			int numTransMonth = agentUSD.getNumTransMonth();
			tv_month_trans_usd.setText(String.valueOf(numTransMonth));
			
			if(totalAmountTransMonth>0.0) tv_month_currency_usd.setText(agentUSD.getCurr_code());
		}
		if (agentKH != null) {
			String replaceAll = String.format("%,.0f%n", agentKH.getTotalAmountTransMonth()).replaceAll("\n", "");
			tv_month_trans_amount_kh.setText(replaceAll);
			
			int numTransMonth = agentKH.getNumTransMonth();
			tv_month_trans_kh.setText(String.valueOf(numTransMonth));
		}
	}
}
