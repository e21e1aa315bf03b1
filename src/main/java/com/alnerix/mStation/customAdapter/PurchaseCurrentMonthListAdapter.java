/*
 * Shows PurchaseCurrentMonthBean items in rows inflated from the
 * purchase_current_month_list_adapter layout, one column each for stt, model, quantity, amount and
 * date. A recycled row is reused when offered; otherwise a new one is inflated. The five text
 * views are then looked up and each one present is filled from the item at that position.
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

public class PurchaseCurrentMonthListAdapter extends ArrayAdapter<PurchaseCurrentMonthBean> {


    public PurchaseCurrentMonthListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public PurchaseCurrentMonthListAdapter(Context context, int resource, List<PurchaseCurrentMonthBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.purchase_current_month_list_adapter, null);
        }

        // A null entry from the backing list leaves all five columns untouched, which on a
        // recycled row means the old values stay visible.
        PurchaseCurrentMonthBean item = getItem(position);
        if (item != null) {
            TextView stt = convertView.findViewById(R.id.textView_stt);
            TextView model = convertView.findViewById(R.id.textView_model);
            TextView quantity = convertView.findViewById(R.id.textView_quantity);
            TextView amount = convertView.findViewById(R.id.textView_amount);
            TextView dateTime = convertView.findViewById(R.id.textView_dateTime);
            // Each column is written only if its text view exists in the layout, so the layout may
            // drop a column safely.
            if (stt != null) {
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
                // Like the other columns, the date goes through String.valueOf, so a null object
                // date would display as the text null.
                dateTime.setText(String.valueOf(item.getDate()));
            }
        }

        return convertView;
    }
}
