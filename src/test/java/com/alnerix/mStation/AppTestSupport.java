/*
 * Drives the app under Robolectric the way a user would. startGateway and deviceReady prepare the
 * network side and the device, freshProcess clears statics between tests, and signIn chains
 * submitLogin, the PIN prompt and nextStarted to reach MainActivity. Helpers that wait go through
 * waitFor, which runs the main looper between polls so queued UI work and replies from background
 * calls can land. Intents come off Robolectric's started-activity queues, so helpers that take one
 * consume it, and callers must take them in the order the app starts them.
 */
package com.alnerix.mStation;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerix.mStation.BarcodeReader.ZXingScannerView;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.activities.Synchronize;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.slidingmenu.model.NavDrawerItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import gateway.GatewayStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the gateway stand-in, the device state a user has (permissions, a GPS fix, a camera), the
 * process-wide state a new process starts with, waiting for calls, and reading and using the screens as a user does.
 */
public final class AppTestSupport {

    /**
     * The one GatewayStub shared by every test in the process; startGateway replaces it.
     */
    private static GatewayStub gateway;

    private AppTestSupport() {
    }

    /** Starts the gateway stand-in (fresh records) and points the app at it. */
    public static GatewayStub startGateway() {
        // Stops the earlier instance first, so records left by a previous test never reach the
        // next one.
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
        // Granting these up front means no permission request interrupts Login.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched on, so whichever one a screen asks for reports as enabled.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // A 5 m accuracy and the current time make the fix both precise and recent.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** Runs the main looper (and waits for background calls) until the condition holds, at most 20 s. */
    public static void waitFor(Condition condition) {
        // The deadline is fixed once, so with 20 ms sleeps the condition is polled at most roughly
        // 1000 times before the AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the tasks already posted to the main thread before each check, so callbacks
            // from finished background work are seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The short sleep gives background threads time to progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts. */
    public static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        // A lambda cannot assign a local variable, so each poll's result goes into the one-element
        // array. Each poll takes an intent off the queue, so the first non-null one is the one
        // returned.
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a showing dialog that holds the view id, and returns it. */
    public static Dialog dialogWith(final int id) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked, so an older dialog that holds the id does not
            // count.
            return d != null && d.isShowing() && d.getWindow().getDecorView().findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Signs in through Login as a user does (PIN prompt skipped) and opens the MainActivity it leads to.
     * The staff records are in stubs/gateway/data/core.txt (password = username + "pass").
     */
    public static MainActivity signIn(String username) {
        return start(MainActivity.class, signInIntent(username));
    }

    /** Signs in as signIn() does, up to the MainActivity intent Login leads to (not started yet). */
    public static Intent signInIntent(String username) {
        // The order matters: the PIN prompt only appears after the login call answers, and
        // MainActivity is only started once the prompt is skipped.
        submitLogin(username);
        Dialog prompt = dialogWith(R.id.btn_skip);
        click(prompt.getWindow().getDecorView(), R.id.btn_skip);
        return nextStarted();
    }

    /** Opens Login, types the username and its password (username + "pass") and taps sign-in; the PIN prompt is next. */
    public static Login submitLogin(String username) {
        Login login = start(Login.class, new Intent());
        View root = login.getWindow().getDecorView();
        type(root, R.id.editText_username, username);
        type(root, R.id.editText_password, username + "pass");
        click(root, R.id.btn_login);
        return login;
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through its lifecycle up to visible, so views and listeners
        // exist when the caller gets it.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        return c.get();
    }

    public static void type(View root, int id, String text) {
        EditText e = root.findViewById(id);
        // Fails with an assertion, rather than a NullPointerException, when the id is not in this
        // view tree.
        assertNotNull(e);
        e.setText(text);
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    // ------------------------------------------------------------------ process-wide state

    /**
     * The process-wide state a new process starts with (SharedData, and FileProvider's cache of the storage roots,
     * which differ from test to test), so no test sees another's.
     */
    public static void freshProcess() {
        // Both statics outlive a single test in the same process, so both are cleared.
        resetSharedData();
        clearFileProviderRoots();
    }

    /** Drops the SharedData singleton, as a fresh app process has none yet. */
    public static void resetSharedData() {
        try {
            // Reads the private static field named "instance", so this helper depends on that name
            // in SharedData.
            java.lang.reflect.Field instance = SharedData.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** FileProvider keeps the storage roots it saw first in a static cache; each test has its own folders. */
    public static void clearFileProviderRoots() {
        ((Map<?, ?>) field(new FileProvider(), "sCache")).clear();
    }

    /** The value of a field of the object (declared by its class or a superclass), read by reflection. */
    public static Object field(Object owner, String name) {
        // Walks from the object's own class up the hierarchy, so a field declared in a subclass
        // wins over one with the same name in a superclass.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new AssertionError("no field " + name);
    }

    // ------------------------------------------------------------------ the device

    /** Gives the device a new GPS fix; the screens' location listeners get it. */
    public static void moveTo(double latitude, double longitude) {
        deviceReady(latitude, longitude);
        // Runs the main looper, so the location callbacks queued by simulateLocation are delivered
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera app a user has: the capture intent resolves, and the public Pictures folder lies inside the external storage, as on a device. */
    public static void installCamera(Activity screen) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Without a matching ResolveInfo, the capture intent would find no handler.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Makes the external storage root the parent of the public folders, so paths under
        // Pictures fall inside it.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    /** The camera's answer to the capture request: a photo written where the screen asked (the path it kept in these preferences), then OK. */
    public static void answerCapture(Activity screen, Intent capture, String preferences) throws Exception {
        // Expects the stored value to start with "file:". A missing key yields "", and the
        // substring call then throws.
        String path = screen.getSharedPreferences(preferences, 0).getString("mCurrentPhotoPath", "").substring("file:".length());
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A 4 x 4 PNG is enough for the screen to find a real, decodable image at the path.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data, so the screen must load the photo from the path it stored.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /**
     * Takes a photo with the screen's button as a user does (installCamera, answerCapture), for screens that keep the
     * photo's path in the preferences MY_PREFS_NAME; requests the screen started earlier for a result are passed over.
     */
    public static void takePhoto(Activity screen, int buttonId) throws Exception {
        installCamera(screen);
        click(screen.getWindow().getDecorView(), buttonId);
        Intent capture;
        // Each call takes one for-result request off the queue, so earlier ones, such as other
        // pickers, are skipped until the capture request appears.
        do {
            capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        answerCapture(screen, capture, "MY_PREFS_NAME");
    }

    /** The barcode scanner view a scanning screen shows (its content's first child). */
    public static ZXingScannerView scanner(Activity screen) {
        // Assumes the scanner view was set as the activity's content, making it the first child.
        return (ZXingScannerView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A camera frame holding the text as a barcode of this format (a QR code 400 x 400, others 400 x 120). */
    public static LuminanceSource barcodeFrame(String text, BarcodeFormat format) {
        try {
            // QR codes are square; the other formats are encoded as wide 400 x 120 strips.
            BitMatrix m = new MultiFormatWriter().encode(text, format, 400, format == BarcodeFormat.QR_CODE ? 400 : 120);
            int[] pixels = new int[m.getWidth() * m.getHeight()];
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    // Pixels are stored row by row: in a 400-wide matrix, x = 3 and y = 2 land at
                    // index 2 * 400 + 3 = 803, black when the module is set and white otherwise.
                    pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            return new RGBLuminanceSource(m.getWidth(), m.getHeight(), pixels);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // ------------------------------------------------------------------ screens

    /** Waits for the next activity the app starts, checks it is this screen, and gives its intent. */
    public static Intent nextStarted(Class<?> screen) {
        Intent next = nextStarted();
        // The component's class name is compared, so a different screen fails with both names
        // shown.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The screen the app started last (checked), as the user sees it once its location client has connected. */
    public static <T extends Activity> T openNext(Class<T> screen) {
        T opened = start(screen, nextStarted(screen));
        // Lets posted work, such as the location client connecting, run before the caller inspects
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    /** Clicks MainActivity's drawer item (R.id.list_slidermenu) with this title and lets the screen change run. */
    public static void openDrawerItem(MainActivity main, int title) {
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            // Matches the title as displayed, so the string resource must resolve to the same text
            // the drawer used.
            if (item instanceof NavDrawerItem && ((NavDrawerItem) item).getTitle().equals(main.getString(title))) {
                // The position doubles as the item id, and no row view is passed.
                drawer.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + main.getString(title));
    }

    /** The fragment MainActivity shows now (in R.id.frame_container). */
    public static Fragment shownFragment(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Answers the first-time sync prompt (the dialog with R.id.textView_message) with Sync: Synchronize hands on to
     * the sync screen, given once its button reads "done".
     */
    public static <T extends Activity> T syncFromPrompt(Class<T> syncScreen) {
        Dialog prompt = dialogWith(R.id.textView_message);
        // Synchronize is started first and then starts the sync screen, so the two intents are
        // taken in that order.
        click(prompt.getWindow().getDecorView(), R.id.btn_exit);
        start(Synchronize.class, nextStarted());
        final T sync = start(syncScreen, nextStarted());
        // Waits until the done button shows the done text, which marks the sync as finished.
        waitFor(() -> ((TextView) sync.findViewById(R.id.btn_done)).getText().toString().equals(sync.getString(R.string.done)));
        return sync;
    }

    /** Lets Home load the user's provinces, as it does 3 s after it opens. */
    public static MainActivity homeReady(MainActivity main) {
        // Advances the main looper's clock by 3 s, so the delayed province load posted by Home
        // runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // A non-empty ProvinceDB shows that the load has finished writing.
        waitFor(() -> !new ProvinceDB(app()).getAllProvince().isEmpty());
        return main;
    }

    /** The view tree of the screen. */
    public static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    /** The view tree of the dialog. */
    public static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** Whether a gateway call's progress dialog shows now. */
    public static boolean progressShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so an earlier progress dialog still showing behind a
        // newer dialog is not seen.
        return d instanceof ProgressDialog && d.isShowing();
    }

    /** Until no gateway call's progress dialog shows. */
    public static void callsDone() {
        waitFor(() -> !progressShowing());
    }

    /** The text of the showing message dialog (MessageDailog), or null. */
    public static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null when no dialog is showing or the latest one has no tvDialogContent.
        return d != null && d.isShowing() && d.findViewById(R.id.tvDialogContent) != null
                ? text(d.getWindow().getDecorView(), R.id.tvDialogContent) : null;
    }

    /** Taps the date field and sets its picker to the day that many days from today. */
    public static void pickDate(Activity screen, int field, int days) {
        click(screen.getWindow().getDecorView(), field);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Assumes that tapping the field opened a DatePickerDialog as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as DatePicker expects, so they pass through unchanged.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Today plus days, as dd/MM/yyyy. */
    public static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Locale.US keeps the digits and format fixed whatever the default locale is.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }

    // ------------------------------------------------------------------ what a screen shows

    /** The text of the TextView with this id under the view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the screen's TextView with this id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The texts under the view, a line each: every TextView's but an EditText's; a ListView gives its adapter's
     * rows (none before it has an adapter).
     */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // EditTexts are skipped, so typed input never matches here.
        if (v instanceof TextView && !(v instanceof EditText)) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            // getView with a null convertView builds every row fresh, including rows not on
            // screen.
            for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
                sb.append(texts(l.getAdapter().getView(i, null, l)));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * As texts(), with what EditTexts hold too: every TextView's text, a line each; a ListView gives its
     * adapter's rows (it must have an adapter).
     */
    public static String textsWithInputs(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            // Unlike texts(), this loop has no null check on the adapter.
            for (int i = 0; i < l.getAdapter().getCount(); i++) {
                sb.append(textsWithInputs(l.getAdapter().getView(i, null, l)));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(textsWithInputs(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The texts of the visible TextViews under the view (child views as they are, lists included), each followed by a space. */
    public static String visibleTexts(View v) {
        StringBuilder sb = new StringBuilder();
        // Visibility is checked on each TextView itself only, so a visible TextView inside a
        // hidden group is still included.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(visibleTexts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The rows of a list as the list shows them: each row's visibleTexts, trimmed (none before it has an adapter). */
    public static List<String> rowTexts(Activity screen, int listId) {
        AdapterView<?> list = screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // trim removes the trailing space that visibleTexts leaves after the last text.
            rows.add(visibleTexts(list.getAdapter().getView(i, null, (ViewGroup) list)).trim());
        }
        return rows;
    }

    /** Clicks the first row of a list whose texts() hold the given text. */
    public static void pick(Activity screen, int listId, String text) {
        ListView list = screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Uses texts(), so text held only in an EditText does not match a row.
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Clicks the first row of a list, which must be showing, whose textsWithInputs() hold the given text. */
    public static void pickShown(Activity screen, int listId, String text) {
        pickShown(screen.getWindow().getDecorView(), listId, text);
    }

    /** As pickShown(Activity, ...), for a list under this view (a tab's, say). */
    public static void pickShown(View screen, int listId, String text) {
        ListView list = screen.findViewById(listId);
        // The list must be VISIBLE itself; a list hidden behind another tab fails here.
        assertEquals(View.VISIBLE, list.getVisibility());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (textsWithInputs(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + textsWithInputs(list));
    }

    // ------------------------------------------------------------------ maps

    /** The GoogleMap stand-in a screen keeps in its field "map". */
    public static GoogleMap mapOf(Object screen) {
        // Reads the private field by reflection, so the screen must keep its GoogleMap in a field
        // named "map".
        return (GoogleMap) field(screen, "map");
    }

    /** The markers the map stand-in of the screen's MapView (R.id.map) holds, in the order they were added. */
    @SuppressWarnings("unchecked")
    public static List<Marker> mapMarkers(Activity screen) {
        // Reads the "markers" field of the object that getMap returns.
        return (List<Marker>) field(((MapView) screen.findViewById(R.id.map)).getMap(), "markers");
    }

    /** The radius of the last circle drawn on the screen's map ("map"): the search radius around the user. */
    public static double radiusOf(Object screen) {
        List<?> circles = (List<?>) field(mapOf(screen), "circles");
        // Takes the last element, so at least one circle must have been drawn.
        return (Double) field(circles.get(circles.size() - 1), "radius");
    }

    /** The map's single-item markers ("itemMarkers") or cluster markers ("clusterMarkers"), as its cluster renderer keeps them. */
    @SuppressWarnings("unchecked")
    public static <T> Map<Marker, T> renderedMarkers(Object screen, String which) {
        Object manager = field(screen, "mClusterManager");
        // A screen whose cluster manager is still null gives an empty map rather than failing.
        return manager == null ? new HashMap<Marker, T>() : (Map<Marker, T>) field(field(manager, "renderer"), which);
    }

    /**
     * The check that waitFor polls, written as a lambda by the callers.
     */
    public interface Condition {
        boolean holds();
    }
}
