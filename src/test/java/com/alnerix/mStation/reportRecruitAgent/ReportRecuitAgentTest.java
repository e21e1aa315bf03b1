package com.alnerix.mStation.reportRecruitAgent;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.agentManagement.AgentManagement;
import com.alnerix.mStation.slidingmenu.model.NavDrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The recruitment report: Login (hq001) -> agent map -> warning button -> report recruit -> search -> report. */
@RunWith(RobolectricTestRunner.class)
public class ReportRecuitAgentTest {

    @Before
    public void setUp() {
        startGateway();
        deviceReady(11.5463, 104.9172);
    }

    /** Branch, showroom, staff and the last 10 days: the staff's recruits counted by status. */
    @Test
    public void reportCountsAStaffsRecruitsByStatusOverTheChosenDays() {
        ReportRecuitAgent search = openSearch();
        pick(search, R.id.list_province, "Phnom Penh");
        waitFor(() -> rows(search, R.id.list_showroom).contains("Chamkar Mon Showroom"));
        pick(search, R.id.list_showroom, "Chamkar Mon Showroom");
        waitFor(() -> rows(search, R.id.list_staff).contains("PNP011 | Keo Sophea"));
        pick(search, R.id.list_staff, "PNP011 | Keo Sophea");
        chooseDate(search, R.id.textView_fromDate, -10);
        click(search.getWindow().getDecorView(), R.id.btn_search);

        ReportRecuit report = start(ReportRecuit.class, nextStarted());
        waitFor(() -> rows(report, R.id.listView_report).size() == 2);
        assertEquals("[SC Meet Thinking Not agree Agree Signed, PNP011 1 1 0 1 1]", rows(report, R.id.listView_report).toString());
        assertEquals(report.getString(R.string.total) + " 1", ((TextView) report.findViewById(R.id.total)).getText().toString());
    }

    /** Dates: none in the future, from not after to, at most 30 days apart; each refusal leaves the search screen. */
    @Test
    public void searchRefusesAFutureDateAFromAfterToAndMoreThan30Days() {
        ReportRecuitAgent search = openSearch();
        pick(search, R.id.list_province, "Phnom Penh");
        waitFor(() -> rows(search, R.id.list_showroom).contains("Chamkar Mon Showroom"));
        pick(search, R.id.list_showroom, "Chamkar Mon Showroom");

        chooseDate(search, R.id.textView_toDate, 1);
        assertRefused(search, R.string.confirm_toDate_cannot_bigger_than_currentDate);
        chooseDate(search, R.id.textView_toDate, -5);
        assertRefused(search, R.string.confirm_fromDate_cannot_bigger_than_toDate);
        chooseDate(search, R.id.textView_fromDate, -40);
        assertRefused(search, R.string.confirm_search_period);
    }

    // ---------------------------------------------------------------- helpers

    private static ReportRecuitAgent openSearch() {
        MainActivity main = signIn("hq001");
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof NavDrawerItem
                    && ((NavDrawerItem) item).getTitle().equals(main.getString(R.string.agent_management_title))) {
                drawer.performItemClick(drawer, i, i);
            }
        }
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof AgentManagement);
        View map = main.getFragmentManager().findFragmentById(R.id.frame_container).getView();
        waitFor(() -> map.findViewById(R.id.btn_current_location).getVisibility() == View.VISIBLE);
        click(map, R.id.btn_warning_location);
        Dialog choice = dialogWith(R.id.linear_report_recruit_new_agent);
        click(choice.getWindow().getDecorView(), R.id.linear_report_recruit_new_agent);
        ReportRecuitAgent search = start(ReportRecuitAgent.class, nextStarted());
        waitFor(() -> rows(search, R.id.list_province).contains("Phnom Penh"));
        return search;
    }

    private static void assertRefused(ReportRecuitAgent search, int message) {
        click(search.getWindow().getDecorView(), R.id.btn_search);
        assertEquals(search.getString(message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Taps the date field and picks the day that many days from today. */
    private static void chooseDate(ReportRecuitAgent search, int field, int days) {
        click(search.getWindow().getDecorView(), field);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !((TextView) search.findViewById(field)).getText().toString().isEmpty());
    }

    private static List<String> rows(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    private static void pick(Activity screen, int listId, String shown) {
        ListView list = screen.findViewById(listId);
        int i = rows(screen, listId).indexOf(shown);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
