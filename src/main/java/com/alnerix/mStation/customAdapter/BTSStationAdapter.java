/*
 * Turns each BTSStation into a station_search_list_adapter row showing only its station code.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.BTSStation;

import java.util.List;

/**
 * Lists BTS stations by code, one per station_search_list_adapter row.
 */
public class BTSStationAdapter extends ArrayAdapter<BTSStation> {

    public BTSStationAdapter(Context context, int resource, List<BTSStation> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The list passes back an earlier row when one is free, so the layout is inflated once per
        // visible slot rather than once per station.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // No parent is passed, so the new view is not attached here; the list attaches the
            // returned row itself.
            convertView = inflater.inflate(R.layout.station_search_list_adapter, null);
        }

        BTSStation item = getItem(position);
        if (item != null) {
            TextView textView = convertView.findViewById(R.id.textView);
            if (textView != null) {
                textView.setText(item.getStationCode());
            }
        }

        return convertView;
    }
}
