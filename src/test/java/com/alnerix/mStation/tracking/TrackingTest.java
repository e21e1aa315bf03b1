/*
 * Robolectric tests that drive the tracking screens against a gateway stub. Each test signs in a
 * user, reaches a screen through the drawer, picks list rows by text and taps search. It then
 * either starts the map activity from the intent the screen launched and checks its markers, or
 * checks the toast shown when the search is refused. The stub is kept in a field so a test can
 * change its rows, such as roles or a token, before the step that reads them. The private helpers
 * at the end chain together: open reaches a screen, pick selects rows, and markers waits for the
 * map's result.
 */
package com.alnerix.mStation.tracking;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.tracking.routeTracking.RouteTracking;
import com.alnerix.mStation.tracking.routeTracking.RouteTrackingMaps;
import com.alnerix.mStation.tracking.staffPosition.StaffPosition;
import com.alnerix.mStation.tracking.staffPosition.StaffPositionMaps;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import gateway.GatewayStub;
import gateway.Row;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Staff position and route tracking, from Login through the drawer's tracking screen to the maps. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * Set anew before each test; tests edit its data through gateway.data() before signing in or
     * before starting the map.
     */
    private GatewayStub gateway;

    @Before
    public void setUp() {
        // Runs before every test, so changes one test makes to the stub's rows do not reach the
        // next test.
        gateway = startGateway();
        deviceReady(11.5564, 104.9282);
    }

    /** Branch -> showroom -> today: the map shows each staff member of the showroom at his last position. */
    @Test
    public void staffPositionShowsTheShowroomsStaffAtTheirLastPositionOfTheDay() {
        StaffPosition screen = open(signIn("hq001"), R.id.btn_staff_position, StaffPosition.class);
        pick(screen, R.id.list_province, "Phnom Penh");
        pick(screen, R.id.list_showroom, "PNP01");
        click(screen.getWindow().getDecorView(), R.id.btn_search);

        // nextStarted() hands over the intent the search tap launched, and start builds the map
        // activity from that intent.
        StaffPositionMaps maps = start(StaffPositionMaps.class, nextStarted());
        List<Marker> markers = markers(maps);
        // Exactly one marker is expected, so a second staff member with a position for PNP01 today
        // would fail this test.
        assertEquals(1, markers.size());
        assertEquals(new LatLng(11.5455, 104.9195), markers.get(0).getPosition());
        assertEquals("Keo Sophea", markers.get(0).getTitle());
    }

    /** Branch -> showroom -> staff -> today: the staff member's positions of the day, in time order. */
    @Test
    public void routeTrackingShowsTheStaffsPositionsOfTheDayInOrder() {
        RouteTracking screen = open(signIn("hq001"), R.id.btn_route_tracking, RouteTracking.class);
        pick(screen, R.id.list_province, "Phnom Penh");
        pick(screen, R.id.list_showroom, "PNP01");
        pick(screen, R.id.list_staff, "PNP011");
        click(screen.getWindow().getDecorView(), R.id.btn_search);

        RouteTrackingMaps maps = start(RouteTrackingMaps.class, nextStarted());
        List<LatLng> route = new ArrayList<>();
        // Markers are read in the order the map screen added them, and List.equals compares by
        // order, so a reversed route would fail.
        for (Marker m : markers(maps)) {
            route.add(m.getPosition());
        }
        assertEquals(List.of(new LatLng(11.5449, 104.9160), new LatLng(11.5398, 104.9240),
                new LatLng(11.5455, 104.9195)), route);
    }

    /**
     * Each refusal names the first field still missing, so picking one field at a time moves the
     * message from branch to showroom to staff.
     */
    @Test
    public void routeSearchAsksForTheBranchShowroomAndStaffInTurn() {
        RouteTracking screen = open(signIn("hq001"), R.id.btn_route_tracking, RouteTracking.class);
        assertSearchRefused(screen, R.string.error_select_branch);
        pick(screen, R.id.list_province, "Phnom Penh");
        assertSearchRefused(screen, R.string.error_select_showroom);
        pick(screen, R.id.list_showroom, "PNP01");
        assertSearchRefused(screen, R.string.error_select_staff);
    }

    /** Another branch picked: the showroom picked before goes, and the e-money box doesn't pick one of the new branch. */
    @Test
    public void anotherBranchClearsThePickedShowroom() {
        StaffPosition screen = open(signIn("hq001"), R.id.btn_staff_position, StaffPosition.class);
        pick(screen, R.id.list_province, "Phnom Penh");
        pick(screen, R.id.list_showroom, "PNP01");
        click(screen.getWindow().getDecorView(), R.id.textView_search_province);
        pick(screen, R.id.list_province, "Siem Reap");
        ListView showrooms = screen.findViewById(R.id.list_showroom);
        // Waits until the first showroom row reads SRP01, so the new branch's showrooms have
        // loaded before the e-money box is tapped.
        waitFor(() -> showrooms.getAdapter().getCount() > 0 && rowText(showrooms, 0).contains("SRP01"));
        click(screen.getWindow().getDecorView(), R.id.check_staff_emoney);
        // The showroom error shows that PNP01 was cleared and that the checkbox did not pick a
        // showroom of Siem Reap.
        assertSearchRefused(screen, R.string.error_select_showroom);
    }

    @Test
    public void aDayAfterTodayIsRefused() {
        StaffPosition screen = open(signIn("hq001"), R.id.btn_staff_position, StaffPosition.class);
        pick(screen, R.id.list_province, "Phnom Penh");
        pick(screen, R.id.list_showroom, "PNP01");
        click(screen.getWindow().getDecorView(), R.id.textView_fromDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.add rolls over month and year, so on 31 December tomorrow becomes 1 January of
        // the next year.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar.MONTH is zero-based, and updateDate takes the month in the same zero-based
        // form.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // The positive button confirms the date, which hands tomorrow to the screen's own check.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertSearchRefused(screen, R.string.confirm_fromDate_cannot_bigger_than_currentDate);
    }

    /** A branch user (shop type 2, srp100) reaches it through the drawer: his province is set, its showrooms come from the gateway. */
    @Test
    public void aBranchUserPicksAShowroomOfHisProvince() {
        freshProcess(); // Home loads the provinces into this test's database again
        StaffPosition screen = open(homeReady(signIn("srp100")), R.id.btn_staff_position, StaffPosition.class);
        click(screen.getWindow().getDecorView(), R.id.btn_show_province); // his province can't be changed
        assertEquals("Siem Reap", text(screen, R.id.textView_search_province));
        pick(screen, R.id.list_showroom, "SRP01");
        click(screen.getWindow().getDecorView(), R.id.btn_search);

        StaffPositionMaps maps = start(StaffPositionMaps.class, nextStarted());
        assertEquals(new LatLng(13.3620, 103.8590), markers(maps).get(0).getPosition());
        assertEquals("Lim Bopha", markers(maps).get(0).getTitle());
    }

    /** On route tracking too, a branch user's province stays set. */
    @Test
    public void aBranchUsersProvinceStaysSetOnRouteTracking() {
        freshProcess();
        Row srp100 = gateway.data().staffByUsername("srp100");
        // Roles are a comma-separated string, and route tracking is appended before signIn reads
        // this user.
        srp100.set("roles", srp100.get("roles") + ",DHKD_ROUTE_TRACKING");
        RouteTracking screen = open(homeReady(signIn("srp100")), R.id.btn_route_tracking, RouteTracking.class);
        click(screen.getWindow().getDecorView(), R.id.btn_show_province);
        assertEquals("Siem Reap", text(screen, R.id.textView_search_province));
    }

    /** A showroom user (shop type 3) gets his province, showroom and its staff set for him. */
    @Test
    public void aShowroomUsersShowroomAndItsStaffAreSetForHim() {
        Row pnp011 = gateway.data().staffByUsername("pnp011");
        // Grants both roles before sign-in so the drawer offers this showroom user the staff
        // position button.
        pnp011.set("roles", pnp011.get("roles") + ",DHKD_CHECK_CELL,DHKD_STAFF_POSITION");
        StaffPosition screen = open(signIn("pnp011"), R.id.btn_staff_position, StaffPosition.class);
        ListView staff = screen.findViewById(R.id.list_staff);
        // Polls until the adapter exists and holds a row, since the staff list is filled without
        // any pick by the test.
        waitFor(() -> staff.getAdapter() != null && staff.getAdapter().getCount() > 0);
        // Rows show the staff code and name joined by " | ".
        assertEquals("PNP011 | Keo Sophea", rowText(staff, 0));

        // Search is tapped with nothing picked, so the showroom and staff set for the user are
        // enough to pass the checks.
        click(screen.getWindow().getDecorView(), R.id.btn_search);
        StaffPositionMaps maps = start(StaffPositionMaps.class, nextStarted());
        assertEquals(new LatLng(11.5455, 104.9195), markers(maps).get(0).getPosition());
    }

    @Test
    public void anExpiredTokenOnTheMapLeadsToLogin() {
        StaffPosition screen = open(signIn("hq001"), R.id.btn_staff_position, StaffPosition.class);
        pick(screen, R.id.list_province, "Phnom Penh");
        pick(screen, R.id.list_showroom, "PNP01");
        click(screen.getWindow().getDecorView(), R.id.btn_search);
        // The intent is captured before the token expires, so only the map screen's own call meets
        // the expired token.
        Intent mapsIntent = nextStarted(StaffPositionMaps.class);
        gateway.data().expireToken("hq001");

        StaffPositionMaps maps = start(StaffPositionMaps.class, mapsIntent);
        // getNextStartedActivity removes each intent it returns, so this loop drops any other
        // started activity while it waits for Login.
        waitFor(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            return next != null && Login.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(true, maps.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Drawer "tracking" -> the Tracking screen's button -> the screen it opens. */
    private static <T extends Activity> T open(MainActivity main, int button, Class<T> screen) {
        openDrawerItem(main, R.string.tracking);
        // Waits until the button is present and shown, so the click does not land before the
        // tracking screen is displayed.
        waitFor(() -> main.findViewById(button) != null && main.findViewById(button).isShown());
        click(main.getWindow().getDecorView(), button);
        // nextStarted(screen) picks the intent for that screen class, and start turns it into a
        // running activity of type T.
        return start(screen, nextStarted(screen));
    }

    /** Waits for the list to hold a row showing the text and taps it. */
    private static void pick(Activity screen, int listId, String text) {
        ListView list = screen.findViewById(listId);
        // A one-element array lets the lambda record the found index; it stays -1 until a row
        // matches.
        final int[] row = {-1};
        waitFor(() -> {
            // The null check runs on every pass, so before an adapter is set the predicate returns
            // false and waitFor tries again.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Matching uses contains and stops at the first hit, so "PNP01" would also match a
                // row for PNP011 that came earlier.
                if (rowText(list, i).contains(text)) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Clicks with a null view, using the row index as both position and id.
        list.performItemClick(null, row[0], row[0]);
    }

    private static String rowText(ListView list, int row) {
        // getView with a null convertView builds a new row view each time, and its R.id.textView
        // holds the shown text.
        TextView text = list.getAdapter().getView(row, null, list).findViewById(R.id.textView);
        return text.getText().toString();
    }

    private static void assertSearchRefused(Activity screen, int message) {
        // callsDone runs first so the latest toast read below comes from this search tap.
        callsDone();
        click(screen.getWindow().getDecorView(), R.id.btn_search);
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
        // The check reads nothing in the queue, so a refused search must not also start the map
        // screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** The markers the map screen put on its map, once its call has come back. */
    private static List<Marker> markers(Activity maps) {
        // mapMarkers returns a list that may still be empty; the same instance is polled until the
        // map has added at least one marker.
        List<Marker> markers = mapMarkers(maps);
        waitFor(() -> !markers.isEmpty());
        return markers;
    }
}
