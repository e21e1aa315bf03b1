/*
 * Adapts a list of agents to rows that show code, name and phone, filtered by a phone-number
 * keyword. It keeps the full list and a filtered list. Count, items and views come only from the
 * filtered list, which starts empty, so no rows appear until a filter runs with a non-empty
 * keyword. The filter scans the full list and matches the keyword against each agent's msisdn,
 * both as stored and in a local form where a leading 855 or +855 becomes 0.
 */
package com.alnerix.mStation.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.agentManagement.AgentLocationBo;

import java.util.ArrayList;
import java.util.List;

public class AgentSearchAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
	private List<AgentLocationBo> mOriginalData;
	private List<AgentLocationBo> mFilterData;
	private LayoutInflater inflater;
	private ValueFilter valueFilter;

	public AgentSearchAdapter(Context mContext, List<AgentLocationBo> mOriginalData) {
		this.mContext = mContext;
		if (mOriginalData != null)
			this.mOriginalData = mOriginalData;
		else
			this.mOriginalData = new ArrayList<>();
		// The filtered list starts empty, so getCount returns 0 until publishResults replaces it.
		this.mFilterData = new ArrayList<>();
	}

	public void setAgentData(List<AgentLocationBo> mOriginalData) {
		// Stores the reference without a null check, so callers must pass a list. Neither setter
		// re-runs the filter, so the visible rows stay the same until the filter is called again.
		this.mOriginalData = mOriginalData;
	}

	public void addAgentData(List<AgentLocationBo> data) {
		// The constructor stores the caller's list itself, so additions made here also appear in
		// the list the caller holds.
		this.mOriginalData.addAll(data);
	}

	@Override
	public int getCount() {
		return mFilterData.size();
	}

	@Override
	public Object getItem(int position) {
		return mFilterData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The inflater is fetched from the context on the first getView call and reused for every
		// later row.
		if (inflater == null)
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_item_agent_search, null);
			holder = new ViewHolder();
			holder.txtAgentCode = (TextView) convertView.findViewById(R.id.item_agent_search_txtAgentCode);
			holder.txtName = (TextView) convertView.findViewById(R.id.item_agent_search_txtName);
			holder.txtPhone = (TextView) convertView.findViewById(R.id.item_agent_search_txtPhone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AgentLocationBo agentLocationBo = mFilterData.get(position);
		String agentCode = agentLocationBo.getAgentCode();
		// A null field skips setText, so that TextView keeps whatever text it already shows.
		if (agentCode != null)
			holder.txtAgentCode.setText(agentCode);

		String name = agentLocationBo.getName();
		if (name != null)
			holder.txtName.setText(name);

		String msisdn = agentLocationBo.getMsisdn();
		if (msisdn != null)
			holder.txtPhone.setText(msisdn);

		return convertView;
	}

	@Override
	public Filter getFilter() {
		// One filter instance is created on first request and shared by all later callers.
		if (valueFilter == null) {
			valueFilter = new ValueFilter();
		}
		return valueFilter;
	}

	private class ValueFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence keyWord) {
			FilterResults results = new FilterResults();
			// A null or empty keyword gives an empty result, so clearing the search hides every
			// row instead of showing all agents.
			if (keyWord != null && keyWord.length() > 0) {
				ArrayList<AgentLocationBo> filterList = new ArrayList<>();
				for (int i = 0; i < mOriginalData.size(); i++) {
					AgentLocationBo agentLocationBo = mOriginalData.get(i);
					// Agents without an msisdn can never match.
					if (agentLocationBo.getMsisdn() != null) {
						String msisdn = agentLocationBo.getMsisdn();
						String cutNumberphone = cutPhoneNumber(msisdn);
						// For example, msisdn 85512345678 becomes 012345678. Keyword 0123 matches
						// the local form, and keyword 8551 misses it but matches the stored
						// number. The else-if adds each agent at most once.
						if (cutNumberphone.contains(keyWord)) {
							filterList.add(agentLocationBo);
						} else if (agentLocationBo.getMsisdn().contains(keyWord)) {
							filterList.add(agentLocationBo);
						}
					}
				}
				results.count = filterList.size();
				results.values = filterList;
			} else {
				results.count = 0;
				results.values = new ArrayList<>();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			Log.d("StationSearchAdapter", "results.count = " + results.count);
			// Filter calls publishResults on the UI thread, and this replaces the filtered list
			// before the redraw.
			mFilterData = (ArrayList<AgentLocationBo>) results.values;
			notifyDataSetChanged();
		}
	}

	private String cutPhoneNumber(String defaultPhoneNumber) {
		String cutNumber = defaultPhoneNumber;
		// Only numbers of 8 to 13 characters are converted; all others are returned unchanged. For
		// example, +85512345678 (12 characters) matches the four-character prefix and becomes
		// 012345678. One number cannot match both prefixes, because one starts with 8 and the
		// other with +.
		if (defaultPhoneNumber.length() >= 8 && defaultPhoneNumber.length() <= 13) {
			String first1 = defaultPhoneNumber.substring(0, 1);
			String first3 = defaultPhoneNumber.substring(0, 3);
			String first4 = defaultPhoneNumber.substring(0, 4);
			int len = defaultPhoneNumber.length();
			String startWith855 = "855";
			String andZero = "0";
			if (first3.equals(startWith855)) {
				cutNumber = andZero + defaultPhoneNumber.substring(3, len);
			}
			if (first4.equals("+" + startWith855)) {
				cutNumber = andZero + defaultPhoneNumber.substring(4, len);
			}
		}
		return cutNumber;
	}

	static class ViewHolder {
		private TextView txtAgentCode, txtName, txtPhone;
	}


}
