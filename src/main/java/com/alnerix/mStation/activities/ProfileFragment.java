/*
 * Inflates the dashboard layout and fills its grid with a fixed menu of three entries.
 * onCreateView creates a connection detector, calls prepareList to rebuild listFunc, then hands
 * that list to a GridviewAdapter set on the gridView.
 */
package com.alnerix.mStation.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.gridView.GridviewAdapter;
import com.alnerix.mStation.gridView.MenuObject;

import java.util.ArrayList;

public class ProfileFragment extends Fragment{
	 private GridviewAdapter mAdapter;
	 /**
	  * Reassigned on every prepareList call, so each new view gets a fresh list and entries never
	  * accumulate across calls.
	  */
	 private ArrayList<MenuObject> listFunc;
	public static Activity act;
	Intent intent ;
	Boolean	isInternetPresent=false;// check internet connectivity
	ConnectionDetector cd;
	  
	public ProfileFragment() {
	} 
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dashboard_layout, container, false);
		cd = new ConnectionDetector(getActivity());//checking internet connectivity 
		// Must run before the adapter is built, because the adapter is created with listFunc.
		prepareList();
		mAdapter = new GridviewAdapter(getActivity(), listFunc);		
		((GridView) rootView.findViewById(R.id.gridView)).setAdapter(mAdapter);
		return rootView;
	}
	public void prepareList(){ 
		try { 
		listFunc = new ArrayList<MenuObject>(); 
		 
		MenuObject mn1 = new MenuObject(); 
		// Entries take codes 1 to 3 in order, and all share the same grey, rgb(141, 141, 141).
		mn1.setCode(1); mn1.setLabel("Connected Station"); mn1.setImgCode("\uf02d");
		mn1.setColor(Color.rgb(141, 141, 141));
		listFunc.add(mn1);
		
		MenuObject mn2 = new MenuObject();
		mn2.setCode(2); mn2.setLabel("Check Station"); mn2.setImgCode("\uf0ea");
		mn2.setColor(Color.rgb(141, 141, 141));
		listFunc.add(mn2);
		
		MenuObject mn3 = new MenuObject();
		mn3.setCode(3); mn3.setLabel("Check Last Connected"); mn3.setImgCode("\uf201");
		mn3.setColor(Color.rgb(141, 141, 141));
		listFunc.add(mn3);
		} catch (Exception e) { 
			Log.e("error: ", e.toString());
		}		
	}	 
}
