/*
 * Fills show_result_list_adapter rows from ErrorList entries with the code and a description
 * chosen by the device's default locale language.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.ErrorList;

import java.util.List;
import java.util.Locale;

/**
 * Scan-SIM result codes: the code and its description, in Khmer when the app runs in "kh",
 * else in English.
 */
public class ShowResultErrorListAdapter extends ArrayAdapter<ErrorList> {

	public ShowResultErrorListAdapter(Context context, int resource, List<ErrorList> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Inflate only when no recycled row is given.
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.show_result_list_adapter, null);
		}

		ErrorList p = getItem(position);

		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.textView_error_code);
			TextView tt2 = (TextView) v.findViewById(R.id.textView_error_desc);
			if (tt1 != null) {
				tt1.setText(p.getErrorCode());
			}
			if (tt2 != null) {
				// The locale is read on every call, so a language change shows once rows are
				// redrawn; for example, a default locale of en_US gives language "en" and the
				// English text.
				if ("kh".equals(Locale.getDefault().getLanguage())) {
					tt2.setText(p.getErrorDescKH());
				} else {
					tt2.setText(p.getErrorDescEN());
				}
			}
		}

		return v;
	}
}
