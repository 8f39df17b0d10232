/*
 * Launches the game through GameTest, waits until the resource download has written app.js under
 * the cache folder, and then checks three readers of that cache: the files on disk, what
 * SDKWebViewClient hands a web view for a listed and an unlisted URL, and what UrlCache returns
 * for a page already stored. Request counts kept by GameServerStub show how many list fetches and
 * file downloads each start made. The serve helper builds a new client and a bare GET request per
 * call, so every check goes through the interception path a web view uses.
 */
package com.lanrato.riversdk.gm99.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.gm99.newseal.GameTest;
import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.UrlCache;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import gameserver.GameServerStub;

/**
 * The web cache as the game's start sets it up: the static resource list is fetched, its files kept
 * under the cache folder and the web view is served from there; a failed fetch closes the interception.
 */
public class WebCacheTest extends GameTest {

    /**
     * The cached app.js keeps its plain file name, while index.html is stored under a hashed name.
     */
    private File js;
    private String base;

    @Before
    public void setUp() throws Exception {
        launch();
        base = GameServerStub.getBaseUrl();
        js = new File(new File(game.getCacheDir(), "webcache"), "app.js");
        // Each test starts only after the first download has written app.js with content.
        await(() -> js.isFile() && js.length() > 0);
    }

    /**
     * Returns the client's response for url, or null where it leaves the load to the web view;
     * only the URL and the GET method carry data, the headers are null and every flag is false.
     */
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
        // The page's cache name is the MD5 of its full URL plus .html, so the test rebuilds it
        // from base.
        File html = new File(js.getParentFile(), EncryptUtil.getMd5(base + "/page/index.html") + ".html");
        await(html::isFile);
        assertEquals("<html><body><h3>app.js</h3></body></html>", new String(Files.readAllBytes(js.toPath()), StandardCharsets.UTF_8));
        // One list fetch so far, the one made by the start in setUp.
        assertEquals(1, GameServerStub.getRequests("/static/resources").size());

        WebResourceResponse response = serve(base + "/page/app.js");
        assertEquals("<html><body><h3>app.js</h3></body></html>", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertNull("not in the list", serve(base + "/page/other.js"));

        // asked again for a page already on disk, the cache hands the file back
        CacheEntry page = new CacheEntry(base + "/page/index.html", null);
        page.setFilePath(html.getParent());
        page.setFileName(html.getName());
        // A one-slot array lets the callback hand the file out; the assert right after the call
        // expects onSuccess to have run already.
        final File[] loaded = new File[1];
        UrlCache.getInstance().loadResource(game, page, new ResultCallback<File>() {
            @Override
            public void onSuccess(int code, File file) {
                loaded[0] = file;
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        assertEquals(html, loaded[0]);

        // A second start downloads only what changed: both files still match their hashes.
        launch();
        // Waiting for the second list fetch and then settling lets that start finish its hash
        // checks before the downloads are counted.
        await(() -> GameServerStub.getRequests("/static/resources").size() == 2);
        settle();
        assertEquals(1, GameServerStub.getRequests("/page/app.js").size());
    }

    @Test
    public void aFailedListFetchClosesTheInterception() throws Exception {
        String url = base + "/page/app.js";
        // While the list is loaded, app.js counts as a URL to preload.
        assertTrue(WebViewCacheInterceptorInst.getInstance().shouldPreload(url));

        // the next start finds no server
        GameServerStub.stop();
        launch();
        // Once the fetch has failed, the same URL no longer counts as preloadable, and serve then
        // gives null.
        await(() -> !WebViewCacheInterceptorInst.getInstance().shouldPreload(url));
        assertNull(serve(url));
    }
}
