/*
 * Drives the location-change request screen under Robolectric against a stubbed gateway. Each test
 * signs in and opens RequestLocation from the Admin drawer entry, then acts on the list or on one
 * row. It then checks both the row names on screen and the rows the gateway stored. names() waits
 * for pending calls before it reads the adapter, so every list assertion sees the reply to the
 * latest request. rowAction builds on names(), unfolds a row and then presses one of its buttons.
 * setUp gives each test a fresh gateway and device position, and data is the handle the assertions
 * read afterwards.
 */
package com.alnerix.mStation.requestLocation;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import gateway.Data;
import gateway.GatewayStub;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location-change requests: Login -> drawer Admin -> requests, and the map of one request. */
@RunWith(RobolectricTestRunner.class)
public class RequestLocationTest {

    /**
     * Names as the rows show them once names() strips the leading index and any trailing
     * parenthesis. They come from the gateway fixtures, and assertions compare them in order.
     */
    private static final String LUCKY = "Lucky Card Corner";
    private static final String CENTRAL = "Central Market Transfer";
    private static final String BATTAMBANG = "Battambang Telecom";

    /**
     * Rows held by the gateway started in setUp, read after an action to check what the screen
     * sent.
     */
    private Data data;

    @Before
    public void setUp() {
        GatewayStub gateway = startGateway();
        data = gateway.data();
        // The device position is set before any screen opens, so anything that reads the location
        // on start sees this one.
        deviceReady(11.5564, 104.9282);
    }

    /** Today's waiting requests, by type, this month's, then this month's approved ones. */
    @Test
    public void listsRequestsByTabStatusAndType() {
        RequestLocation screen = open(signIn("hq001"));
        // The default tab lists only today's waiting requests, two rows in fixture order.
        assertEquals(List.of(LUCKY, CENTRAL), names(screen));
        // The counter text is the result label, a space and the row count.
        assertEquals(screen.getString(R.string.result) + " 2", text(screen, R.id.textView_result));
        // The agent radio narrows the list to the single agent request.
        click(root(screen), R.id.rb_agent);
        assertEquals(List.of(CENTRAL), names(screen));
        // rb_all restores both types before the tab changes, so the month view below is
        // unfiltered.
        click(root(screen), R.id.rb_all);

        click(root(screen), R.id.tab_textView_thisMonth);
        assertEquals(List.of(LUCKY, CENTRAL, BATTAMBANG), names(screen));
        ((Spinner) screen.findViewById(R.id.spinner_types)).setSelection(1);
        // Per the test's description, the spinner's second entry lists this month's approved
        // requests, here one row that is not in the waiting list.
        assertEquals(List.of("Battambang Money Point"), names(screen));
    }

    /** Search by sale point name; clearing the search reloads, and a row's action acts on the row shown. */
    @Test
    public void searchFindsALoadedRequestAndClearingItActsOnTheWholeListAgain() {
        RequestLocation screen = open(signIn("hq001"));
        // Waiting for the first load before switching tabs keeps the month request from
        // overlapping the initial one.
        names(screen);
        click(root(screen), R.id.tab_textView_thisMonth);
        names(screen);
        // The search menu item opens a dialog with its own type spinner and text field.
        shadowOf(screen).clickMenuItem(R.id.search);
        Dialog search = dialogWith(R.id.editText_search);
        ((Spinner) search.findViewById(R.id.spinner_types)).setSelection(4);
        // With the dialog's spinner at index 4, "telecom" still finds a name written "Telecom",
        // and only that row is left.
        type(root(search), R.id.editText_search, "telecom");
        click(root(search), R.id.btn_search);
        assertEquals(List.of(BATTAMBANG), names(screen));

        click(root(screen), R.id.btn_clear_search);
        // Clearing reloads the whole month list, so all three rows are back.
        assertEquals(List.of(LUCKY, CENTRAL, BATTAMBANG), names(screen));
        // Row 0 after the clear is request 101. It gets status 1, while 103, the filtered result
        // shown before, stays waiting at status 0.
        rowAction(screen, 0, R.id.btn_approve);
        names(screen);
        assertEquals("1", data.find("locationRequest", "requestId", "101").get("status"));
        assertEquals("0", data.find("locationRequest", "requestId", "103").get("status"));
    }

    /** Approving a sale point's request takes it off the waiting list and moves the sale point. */
    @Test
    public void approvingARequestMovesTheSalePoint() {
        RequestLocation screen = open(signIn("hq001"));
        rowAction(screen, 0, R.id.btn_approve);
        assertEquals(List.of(CENTRAL), names(screen));
        // Approval copies the requested position onto sale point 5003. These are the same
        // coordinates as the second map marker in the map test.
        assertEquals("11.5631", data.find("salePoint", "staffId", "5003").get("x"));
        assertEquals("104.9282", data.find("salePoint", "staffId", "5003").get("y"));
    }

    @Test
    public void rejectingNeedsAReason() {
        RequestLocation screen = open(signIn("hq001"));
        rowAction(screen, 0, R.id.btn_reject);
        Dialog reject = dialogWith(R.id.btn_comment);
        // Sending with an empty comment leaves the dialog open and the list unchanged.
        click(root(reject), R.id.btn_comment);
        assertTrue(reject.isShowing());
        assertEquals(List.of(LUCKY, CENTRAL), names(screen));

        type(root(reject), R.id.editText_comment, "Wrong building");
        click(root(reject), R.id.btn_comment);
        assertEquals(List.of(CENTRAL), names(screen));
        assertEquals("Wrong building", data.find("locationRequest", "requestId", "101").get("reason"));
        // A rejected request keeps the sale point's old x, the first map marker's latitude.
        assertEquals("11.5625", data.find("salePoint", "staffId", "5003").get("x"));
    }

    /** Approve all approves each request of the list shown (a sale point and an agent), and no other. */
    @Test
    public void approveAllApprovesEveryRequestShown() {
        RequestLocation screen = open(signIn("hq001"));
        names(screen);
        // Only today's two waiting rows are shown, so approve-all acts on those. The sale point
        // and the agent both take their new x.
        click(root(screen), R.id.btn_approve_all);
        assertEquals(List.of(), names(screen));
        assertEquals(screen.getString(R.string.result) + " 0", text(screen, R.id.textView_result));
        assertEquals("11.5631", data.find("salePoint", "staffId", "5003").get("x"));
        assertEquals("11.5702", data.find("agent", "id", "3").get("x"));
        // Request 103 appears only on the month tab, so it was not shown and stays waiting.
        assertEquals("0", data.find("locationRequest", "requestId", "103").get("status"));
    }

    @Test
    public void aRejectedRequestShowsItsReason() {
        RequestLocation screen = open(signIn("hq001"));
        names(screen);
        ((Spinner) screen.findViewById(R.id.spinner_types)).setSelection(2);
        // Spinner index 2 lists the one rejected request, whose row carries a reason button.
        assertEquals(List.of("Old Market Top-up"), names(screen));
        rowAction(screen, 0, R.id.btn_reason);
        Dialog reason = dialogWith(R.id.textView_reason);
        assertEquals("The new position is in the river",
                ((TextView) reason.findViewById(R.id.textView_reason)).getText().toString());
    }

    /** The map shows the current and the asked-for positions; approving there moves the sale point. */
    @Test
    public void theMapShowsTheOldAndNewPositionsAndApproves() {
        RequestLocation screen = open(signIn("hq001"));
        // The maps button on the unfolded row starts ViewMap for that request.
        rowAction(screen, 0, R.id.btn_maps);
        ViewMap map = start(ViewMap.class, nextStarted());
        List<LatLng> positions = new ArrayList<>();
        for (Marker m : mapMarkers(map)) {
            positions.add(m.getPosition());
        }
        // The markers come in order: the current position, then the requested one.
        assertEquals(List.of(new LatLng(11.5625, 104.9270), new LatLng(11.5631, 104.9282)), positions);

        click(root(map), R.id.linear_approve);
        Dialog message = dialogWith(R.id.tvDialogContent);
        assertEquals(map.getString(R.string.success),
                ((TextView) message.findViewById(R.id.tvDialogContent)).getText().toString());
        // After a successful approval the approve/reject bar is gone.
        assertEquals(View.GONE, map.findViewById(R.id.linear_event).getVisibility());
        assertEquals("11.5631", data.find("salePoint", "staffId", "5003").get("x"));
    }

    @Test
    public void anExpiredTokenLeadsToLogin() {
        // The token is expired after sign-in but before the screen opens, so the screen's first
        // call meets the expiry.
        MainActivity main = signIn("hq001");
        data.expireToken("hq001");
        RequestLocation screen = open(main);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        // Besides starting Login, the screen finishes itself.
        assertTrue(screen.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Drawer "Admin" -> its request row -> the requests screen. */
    private static RequestLocation open(MainActivity main) {
        openDrawerItem(main, R.string.admin_title);
        // The Admin page fills in asynchronously, so the test waits for the request button to be
        // shown before clicking it.
        waitFor(() -> main.findViewById(R.id.btn_request) != null && main.findViewById(R.id.btn_request).isShown());
        click(main.getWindow().getDecorView(), R.id.btn_request);
        return start(RequestLocation.class, nextStarted(RequestLocation.class));
    }

    /** The sale point / agent names of the rows shown, once no call is running. */
    private static List<String> names(RequestLocation screen) {
        // callsDone lets outstanding gateway calls finish, so the adapter reflects the latest
        // response.
        callsDone();
        ListView list = screen.findViewById(R.id.listView_request);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.textView_sale_point);
            // The regex drops a leading "N. " and a trailing " (...)". For example, "1. Lucky Card
            // Corner (x)" becomes "Lucky Card Corner".
            names.add(name.getText().toString().replaceAll("^\\d+\\. | \\(.*\\)$", ""));
        }
        return names;
    }

    /** Taps a row (which unfolds its detail) and then one of its action buttons. */
    private static void rowAction(RequestLocation screen, int row, int button) {
        // Calling names() first ensures the adapter holds the current rows before one is picked by
        // index.
        names(screen);
        ListView list = screen.findViewById(R.id.listView_request);
        View view = list.getAdapter().getView(row, null, list);
        // The row view is built from the adapter and clicked directly. Its detail part must be
        // visible after the item click, otherwise its action buttons could not be pressed.
        list.performItemClick(view, row, row);
        assertEquals(View.VISIBLE, view.findViewById(R.id.linear_detail).getVisibility());
        click(view, button);
    }
}
