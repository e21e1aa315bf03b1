/*
 * Inflates the settings layout and returns it unchanged. hideSoftKeyboard is a static helper that
 * closes the keyboard for whichever view has focus in the activity it is given.
 */
package com.alnerix.mStation.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.alnerix.mStation.R;

public class SettingFragment extends Fragment {
	
	Button btn_saveRecipient,btn_editRecipient;
	EditText edt_recipient;
	String ret = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.settings, container, false);	
		
		return view;
	}
	/**
	 * The activity must have a focused view, since the window token comes from getCurrentFocus();
	 * the flags argument 0 requests no special hide behaviour.
	 */
	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = 
	        (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(
	        activity.getCurrentFocus().getWindowToken(), 0);
	}
}
