/*
 * Collects the filters for a report search through a cascade of lists: branch, then showroom, then
 * station code, then an optional sale point, plus a date range. Each list selection starts a
 * CallWSAsynTask with a numeric action: 2 loads showrooms, 3 loads stations and 4 loads sale
 * points. That task's onPostExecute fills the next list and sets its adapter. Choosing or
 * reopening a higher level clears every list, label and temp id below it, so a lower choice never
 * outlives the parent it was loaded for. The starting state depends on the profile shop type from
 * checkUserRole, and nothing loads until the GPS and network checks pass. Every request takes its
 * username and token from the first ProfileDB row, and a valid search is left in the SharedData
 * singleton before the activity finishes.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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
import com.alnerix.mStation.bean.ReportStockSearchBean;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.ShowroomListAdapter;
import com.alnerix.mStation.customAdapter.StationCodeListAdapter;
import com.alnerix.mStation.customAdapter.StationSearchListAdapter;
import com.alnerix.mStation.customAdapter.ViewImageSalePointListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.Area;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.ws.StationInfo;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportScanSimSearch extends Activity implements OnClickListener{

	/**
	 * Checked in internet_Detection, and again after a failed request to choose between a network
	 * message and a server message.
	 */
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	
	private ImageView btn_back, btn_search, btn_show_province, btn_show_province_code, btn_show_sale_point, btn_show_station_code;
	private TextView textView_search_province, textView_search_province_code, textView_search_sale_point;
	private TextView textView_fromDate, textView_toDate;
	private View view_line_province, view_line_province_code, view_line_station_code, view_sale_point;
	private ListView list_province, list_province_code, list_sale_point, list_station_code;
	private TextView textView_stationCode_selected,textView_province_selected, textView_province_code_selected,
					 textView_sale_point_selected, textView_title_station_code, textView_search_station_code;
	private LinearLayout linear_search_station_code;

	/**
	 * Holds the raw branch list from action 1. It is only copied into listProvinceShow, which is
	 * the list the province adapter shows and the province click handler indexes.
	 */
	List<Area> listProvince = new ArrayList<Area>();
	List<Area> listShowroom = new ArrayList<Area>();
	/**
	 * Each adapter is built over the same list instance its click handler indexes, so a clicked
	 * row position maps straight to an element of that list.
	 */
	List<StationInfo> listStationCode = new ArrayList<StationInfo>();
	List<Province> listProvinceShow = new ArrayList<Province>();
	private List<Staff> lstSalePoint = new ArrayList<>();
	/**
	 * Codes of the current selection that later requests reuse: province_search goes out as the
	 * branch of action 3 and district_search as its showroom.
	 */
	private String province_search = "";
	private String district_search = "";
	private String stationCode_search = "";
	/**
	 * Shared by every task: each onPreExecute overwrites it, and each onPostExecute dismisses
	 * whatever it holds at that moment.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Static handle passed to the request constructor in CallWSAsynTask.
	 */
	public static Activity act;
	
	/**
	 * Shared by the GPS dialog and the network dialog so these checks do not stack a second copy.
	 * Both dialogs are not cancelable, so only their buttons reset the flag.
	 */
	boolean isOnDailog = false;
	
	/**
	 * Set just before showDialog(999) so the shared date picker's callback knows which TextView to
	 * fill.
	 */
	private boolean isFromDateClick = false;

	/**
	 * These ids, not the labels, go into the search bean. Reopening an upper level clears them.
	 * tempSalePointId stays empty unless a sale point is picked, which also drops the "SP:" prefix
	 * from the title.
	 */
	private String tempStationCode = "";
	private String tempSalePointId = "";

	/**
	 * Makes getListOfBranch run at most once per activity instance, even though onCreate,
	 * onRestart and the network dialog's setup button all try to start it.
	 */
	private boolean isBranchLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature requested after the content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_scan_sim_search);
		cd = new ConnectionDetector(getApplicationContext());
			btn_back = (ImageView) findViewById(R.id.btn_back);
			btn_back.setOnClickListener(this);
			
			textView_search_province = (TextView) findViewById(R.id.textView_search_province);
			textView_search_province.setOnClickListener(this);
			textView_search_province_code = (TextView) findViewById(R.id.textView_search_province_code);
			textView_search_province_code.setOnClickListener(this);
			btn_search = (ImageView) findViewById(R.id.btn_search);
			btn_search.setOnClickListener(this);
			
			view_line_province = findViewById(R.id.view_line_province);
			textView_province_selected = (TextView) findViewById(R.id.textView_province_selected);
			textView_province_code_selected = (TextView) findViewById(R.id.textView_province_code_selected);
			
			list_province = (ListView) findViewById(R.id.list_province);
			list_province.setOnTouchListener(new OnTouchListener() {
			    // Setting on Touch Listener for handling the touch inside ScrollView
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			        // Disallow the touch request for parent scroll on touch of child view
			        v.getParent().requestDisallowInterceptTouchEvent(true);
			        // Returning false leaves the event unconsumed, so the ListView still scrolls
			        // and still delivers its item clicks.
			        return false;
			    }
			});
			
			view_line_province_code = findViewById(R.id.view_line_province_code);
			list_province_code = (ListView) findViewById(R.id.list_province_code);
			list_province_code.setOnTouchListener(new OnTouchListener() {
			    // Setting on Touch Listener for handling the touch inside ScrollView
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			        // Disallow the touch request for parent scroll on touch of child view
			        v.getParent().requestDisallowInterceptTouchEvent(true);
			        return false;
			    }
			});
			
			view_line_station_code = findViewById(R.id.view_line_station_code);
			textView_title_station_code = (TextView) findViewById(R.id.textView_title_station_code);
			linear_search_station_code = (LinearLayout) findViewById(R.id.linear_search_station_code);
			textView_search_station_code = (TextView) findViewById(R.id.textView_search_station_code);
			textView_search_station_code.setOnClickListener(this);
			list_station_code = (ListView) findViewById(R.id.list_station_code);
			list_station_code.setOnTouchListener(new OnTouchListener() {
			    // Setting on Touch Listener for handling the touch inside ScrollView
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			        // Disallow the touch request for parent scroll on touch of child view
			        v.getParent().requestDisallowInterceptTouchEvent(true);
			        return false;
			    }
			});
			textView_stationCode_selected = (TextView) findViewById(R.id.textView_stationCode_selected);
			
			btn_show_province = (ImageView) findViewById(R.id.btn_show_province);
			btn_show_province_code = (ImageView) findViewById(R.id.btn_show_province_code);
			btn_show_station_code = (ImageView) findViewById(R.id.btn_show_station_code);
			btn_show_province.setOnClickListener(this);
			btn_show_province_code.setOnClickListener(this);
			btn_show_station_code.setOnClickListener(this);

			list_sale_point = (ListView) findViewById(R.id.list_sale_point);
			list_sale_point.setOnTouchListener(new OnTouchListener() {
				// Setting on Touch Listener for handling the touch inside ScrollView
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Disallow the touch request for parent scroll on touch of child view
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			textView_search_sale_point = (TextView) findViewById(R.id.textView_search_sale_point);
			textView_search_sale_point.setOnClickListener(this);
			textView_sale_point_selected = (TextView) findViewById(R.id.textView_sale_point_selected);
			btn_show_sale_point = (ImageView) findViewById(R.id.btn_show_sale_point);
			btn_show_sale_point.setOnClickListener(this);
			view_sale_point = findViewById(R.id.view_sale_point);


			textView_fromDate = (TextView) findViewById(R.id.textView_fromDate);
			textView_fromDate.setOnClickListener(this);
			textView_toDate = (TextView) findViewById(R.id.textView_toDate);
			textView_toDate.setOnClickListener(this);
			
			// If GPS or the network is off, this shows a dialog instead of loading. Loading is
			// retried later from onRestart or from the network dialog's setup button.
			loadBranchIfNeeded();
			
			list_province.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// Rows come either from ProvinceDB or from the action 1 reply. The chosen
						// code is sent as the shopId parameter of action 2, whose reply rebuilds
						// the showroom list.
						String province_name = listProvinceShow.get(position).getProvince_name();
						String province_code = listProvinceShow.get(position).getProvince_code();
						textView_search_province.setText(province_name);
						view_line_province.setVisibility(View.GONE);
						list_province.setVisibility(View.GONE);
						textView_province_selected.setText(province_name);
						// Blanking the showroom label makes btn_search reject the old showroom
						// until one is picked from the fresh list.
						textView_province_code_selected.setText("");
						province_search = province_code;
						
						ProfileDB db = new ProfileDB(getApplicationContext());
						if(!db.getAllProfileLst().isEmpty()){
							String username = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
							String token = db.getAllProfileLst().get(0).getToken();
							
							String level = province_code;
							
							new CallWSAsynTask().execute("2", username, token, level);
						}
						
					} catch (Exception e) {
						Log.e("error: ", e.toString());
					}
				}
			});
			
			list_province_code.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						String description = listShowroom.get(position).getName();
						// An Area's district value serves as the showroom id. It is stored in
						// district_search and sent as the showroom of action 3, alongside the
						// branch code in province_search.
						String stationCode = listShowroom.get(position).getDistrict();
						
						textView_search_province_code.setText(description);
						textView_search_province_code.setTextColor(Color.BLACK);
						list_province_code.setVisibility(View.GONE);
						view_line_province_code.setVisibility(View.GONE);
						textView_province_code_selected.setText(description);
						district_search = listShowroom.get(position).getDistrict();
						
						// The station code row stays hidden until a showroom is known.
						// setUserShowRoom reveals it in the same way for users fixed to one
						// showroom.
						textView_title_station_code.setVisibility(View.VISIBLE);
						linear_search_station_code.setVisibility(View.VISIBLE);
						
						district_search = stationCode;
						
						ProfileDB db = new ProfileDB(getApplicationContext());
						if(!db.getAllProfileLst().isEmpty()){
							String username = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
							String token = db.getAllProfileLst().get(0).getToken();
							
							String level = province_search;
							String Shop_Id = district_search;
							
							new CallWSAsynTask().execute("3", username, token, level, Shop_Id);
						}
					} catch (Exception e) {
						Log.e("error: ", e.toString());
					}
				}
			});

			list_station_code.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String stationCode = listStationCode.get(position).getStationCode();

					textView_stationCode_selected.setText(stationCode);
					textView_search_station_code.setText(stationCode);
					textView_search_station_code.setTextColor(Color.BLACK);
					list_station_code.setVisibility(View.GONE);
					view_line_station_code.setVisibility(View.GONE);

					// The search bean takes this stored value; the label set above only drives
					// validation.
					tempStationCode = stationCode;

					ProfileDB db = new ProfileDB(getApplicationContext());
					if(!db.getAllProfileLst().isEmpty()){
						List<Profile> profileLst = db.getAllProfileLst();
						String username = profileLst.get(0).getStaffCode().toLowerCase();
						String token = profileLst.get(0).getToken();
						String shopType = profileLst.get(0).getShopType();
						String province = province_search;
						String district = district_search;

						// Action 4 sends the profile shop type as level, the stored province and
						// district codes, the chosen station and a fixed type of 7. Its JSON reply
						// rebuilds lstSalePoint.
						new CallWSAsynTask().execute("4", username, token, shopType,
								province, district, stationCode);
					}


				}
			});

			list_sale_point.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					String stationCode = lstSalePoint.get(position).getStaffCode();
					String staffName = lstSalePoint.get(position).getName();
					String staffPhone = lstSalePoint.get(position).getIsdn();

					// The "name | ISDN" text set here is reused in the search title built in
					// onClick.
					textView_sale_point_selected.setText(staffName + " | " + staffPhone);
					textView_search_sale_point.setText(staffName + " | " + staffPhone);
					textView_search_sale_point.setTextColor(Color.BLACK);
					list_sale_point.setVisibility(View.GONE);
					view_sale_point.setVisibility(View.GONE);

					// staffId is a long, stored here as its decimal string for the bean.
					tempSalePointId = lstSalePoint.get(position).getStaffId()+"";

				}
			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_back:
			// Leaving without a search, by this button or by onBackPressed, sets isCorrectPin. The
			// successful search path finishes without touching it.
			SharedData.getInstance().isCorrectPin = true;
			finish();
			break;
		case R.id.btn_search:
			// Validation reads the selected labels in a fixed order and reports only the first
			// missing item. A missing date also opens its picker. A sale point is not required.
			if(!textView_province_selected.getText().toString().trim().equals("")){
				if(!textView_province_code_selected.getText().toString().trim().equals("")){
					if(!textView_stationCode_selected.getText().toString().trim().equals("")){
						if(!textView_fromDate.getText().toString().equals("")){
							if(!textView_toDate.getText().toString().equals("")){
								try {
									String toDate = textView_toDate.getText().toString();
									String fromDate = textView_fromDate.getText().toString();
									// onDateSet writes unpadded numbers such as 5/3 followed by
									// the year. The lenient default parsing of SimpleDateFormat
									// still accepts them under this pattern.
									SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
									
									Date d1 = sdf.parse(fromDate);
									Date d2 = sdf.parse(toDate);
									// Today is parsed through the same pattern, which drops the
									// time of day, so choosing today passes the after() checks.
									// The string must fit dd/MM/yyyy or parse throws into the
									// catch below.
									Date d3 = sdf.parse(GetDateTime.getDateOnlyFormat());
									
									if(d1.after(d3)){
										showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_currentDate));
										return;
									} else if(d2.after(d3)){
										showMessage(getString(R.string.confirm_toDate_cannot_bigger_than_currentDate));
										return;
									} else if(d1.after(d2)){
										showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_toDate));
										return;
									}
									
									// Milliseconds become whole days by integer division. A
									// to-date 30 days after the from-date gives 30 and is allowed,
									// while 31 days gives 31 and is rejected. A span one hour
									// short because of a daylight-saving change truncates down by
									// a day.
									long diff = d2.getTime() - d1.getTime();
									long diffDays = diff / (60 * 60 * 1000) / 24;
									
									if(diffDays > 30){
										showMessage(getString(R.string.confirm_search_period));
										return;
									}
									
									ProfileDB db = new ProfileDB(getApplicationContext());
									// With no stored profile, nothing is saved and the screen
									// stays open without any message.
									if(!db.getAllProfileLst().isEmpty()){
										String username = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
										String token = db.getAllProfileLst().get(0).getToken();

										// No Intent result is returned. The criteria reach
										// whatever runs next only through these SharedData fields:
										// a one-element list of beans plus a display title.
										ReportStockSearchBean bean = new ReportStockSearchBean(username, token, tempStationCode, tempSalePointId, fromDate, toDate);
										List<ReportStockSearchBean> report_scan_sim_search = new ArrayList<>();
										report_scan_sim_search.add(bean);
										SharedData.getInstance().report_scan_sim_search = report_scan_sim_search;
										// With a sale point chosen, the title reads "SP: NAME |
										// ISDN | from - to". Without one it is just "from - to".
										String title = !tempSalePointId.equals("") ?
												("SP: "
														+ textView_sale_point_selected.getText().toString()
														+ " | ") : "";
										title += fromDate + " - " + toDate;
										SharedData.getInstance().report_scan_sim_search_text = title;
										finish();
									}
								} catch (Exception e) {
									// A date that fails to parse lands here and is only logged, so
									// the screen stays open.
									Log.e("error: ", e.toString());
								}
							} else {
								showMessage(getString(R.string.error_choose_toDate));
								textView_toDate.performClick();
							}
						} else {
							showMessage(getString(R.string.error_choose_fromDate));
							textView_fromDate.performClick();
						}
					} else {
						showMessage(getString(R.string.error_select_station_code));
					}
				} else {
					showMessage(getString(R.string.error_select_showroom));
				}
			} else {
				showMessage(getString(R.string.error_select_branch));
			}
			break;
		case R.id.textView_fromDate:
			isFromDateClick = true;
			// showDialog caches the dialog it creates, so onCreateDialog runs once. Later
			// openings, for either field, start at the last date picked.
			showDialog(999);
			
			break;
		case R.id.textView_toDate:
			isFromDateClick = false;
			showDialog(999);
		
			break;
		case R.id.textView_search_province:
			// Reopening the branch list resets every level below it, including lists and temp ids,
			// so btn_search fails until the whole cascade is chosen again.
			list_province.setVisibility(View.VISIBLE);
			view_line_province.setVisibility(View.VISIBLE);
			list_province_code.setVisibility(View.GONE);
			textView_province_selected.setText("");
			textView_search_province.setText("");
			textView_province_code_selected.setText("");
			textView_search_province_code.setText("");
			textView_stationCode_selected.setText("");
			textView_search_station_code.setText("");
			view_line_province_code.setVisibility(View.GONE);
			list_sale_point.setVisibility(View.GONE);
			view_sale_point.setVisibility(View.GONE);
			textView_search_sale_point.setText("");
			textView_sale_point_selected.setText("");
			listShowroom.clear();
			listStationCode.clear();
			lstSalePoint.clear();
			tempStationCode = "";
			tempSalePointId = "";
			break;
		case R.id.textView_search_station_code:
			// Opens only after action 3 has filled the station list. Picking again discards the
			// sale point that belonged to the old station.
			if(!listStationCode.isEmpty()){
				list_station_code.setVisibility(View.VISIBLE);
				textView_stationCode_selected.setText("");
				textView_search_station_code.setText("");
				view_line_station_code.setVisibility(View.VISIBLE);

				lstSalePoint.clear();
				textView_search_sale_point.setText("");
				textView_sale_point_selected.setText("");
				list_sale_point.setVisibility(View.GONE);
				view_sale_point.setVisibility(View.GONE);
				tempSalePointId = "";
			}
			break;
		case R.id.textView_search_province_code:
			// Opens only after action 2 has returned showrooms. Clears the station and sale point
			// state, since both were loaded for the previous showroom.
			if(!listShowroom.isEmpty()){
				textView_province_code_selected.setText("");
				textView_search_province_code.setText("");
				list_province_code.setVisibility(View.VISIBLE);
				textView_stationCode_selected.setText("");
				textView_search_station_code.setText("");
				view_line_province_code.setVisibility(View.VISIBLE);
				list_station_code.setVisibility(View.GONE);
				view_line_station_code.setVisibility(View.GONE);

				textView_search_sale_point.setText("");
				textView_sale_point_selected.setText("");

				listStationCode.clear();
				lstSalePoint.clear();
				tempStationCode = "";
				tempSalePointId = "";


			}
			break;
		case R.id.textView_search_sale_point:
			// The sale point list is only non-empty after action 4 returns rows for the chosen
			// station.
			if(!lstSalePoint.isEmpty()){
				list_sale_point.setVisibility(View.VISIBLE);
				view_sale_point.setVisibility(View.VISIBLE);

				textView_search_sale_point.setText("");
				textView_sale_point_selected.setText("");
				tempSalePointId = "";
			}
			break;
		case R.id.btn_show_province:
			// Roles 2 and 3 disable the branch field in getListOfBranch, so this arrow cannot
			// reopen the branch list for them.
			if(textView_search_province.isEnabled())
				textView_search_province.performClick();
			break;
		case R.id.btn_show_province_code:
			textView_search_province_code.performClick();
			break;
		case R.id.btn_show_station_code:
			textView_search_station_code.performClick();
			break;
		case R.id.btn_show_sale_point:
			textView_search_sale_point.performClick();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from the location settings screen passes through here, so the GPS and
		// network checks repeat until one load succeeds.
		loadBranchIfNeeded();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SharedData.getInstance().isCorrectPin = true;
	}

	public void getListOfBranch(){
		try {
			String username = "";
			String token = "";
			String cur_place = "";
			String district = "";
			
			ProfileDB db = new ProfileDB(getApplicationContext());
			// The credentials stay empty strings when no profile row exists.
			if(!db.getAllProfileLst().isEmpty()){
				username = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
				token = db.getAllProfileLst().get(0).getToken();
			}
			
			cur_place = db.getAllProfileLst().get(0).getProvince();
			district = db.getAllProfileLst().get(0).getDistrict();
			ProvinceDB pDb = new ProvinceDB(getApplicationContext());
			// For fixed-branch roles, the branch name shown is looked up in the local ProvinceDB
			// by the profile's province code.
			String provinceName = pDb.getProvinceByProvinceCode(cur_place);
			listProvinceShow = pDb.getAllProvince();

			// The role comes from the profile shop type. Role 0 does nothing. Role 1 lets the user
			// pick a branch. Role 2 locks the branch to the profile province and loads its
			// showrooms. Role 3 does the same, and after action 2 returns, setUserShowRoom also
			// locks the showroom. Any other value matches no case.
			switch (checkUserRole()) {
			case 0:
				break;
			case 1:
				if(listProvinceShow != null && listProvinceShow.size() > 0){
					StationSearchListAdapter stationSearchListAdapter = new StationSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, listProvinceShow);
					list_province.setAdapter(stationSearchListAdapter);
				} else {
					// With no provinces stored locally, action 1 fetches the branches, and its
					// reply appends them to listProvinceShow.
					new CallWSAsynTask().execute("1", username, token);
				}
				break;
			case 2:
				// set user province
				textView_province_selected.setText(provinceName);
				textView_search_province.setText(provinceName);
				list_province.setVisibility(View.GONE);
				view_line_province.setVisibility(View.GONE);
				textView_search_province.setEnabled(false);

				province_search = cur_place;

				new CallWSAsynTask().execute("2", username, token, cur_place);
				break;
			// province_search is not set here for role 3. setUserShowRoom sets it from the profile
			// before action 3 needs it.
			case 3:
				new CallWSAsynTask().execute("2", username, token, cur_place);
				// set user showroom
				textView_province_selected.setText(provinceName);
				textView_search_province.setText(provinceName);
				list_province.setVisibility(View.GONE);
				view_line_province.setVisibility(View.GONE);
				textView_search_province.setEnabled(false);
				district_search = district;
				break;
			}
			
		} catch (Exception e) {
			Log.e("error: ", e.toString());
		}
		
	}
	
	public void setUserShowRoom(){
		String username = "";
		String token = "";
		
		ProfileDB db = new ProfileDB(getApplicationContext());
		if(!db.getAllProfileLst().isEmpty()){
			username = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
			province_search = db.getAllProfileLst().get(0).getProvince();
			token = db.getAllProfileLst().get(0).getToken();
		}
		
		// The profile district is the showroom id that this user is fixed to.
		String Shop_district = db.getAllProfileLst().get(0).getDistrict();
		String shop_name = "";
		
		// Finds the showroom name by matching the profile district against each Area's district.
		// If none matches, both labels are set to an empty string, which btn_search treats as no
		// showroom chosen.
		for(int i = 0; i < listShowroom.size(); i++){
			if(listShowroom.get(i).getDistrict().equals(Shop_district)){
				shop_name = listShowroom.get(i).getName();
				break;
			}
		}
		
		textView_province_code_selected.setText(shop_name);
		textView_search_province_code.setText(shop_name);
		list_province_code.setVisibility(View.GONE);
		textView_search_province_code.setEnabled(false);
		// Starts loading station codes straight away, as if the user had tapped this showroom.
		new CallWSAsynTask().execute("3", username, token, province_search, Shop_district);
		
		textView_title_station_code.setVisibility(View.VISIBLE);
		linear_search_station_code.setVisibility(View.VISIBLE);
		
	}
	
	public void showMessage(String message){
		Toast.makeText(getApplicationContext(), message,
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Parses the profile shop type as the role number. An empty profile gives 0, and a non-numeric
	 * value throws NumberFormatException to the caller.
	 */
	public int checkUserRole(){
		ProfileDB db = new ProfileDB(getApplicationContext());
		if(!db.getAllProfileLst().isEmpty()){
			String shopType = db.getAllProfileLst().get(0).getShopType();
			return Integer.parseInt(shopType);
		}
		return 0;
	}
	
	/**
	 * Runs when the server answers err.invalid.token. If a stored PIN decrypts to a non-empty
	 * string, the user goes to Pin, otherwise to Login. This activity finishes in both cases.
	 */
	public void checkTimeout(){
		try {
			AccountDB accountDB = new AccountDB(getBaseContext());
			String pin_code_encrypted = accountDB.getPin();
			// An empty stored value is used as is, since there is nothing to decrypt.
			String pin_code = !pin_code_encrypted.equals("") ? PassTranformer.decrypt(pin_code_encrypted) : pin_code_encrypted;
			if(!pin_code.equals("")){
				Intent intent = new Intent(getApplicationContext(), Pin.class);
				startActivity(intent);
				finish();
			} else {
				Intent i = new Intent(getApplicationContext(), Login.class);
				startActivity(i);
				finish();
			}
		}catch (Exception e) {
			Log.e("MainActivity", e.toString());
		}
	}
	
	/**
	 * params[0] is the action number, and the remaining entries are positional for that action.
	 * Action 1 takes username and token, 2 adds a shop id, 3 adds branch and showroom, and 4 adds
	 * level, province, district and station code.
	 */
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer>{

		/**
		 * Each task makes a new request object, so the parameters added in doInBackground and the
		 * error codes read in onPostExecute belong to this call alone.
		 */
		private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);
		
		@Override
		protected Integer doInBackground(String... params) {
			int action;
			int respons = 0;
			action = Integer.parseInt(params[0]);
			switch (action) {
			case 0:
				
				break;
			case 1:
				//----------------------getListOfBranch-------------------
				try {
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					// Multiplying by action carries the action number into onPostExecute. A return
					// of 1 makes respons equal the action (for example 3*1 = 3), and 0 leaves it
					// at 0, the failure branch. Any other positive product matches no case there.
					respons = action*req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfBranch", "ReportScanSimSearch",params[2], "getListOfBranch");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				
				break;
			case 2:
				//------------------getListShopShowRoom---------------------
				try {
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("shopId", params[3]);
					respons = action*req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListShopShowRoom", "ReportScanSimSearch",params[2], "getListOfBranch");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				
				break;
			case 3:
				// get station code by shop:
				try {
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("branch", params[3]);
					req.addParam("showroom", params[4]);
					respons = action*req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfStationByShop", "ReportScanSimSearch",params[2], "getListOfBranch");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				break;
			case 4:
				try {
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("level", params[3]);
					req.addParam("province", params[4]);
					req.addParam("district", params[5]);
					req.addParam("stationCode", params[6]);
					req.addParam("type", "7");
					respons = action*req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfSalePointByUser", "ReportScanSimSearch",params[2], "getListOfBranch");

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				// unknown action: non-positive result
				respons = -action;
				break;
			}
			
			return respons;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the screen is blocked until onPostExecute dismisses the dialog.
			progressDialog = android.app.ProgressDialog.show(ReportScanSimSearch.this, "",
					getResources().getString(R.string.getting_data_progress_title));
			progressDialog.setCancelable(false);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Integer respons) {
			super.onPostExecute(respons);
			progressDialog.dismiss();
			// respons names the action whose reply is handled below. A value of 0 or less means
			// the call failed or the action was unknown.
			if (respons > 0) {
				String errorCodeGW = req.getErrorCodeGW();
				String errorCode = req.getErrorCode();
				String messageCode = req.getMessageCode();
				GetServiceString getService = new GetServiceString();
				String messageService = getService.getMessage(ReportScanSimSearch.this.getApplicationContext(), messageCode);
				switch (respons) {
				case 1:
					// Data is parsed only when both the gateway error code and the inner error
					// code are "0".
					if (errorCodeGW.equals("0")&& errorCode.equals("0")){
		    			ArrayList<Area> lst = req.parseXMLToListObject("area", Area.class);
						if (!lst.isEmpty()) {
							listProvince = new ArrayList<Area>();
							listProvince = lst;

							if(listProvince != null && listProvince.size() > 0){
								for (Area area : listProvince) {
									Province p = new Province();
									p.setProvince_code(area.getProvince());
									p.setProvince_name(area.getName());
									// Appends rather than replaces. For role 1 this path runs only
									// when listProvinceShow started empty.
									listProvinceShow.add(p);
								}
								StationSearchListAdapter stationSearchListAdapter = new StationSearchListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, listProvinceShow);
								list_province.setAdapter(stationSearchListAdapter);
							}

							progressDialog.dismiss();
						} else {
							progressDialog.dismiss();
							showMessage(getResources().getString(R.string.data_not_found));
						}
					} else {
						progressDialog.dismiss();
						// An expired token routes the user through checkTimeout instead of showing
						// the server message.
						if(messageCode.equals("err.invalid.token")){
							checkTimeout();
						} else {
							showMessage(messageService);
						}
					}
					break;
				case 2:
					// showrooms of the selected branch
					if (errorCodeGW.equals("0")&& errorCode.equals("0")){
		    			ArrayList<Area> lst = req.parseXMLToListObject("area", Area.class);
						if (!lst.isEmpty()) {
							listShowroom = new ArrayList<Area>();
							listShowroom = lst;
							ShowroomListAdapter showroomListAdapter = new ShowroomListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, listShowroom);
							list_province_code.setAdapter(showroomListAdapter);
							textView_search_province_code.setText(getResources().getString(R.string.select_showroom));
							textView_search_province_code.setTextColor(getResources().getColor(R.color.hint_text));
							
							// For role 3 the showroom is fixed, so setUserShowRoom fills it in and
							// starts action 3 from here.
							if(checkUserRole() == 3){ // user showroom
								progressDialog.dismiss();
								setUserShowRoom();
							}

						} else {
							progressDialog.dismiss();
							showMessage(getResources().getString(R.string.data_not_found));
						}
					} else {
						progressDialog.dismiss();
						if(messageCode.equals("err.invalid.token")){
							checkTimeout();
						} else {
							showMessage(messageService);
						}
					}
					break;
				case 3:
					// get station code by shop:
					if (errorCodeGW.equals("0")&& errorCode.equals("0")){
		    			ArrayList<StationInfo> lst = req.parseXMLToListObject("stationInfo", StationInfo.class);
						if (!lst.isEmpty()) {
							// Replacing the list instance is why the adapter is rebuilt here: the
							// click handler and the new adapter now share this list.
							listStationCode = new ArrayList<StationInfo>();
							listStationCode = lst;
							StationCodeListAdapter stationCodeListAdapter = new StationCodeListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, listStationCode);
							list_station_code.setAdapter(stationCodeListAdapter);
							textView_search_station_code.setText(getResources().getString(R.string.select_station_code));
							textView_search_station_code.setTextColor(getResources().getColor(R.color.hint_text));
							progressDialog.dismiss();
						} else {
							progressDialog.dismiss();
							showMessage(getResources().getString(R.string.data_not_found));
						}
					} else {
						progressDialog.dismiss();
						if(messageCode.equals("err.invalid.token")){
							checkTimeout();
						} else {
							showMessage(messageService);
						}
					}
					break;
				case 4: {
					if (errorCodeGW.equals("0") && errorCode.equals("0")) {
						try {
							String xmlData = req.getJSONDATA();
							if (!xmlData.equals("")) {
								// The payload arrives with XML-escaped quotes. Restoring them
								// makes the text parseable as a JSON object holding a salePoint
								// array.
								xmlData = xmlData.replaceAll("&quot;", "\"");
								JSONArray jArr = new JSONObject(xmlData).getJSONArray("salePoint");
								if (jArr.length() > 0) {
									lstSalePoint = new ArrayList<>();
									for (int i = 0; i < jArr.length(); i++) {
										// Every field except isdn is required. A missing key, or a
										// non-numeric staffId or numPerchase, throws and lands in
										// the catch below, which only logs.
										JSONObject jsObject = jArr.getJSONObject(i);
										Staff staff = new Staff();
										staff.setName(jsObject.getString("name"));
										staff.setProvince(jsObject.getString("province"));
										staff.setDistrict(jsObject.getString("district"));
										staff.setStaffCode(jsObject.getString("staffCode"));
										staff.setStaffId(Long.parseLong(jsObject.getString("staffId")));
										staff.setNumVisit(Integer.parseInt(jsObject.getString("numPerchase")));
										staff.setColor(jsObject.getString("color"));
										staff.setStationCode(jsObject.getString("stationCode"));
										if (jsObject.has("isdn"))
											staff.setIsdn(jsObject.getString("isdn"));
										lstSalePoint.add(staff);
									}

									ViewImageSalePointListAdapter salePointListAdapter =
											new ViewImageSalePointListAdapter(getApplicationContext(), R.layout.station_search_list_adapter, lstSalePoint);
									list_sale_point.setAdapter(salePointListAdapter);
									textView_search_sale_point.setText(getResources().getString(R.string.select_sale_point));
									textView_search_sale_point.setTextColor(getResources().getColor(R.color.hint_text));


								} else {
									// An empty salePoint array leaves the previous sale point list
									// and adapter in place and only shows a toast.
									Toast.makeText(getApplicationContext(),
											getString(R.string.no_data_found),
											Toast.LENGTH_SHORT).show();
								}
								progressDialog.dismiss();
							} else {
								progressDialog.dismiss();
								messageService = getString(R.string.no_data_found);
								new MessageDailog(ReportScanSimSearch.this, messageService).show();
							}
						} catch (Exception e) {
							progressDialog.dismiss();
							Log.e("error: ", e.toString());
						}
					} else {
						progressDialog.dismiss();
						if(messageCode.equals("err.invalid.token")){
							checkTimeout();
						} else {
							showMessage(messageService);
						}
					}
					break;
				}
				}
			} else{
				progressDialog.dismiss();
				// Connectivity decides the message: no connection gives the internet failure text,
				// otherwise the server is reported as refusing the request.
				isInternetPresent = cd.isConnectingToInternet();
				String msg ="";
				if (!isInternetPresent)
					msg = getResources().getString(R.string.internet_connection_failed);
				else 
					msg = getResources().getString(R.string.request_denied_from_server);
				MessageDailog messageDailog = new MessageDailog(ReportScanSimSearch.this, msg);
				messageDailog.show();
			}
		}
		
	}
	
	public boolean checkInternetLocation(){
		// The && short-circuits, so while GPS is off only the location dialog appears and the
		// network is not checked.
		return location_Detection() && internet_Detection();
	}

	private void loadBranchIfNeeded(){
		// The flag is set before loading begins, so a load that fails later is not retried
		// automatically.
		if(!isBranchLoaded && checkInternetLocation()){
			isBranchLoaded = true;
			getListOfBranch();
		}
	}
	
	public boolean location_Detection(){
		boolean ischeckLocation = false;
		LocationManager locationManager = null;
		boolean gps_enabled = false;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try{
		// An exception from the provider query counts as GPS off.
		gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}catch(Exception ex){ex.printStackTrace();}
		
		ischeckLocation = gps_enabled;
		if(!ischeckLocation){
			final Dialog dialog=new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.location_detect_dailog);
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			Button btn_setup = (Button)dialog.findViewById(R.id.btn_setup);
			btn_setup.setOnClickListener(new OnClickListener() {
			
				public void onClick(View v) {
				isOnDailog = false;
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Opening settings leaves this activity, and onRestart repeats the checks on
				// return.
				startActivity(intent);
				
				}
			});
			Button btn_skip =(Button)dialog.findViewById(R.id.btn_skip);
			btn_skip.setOnClickListener(new OnClickListener() {
			
				public void onClick(View v) {
				isOnDailog = false;
				dialog.dismiss();
				// Skip only runs the check again, showing a fresh dialog while GPS is still off.
				// Its result is discarded, so loading still waits for onRestart.
				location_Detection();
			
				}
			});
			if(!isOnDailog){
				dialog.show();
				isOnDailog = true;
			}
		} else {
			// Reached only when GPS is on; ischeckLocation already holds true at this point.
			ischeckLocation = true;
		}
		
			return ischeckLocation;
		}

	public boolean internet_Detection(){
		try {
			isInternetPresent = cd.isConnectingToInternet();
			
			if (isInternetPresent) {
				return true;
			}else {

				final Dialog dialog=new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.internet_detect_dailog);
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				Button btn_setup = (Button)dialog.findViewById(R.id.btn_setup);

				btn_setup.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						isOnDailog = false;
						dialog.dismiss();
						// Setup retries the whole load, which repeats both the GPS check and the
						// network check.
						loadBranchIfNeeded();
				
					}
				});
				Button btn_skip =(Button)dialog.findViewById(R.id.btn_skip);
				btn_skip.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						isOnDailog = false;
						// Skip closes this activity together with the activities below it in the
						// task.
						finishAffinity();
					}
				});

				if(!isOnDailog){
					dialog.show();
					isOnDailog = true;
				}

			}
		} catch (Exception e) {
			Log.e("error: ", e.toString());
		}
		
		// Reached when the network is down, whether or not a dialog was shown, or when the check
		// threw.
		return false;
	}

	public void getSalePoint(String stationCode) {
		String username = "";
		String token = "";
		ProfileDB db = new ProfileDB(getApplicationContext());
		if (!db.getAllProfileLst().isEmpty()) {
			username = db.getAllProfileLst().get(0).getStaffCode().toLowerCase();
			token = db.getAllProfileLst().get(0).getToken();

			new CallWSAsynTask().execute("4", username, token, stationCode);
		}
	}

	private OnDateSetListener myDateListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Calendar months are 0-based, so monthOfYear 2 is written as 3, giving text such as
			// 5/3 followed by the year.
			if(isFromDateClick)
				textView_fromDate.setText(dayOfMonth+"/"+(monthOfYear+1)+"/"+year);
			else
				textView_toDate.setText(dayOfMonth+"/"+(monthOfYear+1)+"/"+year);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// 999 is the only id this activity passes to showDialog. Any other id gets no dialog.
		if(id==999){
			// The picker opens on today's date the first time it is created.
			final Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, myDateListener, mYear, mMonth, mDay);
		}
		return null;
	}

}
