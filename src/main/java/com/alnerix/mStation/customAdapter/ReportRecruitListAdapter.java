/*
 * Presents ReportStaffAreaOut items as a table whose first row uses a header layout and whose
 * other rows use a data layout. getViewTypeCount and getItemViewType tell the list that there are
 * two kinds of rows, so recycled views are only ever handed back to a position of the same kind.
 * getView inflates the matching layout on first use and then fills six recruitment counters (staff
 * code, meet, thinking, not agree, agree, signed contract) into whichever of those text views the
 * layout contains.
 */
package com.alnerix.mStation.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.reportStaffArea.ReportStaffAreaOut;

import java.util.List;

public class ReportRecruitListAdapter extends ArrayAdapter<ReportStaffAreaOut> {
    public ReportRecruitListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ReportRecruitListAdapter(Context context, int resource, List<ReportStaffAreaOut> objects) {
        super(context, resource, objects);
    }

    /**
     * The list keeps a separate recycle pool for each type, and the values from getItemViewType
     * must lie in the range 0 to this count minus 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Position 0 is type 0, the header, and every other position is type 1; for example, position
     * 5 gets type 1 and only ever receives a recycled data row.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The header or row layout is chosen only when a view is freshly inflated. A recycled view
        // is only handed back for a position of the same view type, so its layout still matches.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The first row uses the header layout
            if (position == 0) {
                convertView = inflater.inflate(R.layout.report_recuilt_list_header_adapter, null);
            } else {
                convertView = inflater.inflate(R.layout.report_recuilt_list_adapter, null);
            }
        }

        // The header row is bound from element 0 of the list just like every other row, so that
        // element's values appear in whichever header text views share these ids.
        ReportStaffAreaOut item = getItem(position);
        if (item != null) {
            // A lookup returns null for an id that the current layout lacks, so the header and
            // data layouts may each contain a different subset of these columns.
            TextView staff_code = convertView.findViewById(R.id.textView_staff_code);
            TextView meet = convertView.findViewById(R.id.textView_meet);
            TextView think = convertView.findViewById(R.id.textView_think);
            TextView not_agree = convertView.findViewById(R.id.textView_notagree);
            TextView agree = convertView.findViewById(R.id.textView_agree);
            TextView sign = convertView.findViewById(R.id.textView_sign);
            if (staff_code != null) {
                // The counters are passed to setText exactly as the getters return them.
                staff_code.setText(item.getStaffCode());
            }
            if (meet != null) {
                meet.setText(item.getTotalMeet());
            }
            if (think != null) {
                think.setText(item.getTotalThinking());
            }
            if (not_agree != null) {
                not_agree.setText(item.getTotalNotAgree());
            }
            if (agree != null) {
                agree.setText(item.getTotalAgree());
            }
            if (sign != null) {
                sign.setText(item.getTotalSignContract());
            }

        }

        return convertView;
    }
}
