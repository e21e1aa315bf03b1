/*
 * Lists ListAgentCompetitorItems by COMPETITOR_TYPE_NAME, reusing the competitor_items row layout
 * with a check image per row. Tapping a row flips that item's check flag and rebinds only that
 * row. The flag is stored on the model, and getListCheck returns the very list given to setData,
 * so the caller reads selections straight from its own objects. setData also triggers a full
 * redraw.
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
import com.alnerix.mStation.UpdateInformation.Model.ListAgentCompetitorItems;

import java.util.ArrayList;
import java.util.List;

public class ListAgentCompetitorAdapter extends RecyclerView.Adapter<ListAgentCompetitorAdapter.ViewHolder> {
    private List<ListAgentCompetitorItems> list = new ArrayList<>();
    private Context context;
    int pos;


    public ListAgentCompetitorAdapter(Context mContext) {
        this.context = mContext;
        this.list = new ArrayList<>( );
    }

    /**
     * No copy is made, so toggles later write into the caller's objects; notifyDataSetChanged
     * rebinds all rows for the new list.
     */
    public void setData(List<ListAgentCompetitorItems> mList) {
        this.list = mList;
        notifyDataSetChanged( );
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from( parent.getContext( ) ).inflate( R.layout.competitor_items, parent, false );
        return new ViewHolder( view );
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ListAgentCompetitorItems itemsAgent = list.get( position );
        pos = position;
        final ListAgentCompetitorItems obC = list.get( position );
        holder.tvCompetitor.setText( obC.getCOMPETITOR_TYPE_NAME() );

        // Both branches set visibility since a recycled holder keeps whatever the previous item
        // left; GONE removes the image from layout entirely.
        if (obC.isCheck( )) {
            holder.imgCheckCompetitor.setVisibility( View.VISIBLE );
        } else {
            holder.imgCheckCompetitor.setVisibility( View.GONE );
        }

        holder.relativeCompetitor.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick(View v) {
                // The flag inverts on each tap, so two taps restore it;
                // notifyItemChanged(position) then redraws this row so the image matches.
                obC.setCheck( !obC.isCheck( ) );

                notifyItemChanged( position );
            }
        } );
    }

    @Override
    public int getItemCount() {
        return list.size( );
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relativeCompetitor;
        TextView tvCompetitor;
        ImageView imgCheckCompetitor;


        public ViewHolder(View view) {
            super( view );
            tvCompetitor = (TextView) view.findViewById( R.id.tvCompetitor );
            imgCheckCompetitor = (ImageView) view.findViewById( R.id.imgCheckCompetitor );
            relativeCompetitor = (RelativeLayout) view.findViewById( R.id.relativeCompetitor );
        }
    }

    /**
     * Returns the live list, not a copy, with each item's check flag as last toggled by taps.
     */
    public List<ListAgentCompetitorItems> getListCheck() {
        return list;
    }
}
