/*
 * Shows a list of task entries in a RecyclerView, one inflated row per ListTaskItems, with text
 * views filled from its TaskItems. A caller passes the rows and one status string through SetData,
 * and registers an OnItemClickListener. Each row's underlined update link sends the row's position
 * and the task's channel code to that listener. The status string is shared by all rows: when it
 * equals "COMPLETE" or "EXPIRED", the update link is hidden on every row.
 */
package com.alnerix.mStation.myTarget.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.myTarget.model.ListTaskItems;

import java.util.ArrayList;
import java.util.List;

public class MyTargetAdapter extends RecyclerView.Adapter<MyTargetAdapter.ViewHolder> {
    Context context;
    List<ListTaskItems> list;
    private OnItemClickListener listener;
    private String status;

    /**
     * The list field has no initializer, so this check always passes. The adapter therefore starts
     * with an empty list and reports 0 items until SetData is called.
     */
    public MyTargetAdapter(Context context) {
        this.context = context;
        if (list == null) {
            list = new ArrayList<>();
        }
    }


    /**
     * Keeps the caller's list by reference and redraws everything. A null list makes getItemCount
     * throw. status applies to every holder on its next bind.
     */
    public void SetData(List<ListTaskItems> list, String status) {
        this.list = list;
        this.status = status;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_mytarget_item, parent, false);
        return new ViewHolder(view2);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every text comes from the row's TaskItems, so a row whose task is null throws here.
        holder.tvChannelCodeNo.setText(list.get(position).getTask().getName());
        holder.tvTell.setText(list.get(position).getTask().getIsdnChannel());
        holder.tvGoodsTypeNo.setText(list.get(position).getTask().getGoodType());
        holder.tvCreateDayNo.setText(list.get(position).getTask().getCreateDate());
        holder.tvQuanlityNo.setText(list.get(position).getTask().getQuanlity());
        holder.tvWarningLevelNo.setText(list.get(position).getTask().getWarningLevel());
        holder.tvDescription.setText(list.get(position).getTask().getDescription());
        // Visibility is set again on every bind because holders are recycled between rows and the
        // status may have changed through SetData. Any other status, including null, shows the
        // link; for example, "NEW" leaves it VISIBLE.
        holder.tvUpdate.setVisibility("COMPLETE".equals(status) || "EXPIRED".equals(status) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * An inner, non-static class, so the constructor and click handler read the adapter's current
     * list, status and listener rather than copies.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvChannelCodeNo, tvTell, tvGoodsTypeNo, tvCreateDayNo, tvQuanlityNo, tvWarningLevelNo, tvDescription, tvUpdate;
        RelativeLayout relaGoofsType;
        LinearLayout llQuanlity, llCreateDate, llWarningLevel, llDescription;

        public ViewHolder(View view) {
            super(view);
            tvChannelCodeNo = view.findViewById(R.id.tvChannelCodeNo);
            tvTell = view.findViewById(R.id.tvTell);
            tvGoodsTypeNo = view.findViewById(R.id.tvGoodsTypeNo);
            tvCreateDayNo = view.findViewById(R.id.tvCreateDayNo);
            tvQuanlityNo = view.findViewById(R.id.tvQuanlityNo);
            tvWarningLevelNo = view.findViewById(R.id.tvWarningLevelNo);
            tvDescription = view.findViewById(R.id.tvDescription);
            tvUpdate = view.findViewById(R.id.tvUpdate);
            // OR-ing the flag adds the underline while keeping the paint flags already set on the
            // view.
            tvUpdate.setPaintFlags(tvUpdate.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            relaGoofsType = view.findViewById(R.id.relaGoofsType);
            llQuanlity = view.findViewById(R.id.llQuanlity);
            llCreateDate = view.findViewById(R.id.llQuanlity);
            llWarningLevel = view.findViewById(R.id.llQuanlity);
            llDescription = view.findViewById(R.id.llQuanlity);
            tvUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so the channel code comes from the item
                    // the holder shows at that moment. A listener must already be set through
                    // setOnItemClickListener.
                    listener.onItemClick(getAdapterPosition(), list.get(getAdapterPosition()).getTask().getChannelCode());
                }
            });

            // This sets the initial visibility when the holder is created; onBindViewHolder
            // refreshes it from the current status on every bind.
            if ("COMPLETE".equals(status) || "EXPIRED".equals(status)) {
                tvUpdate.setVisibility(View.GONE);
            } else {
                tvUpdate.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
