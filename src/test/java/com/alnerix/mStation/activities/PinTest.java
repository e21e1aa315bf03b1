/*
 * Drives the app's PIN and password screens end to end under Robolectric against a stubbed
 * gateway, one activity at a time. Robolectric only records the intents an activity starts, so
 * each step takes the next recorded intent with nextStarted and starts that screen itself with
 * start; the order of clicks and starts follows the real navigation. Results are checked through
 * view visibility and text, the recorded intents, and the rows in AccountDB and ProfileDB, where
 * the PIN, username and password are stored in a form that PassTranformer.decrypt turns back into
 * plain text. signInWithPin leaves an account with a PIN saved, and pinAtStart needs that PIN so
 * that a fresh Login forwards to the PIN screen.
 */
package com.alnerix.mStation.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alnerix.mStation.R;
import com.alnerix.mStation.database.Account;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.ProfileDB;
import com.viettel.security.PassTranformer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gateway.GatewayStub;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PIN: set up after sign-in, unlock, change, deactivate, forgotten; the password screens around it; log out. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

    /**
     * Gateway stub started again before each test; tests edit its data to make the server differ
     * from what the app saved at sign-in.
     */
    private GatewayStub gateway;

    @Before
    public void setUp() {
        gateway = startGateway();
        deviceReady(13.3633, 103.8564);
    }

    @Test
    public void pinSetUpAfterSignInUnlocksTheAppNextTime() {
        signInWithPin("srp100", "1234");
        // The unlock screen offers only editText_pin, not the new and confirm fields used when
        // setting a PIN.
        Pin pin = pinAtStart();
        type(pin.getWindow().getDecorView(), R.id.editText_pin, "1234");
        click(pin.getWindow().getDecorView(), R.id.btn_confirm);
        assertStarted(MainActivity.class, nextStarted());
    }

    @Test
    public void newPinsMustMatchAndAWrongPinIsRefused() {
        Login login = start(Login.class, new Intent());
        View root = login.getWindow().getDecorView();
        type(root, R.id.editText_username, "srp100");
        type(root, R.id.editText_password, "srp100pass");
        click(root, R.id.btn_login);
        // Signing in with no PIN saved shows a dialog offering PIN setup; btn_setup leads to the
        // Pin screen.
        click(dialogWith(R.id.btn_setup).getWindow().getDecorView(), R.id.btn_setup);
        Pin setUp = start(Pin.class, nextStarted());
        View pinRoot = setUp.getWindow().getDecorView();
        type(pinRoot, R.id.editText_new_pin, "1234");
        type(pinRoot, R.id.editText_confirm_pin, "4321");
        click(pinRoot, R.id.btn_confirm);
        assertEquals(View.VISIBLE, pinRoot.findViewById(R.id.textView_new_pin_notify).getVisibility());
        // Mismatched PINs ("1234" against "4321") save nothing, so the account is only written
        // once both fields agree.
        assertTrue(new AccountDB(app()).getAccountLst().isEmpty());
        newPin(setUp, "1234");
        assertStarted(MainActivity.class, nextStarted());

        Pin unlock = pinAtStart();
        type(unlock.getWindow().getDecorView(), R.id.editText_pin, "9999");
        click(unlock.getWindow().getDecorView(), R.id.btn_confirm);
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.textView_pin_notify).getVisibility());
        // A wrong PIN only shows the notice and starts no screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void settingsChangesThenDeactivatesThePin() {
        MainActivity main = signInWithPin("hq001", "1234");
        openDrawerItem(main, R.string.setting_title);
        View settings = main.getWindow().getDecorView();
        // The settings page reads the PIN status from the saved account, so it shows "active"
        // right after setup.
        assertEquals(main.getString(R.string.actived_status), text(settings, R.id.textView_pin_status));

        click(settings, R.id.btn_pin_change_pw);
        Pin change = start(Pin.class, nextStarted());
        type(change.getWindow().getDecorView(), R.id.editText_pin, "1234");
        // Changing the PIN needs the current PIN in editText_pin as well as the new pair.
        newPin(change, "5678");
        // The PIN is stored encrypted, so it is decrypted before comparing.
        assertEquals("5678", PassTranformer.decrypt(new AccountDB(app()).getPin()));

        click(settings, R.id.btn_pin_actDeact);
        Pin off = start(Pin.class, nextStarted());
        type(off.getWindow().getDecorView(), R.id.editText_pin, "5678");
        click(off.getWindow().getDecorView(), R.id.btn_confirm);
        // Deactivation leaves the account in place and stores an empty PIN.
        assertEquals("", new AccountDB(app()).getPin());
        // The drawer item is opened again so the settings page reads the status anew.
        openDrawerItem(main, R.string.setting_title);
        assertEquals(main.getString(R.string.deactived_status), text(main.getWindow().getDecorView(), R.id.textView_pin_status));
    }

    @Test
    public void forgottenPinSignsInAgainAndSetsANewOne() {
        signInWithPin("srp100", "1234");
        Pin pin = pinAtStart();
        click(pin.getWindow().getDecorView(), R.id.btn_forgotten);
        ForgottenPassword forgotten = start(ForgottenPassword.class, nextStarted());
        View root = forgotten.getWindow().getDecorView();
        gateway.data().staffByUsername("srp100").set("tel", "012345199"); // changed on the gateway since sign-in
        // The uppercase name is still accepted, so the username match in ForgottenPassword ignores
        // case.
        type(root, R.id.editText_username, "SRP100");
        type(root, R.id.editText_password, "srp100pass");
        click(root, R.id.btn_reset);
        click(dialogWith(R.id.btn_setup).getWindow().getDecorView(), R.id.btn_setup);
        newPin(start(Pin.class, nextStarted()), "4321");
        assertStarted(MainActivity.class, nextStarted());
        assertEquals("4321", PassTranformer.decrypt(new AccountDB(app()).getPin()));
        // The forgotten-password sign-in also refreshes the saved profile from the gateway, so the
        // changed phone number is stored.
        assertEquals("012345199", new ProfileDB(app()).getAllProfileLst().get(0).getTel());
    }

    @Test
    public void forgottenRefusesAnEmptyPasswordAndAnotherUsersName() {
        signInWithPin("srp100", "1234");
        click(pinAtStart().getWindow().getDecorView(), R.id.btn_forgotten);
        ForgottenPassword forgotten = start(ForgottenPassword.class, nextStarted());
        View root = forgotten.getWindow().getDecorView();
        type(root, R.id.editText_username, "srp100");
        // Only the username is filled, so the empty password is refused before any gateway call.
        click(root, R.id.btn_reset);
        assertEquals(View.VISIBLE, root.findViewById(R.id.textView_password_notify).getVisibility());
        type(root, R.id.editText_username, "hq001");
        type(root, R.id.editText_password, "hq001pass");
        click(root, R.id.btn_reset);
        Dialog refused = dialogWith(R.id.tvDialogContent);
        assertEquals(forgotten.getString(R.string.username_not_match), text(refused.getWindow().getDecorView(), R.id.tvDialogContent));
        // Both refusals leave the saved PIN unchanged.
        assertEquals("1234", PassTranformer.decrypt(new AccountDB(app()).getPin()));
    }

    @Test
    public void confirmActivePinChecksThePasswordBeforeAPinIsSet() {
        // Signs in without setting a PIN, so the settings button leads to ConfirmActivePin instead
        // of Pin.
        MainActivity main = signIn("hq001");
        openDrawerItem(main, R.string.setting_title);
        click(main.getWindow().getDecorView(), R.id.btn_pin_actDeact);
        ConfirmActivePin confirm = start(ConfirmActivePin.class, nextStarted());
        View root = confirm.getWindow().getDecorView();
        type(root, R.id.editText_password, "wrong");
        click(root, R.id.btn_confirm);
        Dialog refused = dialogWith(R.id.tvDialogContent);
        // A wrong password leaves the user on ConfirmActivePin with an error dialog; the same
        // screen is reused for the second try.
        assertEquals(confirm.getString(R.string.invalid_user_password), text(refused.getWindow().getDecorView(), R.id.tvDialogContent));

        type(root, R.id.editText_password, "hq001pass");
        click(root, R.id.btn_confirm);
        Intent pinIntent = nextStarted(Pin.class);
        assertNull(shadowOf(app()).getNextStartedActivity()); // only Pin: MainActivity stays below
        newPin(start(Pin.class, pinIntent), "2468");
        Account account = new AccountDB(app()).getAccountLst().get(0);
        assertEquals("2468", PassTranformer.decrypt(account.getPin()));
        // Setting the PIN from settings also stores the username and password, each encrypted like
        // the PIN.
        assertEquals("hq001", PassTranformer.decrypt(account.getUsername()));
        assertEquals("hq001pass", PassTranformer.decrypt(account.getPassword()));
    }

    @Test
    public void aPasswordChangedElsewhereIsConfirmedAfterTheUnlock() {
        signInWithPin("srp100", "1234");
        // After this change the saved password no longer matches the gateway, so the unlock leads
        // to ConfirmPassword instead of MainActivity.
        gateway.data().staffByUsername("srp100").set("password", "newpass1");
        Pin pin = pinAtStart();
        type(pin.getWindow().getDecorView(), R.id.editText_pin, "1234");
        click(pin.getWindow().getDecorView(), R.id.btn_confirm);
        ConfirmPassword confirm = start(ConfirmPassword.class, nextStarted());
        type(confirm.getWindow().getDecorView(), R.id.editText_password, "newpass1");
        click(confirm.getWindow().getDecorView(), R.id.btn_update);
        assertStarted(MainActivity.class, nextStarted());
        // Confirming replaces the saved password with the new one.
        assertEquals("newpass1", PassTranformer.decrypt(new AccountDB(app()).getAccountLst().get(0).getPassword()));
    }

    @Test
    public void logOutClearsTheAccountAndPinAndLeadsToLogin() {
        MainActivity main = signInWithPin("srp100", "1234");
        openDrawerItem(main, R.string.logout_title);
        click(dialogWith(R.id.btn_exit).getWindow().getDecorView(), R.id.btn_exit);
        assertStarted(Login.class, nextStarted());
        // Logging out clears the PIN; the account list itself is not checked here.
        assertEquals("", new AccountDB(app()).getPin());
        start(Login.class, new Intent());
        // With nothing saved, a fresh Login stays put and forwards to no screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aStaleTokenLeadsToThePinWhenOneIsSet() {
        MainActivity main = signInWithPin("hq001", "1234");
        openDrawerItem(main, R.string.setting_title);
        click(main.getWindow().getDecorView(), R.id.btn_sync_station);
        Synchronize sync = start(Synchronize.class, nextStarted());
        // A negative lifetime makes any token the gateway issues already expired, so the sync call
        // fails on the token.
        gateway.data().setTokenTtlMillis(-1);
        type(sync.getWindow().getDecorView(), R.id.editText_password, "hq001pass");
        click(sync.getWindow().getDecorView(), R.id.btn_sync);
        // With a PIN saved, the expired token sends the user to the PIN screen.
        assertStarted(Pin.class, nextStarted());
    }

    /** Signs in through Login, answers the PIN prompt with "set up" and sets this PIN. */
    private MainActivity signInWithPin(String username, String pin) {
        // The order matters: the setup dialog exists only after the sign-in, and MainActivity is
        // started from the intent that Pin records once the new PIN is confirmed.
        submitLogin(username);
        click(dialogWith(R.id.btn_setup).getWindow().getDecorView(), R.id.btn_setup);
        newPin(start(Pin.class, nextStarted()), pin);
        return start(MainActivity.class, nextStarted());
    }

    /** The app started again: Login hands on to the PIN screen. */
    private Pin pinAtStart() {
        // Needs a PIN already saved; without one Login records no intent and nextStarted has
        // nothing to return.
        start(Login.class, new Intent());
        return start(Pin.class, nextStarted());
    }

    /**
     * Types the same value into both fields, so the match check on the Pin screen passes.
     */
    private static void newPin(Activity pin, String value) {
        View root = pin.getWindow().getDecorView();
        type(root, R.id.editText_new_pin, value);
        type(root, R.id.editText_confirm_pin, value);
        click(root, R.id.btn_confirm);
    }

    /**
     * Compares by class name, since the intent names its target only through its component.
     */
    private static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
