/*
 * Fills num_commis_current_month_detail rows from PosDetailBean, writing the bean's stt, two
 * coordinate strings and date-time into four text views.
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

/**
 * Commission rows of a sale point, inflating num_commis_current_month_detail with the view ids of
 * UpdateLocationListAdapter, so the columns line up with UpdateLocationHeaderListAdapter.
 */
public class CommissionListAdapter extends ArrayAdapter<PosDetailBean> {

	public CommissionListAdapter(Context context, int resource, List<PosDetailBean> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Inflate only for a fresh slot; a recycled row has the same layout, and all four columns
		// are overwritten when an item is present.
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.num_commis_current_month_detail, null);
		}

		PosDetailBean p = getItem(position);

		// With a null item the row is returned as is, so a recycled view keeps the previous
		// point's values.
		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.textView_stt);
			TextView tt2 = (TextView) v.findViewById(R.id.textView_longitude);
			TextView tt3 = (TextView) v.findViewById(R.id.textView_latitude);
			TextView tt4 = (TextView) v.findViewById(R.id.textView_dateTime);

			// Missing ids are skipped one by one, so a layout can drop any column without breaking
			// the rest.
			if (tt1 != null) {
				tt1.setText(p.getStt());
			}
			if (tt2 != null) {
				tt2.setText(p.getLatitude());
			}
			if (tt3 != null) {
				tt3.setText(p.getLongitude());
			}
			if (tt4 != null) {
				tt4.setText(p.getDateTime());
			}
		}

		return v;
	}
}
