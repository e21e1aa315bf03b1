/*
 * Shows a twelve-month chart for the province code held in SharedData, drawn as orange columns
 * with a red labelled line over them. onCreateView inflates the layout and runs the GPS and
 * connectivity checks. When a province code and a stored profile both exist, it starts
 * CallWSAsynTask with the profile's lower-cased staff code and token. The task sends the request
 * in the background, then on the UI thread parses the returned list and either calls generateData
 * to fill the chart or hides the chart and shows the no-data text. An invalid token sends the user
 * to the PIN or login screen through checkTimeout.
 */
package com.alnerix.mStation.ranking.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.ranking.Object.ProvinceRankingObj;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

public class ProvinceRankingDetailFragmentLand extends Fragment {

	/**
	 * Static and set in onCreateView; CallWSAsynTask's field initializer reads it, so the task
	 * must be constructed after onCreateView has assigned it.
	 */
	public static Activity act;
	/**
	 * Filled only in onPostExecute; the chart builders read element 0, so they run only after
	 * onPostExecute has confirmed the list is not empty.
	 */
	private List<ProvinceRankingObj> lstProvinceRanking;
	private ComboLineColumnChartView chart;
	private ComboLineColumnChartData data;
	/**
	 * One line point per month, matching the twelve columns and the 0 to 11 cases of
	 * getCurrentData.
	 */
	private int numberOfPoints = 12;
	private boolean hasAxes = true;
	private boolean hasPoints = true;
	private boolean hasLines = true;
	private boolean isCubic = false;
	private String provinceCode = "";
	private ProgressDialog progressDialog;
	private LinearLayout ln_label;
	private TextView tv_no_data;

	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Shared by both detection dialogs so that only one dialog is shown at a time; every button
	 * handler clears it before dismissing or checking again.
	 */
	boolean isOnDailog = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.province_ranking_detail,
				container, false);
		act = getActivity();
		cd = new ConnectionDetector(act);
		// Any dialog is raised here, but the returned value does not decide whether the request
		// below is sent.
		checkInternetLocation();

		chart = (ComboLineColumnChartView) rootView.findViewById(R.id.chart);
		ln_label = (LinearLayout) rootView.findViewById(R.id.ln_label);
		tv_no_data = (TextView) rootView.findViewById(R.id.tv_no_data);
		provinceCode = SharedData.getInstance().provinceCode;
		// An empty province code sends no request, so the views keep the visibility set in the
		// layout.
		if(!provinceCode.equals("")) {
			ProfileDB profileDB = new ProfileDB(getActivity());
			if (!profileDB.getAllProfileLst().isEmpty()) {
				String staffCode = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
				String token = profileDB.getAllProfileLst().get(0).getToken();
				// The parameters are read by index: "1" is the request type that doInBackground
				// handles, followed by username, token and province code.
				new CallWSAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"1", staffCode, token, provinceCode});
			}
		}

		return rootView;
	}

	/**
	 * Builds the combined column and line chart from the loaded province ranking.
	 */
	private void generateData() {
		// The column and line series are both built from the first ranking record, so each column
		// and the line point above it carry the same month value.
		data = new ComboLineColumnChartData(generateColumnData(),
				generateLineData());

		// hasAxes starts true and this class never changes it, so only a left Y axis with grid
		// lines is attached; the else branch removes both axes.
		if (hasAxes) {
			Axis axisX = new Axis();
			Axis axisY = new Axis().setHasLines(true);
			data.setAxisYLeft(axisY);
		} else {
			data.setAxisXBottom(null);
			data.setAxisYLeft(null);
		}
		chart.setComboLineColumnChartData(data);
	}

	private LineChartData generateLineData() {
		List<Line> lines = new ArrayList<Line>();

		// Builds a single line; j is the month index, so j = 0 puts the January value at x = 0.
		for (int i = 0; i < 1; ++i) {
			List<PointValue> values = new ArrayList<PointValue>();
			for (int j = 0; j < numberOfPoints; ++j) {
				double data = getCurrentData(j, lstProvinceRanking.get(0));
				values.add(new PointValue(j, (float) data));

			}
			Line line = new Line(values);
			line.setColor(ChartUtils.COLOR_RED);
			line.setCubic(isCubic);
			line.setHasLabels(true);
			line.setHasLines(hasLines);
			line.setHasPoints(hasPoints);
			lines.add(line);
		}
		LineChartData data = new LineChartData(lines);
		return data;
	}

	private ColumnChartData generateColumnData() {
		List<Column> columns = new ArrayList<Column>();

		// Twelve columns with one light_orange subcolumn each, column i holding month i.
		for (int i = 0; i < 12; ++i) {
			List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
			for (int j = 0; j < 1; ++j) {
				double data = getCurrentData(i, lstProvinceRanking.get(0));
				values.add(new SubcolumnValue((float) data, getResources().getColor(
						R.color.light_orange)));
			}
			columns.add(new Column(values));
		}
		ColumnChartData data = new ColumnChartData(columns);
		return data;
	}

	/**
	 * Maps a month index to its getter, for example id 3 returns the April value; an id outside 0
	 * to 11 matches no case and returns 0.
	 */
	public double getCurrentData(int id, ProvinceRankingObj object){
		double value = 0;
		switch (id){
			case 0:
				value = object.getJanuary();
				break;
			case 1:
				value = object.getFeburary();
				break;
			case 2:
				value = object.getMarch();
				break;
			case 3:
				value = object.getApril();
				break;
			case 4:
				value = object.getMay();
				break;
			case 5:
				value = object.getJune();
				break;
			case 6:
				value = object.getJuly();
				break;
			case 7:
				value = object.getAugust();
				break;
			case 8:
				value = object.getSeptember();
				break;
			case 9:
				value = object.getOctober();
				break;
			case 10:
				value = object.getNovember();
				break;
			case 11:
				value = object.getDecember();
				break;
		}
		return value;
	}

	/**
	 * Each check can show a dialog without waiting for it, so the result only reflects the state
	 * at the moment of the call.
	 */
	public boolean checkInternetLocation(){
		// internet is only checked once location is available
		return location_Detection() && internet_Detection();
	}

	public boolean location_Detection(){
		boolean isGPSEnabled = false;
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// getting GPS status
		try{
			// If this throws, isGPSEnabled stays false, so the location dialog is shown.
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e){
			e.printStackTrace();
		}

		if (!isGPSEnabled){
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.location_detect_dailog);
			dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
			Button btn_exit = (Button) dialog.findViewById(R.id.btn_skip);

			// Opens the system location settings screen after closing the dialog.
			btn_setup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isOnDailog = false;
					dialog.dismiss();
					Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(myIntent);
				}
			});

			// The skip button runs the check again, so the dialog comes back for as long as GPS
			// stays off.
			btn_exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isOnDailog = false;
					dialog.dismiss();
					location_Detection();
				}
			});

			// If another dialog is already open, this one is built but not shown, and the method
			// still returns false.
			if(!isOnDailog) {
				dialog.show();
				isOnDailog = true;
			}
			return false;
		}
		return true;
	}

	public boolean internet_Detection(){
		try{
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent){
				return true;
			}
			else{
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.internet_detect_dailog);
				dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
				Button btn_exit = (Button) dialog.findViewById(R.id.btn_skip);

				// The setup button runs the connectivity check again instead of opening settings;
				// if the device is still offline, a new dialog appears.
				btn_setup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isOnDailog = false;
						dialog.dismiss();
						internet_Detection();
					}
				});

				btn_exit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isOnDailog = false;
						// Closes this activity and every activity below it in the same task.
						getActivity().finishAffinity();
					}
				});

				if(!isOnDailog) {
					dialog.show();
					isOnDailog = true;
				}
			}
		} catch (Exception ex){
			Log.e("error: ", ex.toString());
		}
		// Reached when the device is offline or when the check threw.
		return false;
	}


	public void checkTimeout(){
		try{
			AccountDB db = new AccountDB(getActivity());
			String pass = db.getPin();
			// Decryption is skipped when no PIN is stored. A non-empty PIN opens the Pin screen,
			// otherwise Login opens, and either way the current activity is finished.
			if (!pass.equals("")){
				pass = PassTranformer.decrypt(pass);
			}
			if (!pass.equals("")){
				startActivity(new Intent(getActivity(), Pin.class));
				getActivity().finish();
			}
			else{
				startActivity(new Intent(getActivity(), Login.class));
				getActivity().finish();
			}
		} catch (Exception e){
			// Failures are written to the log and to SaveBugLog, and the user stays on this
			// screen.
			Log.e("error: ", e.toString());
			new SaveBugLog().logBugByException(getActivity(),
					"Top5ChartFragment", "checkTimeout", e.toString());
		}
	}

	public void showMessage(String message){
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	//===================CALL WS==================================================
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

		/**
		 * Built when the task object is created, using the activity kept in act.
		 */
		private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);
		@Override
		protected Integer doInBackground(String... param) {
			int returnValue = 0;
			// Only type 1 sends a request; any other type n returns -n, for example "2" gives -2,
			// which onPostExecute treats as a timeout.
			int requestType = Integer.parseInt(param[0]);
			if (requestType != 1) {
				returnValue = requestType * (-1);
			} else {
				try {
					req.addParam("username", param[1]);
					req.addParam("token", param[2]);
					req.addParam("provinceCode", param[3]);
					String logContent = "username:" + param[1] + "," + "token:" + param[2] + "," + "provinceCode:" + param[3];
					// Multiplying by type 1 keeps the sender's result unchanged; an exception
					// leaves returnValue at 0.
					returnValue = requestType * req.sendRequestWSLog1(getActivity(),
							"http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getProvinceRankingDetail", "ProvinceRankingDetailFragment",
							param[2], "doInBackground", logContent);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return returnValue;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog cannot be cancelled and is kept in a field so that onPostExecute
			// can dismiss it.
			progressDialog = ProgressDialog.show(getActivity(), "",
					getResources().getString(R.string.loading));
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);
			progressDialog.dismiss();
			try {
				// A positive result means a response arrived; zero or a negative value takes the
				// timeout branch.
				if (result>0) {
					String gatewayErrorCode = req.getErrorCodeGW();
					String wsErrorCode = req.getErrorCode();
					String messageCode = req.getMessageCode();
					String messageStr = new GetServiceString().getMessage(getActivity(), messageCode);
					if (result == 1) {
						// The gateway code and the service code must both be "0" before the list
						// is parsed.
						if (gatewayErrorCode.equals("0") && wsErrorCode.equals("0")) {
							lstProvinceRanking = req.parseXMLToListObject("lstProvinceRanking", ProvinceRankingObj.class);
							if (!lstProvinceRanking.isEmpty()) {
								generateData();
								chart.setVisibility(View.VISIBLE);
								tv_no_data.setVisibility(View.GONE);
								ln_label.setVisibility(View.VISIBLE);
							} else{
								chart.setVisibility(View.GONE);
								tv_no_data.setVisibility(View.VISIBLE);
								ln_label.setVisibility(View.GONE);
							}

						} else {
							// An expired token leads to re-authentication instead of a toast.
							if (messageCode.equals("err.invalid.token")) {
								checkTimeout();
							} else {
								showMessage(messageStr);
							}
							chart.setVisibility(View.GONE);
							tv_no_data.setVisibility(View.VISIBLE);
							ln_label.setVisibility(View.GONE);
						}
					}
				}
				else {
					showMessage(getResources().getString(R.string.request_timeout));
					chart.setVisibility(View.GONE);
					tv_no_data.setVisibility(View.VISIBLE);
					ln_label.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				// Any exception while handling the response is shown as a toast and recorded
				// through SaveBugLog.
				showMessage(ex.toString());
				new SaveBugLog().logBugByException(getActivity(),
						"Top5ChartFragment", "onPostExecute", ex.toString());
			}
		}
	}
}
