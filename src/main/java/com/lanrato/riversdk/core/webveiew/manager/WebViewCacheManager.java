/*
 * Filters a list of cache entries down to the ones that need downloading and hands each to a
 * CacheDownloader through a shared queue. preloadResources asks WebViewCacheInterceptorInst
 * whether a URL should be preloaded and works out the local file name. It skips HTML files that
 * already exist and resources whose MD5 matches the entry's hash, then fills in the entry's
 * directory and name before queueing it. drainQueue then polls every queued task and passes it to
 * the downloader within the same call. One process-wide instance holds the queue and the
 * downloader.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.model.CacheDownloadTask;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.UrlCache;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 预加载缓存
 */

public class WebViewCacheManager {
    private static final String TAG = "c";
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile WebViewCacheManager instance;

    /**
     * 下载任务
     */
    private BlockingDeque<CacheDownloadTask> pendingTasks = new LinkedBlockingDeque<>();

    /**
     * All queued tasks, from either preload method, go through this one downloader.
     */
    private CacheDownloader downloader = new CacheDownloader();

    private WebViewCacheManager() {
    }

    public static WebViewCacheManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (WebViewCacheManager.class) {
                if (instance == null) {
                    instance = new WebViewCacheManager();
                }
            }
        }

        return instance;
    }

    public void preloadResources(Context context, List<CacheEntry> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        for (CacheEntry cacheEntry : list) {
            String url = cacheEntry.getUrl();
            if (!WebViewCacheInterceptorInst.getInstance().shouldPreload(url)) {
                continue;
            }
            String cacheDir = UrlCache.getInstance().getCacheDir();
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            if (cacheEntry.isHtml()) {
                // HTML pages are named by the MD5 of the full URL plus ".html", so pages whose
                // URLs share a last segment get different files.
                fileName = EncryptUtil.getMd5(url) + ".html";
            }
            File file = new File(cacheDir + File.separator + fileName);
            // An HTML file counts as cached just by existing; its hash is never compared.
            if(cacheEntry.isHtml() && file.exists()) {
                LogHelper.i(TAG,"html file exists， url=" + cacheEntry.getUrl());
                continue;
            }
            String md5 = EncryptUtil.getMd5(file);
            // A resource is queued again unless the entry carries a hash equal to the MD5 of the
            // file on disk; a null hash always queues it.
            if (cacheEntry.getHash() != null && cacheEntry.getHash().equals(md5)) {
                LogHelper.i(TAG,"resource file exists， url=" + cacheEntry.getUrl());
                continue;
            }
            // The path and name are set here so the task targets the same file these checks and
            // UrlCache.loadResource look at.
            cacheEntry.setFilePath(cacheDir);
            cacheEntry.setFileName(fileName);
            CacheDownloadTask task = new CacheDownloadTask(context, cacheEntry);
            pendingTasks.add(task);
        }
        // Runs once after the whole list is queued, even if nothing was added.
        drainQueue();
    }

    private void drainQueue() {
        while (pendingTasks.size() > 0) {
            CacheDownloadTask task = pendingTasks.poll();
            downloader.download(task);
        }
    }

    /**
     * The entry is queued as given: no preload filter, no existence or hash check, and no path or
     * name is filled in.
     */
    public void preloadResource(Context context, CacheEntry cacheEntry) {
        if (cacheEntry == null) {
            return;
        }
        CacheDownloadTask task = new CacheDownloadTask(context, cacheEntry);
        pendingTasks.add(task);
        drainQueue();
    }
}
