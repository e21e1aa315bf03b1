/*
 * Lists ReportNoSignboard entries in rows inflated from the item_report_no_signboard layout, each
 * row showing a running number and the entry's station code. The running number comes from the
 * row's position, not from the item. Recycled rows are reused and simply overwritten.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.ReportNoSignboard;

import java.util.List;

public class ReportNoSignboardAdapter extends ArrayAdapter<ReportNoSignboard> {

    public ReportNoSignboardAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ReportNoSignboardAdapter(Context context, int resource, List<ReportNoSignboard> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_report_no_signboard, null);
        }

        // A null entry skips both writes, so a recycled row keeps its old number and code.
        ReportNoSignboard item = getItem(position);
        if (item != null) {
            TextView tvNo = convertView.findViewById(R.id.tvNo);
            TextView sale_point_code = convertView.findViewById(R.id.tvStationCode);
            if (tvNo != null) {
                // The number is one-based: position 0 shows 1 and position 4 shows 5, with the sum
                // turned into its decimal text by string concatenation.
                tvNo.setText("" + (position + 1));
            }
            if (sale_point_code != null) {
                // The station code is passed to setText exactly as the getter returns it.
                sale_point_code.setText(item.getStationCode());
            }
        }

        return convertView;
    }
}
