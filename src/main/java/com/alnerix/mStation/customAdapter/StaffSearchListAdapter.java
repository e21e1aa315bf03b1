/*
 * Shows each Staff as one station_search_list_adapter row combining code and name.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.ws.Staff;

import java.util.List;

/**
 * Lists staff with the station_search_list_adapter layout as "staff code | name"; the search
 * screens read back the staff code.
 */
public class StaffSearchListAdapter extends ArrayAdapter<Staff> {

	public StaffSearchListAdapter(Context context, int resource, List<Staff> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Inflate only when no recycled row is passed in.
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.station_search_list_adapter, null);
		}

		Staff p = getItem(position);

		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.textView);
			if (tt1 != null) {
				// Concatenation builds the text: code "ST01" and name "Admin" give "ST01 | Admin",
				// and a null part prints as "null".
				tt1.setText(p.getStaffCode() + " | " + p.getName());
			}
		}

		return v;
	}
}
