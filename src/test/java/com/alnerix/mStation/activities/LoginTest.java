/*
 * Checks Login against the local GatewayStub. It covers a full sign-in that reaches MainActivity
 * with drawer items chosen by role, a wrong password answered by a message dialog, and an empty
 * password caught on the screen before any call. setUp gives every test a fresh gateway and a
 * device with permissions and a GPS fix, since Login needs both.
 */
package com.alnerix.mStation.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerix.mStation.R;
import com.alnerix.mStation.slidingmenu.model.NavDrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.alnerix.mStation.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // A new gateway per test, so one test's calls never leave records for the next.
        startGateway();
        deviceReady(11.5564, 104.9282);
    }

    /** Sign in: Login -> PIN prompt "skip" -> MainActivity whose drawer holds the staff's role items. */
    @Test
    public void signInLeadsToMainWithTheStaffsDrawerItems() {
        // Which titles appear depends on this user's roles in the gateway's staff records.
        MainActivity main = signIn("pnp011");
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof NavDrawerItem) {
                titles.add(((NavDrawerItem) item).getTitle());
            }
        }
        assertTrue(titles.toString(), titles.contains(main.getString(R.string.home_title)));
        assertTrue(titles.toString(), titles.contains(main.getString(R.string.sale_point_management_title)));
        // The absent title shows that the drawer follows the roles instead of listing every item.
        assertFalse(titles.toString(), titles.contains(main.getString(R.string.station_management_title)));
    }

    @Test
    public void wrongPasswordShowsInvalidUserPassword() {
        Login login = start(Login.class, new Intent());
        View root = login.getWindow().getDecorView();
        type(root, R.id.editText_username, "srp100");
        type(root, R.id.editText_password, "nope");
        click(root, R.id.btn_login);

        // The dialog appears only after the gateway answers, so it is awaited rather than read at
        // once.
        Dialog message = dialogWith(R.id.tvDialogContent);
        String shown = textsOf(message.getWindow().getDecorView());
        assertTrue(shown, shown.contains(login.getString(R.string.invalid_user_password)));
    }

    @Test
    public void emptyPasswordShowsThePasswordNotice() {
        Login login = start(Login.class, new Intent());
        View root = login.getWindow().getDecorView();
        type(root, R.id.editText_username, "srp100");
        click(root, R.id.btn_login);
        assertEquals(View.VISIBLE, root.findViewById(R.id.textView_password_notify).getVisibility());
        // No dialog at all, progress dialogs included, shows that the check stopped the login
        // before any call.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /**
     * Unlike AppTestSupport.texts, this includes EditTexts and walks a ListView's current child
     * views rather than its adapter's rows.
     */
    static String textsOf(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(textsOf(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
