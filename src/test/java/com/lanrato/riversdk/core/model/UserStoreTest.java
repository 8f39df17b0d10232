/*
 * Saves a login through LogSwitcher and reads it back through UserInformation, then checks that
 * clearUserInfo removes only the account. The authenticated state, account id, account name and
 * user type are gone afterwards, while the language type and the last third-party platform stay in
 * storage.
 */
package com.lanrato.riversdk.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.gm99.newseal.GameTest;
import com.lanrato.riversdk.core.login.dao.LogSwitcher;
import com.lanrato.riversdk.core.login.model.UserType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


public class UserStoreTest extends GameTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Loads the stored user data into the singleton before the test reads it.
        UserInformation.getInstance().init(app);
    }

    @Test
    public void storedLoginIsReadAndClearRemovesOnlyTheAccount() {
        UserInformation user = UserInformation.getInstance();
        user.setLanguageType(4);
        user.setThirdPlatform("mac");
        // Written through LogSwitcher but read through UserInformation, so both must see the same
        // store.
        new LogSwitcher().saveUserInfo(app, UserType.NORMAL_TYPE, "1001", "player");
        assertTrue(user.isAuthenticated());
        assertEquals("1001", user.getAccountId());
        assertEquals("player", user.getAccountName());

        user.clearUserInfo();
        assertFalse(user.isAuthenticated());
        assertEquals("", user.getAccountId());
        assertEquals("", user.getAccountName());
        assertEquals(UserType.NULL_TYPE, new LogSwitcher().getUserType(app));
        // the language type and the last login platform are kept
        assertEquals(4, new LogSwitcher().getLanguageType(app));
        assertEquals("mac", new LogSwitcher().getThirdPlatform(app));
    }
}
