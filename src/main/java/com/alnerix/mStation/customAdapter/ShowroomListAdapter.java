/*
 * Shows each Area as a station_search_list_adapter row holding the area's name.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.ws.Area;

import java.util.List;

/**
 * Lists showrooms (Area) by name with the station_search_list_adapter layout.
 */
public class ShowroomListAdapter extends ArrayAdapter<Area> {

	public ShowroomListAdapter(Context context, int resource, List<Area> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Reuse a recycled row when given one; otherwise inflate a new, unattached one for the
		// list to place.
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.station_search_list_adapter, null);
		}

		Area p = getItem(position);

		// A null entry is skipped and the row keeps its previous text.
		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.textView);
			if (tt1 != null) {
				tt1.setText(p.getName());
			}
		}

		return v;
	}
}
