/*
 * Runs one download task by passing its context and entry to UrlCache.loadResource. Success,
 * failure and error are each only logged, at their own log level. Nothing is returned, so callers
 * see the result only through the cache itself.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheDownloadTask;
import com.lanrato.riversdk.core.webveiew.model.UrlCache;

import java.io.File;

/**
 * Hands a queued task to the cache store, which downloads the file unless it is already current.
 */
public class CacheDownloader {
    private static final String TAG = "CacheDownloader";

    public CacheDownloader() {
    }

    public void download(final CacheDownloadTask task) {
        // A task without an entry is dropped, since each log line below reads the entry's url.
        if (task == null || task.getCacheEntry() == null) {
            return;
        }
        UrlCache.getInstance().loadResource(task.getContext(), task.getCacheEntry(), new ResultCallback<File>() {
            @Override
            public void onSuccess(int code, File file) {
                LogHelper.i(TAG, "cached url=" + task.getCacheEntry().getUrl() + " file=" + file);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "cache failed url=" + task.getCacheEntry().getUrl() + " msg=" + msg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "cache error url=" + task.getCacheEntry().getUrl() + " msg=" + msg);
            }
        });
    }
}
