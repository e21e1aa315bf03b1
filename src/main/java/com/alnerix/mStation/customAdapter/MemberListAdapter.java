/*
 * Fills member_list_adapter rows from MemberLocationBean: an image from the bean's image code,
 * then its name and last-active text.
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
import com.alnerix.mStation.bean.MemberLocationBean;

import java.util.List;

/**
 * Team member rows: status icon (the bean's image code), name and last active time.
 */
public class MemberListAdapter extends ArrayAdapter<MemberLocationBean> {

	public MemberListAdapter(Context context, int resource, List<MemberLocationBean> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Inflate only for a new slot; a recycled row has this layout and is refilled below.
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.member_list_adapter, null);
		}

		MemberLocationBean p = getItem(position);

		if (p != null) {
			ImageView tt1 = (ImageView) v.findViewById(R.id.imageView);
			TextView tt2 = (TextView) v.findViewById(R.id.textView_name);
			TextView tt3 = (TextView) v.findViewById(R.id.textView_lastActive);
			if (tt1 != null) {
				// getImageCode is passed straight to setImageResource, so it must be a drawable
				// resource id; the bean decides which icon a member gets.
				tt1.setImageResource(p.getImageCode());
			}
			if (tt2 != null) {
				tt2.setText(p.getName());
			}
			if (tt3 != null) {
				tt3.setText(p.getLastActive());
			}
		}

		return v;
	}
}
