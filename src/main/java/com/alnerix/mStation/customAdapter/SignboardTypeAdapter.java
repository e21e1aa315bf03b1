/*
 * Shows each SignboardType as a plain station_search_list_adapter row with its full name;
 * SignboardTypeDialogAdapter is the fuller form with a marker and short name.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.subActivities.SignboardType;

import java.util.List;

/**
 * Lists kinds of signboard by name, one per station_search_list_adapter row.
 */
public class SignboardTypeAdapter extends ArrayAdapter<SignboardType> {

    public SignboardTypeAdapter(Context context, int resource, List<SignboardType> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflate only for new slots; the name below replaces any recycled text.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.station_search_list_adapter, null);
        }

        SignboardType item = getItem(position);
        if (item != null) {
            // A missing text view leaves the row blank rather than failing.
            TextView textView = convertView.findViewById(R.id.textView);
            if (textView != null) {
                textView.setText(item.getSignBoardName());
            }
        }

        return convertView;
    }
}
