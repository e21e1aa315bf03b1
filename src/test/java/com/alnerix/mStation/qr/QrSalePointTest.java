package com.alnerix.mStation.qr;

import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.alnerix.mStation.BarcodeReader.PreviewListSerial;
import com.alnerix.mStation.BarcodeReader.ReadBarcode;
import com.alnerix.mStation.BarcodeReader.ZXingScannerView;
import com.alnerix.mStation.ChangeSim4G.ChangeSim4GActivity;
import com.alnerix.mStation.R;
import com.alnerix.mStation.ScanQRCode.QRCodeSalePoint;
import com.alnerix.mStation.ScanQRCode.qrCodelib;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.activities.Synchronize;
import com.alnerix.mStation.activities.SynchronizeData;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import gateway.GatewayStub;
import gateway.Row;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR check-in / check-out (MainActivity menu qrcode), and the SIM scan and 4G SIM change it leads to. */
@RunWith(RobolectricTestRunner.class)
public class QrSalePointTest {

    /** Dara Mobile Shop (SP-PNP-001, id 5001, QR random code Q7X2K9) in stubs/gateway/data/salepoint.txt. */
    private static final double DARA_LAT = 11.5455, DARA_LNG = 104.9195;
    private static final String DARA_QR = "SP-PNP-001|Q7X2K9";

    private GatewayStub gateway;

    @Before
    public void setUp() {
        gateway = startGateway();
        deviceReady(DARA_LAT - 0.0005, DARA_LNG - 0.0005);
        // the scan beep plays as on a device
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** A scanned code checks the user in; the QR menu shows the point and measures a move from it; check-out closes the visit where the user stands. */
    @Test
    public void scannedCodeChecksInAndCheckOutClosesTheVisit() {
        QRCodeSalePoint menu = checkIn(syncedMain("pnp011"), DARA_QR);
        assertEquals("SP-PNP-001 | Dara Mobile Shop | 85512600001", text(menu.getWindow().getDecorView(), R.id.textnamesalePoint));
        Row visit = gateway.data().find("qrCheck", "shopCode", "SP-PNP-001");
        assertEquals("PNP011", visit.get("staffCode"));
        assertEquals("", visit.get("checkOutTime"));

        // 78 m from the point's own position: moving the point there needs a request
        click(menu.getWindow().getDecorView(), R.id.textView_updateLocation);
        Dialog confirm = dialogWith(R.id.btn_exit);
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(menu.getString(R.string.request_update_location)));
        click(confirm.getWindow().getDecorView(), R.id.btn_no);

        moveTo(DARA_LAT + 0.0003, DARA_LNG);
        click(menu.getWindow().getDecorView(), R.id.btn_checkout);
        waitFor(() -> menu.getString(R.string.checkOutS).equals(message()));
        assertFalse(visit.get("checkOutTime").isEmpty());
        assertEquals(DARA_LAT + 0.0003, Double.parseDouble(visit.get("checkOutX")), 1e-9);

        click(menu.getWindow().getDecorView(), R.id.btn_checkout);
        assertEquals(menu.getString(R.string.checkedout), ShadowToast.getTextOfLatestToast());
    }

    /** Still checked in at another point: the gateway's refusal names both points. */
    @Test
    public void checkInWhileStillCheckedInElsewhereIsRefused() {
        MainActivity main = syncedMain("pnp011");
        moveTo(11.5399, 104.9241);
        checkIn(main, "SP-PNP-002|M4T8P1");
        moveTo(DARA_LAT, DARA_LNG);
        scan(main, DARA_QR);
        waitFor(() -> message() != null);
        String shown = message();
        assertTrue(shown, shown.startsWith("You are still checked in at sale point SP-PNP-002 (since "));
        assertTrue(shown, shown.endsWith("before checking in at SP-PNP-001"));
        assertEquals(1, gateway.data().all("qrCheck").size());
    }

    /** Refused before any call: a code that is not "shopCode|randomCode", and a point farther than 200 m. */
    @Test
    public void unknownCodeAndFarPointAreRefusedOnTheDevice() {
        MainActivity main = syncedMain("pnp011");
        scan(main, "not a sale point");
        assertEquals(main.getString(R.string.qrcode_exist), message());

        moveTo(DARA_LAT + 0.00225, DARA_LNG);
        scan(main, DARA_QR);
        assertEquals(main.getString(R.string.cannot_scanqrcode_care) + "0.25km)", message());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        assertEquals(0, gateway.data().all("qrCheck").size());
    }

    /** An expired token at check-in sends the user back to Login (no PIN set). */
    @Test
    public void checkInWithAnExpiredTokenLeadsToLogin() {
        MainActivity main = syncedMain("pnp011");
        gateway.data().expireToken("pnp011");
        scan(main, DARA_QR);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** 19-character serials are kept, others refused; the list is imported into the point. */
    @Test
    public void scannedSerialsAreImportedIntoThePoint() {
        QRCodeSalePoint menu = checkIn(syncedMain("pnp011"), DARA_QR);
        click(menu.getWindow().getDecorView(), R.id.textView_scanSim);
        ReadBarcode reader = openNext(ReadBarcode.class);
        read(reader, "8985501100000000011");
        assertEquals("8985501100000000011", ShadowToast.getTextOfLatestToast());
        read(reader, "12345678");
        Dialog wrong = dialogWith(R.id.btn_more);
        assertEquals(reader.getString(R.string.wrong_barcode), text(wrong.getWindow().getDecorView(), R.id.textView_messgae));
        click(wrong.getWindow().getDecorView(), R.id.btn_more);
        read(reader, "8985501100000000022");

        PreviewListSerial preview = preview(reader);
        String listed = texts(preview.findViewById(R.id.listView_serial));
        assertTrue(listed, listed.contains("8985501100000000011") && listed.contains("8985501100000000022"));
        assertFalse(listed, listed.contains("12345678\n"));
        click(preview.getWindow().getDecorView(), R.id.btn_confirm);
        Dialog done = dialogWith(R.id.textView_messgae);
        assertEquals(preview.getString(R.string.btn_import) + " 2 " + preview.getString(R.string.import_success_des),
                text(done.getWindow().getDecorView(), R.id.textView_messgae));
        assertEquals("5001", gateway.data().find("sim", "serial", "8985501100000000022").get("salePointId"));
        assertEquals(3, gateway.data().where("simScan", "salePointId", "5001").size());
    }

    /** More serials than the gateway takes at once: its limit is shown. */
    @Test
    public void importOverTheLimitShowsTheLimit() {
        gateway.data().find("setting", "name", "simImportLimit").set("value", "1");
        QRCodeSalePoint menu = checkIn(syncedMain("pnp011"), DARA_QR);
        click(menu.getWindow().getDecorView(), R.id.textView_scanSim);
        ReadBarcode reader = openNext(ReadBarcode.class);
        read(reader, "8985501100000000011");
        read(reader, "8985501100000000022");
        PreviewListSerial preview = preview(reader);
        click(preview.getWindow().getDecorView(), R.id.btn_confirm);
        waitFor(() -> message() != null);
        assertEquals(preview.getString(R.string.error_over_limit).replace("[0]", "1"), message());
        assertEquals("stock", gateway.data().find("sim", "serial", "8985501100000000011").get("status"));
    }

    /** Phone number and old serial typed, new serial scanned (its last 6 digits, the camera then freed) -> the number moves to the new SIM. */
    @Test
    public void changeSim4GMovesTheNumberToTheScannedSim() {
        ChangeSim4GActivity change = openChangeSim();
        View root = change.getWindow().getDecorView();
        type(root, R.id.editText_phoneNumber, "012900066");
        type(root, R.id.editText_serial, "000066");
        click(root, R.id.btnScanSim);
        ShadowActivity.IntentForResult request = shadowOf(change).getNextStartedActivityForResult();
        assertEquals(request.intent, shadowOf(app()).getNextStartedActivity());
        ActivityController<ReadBarcode> scan = Robolectric.buildActivity(ReadBarcode.class, request.intent).setup();
        ReadBarcode reader = scan.get();
        ZXingScannerView camera = scanner(reader);
        camera.decodeFrame(barcodeFrame("8985501100000000044", BarcodeFormat.CODE_128));
        assertTrue(reader.isFinishing());
        scan.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(field(camera, "mCamera"));
        shadowOf(change).receiveResult(request.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        assertEquals("000044", text(root, R.id.editText_serialNew));

        click(root, R.id.btn_Submit_change_sim);
        waitFor(() -> "SIM of 85512900066 changed to serial 8985501100000000044".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(root, R.id.editText_phoneNumber));
        assertEquals("active", gateway.data().find("sim", "serial", "8985501100000000044").get("status"));
        assertEquals("changed", gateway.data().find("sim", "serial", "8985501100000000066").get("status"));
    }

    /** The form refuses a missing or malformed phone number; the gateway's own refusal is shown as it says it. */
    @Test
    public void changeSim4GRefusesBadInputAndShowsTheGatewaysRefusal() {
        ChangeSim4GActivity change = openChangeSim();
        View root = change.getWindow().getDecorView();
        type(root, R.id.editText_serial, "000066");
        type(root, R.id.editText_serialNew, "000044");
        click(root, R.id.btn_Submit_change_sim);
        assertEquals(change.getString(R.string.INPUT_ISDN), ShadowToast.getTextOfLatestToast());
        type(root, R.id.editText_phoneNumber, "0012345");
        click(root, R.id.btn_Submit_change_sim);
        assertEquals("Wrong phone number", ShadowToast.getTextOfLatestToast());

        type(root, R.id.editText_phoneNumber, "012999999");
        click(root, R.id.btn_Submit_change_sim);
        waitFor(() -> "Phone number 012999999 is not in use".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("stock", gateway.data().find("sim", "serial", "8985501100000000044").get("status"));
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in, syncs the sale points from the first QR menu press, and returns the MainActivity the sync leads back to. */
    private static MainActivity syncedMain(String user) {
        MainActivity main = signIn(user);
        shadowOf(main).clickMenuItem(R.id.qrcode);
        Dialog prompt = dialogWith(R.id.btn_exit);
        assertTrue(texts(prompt.getWindow().getDecorView()).contains(main.getString(R.string.confirm_sync_first_time)));
        click(prompt.getWindow().getDecorView(), R.id.btn_exit);
        openNext(Synchronize.class);
        SynchronizeData sync = openNext(SynchronizeData.class);
        waitFor(() -> text(sync.getWindow().getDecorView(), R.id.btn_done).equals(sync.getString(R.string.done)));
        click(sync.getWindow().getDecorView(), R.id.btn_done);
        MainActivity again = openNext(MainActivity.class);
        shadowOf(again).clickMenuItem(R.id.qrcode); // the first press only checks for a sync to offer
        return again;
    }

    /** Menu qrcode -> qrCodelib; the camera frame holds the QR code of Base64(code); its result goes back to MainActivity. */
    private static void scan(MainActivity main, String code) {
        shadowOf(main).clickMenuItem(R.id.qrcode);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(request.intent, shadowOf(app()).getNextStartedActivity());
        assertEquals(qrCodelib.class.getName(), request.intent.getComponent().getClassName());
        qrCodelib camera = start(qrCodelib.class, request.intent);
        scanner(camera).decodeFrame(barcodeFrame(Base64.encodeToString(code.getBytes(), Base64.NO_WRAP), BarcodeFormat.QR_CODE));
        assertTrue(camera.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    private static QRCodeSalePoint checkIn(MainActivity main, String code) {
        scan(main, code);
        return openNext(QRCodeSalePoint.class);
    }

    private ChangeSim4GActivity openChangeSim() {
        QRCodeSalePoint menu = checkIn(syncedMain("pnp011"), DARA_QR);
        click(menu.getWindow().getDecorView(), R.id.textView_changeSim4G);
        return openNext(ChangeSim4GActivity.class);
    }

    /** A camera frame of a SIM's barcode (Code 128); the scanner restarts a second after each serial kept. */
    private static void read(ReadBarcode reader, String serial) {
        scanner(reader).decodeFrame(barcodeFrame(serial, BarcodeFormat.CODE_128));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The scanner's done button opens the list of serials read. */
    private static PreviewListSerial preview(ReadBarcode reader) {
        ZXingScannerView view = scanner(reader);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof Button) {
                view.getChildAt(i).performClick();
            }
        }
        return openNext(PreviewListSerial.class);
    }
}
