/*
 * Hosts two tabs, maps and lists, that swap a MemberMaps or MemberLists fragment into
 * frame_container, and offers GPS and internet checks that raise blocking dialogs. onCreate wires
 * the tab views and shows the maps fragment on a fresh start; onClick swaps the fragment and
 * restyles both tabs, with tabPosition recording the current tab across recreation.
 * location_Detection and internet_Detection share the isOnDailog flag, so while either dialog is
 * up neither shows another. Leaving through back or the action bar sets savedBack on the
 * SharedData singleton.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.common.SharedData;

public class MemberManagement extends Activity implements LocationListener, View.OnClickListener{
	
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	
	// true while a location or internet dialog is showing
	boolean isOnDailog = false;
	
	// Tab views
	private LinearLayout linear_tab_lists;
	private LinearLayout linear_tab_maps;
	
	private ImageView tab_image_lists;
	private ImageView tab_image_maps;
	
	private TextView tab_textView_lists;
	private TextView tab_textView_maps;
	
	private View tab_view_lists;
	private View tab_view_maps;
	
	/**
	 * 1 means maps and 2 means lists; it stays 0 until onCreate sets it, and onClick ignores taps
	 * while it is 0 or already equals the tapped tab.
	 */
	private int tabPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_management);
		cd = new ConnectionDetector(getApplicationContext());
		
		//Action Bar
		getActionBar().setIcon(R.drawable.sub_icon);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
		
		/**Touch and Change Color*/
		linear_tab_maps = (LinearLayout)findViewById(R.id.linear_tab_maps);
		linear_tab_maps.setOnClickListener(this);
		linear_tab_lists = (LinearLayout)findViewById(R.id.linear_tab_lists);
		linear_tab_lists.setOnClickListener(this);
		
		tab_image_maps = (ImageView)findViewById(R.id.tab_image_maps);
		tab_textView_maps = (TextView)findViewById(R.id.tab_textView_maps);
		tab_view_maps = (View)findViewById(R.id.tab_view_maps);
		tab_image_lists = (ImageView)findViewById(R.id.tab_image_lists);
		tab_textView_lists = (TextView)findViewById(R.id.tab_textView_lists);
		tab_view_lists = (View)findViewById(R.id.tab_view_lists);
		
		// On a fresh start the maps fragment is shown explicitly; on recreation only the position
		// is read back, defaulting to 1 if the key is absent.
		if (savedInstanceState == null) {
			tabPosition = 1;
            displayView(1);
        } else {
			tabPosition = savedInstanceState.getInt("tabPosition", 1);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tabPosition", tabPosition);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is wrapped in a font tag so Html.fromHtml renders it white on the teal bar.
		getActionBar().setTitle(Html.fromHtml("" +
				"<font color='#ffffff'>" +
				getResources().getString(R.string.member_management_title) +
				"</font>"));
	}
	
	/**
	 * Displays the fragment for the selected tab
	 * */
	private void displayView(int position) {
        // update the main content by replacing fragments
        Fragment fragment = null;
        // Any position other than 1 or 2 leaves fragment null, which is only logged.
        switch (position) {
            case 1:
                fragment = new MemberMaps();
                break;
            case 2:
                fragment = new MemberLists();
                break;
            default:
                break;
        }

        if (fragment != null) {
	    	FragmentManager fragmentManager = getFragmentManager();
	        // replace drops whatever fragment is in frame_container; the transaction is not added
	        // to the back stack, so back leaves the activity rather than returning to the previous
	        // tab.
	        fragmentManager.beginTransaction()
	                .replace(R.id.frame_container, fragment).commit();
        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.member_management_action_bar,
	              menu);
		 return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// The add item does nothing beyond the super call; every other item, including the home/up
		// arrow, is treated as back.
		switch (item.getItemId()) {
			case R.id.add:
		        break;
		    default: onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

@Override
public void onBackPressed() {
	super.onBackPressed();
	
	// The flag is set after super.onBackPressed, which has already started finishing this
	// activity.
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
	
	public boolean checkInternetLocation () {
		// The && short-circuits, so the internet check and its dialog run only once GPS is
		// enabled.
		if (location_Detection () && internet_Detection ()) {
			return true;
		} else return false;
	}
	
//location open setting------------------------------------------------------------
	public boolean location_Detection () {
		boolean gps_enabled = false;		
		LocationManager locationManager      =   (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// If the provider query throws, gps_enabled stays false and the GPS dialog is offered.
		try {
		    gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {ex.printStackTrace();}		
		if (!gps_enabled) {
			final Dialog addDialog = new Dialog(MemberManagement.this);
			addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			addDialog.setCancelable(false);
			addDialog.setContentView(R.layout.location_detect_dailog);			
			
			addDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			Button btnSetup = (Button) addDialog.findViewById(R.id.btn_setup);
			btnSetup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clearing the flag before leaving lets the next check show a dialog again.
					isOnDailog = false;
					addDialog.dismiss();
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);	
				}
			});
			
			Button btnSkip = (Button) addDialog.findViewById(R.id.btn_skip);
			btnSkip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isOnDailog = false;
					addDialog.dismiss();
					// Skip re-runs the check, so while GPS is still off a new dialog appears at
					// once; the flag was cleared first so show is not blocked.
					location_Detection ();
				}
			});
			
			// A dialog is built on every call but shown only if no other dialog is up; the method
			// returns false either way.
			if (isOnDailog == false) {
				addDialog.show();
				isOnDailog = true;
            }
			
			return false;
		} else {
			return true;
		}
	}	
	
	//internet open setting------------------------------------------------------------
	public boolean internet_Detection () {
		try {
			isInternetPresent = cd.isConnectingToInternet();
			
			if (isInternetPresent) {
				return true;
			} else {
				final Dialog addDialog = new Dialog(MemberManagement.this);
				addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				addDialog.setCancelable(false);
				addDialog.setContentView(R.layout.internet_detect_dailog);			
				addDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				Button btnSetup = (Button) addDialog.findViewById(R.id.btn_setup);
				btnSetup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						isOnDailog = false;
						addDialog.dismiss();
						// Retry re-checks connectivity, reopening this dialog if still offline or
						// closing it for good once connected.
						internet_Detection ();					
					}
				});
				
				Button btnSkip = (Button) addDialog.findViewById(R.id.btn_skip);
				btnSkip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						isOnDailog = false;
						// finishAffinity closes this activity and every activity below it in the
						// task that shares its affinity.
						finishAffinity();
					}
				});
				
				if (isOnDailog == false) {
					addDialog.show();
					isOnDailog = true;
	            }
				
				return false;		
			}
        } catch(Exception ex){
            // If the check or dialog setup throws, the method falls through to return false
            // without showing a dialog.
            Log.e("error: ", ex.toString());
        }		
			return false;      
	}	

	/**
	 * These LocationListener callbacks are empty, so any updates delivered to this listener have
	 * no effect.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.linear_tab_maps: {
				// Example: with tabPosition 2, tapping maps swaps in MemberMaps, sets tabPosition
				// to 1, then highlights the maps tab and dims lists; tapping maps again does
				// nothing.
				if (tabPosition > 0 && tabPosition != 1) {
					//Maps
					displayView(1);
					tabPosition = 1;
					
					linear_tab_maps.setBackgroundColor(getResources().getColor(R.color.tab_selected));
					linear_tab_lists.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
					
					tab_image_maps.setImageDrawable(getResources().getDrawable(R.drawable.map_icon_tap_white));
					tab_textView_maps.setTextColor(Color.WHITE);
					tab_view_maps.setVisibility(View.VISIBLE);
					tab_image_lists.setImageDrawable(getResources().getDrawable(R.drawable.list_icon));
					tab_textView_lists.setTextColor(Color.BLACK);
					tab_view_lists.setVisibility(View.GONE);					
				}					
				break;
			}

			case R.id.linear_tab_lists: {
				// Mirrors the maps case: only a tap that changes the tab swaps the fragment and
				// flips icons, text colours and the indicator views.
				if (tabPosition > 0 && tabPosition != 2) {
					//Lists
					displayView(2);
					tabPosition = 2;
					
					linear_tab_lists.setBackgroundColor(getResources().getColor(R.color.tab_selected));
					linear_tab_maps.setBackgroundColor(getResources().getColor(R.color.tab_unselected));
					
					tab_image_lists.setImageDrawable(getResources().getDrawable(R.drawable.list_icon_white));
					tab_textView_lists.setTextColor(Color.WHITE);
					tab_view_lists.setVisibility(View.VISIBLE);
					tab_image_maps.setImageDrawable(getResources().getDrawable(R.drawable.map_icon_tap));
					tab_textView_maps.setTextColor(Color.BLACK);
					tab_view_maps.setVisibility(View.GONE);						
				}					
				break;
			}
		}
	}
}
