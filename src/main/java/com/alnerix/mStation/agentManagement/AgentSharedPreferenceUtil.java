/*
 * Wraps one private SharedPreferences file that keeps agent data for offline use. Each province's
 * agents are stored under the province code as a JSON array of XML strings.
 * saveListAgentByProvince builds that array and getListAgentByProvince reads it back.
 * updateAgentLocation reads one province, changes it and rewrites it in full.
 */
package com.alnerix.mStation.agentManagement;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alnerix.mStation.wsrequest.RequestGatewayWS;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The agent data kept on the phone for searching offline: the sync keys (KEY_LAST_SYNC_STATUS,
 * KEY_LAST_SYNC_DAY, KEY_CHANGE_ON_ACCOUNT) and, under each province code, that province's agents
 * (a JSON array holding each agent as XML).
 */
public class AgentSharedPreferenceUtil {

    /**
     * Sync keys and province entries share this file, so clear removes both and getAll returns
     * both mixed together.
     */
    private static final String PREFERENCES_NAME = "AGENT_SHARED_PREFERENCES";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void clear(Context context) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following read already sees the change.
        getPreferences(context).edit().clear().apply();
    }

    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    public static void setStringPreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /** The value kept under key, "" when none. */
    public static String getStringPreference(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static Map<String, ?> getAll(Context context) {
        return getPreferences(context).getAll();
    }

    /** The agents kept for the province, an empty list when none. */
    public static List<AgentLocationBo> getListAgentByProvince(Context context, String province) {
        List<AgentLocationBo> listAgent = new ArrayList<AgentLocationBo>();
        String data = getStringPreference(context, province);
        // A province never saved and one whose key was removed both give an empty list.
        if (data.equals("")) {
            return listAgent;
        }
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                // Entries that parse to null are skipped; if the JSON or a read throws, the agents
                // read so far are returned and the rest are dropped.
                Object agent = RequestGatewayWS.parseXMLToObject(array.getString(i), AgentLocationBo.class);
                if (agent != null) {
                    listAgent.add((AgentLocationBo) agent);
                }
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return listAgent;
    }

    /**
     * Replaces the whole entry for the province; an empty list is stored as "[]".
     */
    public static void saveListAgentByProvince(Context context, String province, List<AgentLocationBo> listAgent) {
        JSONArray array = new JSONArray();
        for (AgentLocationBo agent : listAgent) {
            array.put(RequestGatewayWS.parseObjectToXML(agent));
        }
        setStringPreference(context, province, array.toString());
    }

    /** Moves the kept agent agentId of the province to x (latitude), y (longitude). */
    public static void updateAgentLocation(Context context, String province, String agentId, String x, String y) {
        // With no match every agent stays as it was but the entry is still rewritten; if several
        // agents share the id, all of them move.
        List<AgentLocationBo> listAgent = getListAgentByProvince(context, province);
        for (AgentLocationBo agent : listAgent) {
            if (String.valueOf(agent.getId()).equals(agentId)) {
                agent.setX(x);
                agent.setY(y);
            }
        }
        saveListAgentByProvince(context, province, listAgent);
    }
}
