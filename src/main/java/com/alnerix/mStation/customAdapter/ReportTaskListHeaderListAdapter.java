/*
 * Fills report_task_list_header_list_adapter rows from TaskListBean, writing only stt and staff
 * into the same view ids that ReportTaskListAdapter uses.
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

/**
 * Header form of ReportTaskListAdapter. The caller's header bean holds only stt and staff; the
 * other column titles are fixed in report_task_list_header_list_adapter.
 */
public class ReportTaskListHeaderListAdapter extends ArrayAdapter<TaskListBean> {

	public ReportTaskListHeaderListAdapter(Context context, int resource, List<TaskListBean> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Inflate only when no recycled row is passed in.
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.report_task_list_header_list_adapter, null);
		}

		TaskListBean p = getItem(position);

		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.textView_stt);
			TextView tt2 = (TextView) v.findViewById(R.id.textView_staff);
			// Only these two columns are data-driven; any other TaskListBean fields are ignored
			// here.
			if (tt1 != null) {
				tt1.setText(p.getStt());
			}
			if (tt2 != null) {
				tt2.setText(p.getStaff());
			}
		}

		return v;
	}
}
