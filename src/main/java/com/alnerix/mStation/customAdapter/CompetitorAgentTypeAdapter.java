/*
 * Shows each CompetitorAgentType as one station_search_list_adapter row with the type's name.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.CompetitorAgentType;

import java.util.List;

/**
 * Lists kinds of competitor agent by name, one per station_search_list_adapter row.
 */
public class CompetitorAgentTypeAdapter extends ArrayAdapter<CompetitorAgentType> {

    public CompetitorAgentTypeAdapter(Context context, int resource, List<CompetitorAgentType> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is, so inflation happens only for new slots; the name below
        // always replaces the old text.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.station_search_list_adapter, null);
        }

        CompetitorAgentType item = getItem(position);
        // getItem returns the entry at this position of the list given to the constructor; a null
        // entry leaves the row untouched.
        if (item != null) {
            TextView textView = convertView.findViewById(R.id.textView);
            if (textView != null) {
                textView.setText(item.getName());
            }
        }

        return convertView;
    }
}
