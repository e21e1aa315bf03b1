/*
 * Renders ReportScanSimBean items in rows inflated from the
 * report_scan_sim_list_header_list_adapter layout, showing staff, total, result and date. getView
 * reuses a recycled row when offered and inflates one otherwise, then writes each field into its
 * text view if the layout has it. Unlike the StockSerial rows, the total here is plain text with
 * no HTML markup.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.ReportScanSimBean;

import java.util.List;

public class ReportScanSimListHeaderListAdapter extends ArrayAdapter<ReportScanSimBean> {
    public ReportScanSimListHeaderListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ReportScanSimListHeaderListAdapter(Context context, int resource, List<ReportScanSimBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.report_scan_sim_list_header_list_adapter, null);
        }

        // The item comes from the backing list; when it is null, no column is written and a
        // recycled row keeps its old values.
        ReportScanSimBean item = getItem(position);
        if (item != null) {
            TextView staff = convertView.findViewById(R.id.textView_sale_point);
            TextView total = convertView.findViewById(R.id.textView_total);
            TextView result = convertView.findViewById(R.id.textView_result);
            TextView date = convertView.findViewById(R.id.textView_date);

            if (staff != null) {
                // Only the staff value is passed through String.valueOf, so a null object staff
                // value shows as the text null.
                staff.setText(String.valueOf(item.getStaff()));
            }
            if (total != null) {
                // Total, result and date go to setText as returned, with no conversion.
                total.setText(item.getTotal());
            }
            if (result != null) {
                result.setText(item.getResult());
            }
            if (date != null) {
                date.setText(item.getDate());
            }

        }

        return convertView;
    }
}
