/*
 * Robolectric tests of the agent recruitment report, reached as hq001 from the agent-management
 * map's warning button. The search screen cascades: picking a province loads its showrooms, and a
 * showroom loads its staff. Each step must wait for the next list to fill before picking from it.
 * The date checks run on the device, and a refused search shows a toast and starts nothing.
 */
package com.alnerix.mStation.reportRecruitAgent;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.agentManagement.AgentManagement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The recruitment report: Login (hq001) -> agent map -> warning button -> report recruit -> search -> report. */
@RunWith(RobolectricTestRunner.class)
public class ReportRecuitAgentTest {

    @Before
    public void setUp() {
        // The gateway and the device location must be ready before signIn in openSearch.
        startGateway();
        deviceReady(11.5463, 104.9172);
    }

    /** Branch, showroom, staff and the last 10 days: the staff's recruits counted by status. */
    @Test
    public void reportCountsAStaffsRecruitsByStatusOverTheChosenDays() {
        ReportRecuitAgent search = openSearch();
        pick(search, R.id.list_province, "Phnom Penh");
        // Showrooms load only after a province is picked, so the wait comes before picking.
        waitFor(() -> rowTexts(search, R.id.list_showroom).contains("PNP01"));
        pick(search, R.id.list_showroom, "PNP01");
        waitFor(() -> rowTexts(search, R.id.list_staff).contains("PNP011 | Keo Sophea"));
        pick(search, R.id.list_staff, "PNP011 | Keo Sophea");
        // The from date is set 10 days back; the to date is left at its default.
        chooseDate(search, R.id.textView_fromDate, -10);
        click(search.getWindow().getDecorView(), R.id.btn_search);

        ReportRecuit report = start(ReportRecuit.class, nextStarted());
        waitFor(() -> rowTexts(report, R.id.listView_report).size() == 2);
        // The first row is the header and the second is the staff member's counts per status.
        assertEquals("[SC Meet Thinking Not agree Agree Signed, PNP011 1 1 0 1 1]", rowTexts(report, R.id.listView_report).toString());
        assertEquals(report.getString(R.string.total) + " 1", ((TextView) report.findViewById(R.id.total)).getText().toString());
    }

    /** Dates: none in the future, from not after to, at most 30 days apart; each refusal leaves the search screen. */
    @Test
    public void searchRefusesAFutureDateAFromAfterToAndMoreThan30Days() {
        ReportRecuitAgent search = openSearch();
        pick(search, R.id.list_province, "Phnom Penh");
        waitFor(() -> rowTexts(search, R.id.list_showroom).contains("PNP01"));
        pick(search, R.id.list_showroom, "PNP01");

        chooseDate(search, R.id.textView_toDate, 1);
        assertRefused(search, R.string.confirm_toDate_cannot_bigger_than_currentDate);
        // Moving the to date back five days puts it before the from date, which is still at its
        // default.
        chooseDate(search, R.id.textView_toDate, -5);
        assertRefused(search, R.string.confirm_fromDate_cannot_bigger_than_toDate);
        // A from date 40 days back against a to date 5 days back spans 35 days, more than the 30
        // allowed.
        chooseDate(search, R.id.textView_fromDate, -40);
        assertRefused(search, R.string.confirm_search_period);
    }

    // ---------------------------------------------------------------- helpers

    private static ReportRecuitAgent openSearch() {
        MainActivity main = signIn("hq001");
        openDrawerItem(main, R.string.agent_management_title);
        waitFor(() -> shownFragment(main) instanceof AgentManagement);
        View map = shownFragment(main).getView();
        // The map fragment is usable once its current-location button shows; clicking warning
        // earlier may find nothing.
        waitFor(() -> map.findViewById(R.id.btn_current_location).getVisibility() == View.VISIBLE);
        click(map, R.id.btn_warning_location);
        Dialog choice = dialogWith(R.id.linear_report_recruit_new_agent);
        click(choice.getWindow().getDecorView(), R.id.linear_report_recruit_new_agent);
        ReportRecuitAgent search = start(ReportRecuitAgent.class, nextStarted());
        waitFor(() -> rowTexts(search, R.id.list_province).contains("Phnom Penh"));
        return search;
    }

    private static void assertRefused(ReportRecuitAgent search, int message) {
        click(search.getWindow().getDecorView(), R.id.btn_search);
        assertEquals(search.getString(message), ShadowToast.getTextOfLatestToast());
        // A refused search must not start ReportRecuit.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Taps the date field and picks the day that many days from today. */
    private static void chooseDate(ReportRecuitAgent search, int field, int days) {
        pickDate(search, field, days);
        // The picker fills the field asynchronously; the wait keeps the next search from reading
        // an empty date.
        waitFor(() -> !((TextView) search.findViewById(field)).getText().toString().isEmpty());
    }

    private static void pick(Activity screen, int listId, String shown) {
        ListView list = screen.findViewById(listId);
        // Callers wait for the text first, since a missing entry gives index -1.
        int i = rowTexts(screen, listId).indexOf(shown);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }
}
