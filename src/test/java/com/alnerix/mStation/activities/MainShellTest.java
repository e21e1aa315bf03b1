/*
 * Drives the signed-in main screen through Robolectric against a gateway stub that is started
 * fresh for each test. Each test signs a staff account in, then checks the drawer's items and
 * header, that each drawer entry opens its screen, and that a cancelled log-out leaves the drawer
 * usable. It also checks what Home and Admin show for each account, and the services the app
 * starts after sign-in. Services are not run on their own here: startedService takes the intent
 * the app asked for, and the test builds and starts that service itself. The gateway's rows are
 * then read back to see what the service did.
 */
package com.alnerix.mStation.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.alnerix.GCM.GCMRegistrationIntentService;
import com.alnerix.mStation.R;
import com.alnerix.mStation.administration.Admin;
import com.alnerix.mStation.agentManagement.AgentManagement;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.database.TransLog;
import com.alnerix.mStation.database.TransLogDB;
import com.alnerix.mStation.foregroundservice.SendLog;
import com.alnerix.mStation.ranking.SubRanking;
import com.alnerix.mStation.requestLocation.RequestLocation;
import com.alnerix.mStation.service.LocationServices;
import com.alnerix.mStation.slidingmenu.model.NavDrawerItem;
import com.alnerix.mStation.subActivities.MemberManagement;
import com.alnerix.mStation.subActivities.ReportApporeActivity;
import com.alnerix.mStation.tracking.Tracking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gateway.GatewayStub;
import gateway.Row;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main shell: drawer, Home, Admin, the call log and the background calls that follow a sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    /**
     * The stub gateway for the running test; assertions read its data() rows, and tests may edit
     * them before acting.
     */
    private GatewayStub gateway;

    @Before
    public void setUp() {
        // A new stub per test, so rows changed by one test do not reach the next; the device is
        // placed at a fixed position before any sign-in.
        gateway = startGateway();
        deviceReady(11.5564, 104.9282);
        // SharedData is a process-wide singleton, so its getProvince flag is set back to false
        // before each test and every sign-in starts from the same value.
        SharedData.getInstance().getProvince = false;
    }

    @Test
    public void drawerHoldsTheStaffsItemsAndHeaderAndEachItemOpensItsScreen() {
        // hq001 is the account whose drawer holds every item, including Admin.
        MainActivity main = signIn("hq001");
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        List<String> titles = new ArrayList<>();
        // Adapter position 0 is the header view, so titles are read from 1; with n entries in
        // nav_drawer_items the adapter must hold n + 1 items for the list comparison to pass.
        for (int i = 1; i < drawer.getAdapter().getCount(); i++) {
            titles.add(((NavDrawerItem) drawer.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.nav_drawer_items)), titles);
        // The header is built straight from the adapter, not from the laid-out list, so it can be
        // read without a layout pass.
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("SOK DARA", text(header, R.id.textView_username));
        assertEquals("HQ001", text(header, R.id.textView_staffCode));
        // The last-log stamp depends on the clock, so only its shape of digits and separators is
        // checked, not its value.
        assertTrue(text(header, R.id.textView_lastLog).matches("\\d\\d-\\d\\d-\\d{4}\\d\\d:\\d\\d:\\d\\d"));

        // Member management starts an activity, while the rows below replace the shown fragment,
        // so it is checked on its own before the loop.
        openDrawerItem(main, R.string.member_management_title);
        nextStarted(MemberManagement.class);
        // Each row pairs a drawer title resource with the fragment class expected afterwards; Home
        // comes last, so the shell ends back on Home.
        Object[][] screens = {
            {R.string.signboard_management_title, SignboardManagement.class},
            {R.string.station_management_title, StationManagement.class},
            {R.string.sale_point_management_title, PosManagement.class},
            {R.string.agent_management_title, AgentManagement.class},
            {R.string.e_wallet_competitor_agent, CompetitorManagement.class},
            {R.string.tracking, Tracking.class},
            {R.string.report_sale_point_title, ReportSalePoint.class},
            {R.string.task_management_title, TaskManagementFragment.class},
            {R.string.admin_title, Admin.class},
            {R.string.setting_title, SettingsActivity.class},
            {R.string.home_title, HomeFragment.class},
        };
        for (Object[] screen : screens) {
            openDrawerItem(main, (Integer) screen[0]);
            assertEquals(screen[1], shownFragment(main).getClass());
        }
    }

    @Test
    public void aCancelledLogOutKeepsTheShellAndItsDrawerWorking() {
        MainActivity main = signIn("hq001");
        openDrawerItem(main, R.string.logout_title);
        // The "no" answer on the log-out dialog must dismiss it and leave MainActivity running.
        click(dialogWith(R.id.btn_no).getWindow().getDecorView(), R.id.btn_no);
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        View drawer = main.findViewById(R.id.list_slidermenu);
        layout.openDrawer(drawer);
        // A 1x1 bitmap is enough to draw the window into. Each pass advances the main looper by 20
        // ms and draws the window, for at most 40 passes (800 ms), stopping as soon as the drawer
        // reports itself open.
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40 && !layout.isDrawerOpen(drawer); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.getWindow().getDecorView().draw(frame);
        }
        assertTrue(layout.isDrawerOpen(drawer));
        // The activity must not be finishing, so the cancelled log-out closed nothing.
        assertFalse(main.isFinishing());
    }

    @Test
    public void homeLoadsProvincesRemindsTheTasksDueAndItsTilesOpenScreens() {
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        MainActivity main = signIn("srp011");
        // Three seconds of main-looper time let Home's posted and delayed work, such as the
        // province load and the reminder, run before anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Dialog reminder = dialogWith(R.id.tvDialogContent);
        // The reminder joins two strings around the count of tasks due; for srp011 the stub's data
        // gives 2.
        assertEquals(main.getString(R.string.you_have) + " 2 " + main.getString(R.string.new_target_pls_focus),
                text(reminder.getWindow().getDecorView(), R.id.tvDialogContent));
        // The provinces are read back from the local ProvinceDB, so this checks what Home stored
        // from the gateway: for srp011 one row, SRP / Siem Reap.
        List<Province> provinces = new ProvinceDB(main).getAllProvince();
        assertEquals(1, provinces.size());
        assertEquals("SRP", provinces.get(0).getProvince_code());
        assertEquals("Siem Reap", provinces.get(0).getProvince_name());

        View root = main.getWindow().getDecorView();
        // For srp011 the station tile is hidden and the sale-point report tile shown; after the
        // click, idling the looper lets the fragment change take place.
        assertEquals(View.GONE, root.findViewById(R.id.linear_station_management).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.linear_sale_point_report).getVisibility());
        click(root, R.id.linear_sale_point_report);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ReportSalePoint.class, shownFragment(main).getClass());
    }

    @Test
    public void adminMenuOpensRequestRankingAndApprovalByRole() {
        MainActivity main = signIn("hq001");
        openDrawerItem(main, R.string.admin_title);
        View root = main.getWindow().getDecorView();
        // rows and opened are parallel arrays: clicking rows[i] must start opened[i], and for
        // hq001 all three rows are visible.
        int[] rows = {R.id.linear_request, R.id.linear_ranking, R.id.liner_approve_signboard};
        Class<?>[] opened = {RequestLocation.class, SubRanking.class, ReportApporeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(View.VISIBLE, root.findViewById(rows[i]).getVisibility());
            click(root, rows[i]);
            // Each click starts an activity rather than a fragment, so the started intent's
            // component is compared by class name.
            assertEquals(opened[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void adminHidesRequestsWithoutTheRoleAndApprovalForAShowroom() {
        // srp011 lacks the request role and works at a showroom, so of the three Admin rows only
        // ranking stays visible.
        MainActivity main = signIn("srp011");
        openDrawerItem(main, R.string.admin_title);
        View root = main.getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewById(R.id.linear_request).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.liner_approve_signboard).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.linear_ranking).getVisibility());
    }

    @Test
    public void theSignInCallIsKeptAndSendLogHandsItToTheGateway() {
        MainActivity main = signIn("hq001");
        // Sign-in alone leaves exactly one kept call log, the getUserInfoByUserName call.
        List<TransLog> kept = new TransLogDB(main).getAllLog();
        assertEquals(1, kept.size());
        assertEquals("getUserInfoByUserName", kept.get(0).getWsCode());

        // SendLog is built from the intent the app itself started and is run once. waitFor then
        // polls until the local log table is empty, after which the stub must hold one translog
        // row carrying the user and the service code.
        Robolectric.buildService(SendLog.class, startedService(SendLog.class)).create().startCommand(0, 1);
        waitFor(() -> new TransLogDB(app()).getAllLog().isEmpty());
        List<Row> received = gateway.data().all("translog");
        assertEquals(1, received.size());
        assertEquals("hq001", received.get(0).get("username"));
        assertEquals("getUserInfoByUserName", received.get(0).get("wsCode"));
    }

    @Test
    public void moreThanAHundredKeptLogsAreDroppedWhenHomeOpens() {
        TransLogDB db = new TransLogDB(app());
        // 101 logs, one more than a hundred, are inserted before sign-in; after Home opens the
        // table is empty, the sign-in's own entry included.
        for (int i = 0; i < 101; i++) {
            TransLog log = new TransLog();
            log.setWsCode("createSaleCare");
            db.insertLog(log);
        }
        signIn("hq001");
        assertTrue(new TransLogDB(app()).getAllLog().isEmpty());
    }

    @Test
    public void theSignedInStaffsPositionIsReported() {
        signIn("srp100");
        // LocationServices runs from the intent the app asked for. The device is then moved to
        // 13.4 / 103.9, and waitFor polls the staff row until x reads 13.4, so the reported
        // position is the new one and not setUp's.
        Robolectric.buildService(LocationServices.class, startedService(LocationServices.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        deviceReady(13.4, 103.9);
        Row staff = gateway.data().staffByUsername("srp100");
        waitFor(() -> staff.get("x").equals("13.4"));
        assertEquals("103.9", staff.get("y"));
    }

    @Test
    public void loginHearsThePushRegistration() {
        // Login is what starts the push-registration service; handleIntent runs that service
        // directly on the test thread.
        start(Login.class, new Intent());
        Robolectric.buildIntentService(GCMRegistrationIntentService.class,
                startedService(GCMRegistrationIntentService.class)).create().handleIntent();
        // Passes once the latest toast begins with the token prefix; a null toast is ruled out
        // before startsWith is called.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("GCM token:"));
    }

    /** The intent of the latest service of this class the app started. */
    private static Intent startedService(Class<?> service) {
        // Drains Robolectric's whole queue of started services and keeps the last intent whose
        // component matches, so intents for other classes are consumed as well. A second call for
        // the same class finds nothing left, and the assertion fails the test.
        Intent found = null;
        for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                found = i;
            }
        }
        assertTrue(service + " not started", found != null);
        return found;
    }
}
