/*
 * Turns a list of NavDrawerItem into sliding-menu rows, each with its icon and title. The list is
 * read on every call, so changes to it show once the list view is refreshed with
 * notifyDataSetChanged. New rows cache their views in a ViewHolder kept in the view's tag.
 */
package com.alnerix.mStation.slidingmenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.slidingmenu.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Rows of the sliding menu (drawer_list_item): the item's icon and title.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, not copied, so the caller's later edits are what getCount and getView
     * see.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A row is inflated only when the list has no recycled view to hand back.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_list_item, null);
            holder = new ViewHolder();
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Icon and title are set on every bind, so a recycled row never shows a previous item;
        // getIcon must be a drawable resource id.
        holder.imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
        holder.txtTitle.setText(navDrawerItems.get(position).getTitle());

        return convertView;
    }

    static class ViewHolder {
        private ImageView imgIcon;
        private TextView txtTitle;
    }
}
