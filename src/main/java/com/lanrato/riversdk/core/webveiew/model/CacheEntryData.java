package com.lanrato.riversdk.core.webveiew.model;

import java.util.List;

/**
 * The "data" object of the static resource list reply: {"list":[{"url":"...","hash":"..."}]}.
 */
public class CacheEntryData {

    /**
     * This is null when the reply has no "list". WebViewCacheInterceptorInst treats that as an
     * error.
     */
    private List<CacheEntry> list;

    public List<CacheEntry> getList() {
        return list;
    }
}
