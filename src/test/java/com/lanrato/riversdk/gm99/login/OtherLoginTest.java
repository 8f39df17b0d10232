/*
 * Drives the SDK's guest and Facebook login calls against the game that launch() starts before
 * each test. Each test then checks the callback result, the UserInformation singleton and the
 * requests GameServerStub recorded. Every test collects the callback into a list and waits on
 * awaitResult, so the assertions run only after the login answer has arrived. The no-network case
 * removes the active network through the Robolectric ConnectivityManager shadow before it calls
 * login.
 */
package com.lanrato.riversdk.gm99.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.gm99.newseal.GameTest;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServerStub;

/**
 * Guest and Facebook sign-in from the game, and what happens without a network.
 */
public class OtherLoginTest extends GameTest {

    @Before
    public void setUp() {
        launch();
    }

    @Test
    public void guestLoginSignsInByDevice() throws Exception {
        List<Result> results = new ArrayList<Result>();
        api.sqSDKGuestLogin(game, into(results));
        Result result = awaitResult(results);
        assertLoginKeys(result);
        // The userType string in the callback and the UserInformation singleton must both map to
        // the same anonymous type.
        assertEquals(UserType.ANYNOMOUS_TYPE, UserType.toUserType(result.data.get("userType")));
        assertEquals(UserType.ANYNOMOUS_TYPE, UserInformation.getInstance().getUserType());
        assertTrue(UserInformation.getInstance().getAccountName().startsWith("MVFN"));
        // The first recorded /direct_login request must have been answered with result 1, so the
        // device login reached the server and succeeded.
        assertEquals(1, GameServerStub.getRequests("/direct_login").get(0).result);
    }

    @Test
    public void facebookLoginSendsTheSignInToken() throws Exception {
        List<Result> results = new ArrayList<Result>();
        api.sqSDKFacebookLogin(game, into(results));
        Result result = awaitResult(results);
        assertLoginKeys(result);
        assertEquals(UserType.FACEBOOK_TYPE, UserInformation.getInstance().getUserType());
        GameServerStub.Request request = GameServerStub.getRequests("/facebook").get(0);
        // Both tokens must be present and non-empty; a missing key would make get return null and
        // fail with a NullPointerException rather than an assertion message.
        assertFalse(request.params.get("accessToken").isEmpty());
        assertFalse(request.params.get("businessToken").isEmpty());
        // The userId handed to the game must match the account id now held by the singleton.
        assertEquals(result.data.get("userId"), UserInformation.getInstance().getAccountId());
    }

    @Test
    public void noNetworkAnswers10001() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the guest login must answer without reaching the server and must
        // leave the user unauthenticated.
        shadowOf(cm).setActiveNetworkInfo(null);
        List<Result> results = new ArrayList<Result>();
        api.sqSDKGuestLogin(game, into(results));
        Result result = awaitResult(results);
        assertEquals(10001, result.status);
        assertEquals(string(game, "a1_network_error_notice"), result.data.get("msg"));
        // settle() lets pending work finish, so the empty /direct_login list also shows that no
        // request was sent late.
        settle();
        assertTrue(GameServerStub.getRequests("/direct_login").isEmpty());
        assertFalse(UserInformation.getInstance().isAuthenticated());
    }
}
