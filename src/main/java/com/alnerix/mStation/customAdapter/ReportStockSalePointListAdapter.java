/*
 * Displays ReportStockSalePointBean items in rows inflated from the
 * report_stock_sale_point_list_adapter layout, with columns for sale point, product, total, sold,
 * remaining and percentage. getView reuses a recycled row or inflates a new one, then fills each
 * column the layout contains from the item at that position. Sale point and product pass through
 * String.valueOf, while the other four values go directly to setText.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.ReportStockSalePointBean;

import java.util.List;

public class ReportStockSalePointListAdapter extends ArrayAdapter<ReportStockSalePointBean> {
    public ReportStockSalePointListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ReportStockSalePointListAdapter(Context context, int resource, List<ReportStockSalePointBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.report_stock_sale_point_list_adapter, null);
        }

        // A null entry in the backing list skips all six writes, leaving a recycled row showing
        // its earlier data.
        ReportStockSalePointBean item = getItem(position);
        if (item != null) {
            // The sale point text view is held in a variable named staff but is filled from the
            // item's getStaff value.
            TextView staff = convertView.findViewById(R.id.textView_sale_point);
            TextView product = convertView.findViewById(R.id.textView_product);
            TextView total = convertView.findViewById(R.id.textView_total);
            TextView sole = convertView.findViewById(R.id.textView_sole);
            TextView remain = convertView.findViewById(R.id.textView_remain);
            TextView percent = convertView.findViewById(R.id.textView_percent);
            if (staff != null) {
                // String.valueOf shows a null object staff or product value as the text null
                // rather than passing null on.
                staff.setText(String.valueOf(item.getStaff()));
            }
            if (product != null) {
                product.setText(String.valueOf(item.getProduct()));
            }
            if (total != null) {
                total.setText(item.getTotal());
            }
            if (sole != null) {
                sole.setText(item.getSole());
            }
            if (remain != null) {
                remain.setText(item.getRemain());
            }
            if (percent != null) {
                // The percentage is displayed exactly as the getter returns it, with no formatting
                // or added percent sign.
                percent.setText(item.getPercentage());
            }


        }
        return convertView;
    }
}
