/*
 * Shows each ActionType as one row of station_search_list_adapter whose single text view holds the
 * action name.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.ws.ActionType;

import java.util.List;

/**
 * Lists ActionType names with the station_search_list_adapter layout, one text view per row.
 */
public class ActionTypeListAdapter extends ArrayAdapter<ActionType> {

	public ActionTypeListAdapter(Context context, int resource, List<ActionType> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Inflate only when the list has no row to recycle; a reused row keeps its old text until
		// the name is written over it below.
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.station_search_list_adapter, null);
		}

		ActionType p = getItem(position);

		// A null item returns the row unchanged, so a recycled row would still show the previous
		// name.
		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.textView);
			if (tt1 != null) {
				tt1.setText(p.getActionName());
			}
		}

		return v;
	}
}
