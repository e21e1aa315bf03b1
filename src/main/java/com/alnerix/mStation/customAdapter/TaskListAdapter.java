/*
 * Fills rows of the task_list_adapter layout from TaskListBean items: serial number, product,
 * target, actual, completion percentage and deadline. Rows are recycled through convertView, and
 * each of the six text views is written only if the layout contains it.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.TaskListBean;

import java.util.List;

public class TaskListAdapter extends ArrayAdapter<TaskListBean> {

	public TaskListAdapter(Context context, int resource) {
		super(context, resource);
	}

	public TaskListAdapter(Context context, int resource, List<TaskListBean> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row the list offers for reuse skips inflation; only a null convertView inflates a
		// fresh row.
		View v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.task_list_adapter, null);
		}

		TaskListBean p = getItem(position);

		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.textView_stt);
			TextView tt2 = (TextView) v.findViewById(R.id.textView_product);
			TextView tt3 = (TextView) v.findViewById(R.id.textView_target);
			TextView tt4 = (TextView) v.findViewById(R.id.textView_actual);
			TextView tt5 = (TextView) v.findViewById(R.id.textView_percentage);
			TextView tt6 = (TextView) v.findViewById(R.id.textView_deadline);
			if (tt1 != null) {
				// String.valueOf converts the serial number to text before it is shown.
				tt1.setText(String.valueOf(p.getStt()));
			}
			if (tt2 != null) {
				tt2.setText(p.getProduct());
			}
			if (tt3 != null) {

				tt3.setText(p.getTarget());
			}
			if (tt4 != null) {
				tt4.setText(p.getActual());
			}
			if (tt5 != null) {
				// A space and a percent sign follow the value, so 85 shows as "85 %".
				tt5.setText(p.getPercentage() + " %");
			}
			if (tt6 != null) {
				tt6.setText(p.getDeadline());
			}
		}

		return v;
	}
}
