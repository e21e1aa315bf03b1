/*
 * Fills report_stock_sale_point_list_header_list_adapter rows from ReportStockSalePointBean,
 * writing six values: the bean's staff field into the sale point column, then product, total,
 * sole, remain and percentage, each into the text view with the matching id.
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

/**
 * Header form of ReportStockSalePointListAdapter: same bean and view ids, from
 * report_stock_sale_point_list_header_list_adapter.
 */
public class ReportStockSalePointListHeaderListAdapter extends ArrayAdapter<ReportStockSalePointBean> {

    public ReportStockSalePointListHeaderListAdapter(Context context, int resource, List<ReportStockSalePointBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The header layout is inflated only when the list gives no recycled row; a reused row is
        // refilled column by column.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.report_stock_sale_point_list_header_list_adapter, null);
        }

        ReportStockSalePointBean item = getItem(position);
        // With a null bean nothing is written and the row is returned as it came.
        if (item != null) {
            TextView staff = convertView.findViewById(R.id.textView_sale_point);
            TextView product = convertView.findViewById(R.id.textView_product);
            TextView total = convertView.findViewById(R.id.textView_total);
            TextView sole = convertView.findViewById(R.id.textView_sole);
            TextView remain = convertView.findViewById(R.id.textView_remain);
            TextView percent = convertView.findViewById(R.id.textView_percent);
            // Whatever the bean holds as staff appears under textView_sale_point, so the caller
            // puts the sale point text in that field.
            if (staff != null) {
                staff.setText(item.getStaff());
            }
            if (product != null) {
                product.setText(item.getProduct());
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
                // The percentage is written as the bean gives it, with no unit added, unlike
                // ReportTaskListAdapter, which appends " %".
                percent.setText(item.getPercentage());
            }
        }
        return convertView;
    }
}
