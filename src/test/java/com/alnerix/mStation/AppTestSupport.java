package com.alnerix.mStation;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gateway.GatewayStub;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the gateway stand-in, the device state a user has (permissions, a GPS fix), waiting for calls. */
public final class AppTestSupport {

    private static GatewayStub gateway;

    private AppTestSupport() {
    }

    /** Starts the gateway stand-in (fresh records) and points the app at it. */
    public static GatewayStub startGateway() {
        if (gateway != null) {
            gateway.stop();
        }
        gateway = GatewayStub.start(0);
        return gateway;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants what Login asks for and gives the device a GPS fix at the given place. */
    public static void deviceReady(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** Runs the main looper (and waits for background calls) until the condition holds, at most 20 s. */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts. */
    public static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a showing dialog that holds the view id, and returns it. */
    public static Dialog dialogWith(final int id) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.getWindow().getDecorView().findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Signs in through Login as a user does (PIN prompt skipped) and opens the MainActivity it leads to.
     * The staff records are in stubs/gateway/data/core.txt (password = username + "pass").
     */
    public static com.alnerix.mStation.activities.MainActivity signIn(String username) {
        com.alnerix.mStation.activities.Login login = start(com.alnerix.mStation.activities.Login.class, new Intent());
        View root = login.getWindow().getDecorView();
        type(root, com.alnerix.mStation.R.id.editText_username, username);
        type(root, com.alnerix.mStation.R.id.editText_password, username + "pass");
        click(root, com.alnerix.mStation.R.id.btn_login);
        Dialog prompt = dialogWith(com.alnerix.mStation.R.id.btn_skip);
        click(prompt.getWindow().getDecorView(), com.alnerix.mStation.R.id.btn_skip);
        return start(com.alnerix.mStation.activities.MainActivity.class, nextStarted());
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        return c.get();
    }

    public static void type(View root, int id, String text) {
        EditText e = root.findViewById(id);
        assertNotNull(e);
        e.setText(text);
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    public interface Condition {
        boolean holds();
    }
}
