/*
 * Adds approve and reject buttons to the shared request row; each tap goes through handOn to
 * delegate as a ClickedBo holding the action and the row index.
 */
package com.alnerix.mStation.requestLocation.adapter;

import android.content.Context;
import android.view.View;

import com.alnerix.mStation.R;
import com.alnerix.mStation.common.Constant;
import com.alnerix.mStation.requestLocation.GetListRequestUpdateOut;

import java.util.List;

/**
 * Rows of waiting location-change requests for a branch or head-office user
 * (request_action_list_adapter): who asked for which sale point or agent; the row's detail
 * (shown on a tap) holds both locations and the actions maps, approve and reject, handed to
 * delegate.
 */
public class RequestActionListAdapter extends RequestRowAdapter {

	public RequestActionListAdapter(Context context, int resource, List<GetListRequestUpdateOut> items) {
		super(context, resource, items, R.layout.request_action_list_adapter);
	}

	@Override
	protected void bindRest(View row, GetListRequestUpdateOut item, int position) {
		// Listeners are attached again on every bind, so a recycled row reports its current
		// position rather than the one it was first inflated for.
		handOn(row.findViewById(R.id.btn_approve), Constant.REQUEST_ACTION_ID.APPROVE, position);
		handOn(row.findViewById(R.id.btn_reject), Constant.REQUEST_ACTION_ID.REJECT, position);
	}
}
