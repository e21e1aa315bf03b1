/*
 * Displays PurchaseCurrentMonthBean items in rows inflated from the
 * purchase_current_month_header_list_adapter layout, with five columns: stt, model, quantity,
 * amount and date. getView reuses a recycled row or inflates a new one, looks up the five text
 * views, and writes each one the layout actually contains. Every value passes through
 * String.valueOf before it is shown.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.PurchaseCurrentMonthBean;

import java.util.List;

public class PurchaseCurrentMonthHeaderListAdapter extends ArrayAdapter<PurchaseCurrentMonthBean> {


    public PurchaseCurrentMonthHeaderListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public PurchaseCurrentMonthHeaderListAdapter(Context context, int resource, List<PurchaseCurrentMonthBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.purchase_current_month_header_list_adapter, null);
        }

        // The item comes from the adapter's backing list; when it is null, nothing is written and
        // the row keeps its previous texts.
        PurchaseCurrentMonthBean item = getItem(position);
        if (item != null) {
            // findViewById yields null for an id the layout lacks, and every write below is
            // guarded, so the layout may leave out any column without a crash.
            TextView stt = convertView.findViewById(R.id.textView_stt);
            TextView model = convertView.findViewById(R.id.textView_model);
            TextView quantity = convertView.findViewById(R.id.textView_quantity);
            TextView amount = convertView.findViewById(R.id.textView_amount);
            TextView dateTime = convertView.findViewById(R.id.textView_dateTime);

            if (stt != null) {
                // String.valueOf renders a number as its digits, so an stt of 3 shows as "3", and
                // renders a null object value as the four letters null.
                stt.setText(String.valueOf(item.getStt()));
            }
            if (model != null) {
                model.setText(String.valueOf(item.getModel()));
            }
            if (quantity != null) {
                quantity.setText(String.valueOf(item.getQuantity()));
            }
            if (amount != null) {
                amount.setText(String.valueOf(item.getAmount()));
            }
            if (dateTime != null) {
                dateTime.setText(String.valueOf(item.getDate()));
            }
        }

        return convertView;
    }
}
