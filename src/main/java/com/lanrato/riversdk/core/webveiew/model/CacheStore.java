/*
 * Declares a URL-keyed store of web resources: loadResource reports its result of type T through a
 * callback, and entries can be looked up, removed or cleared.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;

/**
 * A store of cached web resources.
 */
public interface CacheStore<T> {

    void loadResource(Context context, CacheEntry cacheEntry, ResultCallback<T> callback);

    CacheEntry getEntry(String url);

    boolean removeResource(String url);

    void clearCache();
}
