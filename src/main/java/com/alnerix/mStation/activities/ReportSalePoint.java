/*
 * Menu fragment of report entry points. Each report has a row layout with a button inside it, and
 * a button click is forwarded to its row through performClick, so both open the same screen. Each
 * resume sets the shared position and the title, and shows the staff-area row for users who hold
 * the DHKD_REPORT_STAFF_AREA role. On destroy it clears the shared report search state that
 * ReportPosCare reads.
 */
package com.alnerix.mStation.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alnerix.mStation.R;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.reportStaffArea.ReportStaffAreaSearch;
import com.alnerix.mStation.subActivities.ReportScanSim;
import com.alnerix.mStation.subActivities.ReportStockSalePoint;
import com.alnerix.mStation.subActivities.ViewImageSearch;

import java.util.List;

public class ReportSalePoint extends Fragment implements OnClickListener{
	
	private Button btn_report_sale_point;
	private Button btn_report_stock_sale_point;
	private Button btn_view_image_on_map;
	private Button btn_report_scan_sim;
	private Button btn_report_staff_area;
	private LinearLayout linear_report_stock_sale_point;
	private LinearLayout linear_view_image_on_map;
	private LinearLayout linear_report_sale_point;
	private LinearLayout linear_report_scan_sim;
	private LinearLayout linear_report_staff_area;
	
	/**
	 * Reuses the station management menu with the qrcode and settings items hidden. This is called
	 * only because onCreateView calls setHasOptionsMenu(true).
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.station_management_action_bar, menu);
		MenuItem qrcode = menu.findItem(R.id.qrcode);	
		MenuItem investor = menu.findItem(R.id.settings);
		
		qrcode.setVisible(false);
		investor.setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.report_sale_point, container, false);		
		setHasOptionsMenu(true);
		
		linear_report_sale_point = (LinearLayout) view.findViewById(R.id.linear_report_sale_point);
		linear_report_sale_point.setOnClickListener(this);
		btn_report_sale_point = (Button) view.findViewById(R.id.btn_report_sale_point);
		btn_report_sale_point.setOnClickListener(this);
		
		linear_report_stock_sale_point = (LinearLayout) view.findViewById(R.id.linear_report_stock_sale_point);
		linear_report_stock_sale_point.setOnClickListener(this);
		btn_report_stock_sale_point = (Button) view.findViewById(R.id.btn_report_stock_sale_point);
		btn_report_stock_sale_point.setOnClickListener(this);
		
		linear_view_image_on_map = (LinearLayout) view.findViewById(R.id.linear_view_image_on_map);
		linear_view_image_on_map.setOnClickListener(this);
		btn_view_image_on_map = (Button) view.findViewById(R.id.btn_view_image_on_map);
		btn_view_image_on_map.setOnClickListener(this);
		
		linear_report_scan_sim = (LinearLayout) view.findViewById(R.id.linear_report_scan_sim);
		linear_report_scan_sim.setOnClickListener(this);
		btn_report_scan_sim = (Button) view.findViewById(R.id.btn_report_scan_sim);
		btn_report_scan_sim.setOnClickListener(this);
		
		linear_report_staff_area = (LinearLayout) view.findViewById(R.id.linear_report_staff_area);
		linear_report_staff_area.setOnClickListener(this);		
		btn_report_staff_area = (Button) view.findViewById(R.id.btn_report_staff_area);
		btn_report_staff_area.setOnClickListener(this);
		
		
		
		return view;		
	}
	
	/**
	 * Can only make the staff-area row visible, never hide it; the row's starting visibility comes
	 * from the layout. Any exact match in the role list shows the row, and an empty list leaves it
	 * as it is. Because it runs on every resume, a role added while the fragment was away is
	 * picked up.
	 */
	public void checkUserRole() {
		List<String> lstRole = SharedData.getInstance().lstUserRole;
		if(!lstRole.isEmpty()) {
			for(int i = 0; i < lstRole.size(); i++) {
				if(lstRole.get(i).equals("DHKD_REPORT_STAFF_AREA")) {
					int staff_area = View.VISIBLE;
					linear_report_staff_area.setVisibility(staff_area);
				} 
			}
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		SharedData.getInstance().position=7;
		SharedData.getInstance().savedBack=true;
		getActivity().getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.report_sale_point_title) + "</font>"));
		
		checkUserRole();
		super.onResume();	
	}

	@Override
	public void onDestroy() {
		// The same reset ReportPosCare does, so a search left from the sale point report does not
		// carry into the next visit.
		SharedData.getInstance().report_search_text = "";
		SharedData.getInstance().report_search.clear();
		super.onDestroy();
	}
	
	public void showMessage(String message) {
		Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// Button cases pass the click to the matching row and only the row cases start activities,
		// so each destination is launched from one place.
		switch(v.getId()){
			case R.id.btn_report_sale_point:
				linear_report_sale_point.performClick();
				break;
			case R.id.linear_report_sale_point:
				startActivity(new Intent(getActivity(), ReportPosCare.class));
				break;
				
			case R.id.btn_report_stock_sale_point:
				linear_report_stock_sale_point.performClick();
				break;
			case R.id.linear_report_stock_sale_point:
				startActivity(new Intent(getActivity(), ReportStockSalePoint.class));
				break;
				
			case R.id.btn_view_image_on_map:
				linear_view_image_on_map.performClick();
				break;
			case R.id.linear_view_image_on_map:
				startActivity(new Intent(getActivity(), ViewImageSearch.class));
				break;
				
			case R.id.btn_report_scan_sim:
				linear_report_scan_sim.performClick();
				break;
			case R.id.linear_report_scan_sim:				
				startActivity(new Intent(getActivity(), ReportScanSim.class));
				break;
				
			case R.id.btn_report_staff_area:
				linear_report_staff_area.performClick();
				break;
			case R.id.linear_report_staff_area:				
				startActivity(new Intent(getActivity(), ReportStaffAreaSearch.class));
				break;
				
			default:
			break;
		}
		
	}
}
