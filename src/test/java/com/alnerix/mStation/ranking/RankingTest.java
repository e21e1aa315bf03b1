/*
 * Drives the ranking screens under Robolectric against a gateway stub: it signs in, opens the
 * drawer's Admin entry and then a ranking screen, and reads the tables and charts back out of the
 * views. The helpers chain screens by taking each intent the app has just fired and starting it by
 * hand, so every test walks the full path from Login. The rows and labels helpers read whatever
 * fragment sits in R.id.container and return an empty list while nothing is there, which lets
 * waitFor poll them until the asynchronous loads settle.
 */
package com.alnerix.mStation.ranking;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.administration.Admin;
import com.alnerix.mStation.ranking.basicConsumption.BasicConsumption;
import com.alnerix.mStation.ranking.fragment.ProvinceRankingDetailFragmentLand;
import com.alnerix.mStation.ranking.subscriber.SubData;
import com.alnerix.mStation.ranking.subscriber.SubReg;
import com.alnerix.mStation.ranking.subscriber.Subscriber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import gateway.GatewayStub;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ranking jobs, from Login through the drawer's Admin and its ranking entry (hq001). The
 * provinces' figures are in data/target.txt ("ranking" and "provinceMonth" records).
 */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    /**
     * Kept as a field so a test can change the stub's data mid-run, as the stale-token test does
     * with expireToken.
     */
    private GatewayStub gateway;

    @Before
    public void setUp() {
        gateway = startGateway();
        // Places the device before any screen starts; no test in this class reads the position
        // back.
        deviceReady(11.5564, 104.9282);
    }

    /** Registrations: the day's table by province, its total, the time of the data, the same once turned offline; then the month's. */
    @Test
    public void subscriberRegistrationsRankProvincesByDayThenMonth() {
        // Built through a controller instead of start() so the same screen can later be rebuilt in
        // place with recreate().
        ActivityController<SubReg> screen = Robolectric.buildActivity(SubReg.class, subscriberEntry(R.id.btn_sub_reg)).setup();
        // Six provinces plus the total row make seven; waiting for the full count avoids reading a
        // half-filled table.
        waitFor(() -> rows(screen.get()).size() == 7);
        // Worked check of the total row: 420+250+210+180+160+90 = 1,310 and 40+50-20+10+10-5 =
        // +85.
        String day = "[PNP 420 +40, KDL 250 +50, SRP 210 -20, KPC 180 +10, BTB 160 +10, TAK 90 -5, "
                + screen.get().getString(R.string.total_ranking) + " 1,310 +85]";
        assertEquals(day, rows(screen.get()).toString());
        assertEquals(screen.get().getString(R.string.last_update_data) + " : 14/12/2026 14:30:00",
                text(screen.get(), R.id.textView_last_update));
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, recreate() rebuilds the screen offline, and the test expects the
        // very same table without a new load.
        shadowOf(network).setActiveNetworkInfo(null);
        screen.recreate();
        final SubReg reg = screen.get();
        assertEquals(day, rows(reg).toString());
        // The network comes back before the month is chosen so that load can reach the gateway.
        shadowOf(network).setActiveNetworkInfo(online);

        click(reg.getWindow().getDecorView(), R.id.rb_month);
        // The count alone is already 7 from the day's table, so the wait also checks the first row
        // for the month's figure.
        waitFor(() -> rows(reg).size() == 7 && rows(reg).get(0).equals("PNP 12,600 +700"));
        // One child in the container shows the month's fragment replaced the day's one instead of
        // being added beside it.
        assertEquals(1, ((ViewGroup) reg.findViewById(R.id.container)).getChildCount());
    }

    /** 3G/4G data subscribers: the day's table. */
    @Test
    public void dataSubscribersRankProvinces() {
        final SubData data = start(SubData.class, subscriberEntry(R.id.btn_sub_data));
        waitFor(() -> rows(data).size() == 7);
        assertEquals("PNP 310 +20", rows(data).get(0));
        // Index 6 is the last row, the total, after the six provinces.
        assertEquals(data.getString(R.string.total_ranking) + " 905 +35", rows(data).get(6));
    }

    /** Basic consumption: the day's table and the time of the data. */
    @Test
    public void basicConsumptionRanksProvinces() {
        MainActivity main = signIn("hq001");
        // The basic consumption entry sits on the ranking screen itself, not under the subscriber
        // screen, so this test skips subscriberEntry.
        click(openRanking(main).getWindow().getDecorView(), R.id.btn_basic_consumption);
        final BasicConsumption basic = start(BasicConsumption.class, nextStarted());
        waitFor(() -> rows(basic).size() == 7);
        assertEquals("PNP 15,200 +400", rows(basic).get(0));
        assertEquals(basic.getString(R.string.last_update_data) + " : 14/12/2026 16:45:00", text(basic, R.id.textView_last_update));
    }

    /** Charts: the five provinces that grew most this year, and the five that grew least. */
    @Test
    public void topAndBottomFiveByYearlyGrowth() {
        final SubReg reg = start(SubReg.class, subscriberEntry(R.id.btn_sub_reg));
        waitFor(() -> rows(reg).size() == 7);
        click(reg.getWindow().getDecorView(), R.id.btn_top_5);
        // Labels are read from tv_top_1 to tv_top_5, so the list order is the chart's
        // left-to-right order.
        waitFor(() -> labels(reg).size() == 5);
        assertEquals("[BTB, KPC, SRP, PNP, KDL]", labels(reg).toString());

        click(reg.getWindow().getDecorView(), R.id.btn_bottom_5);
        // The label count is already 5 from the top-5 chart, so the wait keys on the new first
        // label instead.
        waitFor(() -> labels(reg).get(0).equals("TAK"));
        assertEquals("[TAK, BTB, KPC, SRP, PNP]", labels(reg).toString());
    }

    /** A province's months: tapping a top-5 column shows that province's twelve months. */
    @Test
    public void aTopFiveColumnOpensTheProvincesMonths() {
        final SubReg reg = start(SubReg.class, subscriberEntry(R.id.btn_sub_reg));
        waitFor(() -> rows(reg).size() == 7);
        click(reg.getWindow().getDecorView(), R.id.btn_top_5);
        waitFor(() -> labels(reg).size() == 5);
        ColumnChartView chart = reg.findViewById(R.id.chart);
        // Calls the chart's touch listener directly, as a tap would; column 3 is the fourth label,
        // PNP in the top-five order asserted above.
        chart.getOnValueTouchListener().onValueSelected(3, 1, new SubcolumnValue(98000));

        // Waits on three things in turn: the detail fragment is in the container, its view exists,
        // and its chart has all twelve monthly columns.
        waitFor(() -> shown(reg) instanceof ProvinceRankingDetailFragmentLand && shown(reg).getView() != null
                && ((ComboLineColumnChartView) shown(reg).getView().findViewById(R.id.chart))
                        .getComboLineColumnChartData().getColumnChartData().getColumns().size() == 12);
        ComboLineColumnChartView months = shown(reg).getView().findViewById(R.id.chart);
        // First month's column value, with a 0.1 tolerance because chart values are floats.
        assertEquals(7600f, months.getComboLineColumnChartData().getColumnChartData().getColumns().get(0).getValues().get(0).getValue(), 0.1f);
    }

    /** No figures for a quarter: "no data"; a stale token then leads to Login. */
    @Test
    public void noDataForAQuarterAndExpiredTokenLeadsToLogin() {
        final SubReg reg = start(SubReg.class, subscriberEntry(R.id.btn_sub_reg));
        waitFor(() -> rows(reg).size() == 7);
        click(reg.getWindow().getDecorView(), R.id.rb_quarter);
        waitFor(() -> shown(reg) != null && shown(reg).getView().findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        // With no quarter data the time-of-data line is blanked rather than left showing the
        // previous load's time.
        assertEquals("", text(reg, R.id.textView_last_update));

        // The next request for this user is rejected, so switching back to the month makes the
        // screen start Login and finish itself.
        gateway.data().expireToken("hq001");
        click(reg.getWindow().getDecorView(), R.id.rb_month);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(reg.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Login, drawer "Admin", its ranking entry. */
    private static SubRanking openRanking(final MainActivity main) {
        openDrawerItem(main, R.string.admin_title);
        waitFor(() -> shownFragment(main) instanceof Admin);
        click(shownFragment(main).getView(), R.id.btn_ranking);
        // The ranking button only fires an intent; the test starts that activity itself from the
        // intent.
        return start(SubRanking.class, nextStarted());
    }

    /** Login, Admin, ranking, subscriber, then one of its entries: the intent it starts. */
    private static android.content.Intent subscriberEntry(int button) {
        // Returns the entry's intent unstarted so the caller can choose between start() and a kept
        // controller, as the registrations test needs recreate().
        SubRanking ranking = openRanking(signIn("hq001"));
        click(ranking.getWindow().getDecorView(), R.id.btn_subscriber);
        Subscriber subscriber = start(Subscriber.class, nextStarted());
        click(subscriber.getWindow().getDecorView(), button);
        return nextStarted();
    }

    private static Fragment shown(Activity a) {
        // Null until the screen has put a fragment in its container.
        return a.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The table's rows as "province subN cpSubN" (empty while no table is shown). */
    private static List<String> rows(Activity a) {
        List<String> rows = new ArrayList<>();
        if (shown(a) == null || shown(a).getView() == null) {
            return rows;
        }
        // Null while the container holds a fragment without a table, such as a chart.
        ListView table = shown(a).getView().findViewById(R.id.lv_vtc);
        // The guards stop the loop while the table or its adapter is not there yet, giving an
        // empty list.
        for (int i = 0; table != null && table.getAdapter() != null && i < table.getAdapter().getCount(); i++) {
            // Each row view is built from the adapter instead of read from on-screen children, so
            // rows scrolled out of view are included too.
            View row = table.getAdapter().getView(i, null, table);
            String cp = text(row, R.id.tv_cpSubN);
            // Falls already carry a minus sign; rises get a plus, so every row reads as a signed
            // change.
            rows.add(text(row, R.id.tv_province) + " " + text(row, R.id.tv_subN) + " " + (cp.startsWith("-") ? cp : "+" + cp));
        }
        return rows;
    }

    /** The chart's five labels (empty while no chart is shown). */
    private static List<String> labels(Activity a) {
        List<String> labels = new ArrayList<>();
        // No tv_top_1 means a table is showing instead of a chart, so an empty list is returned.
        if (shown(a) == null || shown(a).getView() == null || shown(a).getView().findViewById(R.id.tv_top_1) == null) {
            return labels;
        }
        for (int id : new int[] {R.id.tv_top_1, R.id.tv_top_2, R.id.tv_top_3, R.id.tv_top_4, R.id.tv_top_5}) {
            labels.add(text(shown(a).getView(), id));
        }
        return labels;
    }
}
