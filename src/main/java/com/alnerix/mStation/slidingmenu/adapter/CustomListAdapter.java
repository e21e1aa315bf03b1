/*
 * Shows four parallel string arrays as station rows. code is also the adapter's item list, so the
 * row count follows code's length, and the other three arrays are read at the same position. Row
 * views are reused through a ViewHolder kept in the view's tag.
 */
package com.alnerix.mStation.slidingmenu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;

/**
 * Rows of connected stations (station_list_item): station code with its cell info, the address
 * and the time, one array entry per row.
 */
public class CustomListAdapter extends ArrayAdapter<String> {

    /**
     * An Activity rather than a plain Context, because getView takes its layout inflater from it.
     */
    private final Activity context;
    private final String[] code;
    private final String[] cellInfo;
    private final String[] address;
    private final String[] time;

    /**
     * cellInfo, address and time must each be at least as long as code; with a code of 3 entries
     * and a time of 2, showing the third row throws ArrayIndexOutOfBoundsException.
     */
    public CustomListAdapter(Activity context, String[] code, String[] cellInfo, String[] address, String[] time) {
        super(context, R.layout.station_list_item, code);
        this.context = context;
        this.code = code;
        this.cellInfo = cellInfo;
        this.address = address;
        this.time = time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflated with no parent, so the layout root's own params are not applied.
            convertView = inflater.inflate(R.layout.station_list_item, null);
            holder = new ViewHolder();
            holder.textView_code = (TextView) convertView.findViewById(R.id.textView_code);
            holder.textView_cell_info = (TextView) convertView.findViewById(R.id.textView_cell_info);
            holder.textView_address = (TextView) convertView.findViewById(R.id.textView_address);
            holder.textView_time = (TextView) convertView.findViewById(R.id.textView_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All four texts are set on every bind, so a reused row never keeps text from its previous
        // position.
        holder.textView_code.setText(code[position]);
        holder.textView_cell_info.setText(cellInfo[position]);
        holder.textView_address.setText(address[position]);
        holder.textView_time.setText(time[position]);

        return convertView;
    }

    static class ViewHolder {
        private TextView textView_code, textView_cell_info, textView_address, textView_time;
    }
}
