/*
 * Robolectric tests of the report and signboard-approval screens, each reached by signing in,
 * letting Home load, opening a drawer item and tapping a row. Most report screens are built
 * through ActivityController, so after a search screen finishes a test can pause and resume the
 * report; the tests rely on that resume to run the chosen search. The gateway stub is kept in a
 * field so tests can change its data first (remove sale points, expire a token, add a role) and
 * check stored statuses afterwards. Lists are read as text, each row's visible TextViews joined by
 * "|", one row a line, and assertions match whole rows or parts of them. tearDown waits out
 * progress dialogs so no call ends in the next test.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.activities.ReportPosCare;
import com.alnerix.mStation.reportStaffArea.ReportStaffArea;
import com.alnerix.mStation.reportStaffArea.ReportStaffAreaSearch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import gateway.GatewayStub;
import gateway.Row;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report jobs (ReportSalePoint hub, task report, signboard approval), run from Login. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Stub returned by startGateway in setUp; tests read it and change its data through data().
     */
    private GatewayStub gateway;

    @Before
    public void setUp() {
        // Shared data is reset before the gateway starts, so nothing from an earlier test's
        // sign-in carries over.
        resetSharedData(); // a fresh app process
        gateway = startGateway();
        deviceReady(11.5564, 104.9282);
    }

    /** Lets the screens' calls still on their way end here, not in the next test. */
    @After
    public void tearDown() {
        // Passes once no shown ProgressDialog is still showing. A call left running could
        // otherwise finish on the next test's fresh gateway and screens.
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Branch, showroom and station picked on ReportSearch give that station's sale points. */
    @Test
    public void posCareReportListsTheStationsSalePoints() {
        ActivityController<ReportPosCare> care = openFromHub(signInHome("hq001"),
                R.id.linear_report_sale_point, ReportPosCare.class);
        ReportSearch search = openSearch(care.get(), ReportSearch.class);
        pickPlace(search, R.id.list_province, 0, "Phnom Penh");
        pickPlace(search, R.id.list_province_code, R.id.textView_search_province_code, "PNP01");
        pickPlace(search, R.id.list_station_code, R.id.textView_search_station_code, "PNP0002");
        click(root(search), R.id.btn_search);
        // The search screen closes itself on a complete choice; pause().resume() on the report is
        // what brings the results in.
        assertTrue(search.isFinishing());
        care.pause().resume();

        waitFor(() -> count(care.get(), R.id.list_report) == 2);
        String rows = rows(list(care.get(), R.id.list_report));
        // Both of the station's sale points must be listed: one with counts and one whose counts
        // are all zero.
        assertTrue(rows, rows.contains("Dara Mobile Shop|PNP0002|1|15|355|2"));
        assertTrue(rows, rows.contains("Market Stall 12|PNP0002|0|0|0|0"));
        // The total label is the total string, a space and the row count: 2 here.
        assertEquals(care.get().getString(R.string.total) + " 2", text(care.get(), R.id.textView_total_pos));

        // a station with no sale points shows none, not the last station's rows
        gateway.data().where("salePoint", "stationCode", "PNP0003").forEach(gateway.data()::remove);
        // A second search on the same report instance, so stale rows would still be in its list if
        // it did not clear them.
        ReportSearch again = openSearch(care.get(), ReportSearch.class);
        pickPlace(again, R.id.list_province, 0, "Phnom Penh");
        pickPlace(again, R.id.list_province_code, R.id.textView_search_province_code, "PNP01");
        pickPlace(again, R.id.list_station_code, R.id.textView_search_station_code, "PNP0003");
        click(root(again), R.id.btn_search);
        care.pause().resume();
        waitFor(() -> care.get().getString(R.string.data_not_found).equals(ShadowToast.getTextOfLatestToast()));
        // PNP0002's two rows must be gone: the list holds 0 and the total reads 0.
        assertEquals(0, count(care.get(), R.id.list_report));
        assertEquals(care.get().getString(R.string.total) + " 0", text(care.get(), R.id.textView_total_pos));
    }

    /** ReportSearch names each missing choice and stays open until all three are made. */
    @Test
    public void posCareSearchAsksForEachMissingChoice() {
        ActivityController<ReportPosCare> care = openFromHub(signInHome("hq001"),
                R.id.linear_report_sale_point, ReportPosCare.class);
        ReportSearch search = openSearch(care.get(), ReportSearch.class);
        // With nothing chosen, search shows the province notice and stays open.
        click(root(search), R.id.btn_search);
        assertEquals(View.VISIBLE, search.findViewById(R.id.textView_province_notify).getVisibility());

        pickPlace(search, R.id.list_province, 0, "Phnom Penh");
        pickPlace(search, R.id.list_province_code, R.id.textView_search_province_code, "PNP02");
        click(root(search), R.id.btn_search);
        // Once province and showroom code are chosen, the province notice hides and the station
        // notice appears instead, and the screen still does not finish.
        assertEquals(View.GONE, search.findViewById(R.id.textView_province_notify).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.textView_stationCode_notify).getVisibility());
        assertFalse(search.isFinishing());
    }

    /** Roles: a branch user (shopType 2) has no staff-area row and searches only its own branch. */
    @Test
    public void branchUserReportsOnlyOnItsOwnBranch() {
        MainActivity main = signInHome("srp100");
        openDrawerItem(main, R.string.report_sale_point_title);
        // This user's hub hides the staff-area row; the staff-area test below adds a role to make
        // it appear.
        assertEquals(View.GONE, main.findViewById(R.id.linear_report_staff_area).getVisibility());
        click(root(main), R.id.linear_report_sale_point);
        ReportPosCare care = start(ReportPosCare.class, nextStarted());
        ReportSearch search = openSearch(care, ReportSearch.class);

        assertEquals("Siem Reap", text(search, R.id.textView_province_selected));
        // For this user the province is filled in and its field disabled; pressing show province
        // must not change it.
        assertFalse(search.findViewById(R.id.textView_search_province).isEnabled());
        click(root(search), R.id.btn_show_province);
        assertEquals("Siem Reap", text(search, R.id.textView_province_selected));
        pickPlace(search, R.id.list_province_code, R.id.textView_search_province_code, "SRP01");
        // Only one showroom code is offered, the branch's own.
        assertEquals(1, count(search, R.id.list_province_code));
        pickPlace(search, R.id.list_station_code, R.id.textView_search_station_code, "SRP0001");
        click(root(search), R.id.btn_search);
        assertTrue(search.isFinishing());
    }

    /** A stale token on the report call leads back to Login (no PIN was set). */
    @Test
    public void expiredTokenLeadsFromTheReportToLogin() {
        ActivityController<ReportPosCare> care = openFromHub(signInHome("hq001"),
                R.id.linear_report_sale_point, ReportPosCare.class);
        ReportSearch search = openSearch(care.get(), ReportSearch.class);
        pickPlace(search, R.id.list_province, 0, "Phnom Penh");
        pickPlace(search, R.id.list_province_code, R.id.textView_search_province_code, "PNP01");
        pickPlace(search, R.id.list_station_code, R.id.textView_search_station_code, "PNP0003");
        click(root(search), R.id.btn_search);
        // The token expires after the search screen closed but before resume, so the report call
        // made on resume is the one that meets it.
        gateway.data().expireToken("hq001");
        care.pause().resume();

        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        // The report both starts Login and finishes itself.
        assertTrue(care.get().isFinishing());
    }

    /** Today's stock per sale point and serial type, with sold = total - remain and its percentage. */
    @Test
    public void stockReportShowsTodaysStockPerSalePoint() {
        ActivityController<ReportStockSalePoint> stock = openFromHub(signInHome("hq001"),
                R.id.linear_report_stock_sale_point, ReportStockSalePoint.class);
        // With no search made, the report opens on today's stock: three rows.
        waitFor(() -> count(stock.get(), R.id.listView_report) == 3);
        String rows = rows(list(stock.get(), R.id.listView_report));
        // Columns are sale point, serial type, total, sold, remain and percentage sold: 30 total
        // with 20 remaining gives 10 sold, and 10 / 30 = 33.3; likewise 3 / 8 = 37.5 and 20 / 20 =
        // 100.0.
        assertTrue(rows, rows.contains("SP-PNP-001|SIM 4G|30|10|20|33.3"));
        assertTrue(rows, rows.contains("SP-PNP-001|Top-up card 5$|20|20|0|100.0"));
        assertTrue(rows, rows.contains("SP-PNP-003|SIM 4G|8|3|5|37.5"));

        ReportStockSalePointSearch search = openSearch(stock.get(), ReportStockSalePointSearch.class);
        pickPlace(search, R.id.list_branch, R.id.textView_search_branch, "Phnom Penh Branch");
        pickPlace(search, R.id.list_showroom, R.id.textView_search_showroom, "PNP01");
        pickPlace(search, R.id.list_station_code, R.id.textView_search_station_code, "PNP0002");
        pickPlace(search, R.id.list_sale_point, R.id.textView_search_sale_point, "Dara Mobile Shop");
        assertEquals(2, count(search, R.id.list_sale_point)); // the station's: Dara Mobile Shop, Market Stall 12 (stock yesterday)
        // Dates are picked as day offsets from today: -1 is yesterday, 0 today.
        pickDate(search, R.id.textView_fromDate, -1);
        pickDate(search, R.id.textView_toDate, 0);
        click(root(search), R.id.btn_search);
        assertTrue(search.isFinishing());
        stock.pause().resume();
        waitFor(() -> count(stock.get(), R.id.listView_report) == 2);
        String narrowed = rows(list(stock.get(), R.id.listView_report));
        // The narrowed list keeps only the picked sale point's two rows; rows of other sale points
        // must not show.
        assertFalse(narrowed, narrowed.contains("SP-PNP-003") || narrowed.contains("SP-PNP-004"));

        // a sale point picked, then the station again and no sale point: all the station's stock
        ReportStockSalePointSearch again = openSearch(stock.get(), ReportStockSalePointSearch.class);
        pickPlace(again, R.id.list_branch, R.id.textView_search_branch, "Phnom Penh Branch");
        pickPlace(again, R.id.list_showroom, R.id.textView_search_showroom, "PNP01");
        pickPlace(again, R.id.list_station_code, R.id.textView_search_station_code, "PNP0002");
        pickPlace(again, R.id.list_sale_point, R.id.textView_search_sale_point, "Dara Mobile Shop");
        // Picking the station again after a sale point drops the sale point choice, so the search
        // covers the whole station and SP-PNP-004 must come back.
        pickPlace(again, R.id.list_station_code, R.id.textView_search_station_code, "PNP0002");
        pickDate(again, R.id.textView_fromDate, -1);
        pickDate(again, R.id.textView_toDate, 0);
        click(root(again), R.id.btn_search);
        stock.pause().resume();
        waitFor(() -> count(stock.get(), R.id.listView_report) == 3);
        assertTrue(rows(list(stock.get(), R.id.listView_report)).contains("SP-PNP-004|SIM 4G|6|2|4|33.3"));
    }

    /** Showroom staff's stock search starts at their own showroom's stations. */
    @Test
    public void showroomStaffStockSearchListsTheirStations() {
        ActivityController<ReportStockSalePoint> stock = openFromHub(signInHome("srp011"),
                R.id.linear_report_stock_sale_point, ReportStockSalePoint.class);
        ReportStockSalePointSearch search = openSearch(stock.get(), ReportStockSalePointSearch.class);
        // pickPlace itself is the check: it waits until SRP0002 is in the station list and taps
        // it, with no branch or showroom picked first.
        pickPlace(search, R.id.list_station_code, R.id.textView_search_station_code, "SRP0002");
    }

    /** A station's sale point and a date range picked on ReportScanSimSearch; a row's serials and the error codes. */
    @Test
    public void scanSimReportShowsASalePointsScansAndTheirSerials() {
        ActivityController<ReportScanSim> scan = openFromHub(signInHome("hq001"),
                R.id.linear_report_scan_sim, ReportScanSim.class);
        // The report opens on two rows before any search.
        waitFor(() -> count(scan.get(), R.id.listView_report) == 2);
        ReportScanSimSearch search = openSearch(scan.get(), ReportScanSimSearch.class);
        pickPlace(search, R.id.list_province, 0, "Phnom Penh");
        pickPlace(search, R.id.list_province_code, R.id.textView_search_province_code, "PNP01");
        pickPlace(search, R.id.list_station_code, R.id.textView_search_station_code, "PNP0002");
        // Here the sale point list is opened by a button, not by a text field.
        pickPlace(search, R.id.list_sale_point, R.id.btn_show_sale_point, "Dara Mobile Shop");
        pickDate(search, R.id.textView_fromDate, -3);
        pickDate(search, R.id.textView_toDate, 0);
        click(root(search), R.id.btn_search);
        assertTrue(search.isFinishing());
        scan.pause().resume();

        // Waits for rows of the searched range, recognized by a date three days back.
        waitFor(() -> rows(list(scan.get(), R.id.listView_report)).contains(day(-3)));
        String rows = rows(list(scan.get(), R.id.listView_report));
        assertEquals(rows, 2, count(scan.get(), R.id.listView_report));
        assertTrue(rows, rows.contains("SP-PNP-001|1|1|" + day(-3) + "|PNP011"));
        assertTrue(rows, rows.contains("SP-PNP-001|3|2|" + day(0) + "|PNP011"));
        String header = rows(list(scan.get(), R.id.listView_reportHeader));
        // The header list is read like a row; its last cell must be the staff-code label.
        assertTrue(header, header.endsWith("|" + scan.get().getString(R.string.staff_code) + "\n"));
        assertTrue(text(scan.get(), R.id.textView_search), text(scan.get(), R.id.textView_search).startsWith("SP: Dara Mobile Shop"));

        // Today's row is found by its counts and date, not a fixed index, so row order does not
        // matter.
        int today = positionOf(list(scan.get(), R.id.listView_report), "|3|2|" + day(0));
        list(scan.get(), R.id.listView_report).performItemClick(null, today, today);
        // Tapping a row opens a dialog listing that row's serials with their result codes; it is
        // closed before the next step.
        Dialog serials = dialogWith(R.id.ll_close_result_code);
        String shown = rows((ListView) serials.findViewById(R.id.listView_show_result_error));
        assertTrue(shown, shown.contains("8985501100000000103|E02"));
        assertTrue(shown, shown.contains("8985501100000000101|0"));
        click(serials.getWindow().getDecorView(), R.id.ll_close_result_code);

        click(root(scan.get()), R.id.view_result_detail);
        // The wait skips the serials dialog just closed and waits for a new one that holds the
        // result list.
        waitFor(() -> ShadowDialog.getLatestDialog() != serials && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView_show_result_error) != null);
        String codes = rows((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_show_result_error));
        assertTrue(codes, codes.contains("E02|The SIM is already at a sale point"));
    }

    /** Leaving the scan-SIM search with Back keeps the tabs working; so does a call that fails, which says so. */
    @Test
    public void scanSimTabsAnswerAfterBackFromTheSearch() {
        ActivityController<ReportScanSim> scan = openFromHub(signInHome("hq001"),
                R.id.linear_report_scan_sim, ReportScanSim.class);
        waitFor(() -> count(scan.get(), R.id.listView_report) == 2);
        ReportScanSimSearch search = openSearch(scan.get(), ReportScanSimSearch.class);
        // Back leaves the search with no choice made; the tabs must still load after resume.
        click(root(search), R.id.btn_back);
        scan.pause().resume();

        click(root(scan.get()), R.id.tab_textView_yesterday);
        // The yesterday tab gives three rows.
        waitFor(() -> count(scan.get(), R.id.listView_report) == 3);
        assertTrue(rows(list(scan.get(), R.id.listView_report)).contains("SP-PNP-003|1|0|" + day(-1) + "|HQ001"));

        String address = System.getProperty(GatewayStub.PROPERTY);
        // The gateway property is pointed at an address that does not answer as the gateway, so
        // the today tab's call fails. The screen must show the request-denied message and no child
        // rows, then load two rows again once the address is restored.
        System.setProperty(GatewayStub.PROPERTY, "127.0.0.1:1");
        click(root(scan.get()), R.id.tab_textView_today);
        waitFor(() -> message() != null);
        assertEquals(scan.get().getString(R.string.request_denied_from_server), message());
        assertEquals(0, list(scan.get(), R.id.listView_report).getChildCount());
        System.setProperty(GatewayStub.PROPERTY, address);
        click(root(scan.get()), R.id.tab_textView_today);
        waitFor(() -> count(scan.get(), R.id.listView_report) == 2);
    }

    /**
     * The scan-SIM search refuses a range ending after today, starting after its end, or longer than 30 days;
     * a station without scans then empties the list.
     */
    @Test
    public void scanSimSearchRefusesBadDateRangesAndFindsNoScansAtAStation() {
        ActivityController<ReportScanSim> scan = openFromHub(signInHome("hq001"),
                R.id.linear_report_scan_sim, ReportScanSim.class);
        waitFor(() -> count(scan.get(), R.id.listView_report) == 2);
        ReportScanSimSearch search = openSearch(scan.get(), ReportScanSimSearch.class);
        pickPlace(search, R.id.list_province, 0, "Battambang");
        pickPlace(search, R.id.list_province_code, R.id.textView_search_province_code, "BTB01");
        pickPlace(search, R.id.list_station_code, R.id.textView_search_station_code, "BTB0001");

        pickDate(search, R.id.textView_fromDate, -2);
        pickDate(search, R.id.textView_toDate, 1);
        // Dates are day offsets from today: from -2 to +1 ends after today and is refused.
        assertRefused(search, R.string.confirm_toDate_cannot_bigger_than_currentDate);
        pickDate(search, R.id.textView_toDate, -3);
        // From -2 to -3 starts after its end and is refused.
        assertRefused(search, R.string.confirm_fromDate_cannot_bigger_than_toDate);
        pickDate(search, R.id.textView_fromDate, -34);
        // From -34 to -3 spans 31 days, over the 30-day limit, and is refused.
        assertRefused(search, R.string.confirm_search_period);

        // A valid range, -3 to 0, for a station with no scans.
        pickDate(search, R.id.textView_fromDate, -3);
        pickDate(search, R.id.textView_toDate, 0);
        click(root(search), R.id.btn_search);
        scan.pause().resume();
        // With no rows to wait on, the test waits for the total label to read 0.
        waitFor(() -> text(scan.get(), R.id.total).equals(scan.get().getString(R.string.total) + " 0"));
        assertEquals(0, count(scan.get(), R.id.listView_report));
        // The adapter holds no rows, and no row views are left from the default load.
        assertEquals(0, list(scan.get(), R.id.listView_report).getChildCount());
    }

    /** A showroom's staff with what each did in the period and the station and sale point nearest to it. */
    @Test
    public void staffAreaReportListsTheShowroomsStaff() {
        MainActivity main = signInHome("hq001");
        ActivityController<ReportStaffAreaSearch> searchController = openFromHub(main,
                R.id.linear_report_staff_area, ReportStaffAreaSearch.class);
        ReportStaffAreaSearch search = searchController.get();
        pickPlace(search, R.id.list_province, 0, "Phnom Penh");
        pickPlace(search, R.id.list_showroom, R.id.textView_search_showroom, "PNP01");
        // The showroom's staff list must have loaded its one member before search is pressed.
        waitFor(() -> count(search, R.id.list_staff) == 1);
        click(root(search), R.id.btn_search);
        // This report screen is started directly from the intent, not through a controller.
        ReportStaffArea area = start(ReportStaffArea.class, nextStarted());

        waitFor(() -> count(area, R.id.listView_report) == 2);
        String rows = rows(list(area, R.id.listView_report));
        // The first row holds column abbreviations, read like any data row.
        assertTrue(rows, rows.contains("SC|TUI|TUL|TSS|TSC|NBTS|NSP"));
        assertTrue(rows, rows.contains("PNP011|0|0|3|0|PNP0002|SP-PNP-001"));

        click(root(area), R.id.tab_textView_thisMonth);
        // On the this-month tab the same staff member's counts grow to 0|1|4|1 and the total to 1.
        waitFor(() -> rows(list(area, R.id.listView_report)).contains("PNP011|0|1|4|1|PNP0002|SP-PNP-001"));
        assertEquals(area.getString(R.string.total) + " 1", text(area, R.id.total));
    }

    /** A branch user's staff area search keeps the user's province. */
    @Test
    public void branchUsersStaffAreaSearchKeepsItsProvince() {
        Row srp100 = gateway.data().staffByUsername("srp100");
        // The extra role is appended to srp100's stored roles before sign-in; without it this
        // user's hub hides the staff-area row.
        srp100.set("roles", srp100.get("roles") + ",DHKD_REPORT_STAFF_AREA");
        ReportStaffAreaSearch search = openFromHub(signInHome("srp100"),
                R.id.linear_report_staff_area, ReportStaffAreaSearch.class).get();
        click(root(search), R.id.btn_show_province);
        // After show province is pressed, the field still holds the user's own province.
        assertEquals("Siem Reap", text(search, R.id.textView_search_province));
    }

    /** The tasks of the user's team open today, then only those of a model typed on ReportTaskSearch. */
    @Test
    public void taskReportListsTheTeamsTasksAndFiltersByModel() {
        MainActivity main = signInHome("hq001");
        openDrawerItem(main, R.string.task_management_title);
        click(root(main), R.id.linear_report_task);
        // Built through a controller so the report can be paused and resumed after its search
        // screen.
        ActivityController<ReportTask> task = Robolectric.buildActivity(ReportTask.class, nextStarted()).setup();
        // Five tasks are open today for the team.
        waitFor(() -> count(task.get(), R.id.listView_report) == 5);
        String rows = rows(list(task.get(), R.id.listView_report));
        // Columns end with target, done and rate: 4 of 10 gives 40.0 %, and 120 of 200 gives 60.0
        // %.
        assertTrue(rows, rows.contains("Lim Bopha|Handset Smart 4G|" + day(3) + "|10|4|40.0 %"));
        assertTrue(rows, rows.contains("Chan Vanna|Top-up card 1$|" + day(7) + "|200|120|60.0 %"));

        ReportTaskSearch search = openSearch(task.get(), ReportTaskSearch.class);
        type(root(search), R.id.editText_model, "SIM 4G Starter");
        click(root(search), R.id.btn_search);
        assertTrue(search.isFinishing());
        task.pause().resume();

        waitFor(() -> count(task.get(), R.id.listView_report) == 2);
        rows = rows(list(task.get(), R.id.listView_report));
        // After filtering, the rows are numbered from 1, and none of the two has progress (0 %).
        assertTrue(rows, rows.contains("1|Lim Bopha|SIM 4G Starter|" + day(5) + "|50|0|0 %"));
        assertTrue(rows, rows.contains("2|Sok Dara|SIM 4G Starter|" + day(10) + "|100|0|0 %"));

        ReportTaskSearch none = openSearch(task.get(), ReportTaskSearch.class);
        type(root(none), R.id.editText_model, "Nokia 3310");
        click(root(none), R.id.btn_search);
        task.pause().resume();
        // No row count changes here to wait on, so every call is let finish before the count of 0
        // is checked.
        callsDone();
        assertEquals(0, count(task.get(), R.id.listView_report));
    }

    /** Today's waiting signboard requests; approving one removes it and puts the signboard to work. */
    @Test
    public void approvingASignboardRequestRemovesItFromTheList() {
        ReportApporeActivity approve = openApproval(signInHome("hq001"));
        // The total reads "(<result>: 2)", as built by results.
        waitFor(() -> text(approve, R.id.tvTotalData).equals(results(approve, 2)));
        int row = positionOf(list(approve, R.id.lsvReport), "Light box");

        // Menu item two of the row's popup approves the request.
        moreAction(approve, row, R.id.two);
        waitFor(() -> text(approve, R.id.tvTotalData).equals(results(approve, 1)));
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, positionOf(list(approve, R.id.lsvReport), "Light box"));
        // Approval removes the row and sets the stored signboard's status to 2.
        assertTrue(gateway.data().find("signboard", "sId", "5").is("status", "2"));
    }

    /** "Approve all" approves the waiting requests one after another until none is left. */
    @Test
    public void approveAllApprovesEveryWaitingRequest() {
        ReportApporeActivity approve = openApproval(signInHome("hq001"));
        waitFor(() -> text(approve, R.id.tvTotalData).equals(results(approve, 2)));
        click(root(approve), R.id.btnApproveAll);
        // Approve all asks first; its Yes button starts the run.
        click(dialogWith(R.id.btnYes).getWindow().getDecorView(), R.id.btnYes);

        waitFor(() -> text(approve, R.id.tvTotalData).equals(results(approve, 0)));
        // When no request is left, the approve-all button is hidden.
        assertEquals(View.GONE, approve.findViewById(R.id.btnApproveAll).getVisibility());
        assertTrue(gateway.data().find("signboardRequest", "sid", "5").is("status", "2"));
        assertTrue(gateway.data().find("signboardRequest", "sid", "4").is("status", "2"));
        // The requests are approved, yet no signboard row with sId 4 is stored.
        assertEquals(null, gateway.data().find("signboard", "sId", "4"));
    }

    /** Roles: a branch user approves only its branch's requests; a showroom user has no approval row. */
    @Test
    public void signboardApprovalFollowsTheUsersRole() {
        ReportApporeActivity approve = openApproval(signInHome("srp100"));
        waitFor(() -> text(approve, R.id.tvTotalData).equals(results(approve, 1)));
        // A branch user sees just one request, and it contains SRP.
        assertTrue(rows(list(approve, R.id.lsvReport)).contains("SRP"));

        MainActivity shop = signInHome("srp011");
        openDrawerItem(shop, R.string.admin_title);
        // A showroom user's Administration screen hides the approval row.
        assertEquals(View.GONE, shop.findViewById(R.id.liner_approve_signboard).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the screen's search row and opens the search screen it starts. */
    private static <T extends Activity> T openSearch(Activity report, Class<T> screen) {
        // Every report here opens its search from a row with the same linear_search id.
        click(root(report), R.id.linear_search);
        return start(screen, nextStarted(screen));
    }

    /**
     * Waits for the list to hold a row showing the text, opens the list with its field (0: shown
     * already) and taps that row.
     */
    private static void pickPlace(Activity a, int listId, int opener, String text) {
        final ListView list = a.findViewById(listId);
        // One-element array, so the lambda passed to waitFor can store the found position.
        final int[] at = {-1};
        // The wait covers lists that fill from a call; it ends only once the text is in some row.
        waitFor(() -> (at[0] = positionOf(list, text)) >= 0);
        // An opener of 0 means the list is already shown and no field is tapped.
        if (opener != 0) {
            assertTrue("field shown", a.findViewById(opener).isShown());
            click(root(a), opener);
        }
        assertTrue("list shown", list.isShown());
        // The tap uses a null view with the position as id, as in the other list helpers.
        list.performItemClick(null, at[0], at[0]);
    }

    /** Search is refused with that message and the search screen stays. */
    private static void assertRefused(Activity search, int message) {
        click(root(search), R.id.btn_search);
        // The refusal is read from the latest toast, so a different message or no toast fails.
        assertEquals(search.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }

    /** Drawer Administration, then its signboard-approval row. */
    private static ReportApporeActivity openApproval(MainActivity main) {
        openDrawerItem(main, R.string.admin_title);
        click(root(main), R.id.liner_approve_signboard);
        return start(ReportApporeActivity.class, nextStarted());
    }

    /**
     * For n = 2 this gives "(" + result text + ": 2)", the form of the total label.
     */
    private static String results(Activity approve, int n) {
        return "(" + approve.getString(R.string.result) + ": " + n + ")";
    }

    /** The row's more-action icon, then that item of its popup menu. */
    private static void moreAction(Activity a, int row, int item) {
        ListView list = list(a, R.id.lsvReport);
        // Idling the main looper lets the list lay out its child views before one is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getChildAt counts from the first visible row, so the row position is shifted by it.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.ivMoreAction).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the menu item, without the menu being
        // shown.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** Signs in and lets Home load the user's provinces, as it does 3 s after it opens. */
    private MainActivity signInHome(String username) {
        // homeReady covers the provinces Home loads a few seconds after opening, which the search
        // screens need.
        return homeReady(signIn(username));
    }

    /** Drawer "Sale point reports", then the hub row; the screen it starts. */
    private static <T extends Activity> ActivityController<T> openFromHub(MainActivity main, int row, Class<T> screen) {
        openDrawerItem(main, R.string.report_sale_point_title);
        click(root(main), row);
        // setup() creates, starts and resumes the screen from the intent the row started.
        return Robolectric.buildActivity(screen, nextStarted(screen)).setup();
    }

    private static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The rows a list shows (-1 before it has any adapter). */
    private static int count(Activity a, int id) {
        ListAdapter adapter = list(a, id).getAdapter();
        // -1 before any adapter is set keeps "not loaded yet" apart from "loaded, zero rows".
        return adapter == null ? -1 : adapter.getCount();
    }

    private static int positionOf(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Matching is by substring on the row's joined text; the first row that matches wins.
            if (texts(adapter.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Each row's texts joined by "|", one row a line. */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Unlike count, this expects an adapter to be set; each row view is made fresh with no
        // convert view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return sb.toString();
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        // collect puts "|" before each text, so dropping the first character turns "|A|B" into
        // "A|B"; a row with no text gives "".
        return sb.length() == 0 ? "" : sb.substring(1);
    }

    private static void collect(View v, StringBuilder sb) {
        // Only the TextView's own visibility is checked, so GONE or INVISIBLE texts are skipped,
        // while one inside a hidden group still counts.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append('|').append(((TextView) v).getText());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
