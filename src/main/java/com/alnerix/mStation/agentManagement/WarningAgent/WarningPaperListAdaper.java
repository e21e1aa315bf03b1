/*
 * Binds AgentLocationBo items to rows of listview_warningpaper, showing MSISDN, name and agent
 * code. Position 0 is always drawn as a column header from string resources, so the item stored
 * there contributes no text, and every later position shows its own item's fields in text-coloured
 * type on a white row.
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

import java.util.List;

public class WarningPaperListAdaper extends ArrayAdapter<AgentLocationBo> {

	/**
	 * This constructor starts the adapter with no items.
	 */
	public WarningPaperListAdaper(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public WarningPaperListAdaper(Context context, int resource,
			List<AgentLocationBo> items) {
		super(context, resource, items);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Position 0 always gets a freshly inflated view, because the header branch never resets
		// the row background, so a recycled data row would keep its white background.
		if (v == null || position == 0) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.listview_warningpaper, null);
		}

		// If the item is null, the view is returned unchanged, with whatever content it held
		// before.
		AgentLocationBo p = getItem(position);
		if (p != null) {
			TextView tvMsisdn = (TextView) v.findViewById(R.id.textView_msisdn);
		    TextView tvName = (TextView) v.findViewById(R.id.textview_name);
		    TextView tvAgentCode = (TextView) v.findViewById(R.id.textview_code);
		    View vMisidn = (View) v.findViewById(R.id.viewMisidn);
		    View vName = (View) v.findViewById(R.id.viewName);
		    LinearLayout linearLayout =(LinearLayout) v.findViewById(R.id.linnelayout);
		    
			 if(position == 0){
				 
					if (tvMsisdn != null) {
						tvMsisdn.setText(getContext().getString(R.string.msisdn_));
						// Color.parseColor throws IllegalArgumentException unless the resource
						// text is a colour string such as #RRGGBB.
						tvMsisdn.setTextColor(Color.parseColor(getContext().getString(R.color.white)));
						tvMsisdn.setGravity(Gravity.CENTER);
					}
					if (tvName != null) {
						tvName.setText(getContext().getString(R.string.name_));
						tvName.setTextColor(Color.WHITE);
						tvName.setGravity(Gravity.CENTER);
						tvName.setTextColor(Color.parseColor(getContext().getString(R.color.white)));
					}
					if (tvAgentCode != null) {
						tvAgentCode.setText(getContext().getString(R.string.code));
						tvAgentCode.setTextColor(Color.WHITE);
						tvAgentCode.setGravity(Gravity.CENTER);
						tvAgentCode.setTextColor(Color.parseColor(getContext().getString(R.color.white)));
					}
						
				 
			 }else{
				 // The background is set on every data row, so a recycled view always ends up
				 // white.
				 linearLayout.setBackgroundResource(R.color.white);
				
				 if(tvMsisdn != null){
					 tvMsisdn.setText(String.valueOf(p.getMsisdn()));
					 tvMsisdn.setTextColor(Color.parseColor(getContext().getString(R.color.text)));
					 tvMsisdn.setGravity(Gravity.LEFT);
					 // Only the MSISDN and name columns get a divider background; the agent code
					 // column has none.
					 vMisidn.setBackgroundResource(R.color.counter_text_color);
				 }
				 if(tvName != null){
					 tvName.setText(p.getName());
					 tvName.setGravity(Gravity.LEFT);
					 tvName.setTextColor(Color.parseColor(getContext().getString(R.color.text)));
					 vName.setBackgroundResource(R.color.counter_text_color);
				 }
				 if(tvAgentCode != null){
					 tvAgentCode.setText(p.getAgentCode());
					 tvAgentCode.setGravity(Gravity.LEFT);
					 tvAgentCode.setTextColor(Color.parseColor(getContext().getString(R.color.text)));
					
				 }
			 }
		}
		return v;
	}
}
