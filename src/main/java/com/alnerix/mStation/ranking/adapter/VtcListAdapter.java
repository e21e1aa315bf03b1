/*
 * Turns each RankingObj into one row of the ranking table: the rank number, the province code and
 * six figures, each rounded to a whole number and grouped by thousands. Rows are recycled through
 * convertView, so every branch that changes a view's visibility also sets it back. A row whose
 * province code equals the total_ranking string is shown without a rank number or divider.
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

import java.text.DecimalFormat;
import java.util.List;

public class VtcListAdapter extends ArrayAdapter<RankingObj> {

    public VtcListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public VtcListAdapter(Context context, int resource, List<RankingObj> rankingObjs) {
        super(context, resource, rankingObjs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.vtc_list_adapter, null);
        RankingObj rankingObj = getItem(position);
        if (rankingObj != null) {
            // The pattern groups digits by thousands with the default locale's grouping separator
            // and shows no decimals; for example 1234567.6 rounds to 1234568 and prints as
            // 1,234,568 with a comma separator.
            DecimalFormat formatter = new DecimalFormat("#,###,###");

            TextView tv_no = (TextView) convertView.findViewById(R.id.tv_no);
            View view = convertView.findViewById(R.id.view);

            // Rank is the list position plus one, so the third item shows 3; the total row still
            // takes a position and only hides its number.
            tv_no.setText("" + (position + 1));
            if (rankingObj.getProvinceCode().equals(convertView.getResources().getString(R.string.total_ranking))) {
                // INVISIBLE rather than GONE keeps the space, so the total row's columns stay
                // aligned with the numbered rows.
                tv_no.setVisibility(View.INVISIBLE);
                view.setVisibility(View.INVISIBLE);
            } else {
                // Needed because a recycled view may come from a total row where these were
                // hidden.
                tv_no.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
            }

            TextView tv_province = (TextView) convertView.findViewById(R.id.tv_province);
            tv_province.setText(rankingObj.getProvinceCode());

            TextView tv_subN = (TextView) convertView.findViewById(R.id.tv_subN);
            double subN = rankingObj.getSubN();
            tv_subN.setText(formatter.format((int) Math.round(subN)));

            TextView tv_subNMinus1 = (TextView) convertView.findViewById(R.id.tv_subNMinus1);
            double subNMinus1 = rankingObj.getSubNMinus1();
            tv_subNMinus1.setText(formatter.format((int) Math.round(subNMinus1)));

            TextView tv_cpSubN = (TextView) convertView.findViewById(R.id.tv_cpSubN);
            double cpSubN = rankingObj.getCpSubN();
            tv_cpSubN.setText(formatter.format((int) Math.round(cpSubN)));

            TextView tv_subYearN = (TextView) convertView.findViewById(R.id.tv_subYearN);
            double subYearN = rankingObj.getSubYearN();
            tv_subYearN.setText(formatter.format((int) Math.round(subYearN)));

            TextView tv_subYearNMinus1 = (TextView) convertView.findViewById(R.id.tv_subYearNMinus1);
            double subYearNMinus1 = rankingObj.getSubYearNMinus1();
            tv_subYearNMinus1.setText(formatter.format((int) Math.round(subYearNMinus1)));

            TextView tv_cpSubYear = (TextView) convertView.findViewById(R.id.tv_cpSubYear);
            double cpYearN = rankingObj.getCpYearN();
            tv_cpSubYear.setText(formatter.format((int) Math.round(cpYearN)));
        }
        return convertView;
    }
}
