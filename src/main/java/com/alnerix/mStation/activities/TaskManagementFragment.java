/*
 * Shows a task-management screen with three entries that open the member-management,
 * task-assignment and task-reporting activities. Each entry is a button inside a row, and a tap on
 * the row is passed on to its button, so each launch happens in one branch of onClick. On resume
 * the screen sets a white action-bar title and writes its index and a back flag into the
 * SharedData singleton. Separate helpers check that GPS and network are on; when one is off they
 * show a dialog that cannot be cancelled and return false.
 */
package com.alnerix.mStation.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.subActivities.AssignTask;
import com.alnerix.mStation.subActivities.MemberManagement;
import com.alnerix.mStation.subActivities.ReportTask;
import com.alnerix.mStation.ws.StationInfo;

import java.util.List;

public class TaskManagementFragment extends Fragment implements View.OnClickListener {
	private Button btn_member_management;
	private Button btn_assign_task;
	private Button btn_report_task;
	private LinearLayout linear_member_management;
	private LinearLayout linear_assign_task;
	private LinearLayout linear_report_task;
	List<StationInfo> listStation;
	public static Activity act;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	boolean isStartSync = false;


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.station_management_action_bar, menu);

		super.onCreateOptionsMenu(menu, inflater);
		// The shared action-bar menu has a QR code item that this screen hides. The lookup must
		// run after inflate, because before that findItem has nothing to find.
		menu.findItem(R.id.qrcode).setVisible(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.task_management, container, false);
		// Without this call the framework never calls onCreateOptionsMenu for this fragment, so
		// the menu and the hidden QR item would not apply.
		setHasOptionsMenu(true);

		// internet_Detection relies on this detector. If that method ran before onCreateView, cd
		// would be null, and the exception would be caught, logged and turned into false.
		cd = new ConnectionDetector(getActivity());
		btn_member_management = (Button) view.findViewById(R.id.btn_member_management);
		btn_member_management.setOnClickListener(this);

		btn_assign_task = (Button) view.findViewById(R.id.btn_assign_task);
		btn_assign_task.setOnClickListener(this);

		btn_report_task = (Button) view.findViewById(R.id.btn_report_task);
		btn_report_task.setOnClickListener(this);

		linear_member_management = (LinearLayout) view.findViewById(R.id.linear_member_management);
		linear_member_management.setOnClickListener(this);

		linear_assign_task = (LinearLayout) view.findViewById(R.id.linear_assign_task);
		linear_assign_task.setOnClickListener(this);

		linear_report_task = (LinearLayout) view.findViewById(R.id.linear_report_task);
		linear_report_task.setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setTitle(
				Html.fromHtml("<font color='#ffffff'>" + this.getResources().getString(R.string.task_management_title) + "</font>"));
		// Stores index 8 and sets savedBack on the shared singleton each time the screen becomes
		// visible. Any code that reads those fields sees this screen as the current one.
		SharedData.getInstance().position = 8;
		SharedData.getInstance().savedBack = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_member_management:
				startActivity(new Intent(getActivity(), MemberManagement.class));
				break;

			case R.id.btn_assign_task:
				startActivity(new Intent(getActivity(), AssignTask.class));
				break;

			case R.id.btn_report_task:
				startActivity(new Intent(getActivity(), ReportTask.class));
				break;

			// performClick calls this same onClick again with the button's id, so a tap on a row
			// opens the same activity as a tap on its button.
			case R.id.linear_member_management:
				btn_member_management.performClick();
				break;

			case R.id.linear_assign_task:
				btn_assign_task.performClick();
				break;

			case R.id.linear_report_task:
				btn_report_task.performClick();
				break;

			default:
				break;
		}
	}

	public boolean checkInternetLocation() {
		// Because of the short-circuit &&, the internet check runs only after location passes, so
		// at most one of the two dialogs opens per call.
		return location_Detection() && internet_Detection();
	}

	public boolean location_Detection() {
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;

		// If isProviderEnabled throws, gps_enabled stays false and the result is the same as GPS
		// being off, so the dialog is shown.
		try {
			gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (!gps_enabled) {
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// With cancelling turned off, back presses and outside taps do nothing; only the setup
			// or skip button can close the dialog.
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.location_detect_dailog);
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
			btn_setup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(myIntent);
				}
			});
			Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
			btn_skip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Skip re-runs the check, which shows a new dialog if GPS is still off. The
					// result is discarded, so the caller keeps the earlier false.
					location_Detection();
				}
			});
			dialog.show();
			return false;
		}
		return true;
	}

	public boolean internet_Detection() {
		try {
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				return true;
			} else {
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.internet_detect_dailog);
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
				btn_setup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// This button only re-checks the connection and opens no settings screen.
						// If the device is still offline, the check shows a new dialog.
						internet_Detection();
					}
				});
				Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
				btn_skip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// finishAffinity closes the hosting activity and the activities below it
						// in the same task.
						getActivity().finishAffinity();
					}
				});
				dialog.show();
			}
		} catch (Exception e) {
			Log.e("error: ", e.toString());
		}
		// Reached when the device is offline, after the dialog is shown, or when any exception
		// occurs during the check.
		return false;
	}

	public void showMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
}
