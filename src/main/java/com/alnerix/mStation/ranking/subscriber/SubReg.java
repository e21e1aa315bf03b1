/*
 * Shows a subscriber-registration ranking as one of three views (a table, a top-5 chart or a
 * bottom-5 chart) with a day/month/quarter filter. Checking a filter radio button runs the
 * location and connectivity checks, reads the first stored profile's staff code and token, and
 * starts a background web-service request. When the request completes, the ranking list is stored
 * in the SharedData singleton's rankingListSaveInstance and the fragment for the current tab is
 * re-created. The static act field must be set in onCreate before any request task is built,
 * because the task passes it to its request object.
 */
package com.alnerix.mStation.ranking.subscriber;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.ranking.Object.RankingObj;
import com.alnerix.mStation.ranking.fragment.Bottom5ChartFragment;
import com.alnerix.mStation.ranking.fragment.Top5ChartFragment;
import com.alnerix.mStation.ranking.fragment.VTCTableFragment;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.SetupLanguage;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener for the tab and back buttons and its own checked-change listener
 * for the filter radio buttons.
 */
public class SubReg extends Activity implements OnClickListener, OnCheckedChangeListener {

	private TextView tv_title;
	private ProgressDialog progressDialog ;
	/**
	 * Set in onCreate; CallWSAsynTask's field initializer hands it to
	 * RequestGatewayStationManagementWS, so it must be assigned before a task is created.
	 */
	public static Activity act;

	private LinearLayout btn_back;
	private LinearLayout btn_vtc;
	private ImageView img_vtc;
	private LinearLayout btn_top_5;
	private ImageView img_top_5;
	private LinearLayout btn_bottom_5;	
	private ImageView img_bottom_5;	
	private RadioButton rb_day;
	private RadioButton rb_month;
	private RadioButton rb_quarter;
	private TextView tv_filter_by_title;
	private TextView textView_last_update;
	
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Lets only one location or internet dialog be shown at a time: it is set true when a dialog
	 * is shown and false by that dialog's buttons. A dialog built while it is true is never shown,
	 * and the check still returns false.
	 */
	boolean isOnDailog = false;
	
	private List<RankingObj> lstRanking = new ArrayList<RankingObj>();

	/**
	 * Holds one of "DAY", "MONTH" or "QUARTER". The tab field holds "VTC", "TOP" or "BOTTOM" and
	 * decides which fragment onPostExecute re-creates.
	 */
	private String filterType = "DAY";
	private String tab = "VTC";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or the window feature cannot be
		// applied.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sub_reg_layout);
		// Runs before the getString calls below, so the labels are taken from resources in the
		// saved language.
		setupLanguage();
		
		act = this;
		cd = new ConnectionDetector(this);

		btn_vtc = (LinearLayout) findViewById(R.id.btn_vtc);
		img_vtc = (ImageView) findViewById(R.id.img_vtc);
		btn_top_5 = (LinearLayout) findViewById(R.id.btn_top_5);
		img_top_5 = (ImageView) findViewById(R.id.img_top_5);
		btn_bottom_5 = (LinearLayout) findViewById(R.id.btn_bottom_5);
		img_bottom_5 = (ImageView) findViewById(R.id.img_bottom_5);
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		rb_day = (RadioButton) findViewById(R.id.rb_day);
		rb_month = (RadioButton) findViewById(R.id.rb_month);
		rb_quarter = (RadioButton) findViewById(R.id.rb_quarter);
		textView_last_update = (TextView) findViewById(R.id.textView_last_update);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_filter_by_title = (TextView) findViewById(R.id.tv_filter_by_title);
		
		btn_vtc.setOnClickListener(this);
		btn_top_5.setOnClickListener(this);
		btn_bottom_5.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		rb_day.setOnCheckedChangeListener(this);
		rb_month.setOnCheckedChangeListener(this);
		rb_quarter.setOnCheckedChangeListener(this);

		tv_title.setText(getString(R.string.sub_reg));
		tv_filter_by_title.setText(getString(R.string.fitter_by));
		rb_day.setText(getString(R.string.day));
		rb_month.setText(getString(R.string.month));
		rb_quarter.setText(getString(R.string.quarter));
		
		// filterType still holds its initial "DAY" at this point, so tab always starts as "VTC".
		if(filterType.equals("DAY")){
			tab = "VTC";
		}else if(filterType.equals("MONTH")){
			tab = "TOP";
		}else{
			tab = "BOTTOM";
		}
		
		// Checking rb_day fires onCheckedChanged, which sends the first request. When the shared
		// list already holds data, this call is skipped and no request is sent from onCreate.
		if(SharedData.getInstance().rankingListSaveInstance.isEmpty()){
			rb_day.setChecked(true);
		}
	}
	
	/**
	 * Reads the language code that SetupLanguage stored in a file, makes it the default Locale and
	 * pushes it into the base context's resource configuration. Any exception is only logged, and
	 * the current language stays in effect.
	 */
	public void setupLanguage (){
		try{			
			SetupLanguage sl=new SetupLanguage();
			String lang=sl.readFromFile(getApplicationContext());
			Locale locale = new Locale(lang);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}catch(Exception ex){
			Log.e("error: ",ex.toString());			
		}
	}


	/**
	 * Sets SharedData's isBackFromLand before closing, the same as the on-screen back button does.
	 */
	@Override
	public void onBackPressed() {
		SharedData.getInstance().isBackFromLand = true;
		finish();
	}

	/**
	 * Each tab button replaces the container fragment only when the location and internet checks
	 * pass and the tab differs from the current one; tab is updated after the commit. setTabEnable
	 * runs after the switch for every click, including when the checks fail.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_vtc:
			if(checkInternetLocation()){
				if(tab != "VTC"){
					VTCTableFragment vtcTableFragment = new VTCTableFragment();
					FragmentManager frm= getFragmentManager();
					frm.beginTransaction().replace(R.id.container, vtcTableFragment).commit();
					tab = "VTC";
				}
			}
			break;

		case R.id.btn_top_5:
			if(checkInternetLocation()){
				if(tab != "TOP"){
					Top5ChartFragment top5ChartFragment = new Top5ChartFragment();
					FragmentManager frm= getFragmentManager();
					frm.beginTransaction().replace(R.id.container, top5ChartFragment).commit();
					tab = "TOP";
				}
			}
			break;

		case R.id.btn_bottom_5:
			if(checkInternetLocation()){
				if(tab != "BOTTOM"){
					Bottom5ChartFragment bottom5chartFragment = new Bottom5ChartFragment();
					FragmentManager frm= getFragmentManager();
					frm.beginTransaction().replace(R.id.container, bottom5chartFragment).commit();
					tab = "BOTTOM";
				}
			}
			break;

		case R.id.btn_back:
			SharedData.getInstance().isBackFromLand = true;
			finish();
			break;

		default:
			break;
		}
		
		setTabEnable(v);
	}

	/**
	 * Resets all three icons to their disabled images, then restores the enabled image for the
	 * clicked tab. For the back button or any other view, all three stay disabled.
	 */
	public void setTabEnable(View v){
		img_vtc.setImageDrawable(getResources().getDrawable(R.drawable.vtc_disable_icon));
		img_top_5.setImageDrawable(getResources().getDrawable(R.drawable.top_5_disable_icon));
		img_bottom_5.setImageDrawable(getResources().getDrawable(R.drawable.bottom_5_disable_icon));

		switch (v.getId()) {
		case R.id.btn_vtc:
			img_vtc.setImageDrawable(getResources().getDrawable(R.drawable.vtc_icon));
			break;

		case R.id.btn_top_5:
			img_top_5.setImageDrawable(getResources().getDrawable(R.drawable.top_5_icon));
			break;

		case R.id.btn_bottom_5:
			img_bottom_5.setImageDrawable(getResources().getDrawable(R.drawable.bottom_5_icon));
			break;

		default:
			break;
		}
	}


	/**
	 * A radio group also fires this callback with isChecked false for the button being unchecked;
	 * that call is ignored. Moving from Day to Month therefore sends exactly one request, for
	 * "MONTH".
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.rb_day:
			if(isChecked){
				Log.d("onCheckedChanged", "Day");
				filterType = "DAY";
				doRequest("SUB_REG", "DAY");
			}
			break;
		case R.id.rb_month:
			if(isChecked){
				Log.d("onCheckedChanged", "Month");
				filterType = "MONTH";
				doRequest("SUB_REG", "MONTH");
			}
			break;
		case R.id.rb_quarter:
			if(isChecked){
				Log.d("onCheckedChanged", "Quarter");
				filterType = "QUARTER";
				doRequest("SUB_REG", "QUARTER");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Location is checked first. The internet check, with its own dialog, runs only when location
	 * passes, and the method returns true only when both pass.
	 */
	public boolean checkInternetLocation(){
		boolean isAllGood = false;
		boolean isLocationOK = location_Detection();
		if(isLocationOK){
			boolean isInternetOK = internet_Detection();
			if(isInternetOK){
				isAllGood = true;
			}
		}
		return isAllGood;
	}

	/**
	 * Returns true only when the GPS provider query succeeds and reports the provider enabled. If
	 * the query throws, gps_enabled stays false, so the dialog is offered and false is returned.
	 */
	public boolean location_Detection(){
		boolean result = false;

		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;

		try{
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			result = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		if(!gps_enabled){
			final Dialog dialog =  new Dialog(SubReg.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so the user must choose Setup or Skip to close it.
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.location_detect_dailog);
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			Button btn_setup = (Button)dialog.findViewById(R.id.btn_setup);
			btn_setup.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the system location settings. The caller has already received false,
					// so the original action is not retried; the user must repeat it.
					isOnDailog = false;
					dialog.dismiss();
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});

			Button btn_skip = (Button)dialog.findViewById(R.id.btn_skip);
			btn_skip.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Re-runs the check. While GPS is still off, this shows the dialog again; the
					// returned value is discarded.
					isOnDailog = false;
					dialog.dismiss();
					location_Detection();
				}
			});
			
			if(!isOnDailog){
				dialog.show();
				isOnDailog = true;
			}

			result = false;
		}
		
		return result;
	}

	public boolean internet_Detection(){
		boolean result = false;
		try{
			// Any exception from the connection check, or from building the dialog, is logged and
			// the method returns false.
			isInternetPresent = cd.isConnectingToInternet();

			if (isInternetPresent) {
				result = true;
			}else{
				final Dialog dialog =  new Dialog(SubReg.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.internet_detect_dailog);
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				Button btn_setup = (Button)dialog.findViewById(R.id.btn_setup);
				btn_setup.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Re-checks connectivity. The result is discarded, so the action that
						// triggered the check is not resumed.
						isOnDailog = false;
						dialog.dismiss();
						internet_Detection();
					}
				});

				Button btn_skip = (Button)dialog.findViewById(R.id.btn_skip);
				btn_skip.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						isOnDailog = false;
						// finishAffinity closes this activity and the activities below it in the
						// task that share its affinity.
						finishAffinity();
					}
				});
				
				if(!isOnDailog){
					dialog.show();
					isOnDailog = true;
				}
			}
		}catch(Exception ex){
			Log.e("error: ",ex.toString());
		}
		return result;
	}


	/**
	 * Does nothing when a check fails or no profile is stored; no progress dialog is shown and no
	 * fragment is changed. The first profile's staff code is lowercased and sent as the username,
	 * together with its token.
	 */
	public void doRequest(String doFuntion, String filterType){
		boolean available = checkInternetLocation();
		if(available){
			ProfileDB profileDB = new ProfileDB(this);
			if(!profileDB.getAllProfileLst().isEmpty()){
				String username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
				String token = profileDB.getAllProfileLst().get(0).getToken();
				// THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
				// waiting on the default serial executor. The first argument, "1", is the step
				// number.
				new CallWSAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"1", username, token, doFuntion, filterType);
			}
		}
	}

	/**
	 * Returns the step multiplied by the request's return code; onPostExecute branches on that
	 * number.
	 */
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer>{

		private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

		@Override
		protected Integer doInBackground(String... params) {
			int returnValue = 0;
			// doRequest always passes "1". Any other step skips the request and returns minus the
			// step, which onPostExecute treats as a timeout.
			int step = Integer.parseInt(params[0]);
			if(step==1){
				try {
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("type", params[3]);
					req.addParam("filterType", params[4]);

					// The log line carries the token masked as "***"; the real token is still
					// passed as a separate argument below.
					String strLogParam="username:"+params[1]+",token:***,type:"+params[3]+",filterType:"+params[4];
					int ret = req.sendRequestWSLog1(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getRanking","SubReg",params[2],"doInBackground",strLogParam);
					// With step 1, the return code passes through unchanged. An exception leaves
					// returnValue at 0, which onPostExecute handles as a timeout.
					returnValue = step*ret;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				returnValue = -1*step;
			}
			return returnValue;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before doInBackground starts and dismissed first thing in
			// onPostExecute. It is not cancelable, so the screen is blocked until the request
			// finishes.
			progressDialog = ProgressDialog.show(SubReg.this,"",SubReg.this.getResources().getString(R.string.loading));
			progressDialog.setCancelable(false);
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			try{
				// Zero or negative means the request failed or threw. The user sees the timeout
				// text, and both the shared list and the last-update label are cleared.
				if (result>0) {	
					String errorCodeGW = req.getErrorCodeGW();
					String errorCode = req.getErrorCode();
					String msgCode = req.getMessageCode();
					GetServiceString gss = new GetServiceString();
					// Dividing by 1 leaves the value unchanged, so a return code of 1 gives pos 1.
					// Any other positive code falls to default: the list and the label are left as
					// they were, but the fragment is still re-created.
					int pos = result/1;
					String message = gss.getMessage(getApplicationContext(), msgCode);
					switch (pos) {
					case 1:
						// Both the gateway error code and the service error code must be "0" for
						// the ranking list to be parsed.
						if(errorCodeGW.equals("0") && errorCode.equals("0")){
							lstRanking = req.parseXMLToListObject("lstRanking", RankingObj.class);
							if(!lstRanking.isEmpty()){
                                String date = lstRanking.get(0).getCreateDate();
								// Converts the first item's createDate from the "yyyy-MM-dd
								// HH:mm:ss.S" form to "dd/MM/yyyy HH:mm:ss". A parse failure jumps
								// to the catch below, which shows the exception text and logs it.
								DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
								Date dt = df.parse(date);
								DateFormat df1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
								String res = df1.format(dt);
								textView_last_update.setText(getString(R.string.last_update_data) + " : "+ res);
								// The shared field now refers to the same list object as
								// lstRanking.
								SharedData.getInstance().rankingListSaveInstance = lstRanking;
							}else{
								SharedData.getInstance().rankingListSaveInstance.clear();
								textView_last_update.setText("");
							}
						}else{
							// An invalid-token message code leads to checkTimeout, which sends the
							// user to the PIN or login screen and finishes this activity.
							if(msgCode.equals("err.invalid.token")){
								checkTimeout();
							}else{
								showMessage(message);
							}
							SharedData.getInstance().rankingListSaveInstance.clear();
							textView_last_update.setText("");
						}
						break;							
					default:
						break;
					}
				}else {
					showMessage(getResources().getString(R.string.request_timeout));
					SharedData.getInstance().rankingListSaveInstance.clear();
					textView_last_update.setText("");
				}
				// Runs after every outcome (success, error or timeout), so the fragment for the
				// current tab is rebuilt against the updated or cleared shared list.
				if(tab.equals("VTC")){
					VTCTableFragment vtcTableFragment = new VTCTableFragment();
					FragmentManager frm= getFragmentManager();
					frm.beginTransaction().replace(R.id.container, vtcTableFragment).commit();
				}else if(tab.equals("TOP")){
					Top5ChartFragment top5ChartFragment = new Top5ChartFragment();
					FragmentManager frm= getFragmentManager();
					frm.beginTransaction().replace(R.id.container, top5ChartFragment).commit();
				}else{
					Bottom5ChartFragment bottom5chartFragment = new Bottom5ChartFragment();
					FragmentManager frm= getFragmentManager();
					frm.beginTransaction().replace(R.id.container, bottom5chartFragment).commit();
				}
			}catch (Exception e) {
				showMessage(e.toString());
				SaveBugLog sbl = new SaveBugLog();
				sbl.logBugByException(SubReg.this, "SubReg", "onPostExecute", e.toString());
			}
		} 
	}

	/**
	 * A non-empty stored PIN is decrypted. If the decrypted value is still non-empty, the Pin
	 * screen opens; otherwise the Login screen opens. This activity finishes either way. An
	 * exception, for example from getPin or decrypt, is logged, and the user stays on this screen.
	 */
	public void checkTimeout(){
		try {
			AccountDB db = new AccountDB(this);
			String mpin = db.getPin();
			if(!mpin.equals("")){
				mpin = PassTranformer.decrypt(mpin);
			}
			if(!mpin.equals("")){
				Intent intent = new Intent(this,Pin.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(this,Login.class);
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			Log.e("error: ",e.toString());
			SaveBugLog sbl = new SaveBugLog();
			sbl.logBugByException(SubReg.this, "SubReg", "checkTimeout", e.toString());
		}
	}

	/**
	 * Shows the text as a short Toast on this activity.
	 */
	public void showMessage(String mess){
		Toast.makeText(SubReg.this, mess, Toast.LENGTH_SHORT).show();
	}
}
