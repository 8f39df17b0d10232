/*
 * Drives the SDK's share and social calls the way the game makes them, after GameTest's launch().
 * Every call answers through one shared callback, which writes the status code and a copy of the
 * data map into fields. awaitResult waits until the status leaves its Integer.MIN_VALUE mark, and
 * reset puts that mark back before a second call in the same test. The tests cover Facebook image
 * and link shares with their fb_share reward request, the social center and the URL its WebView
 * loads, friend lookup and invites, deep-link data taken from an intent or kept from the launch,
 * and the log lines of the Naver view.
 */
package com.lanrato.riversdk.core.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.share.ShareDialog;
import com.gm99.newseal.GameTest;
import com.gm99.newseal.MainActivity;
import com.gm99.newseal.R;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gameserver.GameServerStub;

/**
 * Sharing to Facebook (with its reward), the social center, Facebook friends and invites, deep
 * links and the Naver view, as the game calls them.
 */
public class ShareAndSocialTest extends GameTest {
    /**
     * Holds only the data of the latest answer, because the callback clears it before copying.
     */
    private final Map<String, String> result = new HashMap<>();
    /**
     * A one-element array, so the anonymous callback can write the code and the awaitResult lambda
     * can read it. Integer.MIN_VALUE means no answer yet; the tests expect only 0 or 1.
     */
    private final int[] status = {Integer.MIN_VALUE};
    private final SDKCallback callback = new SDKCallback() {
        @Override
        public void onResult(int code, Map<String, String> data) {
            status[0] = code;
            // Clearing first keeps keys from an earlier answer out of the next one.
            result.clear();
            result.putAll(data);
        }
    };

    @Before
    public void setUp() throws Exception {
        launch();
    }

    private void awaitResult() throws Exception {
        // Returns once the callback has written any status, failure included; the asserts that
        // follow tell success from failure.
        await(() -> status[0] != Integer.MIN_VALUE);
    }

    /**
     * Needed before each later call in a test, or awaitResult would return at once on the old
     * status and the old map.
     */
    private void reset() {
        status[0] = Integer.MIN_VALUE;
        result.clear();
    }

    /**
     * Writes a few bytes to shot.png in the game's cache directory and returns its absolute path.
     * Each call overwrites the same file.
     */
    private String image() throws Exception {
        File file = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        return file.getAbsolutePath();
    }

    @Test
    public void facebookShareSharesTheImageAndAsksTheReward() throws Exception {
        guestLogin();
        String path = image();
        api.sqSDKFacebookShare(game, "100001", SERVER, ROLE_ID, ROLE_NAME, path, callback);
        awaitResult();
        // A photo share is expected in ShareDialog.getShares() as "photo:" + path + "|".
        assertTrue(ShareDialog.getShares().contains("photo:" + path + "|"));
        // The reward goes to the server as an fb_share action; its params field is a JSON string
        // that carries role_id.
        GameServerStub.Request reward = awaitAction("fb_share");
        assertEquals("100001", reward.params.get("userId"));
        assertEquals(ROLE_ID, new JSONObject(reward.params.get("params")).getString("role_id"));
        assertEquals(1, status[0]);
        assertEquals("reward sent", result.get("msg"));

        reset();
        // The path with ".missing" added names no file, so the answer is status 0 with a message
        // that mentions the image.
        api.sqSDKFacebookShare(game, "100001", SERVER, ROLE_ID, ROLE_NAME, path + ".missing", callback);
        awaitResult();
        assertEquals(0, status[0]);
        assertTrue(result.get("msg"), result.get("msg").contains("image"));
        // Still exactly one fb_share request, so the failed share asked for no reward.
        assertEquals(1, GameServerStub.getRequests("/river_sdk/execute").stream()
                .filter(r -> "fb_share".equals(r.params.get("action"))).count());
    }

    @Test
    public void shareToSocialAppInBothForms() throws Exception {
        guestLogin();
        String path = image();
        // The seven-argument form takes an image path and role fields; it answers with a postId,
        // and its reward request carries the role id "r7".
        api.sqSDKShareToSocialAPP(game, SocialType.FACEBOOK_TYPE, "100001", path, "s2", "r7", "Mage", callback);
        awaitResult();
        assertEquals(1, status[0]);
        assertTrue(result.containsKey("postId"));
        assertEquals("r7", new JSONObject(awaitAction("fb_share").params.get("params")).getString("role_id"));

        reset();
        String link = GameServerStub.getBaseUrl() + "/page/event";
        // The five-argument form shares a title and a link, passing an empty last string; it is
        // expected in the shares as "link:" + link.
        api.sqSDKShareToSocialAPP(game, SocialType.FACEBOOK_TYPE, "Event", link, "", callback);
        awaitResult();
        assertEquals(1, status[0]);
        assertTrue(ShareDialog.getShares().contains("link:" + link));
    }

    @Test
    public void socialCenterOpensForTheRoleOnlyWhenLoggedIn() throws Exception {
        api.sqSDKPresentFacebookSocialCenter(game, SERVER, ROLE_ID, ROLE_NAME);
        // Runs the posted main-looper work so that the login toast can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(game.getString(R.string.a1_toast_login_info), ShadowToast.getTextOfLatestToast());
        // Before any login the center shows the toast and starts no activity.
        assertNull(shadowOf(game).getNextStartedActivity());

        guestLogin();
        api.sqSDKPresentFacebookSocialCenter(game, SERVER, ROLE_ID, ROLE_NAME);
        // After a guest login the center starts FacebookSocialActivity, with the role and the app
        // id in a bundle under PARAMS_BUNDLE.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(FacebookSocialActivity.class.getName(), started.getComponent().getClassName());
        Bundle params = started.getBundleExtra("PARAMS_BUNDLE");
        assertEquals(ROLE_ID, params.getString("roleId"));
        assertEquals(ROLE_NAME, params.getString("roleName"));
        assertEquals(SDKConfig.FACEBOOK_APP_ID, params.getString("appId"));

        // Builds the activity from that same intent. The first child of its content view is taken
        // to be the WebView, and the URL it last loaded must carry roleId and the
        // social-apps.example host.
        FacebookSocialActivity social = Robolectric.buildActivity(FacebookSocialActivity.class, started).setup().get();
        android.view.ViewGroup content = social.findViewById(android.R.id.content);
        Uri loaded = Uri.parse(shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        assertEquals(ROLE_ID, loaded.getQueryParameter("roleId"));
        assertEquals("social-apps.example", loaded.getHost());
    }

    @Test
    public void facebookFriendsAndInvitesAnswerDataOrError() throws Exception {
        api.sqSDKInviteFBFriends(game, "Join me", "https://x.example/i.png", callback);
        awaitResult();
        // With no friends, the invite fails with status 0.
        assertEquals("no friends to invite", 0, status[0]);

        reset();
        api.sqSDKFBInGameFriendInfo(game, callback);
        awaitResult();
        assertEquals(1, status[0]);
        assertEquals(0, new JSONArray(result.get("friends")).length());

        // Gives the user of the current access token one friend, "555"; the friend list then holds
        // that id, and the invite goes to it with a non-empty requestId.
        GraphRequest.addFriend(AccessToken.getCurrentAccessToken().getUserId(), "555", "Ann");
        reset();
        api.sqSDKFBInGameFriendInfo(game, callback);
        awaitResult();
        assertEquals("555", new JSONArray(result.get("friends")).getJSONObject(0).getString("id"));

        reset();
        api.sqSDKInviteFBFriends(game, "Join me", "https://x.example/i.png", callback);
        awaitResult();
        assertEquals(1, status[0]);
        assertEquals("555", result.get("to"));
        assertTrue(result.get("requestId").length() > 0);
    }

    @Test
    public void deepLinkDataFromTheIntentOrTheError() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gm99seal://open?campaign=spring&gift=7"));
        // The deep-link answer comes back during the call, so the asserts follow without
        // awaitResult. The campaign query parameter is copied into the map, and the whole URL goes
        // under deepLinkUrl.
        api.sqSDKGetDeepLinkData(game, link, callback);
        assertEquals(1, status[0]);
        assertEquals("spring", result.get("campaign"));
        assertEquals("gm99seal://open?campaign=spring&gift=7", result.get("deepLinkUrl"));

        reset();
        // An intent with no data gives status 0 and a msg.
        api.sqSDKGetDeepLinkData(game, new Intent(), callback);
        assertEquals(0, status[0]);
        assertTrue(result.containsKey("msg"));

        // a launch by the link keeps it: requests carry it, and it is the answer without an intent
        MainActivity linked = launch(link);
        // After a launch by the link, an /installInfo request must carry Isdblink "1" and the link
        // under deepLinkURL.
        await(() -> GameServerStub.getRequests("/installInfo").stream()
                .anyMatch(r -> "1".equals(r.params.get("Isdblink")) && link.getDataString().equals(r.params.get("deepLinkURL"))));
        reset();
        // On the activity launched by the link, an empty intent still answers with the kept link.
        api.sqSDKGetDeepLinkData(linked, new Intent(), callback);
        assertEquals(link.getDataString(), result.get("deepLinkUrl"));
    }

    @Test
    public void naverViewOpensTheConfiguredCafe() {
        // The logs under the "Naver" tag are read right after the call. One line must combine the
        // cafe id and client id resources, and another must say the main view opened.
        api.sqSDKPresentNaverSDKMainView(game);
        List<String> shown = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Naver")) {
            shown.add(item.msg);
        }
        assertTrue(shown.toString(), shown.contains("cafe " + game.getString(R.string.riversdk_naver_cafeId)
                + " (client " + game.getString(R.string.riversdk_naver_clientId) + ")"));
        assertTrue(shown.contains("main view opened"));
    }
}
