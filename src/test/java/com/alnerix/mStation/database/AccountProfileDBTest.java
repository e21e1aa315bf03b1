/*
 * Exercises ProfileDB and AccountDB under Robolectric against the app context from AppTestSupport;
 * each test builds its own DB object, stores a record and reads it back. The profile test checks
 * that updateToken overwrites the stored profile's token while its other fields stay. The account
 * tests check that getPin follows the newest added account, and that deactivatePin, given the id
 * read back from getAccountLst, removes the account from both getPin and the list.
 */
package com.alnerix.mStation.database;

import com.alnerix.mStation.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The signed-in staff's profile and the PIN account are kept and given back as stored. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileDBTest {

    @Test
    public void profileKeepsTheLatestStaffAndItsToken() {
        ProfileDB db = new ProfileDB(AppTestSupport.app());
        Profile p = new Profile();
        p.setStaffCode("SRP011");
        p.setName("Lim Bopha");
        p.setShopType("3");
        p.setToken("t1");
        db.addProfile(p);
        db.updateToken("t2");
        Profile stored = db.getAllProfileLst().get(0);
        assertEquals("SRP011", stored.getStaffCode());
        assertEquals("3", stored.getShopType());
        assertEquals("t2", stored.getToken());
    }

    @Test
    public void accountPinIsGoneOnceDeactivated() {
        AccountDB db = new AccountDB(AppTestSupport.app());
        Account a = new Account();
        a.setUsername("u");
        a.setPassword("p");
        a.setPin("1234");
        db.addAccount(a);
        assertEquals("1234", db.getPin());
        db.deactivatePin(db.getAccountLst().get(0).getId());
        assertEquals("", db.getPin());
        assertEquals(0, db.getAccountLst().size());
    }

    @Test
    public void pinIsTheNewestActiveAccounts() {
        AccountDB db = new AccountDB(AppTestSupport.app());
        for (String pin : new String[]{"1234", "5678"}) {
            Account a = new Account();
            a.setPin(pin);
            db.addAccount(a);
        }
        assertEquals("5678", db.getPin());
        // The newest account comes first in getAccountLst, so index 0 holds the second PIN added.
        assertEquals("5678", db.getAccountLst().get(0).getPin());
    }
}
