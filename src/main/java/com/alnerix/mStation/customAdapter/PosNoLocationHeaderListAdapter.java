/*
 * An ArrayAdapter over PosNoLocationBean items that gives every list position a row view inflated
 * from the pos_no_location_header_list_adapter layout, reusing the recycled view the list passes
 * in whenever one is available.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.PosNoLocationBean;

import java.util.List;

public class PosNoLocationHeaderListAdapter extends ArrayAdapter<PosNoLocationBean> {
    public PosNoLocationHeaderListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public PosNoLocationHeaderListAdapter(Context context, int resource, List<PosNoLocationBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already holds this layout, so inflation happens only when none is
        // supplied; inflating with a null parent returns the layout's root view itself, which is
        // what gets returned.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.pos_no_location_header_list_adapter, null);
        }

        TextView no = convertView.findViewById(R.id.textView_no);
        TextView pos_name = convertView.findViewById(R.id.textView_pos_name);

        return convertView;
    }
}
