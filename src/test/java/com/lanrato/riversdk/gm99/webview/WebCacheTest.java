package com.lanrato.riversdk.gm99.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.gm99.newseal.GameTest;
import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.core.base.SdkBaseApiImpl;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import gameserver.GameServerStub;

/**
 * The web cache: initWebInterceptor fetches the static resource list, keeps its files under the
 * cache folder and the web view is served from there; a failed fetch closes the interception.
 */
public class WebCacheTest extends GameTest {

    /** The game's interceptor, naming where its static resource list is. */
    public static class GameInterceptor extends WebViewCacheInterceptor {
        public GameInterceptor(Builder builder) {
            super(builder);
        }

        @Override
        public String getResourceListUrl() {
            return "https://eventsapi.gameportal.example/static/resources";
        }
    }

    /** An interceptor whose list address the server does not know. */
    public static class MovedInterceptor extends WebViewCacheInterceptor {
        public MovedInterceptor(Builder builder) {
            super(builder);
        }

        @Override
        public String getResourceListUrl() {
            return "https://eventsapi.gameportal.example/static/moved";
        }
    }

    private SdkBaseApiImpl sdk;

    @Before
    public void setUp() {
        launch();
        sdk = (SdkBaseApiImpl) api;
    }

    private WebResourceResponse serve(final String url) {
        return new SDKWebViewClient(game).shouldInterceptRequest(new WebView(game), new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return null;
            }
        });
    }

    @Test
    public void theResourceListIsCachedAndServedToTheWebView() throws Exception {
        sdk.initWebInterceptor(game, "webcache", GameInterceptor.class);

        final String base = GameServerStub.getBaseUrl();
        final File dir = new File(game.getCacheDir(), "webcache");
        final File html = new File(dir, EncryptUtil.getMd5(base + "/page/index.html") + ".html");
        final File js = new File(dir, "app.js");
        await(() -> html.isFile() && js.isFile() && js.length() > 0);
        assertEquals("<html><body><h3>app.js</h3></body></html>", new String(Files.readAllBytes(js.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, GameServerStub.getRequests("/static/resources").size());

        WebResourceResponse response = serve(base + "/page/app.js");
        assertEquals("<html><body><h3>app.js</h3></body></html>", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertNull("not in the list", serve(base + "/page/other.js"));

        // A second start downloads only what changed: both files still match their hashes.
        sdk.initWebInterceptor(game, "webcache", GameInterceptor.class);
        await(() -> GameServerStub.getRequests("/static/resources").size() == 2);
        settle();
        assertEquals(1, GameServerStub.getRequests("/page/app.js").size());
    }

    @Test
    public void aFailedListFetchClosesTheInterception() throws Exception {
        sdk.initWebInterceptor(game, "webcache", GameInterceptor.class);
        final File js = new File(new File(game.getCacheDir(), "webcache"), "app.js");
        await(() -> js.isFile() && js.length() > 0);
        String url = GameServerStub.getBaseUrl() + "/page/app.js";
        assertTrue(WebViewCacheInterceptorInst.getInstance().showPreload(url));

        sdk.initWebInterceptor(game, "webcache", MovedInterceptor.class);
        await(() -> !WebViewCacheInterceptorInst.getInstance().showPreload(url));
        assertFalse(GameServerStub.getRequests("/static/moved").isEmpty());
        assertNull(serve(url));
    }
}
