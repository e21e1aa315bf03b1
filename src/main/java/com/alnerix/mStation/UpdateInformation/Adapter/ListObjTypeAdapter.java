/*
 * Lists ListObjTypeItems by objName in the shared competitor_items row layout, each row with a
 * check image. A tap flips that item's check flag on the model and rebinds only that row. Because
 * setData stores the caller's list as is and getListCheck hands back the same object, the caller
 * reads the chosen entries directly from its own items.
 */
package com.alnerix.mStation.UpdateInformation.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.UpdateInformation.Model.ListObjTypeItems;

import java.util.ArrayList;
import java.util.List;

public class ListObjTypeAdapter extends RecyclerView.Adapter<ListObjTypeAdapter.ViewHolder> {

    private List<ListObjTypeItems> list;
    private Context context;
    int pos;

    public ListObjTypeAdapter(Context mContext) {
        this.context = mContext;
        this.list = new ArrayList<>();
    }

    /**
     * Keeps myList by reference, not a copy; notifyDataSetChanged rebinds every visible row.
     */
    public void setData(List<ListObjTypeItems> myList) {
        this.list = myList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.competitor_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ListObjTypeItems obj = list.get(position);
        pos = position;
        final ListObjTypeItems obC = list.get(position);
        holder.tvCompetitor.setText(obC.getObjName());

        // Setting visibility in both branches matters because holders are recycled and would
        // otherwise keep the previous item's state.
        if (obC.isCheck()) {
            holder.imgCheckCompetitor.setVisibility(View.VISIBLE);
        } else {
            holder.imgCheckCompetitor.setVisibility(View.GONE);
        }

        holder.relativeCompetitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inverts the flag, e.g. false to true on the first tap and back to false on the
                // second, then notifyItemChanged redraws just this row.
                obC.setCheck(!obC.isCheck());
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relativeCompetitor;
        TextView tvCompetitor;
        ImageView imgCheckCompetitor;


        public ViewHolder(View view) {
            super(view);
            tvCompetitor = (TextView) view.findViewById(R.id.tvCompetitor);
            imgCheckCompetitor = (ImageView) view.findViewById(R.id.imgCheckCompetitor);
            relativeCompetitor = (RelativeLayout) view.findViewById(R.id.relativeCompetitor);
        }
    }

    /**
     * Returns the live list, with each item's check flag reflecting the taps so far.
     */
    public List<ListObjTypeItems> getListCheck() {
        return list;
    }
}
