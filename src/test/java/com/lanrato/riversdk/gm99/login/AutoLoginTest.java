/*
 * Checks that Login() after a restart signs in with the remembered account and no screen, and that
 * Logout() ends the login so the next Login() shows the screen and sends nothing.
 */
package com.lanrato.riversdk.gm99.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gm99.newseal.GameTest;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.model.UserInformation;

import org.json.JSONObject;
import org.junit.Test;

import gameserver.GameServerStub;

/**
 * The next Login() signs in with the remembered account; Logout() ends that.
 */
public class AutoLoginTest extends GameTest {

    @Test
    public void nextLoginAfterRestartSignsInWithoutScreen() throws Exception {
        launch();
        register("dave", "pw-dave");

        // the next start of the game: the SDK's init clears the user store, not the remembered login
        launch();
        assertFalse(UserInformation.getInstance().isAuthenticated());
        game.Login();
        // Unity's OnLoginSuccess must carry the account id as uid and a non-empty token.
        JSONObject sent = new JSONObject(awaitUnity("OnLoginSuccess"));

        // No login screen is started, and the first /login request carries the remembered name and
        // password.
        assertNull(nextStarted(SDKLoginActivity.class));
        GameServerStub.Request login = GameServerStub.getRequests("/login").get(0);
        assertEquals("dave", login.params.get("loginName"));
        assertEquals("pw-dave", login.params.get("loginPwd"));
        assertEquals(UserInformation.getInstance().getAccountId(), sent.getString("uid"));
        assertFalse(sent.getString("token").isEmpty());
        assertEquals("dave", UserInformation.getInstance().getAccountName());
    }

    @Test
    public void logoutEndsTheLoginAndNextLoginOpensScreen() throws Exception {
        launch();
        register("erin", "pw-erin");
        assertTrue(api.sqSDKhasLogin());

        game.Logout();
        idle();
        // Logout sends SwitchAccount to Unity; after that hasLogin and the user store both say no
        // one is signed in.
        assertTrue(unityMessages().contains("PlatformSdk.SwitchAccount(switchaccount)"));
        assertFalse(api.sqSDKhasLogin());
        assertFalse(UserInformation.getInstance().isAuthenticated());

        SDKLoginActivity screen = loginScreen();
        assertFalse(screen.isFinishing());
        // The next login opens a screen that stays open, and no /login request is sent on its own.
        assertTrue(GameServerStub.getRequests("/login").isEmpty());
    }
}
