package com.alnerix.mStation.requestLocation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.common.Constant;
import com.alnerix.mStation.requestLocation.GetListRequestUpdateOut;

import java.util.List;

/**
 * Rows of location-change requests to look at only (request_list_adapter): who asked for which
 * sale point or agent and the request's status; the row's detail (shown on a tap) holds both
 * locations, the maps action and, for a rejected request, the reason action, handed to delegate.
 */
public class RequestListAdapter extends ArrayAdapter<GetListRequestUpdateOut> {

	public ClickedResponse delegate;

	public RequestListAdapter(Context context, int resource, List<GetListRequestUpdateOut> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.request_list_adapter, null);
			holder = new ViewHolder();
			holder.textView_sale_point = (TextView) convertView.findViewById(R.id.textView_sale_point);
			holder.textView_request_by = (TextView) convertView.findViewById(R.id.textView_request_by);
			holder.textView_tel = (TextView) convertView.findViewById(R.id.textView_tel);
			holder.textView_status = (TextView) convertView.findViewById(R.id.textView_status);
			holder.linear_detail = (LinearLayout) convertView.findViewById(R.id.linear_detail);
			holder.textView_current_location = (TextView) convertView.findViewById(R.id.textView_current_location);
			holder.textView_new_location = (TextView) convertView.findViewById(R.id.textView_new_location);
			holder.btn_maps = (Button) convertView.findViewById(R.id.btn_maps);
			holder.btn_reason = (Button) convertView.findViewById(R.id.btn_reason);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GetListRequestUpdateOut item = getItem(position);

		holder.textView_sale_point.setText((position + 1) + ". " + item.getSalePointName() + " (" + item.getSalePointCode() + ")");
		holder.textView_request_by.setText(getContext().getString(R.string.request_by) + ": " + item.getRequestUser());
		holder.textView_tel.setText(getContext().getString(R.string.tel) + ": " + item.getIsdn());
		holder.textView_current_location.setText(getContext().getString(R.string.current_location) + ": "
				+ item.getCurrentX() + ", " + item.getCurrentY());
		holder.textView_new_location.setText(getContext().getString(R.string.new_location) + ": "
				+ item.getNewX() + ", " + item.getNewY());

		if (Constant.CONFIRM_ID.APPROVE.equals(item.getStatus())) {
			holder.textView_status.setText(getContext().getString(R.string.stype_approve));
		} else if (Constant.CONFIRM_ID.REJECT.equals(item.getStatus())) {
			holder.textView_status.setText(getContext().getString(R.string.stype_reject));
		} else {
			holder.textView_status.setText(getContext().getString(R.string.stype_waiting));
		}

		// the reason is only there for a rejected request
		holder.btn_reason.setVisibility(Constant.CONFIRM_ID.REJECT.equals(item.getStatus()) ? View.VISIBLE : View.GONE);

		// a recycled row starts folded; a tap on the row unfolds it
		holder.linear_detail.setVisibility(View.GONE);

		holder.btn_maps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.clickedOn(new ClickedBo(Constant.REQUEST_ACTION_ID.MAPS, position));
			}
		});
		holder.btn_reason.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.clickedOn(new ClickedBo(Constant.REQUEST_ACTION_ID.REASON, position));
			}
		});

		return convertView;
	}

	static class ViewHolder {
		private TextView textView_sale_point, textView_request_by, textView_tel, textView_status,
				textView_current_location, textView_new_location;
		private LinearLayout linear_detail;
		private Button btn_maps, btn_reason;
	}
}
