/*
 * Presents ReportStaffAreaOut items as a table whose first row uses a header layout and whose
 * remaining rows use a data layout. The two view-type overrides make the list recycle header and
 * data rows separately, so a recycled view always carries the layout its position needs. getView
 * inflates the correct layout the first time, then writes staff code, image-update,
 * location-update, SIM-scan and sale-care totals, plus the nearest BTS and sale point codes, into
 * whichever of those text views the layout contains.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.reportStaffArea.ReportStaffAreaOut;

import java.util.List;

public class ReportStaffAreaListAdapter extends ArrayAdapter<ReportStaffAreaOut> {
    public ReportStaffAreaListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ReportStaffAreaListAdapter(Context context, int resource, List<ReportStaffAreaOut> objects) {
        super(context, resource, objects);
    }

    /**
     * Two row kinds, header and data, mean two recycle pools; getItemViewType must return 0 or 1
     * to stay within this count.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Position 0 maps to type 0, the header, and all later positions to type 1; for example,
     * position 3 only ever receives a recycled data row.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The header or row layout is chosen only on fresh inflation. A recycled view comes from
        // the pool of its own view type, so it already has the matching layout.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The first row uses the header layout
            if (position == 0) {
                convertView = inflater.inflate(R.layout.report_staff_area_list_header_adapter, null);
            } else {
                convertView = inflater.inflate(R.layout.report_staff_area_list_adapter, null);
            }
        }

        // Element 0 of the list is bound into the header layout in the same way later elements
        // fill data rows, so its values show up in any header text views with matching ids.
        ReportStaffAreaOut item = getItem(position);
        if (item != null) {
            // Each lookup may come back null when the current layout has no such id, which lets
            // the header and data layouts hold different columns without a crash.
            TextView staff_code = convertView.findViewById(R.id.textView_staff_code);
            TextView tui = convertView.findViewById(R.id.textView_tui);
            TextView tul = convertView.findViewById(R.id.textView_tul);
            TextView tss = convertView.findViewById(R.id.textView_tss);
            TextView tsc = convertView.findViewById(R.id.textView_tsc);
            TextView near_bts = convertView.findViewById(R.id.textView_near_bts);
            TextView near_sp = convertView.findViewById(R.id.textView_near_sp);
            if (staff_code != null) {
                staff_code.setText(item.getStaffCode());
            }
            if (tui != null) {
                tui.setText(item.getTotalUpdateImage());
            }
            if (tul != null) {
                tul.setText(item.getTotalUpdateLocation());
            }
            if (tss != null) {
                tss.setText(item.getTotalScanSim());
            }
            if (tsc != null) {
                tsc.setText(item.getTotalSaleCare());
            }
            if (near_bts != null) {
                // The nearest BTS code and sale point code are written as returned, like the
                // totals above.
                near_bts.setText(item.getBtsCode());
            }
            if (near_sp != null) {
                near_sp.setText(item.getSalePointCode());
            }

        }

        return convertView;
    }
}
