/*
 * Shows each Competitor as one station_search_list_adapter row holding the competitor's name.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.Competitor;

import java.util.List;

/**
 * Lists competitors by name, one per station_search_list_adapter row.
 */
public class CompetitorAdapter extends ArrayAdapter<Competitor> {

    public CompetitorAdapter(Context context, int resource, List<Competitor> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflate only when the list has no old row to hand back; otherwise the recycled view is
        // refilled.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.station_search_list_adapter, null);
        }

        Competitor item = getItem(position);
        if (item != null) {
            // The layout's single text view is looked up on every call, and a layout lacking it
            // leaves the row blank rather than failing.
            TextView textView = convertView.findViewById(R.id.textView);
            if (textView != null) {
                textView.setText(item.getName());
            }
        }

        return convertView;
    }
}
