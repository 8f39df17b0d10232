/*
 * Process-wide holder of the active interceptor and its on/off flag. init installs an interceptor
 * and turns interception on. closeIntercept turns it off but keeps the interceptor, and the web
 * view client calls interceptRequest on every GET. getStaticResourceList uses the same interceptor
 * to fetch the resource list, parses it with Gson, and gives the entries to WebViewCacheManager
 * for preloading before answering the caller.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.google.gson.Gson;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.utils.WebViewResourceLoader;

import org.json.JSONObject;

/**
 * 拦截器单例：持有当前的拦截器和拦截开关，获取静态资源列表并预加载。
 */
public class WebViewCacheInterceptorInst {
    private static final String TAG = "WebViewCacheInterceptorInst";

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile WebViewCacheInterceptorInst instance;

    private WebViewCacheInterceptor interceptor;

    /**
     * volatile so a change made on one thread is seen by the threads WebView uses for
     * shouldInterceptRequest.
     */
    private volatile boolean intercept;

    private WebViewCacheInterceptorInst() {
    }

    public static WebViewCacheInterceptorInst getInstance() {
        if (instance == null) {
            synchronized (WebViewCacheInterceptorInst.class) {
                if (instance == null) {
                    instance = new WebViewCacheInterceptorInst();
                }
            }
        }
        return instance;
    }

    /**
     * A null interceptor leaves interception off.
     */
    public void init(WebViewCacheInterceptor interceptor) {
        this.interceptor = interceptor;
        // After closeIntercept, only a new init with a non-null interceptor turns interception
        // back on.
        this.intercept = interceptor != null;
    }

    /**
     * Fetches the list, queues the download of each file it names, then answers with the list.
     */
    public void getStaticResourceList(final ResultCallback<CacheEntryData> callback) {
        // Read once, so the whole call uses one interceptor even if init replaces it meanwhile.
        final WebViewCacheInterceptor current = interceptor;
        if (current == null || StringUtils.isEmpty(current.getResourceListUrl())) {
            callback.onError(0, "no web cache interceptor");
            return;
        }
        final Context context = current.getContext();
        WebViewResourceLoader.fetchStaticResourceList(context, current.getResourceListUrl(), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                CacheEntryData entryData = null;
                try {
                    // A null body and a parse exception both leave entryData null and end in
                    // onError.
                    entryData = data == null ? null : new Gson().fromJson(data.toString(), CacheEntryData.class);
                } catch (Exception e) {
                    LogHelper.e(TAG, "resource list parse error:" + e);
                }
                // A missing list field counts as empty, but an empty list passes and preloads
                // nothing.
                if (entryData == null || entryData.getList() == null) {
                    callback.onError(0, "resource list is empty");
                    return;
                }
                // Preloading starts before the caller hears of success; 1 is a fixed success code.
                WebViewCacheManager.getInstance().preloadResources(context, entryData.getList());
                callback.onSuccess(1, entryData);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Fetch failures and errors pass through with their own code and message.
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    public void closeIntercept() {
        intercept = false;
    }

    /**
     * 是否预加载该地址：拦截开启且是可缓存的类型
     */
    public boolean shouldPreload(String url) {
        // Example: with the default extension set and interception on, an address ending in .png
        // passes and one ending in .php does not.
        return intercept && interceptor != null && interceptor.canCache(url);
    }

    public WebResourceResponse interceptRequest(String url) {
        // When interception is off or no interceptor is installed, null is returned, so the client
        // loads from the network.
        if (!intercept || interceptor == null) {
            return null;
        }
        return interceptor.interceptRequest(url);
    }
}
