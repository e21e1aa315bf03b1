/*
 * Binds TaskListBean items to the task_list_header_list_adapter layout, showing only serial
 * number, product, target and actual. Rows are reused when the list supplies one, and a missing
 * view id simply skips that field.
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

public class TaskListHeaderListAdapter  extends ArrayAdapter<TaskListBean>{
	

	public TaskListHeaderListAdapter(Context context, int resource) {
		super(context, resource);
	}

	public TaskListHeaderListAdapter(Context context, int resource, List<TaskListBean> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflation happens only when the list has no recycled row to hand back.
		View v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.task_list_header_list_adapter, null);
		}

		TaskListBean p = getItem(position);

		// For a null item the row is returned unchanged, keeping any text it already held.
		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.textView_stt);
			TextView tt2 = (TextView) v.findViewById(R.id.textView_product);
			TextView tt3 = (TextView) v.findViewById(R.id.textView_target);
			TextView tt4 = (TextView) v.findViewById(R.id.textView_actual);
			if (tt1 != null) {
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
		}

		return v;
	}
}
