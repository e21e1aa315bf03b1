/*
 * Shows PosDetailBean entries in rows of the update_location_header_list_adapter layout as serial
 * number, two coordinate values and a date-time. Rows are recycled through convertView, and each
 * text view is set only when present in the layout.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.PosDetailBean;

import java.util.List;

public class UpdateLocationHeaderListAdapter extends ArrayAdapter<PosDetailBean> {

	public UpdateLocationHeaderListAdapter(Context context, int resource) {
		super(context, resource);
	}

	public UpdateLocationHeaderListAdapter(Context context, int resource, List<PosDetailBean> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reusing convertView means a row may arrive still showing another item's values, and the
		// bindings below overwrite them.
		View v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.update_location_header_list_adapter, null);
		}

		PosDetailBean p = getItem(position);

		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.textView_stt);
			TextView tt2 = (TextView) v.findViewById(R.id.textView_longitude);
			TextView tt3 = (TextView) v.findViewById(R.id.textView_latitude);
			TextView tt4 = (TextView) v.findViewById(R.id.textView_dateTime);

			if (tt1 != null) {
				// Every value goes through String.valueOf, so setText always receives text
				// whatever type the getter returns.
				tt1.setText(String.valueOf(p.getStt()));
			}
			if (tt2 != null) {
				tt2.setText(String.valueOf(p.getLatitude()));
			}
			if (tt3 != null) {
				tt3.setText(String.valueOf(p.getLongitude()));
			}
			if (tt4 != null) {
				tt4.setText(String.valueOf(p.getDateTime()));
			}

		}

		return v;
	}

}
