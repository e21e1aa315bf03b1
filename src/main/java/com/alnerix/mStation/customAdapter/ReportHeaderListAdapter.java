/*
 * Renders ReportBean items in rows inflated from the report_list_header_adapter layout, with six
 * columns: pos name, station, tul, ntcd, ntcm and tpcm. getView reuses the recycled row if there
 * is one, otherwise inflates, then copies each field into the matching text view when the layout
 * has it. Only the pos name is converted with String.valueOf; the other values go straight to
 * setText.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.ReportBean;

import java.util.List;

public class ReportHeaderListAdapter extends ArrayAdapter<ReportBean> {
    public ReportHeaderListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ReportHeaderListAdapter(Context context, int resource, List<ReportBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.report_list_header_adapter, null);
        }

        // The item at this position comes from the backing list; a null entry skips all writes, so
        // a recycled row keeps its prior contents.
        ReportBean item = getItem(position);
        if (item != null) {
            // Any of these lookups returns null when the layout has no view with that id, which
            // the guarded writes below tolerate.
            TextView pos_name = convertView.findViewById(R.id.textView_pos_name);
            TextView station = convertView.findViewById(R.id.textView_station);
            TextView tul = convertView.findViewById(R.id.textView_tul);
            TextView ntcd = convertView.findViewById(R.id.textView_ntcd);
            TextView ntcm = convertView.findViewById(R.id.textView_ntcm);
            TextView tpcm = convertView.findViewById(R.id.textView_tpcm);

            if (pos_name != null) {
                // Passing the pos name through String.valueOf means a null object value shows as
                // the text null rather than reaching setText as null.
                pos_name.setText(String.valueOf(item.getPos_name()));
            }
            if (station != null) {
                // The station and the four remaining values are handed to setText exactly as the
                // getters return them, with no conversion.
                station.setText(item.getStation());
            }
            if (tul != null) {
                tul.setText(item.getTul());
            }
            if (ntcd != null) {
                ntcd.setText(item.getNtcd());
            }
            if (ntcm != null) {
                ntcm.setText(item.getNtcm());
            }
            if (tpcm != null) {
                tpcm.setText(item.getTpcm());
            }
        }

        return convertView;
    }
}
