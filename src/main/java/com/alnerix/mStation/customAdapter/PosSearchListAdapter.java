/*
 * Adapts PosManagementSearchBean items to single-text rows inflated from the
 * station_search_list_adapter layout, where each row shows the item's status. Recycled rows are
 * refilled in place rather than inflated again.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.PosManagementSearchBean;

import java.util.List;

public class PosSearchListAdapter extends ArrayAdapter<PosManagementSearchBean> {

    public PosSearchListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public PosSearchListAdapter(Context context, int resource, List<PosManagementSearchBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a missing convertView is inflated; a recycled one already has the same layout, and
        // its textView is simply overwritten below.
        if (convertView == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.station_search_list_adapter,null);
        }

        PosManagementSearchBean item = getItem(position);
        // A null item skips binding, so a recycled row would go on showing the status it held
        // earlier.
        if (item != null){
            TextView textView = convertView.findViewById(R.id.textView);
            if (textView != null){
                textView.setText(item.getStatus());
            }
        }

        return convertView;
    }
}
