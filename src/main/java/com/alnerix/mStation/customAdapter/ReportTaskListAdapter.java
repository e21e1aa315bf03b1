/*
 * Fills report_task_list_adapter rows from TaskListBean with seven columns: stt, staff, product,
 * deadline, target, actual and percentage.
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
 * Task report row: TaskListAdapter's columns plus the staff (receiver) column.
 */
public class ReportTaskListAdapter extends ArrayAdapter<TaskListBean> {

	public ReportTaskListAdapter(Context context, int resource, List<TaskListBean> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Inflate only for new slots; a recycled row is reused and all seven columns are rewritten
		// when an item is present.
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.report_task_list_adapter, null);
		}

		TaskListBean p = getItem(position);

		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.textView_stt);
			TextView tt2 = (TextView) v.findViewById(R.id.textView_staff);
			TextView tt3 = (TextView) v.findViewById(R.id.textView_product);
			TextView tt4 = (TextView) v.findViewById(R.id.textView_deadline);
			TextView tt5 = (TextView) v.findViewById(R.id.textView_target);
			TextView tt6 = (TextView) v.findViewById(R.id.textView_actual);
			TextView tt7 = (TextView) v.findViewById(R.id.textView_percentage);
			// Each column is filled only if the layout contains its id, so a layout may omit any
			// of them without failing.
			if (tt1 != null) {
				tt1.setText(p.getStt());
			}
			if (tt2 != null) {
				tt2.setText(p.getStaff());
			}
			if (tt3 != null) {
				tt3.setText(p.getProduct());
			}
			if (tt4 != null) {
				tt4.setText(p.getDeadline());
			}
			if (tt5 != null) {
				tt5.setText(p.getTarget());
			}
			if (tt6 != null) {
				tt6.setText(p.getActual());
			}
			if (tt7 != null) {
				// String concatenation adds the unit: a percentage of 75 shows as "75 %", and a
				// null value shows as "null %".
				tt7.setText(p.getPercentage() + " %");
			}
		}

		return v;
	}
}
