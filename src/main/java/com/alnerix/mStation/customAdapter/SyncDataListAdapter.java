/*
 * Shows one SyncDataBean per row of the sync_data_list_adapter layout as a title, a status, an
 * optional icon and a total. Each view is bound only if the layout contains it, and rows are
 * reused through convertView.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.SyncDataBean;

import java.util.List;

public class SyncDataListAdapter extends ArrayAdapter<SyncDataBean> {

	public SyncDataListAdapter(Context context, int resource) {
		super(context, resource);
	}

	public SyncDataListAdapter(Context context, int resource, List<SyncDataBean> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.sync_data_list_adapter, null);
		}

		SyncDataBean p = getItem(position);

		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.textView_title);
			TextView tt2 = (TextView) v.findViewById(R.id.textView_status);
			ImageView tt3 = (ImageView) v.findViewById(R.id.imageView);
			TextView tt4 = (TextView) v.findViewById(R.id.textView_total);

			if (tt1 != null)
				tt1.setText(p.getTitle());
			if (tt2 != null)
				tt2.setText(p.getStatus());
			// A null image code hides the icon with GONE, so it takes no space, and a non-null
			// code is used as a drawable resource id.
			if (tt3 != null)
				if (p.getImageCode() == null)
					tt3.setVisibility(View.GONE);
				else
					tt3.setImageResource(p.getImageCode());
			// The total is the localized "total" string, a space and the bean's value, so a total
			// of 12 shows as that label followed by " 12".
			if (tt4 != null)
				tt4.setText(v.getResources().getString(R.string.total) + " " + p.getTotal());
		}

		return v;
	}
}
