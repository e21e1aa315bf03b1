/*
 * Binds a list of PosNoLocationBean items to rows built from the pos_no_location_list_adapter
 * layout, showing each item's id and pos name side by side. getView reuses a recycled row when the
 * list supplies one and inflates a fresh one otherwise. It then fills the two text views from the
 * item at that position.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.PosNoLocationBean;

import java.util.List;

public class PosNoLocationListAdapter extends ArrayAdapter<PosNoLocationBean> {
    public PosNoLocationListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public PosNoLocationListAdapter(Context context, int resource, List<PosNoLocationBean> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.pos_no_location_list_adapter, null);
        }

        // getItem reads from the adapter's backing list; for a null entry the binding is skipped,
        // so a recycled row keeps the text of whatever item it showed before.
        PosNoLocationBean item = getItem(position);
        if (item != null){
            TextView no = convertView.findViewById(R.id.textView_no);
            TextView pos_name = convertView.findViewById(R.id.textView_pos_name);
            if (no != null){
                // String.valueOf turns the id into text; for a numeric id this also avoids the
                // setText(int) overload, which treats its argument as a string resource id.
                no.setText(String.valueOf(item.getId()));
            }
            if (pos_name != null){
                pos_name.setText(item.getPos_name());
            }
        }

        return convertView;
    }
}
