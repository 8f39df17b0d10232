package com.lanrato.riversdk.gm99.webview;

import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.gm99.constant.Gm99ApiConstants;

/**
 * GM99 web cache: its static resource list is on the events API host.
 */
public class GM99WebViewCacheInterceptor extends WebViewCacheInterceptor {

    public GM99WebViewCacheInterceptor(Builder builder) {
        super(builder);
    }

    @Override
    public String getResourceListUrl() {
        // Plain concatenation, so EVENTS_API_HOST has to end with "/" or the path is glued onto
        // its last part.
        return Gm99ApiConstants.EVENTS_API_HOST + "static/resources";
    }
}
