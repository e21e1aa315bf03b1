/*
 * Binds SubMetricsBean items to rows of the sub_metrics_list_adapter layout, writing the
 * categories and the per-generation values into four text views. Rows are recycled through
 * convertView and inflated only when none is offered.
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

public class SubMetricsListAdapter extends ArrayAdapter<SubMetricsBean> {

	public SubMetricsListAdapter(Context context, int resource) {
		super(context, resource);
	}

	public SubMetricsListAdapter(Context context, int resource, List<SubMetricsBean> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reusing convertView avoids inflating a layout for every position and keeps scrolling
		// cheap.
		View v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.sub_metrics_list_adapter, null);
		}

		SubMetricsBean p = getItem(position);

		// When getItem yields null the row is returned as is, still holding any earlier item's
		// text.
		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.textView_catagories);
			TextView tt2 = (TextView) v.findViewById(R.id.textView_twoG);
			TextView tt3 = (TextView) v.findViewById(R.id.textView_threeG);
			TextView tt4 = (TextView) v.findViewById(R.id.textView_fourG);
			if (tt1 != null) {
				// String.valueOf turns the categories value into text before it reaches setText.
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
