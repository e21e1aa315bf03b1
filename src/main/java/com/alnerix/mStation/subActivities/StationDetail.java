/*
 * Shows the detail screen for one station, loading its figures from a gateway web service.
 * onCreate and the refresh action both follow the same path: check that GPS and internet are on,
 * read the staff code, session token and the station's province and district, then run
 * CallWSAsynTask. The task's onPostExecute fills the header fields from the first BtsExt record.
 * It then passes the totalSubsRegister rows to setAVGAccumulated and setAccumulated, which reveal
 * and fill the 2G, 3G and 4G rows. A GoogleApiClient, connected in onStart and disconnected in
 * onStop, keeps mLastLocation current for the directions action, and every fix passes through
 * checkMockLocation.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Station;
import com.alnerix.mStation.database.StationDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.session.Token;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.BtsExt;
import com.alnerix.mStation.ws.TotalSubsRegister;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.List;

public class StationDetail extends Activity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener  {

	/**
	 * Passed to the RequestGatewayStationManagementWS constructor each time a CallWSAsynTask is
	 * created.
	 */
	public static Activity act;

	// For alert when not connected to internet
	ConnectionDetector cd;
	/**
	 * Holds the last answer from cd.isConnectingToInternet. internet_Detection writes it, and so
	 * does the failure branch of onPostExecute, which uses it to choose between the no-internet
	 * and server-denied messages.
	 */
	Boolean isInternetPresent = false;

	// Attribute
	private String username = "";
	/**
	 * Province and district of the station from the local station table. They are copied into the
	 * header only after a successful reply, and stay empty if the table has no row for the code.
	 */
	private String branch = "";
	private String showRoom = "";
	/**
	 * Taken from the "stationCode" intent extra. When that extra is missing the value is null, and
	 * onCreate and refresh then send no request.
	 */
	private String stationCode = "";

	/**
	 * Shown in onPreExecute and dismissed on each reply branch of onPostExecute. It is not
	 * cancelable, so it blocks the screen until the task ends.
	 */
	private ProgressDialog progressDialog;

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Latest fix, written by onConnected, onLocationChanged and getLocation. It is null until Play
	 * services delivers a fix, and the goDirect action reads it as the route's start point.
	 */
	private Location mLastLocation;
	private LocationRequest mLocationRequest;

	private TextView textView_branch;
	private TextView textView_code;
	private TextView textView_monopoly;
	private TextView textView_showroom;
	private TextView textView_population;
	private TextView textView_subs_competitor;

	private TextView textView_2g_sub_reg;
	private TextView textView_2g_com_period;
	private TextView textView_2g_com_percent;

	private TextView textView_3g_sub_reg;
	private TextView textView_3g_com_period;
	private TextView textView_3g_com_percent;

	private TextView textView_4g_sub_reg;
	private TextView textView_4g_com_period;
	private TextView textView_4g_com_percent;

	private TextView textView_2g_lp;
	private TextView textView_3g_lp;
	private TextView textView_4g_lp;

	/**
	 * The "_sum" views show the accumulated totals written by setAccumulated. The unsuffixed views
	 * above show the averages from setAVGAccumulated.
	 */
	private TextView textView_2g_sub_reg_sum;
	private TextView textView_2g_com_period_sum;
	private TextView textView_2g_com_percent_sum;

	private TextView textView_3g_sub_reg_sum;
	private TextView textView_3g_com_period_sum;
	private TextView textView_3g_com_percent_sum;

	private TextView textView_4g_sub_reg_sum;
	private TextView textView_4g_com_period_sum;
	private TextView textView_4g_com_percent_sum;

	private TextView textView_2g_lp_sum;
	private TextView textView_3g_lp_sum;
	private TextView textView_4g_lp_sum;

	private TextView textView_num_of_pos;
	private TextView textView_pos_have_trans;
	private TextView textView_pos_no_trans;

	private TextView textView_2g_bts;
	private TextView textView_3g_bts;
	private TextView textView_4g_bts;

	private TextView textView_2g_bts_sum;
	private TextView textView_3g_bts_sum;
	private TextView textView_4g_bts_sum;

	private TextView textView_latest_sync;

	/**
	 * Visibility is only ever set to VISIBLE, and only for a BTS type present in a reply. A later
	 * refresh therefore never hides a row shown by an earlier one.
	 */
	private LinearLayout linear_2g;
	private LinearLayout linear_3g;
	private LinearLayout linear_4g;

	private LinearLayout linear_2g_sum;
	private LinearLayout linear_3g_sum;
	private LinearLayout linear_4g_sum;

	/**
	 * Separators shown together with the 3G and 4G rows; the 2G row has none.
	 */
	private View view_3g;
	private View view_4g;

	private View view_3g_sum;
	private View view_4g_sum;

    private ScrollView scrollView_main;
	private boolean isCheckDB = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_detail);

		//Create connection detector
		cd = new ConnectionDetector(getApplicationContext());

		// Create an instance of GoogleAPIClient.
		buildGoogleApiClient();
        createLocationRequest();

		// Any click on the up arrow reaches onOptionsItemSelected, where every id other than
		// goDirect and refresh triggers onBackPressed.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(R.drawable.sub_icon);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23,146,134)));

        // Setup view
        scrollView_main = (ScrollView) findViewById(R.id.scrollView_main);
        scrollView_main.smoothScrollTo(0, 0);

        textView_branch = (TextView) findViewById(R.id.textView_branch);
		textView_code = (TextView) findViewById(R.id.textView_code);
		textView_monopoly = (TextView) findViewById(R.id.textView_monopoly);
		textView_showroom = (TextView) findViewById(R.id.textView_showroom);
		textView_population = (TextView) findViewById(R.id.textView_population);
		textView_subs_competitor = (TextView) findViewById(R.id.textView_subs_competitor);

		textView_2g_sub_reg = (TextView) findViewById(R.id.textView_2g_sub_reg);
		textView_2g_com_period = (TextView) findViewById(R.id.textView_2g_com_period);
		textView_2g_com_percent = (TextView) findViewById(R.id.textView_2g_com_percent);

		textView_3g_sub_reg = (TextView) findViewById(R.id.textView_3g_sub_reg);
		textView_3g_com_period = (TextView) findViewById(R.id.textView_3g_com_period);
		textView_3g_com_percent = (TextView) findViewById(R.id.textView_3g_com_percent);

		textView_4g_sub_reg = (TextView) findViewById(R.id.textView_4g_sub_reg);
		textView_4g_com_period = (TextView) findViewById(R.id.textView_4g_com_period);
		textView_4g_com_percent = (TextView) findViewById(R.id.textView_4g_com_percent);

		textView_2g_lp = (TextView) findViewById(R.id.textView_2g_lp);
		textView_3g_lp = (TextView) findViewById(R.id.textView_3g_lp);
		textView_4g_lp = (TextView) findViewById(R.id.textView_4g_lp);

		textView_2g_sub_reg_sum = (TextView) findViewById(R.id.textView_2g_sub_reg_sum);
		textView_2g_com_period_sum = (TextView) findViewById(R.id.textView_2g_com_period_sum);
		textView_2g_com_percent_sum = (TextView) findViewById(R.id.textView_2g_com_percent_sum);

		textView_3g_sub_reg_sum = (TextView) findViewById(R.id.textView_3g_sub_reg_sum);
		textView_3g_com_period_sum = (TextView) findViewById(R.id.textView_3g_com_period_sum);
		textView_3g_com_percent_sum = (TextView) findViewById(R.id.textView_3g_com_percent_sum);

		textView_4g_sub_reg_sum = (TextView) findViewById(R.id.textView_4g_sub_reg_sum);
		textView_4g_com_period_sum = (TextView) findViewById(R.id.textView_4g_com_period_sum);
		textView_4g_com_percent_sum = (TextView) findViewById(R.id.textView_4g_com_percent_sum);

		textView_2g_lp_sum = (TextView) findViewById(R.id.textView_2g_lp_sum);
		textView_3g_lp_sum = (TextView) findViewById(R.id.textView_3g_lp_sum);
		textView_4g_lp_sum = (TextView) findViewById(R.id.textView_4g_lp_sum);

        textView_num_of_pos = (TextView) findViewById(R.id.textView_num_of_pos);
	    textView_pos_have_trans = (TextView) findViewById(R.id.textView_pos_have_trans);
	    textView_pos_no_trans = (TextView) findViewById(R.id.textView_pos_no_trans);

		textView_2g_bts = (TextView) findViewById(R.id.textView_2g_bts);
		textView_3g_bts = (TextView) findViewById(R.id.textView_3g_bts);
		textView_4g_bts = (TextView) findViewById(R.id.textView_4g_bts);

		textView_2g_bts_sum = (TextView) findViewById(R.id.textView_2g_bts_sum);
		textView_3g_bts_sum = (TextView) findViewById(R.id.textView_3g_bts_sum);
		textView_4g_bts_sum = (TextView) findViewById(R.id.textView_4g_bts_sum);

		linear_2g = (LinearLayout) findViewById(R.id.linear_2g);
		linear_2g_sum = (LinearLayout) findViewById(R.id.linear_2g_sum);

		view_3g = (View) findViewById(R.id.view_3g);
		linear_3g = (LinearLayout) findViewById(R.id.linear_3g);
		view_3g_sum = (View) findViewById(R.id.view_3g_sum);
		linear_3g_sum = (LinearLayout) findViewById(R.id.linear_3g_sum);

		view_4g = (View) findViewById(R.id.view_4g);
		linear_4g = (LinearLayout) findViewById(R.id.linear_4g);
		view_4g_sum = (View) findViewById(R.id.view_4g_sum);
		linear_4g_sum = (LinearLayout) findViewById(R.id.linear_4g_sum);

        textView_latest_sync = (TextView) findViewById(R.id.textView_latest_sync);

        // If GPS or internet is off, checkInternetLocation shows a blocking dialog and nothing is
        // loaded. The screen keeps its layout contents until the user taps refresh.
        if(checkInternetLocation()){

            // Get data from ProfileDB and Station DB
            Intent i = getIntent();
            stationCode = i.getStringExtra("stationCode");
            isCheckDB = i.getBooleanExtra("isCheckDB", false);

            ProfileDB profileDB = new ProfileDB(getApplicationContext());
            List<Profile> lstProfile = profileDB.getAllProfileLst();
            // With no stored profile, username stays empty and the request still goes out.
            if (!lstProfile.isEmpty()) {
                username = lstProfile.get(0).getStaffCode().toLowerCase();
            }
            String token = new Token().getToken(this);
            // An empty token means no session, so no request is sent and the progress dialog never
            // appears.
            if (!token.equals("")){
                if(stationCode != null){
                    StationDB stationDB = new StationDB(getApplicationContext());
                    List<Station> lstStation = stationDB.getStationByStationCode(stationCode);
                    // Unlike the refresh path, a missing station row here still sends the request;
                    // branch and showroom then display as empty text.
                    if (lstStation != null) {
                        if (!lstStation.isEmpty()) {
                            branch = lstStation.get(0).getProvince();
                            showRoom = lstStation.get(0).getDistrict();
                        }
                    }
                    // Parameter order is fixed: "1" selects the getDetailOfStation case in
                    // doInBackground, and username, token and code become params[1] to params[3].
                    new CallWSAsynTask().execute(new String[] { "1", username, token, stationCode});
                }
            }
        }
	}

	public void showMessage(String text){
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets the shared isCorrectPin flag after every back navigation, including the up-arrow
		// path through onOptionsItemSelected.
		SharedData.getInstance().isCorrectPin = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each row's BtsType picks the 2G, 3G or 4G block, and rows of any other type are ignored. If
	 * a type appears twice, the last row wins. lp is the previous-period value (avg minus
	 * avgChange), and the percent is the change relative to it: avg 120 with avgChange 20 gives lp
	 * 100 and "20.0%".
	 */
	public void setAVGAccumulated(List<TotalSubsRegister> _listTotalSubsRegister){
		for (int i = 0; i < _listTotalSubsRegister.size(); i++) {
			if (_listTotalSubsRegister.get(i).getBtsType().equals("2G")) {
				linear_2g.setVisibility(View.VISIBLE);
				double avg = _listTotalSubsRegister.get(i).getAvg();
				// Concatenating a double gives Java's default form, so 120 is shown as "120.0".
				textView_2g_sub_reg.setText(avg + "");

				double avgChange = _listTotalSubsRegister.get(i).getAvgChange();
				textView_2g_com_period.setText(avgChange + "");

				double lp = avg - avgChange;
				textView_2g_lp.setText(String.valueOf(lp));

				double temp = calculatePercent(avgChange, lp);
                // String.format uses the default locale, so the decimal separator follows the
                // device language.
                textView_2g_com_percent.setText((String.format("%.1f", temp)) + "%");

				String btsCode = _listTotalSubsRegister.get(i).getBtsCode();
				textView_2g_bts.setText(btsCode);

			} else if (_listTotalSubsRegister.get(i).getBtsType().equals("3G")) {
				view_3g.setVisibility(View.VISIBLE);
				linear_3g.setVisibility(View.VISIBLE);
				double avg = _listTotalSubsRegister.get(i).getAvg();
				textView_3g_sub_reg.setText(avg + "");

				double avgChange = _listTotalSubsRegister.get(i).getAvgChange();
				textView_3g_com_period.setText(avgChange + "");

				double lp = avg - avgChange;
                textView_3g_lp.setText(String.valueOf(lp));

				double temp = calculatePercent(avgChange, lp);
                textView_3g_com_percent.setText((String.format("%.1f", temp)) + "%");

				String btsCode = _listTotalSubsRegister.get(i).getBtsCode();
				textView_3g_bts.setText(btsCode);

			} else if (_listTotalSubsRegister.get(i).getBtsType().equals("4G")) {
				view_4g.setVisibility(View.VISIBLE);
				linear_4g.setVisibility(View.VISIBLE);
				double avg = _listTotalSubsRegister.get(i).getAvg();
				textView_4g_sub_reg.setText(avg + "");

				double avgChange = _listTotalSubsRegister.get(i).getAvgChange();
				textView_4g_com_period.setText(avgChange + "");

				double lp = avg - avgChange;
                textView_4g_lp.setText(String.valueOf(lp));

				double temp = calculatePercent(avgChange, lp);
                textView_4g_com_percent.setText((String.format("%.1f", temp)) + "%");

				String btsCode = _listTotalSubsRegister.get(i).getBtsCode();
				textView_4g_bts.setText(btsCode);

			}
		}
	}

	/**
	 * Mirrors setAVGAccumulated but uses the sum fields and fills the "_sum" views. For example,
	 * sum 500 with sumChange -50 gives lp 550 and "-9.1%".
	 */
	public void setAccumulated(List<TotalSubsRegister> _listTotalSubsRegister){
		for (int i = 0; i < _listTotalSubsRegister.size(); i++) {
			if (_listTotalSubsRegister.get(i).getBtsType().equals("2G")) {
				linear_2g_sum.setVisibility(View.VISIBLE);
				double sum = _listTotalSubsRegister.get(i).getSum();
				textView_2g_sub_reg_sum.setText(sum + "");

				double sumChange = _listTotalSubsRegister.get(i).getSumChange();
				textView_2g_com_period_sum.setText(sumChange + "");

				// A zero or negative lp makes calculatePercent return 0, so the row shows "0.0%"
				// rather than dividing by it.
				double lp = sum - sumChange;
                textView_2g_lp_sum.setText(String.valueOf(lp));

				double temp = calculatePercent(sumChange, lp);
                textView_2g_com_percent_sum.setText((String.format("%.1f", temp)) + "%");

				String btsCode = _listTotalSubsRegister.get(i).getBtsCode();
				textView_2g_bts_sum.setText(btsCode);

			} else if (_listTotalSubsRegister.get(i).getBtsType().equals("3G")) {
				view_3g_sum.setVisibility(View.VISIBLE);
				linear_3g_sum.setVisibility(View.VISIBLE);
				double sum = _listTotalSubsRegister.get(i).getSum();
				textView_3g_sub_reg_sum.setText(sum + "");

				double sumChange = _listTotalSubsRegister.get(i).getSumChange();
				textView_3g_com_period_sum.setText(sumChange + "");

				double lp = sum - sumChange;
                textView_3g_lp_sum.setText(String.valueOf(lp));

				double temp = calculatePercent(sumChange, lp);
                textView_3g_com_percent_sum.setText((String.format("%.1f", temp)) + "%");

				String btsCode = _listTotalSubsRegister.get(i).getBtsCode();
				textView_3g_bts_sum.setText(btsCode);

			} else if (_listTotalSubsRegister.get(i).getBtsType().equals("4G")) {
				view_4g_sum.setVisibility(View.VISIBLE);
				linear_4g_sum.setVisibility(View.VISIBLE);
				double sum = _listTotalSubsRegister.get(i).getSum();
				textView_4g_sub_reg_sum.setText(sum + "");

				double sumChange = _listTotalSubsRegister.get(i).getSumChange();
				textView_4g_com_period_sum.setText(sumChange + "");

				double lp = sum - sumChange;
                textView_4g_lp_sum.setText(String.valueOf(lp));

				double temp = calculatePercent(sumChange, lp);
                textView_4g_com_percent_sum.setText((String.format("%.1f", temp)) + "%");

				String btsCode = _listTotalSubsRegister.get(i).getBtsCode();
				textView_4g_bts_sum.setText(btsCode);

			}
		}
	}

	/**** Override functions ****/

	/**
	 * Inflate layout action bar
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The inflated menu supplies the goDirect and refresh items handled in
		// onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.station_detail_action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Event item action bar
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Any item other than the two actions, including the up arrow, navigates back. Control
		// then still falls through to the super call at the end.
		if(id != R.id.goDirect && id != R.id.refresh){
			onBackPressed();
		}

		// Destination coordinates come from the local station table, not from the service reply.
		// No message is shown when the station has no row or either coordinate is null.
		if(id == R.id.goDirect){
			if (!stationCode.equals("")) {
				StationDB stationDB = new StationDB(getApplicationContext());
				List<Station> lstStation = stationDB.getStationByStationCode(stationCode);
				if(!lstStation.isEmpty()){
					String destLatitude = lstStation.get(0).getLatitude();
					String destLongitude = lstStation.get(0).getLongitude();
					if(destLatitude != null && destLongitude != null){
						Location currentLocation = mLastLocation;
						if (currentLocation != null) {
							// Builds a Maps directions URL with saddr set to the current fix and
							// daddr set to the station, then opens it with ACTION_VIEW.
							String url = "http://maps.google.com/maps?saddr="
									+ currentLocation.getLatitude() + ","
									+ currentLocation.getLongitude() + "&daddr="
									+ Float.parseFloat(destLatitude) + "," + Float.parseFloat(destLongitude);
							Intent goMaps = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(goMaps);
						} else {
							// Shown when no fix has arrived yet, i.e. mLastLocation is still null.
							MessageDailog messageDailog = new MessageDailog(StationDetail.this,
									getResources().getString(R.string.request_current_location_not_found));
							messageDailog.show();

						}
					}
				}
			}

			else {
				// An empty station code means there is nothing to route to.
				MessageDailog messageDailog = new MessageDailog(StationDetail.this,
						getResources().getString(R.string.no_location_for_go_direct));
				messageDailog.show();
			}
		}

		// Repeats the onCreate load, but here the request is sent only when the local station row
		// exists, so branch and showroom are always filled.
		if(id == R.id.refresh){
			if(checkInternetLocation()){

                // Get data from ProfileDB and Station DB
                ProfileDB profileDB = new ProfileDB(getApplicationContext());
                List<Profile> lstProfile = profileDB.getAllProfileLst();
                if (!lstProfile.isEmpty()) {
                    username = lstProfile.get(0).getStaffCode().toLowerCase();
                }
                String token = new Token().getToken(this);
                if (!token.equals("")){
                    if(stationCode != null){
                        StationDB stationDB = new StationDB(getApplicationContext());
                        List<Station> lstStation = stationDB.getStationByStationCode(stationCode);
                        if (lstStation != null) {
                            if (!lstStation.isEmpty()) {
                                branch = lstStation.get(0).getProvince();
                                showRoom = lstStation.get(0).getDistrict();

                                new CallWSAsynTask().execute(new String[] { "1", username, token, stationCode});
                            }
                        }
                    }
                }
            }
		}
		return super.onOptionsItemSelected(item);
	}

	/**** Inner class ****/
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
		/**
		 * Each task instance owns its own request object. onPostExecute reads the error codes,
		 * message code and XML from the same object after the call. A fresh task is created per
		 * load because an AsyncTask can run only once.
		 */
		private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(StationDetail.this, "",
	                getResources().getString(R.string.getting_station_detail));
			progressDialog.setCancelable(false);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Stays 0 if sendRequestWSLog1 throws, and 0 takes the failure branch in
			// onPostExecute.
			int result = 0;
			int task_id = Integer.parseInt(params[0]);
			switch (task_id) {
			case 1:
				try {
		            req.addParam("username", params[1]);
					req.addParam("token", params[2]);
					req.addParam("btsCode", params[3]);
		            // Key string built from the three parameters and passed to the logging call
		            // alongside them.
		            String API_KEY = "username:" + params[1] + "," + "token:" + params[2]
		            			+ "," + "btsCode:" + params[3];
		            result = req.sendRequestWSLog1(getApplicationContext(),
		            		"http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getDetailOfStation",
		            		"StationDetail", params[2], "doInBackground", API_KEY);
		    		// With task id 1 this keeps the send result's sign; onPostExecute treats any
		    		// positive value as a received reply.
		    		result = task_id * result;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			default:
				// An unknown task id yields a negative result, which onPostExecute handles as a
				// failed request.
				result = task_id * -1;
				break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				super.onPostExecute(result);

				if (result > 0) {
					String errorCode_GW = req.getErrorCodeGW();
					String errorCode = req.getErrorCode();
					String msgCode = req.getMessageCode();
					String msgString = new GetServiceString().getMessage(getApplicationContext(),msgCode);


					// Both the gateway code and the service code must be "0" before the reply body
					// is parsed.
					if (errorCode_GW.equals("0") && errorCode.equals("0")) {
						// Only the first BtsExt record feeds the header. An empty list leaves
						// those views unchanged, though branch, code and showroom are still set.
						List<BtsExt> listBtsExt = req.parseXMLToListObject("btsExt", BtsExt.class);

						// Set view branch, showroom, code
						textView_branch.setText(branch);
						textView_code.setText(stationCode);
						textView_showroom.setText(showRoom);

						if(!listBtsExt.isEmpty()){
							String monopoly = listBtsExt.get(0).getMonopoly();
							// Null or empty fields are shown as "N/A"; the same rule applies to
							// every header field below.
							if (monopoly != null && !monopoly.equals("")) {
								textView_monopoly.setText(monopoly);
							} else {
								textView_monopoly.setText("N/A");
							}

							String population = listBtsExt.get(0).getPopulation();
							if (population != null && !population.equals("")) {
								textView_population.setText(population);
							} else {
								textView_population.setText("N/A");
							}

							String competitor = listBtsExt.get(0).getCompetitor();
							if (competitor != null && !competitor.equals("")) {
								textView_subs_competitor.setText(competitor);
							} else {
								textView_subs_competitor.setText("N/A");
							}

							String num_of_pos = listBtsExt.get(0).getNumOfPOS();
							if (num_of_pos != null && !num_of_pos.equals("")) {
								textView_num_of_pos.setText(num_of_pos);
							} else {
								textView_num_of_pos.setText("N/A");
							}

							String pos_have_trans = listBtsExt.get(0).getNumPOSTrans();
							if (pos_have_trans != null && !pos_have_trans.equals("")) {
								textView_pos_have_trans.setText(pos_have_trans);
							} else {
								textView_pos_have_trans.setText("N/A");
							}

							String pos_no_trans = listBtsExt.get(0).getNumNotTrans();
							if (pos_no_trans != null && !pos_no_trans.equals("")) {
								textView_pos_no_trans.setText(pos_no_trans);
							} else {
								textView_pos_no_trans.setText("N/A");
							}

                            String lastest_sync = listBtsExt.get(0).getSyncTime();
                            if (lastest_sync != null && !lastest_sync.equals("")) {
                                textView_latest_sync.setText(lastest_sync);
                            } else {
                                textView_latest_sync.setText("N/A");
                            }
						}

						// Parsed separately from the btsExt records. The same list feeds both the
						// average rows and the accumulated rows.
						List<TotalSubsRegister> listTotalSubsRegister = req.parseXMLToListObject("totalSubsRegister", TotalSubsRegister.class);
						if(!listTotalSubsRegister.isEmpty()){
							setAVGAccumulated(listTotalSubsRegister);
							setAccumulated(listTotalSubsRegister);
						}
						progressDialog.dismiss();

					} else {
						progressDialog.dismiss();

						// An invalid token ends the session through checkTimeout. Any other error
						// shows the server message code translated by GetServiceString.
						if(msgCode.equals("err.invalid.token")){
							checkTimeout();
						}

						else{
							showMessage(msgString);
						}
					}
				}

				else {
					progressDialog.dismiss();
					// Connectivity is re-checked after the failure so the dialog can tell the user
					// whether the network or the server was the cause.
					isInternetPresent = cd.isConnectingToInternet();
					String mess = null;
					if (!isInternetPresent) {
						// Internet connection failed. Please enable internet and try again
						mess = getResources().getString(R.string.internet_connection_failed);
						
					} else {
						// Request denied from server
						mess = getResources().getString(R.string.request_denied_from_server);
					}
					MessageDailog dailog = new MessageDailog(StationDetail.this, mess);
					dailog.show();
				}
			}

			catch (Exception e) {
				// Any exception while filling the views is only logged.
				Log.e("error: ", e.toString());
			}
		}
	}

	/**
	 * Decides where to re-authenticate when the token is rejected. A stored, decryptable PIN leads
	 * to the Pin screen; otherwise the user goes to Login. Both paths finish this activity so Back
	 * does not return to it. If decryption throws, the error is logged and no navigation happens.
	 */
	public void checkTimeout() {
		try {
			AccountDB accountDB = new AccountDB(getBaseContext());
			String pinEncrypt = accountDB.getPin();
			String pin = "";
			if (!pinEncrypt.equals("")) {
				pin = PassTranformer.decrypt(pinEncrypt);
			}

			if (!pin.equals("")) {
				Intent pinActivity = new Intent(getApplicationContext(), Pin.class);
				startActivity(pinActivity);
				finish();
			} else {
				Intent loginActivity = new Intent(getApplicationContext(), Login.class);
				startActivity(loginActivity);
				finish();
			}
		} catch (Exception e) {
			Log.e("com.alnerix.viettelcss.activities.MainActivity", e.toString());
		}
	}

	/**
	 * Check internet & location
	 */
	public boolean checkInternetLocation(){
		// Location is checked first, and a failure stops the internet check, so at most one of the
		// two dialogs is open at a time.
		if (location_Detection() == true) {
			if (internet_Detection() == true) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check the location detector
	 */
	public boolean location_Detection() {
		// Returns false right after showing a non-cancelable dialog; neither button resumes the
		// load. Setup opens the location settings. Skip re-runs this check, which shows the dialog
		// again while GPS is still off.
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		boolean gps_enabled = false;
		try {
			gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (gps_enabled == false) {
			// notify user
			final Dialog dialog = new Dialog(StationDetail.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
		    		ViewGroup.LayoutParams.WRAP_CONTENT);
            Button button_setup = (Button) dialog.findViewById(R.id.btn_setup);
            button_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	dialog.dismiss();
                	Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                	startActivity(intent);
                }
            });
			Button button_skip = (Button) dialog.findViewById(R.id.btn_skip);
			button_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					dialog.dismiss();
					location_Detection();
                }
            });
            dialog.show();
            return false;
		}
		return true;
	}

	/**
	 * Check the internet detector
	 */
	public boolean internet_Detection() {
		try {
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				return true;
			} 
			else {
				final Dialog dialog = new Dialog(StationDetail.this);
	    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    		dialog.setCancelable(false);
	    		dialog.setContentView(R.layout.internet_detect_dailog);
	    		dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
	    		    		ViewGroup.LayoutParams.WRAP_CONTENT);
	    		Button button_setup = (Button) dialog.findViewById(R.id.btn_setup);
    			button_setup.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	dialog.dismiss();
	                	internet_Detection();
	                }
	            });
		
    			Button button_skip = (Button) dialog.findViewById(R.id.btn_skip);
		        button_skip.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	finishAffinity();
	                }
	            });
			        
		        dialog.show();
			}
		} catch (Exception ex) {
			Log.e("error: ", ex.toString());
		}
		return false;
	}

	/**
	 * Re-creates the request, registers for updates, then reads the fused provider's last fix,
	 * passing it through the mock check. An exception is shown as a toast and null is returned.
	 */
	public Location getLocation() {
		try {
			createLocationRequest();
			startLocationUpdates();
			mLastLocation = LocationServices.FusedLocationApi
	                .getLastLocation(mGoogleApiClient);
			if (mLastLocation != null) {
				checkMockLocation(mLastLocation);
				return mLastLocation;
			}

		} catch (Exception ex) {
			showMessage(ex.toString());
		}
		return null;
	}


	@Override
	protected void onStart() {
		super.onStart();
		if (mGoogleApiClient != null) {
			// Connecting leads to onConnected, which seeds mLastLocation and starts updates.
			mGoogleApiClient.connect();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop(){
		super.onStop();
		if (mGoogleApiClient != null) {
			// Disconnecting in onStop ends the updates registered in onConnected while the screen
			// is hidden.
			mGoogleApiClient.disconnect();
		}
	}

	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	protected void startLocationUpdates() {
		try {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,mLocationRequest, this);
		}
		catch (Exception e){
			Log.e("error: ", e.toString());
		}

	}

	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		// Updates arrive about every 20 seconds, but at most once every 5 seconds if other clients
		// trigger fixes, using the high-accuracy priority.
		mLocationRequest.setInterval(20000);
		mLocationRequest.setFastestInterval(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Every fix replaces the stored one and is checked for a mock provider.
		mLastLocation = location;
		if(mLastLocation != null){
            checkMockLocation(mLastLocation);
        }
	}

	protected void stopLocationUpdates() {
		if (mGoogleApiClient != null) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		// The last known fix may be null right after connecting; later fixes come through
		// onLocationChanged.
		mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
				mGoogleApiClient);
		startLocationUpdates();
	}

	/**
	 * Suspension and connection failure are ignored, so mLastLocation keeps whatever value it last
	 * had.
	 */
	@Override
	public void onConnectionSuspended(int arg0) {
    }

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
	}


    /**
     * On API 18 and above a fix counts as mocked when isFromMockProvider is true. Older versions
     * read the ALLOW_MOCK_LOCATION setting, and any value other than "0" counts. A mocked fix
     * opens a non-cancelable dialog whose only button finishes this activity, and the event is
     * recorded through SaveBugLog. Each mocked fix opens another dialog.
     */
    public void checkMockLocation(Location location){
        if (location != null) {
            boolean isMock = false;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                isMock = location.isFromMockProvider();
            } else {
                isMock = !Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            }
            Log.d("isMock", "ALLOW_MOCK_LOCATION: " + isMock);
            if (isMock == true) {
                final Dialog dialog = new Dialog(StationDetail.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.hack_gps_dailog);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                Button button_skip = (Button) dialog.findViewById(R.id.btn_skip);
                button_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                dialog.show();
                // Record the mocked location
                new SaveBugLog().logBugForHackLocation(this, "StationDetail",
                        "checkMockLocation", "hack location");
            }

        }
	}

	/**
	 * Returns tuso as a percentage of mauso, or 0 whenever mauso is zero or negative, so there is
	 * no division by zero. For example, tuso 15 and mauso 60 gives 25.0, while tuso 15 and mauso 0
	 * gives 0.
	 */
	public double calculatePercent(double tuso, double mauso){
		double temp = 0;
		if(mauso <= 0){
			return 0;
		}

		else{
			temp = (100.0*tuso)/mauso;
		}
		return temp;
	}
}
