package com.alnerix.mStation.gridView;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;

import java.util.ArrayList;

/**
 * Tiles of the dashboard grid (gridview_row): the icon glyph and the label, in the tile's colour.
 */
public class GridviewAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<MenuObject> listFunc;

    public GridviewAdapter(Activity activity, ArrayList<MenuObject> listFunc) {
        this.activity = activity;
        this.listFunc = listFunc;
    }

    @Override
    public int getCount() {
        return listFunc.size();
    }

    @Override
    public Object getItem(int position) {
        return listFunc.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.gridview_row, null);
            holder = new ViewHolder();
            holder.textView_icon = (TextView) convertView.findViewById(R.id.textView_icon);
            holder.textView_label = (TextView) convertView.findViewById(R.id.textView_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuObject item = listFunc.get(position);
        holder.textView_icon.setText(item.getImgCode());
        holder.textView_icon.setTextColor(item.getColor());
        holder.textView_label.setText(item.getLabel());
        holder.textView_label.setTextColor(item.getColor());

        return convertView;
    }

    static class ViewHolder {
        private TextView textView_icon, textView_label;
    }
}
