/*
 * Checks the Settings fragment and the Synchronize screen it opens, against a fresh gateway stub
 * per test. It covers the PIN status, version and user lines, the language switch, each sync
 * button's intent extras, the station import, the password checks and the first-time sync prompt.
 * Synchronize reads SYNC_ACTION and SYNC_STATUS from its intent: an empty status makes the user
 * type the password, while FIRST_TIME hides the field and goes on at once. A successful sync hands
 * on to another activity, which is found with nextStarted and checked by class name and its SYNC
 * extra.
 */
package com.alnerix.mStation.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alnerix.mStation.R;
import com.alnerix.mStation.database.Station;
import com.alnerix.mStation.database.StationDB;
import com.alnerix.mStation.utility.SetupLanguage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import gateway.GatewayStub;
import gateway.Row;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Settings and Synchronize: what Settings shows, the language switch, the syncs and their re-authentication. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private GatewayStub gateway;

    @Before
    public void setUp() {
        gateway = startGateway();
        deviceReady(11.5564, 104.9282);
    }

    @Test
    public void settingsShowsPinVersionAndUserAndSwitchesTheLanguage() {
        MainActivity main = signIn("hq001");
        openDrawerItem(main, R.string.setting_title);
        View root = main.getWindow().getDecorView();
        assertEquals(main.getString(R.string.deactived_status), text(root, R.id.textView_pin_status));
        // The version and user lines are shown for hq001, who has not set a PIN, so the status
        // reads deactivated.
        assertEquals("1.0", text(root, R.id.textView_version));
        assertEquals(main.getString(R.string.user) + " hq001", text(root, R.id.textView_username));

        // The title is read before the switch, in the starting language. After radio_en the same
        // resource must resolve to other text, "en" must be saved to file and set as the locale,
        // and MainActivity must finish and start itself again.
        String khmerTitle = main.getString(R.string.setting_title);
        click(root, R.id.radio_en);
        assertEquals("en", new SetupLanguage().readFromFile(app()));
        assertEquals("en", main.getResources().getConfiguration().locale.getLanguage());
        assertNotEquals(khmerTitle, main.getString(R.string.setting_title));
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void eachSyncButtonStartsSynchronizeWhichHandsOnByItsAction() {
        MainActivity main = signIn("hq001");
        openDrawerItem(main, R.string.setting_title);
        View root = main.getWindow().getDecorView();
        // Each row gives the button, its SYNC_ACTION, the activity Synchronize hands on to and
        // that activity's SYNC extra; the sale-point action is renamed SALE_POINT, while the other
        // two pass their action on unchanged.
        Object[][] syncs = {
            {R.id.btn_sync_sale_point, "SYNC_SALE_POINT", SynchronizeData.class, "SALE_POINT"},
            {R.id.btn_sync_competitor, "SYNC_COMPETITOR", SynchronizeDataCompetitor.class, "SYNC_COMPETITOR"},
            {R.id.btn_sync_signboard, "SYNC_SIGNBOARD", SynchronizeDataSignboard.class, "SYNC_SIGNBOARD"},
        };
        for (Object[] sync : syncs) {
            click(root, (Integer) sync[0]);
            Intent started = nextStarted();
            assertEquals(sync[1], started.getStringExtra("SYNC_ACTION"));
            // A sync started from a button carries an empty status, so the password is asked for.
            assertEquals("", started.getStringExtra("SYNC_STATUS"));
            Synchronize screen = start(Synchronize.class, started);
            type(screen.getWindow().getDecorView(), R.id.editText_password, "hq001pass");
            click(screen.getWindow().getDecorView(), R.id.btn_sync);
            Intent next = nextStarted();
            assertEquals(((Class<?>) sync[2]).getName(), next.getComponent().getClassName());
            assertEquals(sync[3], next.getStringExtra("SYNC"));
        }
    }

    @Test
    public void stationSyncImportsTheStationsOfTheStaffsLevel() {
        // The station sync for srp100 imports the stations the stub holds for province SRP, two of
        // them. The stored stations are keyed by code, and each latitude and longitude must equal
        // its stub row's x and y.
        MainActivity main = signIn("srp100");
        openDrawerItem(main, R.string.setting_title);
        click(main.getWindow().getDecorView(), R.id.btn_sync_station);
        Intent started = nextStarted();
        assertEquals("SYNC_STATION", started.getStringExtra("SYNC_ACTION"));
        Synchronize sync = start(Synchronize.class, started);
        View root = sync.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.editText_password).getVisibility());
        type(root, R.id.editText_password, "srp100pass");
        click(root, R.id.btn_sync);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        Map<String, Station> stored = new HashMap<>();
        for (Station s : new StationDB(app()).getAllStation()) {
            stored.put(s.getStationCode(), s);
        }
        assertEquals(2, stored.size());
        for (Row r : gateway.data().where("station", "province", "SRP")) {
            Station s = stored.get(r.get("stationCode"));
            assertEquals(r.get("x"), s.getLatitude());
            assertEquals(r.get("y"), s.getLongitude());
        }
    }

    @Test
    public void synchronizeRefusesAnEmptyAndAWrongPassword() {
        MainActivity main = signIn("hq001");
        openDrawerItem(main, R.string.setting_title);
        click(main.getWindow().getDecorView(), R.id.btn_sync_station);
        Synchronize sync = start(Synchronize.class, nextStarted());
        View root = sync.getWindow().getDecorView();
        // A click with the field empty shows the inline notice; "nope" reaches the gateway and is
        // refused in a dialog; no stations are stored either way.
        click(root, R.id.btn_sync);
        assertEquals(View.VISIBLE, root.findViewById(R.id.textView_password_notify).getVisibility());
        type(root, R.id.editText_password, "nope");
        click(root, R.id.btn_sync);
        Dialog refused = dialogWith(R.id.tvDialogContent);
        assertEquals(sync.getString(R.string.invalid_user_password), text(refused.getWindow().getDecorView(), R.id.tvDialogContent));
        assertTrue(new StationDB(app()).getAllStation().isEmpty());
    }

    @Test
    public void theFirstTimeSyncPromptLeadsToSynchronizeWithoutAskingThePassword() {
        MainActivity main = signIn("srp011");
        // For srp011, opening my_mission with nothing synced yet brings up the first-time prompt,
        // whose exit button starts Synchronize.
        openDrawerItem(main, R.string.my_mission);
        Dialog prompt = dialogWith(R.id.textView_message);
        assertTrue(text(prompt.getWindow().getDecorView(), R.id.textView_message).endsWith(main.getString(R.string.confirm_sync_first_time)));
        click(prompt.getWindow().getDecorView(), R.id.btn_exit);
        Intent started = nextStarted();
        assertEquals("FIRST_TIME", started.getStringExtra("SYNC_STATUS"));
        Synchronize sync = start(Synchronize.class, started);
        // With FIRST_TIME the password field is hidden, and the screen hands on to SynchronizeData
        // without any click.
        assertEquals(View.GONE, sync.findViewById(R.id.editText_password).getVisibility());
        Intent next = nextStarted();
        assertEquals(SynchronizeData.class.getName(), next.getComponent().getClassName());
        assertEquals("SALE_POINT", next.getStringExtra("SYNC"));
    }

    @Test
    public void aStaleTokenLeadsToLoginWhenNoPinIsSet() {
        MainActivity main = signIn("hq001");
        openDrawerItem(main, R.string.setting_title);
        click(main.getWindow().getDecorView(), R.id.btn_sync_station);
        Synchronize sync = start(Synchronize.class, nextStarted());
        // With no PIN set, the stale-token path ends at Login; PinTest's twin test ends at Pin.
        gateway.data().setTokenTtlMillis(-1);
        type(sync.getWindow().getDecorView(), R.id.editText_password, "hq001pass");
        click(sync.getWindow().getDecorView(), R.id.btn_sync);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
    }
}
