/*
 * Fragment for the admin screen: it shows shortcut rows and buttons that open the
 * location-request, ranking or signboard-approval activities when tapped. During view creation it
 * reads the first stored profile to hide signboard approval for shop type "3". Both view creation
 * and every resume call checkUserRole, which shows the request row only when the shared role list
 * holds DHKD_REQUEST_MNGT. onResume also writes shared navigation fields and sets the action-bar
 * title.
 */
package com.alnerix.mStation.administration;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alnerix.mStation.R;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.ranking.SubRanking;
import com.alnerix.mStation.requestLocation.RequestLocation;
import com.alnerix.mStation.subActivities.ReportApporeActivity;

import java.util.List;

public class Admin extends Fragment implements View.OnClickListener {

	private List<Profile> profile;
	private LinearLayout linear_request,linear_ranking,liner_approve_signboard;
	private Button btn_request;
	private Button btn_ranking;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.station_management_action_bar, menu);
		super.onCreateOptionsMenu(menu, inflater);
		// The shared action-bar menu is inflated first, and its qrcode item is then hidden so this
		// screen reuses that menu without the QR entry.
		menu.findItem(R.id.qrcode).setVisible(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.admin, container, false);
		// Without this flag the fragment's onCreateOptionsMenu is never called.
		setHasOptionsMenu(true);
		linear_request = (LinearLayout)view.findViewById(R.id.linear_request);
		linear_request.setOnClickListener(this);
		btn_request = (Button)view.findViewById(R.id.btn_request);
		btn_request.setOnClickListener(this);
		linear_ranking = (LinearLayout)view.findViewById(R.id.linear_ranking);
		liner_approve_signboard=(LinearLayout)view.findViewById(R.id.liner_approve_signboard);
		liner_approve_signboard.setOnClickListener(this);
		linear_ranking.setOnClickListener(this);
		btn_ranking = (Button)view.findViewById(R.id.btn_ranking);
		btn_ranking.setOnClickListener(this);
		ProfileDB dbManager = new ProfileDB(getActivity());
		profile = dbManager.getAllProfileLst();
		// Requires at least one stored profile, because get(0) on an empty list throws
		// IndexOutOfBoundsException.
		Profile item = profile.get(0);
		// Shop type "3" cannot approve signboards
		String shop_type=item.getShopType();
		if(shop_type.equals("3")){
			liner_approve_signboard.setVisibility(View.GONE);
		}else{
			liner_approve_signboard.setVisibility(View.VISIBLE);
		}

		// linear_request is assigned above, before this call, because checkUserRole may change its
		// visibility.
		checkUserRole();
		return view;
	}


	@Override
	public void onResume() {
		SharedData.getInstance().position = 10;
		SharedData.getInstance().savedBack = true;
		getActivity().getActionBar().setTitle(
				Html.fromHtml("<font color='#ffffff'>"
						+ getResources().getString(R.string.admin_title)
						+ "</font>"));
		// Re-checking on every resume picks up a role list that changed while another activity was
		// in front.
		checkUserRole();
		super.onResume();
	}

	public void showMessage(String mess) {
		Toast.makeText(getActivity(), mess, Toast.LENGTH_SHORT).show();
	}

	public void checkUserRole(){
		List<String> lstUserServicecode = SharedData.getInstance().lstUserRole;
		// With an empty role list neither branch runs, so the request row keeps its layout
		// visibility; with roles ["X","DHKD_REQUEST_MNGT"] the loop stops at index 1 with flag
		// true and the row is shown.
		if(!lstUserServicecode.isEmpty()){
			boolean flag = false;
			for(int i=0;i<lstUserServicecode.size();i++){
				if(lstUserServicecode.get(i).equals("DHKD_REQUEST_MNGT")){
					flag = true;
					break;

				}else{
					flag = false;

				}
			}
			if(flag == true){
				linear_request.setVisibility(View.VISIBLE);
			}else{
				linear_request.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The request row and button both open RequestLocation, and the ranking row and button
		// both open SubRanking.
		switch (v.getId()) {
		case R.id.linear_request:
			startActivity(new Intent(getActivity(), RequestLocation.class));
			break;
		case R.id.btn_request:
			startActivity(new Intent(getActivity(), RequestLocation.class));
			break;
		case R.id.linear_ranking:
			startActivity(new Intent(getActivity(), SubRanking.class));
			break;
		case R.id.liner_approve_signboard:
			startActivity(new Intent(getActivity(), ReportApporeActivity.class));
			break;
		case R.id.btn_ranking:
			startActivity(new Intent(getActivity(), SubRanking.class));
			break;	
		// Clicks from any other view are ignored.
		default:
			break;
		}
	}
}
