/*
 * Loads one image by id from a gateway web service and shows it full screen, with a button that
 * closes the activity. getImage takes the credentials from the first stored profile and starts
 * CallWSAsynTask with service code 1. The task's integer result decides the outcome in
 * onPostExecute: a positive result decodes the Base64 image data into the ImageView, and any other
 * result leads to a connectivity or server-denial message. Error texts are also logged in English
 * by briefly switching the resource locale. An invalid token sends the user to the Pin or Login
 * screen. The location and internet check dialogs share isOnDailog so that only one dialog is
 * shown at a time.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.GetImageViewResponse;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.Locale;

public class ViewImage extends Activity {
	private ImageView imageView;
	private Button btn_done;
	private ProgressDialog progressDialog;
	private String progressTitle = "";
	/**
	 * Passed to the request helper's constructor each time a CallWSAsynTask is created.
	 */
	public static Activity act;
	
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Set when a check dialog is shown and cleared by its buttons, so repeated checks do not stack
	 * dialogs.
	 */
	boolean isOnDailog = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_image);
        
        cd = new ConnectionDetector(getApplicationContext());
        imageView = (ImageView) findViewById(R.id.imageView);
        
        btn_done = (Button) findViewById(R.id.btn_done);
        btn_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
        
        Intent intent = getIntent();
        if(intent != null){
        	String imageId = intent.getStringExtra("imageId");
            
            // Without an imageId extra no request is made and the view stays empty.
            if(imageId != null){
            	getImage(imageId);
            }

        }
        
        
    }
	
	/**
	 * Uses only the first stored profile and lowercases its staff code. The leading "1" is the
	 * service code that selects the branch in doInBackground. With no profile nothing happens and
	 * no progress dialog appears.
	 */
	public void getImage(String imgId){
		ProfileDB db = new ProfileDB(getApplicationContext());
		if(!db.getAllProfileLst().isEmpty()){
			String username = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
			String token = db.getAllProfileLst().get(0).getToken();
			
			progressTitle = getString(R.string.loading);
			
			new CallWSAsynTask().execute("1", username, token, imgId);
		}
	}
	
	public void showMessage(String message){
    	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
	
	public boolean checkInternetLocation(){
    	boolean returnValue = false;
    	
    	// Because && short-circuits, the internet check runs only after the location check passes,
    	// so at most one dialog appears per call.
    	if(location_Detection() && internet_Detection()){
    		returnValue = true;
    	}else{
    		returnValue =  false;
    	}
    	
    	return returnValue;
    }
	
	/**
	 * Returns true only when the GPS provider is enabled. If isProviderEnabled throws, the flag
	 * stays false and the dialog is shown.
	 */
	public boolean location_Detection(){
        boolean isGPSEnabled = false;
       
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try{  
	        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);	      
        }catch (Exception e) {	
			e.printStackTrace();
		}
 
        if (!isGPSEnabled) {
        	final Dialog dialog = new Dialog(ViewImage.this); 
        	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);  
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	isOnDailog = false;
                	dialog.dismiss();
                	// Opens the system location settings; the setting is not checked again on
                	// return.
                	Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
    
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	isOnDailog = false;
                	dialog.dismiss();
                	// Runs the check again after isOnDailog was cleared, so if GPS is still off a
                	// fresh dialog appears.
                	location_Detection();
                }
            });
            
            if(!isOnDailog){
            	dialog.show();
            	isOnDailog = true;
            }
            
            return false;
        }else{
        	return true;
        }
    }
	
	public boolean internet_Detection(){
		try{
			// Any exception here is logged and the method returns false without showing a dialog.
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				return true;
			}else{
				final Dialog dialog = new Dialog(ViewImage.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.internet_detect_dailog);
				dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
				Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
				btn_setup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isOnDailog = false;
						dialog.dismiss();
						// Re-checks right away and returns silently if the connection is back.
						internet_Detection();
					}
				});
		
				Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
				btn_skip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isOnDailog = false;
						// Closes this activity and the activities below it that share its
						// affinity.
						ViewImage.this.finishAffinity();
					}
				});
		
				if (!isOnDailog) {
					dialog.show();
					isOnDailog = true;
				}
				
				return false;
			}
		}catch (Exception e) {
			Log.e("error: ", e.toString());
		}
		
		return false;
	}
	
	/**
	 * A stored PIN is decrypted only when non-empty. A non-empty result leads to the Pin screen,
	 * otherwise to Login, and this activity finishes either way. If reading or decrypting fails,
	 * the error is logged and the activity stays open.
	 */
	public void checkTimeout(){
    	try {
			AccountDB accountDB = new AccountDB(getApplicationContext());
			String pinPass = accountDB.getPin();
			if(!pinPass.equals("")){
				pinPass = PassTranformer.decrypt(pinPass);
			}
			
			if(!pinPass.equals("")){
				Intent intent = new Intent(ViewImage.this, Pin.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(ViewImage.this, Login.class);
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			Log.e("error: ", e.toString());
			SaveBugLog bugLog = new SaveBugLog();
			bugLog.logBugByException(ViewImage.this, "ViewImage", "checkTimeout", e.toString());
		}
    }
	
	/**
	 * Results are coded as follows: positive means the request returned and its response should be
	 * parsed; 0 means an exception occurred; a negative value means the service code was unknown.
	 * onPostExecute switches on this value.
	 */
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
    	private RequestGatewayStationManagementWS req =  new RequestGatewayStationManagementWS(act);
    
		@Override
		protected Integer doInBackground(String... params) {
			int serviceCode = Integer.parseInt(params[0]);
			
			switch(serviceCode){
				case 1:{
					try{
						req.addParam("username", params[1]);
						req.addParam("token", params[2]);
						req.addParam("imgId", params[3]);
						
						// The log text records the username and image id but not the token.
						String logContent = "username:" + params[1]+","
								+ "imgId:" + params[3];
						
						// With service code 1 the product equals the request's own return value,
						// so its sign passes straight to onPostExecute. For example, a return of 1
						// leads to case 1, while 0 or a negative value leads to the failure
						// branch.
						return serviceCode*req.sendRequestWSLog1(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", 
								"getImageView", "ViewImage", 
								params[2], "getImage", logContent);
					}catch (Exception e) {
						e.printStackTrace();
						SaveBugLog bugLog = new SaveBugLog();
						bugLog.logBugByException(ViewImage.this, "ViewImage", "doInBackground", e.toString());
					}
					break;
				}
				default:
					// An unknown code is negated, so 2 becomes -2 and ends in the failure branch.
					return serviceCode * -1;
			}
			
			return 0;
		}
		
		@Override
		protected void onPreExecute() {
	        super.onPreExecute();
	        // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
	        progressDialog = ProgressDialog.show(ViewImage.this, "", progressTitle);
	        progressDialog.setCancelable(false);
	    }
		
		@Override
		protected void onPostExecute(Integer result) {
	        super.onPostExecute(result);
	        progressDialog.dismiss();
	        try{
				if(result > 0) {
					String errorWS = req.getErrorCodeGW();
					String errorWSCode = req.getErrorCode();
					String errorCode = req.getMessageCode();
					
					GetServiceString gss = new GetServiceString();
					// The localized message is looked up before branching but is used only in the
					// error path.
					String message = gss.getMessage(getApplicationContext(), errorCode);
					
					switch(result){
						/*get image*/
						case 1:{
							// Both the gateway error code and the inner error code must be "0" to
							// count as success.
							if(errorWS.equals("0") && errorWSCode.equals("0")) {
								// Only the first "return" element is used. An empty list shows
								// nothing and gives no message.
								ArrayList ds = req.parseXMLToListObject("return", GetImageViewResponse.class);
								if(!ds.isEmpty()){
									String imageBytes = ((GetImageViewResponse) ds.get(0)).getDataEnc();
									
									if(imageBytes != null && !imageBytes.equals("")) {
										// If the decoded bytes are not an image, decodeByteArray
										// returns null and setImageBitmap(null) leaves the view
										// blank.
										byte[] byteImg = Base64.decode(imageBytes, Base64.DEFAULT);
									    Bitmap bmp = BitmapFactory.decodeByteArray(byteImg, 0, byteImg.length);
									    imageView.setImageBitmap(bmp);
									} else {
										new MessageDailog(ViewImage.this, getString(R.string.no_image_display)).show();
										
										//Write log (save only string in English)
										Resources resources = getResources();
										Configuration configuration = resources.getConfiguration();  
										Locale backupLocale = configuration.locale;
										configuration.locale = new Locale("en");
										resources.updateConfiguration(configuration, null);
										String forSaveLog = resources.getString(R.string.no_image_display);
										configuration.locale = backupLocale;
										resources.updateConfiguration(configuration, null );
										
										SaveBugLog bugLog = new SaveBugLog();
									    bugLog.logBugByException(ViewImage.this, "ViewImage", "onPostExecute", forSaveLog);
									}
									
								}
							
								progressDialog.dismiss();
							} else {
								progressDialog.dismiss();
								// An expired token leads to re-authentication through checkTimeout
								// instead of showing a message.
								if(errorCode.equals("err.invalid.token")){	
									checkTimeout();
								} else {
									showMessage(message);
								}
							}
							
							break;
						}
					}
					
				} else {
					progressDialog.dismiss();
					
					// Connectivity is checked again to decide whether the failure counts as a lost
					// connection or as a server denial.
					isInternetPresent = cd.isConnectingToInternet();
					
					String forSaveLog = null;
					String forShowMessage = null;
					
					Resources resources = getResources();
					Configuration configuration = resources.getConfiguration();  
					Locale backupLocale = configuration.locale;
					configuration.locale = new Locale("en");
					resources.updateConfiguration(configuration, null);
					
					if(!isInternetPresent){
						forShowMessage = getResources().getString(R.string.internet_connection_failed);
						forSaveLog = resources.getString(R.string.internet_connection_failed);
						
						// The saved locale is restored in each branch before logging, so later
						// lookups use the user's language again.
						configuration.locale = backupLocale;
						resources.updateConfiguration(configuration, null );
						
						SaveBugLog bugLog = new SaveBugLog();
						// A lost connection is logged with logBugByPhone, and a server denial with
						// logBugByException.
						bugLog.logBugByPhone(ViewImage.this, "ViewImage", "onPostExecute", forSaveLog);
					}else{
						forShowMessage = getResources().getString(R.string.request_denied_from_server);
						forSaveLog = resources.getString(R.string.request_denied_from_server);
						
						configuration.locale = backupLocale;
						resources.updateConfiguration(configuration, null );
						
						SaveBugLog bugLog = new SaveBugLog();
						bugLog.logBugByException(ViewImage.this, "ViewImage", "onPostExecute", forSaveLog);
					}
					
					MessageDailog messageDailog = new MessageDailog(ViewImage.this, forShowMessage);
					messageDailog.show();
				}
	        }catch (Exception e) {
	        	SaveBugLog bugLog = new SaveBugLog();
				bugLog.logBugByException(ViewImage.this, "ViewImage", "onPostExecute", e.toString());
			}	
	    }
    }
}
