/*
 * Lets the user pick a province, then a showroom, then optionally a staff member and a date, and
 * opens StaffPositionMaps with the chosen showroom name, staff code and date. Each list is loaded
 * through CallWSAsynTask, whose onPostExecute fills the matching ListView and adapter. The role
 * read from the first saved profile decides the start: role 1 lists provinces, role 2 fixes the
 * province and loads showrooms, and role 3 also fixes the showroom once the showroom reply
 * arrives. The selection fields province_search, showroom_search, staff_search, searchDate and the
 * static index selected are shared by the click handlers, the async task and doSearch. GPS and
 * network checks gate both the first load and the search.
 */
package com.alnerix.mStation.tracking.staffPosition;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.customAdapter.ShowroomListAdapter;
import com.alnerix.mStation.customAdapter.StaffSearchListAdapter;
import com.alnerix.mStation.customAdapter.StationSearchListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.Area;
import com.alnerix.mStation.ws.GetListStaffOfShopResponse;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for the buttons and labels and as the item listener for all three
 * lists, telling them apart by view id.
 */
public class StaffPosition extends Activity implements OnClickListener,
		OnItemClickListener {
	private ImageView btn_back;
	private ImageView btn_search;
	private TextView textView_province_selected, textView_search_province;
	private ImageView btn_show_province;
	private View view_line_province;
	private ListView list_province;
	private TextView textView_showroom_selected, textView_search_showroom;
	private ImageView btn_show_showroom;
	private View view_line_showroom;
	private ListView list_showroom;
	private TextView textView_staff_selected, textView_search_staff;
	private ImageView btn_show_staff;
	private View view_line_staff;
	private ListView list_staff;
	private TextView textView_fromDate;
	private LinearLayout lnStaffeMoney;
	private TextView mTvPos;
	private CheckBox check_staff_emoney;

	ConnectionDetector cd;
	private ProgressDialog progressDialog;
	Boolean isInternetPresent = false;
	/**
	 * Set while a GPS or network dialog is showing, so that repeated checks do not stack a second
	 * dialog; each dialog button clears it before acting.
	 */
	boolean isOnDailog = false; 
	public static Activity act;

	/**
	 * Rows of the province list and the source that onItemClick indexes by position; filled from
	 * ProvinceDB, or appended from the branch reply when that table is empty.
	 */
	List<Province> listProvinceShow = new ArrayList<Province>();  
	List<Area> listProvince = new ArrayList<Area>();
	/**
	 * Showrooms from the last showroom reply; selected is an index into this list.
	 */
	List<Area> listShowroom = new ArrayList<Area>();
	List<Staff> lstStaff = new ArrayList<Staff>();

	/**
	 * Static, so it outlives any one instance of the screen; -1 means no showroom is chosen, and
	 * the e-money toggle only reloads staff when it is above -1.
	 */
	private static int selected;
	/**
	 * Empty means "not chosen"; doSearch compares each of these with "" to decide which error to
	 * show.
	 */
	private String province_search = "";
	/**
	 * Holds the showroom name, not a code; the name is sent as shopCode when staff are requested
	 * and as the SHOWROOM extra.
	 */
	private String showroom_search = "";
	private String staff_search = "";
	/**
	 * Text in dd/MM/yyyy form as set by GetDateTime or by the date picker listener.
	 */
	private String searchDate = "";
	/**
	 * Mirrors the check box and is sent to the service as "1" or "0" in the staffEmoney parameter.
	 */
	private Boolean isStaffEmoney = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.staff_position);
		
		// creating connection detector class instance
		cd = new ConnectionDetector(getApplicationContext());

		// Reset here because the static value would otherwise keep an index from an earlier screen
		// that does not match the new, empty showroom list.
		selected = -1;

		// call detect location and internet
		checkInternetLocation();

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_search = (ImageView) findViewById(R.id.btn_search);

		textView_province_selected = (TextView) findViewById(R.id.textView_province_selected);
		textView_search_province = (TextView) findViewById(R.id.textView_search_province);
		btn_show_province = (ImageView) findViewById(R.id.btn_show_province);
		view_line_province = (View) findViewById(R.id.view_line_province);
		list_province = (ListView) findViewById(R.id.list_province);

		textView_showroom_selected = (TextView) findViewById(R.id.textView_showroom_selected);
		textView_search_showroom = (TextView) findViewById(R.id.textView_search_showroom);
		btn_show_showroom = (ImageView) findViewById(R.id.btn_show_showroom);
		view_line_showroom = (View) findViewById(R.id.view_line_showroom);
		list_showroom = (ListView) findViewById(R.id.list_showroom);

		textView_staff_selected = (TextView) findViewById(R.id.textView_staff_selected);
		textView_search_staff = (TextView) findViewById(R.id.textView_search_staff);
		btn_show_staff = (ImageView) findViewById(R.id.btn_show_staff);
		view_line_staff = (View) findViewById(R.id.view_line_staff);
		list_staff = (ListView) findViewById(R.id.list_staff);

		lnStaffeMoney = (LinearLayout) findViewById(R.id.lnStaffeMoney);
		check_staff_emoney = (CheckBox) findViewById(R.id.check_staff_emoney);

		mTvPos = (TextView) findViewById(R.id.tv_pos);
		mTvPos.setOnClickListener(this);
		textView_fromDate = (TextView) findViewById(R.id.textView_fromDate);

		btn_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);

		list_province.setOnItemClickListener(this);
		// Stops the scrolling parent from taking the gesture so the embedded list can scroll;
		// returning false still lets the list handle the touch itself. The two lists below use the
		// same handler.
		list_province.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		textView_search_province.setOnClickListener(this);
		btn_show_province.setOnClickListener(this);

		list_showroom.setOnItemClickListener(this);
		list_showroom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		textView_search_showroom.setOnClickListener(this);
		btn_show_showroom.setOnClickListener(this);

		list_staff.setOnItemClickListener(this);
		list_staff.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		textView_search_staff.setOnClickListener(this);
		btn_show_staff.setOnClickListener(this);

		textView_fromDate.setOnClickListener(this);

		// If the first check above showed a dialog, isOnDailog stops this second check from
		// showing another; data only loads when GPS and network are both on.
		if (checkInternetLocation())
        {
            getListOfBranch();
        }

		// Defaults the search date to today, so a search works without opening the picker;
		// doSearch parses this text with dd/MM/yyyy, so both must use the same format.
		GetDateTime currentDateTime = new GetDateTime();
		String currentDate = currentDateTime
				.getDateOnlyFormat();
		searchDate = currentDate;
		textView_fromDate.setText(currentDate);
		
		check_staff_emoney.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Picking a level resets the levels below it, so a search never pairs a showroom or staff
		// member with a different province.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_search:
			if (checkInternetLocation())
				doSearch();
			break;
		case R.id.tv_pos:
			// The box is set from isStaffEmoney rather than left to its own toggle, so tapping the
			// label or the box ends in the same state.
			if (!isStaffEmoney)
			{
				check_staff_emoney.setChecked(true);
				isStaffEmoney = true;
			} 
			else
			{
				check_staff_emoney.setChecked(false);
				isStaffEmoney = false;
			}
			// Staff are only reloaded once a showroom is chosen; otherwise the new flag just
			// applies to the next staff request.
			if (selected > -1) {
                refeshListStaff();
            }
			break;
		case R.id.check_staff_emoney:
			if (!isStaffEmoney)
			{
				check_staff_emoney.setChecked(true);
				isStaffEmoney = true;
			}
			else
			{
				check_staff_emoney.setChecked(false);
				isStaffEmoney = false;
			}
			if (selected > -1) {
                refeshListStaff();
            }
			break;
		case R.id.btn_show_province:
			// Roles 2 and 3 disable the province label in getListOfBranch, so the arrow cannot
			// reopen a fixed province.
			if (textView_search_province.isEnabled())
				textView_search_province.performClick();
			break;
		// Forwards to the label handler, which opens the list only when showrooms are loaded.
		case R.id.btn_show_showroom:
			textView_search_showroom.performClick();
			break;
		case R.id.btn_show_staff:
			textView_search_staff.performClick();
			break;
		// Reopening the province list clears the showroom and staff choices, their lists and
		// selected, because they belong to the old province.
		case R.id.textView_search_province:
			list_province.setVisibility(View.VISIBLE);
			view_line_province.setVisibility(View.VISIBLE);
			textView_province_selected.setText("");
			textView_search_province.setText("");

			list_showroom.setVisibility(View.GONE);
			view_line_showroom.setVisibility(View.GONE);
			textView_showroom_selected.setText("");
			textView_search_showroom.setText("");

			list_staff.setVisibility(View.GONE);
			view_line_staff.setVisibility(View.GONE);
			textView_staff_selected.setText("");
			textView_search_staff.setText("");

			province_search = "";
			showroom_search = "";
			staff_search = "";
			listShowroom.clear();
			lstStaff.clear();
			selected = -1;
			break;
		case R.id.textView_search_showroom:
			// Does nothing until a showroom reply has filled listShowroom.
			if (!listShowroom.isEmpty()) {
				list_showroom.setVisibility(View.VISIBLE);
				view_line_showroom.setVisibility(View.VISIBLE);
				textView_showroom_selected.setText("");
				textView_search_showroom.setText("");

				list_staff.setVisibility(View.GONE);
				view_line_staff.setVisibility(View.GONE);
				textView_staff_selected.setText("");
				textView_search_staff.setText("");

				showroom_search = "";
				staff_search = "";
				lstStaff.clear();
			}
			break;
		case R.id.textView_search_staff:
			// Does nothing until a staff reply has filled lstStaff; the staff choice is cleared
			// when the list opens.
			if (!lstStaff.isEmpty()) {
				list_staff.setVisibility(View.VISIBLE);
				view_line_staff.setVisibility(View.VISIBLE);
				textView_staff_selected.setText("");
				textView_search_staff.setText("");
				staff_search = "";
			}
			break;
		case R.id.textView_fromDate:
			// Id 999 is built by onCreateDialog; the date is cleared right away and only set again
			// by myDateListener, so closing the picker without a choice leaves searchDate empty
			// and doSearch reports error_select_date.
			showDialog(999);
			textView_fromDate.setText("");
			searchDate = "";
			break;
		}

	}

	/**
	 * Checks province, then showroom, then date, and shows the message for the first one missing;
	 * the staff choice is not required and is passed as "" when none is picked.
	 */
	public void doSearch() {
		if(checkInternetLocation())
		{
			if (!province_search.equals("")) {
				if (!showroom_search.equals("")) {
					try {
						if (!searchDate.equals("")) {
							SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				      
							Date currentTime = sdf.parse(searchDate);
						    // Both values are parsed with the same pattern, so each is midnight of
						    // its day and only the day is compared: today is accepted, any later
						    // day is rejected.
						    Date currentDateTime = sdf.parse(GetDateTime.getDateOnlyFormat());
						    
						    // the search date must not be after the current date
							if (currentTime.after(currentDateTime)) {
								showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_currentDate));
							} else {
								Intent move = new Intent(getApplicationContext(),
										StaffPositionMaps.class);
								move.putExtra("SHOWROOM", showroom_search);
								move.putExtra("STAFF", staff_search);
								move.putExtra("SEARCH_DATE", searchDate);
								startActivity(move);
							}
						} else {
							showMessage(getString(R.string.error_select_date));
						}
					} catch (Exception ex) {
						// A parse failure is logged and written through SaveBugLog; no message is
						// shown and no screen opens.
						Log.e("Error: ", ex.toString());
						new SaveBugLog().logBugByException(StaffPosition.this,
								"StaffPosition", "doSearch", ex.toString());
					}
				} else {
						showMessage(getString(R.string.error_select_showroom));
				}
			} else {
					showMessage(getString(R.string.error_select_branch));
			}
		}
	}

	/**
	 * Short toast on the application context; used for every validation and service message here.
	 */
	public void showMessage(String text) {
		Toast toast = Toast.makeText(getApplicationContext(), text,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * The && stops at the first failed check, so while GPS is off the network dialog is not shown.
	 */
	public boolean checkInternetLocation() {
        if (location_Detection() && internet_Detection()) {
            return true;
        } else {
            return false;
        }
    }

    // kiem tra GPS location
    public boolean location_Detection() {
        // An exception from isProviderEnabled leaves enabled false, so it is treated as GPS off.
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = false;
        try {
            enabled = service
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Check if enabled and if not send user to the GPS settings

        if (!enabled) {
            // Not cancelable, so the user must choose setup or skip.
            final Dialog dialog_detect_location = new Dialog(StaffPosition.this);
            dialog_detect_location.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_detect_location.setCancelable(false);
            dialog_detect_location.setContentView(R.layout.location_detect_dailog);
            // Set dialog height and width
            dialog_detect_location.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            Button btn_setup = (Button) dialog_detect_location
                    .findViewById(R.id.btn_setup);

            // Opens the system location settings; nothing here reloads data when the user comes
            // back.
            btn_setup.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog_detect_location.dismiss();
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            Button btn_skip = (Button) dialog_detect_location
                    .findViewById(R.id.btn_skip);

            // Skip runs the check again, so while GPS is still off the dialog simply reappears.
            btn_skip.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog_detect_location.dismiss();
                    location_Detection();
                }
            });

            if (!isOnDailog) {
                dialog_detect_location.show();
                isOnDailog = true;
            }

            // Returns at once without waiting for the user's choice in the dialog.
            return false;

        } else {
            return true;
        }
    }

	// kiem tra internet
    public boolean internet_Detection() {
        // Returns true only when connected; otherwise it shows the dialog, and any exception is
        // logged, both ending in false.
        try {
            isInternetPresent = cd.isConnectingToInternet();

            // check for Internet status
            if (isInternetPresent) {
                return true;
            } else {
                final Dialog dialog_detect_internet = new Dialog(StaffPosition.this);
                dialog_detect_internet.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_detect_internet.setCancelable(false);
                dialog_detect_internet.setContentView(R.layout.internet_detect_dailog);
                // Set dialog height and width
                dialog_detect_internet.getWindow().setLayout(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                Button btn_setup = (Button) dialog_detect_internet
                        .findViewById(R.id.btn_setup);

                // Retry runs the check again, which shows a fresh dialog while still offline.
                btn_setup.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        dialog_detect_internet.dismiss();
                        internet_Detection();
                    }
                });

                Button btn_skip = (Button) dialog_detect_internet
                        .findViewById(R.id.btn_skip);

                // Skip closes this activity and those below it in the same task through
                // finishAffinity.
                btn_skip.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        finishAffinity();
                    }
                });

                if (!isOnDailog) {
                    dialog_detect_internet.show();
                    isOnDailog = true;
                }
            }
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }

        return false;
    }
    
    // get list of branch
    public void getListOfBranch() {
        // Reads the first saved profile for the lowercased staff code and token used by every
        // request, then starts the load that fits the user's role.
        try {
            String token = "";
            String staffCode = "";
            ProfileDB proDb = new ProfileDB(getApplicationContext());
            if (!proDb.getAllProfileLst().isEmpty()) {
            	staffCode = proDb.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                token = proDb.getAllProfileLst().get(0).getToken();
            }
            // With no saved profile, get(0) throws here and the catch below logs it, so no list is
            // loaded.
            String provinceCode = proDb.getAllProfileLst().get(0).getProvince();
            String districtCode = proDb.getAllProfileLst().get(0).getDistrict();
            
            ProvinceDB mProvinceDB = new ProvinceDB(getApplicationContext());
            //Hien thi label province
            String pro_name = mProvinceDB.getProvinceByProvinceCode(provinceCode);
            listProvinceShow = mProvinceDB.getAllProvince();
            // Role comes from the profile's shop type: 1 picks any province, 2 has a fixed
            // province and picks a showroom, 3 has both fixed.
            int userRole = checkUserRole();
            switch (userRole) {
            	case 1:
            		// Uses the provinces cached in ProvinceDB and only asks the service (op "1")
            		// when that table is empty.
            		if (listProvinceShow != null && listProvinceShow.size() > 0) {
                        StationSearchListAdapter searchListViewWSAdapter = new StationSearchListAdapter(
                                getApplicationContext(),
                                R.layout.station_search_list_adapter,
                                listProvinceShow);
                        list_province.setAdapter(searchListViewWSAdapter);
                    } else {
                    	new CallWSAsynTask().execute("1", staffCode, token);//get branches
                    }		
            		break;
            	case 2:
            		textView_province_selected.setText(pro_name);
                    textView_search_province.setText(pro_name);

                    list_province.setVisibility(View.GONE);
                    view_line_province.setVisibility(View.GONE);
                    // Disabled so neither the label nor btn_show_province can reopen the province
                    // list.
                    textView_search_province.setEnabled(false);
                    // The profile's province code becomes the search province and is sent as
                    // shopId to get its showrooms.
                    province_search = provinceCode;
            		new CallWSAsynTask().execute("2", staffCode, token, provinceCode);//get showroom
            		break;
            	case 3:
            		// The showroom is chosen later by setUserShowRoom once the showroom reply
            		// arrives in onPostExecute; setUserShowRoom also fills province_search from
            		// the profile.
            		new CallWSAsynTask().execute("2", staffCode, token, provinceCode);//get showroom
            		textView_province_selected.setText(pro_name);
            		textView_search_province.setText(pro_name);
            		list_province.setVisibility(View.GONE);
            		view_line_province.setVisibility(View.GONE);
            		textView_search_province.setEnabled(false);
            		showroom_search = "";
            		break;
				default:
					break;
			}
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }

    }
    
    public void refeshListStaff() {
		// Reloads staff for the showroom at index selected using the current e-money flag; an
		// index outside listShowroom throws and is only logged.
		try {
			String name = listShowroom.get(selected).getName();
            String districtCode = listShowroom.get(selected).getDistrict();
            textView_search_showroom.setText(name);
            textView_search_showroom.setTextColor(Color.BLACK);
            list_showroom.setVisibility(View.GONE);
            view_line_showroom.setVisibility(View.GONE);
            textView_showroom_selected.setText(name);
            
            //Set value for search
            showroom_search = name;

            ProfileDB proDb = new ProfileDB(getApplicationContext());
            if (!proDb.getAllProfileLst().isEmpty()) {
            	String staffCode = proDb.getAllProfileLst().get(0).getStaffCode().toLowerCase();
                String token = proDb.getAllProfileLst().get(0).getToken();
				// The flag travels as text because every task parameter is a String.
				String isEmoney = (isStaffEmoney) ? "1" : "0";
                //get list staff
                new CallWSAsynTask().execute("3", staffCode, token,
                        name, isEmoney);
            }
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
	}
    
    // gán Showroom tại nơi login
    public void setUserShowRoom() {

        // Picks the showroom whose district matches the profile's district, fixes it as the search
        // showroom and requests its staff.
        String token = "";
        String staffCode = "";
        String districtCode = "";
        ProfileDB proDb = new ProfileDB(getApplicationContext());
        if (!proDb.getAllProfileLst().isEmpty()) {
        	staffCode = proDb.getAllProfileLst().get(0).getStaffCode().toLowerCase();
        	province_search = proDb.getAllProfileLst().get(0).getProvince();
            token = proDb.getAllProfileLst().get(0).getToken();
        }
        districtCode = proDb.getAllProfileLst().get(0).getDistrict();

        String showroom = "";
        // The first match wins: with profile district D2 and showrooms in districts D1, D2, D2,
        // index 1 is chosen. With no match the showroom stays "", selected keeps its old value,
        // and the staff request is sent with an empty shop code.
        for (int i = 0; i < listShowroom.size(); i++) {
            if (listShowroom.get(i).getDistrict().equals(districtCode)) {
                showroom = listShowroom.get(i).getName();
                selected = i;
                break;
            }
        }
        textView_showroom_selected.setText(showroom);
        textView_search_showroom.setText(showroom);
        showroom_search = showroom;

        list_showroom.setVisibility(View.GONE);
        // Locked so a role-3 user cannot switch showroom.
        textView_search_showroom.setEnabled(false);
        
        String isEmoney = (isStaffEmoney) ? "1" : "0";
        
        //get list staff login
        new CallWSAsynTask().execute("3", staffCode, token,
        		showroom, isEmoney);

    }
    
    /**
     * Parses the shop type of the first profile; returns 0 with no profile, which matches no role
     * case, and a non-numeric value throws NumberFormatException to the caller.
     */
    public int checkUserRole() {
        ProfileDB proDb = new ProfileDB(getApplicationContext());
        if (!proDb.getAllProfileLst().isEmpty()) {
            return Integer.parseInt(proDb.getAllProfileLst().get(0).getShopType());
        } else {
            return 0;
        }

    }

    // token het han
    public void checkTimeout() {
        // Runs when the service reports an expired token: a stored PIN that is non-empty after
        // PassTranformer.decrypt leads to Pin, otherwise to Login, and finish keeps Back from
        // returning to this screen.
        try {
            AccountDB aDB = new AccountDB(getBaseContext());
            String pin = aDB.getPin();
            if (!pin.equals("")) {
                pin = PassTranformer.decrypt(pin);
            }
            if (!pin.equals("")) {
                startActivity(new Intent(getApplicationContext(), Pin.class));
                finish();
            } else {
                startActivity(new Intent(getApplicationContext(), Login.class));
                finish();
            }
        } catch (Exception ex) {
            Log.e("MainActivity", ex.toString());
        }
    }

    /**
     * One instance per request; params[0] picks the call (1 branches, 2 showrooms, 3 staff). The
     * send result is multiplied by that code, and onPostExecute only matches cases 1 to 3, so the
     * call is recovered only when sendRequestWSLog returns 1; a 0 or negative product goes to the
     * connection error branch.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * Holds the request parameters and, after the call, the reply that onPostExecute reads
         * codes and objects from, so each request needs its own task.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(
                act);

        protected Integer doInBackground(String... params) {
            // params[0]: 1 = branches, 2 = showrooms of a province, 3 = staff of a showroom
            int methodCall = Integer.parseInt(params[0]);
            // Stays -1 only if the switch assigns nothing; each case below assigns it.
            int result = -1;
            String way = "doInBackground";
            try {
                switch (methodCall) {
                    case 1:
                        // params[1] is the username and params[2] the token for every call.
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        result = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "getListOfBranch", "RouteTracking", params[2], way)
                                * methodCall;
                        break;
                    case 2:
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        // Province code from the profile or from the picked province row.
                        req.addParam("shopId", params[3]);
                        result = req.
                                sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                        "getListShopShowRoom", "RouteTracking", params[2], way)
                                * methodCall;
                        break;
                    case 3:
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        // The showroom name, not a code, plus the "1"/"0" e-money flag.
                        req.addParam("shopCode", params[3]);
                        req.addParam("staffEmoney", params[4]);
                        result = req.
                                sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                        "getListStaffOfShopCode", "RouteTracking", params[2], way)
                                * methodCall;
                        break;
                    default:
                        // An unknown call code gives a result of -code, which goes to the error
                        // branch.
                        result = -1 * methodCall;
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception during the call returns 0, which onPostExecute reports as a
                // connection or server failure.
                return 0;
            }
            return result;
        }

        /**
         * A modal progress dialog; it is kept in a shared field, so a second running task replaces
         * the reference held by the first.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(StaffPosition.this, "", getResources()
                    .getString(R.string.getting_data_progress_title));
            progressDialog.setCancelable(false);
        }

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // dismiss progressdialog
            progressDialog.dismiss();
            // Only positive results hold a reply worth parsing; the gateway code, service code and
            // message code are read from req.
            if (result > 0) {
                String errCodeGW = req.getErrorCodeGW();
                String errCode = req.getErrorCode();
                String msgCode = req.getMessageCode();
                
            	// Localized text for the message code, shown when the service reports an error.
            	String msg = new GetServiceString().getMessage(getApplicationContext(), msgCode);
            	
                switch (result) {
                	case 1:
	                    // Success needs both the gateway code and the service code to be "0".
	                    if (errCodeGW.equals("0") && errCode.equals("0")) {
		                    ArrayList<Object> lstObject = req.parseXMLToListObject("area", Area.class);
			        		if(!lstObject.isEmpty()){
			        			listProvince = new ArrayList<Area>();
			        			// The parser returns plain objects; the double cast treats them as
			        			// Area rows without checking.
			        			listProvince = (List<Area>) (Object) lstObject;
			                    if (listProvince != null
			                            && listProvince.size() > 0) {
			                		Province item;
			                		for (Area area : listProvince) {
			                			item = new Province();
			                			item.setProvince_code(area.getProvince());
			                			item.setProvince_name(area.getName());
			                			// Appends to listProvinceShow, which was empty when this
			                			// request was made because ProvinceDB returned no rows.
			                			listProvinceShow.add(item);
									}
			                    	
			                    	
			                        StationSearchListAdapter searchListViewWSAdapter = new StationSearchListAdapter(
			                                getApplicationContext(),
			                                R.layout.station_search_list_adapter,
			                                listProvinceShow);
			                        list_province.setAdapter(searchListViewWSAdapter);
			                    }
			                    progressDialog.dismiss();
			        		}else{
			        			progressDialog.dismiss();
			        			showMessage(getResources().getString(R.string.data_not_found));
			        		}	
	                    } else {
	                    	progressDialog.dismiss();
	                        // An invalid token sends the user to re-authenticate instead of
	                        // showing a message.
	                        if (msgCode.equals("err.invalid.token")) {
	                            checkTimeout();
	                        } else {
	                            showMessage(msg);
	                        }
	                    }
	                    break;
                    case 2:
                        if (errCodeGW.equals("0") && errCode.equals("0")) {
                        	ArrayList<Object> lstObject = req.parseXMLToListObject("area", Area.class);
			        		if(!lstObject.isEmpty()){
			        			listShowroom = new ArrayList<Area>();
			        			listShowroom = (List<Area>) (Object) lstObject;
			        			
			        			ShowroomListAdapter showroomAdapter = new ShowroomListAdapter(getApplicationContext(),R.layout.station_search_list_adapter,listShowroom);
		
		                        list_showroom.setAdapter(showroomAdapter);
		                        // Shows the select-showroom hint in hint colour until a row is
		                        // picked.
		                        textView_search_showroom.setText(getResources().getString(R.string.select_showroom));
		                        textView_search_showroom.setTextColor(getResources().getColor(R.color.hint_text));
		                        
		                        int userRole = checkUserRole();
		                        // Role 3 users get their showroom chosen automatically, which also
		                        // starts the staff request.
		                        if (userRole == 3) {
		                        	progressDialog.dismiss();
					                setUserShowRoom();
				                }
			        		}else{
			        			progressDialog.dismiss();
			        			showMessage(getResources().getString(R.string.data_not_found));
			        		}	
	                    } else {
	                    	progressDialog.dismiss();
	                        if (msgCode.equals("err.invalid.token")) {
		                            checkTimeout();
		                        } else {
		                            showMessage(msg);
		                        }
	                    }
                        break;
                    case 3:
	                    if (errCodeGW.equals("0") && errCode.equals("0")) {
	                    	// The staff reply is parsed from the "return" element; its first
	                    	// object carries the staff list.
	                    	ArrayList<Object> lstObject = req.parseXMLToListObject("return", GetListStaffOfShopResponse.class);
	                    	if(!lstObject.isEmpty()){
	                    		lstStaff = ((GetListStaffOfShopResponse) lstObject.get(0)).getStaff();
	                            if (lstStaff != null && !lstStaff.isEmpty()) {
	                                StaffSearchListAdapter staffAdapter = new StaffSearchListAdapter(
	                                		getApplicationContext(),
	                                        R.layout.station_search_list_adapter, lstStaff);
	                                list_staff.setAdapter(staffAdapter);
	                                textView_search_staff.setText(getResources().getString(R.string.select_staff));
	                                textView_search_staff.setTextColor(getResources().getColor(R.color.hint_text));
	                            }
	                            progressDialog.dismiss();
	                    	}else{
	                    		progressDialog.dismiss();
	                			showMessage(msg);
	                    	}	
	                    } else {
	                    	progressDialog.dismiss();
	                    	if (msgCode.equals("err.invalid.token")) {
	                    		checkTimeout();
	                    	} else {
	                    		showMessage(msg);
	                    		// On "not found" an empty adapter replaces the old rows so staff
	                    		// of a previous showroom are not shown.
	                    		if (msgCode.equals("msg.staff.notFound")) {
	                                //set arrayAdapter view no result
	                                lstStaff = new ArrayList<Staff>();
	                                StaffSearchListAdapter staffAdapter = new StaffSearchListAdapter(
	                                		getApplicationContext(),
	                                        R.layout.station_search_list_adapter, lstStaff);
	                                list_staff.setAdapter(staffAdapter);
	                                textView_search_staff.setText(getResources().getString(R.string.select_staff));
	                                textView_search_staff.setTextColor(getResources().getColor(R.color.hint_text));
	                        	}
	                    	}
	                    }
	                    break;
                }
            } else {
            	progressDialog.dismiss();
                // Checks connectivity again to choose between a network message and a
                // server-refused message.
                isInternetPresent = cd.isConnectingToInternet();
                String msg_connection = "";

                if (isInternetPresent == false) {
                    msg_connection = getResources().getString(
                            R.string.internet_connection_failed);
                } else {
                    msg_connection = getResources().getString(
                            R.string.request_denied_from_server);
                }

                // Creating message dialog
                new MessageDailog(StaffPosition.this, msg_connection).show();
            }
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		  // Each row click fixes that level and starts loading the next one, except staff, which
		  // only sets the search value.
		  switch (parent.getId()) {
          case R.id.list_province:
        	try {
          		// Position indexes listProvinceShow, the same list the province adapter was given.
          		String name = listProvinceShow.get(position).getProvince_name();
          		String provinceCode = listProvinceShow.get(position).getProvince_code();
          		textView_search_province.setText(name);
          		view_line_province.setVisibility(View.GONE);
          		list_province.setVisibility(View.GONE);
          		textView_province_selected.setText(name);
          		
          		province_search = provinceCode;
          		
        		ProfileDB proDb = new ProfileDB(getApplicationContext());
        		if (!proDb.getAllProfileLst().isEmpty()) {
        			String staffCode = proDb.getAllProfileLst().get(0).getStaffCode().toLowerCase();
        			String token = proDb.getAllProfileLst().get(0).getToken();
        			new CallWSAsynTask().execute("2", staffCode, token,
							provinceCode);//get showroom
        		}
          	} catch (Exception e) {
          		Log.e("error: ", e.toString());
          	}
        	break;
          case R.id.list_showroom:
        	  try {
        		  // Kept so the e-money toggle can later reload staff for this showroom through
        		  // refeshListStaff.
        		  selected = position;
        		  
        		  String name = listShowroom.get(position).getName();
	              String districtCode = listShowroom.get(position).getDistrict();
	              textView_search_showroom.setText(name);
	              textView_search_showroom.setTextColor(Color.BLACK);
	              list_showroom.setVisibility(View.GONE);
	              view_line_showroom.setVisibility(View.GONE);
	              textView_showroom_selected.setText(name);
	              
	              //Set value for search
	              showroom_search = name;
	              
	              ProfileDB proDb = new ProfileDB(getApplicationContext());
	              if (!proDb.getAllProfileLst().isEmpty()) {
	              	String staffCode = proDb.getAllProfileLst().get(0).getStaffCode().toLowerCase();
	                  String token = proDb.getAllProfileLst().get(0).getToken();
				      String isEmoney = (isStaffEmoney) ? "1" : "0";
	                  //get list staff
	                  new CallWSAsynTask().execute("3", staffCode, token,
	                          name, isEmoney);
	              }
        	  } catch (Exception e) {
	              Log.e("error: ", e.toString());
	          }
        	  break;
          case R.id.list_staff:
        	  try {
        		  // The staff code is what is shown and what doSearch sends as the STAFF extra.
        		  String fullname = lstStaff.get(position)
                          .getStaffCode();
        		  
                  textView_search_staff.setText(fullname);
                  textView_search_staff.setTextColor(Color.BLACK);
                  list_staff.setVisibility(View.GONE);
                  view_line_staff.setVisibility(View.GONE);
                  textView_staff_selected.setText(fullname);
                  
                  staff_search = fullname;
        	  } catch (Exception ex) {
                  Log.e("error: ", ex.toString());
              }
        	  break;
          }		
	}

	@Override
    protected Dialog onCreateDialog(int id) {
        // 999 is the id that onClick passes to showDialog; the picker opens on today's date.
        if (id == 999) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(this, myDateListener, year, month, day);
        }

        // Any other id has no dialog.
        return null;

    }

    /**
     * Month from the picker is 0-based, hence the +1; day and month are not zero-padded, so day 7
     * of month index 0 in year Y gives "7/1/Y", which doSearch's dd/MM/yyyy parser still accepts.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0, int arg1, int arg2,
                              int arg3) {
            // arg1 = year
            // arg2 = month
            // arg3 = day
            textView_fromDate.setText(arg3 + "/" + (arg2 + 1) + "/" + arg1);
            searchDate = arg3 + "/" + (arg2 + 1) + "/" + arg1;

        }
    };
	
}
