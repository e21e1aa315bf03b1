/*
 * Turns a list of DataReportApprove records into expandable rows with branch, signboard type,
 * date, requester and phone. A tap on a row flips the record's select flag and redraws the list,
 * which shows or hides its extra-info panel. Because the flag is stored on the record, each row's
 * expanded state follows its data when views are recycled. Taps on the more-action icon are passed
 * to the IClickItem callback with the row's position and view. A coloured status line is drawn
 * only while type is empty.
 */
package com.alnerix.mStation.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.DataReportApprove;

import java.util.ArrayList;
import java.util.List;

public class ReportApproveAdapter extends BaseAdapter {

	/**
	 * An empty type turns the status line on. Once setType stores a non-empty value, the line is
	 * hidden on each row as it is next drawn, because setType does not request a redraw.
	 */
	private String type = "";

	private Context mContext;
	private List<DataReportApprove> mOriginalData;

	private LayoutInflater inflater;
	private IClickItem iClickItem;

	public ReportApproveAdapter(Context mContext, List<DataReportApprove> mOriginalData,
								IClickItem iClickItem) {
		this.mContext = mContext;
		if (mOriginalData != null)
			this.mOriginalData = mOriginalData;
		else
			this.mOriginalData = new ArrayList<>();

		// The callback is called without a null check when the icon is tapped, so a null callback
		// only works if the icon is never pressed.
		this.iClickItem = iClickItem;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		return mOriginalData.size();
	}

	@Override
	public Object getItem(int position) {
		return mOriginalData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (inflater == null)
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_report_approve, null);
			holder = new ViewHolder();
			holder.ivMoreAction = (ImageView) convertView.findViewById(R.id.ivMoreAction);
			holder.tvKindOfSignboard = (TextView) convertView.findViewById(R.id.tvKindOfSignboard);
			holder.tvCreateDate = (TextView) convertView.findViewById(R.id.tvCreateDate);
			holder.tvBranch = (TextView) convertView.findViewById(R.id.tvBranch);
			holder.tvRequestName = (TextView) convertView.findViewById(R.id.tvRequestName);
			holder.lnMoreInfo = (LinearLayout) convertView.findViewById(R.id.lnMoreInfo);
			holder.tvPhoneRequest = (TextView) convertView.findViewById(R.id.tvPhoneRequest);
			holder.line = convertView.findViewById(R.id.line);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is set again on every bind, so a recycled view reports the position it
		// shows now, not the one it was created for.
		holder.ivMoreAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iClickItem.onClickMoreAction(position,v);

			}
		});
		holder.tvBranch.setText(mContext.getString(R.string.branch) + " " + mOriginalData.get(position).getBranchCode());
		// Numbering starts at one: the record at position 0 shows as "1. " followed by its type
		// name.
		holder.tvKindOfSignboard.setText((position + 1) + ". " + mOriginalData.get(position).getSignBoardTypeName());
		holder.tvCreateDate.setText(mOriginalData.get(position).getRequestDate());
		holder.tvRequestName.setText(mContext.getString(R.string.request_by) + ": " + mOriginalData.get(position).getUserNameRequest());
		holder.tvPhoneRequest.setText(mContext.getString(R.string.tel) + ": " + mOriginalData.get(position).getPhoneNumberRequest());

		// Visibility is set in both branches, so a recycled view never keeps the previous row's
		// panel state.
		if(mOriginalData.get(position).isSelect()){
			holder.lnMoreInfo.setVisibility(View.VISIBLE);
		} else {
			holder.lnMoreInfo.setVisibility(View.GONE);
		}

		// Status marker colour: "1" blue, "3" red, "2" yellow
		if(mOriginalData.get(position).getStatusRequestWaiting().equals("1")
				&& TextUtils.isEmpty(type)){
			// The status is compared before type is checked, so a null status throws from equals
			// even when type is set.
			holder.line.setVisibility(View.VISIBLE);
			holder.line.setBackgroundResource(R.drawable.bg_radius_report_blue);
		} else if(mOriginalData.get(position).getStatusRequestWaiting().equals("3")
				&& TextUtils.isEmpty(type)){
			holder.line.setVisibility(View.VISIBLE);
			holder.line.setBackgroundResource(R.drawable.bg_radius_report_red);
		} else if(mOriginalData.get(position).getStatusRequestWaiting().equals("2")
				&& TextUtils.isEmpty(type)){
			holder.line.setVisibility(View.VISIBLE);
			holder.line.setBackgroundResource(R.drawable.bg_radius_report_yellow);
		} else {
			// Reached for any status other than 1, 2 or 3, and for every row while type is
			// non-empty.
			holder.line.setVisibility(View.GONE);
		}

		// Only the tapped record's flag changes, so several rows can be expanded at once.
		// notifyDataSetChanged redraws the rows so each panel follows its flag.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOriginalData.get(position).isSelect())
					mOriginalData.get(position).setSelect(false);
				else
					mOriginalData.get(position).setSelect(true);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views in the view's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		private TextView tvKindOfSignboard, tvCreateDate, tvBranch, tvRequestName, tvPhoneRequest;
		private ImageView ivMoreAction;
		private LinearLayout lnMoreInfo;
		private View line;
	}

	public interface IClickItem{
		void onClickMoreAction(int pos, View v);
	}

}
