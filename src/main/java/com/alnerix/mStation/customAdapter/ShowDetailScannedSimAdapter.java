/*
 * Fills show_detail_scanned_list_adapter rows from SerialScan entries, one serial and its result
 * text per row.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.ws.SerialScan;

import java.util.List;

/**
 * Serials scanned at one sale point on one day, each with its scan result.
 */
public class ShowDetailScannedSimAdapter extends ArrayAdapter<SerialScan> {

	public ShowDetailScannedSimAdapter(Context context, int resource, List<SerialScan> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// The layout is inflated only when the list has no old row to recycle.
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.show_detail_scanned_list_adapter, null);
		}

		SerialScan p = getItem(position);

		// A null entry leaves the row as it came, so a reused row may still show an earlier
		// serial.
		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.textView_serial);
			TextView tt2 = (TextView) v.findViewById(R.id.textView_result);
			if (tt1 != null) {
				tt1.setText(p.getSerial());
			}
			if (tt2 != null) {
				tt2.setText(p.getResult());
			}
		}

		return v;
	}
}
