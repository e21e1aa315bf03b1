/*
 * Drives the agent-management screens end to end under Robolectric against a gateway stub, with
 * the device at a fixed position and each user signed in through the real login flow. Each test
 * opens the agent map from MainActivity's drawer, waits for the markers read from the map's
 * private marker list, and then follows the user's taps into search, sync, care, position update,
 * detail, information, warning and recruit screens. The tests check what each screen shows and
 * which rows the stub holds afterwards. Screens are launched by taking the next started intent and
 * starting that activity by hand, so each launching click is followed by taking its intent. The
 * private helpers at the end read map listeners and markers by reflection and force layout passes
 * so that list rows can be read without a real display.
 */
package com.alnerix.mStation.agentManagement;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.UpdateInformation.UpdateInformationActivity;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.agentManagement.WarningAgent.AgentWarningPaper;
import com.alnerix.mStation.agentManagement.WarningAgent.AgentWarningTransaction;
import com.alnerix.mStation.agentManagement.synchrony.AgentDataPrepareSync;
import com.alnerix.mStation.agentManagement.synchrony.SynchronizationAgentData;
import com.alnerix.mStation.requestLocation.RequestLocation;
import com.alnerix.mStation.requestLocation.ViewMap;
import com.alnerix.mStation.subActivities.UploadImage;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import gateway.GatewayStub;
import gateway.Row;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent jobs, from Login (hq001 holds DHKD_AGENT_MNGT) through the agent map and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AgentManagementTest {

    // ~22 m from agent 1 (AG-PNP-001); agent 2 is ~0.5 km away, agent 3 ~2.6 km
    private static final double LAT = 11.5463, LNG = 104.9172;

    /**
     * The stub the app talks to in the current test. Tests change its rows (roles, tokens, agents)
     * before acting and look up the rows it saved afterwards.
     */
    private GatewayStub gateway;

    /**
     * Runs before each test, so every test gets a new stub and the device placed at LAT, LNG. The
     * 200 m care limit and the 50 m update limit the later tests rely on are measured from this
     * point.
     */
    @Before
    public void setUp() {
        gateway = startGateway();
        deviceReady(LAT, LNG);
    }

    // ---------------------------------------------------------------- the map around me

    /** The map shows the agents within 1 km of me; the 3 km setting brings in the farther one. */
    @Test
    public void agentMapShowsAgentsAroundMeAndTheRadiusSettingWidensIt() {
        MainActivity main = signIn("hq001");
        AgentManagement map = openAgentMap(main);
        // Markers arrive asynchronously after the map opens, so the count is awaited before the
        // order is asserted. With the default radius only agents 1 and 2 are drawn.
        waitFor(() -> agentCodes(map).size() == 2);
        assertEquals("[AG-PNP-001, AG-PNP-002]", agentCodes(map).toString());

        // The radius dialog opens from MainActivity's options menu and is found by the radio it
        // contains. The radio must be checked before btn_set applies it.
        shadowOf(main).clickMenuItem(R.id.settings);
        Dialog radius = dialogWith(R.id.radio_3km);
        click(radius.getWindow().getDecorView(), R.id.radio_3km);
        click(radius.getWindow().getDecorView(), R.id.btn_set);
        // The map reloads after the setting changes; a third marker appearing is how the test
        // knows the wider search has arrived.
        waitFor(() -> agentCodes(map).size() == 3);
        assertEquals("[AG-PNP-001, AG-PNP-002, AG-PNP-003]", agentCodes(map).toString());
    }

    @Test
    public void tappingTheMapSearchesAroundTheTappedPoint() {
        AgentManagement map = openAgentMap(signIn("hq001"));
        waitFor(() -> agentCodes(map).size() == 2);

        // There is no real map touch here, so the click listener the fragment registered is read
        // from the map's private field and called with a coordinate, as a tap would call it.
        GoogleMap.OnMapClickListener tap = (GoogleMap.OnMapClickListener) field(googleMap(map), "onMapClickListener");
        tap.onMapClick(new LatLng(13.3600, 103.8600)); // Siem Reap
        // The wait is on a code from the tapped area rather than on the count, because the count
        // is two both before and after the move.
        waitFor(() -> agentCodes(map).contains("AG-SRP-001"));
        assertEquals("[AG-SRP-001, AG-SRP-002]", agentCodes(map).toString());
    }

    /** Showroom staff (shopType 3, PNP01) see only their showroom's agents on the map, their province's in the warnings. */
    @Test
    public void showroomStaffSeeOnlyTheirShowroomsAgents() {
        // The agent role is added to this showroom user before sign-in so that the session carries
        // it.
        gateway.data().staffByUsername("pnp011").set("roles", "DHKD_SALE_POINT_MNGT,DHKD_AGENT_MNGT");
        MainActivity main = signIn("pnp011");
        AgentManagement map = openAgentMap(main);
        waitFor(() -> agentCodes(map).size() == 2);
        shadowOf(main).clickMenuItem(R.id.settings);
        Dialog radius = dialogWith(R.id.radio_5km);
        click(radius.getWindow().getDecorView(), R.id.radio_5km);
        click(radius.getWindow().getDecorView(), R.id.btn_set);
        // The marker count is two both before and after the 5 km search, so a count wait cannot
        // tell when the reload has ended. callsDone stands in, and the assert then shows that the
        // wider radius still leaves out the other showroom's agent.
        callsDone();
        assertEquals("[AG-PNP-001, AG-PNP-002]", agentCodes(map).toString()); // AG-PNP-003 is in PNP02

        // The warning list is filtered by province rather than by showroom, so it can hold agents
        // that are not among the map's markers.
        AgentWarningPaper paper = openWarning(map, R.id.linear_warning_paper, AgentWarningPaper.class);
        assertEquals("[85512810002, 85512810004]", column(paper, R.id.listWarning, R.id.textView_msisdn).toString());
    }

    /** Showroom staff's search lists their showroom's agents by location; a filter with none leaves none to pick. */
    @Test
    public void showroomStaffSearchFiltersTheirAgentsByLocation() {
        freshProcess(); // Home loads the provinces into this test's database again
        gateway.data().staffByUsername("pnp011").set("roles", "DHKD_SALE_POINT_MNGT,DHKD_AGENT_MNGT");
        // The map is opened only after homeReady returns the main screen, so the provinces the
        // home screen loads are in the database before the search reads them.
        click(openAgentMap(homeReady(signIn("pnp011"))).getView(), R.id.linear_search);
        AgentSearch search = start(AgentSearch.class, nextStarted());
        waitFor(() -> rowTexts(search, R.id.list_sale_point).size() == 2);
        click(search.getWindow().getDecorView(), R.id.btn_show_province); // their branch can't be changed
        // After the tap, the province label still shows the user's own branch.
        assertEquals("Phnom Penh", text(search.getWindow().getDecorView(), R.id.textView_search_province));
        click(search.getWindow().getDecorView(), R.id.radio_no_location_agent);
        // The no-location filter narrows the list from two agents to one.
        waitFor(() -> rowTexts(search, R.id.list_sale_point).size() == 1);
        assertTrue(rowTexts(search, R.id.list_sale_point).get(0).contains("Toul Tom Poung Money"));

        // With the agent deleted from the stub, the no-location filter should come back empty.
        // Switching to the other filter first and waiting for its two rows forces a fresh query,
        // so the empty result below comes from the stub and not from an earlier list.
        gateway.data().remove(gateway.data().find("agent", "agentCode", "AG-PNP-004"));
        click(search.getWindow().getDecorView(), R.id.radio_have_location_agent);
        waitFor(() -> rowTexts(search, R.id.list_sale_point).size() == 2);
        click(search.getWindow().getDecorView(), R.id.radio_no_location_agent);
        // An empty result gives nothing to wait for, so callsDone replaces the wait before zero
        // rows are asserted.
        callsDone();
        assertEquals(0, rowTexts(search, R.id.list_sale_point).size());
    }

    @Test
    public void anExpiredTokenSendsTheMapBackToLogin() {
        MainActivity main = signIn("hq001");
        // The token expires after login has already succeeded, so the map's first call is the one
        // that meets it, and the next launched screen must be Login.
        gateway.data().expireToken("hq001");
        openAgentMap(main);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- find one agent

    /** Branch -> showroom -> agent (getAgentByStationCode): the map then shows that agent alone. */
    @Test
    public void findingAnAgentByBranchAndShowroomShowsItAloneOnTheMap() {
        // Agents are synced before the search opens. The test that skips this step meets a sync
        // prompt instead of the province lists.
        MainActivity main = syncAgents(signIn("hq001"));
        AgentManagement map = openAgentMap(main);
        waitFor(() -> agentCodes(map).size() == 2);
        AgentSearch search = openSearch(map);

        pick(search, R.id.list_province, "Phnom Penh");
        waitFor(() -> rowTexts(search, R.id.list_province_code).contains("Chamkar Mon"));
        pick(search, R.id.list_province_code, "Chamkar Mon");
        // Picking a showroom loads its agents; both rows are awaited before one is picked by name.
        waitFor(() -> rowTexts(search, R.id.list_sale_point).size() == 2);
        pick(search, R.id.list_sale_point, "Rith Phone Transfer");
        click(search.getWindow().getDecorView(), R.id.btn_search);
        // A successful search finishes the search screen, but the map only changes after
        // MainActivity comes back.
        assertTrue(search.isFinishing());

        // returnTo replays the pause and resume that coming back would bring. After it, the map
        // shows only the chosen agent, and the search box shows that agent's name and number.
        returnTo(main);
        assertEquals("[AG-PNP-002]", agentCodes(map).toString());
        assertEquals("Rith Phone Transfer | 85512810002", text(map.getView(), R.id.textView_search));
    }

    /** The phone search looks in the synced lists: a number typed as 0xx finds its agent, an unknown one is refused. */
    @Test
    public void findingAnAgentByPhoneUsesTheSyncedListsAndRefusesAnUnknownNumber() {
        MainActivity main = syncAgents(signIn("hq001"));
        AgentManagement map = openAgentMap(main);
        waitFor(() -> agentCodes(map).size() == 2);

        AgentSearch search = openSearch(map);
        // A number in local 0xx form that matches no synced agent is refused with a message, and
        // the search screen stays open.
        type(search.getWindow().getDecorView(), R.id.edtSearch, "012999999");
        click(search.getWindow().getDecorView(), R.id.btn_search);
        assertEquals("Search no match found!", message());
        assertFalse(search.isFinishing());

        // The local form matches a synced agent stored with the 855 prefix: 012820001 drops its
        // leading 0 and becomes 85512820001, as the search label shows.
        type(search.getWindow().getDecorView(), R.id.edtSearch, "012820001");
        click(search.getWindow().getDecorView(), R.id.btn_search);
        assertTrue(search.isFinishing());
        returnTo(main);
        assertEquals("[AG-SRP-001]", agentCodes(map).toString());
        assertEquals("Angkor Money Transfer | 85512820001", text(map.getView(), R.id.textView_search));
    }

    // ---------------------------------------------------------------- offline agent sync

    /** First search: the prompt's "sync" re-logs in silently and keeps every province's agents. */
    @Test
    public void syncFromTheFirstSearchPromptKeepsEachProvincesAgents() {
        AgentManagement map = openAgentMap(signIn("hq001"));
        waitFor(() -> agentCodes(map).size() == 2);
        // No sync has run, so opening the search shows a prompt, and its btn_exit button is the
        // one that leads to the sync.
        click(map.getView(), R.id.linear_search);
        start(AgentSearch.class, nextStarted());
        Dialog prompt = dialogWith(R.id.btn_exit);
        click(prompt.getWindow().getDecorView(), R.id.btn_exit);
        // The prepare screen is started but not driven. The next launched intent is already the
        // sync screen, so no password is typed on this path.
        start(AgentDataPrepareSync.class, nextStarted());

        SynchronizationAgentData sync = start(SynchronizationAgentData.class, nextStarted());
        waitForSyncDone(sync);
        List<String> rows = recyclerRows(sync, R.id.listView_sync_sale_point);
        // The rows are passed as the assert message so that a wrong count prints them.
        assertEquals(rows.toString(), 4, rows.size());
        // The first row is Phnom Penh with a total of four, the same four agents the PNP list
        // holds after a sync from settings.
        assertTrue(rows.get(0), rows.get(0).contains("Phnom Penh") && rows.get(0).contains(sync.getString(R.string.total) + " 4"));
        // Synced agents are kept in shared preferences per province code. SRP holding two agents
        // shows that provinces after the first are kept as well.
        assertEquals(2, AgentSharedPreferenceUtil.getListAgentByProvince(sync, "SRP").size());
        assertEquals("sync_success", AgentSharedPreferenceUtil.getStringPreference(sync, "KEY_LAST_SYNC_STATUS"));
    }

    /** From Settings the password is asked: empty is refused, a wrong one is told, the right one syncs. */
    @Test
    public void syncFromSettingsAsksForThePassword() {
        MainActivity main = signIn("hq001");
        AgentDataPrepareSync prepare = openSettingsSync(main);
        View root = prepare.getWindow().getDecorView();
        // With no password typed, the notify label becomes visible.
        click(root, R.id.btn_sync);
        assertEquals(View.VISIBLE, root.findViewById(R.id.textView_password_notify).getVisibility());

        type(root, R.id.editText_password, "wrong");
        click(root, R.id.btn_sync);
        // A wrong password is refused, and the refusal text is read from the message dialog.
        assertEquals(prepare.getString(R.string.invalid_user_password), message());

        type(root, R.id.editText_password, "hq001pass");
        click(root, R.id.btn_sync);
        // The right password launches the sync screen, and waitForSyncDone then holds until all
        // four provinces are listed.
        SynchronizationAgentData sync = start(SynchronizationAgentData.class, nextStarted());
        waitForSyncDone(sync);
        assertEquals(4, AgentSharedPreferenceUtil.getListAgentByProvince(sync, "PNP").size());
    }

    // ---------------------------------------------------------------- agent care

    @Test
    public void agentCareWithADescriptionIsSaved() {
        AgentManagement map = openAgentMap(signIn("hq001"));
        // Agent 1 is about 22 m away, inside the 200 m care limit the next test checks.
        Dialog choice = tapAgent(map, "AG-PNP-001");
        click(choice.getWindow().getDecorView(), R.id.textView_salePointCare);
        SaleCareAgent care = start(SaleCareAgent.class, nextStarted());
        View root = care.getWindow().getDecorView();
        // The seven action types load asynchronously; pick would fail on rows that have not
        // arrived yet.
        waitFor(() -> rowTexts(care, R.id.list_action_type).size() == 7);

        click(root, R.id.textView_search_action_type);
        pick(care, R.id.list_action_type, "Train agent staff");
        shadowOf(care).clickMenuItem(R.id.done);
        // Saving with an action picked but no description shows a toast rather than a dialog, so
        // ShadowToast is read here.
        assertEquals(care.getString(R.string.error_input_description), ShadowToast.getTextOfLatestToast());

        type(root, R.id.edt_description, "Showed the cash-in & cash-out steps");
        shadowOf(care).clickMenuItem(R.id.done);
        assertEquals(care.getString(R.string.sale_care_success), message());
        // The saved care row is found by its description text. Its salePointId is the tapped
        // agent's id, and its taskType is the code stored for the picked action.
        Row saved = gateway.data().find("saleCare", "content", "Showed the cash-in & cash-out steps");
        assertNotNull(saved);
        assertEquals("1", saved.get("salePointId"));
        assertEquals("19", saved.get("taskType"));
    }

    @Test
    public void agentCareIsRefusedFartherThan200Metres() {
        AgentManagement map = openAgentMap(signIn("hq001"));
        // Agent 2 is about 0.5 km away, past the 200 m limit, so the care item is refused with a
        // message and no screen is launched.
        Dialog choice = tapAgent(map, "AG-PNP-002");
        click(choice.getWindow().getDecorView(), R.id.textView_salePointCare);
        assertTrue(message().startsWith(map.getString(R.string.cannot_agent_care)));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** The paper form (action 6), from the detail screen's care button: more papers than the total is refused; delivered just now is saved. */
    @Test
    public void paperDeliveryFromTheDetailScreenIsSaved() {
        AgentManagement map = openAgentMap(signIn("hq001"));
        Dialog choice = tapAgent(map, "AG-PNP-001");
        click(choice.getWindow().getDecorView(), R.id.textView_viewDetail);
        AgentDetail detail = start(AgentDetail.class, nextStarted());
        // The detail screen's calls must finish before its care button is tapped.
        callsDone();
        click(detail.getWindow().getDecorView(), R.id.image_sale_care_agent_detail);
        SaleCareAgent care = start(SaleCareAgent.class, nextStarted());
        View root = care.getWindow().getDecorView();
        waitFor(() -> rowTexts(care, R.id.list_action_type).size() == 7);

        click(root, R.id.textView_search_action_type);
        pick(care, R.id.list_action_type, "Deliver papers");
        type(root, R.id.numberpaper, "12");
        type(root, R.id.totalpaper, "10");
        // Tapping the date field opens a date picker. Confirming it opens a time picker, and
        // confirming that one with its preset time fills the field.
        click(root, R.id.edittextDeliverydate);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // now
        // The field fills only after both pickers close. Saving earlier would meet the date check
        // instead of the paper count.
        waitFor(() -> !text(root, R.id.edittextDeliverydate).isEmpty());
        shadowOf(care).clickMenuItem(R.id.done);
        // Twelve delivered against a total of ten is refused by a toast that compares delivered
        // papers with the total.
        assertEquals(care.getString(R.string.EN_AGENT_CARE_PAPER_COMPARE_PAPER), ShadowToast.getTextOfLatestToast());

        // Only the delivered count changes: eight of ten passes, and the stub's agent row then
        // holds both values.
        type(root, R.id.numberpaper, "8");
        shadowOf(care).clickMenuItem(R.id.done);
        assertEquals(care.getString(R.string.sale_care_success), message());
        Row agent = gateway.data().find("agent", "id", "1");
        assertEquals("8", agent.get("papers"));
        assertEquals("10", agent.get("totalPapers"));
    }

    /** An agent's picture (the map's upload item) is labelled with that agent (id 1), not the user. */
    @Test
    public void anAgentsPictureUploadNamesTheAgent() {
        AgentManagement map = openAgentMap(signIn("hq001"));
        Dialog choice = tapAgent(map, "AG-PNP-001");
        click(choice.getWindow().getDecorView(), R.id.textView_uploadImage);
        assertEquals("1", text(openNext(UploadImage.class), R.id.textView_sale_point));
    }

    // ---------------------------------------------------------------- update an agent's position

    /** Near (<= 50 m) the agent moves to my position, in the synced list too, and the update is confirmed. */
    @Test
    public void updatingANearAgentsPositionMovesItOnTheMapAndInTheSyncedList() {
        // Syncing first puts agent 1 in the stored PNP list, so the test can check that the stored
        // list is updated too.
        MainActivity main = syncAgents(signIn("hq001"));
        AgentManagement map = openAgentMap(main);
        Dialog choice = tapAgent(map, "AG-PNP-001");
        click(choice.getWindow().getDecorView(), R.id.textView_updateLocation);
        Dialog confirm = dialogWith(R.id.btn_exit);
        // For a near agent, the confirm button reads the update-location text; in the far case
        // below it reads the request text.
        assertEquals(map.getString(R.string.update_location), text(confirm.getWindow().getDecorView(), R.id.btn_exit));
        click(confirm.getWindow().getDecorView(), R.id.btn_exit);

        // The redrawn marker has the same code as the old one, so the exact device LatLng is
        // awaited as well as the code.
        waitFor(() -> agentCodes(map).contains("AG-PNP-001")
                && marker(map, "AG-PNP-001").getPosition().equals(new LatLng(LAT, LNG)));
        // The stub stores the new latitude as text, so it is compared with String.valueOf(LAT).
        assertEquals(String.valueOf(LAT), gateway.data().find("agent", "id", "1").get("x"));
        // The first entry of the stored PNP list is agent 1, and its x now holds the device
        // latitude.
        AgentLocationBo kept = AgentSharedPreferenceUtil.getListAgentByProvince(app(), "PNP").get(0);
        assertEquals(1, kept.getId());
        assertEquals(String.valueOf(LAT), kept.getX());
        // The success text is searched for among all shown dialogs that are still on screen, not
        // only the latest one.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.tvDialogContent) != null
                && text(root(d), R.id.tvDialogContent).equals(map.getString(R.string.update_location_success))));
    }

    /** Far (> 50 m) a request is sent instead; a second one while it waits is refused. */
    @Test
    public void aFarAgentsPositionIsRequestedOnceWhileTheRequestWaits() {
        AgentManagement map = openAgentMap(signIn("hq001"));
        // Two rounds against agent 2, about 0.5 km away and past the 50 m limit: the first round
        // sends a request, and the second finds that request still pending.
        for (int i = 0; i < 2; i++) {
            Dialog choice = tapAgent(map, "AG-PNP-002");
            click(choice.getWindow().getDecorView(), R.id.textView_updateLocation);
            Dialog confirm = dialogWith(R.id.btn_exit);
            assertEquals(map.getString(R.string.request), text(confirm.getWindow().getDecorView(), R.id.btn_exit));
            click(confirm.getWindow().getDecorView(), R.id.btn_exit);
            String expected = map.getString(i == 0 ? R.string.request_update_success : R.string.err_request_pending);
            assertEquals(expected, message());
            // Dismissing the message lets the next round's dialogWith and message calls find that
            // round's new dialogs.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Only one request row exists for agent 2 after both rounds. It is typed AGENT and carries
        // the device latitude as its new x.
        List<Row> requests = gateway.data().where("locationRequest", "salePointId", "2");
        assertEquals(1, requests.size());
        assertEquals("AGENT", requests.get(0).get("type"));
        assertEquals(String.valueOf(LAT), requests.get(0).get("newX"));
    }

    // ---------------------------------------------------------------- agent detail

    @Test
    public void agentDetailShowsTodaysAndThisMonthsFiguresAndOpensDirections() {
        AgentManagement map = openAgentMap(signIn("hq001"));
        Dialog choice = tapAgent(map, "AG-PNP-001");
        click(choice.getWindow().getDecorView(), R.id.textView_viewDetail);
        AgentDetail detail = start(AgentDetail.class, nextStarted());
        View root = detail.getWindow().getDecorView();
        // The detail figures come from asynchronous calls, so callsDone lets them all land before
        // the labels are read.
        callsDone();

        assertEquals("12", text(root, R.id.tv_today_trans_usd));
        assertEquals("860.5", text(root, R.id.tv_today_trans_amount_usd));
        // The kh amount is grouped with commas, while the usd amount keeps its decimal part.
        assertEquals("2,450,000", text(root, R.id.tv_today_trans_amount_kh));
        assertEquals("240", text(root, R.id.tv_month_trans_usd));
        assertEquals("610", text(root, R.id.tv_month_trans_kh));
        assertEquals("POS-PNP-001", text(root, R.id.textView_pos));
        assertEquals("1", text(root, R.id.textView_printerbluetooth));

        // The map button launches a VIEW intent to Google Maps directions from the device to the
        // agent's stored point. That point is 0.0002 degrees of latitude south of the device,
        // about 22 m.
        click(root, R.id.image_on_map_agent);
        Intent maps = nextStarted();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?saddr=" + LAT + "," + LNG + "&daddr=11.5461,104.9172",
                maps.getData().toString());
    }

    /** From an agent's location request (Admin -> requests -> its map) the agent detail's buttons work too. */
    @Test
    @SuppressWarnings("unchecked")
    public void agentDetailOpenedFromALocationRequestsMapOpensDirections() {
        MainActivity main = signIn("hq001");
        openDrawerScreen(main, R.string.admin_title);
        // The request button exists only once the admin fragment is shown, so its visibility is
        // awaited before the click.
        waitFor(() -> main.findViewById(R.id.btn_request) != null && main.findViewById(R.id.btn_request).isShown());
        click(main.getWindow().getDecorView(), R.id.btn_request);
        RequestLocation requests = start(RequestLocation.class, nextStarted());
        waitFor(() -> rowTexts(requests, R.id.listView_request).size() == 2);
        // The agent radio switches the list to agent requests. Row 0 is then built from the
        // adapter, item-clicked, and its maps button clicked on that same view.
        click(requests.getWindow().getDecorView(), R.id.rb_agent);
        ListView list = requests.findViewById(R.id.listView_request);
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        click(row, R.id.btn_maps);

        ViewMap viewMap = start(ViewMap.class, nextStarted());
        // As on the agent map, the request map's marker listener and markers are read from private
        // fields. Clicking the first marker opens that agent's detail screen.
        GoogleMap requestMap = ((MapView) viewMap.findViewById(R.id.map)).getMap();
        ((GoogleMap.OnMarkerClickListener) field(requestMap, "onMarkerClickListener"))
                .onMarkerClick(((List<Marker>) field(requestMap, "markers")).get(0));
        AgentDetail detail = start(AgentDetail.class, nextStarted());
        assertEquals("Central Market Transfer", text(detail.getWindow().getDecorView(), R.id.textView_agent_name));
        click(detail.getWindow().getDecorView(), R.id.image_on_map_agent);
        // The directions end at the requested agent's point, not at agent 1's point used in the
        // test above.
        assertTrue(nextStarted().getData().toString().endsWith("&daddr=11.569,104.9211"));
    }

    // ---------------------------------------------------------------- update agent information

    @Test
    public void updatingAnAgentsInformationSavesTheTickedCompetitorsAndPrinter() {
        AgentManagement map = openAgentMap(signIn("hq001"));
        Dialog choice = tapAgent(map, "AG-PNP-001");
        click(choice.getWindow().getDecorView(), R.id.textView_updateinformation);
        UpdateInformationActivity info = start(UpdateInformationActivity.class, nextStarted());
        // The five competitor rows must be bound before ticks are read, and recyclerRows forces
        // the layout pass that binds them.
        waitFor(() -> recyclerRows(info, R.id.recycUpdateInfor).size() == 5);
        // The ticks before editing reflect the agent's stored competitors and display objects.
        assertEquals("[Wing, AMK]", ticked(info, R.id.recycUpdateInfor).toString());
        assertEquals("[Signboard]", ticked(info, R.id.recycUpdateInforImage).toString());

        // Each row tap toggles its tick: one competitor and one display object are added, and the
        // printer image is switched off.
        rowView(info, R.id.recycUpdateInfor, "True Money").performClick();
        rowView(info, R.id.recycUpdateInforImage, "Poster").performClick();
        click(info.getWindow().getDecorView(), R.id.imgHaveBuletooth); // printer: had one, now not
        shadowOf(info).clickMenuItem(R.id.done);
        assertEquals(info.getString(R.string.success), message());

        Row agent = gateway.data().find("agent", "id", "1");
        // The stub stores competitor ids as a comma list, display objects as upper-case names, and
        // the printer flag as text.
        assertEquals("1,2,3", agent.get("competitors"));
        assertEquals("SIGNBOARD,POSTER", agent.get("imageObjs"));
        assertEquals("false", agent.get("have_printer_bluetooth"));
    }

    // ---------------------------------------------------------------- agent warnings

    @Test
    public void transactionWarningListsAgentsWhoseMonthFellBelowLastMonth() {
        AgentManagement map = openAgentMap(signIn("hq001"));
        waitFor(() -> agentCodes(map).size() == 2);
        AgentWarningTransaction warning = openWarning(map, R.id.linear_warning_transaction, AgentWarningTransaction.class);

        // tvTotal holds the count with a leading space, so " 3" is compared.
        assertEquals(" 3", text(warning.getWindow().getDecorView(), R.id.tvTotal));
        // These rows come from more than one province while the map shows only nearby agents, so
        // the warnings are not limited to the map's radius.
        assertEquals("[85512810002, 85512820002, 85512830001]",
                column(warning, R.id.listWarning, R.id.textView_msisdn).toString());
        assertEquals("[55, 12, 70]", column(warning, R.id.listWarning, R.id.textview_numbertrasaction).toString());
        // Each compare cell is a signed percentage with trailing zeros dropped, so the value reads
        // -80 rather than -80.00.
        assertEquals("[-59.26, -80, -26.32]", column(warning, R.id.listWarning, R.id.textview_compare).toString());
    }

    @Test
    public void paperAndQualifiedWarningsListTheirAgents() {
        AgentManagement map = openAgentMap(signIn("hq001"));
        waitFor(() -> agentCodes(map).size() == 2);
        // The paper and qualified warnings share the AgentWarningPaper screen; only the title
        // tells which list is shown.
        AgentWarningPaper paper = openWarning(map, R.id.linear_warning_paper, AgentWarningPaper.class);
        assertEquals(paper.getString(R.string.List_Agent_warning_paper), text(paper.getWindow().getDecorView(), R.id.titleWarning));
        assertEquals("[AG-PNP-002, AG-PNP-004, AG-SRP-002]", column(paper, R.id.listWarning, R.id.textview_code).toString());

        // A second screen instance is launched from the same map, and openWarning waits for its
        // total before anything is read.
        AgentWarningPaper qualified = openWarning(map, R.id.linear_warning_qualified, AgentWarningPaper.class);
        assertEquals(qualified.getString(R.string.List_Agent_warning_qualified), text(qualified.getWindow().getDecorView(), R.id.titleWarning));
        assertEquals("[AG-PNP-002, AG-PNP-004, AG-SRP-002]", column(qualified, R.id.listWarning, R.id.textview_code).toString());
        assertEquals(" 3", text(qualified.getWindow().getDecorView(), R.id.tvTotal));
    }

    // ---------------------------------------------------------------- recruit new agents

    @Test
    public void recruitListShowsMyRecruitsAndARowTapShowsOne() {
        AgentManagement map = openAgentMap(signIn("hq001"));
        waitFor(() -> agentCodes(map).size() == 2);
        click(map.getView(), R.id.btn_warning_location);
        // The recruit list is reached through the recruit item of the warning chooser dialog.
        click(dialogWith(R.id.linear_recruit_new_agent).getWindow().getDecorView(), R.id.linear_recruit_new_agent);
        RecruitAgentListActivity recruits = start(RecruitAgentListActivity.class, nextStarted());
        waitFor(() -> recyclerRows(recruits, R.id.recycRecruitAgent).size() == 2);

        // tvTotal reports one recruit while the recycler shows two rows, and the recruit is the
        // second row.
        assertEquals(" 1", text(recruits.getWindow().getDecorView(), R.id.tvTotal));
        String row = recyclerRows(recruits, R.id.recycRecruitAgent).get(1);
        // The row starts with the recruit's name and number and ends with the sign status text.
        assertTrue(row, row.startsWith("Yim Sovann 85512900301") && row.endsWith(recruits.getString(R.string.sign)));

        rowView(recruits, R.id.recycRecruitAgent, "Yim Sovann").performClick();
        // Tapping the row shows a message with the name and the number on separate lines.
        assertTrue(message().startsWith("Yim Sovann\n85512900301"));
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity syncAgents(MainActivity main) {
        // Syncs through the settings path with the user's password and returns the MainActivity
        // launched by btn_done. That is a new instance, so callers keep using the returned one.
        AgentDataPrepareSync prepare = openSettingsSync(main);
        type(prepare.getWindow().getDecorView(), R.id.editText_password, "hq001pass");
        click(prepare.getWindow().getDecorView(), R.id.btn_sync);
        SynchronizationAgentData sync = start(SynchronizationAgentData.class, nextStarted());
        waitForSyncDone(sync);
        click(sync.getWindow().getDecorView(), R.id.btn_done);
        return start(MainActivity.class, nextStarted());
    }

    private AgentDataPrepareSync openSettingsSync(MainActivity main) {
        // Opens the settings drawer screen and its agent-sync button, and returns the started
        // prepare screen with no password typed.
        Fragment settings = openDrawerScreen(main, R.string.setting_title);
        click(settings.getView(), R.id.btn_sync_agent);
        return start(AgentDataPrepareSync.class, nextStarted());
    }

    /** Until the 4 provinces' rows are in and the button reads "done" again. */
    private static void waitForSyncDone(SynchronizationAgentData sync) {
        // The row count alone is not taken as the end: the button must also read done before
        // callers read any results.
        waitFor(() -> recyclerRows(sync, R.id.listView_sync_sale_point).size() == 4
                && text(sync.getWindow().getDecorView(), R.id.btn_done).equals(sync.getString(R.string.done)));
    }

    /** The drawer item with this title, once MainActivity shows its screen: that screen. */
    private static Fragment openDrawerScreen(MainActivity main, int title) {
        // The fragment shown before the tap is kept so that the wait ends only when a different
        // instance is shown. Asking for the screen already shown would leave the condition false.
        Fragment before = shownFragment(main);
        openDrawerItem(main, title);
        waitFor(() -> shownFragment(main) != before);
        return shownFragment(main);
    }

    private static AgentManagement openAgentMap(MainActivity main) {
        // The cast holds only while the agent-management drawer item shows an AgentManagement
        // fragment.
        return (AgentManagement) openDrawerScreen(main, R.string.agent_management_title);
    }

    private static AgentSearch openSearch(AgentManagement map) {
        click(map.getView(), R.id.linear_search);
        AgentSearch search = start(AgentSearch.class, nextStarted());
        // Waiting for four province rows assumes a sync has filled them, as syncAgents does before
        // every caller.
        waitFor(() -> rowTexts(search, R.id.list_province).size() == 4);
        return search;
    }

    private static <T extends Activity> T openWarning(AgentManagement map, int item, Class<T> screen) {
        // The warning button opens a chooser dialog, found by the item it holds, and the item is
        // clicked inside it. The opened screen counts as loaded once its tvTotal has text.
        click(map.getView(), R.id.btn_warning_location);
        click(dialogWith(item).getWindow().getDecorView(), item);
        T warning = start(screen, nextStarted());
        waitFor(() -> !text(warning.getWindow().getDecorView(), R.id.tvTotal).isEmpty());
        return warning;
    }

    /** Taps the agent's marker as the user does; gives the action dialog it opens. */
    private static Dialog tapAgent(AgentManagement map, String code) {
        // The code is awaited because markers may not be drawn yet. The action dialog is then
        // recognised by its view-detail item.
        waitFor(() -> agentCodes(map).contains(code));
        GoogleMap.OnMarkerClickListener listener = (GoogleMap.OnMarkerClickListener) field(googleMap(map), "onMarkerClickListener");
        listener.onMarkerClick(marker(map, code));
        return dialogWith(R.id.textView_viewDetail);
    }

    /** The user comes back to the screen (another one on top of it finished). */
    private static void returnTo(Activity screen) {
        // performPause and performResume(boolean, String) are non-public framework methods reached
        // by reflection. If either signature is absent, the lookup throws, and that is turned into
        // a test failure.
        try {
            Method pause = Activity.class.getDeclaredMethod("performPause");
            Method resume = Activity.class.getDeclaredMethod("performResume", boolean.class, String.class);
            pause.setAccessible(true);
            resume.setAccessible(true);
            pause.invoke(screen);
            resume.invoke(screen, false, "back");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // A wait on a condition that is already true is called here, as in layout, before anything
        // is read from the resumed screen.
        waitFor(() -> true);
    }

    private static GoogleMap googleMap(AgentManagement map) {
        // The map object returned here is the one whose private listener and marker fields the
        // helpers read.
        return ((MapView) map.getView().findViewById(R.id.map)).getMap();
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> agentMarkers(AgentManagement map) {
        List<Marker> agents = new ArrayList<>();
        // The loop runs over a copy, so it reads a fixed snapshot even if the app changes the
        // markers meanwhile. Markers with no title are skipped, so only titled markers count as
        // agents.
        for (Marker m : new ArrayList<>((List<Marker>) field(googleMap(map), "markers"))) {
            if (m.getTitle() != null) {
                agents.add(m);
            }
        }
        return agents;
    }

    private static Marker marker(AgentManagement map, String code) {
        for (Marker m : agentMarkers(map)) {
            // Titles start with the code and then ';'. Matching "AG-PNP-001;" cannot pick a marker
            // whose code merely begins with AG-PNP-001, such as one ending in 0010.
            if (m.getTitle().startsWith(code + ";")) {
                return m;
            }
        }
        throw new AssertionError("no marker " + code);
    }

    private static List<String> agentCodes(AgentManagement map) {
        List<String> codes = new ArrayList<>();
        for (Marker m : agentMarkers(map)) {
            // Element 0 of the split is the code, so a title "AG-PNP-002;..." gives AG-PNP-002.
            // The list keeps the map's marker order, which the order-sensitive asserts depend on.
            codes.add(m.getTitle().split(";")[0]);
        }
        return codes;
    }

    /** The text of the message dialog showing now. */
    private static String message() {
        // The dialog is located by the content view it holds; which dialog wins when several hold
        // one is up to dialogWith.
        return text(dialogWith(R.id.tvDialogContent).getWindow().getDecorView(), R.id.tvDialogContent);
    }

    /** Taps the list row showing the text. */
    private static void pick(Activity screen, int listId, String shown) {
        AdapterView<?> list = screen.findViewById(listId);
        List<String> rows = rowTexts(screen, listId);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(shown)) {
                // The first row whose text contains the string wins, so a short string also
                // matches a longer name holding it. The row is built fresh by the adapter and
                // clicked with its index as both position and id.
                list.performItemClick(list.getAdapter().getView(i, null, (ViewGroup) list), i, i);
                return;
            }
        }
        throw new AssertionError(shown + " not in " + rows);
    }

    /** One column of a table list (row 0 is its header). */
    private static List<String> column(Activity screen, int listId, int cellId) {
        AdapterView<?> list = screen.findViewById(listId);
        List<String> cells = new ArrayList<>();
        // Starting at 1 skips the header row: an adapter of four items yields three cells, as in
        // the three-row warning asserts.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            cells.add(text(list.getAdapter().getView(i, null, (ViewGroup) list), cellId));
        }
        return cells;
    }

    /** The rows a RecyclerView shows, after a layout pass. */
    private static List<String> recyclerRows(Activity screen, int listId) {
        // RecyclerView children exist only after a layout pass, which layout forces, so only rows
        // that fit the forced height are returned.
        ViewGroup list = layout(screen).findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's visible texts become one trimmed string, which the tests search with
            // contains or startsWith.
            rows.add(visibleTexts(list.getChildAt(i)).trim());
        }
        return rows;
    }

    private static View rowView(Activity screen, int listId, String shown) {
        ViewGroup list = layout(screen).findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(shown)) {
                View row = list.getChildAt(i);
                // Competitor rows take their clicks on relativeCompetitor. Other rows fall back to
                // linear_item_view, so the same helper serves the recruit list.
                View clickable = row.findViewById(R.id.relativeCompetitor);
                return clickable != null ? clickable : row.findViewById(R.id.linear_item_view);
            }
        }
        throw new AssertionError(shown + " not shown");
    }

    /** The names of the ticked rows of a check list (competitor_items rows). */
    private static List<String> ticked(Activity screen, int listId) {
        ViewGroup list = layout(screen).findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts as ticked when its check image is visible, and its name is read from
            // tvCompetitor.
            if (row.findViewById(R.id.imgCheckCompetitor).getVisibility() == View.VISIBLE) {
                names.add(text(row, R.id.tvCompetitor));
            }
        }
        return names;
    }

    private static View layout(Activity screen) {
        waitFor(() -> true);
        View root = screen.getWindow().getDecorView();
        // Measuring the decor view at exactly 1080 by 4000 pixels and laying it out gives
        // RecyclerViews room to bind their rows. A list taller than 4000 pixels would lose the
        // rows past that height.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return root;
    }
}
