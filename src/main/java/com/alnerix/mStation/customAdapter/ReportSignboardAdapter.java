/*
 * Shows ReportKindOfSignboard entries in rows inflated from the item_report_signboard layout, each
 * with the signboard kind's name and a quantity line. Recycled rows are reused and overwritten.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.ReportKindOfSignboard;

import java.util.List;

public class ReportSignboardAdapter extends ArrayAdapter<ReportKindOfSignboard> {

    public ReportSignboardAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ReportSignboardAdapter(Context context, int resource, List<ReportKindOfSignboard> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_report_signboard, null);
        }

        // A null entry skips binding, so a recycled row keeps the name and quantity it showed
        // before.
        ReportKindOfSignboard item = getItem(position);
        if (item != null) {
            TextView tvKindOfSignboard = convertView.findViewById(R.id.tvKindOfSignboard);
            TextView tvQuantity = convertView.findViewById(R.id.tvQuantity);

            if (tvKindOfSignboard != null) {
                tvKindOfSignboard.setText(item.getName());
            }
            if (tvQuantity != null) {
                // The quantity label is built by concatenation: a total of 3 gives "Quantity: 3",
                // and a null total would give "Quantity: null".
                tvQuantity.setText("Quantity: "+item.getTotal());
            }

        }

        return convertView;
    }
}
