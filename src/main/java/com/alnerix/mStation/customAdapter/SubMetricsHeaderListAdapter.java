/*
 * Fills rows of a list with SubMetricsBean header data from the sub_metrics_header_list_adapter
 * layout. getView reuses a recycled row when the list hands one in and inflates a new one
 * otherwise. It then writes the item's categories and its two-, three- and four-G values into the
 * row's four text views.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.SubMetricsBean;

import java.util.List;

public class SubMetricsHeaderListAdapter extends ArrayAdapter<SubMetricsBean> {

	public SubMetricsHeaderListAdapter(Context context, int resource) {
		super(context, resource);
	}

	public SubMetricsHeaderListAdapter(Context context, int resource, List<SubMetricsBean> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The list passes back a row that has scrolled off as convertView, so inflation only runs
		// until enough rows exist to fill the screen.
		View v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.sub_metrics_header_list_adapter, null);
		}

		SubMetricsBean p = getItem(position);

		// A null item leaves the row untouched, so a recycled row then keeps the text of whatever
		// item it showed before.
		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.textView_catagories);
			TextView tt2 = (TextView) v.findViewById(R.id.textView_twoG);
			TextView tt3 = (TextView) v.findViewById(R.id.textView_threeG);
			TextView tt4 = (TextView) v.findViewById(R.id.textView_fourG);
			// Each view is null-checked, so a layout without one of these ids still gets its other
			// fields bound.
			if (tt1 != null) {
				tt1.setText(String.valueOf(p.getCategories()));
			}
			if (tt2 != null) {
				tt2.setText(p.getTwoG());
			}
			if (tt3 != null) {
				tt3.setText(p.getThreeG());
			}
			if (tt4 != null) {
				tt4.setText(p.getFourG());
			}

		}

		return v;
	}
}
