/*
 * Launches the game with the intent a push tap would bring, built by pushTap from a send id, an
 * action type, a jump URL and a share link, and then checks what the SDK does. The open is
 * reported to /game_message/open_times at once. The push's action waits for a guest login and a
 * role report, after which it opens a web page, shares a Facebook link and asks for its reward, or
 * opens the Facebook social screen for the role. Without a login or a role, the push only shows a
 * toast.
 */
package com.lanrato.riversdk.gm99.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.share.ShareDialog;
import com.gm99.newseal.GameTest;
import com.gm99.newseal.R;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import gameserver.GameServerStub;

/**
 * A tap on a push notification opens the game, which reports the open and, once a role is
 * reported, does what the push carries.
 */
public class PushTapTest extends GameTest {

    @Test
    public void pushTapReportsOpenAndOpensJumpUrlAfterRoleReport() throws Exception {
        String page = GameServerStub.getBaseUrl() + "/page/event";
        launch(pushTap("77", null, page, null));

        // The open report carries the push's send id and is made before any login.
        GameServerStub.Request open = awaitRequest("/game_message/open_times");
        assertEquals("77", open.params.get("SEND_ID"));
        assertEquals(1, open.result);

        guestLogin();
        reportRole();

        // The web page opens only after the role report, and its intent must name the jump URL.
        Intent started = nextStarted(WebViewActivity.class);
        assertNotNull("web screen not opened", started);
        assertTrue(started.toUri(0), started.toUri(0).contains("event"));
    }

    @Test
    public void fbSharePushSharesTheLinkAndAsksTheReward() throws Exception {
        String link = GameServerStub.getBaseUrl() + "/page/share";
        launch(pushTap("78", "fb_share", null, link));
        guestLogin();
        reportRole();

        // The fb_share action posts the link through ShareDialog and sends a reward request whose
        // params JSON names the role and the server.
        GameServerStub.Request reward = awaitAction("fb_share");
        assertTrue(ShareDialog.getShares().contains("link:" + link));
        JSONObject params = new JSONObject(reward.params.get("params"));
        assertEquals(ROLE_ID, params.getString("role_id"));
        assertEquals(SERVER, params.getString("sid"));
        assertEquals(1, reward.result);
    }

    @Test
    public void fbSocialPushOpensTheSocialCenterForTheRole() throws Exception {
        launch(pushTap("79", "fb_social", null, null));
        guestLogin();
        reportRole();

        Intent started = nextStarted(FacebookSocialActivity.class);
        // The social screen gets the role and server in PARAMS_BUNDLE and a social app host in
        // REQUEST_BUNDLE.
        Bundle params = started.getBundleExtra("PARAMS_BUNDLE");
        assertEquals(ROLE_ID, params.getString("roleId"));
        assertEquals(SERVER, params.getString("serverId"));
        assertNotNull(started.getBundleExtra("REQUEST_BUNDLE").getString("FBSOCIAL_APP_HOST"));
    }

    @Test
    public void pushWithoutLoginOrRoleOnlyToasts() throws Exception {
        launch();
        Intent push = pushTap("80", "fb_social", null, null);

        // newIntent hands the push to the running game as a second tap would; before any login it
        // only shows the login toast.
        controller.newIntent(push);
        idle();
        assertEquals(game.getString(R.string.a1_toast_login_info), ShadowToast.getTextOfLatestToast());

        guestLogin();
        // After login but before any role report, the same push asks the player to choose a role
        // and opens nothing.
        controller.newIntent(push);
        idle();
        assertEquals(game.getString(R.string.a1_toast_choose_role_info), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(FacebookSocialActivity.class));

        // a restarted game keeps the chosen role, but this process has no role details until the role report
        reportRole();
        // Resetting the FloatViewManager instance, the toasts and the recorded starts leaves a
        // jump-URL push with the choose-role toast and no web page, even though reportRole ran
        // just before.
        ReflectionHelpers.setStaticField(FloatViewManager.class, "instance", null);
        ShadowToast.reset();
        dropStarted();
        controller.newIntent(pushTap("81", null, GameServerStub.getBaseUrl() + "/page/event", null));
        idle();
        assertEquals(game.getString(R.string.a1_toast_choose_role_info), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(WebViewActivity.class));
    }
}
