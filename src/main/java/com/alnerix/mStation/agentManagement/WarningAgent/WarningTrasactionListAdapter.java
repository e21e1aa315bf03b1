/*
 * Binds AgentLocationBo items to rows of listview_warningtrasaction for the list in
 * AgentWarningTransaction, showing MSISDN, name, address, monthly transaction count and
 * percentage. Position 0 is drawn as an orange header with resource labels whatever its item
 * holds, so the list needs a placeholder at index 0. Later positions render the item's fields on a
 * white row.
 */
package com.alnerix.mStation.agentManagement.WarningAgent;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.agentManagement.AgentLocationBo;

import java.text.DecimalFormat;
import java.util.List;

public class WarningTrasactionListAdapter extends ArrayAdapter<AgentLocationBo> {
	public WarningTrasactionListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public WarningTrasactionListAdapter(Context context, int resource,
			List<AgentLocationBo> items) {
		super(context, resource, items);

	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Recycled views are reused for every position, including 0; both branches below set the
		// row background, so a former header reused as a data row turns white, and the reverse
		// turns orange.
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.listview_warningtrasaction, null);
		}

		// If the item is null, the view is returned unchanged, with its earlier content.
		AgentLocationBo p = getItem(position);
		if (p != null) {
			TextView tvMsisdn = (TextView) v.findViewById(R.id.textView_msisdn);
		    TextView tvName = (TextView) v.findViewById(R.id.textview_name);
		    TextView tvAddress = (TextView) v.findViewById(R.id.textview_address);
		    TextView tvPercent = (TextView) v.findViewById(R.id.textview_numbertrasaction);
		    TextView tvCompare = (TextView) v.findViewById(R.id.textview_compare);
		    LinearLayout linearLayout =(LinearLayout) v.findViewById(R.id.linnelayout);
		    View vMisidn = (View) v.findViewById(R.id.vlMisidn);
		    View vName = (View) v.findViewById(R.id.vName);
		    View vAddress = (View) v.findViewById(R.id.vAddress);
		    View vPercent = (View) v.findViewById(R.id.vNumber);
		    
		    if(position == 0){
		    	// The header also centres the whole row, unlike data rows.
		    	linearLayout.setBackgroundResource(R.color.light_orange);
		    	linearLayout.setGravity(Gravity.CENTER);
				if (tvMsisdn != null) {
					tvMsisdn.setText(getContext().getString(R.string.msisdn_));
					tvMsisdn.setTextColor(Color.WHITE);
					tvMsisdn.setGravity(Gravity.CENTER);
				}
				if (tvName != null) {
					tvName.setText(getContext().getString(R.string.name_));
					tvName.setTextColor(Color.WHITE);
					tvName.setGravity(Gravity.CENTER);
				}
				if (tvAddress != null) {
					tvAddress.setText(getContext().getString(R.string.address));
					tvAddress.setTextColor(Color.WHITE);
					tvAddress.setGravity(Gravity.CENTER);
				}
					
				if (tvPercent != null) {
					tvPercent.setText(getContext().getString(R.string.num_trasaction));
					tvPercent.setTextColor(Color.WHITE);
					tvPercent.setGravity(Gravity.CENTER);
				}

				if (tvCompare != null) {
					// This column holds the percentage, while the numbered column before it holds
					// the transaction count.
					tvCompare.setText("%");
					tvCompare.setTextColor(Color.WHITE);
					tvCompare.setGravity(Gravity.CENTER);
				}
				 
			 }else{
				 linearLayout.setBackgroundResource(R.color.white);
				 if(tvMsisdn != null){
					 tvMsisdn.setText(String.valueOf(p.getMsisdn()));
					 // Color.parseColor throws IllegalArgumentException unless the resource text
					 // is a colour string such as #RRGGBB.
					 tvMsisdn.setTextColor(Color.parseColor(getContext().getString(R.color.text)));
					 tvMsisdn.setGravity(Gravity.LEFT);
					 vMisidn.setBackgroundResource(R.color.counter_text_color);
				 }
				 if(tvName != null){
					 tvName.setText(p.getName());
					 tvName.setTextColor(Color.parseColor(getContext().getString(R.color.text)));
					 tvName.setGravity(Gravity.LEFT);
					 vName.setBackgroundResource(R.color.counter_text_color);
				 }
				 if(tvAddress != null){
					 tvAddress.setText(p.getAddress());
					 tvAddress.setTextColor(Color.parseColor(getContext().getString(R.color.text)));
					 tvAddress.setGravity(Gravity.LEFT);
					 vAddress.setBackgroundResource(R.color.counter_text_color);
				 }
				
				 if(tvPercent != null){
					 // Despite the field's name, this column shows the monthly transaction count,
					 // matching its num_trasaction header.
					 tvPercent.setText(String.valueOf(p.getNumTransMonth()));
					 tvPercent.setTextColor(Color.parseColor(getContext().getString(R.color.text)));
					 tvPercent.setGravity(Gravity.CENTER);
					 vPercent.setBackgroundResource(R.color.counter_text_color);
				 }
				 if(tvCompare != null){
					 // The pattern keeps at most two decimals and drops trailing zeros; with the
					 // default half-even rounding, 33.125 gives "33.12", 12.5 gives "12.5" and
					 // 40.0 gives "40".
					 DecimalFormat decim = new DecimalFormat("##.##");
					 String compare =decim.format(p.getPercentNumTransMonth());
					 tvCompare.setText(compare);
					 tvCompare.setTextColor(Color.parseColor(getContext().getString(R.color.text)));
					 // Unlike the other data columns, the percentage column gets no divider
					 // background.
					 tvCompare.setGravity(Gravity.LEFT);
				 }
			 }
		}
		return v;
	}
}
