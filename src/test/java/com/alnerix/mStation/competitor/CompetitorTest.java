/*
 * Robolectric end-to-end tests drive the e-wallet competitor-agent module through sync, map, add,
 * detail update and delete, search and the report pie. Each test runs against a GatewayStub whose
 * rows it seeds, changes or reads back to check what the app wrote. Robolectric only records the
 * activities an app starts, so each step takes the recorded intent with nextStarted and launches
 * the next screen itself with start. Results travel back to the caller through receiveResult. The
 * helpers at the bottom use reflection through field to reach private map listeners, rendered
 * markers, chart data and loading flags.
 */
package com.alnerix.mStation.competitor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.CompetitorMapManagement;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.activities.Synchronize;
import com.alnerix.mStation.activities.SynchronizeDataCompetitor;
import com.alnerix.mStation.bean.CompetitorAgent;
import com.alnerix.mStation.database.CompetitorDB;
import com.alnerix.mStation.subActivities.AddCompetitorActivity;
import com.alnerix.mStation.subActivities.DetailCompetitorActivity;
import com.alnerix.mStation.subActivities.ReportCompetitorActivity;
import com.alnerix.mStation.subActivities.SearchCompetitorAgent;
import com.alnerix.mStation.subActivities.SelectLocationActivity;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import gateway.GatewayStub;
import gateway.Row;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompetitorTest {

    /**
     * Created anew in setUp for every test. Tests add rows to it, change a staff record or expire
     * a token before acting, then query its rows to prove the app's writes reached it or were
     * refused.
     */
    private GatewayStub gateway;

    @Before
    public void setUp() {
        // Called both before and after each test, so no test depends on what an earlier one left
        // behind.
        freshProcess();
        gateway = startGateway();
        // The device position near which the map is centred and from which distances to agents are
        // measured. One test overrides it with a second call before opening its map.
        deviceReady(11.5458, 104.9181);
    }

    @After
    public void tearDown() {
        freshProcess();
    }

    /** Drawer "E-wallet competitor agents" -> first-time sync prompt -> Sync starts Synchronize for competitors. */
    @Test
    public void openingTheModuleFirstTimeOffersTheSync() {
        MainActivity main = signIn("hq001");
        openCompetitorModule(main);
        // The first opening has no stored sync account, so a dialog with a message view appears.
        // The test finds it by that view.
        Dialog prompt = dialogWith(R.id.textView_message);
        // The dialog text starts with the user code in capitals, then the first-time message.
        // textsWithInputs joins the shown texts with newlines, so the whole string is matched as
        // one substring.
        assertTrue(textsWithInputs(prompt.getWindow().getDecorView()).contains("HQ001\n" + main.getString(R.string.confirm_sync_first_time)));
        click(prompt.getWindow().getDecorView(), R.id.btn_exit);
        // Pressing the dialog's confirm button starts Synchronize. The SYNC_ACTION extra tells it
        // to run the competitor branch rather than another sync.
        Intent sync = nextStarted();
        assertEquals(Synchronize.class.getName(), sync.getComponent().getClassName());
        assertEquals("SYNC_COMPETITOR", sync.getStringExtra("SYNC_ACTION"));
    }

    /** Sync: Synchronize -> SynchronizeDataCompetitor lists each province with its count and fills CompetitorDB. */
    @Test
    public void syncFillsTheAgentsProvinceByProvince() {
        MainActivity main = signIn("hq001");
        SynchronizeDataCompetitor sync = syncCompetitors(main);
        String done = sync.getString(R.string.done);
        // An HQ user gets every province, one block per province: name, status, then "Total n".
        // Kampong Cham has no agents, so its status is no_data_found and its total is 0.
        assertEquals("Phnom Penh\n" + done + "\nTotal 4\nSiem Reap\n" + done + "\nTotal 2\nBattambang\n" + done + "\nTotal 1\n"
                + "Kampong Cham\n" + sync.getString(R.string.no_data_found) + "\nTotal 0\n", textsWithInputs(sync.findViewById(R.id.listView_sync_sale_point)));
        // The per-province totals 4 + 2 + 1 + 0 = 7 must match the rows stored locally, and the
        // syncing account is recorded for later checks.
        assertEquals(7, new CompetitorDB(sync).getCompetitorAgent().size());
        assertEquals("hq001", new CompetitorDB(sync).getAccountSync());
    }

    /** A staff whose shop changed is asked to sync again (confirm_sync_change); as a branch user it syncs only its province. */
    @Test
    public void staffMovedToABranchSyncsOnlyItsProvince() {
        syncedMain("hq001");
        // After a first sync, the stub's staff record is changed to shop type 2 with shop id 10.
        // The next sign-in then carries a shop that differs from the one recorded at sync time.
        gateway.data().staffByUsername("hq001").set("shopType", "2").set("shopId", "10").set("shop", "10");
        MainActivity main = signIn("hq001");
        openCompetitorModule(main);
        Dialog prompt = dialogWith(R.id.textView_message);
        assertTrue(textsWithInputs(prompt.getWindow().getDecorView()).contains(main.getString(R.string.confirm_sync_change)));
        click(prompt.getWindow().getDecorView(), R.id.btn_exit);
        // Both sync screens are launched by hand from the recorded intents, because Robolectric
        // does not open them itself.
        start(Synchronize.class, nextStarted());
        SynchronizeDataCompetitor sync = start(SynchronizeDataCompetitor.class, nextStarted());
        // The sync runs in the background, so the test waits until the done button carries the
        // done text before reading the list.
        waitFor(() -> ((TextView) sync.findViewById(R.id.btn_done)).getText().toString().equals(sync.getString(R.string.done)));
        // As a branch user only one province is fetched, with the same 4 agents it had at HQ
        // level, instead of the four provinces.
        assertEquals("Phnom Penh\n" + sync.getString(R.string.done) + "\nTotal 4\n", textsWithInputs(sync.findViewById(R.id.listView_sync_sale_point)));
    }

    /** Map: agents within the radius around the fix; the radius setting widens it; 10 agents in one place make a cluster. */
    @Test
    public void mapShowsNearbyAgentsByRadiusAndClusters() {
        // Ten stalls share one longitude, with latitudes 11.5550 to 11.5559. Seen from the fix at
        // 11.5458, 104.9181 they lie about 1.3 km away: outside the 1 km default radius but inside
        // 3 km.
        for (int i = 0; i < 10; i++) {
            gateway.data().add(new Row("competitorAgent").set("agentId", "" + (100 + i)).set("competitorId", "2")
                    .set("agentName", "Stall " + i).set("branchCode", "PNP").set("latitude", "11.555" + i).set("longitude", "104.925"));
        }
        CompetitorMapManagement map = openMap(syncedMain("hq001"));
        waitFor(() -> !agentsShown(map).isEmpty());
        // agentsShown reads only single-item markers and sorts their names. At 1 km just the two
        // nearest agents appear.
        assertEquals("[True Money Street 310, Wing Chamkar Mon]", agentsShown(map).toString());
        // The radius is held in metres: 1000 by default, 3000 after choosing 3 km.
        assertEquals(1000.0, radiusOf(map), 0);

        shadowOf(map).clickMenuItem(R.id.settings);
        Dialog radius = dialogWith(R.id.radio_3km);
        ((RadioButton) radius.findViewById(R.id.radio_3km)).setChecked(true);
        click(radius.getWindow().getDecorView(), R.id.btn_set);
        assertEquals(3000.0, radiusOf(map), 0);
        // The stalls do not appear among these names, because at 3 km they are drawn as a cluster
        // marker, not as item markers.
        assertEquals("[AMK Daun Penh, True Money Street 310, Wing Central Market, Wing Chamkar Mon]", agentsShown(map).toString());
        Map<Marker, Cluster<?>> clusters = renderedMarkers(map, "clusterMarkers");
        assertEquals(1, clusters.size());
        Marker cluster = clusters.keySet().iterator().next();
        // All ten stalls fall into the one cluster.
        assertEquals(10, clusters.get(cluster).getSize());

        ((GoogleMap.OnMarkerClickListener) field(mapOf(map), "onMarkerClickListener")).onMarkerClick(cluster);
        CameraPosition camera = (CameraPosition) field(mapOf(map), "camera");
        // The camera moves to the cluster centre. The expected 11.55545 is the mean of the ten
        // latitudes 11.5550 to 11.5559.
        assertEquals(11.55545, camera.target.latitude, 1e-6);
    }

    /** Add: the form's lists come from the gateway, a point picked on SelectLocationActivity, a photo; the new agent shows on the map. */
    @Test
    public void addAgentFromTheMap() throws Exception {
        CompetitorMapManagement map = openMap(syncedMain("hq001"));
        click(map.getWindow().getDecorView(), R.id.btn_create_competitor);
        Intent addIntent = nextStarted();
        AddCompetitorActivity add = start(AddCompetitorActivity.class, addIntent);
        View form = add.getWindow().getDecorView();
        // The helper fills every field and picks the point and photo. The showroom is then typed
        // by hand, because an HQ user has no preset one.
        fillAgentForm(add, "AMK Street 63", "Phnom Penh", "Chamkar Mon", new LatLng(11.5466, 104.9175));
        type(form, R.id.textView_search_showroom, "PNP01");
        // The latitude view shows the point chosen on SelectLocationActivity, not the device fix.
        assertEquals("11.5466", ((TextView) add.findViewById(R.id.text_latitude)).getText().toString());
        click(form, R.id.btnSubmit);
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("Competitor agent AMK Street 63 added", ShadowToast.getTextOfLatestToast());

        // Handing RESULT_OK back to the map makes it load the new agent. Without this step the
        // marker list stays as it was.
        shadowOf(map).receiveResult(addIntent, Activity.RESULT_OK, null);
        assertTrue(agentsShown(map).toString(), agentsShown(map).contains("AMK Street 63"));
        Row added = gateway.data().find("competitorAgent", "agentName", "AMK Street 63");
        // Picking the Chamkar Mon district stores its code PNP01 as districtCode. The typed
        // showroom is stored separately as showroomId.
        assertEquals("PNP01", added.get("districtCode"));
        assertEquals("PNP01", added.get("showroomId"));
    }

    /** A showroom user (shop type 3): the form and the search preset and lock his showroom (his shopCode); the agent he adds is found by it. */
    @Test
    public void showroomStaffAddAnAgentAndFindItByTheirShowroom() throws Exception {
        // This user works in Siem Reap, so the device is moved there before the map opens.
        deviceReady(13.3618, 103.8602);
        CompetitorMapManagement map = openMap(syncedMain("srp011"));
        click(map.getWindow().getDecorView(), R.id.btn_create_competitor);
        Intent addIntent = nextStarted();
        AddCompetitorActivity add = start(AddCompetitorActivity.class, addIntent);
        fillAgentForm(add, "AMK Pub Street", "Siem Reap", "Siem Reap City", new LatLng(13.3625, 103.8605));
        // For a showroom user (shop type 3) the showroom field is preset from his shop code and is
        // not typed.
        assertEquals("SRP01", text(add, R.id.textView_search_showroom));
        click(add.getWindow().getDecorView(), R.id.btnSubmit);
        waitFor(add::isFinishing);
        assertEquals("SRP01", gateway.data().find("competitorAgent", "agentName", "AMK Pub Street").get("showroomId"));
        shadowOf(map).receiveResult(addIntent, Activity.RESULT_OK, null);

        SearchCompetitorAgent search = openSearch(map);
        // The search screen presets the same showroom, shown as "code : code". The test waits for
        // it because it is filled after loading.
        waitFor(() -> text(search, R.id.textView_search_district).equals("SRP01 : SRP01"));
        View searchForm = search.getWindow().getDecorView();
        click(searchForm, R.id.lnCompetitor);
        pickShown(search, R.id.list_competitor, "AMK");
        click(searchForm, R.id.lnAgentType);
        pickShown(search, R.id.list_kind_of_agent, "Small");
        click(searchForm, R.id.btnSearch);
        assertTrue(search.isFinishing());
        // The search screen's result code and intent are passed to the map against the request the
        // map started. That is how the map learns the filter.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // With competitor AMK, kind Small and his showroom, only the agent just added matches.
        assertEquals("[AMK Pub Street]", agentsShown(map).toString());
    }

    /** Detail: a marker tap opens the agent's form, prefilled; Update renames it on the map; Delete (confirmed) takes it off. */
    @Test
    public void viewUpdateAndDeleteAgent() {
        CompetitorMapManagement map = openMap(syncedMain("hq001"));
        waitFor(() -> !agentsShown(map).isEmpty());
        // Returns the intent the marker tap started, so the same intent can later carry the detail
        // screen's result back.
        Intent detailIntent = tapAgent(map, "Wing Chamkar Mon");
        DetailCompetitorActivity detail = openDetail(detailIntent);
        View form = detail.getWindow().getDecorView();
        // The action bar carries the competitor's name, not the agent's.
        assertEquals("Wing", detail.getActionBar().getTitle().toString());
        assertEquals("85516700001", ((TextView) detail.findViewById(R.id.edit_contact_competitor)).getText().toString());
        // The district is shown as "name : code".
        assertEquals("Chamkar Mon : PNP01", ((TextView) detail.findViewById(R.id.textView_search_district)).getText().toString());
        assertEquals("Big", ((TextView) detail.findViewById(R.id.textView_kind_of_agent_province)).getText().toString());

        type(form, R.id.textView_search_agent_name, "Wing Street 63");
        click(form, R.id.btnUpdate);
        waitFor(detail::isFinishing);
        // Update finishes the screen and toasts the literal "success". The new name is then
        // checked both on the map and in the stub's row.
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        shadowOf(map).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
        assertEquals("[True Money Street 310, Wing Street 63]", agentsShown(map).toString());
        assertEquals("Wing Street 63", gateway.data().find("competitorAgent", "agentId", "1").get("agentName"));

        detailIntent = tapAgent(map, "Wing Street 63");
        detail = openDetail(detailIntent);
        click(detail.getWindow().getDecorView(), R.id.btnDelete);
        // Delete asks first. Only the confirm button sends the delete, after which the row is gone
        // from the stub and find returns null.
        Dialog confirm = dialogWith(R.id.btn_exit);
        assertTrue(textsWithInputs(confirm.getWindow().getDecorView()).contains(detail.getString(R.string.alert_delete_competitor)));
        click(confirm.getWindow().getDecorView(), R.id.btn_exit);
        waitFor(detail::isFinishing);
        shadowOf(map).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
        assertEquals("[True Money Street 310]", agentsShown(map).toString());
        assertEquals(null, gateway.data().find("competitorAgent", "agentId", "1"));
    }

    /** The 150 m gate: an agent 760 m away may be neither updated nor deleted. */
    @Test
    public void updateAndDeleteRefusedAwayFromTheAgent() {
        CompetitorMapManagement map = openMap(syncedMain("hq001"));
        waitFor(() -> !agentsShown(map).isEmpty());
        DetailCompetitorActivity detail = openDetail(tapAgent(map, "True Money Street 310"));
        View form = detail.getWindow().getDecorView();
        click(form, R.id.btnUpdate);
        // Both attempts are refused with a dialog naming the distance, about 760 m, rounded to
        // 0.76 km.
        String shown = textsWithInputs(dialogWith(R.id.textView_message).getWindow().getDecorView());
        assertTrue(shown, shown.contains("You are 0.76 km from this agent: come closer to update it"));
        click(form, R.id.btnDelete);
        shown = textsWithInputs(dialogWith(R.id.textView_message).getWindow().getDecorView());
        assertTrue(shown, shown.contains("You are 0.76 km from this agent: come closer to delete it"));
        // The stub's row keeps its name, proving the refused update wrote nothing.
        assertEquals("True Money Street 310", gateway.data().find("competitorAgent", "agentId", "2").get("agentName"));
    }

    /** Back leaves at once when nothing changed, and asks (alert_change_data) when the form was edited. */
    @Test
    public void backWithEditsAsksToUpdate() {
        CompetitorMapManagement map = openMap(syncedMain("hq001"));
        waitFor(() -> !agentsShown(map).isEmpty());
        DetailCompetitorActivity detail = openDetail(tapAgent(map, "Wing Chamkar Mon"));
        detail.onBackPressed();
        // With no edits, back finishes at once.
        assertTrue(detail.isFinishing());

        detail = openDetail(tapAgent(map, "Wing Chamkar Mon"));
        type(detail.getWindow().getDecorView(), R.id.edit_address_competitor, "Street 63, corner 294");
        detail.onBackPressed();
        assertTrue(textsWithInputs(dialogWith(R.id.textView_message).getWindow().getDecorView()).contains(detail.getString(R.string.alert_change_data)));
        // After an edit, back shows the change prompt and the screen stays open.
        assertTrue(!detail.isFinishing());
    }

    /** An expired token while updating leads back to Login (no PIN kept). */
    @Test
    public void expiredTokenOnUpdateLeadsToLogin() {
        CompetitorMapManagement map = openMap(syncedMain("hq001"));
        waitFor(() -> !agentsShown(map).isEmpty());
        DetailCompetitorActivity detail = openDetail(tapAgent(map, "Wing Chamkar Mon"));
        // The token is expired in the stub after the detail screen has loaded, so only the update
        // call meets it.
        gateway.data().expireToken("hq001");
        click(detail.getWindow().getDecorView(), R.id.btnUpdate);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        // The redirect to Login happens without the row being changed.
        assertEquals("Wing Chamkar Mon", gateway.data().find("competitorAgent", "agentId", "1").get("agentName"));
    }

    /** Search: branch, showroom, competitor and kind pick the matching agents; the map shows only them, camera on the first. */
    @Test
    public void searchShowsOnlyTheMatchingAgents() {
        CompetitorMapManagement map = openMap(syncedMain("hq001"));
        waitFor(() -> !agentsShown(map).isEmpty());
        SearchCompetitorAgent search = openSearch(map);
        View form = search.getWindow().getDecorView();
        click(form, R.id.lnBranch);
        pickShown(search, R.id.list_branch, "Phnom Penh");
        // The district list is filled only after a branch is chosen, so the test waits for its
        // adapter before opening it.
        waitFor(() -> ((ListView) search.findViewById(R.id.list_district)).getAdapter() != null);
        click(form, R.id.lnDistrict);
        pickShown(search, R.id.list_district, "PNP02");
        click(form, R.id.lnCompetitor);
        pickShown(search, R.id.list_competitor, "Wing");
        click(form, R.id.lnAgentType);
        pickShown(search, R.id.list_kind_of_agent, "Small");
        click(form, R.id.btnSearch);
        assertTrue(search.isFinishing());
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("[Wing Central Market]", agentsShown(map).toString());
        // The camera is placed on the first matching agent's latitude.
        assertEquals(11.5695, ((CameraPosition) field(mapOf(map), "camera")).target.latitude, 1e-9);
    }

    /** Search needs a branch first; a search that matches nothing says so and stays; a quick search by contact finds the agent. */
    @Test
    public void searchRefusesMissingBranchAndReportsNoMatch() {
        CompetitorMapManagement map = openMap(syncedMain("hq001"));
        waitFor(() -> !agentsShown(map).isEmpty());
        SearchCompetitorAgent search = openSearch(map);
        View form = search.getWindow().getDecorView();
        click(form, R.id.btnSearch);
        // Searching with no branch chosen is refused with a dialog, and nothing is returned to the
        // map.
        assertTrue(textsWithInputs(dialogWith(R.id.textView_message).getWindow().getDecorView()).contains(search.getString(R.string.alert_error_select_branch_competitor)));

        type(form, R.id.edtSearch, "0999");
        click(form, R.id.lnQuickSearch);
        // A term that matches no contact toasts search_competitor_empty and leaves the screen
        // open.
        assertEquals(search.getString(R.string.search_competitor_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(!search.isFinishing());
        // A term that matches part of an agent's contact number finishes the search with that
        // agent as its result.
        type(form, R.id.edtSearch, "700002");
        click(form, R.id.lnQuickSearch);
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("[True Money Street 310]", agentsShown(map).toString());
    }

    /** Report: the pie of agents per competitor, for all, then a branch and showroom, then one kind (none: "no data"); a slice tap names it. */
    @Test
    public void reportPieByBranchShowroomAndKind() {
        MainActivity main = syncedMain("hq001");
        openCompetitorModule(main);
        click(main.getWindow().getDecorView(), R.id.btnReport);
        ReportCompetitorActivity report = start(ReportCompetitorActivity.class, nextStarted());
        View screen = report.getWindow().getDecorView();
        waitFor(() -> !slices(report).isEmpty());
        // With no filter the pie has one slice per competitor. The counts 2 + 1 + 1 + 1 + 1 + 1
        // add up to the 7 synced agents.
        assertEquals("[Wing 2, True Money 1, AMK 1, Ly Hour 1, Asia Wei Luy 1, Smart Luy 1]", slices(report).toString());

        click(screen, R.id.lnBranch);
        pickShown(report, R.id.list_branch, "Phnom Penh");
        waitFor(() -> ((ListView) report.findViewById(R.id.list_district)).getAdapter() != null);
        click(screen, R.id.lnDistrict);
        pickShown(report, R.id.list_district, "PNP02");
        click(screen, R.id.btnSearch);
        waitFor(() -> slices(report).size() == 2);
        // Limiting to Phnom Penh and showroom PNP02 leaves two competitors with one agent each.
        assertEquals("[Wing 1, AMK 1]", slices(report).toString());
        PieEntry wing = entries(report).get(0);
        ((OnChartValueSelectedListener) field(report.findViewById(R.id.chart1), "onChartValueSelectedListener")).onValueSelected(wing, null);
        // Selecting a slice puts its label and rounded value, joined by a newline, in the chart's
        // centre.
        assertEquals("Wing\n1", field(report.findViewById(R.id.chart1), "centerText").toString());

        ((ViewPager) report.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The second page is a kind with no agents. The chart is hidden and the no-data view is
        // shown instead.
        waitFor(() -> report.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, report.findViewById(R.id.chart1).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** The add form filled as a user does: competitor AMK, name, a contact, kind Small, branch, district, address, a point picked on SelectLocationActivity, a photo. */
    private static void fillAgentForm(AddCompetitorActivity add, String name, String branch, String district, LatLng at) throws Exception {
        View form = add.getWindow().getDecorView();
        // The form's pick lists and showroom list load asynchronously. Picking before their
        // adapters are set would find nothing to tap.
        waitFor(() -> ((ListView) add.findViewById(R.id.list_competitor)).getAdapter() != null
                && ((ListView) add.findViewById(R.id.list_kind_of_agent)).getAdapter() != null
                && ((ListView) add.findViewById(R.id.list_branch)).getAdapter() != null && field(add, "listShowroom") != null);
        click(form, R.id.lnCompetitor);
        pickShown(add, R.id.list_competitor, "AMK");
        type(form, R.id.textView_search_agent_name, name);
        type(form, R.id.edit_contact_competitor, "85516700099");
        click(form, R.id.lnAgentType);
        pickShown(add, R.id.list_kind_of_agent, "Small");
        click(form, R.id.lnBranch);
        pickShown(add, R.id.list_branch, branch);
        // The district list depends on the chosen branch and is filled afterwards, so the test
        // waits again.
        waitFor(() -> ((ListView) add.findViewById(R.id.list_district)).getAdapter() != null);
        click(form, R.id.lnDistrict);
        pickShown(add, R.id.list_district, district);
        type(form, R.id.edit_address_competitor, "Street 63, corner 294");

        // The location picker is a separate screen. Its map's private click listener receives the
        // point, Select returns it, and the result is fed back to the form.
        click(form, R.id.ivSelectLocation);
        Intent selectIntent = nextStarted();
        SelectLocationActivity select = start(SelectLocationActivity.class, selectIntent);
        ((GoogleMap.OnMapClickListener) field(mapOf(select), "onMapClickListener")).onMapClick(at);
        click(select.getWindow().getDecorView(), R.id.btnSelect);
        shadowOf(add).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // Attaches a photo through the image row, the last part of the form.
        takePhoto(add, R.id.lnImage);
    }

    @SuppressWarnings("unchecked")
    private static List<PieEntry> entries(ReportCompetitorActivity report) {
        Object data = field(report.findViewById(R.id.chart1), "data");
        // Until the chart has data the field is null, and an empty list is returned. The report
        // test waits on that.
        return data == null ? new ArrayList<PieEntry>() : (List<PieEntry>) field(field(data, "dataSet"), "entries");
    }

    /** The pie's slices as "label quantity". */
    private static List<String> slices(ReportCompetitorActivity report) {
        List<String> shown = new ArrayList<>();
        for (PieEntry e : entries(report)) {
            // Each entry's y is a Float. Rounding it gives whole counts, for example 2.0 becomes
            // "Wing 2".
            shown.add(field(e, "label") + " " + Math.round((Float) field(e, "y")));
        }
        return shown;
    }

    private static SearchCompetitorAgent openSearch(CompetitorMapManagement map) {
        click(map.getWindow().getDecorView(), R.id.linear_search);
        SearchCompetitorAgent search = start(SearchCompetitorAgent.class, nextStarted());
        // Waits for the competitor and kind lists, which every search picks from.
        waitFor(() -> ((ListView) search.findViewById(R.id.list_competitor)).getAdapter() != null
                && ((ListView) search.findViewById(R.id.list_kind_of_agent)).getAdapter() != null);
        return search;
    }

    /** Taps the map marker of the agent; returns the screen it starts. */
    @SuppressWarnings("unchecked")
    private static Intent tapAgent(Object screen, String name) {
        // itemMarkers maps each single rendered marker to its CompetitorAgent. The unchecked cast
        // is why the method carries SuppressWarnings.
        for (Map.Entry<Marker, Object> e : ((Map<Marker, Object>) renderedMarkers(screen, "itemMarkers")).entrySet()) {
            if (((CompetitorAgent) e.getValue()).getAgentName().equals(name)) {
                ((GoogleMap.OnMarkerClickListener) field(mapOf(screen), "onMarkerClickListener")).onMarkerClick(e.getKey());
                return nextStarted();
            }
        }
        // Fails the test, naming the agent, when no rendered marker carries it, for example
        // because it is clustered or outside the radius.
        throw new AssertionError("no marker " + name);
    }

    private static DetailCompetitorActivity openDetail(Intent intent) {
        DetailCompetitorActivity detail = start(DetailCompetitorActivity.class, intent);
        // The detail screen is usable only after its lists, showroom list and current location
        // have loaded and its progress dialog has closed. Clicking Update or Delete earlier would
        // act on a half-filled form.
        waitFor(() -> ((ListView) detail.findViewById(R.id.list_branch)).getAdapter() != null
                && ((ListView) detail.findViewById(R.id.list_district)).getAdapter() != null
                && ((ListView) detail.findViewById(R.id.list_kind_of_agent)).getAdapter() != null
                && field(detail, "listShowroom") != null && field(detail, "mLastLocation") != null
                && !((ProgressDialog) field(detail, "progressDialog")).isShowing());
        return detail;
    }

    private static MainActivity syncedMain(String user) {
        MainActivity main = signIn(user);
        SynchronizeDataCompetitor sync = syncCompetitors(main);
        click(sync.getWindow().getDecorView(), R.id.btn_done);
        // Pressing done starts MainActivity again. That new instance is the one returned, with the
        // competitor data already stored.
        return start(MainActivity.class, nextStarted());
    }

    private static CompetitorMapManagement openMap(MainActivity main) {
        openCompetitorModule(main);
        click(main.getWindow().getDecorView(), R.id.btnCompetitorManagement);
        // The map is opened from the module's management button once the module's screen is shown.
        return start(CompetitorMapManagement.class, nextStarted());
    }

    private static List<String> agentsShown(Object screen) {
        List<String> names = new ArrayList<>();
        for (Object agent : renderedMarkers(screen, "itemMarkers").values()) {
            names.add(((CompetitorAgent) agent).getAgentName());
        }
        // Sorting makes the asserted names independent of the order in which the marker map yields
        // them.
        Collections.sort(names);
        return names;
    }

    private static SynchronizeDataCompetitor syncCompetitors(MainActivity main) {
        openCompetitorModule(main);
        // Opening the module raises the sync prompt. syncFromPrompt is handed the screen class and
        // returns the SynchronizeDataCompetitor screen reached from it.
        return syncFromPrompt(SynchronizeDataCompetitor.class);
    }

    private static void openCompetitorModule(MainActivity main) {
        // The module is reached through the drawer entry labelled by e_wallet_competitor_agent.
        openDrawerItem(main, R.string.e_wallet_competitor_agent);
    }
}
