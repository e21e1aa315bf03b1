/*
 * Fills one list row per Province by inflating station_search_list_adapter when the ListView has
 * no recycled row, then writing the province name into its textView. The resource id given to the
 * constructor only reaches ArrayAdapter, because this getView always inflates its own layout.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.database.Province;

import java.util.List;

/**
 * Lists provinces (branches) by name with the station_search_list_adapter layout.
 */
public class StationSearchListAdapter extends ArrayAdapter<Province> {

	public StationSearchListAdapter(Context context, int resource, List<Province> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Only new rows are inflated, since a recycled row already holds this layout. Passing a
		// null parent means the layout params on the XML root are not applied.
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.station_search_list_adapter, null);
		}

		Province p = getItem(position);

		// A null item or a layout without textView skips setText, so a recycled row keeps the text
		// it showed before.
		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.textView);
			if (tt1 != null) {
				tt1.setText(p.getProvince_name());
			}
		}

		return v;
	}
}
