/*
 * Shows a RecyclerView of PosStatusItems as a single-choice list, where each row shows the status
 * text and a check mark when that item is checked. Tapping a row toggles that item, clears every
 * other item and redraws the whole list, so at most one item is checked at a time. getListCheck
 * then returns the checked item's status text, or an empty string. SetData replaces the backing
 * list with the caller's list without copying it, so check changes are written into the caller's
 * items.
 */
package com.alnerix.mStation.agentManagement.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.agentManagement.Model.PosStatusItems;

import java.util.ArrayList;
import java.util.List;

public class PoStatusAdapter extends RecyclerView.Adapter<PoStatusAdapter.ViewHolder> {

    Context context;
    List<PosStatusItems> list;
    int pos;


    public PoStatusAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public void SetData(List<PosStatusItems> data) {
        list = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.competitor_items, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final PosStatusItems posStatusItems = list.get(position);
        pos = position;
        holder.tvCompetitor.setText(posStatusItems.getPosStatus());
        if (posStatusItems.isCheck()) {
            holder.imgCheckCompetitor.setVisibility(View.VISIBLE);
        } else {
            holder.imgCheckCompetitor.setVisibility(View.GONE);
        }
        // The listener captures the bound item and position and is set again on every bind, so a
        // recycled holder never acts on its previous item.
        holder.relativeCompetitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because the item is toggled before the others are cleared, tapping the checked
                // row unchecks it and leaves nothing selected. Tapping another row moves the
                // single check to that row. A full redraw is needed because the rows cleared by
                // reSetCheckOther can be anywhere in the list.
                posStatusItems.setCheck(!posStatusItems.isCheck());
                reSetCheckOther(position);
                notifyDataSetChanged();
            }
        });
    }

    void reSetCheckOther(int posmain) {
        for (int i = 0; i < list.size(); i++) {
            if (i != posmain) {
                list.get(i).setCheck(false);
            }
        }
    }

    /**
     * Clears every item without notifying the adapter, so visible check marks only change at the
     * next redraw.
     */
    public void clearCheck(){
        for(int i=0;i<list.size();i++){
            list.get(i).setCheck(false);
        }
    }

    /**
     * Returns the first checked item's status, which under the single-check rule is the only one;
     * an empty list or no check gives "".
     */
    public String getListCheck() {
        String strCompetitor = "";
        for(int i=0; i<list.size();i++){
            if(list.get(i).isCheck()){
                return list.get(i).getPosStatus();
            }
        }
        return strCompetitor;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvCompetitor;
        ImageView imgCheckCompetitor;
        RelativeLayout relativeCompetitor;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCompetitor = (TextView)itemView.findViewById(R.id.tvCompetitor);
            imgCheckCompetitor = (ImageView)itemView.findViewById(R.id.imgCheckCompetitor);
            relativeCompetitor = (RelativeLayout)itemView.findViewById(R.id.relativeCompetitor);
        }
    }
}
