/*
 * Drives station management: the map of stations around the device with coloured pins, the
 * province, showroom and station search that narrows it, and a station's detail with its route.
 * setUp resets fields of the SharedData singleton so each test starts without loaded provinces or
 * a kept search. stationMap walks through the province load, the first-time sync prompt and
 * Synchronize, and returns a new MainActivity controller that the tests then use. Map taps, pin
 * taps and marker lists are reached by reading the GoogleMap's listener and marker fields through
 * field and calling them directly. Search results reach the map after the main controller is
 * paused and resumed.
 */
package com.alnerix.mStation.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.activities.Synchronize;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.subActivities.StationDetail;
import com.alnerix.mStation.subActivities.StationManagementSearch;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import gateway.GatewayStub;
import gateway.Row;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Station management: the stations near the user on the map, the search, a station's detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StationTest {

    /**
     * FIX is the device fix, and the fix gets its own pin, so every pin count below includes it
     * unless a search narrows the map. The station constants are where each station's pin must
     * appear.
     */
    private static final LatLng FIX = new LatLng(11.5564, 104.9282);
    private static final LatLng PNP0001 = new LatLng(11.5621, 104.9260);
    private static final LatLng PNP0002 = new LatLng(11.5450, 104.9189);
    private static final LatLng PNP0003 = new LatLng(11.5402, 104.9231);
    private static final LatLng SRP0001 = new LatLng(13.3611, 103.8597);
    private static final LatLng SRP0002 = new LatLng(13.3700, 103.8400);
    /**
     * Compared for exact pixel equality in hasColour, so they must match the pin icons exactly.
     */
    private static final int GREEN = 0xFF43A047;
    private static final int RED = 0xFFE53935;
    private static final int GRAY = 0xFF9E9E9E;

    /**
     * Kept from startGateway so tests can change gateway data, such as a staff member's roles or
     * an expired token.
     */
    private GatewayStub gateway;

    @Before
    public void setUp() {
        gateway = startGateway();
        deviceReady(FIX.latitude, FIX.longitude);
        // a fresh app: no provinces loaded, no search kept
        SharedData.getInstance().getProvince = false;
        // With no kept search, the map shows stations around the fix instead of a previous pick.
        SharedData.getInstance().keepSearch = null;
        SharedData.getInstance().station_search.clear();
        SharedData.getInstance().station_search_text = "";
    }

    /** The stations within 1 km of the fix in their colours; a 3 km radius, a map tap and "current location" redraw them. */
    @Test
    public void theMapShowsTheStationsAroundTheUserInTheirColours() {
        MainActivity main = stationMap(signIn("hq001")).get();
        // With the default radius, only PNP0001 is within 1 km, so two pins: the fix and that
        // station.
        List<Marker> pins = markers(main, 2);
        assertEquals(set(FIX, PNP0001), positions(pins));
        assertTrue(hasColour(at(pins, PNP0001), GREEN));

        // A 3 km radius adds PNP0002 and PNP0003, giving four pins.
        setRadius(main, R.id.radio_3km);
        pins = markers(main, 4);
        assertEquals(set(FIX, PNP0001, PNP0002, PNP0003), positions(pins));
        assertTrue(hasColour(at(pins, PNP0003), RED));

        // A tap near SRP0001 recentres the search on the tap point, which gets its own pin beside
        // the two SRP stations.
        LatLng tap = new LatLng(13.3611, 103.8600);
        tapMap(main, tap);
        pins = markers(main, 3);
        assertEquals(set(tap, SRP0001, SRP0002), positions(pins));
        assertTrue(hasColour(at(pins, SRP0002), GRAY));

        // Current location goes back to the fix, and the 3 km radius still applies, so four pins
        // return.
        click(main.getWindow().getDecorView(), R.id.btn_current_location);
        assertEquals(set(FIX, PNP0001, PNP0002, PNP0003), positions(markers(main, 4)));
    }

    /** Province -> showroom -> station: back on the map, only that station, and the search named above it. */
    @Test
    public void aStationPickedInTheSearchIsShownOnTheMap() {
        ActivityController<MainActivity> main = stationMap(signIn("hq001"));
        StationManagementSearch search = openSearch(main.get());
        pick(search, R.id.list_province, "Phnom Penh");
        pick(search, R.id.list_province_code, "Chamkar Mon");
        // Clicking the station code field opens the station list for the chosen showroom.
        click(search.getWindow().getDecorView(), R.id.textView_search_station_code);
        pick(search, R.id.list_station_code, "PNP0003");
        click(search.getWindow().getDecorView(), R.id.btn_search);
        assertTrue(search.isFinishing());

        // Pause and resume mimic returning to the map after the search activity finishes; the pins
        // are read only after that.
        main.pause().resume();
        assertEquals(set(PNP0003), positions(markers(main.get(), 1)));
        // A station pick labels the search with the station code alone.
        assertEquals("PNP0003", text(main.get(), R.id.textView_search));
    }

    /** Province -> showroom, no station: back on the map, the showroom's stations. */
    @Test
    public void aShowroomPickedInTheSearchShowsItsStations() {
        ActivityController<MainActivity> main = stationMap(signIn("hq001"));
        StationManagementSearch search = openSearch(main.get());
        pick(search, R.id.list_province, "Phnom Penh");
        pick(search, R.id.list_province_code, "Chamkar Mon");
        click(search.getWindow().getDecorView(), R.id.btn_search);
        assertTrue(search.isFinishing());

        main.pause().resume();
        // No station picked, so both stations of the showroom are shown and no fix pin, giving a
        // count of 2.
        assertEquals(set(PNP0002, PNP0003), positions(markers(main.get(), 2)));
        // A showroom pick labels the search as province and showroom joined by " : ".
        assertEquals("Phnom Penh : Chamkar Mon", text(main.get(), R.id.textView_search));
    }

    /** A pin's detail from the gateway; go direct opens the route from the fix to the station. */
    @Test
    public void aPinOpensTheStationsDetailAndItsRoute() {
        MainActivity main = stationMap(signIn("hq001")).get();
        // The pin is tapped by calling the map's marker-click listener, which opens StationDetail.
        tapPin(main, at(markers(main, 2), PNP0001));
        StationDetail detail = start(StationDetail.class, nextStarted());
        waitFor(() -> text(detail, R.id.textView_code).equals("PNP0001"));
        assertEquals("PNP", text(detail, R.id.textView_branch));
        assertEquals("PNPPNP02", text(detail, R.id.textView_showroom));
        assertEquals("25400", text(detail, R.id.textView_population));
        assertEquals("120.5", text(detail, R.id.textView_2g_sub_reg));
        assertEquals("117.0", text(detail, R.id.textView_2g_lp));
        assertEquals("3.0%", text(detail, R.id.textView_2g_com_percent));
        assertEquals("PNP0001_4G", text(detail, R.id.textView_4g_bts_sum));

        shadowOf(detail).clickMenuItem(R.id.goDirect);
        Intent route = nextStarted();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // Source is the fix and destination the station; the station longitude 104.9260 prints as
        // 104.926 because a double's text drops trailing zeros.
        assertEquals("http://maps.google.com/maps?saddr=11.5564,104.9282&daddr=11.5621,104.926", route.getDataString());
    }

    @Test
    public void aTapWithNoStationWithinTheRadiusSaysSo() {
        MainActivity main = stationMap(signIn("hq001")).get();
        // Waits for the first pins before tapping, so the later count of 1 cannot be the map
        // before it loaded.
        markers(main, 2);
        LatLng tap = new LatLng(12.5, 104.5);
        tapMap(main, tap);
        waitFor(() -> main.getString(R.string.no_station_around_user).equals(ShadowToast.getTextOfLatestToast()));
        // With no station near the tap, only the tap point's pin is left.
        assertEquals(set(tap), positions(markers(main, 1)));
    }

    /** Nothing chosen: the notice; a code not in the local stations: not found; a lower-case code: its station. */
    @Test
    public void theSearchNeedsAChoiceAndTakesACodeInAnyCase() {
        ActivityController<MainActivity> main = stationMap(signIn("hq001"));
        StationManagementSearch search = openSearch(main.get());
        View root = search.getWindow().getDecorView();
        // Neither a list choice nor a code: the notice toast, and the search stays open.
        click(root, R.id.btn_search);
        assertEquals(search.getString(R.string.please_select_at_least_one_for_do_a_search), ShadowToast.getTextOfLatestToast());
        // A code that is not among the locally synced stations gives the no-station toast without
        // closing the search.
        type(root, R.id.editText_search_station_code, "PNP9999");
        click(root, R.id.btn_search);
        assertEquals(search.getString(R.string.no_station_found), ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());

        // Lower-case input still finds SRP0002, and the label shows the upper-case code.
        type(root, R.id.editText_search_station_code, "srp0002");
        click(root, R.id.btn_search);
        main.pause().resume();
        assertEquals(set(SRP0002), positions(markers(main.get(), 1)));
        assertEquals("SRP0002", text(main.get(), R.id.textView_search));
    }

    /** A showroom user (shop type 3) searches in his own province and showroom only. */
    @Test
    public void aShowroomUsersProvinceAndShowroomAreSetForHim() {
        // The DHKD_STATION_MNGT role is appended to the comma-separated roles in gateway data
        // before this user signs in.
        Row pnp011 = gateway.data().staffByUsername("pnp011");
        pnp011.set("roles", pnp011.get("roles") + ",DHKD_STATION_MNGT");
        StationManagementSearch search = openSearch(stationMap(signIn("pnp011")).get());
        // Province and showroom are filled in for this user and their pickers are disabled.
        waitFor(() -> text(search, R.id.textView_search_province_code).equals("Chamkar Mon"));
        assertEquals("Phnom Penh", text(search, R.id.textView_search_province));
        assertFalse(search.findViewById(R.id.btn_show_province).isEnabled());
        assertFalse(search.findViewById(R.id.btn_show_province_code).isEnabled());
        click(search.getWindow().getDecorView(), R.id.textView_search_station_code);
        // pick waits until the row is offered and then taps it, so the test fails if PNP0002 is
        // missing from the list.
        pick(search, R.id.list_station_code, "PNP0002"); // his showroom's stations are offered
    }

    /** An expired token sends the search and the detail to Login. */
    @Test
    public void anExpiredTokenLeadsToLogin() {
        MainActivity main = stationMap(signIn("hq001")).get();
        Marker pin = at(markers(main, 2), PNP0001);
        // The token expires only after the pins have loaded, so the map was built with a valid
        // token and later calls fail.
        gateway.data().expireToken("hq001");

        StationManagementSearch search = openSearch(main);
        pick(search, R.id.list_province, "Phnom Penh");
        // Picking a province makes a gateway call; the expired token sends the app to Login and
        // closes the search.
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(search.isFinishing());

        // The pin taken before expiry is tapped again; the detail starts and its call must also go
        // to Login.
        tapPin(main, pin);
        StationDetail detail = start(StationDetail.class, nextStarted());
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Home loads the provinces; drawer "station management"; the first time, its sync prompt ->
     * Synchronize fills StationDB -> back to it.
     */
    private static ActivityController<MainActivity> stationMap(MainActivity main) {
        // Advances the main looper three seconds so home's delayed work runs, then waits for the
        // province flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> SharedData.getInstance().getProvince);
        openDrawerItem(main, R.string.station_management_title);
        // The first visit shows a sync prompt; its btn_exit button starts Synchronize.
        Dialog prompt = dialogWith(R.id.btn_exit);
        click(prompt.getWindow().getDecorView(), R.id.btn_exit);
        start(Synchronize.class, nextStarted());
        // Synchronize's next intent builds a new MainActivity, and the tests use this controller,
        // not the one from signIn.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        openDrawerItem(again.get(), R.string.station_management_title);
        return again;
    }

    private static StationManagementSearch openSearch(MainActivity main) {
        click(main.getWindow().getDecorView(), R.id.linear_search);
        return start(StationManagementSearch.class, nextStarted());
    }

    /**
     * The radius is set in the dialog opened from the settings menu item; btn_set applies the
     * checked radio.
     */
    private static void setRadius(MainActivity main, int radio) {
        shadowOf(main).clickMenuItem(R.id.settings);
        View dialog = dialogWith(radio).getWindow().getDecorView();
        ((RadioButton) dialog.findViewById(radio)).setChecked(true);
        click(dialog, R.id.btn_set);
    }

    /** A tap on the map, as the map hands it to its click listener. */
    private static void tapMap(MainActivity main, LatLng point) {
        ((GoogleMap.OnMapClickListener) field(map(main), "onMapClickListener")).onMapClick(point);
    }

    /** A tap on a pin, as the map hands it to its marker-click listener. */
    private static void tapPin(MainActivity main, Marker pin) {
        ((GoogleMap.OnMarkerClickListener) field(map(main), "onMarkerClickListener")).onMarkerClick(pin);
    }

    /** Waits for the list to hold a row showing the text and taps it. */
    private static void pick(Activity screen, int listId, String text) {
        ListView list = screen.findViewById(listId);
        // A one-element array so the lambda can record the found index; if no row ever matches,
        // waitFor's condition stays false.
        final int[] row = {-1};
        waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.textView);
                if (t.getText().toString().equals(text)) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Clicks the matching row with no child view.
        list.performItemClick(null, row[0], row[0]);
    }

    private static Marker at(List<Marker> markers, LatLng position) {
        for (Marker m : markers) {
            if (m.getPosition().equals(position)) {
                return m;
            }
        }
        // Fails the test when no marker sits exactly at the position.
        throw new AssertionError("no marker at " + position);
    }

    /** The markers on the screen's map, once there are count of them. */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(Activity screen, int count) {
        // This is the map's own list, read through field; the wait polls its size.
        List<Marker> markers = (List<Marker>) field(map(screen), "markers");
        waitFor(() -> markers.size() == count);
        // Returns a copy, so later redraws do not change what the caller is comparing.
        return new ArrayList<>(markers);
    }

    private static GoogleMap map(Activity screen) {
        return ((MapView) screen.findViewById(R.id.map)).getMap();
    }

    private static Set<LatLng> positions(List<Marker> markers) {
        Set<LatLng> set = new HashSet<>();
        for (Marker m : markers) {
            set.add(m.getPosition());
        }
        return set;
    }

    private static Set<LatLng> set(LatLng... points) {
        // Sets make the pin comparisons ignore order; duplicate points collapse to one.
        return new HashSet<>(List.of(points));
    }

    /** Whether the marker's icon has a pixel of this colour. */
    private static boolean hasColour(Marker marker, int colour) {
        // The icon's bitmap is read through two field lookups; every pixel is scanned until one
        // equals the colour exactly.
        Bitmap icon = (Bitmap) field(field(marker, "icon"), "bitmap");
        for (int x = 0; x < icon.getWidth(); x++) {
            for (int y = 0; y < icon.getHeight(); y++) {
                if (icon.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }
}
