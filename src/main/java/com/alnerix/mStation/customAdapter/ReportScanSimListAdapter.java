/*
 * Lists StockSerial records in rows inflated from the report_scan_sim_list_adapter layout, with
 * columns for sale point code, total, result, create date and staff code. getView reuses a
 * recycled row or inflates a new one, then fills each column that the layout contains. The total
 * is wrapped in an HTML underline tag and parsed with Html.fromHtml, so it is displayed
 * underlined.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.StockSerial;

import java.util.List;

public class ReportScanSimListAdapter extends ArrayAdapter<StockSerial> {

    public ReportScanSimListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ReportScanSimListAdapter(Context context, int resource, List<StockSerial> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.report_scan_sim_list_adapter, null);
        }

        // A null record at this position skips all writes, leaving a recycled row with its
        // previous texts.
        StockSerial item = getItem(position);
        if (item != null) {
            TextView staff = convertView.findViewById(R.id.textView_sale_point);
            TextView total = convertView.findViewById(R.id.textView_total);
            TextView result = convertView.findViewById(R.id.textView_result);
            TextView date = convertView.findViewById(R.id.textView_date);
            // The staff code column is looked up like the others and written only if the layout
            // has it.
            TextView staffCode = convertView.findViewById(R.id.textView_staffCode);


            if (staff != null) {
                // String.valueOf shows a null object sale point code as the text null.
                staff.setText(String.valueOf(item.getSalePointCode()));
            }
            if (total != null) {
                // The total is embedded in HTML before parsing: a total of 12 becomes <u>12</u>
                // and shows as an underlined 12, while a null total would show as an underlined
                // null because of string concatenation.
                total.setText(Html.fromHtml("<u>"+item.getTotal()+"</u>"));
            }
            if (result != null) {
                result.setText(item.getResult());
            }
            if (date != null) {
                date.setText(item.getCreateDate());
            }
            if (staffCode != null) {
                staffCode.setText(item.getStaffCode());
            }

        }

        return convertView;
    }
}
