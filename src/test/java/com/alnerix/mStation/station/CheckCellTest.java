/*
 * Robolectric tests of the check-cell screens reached from the tracking drawer item and from its
 * check-cell dashboard, run against a gateway stub with a device location and a SIM serial set
 * before each test. Each test signs in and opens a screen through a button. It then types a phone
 * number or station code, presses search, and waits for the screen's call to come back before
 * reading labels, list rows, toasts or the map screen started from it. The SIM serial on the
 * TelephonyManager shadow decides whether the SIM check lets a screen open; two tests change it,
 * one of them to null.
 */
package com.alnerix.mStation.station;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Checkcell;
import com.alnerix.mStation.activities.HomeFragment;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.activities.MapStation;
import com.alnerix.mStation.subActivities.CheckStation;
import com.alnerix.mStation.subActivities.ConnectedStaton;
import com.alnerix.mStation.subActivities.HowStation;
import com.alnerix.mStation.subActivities.LastConnectedStation;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check cell, from the drawer's tracking screen (and its check-cell dashboard) with the phone's SIM. */
@RunWith(RobolectricTestRunner.class)
public class CheckCellTest {

    /**
     * Serial put on the shadow TelephonyManager in setUp; the SIM-check test later swaps it for
     * another serial and then for null.
     */
    private static final String SIM = "89855010000000001234";

    /**
     * The gateway stub is started first, and the device and SIM are ready before any test signs
     * in, so the first SIM check already sees this serial.
     */
    @Before
    public void setUp() {
        startGateway();
        deviceReady(11.5564, 104.9282);
        sim(SIM);
    }

    /** The station a phone is on now, and the map of it; a number never seen is not found. */
    @Test
    public void connectedStationShowsWhereAPhoneIsNow() {
        ConnectedStaton screen = open(tracking(signIn("hq001")), R.id.btn_check_get, ConnectedStaton.class);
        search(screen, R.id.editText_search_phone_number, "012555001");
        // Reading the code label until the call fills it makes the cell-name and address
        // assertions run on the answer, not on an empty screen.
        waitFor(() -> text(screen, R.id.txt_station_code).equals("PNP0001"));
        assertEquals("PNP0001B", text(screen, R.id.txt_cell_name));
        assertEquals("Street 51, Daun Penh", text(screen, R.id.txt_address));

        shadowOf(screen).clickMenuItem(R.id.goDirect);
        // The map is built from the intent the menu item started; its first marker must carry this
        // station's code and position.
        assertStationMap(start(MapStation.class, nextStarted()), "PNP0001", new LatLng(11.5621, 104.9260));

        search(screen, R.id.editText_search_phone_number, "012999999");
        // A second search on the same screen with a number the stub has never seen must empty the
        // code label, not leave the last station, and must raise the not-found toast.
        waitFor(() -> text(screen, R.id.txt_station_code).isEmpty());
        assertEquals(screen.getString(R.string.data_not_found), ShadowToast.getTextOfLatestToast());
    }

    /** The stations a phone went through, oldest first; a row opens its map. */
    @Test
    public void stationTraceListsAPhonesPathOldestFirst() {
        HowStation screen = open(tracking(signIn("hq001")), R.id.btn_check_how, HowStation.class);
        search(screen, R.id.editText_search_station_code, "012555001");
        // The order alone proves oldest first: row 0 is PNP0003, which the last-connected test
        // lists last.
        assertEquals(List.of("PNP0003", "PNP0002", "PNP0001"), rows(screen));

        tapRow(screen, 0);
        assertStationMap(start(MapStation.class, nextStarted()), "PNP0003", new LatLng(11.5402, 104.9231));
    }

    /** Dashboard -> check station: a station's cells with their counts summed. */
    @Test
    public void checkStationShowsAStationsCells() {
        CheckStation screen = open(checkcell(signIn("hq001")), R.id.btn_check_station, CheckStation.class);
        search(screen, R.id.editText_search_station_code, "PNP0001");
        waitFor(() -> text(screen, R.id.txt_cell_info).equals("PNP0001A, PNP0001B"));
        assertEquals("2230", text(screen, R.id.txt_atv));
        assertEquals("9500", text(screen, R.id.txt_ppl));

        shadowOf(screen).clickMenuItem(R.id.goDirect);
        assertStationMap(start(MapStation.class, nextStarted()), "PNP0001", new LatLng(11.5621, 104.9260));

        search(screen, R.id.editText_search_station_code, "XYZ9999"); // not found: no map of the last station
        // A not-found answer fills no label, so the test waits for the progress dialog to close
        // instead.
        waitFor(() -> !progressShowing());
        shadowOf(screen).clickMenuItem(R.id.goDirect);
        // Nothing started shows that the not-found search also dropped the station found before
        // it.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Dashboard -> last connected: a phone's stations newest first; a row opens its map. */
    @Test
    public void lastConnectedListsAPhonesStationsNewestFirst() {
        LastConnectedStation screen = open(checkcell(signIn("hq001")), R.id.btn_last_connected, LastConnectedStation.class);
        search(screen, R.id.editText_search_station_code, "012555001");
        // The same three stations as the trace test, in reverse order; row 1 is therefore PNP0002.
        assertEquals(List.of("PNP0001", "PNP0002", "PNP0003"), rows(screen));

        tapRow(screen, 1);
        assertStationMap(start(MapStation.class, nextStarted()), "PNP0002", new LatLng(11.5450, 104.9189));
    }

    /** Turning the phone while the SIM check runs keeps the app up; the check then opens nothing. */
    @Test
    public void turningThePhoneDuringTheSimCheckOpensNothing() {
        MainActivity main = tracking(signIn("hq001"));
        click(main.getWindow().getDecorView(), R.id.btn_check_get);
        // The activity is recreated while the SIM check started by the click is still pending;
        // callsDone then lets every call finish, and the test passes only if the app stays up and
        // no screen is started.
        main.recreate();
        callsDone();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** A SIM the gateway does not allow is refused by the hub and the dashboard; a phone without a SIM goes home. */
    @Test
    public void theSimCheckRefusesAnUnknownSimAndAMissingOne() {
        // Set before sign-in so the very first SIM check meets a serial the gateway does not
        // allow.
        sim("89855010000000009999");
        MainActivity main = tracking(signIn("hq001"));
        click(main.getWindow().getDecorView(), R.id.btn_check_get);
        waitFor(() -> !progressShowing());
        assertEquals(main.getString(R.string.error_check_cell_function), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // The dashboard entry runs the same SIM check; refused there, it shows the same toast and
        // ends on HomeFragment.
        shadowOf(main).clickMenuItem(R.id.settings);
        waitFor(() -> shownFragment(main) instanceof HomeFragment);
        assertEquals(main.getString(R.string.error_check_cell_function), ShadowToast.getTextOfLatestToast());

        sim(null);
        click(tracking(main).getWindow().getDecorView(), R.id.btn_check_how);
        // Only the main looper is idled here, not the gateway calls, before the missing-SIM toast
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.access_local_sim_card_error), ShadowToast.getTextOfLatestToast());
        assertTrue(shownFragment(main) instanceof HomeFragment);
    }

    /**
     * A code of one space counts as empty: the search is refused with a vibration and without a
     * progress dialog. An unknown code does reach the gateway and ends with the not-found toast
     * and an empty cell-info label.
     */
    @Test
    public void checkStationRefusesAnEmptyCodeAndAnUnknownOneIsNotFound() {
        CheckStation screen = open(checkcell(signIn("hq001")), R.id.btn_check_station, CheckStation.class);
        search(screen, R.id.editText_search_station_code, " ");
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertFalse(progressShowing());

        search(screen, R.id.editText_search_station_code, "XYZ9999");
        waitFor(() -> !progressShowing());
        assertEquals(screen.getString(R.string.data_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, R.id.txt_cell_info));
    }

    /** A new search replaces the rows of the last one; a number never seen empties the list. */
    @Test
    public void eachLastConnectedSearchShowsOnlyItsOwnRows() {
        LastConnectedStation screen = open(checkcell(signIn("hq001")), R.id.btn_last_connected, LastConnectedStation.class);
        search(screen, R.id.editText_search_station_code, "012555001");
        assertEquals(3, rows(screen).size());
        search(screen, R.id.editText_search_station_code, "85512555002");
        assertEquals(List.of("SRP0001"), rows(screen));
        tapRow(screen, 0);
        assertStationMap(start(MapStation.class, nextStarted()), "SRP0001", new LatLng(13.3611, 103.8597));

        search(screen, R.id.editText_search_station_code, "012999999");
        assertEquals(List.of(), rows(screen));
        assertEquals(screen.getString(R.string.data_not_found), ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- helpers

    private static void sim(String serial) {
        // Null is passed on as is; the SIM-check test uses it for a phone without a SIM.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber(serial);
    }

    /** Drawer "tracking". */
    private static MainActivity tracking(MainActivity main) {
        openDrawerItem(main, R.string.tracking);
        return main;
    }

    /** Drawer "tracking" -> its menu item (titled check cell) -> the check-cell dashboard, once its SIM check has come back. */
    private static MainActivity checkcell(MainActivity main) {
        // The item with id settings must be titled check cell while the tracking screen is shown;
        // only after that check is it clicked.
        assertEquals(main.getString(R.string.check_cell_title),
                shadowOf(tracking(main)).getOptionsMenu().findItem(R.id.settings).getTitle().toString());
        shadowOf(main).clickMenuItem(R.id.settings);
        // Idling the main looper lets the fragment switch finish before the instanceof check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(main) instanceof Checkcell);
        // The dashboard runs its SIM check when it opens; waiting for the progress dialog to close
        // keeps the next button click from racing that call.
        waitFor(() -> !progressShowing());
        return main;
    }

    private static <T extends Activity> T open(MainActivity main, int button, Class<T> screen) {
        // The click goes to the main activity's decor view, so the button must be in the fragment
        // shown at that moment.
        click(main.getWindow().getDecorView(), button);
        return start(screen, nextStarted(screen));
    }

    private static void search(Activity screen, int field, String value) {
        // All four search screens share the btn_search id, so one helper serves each of them with
        // only the field id changing.
        type(screen.getWindow().getDecorView(), field, value);
        click(screen.getWindow().getDecorView(), R.id.btn_search);
    }

    /** The station codes of the screen's list, once its call has come back. */
    private static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.list_station);
        // The wait comes before reading. If the adapter is still null, the loop never runs and an
        // empty list comes back, which is how a not-found search reads.
        waitFor(() -> !progressShowing());
        List<String> codes = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row view is made fresh with no convert view, so rows outside the visible area
            // are read too.
            codes.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView_code)).getText().toString());
        }
        return codes;
    }

    private static void tapRow(Activity screen, int row) {
        ListView list = screen.findViewById(R.id.list_station);
        // The view passed is null and the position doubles as the id, so this works only with
        // item-click handlers that use the position.
        list.performItemClick(null, row, row);
    }

    private static void assertStationMap(MapStation map, String code, LatLng position) {
        // Only the first marker is checked; a map with no marker fails here on get(0).
        Marker marker = mapMarkers(map).get(0);
        assertEquals("Station Code: " + code, marker.getTitle());
        assertEquals(position, marker.getPosition());
    }
}
