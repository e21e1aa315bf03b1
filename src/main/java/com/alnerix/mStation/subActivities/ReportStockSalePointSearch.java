/*
 * Drives a cascading search form for a stock report, where the user picks a branch, then a
 * showroom, then a station code, then a sale point, and also sets a from/to date range. Each pick
 * starts a CallWSAsynTask with a numeric action that calls one gateway web-service method in the
 * background. Its onPostExecute fills the next ListView and enables that selector, while onClick
 * clears every level below one that is reopened. The profile's shop-type role sets the starting
 * point: role 1 starts at branches, and roles 2 and 3 start at the showrooms of the profile's
 * shop, with role 3 also choosing the showroom itself. doSearch validates the choices and the
 * range, stores the criteria in SharedData and closes the screen, and an invalid-token reply sends
 * the user to the login or PIN screen instead.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.bean.ReportStockSearchBean;
import com.alnerix.mStation.bean.Shop;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.BranchSearchListAdapter;
import com.alnerix.mStation.customAdapter.ReportStockShowroomSearchListAdapter;
import com.alnerix.mStation.customAdapter.StaffSearchListAdapter;
import com.alnerix.mStation.customAdapter.StationCodeListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.GetListShopBranchResponse;
import com.alnerix.mStation.ws.GetListStaffOfShopResponse;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.ws.StationInfo;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click and item-click listener, so onClick and onItemClick tell sources
 * apart by view id.
 */
public class ReportStockSalePointSearch extends Activity implements OnItemClickListener, OnClickListener {
	private ImageView btn_back, btn_search, btn_show_branch, btn_show_showroom, btn_show_station_code, btn_show_sale_point;
	private TextView textView_branch_selected, textView_search_branch;
	private TextView textView_showroom_selected, textView_search_showroom;
	private TextView textView_stationCode_selected, textView_search_station_code;
	private TextView textView_sale_point_selected, textView_search_sale_point;
	private TextView textView_fromDate, textView_toDate;
	/**
	 * This static reference is handed to RequestGatewayStationManagementWS when each
	 * CallWSAsynTask is built.
	 */
	public static Activity act;
	private ListView list_branch, list_showroom, list_station_code, list_sale_point;
	private List<Shop> lstBranch, lstShowroom;
	private List<Staff> lstSalePoint;
	private List<StationInfo> lstStationCode;
	private View view_branch, view_showroom, view_line_station_code, view_sale_point;
	private ProgressDialog progressDialog;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * onPreExecute reads this as the progress dialog text, so it must be set before a task is
	 * executed; getStationCode does not set it and reuses whatever an earlier call left.
	 */
	private String progressTitle = "";
	/**
	 * Set while a location or internet dialog is on screen, so repeated checks do not stack a
	 * second dialog; each dialog button clears it before dismissing or re-checking.
	 */
	boolean isOnDailog = false;
	/**
	 * Starts as the profile's shop id in getBranch and is replaced by the chosen branch's shop id
	 * in onItemClick; the showroom and station-code requests are sent with it.
	 */
	private String shopId = "";
	/**
	 * Despite its name, this holds the chosen station code from onItemClick. doSearch requires it
	 * to be non-empty, and every reopened selector above the sale point clears it.
	 */
	private String staffId = "";
	/**
	 * The chosen sale point's staff id, converted to text; it may still be empty when doSearch
	 * runs, since that level is not validated.
	 */
	private String salePointId = "";
	private String fromDate = "";
	private String toDate ="";
	/**
	 * Set by the two date fields just before the shared picker opens, so the listener knows which
	 * field receives the picked date.
	 */
	private boolean isFromDateClick = false;

	private static final TextView textView_province_selected = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.report_stock_search);

		// Connectivity helper used both by internet_Detection and by the error branch of
		// onPostExecute.
		cd = new ConnectionDetector(getApplicationContext());

		textView_branch_selected = (TextView) findViewById(R.id.textView_branch_selected);
		textView_search_branch = (TextView) findViewById(R.id.textView_search_branch);
		textView_search_branch.setOnClickListener(this);
		view_branch = (View) findViewById(R.id.view_branch);
		list_branch = (ListView) findViewById(R.id.list_branch);
		list_branch.setOnItemClickListener(this);
		// Each of the four lists uses the same touch handler, which stops the parent view from
		// taking over the gesture so the nested list can scroll by itself. Returning false still
		// lets the list handle the event normally.
		list_branch.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		textView_showroom_selected = (TextView) findViewById(R.id.textView_showroom_selected);
		textView_search_showroom = (TextView) findViewById(R.id.textView_search_showroom);
		textView_search_showroom.setOnClickListener(this);
		view_showroom = (View) findViewById(R.id.view_showroom);
		list_showroom = (ListView) findViewById(R.id.list_showroom);
		list_showroom.setOnItemClickListener(this);
		list_showroom.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		textView_stationCode_selected = (TextView) findViewById(R.id.textView_stationCode_selected);
		textView_search_station_code = (TextView) findViewById(R.id.textView_search_station_code);
		textView_search_station_code.setOnClickListener(this);
		view_line_station_code = (View) findViewById(R.id.view_line_station_code);
		list_station_code = (ListView) findViewById(R.id.list_station_code);
		list_station_code.setOnItemClickListener(this);
		list_station_code.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		textView_sale_point_selected = (TextView) findViewById(R.id.textView_sale_point_selected);
		textView_search_sale_point = (TextView) findViewById(R.id.textView_search_sale_point);
		textView_search_sale_point.setOnClickListener(this);
		view_sale_point = (View) findViewById(R.id.view_sale_point);
		list_sale_point = (ListView) findViewById(R.id.list_sale_point);
		list_sale_point.setOnItemClickListener(this);
		list_sale_point.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		btn_search = (ImageView) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		
		textView_fromDate = (TextView) findViewById(R.id.textView_fromDate);
		textView_fromDate.setOnClickListener(this);
		

		textView_toDate = (TextView) findViewById(R.id.textView_toDate);
		textView_toDate.setOnClickListener(this);
		
		btn_show_branch = (ImageView) findViewById(R.id.btn_show_branch);
		btn_show_showroom = (ImageView) findViewById(R.id.btn_show_showroom);
		btn_show_station_code = (ImageView) findViewById(R.id.btn_show_station_code);
		btn_show_sale_point = (ImageView) findViewById(R.id.btn_show_sale_point);

		btn_show_branch.setOnClickListener(this);
		btn_show_showroom.setOnClickListener(this);
		btn_show_station_code.setOnClickListener(this);
		btn_show_sale_point.setOnClickListener(this);

		// Data loading starts only if GPS and the network are both on when the screen is created.
		// The dialogs shown otherwise do not call getBranch again once the user returns.
		if (checkInternetLocation()) {

			getBranch();
		}

	}

	/**
	 * Takes the shop type of the first stored profile as an integer role. It returns 0 when no
	 * profile exists, which makes getBranch do nothing, and Integer.parseInt throws on a
	 * non-numeric value.
	 */
	public int checkUserRole() {
		ProfileDB profileDB = new ProfileDB(getApplicationContext());
		if (!profileDB.getAllProfileLst().isEmpty()) {
			String role = profileDB.getAllProfileLst().get(0).getShopType();
			return Integer.parseInt(role);
		}
		return 0;
	}

	// role 1 loads the branch list; roles 2 and 3 are fixed to the profile's
	// province and load the showrooms of the profile's shop
	public void getBranch() {
		ProfileDB profileDB = new ProfileDB(getApplicationContext());
		String staffCode = "", token = "", province = "", district = "";

		if (!profileDB.getAllProfileLst().isEmpty()) {
			staffCode = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
			token = profileDB.getAllProfileLst().get(0).getToken();
		}

		// Province, district and shop id are read from the first profile; the province code is
		// turned into a display name for roles 2 and 3.
		province = profileDB.getAllProfileLst().get(0).getProvince();
		district = profileDB.getAllProfileLst().get(0).getDistrict();
		shopId = profileDB.getAllProfileLst().get(0).getShopId();

		ProvinceDB provincedb = new ProvinceDB(getApplicationContext());
		String provinceName = provincedb.getProvinceByProvinceCode(province);

		progressTitle = getResources().getString(R.string.getting_data_progress_title);
		// Role 1 loads branches with action 1. Roles 2 and 3 show the province name as a fixed
		// branch, lock the branch selector and go straight to action 2 with the profile's shop id.
		int role = checkUserRole();

		switch (role) {
		case 1:
			// get khu vuc
			new CallWSAsynTask().execute("1", staffCode, token);
			break;
		case 2:
			textView_branch_selected.setText(provinceName);
			textView_search_branch.setText(provinceName);

			list_branch.setVisibility(View.GONE);
			textView_search_branch.setEnabled(false);
			btn_show_branch.setEnabled(false);

			new CallWSAsynTask().execute("2", staffCode, token, shopId);
			break;
		case 3:
			textView_branch_selected.setText(provinceName);
			textView_search_branch.setText(provinceName);

			list_branch.setVisibility(View.GONE);
			textView_search_branch.setEnabled(false);
			btn_show_branch.setEnabled(false);

			new CallWSAsynTask().execute("2", staffCode, token, shopId);
			break;
		default:
			break;
		}
	}

	/**
	 * Action 2 loads the showrooms under the given branch shop id; without a stored profile
	 * nothing is sent and no progress dialog appears.
	 */
	public void getShowroom(String shopId) {
		ProfileDB profileDB = new ProfileDB(getApplicationContext());
		String staffCode = "", token = "";

		if (!profileDB.getAllProfileLst().isEmpty()) {
			staffCode = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
			token = profileDB.getAllProfileLst().get(0).getToken();
			
			progressTitle = getResources().getString(R.string.getting_data_progress_title);
			new CallWSAsynTask().execute("2", staffCode, token, shopId);
		}
	}

	/**
	 * Action 3 sends shopId and shopCode as the fourth and fifth task parameters, which
	 * doInBackground posts under the names "province" and "district".
	 */
	public void getStationCode(String shopId, String shopCode) {
		ProfileDB profileDB = new ProfileDB(getApplicationContext());
		String staffCode = "", token = "";

		if (!profileDB.getAllProfileLst().isEmpty()) {
			staffCode = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
			token = profileDB.getAllProfileLst().get(0).getToken();

			new CallWSAsynTask().execute("3", staffCode, token, shopId, shopCode);
		}
	}
	
	/**
	 * Action 4 is called with the chosen station code and sends it as the "staffId" parameter.
	 */
	public void getSalePoint(String shopId) {
		ProfileDB profileDB = new ProfileDB(getApplicationContext());
		String staffCode = "", token = "";

		if (!profileDB.getAllProfileLst().isEmpty()) {
			staffCode = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
			token = profileDB.getAllProfileLst().get(0).getToken();
			
			progressTitle = getResources().getString(R.string.getting_data_progress_title);
			new CallWSAsynTask().execute("4", staffCode, token, shopId);
		}
	}

	/**
	 * Used when the server answers with an invalid token. An empty stored PIN leads to the Login
	 * screen, otherwise to the PIN screen; both paths finish this activity, and a stored PIN is
	 * decrypted only to test whether it is empty.
	 */
	public void checkTimeout() {
		try {
			AccountDB accountDB = new AccountDB(getApplicationContext());
			String pin = accountDB.getPin();

			// Only a non-empty PIN is decrypted, so an unset PIN goes straight to the Login
			// branch.
			if (!pin.equals("")) {
				pin = PassTranformer.decrypt(pin);
			}

			if (pin.equals("")) {
				Intent intent = new Intent(ReportStockSalePointSearch.this, Login.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(ReportStockSalePointSearch.this, Pin.class);
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			Log.e("MainActivity", e.toString());
		}
	}

	public void showMessage(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Location is checked first, and because of the short-circuit && the internet check and its
	 * dialog run only when GPS is already on.
	 */
	public boolean checkInternetLocation() {
		if (location_Detection() && internet_Detection()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when the GPS provider is enabled. Otherwise it shows a non-cancelable
	 * dialog and returns false at once, without waiting for the user.
	 */
	public boolean location_Detection() {
		boolean gps_enabled = false;
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (!gps_enabled) {
			final Dialog dialog = new Dialog(ReportStockSalePointSearch.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);

			dialog.setContentView(R.layout.location_detect_dailog);
			dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

			Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
			btn_skip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isOnDailog = false;
					dialog.dismiss();
					// Skip re-runs the check, so the dialog comes back until GPS is on; Setup
					// opens the system location settings instead.
					location_Detection();
				}
			});
			Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
			btn_setup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isOnDailog = false;
					dialog.dismiss();
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
			// With the flag already set, the new dialog is built but never shown.
			if (!isOnDailog) {
				dialog.show();
				isOnDailog = true;
			}
			return false;
		} else {
			return true;
		}
	}

	@SuppressWarnings("deprecation")
	public boolean internet_Detection() {
		try {
			isInternetPresent =  cd.isConnectingToInternet();

			// check for Internet status
			if (isInternetPresent) {
				return true;
			} else {
				final Dialog dialog = new Dialog(ReportStockSalePointSearch.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);

				dialog.setContentView(R.layout.internet_detect_dailog);
				dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

				Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
				btn_skip.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isOnDailog = false;
						// Skip closes this activity together with every activity below it in the
						// same task.
						finishAffinity();
					}
				});
				Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
				btn_setup.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isOnDailog = false;
						dialog.dismiss();
						// Setup re-checks the connection at once and shows the dialog again if it
						// is still down.
						internet_Detection();
					}
				});

				if (!isOnDailog) {
					dialog.show();
					isOnDailog = true;
				}
			}
		} catch (Exception ex) {
			Log.e("error: ", ex.toString());
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reopening the branch level resets the chosen station and sale point ids and disables
		// showroom, station-code and sale-point entry until a branch is picked again.
		case R.id.textView_search_branch:
			staffId = "";
			salePointId = "";
			list_branch.setVisibility(View.VISIBLE);
			view_branch.setVisibility(View.VISIBLE);

			list_showroom.setVisibility(View.GONE);
			view_showroom.setVisibility(View.GONE);

			list_station_code.setVisibility(View.GONE);
			view_line_station_code.setVisibility(View.GONE);
			
			list_sale_point.setVisibility(View.GONE);
			view_sale_point.setVisibility(View.GONE);

			textView_branch_selected.setText("");
			textView_search_branch.setText("");

			textView_showroom_selected.setText("");
			textView_search_showroom.setText("");
			textView_search_showroom.setEnabled(false);

			textView_stationCode_selected.setText("");
			textView_search_station_code.setText("");
			textView_search_station_code.setEnabled(false);

			textView_sale_point_selected.setText("");
			textView_search_sale_point.setText("");
			textView_search_sale_point.setEnabled(false);
			break;
		// Reopening the showroom level leaves the branch and showroom selectors usable but clears
		// the station and sale point below it.
		case R.id.textView_search_showroom:
			staffId = "";
			salePointId = "";
			list_showroom.setVisibility(View.VISIBLE);
			view_showroom.setVisibility(View.VISIBLE);

			textView_showroom_selected.setText("");
			textView_search_showroom.setText("");

			list_station_code.setVisibility(View.GONE);
			view_line_station_code.setVisibility(View.GONE);

			textView_stationCode_selected.setText("");
			textView_search_station_code.setText("");
			textView_search_station_code.setEnabled(false);
			
			list_sale_point.setVisibility(View.GONE);
			view_sale_point.setVisibility(View.GONE);
			
			textView_sale_point_selected.setText("");
			textView_search_sale_point.setText("");
			textView_search_sale_point.setEnabled(false);
			break;
		case R.id.textView_search_station_code:
			staffId = "";
			salePointId = "";
			list_station_code.setVisibility(View.VISIBLE);
			view_line_station_code.setVisibility(View.VISIBLE);

			textView_stationCode_selected.setText("");
			textView_search_station_code.setText("");
			
			list_sale_point.setVisibility(View.GONE);
			view_sale_point.setVisibility(View.GONE);
			
			textView_sale_point_selected.setText("");
			textView_search_sale_point.setText("");
			textView_search_sale_point.setEnabled(false);
			break;
			
		// Only the sale point id is cleared here, so the chosen station code stays valid for the
		// search.
		case R.id.textView_search_sale_point:
			salePointId = "";
			list_sale_point.setVisibility(View.VISIBLE);
			view_sale_point.setVisibility(View.VISIBLE);

			textView_sale_point_selected.setText("");
			textView_search_sale_point.setText("");
			break;
			
			
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_search:
				doSearch();
			break;
		// Each arrow button behaves exactly like a tap on its text field, including the resets
		// above.
		case R.id.btn_show_branch:
			textView_search_branch.performClick();
			break;
		case R.id.btn_show_showroom:
			textView_search_showroom.performClick();
			break;
		case R.id.btn_show_station_code:
			textView_search_station_code.performClick();
			break;
		case R.id.btn_show_sale_point:
			textView_search_sale_point.performClick();
			break;
		// Both date fields share managed dialog id 999; the flag set just before decides which
		// field the picked date goes to.
		case R.id.textView_fromDate:
			isFromDateClick = true;
			showDialog(999);
			break;
			
		case R.id.textView_toDate:
			isFromDateClick = false;
			showDialog(999);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks in order branch, showroom, station code, from date and to date, stopping at the first
	 * missing one with a toast. A missing date also opens the picker for that field.
	 */
	public void doSearch(){
		if (!textView_branch_selected.getText().equals("")) {
			if (!textView_showroom_selected.getText().equals("")) {
				if (!staffId.equals("")) {
					if (!textView_fromDate.getText().toString().equals("")) {
						if (!textView_toDate.getText().toString().equals("")) {
							try {
								toDate = textView_toDate.getText().toString();
								fromDate = textView_fromDate.getText().toString();
								
								// The picker writes dates such as "5/3/yyyy" without zero padding,
								// which this pattern still parses. Today's date goes through the
								// same pattern, so every comparison is at day level.
								SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
								Date fromDateValue = sdf.parse(fromDate);
								Date toDateValue = sdf.parse(toDate);
								// A parse failure here or above is caught and only logged, and the
								// screen stays open.
								Date currentValue = sdf.parse(GetDateTime.getDateOnlyFormat());
								
								if (fromDateValue.after(currentValue)) {
									showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_currentDate));
								} else if (toDateValue.after(currentValue)) {
									showMessage(getString(R.string.confirm_toDate_cannot_bigger_than_currentDate));
								} else if (fromDateValue.after(toDateValue)) {
									showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_toDate));
								} else {
									
									// The gap is cut down to whole days by integer division. From
									// the 1st to the 31st of a 31-day month gives 30 days and
									// passes, while from the 1st to the 1st of the next such month
									// gives 31 days and is rejected.
									long diff = toDateValue.getTime() - fromDateValue.getTime();
									
								    long seconds = diff / 1000;
								    long minutes = seconds / 60;
								    long hours = minutes / 60;
								    long days = hours / 24;
								    
								    if (days > 30) {
										showMessage(getString(R.string.confirm_search_period));
									} else {
										ProfileDB profileDB = new ProfileDB(getApplicationContext());
										if (!profileDB.getAllProfileLst().isEmpty()) {
											String userName = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
											String token = profileDB.getAllProfileLst().get(0).getToken();
											
											// The criteria are handed over through the SharedData
											// singleton as a one-element list along with a summary
											// line, not returned as an Intent result.
											ReportStockSearchBean ogject = new ReportStockSearchBean(userName, token, staffId, salePointId, fromDate, toDate);
											List<ReportStockSearchBean> lst = new ArrayList<>();
											lst.add(ogject);
											SharedData.getInstance().report_stock_search = lst;
											SharedData.getInstance().report_stock_search_text = "SP: " + salePointId + " | " + fromDate + " - " + toDate;
											// Closes the screen only when a profile exists;
											// otherwise nothing is stored and the screen stays.
											finish();
										}
									}
								}
							} catch (Exception ex) {
								Log.e("error: ", ex.toString());
							}
						} else {
							showMessage(getString(R.string.error_choose_toDate));
							// performClick sends the tap through onClick, which opens the date
							// picker for the missing field.
							textView_toDate.performClick();
						}
					} else {
						showMessage(getString(R.string.error_choose_fromDate));
						textView_fromDate.performClick();
					}
					
				} else {
					showMessage(getString(R.string.error_choose_staff));
				}
			} else {
				showMessage(getString(R.string.error_select_showroom));
			}
		} else {
			showMessage(getString(R.string.error_select_branch));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.list_branch:
			String branchName = lstBranch.get(position).getName();
			textView_branch_selected.setText(branchName);
			textView_search_branch.setText(branchName);

			list_branch.setVisibility(View.GONE);
			view_branch.setVisibility(View.GONE);

			// showroom is enabled
			textView_search_showroom.setEnabled(true);
			
			// The chosen branch's shop id replaces the profile's shop id and is used for both the
			// showroom and the station-code requests.
			shopId = lstBranch.get(position).getShopId();
			
			getShowroom(shopId);
			break;
		case R.id.list_showroom:
			String shopCode = lstShowroom.get(position).getShopCode();
			textView_showroom_selected.setText(shopCode);
			textView_search_showroom.setText(shopCode);

			list_showroom.setVisibility(View.GONE);
			view_showroom.setVisibility(View.GONE);

			// The branch shop id and the chosen showroom's shop code are passed to the
			// station-code request.
			getStationCode(shopId, shopCode);
			break;
		case R.id.list_station_code:
			String stationCode = lstStationCode.get(position).getStationCode();
			// The station code is stored as staffId for doSearch and is also the key for the sale
			// point request.
			staffId = stationCode;
			textView_stationCode_selected.setText(stationCode);
			textView_search_station_code.setText(stationCode);

			list_station_code.setVisibility(View.GONE);
			view_line_station_code.setVisibility(View.GONE);
			getSalePoint(stationCode);
			break;
		case R.id.list_sale_point:
			lstSalePoint.get(position).getStaffCode();
			String name = lstSalePoint.get(position).getName();
			String isdn = lstSalePoint.get(position).getIsdn();
			textView_sale_point_selected.setText(name + " | " + isdn);
			textView_search_sale_point.setText(name + " | " + isdn);

			list_sale_point.setVisibility(View.GONE);
			view_sale_point.setVisibility(View.GONE);
			
			// String concatenation converts the staff id to text whatever its type.
			salePointId = "" + lstSalePoint.get(position).getStaffId();
			break;

		default:
			break;
		}

	}

	/**
	 * Fills the field picked by isFromDateClick; the picker's month is zero-based, so day 5 with
	 * month index 2 is shown as "5/3/" followed by the year.
	 */
	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day) {
			if (isFromDateClick) {
				textView_fromDate.setText(day + "/" + (month + 1) + "/" + year);
			} else {
				textView_toDate.setText(day + "/" + (month + 1) + "/" + year);
			}
			
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 999) {
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(this, myDateListener, year, month, day);
		}
		return null;
	}

	/**
	 * Runs one gateway request per instance. params[0] is the action from 1 to 4, params[1] the
	 * lower-cased staff code, params[2] the token, and any further entries are the action's own
	 * arguments.
	 */
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
		/**
		 * The request object stores both the parameters and the parsed reply, so onPostExecute
		 * reads its error codes and data from the same instance doInBackground used.
		 */
		private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

		@Override
		protected Integer doInBackground(String... params) {
			int response = -1;
			
			// A non-numeric action throws NumberFormatException here, outside the try block below.
			int action = Integer.parseInt(params[0]);
			
			try {
				switch (action) {
				case 1:
					// action = 1 -> getListShopBranch
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					response = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListShopBranch", "ReportStockSalePointSearch", params[2], "getBranch");
					break;
				case 2:
					// action = 2 -> getListShopShowRoom
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("shopId", params[3]);
					response = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListShopShowRoom", "ReportStockSalePointSearch", params[2], "getShowroom");
					break;
				case 3:
					// action = 3 -> getListOfStationByAreaCode
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("province", params[3]);
					req.addParam("district", params[4]);
					response = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfStationByAreaCode", "ReportStockSalePointSearch", params[2], "getStationCode");
					break;
				case 4:
					// action = 4 -> getListSalePointOfStaff
					req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("staffId", params[3]);
					response = req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListSalePointOfStaff", "ReportStockSalePointSearch", params[2], "getSalePoint");
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any failure while sending gives 0, which onPostExecute treats as a connection or
				// server error.
				return 0;
			}
			// The request result is multiplied by the action so onPostExecute can switch on one
			// number. A result of 1 from action 3 gives status 3, while 0 or -1 gives a
			// non-positive status and goes to the error branch.
			return response * action;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is stored in a shared field, so whichever task started most recently owns
			// it and later dismiss calls act on that one.
			progressDialog = ProgressDialog.show(ReportStockSalePointSearch.this, "", progressTitle);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			if (status > 0) {
				String errorCodeGW = req.getErrorCodeGW();
				String errorCode = req.getErrorCode();
				String messageCode = req.getMessageCode();

				GetServiceString serviceString = new GetServiceString();
				String message = serviceString.getMessage(getApplicationContext(), messageCode);

				switch (status) {
				case 1:
					// branch get
					if (errorCodeGW.equals("0") && errorCode.equals("0")) {
						// The first parsed "return" element holds the shop list; an empty parse
						// shows the server message instead.
						ArrayList<?> dataList = req.parseXMLToListObject("return", GetListShopBranchResponse.class);
						if (!dataList.isEmpty()) {
							progressDialog.dismiss();
							lstBranch = ((GetListShopBranchResponse) dataList.get(0)).getShop();
							if (lstBranch != null && !lstBranch.isEmpty()) {
								BranchSearchListAdapter adapter = new BranchSearchListAdapter(getApplicationContext(),
										R.layout.station_search_list_adapter, lstBranch);
								list_branch.setAdapter(adapter);

								view_branch.setVisibility(View.VISIBLE);
								list_branch.setVisibility(View.VISIBLE);
								// showroom is disable
								textView_search_showroom.setEnabled(false);
								btn_show_showroom.setEnabled(false);
							}
						} else {
							progressDialog.dismiss();
							showMessage(message);
						}
					} else {
						progressDialog.dismiss();
						if (messageCode.equals("err.invalid.token")) {
							checkTimeout();
						} else {
							showMessage(message);
						}
					}
					break;
				case 2:
					// showroom get
					if (errorCodeGW.equals("0") && errorCode.equals("0")) {
						// The showroom reply is parsed with the same response type as branches,
						// and the shops it holds fill the showroom list.
						ArrayList<?> dataList = req.parseXMLToListObject("return", GetListShopBranchResponse.class);
						if (!dataList.isEmpty()) {
							lstShowroom = ((GetListShopBranchResponse) dataList.get(0)).getShop();
							if (lstShowroom != null && !lstShowroom.isEmpty()) {
								ReportStockShowroomSearchListAdapter adapter = new ReportStockShowroomSearchListAdapter(getApplicationContext(),
										R.layout.station_search_list_adapter, lstShowroom);
								list_showroom.setAdapter(adapter);

								view_showroom.setVisibility(View.VISIBLE);
								list_showroom.setVisibility(View.VISIBLE);

								// showroom is enable
								textView_search_showroom.setEnabled(true);
								btn_show_showroom.setEnabled(true);

								// For role 3 the list is hidden again, the showroom selector is
								// locked, and the profile's own shop is used instead of a user
								// choice.
								int role = checkUserRole();

								if (role == 3) {
									ProfileDB profileDB = new ProfileDB(getApplicationContext());
									// This local shopId hides the field, so the profile's shop id
									// is used here while the field keeps its earlier value.
									String shopId = profileDB.getAllProfileLst().get(0).getShopId();

									view_showroom.setVisibility(View.GONE);
									list_showroom.setVisibility(View.GONE);

									textView_search_showroom.setEnabled(false);

									// Shows the name of the showroom whose shop id matches the
									// profile's; if several match, the last one wins, and if none
									// match the field stays unchanged.
									for (int i = 0; i < lstShowroom.size(); i++) {
										if (shopId.equals(lstShowroom.get(i).getShopId())) {
											textView_showroom_selected.setText(lstShowroom.get(i).getName());
										}
									}

									profileDB.getAllProfileLst().isEmpty();
									progressDialog.dismiss();
									// Loads station codes straight away for the profile's shop, so
									// a role 3 user never picks a showroom.
									getStationCode(shopId, profileDB.getAllProfileLst().get(0).getShopCode());
								}
							}
						} else {
							showMessage(message);
						}
						progressDialog.dismiss();
					} else {
						progressDialog.dismiss();
						if (messageCode.equals("err.invalid.token")) {
							checkTimeout();
						} else {
							// fall back to the profile's own shop and lock the selectors
							ProfileDB profileDB = new ProfileDB(getApplicationContext());
							String shopCode = profileDB.getAllProfileLst().get(0).getShopCode();
							profileDB.getAllProfileLst().get(0).getShopId();

							textView_search_showroom.setText(shopCode);
							textView_showroom_selected.setText(shopCode);
							textView_search_showroom.setEnabled(false);
							btn_show_showroom.setEnabled(false);

							// On a non-token error the profile's shop code stands in as the
							// showroom, and the station-code and sale-point selectors are locked,
							// so doSearch cannot get past the station check.
							textView_search_station_code.setEnabled(false);
							btn_show_station_code.setEnabled(false);
							
							textView_search_sale_point.setEnabled(false);
							btn_show_sale_point.setEnabled(false);
						}
					}
					break;
				case 3:
					// station code get
					if (errorCodeGW.equals("0") && errorCode.equals("0")) {
						ArrayList<?> dataList = req.parseXMLToListObject("stationInfo", StationInfo.class);
						if (!dataList.isEmpty()) {
							lstStationCode = new ArrayList<StationInfo>();
							// The parsed list is used directly as the station list; the list view
							// stays hidden until the user taps the station-code field.
							lstStationCode = (List<StationInfo>) dataList;

							StationCodeListAdapter adapter = new StationCodeListAdapter(getApplicationContext(),
									R.layout.station_search_list_adapter, lstStationCode);
							list_station_code.setAdapter(adapter);

							// Shows the select-station hint text in the hint color while no
							// station is chosen yet.
							textView_search_station_code.setText(getResources().getString(R.string.select_station_code));
							textView_search_station_code.setTextColor(getResources().getColor(R.color.hint_text));
							
							progressDialog.dismiss();
						} else {
							progressDialog.dismiss();
							showMessage(getResources().getString(R.string.data_not_found));
						}
					} else {
						progressDialog.dismiss();
						if (messageCode.equals("err.invalid.token")) {
							checkTimeout();
						} else {
							showMessage(message);
						}
					}
					break;
				case 4:
					// sale point get
					if (errorCodeGW.equals("0") && errorCode.equals("0")) {
						// Sale points arrive as staff entries inside the first "return" element;
						// the list is shown and its selector enabled only when at least one entry
						// exists.
						ArrayList<?> dataList = req.parseXMLToListObject("return", GetListStaffOfShopResponse.class);
						if (!dataList.isEmpty()) {
							lstSalePoint = ((GetListStaffOfShopResponse) dataList.get(0)).getStaff();
							if (lstSalePoint != null && !lstSalePoint.isEmpty()) {
								StaffSearchListAdapter adapter = new StaffSearchListAdapter(getApplicationContext(),
										R.layout.station_search_list_adapter, lstSalePoint);
								list_sale_point.setAdapter(adapter);

								view_sale_point.setVisibility(View.VISIBLE);
								list_sale_point.setVisibility(View.VISIBLE);

								textView_search_sale_point.setEnabled(true);
							}
						} else {
							showMessage(message);
						}
						progressDialog.dismiss();
					} else {
						progressDialog.dismiss();
						if (messageCode.equals("err.invalid.token")) {
							checkTimeout();
						} else {
							showMessage(message);
						}
					}
					break;
				default:
					break;
				}
			} else {
				// For a non-positive status the connection is checked again, so the dialog tells a
				// lost connection apart from a refused request.
				progressDialog.dismiss();
				isInternetPresent =  cd.isConnectingToInternet();

				// check for Internet status
				String mess = "";
				if (!isInternetPresent) {
					mess = getResources().getString(R.string.internet_connection_failed);
				} else {
					mess = getResources().getString(R.string.request_denied_from_server);
				}
				new MessageDailog(ReportStockSalePointSearch.this, mess).show();
			}
		}
	}

}
