/*
 * Displays a growing list of SyncDataBean rows, each with a title, a status text, a "total" line
 * and an optional icon. Callers append a row with addItem and later change it with
 * updateItemStatus, which maps the status text to an icon and refreshes only that row. Status
 * texts are compared with the localized strings loaded in the constructor, so callers must pass
 * exactly those resource strings to get the progress or done icon.
 */
package com.alnerix.mStation.agentManagement.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.SyncDataBean;

import java.util.ArrayList;
import java.util.List;

public class SyncAgentDataAdapter extends RecyclerView.Adapter<SyncAgentDataAdapter.ViewHolder> {
    private Context mContext;
    private List<SyncDataBean> listItem;
    private final int layoutId = R.layout.sync_data_list_adapter;
    /**
     * Loaded from string resources in the constructor and matched with equals, so they follow the
     * current locale.
     */
    private String STATUS_PROGRESS;
    private String STATUS_DONE;
    private String STATUS_NOT_FOUND;

    public SyncAgentDataAdapter(Context context) {
        this.mContext = context;
        listItem = new ArrayList<>();
        STATUS_PROGRESS = mContext.getString(R.string.processing);
        STATUS_DONE = mContext.getString(R.string.done);
        STATUS_NOT_FOUND = mContext.getString(R.string.no_data_found);
    }


    public void setData(List<SyncDataBean> listItem) {
        this.listItem = listItem;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, which after setData is the caller's own list, so that list must
     * accept add; only the new last row is notified.
     */
    public void addItem(SyncDataBean item) {
        this.listItem.add(item);
        notifyItemInserted(listItem.size() - 1);
    }

    // Update item status
    public void updateItemStatus(int position, String status, String total) {
        // A position outside 0 to size-1 is silently ignored; for example, position 3 on a
        // two-item list changes nothing.
        if(position>=0 && position<listItem.size()) {
            SyncDataBean item = listItem.get(position);
            item.setStatus(status);
            // status must not be null, because equals is called on it; any text other than
            // progress or done, including not-found, gets the error icon.
            if (status.equals(STATUS_PROGRESS)) {
                item.setImageCode(R.drawable.progressing_icon);
            } else if (status.equals(STATUS_DONE)) {
                item.setImageCode(R.drawable.done_icon);
            } else if (status.equals(STATUS_NOT_FOUND)){
                item.setImageCode(R.drawable.errorl_icon);
            } else {
                item.setImageCode(R.drawable.errorl_icon);
            }
            // A null total keeps the previous total.
            if (total != null) item.setTotal(total);
            listItem.set(position, item);
            notifyItemChanged(position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SyncDataBean item = listItem.get(position);
        if (item != null) {
            holder.txtTitle.setText(item.getTitle());
            holder.txtStatus.setText(item.getStatus());
            holder.txtTotal.setText(mContext.getString(R.string.total) + " " + item.getTotal());
            // Visibility is set in both branches so a recycled holder never keeps a stale icon; a
            // null image code hides the icon view.
            if (item.getImageCode() == null) {
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(item.getImageCode());
            }
        }
    }

    @Override
    public int getItemCount() {
        return listItem.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtStatus, txtTotal;
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.textView_title);
            txtStatus = (TextView) itemView.findViewById(R.id.textView_status);
            txtTotal = (TextView) itemView.findViewById(R.id.textView_total);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

}
