/*
 * Shows the details of one sale point fetched from a gateway web service, and allows
 * location-bound actions only when the device's GPS fix is real and close enough to the stored
 * location. onResume and the refresh menu item start CallWSAsynTask with task 1; its onPostExecute
 * fills the views and the row lists that the detail dialogs read later. The fused location client
 * connects in onStart, and onConnected, onLocationChanged and getLocation keep mLastLocation
 * current, with each new fix passed through the mock check. A location update takes one of two
 * chains, chosen by noLocation: a direct write (task 2), or a check (task 3) followed by a request
 * (task 4). Callers set progressTitle before each execute, because the task's progress dialog
 * reads it.
 */
package com.alnerix.mStation.subActivities;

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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.alnerix.mStation.BarcodeReader.ReadBarcode;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.bean.PosDetailBean;
import com.alnerix.mStation.bean.PurchaseCurrentMonthBean;
import com.alnerix.mStation.bean.ReportStockSearchBean;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.CommissionListAdapter;
import com.alnerix.mStation.customAdapter.PurchaseCurrentMonthHeaderListAdapter;
import com.alnerix.mStation.customAdapter.PurchaseCurrentMonthListAdapter;
import com.alnerix.mStation.customAdapter.UpdateLocationHeaderListAdapter;
import com.alnerix.mStation.customAdapter.UpdateLocationListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Pos;
import com.alnerix.mStation.database.PosDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.database.Station;
import com.alnerix.mStation.database.StationDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.DistanceCalculation;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.Commission;
import com.alnerix.mStation.ws.GetPOSDetailOutput;
import com.alnerix.mStation.ws.RpDailyRevenue;
import com.alnerix.mStation.ws.Total;
import com.alnerix.mStation.ws.Visit;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The activity is itself the click listener for every tappable view and receives the Play services
 * connection and location callbacks, so this instance is registered everywhere. All state lives in
 * fields shared by the UI handlers and the background task's callbacks.
 */
public class PosDetail extends Activity implements OnClickListener,GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener,LocationListener{
	
// variables
	public static Activity act;

	/**
	 * Each request uses this one field: every onPreExecute stores its new dialog here, and
	 * onPostExecute dismisses whatever the field holds at that moment.
	 */
	private ProgressDialog progressDialog;
	
	// Connection detector
	ConnectionDetector cd;
	/**
	 * Holds the last result of the connectivity probe. internet_Detection and the failure branch
	 * of onPostExecute both rewrite it.
	 */
	Boolean isInternetPresent = false;

	// Views declaration
	private TextView textView_pos_name;
	private TextView textView_stationCode;
	private TextView textView_showroom;
	private TextView textView_province;
	/**
	 * Shows the province name that ProvinceDB returns for the province code in the response, not
	 * the raw code.
	 */
	private TextView textView_stk;
    private TextView textView_stk_status;
	private TextView textView_emoney;
	private TextView textView_emoney_status;
	private TextView textView_num_tran_day;
	private TextView textView_num_tran_month;
	private TextView textView_num_pur_month;
	private TextView textView_num_update_loc;
	private TextView textView_staff_code;
	private TextView textView_staff_owner_code;
	private TextView textView_updateLocation;
	/**
	 * Shows getNumTotal from the response, while textView_num_cared shows the size of the parsed
	 * sale care list. The two counts come from different sources and can differ.
	 */
	private TextView textView_total_care;
	private TextView textView_num_commission;
	private TextView textView_num_cared;
	private TextView textView_num_upload_img;
	private TextView textView_num_scan_sim;

	/**
	 * These images act as action buttons for location update, image upload, sale care and SIM
	 * scan, and onClick checks location and distance before each one runs.
	 */
	private ImageView image_update_location;
	private ImageView image_uploadImage;
	private ImageView image_sale_care;
	private ImageView image_scanSim;

	/**
	 * The detail buttons keep their layout visibility until a detail response arrives, and then
	 * onPostExecute shows or hides each one from the counts it received.
	 */
	private Button btn_num_pur_month;
	private Button btn_num_tran_days;
	private Button btn_num_tran_month;
	private Button btn_update_location_detail;
	private Button btn_num_cared_detail;
	private Button btn_num_upload_img;
	private Button btn_num_scan_sim;
	private Button btn_num_commission_month;
	
	private LinearLayout linear_purchase;
	private LinearLayout linear_report;

	/**
	 * Holds the purchase rows for the detail dialog. It stays null until a detail response with
	 * purchases arrives, and each such response replaces it with a new list instead of clearing
	 * it.
	 */
	List<PurchaseCurrentMonthBean> lst_purchase;

	/**
	 * The sale point id from the launching intent. It is sent as staffId or salePointId in all
	 * four requests and is the key for PosDB lookups; it stays "" when the checks in onCreate
	 * fail.
	 */
	private String staffId = "";
	private String latitude = "";
	private String longitude = "";
	/**
	 * A non-empty value from the intent marks a sale point with no stored location: location-bound
	 * actions are refused, and the update dialog writes the location directly.
	 * updateLocationLocalDB resets it to "".
	 */
	private String noLocation = "";
	/**
	 * The text shown by the next task's progress dialog. Callers must assign it before execute,
	 * because onPreExecute reads it.
	 */
	private String progressTitle= "";

	/**
	 * The destination for directions, built from the intent coordinates. It stays null when either
	 * extra was empty.
	 */
	private LatLng pos_location = null;
	/**
	 * Built from the server's x and y in the detail response, and passed to the image map screen
	 * by goImageReport.
	 */
	private LatLng salePoint_location;

	/**
	 * Rows for the three list dialogs, rebuilt from each detail response. lst_visit is replaced by
	 * a new list, while lst_saleCare and lst_commis are cleared and refilled in place.
	 */
	List<PosDetailBean> lst_visit = new ArrayList<>();
	List<PosDetailBean> lst_saleCare = new ArrayList<>();
	List<PosDetailBean> lst_commis = new ArrayList<>();
	/**
	 * After a detail response both fields can reference the same getTotal list. One dialog reads
	 * the today fields of each entry and the other reads the month fields.
	 */
	List<Total> lst_tran_today = new ArrayList<>();
	List<Total> lst_tran_this_month = new ArrayList<>();
	/**
	 * Coordinates sent by the latest direct update (task 2). They are written on the background
	 * thread before the request goes out, and updateLocationLocalDB stores them in PosDB only
	 * after the server reports success.
	 */
	LatLng tempLocation = null;

	/**
	 * The API client and location request are built before any view work, but the client connects
	 * only in onStart. Intent extras are read only when the GPS and internet checks both pass at
	 * creation; otherwise staffId, latitude, longitude and noLocation keep "" and no sale point is
	 * targeted until the activity is recreated.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pos_detail);
		
		cd = new ConnectionDetector(getApplicationContext());

		buildGoogleApiClient();
		createLocationRequest();
		// show arrow head on action bar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(R.drawable.sub_icon);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));

		textView_pos_name = (TextView) findViewById(R.id.textView_pos_name);
		textView_stationCode = (TextView) findViewById(R.id.textView_stationCode);
		textView_showroom = (TextView) findViewById(R.id.textView_showroom);
		textView_province = (TextView) findViewById(R.id.textView_province);
		textView_stk = (TextView) findViewById(R.id.textView_stk);
		textView_stk_status = (TextView) findViewById(R.id.textView_stk_status);
		textView_emoney = (TextView) findViewById(R.id.textView_emoney);
		textView_emoney_status = (TextView) findViewById(R.id.textView_emoney_status);
		textView_num_commission = (TextView) findViewById(R.id.textView_num_commission);
		btn_num_commission_month = (Button) findViewById(R.id.btn_commission_detail);
		btn_num_commission_month.setOnClickListener(this);
		textView_num_tran_day = (TextView) findViewById(R.id.textView_num_tran_day);
		textView_num_tran_month = (TextView) findViewById(R.id.textView_num_tran_month);
		textView_num_pur_month = (TextView) findViewById(R.id.textView_num_pur_month);
		textView_num_update_loc = (TextView) findViewById(R.id.textView_num_update_loc);
		textView_staff_owner_code = (TextView) findViewById(R.id.textView_staff_owner_code);
		textView_updateLocation = (TextView) findViewById(R.id.textView_updateLocation);
		textView_total_care = (TextView) findViewById(R.id.textView_num_total_care);
		textView_staff_code = (TextView) findViewById(R.id.textView_staff_code);
		btn_num_pur_month = (Button) findViewById(R.id.btn_num_pur_month);
		btn_num_pur_month.setOnClickListener(this);
		btn_num_tran_days = (Button) findViewById(R.id.btn_num_tran_days);
		btn_num_tran_days.setOnClickListener(this);
		btn_num_tran_month = (Button) findViewById(R.id.btn_num_tran_month);
		btn_num_tran_month.setOnClickListener(this);
		btn_update_location_detail = (Button) findViewById(R.id.btn_update_location_detail);
		btn_update_location_detail.setOnClickListener(this);
		image_update_location = (ImageView) findViewById(R.id.image_update_location);
		image_update_location.setOnClickListener(this);
		image_uploadImage = (ImageView) findViewById(R.id.image_uploadImage);
		image_uploadImage.setOnClickListener(this);
		image_sale_care = (ImageView) findViewById(R.id.image_sale_care);
		image_sale_care.setOnClickListener(this);
		image_scanSim = (ImageView) findViewById(R.id.image_scanSim);
		image_scanSim.setOnClickListener(this);
		textView_num_cared = (TextView) findViewById(R.id.textView_num_cared);
		btn_num_cared_detail = (Button) findViewById(R.id.btn_num_cared_detail);
		btn_num_cared_detail.setOnClickListener(this);
		textView_num_upload_img = (TextView) findViewById(R.id.textView_num_upload_img);
		btn_num_upload_img = (Button) findViewById(R.id.btn_num_upload_img);
		btn_num_upload_img.setOnClickListener(this);
		textView_num_scan_sim = (TextView) findViewById(R.id.textView_num_scan_sim);
		btn_num_scan_sim = (Button) findViewById(R.id.btn_num_scan_sim);
		btn_num_scan_sim.setOnClickListener(this);

		if(checkInternetLocation()){

			Intent intent = getIntent();
			if(intent != null){
				staffId = intent.getStringExtra("staffId");
				latitude = intent.getStringExtra("latitude");
				longitude = intent.getStringExtra("longitude");
				noLocation = intent.getStringExtra("noLocation");
				// Both strings must be non-empty before they are parsed. For example, "10.5" and
				// "106.7" give LatLng(10.5, 106.7), while an empty extra leaves pos_location null
				// and directions then report that no location exists.
				if(!latitude.equals("") && !longitude.equals("")){
					pos_location = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
				}
			}
		}

		// An empty noLocation means a location is stored, so the label switches to the request
		// wording. This matches showConfirmUpdateDialog, which uses the request chain in that
		// case.
		if(noLocation.equals("")){
			textView_updateLocation.setText(this.getString(R.string.request_update));
		}
	}

	/**
	 * Runs for the back key and also, through onOptionsItemSelected, for any menu item other than
	 * goDirect and refresh. The flag is set on the SharedData singleton after super, so it
	 * outlives this activity.
	 */
	public void onBackPressed(){
		super.onBackPressed();
		SharedData.getInstance().isCorrectPin = true;
	}

	/**
	 * Reloads the sale point detail each time the screen comes back to the foreground, so the
	 * views are refilled after any screen opened from here closes. Nothing is sent while the GPS
	 * or internet dialog is pending.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if(checkInternetLocation()){
			String token = "";
			String staffCode = "";

			// Only the first stored profile is used, and its staff code is lower-cased. With no
			// profile, the request goes out with an empty username and token, and the server's
			// error code decides what happens next.
			ProfileDB pdb = new ProfileDB(getApplicationContext());
			if(!pdb.getAllProfileLst().isEmpty()){
				// get data for web service
				staffCode = pdb.getAllProfileLst().get(0).getStaffCode().toLowerCase();
				token = pdb.getAllProfileLst().get(0).getToken();  		
			}
			progressTitle = this.getResources().getString(R.string.getting_sale_point_data);
			// Task 1 parameters are the task code, the staff code, the token and the sale point
			// id, in that order.
			new CallWSAsynTask().execute(new String[]{"1",staffCode,token,staffId});
		}

	}
	
	public void showMessage(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Called when a response carries err.invalid.token. A stored pin, decrypted with
	 * PassTranformer, sends the user to the Pin screen, and an empty one sends them to Login;
	 * either way this activity finishes. Any failure, including in decryption, is only logged and
	 * leaves the user on this screen.
	 */
	public void checkTimeout() {
		try {
			AccountDB adb = new AccountDB(getBaseContext());
			String st_pin = adb.getPin();
			String pin = "";
			if(!st_pin.equals("")){
				pin = PassTranformer.decrypt(st_pin);
			}      
			if(!pin.equals("")){
				startActivity(new Intent(getApplicationContext(), Pin.class));
				finish();
			}
			else{
				startActivity(new Intent(getApplicationContext(), Login.class));
				finish();
			}
		} catch (Exception e) {
			Log.e("error: ", e.toString());
			SaveBugLog log = new SaveBugLog();
			log.logBugByException(PosDetail.this, "PosDetail", "checkTimeout",e.toString());
		}
	}

	/**
	 * Used by all the location update paths. An empty confirmText hides the confirm button,
	 * turning the dialog into an information box with only the cancel button, as the no-fix case
	 * uses. The dialog is not cancelable, so one of its buttons must close it.
	 */
	public void showConfirmUpdateDialog(String message,String confirmText,String cancelText,final String province) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.confirm_logout);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		TextView msg = (TextView) dialog.findViewById(R.id.textView_message);
		msg.setText(message);

		Button btn_confirm = (Button) dialog.findViewById(R.id.btn_exit);
		btn_confirm.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// The branch is chosen at tap time from noLocation. When it is empty (a location
				// is stored), the request chain runs, task 3 and then task 4, with the province
				// prefix. Otherwise task 2 writes the location directly.
				if(noLocation.equals("")){
					checkRequestUpdateLocation(province);
				} else {
					String token = "";
					String staffCode = "";

					ProfileDB pdb = new ProfileDB(getApplicationContext());
					if(!pdb.getAllProfileLst().isEmpty()){
						// get data for web service
						staffCode = pdb.getAllProfileLst().get(0).getStaffCode().toLowerCase();
						token = pdb.getAllProfileLst().get(0).getToken();     
						// Reads mLastLocation when confirm is tapped, so the coordinates sent can
						// differ from the ones printed in the message if a newer fix arrived in
						// between. Nothing is sent when no profile is stored.
						new CallWSAsynTask().execute(new String[]{"2",staffCode,token,String.valueOf(mLastLocation.getLatitude()),String.valueOf(mLastLocation.getLongitude()),staffId});
					}
				}
			}
		});
		Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
		btn_no.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		if(confirmText.equals("")){
			btn_confirm.setVisibility(View.GONE);
		}
		else{
			btn_confirm.setText(confirmText);
		}

		btn_no.setText(cancelText);

		dialog.show();
	}

	/**
	 * GPS is checked first, and the internet check with its own dialog runs only when GPS is on,
	 * so at most one dialog appears per call. Returns true only when both checks pass.
	 */
	public boolean checkInternetLocation(){
		boolean locationCheck = location_Detection();
		if(locationCheck){
			boolean internetCheck = internet_Detection();
			if(internetCheck){
				return true;
			}
		}
		return false;
	}

	/*
	 * This Method used for Providing GPS On
	 */
	public boolean location_Detection() {
		// Returns right away: when GPS is off, the dialog is shown and false is returned without
		// waiting for the user. Setup opens the system location settings, and the second button
		// runs this check again, so another dialog appears while GPS stays off. An exception from
		// isProviderEnabled counts as off.
		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );
		boolean gps_enabled = false;
		try {
			gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		if (!gps_enabled) {
			final Dialog dialog_Location = new Dialog(this);
			dialog_Location.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_Location.setCancelable(false);
			dialog_Location.setContentView(R.layout.location_detect_dailog);
			dialog_Location.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

			Button btn_setup = (Button) dialog_Location.findViewById(R.id.btn_setup);
			btn_setup.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					dialog_Location.dismiss();
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}});
			Button btn_skip = (Button) dialog_Location.findViewById(R.id.btn_skip);
			btn_skip.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					dialog_Location.dismiss();
					location_Detection();
				}});
			dialog_Location.show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Checks the internet connection and shows a dialog when there is none
	 */

	public boolean internet_Detection() {
		// Returns true only when ConnectionDetector reports a connection. Otherwise it shows a
		// non-cancelable dialog and returns false at once. The setup button runs the check again
		// instead of opening settings, and the skip button closes this activity and those below it
		// in the task through finishAffinity.
		try {
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				return true;
			}else{
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.internet_detect_dailog);
				dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
				btn_setup.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						internet_Detection();
					}});

				Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
				btn_skip.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						finishAffinity();
					}});
				// Showing Alert Message
				dialog.show();
			}
		} catch (Exception e) {
			Log.e("error: ", e.toString());
		}
		return false;
	}

	//Cretae Action Bar Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.station_detail_action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any id other than goDirect and refresh, including the action bar up arrow enabled in
		// onCreate, is treated as back navigation. The switch then matches nothing for those ids,
		// and the super call still runs.
		int id = item.getItemId();

		if (id != R.id.goDirect && id != R.id.refresh) {
			this.onBackPressed();
		}

		String token = "";
		String staffCode = "";

		switch (id) {
		case R.id.goDirect:
			// Needs both the intent destination and a current fix. The directions URI uses the fix
			// as the start and pos_location as the destination, and the route goes to whichever
			// app handles ACTION_VIEW for that URI.
			if(this.checkInternetLocation()){
				if(pos_location != null){
					if(mLastLocation != null){
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
								Uri.parse("http://maps.google.com/maps?" + 
										"saddr=" + mLastLocation.getLatitude() + "," + mLastLocation.getLongitude() +
										"&daddr=" + pos_location.latitude + "," + pos_location.longitude));

						startActivity(intent);
					}
					else{
						String request_current_location_not_found = this.getResources().getString(R.string.request_current_location_not_found);
						MessageDailog message = new MessageDailog(this,request_current_location_not_found);
						message.show();
					}
				}
				else{
					String no_location_for_go_direct = this.getResources().getString(R.string.no_location_for_go_direct);
					MessageDailog message = new MessageDailog(this,no_location_for_go_direct);
					message.show();

					// Switches the shared Resources configuration to English just long enough to
					// read the same string, then restores the saved locale. The bug log therefore
					// holds English text whatever language the UI shows. onClick repeats the same
					// swap for its messages.
					Resources resources = this.getResources();
					Configuration configuration = resources.getConfiguration();
					Locale current_locale = configuration.locale;
					configuration.locale = new Locale("en");
					resources.updateConfiguration(configuration, null);
					String no_location_for_go_direct_en = resources.getString(R.string.no_location_for_go_direct);
					configuration.locale = current_locale;
					resources.updateConfiguration(configuration, null);

					SaveBugLog log = new SaveBugLog();
					log.logBugByPhone(this, "PosDetail","goDirect", no_location_for_go_direct_en);
				}
			}
			break;
		case R.id.refresh:
			if(this.checkInternetLocation()){
				ProfileDB pdb = new ProfileDB(getApplicationContext());
				if(!pdb.getAllProfileLst().isEmpty()){
					// get data for web service
					staffCode = pdb.getAllProfileLst().get(0).getStaffCode().toLowerCase();
					token = pdb.getAllProfileLst().get(0).getToken();  		
				}
				progressTitle = this.getResources().getString(R.string.getting_sale_point_data);
				// Sends the same detail request as onResume, on demand.
				new CallWSAsynTask().execute(new String[]{"1",staffCode,token,staffId});
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v){
		// Loaded up front because three of the cases show it. cannot_update_location_en is filled
		// only by the SIM scan case.
		String mess_cannotGetLocation = this.getString(R.string.sale_point_no_location_pls_update);
		String cannot_update_location_en  = "";
		switch (v.getId()) {
        case R.id.btn_commission_detail:
            showCommisDetail();
            break;

		case R.id.btn_update_location_detail:
			this.showUpdateLocationDetail();
			break;
			
		case R.id.image_sale_care:
			// Measures the distance from the current fix to the first PosDB record for this sale
			// point; with no record, the distance stays 0. The checks run in order: a missing
			// location first, then a distance over 0.2, printed to two decimals with a km suffix
			// (0.347 shows as 0.35km). Only when both pass does SaleCare open.
			try {
				double locLatitude = mLastLocation.getLatitude();
				double locLongitude = mLastLocation.getLongitude();
				LatLng myLoc = new LatLng(locLatitude,locLongitude);
				LatLng local = null;

				PosDB pdb = new PosDB(getApplicationContext());
				List<Pos> lst = pdb.getListUpdateLocation(staffId);

				if(!lst.isEmpty()){
					String lat = lst.get(0).getLatitude();								
					String lng = lst.get(0).getLongitude();

					// Parses the stored strings. A null or non-numeric value throws and lands in
					// the catch, which logs it and opens nothing.
					local = new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
				}

				float distance = 0;
				if(local != null){
					DistanceCalculation dm = new DistanceCalculation();
					distance = dm.calculateDistance(this, myLoc, local);

				}
				if(!noLocation.equals("")){
					MessageDailog message = new MessageDailog(this,mess_cannotGetLocation);
					message.show();
					Resources resources = this.getResources();
					Configuration configuration = resources.getConfiguration();
					Locale current_locale = configuration.locale;
					configuration.locale = new Locale("en");
					resources.updateConfiguration(configuration, null);
					String mess_cannotGetLocation_en = resources.getString(R.string.sale_point_no_location_pls_update);
					configuration.locale = current_locale;
					resources.updateConfiguration(configuration, null);

					SaveBugLog log = new SaveBugLog();
					log.logBugByUser(this, "PosDetail","image_sale_care", mess_cannotGetLocation_en);
				}
				else if(distance > 0.2f){
					String cannot_sale_care = this.getString(R.string.cannot_sale_care);
					MessageDailog message = new MessageDailog(this,cannot_sale_care+String.format("%.2f", distance)+"km)");
					message.show();
					Resources resources = this.getResources();
					Configuration configuration = resources.getConfiguration();
					Locale current_locale = configuration.locale;
					configuration.locale = new Locale("en");
					resources.updateConfiguration(configuration, null);
					String cannot_sale_care_en = resources.getString(R.string.cannot_sale_care);
					configuration.locale = current_locale;
					resources.updateConfiguration(configuration, null);

					SaveBugLog log = new SaveBugLog();					
					log.logBugByUser(this, "PosDetail","image_sale_care", cannot_sale_care_en+String.format("%.2f", distance)+"km)");
				}
				else{
					Intent intent = new Intent(getApplicationContext(), SaleCare.class);
					intent.putExtra("salePointId", staffId);
					startActivity(intent);
				}
			} catch (Exception e) {
				Log.e("error: ", e.toString());
				SaveBugLog log = new SaveBugLog();
				log.logBugByException(this, "PosDetail","image_sale_care", e.toString());
			}
			break;
		case R.id.image_scanSim:
			// Applies the same distance rule as sale care, with two extra preconditions: the staff
			// code view must hold text and staffId must be non-empty. If either is empty, nothing
			// is shown. The view reads "N/A" when the response had no staff code, and that still
			// passes.
			try {
				double locLatitude = mLastLocation.getLatitude();
				double locLongitude = mLastLocation.getLongitude();
				LatLng myLoc = new LatLng(locLatitude,locLongitude);
				LatLng local = null;

				PosDB pdb = new PosDB(getApplicationContext());
				List<Pos> lst = pdb.getListUpdateLocation(staffId);

				if(!lst.isEmpty()){
					String lat = lst.get(0).getLatitude();								
					String lng = lst.get(0).getLongitude();

					local = new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
				}

				float distance = 0;
				if(local != null){
					DistanceCalculation dm = new DistanceCalculation();
					distance = dm.calculateDistance(this, myLoc, local);

				}
				if(!noLocation.equals("")){
					MessageDailog message = new MessageDailog(this,mess_cannotGetLocation);
					message.show();

					Resources resources = this.getResources();
					Configuration configuration = resources.getConfiguration();
					Locale current_locale = configuration.locale;
					configuration.locale = new Locale("en");
					resources.updateConfiguration(configuration, null);
					String mess_cannotGetLocation_en = resources.getString(R.string.sale_point_no_location_pls_update);
					configuration.locale = current_locale;
					resources.updateConfiguration(configuration, null);

					SaveBugLog log = new SaveBugLog();
					log.logBugByUser(this, "PosDetail","image_scanSim", mess_cannotGetLocation_en);
				}
				else{
					String salePointCode = textView_staff_code.getText().toString();
					if(!salePointCode.equals("") && !staffId.equals("")){
						if(distance > 0.2f){
							String cannot_update_location = this.getString(R.string.cannot_scan_sim);
							MessageDailog message = new MessageDailog(this,cannot_update_location+String.format("%.2f", distance)+"km)");
							message.show();
							Resources resources = this.getResources();
							Configuration configuration = resources.getConfiguration();
							Locale current_locale = configuration.locale;
							configuration.locale = new Locale("en");
							resources.updateConfiguration(configuration, null);
							cannot_update_location_en = resources.getString(R.string.cannot_scan_sim);
							configuration.locale = current_locale;
							resources.updateConfiguration(configuration, null);

							SaveBugLog log = new SaveBugLog();
							log.logBugByUser(this, "PosDetail","image_scanSim", cannot_update_location_en+String.format("%.2f", distance)+"km)");
						}
						else{
							// ReadBarcode receives the current fix as strings, plus the sale point
							// id and the sale point code.
							Intent intent = new Intent(getApplicationContext(), ReadBarcode.class);
							intent.putExtra("salePointId", staffId);
							intent.putExtra("latitude", ""+locLatitude);
							intent.putExtra("longitude", ""+locLongitude);
							intent.putExtra("salePointCode", salePointCode);
							startActivity(intent);
						}
					}
				}
			} catch (Exception e) {
				Log.e("error: ", e.toString());
				SaveBugLog log = new SaveBugLog();
				log.logBugByException(this, "PosDetail","image_scanSim", e.toString());
			}
			break;
		// Uses a different reference point and limit from the other actions. The distance is
		// measured to the station found by the station code shown, with coordinates parsed as
		// float, and must not exceed 15. With no station record, or a station with null
		// coordinates, the confirm dialog opens without any distance check.
		case R.id.image_update_location:
			if(mLastLocation!=null){
				LatLng myLoc = new LatLng(mLastLocation.getLatitude(),mLastLocation.getLongitude());
				double myLat = myLoc.latitude;
				double myLng = myLoc.longitude;
				StationDB sdb = new StationDB(PosDetail.this);
				List<Station> lst = sdb.getStationByStationCode(textView_stationCode.getText().toString());

				// The province passed on is the first three characters of the station code, so
				// "ABC0123" gives "ABC". A code of three characters or fewer leaves it "", and the
				// check step in onPostExecute then shows system_busy instead of sending task 4.
				String tempProvince = textView_stationCode.getText().toString();
				String cut = "";
				if(tempProvince.length() > 3){
					cut = tempProvince.substring(0, 3);
				}
				if(!lst.isEmpty()){

					LatLng local = null;
					if(lst.get(0).getLatitude()!=null && lst.get(0).getLongitude()!=null){
						float lat = Float.parseFloat(lst.get(0).getLatitude());
						float lng = Float.parseFloat(lst.get(0).getLongitude());
						local = new LatLng(lat,lng);
					}
					float distance = 0;
					if(local != null){
						DistanceCalculation dm = new DistanceCalculation();
						distance = dm.calculateDistance(PosDetail.this, myLoc, local);
					}

					if(distance>15){
						String cannot_sale_care = this.getString(R.string.cannot_update_location);
						MessageDailog message = new MessageDailog(PosDetail.this,cannot_sale_care+String.format("%.2f", distance) + " km)");
						message.show();

					}
					else{
						// The message lists the fix coordinates being proposed. The confirm button
						// then follows showConfirmUpdateDialog's choice between the direct update
						// and the request.
						String update_location = getResources().getString(R.string.are_you_sure_to_update_location)+"\nLatlng("+myLat+","+myLng+")";
						String confirm_text = getResources().getString(R.string.update_location);
						String cancel_text = getResources().getString(R.string.cancel_title);
						this.showConfirmUpdateDialog(update_location,confirm_text,cancel_text,cut);
					}

				} else {
					String update_location = getResources().getString(R.string.are_you_sure_to_update_location)+"\nLatlng("+myLat+","+myLng+")";
					String confirm_text = getResources().getString(R.string.update_location);
					String cancel_text = getResources().getString(R.string.cancel_title);
					this.showConfirmUpdateDialog(update_location,confirm_text,cancel_text,cut);
				}
			}
			else{
				// Without a fix, the same dialog opens with an empty confirm text so that only
				// cancel shows, and the event is logged in English.
				String sorry_cannot_update_location = getResources().getString(R.string.sorry_cannot_update_location);
				String cancel_text = getResources().getString(R.string.cancel_title);
				this.showConfirmUpdateDialog(sorry_cannot_update_location,"",cancel_text, "");
				
				Resources resources = this.getResources();
				Configuration configuration = resources.getConfiguration();
				Locale current_locale = configuration.locale;
				configuration.locale = new Locale("en");
				resources.updateConfiguration(configuration, null);
				String sorry_cannot_update_location_en = resources.getString(R.string.sorry_cannot_update_location);
				configuration.locale = current_locale;
				resources.updateConfiguration(configuration, null);
				
				SaveBugLog log = new SaveBugLog();
				log.logBugByPhone(this, "PosDetail","image_update_location", sorry_cannot_update_location_en);
			}
			break;

		case R.id.btn_num_pur_month:
			this.showNumPurchaseCurrentMonthDetail();
			break;
		case R.id.btn_num_tran_days:
			this.showNumTranInTodayDetail();
			break;
		case R.id.btn_num_tran_month:
			this.showNumTranCurrentMonthDetail();
			break;
		case R.id.image_uploadImage:
			try {
				// A fresh reading through getLocation is taken only when a fix already exists.
				// getLocation may return null, and the next condition catches that and reports
				// cannotGetLocation.
				if(mLastLocation!=null){
					mLastLocation = this.getLocation();
				}
				if(mLastLocation!= null && staffId!=null && !staffId.isEmpty()){
					double locLatitude = mLastLocation.getLatitude();
					double locLongitude = mLastLocation.getLongitude();
					LatLng myLoc = new LatLng(locLatitude,locLongitude);
					LatLng local = null;

					PosDB pdb = new PosDB(getApplicationContext());
					List<Pos> lst = pdb.getListUpdateLocation(staffId);

					// Unlike the sale care case, null coordinates are skipped here instead of
					// being parsed.
					if(!lst.isEmpty()){
						String lat = lst.get(0).getLatitude();
						String lng = lst.get(0).getLongitude();
						if(lat!=null && lng!=null){
							local = new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
						}
					}

					float distance = 0;
					if(local != null){
						DistanceCalculation dm = new DistanceCalculation();
						distance = dm.calculateDistance(this, myLoc, local);
					}
					if(noLocation != null && !noLocation.equals("")){
						// CHECK IF NO UPDATE LOCATION
						MessageDailog message = new MessageDailog(this,mess_cannotGetLocation);
						message.show();
						Resources resources = this.getResources();
						Configuration configuration = resources.getConfiguration();
						Locale current_locale = configuration.locale;
						configuration.locale = new Locale("en");
						resources.updateConfiguration(configuration, null);
						String mess_cannotGetLocation_en = resources.getString(R.string.sale_point_no_location_pls_update);
						configuration.locale = current_locale;
						resources.updateConfiguration(configuration, null);

						SaveBugLog log = new SaveBugLog();
						log.logBugByUser(this, "PosDetail","image_uploadImage", mess_cannotGetLocation_en);	
					}
					else if(distance > 0.2f){
						String cannot_upload_image = this.getString(R.string.cannot_upload_image);
						MessageDailog message = new MessageDailog(this,cannot_upload_image+String.format("%.2f", distance)+"km)");
						message.show();

						Resources resources = this.getResources();
						Configuration configuration = resources.getConfiguration();
						Locale current_locale = configuration.locale;
						configuration.locale = new Locale("en");
						resources.updateConfiguration(configuration, null);
						String cannot_upload_image_en = resources.getString(R.string.cannot_upload_image);
						configuration.locale = current_locale;
						resources.updateConfiguration(configuration, null);

						SaveBugLog log = new SaveBugLog();
						log.logBugByUser(this, "PosDetail","image_uploadImage", cannot_upload_image_en+String.format("%.2f", distance)+"km)");
					}
					else{
						// UploadImage opens only when a stored location exists. With no PosDB
						// record and an empty noLocation, the tap does nothing visible.
						if(local != null){
							Intent intent = new Intent(getApplicationContext(), UploadImage.class);
							intent.putExtra("salePointId", staffId);
							intent.putExtra("salePointLatitude", ""+local.latitude);
							intent.putExtra("salePointLongitude",""+local.longitude);
							startActivity(intent);
						}
					}
				}
				else{
					MessageDailog message = new MessageDailog(this,this.getString(R.string.cannotGetLocation));
					message.show();
				}
			} catch (Exception e) {
				Log.e("error: ", e.toString());
				Log.e("Location Service", e.toString());
				SaveBugLog log = new SaveBugLog();
				log.logBugByException(this, "PosDetail","image_uploadImage", e.toString());
			}
			break;

		case R.id.btn_num_cared_detail:
			this.showSaleCareDetail();
			break;
		case R.id.btn_num_upload_img:
			this.goImageReport();
			break;
		case R.id.btn_num_scan_sim:
			this.goScanSimReport();
			break;
		}
	}

	/**
	 * The header list holds one bean whose fields carry the column titles, drawn by its own
	 * adapter above the data list. The data rows come from lst_purchase as the last detail
	 * response filled it.
	 */
	public void showNumPurchaseCurrentMonthDetail(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.num_purchase_current_month_detail);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		ListView list_purchase_header = (ListView) dialog.findViewById(R.id.list_purchase_header);
		List<PurchaseCurrentMonthBean> headerList = new ArrayList<>();
		PurchaseCurrentMonthBean bean = new PurchaseCurrentMonthBean();
		bean.setStt(this.getString(R.string.no));
		bean.setModel(this.getString(R.string.model));
		bean.setQuantity(this.getString(R.string.qty));
		bean.setAmount(this.getString(R.string.amount));
		bean.setDate(this.getString(R.string.dateTime));
		headerList.add(bean);
		PurchaseCurrentMonthHeaderListAdapter adapter2 = new PurchaseCurrentMonthHeaderListAdapter(this, R.layout.purchase_current_month_header_list_adapter, headerList);
		list_purchase_header.setAdapter(adapter2);

		ListView list_purchase = (ListView) dialog.findViewById(R.id.list_purchase);
		PurchaseCurrentMonthListAdapter adapter = new PurchaseCurrentMonthListAdapter(this,R.layout.purchase_current_month_list_adapter,lst_purchase);
		list_purchase.setAdapter(adapter);

		TextView tv_quantity = (TextView) dialog.findViewById(R.id.textView_quantity);

		TextView tv_amount = (TextView) dialog.findViewById(R.id.textView_amount);
		double amount = 0;
		// Adds up each row's amount string as a double, so "1000" and "2500.5" give 3500.5. A
		// non-numeric amount makes parseDouble throw, and nothing in this method catches it.
		if(lst_purchase != null && !lst_purchase.isEmpty()){
			for(int i=0;i<lst_purchase.size();i++){
				double tem = Double.parseDouble(lst_purchase.get(i).getAmount()); 
				amount = amount + tem;
			}
		}
		tv_amount.setText(amount+"");


		LinearLayout linear_done = (LinearLayout) dialog.findViewById(R.id.linear_done);
		linear_done.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Each pass over lst_tran_today overwrites the same eight views, so with several entries only
	 * the last one stays on screen. The change is the current value minus the last period, and the
	 * percent is the change over the last period: 12 and 8 give 4 and "50.0%", and a last period
	 * of 0 shows "0.0%".
	 */
	public void showNumTranInTodayDetail(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.num_tran_current_today_detail);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		((TextView)dialog.findViewById(R.id.title)).setText(this.getString(R.string.sale_trans_in_today));

		int active_today = 0;
		int active_lastPeriod = 0;
		int active_change = 0;
		double active_percentage = 0;

		TextView textView_active_today = (TextView)dialog.findViewById(R.id.textView_active_today);
		TextView textView_active_last_period = (TextView)dialog.findViewById(R.id.textView_active_last_period);
		TextView textView_active_changed = (TextView)dialog.findViewById(R.id.textView_active_changed);
		TextView textView_active_percentage = (TextView)dialog.findViewById(R.id.textView_active_percentage);

		int refill_today = 0;
		int refill_lastPeriod = 0;
		int refill_change = 0;
		double refill_percentage = 0;

		TextView textView_refill_today = (TextView)dialog.findViewById(R.id.textView_refill_today);
		TextView textView_refill_last_period = (TextView)dialog.findViewById(R.id.textView_refill_last_period);
		TextView textView_refill_changed = (TextView)dialog.findViewById(R.id.textView_refill_changed);
		TextView textView_refill_percentage = (TextView)dialog.findViewById(R.id.textView_refill_percentage);  

		if(!lst_tran_today.isEmpty()){
			for(int i=0;i<lst_tran_today.size();i++){
				active_today = lst_tran_today.get(i).getActiveToday();
				active_lastPeriod = lst_tran_today.get(i).getLastActiveToday();
				active_change = active_today - active_lastPeriod;
				active_percentage = calculatePercent(active_change,active_lastPeriod);
				textView_active_today.setText(active_today+"");
				textView_active_last_period.setText(active_lastPeriod+"");
				textView_active_changed.setText(active_change+"");
				textView_active_percentage.setText(String.format("%.1f",active_percentage)+"%");

				refill_today = lst_tran_today.get(i).getRefillToday();
				refill_lastPeriod = lst_tran_today.get(i).getLastRefillToday();
				refill_change = refill_today - refill_lastPeriod;
				refill_percentage = calculatePercent(refill_change,refill_lastPeriod);
				textView_refill_today.setText(refill_today+"");
				textView_refill_last_period.setText(refill_lastPeriod+"");
				textView_refill_changed.setText(refill_change+"");
				textView_refill_percentage.setText(String.format("%.1f",refill_percentage)+"%");
			}
		}

		LinearLayout linear_done = (LinearLayout) dialog.findViewById(R.id.linear_done);
		linear_done.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Follows the same pattern as the today dialog but reads the month fields, writing them into
	 * views whose ids are named for today.
	 */
	public void showNumTranCurrentMonthDetail(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.num_tran_current_month_detail);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		((TextView)dialog.findViewById(R.id.title)).setText(this.getString(R.string.sale_trans_in_this_month));

		int active_month = 0;
		int active_lastPeriod = 0;
		int active_change = 0;
		double active_percentage = 0;

		TextView textView_active_today = (TextView)dialog.findViewById(R.id.textView_active_today);
		TextView textView_active_last_period = (TextView)dialog.findViewById(R.id.textView_active_last_period);
		TextView textView_active_changed = (TextView)dialog.findViewById(R.id.textView_active_changed);
		TextView textView_active_percentage = (TextView)dialog.findViewById(R.id.textView_active_percentage);

		int refill_month = 0;
		int refill_lastPeriod = 0;
		int refill_change = 0;
		double refill_percentage = 0;

		TextView textView_refill_today = (TextView)dialog.findViewById(R.id.textView_refill_today);
		TextView textView_refill_last_period = (TextView)dialog.findViewById(R.id.textView_refill_last_period);
		TextView textView_refill_changed = (TextView)dialog.findViewById(R.id.textView_refill_changed);
		TextView textView_refill_percentage = (TextView)dialog.findViewById(R.id.textView_refill_percentage);  

		if(!lst_tran_this_month.isEmpty()){
			for(int i=0;i<lst_tran_this_month.size();i++){
				active_month = lst_tran_this_month.get(i).getActiveMonth();
				active_lastPeriod = lst_tran_this_month.get(i).getLastActiveMonth();
				active_change = active_month - active_lastPeriod;
				active_percentage = calculatePercent(active_change,active_lastPeriod);

				textView_active_today.setText(active_month+"");
				textView_active_last_period.setText(active_lastPeriod+"");
				textView_active_changed.setText(active_change+"");
				textView_active_percentage.setText(String.format("%.1f",active_percentage)+"%");

				refill_month = lst_tran_this_month.get(i).getRefillMonth();
				refill_lastPeriod = lst_tran_this_month.get(i).getLastRefillMonth();
				refill_change = refill_month - refill_lastPeriod;
				refill_percentage = calculatePercent(refill_change,refill_lastPeriod);
				textView_refill_today.setText(refill_month+"");
				textView_refill_last_period.setText(refill_lastPeriod+"");
				textView_refill_changed.setText(refill_change+"");
				textView_refill_percentage.setText(String.format("%.1f",refill_percentage)+"%");
			}
		}

		LinearLayout linear_done = (LinearLayout) dialog.findViewById(R.id.linear_done);
		linear_done.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Passes the search criteria to ReportScanSim through SharedData rather than extras: a
	 * one-item list covering today only, for this station code and sale point, plus a summary text
	 * in the form "SP: id | from - to". The extra only marks where the call came from. Without a
	 * stored profile, it returns before touching SharedData. This activity finishes afterwards.
	 */
	public void goScanSimReport(){
		String fromDate = "";
		String toDate = "";
		fromDate = GetDateTime.getDateOnlyFormat();
		toDate = GetDateTime.getDateOnlyFormat();
		String staffCode_ = "";
		String token_ = "";
		String posCode = textView_stationCode.getText().toString();
		String salePoint_ = staffId;

		ProfileDB pdb = new ProfileDB(getApplicationContext());
		if(!pdb.getAllProfileLst().isEmpty()){
			// get data for web service
			staffCode_ = pdb.getAllProfileLst().get(0).getStaffCode().toLowerCase();
			token_ = pdb.getAllProfileLst().get(0).getToken();    		
		} else {
			return;
		}
		ReportStockSearchBean bean = new ReportStockSearchBean(staffCode_,token_,posCode,salePoint_,fromDate,toDate);
		List<ReportStockSearchBean> lst = new ArrayList<>();
		lst.add(bean);			
		SharedData.getInstance().report_scan_sim_search = lst;
		SharedData.getInstance().report_scan_sim_search_text = "";
		if(!salePoint_.equals("")){
			SharedData.getInstance().report_scan_sim_search_text += "SP: "+ salePoint_+ " | ";
		}
		SharedData.getInstance().report_scan_sim_search_text += fromDate +" - "+toDate;

		Intent intent = new Intent(getApplicationContext(),  ReportScanSim.class);
        intent.putExtra("FROM_POSDETAIL", "FROM_POSDETAIL");
		startActivity(intent);
		finish();
	}

	public void goImageReport(){
		// Overwrites the shared location only when the detail response supplied one, so a null
		// leaves whatever value an earlier sale point stored. The activity finishes after starting
		// the map screen.
		if(salePoint_location!=null){
			SharedData.getInstance().tempSalePointLocationForImageMap = salePoint_location;
		}
		Intent intent = new Intent(getApplicationContext(), ViewOnMapManagement.class);
		intent.putExtra("SALE_POINT_ID", staffId);
		startActivity(intent);
		finish();
	}

	/**
	 * Uses two lists: a header list with one bean of column titles, and a data list drawn from
	 * lst_visit with the same adapter family.
	 */
	public void showUpdateLocationDetail(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.update_location_detail);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		ListView list_report_header = (ListView) dialog.findViewById(R.id.list_report_header);
		List<PosDetailBean> headerList = new ArrayList<>();
		PosDetailBean bean = new PosDetailBean();
		bean.setStt(this.getString(R.string.no));
		bean.setLatitude(this.getString(R.string.latitude));
		bean.setLongitude(this.getString(R.string.longitude));
		bean.setDateTime(this.getString(R.string.dateTime));
		headerList.add(bean);
		UpdateLocationHeaderListAdapter adapter2 = new UpdateLocationHeaderListAdapter(this, R.layout.update_location_header_list_adapter, headerList);
		list_report_header.setAdapter(adapter2);


		ListView list_report = (ListView) dialog.findViewById(R.id.list_report);
		UpdateLocationListAdapter adapter = new UpdateLocationListAdapter(this, R.layout.update_location_list_adapter, lst_visit);
		// Publishes lst_visit by reference for UpdateLocationHisMap, so the map shows the same
		// rows as this dialog. The map link leaves the dialog open and can be tapped again.
		SharedData.getInstance().tempUpdateLocationHisList = this.lst_visit;
		list_report.setAdapter(adapter);

		TextView tv = (TextView) dialog.findViewById(R.id.textView_viewOnMaps);
		tv.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(getApplicationContext(), UpdateLocationHisMap.class);
				startActivity(intent);
			}
		});

		LinearLayout linear_done = (LinearLayout) dialog.findViewById(R.id.linear_done);
		linear_done.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Reuses the update location adapters. The bean's latitude and longitude fields carry the
	 * staff code and description, matching how onPostExecute fills lst_saleCare.
	 */
	public void showSaleCareDetail(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.sale_care_detail);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		ListView list_sale_care_header = (ListView) dialog.findViewById(R.id.list_sale_care_header);
		List<PosDetailBean> headerList = new ArrayList<>();
		PosDetailBean bean = new PosDetailBean();
		bean.setStt(this.getString(R.string.no));
		bean.setLatitude(this.getString(R.string.staff_code));
		bean.setLongitude(this.getString(R.string.description));
		bean.setDateTime(this.getString(R.string.dateTime));

		headerList.add(bean);
		UpdateLocationHeaderListAdapter adapter2 = new UpdateLocationHeaderListAdapter(this, R.layout.update_location_header_list_adapter, headerList);
		list_sale_care_header.setAdapter(adapter2);


		ListView list_sale_care = (ListView) dialog.findViewById(R.id.list_sale_care);
		UpdateLocationListAdapter adapter = new UpdateLocationListAdapter(this, R.layout.update_location_list_adapter, lst_saleCare);
		list_sale_care.setAdapter(adapter);

		LinearLayout linear_done = (LinearLayout) dialog.findViewById(R.id.linear_done);
		linear_done.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Commission rows carry the amount in both the latitude and longitude fields and the sale date
	 * in dateTime, as onPostExecute fills them. The header uses the same three-column layout.
	 */
	public void showCommisDetail(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.commission_detail);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		ListView list_sale_care_header = (ListView) dialog.findViewById(R.id.list_sale_care_header);
		List<PosDetailBean> headerList = new ArrayList<>();
		PosDetailBean bean = new PosDetailBean();
		bean.setStt(this.getString(R.string.no));
		bean.setLatitude(this.getString(R.string.commission_title));
		bean.setLongitude(this.getString(R.string.commission_date));
		bean.setDateTime(this.getString(R.string.commission_date));

		headerList.add(bean);
		UpdateLocationHeaderListAdapter adapter2 = new UpdateLocationHeaderListAdapter(this, R.layout.update_location_header_list_adapter, headerList);
		list_sale_care_header.setAdapter(adapter2);


		ListView list_sale_care = (ListView) dialog.findViewById(R.id.list_sale_care);
		CommissionListAdapter adapter = new CommissionListAdapter(this, R.layout.num_commis_current_month_detail, lst_commis);
		list_sale_care.setAdapter(adapter);

		LinearLayout linear_done = (LinearLayout) dialog.findViewById(R.id.linear_done);
		linear_done.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Runs only after a successful task 2. It writes the sent coordinates to PosDB and clears
	 * noLocation, so later taps treat the point as located and the next update goes through the
	 * request chain. Nothing happens when no update was sent or staffId is empty.
	 */
	public void updateLocationLocalDB(){
		if(tempLocation != null && !staffId.equals("")){
			PosDB pdb = new PosDB(getApplicationContext());
			pdb.updateSalePointLocation(staffId, tempLocation);
			noLocation = "";
		}
	}

	/**
	 * Restarts updates with a fresh request and returns the fused provider's last known location,
	 * which becomes mLastLocation even when null. A mocked fix triggers the blocking dialog. On an
	 * exception it shows a toast, logs, and returns null, and mLastLocation keeps its earlier
	 * value.
	 */
	public Location getLocation(){
		Location location = null;
		try {
			createLocationRequest();
			startLocationUpdates();
			location= LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			mLastLocation = location;
			if(mLastLocation!=null){
				checkMockLocation(mLastLocation);
			}
			return mLastLocation;
		} catch (Exception e) {
			this.showMessage(e.toString());
			SaveBugLog log = new SaveBugLog();
			log.logBugByException(this, "PosDetail","getLocation",e.toString());
			return null;
		}
	}

	/**
	 * Shows a blocking dialog when the location comes from a mock provider.
	 */
	public void checkMockLocation(Location location) {
		// On API 18 and later, the fix's own mock flag decides. Below that, the global
		// ALLOW_MOCK_LOCATION setting decides, and any value other than "0" counts as mock. The
		// dialog cannot be cancelled, its only button finishes the activity, and the event is
		// logged separately.
		if(location != null){
			boolean isMock = false;
			if (Build.VERSION.SDK_INT >= 18) {
				isMock = location.isFromMockProvider();
			}
			else{
				String mocLoc = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
				isMock = !mocLoc.equals("0");		
			}
			Log.d("isMock", "ALLOW_MOCK_LOCATION: "+isMock);
			if(isMock){
				final Dialog dialog = new Dialog(PosDetail.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.hack_gps_dailog);
				dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

				Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
				btn_skip.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						finish();
					}});
				// Showing Alert Message
				dialog.show();
				SaveBugLog log = new SaveBugLog();
				log.logBugForHackLocation(PosDetail.this, "PosDetail","checkMockLocation", "hack location");	
			}
		}
	}

	/**
	 * Connecting here pairs with the disconnect in onStop. onConnected fires once the connection
	 * is up and starts the periodic updates.
	 */
	protected void onStart(){
		super.onStart();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}

	}
	protected void onPause(){
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		//Disconnect from API
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}

	}
	/**
	 *  FUSED LOCATION API
	 */
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	/**
	 * The latest fix, written by onConnected, onLocationChanged and getLocation. It is null until
	 * the first fix arrives, and every location-bound action checks it or depends on it.
	 */
	private Location mLastLocation;
	/**
	 * Registers this activity for both connection and failure callbacks, and adds only the
	 * location API.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();
	}
	protected void startLocationUpdates() {
		try {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		} catch (Exception e) {
			Log.e("error: ", e.toString());
		}

	}
	/**
	 * Asks for high-accuracy fixes every 20 seconds, and accepts them as often as every 5 seconds
	 * when other apps trigger them.
	 */
	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(20000L);
		mLocationRequest.setFastestInterval(5000L);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}
	@Override
	public void onLocationChanged(Location location) {
		mLastLocation = location;
		if (mLastLocation != null) {
			checkMockLocation(mLastLocation);
		}
	}
	protected void stopLocationUpdates() {
		if (mGoogleApiClient!=null) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);
		}
	}
	@Override
	public void onConnected(Bundle arg0) {
		// Seeds mLastLocation with the last known fix, which is not mock-checked at this point,
		// then starts the periodic updates, which are checked in onLocationChanged.
		mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		startLocationUpdates();

	}
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

	}
	@Override
	public void onConnectionSuspended(int arg0) {

	}

	/**
	 * One instance per call, because an AsyncTask runs only once and req accumulates parameters.
	 * params[0] picks the request: 1 for detail (staff code, token, id), 2 for a direct update
	 * (staff code, token, lat, lng, id), 3 for a check (staff code, token, id, province), and 4
	 * for a request (staff code, token, x, y, id, province).
	 */
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
		private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);
		/**
		 * Holds the province from task 3, so that onPostExecute can start task 4 with it.
		 */
		private String tempProvice = "";
		@Override
		protected Integer doInBackground(String... params) {
			int task = Integer.parseInt(params[0]);
			int result = -1;
			try {
				switch (task) {
				case 1://GET_POS_DETAIL
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("staffId", params[3]);

					// A text copy of the parameters goes to sendRequestWSLog1 together with the
					// service name, screen name and calling method name.
					String param = "username:"+params[1]+",token:"+params[2]+",staffId:"+params[3];
					result = req.sendRequestWSLog1(getApplicationContext(),
							"http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getSalePointDetail",
							"PosDetail", params[2], "onResume",param);
					break;
				case 2://UPDATE_LOCATION_FOR_POS

					// Set on this background thread before sending, so that updateLocationLocalDB
					// later stores exactly what was sent; it is saved only on success.
					tempLocation = new LatLng(Double.parseDouble(params[3]),Double.parseDouble(params[4]));
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("latitude", params[3]);
					req.addParam("longitude", params[4]);
					req.addParam("staffId", params[5]);
					String param_2 = "username:"+params[1]+",token:"+params[2]+",latitude:"+params[3]+",longitude:"+params[4]+",staffId:"+params[5];
					result = req.sendRequestWSLog1(getApplicationContext(),
							"http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "updateLocationForPOS",
							"PosDetail", params[2], "showConfirmUpdateDialog", param_2);
					break;
				case 3://CHECK_REQUEST
					
					req.addParam("staffCode", params[1]);
					req.addParam("token", params[2]);
					req.addParam("salePointId", params[3]);
					tempProvice = params[4];
					String param_3 = "staffCode:"+params[1]+",token:"+params[2]+",salePointId:"+params[3];
					result = req.sendRequestWSLog1(getApplicationContext(),
							"http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "checkRequestUpdateLocation",
							"PosDetail", params[2], "updateLocation", param_3);
					break;
				case 4:// REQUEST_UPDATE_LOCATION
					req.addParam("staffCode", params[1]);
					req.addParam("token", params[2]);
					// x and y carry latitude and longitude in that order, as requestUpdateLocation
					// fills them, and type is fixed to SALE_POINT.
					req.addParam("x", params[3]);
					req.addParam("y", params[4]);
					req.addParam("salePointId", params[5]);
					req.addParam("province", params[6]);
					req.addParam("type", "SALE_POINT");
					String p = "staffCode:"+params[1]+",token:"+params[2]+",x:"+params[3]+",y:"+params[4]+",salePointId:"+params[5]+",province:"+params[6];
					result = req.sendRequestWSLog1(getApplicationContext(),
							"http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "requestUpdateLocation",
							"PosManagement", params[2], "updateLocation", p);
					break;
				}

				// Combines the task and its outcome into one number. A request result of 1 returns
				// the task number itself, which onPostExecute switches on: task 3 with result 1
				// gives 3. A result of 0 or -1 gives 0 or a negative, which goes to the failure
				// branch, as does the 0 returned on an exception.
				return task * result;
			} catch (Exception e) {
				e.printStackTrace();
				SaveBugLog log = new SaveBugLog();
				log.logBugByException(PosDetail.this, "PosDetail","doInBackground", e.toString());
				return 0;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			// progressTitle is read here on the UI thread, so the caller must have set it before
			// calling execute.
			progressDialog = ProgressDialog.show(PosDetail.this, "", progressTitle);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			try {
				// A positive value means the call went through. The service outcome is then judged
				// by both the gateway and result error codes being "0", and GetServiceString turns
				// the message code into display text.
				if (result > 0) {
					String getErrorCodeGateway = req.getErrorCodeGW();
					String getErrorCodeResult = req.getErrorCode();
					String messageCode = req.getMessageCode();
					String message = new GetServiceString().getMessage(getApplicationContext(), messageCode);
					switch (result) {
					case 1://GET_POS_DETAIL
						if (getErrorCodeGateway.equals("0") && getErrorCodeResult.equals("0")) {
							List<GetPOSDetailOutput> lst = req.parseXMLToListObject("return", GetPOSDetailOutput.class);

							// Only the first output element is read. An empty list leaves every
							// view and row list unchanged.
							if (!lst.isEmpty()) {
								String name = lst.get(0).getStaff().getName();
								String staffCode__ = lst.get(0).getStationCode(); 
								String showroom = lst.get(0).getStaff().getDistrict();
								String province = lst.get(0).getStaff().getProvince();

								String staff_code_ = lst.get(0).getStaff().getStaffCode();							

								String sale_trans_in_today = String.valueOf(lst.get(0).getNumTransToday());
								String sale_trans_in_this_month = String.valueOf(lst.get(0).getNumTransMonth());
								String purchase_current_month = ""+lst.get(0).getStaff().getNumPerchase();
								String update_location = ""+lst.get(0).getStaff().getNumVisit();
								String sale_care_ = ""+lst.get(0).getNumTotal();
								String staffOwnerCode = lst.get(0).getStaff().getStaffOwnerCode();
								String x = lst.get(0).getStaff().getX();
								String y = lst.get(0).getStaff().getY();
								String stk = lst.get(0).getStaff().getSimTK();
								String stk_status = lst.get(0).getStaff().getStatusSim();
								String emoney = lst.get(0).getStaff().getAccountEmoney();
								String emoney_status = lst.get(0).getStaff().getAccountEmoneyStatus();

								// x becomes the latitude and y the longitude. Null or empty
								// strings leave salePoint_location as it was.
								if(x != null && y != null && !x.equals("") && !y.equals("")){
									salePoint_location = new LatLng(Double.parseDouble(x),Double.parseDouble(y));
								}

								String commissions = lst.get(0).getStaff().getNumCommis();
								String upload_image = ""+lst.get(0).getStaff().getStockNumImp();
								String scan_sim = ""+lst.get(0).getStaff().getStockNumExp();

								if(commissions != null){
									textView_num_commission.setText(commissions);
									// parseStringToInt turns non-numeric text into 0, so a count
									// such as "abc" hides the button instead of failing.
									// Commission rows come from the same response and are numbered
									// from 1.
									if(parseStringToInt(commissions) > 0){
										btn_num_commission_month.setVisibility(View.VISIBLE);
										List<Commission> lst_com = req.parseXMLToListObject("commission", Commission.class);
										lst_commis.clear();
										for (int i = 0; i < lst_com.size(); ++i) {
											PosDetailBean report = new PosDetailBean();
											report.setStt(String.valueOf(i + 1));
											report.setLatitude(lst_com.get(i).getAmount());
											report.setLongitude(lst_com.get(i).getAmount());
											report.setDateTime(lst_com.get(i).getSaleTransDate());
											lst_commis.add(report);										}
									} else {
										btn_num_commission_month.setVisibility(View.GONE);
									}
								} else {
									textView_num_commission.setText("N/A");
									btn_num_commission_month.setVisibility(View.GONE);
								}	

								if(upload_image != null ){
									textView_num_upload_img.setText(upload_image);
									if(parseStringToInt(upload_image) > 0){
										btn_num_upload_img.setVisibility(View.VISIBLE);	
									} else {
										btn_num_upload_img.setVisibility(View.GONE);	
									}
								} else {
									textView_num_upload_img.setText("N/A");
									btn_num_upload_img.setVisibility(View.GONE);
								}

								if(scan_sim != null ){
									textView_num_scan_sim.setText(scan_sim);
									if(parseStringToInt(scan_sim) > 0){
										btn_num_scan_sim.setVisibility(View.VISIBLE);	
									} else {
										btn_num_scan_sim.setVisibility(View.GONE);
									}
								} else {
									textView_num_scan_sim.setText("N/A");
									btn_num_scan_sim.setVisibility(View.GONE);
								}								

								textView_total_care.setText(sale_care_);

								if(staffOwnerCode != null ){
									textView_staff_owner_code.setText(staffOwnerCode);
								} else {
									textView_staff_owner_code.setText("N/A");
								}
								if(name != null ){
									textView_pos_name.setText(name);
								} else {
									textView_pos_name.setText("N/A");
								}
								if(staffCode__ != null ){
									textView_stationCode.setText(staffCode__);
								} else {
									textView_stationCode.setText("N/A");
								}
								if(stk != null ){
									textView_stk.setText(stk);
								} else {
									textView_stk.setText("N/A");
								}
								if(stk_status != null ){
                                    // Each recognised two-character code picks its own string, and
                                    // any other code falls through to stk_status_22. A missing
                                    // status shows commission_nodata.
                                    if (stk_status.equals("00")) {
                                        textView_stk_status.setText(getString(R.string.stk_status_00));
                                    } else if (stk_status.equals("01")) {
                                        textView_stk_status.setText(getString(R.string.stk_status_01));
                                    } else if (stk_status.equals("02")) {
                                        textView_stk_status.setText(getString(R.string.stk_status_02));
                                    } else if (stk_status.equals("03")) {
                                        textView_stk_status.setText(getString(R.string.stk_status_03));
                                    } else if (stk_status.equals("10")) {
                                        textView_stk_status.setText(getString(R.string.stk_status_10));
                                    } else if (stk_status.equals("20")) {
                                        textView_stk_status.setText(getString(R.string.stk_status_20));
                                    } else if (stk_status.equals("11")) {
                                        textView_stk_status.setText(getString(R.string.stk_status_11));
                                    } else if (stk_status.equals("12")) {
                                        textView_stk_status.setText(getString(R.string.stk_status_12));
                                    } else if (stk_status.equals("21")) {
                                        textView_stk_status.setText(getString(R.string.stk_status_21));
                                    } else {
                                        textView_stk_status.setText(getString(R.string.stk_status_22));
                                    }

								} else {
									textView_stk_status.setText(PosDetail.this.getString(R.string.commission_nodata));

								}
								if(emoney != null){
									textView_emoney.setText(emoney);
								} else {
									textView_emoney.setText("N/A");
								}
								if(emoney_status != null ){
                                    // Codes 1, 2, 3 and 6 each pick their own string. Anything
                                    // else, including text that parseStringToInt turns into 0,
                                    // shows N/A.
                                    int emoneyStatus = parseStringToInt(emoney_status);
                                    if(emoneyStatus == 1) {
                                        textView_emoney_status.setText(getString(R.string.emoney_status_01));
                                    } else if(emoneyStatus == 3) {
                                        textView_emoney_status.setText(getString(R.string.emoney_status_03));
                                    } else if(emoneyStatus == 6) {
                                        textView_emoney_status.setText(getString(R.string.emoney_status_06));
                                    } else if(emoneyStatus == 2) {
                                        textView_emoney_status.setText(getString(R.string.emoney_status_02));
                                    } else {
                                        textView_emoney_status.setText("N/A");
                                    }
								} else {
									textView_emoney_status.setText("N/A");
								}
								if(showroom != null){
									textView_showroom.setText(showroom);
								} else {
									textView_showroom.setText("N/A");
								}
								if(province != null){
									// The province arrives as a code and is shown as whatever
									// ProvinceDB returns for it.
									ProvinceDB prodb = new ProvinceDB(getApplicationContext()); 
									textView_province.setText(prodb.getProvinceByProvinceCode(province));
								} else {
									textView_province.setText("N/A");
								}
								if(staff_code_ != null){
									textView_staff_code.setText(staff_code_);
								} else {
									textView_staff_code.setText("N/A");
								}
								if(sale_trans_in_today != null){
									textView_num_tran_day.setText(sale_trans_in_today);
								} else {
									textView_num_tran_day.setText("");
								}
								if(sale_trans_in_this_month != null){
									textView_num_tran_month.setText(sale_trans_in_this_month);
								} else {
									textView_num_tran_month.setText("");
								}
								if(purchase_current_month != null){
									textView_num_pur_month.setText(purchase_current_month);
								} else {
									textView_num_pur_month.setText("");
								}
								if(update_location != null){
									textView_num_update_loc.setText(update_location);
								} else {
									textView_num_update_loc.setText("");
								}

								// Purchase list
								if(lst.get(0).getStaff().getNumPerchase() > 0 ){
									// Purchase rows are built only when the count is positive,
									// sorted ascending by date text ignoring case, so the order
									// follows the text form of the dates. The button shows
									// whenever the count is positive, even if parsing returned
									// nothing and an error toast appeared.
									List<RpDailyRevenue> lst2 = req.parseXMLToListObject("rpDailyRevenue", RpDailyRevenue.class);

									if(!lst2.isEmpty()){
										lst_purchase = new ArrayList<>();

										Collections.sort(lst2, new Comparator<RpDailyRevenue>(){
											@Override
											public int compare(RpDailyRevenue s1, RpDailyRevenue s2) {
												return s1.getSaleTransDate().compareToIgnoreCase(s2.getSaleTransDate());
											}
										});
										for(int i=0;i<lst2.size();i++){

											PurchaseCurrentMonthBean report = new PurchaseCurrentMonthBean();
											report.setStt(String.valueOf(i + 1));
											report.setModel(lst2.get(i).getStockModelName());
											report.setQuantity(String.valueOf(lst2.get(i).getQuantity()));
											report.setAmount(lst2.get(i).getAmount());
											report.setDate(lst2.get(i).getSaleTransDate());
											lst_purchase.add(report);
										}

									} else {
										showMessage(getString(R.string.getting_purchase_error));
									}
									
									btn_num_pur_month.setVisibility(View.VISIBLE);

								} else {
									btn_num_pur_month.setVisibility(View.GONE);
								}

								// Visit list
								if(lst.get(0).getStaff().getNumVisit() > 0 ){
									// Visits are sorted newest first by comparing the arrival time
									// text in reverse order. A non-empty result replaces lst_visit
									// with a new list, so the SharedData copy published by an
									// earlier dialog keeps the old rows.
									List<Visit> lst2 = req.parseXMLToListObject("visit", Visit.class);

									Collections.sort(lst2, new Comparator<Visit>(){
										@Override
										public int compare(Visit s1, Visit s2) {
											return s2.getArrivalTime().compareToIgnoreCase(s1.getArrivalTime());
										}
									});

									if(!lst2.isEmpty()){
										lst_visit = new ArrayList<>();

										for(int i=0;i<lst2.size();i++){

											PosDetailBean report = new PosDetailBean();
											report.setStt(String.valueOf(i + 1));
											report.setLatitude(lst2.get(i).getX());
											report.setLongitude(lst2.get(i).getY());
											report.setDateTime(lst2.get(i).getArrivalTime());

											lst_visit.add(report);
										}
									} else {
										showMessage(getResources().getString(R.string.getting_visit_list_error));
									}
									
									btn_update_location_detail.setVisibility(View.VISIBLE);

								} else {
									btn_update_location_detail.setVisibility(View.GONE);
								}

								// Sale care list
								if(lst.get(0).getStaff().getNumSaleCare() > 0 ){
									// The count shown comes from the parsed list's size, not from
									// the server's count. A positive server count with no parsed
									// rows shows 0 but still shows the button. lst_saleCare is
									// refilled in place.
									List<com.alnerix.mStation.ws.SaleCare> lst2 = req.parseXMLToListObject("saleCare", com.alnerix.mStation.ws.SaleCare.class);
									if(lst2!=null && !lst2.isEmpty()){
										lst_saleCare.clear();

										for(int i=0;i<lst2.size();i++){

											PosDetailBean report = new PosDetailBean();
											report.setStt(String.valueOf(i + 1));
											report.setLatitude(lst2.get(i).getUserCode());
											report.setLongitude(lst2.get(i).getContent());
											report.setDateTime(lst2.get(i).getArrivalTime());

											lst_saleCare.add(report);
										}
										int nums = lst2.size();
										textView_num_cared.setText(nums+"");
									} else{
										textView_num_cared.setText("0");
									}
									
									btn_num_cared_detail.setVisibility(View.VISIBLE);	

								} else {
									textView_num_cared.setText("0");
									btn_num_cared_detail.setVisibility(View.GONE);	
								}

								// Both dialogs read the same getTotal list. These branches only
								// ever make the buttons visible, and nothing here hides them when
								// a count is zero.
								if(lst.get(0).getNumTransToday() > 0 && !lst.get(0).getTotal().isEmpty()){
									lst_tran_today = lst.get(0).getTotal();

									btn_num_tran_days.setVisibility(View.VISIBLE);
								}
								if(lst.get(0).getNumTransMonth() > 0 && !lst.get(0).getTotal().isEmpty()){
									lst_tran_this_month = lst.get(0).getTotal();

									btn_num_tran_month.setVisibility(View.VISIBLE);
								}
							}
							progressDialog.dismiss();
						} else {
							progressDialog.dismiss();
							// err.invalid.token sends the user to re-authenticate through
							// checkTimeout. Any other failure shows the service message as a
							// toast; the later tasks show it in a dialog instead.
							if(messageCode.equals("err.invalid.token")){
								checkTimeout();
							} else {
								showMessage(message);
							}
						}
						break;
					case 2://UPDATE_LOCATION_FOR_POS
						if (getErrorCodeGateway.equals("0") && getErrorCodeResult.equals("0")){
							// Saves to the local store before confirming, so the confirmation
							// appears only after PosDB and noLocation are updated.
							updateLocationLocalDB();
							MessageDailog message2 = new MessageDailog(PosDetail.this,getString(R.string.update_location_success));
							message2.show();
							progressDialog.dismiss();
						}
						else{
							progressDialog.dismiss();
							if(messageCode.equals("err.invalid.token")){
								checkTimeout();
							} else {
								MessageDailog message2 = new MessageDailog(PosDetail.this,message);
								message2.show();
							}
						}
						break;
					case 3://CHECK_REQUEST
						if (getErrorCodeGateway.equals("0") && getErrorCodeResult.equals("0")){
							progressDialog.dismiss();
							// Success here only clears the way. With a province prefix known,
							// requestUpdateLocation sends task 4 with the current fix; without
							// one, system_busy is shown and nothing is sent.
							if(!tempProvice.isEmpty()){
								requestUpdateLocation(tempProvice);
							}
							else{
								showMessage(PosDetail.this.getString(R.string.system_busy));	
							}
						}
						else{
							progressDialog.dismiss();
							if(messageCode.equals("err.invalid.token")){
								checkTimeout();
							} else {
								MessageDailog message2 = new MessageDailog(PosDetail.this,message);
								message2.show();
							}
						}
						break;
					case 4:// REQUEST_UPDATE_LOCATION
						if(getErrorCodeGateway.equals("0") && getErrorCodeResult.equals("0")){
							progressDialog.dismiss();
							MessageDailog message2 = new MessageDailog(PosDetail.this,getString(R.string.request_update_success));
							message2.show();
						}
						else{
							progressDialog.dismiss();
							if(messageCode.equals("err.invalid.token")){
								checkTimeout();
							} else {
								MessageDailog message2 = new MessageDailog(PosDetail.this,message);
								message2.show();
							}
						}
						break;
					}
				} else {
					progressDialog.dismiss();
					// Probes connectivity again to pick the message: no connection gives
					// internet_connection_failed, and otherwise the request is reported as denied
					// by the server.
					isInternetPresent = cd.isConnectingToInternet();
					String request_deny = "";
					if (!isInternetPresent) {
						request_deny = PosDetail.this.getResources().getString(R.string.internet_connection_failed);
					} else {
						request_deny = PosDetail.this.getResources().getString(R.string.request_denied_from_server);
					}
					MessageDailog mgs = new MessageDailog(PosDetail.this,request_deny);
					mgs.show();
				}
			} catch (Exception e) {
				Log.e("error: ", e.toString());
				SaveBugLog log = new SaveBugLog();
				log.logBugByException(PosDetail.this, "PosDetail","onPostExecute", e.toString());
			}				
		}
	}

	/**
	 * Returns 0 for null or non-numeric input after logging it, so callers treat bad counts as
	 * zero: "7" gives 7, while "7.0" gives 0.
	 */
	public Integer parseStringToInt(String in){
		try {
			return Integer.parseInt(in);
		} catch (Exception e) {
			Log.e("error: ", e.toString());
			SaveBugLog log = new SaveBugLog();
			log.logBugByException(PosDetail.this, "PosDetail","parseStringToInt", e.toString());
			return 0;
		}
	}
	/**
	 * Only the second assignment to progressTitle reaches the dialog. staffId is used as the sale
	 * point id, and venderCode is the province prefix from onClick. Without a stored profile,
	 * nothing is sent and no message appears.
	 */
	public void checkRequestUpdateLocation(String venderCode){
		progressTitle = this.getResources().getString(R.string.loading);
		progressTitle = this.getResources().getString(R.string.updating_location);
		String staffCode = "";
		String token = "";
		String salePointCode = staffId;

		// get data for web service
		ProfileDB pdb = new ProfileDB(getApplicationContext());
		if(!pdb.getAllProfileLst().isEmpty()){
			staffCode = pdb.getAllProfileLst().get(0).getStaffCode().toLowerCase();
			token = pdb.getAllProfileLst().get(0).getToken();     
			new CallWSAsynTask().execute(new String[]{"3",staffCode,token,salePointCode,venderCode});
		}
	}
	/**
	 * Needs a fix at the moment task 3 succeeds; without one, or without a profile, the chain
	 * stops with no message. It sends the current fix, which may differ from the coordinates shown
	 * in the confirm dialog.
	 */
	public void requestUpdateLocation(String venderCode){
		progressTitle = this.getResources().getString(R.string.updating_location);
		if(mLastLocation != null){
			double latitude = mLastLocation.getLatitude();
			double longitude = mLastLocation.getLongitude();
			String saleId = staffId;
			progressTitle = this.getResources().getString(R.string.updating_location);

			String staffCode = "";
			String token = "";

			// get data for web service
			ProfileDB pdb = new ProfileDB(getApplicationContext());
			if(!pdb.getAllProfileLst().isEmpty()){
				staffCode = pdb.getAllProfileLst().get(0).getStaffCode().toLowerCase();
				token = pdb.getAllProfileLst().get(0).getToken(); 
				new CallWSAsynTask().execute(new String[]{"4",staffCode,token,String.valueOf(latitude),String.valueOf(longitude),saleId,venderCode});
			}
		}
	}
	/**
	 * Returns the percent change relative to from. A from of zero or less returns 0, which avoids
	 * dividing by zero; a change of -3 from 12 gives -25.0.
	 */
	public double calculatePercent(double change, double from) {
		double rs = 0;
		if(from <= 0)
			return rs;
		rs = (change/from)*100;
		return rs;
	}

}
