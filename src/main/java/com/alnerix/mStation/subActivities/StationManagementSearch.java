/*
 * Lets the user narrow a station search by province, then showroom, then station code through
 * three cascading lists, or by typing a station code directly. The search is checked against the
 * local StationDB, and the chosen criteria go into the SharedData singleton before the activity
 * finishes. Province names come from ProvinceDB or the gateway service; showrooms and station
 * codes always come from the service through CallWSAsynTask operations 1, 2 and 3. A KeepSearch
 * snapshot in SharedData restores the previous search without any network call. The profile's shop
 * type decides which levels are preset and locked.
 */
package com.alnerix.mStation.subActivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.ShowroomListAdapter;
import com.alnerix.mStation.customAdapter.StationCodeListAdapter;
import com.alnerix.mStation.customAdapter.StationSearchListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.KeepSearch;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.database.Station;
import com.alnerix.mStation.database.StationDB;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.Area;
import com.alnerix.mStation.ws.StationInfo;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself, so one onClick switch serves every button and label that
 * registers this activity.
 */
public class StationManagementSearch extends Activity implements OnClickListener {

    private ImageView btn_back, btn_search, btn_show_province, btn_show_province_code, btn_show_station_code;
    private EditText editText_search_station_code;
    
    private TextView textView_title_showroom, textView_search_province, textView_search_province_code,
            textView_search_station_code, textView_province_selected, textView_province_code_selected,
            textView_stationCode_selected, textView_title_station_code;
    
    private View view_line_province, view_line_province_code;
    
    private ListView list_province, list_province_code, list_station_code;
    
    private LinearLayout linear_search_province_code, linear_search_station_code, linear_station_code;
    
    /**
     * Passed to RequestGatewayStationManagementWS each time a CallWSAsynTask is created.
     */
    public static Activity act;
    
    // check connection ==============================//
    private ProgressDialog progressDialog;
    /**
     * Built in onCreate before any connectivity check; internet_Detection and the failure branch
     * of onPostExecute both query it.
     */
    ConnectionDetector cd;
    /**
     * Holds the latest connectivity result, overwritten on every check.
     */
    Boolean isInternetPresent = false;
    // ===============================================//
    
    List<Area> listProvince = new ArrayList<Area>();
    /**
     * Area results of operation 2; row positions in list_province_code index into this list, so it
     * must match the adapter it was bound to.
     */
    List<Area> listShowroom = new ArrayList<Area>();
    /**
     * Province entries behind list_province, taken from ProvinceDB, built from operation 1
     * results, or restored from KeepSearch.
     */
    List<Province> listProvinceShow = new ArrayList<Province>();
    
    /**
     * StationInfo results of operation 3, backing list_station_code row for row.
     */
    List<StationInfo> listStationCode = new ArrayList<StationInfo>();
    
    /**
     * Replaced in onCreate by the SharedData copy or a fresh instance, then filled only when a
     * search succeeds.
     */
    private KeepSearch keepSearch = new KeepSearch();
    /**
     * provinceName, showroom and stationCode hold display text. province and district hold the
     * codes sent to the service and to StationDB.
     */
    private String provinceName="";
    private String province="";
    private String showroom="";
    private String district="";
    private String stationCode="";
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The no-title feature must be requested before setContentView, or Android throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.station_management_search);
        cd = new ConnectionDetector(getApplicationContext());
        // Keeps the soft keyboard hidden on entry even though the screen contains an EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        // backButton
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        view_line_province = (View) findViewById(R.id.view_line_province);
        list_province = (ListView) findViewById(R.id.list_province);
        // Asks the parent not to intercept this gesture so the nested list can scroll itself.
        // Returning false still lets the list handle the touch normally.
        list_province.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        textView_search_province = (TextView) findViewById(R.id.textView_search_province);

        // province_code
        list_province_code = (ListView) findViewById(R.id.list_province_code);
        // Same nested-scroll handling as the province list.
        list_province_code.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        linear_search_province_code = (LinearLayout) findViewById(R.id.linear_search_province_code);
        textView_search_province_code = (TextView) findViewById(R.id.textView_search_province_code);
        view_line_province_code = (View) findViewById(R.id.view_line_province_code);
        textView_title_showroom = (TextView) findViewById(R.id.textView_title_showroom);

        // search
        btn_search = (ImageView) findViewById(R.id.btn_search);

        // show buttons
        btn_show_province = (ImageView) findViewById(R.id.btn_show_province);
        btn_show_province_code = (ImageView) findViewById(R.id.btn_show_province_code);
        btn_show_station_code = (ImageView) findViewById(R.id.btn_show_station_code);

        // TextView
        textView_province_selected = (TextView) findViewById(R.id.textView_province_selected);
        textView_province_code_selected = (TextView) findViewById(R.id.textView_province_code_selected);

        editText_search_station_code = (EditText) findViewById(R.id.editText_search_station_code);
        textView_title_station_code = (TextView) findViewById(R.id.textView_title_station_code);
        linear_search_station_code = (LinearLayout) findViewById(R.id.linear_search_station_code);
        textView_search_station_code = (TextView) findViewById(R.id.textView_search_station_code);
        // The station-code label opens its list through the textView_search_station_code case of
        // onClick.
        textView_search_station_code.setOnClickListener(this);
        
        // list_station_code
        list_station_code = (ListView) findViewById(R.id.list_station_code);
        // Same nested-scroll handling as the province list.
        list_station_code.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        textView_stationCode_selected = (TextView) findViewById(R.id.textView_stationCode_selected);
        linear_station_code = (LinearLayout) findViewById(R.id.linear_station_code);
               
        // TextView_province
        textView_search_province.setOnClickListener(this);

        // TextView_province_Code
        textView_search_province_code.setOnClickListener(this);

        // obtnSearch
        btn_search.setOnClickListener(this);

        // obtnShowProvince
        btn_show_province.setOnClickListener(this);

        // obtnShow
        btn_show_province_code.setOnClickListener(this);

        // obtnShow_station_code
        btn_show_station_code.setOnClickListener(this);
        
        // Data loads only when both GPS and network checks pass; otherwise a dialog is shown. The
        // skip button of the location dialog repeats this same restore-or-load choice.
        if(checkInternetLocation() == true){

			// A non-null KeepSearch means an earlier search succeeded, so its lists and codes are
			// reused and no request is sent. Otherwise getListOfBranch loads according to the
			// user's role.
			keepSearch=SharedData.getInstance().keepSearch;
			if(keepSearch!=null){
				loadInfoKeepSearch(keepSearch);
			}else{
				keepSearch=new KeepSearch();
				getListOfBranch();
			}
			
        }            
        
        //Click listview
        list_province.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {               	
            	// Picking a province invalidates everything below it, so showroom, district,
            	// station code and the station list are cleared before the new showroom list is
            	// requested.
            	try{
            		provinceName = listProvinceShow.get(i).getProvince_name();
            		province = listProvinceShow.get(i).getProvince_code();
            		textView_search_province.setText(provinceName);            		
            		view_line_province.setVisibility(View.GONE);
            		list_province.setVisibility(View.GONE);
            		textView_province_selected.setText(provinceName);
            		textView_province_code_selected.setText("");
            		textView_stationCode_selected.setText("");
            		// The station label shows the no-data hint until operation 3 returns codes for
            		// a showroom.
            		textView_search_station_code.setText(getResources().getString(R.string.no_data_found));
                	textView_search_station_code.setTextColor(getResources().getColor(R.color.hint_text));
            		list_station_code.setVisibility(View.GONE);
            		showroom="";
            		district="";
            		stationCode="";
            		listStationCode.clear();
            		editText_search_station_code.setEnabled(true);
            		
            		ProfileDB profileDB = new ProfileDB(getApplicationContext());
                	String username="",token="";
                	// Credentials come from the first profile row, with the staff code lowercased.
                	// With no profile, no request is sent and the showroom list keeps its old
                	// content.
                	if(!profileDB.getAllProfileLst().isEmpty()){
    					username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
    					token = profileDB.getAllProfileLst().get(0).getToken();
    					// call ws
                		new CallWSAsynTask().execute("2",username,token,province);	
                	}	
            	}catch(Exception e){
            		e.printStackTrace();
            	}          	
               
            }
        });

        // Picking a showroom keeps the province but resets the station choice, then requests
        // station codes with operation 3 using the province and the showroom's district code.
        list_province_code.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            	try{
            		showroom = listShowroom.get(i).getName();
            		// The district code, not the showroom name, is what operation 3 and
            		// StationDB.searchStation receive.
            		district = listShowroom.get(i).getDistrict();
            		textView_search_province_code.setText(showroom);
            		textView_search_province_code.setTextColor(Color.BLACK);
            		list_province_code.setVisibility(View.GONE);
            		textView_province_code_selected.setText(showroom);
            		textView_stationCode_selected.setText("");
            		stationCode = "";
            		linear_station_code.setVisibility(View.VISIBLE);
            		editText_search_station_code.setEnabled(true);
            		
            		ProfileDB profileDB = new ProfileDB(getApplicationContext());
                	String username="",token="";
                	if(!profileDB.getAllProfileLst().isEmpty()){
    					username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
    					token = profileDB.getAllProfileLst().get(0).getToken();
    					// call ws
                		new CallWSAsynTask().execute("3",username,token,province,district);	
                	}
                	
            	}catch(Exception e){
            	}                
            }
        });
        
        // Choosing from the list disables and empties the free-text field. btn_search checks that
        // field first, so this makes the search use the selected stationCode.
        list_station_code.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) { 
            	stationCode = listStationCode.get(i).getStationCode();
            	textView_stationCode_selected.setText(stationCode);
            	textView_search_station_code.setText(stationCode);
            	textView_search_station_code.setTextColor(Color.BLACK);
            	list_station_code.setVisibility(View.GONE);
            	editText_search_station_code.setEnabled(false);
            	editText_search_station_code.setText("");
            }
        });
        
    }

    /**
     * Rebuilds the screen from a saved KeepSearch: rebinds all three adapters to the saved lists,
     * shows the saved names, collapses the lists and restores the codes. It then reapplies the
     * same role locks that getListOfBranch would set.
     */
    private void loadInfoKeepSearch(KeepSearch _keepSearch) {
    	listProvinceShow=_keepSearch.getListProvince();
    	StationSearchListAdapter stationSearchListAdapter = new StationSearchListAdapter(getApplicationContext(),R.layout.station_search_list_adapter,listProvinceShow);
    	list_province.setAdapter(stationSearchListAdapter);
    	
    	listShowroom = _keepSearch.getListShowroom();
    	ShowroomListAdapter showroomListAdapter = new ShowroomListAdapter(getApplicationContext(),R.layout.station_search_list_adapter,listShowroom);
    	list_province_code.setAdapter(showroomListAdapter);
    	
    	listStationCode = _keepSearch.getListStationCode();
    	StationCodeListAdapter  stationCodeListAdapter= new StationCodeListAdapter(getApplicationContext(),R.layout.station_search_list_adapter,listStationCode);
    	list_station_code.setAdapter(stationCodeListAdapter);
            	   	    	    	   
   	    textView_province_selected.setText(_keepSearch.getProvinceName());
   	    textView_search_province.setText(_keepSearch.getProvinceName());   	       	    
   	    textView_search_province_code.setText(_keepSearch.getDistrictName());
   	    textView_search_province_code.setTextColor(Color.BLACK);
   	    textView_province_code_selected.setText(_keepSearch.getDistrictName());
   	    // Overwritten right after by the saved station name, which may itself be empty after a
   	    // province-only search.
   	    textView_stationCode_selected.setText("");
   	    textView_stationCode_selected.setText(_keepSearch.getStationName());
   	    textView_search_station_code.setText(_keepSearch.getStationName());
   	    textView_search_station_code.setTextColor(Color.BLACK);
   	    list_station_code.setVisibility(View.GONE);
   	   
   	    view_line_province.setVisibility(View.GONE);
   	    list_province.setVisibility(View.GONE);
   	    view_line_province_code.setVisibility(View.GONE);
   	    list_province_code.setVisibility(View.GONE);
   	    linear_station_code.setVisibility(View.VISIBLE);
   	    
   	    //init parameter
   	    province=_keepSearch.getProvince();
   	    provinceName = _keepSearch.getProvinceName();
   	    showroom=_keepSearch.getDistrictName();
   	    district=_keepSearch.getDistrict();
   	    stationCode=_keepSearch.getStationCode();
   	    
   	    // Shop type 2 locks the province level, and type 3 also locks the showroom level. Type 1,
   	    // or 0 when no profile exists, leaves everything editable.
   	    int userType = checkUserRole();
   	    switch(userType){
   	    	case 1:
   	    		break;
   	    	case 2:
   	    		btn_show_province.setEnabled(false);
				textView_search_province.setEnabled(false);
				textView_search_province.setTextColor(getResources().getColor(R.color.hint_text));
				
				break;
			case 3:
				btn_show_province.setEnabled(false);
				textView_search_province.setEnabled(false);
				btn_show_province_code.setEnabled(false);
				textView_search_province_code.setEnabled(false);
				
				textView_search_province.setTextColor(getResources().getColor(R.color.hint_text));
				textView_search_province_code.setTextColor(getResources().getColor(R.color.hint_text));
				break;
   	    }
    }

	@Override
    public void onClick(View v) {
        switch (v.getId()) { 
            case R.id.btn_back:
            	// Every exit path sets the shared isCorrectPin flag to true: this back button, a
            	// successful search, and onBackPressed.
            	SharedData.getInstance().isCorrectPin = true;
                this.finish();            	
                break;
            case R.id.btn_search:
            	// A search needs either a shown province or some typed text. With neither, the
            	// user gets a prompt and nothing else changes.
            	if(!textView_province_selected.getText().toString().trim().equals("")||!editText_search_station_code.getText().toString().trim().equals("")){
            		StationDB stationDB = new StationDB(StationManagementSearch.this);
            		String stationCodeSearch = "";
            		// Typed text wins over the list choice. For example, " ab12 " is trimmed and
            		// uppercased to "AB12". Text made only of spaces trims to "" and falls through
            		// to the province and district search.
            		if(!editText_search_station_code.getText().toString().equals("")){
            			stationCodeSearch=editText_search_station_code.getText().toString().trim();
            		}else{
            			stationCodeSearch=stationCode;
            		}
            		stationCodeSearch=stationCodeSearch.toUpperCase();
            		
            		// flag is true only when the local StationDB has a match: by exact uppercase
            		// code when one exists, otherwise by province and district codes, where
            		// district may be empty.
            		boolean flag = false;
            		if(stationCodeSearch==null||stationCodeSearch.equals("")){
            			if(!stationDB.searchStation(province, district).isEmpty()) {flag = true;}
            		}else{
            			if(!stationDB.getStationByStationCode(stationCodeSearch.toUpperCase()).isEmpty()) {flag = true;}
            		}
            		
            		if(flag==true){
            			List<Station> list_station_search = new ArrayList<Station>();
						Station station_search = new Station();
						station_search.setProvince(province);
						station_search.setDistrict(district);
						station_search.setStationCode(stationCodeSearch);
						String infoStringSearch=""; 
						
						// Without a code, the summary joins the shown names, e.g. province "X" and
						// showroom "Y" give "X : Y". With a code, the summary is just that code.
						if(stationCodeSearch==null||stationCodeSearch.equals("")){    
							infoStringSearch = textView_province_selected.getText().toString();
							if(!textView_province_code_selected.getText().toString().equals("")){
								infoStringSearch = infoStringSearch+" : "+textView_province_code_selected.getText().toString();
							}
							if(!textView_stationCode_selected.getText().toString().equals("")){
								infoStringSearch = infoStringSearch+" : "+stationCodeSearch;
							}
						}else{
							station_search.setStationCode(stationCodeSearch);
							infoStringSearch=stationCodeSearch.toUpperCase();						
						}
						
						//KeepSearch			
						keepSearch.setListProvince(listProvinceShow);
						keepSearch.setListShowroom(listShowroom);
						keepSearch.setListStationCode(listStationCode);
						keepSearch.setProvince(province);
						keepSearch.setProvinceName(provinceName);
						keepSearch.setDistrictName(showroom);
						keepSearch.setDistrict(district);						
						keepSearch.setStationCode(stationCodeSearch);
						keepSearch.setStationName(stationCodeSearch);
						
						// The criteria go back through SharedData as a one-element Station list
						// plus the summary text, and are set before finish.
						list_station_search.add(station_search);					
						SharedData.getInstance().station_search = list_station_search;
						SharedData.getInstance().station_search_text = infoStringSearch;	
						SharedData.getInstance().isCorrectPin = true;
						SharedData.getInstance().keepSearch = keepSearch;
						this.finish();            						
            		}else{
            			// The local station table has no match, so the screen stays open with its
            			// current selection.
            			showMessage(getResources().getString(R.string.no_station_found));
            		}            		
            	}else{
            		showMessage(getResources().getString(R.string.please_select_at_least_one_for_do_a_search));
            	}
                break;
            case R.id.btn_show_province:
            	// The arrow buttons forward to their labels with performClick, so both paths run
            	// the same case below.
            	textView_search_province.performClick();
                break;
            case R.id.btn_show_province_code:
            	textView_search_province_code.performClick();
            	break;
            case R.id.btn_show_station_code:
            	textView_search_station_code.performClick();
            	break;
            case R.id.textView_search_province:            	
            	// Reopening the province list clears every level and empties the showroom list and
            	// province code. The user then has to pick a province again before showroom or
            	// station lists can open.
            	list_province.setVisibility(View.VISIBLE);
            	list_province_code.setVisibility(View.GONE);
            	textView_province_selected.setText("");
            	textView_search_province.setText("");
            	textView_province_code_selected.setText("");
            	textView_search_province_code.setText("");
            	list_station_code.setVisibility(View.GONE);
            	textView_stationCode_selected.setText("");
            	linear_station_code.setVisibility(View.GONE);
            	textView_search_station_code.setText("");
            	listShowroom.clear();
            	province = "";
                break;
            case R.id.textView_search_province_code:
            	// The showroom list opens only after operation 2 has filled it. Opening it clears
            	// district and the station choice, so an old district is not searched.
            	if(!listShowroom.isEmpty()){
            		list_province_code.setVisibility(View.VISIBLE);
            		textView_province_code_selected.setText("");
            		textView_search_province_code.setText("");
            		list_station_code.setVisibility(View.GONE);
                	textView_stationCode_selected.setText("");
                	textView_search_station_code.setText(getResources().getString(R.string.no_data_found));
                	textView_search_station_code.setTextColor(getResources().getColor(R.color.hint_text));
            		district="";
            	}
                break;
            case R.id.textView_search_station_code:
            	// The station list opens only after operation 3 has returned codes. Reopening it
            	// clears stationCode and re-enables typed input.
            	if(!listStationCode.isEmpty()){
            		list_station_code.setVisibility(View.VISIBLE);
            		textView_stationCode_selected.setText("");
            		textView_search_station_code.setText("");
            		editText_search_station_code.setEnabled(true);
            		stationCode = "";
            	}
            	break;
			default:
					break;
        }
    }
    @Override
    protected void onDestroy() {
		super.onDestroy();
	}
   
    @Override
	public void onBackPressed() {		
		// The flag is set after super.onBackPressed, which has already started finishing the
		// activity.
		super.onBackPressed();	
		SharedData.getInstance().isCorrectPin = true;		
	}
    
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads credentials, province and district from the first profile row, resolves the province
	 * name through ProvinceDB, and loads the local province list. It then presets the levels the
	 * user's shop type fixes. Any exception, such as an empty profile table reaching get(0), is
	 * printed and leaves the lists unloaded.
	 */
	public void getListOfBranch() {
        try {
    		// These locals shadow the province and district fields, so the fields change only
    		// where this. is written.
    		String username="",token="",province="",district="";
    		ProfileDB profileDB = new ProfileDB(getApplicationContext());
        	if(!profileDB.getAllProfileLst().isEmpty()){
				username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
				token = profileDB.getAllProfileLst().get(0).getToken();			
        	}
        	
        	//Get Profile
        	province = profileDB.getAllProfileLst().get(0).getProvince();
        	district= profileDB.getAllProfileLst().get(0).getDistrict();
    		
    		// luu gia tri
        	ProvinceDB provinceDB = new ProvinceDB(getApplicationContext());
        	provinceName = provinceDB.getProvinceByProvinceCode(province);
        	listProvinceShow = provinceDB.getAllProvince();
    		
    		int userType = checkUserRole();
    		switch (userType) {
    		case 1:
    			// An empty or null local province table triggers operation 1, whose results fill
    			// listProvinceShow in onPostExecute.
    			if(listProvinceShow==null||listProvinceShow.size()<=0){
    				// call ws_gateway_branch
    				new CallWSAsynTask().execute("1",username,token);
    			}else{
    				StationSearchListAdapter stationSearchListAdapter = new StationSearchListAdapter(getApplicationContext(),R.layout.station_search_list_adapter,listProvinceShow);
                	list_province.setAdapter(stationSearchListAdapter);
    			}
    			break;
    		case 2:
    			// Shop type 2 fixes the province to the profile's province and hides the province
    			// list, leaving the showroom level free.
    			textView_province_selected.setText(provinceName);
        		textView_search_province.setText(provinceName);
        		list_province.setVisibility(View.GONE);
        		view_line_province.setVisibility(View.GONE);
        		textView_search_province.setEnabled(false);
        		btn_show_province.setEnabled(false);
        		
        		//init parameter
        		this.province=province;
        		
        		// When called from onCreate, listShowroom is still its initial empty list, so
        		// operation 2 is requested.
        		if(listShowroom==null||listShowroom.size()<=0){
    				// call ws
    				new CallWSAsynTask().execute("2",username,token,province);	
    			}else{
    				ShowroomListAdapter showroomListAdapter = new ShowroomListAdapter(getApplicationContext(),R.layout.station_search_list_adapter,listShowroom);
                	list_province_code.setAdapter(showroomListAdapter);
                	textView_search_province_code.setText(getResources().getString(R.string.select_showroom));
                	textView_search_province_code.setTextColor(getResources().getColor(R.color.hint_text));
                	if(checkUserRole()==3){
                		setUserShowRoom();
                	}            				
    			}        		
    			break;
    		case 3:
    			// Shop type 3 fixes both province and showroom. Operation 2 is requested here, and
    			// its case in onPostExecute calls setUserShowRoom for this role, which then
    			// requests the station codes with operation 3.
    			textView_province_selected.setText(provinceName);
        		view_line_province.setVisibility(View.GONE);
        		
        		textView_search_province.setText(provinceName);
        		list_province.setVisibility(View.GONE);
        		textView_search_province.setEnabled(false);
        		btn_show_province.setEnabled(false);
        		
        		textView_search_province_code.setEnabled(false);
        		
        		if(listStationCode==null||listStationCode.size()<=0){
    				// call ws
    				new CallWSAsynTask().execute("2",username,token,province);	
    			}else{
    				StationCodeListAdapter  stationCodeListAdapter= new StationCodeListAdapter(getApplicationContext(),R.layout.station_search_list_adapter,listStationCode);
    		    	list_station_code.setAdapter(stationCodeListAdapter);
                	textView_search_station_code.setText(getResources().getString(R.string.select_station_code));
                	textView_search_station_code.setTextColor(getResources().getColor(R.color.hint_text));
                	           				
    			}
        		
        		//init parameter
        		this.province=province;        		        		
        		this.district=district;
        		// The showroom field starts as the province name; it is what KeepSearch stores as
        		// district name if no showroom is chosen later.
        		showroom=provinceName;
        		break;
    		}        	    		

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
 
	/**
	 * Finds the showroom matching the profile's district, shows it as fixed, locks the showroom
	 * level and requests that district's station codes with operation 3. It writes the province
	 * field but not the district field, which getListOfBranch has already set for this role.
	 */
	public void setUserShowRoom(){	  		     	
    	String username="",token="",district="",showroom="";
		ProfileDB profileDB = new ProfileDB(getApplicationContext());
    	if(!profileDB.getAllProfileLst().isEmpty()){
    		username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
			token = profileDB.getAllProfileLst().get(0).getToken();					
			//lay province
			province = profileDB.getAllProfileLst().get(0).getProvince();
    	}
    	
    	//lay district
    	district = profileDB.getAllProfileLst().get(0).getDistrict();
		
		// Linear search that stops at the first Area whose district equals the profile district.
		// With no match, showroom stays "" and the labels are blank, but the request is still
		// sent.
		for(int i=0;i<listShowroom.size();i++){
			if(listShowroom.get(i).getDistrict().equals(district)){
				showroom = listShowroom.get(i).getName();
				break;
			}
		}

        textView_province_code_selected.setText(showroom);
    	textView_search_province_code.setText(showroom);
		list_province_code.setVisibility(View.GONE);		
		textView_search_province_code.setEnabled(false);
		btn_show_province_code.setEnabled(false);
		
		//call ws stationCode
		new CallWSAsynTask().execute("3",username,token,province,district);
		
		linear_station_code.setVisibility(View.VISIBLE);
	}
	
    public void showMessage(String message) {
    	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    
	/**
	 * Returns the first profile's shop type as an int, or 0 with no profile. A non-numeric value
	 * makes parseInt throw NumberFormatException to the caller.
	 */
	public int checkUserRole(){
		ProfileDB profileDB = new ProfileDB(getApplicationContext());
		if (!profileDB.getAllProfileLst().isEmpty()) {				
			String type = profileDB.getAllProfileLst().get(0).getShopType();
			return Integer.parseInt(type);	                	
		}
		return 0;	
	}
    
    //check time_out
    public void checkTimeout()
    {
        try
        {
            // get pin from AccountDB
            AccountDB accountDB = new AccountDB(getBaseContext());
            String temppPin = accountDB.getPin();
            if (!temppPin.equals(""))
            {
                temppPin = PassTranformer.decrypt(temppPin);
            }
            // if pin is not exists, move activity to Login
            if (!temppPin.equals(""))
            {
                Intent intent = new Intent(getApplicationContext(), Pin.class);
                startActivity(intent);
                
                finish();
            }
            else
            {
                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);
                finish();
            }
        }
        catch (Exception e)
        {
            Log.e("MainActivity", e.toString());
        }
    }
    
    public boolean checkInternetLocation() {
    	// && short-circuits, so the internet check and its dialog run only after GPS is confirmed,
    	// and at most one dialog appears at a time.
    	if(location_Detection()==true&&internet_Detection()==true){
    		return true;
    	}else{
    		return false;
    	}
	}

	/**
	 * Returns true only when the GPS provider is enabled. Otherwise it shows a non-cancelable
	 * dialog and returns false, and any exception from the provider check is treated as disabled.
	 */
	public boolean location_Detection(){
        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
     
        try{
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){
        	ex.printStackTrace();
        }         
        if(gps_enabled==true){            
            return true;
        }else{
        	final Dialog dialog = new Dialog(StationManagementSearch.this);
    	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	    dialog.setCancelable(false);
    	    dialog.setContentView(R.layout.location_detect_dailog);
    	    dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	    
        	Button btn_setup = (Button)dialog.findViewById(R.id.btn_setup);
    	    btn_setup.setOnClickListener(new OnClickListener(){
    			
    	    	@Override
    			public void onClick(View arg0) {
    				// Setup only opens the system location settings; this dialog does not reload
    				// data itself.
    				dialog.dismiss();
    				Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
    			}
    		});
    	    
    	    Button btn_skip = (Button)dialog.findViewById(R.id.btn_skip);
    	    btn_skip.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View arg0) {
    				dialog.dismiss();
    				// Skip continues without GPS, but still needs a connection before restoring or
    				// loading the search data.
    				if(internet_Detection() == true){
    					keepSearch=SharedData.getInstance().keepSearch;
    					if(keepSearch!=null){
    						loadInfoKeepSearch(keepSearch);
    					}else{
    						keepSearch=new KeepSearch();
    						getListOfBranch();
    					}
    				}
    			}
    		});    	    
    	    dialog.show();
		 	 return false;
        }
	
	}
	
	/**
	 * Returns true only when ConnectionDetector reports a connection. Otherwise it shows a
	 * non-cancelable dialog and returns false.
	 */
	public boolean internet_Detection(){        
			try {
				isInternetPresent = cd.isConnectingToInternet();
				if(isInternetPresent==true){
		            return true;
		        }else{
		        	final Dialog dialog = new Dialog(StationManagementSearch.this);
			   	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			   	    dialog.setCancelable(false);
			   	    dialog.setContentView(R.layout.internet_detect_dailog);
			   	    dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			   	    
			       	Button btn_setup = (Button)dialog.findViewById(R.id.btn_setup);
			   	    btn_setup.setOnClickListener(new OnClickListener(){
			   			
			   	    	@Override
			   			public void onClick(View arg0) {
			   				dialog.dismiss();	   				
			   				// Retry runs the check again, which shows a fresh dialog if still
			   				// offline; its return value is not used here.
			   				internet_Detection();
			   			}
			   		});
			   	    
			   	    Button btn_skip = (Button)dialog.findViewById(R.id.btn_skip);
			   	    btn_skip.setOnClickListener(new OnClickListener(){
			   			@Override
			   			public void onClick(View arg0) {
			   				// finishAffinity closes this activity and the activities below it in
			   				// the task that share its affinity.
			   				finishAffinity();		   				
			   			}
			   		});     			   	    
			   	    dialog.show();
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
		return false;		  			
	}
	 	
	
    /**
     * Runs one gateway operation, chosen by params[0] ("1" branches, "2" showrooms by province,
     * "3" stations by province and district), with the remaining params in fixed positions. It
     * blocks the UI with a progress dialog, sends the request off the main thread, then parses the
     * XML reply into the matching list and adapter.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
    	/**
    	 * Each task owns its request object, and addParam accumulates on it, so a fresh task is
    	 * created for every call.
    	 */
    	private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot change selections while a request is running.
            progressDialog = ProgressDialog.show(StationManagementSearch.this, "",
            		getResources().getString(R.string.getting_data_progress_title));
            progressDialog.setCancelable(false);            
        }
        
        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            // params[0] must be numeric, because parseInt runs outside the try block and a bad
            // value would throw out of doInBackground.
            int typeWS = Integer.parseInt(params[0]);
            try {
            	switch(typeWS){
            	case 1:
            		req.addParam("username", params[1]);
            		req.addParam("token", params[2]);
            		// Multiplying by typeWS keeps the sign of the request's return value. When
            		// that return is 1, the result equals the operation number, e.g. 3 × 1 = 3,
            		// which onPostExecute uses to choose its case.
            		result = typeWS * req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl","getListOfBranch", "StationManagementSearch", params[2], "getListOfBranch");
            		break;
            	case 2:
            		req.addParam("username", params[1]);
            		req.addParam("token", params[2]);
            		req.addParam("province", params[3]);
            		result = typeWS * req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl","getListOfShowroomByBranch", "StationManagementSearch", params[2], "getListOfBranch");
            		break;
            	case 3:
            		req.addParam("username", params[1]);
            		req.addParam("token", params[2]);
            		req.addParam("province", params[3]);
            		req.addParam("district", params[4]);
            		result = typeWS * req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl","getListOfStationByAreaCode", "StationManagementSearch", params[2], "setUserShowRoom");
            		break;
            	default:
            		// An unknown operation gives a negative result, which lands in the failure
            		// branch.
            		result = typeWS * -1;
            		break;
            	}           
            }catch (Exception e) {
                e.printStackTrace();
            }            
            // An exception leaves result at 0, which is also handled as a failure.
            return result;
        }
 
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss(); 
            // Only a positive result reaches parsing; anything else shows a connection or
            // server-denied dialog.
            if(result>0){
    			// Success needs both the gateway code and the service error code to be "0"; either
    			// one non-zero sends the user to the error handling.
    			String code = req.getErrorCodeGW();
    			String errorCode = req.getErrorCode();
    			
    			String strKey = req.getMessageCode();
    			String strMessage = "";

    			// The message key is translated into local text up front, so it can be shown on
    			// failure unless the key signals an expired token.
    			strMessage = new GetServiceString().getMessage(getApplicationContext(), strKey);
    			switch (result) {
    			case 1:
    				if (code.equals("0") && errorCode.equals("0")) {
    					// Operations 1 and 2 return "area" elements; operation 3 returns
    					// "stationInfo" elements.
    					ArrayList<?> arr = req.parseXMLToListObject("area", Area.class);
    					if(!arr.isEmpty()){            	    				
    	    				listProvince=new ArrayList<Area>();
    	    				listProvince = (List<Area>) arr;
    	    				
    	    				//add listProvince to listProvinceShow
    	    				if(listProvince!=null&&listProvince.size()>0){
    	    					// Each Area becomes a Province, with the Area province as the code
    	    					// and its name as the display name. These are appended to
    	    					// listProvinceShow, not replacing it.
    	    					for(Area temp: listProvince){
    	                			Province temppProvince= new Province();
    	                			temppProvince.setProvince_code(temp.getProvince());
    	                			temppProvince.setProvince_name(temp.getName());
    	                			listProvinceShow.add(temppProvince);
    	                		}
    	    					
    	    					StationSearchListAdapter stationSearchListAdapter = new StationSearchListAdapter(getApplicationContext(),R.layout.station_search_list_adapter,listProvinceShow);
    		                	list_province.setAdapter(stationSearchListAdapter);
    	    					
    	    				}        	    				
    	    				progressDialog.dismiss();        	    				
                    	}else{
                    		progressDialog.dismiss();
                    		
                    		showMessage(getResources().getString(R.string.data_not_found));
                    	}
    				} else {
    					progressDialog.dismiss();
    					if (strKey.equals("err.invalid.token")) {
                			checkTimeout();
                		} else {
                			showMessage(strMessage);
                		}
    				}
    				break;
    			case 2:
    				if (code.equals("0") && errorCode.equals("0")) {
    					ArrayList<?> arr = req.parseXMLToListObject("area", Area.class);
    					if(!arr.isEmpty()){
    						listShowroom=new ArrayList<Area>();
    	    				listShowroom = (List<Area>) arr;
    	        			//Fill data ShowroomListAdapter
    	    				ShowroomListAdapter showroomListAdapter = new ShowroomListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, listShowroom);
    		        		list_province_code.setAdapter(showroomListAdapter);
    		        		textView_search_province_code.setText(getResources().getString(R.string.select_showroom));
    		        		textView_search_province_code.setTextColor(getResources().getColor(R.color.hint_text));
    		        		
    		        		// For shop type 3 the showroom is not user-chosen, so setUserShowRoom
    		        		// picks it and continues straight on to operation 3.
    		        		if(checkUserRole()==3){
    		        			progressDialog.dismiss();
    		                	setUserShowRoom();
    		                }
    		        		        		        	
                    	}else{
                    		progressDialog.dismiss();
                    		
                    		showMessage(getResources().getString(R.string.data_not_found));
                    	}
    				} else {
    					progressDialog.dismiss();
    					if (strKey.equals("err.invalid.token")) {
                			checkTimeout();
                		} else {
                			showMessage(strMessage);
                		}
    				}
    				break;
    			case 3:
    				if (code.equals("0") && errorCode.equals("0")) {
    					ArrayList<?> arr = req.parseXMLToListObject("stationInfo", StationInfo.class);
    					if(!arr.isEmpty()){
    						listStationCode=new ArrayList<StationInfo>();
    	    				listStationCode = (List<StationInfo>) arr;    		    				
    		        		StationCodeListAdapter  stationCodeListAdapter= new StationCodeListAdapter(getApplicationContext(),R.layout.station_search_list_adapter,listStationCode);
    		    	    	list_station_code.setAdapter(stationCodeListAdapter);
    		            	textView_search_station_code.setText(getResources().getString(R.string.select_station_code));
    		            	textView_search_station_code.setTextColor(getResources().getColor(R.color.hint_text));   

    		            	progressDialog.dismiss();
    		        		
    		            	
                    	}else{
                    		progressDialog.dismiss();
                    		
                    		showMessage(getResources().getString(R.string.data_not_found));
                    	}
    				} else {
    					progressDialog.dismiss();
    					if (strKey.equals("err.invalid.token")) {
                			checkTimeout();
                		} else {
                			showMessage(strMessage);
                		}
    				}
    				break;
    				
    			}
			} else {	            	
            	progressDialog.dismiss();
            	// Connectivity is checked again so the dialog can tell a lost connection apart
            	// from a server that denied the request.
            	isInternetPresent = cd.isConnectingToInternet();
        		String _message = "";
        		if (!isInternetPresent) {
        			_message = getResources().getString(R.string.internet_connection_failed);
        		} else {
        			_message = getResources().getString(R.string.request_denied_from_server);
        		}
        		MessageDailog msg_dailog = new MessageDailog(StationManagementSearch.this, _message);
    			msg_dailog.show();
    		}
        }
    }	
}
