/*
 * Shows signboard requests fetched from a gateway web service and lets a staff member filter them
 * and approve or reject them, one at a time or all at once. Every server call goes through the
 * inner AsyncTask, whose first string argument picks the operation: 1 search, 2 confirm one, 3
 * load signboard types, 4 one step of approve-all. The task reads the search filters and
 * confirmType from activity fields at send time. The date tabs, the two drop-downs and the search
 * dialog update those fields and then start a search. onPostExecute writes results back into the
 * list the adapter displays, and one non-cancelable progress dialog is shown by each task and
 * dismissed when its response is handled.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.R;
import com.alnerix.mStation.Utils.Utils;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.adapter.ReportApproveAdapter;
import com.alnerix.mStation.bean.DataReportApprove;
import com.alnerix.mStation.bean.SignboardObject;
import com.alnerix.mStation.customAdapter.SignboardTypeAdapter;
import com.alnerix.mStation.customAdapter.StationSearchListAdapter;
import com.alnerix.mStation.customAdapter.StatusSignboardAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All screen state lives in fields that the listeners and the AsyncTask read and change directly,
 * so a field must be set before the task that reads it is executed.
 */
public class ReportApporeActivity extends Activity {
	/**
	 * Session values are copied from the first stored profile in onCreate and passed as string
	 * arguments to every request. confirmType is instead read by the task while it builds a
	 * confirm request, so it must be assigned before execute.
	 */
	private String username, token, language, userLevel, userID, confirmType;
	/**
	 * Index of the chosen entry in status, in the order built by initFilter. It is sent as
	 * statusOfSignBoard, and when it is 0 the approve and reject actions and approve-all are
	 * offered.
	 */
	private int type = 0;
	private List<Profile> profile;
	private ListView lsvReport, lsvStatus, listStatusWaiting;
	private LinearLayout lnStatus;
	private LinearLayout lnStatusWaiting;
	private LinearLayout lnStatusWaitingDetail;
	private TextView tvStatus,tvTotalData , tvStatusWaiting;
	private ReportApproveAdapter reportApproveAdapter;
	private StatusSignboardAdapter statusSignboardAdapter;
	private StatusSignboardAdapter statusWaitingAdapter;
	/**
	 * Search filters sent with action 1, with an empty string when a filter is not chosen.
	 * typeOfRequest is either empty (all) or the index 1 to 3 of the chosen request type as a
	 * string.
	 */
	private String staffName = "",branchCode = "",kindOfSignboard = "",typeOfRequest = "";
	List<String> status;
	List<String> statusWaiting;
	List<DataReportApprove> dataReportApproves;
	List<SignboardType> signboardTypes = new ArrayList<>();
	List<Province> provinces;
	/**
	 * Last value passed to calculateDate (1 today, 2 yesterday, 3 last 30 days), reused to rerun
	 * the search when a drop-down changes.
	 */
	private int dateType;
	/**
	 * Dates in dd/MM/yyyy, sent as fromDate and toDate; set by calculateDate or by the search
	 * dialog.
	 */
	private String startDate,endDate;
	private ProgressDialog progressDialog;
	private RelativeLayout linear_tab_today, linear_tab_thisMonth, linear_tab_yesterday;
	private TextView tab_textView_today, tab_textView_thisMonth, tab_textView_yesterday;
	private Button btnApproveAll;
	private View view1,view2,view3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approve_signboard_request);
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
		getActionBar().setIcon(R.drawable.sub_icon);
		getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.report_update_title) + "</font>"));
		// The first profile row is taken as the logged-in user, so at least one stored profile is
		// required here.
		profile = new ProfileDB(this).getAllProfileLst();
		username = profile.get(0).getStaffCode();
		token = profile.get(0).getToken();
		language = Utils.getCurrentLanguage(getApplicationContext());

		userLevel = profile.get(0).getShopType();
		userID = profile.get(0).getStaffId();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.setCancelable(false);

		provinces = new ProvinceDB(getApplicationContext()).getAllProvince();
		String provinceCode = profile.get(0).getProvince();
		// For role 2 the search is pinned to the user's own province. calculateDate keeps
		// branchCode only for this level, and the branch list in the search dialog ignores taps
		// from it.
		if(checkUserRole() ==2)
			branchCode = provinceCode;
		// calculateDate(1) must run after the other three, because its response handler uses the
		// adapter, btnApproveAll and tvTotalData, which they create or look up.
		initHeader();
		initListView();
		initFilter();
		calculateDate(1);

	}

	/**
	 * Reads the shop type of the first stored profile as an int, querying the database again;
	 * returns 0 when no profile exists.
	 */
	public int checkUserRole() {
		ProfileDB profileDB = new ProfileDB(this);
		List<Profile> profile = profileDB.getAllProfileLst();
		if (!profile.isEmpty()) {
			return Integer.parseInt(profile.get(0).getShopType());
		} else {
			return 0;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.action_bar_menu_search, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Only the search item opens the filter dialog; any other item, including the home/up button,
	 * goes back.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.search) {
			settingsDialog();
		} else {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Starts loading the signboard types (action 3) for the search dialog, then wires the three
	 * date tabs. Each tab shows its own underline view, colours its own label and reruns the
	 * search through calculateDate.
	 */
	private void initHeader() {
		// call ws signboard type
		new CallWSAsynTask(this).execute("3", username, token, language,
				userLevel, userID);
		// header
		linear_tab_thisMonth = (RelativeLayout) this.findViewById(R.id.linear_tab_thisMonth);
		linear_tab_yesterday = (RelativeLayout) this.findViewById(R.id.linear_tab_yesterday);
		linear_tab_today = (RelativeLayout) this.findViewById(R.id.linear_tab_today);
		tab_textView_thisMonth = (TextView) this.findViewById(R.id.tab_textView_thisMonth);
		tab_textView_yesterday = (TextView) this.findViewById(R.id.tab_textView_yesterday);
		tab_textView_today = (TextView) this.findViewById(R.id.tab_textView_today);
		view1 = (View) this.findViewById(R.id.view1);
		view2 = (View) this.findViewById(R.id.view2);
		view3 = (View) this.findViewById(R.id.view3);
		// set normal UI
		view1.setVisibility(View.VISIBLE);
		view2.setVisibility(View.GONE);
		view3.setVisibility(View.GONE);
		tab_textView_today.setTextColor(getResources().getColor(R.color.bg_color));
		tab_textView_yesterday.setTextColor(getResources().getColor(R.color.black));
		tab_textView_thisMonth.setTextColor(getResources().getColor(R.color.black));

		linear_tab_thisMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				view1.setVisibility(View.GONE);
				view2.setVisibility(View.GONE);
				view3.setVisibility(View.VISIBLE);
				tab_textView_today.setTextColor(getResources().getColor(R.color.black));
				tab_textView_yesterday.setTextColor(getResources().getColor(R.color.black));
				tab_textView_thisMonth.setTextColor(getResources().getColor(R.color.bg_color));
				// Case 3 of calculateDate searches the last 30 days, counted back from today.
				calculateDate(3);

			}
		});

		linear_tab_yesterday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				view1.setVisibility(View.GONE);
				view2.setVisibility(View.VISIBLE);
				view3.setVisibility(View.GONE);
				tab_textView_today.setTextColor(getResources().getColor(R.color.black));
				tab_textView_yesterday.setTextColor(getResources().getColor(R.color.bg_color));
				tab_textView_thisMonth.setTextColor(getResources().getColor(R.color.black));
				calculateDate(2);
			}
		});

		linear_tab_today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				view1.setVisibility(View.VISIBLE);
				view2.setVisibility(View.GONE);
				view3.setVisibility(View.GONE);
				tab_textView_today.setTextColor(getResources().getColor(R.color.bg_color));
				tab_textView_yesterday.setTextColor(getResources().getColor(R.color.black));
				tab_textView_thisMonth.setTextColor(getResources().getColor(R.color.black));
				calculateDate(1);
			}
		});
	}

	/**
	 * Builds the two drop-down filters. The order of status defines the type index, and the order
	 * of statusWaiting defines the typeOfRequest code.
	 */
	private void initFilter() {
		status = new ArrayList<>();
		statusWaiting = new ArrayList<>();
		status.add(getResources().getString(R.string.stype_waiting));
		status.add(getResources().getString(R.string.stype_delete));
		status.add(getResources().getString(R.string.stype_approve));

		// Index 0 means all request types and maps to an empty typeOfRequest; indexes 1 to 3 are
		// sent as their number.
		statusWaiting.add(getResources().getString(R.string.status_waiting_all));
		statusWaiting.add(getResources().getString(R.string.status_waiting_add));
		statusWaiting.add(getResources().getString(R.string.status_waiting_update));
		statusWaiting.add(getResources().getString(R.string.status_waiting_delete));
		tvStatus = (TextView) findViewById(R.id.tv_status);
		lnStatus = (LinearLayout) findViewById(R.id.lnStatus);
		lsvStatus = (ListView) findViewById(R.id.listStatus);

		tvStatusWaiting = (TextView) findViewById(R.id.tvStatusWaiting);
		lnStatusWaiting = (LinearLayout) findViewById(R.id.lnStatusWaiting);
		lnStatusWaitingDetail = (LinearLayout) findViewById(R.id.lnStatusWaitingDetail);
		listStatusWaiting = (ListView) findViewById(R.id.listStatusWaiting);

		btnApproveAll = (Button) findViewById(R.id.btnApproveAll);
		tvTotalData = (TextView) findViewById(R.id.tvTotalData);
		statusSignboardAdapter = new StatusSignboardAdapter(this, R.layout.station_search_list_adapter, status);
		lsvStatus.setAdapter(statusSignboardAdapter);
		statusWaitingAdapter = new StatusSignboardAdapter(this, R.layout.station_search_list_adapter, statusWaiting);
		listStatusWaiting.setAdapter(statusWaitingAdapter);
		// Stops the scrolling parent from taking over the touch so this nested list can scroll;
		// returning false lets the list handle the event itself.
		lsvStatus.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		listStatusWaiting.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		lsvStatus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the status already selected only closes the list, so no new search is
				// started.
				if(position == type){
					lsvStatus.setVisibility(View.GONE);
					return;
				}
				tvStatus.setText(status.get(position));
				type = position;
				lsvStatus.setVisibility(View.GONE);
				// A status change resets the request-type filter to all, both its code and its
				// label.
				typeOfRequest = "";
				tvStatusWaiting.setText(getResources().getString(R.string.status_waiting_all));
				// Approve-all is offered only for the first status.
				if(position ==0)
					btnApproveAll.setVisibility(View.VISIBLE);
				else
					btnApproveAll.setVisibility(View.GONE);
				// Reruns the search over the last chosen date range. calculateDate also clears
				// staffName and kindOfSignboard, and clears branchCode except for level 2, so the
				// search dialog's filters are dropped.
				calculateDate(dateType);
			}
		});
		lnStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the list only when it is hidden and has entries; any other tap hides it.
				if (status != null && !status.isEmpty()
						&& lsvStatus.getVisibility() == View.GONE) {
					lsvStatus.setVisibility(View.VISIBLE);
				} else {
					lsvStatus.setVisibility(View.GONE);
				}
			}
		});

		listStatusWaiting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(statusWaiting.get(position).equals(typeOfRequest)){
					listStatusWaiting.setVisibility(View.GONE);
					return;
				}
				tvStatusWaiting.setText(statusWaiting.get(position));
				listStatusWaiting.setVisibility(View.GONE);
				// Example: tapping the third entry (index 2) sends typeOfRequest "2", while the
				// first entry sends an empty string.
				if(position ==0)
					typeOfRequest = "";
				else
					typeOfRequest = position +"";
				calculateDate(dateType);
			}
		});

		lnStatusWaitingDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (listStatusWaiting.getVisibility() == View.GONE) {
					listStatusWaiting.setVisibility(View.VISIBLE);
				} else {
					listStatusWaiting.setVisibility(View.GONE);
				}
			}
		});
		// Approve-all asks for confirmation first; the chain starts only from the yes button of
		// that dialog.
		btnApproveAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
	}
	/**
	 * The adapter is given dataReportApproves itself, so later clear, addAll and remove calls on
	 * that list, followed by notifyDataSetChanged, refresh the rows.
	 */
	private void initListView()
	{
		lsvReport = (ListView) findViewById(R.id.lsvReport);
		dataReportApproves = new ArrayList<>();
		reportApproveAdapter = new ReportApproveAdapter(this, dataReportApproves,
				new ReportApproveAdapter.IClickItem() {
					@Override
					public void onClickMoreAction(final int positon, View view) {

						PopupMenu menu = new PopupMenu(ReportApporeActivity.this, view);
						menu.getMenuInflater().inflate(R.menu.popup_menu_approve, menu.getMenu());

						MenuItem itemView = menu.getMenu().findItem(R.id.one);
						SpannableString s = new SpannableString(getString(R.string.view_detail_menu));
						s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, s.length(), 0);
						itemView.setTitle(s);
						MenuItem itemApprove = menu.getMenu().findItem(R.id.two);
						SpannableString s1 = new SpannableString(getString(R.string.approve_menu));
						s1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg_color)), 0, s1.length(), 0);
						itemApprove.setTitle(s1);
						MenuItem itemReject = menu.getMenu().findItem(R.id.three);
						SpannableString s2 = new SpannableString(getString(R.string.reject_menu));
						s2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, s2.length(), 0);
						itemReject.setTitle(s2);
						// Approve and reject are shown only while type is 0; view detail is always
						// available.
						if(type ==0) {
							menu.getMenu().findItem(R.id.two).setVisible(true);
							menu.getMenu().findItem(R.id.three).setVisible(true);
						} else {
							menu.getMenu().findItem(R.id.two).setVisible(false);
							menu.getMenu().findItem(R.id.three).setVisible(false);
						}
						menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem menuItem) {
								switch (menuItem.getItemId()) {
									case R.id.one:
										// view detail
										DataReportApprove dataApprove = dataReportApproves.get(positon);
										SignboardObject signboardObject = new SignboardObject();
										signboardObject.setsId(dataApprove.getSid());
										signboardObject.setDistanceToCompetitor(dataApprove.getDistanceToCompetitor());
										signboardObject.setAddress(dataApprove.getAddress());
										signboardObject.setBranchCode(dataApprove.getBranchCode());
										signboardObject.setDistrictCode(dataApprove.getDistrictCode());
										signboardObject.setPicId(dataApprove.getPicId());
										signboardObject.setLatitude(dataApprove.getLatitude());
										signboardObject.setLongitude(dataApprove.getLongitude());
										signboardObject.setWidthSize(dataApprove.getWidthSize());
										signboardObject.setHeightSize(dataApprove.getHeightSize());
										signboardObject.setNearestBTSStationId(dataApprove.getNearestBTSStationCode());
										signboardObject.setSignBoardTypeId(dataApprove.getSignBoardTypeId());

										startActivity(new Intent(ReportApporeActivity.this, DetailSignboardFromReportActivity.class).putExtra("SIGNBOARD", signboardObject));


										break;
									case R.id.two:
										// approve
										confirmType = "2";
										new CallWSAsynTask(getApplicationContext()).execute("2", username, token,language, userLevel,
												userID, dataReportApproves.get(positon).getSid()+"");
										break;
									case R.id.three:
										// reject
										confirmType = "1";
										new CallWSAsynTask(getApplicationContext()).execute("2", username, token,
												language, userLevel, userID,
												dataReportApproves.get(positon).getSid() + "");
										break;
								}
								return true;
							}
						});
						menu.show();
					}
				});
		lsvReport.setAdapter(reportApproveAdapter);
	}
	public void showMessage(String strMessage) {
		Toast toast = Toast.makeText(this, strMessage, Toast.LENGTH_SHORT);
		toast.show();
	}
	/**
	 * Sends the user to sign in again after an invalid-token response. It opens the PIN screen
	 * when the stored PIN is non-empty after decryption, otherwise the login screen, and finishes
	 * this screen in both cases.
	 */
	public void checkTimeout() {
		try {
			AccountDB accountDB = new AccountDB(this);
			String pin = accountDB.getPin();
			if (!pin.equals("")) {
				pin = PassTranformer.decrypt(pin);
			}
			if(!pin.equals("")){
				startActivity(new Intent(this, Pin.class));
				finish();
			}else {
				startActivity(new Intent(this, Login.class));
				finish();
			}
		} catch (Exception ex) {
			Log.e("error: ", ex.toString());
		}
	}
	/**
	 * Sets the date range for a tab and starts a search with action 1. The parameter hides the
	 * status field type, so only dateType changes. Example on 31/05: 1 gives 31/05 to 31/05, 2
	 * gives 30/05 to 31/05, 3 gives 01/05 to 31/05.
	 */
	private void calculateDate(final int type) {
		dateType = type;
		// Only level 2 keeps its branch, which is fixed to the user's province; other levels lose
		// any branch chosen in the search dialog. typeOfRequest is not reset, so the request-type
		// filter survives tab changes.
		if(!userLevel.equals("2"))
			branchCode = "";
		staffName = "";
		kindOfSignboard = "";
		Date todayDate = Calendar.getInstance().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		endDate = sdf.format(todayDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(todayDate);
		switch (type) {
			case 1: // today
				startDate = endDate;
				break;
			case 2: // yesterday
				cal.add(Calendar.DATE, -1);
				startDate = sdf.format(cal.getTime());
				break;
			case 3: // this month
				cal.add(Calendar.DATE, -30);
				startDate = sdf.format(cal.getTime());
				break;
		}
		new CallWSAsynTask(getApplicationContext()).execute("1", username, token,
				language, userLevel, userID);
	}
	/**
	 * Opens the search dialog. Branch and type picks are staged in temBranch and temType and
	 * applied only when Search passes validation; the close icon discards them.
	 */
	public void settingsDialog() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.search_signboard_dialog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		final TextView tvDateFrom = (TextView) dialog.findViewById(R.id.tvDateFrom);
		final TextView tvToDate = (TextView) dialog.findViewById(R.id.tvDateTo);
		tvDateFrom.setText(startDate);
		tvToDate.setText(endDate);
		// Both date pickers share myCalendar, so each opens at the date last picked in either one,
		// or at today at first.
		final Calendar myCalendar = Calendar.getInstance();

		final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// Formats in the same dd/MM/yyyy pattern that validateDate parses and the request
				// sends.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
				tvDateFrom.setText(sdf.format(myCalendar.getTime()));

			}
		};
		final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
				tvToDate.setText(sdf.format(myCalendar.getTime()));
			}
		};

		tvToDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(ReportApporeActivity.this, toDateListener,
						myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		tvDateFrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(ReportApporeActivity.this, fromDateListener,
						myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		final TextView textView_search_branch = (TextView) dialog.findViewById(R.id.textView_search_branch);
		final TextView tvKindOfSignboard = (TextView) dialog.findViewById(R.id.tvKindOfSignboard);
		LinearLayout viewBranch = (LinearLayout) dialog.findViewById(R.id.lnBranch);
		LinearLayout viewKindOfSignboard = (LinearLayout) dialog.findViewById(R.id.lnKindOfSignboard);
		final ListView list_branch = (ListView) dialog.findViewById(R.id.list_branch);
		final ListView lsvKindOfSignboard = (ListView) dialog.findViewById(R.id.lsvKindOfSignboard);
		// Prefills the labels from the current filters: the province whose code equals branchCode
		// and the signboard type whose id, as a string, equals kindOfSignboard.
		for (int i=0;i< provinces.size();i++){
			if(branchCode.equals(provinces.get(i).getProvince_code()))
				textView_search_branch.setText(provinces.get(i).getProvince_name());
		}
		for (int i=0;i< signboardTypes.size();i++){
			if(kindOfSignboard.equals(signboardTypes.get(i).getSignBoardTypeId()+"")){
				tvKindOfSignboard.setText(signboardTypes.get(i).getSignBoardName());
			}
		}
		viewBranch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opening one list closes the other, so only one drop-down is shown at a time.
				if (provinces != null && !provinces.isEmpty()
						&& list_branch.getVisibility() == View.GONE) {
					list_branch.setVisibility(View.VISIBLE);
					lsvKindOfSignboard.setVisibility(View.GONE);
				} else {
					list_branch.setVisibility(View.GONE);
				}
			}
		});
		viewKindOfSignboard.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (signboardTypes != null && !signboardTypes.isEmpty()
						&& lsvKindOfSignboard.getVisibility() == View.GONE) {
					lsvKindOfSignboard.setVisibility(View.VISIBLE);
					list_branch.setVisibility(View.GONE);
				} else {
					lsvKindOfSignboard.setVisibility(View.GONE);
				}
			}
		});
		// The adapter is built each time the dialog opens from the current signboardTypes, so a
		// list loaded by action 3 after an earlier dialog is picked up.
		SignboardTypeAdapter signboardTypeAdapter = new SignboardTypeAdapter(getApplicationContext(), R.layout.station_search_list_adapter,
				signboardTypes);
		lsvKindOfSignboard.setAdapter(signboardTypeAdapter);

		lsvKindOfSignboard.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		lsvKindOfSignboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tvKindOfSignboard.setText(signboardTypes.get(position).getSignBoardName());

				lsvKindOfSignboard.setVisibility(View.GONE);
				// The type id is kept as a string until Search is pressed.
				temType = signboardTypes.get(position).getSignBoardTypeId()+"";
			}
		});

		StationSearchListAdapter arrayAdapter = new StationSearchListAdapter(getApplicationContext(),
				R.layout.station_search_list_adapter, provinces);
		list_branch.setAdapter(arrayAdapter);
		list_branch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		list_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Level 2 users cannot change the branch: the tap is ignored and the list stays
				// open.
				if(userLevel.equals("2"))
					return;
				textView_search_branch.setText(provinces.get(position).getProvince_name());
				temBranch = provinces.get(position).getProvince_code();
				list_branch.setVisibility(View.GONE);
			}
		});

		Button btnSearch = (Button) dialog.findViewById(R.id.btnSearch);
		final EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
		edtSearch.setText(staffName);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideKeyBoard(ReportApporeActivity.this,edtSearch);
				// The name, branch and both dates are stored before validateDate runs, because it
				// reads startDate and endDate from the fields. If validation fails the dialog
				// stays open for correction.
				staffName = edtSearch.getText().toString();
				if(!TextUtils.isEmpty(temBranch))
					branchCode = temBranch;
				temBranch = "";
				endDate = tvToDate.getText().toString();
				startDate = tvDateFrom.getText().toString();
				if(!validateDate())
					return;
				if(!TextUtils.isEmpty(temType))
					kindOfSignboard = temType;
				temType= "";
				dialog.dismiss();
				// A custom range matches no tab, so all tab highlights are cleared.
				view1.setVisibility(View.GONE);
				view2.setVisibility(View.GONE);
				view3.setVisibility(View.GONE);
				tab_textView_today.setTextColor(getResources().getColor(R.color.black));
				tab_textView_yesterday.setTextColor(getResources().getColor(R.color.black));
				tab_textView_thisMonth.setTextColor(getResources().getColor(R.color.black));
				// Calls the task directly rather than calculateDate, which would overwrite the
				// chosen dates and clear the filters just set.
				new CallWSAsynTask(getApplicationContext()).execute("1", username, token,
						language, userLevel, userID);
			}
		});

		ImageView tvClose = (ImageView) dialog.findViewById(R.id.ivClose);
		tvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideKeyBoard(ReportApporeActivity.this,edtSearch);
				// Discards the staged picks so a later Search does not apply them.
				temBranch = "";
				temType = "";
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	/**
	 * Branch code and signboard type id staged by the search dialog; they start as null, which
	 * TextUtils.isEmpty treats as empty.
	 */
	String temBranch;
	String temType;
	/**
	 * Checks startDate and endDate: neither may be after today, the start may not be after the
	 * end, and the span may be at most 30 whole days. It shows a toast and returns false at the
	 * first failure, and returns false without a toast on a parse error.
	 */
	private boolean validateDate()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		try {
			Date date1 = dateFormat.parse(startDate);
			Date date2 = dateFormat.parse(endDate);
			Date currentDate = dateFormat.parse(GetDateTime.getDateOnlyFormat());
			if(date1.after(currentDate))
			{
				showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_currentDate));
				return false;
			}
			if(date2.after(currentDate))
			{
				showMessage(getString(R.string.confirm_toDate_cannot_bigger_than_currentDate));
				return false;
			}
			if(date1.after(date2))
			{
				showMessage(getString(R.string.confirm_fromDate_cannot_bigger_than_toDate));
				return false;
			}
			// Dividing the millisecond difference by 86,400,000 gives whole days, truncated.
			// Example: 01/03 to 31/03 gives 30 and passes, while 01/03 to 01/04 gives 31 and
			// fails.
			long diff = date2.getTime() - date1.getTime();
			long diffMinutes = (diff / (1000 * 60 * 60 * 24));
			if(diffMinutes > 30)
			{
				showMessage(getString(R.string.confirm_search_period));
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Confirms approve-all. Yes starts the chain with the first row, and case 4 of onPostExecute
	 * sends the next row until the list is empty or a call fails.
	 */
	public void showDeleteDialog() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_approve_all);
		dialog.getWindow().setLayout(ListPopupWindow.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
		Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
		ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog stays up across the whole chain, because case 4 dismisses it only at
				// the end or on an error.
				progressDialog.show();
				confirmType = "2";
				new CallWSAsynTask(getApplicationContext()).execute("4", username, token,
						language, userLevel, userID,
						dataReportApproves.get(0).getSid() + "");
			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}
	/**
	 * Runs one gateway call per instance. key[0] picks the action, key[1] to key[5] are the
	 * session values, and key[6] is the signboard id for actions 2 and 4.
	 */
	private class CallWSAsynTask extends
			AsyncTask<String, Byte, Integer> {
		private RequestGatewayStationManagementWS req;
		private Context context;

		/**
		 * Every task shows the shared progress dialog. Overlapping tasks, such as the type load
		 * and the first search in onCreate, share it, and the first to finish dismisses it.
		 */
		CallWSAsynTask(Context context) {
			req = new RequestGatewayStationManagementWS(context);
			this.context = context;
			if (!progressDialog.isShowing())
				progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... key) {
			// flag stays 0 when the request throws, which makes the result 0, so the response
			// handler only dismisses the dialog.
			int flag = 0;
			int action = Integer.parseInt(key[0]);
			try {
				switch (action) {
					case 1:
						req.addParam("userName", key[1]);
						req.addParam("token", key[2]);
						req.addParam("language", key[3]);
						req.addParam("userLevel", key[4]);
						req.addParam("userId", key[5]);
						// The filters come from fields, not from key, so they hold whatever values
						// the fields have when this background step runs.
						req.addParam("branchCode", branchCode);
						req.addParam("kindOfSignBoard", kindOfSignboard);
						req.addParam("typeOfRequest", typeOfRequest);
						req.addParam("statusOfSignBoard", type + "");
						req.addParam("staffUserName", staffName);
						req.addParam("fromDate", startDate);
						req.addParam("toDate", endDate);
						flag = req.sendRequestWSLog(this.context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
								"wsSearchStateForSignBoard", "ReportApproveActivity", key[2], "doInBackground");
						break;
					// A single confirm (2) and an approve-all step (4) send the same request; they
					// differ only in how onPostExecute handles the reply.
					case 2:
					case 4:
						req.addParam("userName", key[1]);
						req.addParam("token", key[2]);
						req.addParam("language", key[3]);
						req.addParam("userLevel", key[4]);
						req.addParam("userId", key[5]);
						req.addParam("confirmType", confirmType);
						req.addParam("signBoardId", key[6]);
						String logData = "username:" + key[1] +",token:" + key[2] + ",language:" + key[3] + ","
								+ "userLevel:" + key[4] + ",userId:" + key[5] + ",signBoardId:" + key[6]+ ", confirmType:" + confirmType;
						flag = req.sendRequestWSLog1(this.context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
								"wsConfirmStateForSignBoard", "ReportApproveActivity", key[2], "doInBackground",logData);
						break;
					case 3:
						req.addParam("userName", key[1]);
						req.addParam("token", key[2]);
						req.addParam("language", key[3]);
						req.addParam("userLevel", key[4]);
						req.addParam("userId", key[5]);
						flag = req.sendRequestWSLog(this.context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
								"wsGetListSignBoardType", "ReportApproveActivity", key[2], "doInBackground");
						break;
					default:
						flag = -1;
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The product encodes the action. With a flag of 1 the result equals the action and
			// selects the matching case, for example action 3 gives 3. A flag of 0 or less gives a
			// result of 0 or less, which only dismisses the dialog.
			return flag * action;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {

				// A reply succeeds only when both errorCodeGW and errorCode are "0". Otherwise
				// each case sends an invalid-token reply to checkTimeout and shows desc for any
				// other error.
				if (result > 0) {
					String errorCodeGW = req.getErrorCodeGW();
					String errorCode = req.getErrorCode();
					String messageCode = req.getMessageCode();
					String desc = req.getErrorDecription();
					new GetServiceString().getMessage(ReportApporeActivity.this, messageCode);
					switch (result) {
						case 1:
							progressDialog.dismiss();
							if (errorCodeGW.equals("0") && errorCode.equals("0")) {
								// clear and addAll keep the same list object the adapter was built
								// with.
								dataReportApproves.clear();
								dataReportApproves.addAll(req.parseXMLToListObject(
										"dataExpand", DataReportApprove.class));
								tvTotalData.setText("(" +getResources().getString(R.string.result)+": "+ dataReportApproves.size() + ")");

								reportApproveAdapter.setType(typeOfRequest);
								reportApproveAdapter.notifyDataSetChanged();
								// Approve-all is shown only when rows came back and the waiting
								// status is selected.
								if(dataReportApproves.size()==0) {
									showMessage(getResources().getString(R.string.no_data_found));
									btnApproveAll.setVisibility(View.GONE);
								} else if(type ==0){
									btnApproveAll.setVisibility(View.VISIBLE);
								}

							} else {
								if (messageCode
										.equals("err.invalid.token")) {
									checkTimeout();
								} else {
									showMessage(desc);
								}
							}
							break;
						case 2:
							progressDialog.dismiss();
							if (errorCodeGW.equals("0") && errorCode.equals("0")) {
								List<String> message = req
										.parseXMLToListObject("resultMessage", String.class);
								List<String> lstSid = req
										.parseXMLToListObject("sid", String.class);
								// A confirmation counts only when the first resultMessage equals
								// "success", ignoring case and surrounding spaces; otherwise the
								// message is shown and no row is removed.
								if (message.isEmpty()
										|| !message.get(0).toLowerCase().trim().equals("success")) {
									showMessage(message.get(0));
									return;
								}
								// Removes only the first row whose sid matches the first returned
								// sid, then stops.
								for (int i=0 ;i <dataReportApproves.size() ;i++)
								{
									if(dataReportApproves.get(i).getSid().toString().equals(lstSid.get(0))) {
										dataReportApproves.remove(dataReportApproves.get(i));
										reportApproveAdapter.notifyDataSetChanged();
										tvTotalData.setText("(" +getResources().getString(R.string.result)+": "+ dataReportApproves.size() + ")");

										if(dataReportApproves.size()==0)
											btnApproveAll.setVisibility(View.GONE);
										break;
									}
								}
								showMessage(message.get(0));
							} else {
								if (messageCode.equals("err.invalid.token")) {
									checkTimeout();
								} else
									showMessage(desc);
							}
							break;
						case 3:
							progressDialog.dismiss();
							if (errorCodeGW.equals("0") && errorCode.equals("0")) {
								// Replaces the list reference; search dialogs opened later build
								// their adapter from this new list.
								signboardTypes = req.parseXMLToListObject(
										"sbType", SignboardType.class);
							} else {
								if (messageCode.equals("err.invalid.token")) {
									checkTimeout();
								} else
									showMessage(desc);
							}
							break;
						case 4:
							// Approve-all step: after the confirmed row is removed, the next
							// request goes to the new first row, so the chain walks the list from
							// its head until it is empty. Example: three rows lead to three
							// action-4 calls.
							if (errorCodeGW.equals("0") && errorCode.equals("0")) {
								List<String> message = req
										.parseXMLToListObject("resultMessage", String.class);
								List<String> lstSid = req
										.parseXMLToListObject("sid", String.class);
								if (message.isEmpty()
										|| !message.get(0).toLowerCase().trim().equals("success")) {
									progressDialog.dismiss();
									showMessage(message.get(0));
									return;
								}
								for (int i=0 ;i <dataReportApproves.size() ;i++)
								{
									if(dataReportApproves.get(i).getSid().toString().equals(lstSid.get(0))) {
										dataReportApproves.remove(dataReportApproves.get(i));
										reportApproveAdapter.notifyDataSetChanged();
										tvTotalData.setText("(" +getResources().getString(R.string.result)+": "+ dataReportApproves.size() + ")");
										break;
									}
								}
								if(dataReportApproves.size()==0)
								{
									progressDialog.dismiss();
									btnApproveAll.setVisibility(View.GONE);
									showMessage(message.get(0));
									return;
								}
								// approve the next remaining request
								confirmType = "2";
								new CallWSAsynTask(getApplicationContext()).execute("4", username, token,
										language, userLevel, userID,
										dataReportApproves.get(0).getSid() + "");
							} else {
								progressDialog.dismiss();
								if (messageCode.equals("err.invalid.token")) {
									checkTimeout();
								} else
									showMessage(desc);
							}
							break;
						default:
							progressDialog.dismiss();
							break;
					}
				} else {
					progressDialog.dismiss();
				}
			} catch (Exception ex) {
				progressDialog.dismiss();
			}
		}

	}
}
