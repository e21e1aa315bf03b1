/*
 * Robolectric tests that drive the sale-point picture screens end to end against a gateway stub
 * started fresh in each setUp: upload from a checked-in point, refusals without a photo or with an
 * expired token, a picture kept offline in ImageUploadDB and sent later through SynchronizeImage,
 * and viewing pictures on the map and in the list. The helpers chain in a fixed order: syncedMain
 * signs in and syncs the sale points, checkIn scans Angkor Mobile's QR code into QRCodeSalePoint,
 * openUpload opens UploadImage, and takePhoto answers its camera request. Each test checks both
 * what the screens show and the rows the gateway stub holds afterwards.
 */
package com.alnerix.mStation.images;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alnerix.mStation.R;
import com.alnerix.mStation.ScanQRCode.QRCodeSalePoint;
import com.alnerix.mStation.ScanQRCode.qrCodelib;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.activities.Synchronize;
import com.alnerix.mStation.activities.SynchronizeData;
import com.alnerix.mStation.activities.SynchronizeImage;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.ImageUploadDB;
import com.alnerix.mStation.subActivities.UploadImage;
import com.alnerix.mStation.subActivities.ViewImage;
import com.alnerix.mStation.subActivities.ViewImageSearch;
import com.alnerix.mStation.subActivities.ViewOnMapManagement;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import gateway.GatewayStub;
import gateway.Row;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures of a sale point: taken and uploaded (or kept offline and sent later), and viewed on a map and in a list. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    /** Angkor Mobile (SP-SRP-001, id 5101, QR random code K5L7N2, one picture) in stubs/gateway/data/salepoint.txt. */
    private static final double ANGKOR_LAT = 13.3620, ANGKOR_LNG = 103.8590;
    /**
     * Shop code and random code joined by a bar; checkIn Base64-encodes this text before drawing
     * it as a QR frame.
     */
    private static final String ANGKOR_QR = "SP-SRP-001|K5L7N2";

    /**
     * Started in setUp for each test; data() lets a test read the rows the app wrote and change
     * state, such as expiring a token or adding an agent.
     */
    private GatewayStub gateway;

    @Before
    public void setUp() {
        gateway = startGateway();
        // The device stands 0.0005 degrees south and west of the point, so an upload records the
        // device's own position rather than the point's, as the first test checks through x.
        deviceReady(ANGKOR_LAT - 0.0005, ANGKOR_LNG - 0.0005);
        // Gives every data source a default MediaInfo, so a MediaPlayer the app prepares does not
        // fail for lack of one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The singleton lives for the whole process, so the flag is set again for each test.
        SharedData.getInstance().getProvince = false; // a fresh app start: Home has not loaded the provinces yet
    }

    /** At the point (QR menu), a picture is taken with its type and uploaded where the user stands. */
    @Test
    public void pictureTakenAtThePointIsUploaded() throws Exception {
        // Runs the full sign-in, sync and QR check-in, so the upload screen is tied to Angkor
        // Mobile.
        UploadImage upload = openUpload(checkedIn("srp011"));
        assertEquals("SP-SRP-001", text(upload.getWindow().getDecorView(), R.id.textView_sale_point));
        type(upload.getWindow().getDecorView(), R.id.editText_image_type, "Counter");
        takePhoto(upload);
        // A BitmapDrawable in the preview shows that the captured file was decoded and displayed.
        assertTrue(((ImageView) upload.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
        shadowOf(upload).clickMenuItem(R.id.done);

        // The result dialog is found by its btn_more button; its message tells success from a
        // kept-offline upload.
        Dialog sent = dialogWith(R.id.btn_more);
        assertEquals(upload.getString(R.string.successfully), text(sent.getWindow().getDecorView(), R.id.textView_messgae));
        // The row is found by the type typed above; 5101 is Angkor Mobile's id, and the staff code
        // is the user name in upper case.
        Row image = gateway.data().find("image", "imgType", "Counter");
        assertEquals("5101", image.get("salePointId"));
        assertEquals("SRP011", image.get("staffCode"));
        // x holds the latitude, here the device's, which is 0.0005 below the point's.
        assertEquals(ANGKOR_LAT - 0.0005, Double.parseDouble(image.get("x")), 1e-9);
        assertTrue(image.get("dataEnc").length() > 0);
        click(sent.getWindow().getDecorView(), R.id.btn_exit);
        // Exit on the result dialog finishes the upload screen.
        assertTrue(upload.isFinishing());
    }

    /** Nothing is sent without a picture; an expired token sends the user back to Login. */
    @Test
    public void uploadNeedsAPictureAndALiveToken() throws Exception {
        UploadImage upload = openUpload(checkedIn("srp011"));
        shadowOf(upload).clickMenuItem(R.id.done);
        // With no photo taken, done only shows a toast and calls nothing.
        assertEquals(upload.getString(R.string.no_image_found), ShadowToast.getTextOfLatestToast());

        takePhoto(upload);
        // The gateway now refuses this user's token, so the next upload call is turned away.
        gateway.data().expireToken("srp011");
        shadowOf(upload).clickMenuItem(R.id.done);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        // Only the picture Angkor Mobile already had remains, so the refused upload added no row.
        assertEquals(1, gateway.data().where("image", "salePointId", "5101").size());
    }

    /** Jobs 4 and 5: offline the picture is kept (after a retake given up too); Home then offers to send it, and SynchronizeImage sends and clears it. */
    @Test
    public void pictureKeptOfflineIsSentFromHomesPrompt() throws Exception {
        // Kept in a local so the same MainActivity can later open Home from its drawer.
        MainActivity main = syncedMain("srp011");
        QRCodeSalePoint menu = checkIn(main);
        // With no active network, UploadImage opens with an offline dialog, which btn_skip
        // dismisses.
        setOnline(false);
        UploadImage upload = openUpload(menu);
        click(dialogWith(R.id.btn_skip).getWindow().getDecorView(), R.id.btn_skip);
        type(upload.getWindow().getDecorView(), R.id.editText_image_type, "Poster");
        takePhoto(upload);
        click(upload.getWindow().getDecorView(), R.id.btn_capture); // a retake, given up: the photo taken stays
        // Cancelling the retake must leave the first photo in place, which the stored path checked
        // below proves.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Drops the app-level record of the retake request so later lookups of started activities
        // do not see it.
        shadowOf(app()).getNextStartedActivity();
        shadowOf(upload).clickMenuItem(R.id.done);
        Dialog kept = dialogWith(R.id.btn_more);
        // This message means the upload was stored on the device instead of being sent.
        assertEquals(upload.getString(R.string.retry_upload_image_upload_fail), text(kept.getWindow().getDecorView(), R.id.textView_messgae));
        click(kept.getWindow().getDecorView(), R.id.btn_exit);
        assertEquals(1, new ImageUploadDB(app()).getImageByUserName("SRP011").size());
        String photo = new ImageUploadDB(app()).getImageByUserName("SRP011").get(0).getUrlImage();
        // The stored value is a file URI; a non-empty file at its path shows the photo itself was
        // written.
        assertTrue(photo, new java.io.File(android.net.Uri.parse(photo).getPath()).length() > 0);
        // Nothing reached the gateway while offline.
        assertEquals(null, gateway.data().find("image", "imgType", "Poster"));

        setOnline(true);
        openDrawerItem(main, R.string.home_title);
        // Opening Home while online with a stored picture shows the prompt holding
        // btn_have_upload.
        Dialog prompt = dialogWith(R.id.btn_have_upload);
        // The prompt's text is the string resource with TOTAL_NUM replaced by the stored count,
        // here 1.
        assertEquals(main.getString(R.string.total_image_upload).replace("TOTAL_NUM", "1"),
                text(prompt.getWindow().getDecorView(), R.id.textView_show_mess));
        click(prompt.getWindow().getDecorView(), R.id.btn_have_upload);
        SynchronizeImage sync = openNext(SynchronizeImage.class);
        // The done button shows the done text only once the sync has finished.
        waitFor(() -> text(sync.getWindow().getDecorView(), R.id.btn_done).equals(sync.getString(R.string.done)));
        String rows = texts(sync.findViewById(R.id.listView_sync_image));
        assertTrue(rows, rows.contains("Poster\n") && rows.contains(sync.getString(R.string.done) + "\n"));
        // A sent picture is removed from the device store, and the gateway now holds it under
        // Angkor Mobile's id.
        assertEquals(0, new ImageUploadDB(app()).getImageByUserName("SRP011").size());
        assertEquals("5101", gateway.data().find("image", "imgType", "Poster").get("salePointId"));
    }

    /**
     * Sale point reports -> view images: the showroom user's station, then its point; the map shows the point
     * and its picture, whose info window opens the picture; the list tab lists it too.
     */
    @Test
    public void imagesOfAPointAreShownOnTheMapAndInTheList() {
        MainActivity main = homeReady(signIn("srp011"));
        openDrawerItem(main, R.string.report_sale_point_title);
        click(main.getWindow().getDecorView(), R.id.linear_view_image_on_map);
        ViewImageSearch search = openNext(ViewImageSearch.class);
        // The station list gets its adapter only after the stations have loaded; until then
        // adapterOf returns null.
        waitFor(() -> adapterOf(search, R.id.list_station_code) != null);
        // The user's own branch, SRP01, is preselected.
        assertEquals("SRP01", text(search.getWindow().getDecorView(), R.id.textView_province_code_selected));
        pick(search, R.id.list_station_code, "SRP0001");
        waitFor(() -> adapterOf(search, R.id.list_sale_point) != null);
        pick(search, R.id.list_sale_point, "Angkor Mobile");
        click(search.getWindow().getDecorView(), R.id.btn_search);

        // The controller is kept because the test comes back to this screen after ViewImage has
        // opened.
        ActivityController<ViewOnMapManagement> images = openKeeping(ViewOnMapManagement.class);
        // Reads the fragment's private map field, then the map's list of markers, by reflection.
        GoogleMap map = (GoogleMap) field(images.get().getFragmentManager().findFragmentById(R.id.frame_container), "map");
        List<?> markers = (List<?>) field(map, "markers");
        // Two markers: the point, then its one picture; the second has the image id 3 as its
        // title.
        assertEquals(2, markers.size());
        Marker picture = (Marker) markers.get(1);
        assertEquals("3", picture.getTitle());
        // The snippet starts with the image-type label and the picture's type.
        assertTrue(picture.getSnippet(), picture.getSnippet().startsWith(main.getString(R.string.image_type) + " Shop front\n"));
        ((GoogleMap.OnInfoWindowClickListener) field(map, "onInfoWindowClickListener")).onInfoWindowClick(picture);
        ViewImage view = openNext(ViewImage.class);
        // The picture loads asynchronously, so the test waits until a bitmap is shown.
        waitFor(() -> ((ImageView) view.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) ((ImageView) view.findViewById(R.id.imageView)).getDrawable()).getBitmap());

        click(images.get().getWindow().getDecorView(), R.id.linear_tab_lists);
        // Runs the posted work so the list tab fills its ListView.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = images.get().findViewById(R.id.listView);
        // Each row starts with its position, counted from 1, then the picture's type.
        assertTrue(texts(list), texts(list).startsWith("1\nShop front\n"));
        list.performItemClick(null, 0, 0);
        // Tapping the first row starts a screen with the same image id the marker carried.
        assertEquals("3", nextStarted().getStringExtra("imageId"));
    }

    /** An agent with no location yet (Psar Kandal Agent, added here) can still be picked. */
    @Test
    public void agentWithoutALocationCanBePicked() {
        // An agent in the user's district whose x and y are empty strings, so it has no location.
        gateway.data().add(new Row("agent").set("id", "8").set("name", "Psar Kandal Agent").set("msisdn", "85512820003")
                .set("province", "SRP").set("district", "SRP01").set("x", "").set("y", ""));
        MainActivity main = homeReady(signIn("srp011"));
        openDrawerItem(main, R.string.report_sale_point_title);
        click(main.getWindow().getDecorView(), R.id.linear_view_image_on_map);
        ViewImageSearch search = openNext(ViewImageSearch.class);
        waitFor(() -> adapterOf(search, R.id.list_station_code) != null);
        // Pressing the province button leaves Siem Reap selected, since the user's branch is
        // fixed.
        click(search.getWindow().getDecorView(), R.id.btn_show_province); // the user's branch can't be changed
        assertEquals("Siem Reap", text(search.getWindow().getDecorView(), R.id.textView_search_province));
        ((RadioButton) search.findViewById(R.id.radio_agent)).setChecked(true);
        // Checking the agent radio reloads the sale point list with agents, so the test waits for
        // its adapter again.
        waitFor(() -> adapterOf(search, R.id.list_sale_point) != null);
        pick(search, R.id.list_sale_point, "Psar Kandal Agent");
        // A picked agent is shown as its name and MSISDN joined by a bar.
        assertEquals("Psar Kandal Agent | 85512820003", text(search.getWindow().getDecorView(), R.id.textView_sale_point_selected));
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in, syncs the sale points from the first QR menu press, and returns the MainActivity the sync leads back to. */
    private static MainActivity syncedMain(String user) {
        MainActivity main = signIn(user);
        shadowOf(main).clickMenuItem(R.id.qrcode);
        // The first QR press asks to sync the sale points; btn_exit accepts.
        click(dialogWith(R.id.btn_exit).getWindow().getDecorView(), R.id.btn_exit);
        openNext(Synchronize.class);
        SynchronizeData sync = openNext(SynchronizeData.class);
        // The done button shows the done text only after the sync has finished; clicking it leads
        // back to MainActivity.
        waitFor(() -> text(sync.getWindow().getDecorView(), R.id.btn_done).equals(sync.getString(R.string.done)));
        click(sync.getWindow().getDecorView(), R.id.btn_done);
        MainActivity again = homeReady(openNext(MainActivity.class));
        shadowOf(again).clickMenuItem(R.id.qrcode); // the first press only checks for a sync to offer
        return again;
    }

    /**
     * The full chain: sign in, sync, then check in at Angkor Mobile.
     */
    private static QRCodeSalePoint checkedIn(String user) {
        return checkIn(syncedMain(user));
    }

    /** Menu qrcode -> qrCodelib reads Angkor Mobile's QR code -> checked in, the QR menu of the point. */
    private static QRCodeSalePoint checkIn(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.qrcode);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Comparing the two records also removes the app-level one, so the next openNext finds
        // QRCodeSalePoint.
        assertEquals(request.intent, shadowOf(app()).getNextStartedActivity());
        qrCodelib camera = start(qrCodelib.class, request.intent);
        // NO_WRAP keeps the Base64 text free of line breaks, so the QR code holds exactly the
        // encoded check-in code.
        scanner(camera).decodeFrame(barcodeFrame(Base64.encodeToString(ANGKOR_QR.getBytes(), Base64.NO_WRAP), BarcodeFormat.QR_CODE));
        // Robolectric does not pass results between activities, so the scanner's result code and
        // intent are handed to MainActivity here.
        shadowOf(main).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        return openNext(QRCodeSalePoint.class);
    }

    private static UploadImage openUpload(QRCodeSalePoint menu) {
        click(menu.getWindow().getDecorView(), R.id.textView_uploadImage);
        return openNext(UploadImage.class);
    }

    /** Takes a photo with the capture button as a user does (see installCamera, answerCapture); UploadImage keeps its path in its own preferences. */
    private static void takePhoto(UploadImage screen) throws Exception {
        installCamera(screen);
        clearFileProviderRoots();
        click(screen.getWindow().getDecorView(), R.id.btn_capture);
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        // The capture button must request the system camera through ACTION_IMAGE_CAPTURE.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Drops the app-level record of the same request.
        shadowOf(app()).getNextStartedActivity();
        answerCapture(screen, capture.intent, "UploadImage");
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means an active, connected Wi-Fi network; offline means no active network at all.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** As openNext, keeping the screen's controller. */
    private static <T extends Activity> ActivityController<T> openKeeping(Class<T> screen) {
        // Builds the activity from the intent that started it; setup runs create, start and
        // resume.
        ActivityController<T> opened = org.robolectric.Robolectric.buildActivity(screen, nextStarted(screen)).setup();
        // Runs work the screen posted while starting, before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    private static Object adapterOf(Activity screen, int listId) {
        // Null until the screen sets an adapter, which is why it serves as a waitFor condition.
        return ((ListView) screen.findViewById(listId)).getAdapter();
    }
}
