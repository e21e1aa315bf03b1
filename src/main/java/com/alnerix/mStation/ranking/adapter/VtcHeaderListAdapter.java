/*
 * Supplies the header row of the ranking table as an ArrayAdapter of RankingObj: each position
 * reuses the recycled view or inflates vtc_header_list_adapter, then writes the fixed text No into
 * tv_no.
 */
package com.alnerix.mStation.ranking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.ranking.Object.RankingObj;

import java.util.List;

public class VtcHeaderListAdapter extends ArrayAdapter<RankingObj> {

    public VtcHeaderListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public VtcHeaderListAdapter(Context context, int resource, List<RankingObj> rankingObjs) {
        super(context, resource, rankingObjs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.vtc_header_list_adapter, null);
        RankingObj rankingObj = getItem(position);
        // The item's fields are never read; it only gates the text, so a null entry leaves tv_no
        // as inflated.
        if (rankingObj != null) {
            TextView tv_no = (TextView) convertView.findViewById(R.id.tv_no);
            tv_no.setText("No");
        }
        return convertView;
    }
}
