package com.alnerix.mStation.myTarget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.activities.MyTarget;
import com.alnerix.mStation.activities.Synchronize;
import com.alnerix.mStation.activities.SynchronizeData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import gateway.GatewayStub;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The target jobs of hq001 (DHKD_VIEW_TARGET), from Login through the drawer's "my mission". Its
 * order-goods tasks (data/target.txt): NEW Lucky Card Corner (today) and Dara Mobile Shop
 * (yesterday), PROCESSING Sokha Phone, EXPIRED and COMPLETE at Battambang Telecom.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall screen: the cards of a list fit on it
public class MyTargetTest {

    // Lucky Card Corner (SP-PNP-003), where its NEW task of today is to be done
    private static final double LAT = 11.5625, LNG = 104.9270;

    private GatewayStub gateway;
    private MainActivity main;

    @Before
    public void setUp() {
        gateway = startGateway();
        deviceReady(LAT, LNG);
    }

    /** The counters show how many targets are at each level. */
    @Test
    public void countersShowTheTargetsOfEachLevel() {
        MyTarget target = openMyTarget();
        assertEquals("2 1 1 1", counters(target));
    }

    /** The NEW targets of today, of yesterday and today, then of a searched range, which a task done leaves. */
    @Test
    public void newTargetsByPeriodAndBySearchedRange() {
        MyTargetShowListActivity list = openList(openMyTarget(), R.id.llNew);
        assertEquals("[Lucky Card Corner]", cards(list).toString());

        click(list.getWindow().getDecorView(), R.id.lnYesterday);
        waitFor(() -> cards(list).size() == 2);
        assertEquals("[Lucky Card Corner, Dara Mobile Shop]", cards(list).toString());
        assertEquals(" 2", ((TextView) list.findViewById(R.id.tvTotalSize)).getText().toString());

        String yesterday = day(-1);
        Intent result = search(list, -1, -1);
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        waitFor(() -> cards(list).size() == 1);
        assertEquals("[Dara Mobile Shop]", cards(list).toString());
        assertEquals(yesterday + " - " + yesterday, ((TextView) list.findViewById(R.id.textView_search)).getText().toString());

        // done at Dara Mobile Shop, the task leaves the searched range's list
        moveTo(11.5455, 104.9195);
        confirmUpdate(list);
        dialogWith(R.id.btnView);
        waitFor(() -> cards(list).isEmpty());
    }

    /** The search refuses a range that starts after it ends, or spans more than 30 days. */
    @Test
    public void searchRefusesABadRange() {
        SearchMyTargetActivity search = start(SearchMyTargetActivity.class, new Intent());
        pickDate(search, R.id.textView_fromDate, 0);
        pickDate(search, R.id.textView_toDate, -1);
        click(search.getWindow().getDecorView(), R.id.btn_search);
        assertEquals(search.getString(R.string.confirm_fromDate_cannot_bigger_than_toDate), ShadowToast.getTextOfLatestToast());

        pickDate(search, R.id.textView_fromDate, -31);
        pickDate(search, R.id.textView_toDate, 0);
        click(search.getWindow().getDecorView(), R.id.btn_search);
        assertEquals(search.getString(R.string.confirm_search_period), ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }

    /** Done at the sale point, the task leaves the NEW list and the counters show it complete. */
    @Test
    public void completingAnOrderGoodsTaskAtItsSalePoint() {
        MyTarget target = openMyTarget();
        MyTargetShowListActivity list = openList(target, R.id.llNew);
        confirmUpdate(list);
        Dialog done = dialogWith(R.id.btnView);
        assertEquals(list.getString(R.string.successfully), ((TextView) done.findViewById(R.id.tvDialogContent)).getText().toString());
        waitFor(() -> cards(list).isEmpty());
        assertEquals(" 0", ((TextView) list.findViewById(R.id.tvTotalSize)).getText().toString());

        shadowOf(list).clickMenuItem(android.R.id.home);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(list).getResultCode(), null);
        waitFor(() -> counters(target).equals("1 1 1 2"));
    }

    /** More than 0.2 km from the sale point the task is not done: a warning with the distance. */
    @Test
    public void completingIsRefusedFarFromTheSalePoint() {
        deviceReady(11.5564, 104.9282); // ~0.7 km away
        MyTargetShowListActivity list = openList(openMyTarget(), R.id.llNew);
        int cares = gateway.data().all("saleCare").size();
        confirmUpdate(list);
        Dialog warning = dialogWith(R.id.btnView);
        String shown = ((TextView) warning.findViewById(R.id.tvDialogContent)).getText().toString();
        assertTrue(shown, shown.startsWith(list.getString(R.string.warning_too_far)) && shown.endsWith("km)"));
        assertEquals(cares, gateway.data().all("saleCare").size());
    }

    /** A stale token sends the counters, and the list, to Login. */
    @Test
    public void expiredTokenLeadsToLogin() {
        MyTarget target = openMyTarget();
        gateway.data().expireToken("hq001");
        click(target.getView(), R.id.llNew);
        MyTargetShowListActivity list = start(MyTargetShowListActivity.class, nextStarted());
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(list.isFinishing());

        openDrawerItem(main, R.string.my_mission);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Login, then the drawer's "my mission": first the sale point sync it asks for, then the targets. */
    private MyTarget openMyTarget() {
        MainActivity first = signIn("hq001");
        openDrawerItem(first, R.string.my_mission);
        Dialog sync = dialogWith(R.id.btn_exit);
        click(sync.getWindow().getDecorView(), R.id.btn_exit);
        start(Synchronize.class, nextStarted());
        final SynchronizeData data = start(SynchronizeData.class, nextStarted());
        final Button done = data.findViewById(R.id.btn_done);
        waitFor(() -> done.getText().toString().equals(data.getString(R.string.done)));
        done.performClick();
        main = start(MainActivity.class, nextStarted());
        openDrawerItem(main, R.string.my_mission);
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof MyTarget);
        final MyTarget target = (MyTarget) main.getFragmentManager().findFragmentById(R.id.frame_container);
        waitFor(() -> !counters(target).equals("0 0 0 0"));
        return target;
    }

    /** New, processing, expired, completed. */
    private static String counters(MyTarget f) {
        View v = f.getView();
        return ((TextView) v.findViewById(R.id.tvNewNo)).getText() + " " + ((TextView) v.findViewById(R.id.tvProccessNo)).getText()
                + " " + ((TextView) v.findViewById(R.id.tvExpiredNo)).getText() + " " + ((TextView) v.findViewById(R.id.tvCompletedNo)).getText();
    }

    private static MyTargetShowListActivity openList(MyTarget target, int row) {
        click(target.getView(), row);
        final MyTargetShowListActivity list = start(MyTargetShowListActivity.class, nextStarted());
        waitFor(() -> !cards(list).isEmpty());
        return list;
    }

    /** The sale point names on the cards shown (laid out as the next frame does). */
    private static List<String> cards(MyTargetShowListActivity list) {
        RecyclerView r = list.findViewById(R.id.recycMyTarget);
        r.measure(View.MeasureSpec.makeMeasureSpec(r.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(r.getHeight(), View.MeasureSpec.EXACTLY));
        r.layout(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
        List<String> names = new ArrayList<>();
        for (int i = 0; r.getVisibility() == View.VISIBLE && i < r.getChildCount(); i++) {
            names.add(((TextView) r.getChildAt(i).findViewById(R.id.tvChannelCodeNo)).getText().toString());
        }
        return names;
    }

    /** Taps the first card's update link and answers Yes. */
    private static void confirmUpdate(MyTargetShowListActivity list) {
        RecyclerView r = list.findViewById(R.id.recycMyTarget);
        click(r.getChildAt(0), R.id.tvUpdate);
        Dialog confirm = dialogWith(R.id.btnRight);
        click(confirm.getWindow().getDecorView(), R.id.btnRight);
    }

    /** Opens the date search from the list, picks from/to (days from today), and returns what it gives back. */
    private static Intent search(MyTargetShowListActivity list, int fromDays, int toDays) {
        click(list.getWindow().getDecorView(), R.id.linear_search);
        SearchMyTargetActivity search = start(SearchMyTargetActivity.class, nextStarted());
        pickDate(search, R.id.textView_fromDate, fromDays);
        pickDate(search, R.id.textView_toDate, toDays);
        click(search.getWindow().getDecorView(), R.id.btn_search);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        return shadowOf(search).getResultIntent();
    }
}
