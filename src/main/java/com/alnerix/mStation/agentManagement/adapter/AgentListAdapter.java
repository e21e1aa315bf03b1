/*
 * Fills a plain ArrayAdapter list with one text row per AgentLocationBo, reusing recycled row
 * views and showing the agent's name followed by its MSISDN when one is present.
 */
package com.alnerix.mStation.agentManagement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.agentManagement.AgentLocationBo;

import java.util.List;

public class AgentListAdapter extends ArrayAdapter<AgentLocationBo> {

    public AgentListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public AgentListAdapter(Context context, int resource, List<AgentLocationBo> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a null convertView inflates a new
        // agent_search_list_adapter layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.agent_search_list_adapter, null);
        }
        AgentLocationBo agentLocationBo = getItem(position);
        if (agentLocationBo != null) {
            TextView textView = (TextView) convertView.findViewById(R.id.textView);
            if (textView != null) {
                // With no MSISDN the separator is left out, so a row reads "AgentName | 555" with
                // a number and just "AgentName" without one.
                String msisdn = "";
                if (agentLocationBo.getMsisdn() != null) {
                    msisdn = " | " + agentLocationBo.getMsisdn();
                }
                textView.setText(agentLocationBo.getName() + msisdn);
            }
        }
        return convertView;
    }
}
