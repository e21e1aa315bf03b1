/*
 * Binds a list of RecruitAgent records to RecyclerView rows and treats the list element at index 0
 * as a header row, which is styled differently and ignores clicks. onCreateViewHolder inflates the
 * same row layout for every position. onBindViewHolder fills in the name, phone, date and a status
 * label, and getTypeResult turns the record's type code into that localized label. A click on a
 * data row hands the record id back to the owning RecruitAgentListActivity, so the caller must put
 * the header record first in the list it passes in.
 */
package com.alnerix.mStation.agentManagement;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnerix.mStation.R;

import java.util.ArrayList;

public class RecruitNewAgentAdapter extends RecyclerView.Adapter<RecruitNewAgentAdapter.RecruitAgentHolder> {
    /**
     * The constructor replaces this with the caller's list object itself, so the adapter and its
     * caller share one list.
     */
    private ArrayList<RecruitAgent> mListNewAgent = new ArrayList<>();
    private RecruitAgentListActivity mActivity;

    public RecruitNewAgentAdapter(RecruitAgentListActivity mActivity, ArrayList<RecruitAgent> mListNewAgent) {
        this.mActivity = mActivity;
        this.mListNewAgent = mListNewAgent;
    }

    public class RecruitAgentHolder extends RecyclerView.ViewHolder {
        LinearLayout mLinearView;
        TextView mTvName, mTvPhone, mTvDate, mTvStatus;

        public RecruitAgentHolder(View itemView) {
            super(itemView);

            mLinearView = (LinearLayout) itemView.findViewById(R.id.linear_item_view);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvPhone = (TextView) itemView.findViewById(R.id.tv_phone);
            mTvDate = (TextView) itemView.findViewById(R.id.tv_date);
            mTvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            mLinearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the row's place in the current layout, and that
                    // number indexes straight into the list; for example, a tap on the third row
                    // gives 2 and sends the id of element 2.
                    int pos = getLayoutPosition();
                    // position 0 is the header row
                    if (pos > 0) {
                        mActivity.onListItemClick(mListNewAgent.get(pos).getId());
                    }
                }
            });


        }
    }

    @Override
    public RecruitAgentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.listview_recruitnewagent, parent, false);
        return new RecruitAgentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecruitAgentHolder holder, int position) {
        // Holders are recycled between positions, so each branch sets every style it touches;
        // without the else branch, a data row reusing the header's holder would stay bold on the
        // orange background.
        if (position == 0) {
            holder.mLinearView.setBackgroundColor(mActivity.getResources().getColor(R.color.light_orange));
            holder.mTvName.setTypeface(holder.mTvName.getTypeface(), Typeface.BOLD);
            holder.mTvPhone.setTypeface(holder.mTvName.getTypeface(), Typeface.BOLD);
            holder.mTvDate.setTypeface(holder.mTvName.getTypeface(), Typeface.BOLD);
            holder.mTvStatus.setTypeface(holder.mTvName.getTypeface(), Typeface.BOLD);
        } else {
            holder.mLinearView.setBackground(mActivity.getResources().getDrawable(R.drawable.listitem_bg_selector));
            holder.mTvName.setTypeface(Typeface.DEFAULT);
            holder.mTvPhone.setTypeface(Typeface.DEFAULT);
            holder.mTvDate.setTypeface(Typeface.DEFAULT);
            holder.mTvStatus.setTypeface(Typeface.DEFAULT);
            holder.mTvName.setTextColor(mActivity.getResources().getColor(R.color.text));
            holder.mTvPhone.setTextColor(mActivity.getResources().getColor(R.color.text));
            holder.mTvDate.setTextColor(mActivity.getResources().getColor(R.color.text));
            holder.mTvStatus.setTextColor(mActivity.getResources().getColor(R.color.text));
        }
        holder.mTvName.setText(mListNewAgent.get(position).getName());
        holder.mTvPhone.setText(mListNewAgent.get(position).getPhone());
        holder.mTvDate.setText(mListNewAgent.get(position).getCreateDate());
        // For example, a record with type "3" shows the agree string, while a type of "9" is
        // displayed as the raw text "9".
        String status = getTypeResult(mListNewAgent.get(position).getType());
        holder.mTvStatus.setText(status);
    }
    /**
     * Maps the type code to a string resource: "0" to str_meet, "1" to thinking, "2" to not_agree,
     * "3" to agree and "4" to sign; any other code is returned unchanged and used as the label.
     */
    private String getTypeResult(String _text) {
        String infoTxt = _text;
        if (_text.equals("0"))
            infoTxt = mActivity.getResources().getString(R.string.str_meet);
        else if (_text.equals("1"))
            infoTxt = mActivity.getResources().getString(R.string.thinking);
        else if (_text.equals("2"))
            infoTxt = mActivity.getResources().getString(R.string.not_agree);
        else if (_text.equals("3"))
            infoTxt = mActivity.getResources().getString(R.string.agree);
        else if (_text.equals("4"))
            infoTxt = mActivity.getResources().getString(R.string.sign);

        return infoTxt;
    }

    @Override
    public int getItemCount() {
        // The header element is counted too, so a list holding one header and five agents gives
        // six rows.
        return mListNewAgent.size();
    }
}
