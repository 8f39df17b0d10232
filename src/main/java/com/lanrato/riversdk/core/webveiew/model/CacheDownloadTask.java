/*
 * Immutable pair of the context a download runs with and the cache entry to fetch, handed to
 * CacheDownloader.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;

/**
 * A queued download of one cache entry.
 */
public class CacheDownloadTask {

    private final Context context;

    private final CacheEntry cacheEntry;

    public CacheDownloadTask(Context context, CacheEntry cacheEntry) {
        this.context = context;
        this.cacheEntry = cacheEntry;
    }

    public Context getContext() {
        return context;
    }

    public CacheEntry getCacheEntry() {
        return cacheEntry;
    }
}
