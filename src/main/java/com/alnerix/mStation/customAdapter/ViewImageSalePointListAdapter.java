/*
 * Lists Staff objects in rows of the station_search_list_adapter layout, showing each one's name
 * followed by its ISDN when there is one. Rows are reused through convertView and inflated only
 * when none is offered.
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

public class ViewImageSalePointListAdapter extends ArrayAdapter<Staff> {

	public ViewImageSalePointListAdapter(Context context, int resource) {
		super(context, resource);
	}

	public ViewImageSalePointListAdapter(Context context, int resource,
			List<Staff> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.station_search_list_adapter, null);
		}

		Staff p = getItem(position);

		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.textView);

			if (tt1 != null) {
				// The " | " separator appears only with a non-null ISDN: name "A" with ISDN "123"
				// shows "A | 123", while a null ISDN shows just "A".
				String isdn = p.getIsdn() != null ? (" | " + p.getIsdn()) : "";
				tt1.setText(p.getName() + isdn);
			}
		}

		return v;
	}

}
