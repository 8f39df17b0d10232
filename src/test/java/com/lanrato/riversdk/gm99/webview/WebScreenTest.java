/*
 * Opens the user center as a registered user, builds the WebViewActivity from the Intent it
 * starts, and finds the SDKWebView in the screen's view tree, checking that it loaded the Intent's
 * URL. The tests then call the script bridge registered on that view as sdkCtrl, directly or
 * through reflection as a page would, and click the toolbar buttons. They read the results from
 * the started Intents, the stub Facebook share list, the last evaluated script, the event log and
 * Robolectric's web-view shadow.
 */
package com.lanrato.riversdk.gm99.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.facebook.share.ShareDialog;

import com.gm99.newseal.GameTest;
import com.gm99.newseal.R;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/**
 * The SDK's web screen as the user center opens it: what pages call on window.sdkCtrl, and the toolbar.
 */
public class WebScreenTest extends GameTest {

    private WebViewActivity screen;
    private SDKWebView webView;

    @Before
    public void setUp() throws Exception {
        launch();
        register("pagehero", "pw123");
        // Drops the activities started by launch and register, so nextStarted returns the user
        // center's Intent.
        dropStarted();
        game.OnClickUserCenter();
        Intent intent = nextStarted();
        screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = find((ViewGroup) screen.getWindow().getDecorView());
        // The screen's web view loaded exactly the URL passed in the Intent.
        assertEquals(intent.getStringExtra("URL"), shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Depth-first search for the first SDKWebView in the tree; it gives null when there is none.
     */
    private static SDKWebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SDKWebView) {
                return (SDKWebView) child;
            }
            // A subtree found to hold one is searched a second time to return its result.
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void pagesCallTheSdkCtrlMethods() {
        GM99JSMethod sdkCtrl = (GM99JSMethod) shadowOf(webView).getJavascriptInterface("sdkCtrl");

        sdkCtrl.openFaqInBrowser();
        Intent faq = nextStarted();
        // The FAQ leaves the SDK through an ACTION_VIEW Intent, going through the passport
        // direct-login URL with the FAQ page as forward.
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        String url = faq.getDataString();
        assertTrue(url, url.startsWith("https://passport.gamehost.example/login/dirLogin?"));
        assertEquals("pagehero", param(url, "loginName"));
        assertTrue(param(url, "forward").startsWith("https://msupport.gameportal.example/SupportOrder/create?"));

        sdkCtrl.openChatInBrowser("Payment", "Not received");
        Intent chat = nextStarted();
        assertEquals(WebViewActivity.class.getName(), chat.getComponent().getClassName());
        String forward = param(chat.getStringExtra("URL"), "forward");
        assertTrue(forward, forward.startsWith("https://mchatkf.gameportal.example/v2/?"));
        // Plain chat has no domain parameter; the VIP call below adds domain 4.
        assertEquals(null, param(forward, "domain"));

        sdkCtrl.openVIPChatInBrowser("Payment", "Not received");
        forward = param(nextStarted().getStringExtra("URL"), "forward");
        assertTrue(forward, forward.startsWith("https://mchatkf.gameportal.example/v2/?"));
        assertEquals("4", param(forward, "domain"));

        // The URL opens unchanged in the SDK's own WebViewActivity, not in an outside app.
        sdkCtrl.openBrowserWithURL("https://www.gameportal.example/news");
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.gameportal.example/news", page.getStringExtra("URL"));

        sdkCtrl.closeWebview();
        assertTrue(screen.isFinishing());
    }

    /** Calls a sdkCtrl method as a page can: only those exposed to script. */
    private static void callFromPage(GM99JSMethod sdkCtrl, String method, String arg) throws Exception {
        // getMethod only finds a public method taking one String; any other signature throws
        // NoSuchMethodException and fails the test.
        Method called = GM99JSMethod.class.getMethod(method, String.class);
        assertTrue(method + " not exposed to script", called.isAnnotationPresent(JavascriptInterface.class));
        called.invoke(sdkCtrl, arg);
    }

    @Test
    public void pagesShareToFacebookAndReportTheirLoadTime() throws Exception {
        GM99JSMethod sdkCtrl = (GM99JSMethod) shadowOf(webView).getJavascriptInterface("sdkCtrl");

        callFromPage(sdkCtrl, "fbShare", "{\"link\":\"https://events.gameportal.example/share\",\"callback\":\"onShared\"}");
        // idle runs the posted share work, so the stub share and the callback script exist before
        // the checks.
        idle();
        assertTrue(ShareDialog.getShares().contains("link:https://events.gameportal.example/share"));
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // The page's callback is called by name with a JSON string argument, whose escaped result
        // field reads "1".
        assertTrue(script, script.startsWith("onShared(") && script.contains("\\\"result\\\":\\\"1\\\""));

        callFromPage(sdkCtrl, "trackLoadTime", "{\"url\":\"https://events.gameportal.example/share\",\"load_time\":800}");
        // The load time is expected in the event log as a custom_web_load_time event with a
        // load_time value.
        assertTrue(eventLogged("custom_web_load_time", "load_time"));
    }

    @Test
    public void toolbarGoesBackForwardReloadsAndCloses() {
        ShadowWebView shadow = shadowOf(webView);
        // Two history entries give back and forward somewhere to go; the asserts count only the
        // shadow's invocations.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("https://msupport.gameportal.example/SupportOrder/list");

        screen.findViewById(R.id.iv_goback).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        screen.findViewById(R.id.iv_gofoward).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());
        screen.findViewById(R.id.iv_reload).performClick();
        assertEquals(1, shadow.getReloadInvocations());
        // Back, forward and reload keep the screen open; only close finishes it.
        assertTrue(!screen.isFinishing());
        screen.findViewById(R.id.iv_close).performClick();
        assertTrue(screen.isFinishing());
    }
}
