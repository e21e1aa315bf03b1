/*
 * Inflates fragment_log_out without attaching it to the container and holds no state or listeners;
 * the empty public constructor lets the framework recreate it.
 */
package com.alnerix.mStation.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnerix.mStation.R;

public class LogOutFragment extends Fragment {
	
	public LogOutFragment(){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_log_out, container, false);
		
		return rootView;
	}
}
