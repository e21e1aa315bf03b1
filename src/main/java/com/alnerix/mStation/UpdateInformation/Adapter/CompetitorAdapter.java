/*
 * Shows competitor names in a RecyclerView, each row with a tick image the user can toggle.
 * setData swaps in the caller's list and redraws all rows. onBindViewHolder fills one row from a
 * CompititorItems, and its click handler flips that item's tick flag and redraws only that row.
 * The flag lives on the model objects, and etListCheck returns the same list setData received, so
 * the caller reads the selection from them.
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
import com.alnerix.mStation.UpdateInformation.Model.CompititorItems;

import java.util.ArrayList;
import java.util.List;

public class CompetitorAdapter extends RecyclerView.Adapter<CompetitorAdapter.ViewHolder> {
    private List<CompititorItems> list = new ArrayList<>();
    private Context context;
    int pos;


    public CompetitorAdapter(Context mContext) {
        this.context = mContext;
        this.list = new ArrayList<>( );
    }

    /**
     * The caller's list is kept by reference, not copied, so ticks later change the caller's own
     * objects; notifyDataSetChanged rebinds every visible row.
     */
    public void setData(List<CompititorItems> mList) {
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
        CompititorItems compititorItems = list.get( position );
        pos = position;
        final CompititorItems obC = list.get( position );
        holder.tvCompetitor.setText( obC.getCompetitor( ) );

        // Both branches set visibility because a recycled holder keeps whatever visibility its
        // previous item left; GONE also frees the image's space.
        if (obC.isTick( )) {
            holder.imgCheckCompetitor.setVisibility( View.VISIBLE );
        } else {
            holder.imgCheckCompetitor.setVisibility( View.GONE );
        }

        // Each tap inverts isTick, so an unticked row becomes ticked and a second tap clears it;
        // notifyItemChanged(position) rebinds just this row so the image follows the new value.
        holder.relativeCompetitor.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick(View v) {
                obC.setTick( !obC.isTick( ) );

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
     * Returns the live list rather than a copy, with every item's isTick as last toggled.
     */
    public List<CompititorItems> etListCheck() {
        return list;
    }
}
