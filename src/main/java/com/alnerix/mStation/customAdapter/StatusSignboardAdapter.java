/*
 * Shows each status string in its own row, using the same row layout as the province list. A row
 * is inflated only when the ListView has none to recycle, and its text is set from the item at
 * that position.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;

import java.util.List;

/**
 * Lists signboard request statuses (plain texts), one per station_search_list_adapter row.
 */
public class StatusSignboardAdapter extends ArrayAdapter<String> {

    public StatusSignboardAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // With a null parent, the layout params on the XML root are dropped and the ListView
            // supplies default ones.
            convertView = inflater.inflate(R.layout.station_search_list_adapter, null);
        }

        String item = getItem(position);
        // A null entry skips setText, so a recycled row keeps its previous text.
        if (item != null) {
            TextView textView = convertView.findViewById(R.id.textView);
            if (textView != null) {
                textView.setText(item);
            }
        }

        return convertView;
    }
}
