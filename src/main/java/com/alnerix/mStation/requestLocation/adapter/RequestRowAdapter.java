/*
 * Binds the part of a request row shared by both lists, then hands the row to the subclass through
 * bindRest for its own views and buttons. Each new row caches its common views in a ViewHolder
 * kept as the view's tag, so recycled rows skip the lookups. Every button tap becomes a ClickedBo
 * passed to the public delegate field, which must be set before the first tap.
 */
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
 * A row of location-change requests (RequestActionListAdapter, RequestListAdapter): who asked for
 * which sale point or agent; the row's detail (linear_detail, shown on a tap) holds both locations
 * and the maps action. The row's other views and actions are the subclass's (bindRest). Actions
 * are handed to delegate.
 */
abstract class RequestRowAdapter extends ArrayAdapter<GetListRequestUpdateOut> {

	/**
	 * Set by whoever shows the list, before any button can be tapped; the listeners made in handOn
	 * call it without a null check.
	 */
	public ClickedResponse delegate;
	/**
	 * Layout chosen by the subclass for each new row; since getView is overridden, the resource
	 * given to ArrayAdapter is not what the rows are inflated from.
	 */
	private final int rowLayout;

	RequestRowAdapter(Context context, int resource, List<GetListRequestUpdateOut> items, int rowLayout) {
		super(context, resource, items);
		this.rowLayout = rowLayout;
	}

	/** Shows the rest of the position-th request's row. */
	protected abstract void bindRest(View row, GetListRequestUpdateOut item, int position);

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the layout root's own layout params are dropped and
			// the list's defaults apply.
			convertView = LayoutInflater.from(getContext()).inflate(rowLayout, null);
			holder = new ViewHolder();
			holder.textView_sale_point = (TextView) convertView.findViewById(R.id.textView_sale_point);
			holder.textView_request_by = (TextView) convertView.findViewById(R.id.textView_request_by);
			holder.textView_tel = (TextView) convertView.findViewById(R.id.textView_tel);
			holder.linear_detail = (LinearLayout) convertView.findViewById(R.id.linear_detail);
			holder.textView_current_location = (TextView) convertView.findViewById(R.id.textView_current_location);
			holder.textView_new_location = (TextView) convertView.findViewById(R.id.textView_new_location);
			holder.btn_maps = (Button) convertView.findViewById(R.id.btn_maps);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GetListRequestUpdateOut item = getItem(position);

		// Rows are numbered from 1: position 0 shows as "1. name (code)".
		holder.textView_sale_point.setText((position + 1) + ". " + item.getSalePointName() + " (" + item.getSalePointCode() + ")");
		holder.textView_request_by.setText(getContext().getString(R.string.request_by) + ": " + item.getRequestUser());
		holder.textView_tel.setText(getContext().getString(R.string.tel) + ": " + item.getIsdn());
		holder.textView_current_location.setText(getContext().getString(R.string.current_location) + ": "
				+ item.getCurrentX() + ", " + item.getCurrentY());
		holder.textView_new_location.setText(getContext().getString(R.string.new_location) + ": "
				+ item.getNewX() + ", " + item.getNewY());

		// a recycled row starts folded; a tap on the row unfolds it
		holder.linear_detail.setVisibility(View.GONE);

		// Attached again on every bind, so the captured position matches the item shown now.
		handOn(holder.btn_maps, Constant.REQUEST_ACTION_ID.MAPS, position);
		// Runs after the shared fields are set, so a subclass may also overwrite any of them.
		bindRest(convertView, item, position);

		return convertView;
	}

	/** A tap on the row's button hands the action on the position-th request to delegate. */
	protected void handOn(View button, final String action, final int position) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// action and position are fixed when the listener is made, so a tap reports the
				// row as it was last bound.
				delegate.clickedOn(new ClickedBo(action, position));
			}
		});
	}

	static class ViewHolder {
		private TextView textView_sale_point, textView_request_by, textView_tel, textView_current_location, textView_new_location;
		private LinearLayout linear_detail;
		private Button btn_maps;
	}
}
