/*
 * Drives the signboard module end to end under Robolectric against a GatewayStub, by clicking
 * views, starting whatever intent each click queues and waiting for asynchronous loads to finish.
 * Each test checks what a screen shows, what SignboarDB holds, or which request rows the stub
 * recorded. The static helpers at the bottom chain the usual steps: sign in, sync, open the map,
 * tap a marker, open the detail screen. That way most tests start from a signed-in, synced main
 * screen. The gateway field is replaced for every test in setUp, and process state is reset both
 * before and after each test.
 */
package com.alnerix.mStation.competitor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.activities.ReportSignboardActivity;
import com.alnerix.mStation.activities.SignboardMapManagement;
import com.alnerix.mStation.activities.Synchronize;
import com.alnerix.mStation.activities.SynchronizeDataSignboard;
import com.alnerix.mStation.bean.SignboardObject;
import com.alnerix.mStation.database.SignboarDB;
import com.alnerix.mStation.fragment.ReportNoSignboardFragment;
import com.alnerix.mStation.fragment.ReportSignboardFragment;
import com.alnerix.mStation.subActivities.AddSignboardActivity;
import com.alnerix.mStation.subActivities.DetailSignboardActivity;
import com.alnerix.mStation.subActivities.DetailSignboardFromReportActivity;
import com.alnerix.mStation.subActivities.OpenMapBTSActivity;
import com.alnerix.mStation.subActivities.ReportApporeActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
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
public class SignboardTest {

    /**
     * Stub started anew for each test. Tests read its data() to find signboard and request rows,
     * or change it, as when a token is expired.
     */
    private GatewayStub gateway;

    @Before
    public void setUp() {
        // Reset first so no activity, preference or database left by an earlier test affects this
        // one. Only then are the gateway and the device fix set up.
        freshProcess();
        gateway = startGateway();
        // Device fix used by most tests. The add test later expects its latitude 11.5452 to be
        // stored on the new signboard, and updateRefusedFarFromTheBts overrides it with its own
        // deviceReady call.
        deviceReady(11.5452, 104.9192);
    }

    @After
    public void tearDown() {
        // Reset again after the test so the next test class also starts from a clean process.
        freshProcess();
    }

    /** Home's signboard tile -> first-time sync prompt -> Sync starts Synchronize for signboards. */
    @Test
    public void openingTheModuleFirstTimeOffersTheSync() {
        MainActivity main = signIn("hq001");
        click(main.getWindow().getDecorView(), R.id.linear_signboard);
        Dialog prompt = dialogWith(R.id.textView_message);
        // The prompt puts the account id in upper case on a line of its own, ahead of the
        // first-time sync text. textsWithInputs joins the dialog's texts with newlines.
        assertTrue(textsWithInputs(prompt.getWindow().getDecorView()).contains("HQ001\n" + main.getString(R.string.confirm_sync_first_time)));
        click(prompt.getWindow().getDecorView(), R.id.btn_exit);
        // nextStarted returns the intent the Sync button queued. It must name Synchronize and
        // carry SYNC_ACTION "SYNC_SIGNBOARD" so that Synchronize knows which data to fetch.
        Intent sync = nextStarted();
        assertEquals(Synchronize.class.getName(), sync.getComponent().getClassName());
        assertEquals("SYNC_SIGNBOARD", sync.getStringExtra("SYNC_ACTION"));
    }

    /** Sync: SynchronizeDataSignboard lists each province with its count and fills SignboarDB with the working signboards. */
    @Test
    public void syncFillsTheSignboardsProvinceByProvince() {
        SynchronizeDataSignboard sync = syncSignboards(signIn("hq001"));
        String done = sync.getString(R.string.done);
        String none = sync.getString(R.string.no_data_found);
        // Each list row flattens to province, status and total. Provinces with no signboards show
        // no_data_found and "Total 0". The totals 3 + 1 + 0 + 0 = 4 match the four rows SignboarDB
        // holds afterwards.
        assertEquals("Phnom Penh\n" + done + "\nTotal 3\nSiem Reap\n" + done + "\nTotal 1\nBattambang\n" + none + "\nTotal 0\n"
                + "Kampong Cham\n" + none + "\nTotal 0\n", textsWithInputs(sync.findViewById(R.id.listView_sync_sale_point)));
        assertEquals(4, new SignboarDB(sync).getSignboardList().size());
        // The stored sync account is the id as typed at sign-in, in lower case, unlike the
        // upper-case form in the prompt.
        assertEquals("hq001", new SignboarDB(sync).getAccountSync());
        // Builds "width x height" strings. The whole list is passed as the assertion message so
        // that a failure shows every size that was synced.
        List<String> sizes = new ArrayList<String>();
        for (SignboardObject s : new SignboarDB(sync).getSignboardList()) {
            sizes.add(s.getWidthSize() + "x" + s.getHeightSize());
        }
        assertTrue(sizes.toString(), sizes.contains("1.2x0.8")); // sizes keep their fractions
    }

    /** A showroom user syncs only its own district's signboards, with the GPS off too. */
    @Test
    public void showroomUserSyncsOnlyItsDistrict() {
        MainActivity main = signIn("pnp011");
        click(main.getWindow().getDecorView(), R.id.linear_signboard);
        // Same steps as syncSignboards, but split up so the GPS can be switched off between
        // Synchronize and the sync screen.
        click(dialogWith(R.id.textView_message).getWindow().getDecorView(), R.id.btn_exit);
        start(Synchronize.class, nextStarted());
        // GPS is turned off only after Synchronize has started and before SynchronizeDataSignboard
        // starts, so the district sync has to work without a fix.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SynchronizeDataSignboard sync = start(SynchronizeDataSignboard.class, nextStarted());
        // The Done button's label changing to the done string marks the end of the sync. waitFor
        // keeps polling until it does.
        waitFor(() -> ((TextView) sync.findViewById(R.id.btn_done)).getText().toString().equals(sync.getString(R.string.done)));
        // Only one province row appears, with 2 signboards instead of the 3 that hq001 gets for
        // Phnom Penh. The other provinces are not listed at all.
        assertEquals("Phnom Penh\n" + sync.getString(R.string.done) + "\nTotal 2\n", textsWithInputs(sync.findViewById(R.id.listView_sync_sale_point)));
    }

    /** A sync the gateway can't be reached for offers to try again (confirm_error_sync); Again then completes it. */
    @Test
    public void syncRetriesAfterANetworkFailure() {
        MainActivity main = signIn("hq001");
        click(main.getWindow().getDecorView(), R.id.linear_signboard);
        click(dialogWith(R.id.textView_message).getWindow().getDecorView(), R.id.btn_exit);
        start(Synchronize.class, nextStarted());
        Intent syncIntent = nextStarted();
        // The stub's address is saved so the finally block can restore it even if starting the
        // sync throws. Without this, the retry and every later test would still point at the dead
        // address.
        String reachable = System.getProperty(GatewayStub.PROPERTY);
        // Loopback port 1 is used as an address where the connection fails, so the first sync
        // attempt errors out.
        System.setProperty(GatewayStub.PROPERTY, "127.0.0.1:1");
        SynchronizeDataSignboard sync;
        Dialog failed;
        try {
            sync = start(SynchronizeDataSignboard.class, syncIntent);
            // The failure dialog is located by its Again button.
            failed = dialogWith(R.id.btn_again);
        } finally {
            System.setProperty(GatewayStub.PROPERTY, reachable);
        }
        // Again is clicked only after the real address is back, so the retry reaches the stub and
        // the sync finishes with all 4 signboards.
        click(failed.getWindow().getDecorView(), R.id.btn_again);
        waitFor(() -> ((TextView) sync.findViewById(R.id.btn_done)).getText().toString().equals(sync.getString(R.string.done)));
        assertEquals(4, new SignboarDB(sync).getSignboardList().size());
    }

    /** Map: the signboards within the radius around the fix; the radius setting widens it. */
    @Test
    public void mapShowsNearbySignboardsByRadius() {
        SignboardMapManagement map = openMap(syncedMain("hq001"));
        // Markers are drawn asynchronously after the map opens. Reading them earlier would give an
        // empty list.
        waitFor(() -> !signboardsShown(map).isEmpty());
        // At the default radius only signboards 1 and 2 are in range of the fix. Signboard 3 is
        // farther away.
        assertEquals("[1, 2]", signboardsShown(map).toString());
        // The settings menu item opens the radius dialog, which is located by its 3 km radio
        // button.
        shadowOf(map).clickMenuItem(R.id.settings);
        Dialog radius = dialogWith(R.id.radio_3km);
        ((RadioButton) radius.findViewById(R.id.radio_3km)).setChecked(true);
        click(radius.getWindow().getDecorView(), R.id.btn_set);
        // radiusOf reads the map's radius in metres: picking 3 km gives 3000.0. The delta of 0
        // demands an exact match.
        assertEquals(3000.0, radiusOf(map), 0);
        // The wider circle now also takes in signboard 3.
        assertEquals("[1, 2, 3]", signboardsShown(map).toString());
    }

    /** With no fix yet, the current-location button says so and stays usable. */
    @Test
    public void currentLocationWithoutAFixStaysUsable() {
        MainActivity main = syncedMain("hq001");
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Clearing the last known GPS location before the map opens means the screen has no fix
        // when the button is pressed.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        SignboardMapManagement map = openMap(main);
        click(map.getWindow().getDecorView(), R.id.btn_current_location);
        // message() reads the shown message, which must be the change_location_accuracy text.
        assertEquals(map.getString(R.string.change_location_accuracy), message());
        // The button must stay enabled so the user can press it again once a fix arrives.
        assertTrue(map.findViewById(R.id.btn_current_location).isEnabled());
    }

    /** Search: by BTS code typed, or by branch, district, kind and BTS picked. */
    @Test
    public void searchByBtsCodeOrByArea() {
        SignboardMapManagement map = openMap(syncedMain("hq001"));
        waitFor(() -> !signboardsShown(map).isEmpty());
        View screen = map.getWindow().getDecorView();
        click(screen, R.id.rlSearch);
        // A typed BTS code narrows the map to that station's signboards: PNP0001 leaves only
        // signboard 3.
        type(screen, R.id.edtSearch, "PNP0001");
        click(screen, R.id.btnSearch);
        assertEquals("[3]", signboardsShown(map).toString());

        // Second search, this time by area. Each pick loads the next list asynchronously: branch
        // loads districts, district loads BTS codes. So every wait comes before the next selector
        // is clicked.
        click(screen, R.id.rlSearch);
        click(screen, R.id.lnBranch);
        pickShown(map, R.id.list_branch, "Phnom Penh");
        waitFor(() -> ((ListView) map.findViewById(R.id.list_district)).getAdapter() != null);
        click(screen, R.id.lnDistrict);
        pickShown(map, R.id.list_district, "Chamkar Mon");
        waitFor(() -> ((ListView) map.findViewById(R.id.lsvSelectBTSCode)).getAdapter() != null);
        click(screen, R.id.lnKindOfSignboard);
        pickShown(map, R.id.lsvKindOfSignboard, "Billboard");
        click(screen, R.id.lnSelectBTSCode);
        pickShown(map, R.id.lsvSelectBTSCode, "PNP0003");
        click(screen, R.id.btnSearch);
        // Billboard near PNP0003 in Chamkar Mon matches only signboard 2.
        assertEquals("[2]", signboardsShown(map).toString());
    }

    /** Search by area needs a district once a branch is picked. */
    @Test
    public void searchByAreaNeedsADistrict() {
        SignboardMapManagement map = openMap(syncedMain("hq001"));
        waitFor(() -> !signboardsShown(map).isEmpty());
        View screen = map.getWindow().getDecorView();
        click(screen, R.id.rlSearch);
        click(screen, R.id.lnBranch);
        pickShown(map, R.id.list_branch, "Phnom Penh");
        click(screen, R.id.btnSearch);
        String shown = textsWithInputs(dialogWith(R.id.textView_message).getWindow().getDecorView());
        assertTrue(shown, shown.contains(map.getString(R.string.alert_error_select_district_competitor)));
        // After the refusal the map still shows the earlier [1, 2], so a rejected search leaves
        // the markers as they were.
        assertEquals("[1, 2]", signboardsShown(map).toString());
    }

    /** Detail: a marker tap shows the signboard's form; Update files an update request (off the map until approved). */
    @Test
    public void viewAndRequestAnUpdate() {
        SignboardMapManagement map = openMap(syncedMain("hq001"));
        waitFor(() -> !signboardsShown(map).isEmpty());
        // The intent is kept so it can be handed back to the map as the activity result once the
        // detail screen closes.
        Intent detailIntent = tapSignboard(map, 1);
        DetailSignboardActivity detail = openDetail(detailIntent);
        View form = detail.getWindow().getDecorView();
        assertEquals("Street signboard", text(form, R.id.tvKindOfSignboard));
        assertEquals("Phnom Penh", text(form, R.id.textView_search_branch));
        assertEquals("Chamkar Mon : PNP01", text(form, R.id.textView_search_district));
        assertEquals("PNP0002", text(form, R.id.tvBtsNearest));
        // Width, height and distance are joined into one string so a single assertion checks all
        // three values together with their decimal format.
        assertEquals("3.0 x 1.5, 40.0 m", text(form, R.id.etWidth) + " x " + text(form, R.id.etHeight) + ", " + text(form, R.id.etDistance) + " m");
        assertEquals("11.545200 - 104.919200", text(form, R.id.tvLocation));

        type(form, R.id.etWidth, "3.5");
        click(form, R.id.btnUpdate);
        waitFor(detail::isFinishing);
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        // Delivers the detail screen's result code back to the map, as returning from it would.
        // The map then reloads, and signboard 1 drops out while its update is waiting.
        shadowOf(map).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
        assertEquals("[2]", signboardsShown(map).toString());
        // The waiting request for signboard 1 has typeOfRequest "2" for an update. It holds the
        // new width 3.5 and the unchanged height 1.5.
        Row request = waitingRequest("1");
        assertEquals("2", request.get("typeOfRequest"));
        assertEquals("3.5 1.5", request.get("widthSize") + " " + request.get("heightSize"));
    }

    /** Delete asks first, then files a delete request; a signboard that already has a request waiting is refused with the gateway's reason. */
    @Test
    public void deleteRequestAndOneAlreadyWaiting() {
        SignboardMapManagement map = openMap(syncedMain("hq001"));
        waitFor(() -> !signboardsShown(map).isEmpty());
        DetailSignboardActivity detail = openDetail(tapSignboard(map, 1));
        click(detail.getWindow().getDecorView(), R.id.btnDelete);
        // The delete first shows a confirmation dialog. Only its Yes button files the request.
        click(dialogWith(R.id.btnYes).getWindow().getDecorView(), R.id.btnYes);
        waitFor(detail::isFinishing);
        // A delete request is recorded with typeOfRequest "3".
        assertEquals("3", waitingRequest("1").get("typeOfRequest"));

        detail = openDetail(tapSignboard(map, 2));
        click(detail.getWindow().getDecorView(), R.id.btnDelete);
        click(dialogWith(R.id.btnYes).getWindow().getDecorView(), R.id.btnYes);
        // For signboard 2 the gateway refuses, and its reason is shown as a toast. The wait is on
        // that exact text.
        waitFor(() -> "A request for signboard 2 is already waiting for approval".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!detail.isFinishing());
        // The first waiting request for signboard 2 is still of type "2", so the refused delete
        // did not put a delete request in its place.
        assertEquals("2", waitingRequest("2").get("typeOfRequest"));
    }

    /** Update needs the user within 10 km of the signboard's BTS. */
    @Test
    public void updateRefusedFarFromTheBts() {
        // Overrides setUp's fix before sign-in, so the map and detail screens see the far-away
        // position from the start.
        deviceReady(13.3614, 103.8593);
        SignboardMapManagement map = openMap(syncedMain("hq001"));
        waitFor(() -> !signboardsShown(map).isEmpty());
        View screen = map.getWindow().getDecorView();
        click(screen, R.id.rlSearch);
        // Searching PNP0002 brings signboard 1 onto the map even though it lies outside the radius
        // around this fix. Signboard 1's nearest BTS is PNP0002, as the detail test shows.
        type(screen, R.id.edtSearch, "PNP0002");
        click(screen, R.id.btnSearch);
        DetailSignboardActivity detail = openDetail(tapSignboard(map, 1));
        click(detail.getWindow().getDecorView(), R.id.btnUpdate);
        String shown = textsWithInputs(dialogWith(R.id.textView_message).getWindow().getDecorView());
        // The message gives the distance with two decimals, and the pattern expects 200 to 299.99
        // km, far beyond the 10 km limit. The (?s) flag lets .* span the newlines that
        // textsWithInputs inserts.
        assertTrue(shown, shown.matches("(?s).*You are 2\\d\\d\\.\\d\\d km from this signboard: come closer to update it.*"));
        // No request may be recorded after the refusal.
        assertEquals(null, waitingRequest("1"));
    }

    /** An expired token on a delete request leads back to Login (no PIN kept); nothing is requested. */
    @Test
    public void expiredTokenOnDeleteLeadsToLogin() {
        SignboardMapManagement map = openMap(syncedMain("hq001"));
        waitFor(() -> !signboardsShown(map).isEmpty());
        DetailSignboardActivity detail = openDetail(tapSignboard(map, 1));
        // The token expires only after openDetail has finished loading, so just the delete call
        // meets the expired token.
        gateway.data().expireToken("hq001");
        click(detail.getWindow().getDecorView(), R.id.btnDelete);
        click(dialogWith(R.id.btnYes).getWindow().getDecorView(), R.id.btnYes);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(null, waitingRequest("1"));
    }

    /** Back leaves at once when nothing changed, and asks (alert_change_data) when the form was edited. */
    @Test
    public void backWithEditsAsksToUpdate() {
        SignboardMapManagement map = openMap(syncedMain("hq001"));
        waitFor(() -> !signboardsShown(map).isEmpty());
        DetailSignboardActivity detail = openDetail(tapSignboard(map, 1));
        // An unedited form finishes straight away on Back.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());

        detail = openDetail(tapSignboard(map, 1));
        // Changing the height marks the form as edited. Back then shows alert_change_data and
        // leaves the screen open.
        type(detail.getWindow().getDecorView(), R.id.etHeight, "2");
        detail.onBackPressed();
        String shown = textsWithInputs(dialogWith(R.id.textView_message).getWindow().getDecorView());
        assertTrue(shown, shown.contains(detail.getString(R.string.alert_change_data)));
        assertTrue(!detail.isFinishing());
    }

    /** Add: the form's kinds, districts and BTS come from the gateway; location from the fix, a photo; an add request is filed. */
    @Test
    public void addSignboardFilesAnAddRequest() throws Exception {
        SignboardMapManagement map = openMap(syncedMain("hq001"));
        waitFor(() -> !signboardsShown(map).isEmpty());
        click(map.getWindow().getDecorView(), R.id.btn_create_signboard);
        Intent addIntent = nextStarted();
        AddSignboardActivity add = start(AddSignboardActivity.class, addIntent);
        View form = add.getWindow().getDecorView();
        // Waits for both the signboard kinds from the gateway and the location text filled from
        // the fix before anything is picked.
        waitFor(() -> ((ListView) add.findViewById(R.id.lsvKindOfSignboard)).getAdapter() != null && !text(form, R.id.tvLocation).isEmpty());
        click(form, R.id.lnKindOfSignboard);
        pickShown(add, R.id.lsvKindOfSignboard, "Light box");
        click(form, R.id.lnBranch);
        pickShown(add, R.id.list_branch, "Phnom Penh");
        waitFor(() -> ((ListView) add.findViewById(R.id.list_district)).getAdapter() != null);
        click(form, R.id.lnDistrict);
        pickShown(add, R.id.list_district, "Chamkar Mon");
        waitFor(() -> ((ListView) add.findViewById(R.id.lsvBtsNearest)).getAdapter() != null);
        click(form, R.id.lnBtsNearest);
        pickShown(add, R.id.lsvBtsNearest, "PNP0002");
        type(form, R.id.edtAddress, "Street 63, corner 294");
        type(form, R.id.etWidth, "2.5");
        type(form, R.id.etHeight, "1");
        type(form, R.id.etDistance, "30");
        // takePhoto attaches a photo through the image row. The test fills every field before
        // submitting.
        takePhoto(add, R.id.lnImage);
        click(form, R.id.btnSubmit);
        waitFor(add::isFinishing);
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        // Returns the add screen's result to the map, as in the update test.
        shadowOf(map).receiveResult(addIntent, shadowOf(add).getResultCode(), null);

        // The new signboard is found in the stub by its address, which is unique to this test.
        Row board = gateway.data().find("signboard", "address", "Street 63, corner 294");
        // Expected values are status "0", type 5 for the picked Light box, district PNP01 for
        // Chamkar Mon, BTS PNP0002, and the latitude taken from the device fix.
        assertEquals("0 5 PNP01 PNP0002 11.5452", board.get("status") + " " + board.get("signBoardTypeId") + " "
                + board.get("districtCode") + " " + board.get("nearestBTSStationId") + " " + board.get("latitude"));
        // An add request has typeOfRequest "1" and is keyed by the sId the gateway gave the new
        // signboard.
        assertEquals("1", waitingRequest(board.get("sId")).get("typeOfRequest"));
    }

    /** Add refuses a form without a BTS picked. */
    @Test
    public void addNeedsTheNearestBts() {
        SignboardMapManagement map = openMap(syncedMain("hq001"));
        waitFor(() -> !signboardsShown(map).isEmpty());
        click(map.getWindow().getDecorView(), R.id.btn_create_signboard);
        AddSignboardActivity add = start(AddSignboardActivity.class, nextStarted());
        View form = add.getWindow().getDecorView();
        waitFor(() -> ((ListView) add.findViewById(R.id.lsvKindOfSignboard)).getAdapter() != null);
        click(form, R.id.lnKindOfSignboard);
        pickShown(add, R.id.lsvKindOfSignboard, "Banner");
        click(form, R.id.lnBranch);
        pickShown(add, R.id.list_branch, "Phnom Penh");
        waitFor(() -> ((ListView) add.findViewById(R.id.list_district)).getAdapter() != null);
        click(form, R.id.lnDistrict);
        // Kind, branch and district are picked but no BTS, so the submit should fail on the
        // missing station alone.
        pickShown(add, R.id.list_district, "Daun Penh");
        click(form, R.id.btnSubmit);
        String shown = textsWithInputs(dialogWith(R.id.textView_message).getWindow().getDecorView());
        assertTrue(shown, shown.contains(add.getString(R.string.alert_error_select_bts_station)));
        // The refusal keeps the add screen open with the entered data.
        assertTrue(!add.isFinishing());
    }

    /** Report, tab "Have signboard": counts per kind in a district and status; tab "No signboard": BTS without a working signboard, a row opens it on a map. */
    @Test
    public void reportBothTabs() {
        MainActivity main = syncedMain("hq001");
        click(main.getWindow().getDecorView(), R.id.linear_signboard);
        // Once data is synced, the signboard tile opens a submenu instead of the sync prompt. The
        // wait is for its report entry to appear.
        waitFor(() -> main.findViewById(R.id.lnReportSignboard) != null);
        click(main.getWindow().getDecorView(), R.id.lnReportSignboard);
        ReportSignboardActivity report = start(ReportSignboardActivity.class, nextStarted());
        // tab finds the view of the fragment of the given class among those attached to the report
        // screen.
        View have = tab(report, ReportSignboardFragment.class);
        waitFor(() -> ((ListView) have.findViewById(R.id.lsvKindOfSignboard)).getAdapter() != null);
        click(have, R.id.lnBranch);
        pickShown(have, R.id.list_branch, "Phnom Penh");
        waitFor(() -> ((ListView) have.findViewById(R.id.list_district)).getAdapter() != null);
        click(have, R.id.lnDistrict);
        pickShown(have, R.id.list_district, "Chamkar Mon");
        click(have, R.id.lnSelectStatus);
        pickShown(have, R.id.lsvStatus, report.getString(R.string.stype_Working));
        click(have, R.id.btnSearch);
        waitFor(() -> have.findViewById(R.id.lnReport).getVisibility() == View.VISIBLE);
        // The Working signboards in Chamkar Mon come to one Street signboard and one Billboard,
        // each listed with its quantity.
        assertEquals("Street signboard\nQuantity: 1\nBillboard\nQuantity: 1\n", textsWithInputs(have.findViewById(R.id.lsvReport)));

        View none = tab(report, ReportNoSignboardFragment.class);
        click(none, R.id.lnBranch);
        pickShown(none, R.id.list_branch, "Siem Reap");
        click(none, R.id.btnSearch);
        waitFor(() -> none.findViewById(R.id.lnReport).getVisibility() == View.VISIBLE);
        ListView stations = none.findViewById(R.id.lsvReport);
        // Each row reads like "1. SRP0002". Replacing ". " and collapsing repeated newlines gives
        // "1\nSRP0002\n", so only Siem Reap's station without a working signboard is listed.
        assertEquals("1\nSRP0002\n", textsWithInputs(stations).replace(". ", "\n").replaceAll("\n+", "\n"));
        // Clicking the first row starts OpenMapBTSActivity for that station.
        stations.performItemClick(null, 0, 0);
        OpenMapBTSActivity bts = start(OpenMapBTSActivity.class, nextStarted());
        assertEquals("SRP0002", text(bts.getWindow().getDecorView(), R.id.tvStationCode));
        // The map's first marker is read through the "markers" field. Its title and position must
        // be the station code and coordinates.
        Marker marker = (Marker) ((List<?>) field(mapOf(bts), "markers")).get(0);
        assertEquals("SRP0002 13.37 103.84", marker.getTitle() + " " + marker.getPosition().latitude + " " + marker.getPosition().longitude);
    }

    /** The "Have signboard" tab needs a district. */
    @Test
    public void reportNeedsADistrict() {
        MainActivity main = syncedMain("hq001");
        click(main.getWindow().getDecorView(), R.id.linear_signboard);
        waitFor(() -> main.findViewById(R.id.lnReportSignboard) != null);
        click(main.getWindow().getDecorView(), R.id.lnReportSignboard);
        ReportSignboardActivity report = start(ReportSignboardActivity.class, nextStarted());
        View have = tab(report, ReportSignboardFragment.class);
        click(have, R.id.lnBranch);
        pickShown(have, R.id.list_branch, "Phnom Penh");
        click(have, R.id.btnSearch);
        String shown = textsWithInputs(dialogWith(R.id.textView_message).getWindow().getDecorView());
        assertTrue(shown, shown.contains(report.getString(R.string.alert_error_select_district_competitor)));
        assertEquals(View.GONE, have.findViewById(R.id.lnReport).getVisibility());
    }

    /** Approval: Admin -> approve signboards -> a waiting add request's "View details" shows the requested signboard. */
    @Test
    public void approvalRequestDetail() {
        MainActivity main = syncedMain("hq001");
        // Opens the drawer entry whose title is admin_title, then waits for the approve-signboards
        // entry to be inflated.
        openDrawerItem(main, R.string.admin_title);
        waitFor(() -> main.findViewById(R.id.liner_approve_signboard) != null);
        click(main.getWindow().getDecorView(), R.id.liner_approve_signboard);
        ReportApporeActivity approve = start(ReportApporeActivity.class, nextStarted());
        ListView requests = approve.findViewById(R.id.lsvReport);
        // The request list loads asynchronously. The wait is for a row mentioning Light box.
        waitFor(() -> textsWithInputs(requests).contains("Light box"));
        for (int i = 0; i < requests.getAdapter().getCount(); i++) {
            View row = requests.getAdapter().getView(i, null, requests);
            if (textsWithInputs(row).contains("Light box")) {
                // Each matching row's more-action button is clicked. getLatestPopupMenu then
                // returns the menu of the last match.
                click(row, R.id.ivMoreAction);
            }
        }
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with item one, the View details entry, since the
        // shadow popup is never shown on screen.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.one));
        DetailSignboardFromReportActivity detail = start(DetailSignboardFromReportActivity.class, nextStarted());
        View form = detail.getWindow().getDecorView();
        // The district text takes the "name : code" form only after districts have loaded, so
        // waiting for ":" together with the kind means both loads are done.
        waitFor(() -> !text(form, R.id.tvKindOfSignboard).isEmpty() && text(form, R.id.tvDistrict).contains(":"));
        assertEquals("Light box", text(form, R.id.tvKindOfSignboard));
        assertEquals("Phnom Penh", text(form, R.id.tvBranch));
        assertEquals("Chamkar Mon : PNP01", text(form, R.id.tvDistrict));
        assertEquals("PNP0003 Street 310, Chamkar Mon", text(form, R.id.tvBtsNearest) + " " + text(form, R.id.tvAddress));
        assertEquals("1.0 x 1.0, 25.0", text(form, R.id.tvWidth) + " x " + text(form, R.id.tvHeight) + ", " + text(form, R.id.tvDistance));
        assertEquals("11.540000 - 104.922900", text(form, R.id.tvLocation));
    }

    // ------------------------------------------------------------------ helpers

    private Row waitingRequest(String sid) {
        // Scans the stub's request rows for this sid and returns the first with status "0". It
        // returns null when none is waiting, which tests use to show that nothing was filed.
        for (Row r : gateway.data().where("signboardRequest", "sid", sid)) {
            if (r.is("status", "0")) {
                return r;
            }
        }
        return null;
    }

    /**
     * Starts the detail screen and waits until the BTS list, districts, kind text and device
     * location are loaded and the progress dialog is closed. Clicks made earlier could land on a
     * half-filled form.
     */
    private static DetailSignboardActivity openDetail(Intent intent) {
        DetailSignboardActivity detail = start(DetailSignboardActivity.class, intent);
        waitFor(() -> field(detail, "btsStation") != null && field(detail, "districts") != null
                && !text(detail.getWindow().getDecorView(), R.id.tvKindOfSignboard).isEmpty()
                && field(detail, "mLastLocation") != null
                && !((ProgressDialog) field(detail, "progressDialog")).isShowing());
        return detail;
    }

    /**
     * Returns the view of the first attached fragment that is an instance of kind.
     */
    private static View tab(ReportSignboardActivity report, Class<?> kind) {
        waitFor(() -> true);
        for (Fragment f : report.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return f.getView();
            }
        }
        // Fails the test with the missing class named when no such fragment is attached.
        throw new AssertionError("no tab " + kind);
    }

    /**
     * For a user who has not synced yet, the tile click shows the first-time prompt.
     * syncFromPrompt accepts it and returns the sync screen of the given class.
     */
    static SynchronizeDataSignboard syncSignboards(MainActivity main) {
        click(main.getWindow().getDecorView(), R.id.linear_signboard);
        return syncFromPrompt(SynchronizeDataSignboard.class);
    }

    /**
     * Signs in, syncs, then presses Done and starts the MainActivity that Done queues. This is the
     * starting state for the map, report and approval tests.
     */
    static MainActivity syncedMain(String user) {
        SynchronizeDataSignboard sync = syncSignboards(signIn(user));
        click(sync.getWindow().getDecorView(), R.id.btn_done);
        return start(MainActivity.class, nextStarted());
    }

    /**
     * After a sync the tile opens a submenu. The wait is for its view-signboard entry before
     * clicking it and starting the map screen.
     */
    static SignboardMapManagement openMap(MainActivity main) {
        click(main.getWindow().getDecorView(), R.id.linear_signboard);
        waitFor(() -> main.findViewById(R.id.lnViewSignboard) != null);
        click(main.getWindow().getDecorView(), R.id.lnViewSignboard);
        return start(SignboardMapManagement.class, nextStarted());
    }

    /** The ids of the signboards the map shows one by one, sorted. */
    static List<Long> signboardsShown(Object screen) {
        // Reads the screen's "itemMarkers" map, whose values are SignboardObject, and collects
        // their ids. Sorting makes the result independent of drawing order, so it can be compared
        // as text such as "[1, 2]".
        List<Long> ids = new ArrayList<>();
        for (Object board : renderedMarkers(screen, "itemMarkers").values()) {
            ids.add(((SignboardObject) board).getsId());
        }
        Collections.sort(ids);
        return ids;
    }

    /** Taps the marker of the signboard; returns the screen it starts. */
    @SuppressWarnings("unchecked")
    static Intent tapSignboard(Object screen, long id) {
        // Finds the marker whose SignboardObject has this id. It then calls the map's own marker
        // click listener with it, as a real tap would, and returns the intent that was started.
        for (Map.Entry<Marker, Object> e : ((Map<Marker, Object>) renderedMarkers(screen, "itemMarkers")).entrySet()) {
            if (((SignboardObject) e.getValue()).getsId() == id) {
                ((GoogleMap.OnMarkerClickListener) field(mapOf(screen), "onMarkerClickListener")).onMarkerClick(e.getKey());
                return nextStarted();
            }
        }
        // Fails when the signboard has no marker, for example because it lies outside the radius
        // or was filtered out by a search.
        throw new AssertionError("no marker " + id);
    }
}
