/*
 * Covers the team member screens reached from task management: the member map, the member list
 * with its active and inactive filter, a member's detail with target counts and visits, and
 * assigning a task. setUp also pushes a network location fix, since the member map places the user
 * by it. openMembers signs in afresh and waits for three titled markers. openList switches to the
 * list tab, and openDetailOfLimBopha opens the third row from there. Markers are read from the
 * map's field, and the user's own untitled marker is left out.
 */
package com.alnerix.mStation.subActivities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.activities.TaskManagementFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import gateway.GatewayStub;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The team member jobs of hq001 (DHKD_TARGET_MNGT), from Login through the drawer's task management.
 * Its team (staffOwnerCode, data/core.txt and target.txt): Chan Vanna, Keo Sophea and, under Chan
 * Vanna, Lim Bopha, all active; Pich Rotha, not active.
 */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    /**
     * Used both by deviceReady and by the network fix below, so both sources report one position.
     */
    private static final double LAT = 11.5564, LNG = 104.9282;

    /**
     * Kept to count stored tasks and to expire the signed-in user's token.
     */
    private GatewayStub gateway;

    @Before
    public void setUp() {
        gateway = startGateway();
        deviceReady(LAT, LNG);
        // MemberMaps places the user by the network's fix
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The fix is built for the network provider, stamped with the current time and pushed
        // through the LocationManager shadow.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** Map: a marker per active member; its info window opens the member's detail. */
    @Test
    public void memberMapShowsTheActiveTeamAndOpensAMember() {
        MemberManagement members = openMembers();
        GoogleMap map = ((MapView) members.findViewById(R.id.map)).getMap();
        List<String> names = new ArrayList<>();
        for (Marker m : memberMarkers(map)) {
            // Titles hold fields separated by ";", and the name is the first of them.
            names.add(m.getTitle().split(";")[0]);
        }
        assertEquals("[Chan Vanna, Keo Sophea, Lim Bopha]", names.toString());

        // Index 2 is the third member marker; its info window is clicked through the map's
        // listener, read through field.
        Marker limBopha = memberMarkers(map).get(2);
        assertTrue(limBopha.getSnippet(), limBopha.getSnippet().contains("Staff code: SRP011"));
        ((GoogleMap.OnInfoWindowClickListener) field(map, "onInfoWindowClickListener")).onInfoWindowClick(limBopha);
        Intent detail = nextStarted();
        assertEquals(MemberDetail.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the staff id as a string extra.
        assertEquals("3012", detail.getStringExtra("staffId"));
    }

    /** List: the active members, then the inactive ones; a row opens the member's detail. */
    @Test
    public void memberListShowsActiveThenInactiveMembers() {
        MemberManagement members = openMembers();
        final ListView list = openList(members);
        // The list shows names in upper case, active members only.
        assertEquals("[CHAN VANNA, KEO SOPHEA, LIM BOPHA]", names(list).toString());

        click(members.getWindow().getDecorView(), R.id.radio_deactive);
        // Choosing the inactive radio alone does not reload, so row 0 still opens the first active
        // member, SRP100.
        list.performItemClick(list.getChildAt(0), 0, 0); // not searched yet: the active list is still shown
        assertEquals("SRP100", nextStarted().getStringExtra("staffCode"));
        click(members.getWindow().getDecorView(), R.id.btn_search);
        // After the search, the list holds only the inactive member.
        waitFor(() -> names(list).toString().equals("[PICH ROTHA]"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = nextStarted();
        assertEquals("BTB021", detail.getStringExtra("staffCode"));
    }

    /** Detail: Lim Bopha's targets by state, the target table, her visits and their map. */
    @Test
    public void memberDetailCountsTargetsAndShowsVisitsOnAMap() {
        MemberDetail detail = openDetailOfLimBopha();
        // Total, new, progressing and completed: 5 = 2 + 1 + 2.
        assertEquals("5 2 1 2", counts(detail));
        assertEquals("1", text(detail, R.id.textView_actionNo));

        click(detail.getWindow().getDecorView(), R.id.textView_view_target_detail);
        Dialog targets = dialogWith(R.id.listView_taskList);
        ListView rows = targets.findViewById(R.id.listView_taskList);
        assertEquals(5, rows.getAdapter().getCount());
        // The third of the five target rows; product and percentage are joined with a space for
        // one comparison.
        View handset = rows.getAdapter().getView(2, null, rows);
        assertEquals("Handset Smart 4G 40.0 %", text(handset, R.id.textView_product) + " " + text(handset, R.id.textView_percentage));
        // linear_done closes the target dialog before the visits dialog is opened.
        click(targets.getWindow().getDecorView(), R.id.linear_done);

        click(detail.getWindow().getDecorView(), R.id.textView_view_action_detail);
        Dialog visits = dialogWith(R.id.textView_viewOnMaps);
        click(visits.getWindow().getDecorView(), R.id.textView_viewOnMaps);
        ActionListMaps maps = start(ActionListMaps.class, nextStarted());
        List<Marker> markers = markers(((MapView) maps.findViewById(R.id.map)).getMap());
        // The last marker on the visits map is checked; the latitude is compared within 1e-6.
        Marker visit = markers.get(markers.size() - 1);
        assertEquals("Angkor Mobile", visit.getTitle());
        assertEquals(13.3620, visit.getPosition().latitude, 1e-6);
    }

    /** Add task: a new target for Lim Bopha shows in her detail. */
    @Test
    public void addTaskGivesTheMemberANewTarget() {
        MemberDetail detail = openDetailOfLimBopha();
        click(detail.getWindow().getDecorView(), R.id.textView_add_task);
        AssignTask assign = start(AssignTask.class, nextStarted());
        assertEquals("LIM BOPHA", text(assign, R.id.textView_member_selected));
        type(assign.getWindow().getDecorView(), R.id.editText_model, "SIM 4G Starter");
        type(assign.getWindow().getDecorView(), R.id.editText_target, "30");
        pickDate(assign, R.id.textView_endDate, 7);
        click(assign.getWindow().getDecorView(), R.id.btn_assign);
        waitFor(assign::isFinishing);
        assertEquals(assign.getString(R.string.successfully), ShadowToast.getTextOfLatestToast());

        // After refresh the new target counts as new: total 5 → 6 and new 2 → 3, the others
        // unchanged.
        shadowOf(detail).clickMenuItem(R.id.refresh);
        waitFor(() -> counts(detail).equals("6 3 1 2"));
    }

    /** Assign task from the menu: no member picked, or no model, is refused before anything is sent. */
    @Test
    public void assignTaskRefusesAMissingMemberOrModel() {
        MainActivity main = signIn("hq001");
        TaskManagementFragment tasks = openTaskManagement(main);
        click(tasks.getView(), R.id.btn_assign_task);
        final AssignTask assign = start(AssignTask.class, nextStarted());
        final ListView staff = assign.findViewById(R.id.list_member);
        // Waits for the three active members to be listed before anything is clicked.
        waitFor(() -> staff.getAdapter() != null && staff.getAdapter().getCount() == 3);
        // The task count is taken before, so the end of the test can prove no task was stored.
        int tasksBefore = gateway.data().all("task").size();

        click(assign.getWindow().getDecorView(), R.id.btn_assign);
        assertEquals(assign.getString(R.string.error_select_staff), ShadowToast.getTextOfLatestToast());

        // A member and a target are given but no model, so the refusal comes from the model
        // field's error.
        staff.performItemClick(staff.getChildAt(0), 0, 0);
        type(assign.getWindow().getDecorView(), R.id.editText_target, "30");
        click(assign.getWindow().getDecorView(), R.id.btn_assign);
        assertEquals(assign.getString(R.string.model), ((EditText) assign.findViewById(R.id.editText_model)).getError().toString());
        assertEquals(tasksBefore, gateway.data().all("task").size());
    }

    /** A stale token sends the member screens to Login. */
    @Test
    public void expiredTokenLeadsToLogin() {
        MemberManagement members = openMembers();
        gateway.data().expireToken("hq001");
        // Switching to the list tab makes a call that the expired token sends to Login, closing
        // the member screen.
        click(members.getWindow().getDecorView(), R.id.linear_tab_lists);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(members.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static TaskManagementFragment openTaskManagement(final MainActivity main) {
        openDrawerItem(main, R.string.task_management_title);
        waitFor(() -> shownFragment(main) instanceof TaskManagementFragment);
        return (TaskManagementFragment) shownFragment(main);
    }

    /** Login, drawer "task management", "member management": the member map, once its members are on it. */
    private static MemberManagement openMembers() {
        TaskManagementFragment tasks = openTaskManagement(signIn("hq001"));
        click(tasks.getView(), R.id.btn_member_management);
        MemberManagement members = start(MemberManagement.class, nextStarted());
        final GoogleMap map = ((MapView) members.findViewById(R.id.map)).getMap();
        // Returns only once the three active members have markers.
        waitFor(() -> memberMarkers(map).size() == 3);
        return members;
    }

    private static ListView openList(MemberManagement members) {
        click(members.getWindow().getDecorView(), R.id.linear_tab_lists);
        // The list view exists only after the tab switch, so it is found first and then waited on
        // until it has rows.
        waitFor(() -> members.findViewById(R.id.listView) != null);
        final ListView list = members.findViewById(R.id.listView);
        waitFor(() -> names(list).size() > 0);
        return list;
    }

    private static MemberDetail openDetailOfLimBopha() {
        ListView list = openList(openMembers());
        // Position 2 is the third active member, whose detail the helper opens.
        list.performItemClick(list.getChildAt(2), 2, 2);
        final MemberDetail detail = start(MemberDetail.class, nextStarted());
        // The detail is ready once the action count is filled and the visits link is visible.
        waitFor(() -> !text(detail, R.id.textView_actionNo).isEmpty() && detail.findViewById(R.id.textView_view_action_detail).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Total, new, progressing, completed. */
    private static String counts(MemberDetail d) {
        return text(d, R.id.textView_total_target) + " " + text(d, R.id.textView_total_new_target) + " "
                + text(d, R.id.textView_total_progressing_target) + " " + text(d, R.id.textView_total_completed_target);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.textView_name));
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap map) {
        return (List<Marker>) field(map, "markers");
    }

    /** The members' markers (the user's own has no title). */
    private static List<Marker> memberMarkers(GoogleMap map) {
        List<Marker> members = new ArrayList<>();
        for (Marker m : markers(map)) {
            // The user's own marker has no title, so a null title excludes it.
            if (m.getTitle() != null) {
                members.add(m);
            }
        }
        return members;
    }
}
