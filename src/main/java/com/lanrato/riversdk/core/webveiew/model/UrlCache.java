/*
 * Stores downloaded WebView resources as plain files in one directory and serves them through the
 * CacheStore interface. The directory defaults to the application's cache directory and can be
 * replaced with setCacheDir. getEntry, removeResource and clearCache scan that directory, while
 * loadResource uses the path already stored in the entry. loadResource returns the local file when
 * it is an existing HTML file or its MD5 matches the entry hash. Otherwise it hands the same
 * callback to WebViewResourceLoader.downloadResource.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.utils.WebViewResourceLoader;

import java.io.File;

/**
 * 缓存管理器
 */

public class UrlCache implements CacheStore<File> {
    private static final String TAG = "SDUrlCache";
    private static volatile UrlCache instance;
    /**
     * The directory every scan uses; WebViewCacheManager and WebViewUtil also read it through
     * getCacheDir to build file paths.
     */
    private String cacheDir;

    private UrlCache() {
        // The first getInstance call needs RiverSDKApplicationProxy to already hold an
        // application.
        cacheDir = RiverSDKApplicationProxy.getApplication().getApplicationContext().getCacheDir().getAbsolutePath();
    }

    public static UrlCache getInstance() {
        if (instance == null) {
            synchronized (UrlCache.class) {
                if (instance == null) {
                    instance = new UrlCache();
                }
            }
        }

        return instance;
    }

    public UrlCache setCacheDir(String path) {
        // A null or empty path is ignored and the previous directory kept; returning this allows
        // chained calls.
        if (!TextUtils.isEmpty(path)) {
            this.cacheDir = path;
        }
        return this;
    }

    @Override
    public void loadResource(Context context, final CacheEntry cacheEntry, ResultCallback<File> callback) {
        // A null entry returns without calling the callback, so the caller gets no result at all.
        if (cacheEntry == null) {
            return;
        }
        String cachedPath = cacheEntry.getFilePath() + File.separator +  cacheEntry.getFileName();
        final File cachedFile = new File(cachedPath);
        if (cacheEntry.isHtml() && cachedFile.exists()) {
            LogHelper.i(TAG,"html file exists， url=" + cacheEntry.getUrl());
            // Code 1 signals success here, matching the code WebViewResourceLoader passes on a
            // finished download.
            callback.onSuccess(1, cachedFile);
            return;
        }

        // A null hash always falls through to a download, so a non-HTML file is served from disk
        // only when a known hash matches.
        if (cacheEntry.getHash() != null && cacheEntry.getHash().equals(EncryptUtil.getMd5(cachedFile))) {
            callback.onSuccess(1, cachedFile);
            LogHelper.i(TAG,"resource file exists， url=" + cacheEntry.getUrl());
        } else {
            WebViewResourceLoader.downloadResource(context, cacheEntry, callback);
        }

    }

    @Override
    public CacheEntry getEntry(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String fineName = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(fineName)) {
            return null;
        }
        File fileDir = new File(cacheDir);
        if(fileDir.exists()) {
            for (File file : fileDir.listFiles()) {
                if(file.getAbsolutePath().contains(fineName)) {
                    // The hash comes from the file found, and the name is set to the URL segment
                    // rather than to the matched file's own name.
                    CacheEntry cacheEntry = new CacheEntry(url, EncryptUtil.getMd5(file));
                    cacheEntry.setFilePath(cacheDir);
                    cacheEntry.setFileName(fineName);
                    return cacheEntry;
                }
            }
        }

        // Null when the directory is missing or no file matches.
        return null;
    }

    @Override
    public boolean removeResource(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String fineName = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(fineName)) {
            return false;
        }
        File fileDir = new File(cacheDir);
        if(fileDir.exists()) {
            // Deletes only the first matching file and returns true without checking the result of
            // delete.
            for (File file : fileDir.listFiles()) {
                if(file.getAbsolutePath().contains(fineName)) {
                    file.delete();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void clearCache() {

        // Deletes only the direct children of the directory; File.delete does not remove a
        // non-empty subdirectory.
        File fileDir = new File(cacheDir);
        if (fileDir.exists()) {
            for (File file : fileDir.listFiles()) {
                file.delete();
            }
        }
    }

    public String getCacheDir() {
        return cacheDir;
    }
}
