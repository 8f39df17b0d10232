/*
 * Drives the SDK's web entry points from the game side (the user-center button and the FAQ,
 * online-chat and web-float API calls) and checks the Intent each one starts: its target activity,
 * its URL and query parameters, and for the user center the script object name. setUp launches and
 * drops the activities the launch started, so nextStarted sees only what the test itself
 * triggered. Login state comes from register; without it the three account pages show a login
 * toast and start nothing. The float view also needs the role report, which saves the address the
 * later call opens.
 */
package com.lanrato.riversdk.gm99.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gm99.newseal.GameTest;
import com.gm99.newseal.MainActivity;
import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.constant.Gm99ApiConstants;
import com.lanrato.riversdk.gm99.login.prefs.LoginDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServerStub;

/**
 * The SDK's web pages as the game opens them: user center, FAQ, online chat and the web float view.
 */
public class WebPagesTest extends GameTest {

    @Before
    public void setUp() {
        launch();
        dropStarted();
    }

    /** What the game's user-center callback got, as it logs it. */
    private static String viewEvents() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
            if (item.msg.startsWith("userCenter: ")) {
                // substring(12) drops the 12-character "userCenter: " prefix and keeps only the
                // event name.
                events.add(item.msg.substring(12));
            }
        }
        // List.toString gives the "[a, b]" form that the asserts compare against.
        return events.toString();
    }

    @Test
    public void userCenterOpensTheWebScreenOnTheAccountCenterAndTellsTheGame() throws Exception {
        register("centerhero", "pw123");
        game.OnClickUserCenter();

        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("URL");
        // The user center goes through the passport forward path: loginName, timeStamp and token
        // sign the user in, and forward holds the account-center page.
        assertTrue(url, url.startsWith("https://passport.gameportal.example/" + Gm99ApiConstants.PASSPORT_FORWARD_PATH + "?"));
        assertEquals("centerhero", param(url, "loginName"));
        // The token is EncryptUtil.encrypt of the login name, the URL's own timeStamp and
        // PASSPORTKEY, joined in that order.
        assertEquals(EncryptUtil.encrypt("centerhero" + param(url, "timeStamp") + SDKConfig.PASSPORTKEY), param(url, "token"));
        String forward = param(url, "forward");
        assertTrue(forward, forward.startsWith("https://passport.gameportal.example/center/mobile?"));
        assertEquals("centerhero", param(forward, "userName"));
        assertEquals(SDKConfig.PRODUCTID, param(forward, "gameId"));
        // the device's country as the SDK read it at start (Robolectric's device is en-US)
        assertEquals("US", param(forward, "country"));
        // WebScreenTest finds the script bridge under this same name, sdkCtrl.
        assertEquals("sdkCtrl", intent.getStringExtra("INJECT_OBJECT_NAME"));

        // setup brings the screen to resumed, which the game's log shows as onViewShow; tearing it
        // down then adds onViewDismiss.
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        assertEquals("[onViewShow]", viewEvents());
        screen.pause().stop().destroy();
        assertEquals("[onViewShow, onViewDismiss]", viewEvents());
    }

    @Test
    public void userCenterFaqAndChatAskForLoginFirst() throws Exception {
        String login = game.getString(com.gm99.newseal.R.string.a1_toast_login_info);
        game.OnClickUserCenter();
        // settle lets the toast show before it is read, and reset clears it so each call must
        // raise its own.
        settle();
        assertEquals(login, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        api.sqSDKPresentFAQView(game, null);
        settle();
        assertEquals(login, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        api.sqSDKPresentOnlineChatView(game);
        settle();
        assertEquals(login, ShadowToast.getTextOfLatestToast());
        // None of the three calls started an activity.
        assertNull(nextStarted());
    }

    @Test
    public void faqAndOnlineChatOpenTheWebScreenOnTheirPages() throws Exception {
        register("helphero", "pw123");

        api.sqSDKPresentFAQView(game, null);
        Intent faq = nextStarted();
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        String url = faq.getStringExtra("URL");
        // Unlike the user center, the FAQ and chat open their support sites directly, with the
        // account in loginAccount.
        assertTrue(url, url.startsWith("https://msupport.gameportal.example/SupportOrder/create?"));
        assertEquals("helphero", param(url, "loginAccount"));

        api.sqSDKPresentOnlineChatView(game);
        Intent chat = nextStarted();
        assertEquals(WebViewActivity.class.getName(), chat.getComponent().getClassName());
        url = chat.getStringExtra("URL");
        assertTrue(url, url.startsWith("https://mchatkf.gameportal.example/v2/?"));
        assertEquals("helphero", param(url, "loginAccount"));
        assertEquals(SDKConfig.PRODUCTID, param(url, "gameId"));
    }

    @Test
    public void webFloatViewOpensTheSavedFloatAddressAndCountsTheClick() throws Exception {
        register("floathero", "pw123");
        api.sqSDKOpenWebFloatView(game, SERVER, ROLE_ID, ROLE_NAME);
        // Without a saved float address the call opens nothing.
        settle();
        assertNull("no float address saved yet", nextStarted());

        // The float menu fetch after the role report saves the float address.
        reportRole();
        await(() -> !LoginDao.getInstance().getFloatViewUrl(game).isEmpty());
        // Dropping the role report's activities and requests leaves the checks below with only
        // what the second open call causes.
        dropStarted();
        GameServerStub.reset();

        api.sqSDKOpenWebFloatView(game, SERVER, ROLE_ID, ROLE_NAME);
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        String forward = param(intent.getStringExtra("URL"), "forward");
        // The forward target is the saved float address on the stub server, with the role id added
        // as role_id.
        assertTrue(forward, forward.startsWith(GameServerStub.getBaseUrl() + "/page/menu?"));
        assertEquals(ROLE_ID, param(forward, "role_id"));
        // The click is counted by a request to /ps.gif, which may arrive after the screen starts,
        // hence the wait; e1 holds the action and la the account.
        await(() -> !GameServerStub.getRequests("/ps.gif").isEmpty());
        GameServerStub.Request click = GameServerStub.getRequests("/ps.gif").get(0);
        assertEquals("open_window", click.params.get("e1"));
        assertEquals("floathero", click.params.get("la"));
    }
}
