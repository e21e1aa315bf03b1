/*
 * An activity with two tabs, a map and a list, that swaps the matching fragment into
 * frame_container. tabPosition links onCreate, the tab click handler and onSaveInstanceState. A
 * fresh start commits the map fragment; a restart only restores the saved tab number. It also
 * provides GPS and connectivity checks that open blocking dialogs, which share the isOnDailog
 * flag. Leaving through back or a menu item sets savedBack in SharedData.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.common.SharedData;

/**
 * The LocationListener callbacks below have empty bodies, so any location update that reaches this
 * activity has no effect.
 */
public class ViewOnMapManagement extends Activity implements LocationListener, OnClickListener {
	
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Set to true when a detection dialog is shown and back to false when any dialog button is
	 * pressed, so a second check does not stack another dialog on top of an open one.
	 */
	boolean isOnDailog = false;
	
	//tab linear
	private LinearLayout linear_tab_lists, linear_tab_maps;
	//tab image
	private ImageView tab_image_maps, tab_image_lists;
	//tab textView
	private TextView tab_textView_maps, tab_textView_lists;
	
	/**
	 * Stays 0 until onCreate runs. After that, 1 means the map tab and 2 means the list tab, and
	 * the tab clicks only act while it is above 0.
	 */
	private int tabPosition = 0;
	
	@Override
	public void onLocationChanged( Location location ) {
	
	}
	
	@Override
	public void onProviderDisabled( String provider ) {
	
	}
	@Override
	public void onProviderEnabled( String provider ) {
	
	}
	@Override
	public void onStatusChanged( String provider, int status, Bundle extras ) {
	
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.view_on_map_management );
		
		cd = new ConnectionDetector( getApplicationContext() );
				
		//Action Bar
		getActionBar().setIcon( R.drawable.sub_icon );
		getActionBar().setDisplayHomeAsUpEnabled( true );
		getActionBar().setHomeButtonEnabled( true );
		getActionBar().setDisplayShowTitleEnabled( true );
		getActionBar().setBackgroundDrawable( new ColorDrawable( Color.rgb( 23 , 146 , 134 ) ) );
		
	    //tabs listener
	    linear_tab_maps = (LinearLayout) findViewById( R.id.linear_tab_maps );
	    linear_tab_maps.setOnClickListener( this );
	    linear_tab_lists = (LinearLayout) findViewById( R.id.linear_tab_lists );
	    linear_tab_lists.setOnClickListener( this );
	    
		//tabs image
	    tab_image_maps = (ImageView) findViewById( R.id.tab_image_maps );
	    tab_textView_maps = (TextView) findViewById( R.id.tab_textView_maps );
	    tab_image_lists = (ImageView) findViewById( R.id.tab_image_lists );
	    tab_textView_lists = (TextView) findViewById( R.id.tab_textView_lists );
	    
		// display the map tab by default
 		if ( savedInstanceState == null ) {
 			tabPosition = 1;
 			displayView( tabPosition );
 		} else {
 			tabPosition = savedInstanceState.getInt( "tabPosition", 1 );
 		}
	}
	
	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		// Stored under the same key that onCreate reads, so the selected tab survives recreation.
		outState.putInt( "tabPosition", tabPosition );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Action Bar
		getActionBar().setTitle( Html.fromHtml( "<font color='#ffffff'>" + getResources().getString( R.string.view_image_on_map_title )+ "</font>" ) );
	}
	
	/*
	 * display fragment view
	 */
	private void displayView(int position) {
		// update the main content by replacing fragments
		Fragment fragment = null;
		// Position 1 builds ViewImageOnMap and 2 builds ImageLists. Any other value leaves
		// fragment null, which logs an error and commits nothing.
		switch ( position ) {
		
			case 1: //show google map
				fragment = new ViewImageOnMap();
				break;
			case 2: //show lists
				fragment = new ImageLists();
				break;
			default:
				break;
		}

		if ( fragment != null ) {
			FragmentManager fragmentManager = getFragmentManager();
			// replace removes whatever fragment currently fills frame_container. The transaction
			// is not added to the back stack, so back leaves the activity rather than the previous
			// tab.
			fragmentManager.beginTransaction().replace( R.id.frame_container, fragment ).commit();

		} else {
			// error in creating fragment
			Log.e( "MainActivity", "Error in creating fragment" );
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.member_management_action_bar, menu );
		
		return super.onCreateOptionsMenu( menu );
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Every item except add goes through onBackPressed, including the home/up button enabled
		// in onCreate. add does nothing here.
		switch ( item.getItemId() ) {
			case R.id.add:
				break;
			default:

				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected( item );
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();   
        // Set after the superclass handles back, which closes this activity because no fragment
        // transactions are on the back stack.
        SharedData.getInstance().savedBack = true;
    }
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	 public boolean checkInternetLocation() {
		 // Short-circuits: while GPS is off, the internet check never runs and only the location
		 // dialog appears.
		 return location_Detection() && internet_Detection();
	 }
	
	public boolean location_Detection() {
		LocationManager statusCheck = (LocationManager) this.getSystemService( LOCATION_SERVICE );
		boolean isGPSEnabled = false;
		try {
			// If the provider query throws, the exception is printed and GPS counts as disabled.
			isGPSEnabled = statusCheck.isProviderEnabled( LocationManager.GPS_PROVIDER );
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if ( !isGPSEnabled ) {
			
			// The dialog cannot be cancelled, so the user must choose setup or skip.
			final Dialog dialog = new Dialog( this );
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
					// Opens the system location settings. No recheck happens here, so the result
					// is only seen on a later call.
					Intent intent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS  );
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
					// Skip reruns the check, so if GPS is still off a fresh dialog appears and
					// skipping loops until GPS is enabled.
					location_Detection();
				}
			} );
			
			if( !isOnDailog ) {
				dialog.show();
				isOnDailog = true;
			}
			
			// Returns false at once while the dialog is still open; the user's later choice never
			// reaches this caller.
			return false;
		} else {
			return true;
		}
	}
	
	@SuppressWarnings("deprecation")
	public boolean internet_Detection () {
		// Stays false unless connectivity is confirmed. An exception is logged and also yields
		// false.
		boolean result = false;
		try {
			// get Internet status
			isInternetPresent = cd.isConnectingToInternet();
			if( isInternetPresent ) {
				result = true;
			} else {
				
				final Dialog dialog = new Dialog( this );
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
						// Retry dismisses the dialog and checks again, showing a new dialog if
						// still offline.
						internet_Detection();
					}
				} );

				// cancel for skipped set up
				Button cancelButton = (Button) dialog.findViewById( R.id.btn_skip );
				cancelButton.setOnClickListener( new OnClickListener() {

					@Override
					public void onClick( View v ) {
						isOnDailog = false;
						// Skip closes this activity and every activity below it in the task with
						// the same affinity.
						finishAffinity();
					}
				} );
				
				if( !isOnDailog ) {
					dialog.show();
					isOnDailog = true;
				}
				
				return false;
			}
		} catch ( Exception ex ) {
			Log.e( "error: ", ex.toString() );
		}
		return result;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick( View v ) {
		
		int step;
		
		switch ( v.getId() ) {
			case R.id.linear_tab_maps:
			{
				// Step 1 is the map tab. Nothing changes when that tab is already selected or
				// before onCreate has set tabPosition.
				step = Integer.parseInt( "1" );
				
				if ( tabPosition > 0 && tabPosition != step ) {
					tabPosition = step;
					displayView( tabPosition );
					
					// The selected tab gets the selected background, a white icon and white text;
					// the other tab gets the unselected colour, its normal icon and black text.
					linear_tab_maps.setBackgroundDrawable( getResources().getDrawable(R.drawable.tab_selected) );
					linear_tab_lists.setBackgroundColor( getResources().getColor( R.color.tab_unselected ) );
					
					tab_image_maps.setImageDrawable( getResources().getDrawable( R.drawable.map_icon_tap_white ) );
					tab_textView_maps.setTextColor( Color.WHITE );
					
					tab_image_lists.setImageDrawable( getResources().getDrawable( R.drawable.list_icon ) );
					tab_textView_lists.setTextColor( Color.BLACK );
				}
			} 
				break;
				
			case R.id.linear_tab_lists:
			{
				// Step 2 is the list tab, handled the same way with the styles reversed.
				step = Integer.parseInt( "2" );
				if ( tabPosition > 0 && tabPosition != step ) {
					tabPosition = step;
					displayView( tabPosition );
					
					linear_tab_lists.setBackgroundDrawable( getResources().getDrawable(R.drawable.tab_selected) );
					linear_tab_maps.setBackgroundColor( getResources().getColor( R.color.tab_unselected ) );
					
					tab_image_lists.setImageDrawable( getResources().getDrawable( R.drawable.list_icon_white ) );
					tab_textView_lists.setTextColor( Color.WHITE );
					
					tab_image_maps.setImageDrawable( getResources().getDrawable( R.drawable.map_icon_tap ) );
					tab_textView_maps.setTextColor( Color.BLACK );
				}
			} 
				break;
				
			default:
				break;
		}
	}
}
