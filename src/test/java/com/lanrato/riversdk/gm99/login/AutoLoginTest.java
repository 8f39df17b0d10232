package com.lanrato.riversdk.gm99.login;

import static com.lanrato.riversdk.gm99.login.LoginTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gm99.newseal.MainActivity;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.model.UserInformation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServerStub;

/**
 * The next Login() signs in with the remembered account; Logout() ends that.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Before
    public void setUp() throws Exception {
        useServer();
    }

    @Test
    public void nextLoginAfterRestartSignsInWithoutScreen() throws Exception {
        register(launchGame(), "dave", "pw-dave");

        // the next start of the game: the SDK's init clears the user store, not the remembered login
        MainActivity game = launchGame();
        assertFalse(UserInformation.getInstance().isAuthenticated());
        game.Login();
        JSONObject sent = new JSONObject(awaitUnity("OnLoginSuccess"));

        assertNull(nextLoginScreen(game));
        GameServerStub.Request login = GameServerStub.getRequests("/login").get(0);
        assertEquals("dave", login.params.get("loginName"));
        assertEquals("pw-dave", login.params.get("loginPwd"));
        assertEquals(UserInformation.getInstance().getAccountId(), sent.getString("uid"));
        assertFalse(sent.getString("token").isEmpty());
        assertEquals("dave", UserInformation.getInstance().getAccountName());
    }

    @Test
    public void logoutEndsTheLoginAndNextLoginOpensScreen() throws Exception {
        MainActivity game = launchGame();
        register(game, "erin", "pw-erin");
        assertTrue(RiverSDKApi.getInstance("gm99").sqSDKhasLogin());

        game.Logout();
        idle();
        assertTrue(unityMessages().contains("PlatformSdk.SwitchAccount(switchaccount)"));
        assertFalse(RiverSDKApi.getInstance("gm99").sqSDKhasLogin());
        assertFalse(UserInformation.getInstance().isAuthenticated());

        SDKLoginActivity screen = loginToScreen(game);
        assertFalse(screen.isFinishing());
        assertTrue(GameServerStub.getRequests("/login").isEmpty());
    }
}
