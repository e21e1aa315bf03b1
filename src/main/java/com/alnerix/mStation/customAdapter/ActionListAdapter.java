/*
 * Turns each ActionListBean of the backing list into a row view of the action_list_adapter layout,
 * reusing recycled rows where it can.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.ActionListBean;

import java.util.List;

/**
 * Binds an ActionListBean row with stt, sale point, description and date time.
 */
public class ActionListAdapter extends ArrayAdapter<ActionListBean> {

	public ActionListAdapter(Context context, int resource, List<ActionListBean> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// A recycled convertView is reused as is, and a new row is inflated only when none is
		// given, which avoids inflating a layout for every row while scrolling.
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.action_list_adapter, null);
		}

		ActionListBean p = getItem(position);

		// A null item is skipped, which leaves a recycled view showing the values of its previous
		// row.
		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.textView_stt);
			TextView tt2 = (TextView) v.findViewById(R.id.textView_sale_point);
			TextView tt3 = (TextView) v.findViewById(R.id.textView_description);
			TextView tt4 = (TextView) v.findViewById(R.id.textView_dateTime);
			// Each TextView is null-checked, so a layout that lacks one of these ids still binds
			// the others instead of throwing.
			if (tt1 != null) {
				tt1.setText(p.getStt());
			}
			if (tt2 != null) {
				tt2.setText(p.getSalePoint());
			}
			if (tt3 != null) {
				tt3.setText(p.getDescription());
			}
			if (tt4 != null) {
				tt4.setText(p.getDateTime());
			}
		}

		return v;
	}
}
