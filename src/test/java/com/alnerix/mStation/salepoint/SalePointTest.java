/*
 * Runs the sale point screens under Robolectric against a gateway stub: first-time sync into the
 * local PosDB, the clustered marker map and its radius setting, search, the marker action menu,
 * detail, sale care and location updates. setUp resets the SharedData singleton's search fields,
 * since that state outlives each activity. Most tests start from syncedMap, and the MainActivity
 * controller is kept in a field so tests can pause and resume it to make the map take up a search.
 * Markers are read and tapped by reflection on the map's cluster manager and listeners, and
 * results are checked both in views and in the stub's rows.
 */
package com.alnerix.mStation.salepoint;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.activities.PosManagement;
import com.alnerix.mStation.activities.Synchronize;
import com.alnerix.mStation.activities.SynchronizeData;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.Pos;
import com.alnerix.mStation.database.PosDB;
import com.alnerix.mStation.subActivities.PosDetail;
import com.alnerix.mStation.subActivities.PosManagementSearch;
import com.alnerix.mStation.subActivities.SaleCare;
import com.alnerix.mStation.subActivities.UpdateLocationHisMap;
import com.alnerix.mStation.utility.CustomRadiusSalePoint;
import com.alnerix.mStation.utility.SyncronizeSalePointWriteFile;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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

/** Sale points (drawer sale_point_management_title): sync, map, search, action menu, detail, care, location. */
@RunWith(RobolectricTestRunner.class)
public class SalePointTest {

    /** Dara Mobile Shop (SP-PNP-001, id 5001) in stubs/gateway/data/salepoint.txt; the device starts 78 m from it. */
    private static final double DARA_LAT = 11.5455, DARA_LNG = 104.9195;

    /**
     * Kept so tests can edit stub rows before a screen loads them and read back what the screens
     * wrote.
     */
    private GatewayStub gateway;
    /**
     * Assigned only in startMain, so it always holds the latest MainActivity and pause().resume()
     * acts on that one.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        gateway = startGateway();
        // The device's starting position, 78 m from the test's main sale point.
        deviceReady(11.5450, 104.9190);
        // SharedData is a singleton, so search results, search text, display mode and kept search
        // would otherwise leak from one test into the next.
        SharedData shared = SharedData.getInstance();
        shared.pos_search = new ArrayList<>();
        shared.pos_search_text = "";
        // The display mode is reset to the map value every test here starts from.
        shared.posManagement_setDisplay = "DISPLAY_MAP";
        shared.keepSearch = null;
    }

    /** First visit -> sync prompt -> Synchronize -> SynchronizeData fills PosDB with the staff's located points. */
    @Test
    public void syncStoresTheStaffsSalePointsAndIsNotOfferedAgain() {
        SynchronizeData sync = sync("pnp011");
        String shown = texts(sync.findViewById(R.id.listView_sync_sale_point));
        // Each sync row reads province, status and total, one per line, as joined by texts().
        assertTrue(shown, shown.contains("Phnom Penh\n" + sync.getString(R.string.done) + "\nTotal 2\n"));
        // Only the user's points are stored, in the order PosDB returns them.
        assertEquals("[SP-PNP-002, SP-PNP-001]", codesIn(new PosDB(sync).getAllSalePoint()).toString());
        // The file holds the success mark after the sync; the rest of the test checks the prompt
        // is then not shown.
        assertEquals("sync_success", new SyncronizeSalePointWriteFile().readFromFile(sync));

        click(sync.getWindow().getDecorView(), R.id.btn_done);
        // Dialogs shown so far are counted so that only those shown after reopening the map are
        // checked.
        int dialogs = ShadowDialog.getShownDialogs().size();
        PosManagement map = openSalePoints(startMain(nextStarted()));
        waitFor(() -> !pointsShown(map).isEmpty());
        for (Dialog d : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size())) {
            // None of the new dialogs carries the sync prompt's message view.
            assertEquals(null, d.findViewById(R.id.textView_message));
        }
    }

    /** A head office user (level 1) syncs every province in turn; one without points says so. */
    @Test
    public void headOfficeSyncGoesThroughEveryProvince() {
        SynchronizeData sync = sync("hq001");
        String shown = texts(sync.findViewById(R.id.listView_sync_sale_point));
        assertTrue(shown, shown.contains("Siem Reap\n" + sync.getString(R.string.done) + "\nTotal 2\n"));
        assertTrue(shown, shown.contains("Kampong Cham\n" + sync.getString(R.string.no_data_found) + "\nTotal 0\n"));
        // Six points in all once every province is synced; a province with none still gets its own
        // row.
        assertEquals(6, new PosDB(sync).getAllSalePoint().size());
    }

    /** The map shows the synced points within the radius; the radius setting widens it; an empty spot says so. */
    @Test
    public void mapShowsNearbyPointsAndTheRadiusSettingWidensIt() {
        PosManagement map = syncedMap("hq001");
        // Names come back sorted, so the order here is alphabetical, not the order markers were
        // drawn.
        assertEquals("[Dara Mobile Shop, Sokha Phone]", pointsShown(map).toString());

        shadowOf(main.get()).clickMenuItem(R.id.settings);
        // The settings menu item opens the radius dialog; dialogWith finds it by its 3 km radio
        // button.
        Dialog radius = dialogWith(R.id.radio_3km);
        ((RadioButton) radius.findViewById(R.id.radio_3km)).setChecked(true);
        click(radius.getWindow().getDecorView(), R.id.btn_set);
        waitFor(() -> pointsShown(map).size() == 3);
        assertEquals("[Dara Mobile Shop, Lucky Card Corner, Sokha Phone]", pointsShown(map).toString());

        ((GoogleMap.OnMapClickListener) field(mapOf(map), "onMapClickListener")).onMapClick(new LatLng(12.5, 104.5));
        waitFor(() -> map.getString(R.string.no_sale_point_around_user).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Search by station (a showroom user's province and showroom are fixed) shows that station's points. */
    @Test
    public void searchByStationShowsItsPointsOnTheMap() {
        PosManagement map = syncedMap("pnp011");
        PosManagementSearch search = openSearch(map);
        // For this user the province code is filled in already; the test only picks a station.
        assertEquals("PNP01", ((TextView) search.findViewById(R.id.textView_search_province_code)).getText().toString());
        pick(search, R.id.list_station_code, "PNP0003");
        click(search.getWindow().getDecorView(), R.id.btn_search);
        // A search closes the search screen; the map takes up the result only after MainActivity
        // is paused and resumed.
        assertTrue(search.isFinishing());

        main.pause().resume();
        waitFor(() -> pointsShown(map).equals(Collections.singletonList("Sokha Phone")));
        assertEquals("PNP0003", ((TextView) map.getView().findViewById(R.id.textView_search)).getText().toString());
    }

    /** Offline the search still takes a sale point code; once online, "Try again" loads the lists to pick from. */
    @Test
    public void offlineSearchTakesACodeAndTryAgainLoadsTheLists() {
        PosManagement map = syncedMap("pnp011");
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Removing the active network makes the search screen open offline, where it still takes a
        // typed sale point code.
        shadowOf(network).setActiveNetworkInfo(null);
        click(map.getView(), R.id.linear_search);
        PosManagementSearch search = start(PosManagementSearch.class, nextStarted());
        ((TextView) search.findViewById(R.id.editText_sale_point)).setText("SP-PNP-001");
        click(search.getWindow().getDecorView(), R.id.btn_search);
        assertTrue(search.isFinishing());
        // The typed code is handed back through the singleton rather than through the finished
        // screen.
        assertEquals("SP-PNP-001", SharedData.getInstance().pos_search_text);

        // Cleared as in setUp before the search screen is opened a second time.
        SharedData.getInstance().keepSearch = null;
        click(map.getView(), R.id.linear_search);
        // Started while still offline so its retry dialog shows; the network comes back before
        // that dialog's button is pressed.
        ActivityController<PosManagementSearch> again = Robolectric.buildActivity(PosManagementSearch.class, nextStarted()).setup();
        shadowOf(network).setActiveNetworkInfo(online);
        click(dialogWith(R.id.btn_setup).getWindow().getDecorView(), R.id.btn_setup);
        // The station list getting an adapter shows the retry loaded the lists.
        waitFor(() -> ((ListView) again.get().findViewById(R.id.list_station_code)).getAdapter() != null);
    }

    /** List mode: points without a location are listed from the gateway, refused care, and located where the user stands (one without a station code too). */
    @Test
    public void pointsWithoutLocationAreListedAndOneIsLocatedFromTheList() {
        // Blanking the station code covers locating a point that has none.
        gateway.data().find("salePoint", "staffId", "5004").set("stationCode", "");
        PosManagement map = syncedMap("pnp011");
        ListView list = listWithoutLocation(map);
        // One row: its position number and its code.
        assertEquals("1\nSP-PNP-004\n", texts(list));

        // A null view and position 0 select the first row, as a tap would.
        list.performItemClick(null, 0, 0);
        Dialog actions = dialogWith(R.id.textView_updateLocation);
        click(actions.getWindow().getDecorView(), R.id.textView_salePointCare);
        // Care is refused for a point with no location and the message asks for a location update
        // first.
        assertEquals(map.getString(R.string.sale_point_no_location_pls_update), message());
        click(actions.getWindow().getDecorView(), R.id.textView_updateLocation);
        Dialog confirm = dialogWith(R.id.btn_exit);
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(map.getString(R.string.are_you_sure_to_update_location)));
        click(confirm.getWindow().getDecorView(), R.id.btn_exit);

        // After locating, no point is left without a location, so the list's no-data message
        // appears.
        waitFor(() -> map.getString(R.string.no_data_found).equals(message()));
        // The success dialog may be covered by later dialogs, so wasShown searches every dialog
        // shown so far.
        assertTrue(wasShown("Location has been updated, well done"));
        Row located = gateway.data().find("salePoint", "staffId", "5004");
        assertEquals("1", located.get("status"));
        // The device's latitude 11.5450 is stored as the string "11.545".
        assertEquals("11.545", located.get("x"));
        // The newly located point now sits in PosDB beside the two synced ones, first in its
        // order.
        assertEquals("[SP-PNP-004, SP-PNP-002, SP-PNP-001]", codesIn(new PosDB(map.getActivity()).getAllSalePoint()).toString());
    }

    /** A tap on a point opens its action menu; "view detail" shows the gateway's detail and its dialogs. */
    @Test
    public void actionMenuOpensTheDetailOfThePoint() {
        Dialog menu = tapPoint(syncedMap("pnp011"), "Dara Mobile Shop");
        // The menu's header joins code, name and number with " | ".
        assertEquals("SP-PNP-001 | Dara Mobile Shop | 85512600001", text(menu.getWindow().getDecorView(), R.id.textView_detail));
        click(menu.getWindow().getDecorView(), R.id.textView_viewDetail);
        PosDetail detail = openDetail();
        View root = detail.getWindow().getDecorView();
        assertEquals("PNP0002", text(root, R.id.textView_stationCode));
        assertEquals("Phnom Penh", text(root, R.id.textView_province));
        assertEquals(detail.getString(R.string.stk_status_00), text(root, R.id.textView_stk_status));
        assertEquals(detail.getString(R.string.emoney_status_01), text(root, R.id.textView_emoney_status));
        assertEquals("15", text(root, R.id.textView_num_tran_day));
        assertEquals("2", text(root, R.id.textView_num_pur_month));

        click(root, R.id.btn_num_pur_month);
        Dialog purchases = dialogWith(R.id.list_purchase);
        // The header list is a separate ListView whose first row holds the column titles.
        assertEquals(detail.getString(R.string.dateTime), text(((ListView) purchases.findViewById(R.id.list_purchase_header))
                .getAdapter().getView(0, null, null), R.id.textView_dateTime));
        // A purchase row reads its item, its quantity and its amount, one per line.
        assertTrue(texts(purchases.findViewById(R.id.list_purchase)).contains("Top-up card 5$\n20\n98.00"));
        // The dialog also shows 123.0 on a line of its own.
        assertTrue(texts(purchases.getWindow().getDecorView()).contains("\n123.0\n"));
        click(purchases.getWindow().getDecorView(), R.id.linear_done);

        click(root, R.id.btn_num_tran_days);
        Dialog today = dialogWith(R.id.textView_active_percentage);
        // Percentages are shown with one decimal place and a percent sign.
        assertEquals("50.0%", text(today.getWindow().getDecorView(), R.id.textView_active_percentage));
        assertEquals("20.0%", text(today.getWindow().getDecorView(), R.id.textView_refill_percentage));
    }

    /** Near the point (78 m), sale care takes an action type and a description and is recorded. */
    @Test
    public void saleCareNearThePointIsRecorded() {
        click(tapPoint(syncedMap("pnp011"), "Dara Mobile Shop").getWindow().getDecorView(), R.id.textView_salePointCare);
        SaleCare care = openSaleCare();
        pick(care, R.id.list_action_type, "Train sale point staff");
        type(care.getWindow().getDecorView(), R.id.edt_description, "Showed the new SIM offers");
        // Submitting is the done menu item, not a button.
        shadowOf(care).clickMenuItem(R.id.done);
        waitFor(() -> care.getString(R.string.sale_care_success).equals(message()));

        // Index 1 because the stub already holds one saleCare row for this point, as the form
        // test's count of 1 shows.
        Row saved = gateway.data().where("saleCare", "salePointId", "5001").get(1);
        assertEquals("3", saved.get("actionId"));
        assertEquals("Showed the new SIM offers", saved.get("content"));
        // The record carries the user code in capitals, though the sign-in used lower case.
        assertEquals("PNP011", saved.get("userCode"));
    }

    /** The 0.2 km gate: 250 m from the point, sale care is refused with the distance. */
    @Test
    public void saleCareIsRefusedFartherThan200Metres() {
        PosManagement map = syncedMap("pnp011");
        // 0.00225 degrees of latitude is about 250 m (0.00225 × 111 km ≈ 0.25 km), beyond the 0.2
        // km gate.
        moveTo(DARA_LAT + 0.00225, DARA_LNG);
        click(tapPoint(map, "Dara Mobile Shop").getWindow().getDecorView(), R.id.textView_salePointCare);
        // The message ends with the distance in km and a closing bracket, here 0.25km).
        assertEquals(map.getString(R.string.cannot_sale_care) + "0.25km)", message());
        // No care screen is started after the refusal.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    /** Without a fix: the radius setting is kept for later, and a searched point's actions wait for one. */
    @Test
    public void withoutAFixTheRadiusIsKeptAndThePointsActionsWait() {
        // Done on the sync screen leaves MainActivity's intent as the next started one.
        click(sync("pnp011").getWindow().getDecorView(), R.id.btn_done);
        // A null last GPS position leaves the device with no known location.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        PosManagement map = openSalePoints(startMain(nextStarted()));
        shadowOf(main.get()).clickMenuItem(R.id.settings);
        Dialog radius = dialogWith(R.id.radio_3km);
        ((RadioButton) radius.findViewById(R.id.radio_3km)).setChecked(true);
        click(radius.getWindow().getDecorView(), R.id.btn_set);
        // The 3 km choice is still saved, as 3000, though no location is known to apply it to.
        assertEquals("3000", new CustomRadiusSalePoint().readFromFile(map.getActivity()));

        PosManagementSearch search = openSearch(map);
        pick(search, R.id.list_station_code, "PNP0002");
        click(search.getWindow().getDecorView(), R.id.btn_search);
        // Pause and resume make the map take up the station search even without a location.
        main.pause().resume();
        waitFor(() -> pointsShown(map).contains("Dara Mobile Shop"));
        Dialog actions = tapPoint(map, "Dara Mobile Shop");
        // Each of the four actions needs the user's position, so none may start a screen.
        for (int action : new int[] {R.id.textView_salePointCare, R.id.textView_uploadImage, R.id.textView_scanSim, R.id.textView_changeSim4G}) {
            click(actions.getWindow().getDecorView(), action);
        }
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    /** The form refuses a care without an action type, without a description, or with one too long. */
    @Test
    public void saleCareFormRefusesMissingOrTooLongInput() {
        click(tapPoint(syncedMap("pnp011"), "Dara Mobile Shop").getWindow().getDecorView(), R.id.textView_salePointCare);
        SaleCare care = openSaleCare();
        type(care.getWindow().getDecorView(), R.id.edt_description, "Stock checked");
        shadowOf(care).clickMenuItem(R.id.done);
        assertEquals(care.getString(R.string.error_select_action_type), ShadowToast.getTextOfLatestToast());

        pick(care, R.id.list_action_type, "Check stock");
        // A description of spaces only counts as missing.
        type(care.getWindow().getDecorView(), R.id.edt_description, "  ");
        shadowOf(care).clickMenuItem(R.id.done);
        assertEquals(care.getString(R.string.error_input_description), ShadowToast.getTextOfLatestToast());

        // Replacing the nul chars of a fresh 1001-char array gives a string of 1001 x characters.
        type(care.getWindow().getDecorView(), R.id.edt_description, new String(new char[1001]).replace('\0', 'x'));
        shadowOf(care).clickMenuItem(R.id.done);
        assertEquals(care.getString(R.string.warning_max_length), message());
        // Still one row for this point: none of the three refused submissions reached the gateway.
        assertEquals(1, gateway.data().where("saleCare", "salePointId", "5001").size());
    }

    /** The 0.05 km gate: within 50 m the point is moved to where the user stands (one without a station code or number too). */
    @Test
    public void updateLocationWithin50MetresMovesThePoint() {
        // Blanking the station code and number covers moving a point that has neither.
        gateway.data().find("salePoint", "staffId", "5001").set("stationCode", "").set("isdn", "");
        PosManagement map = syncedMap("pnp011");
        // 0.00027 degrees of latitude is about 30 m (0.00027 × 111 km), inside the 0.05 km gate.
        moveTo(DARA_LAT + 0.00027, DARA_LNG);
        click(tapPoint(map, "Dara Mobile Shop").getWindow().getDecorView(), R.id.textView_updateLocation);
        Dialog confirm = dialogWith(R.id.btn_exit);
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(map.getString(R.string.are_you_sure_to_update_location)));
        click(confirm.getWindow().getDecorView(), R.id.btn_exit);

        waitFor(() -> "Location has been updated, well done".equals(message()));
        double moved = DARA_LAT + 0.00027;
        // The point's new latitude is checked both in the gateway row and in the local update
        // history.
        assertEquals(moved, Double.parseDouble(gateway.data().find("salePoint", "staffId", "5001").get("x")), 1e-9);
        assertEquals(moved, Double.parseDouble(new PosDB(map.getActivity()).getListUpdateLocation("5001").get(0).getLatitude()), 1e-9);
    }

    /** Beyond 50 m: a request to move the point is sent; a second one is refused while the first waits. */
    @Test
    public void updateLocationFartherAwaySendsARequest() {
        PosManagement map = syncedMap("pnp011");
        for (int i = 0; i < 2; i++) {
            // At 78 m away the confirm dialog asks for a request rather than a direct move.
            click(tapPoint(map, "Dara Mobile Shop").getWindow().getDecorView(), R.id.textView_updateLocation);
            Dialog confirm = dialogWith(R.id.btn_exit);
            assertTrue(texts(confirm.getWindow().getDecorView()).contains(map.getString(R.string.request_update_location)));
            click(confirm.getWindow().getDecorView(), R.id.btn_exit);
            waitFor(() -> message() != null);
            // The first pass sends the request; the second is refused because the first is still
            // pending.
            assertEquals(map.getString(i == 0 ? R.string.request_update_success : R.string.err_request_pending), message());
            // The message dialog is closed so the next round's dialogs are found fresh.
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnLeft);
        }
        Row request = gateway.data().find("locationRequest", "salePointId", "5001");
        // Status 0 is the request still waiting; newX is the device's latitude while the point's
        // own x stays unchanged.
        assertEquals("0", request.get("status"));
        assertEquals("11.545", request.get("newX"));
        assertEquals("PNP", request.get("province"));
        assertEquals("11.5455", gateway.data().find("salePoint", "staffId", "5001").get("x"));
    }

    /** The detail's location history opens on a map, one marker per update (beside the user's, once located). */
    @Test
    public void locationHistoryShowsOnAMap() {
        click(tapPoint(syncedMap("pnp011"), "Dara Mobile Shop").getWindow().getDecorView(), R.id.textView_viewDetail);
        PosDetail detail = openDetail();
        click(detail.getWindow().getDecorView(), R.id.btn_update_location_detail);
        Dialog history = dialogWith(R.id.textView_viewOnMaps);
        // Each history row starts with its position number, then latitude and longitude.
        assertTrue(texts(history.findViewById(R.id.list_report)).startsWith("1\n11.5455\n104.9195\n"));

        click(history.getWindow().getDecorView(), R.id.textView_viewOnMaps);
        UpdateLocationHisMap withoutFix = start(UpdateLocationHisMap.class, nextStarted());
        // With no known location the screen warns by toast and shows only the history marker.
        assertEquals(withoutFix.getString(R.string.confirm_cannot_determine_location), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((List<?>) field(mapOf(withoutFix), "markers")).size());

        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(11.5450);
        network.setLongitude(104.9190);
        // A current time makes the simulated network position count as recent.
        network.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(network);
        click(history.getWindow().getDecorView(), R.id.textView_viewOnMaps);
        UpdateLocationHisMap hisMap = start(UpdateLocationHisMap.class, nextStarted());
        List<?> markers = (List<?>) field(mapOf(hisMap), "markers");
        assertEquals(2, markers.size());
        // Index 0 is the user's marker, so the update is at index 1.
        Marker update = (Marker) markers.get(1);
        assertEquals(new LatLng(DARA_LAT, DARA_LNG), update.getPosition());
        assertTrue(update.getSnippet(), update.getSnippet().startsWith(hisMap.getString(R.string.latlng) + "(11.5455,104.9195)"));
    }

    /** A point without location has no route in its detail, is located there, and may then be cared for. */
    @Test
    public void detailOfAPointWithoutLocationLocatesItThere() {
        ListView list = listWithoutLocation(syncedMap("pnp011"));
        list.performItemClick(null, 0, 0);
        click(dialogWith(R.id.textView_viewDetail).getWindow().getDecorView(), R.id.textView_viewDetail);
        PosDetail detail = openDetail();
        // Routing needs the point's location, so it is refused and no screen is started.
        shadowOf(detail).clickMenuItem(R.id.goDirect);
        assertEquals(detail.getString(R.string.no_location_for_go_direct), message());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());

        // The device moves first so the update takes this new position; its latitude shows as
        // 11.547.
        moveTo(11.5470, 104.9180);
        click(detail.getWindow().getDecorView(), R.id.image_update_location);
        click(dialogWith(R.id.btn_exit).getWindow().getDecorView(), R.id.btn_exit);
        waitFor(() -> detail.getString(R.string.update_location_success).equals(message()));
        assertEquals("11.547", gateway.data().find("salePoint", "staffId", "5004").get("x"));

        click(detail.getWindow().getDecorView(), R.id.image_sale_care);
        // Once located, sale care from the detail starts its screen.
        assertEquals(SaleCare.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** An expired token sends the user from the detail back to Login (no PIN set). */
    @Test
    public void anExpiredTokenLeadsBackToLogin() {
        Dialog menu = tapPoint(syncedMap("pnp011"), "Dara Mobile Shop");
        // Expired after the menu is open, so the detail's own load is the request that gets
        // rejected.
        gateway.data().expireToken("pnp011");
        click(menu.getWindow().getDecorView(), R.id.textView_viewDetail);
        PosDetail detail = start(PosDetail.class, nextStarted());
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        // The detail finishes itself after sending the user to Login.
        assertTrue(detail.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in as signIn() does, keeping MainActivity's controller so the screen can be paused and resumed. */
    private MainActivity signInKeepingMain(String user) {
        return startMain(signInIntent(user));
    }

    private MainActivity startMain(Intent intent) {
        // Keeps the controller in the field so tests can pause and resume this MainActivity.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return main.get();
    }

    /** Sale points -> the first-time prompt -> Sync -> Synchronize -> SynchronizeData, until done. */
    private SynchronizeData sync(String user) {
        openSalePoints(signInKeepingMain(user));
        // On a first visit the map shows a prompt to sync; its confirm button leads to
        // Synchronize.
        Dialog prompt = dialogWith(R.id.textView_message);
        assertTrue(texts(prompt.getWindow().getDecorView()).contains(app().getString(R.string.confirm_sync_first_time)));
        click(prompt.getWindow().getDecorView(), R.id.btn_exit);
        start(Synchronize.class, nextStarted());
        SynchronizeData sync = start(SynchronizeData.class, nextStarted());
        // The done button's label turning to the done string marks the sync as finished.
        waitFor(() -> text(sync.getWindow().getDecorView(), R.id.btn_done).equals(sync.getString(R.string.done)));
        return sync;
    }

    /** Synced, back on MainActivity, the sale point map with its points around the device. */
    private PosManagement syncedMap(String user) {
        SynchronizeData sync = sync(user);
        click(sync.getWindow().getDecorView(), R.id.btn_done);
        PosManagement map = openSalePoints(startMain(nextStarted()));
        // The map loads its points asynchronously, so the helper waits for at least one marker.
        waitFor(() -> !pointsShown(map).isEmpty());
        return map;
    }

    private static PosManagement openSalePoints(MainActivity main) {
        openDrawerItem(main, R.string.sale_point_management_title);
        // The drawer entry shows the sale point fragment at once, so it can be taken right after.
        return (PosManagement) shownFragment(main);
    }

    private static PosManagementSearch openSearch(PosManagement map) {
        click(map.getView(), R.id.linear_search);
        PosManagementSearch search = start(PosManagementSearch.class, nextStarted());
        // The station list's adapter is set only once the lists have loaded.
        waitFor(() -> ((ListView) search.findViewById(R.id.list_station_code)).getAdapter() != null);
        return search;
    }

    /** Search "without location" and come back: the list of the staff's points that have none. */
    private ListView listWithoutLocation(PosManagement map) {
        PosManagementSearch search = openSearch(map);
        ((RadioButton) search.findViewById(R.id.radio_no_location)).setChecked(true);
        click(search.getWindow().getDecorView(), R.id.btn_search);
        // Pause and resume make the map take up the search and switch to its list of points
        // without a location.
        main.pause().resume();
        ListView list = map.getView().findViewById(R.id.list_pos_no_location);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.linear_have_no_location).getVisibility());
        return list;
    }

    /** Taps the map marker of the named point; returns the action menu it opens. */
    private static Dialog tapPoint(PosManagement map, String name) {
        // Markers are found through the renderer's marker-to-point map, matching on the point's
        // name.
        for (Map.Entry<Marker, Pos> e : itemMarkers(map).entrySet()) {
            if (e.getValue().getName().equals(name)) {
                ((GoogleMap.OnMarkerClickListener) field(mapOf(map), "onMarkerClickListener")).onMarkerClick(e.getKey());
                return dialogWith(R.id.textView_viewDetail);
            }
        }
        // Fails the test when no marker has that name, e.g. the point is outside the radius.
        throw new AssertionError("no marker " + name);
    }

    private static PosDetail openDetail() {
        PosDetail detail = start(PosDetail.class, nextStarted());
        // The staff code being filled marks the detail as loaded from the gateway.
        waitFor(() -> !text(detail.getWindow().getDecorView(), R.id.textView_staff_code).isEmpty());
        return detail;
    }

    private static SaleCare openSaleCare() {
        SaleCare care = start(SaleCare.class, nextStarted());
        // The action type list gets its adapter only once the types have loaded.
        waitFor(() -> ((ListView) care.findViewById(R.id.list_action_type)).getAdapter() != null);
        return care;
    }

    private static boolean wasShown(String message) {
        // Searches every dialog shown so far, since a later dialog may sit on top of the one
        // sought.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tvDialogContent) != null && message.equals(text(d.getWindow().getDecorView(), R.id.tvDialogContent))) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Map<Marker, Pos> itemMarkers(PosManagement map) {
        // Reflection path: the fragment's cluster manager, its renderer, and the renderer's map of
        // drawn markers to points.
        return (Map<Marker, Pos>) field(field(field(map, "mClusterManager"), "renderer"), "itemMarkers");
    }

    private static List<String> pointsShown(PosManagement map) {
        List<String> names = new ArrayList<>();
        // No cluster manager means the map has not drawn points yet, so the list stays empty.
        if (field(map, "mClusterManager") != null) {
            for (Pos p : itemMarkers(map).values()) {
                names.add(p.getName());
            }
        }
        // Sorted so comparisons do not depend on the marker map's iteration order.
        Collections.sort(names);
        return names;
    }

    private static List<String> codesIn(List<Pos> points) {
        List<String> codes = new ArrayList<>();
        for (Pos p : points) {
            // The staff code getter holds the sale point codes such as SP-PNP-001; the list keeps
            // the order PosDB returned.
            codes.add(p.getStaffCode());
        }
        return codes;
    }
}
