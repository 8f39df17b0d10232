package com.lanrato.riversdk.gm99.push;

import static com.lanrato.riversdk.gm99.push.PushTestSupport.api;
import static com.lanrato.riversdk.gm99.push.PushTestSupport.awaitRequest;
import static com.lanrato.riversdk.gm99.push.PushTestSupport.guestLogin;
import static com.lanrato.riversdk.gm99.push.PushTestSupport.launch;
import static com.lanrato.riversdk.gm99.push.PushTestSupport.pushIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.share.ShareDialog;
import com.gm99.newseal.MainActivity;
import com.gm99.newseal.R;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServerStub;

/**
 * A tap on a push notification opens the game, which reports the open and, once a role is
 * reported, does what the push carries.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTapTest {

    @Before
    public void setUp() throws Exception {
        PushTestSupport.useServer();
    }

    @Test
    public void pushTapReportsOpenAndOpensJumpUrlAfterRoleReport() throws Exception {
        String page = GameServerStub.getBaseUrl() + "/page/event";
        MainActivity activity = launch(pushIntent("77", null, page, null));

        GameServerStub.Request open = awaitRequest("/game_message/open_times");
        assertEquals("77", open.params.get("SEND_ID"));
        assertEquals(1, open.result);

        guestLogin(activity);
        api().sqSDKReportServerCode(activity, "s1", "r9", "Hero");

        Intent started = nextStarted(activity, WebViewActivity.class.getName());
        assertNotNull("web screen not opened", started);
        assertTrue(started.toUri(0), started.toUri(0).contains("event"));
    }

    @Test
    public void fbSharePushSharesTheLinkAndAsksTheReward() throws Exception {
        String link = GameServerStub.getBaseUrl() + "/page/share";
        MainActivity activity = launch(pushIntent("78", "fb_share", null, link));
        guestLogin(activity);
        api().sqSDKReportServerCode(activity, "s1", "r9", "Hero");

        GameServerStub.Request reward = PushTestSupport.awaitAction("fb_share");
        assertTrue(ShareDialog.getShares().contains("link:" + link));
        JSONObject params = new JSONObject(reward.params.get("params"));
        assertEquals("r9", params.getString("role_id"));
        assertEquals("s1", params.getString("sid"));
        assertEquals(1, reward.result);
    }

    @Test
    public void fbSocialPushOpensTheSocialCenterForTheRole() throws Exception {
        MainActivity activity = launch(pushIntent("79", "fb_social", null, null));
        guestLogin(activity);
        api().sqSDKReportServerCode(activity, "s1", "r9", "Hero");

        Intent started = nextStarted(activity, FacebookSocialActivity.class.getName());
        Bundle params = started.getBundleExtra("PARAMS_BUNDLE");
        assertEquals("r9", params.getString("roleId"));
        assertEquals("s1", params.getString("serverId"));
        assertNotNull(started.getBundleExtra("REQUEST_BUNDLE").getString("FBSOCIAL_APP_HOST"));
    }

    @Test
    public void pushWithoutLoginOrRoleOnlyToasts() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Intent push = pushIntent("80", "fb_social", null, null);

        controller.newIntent(push);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.a1_toast_login_info), ShadowToast.getTextOfLatestToast());

        guestLogin(activity);
        controller.newIntent(push);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.a1_toast_choose_role_info), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(activity, FacebookSocialActivity.class.getName()));
    }

    /** The next activity started from the given one with that class, or null. */
    private static Intent nextStarted(MainActivity activity, String className) {
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null
                && !className.equals(started.getComponent().getClassName())) {
        }
        return started;
    }
}
