package com.lanrato.riversdk.gm99.webview;

import static com.lanrato.riversdk.gm99.webview.WebTestSupport.nextStarted;
import static com.lanrato.riversdk.gm99.webview.WebTestSupport.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.gm99.constant.Gm99ApiConstants;
import com.lanrato.riversdk.gm99.login.prefs.LoginDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServerStub;

/**
 * The SDK's web pages as the game opens them: user center, FAQ, online chat and the web float view.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private Activity game;
    private RiverSDKApi api;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api = WebTestSupport.start(game);
        while (nextStarted() != null) {
            // drop what the start opened
        }
    }

    @Test
    public void userCenterOpensTheWebScreenOnTheAccountCenterAndTellsTheGame() throws Exception {
        WebTestSupport.login(game, "centerhero");
        final List<String> events = new ArrayList<String>();
        api.sqSDKPresentUserCenterView(game, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                events.add("show");
            }

            @Override
            public void onViewDismiss() {
                events.add("dismiss");
            }
        });

        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("URL");
        assertTrue(url, url.startsWith("https://passport.gameportal.example/" + Gm99ApiConstants.PASSPORT_FORWARD_PATH + "?"));
        assertEquals("centerhero", param(url, "loginName"));
        assertEquals(EncryptUtil.encrypt("centerhero" + param(url, "timeStamp") + SDKConfig.PASSPORTKEY), param(url, "token"));
        String forward = param(url, "forward");
        assertTrue(forward, forward.startsWith("https://passport.gameportal.example/center/mobile?"));
        assertEquals("centerhero", param(forward, "userName"));
        assertEquals(SDKConfig.PRODUCTID, param(forward, "gameId"));
        assertEquals("sdkCtrl", intent.getStringExtra("INJECT_OBJECT_NAME"));

        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        assertEquals("[show]", events.toString());
        screen.pause().stop().destroy();
        assertEquals("[show, dismiss]", events.toString());
    }

    @Test
    public void userCenterFaqAndChatAskForLoginFirst() throws Exception {
        api.sqSDKPresentUserCenterView(game, null);
        WebTestSupport.settle();
        assertEquals(game.getString(com.gm99.newseal.R.string.a1_toast_login_info), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        api.sqSDKPresentFAQView(game, null);
        WebTestSupport.settle();
        assertEquals(game.getString(com.gm99.newseal.R.string.a1_toast_login_info), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        api.sqSDKPresentOnlineChatView(game);
        WebTestSupport.settle();
        assertEquals(game.getString(com.gm99.newseal.R.string.a1_toast_login_info), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void faqAndOnlineChatOpenTheWebScreenOnTheirPages() throws Exception {
        WebTestSupport.login(game, "helphero");

        api.sqSDKPresentFAQView(game, null);
        Intent faq = nextStarted();
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        String url = faq.getStringExtra("URL");
        assertTrue(url, url.startsWith("https://msupport.gameportal.example/SupportOrder/create?"));
        assertEquals("helphero", param(url, "loginAccount"));

        api.sqSDKPresentOnlineChatView(game);
        Intent chat = nextStarted();
        assertEquals(WebViewActivity.class.getName(), chat.getComponent().getClassName());
        url = chat.getStringExtra("URL");
        assertTrue(url, url.startsWith("http://mchatkf.gameportal.example/v2/?"));
        assertEquals("helphero", param(url, "loginAccount"));
        assertEquals(SDKConfig.PRODUCTID, param(url, "gameId"));
    }

    @Test
    public void webFloatViewOpensTheSavedFloatAddressAndCountsTheClick() throws Exception {
        WebTestSupport.login(game, "floathero");
        api.sqSDKOpenWebFloatView(game, "s1", "r1", "Knight");
        WebTestSupport.settle();
        assertNull("no float address saved yet", nextStarted());

        // The float menu fetch after the role report saves the float address.
        api.sqSDKReportServerCode(game, "s1", "r1", "Knight");
        WebTestSupport.await(() -> !LoginDao.getInstance().getFloatViewUrl(game).isEmpty());
        while (nextStarted() != null) {
            // drop what the role report opened
        }
        GameServerStub.reset();

        api.sqSDKOpenWebFloatView(game, "s1", "r1", "Knight");
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        String forward = param(intent.getStringExtra("URL"), "forward");
        assertTrue(forward, forward.startsWith(GameServerStub.getBaseUrl() + "/page/menu?"));
        assertEquals("r1", param(forward, "role_id"));
        WebTestSupport.await(() -> !GameServerStub.getRequests("/ps.gif").isEmpty());
        GameServerStub.Request click = GameServerStub.getRequests("/ps.gif").get(0);
        assertEquals("open_window", click.params.get("e1"));
        assertEquals("floathero", click.params.get("la"));
    }
}
