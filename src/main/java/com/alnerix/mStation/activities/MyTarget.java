/*
 * Shows how many targets fall into each of four states (new, expired, complete, processing) and
 * opens a list screen for the state that is tapped. onCreateView binds the views and calls
 * getTarget, which reads the first stored profile and starts CallWSAsynTask. The task sends a
 * countWarningLevel request with the user, token and staff id, and onPostExecute writes each
 * returned count into the matching TextView. An invalid-token reply sends the user to Pin or Login
 * through checkTimeout. When the list activity returns RESULT_OK under request code keyLoadList,
 * the counts are fetched again.
 */
package com.alnerix.mStation.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.myTarget.MyTargetShowListActivity;
import com.alnerix.mStation.myTarget.model.CountValueItems;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

public class MyTarget extends Fragment  implements View.OnClickListener{

	/**
	 * Never assigned in this class; CallWSAsynTask passes it to the request helper.
	 */
	public static Activity act;
	private ProgressDialog progressDialog;
	Boolean	isInternetPresent=false;// check internet connectivity
	ConnectionDetector cd;
	private LinearLayout llNew, llExpired, llProcess, llComplete;
	private TextView tvNewNo, tvNew, tvExpiredNo, tvExpired, tvProccessNo, tvProccessTarget, tvCompletedNo, tvCompleted;
	/**
	 * Copied from the first profile in getTarget and reused when onActivityResult repeats the
	 * request.
	 */
	String user, staffId, token;
	/**
	 * Request code for the list activity; onActivityResult refreshes the counts only for this
	 * code.
	 */
	public static int keyLoadList = 2;

	public MyTarget() {
		
	} 

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.station_management_action_bar, menu);
		super.onCreateOptionsMenu(menu, inflater);
		// Reuses the station management menu but hides its QR code and settings items on this
		// screen.
		MenuItem item1 = menu.findItem(R.id.qrcode);
		MenuItem item2 = menu.findItem(R.id.settings);
		item1.setVisible(false);
		item2.setVisible(false);
	}	

	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.my_target, container, false);
		cd = new ConnectionDetector(getActivity());//checking internet connectivity
		// Without this call, onCreateOptionsMenu is not invoked for this fragment.
		setHasOptionsMenu(true);
		
		llExpired			= (LinearLayout)rootView.findViewById(R.id.llExpired);
		llComplete			= (LinearLayout)rootView.findViewById(R.id.llComplete);
		llProcess			= (LinearLayout)rootView.findViewById(R.id.llProcess);
		llNew				= (LinearLayout)rootView.findViewById(R.id.llNew);
		tvNew				= (TextView)rootView.findViewById(R.id.tvNew);
		tvNewNo				= (TextView)rootView.findViewById(R.id.tvNewNo);
		tvProccessNo		= (TextView)rootView.findViewById(R.id.tvProccessNo);
		tvProccessTarget	= (TextView)rootView.findViewById(R.id.tvProccessTarget);
		tvExpiredNo			= (TextView)rootView.findViewById(R.id.tvExpiredNo);
		tvExpired			= (TextView)rootView.findViewById(R.id.tvExpired);
		tvCompletedNo		= (TextView)rootView.findViewById(R.id.tvCompletedNo);
		tvCompleted			= (TextView)rootView.findViewById(R.id.tvCompleted);
		llNew.setOnClickListener(this);
		llExpired.setOnClickListener(this);
		llComplete.setOnClickListener(this);
		llProcess.setOnClickListener(this);
		
		// The views are bound before this call, so onPostExecute can write to the TextViews.
		getTarget();		
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// Set action bar title
		getActivity().getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.my_mission)+ "</font>"));
		SharedData.getInstance().position =9;
		SharedData.getInstance().savedBack = true;
	}

	/**
	 * Returns true only when GPS is on and a connection exists. The internet check runs only after
	 * the location check passes, so at most one dialog appears.
	 */
	public boolean checkInternetLocation(){
		boolean check ;
		if(!location_Detection()){
			check = false;
		}else if(!internet_Detection()){
			check = false;
		}else{
			check = true;
		}
		return check;
	}
	/**
	 * Returns the GPS provider state at the moment of the call. When GPS is off, a non-cancelable
	 * dialog offers either the location settings screen or a skip that runs the check again, which
	 * brings the dialog back while GPS stays off. Neither button changes the value already
	 * returned.
	 */
	public boolean location_Detection(){//location detect	
		boolean check = false;
		LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE );
		try{
			// If querying the provider throws, check stays false and the dialog is shown.
			check = manager.isProviderEnabled(LocationManager.GPS_PROVIDER );
		}catch (Exception e){
			e.printStackTrace();
		}	

		if(!check){
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.location_detect_dailog);
			dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			Button btnSetup =(Button) dialog.findViewById(R.id.btn_setup);
			btnSetup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(myIntent);//view settings
				}
			});
			Button btnSkip = (Button) dialog.findViewById(R.id.btn_skip);
			btnSkip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

					location_Detection();
				}
			});
			dialog.show();
		}
		return check;
	}

	/**
	 * Returns true when connected. Otherwise it returns false at once and shows a non-cancelable
	 * dialog. Its setup button re-runs the check, and its skip button calls finishAffinity, which
	 * finishes this activity and those below it with the same affinity.
	 */
	public boolean internet_Detection(){//check internet connection
		boolean check = false;
		try {
			isInternetPresent = cd.isConnectingToInternet();
			if(isInternetPresent){
				check = true;
			}else{
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.internet_detect_dailog);
				dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				Button btnSetup =(Button) dialog.findViewById(R.id.btn_setup);
				btnSetup.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						internet_Detection();
					}
				});
				Button btnSkip = (Button) dialog.findViewById(R.id.btn_skip);
				btnSkip.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						getActivity().finishAffinity();
					}
				});
				dialog.show();
			}
		} catch (Exception e) {
			Log.e("error: ", e.toString());
		}
		return check;
	}

	/**
	 * Loads the stored profile and requests the target counts
	 */
	public void getTarget(){

		ProfileDB prodb=new ProfileDB(getActivity());
		List<Profile> lst=(List<Profile>) prodb.getAllProfileLst();
		// With no stored profile nothing is requested, and the counts keep their layout values.
		if(!lst.isEmpty()){
			// Only the first profile is used, and its staff code is lower-cased before it is sent.
			user	=lst.get(0).getStaffCode().toLowerCase();
			token	=lst.get(0).getToken();
			staffId	=lst.get(0).getStaffId();
			// The first argument "1" selects the count request in doInBackground and also serves
			// as the multiplier for its result code.
			new CallWSAsynTask().execute("1",user,token,staffId);
		}
	}

	/**
	 * Check timeout
	 */
	public void checkTimeout(){ 
		try {
			
		AccountDB		accdb	= new AccountDB(getActivity().getBaseContext());
		String pin 		= accdb.getPin();								
		// A stored pin is decrypted only when it is non-empty. An empty result sends the user to
		// Login instead of Pin.
		String pin_string =	!pin.equals("") ? PassTranformer.decrypt(pin) : pin;
		if(!pin_string.equals("")){
			//pin already set
			Intent intent = new Intent(getActivity(), Pin.class);
			startActivity(intent);
			// The host activity is finished, so pressing back does not return to this screen.
			getActivity().finish();
		}else{
			//no pin, log in again
			Intent intent = new Intent(getActivity(), Login.class);
			startActivity(intent);
			getActivity().finish();
		}
		} catch (Exception e) {
			Log.e("error",e.toString());
		}
	}

	//show message
	public void showMessage(String messenge){
		Toast toast=Toast.makeText(getActivity(), messenge, Toast.LENGTH_SHORT);
		toast.show();
	}
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer>{

		/**
		 * Created once per task instance, and an AsyncTask can execute only once, so every refresh
		 * builds a new CallWSAsynTask.
		 */
		private RequestGatewayStationManagementWS	req	= new RequestGatewayStationManagementWS(act);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is non-cancelable, so the user waits until onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(getActivity() , "" , getResources().getString(R.string.getting_data_progress_title));
			progressDialog.setCancelable(false);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// params[0] is the request type; params[1] to params[3] are user, token and staff id.
			int mType	= Integer.parseInt(params[0]);
			int result	= 0;
			String data	= "";
			switch (mType) {
			case 1:
				try {

					req.addParam("username",params[1]);
					req.addParam("token",params[2]);
					req.addParam("staffIdArea",params[3]);
					// Log text passed to sendRequestWSLog2 along with the request.
					data="username:"+params[1]+"token"+params[2]+"staffIdArea"+params[3];
					int ressult = req.sendRequestWSLog2(getActivity(), "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "countWarningLevel", "MyTarget", "", "submit", data);
					// For type 1 the returned code passes through unchanged, and onPostExecute
					// treats any value above zero as a reply to parse.
					return mType*ressult;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// After an exception the method falls through and returns 1 × 0 = 0, which
				// onPostExecute handles as a failed request.
				break;
			default :
				// An unknown type yields -1 times the type, a negative code that is handled as a
				// failure.
				result = -1;
				break;
			}
			return mType*result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Integer resultCode) {
			try {
				super.onPostExecute(resultCode);
				if(resultCode>0) {
					String errCodeGW	= req.getErrorCodeGW();
					String errCode		= req.getErrorCode();
					String messenge		= req.getMessageCode();
					GetServiceString getMess = new GetServiceString();
					String msg = getMess.getMessage(getActivity(), messenge);

					// Counts are read only when the gateway error code is "0". Any other code
					// shows no message, and the dismiss at the end closes the dialog.
					if(errCodeGW.equals("0")){
						switch (resultCode) {
						case 1:
							ArrayList<CountValueItems> lstCountValueItems	= req.parseXMLToListObject("countValueItems", CountValueItems.class);
							// An empty list is read as an error reply. The invalid-token message
							// triggers checkTimeout; any other message is shown as a toast with
							// the mapped text.
							if(lstCountValueItems.isEmpty()){
								progressDialog.dismiss();
								if(messenge.equals("err.invalid.token")){
									checkTimeout();
								}else{
									showMessage(msg);
								}
							}else{

								// All four counts are reset to zero first, so a state missing from
								// the reply shows 0 instead of an old value.
								tvNewNo.setText("0");
								tvExpiredNo.setText("0");
								tvCompletedNo.setText("0");
								tvProccessNo.setText("0");
								for (int i = 0; i < lstCountValueItems.size(); i++) {
									// Maps the server's level name to a TextView index, and
									// unknown names stay -1 and are ignored. For example, an item
									// with level "Expire" and count "3" sets tvExpiredNo to 3.
									int level=-1;
									String lLevel=lstCountValueItems.get(i).getWarningLevel();
									switch (lLevel) {
									case "New":
											level =0;
										break;
									case "Expire":
											level =1;
										break;
									case "Complete":
											level =2;
										break;
									case "Processing":
											level =3;
										break;
									default:
										break;
									}
									switch(level){
									case 0:
										tvNewNo.setText(lstCountValueItems.get(i).getCount());
										break;
									case 1:
										tvExpiredNo.setText(lstCountValueItems.get(i).getCount());
										break;
									case 2:
										tvCompletedNo.setText(lstCountValueItems.get(i).getCount());
										break;
									case 3:
										tvProccessNo.setText(lstCountValueItems.get(i).getCount());
										break;
									default:
										break;
									}
								}
								progressDialog.dismiss();
							}
							break;
						}
					}
				}
				else{
					progressDialog.dismiss();
					// With a non-positive code, connectivity is checked again to choose between a
					// connection-failed message and a request-denied message.
					isInternetPresent = cd.isConnectingToInternet();
					String message = "";
					if(isInternetPresent == false){
						message = getResources().getString(R.string.internet_connection_failed);
					}else{
						message = getResources().getString(R.string.request_denied_from_server);
					}
					MessageDailog messageDailog = new MessageDailog(getActivity(), message);
					messageDailog.show();
				}
			} catch (Exception e) {
				Log.e("error: ", e.toString());
			}
			// Runs on every path, so the dialog closes even when parsing throws.
			progressDialog.dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		// Each tile opens the list activity with its state name in the levelMytarget extra, but
		// only when internet_Detection reports a connection.
		switch (v.getId()) {
		case R.id.llNew:
			if(internet_Detection()){
			Intent itNew = new Intent(getActivity(), MyTargetShowListActivity.class);
			itNew.putExtra("levelMytarget", "NEW");
			startActivityForResult(itNew, keyLoadList);
			}
			break;
		case R.id.llProcess:
			if(internet_Detection()){
			Intent itProceess = new Intent(getActivity(), MyTargetShowListActivity.class);
			itProceess.putExtra("levelMytarget", "PROCESSING");
			startActivityForResult(itProceess, keyLoadList);
			}
			break;
		case R.id.llExpired:
			if(internet_Detection()){
			Intent itExpired = new Intent(getActivity(), MyTargetShowListActivity.class);
			itExpired.putExtra("levelMytarget", "EXPIRED");
			startActivityForResult(itExpired, keyLoadList);
			}
			break;
		case R.id.llComplete:
			if(internet_Detection()){
			Intent itComplete = new Intent(getActivity(), MyTargetShowListActivity.class);
			itComplete.putExtra("levelMytarget", "COMPLETE");
			startActivityForResult(itComplete, keyLoadList);
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from the list screen refreshes the counts with the credentials saved by
		// getTarget; other results leave them as they are.
		if (requestCode == keyLoadList){
			if(resultCode == Activity.RESULT_OK){
				new CallWSAsynTask().execute("1",user,token,staffId);
			}  
		}
	}
}
