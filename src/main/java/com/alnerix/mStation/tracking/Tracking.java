/*
 * Fragment for the tracking screen, with four rows that each open a further screen once GPS and an
 * internet connection are confirmed. Each button passes its click to its row, so the row cases of
 * onClick hold all the logic. The two check rows first verify the device SIM with a gateway web
 * service through CallWSAsynTask. That task shows a progress dialog, then opens ConnectedStaton or
 * HowStation when the gateway answers with result code "0". On each resume the fragment records
 * its menu position in SharedData, rechecks connectivity and shows the staff and route rows for
 * matching user roles. The isOnDailog flag, shared by both connectivity dialogs, keeps a second
 * dialog from opening while one is up.
 */
package com.alnerix.mStation.tracking;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Checkcell;
import com.alnerix.mStation.activities.HomeFragment;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.subActivities.ConnectedStaton;
import com.alnerix.mStation.subActivities.HowStation;
import com.alnerix.mStation.tracking.routeTracking.RouteTracking;
import com.alnerix.mStation.tracking.staffPosition.StaffPosition;
import com.alnerix.mStation.ws.GeneralWsOutput;
import com.alnerix.mStation.wsrequest.RequestGatewayWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

public class Tracking extends Fragment implements OnClickListener{
	
	/**
	 * Static Activity reference that CallWSAsynTask hands to its gateway request; it starts as
	 * null.
	 */
	public static Activity act = null;
	
	private ProgressDialog progressDialog;
	
	private LinearLayout linear_check_get, linear_check_how, linear_staff_position, linear_route_tracking;
	private Button btn_check_get, btn_check_how, btn_staff_position, btn_route_tracking;
	
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Set when a connectivity dialog is shown and cleared by that dialog's buttons, so repeated
	 * checks (for example, onResume followed by a row click) do not stack dialogs.
	 */
	boolean isOnDailog = false;
	
	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
		inflater.inflate( R.menu.station_management_action_bar , menu );
		super.onCreateOptionsMenu( menu, inflater );
		
        // Hide qrcode button 
		MenuItem mnu = menu.findItem( R.id.qrcode ); 
		mnu.setVisible( false ); 
		// The settings item is reused as the entry to the check-cell dashboard, which
		// onOptionsItemSelected opens.
		menu.findItem( R.id.settings ).setTitle( R.string.check_cell_title );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// the check-cell dashboard (Checkcell) holds the check-cell screens these rows do not open
		if( item.getItemId() == R.id.settings ) {
			// Replacing the content of frame_container swaps this fragment out instead of stacking
			// a new screen; no back-stack entry is added.
			getFragmentManager().beginTransaction().replace( R.id.frame_container, new Checkcell() ).commit();
		}
		return super.onOptionsItemSelected( item );
	}

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    	
    	// Inflate the tracking file to view
        View inflateView = inflater.inflate( R.layout.tracking, container, false );
        
      //internet detection
        cd = new ConnectionDetector( getActivity() );

        // display icons in the action bar
        setHasOptionsMenu( true ); 
        
        // casting Layout Linear
        linear_check_get = (LinearLayout) inflateView.findViewById( R.id.linear_check_get );
        btn_check_get = (Button) inflateView.findViewById( R.id.btn_check_get );
        
        linear_check_how = (LinearLayout) inflateView.findViewById( R.id.linear_check_how );
        btn_check_how = (Button) inflateView.findViewById( R.id.btn_check_how );
        
        linear_staff_position = (LinearLayout) inflateView.findViewById( R.id.linear_staff_position );
        btn_staff_position = (Button) inflateView.findViewById( R.id.btn_staff_position );
        
        linear_route_tracking = (LinearLayout) inflateView.findViewById( R.id.linear_route_tracking );
        btn_route_tracking = (Button) inflateView.findViewById( R.id.btn_route_tracking );
        
        // listener
        linear_check_get.setOnClickListener( this );
        btn_check_get.setOnClickListener( this );
		
		linear_check_how.setOnClickListener( this );
		btn_check_how.setOnClickListener( this );
		
		linear_staff_position.setOnClickListener( this );
		btn_staff_position.setOnClickListener( this );
		
		linear_route_tracking.setOnClickListener( this );
		btn_route_tracking.setOnClickListener( this );
        
        return inflateView;
    }
    
    @Override
	public void onClick( View v ) {
		// Rows and their buttons share this one listener, and the view id picks the action.
		switch ( v.getId() ) {
		
			// buttons forward the click to their row
			case R.id.btn_check_get:
				// performClick sends the button tap through the row case below, so the
				// connectivity check and navigation live in one place per row.
				linear_check_get.performClick();
				break;
				
			case R.id.btn_check_how:
				linear_check_how.performClick();
				break;
				
			case R.id.btn_route_tracking:
				linear_route_tracking.performClick();
				break;
				
			case R.id.btn_staff_position:
				linear_staff_position.performClick();
				break;
				
			case R.id.linear_check_get:
				if( checkInternetLocation() )
				{
					// "1" travels through the async task as its className and selects
					// ConnectedStaton once the gateway grants permission.
					checkCellPermission( "1" );
				}
				break;
				
			case R.id.linear_check_how:
				if( checkInternetLocation() )
				{
					// "2" selects HowStation in CallWSAsynTask.onPostExecute.
					checkCellPermission( "2" );
				}
				break;
				
			case R.id.linear_staff_position:
				if( checkInternetLocation() )
				{
					getActivity().startActivity( new Intent ( getActivity(), StaffPosition.class ) );
				}
				break;
				
			case R.id.linear_route_tracking:
				if( checkInternetLocation() )
				{
					getActivity().startActivity( new Intent ( getActivity(), RouteTracking.class ) );
				}
				break;
				
			default:
				break;
		}
	}
    
    @Override
    public void onResume(){
    	
    	// Records this screen as menu position 6 in the shared state, and savedBack marks that a
    	// back target was saved.
    	SharedData.getInstance().position = 6;
    	SharedData.getInstance().savedBack = true;
    	
    	getActivity().getActionBar().setTitle( Html.fromHtml( "<font color='#ffffff'>" + getResources().getString( R.string.tracking ) + "</font>" ) );
    	// The result is ignored here; the call is made only so a missing GPS or connection dialog
    	// appears as soon as the screen is shown.
    	checkInternetLocation();
    	checkUserRole();
    	super.onResume();
    }
    
    public void checkUserRole() {
    	
    	List<String> listUserRole = SharedData.getInstance().lstUserRole;
    	String permission;
    	// Rows are only made visible here, never hidden, so a row with no matching role keeps
    	// whatever visibility the layout gives it; duplicate roles just set VISIBLE again.
    	if( !listUserRole.isEmpty() ) { 
    		for( int rowNumber = 0; rowNumber < listUserRole.size(); rowNumber++ ) {
    			permission =  listUserRole.get( rowNumber ) ;
        		if( permission.equals( "DHKD_STAFF_POSITION" ) ) {
        			linear_staff_position.setVisibility(View.VISIBLE);
        		} else if( permission.equals( "DHKD_ROUTE_TRACKING" ) ) {
        			linear_route_tracking.setVisibility(View.VISIBLE);
        		}
        	}
    	}
    }
    
    /**
     * classType is passed through unchanged to the async task, which uses it to choose the screen
     * to open.
     */
    public void checkCellPermission( String classType )	{
    	try {
    		// get SIM serial number and encrypt on client
    		String simNumber = ( ( TelephonyManager ) getActivity().getSystemService( Context.TELEPHONY_SERVICE ) ).getSimSerialNumber();
    		// The last character of the serial is dropped before encryption; a 20-character serial
    		// sends its first 19. If the serial is null or empty, substring throws and the catch
    		// below handles it.
    		String cellNumber = PassTranformer.encrypt( simNumber.substring( 0, simNumber.length()-1 ) );
    		
            // check the SIM with the gateway
            CallWSAsynTask webserTask = new CallWSAsynTask();
            // Arguments by index are: function code "1" (the login check), two fixed username and
            // password values, the encrypted serial, and the class type read back as className.
            webserTask.execute( "1" , "5615d525ed788ef7bbcb238178515eee", "5991d2f861590bcc0b50c8591b6ebfac", cellNumber, classType );
            
    	} catch ( Exception ex ) {
    		showMessage( getResources().getString( R.string.access_local_sim_card_error ) );
    		Log.e( "error: ", ex.toString() );
    		
    		// Any failure while reading or encrypting the SIM serial sends the user back to the
    		// home fragment, and position 1 is restored to match.
    		HomeFragment home = new HomeFragment();
    		getFragmentManager().beginTransaction().replace( R.id.frame_container, home ).commit();
    		SharedData.getInstance().position = 1;	// home menu position
    	}
    }
    
    public void showMessage( String message ) {
		Toast.makeText( getActivity(), message, Toast.LENGTH_SHORT ).show();
	}
    
    /*
     * Web Service class
     */
    private class CallWSAsynTask extends AsyncTask <String, Byte, Integer > {

		/**
		 * Built once per task instance; onPostExecute parses the response from this same object,
		 * so each check needs a new task.
		 */
		private RequestGatewayWS req = new RequestGatewayWS( act );
		String className = "";
		
		@Override
		protected Integer doInBackground( String... arg0 ) {

			int result = 0;
			// Case 1 is the only function handled. Any other code returns its negated value, such
			// as "3" giving -3, which onPostExecute reports as a failed request.
			int funcType = Integer.parseInt( arg0[0] );
			className = arg0[4];
			try {
				
				switch( funcType ) {
				case 1:

					// add param info
					req.addParam( "username", arg0[1] );
					req.addParam( "password", arg0[2] );
					req.addParam( "serial", arg0[3] );
					req.addParam( "type", "SMS" );

					// request send data 
					result = 1 * req.sendRequestWS( "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "spStationWsGetLogin" );
					break;

				default :
					result = -1 * funcType;
				}
			} catch ( Exception e ) {
				e.printStackTrace();
			}

			return result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show( getActivity(), "", getResources().getString( R.string.authenticating ) );
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			progressDialog.setCancelable( false );
		}
		
		@Override
		protected void onPostExecute( Integer result ) {
			super.onPostExecute( result );
			// The dialog is dismissed before the activity check so it closes even when the screen
			// is gone.
			progressDialog.dismiss();
			if( getActivity() == null ) { // the screen was left or turned meanwhile
				return;
			}

			// check result from server
			if( result.intValue() > 0 ) { // request success

				// parse data
				if( result == 1 ) { // get login success
					ArrayList<GeneralWsOutput> generalWsList = req.parseXMLToListObject( "spStationWsGetLoginResponse", GeneralWsOutput.class );
					String errorCodeGW = req.getResultMessage();
					
					// check item info of list
					if( !generalWsList.isEmpty() ){
						
						// check cell permission
						if ( generalWsList.get( 0 ).getResultCode().equalsIgnoreCase( "0" ) ) {
							
							// open the requested screen
							if( className.equals( "1" ) ) 
							{
								Intent intent = new Intent( getActivity(), ConnectedStaton.class );
								getActivity().startActivity( intent );
							} 
							else if( className.equals( "2" ) )
							{
								Intent intent = new Intent( getActivity(), HowStation.class );
								getActivity().startActivity( intent );
							}
						} else {
							showMessage( getResources().getString( R.string.error_check_cell_function ) );
						}
					} else {
						// fetch the gateway error code when no message was returned
						if( errorCodeGW == null || errorCodeGW.isEmpty() ) {
							req.getErrorCodeGW();
						}
						
						showMessage( getResources().getString( R.string.error_check_cell_function ) );
					}
				}
			} else {
				showMessage( getResources().getString( R.string.request_failed ) );
			}
		}
	}
    
    public boolean checkInternetLocation() {
		// The && stops early, so the internet check and its dialog run only once GPS is on.
		return location_Detection() && internet_Detection();
	}
	
	public boolean location_Detection() {
		LocationManager statusCheck = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
		boolean isGPSEnabled = false;
		try {
			// A thrown exception leaves isGPSEnabled false, which is treated the same as GPS being
			// off.
			isGPSEnabled = statusCheck.isProviderEnabled( LocationManager.GPS_PROVIDER );
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (!isGPSEnabled) {
			
			final Dialog dialog = new Dialog( getActivity() );
			dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
			dialog.setCancelable( false );
			dialog.setContentView( R.layout.location_detect_dailog );
			dialog.getWindow().setLayout( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
			
			// ok for setup
			Button dialogButton = (Button) dialog.findViewById( R.id.btn_setup );
			dialogButton.setOnClickListener( new OnClickListener() {
				
				@Override
				public void onClick( View v ) {
					isOnDailog = false;
					dialog.dismiss();
					Intent intent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS  );
					// Opens the system location settings; this method has already returned false,
					// so the user must tap the row again after enabling GPS.
					startActivity(intent);
				}
			} );

			// cancel for skipped set up
			Button cancelButton = (Button) dialog.findViewById( R.id.btn_skip );
			cancelButton.setOnClickListener( new OnClickListener() {

				@Override
				public void onClick( View v ) {
					isOnDailog = false;
					dialog.dismiss();
					// Skipping re-runs the check, so while GPS stays off the dialog reappears and
					// the user cannot dismiss it for good.
					location_Detection();
				}
			} );
			
			if( !isOnDailog ) {
				dialog.show();
				isOnDailog = true;
			}
			
			// False is returned as soon as the dialog is built, without waiting for the user's
			// choice.
			return false;
		} else {
			return true;
		}
	}
	
	@SuppressWarnings("deprecation")
	public boolean internet_Detection () {
		try {
			// get Internet status
			isInternetPresent = cd.isConnectingToInternet();
			if ( isInternetPresent ) {
				return true;
			} else {
				
				final Dialog dialog = new Dialog( getActivity() );
				dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
				dialog.setCancelable( false );
				dialog.setContentView( R.layout.internet_detect_dailog );
				dialog.getWindow().setLayout( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
				
				// ok for setup
				Button dialogButton = (Button) dialog.findViewById( R.id.btn_setup );
				dialogButton.setOnClickListener( new OnClickListener() {
					
					@Override
					public void onClick( View v ) {
						isOnDailog = false;
						dialog.dismiss();
						// The setup button only re-runs the check and does not open settings; if
						// there is still no connection, a fresh dialog is shown.
						internet_Detection();
					}
				} );

				// cancel for skipped set up
				Button cancelButton = (Button) dialog.findViewById( R.id.btn_skip );
				cancelButton.setOnClickListener( new OnClickListener() {

					@Override
					public void onClick( View v ) {
						isOnDailog = false;
						// Skipping closes this activity and the others below it in the same task,
						// leaving the app.
						getActivity().finishAffinity();
					}
				} );
				
				if( !isOnDailog ) {
					dialog.show();
					isOnDailog = true;
				}
				
			}
		} catch ( Exception ex ) {
			Log.e( "error: ", ex.toString() );
		}
		// Reached both when there is no connection and when an exception is logged, so both cases
		// block navigation.
		return false;
	}
}
