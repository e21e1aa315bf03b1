package com.alnerix.mStation.agentManagement;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.slidingmenu.model.NavDrawerItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import gateway.GatewayStub;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The agent jobs, from Login (hq001 holds DHKD_AGENT_MNGT) through the agent map and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AgentManagementTest {

    // agent 1 (AG-PNP-001) stands here; agent 2 is ~0.5 km away, agent 3 ~2.6 km
    private static final double LAT = 11.5461, LNG = 104.9172;

    private GatewayStub gateway;

    @Before
    public void setUp() {
        gateway = startGateway();
        deviceReady(LAT, LNG);
    }

    /** Job 1: the map shows the agents within 1 km of me; the 3 km setting brings in the farther one. */
    @Test
    public void agentMapShowsAgentsAroundMeAndTheRadiusSettingWidensIt() {
        MainActivity main = signIn("hq001");
        final AgentManagement map = openAgentMap(main);
        try { waitFor(() -> agentCodes(map).size() == 2); } catch (AssertionError e) {
            System.out.println("DEBUG radius=" + field(map, "radius") + " codes=" + agentCodes(map) + " markers=" + ((List) field(googleMap(map), "markers")).size() + " loc=" + field(map, "mLastLocation"));
            throw e; }
        assertEquals("[AG-PNP-001, AG-PNP-002]", agentCodes(map).toString());

        shadowOf(main).clickMenuItem(R.id.settings);
        Dialog radius = dialogWith(R.id.radio_3km);
        click(radius.getWindow().getDecorView(), R.id.radio_3km);
        click(radius.getWindow().getDecorView(), R.id.btn_set);
        waitFor(() -> agentCodes(map).size() == 3);
        assertEquals("[AG-PNP-001, AG-PNP-002, AG-PNP-003]", agentCodes(map).toString());
    }

    // ---------------------------------------------------------------- helpers

    private AgentManagement openAgentMap(final MainActivity main) {
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        String title = main.getString(R.string.agent_management_title);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof NavDrawerItem && ((NavDrawerItem) item).getTitle().equals(title)) {
                drawer.performItemClick(drawer, i, i);
            }
        }
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof AgentManagement);
        return (AgentManagement) main.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static GoogleMap googleMap(AgentManagement map) {
        return ((MapView) map.getView().findViewById(R.id.map)).getMap();
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> agentMarkers(AgentManagement map) {
        List<Marker> agents = new ArrayList<>();
        for (Marker m : (List<Marker>) field(googleMap(map), "markers")) {
            if (m.getTitle() != null) {
                agents.add(m);
            }
        }
        return agents;
    }

    private static List<String> agentCodes(AgentManagement map) {
        List<String> codes = new ArrayList<>();
        for (Marker m : agentMarkers(map)) {
            codes.add(m.getTitle().split(";")[0]);
        }
        return codes;
    }

    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
