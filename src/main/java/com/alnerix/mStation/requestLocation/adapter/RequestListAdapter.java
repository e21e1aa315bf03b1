/*
 * Adds the status line and the reason button to the shared request row, mapping the request status
 * through Constant.CONFIRM_ID. Taps on the reason button reach delegate through handOn.
 */
package com.alnerix.mStation.requestLocation.adapter;

import android.content.Context;
import android.view.View;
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
public class RequestListAdapter extends RequestRowAdapter {

	public RequestListAdapter(Context context, int resource, List<GetListRequestUpdateOut> items) {
		super(context, resource, items, R.layout.request_list_adapter);
	}

	@Override
	protected void bindRest(View row, GetListRequestUpdateOut item, int position) {
		TextView textView_status = (TextView) row.findViewById(R.id.textView_status);
		// equals is called on the constant, so a null status does not throw; anything that is
		// neither approve nor reject, null included, shows as waiting.
		if (Constant.CONFIRM_ID.APPROVE.equals(item.getStatus())) {
			textView_status.setText(getContext().getString(R.string.stype_approve));
		} else if (Constant.CONFIRM_ID.REJECT.equals(item.getStatus())) {
			textView_status.setText(getContext().getString(R.string.stype_reject));
		} else {
			textView_status.setText(getContext().getString(R.string.stype_waiting));
		}

		// the reason is only there for a rejected request
		View btn_reason = row.findViewById(R.id.btn_reason);
		btn_reason.setVisibility(Constant.CONFIRM_ID.REJECT.equals(item.getStatus()) ? View.VISIBLE : View.GONE);
		// The listener is set even while the button is gone, which takes no taps; attaching it on
		// every bind keeps the position right when a recycled row becomes a rejected one.
		handOn(btn_reason, Constant.REQUEST_ACTION_ID.REASON, position);
	}
}
