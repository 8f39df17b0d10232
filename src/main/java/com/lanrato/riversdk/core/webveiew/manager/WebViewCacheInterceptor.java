/*
 * Base interceptor. Construction copies the builder's settings, creates the cache folder and
 * points the UrlCache singleton at it, so each new instance moves the shared cache.
 * interceptRequest checks the address's extension against the extension config. It then opens the
 * UrlCache entry's file, or else the asset named by the address's last path segment, and wraps the
 * open stream in a WebResourceResponse whose MIME type comes from the extension.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.webveiew.config.WebCacheExtensionConfig;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.UrlCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Serves static web resources from the cache folder, or from the asset folder when they are not
 * cached yet. Each platform subclasses it with the address of its static resource list; the
 * subclass needs a public constructor taking a Builder.
 */
public abstract class WebViewCacheInterceptor {
    private static final String TAG = "WebViewCacheInterceptor";

    protected final Context context;

    protected final String assetDir;

    protected final String cachePath;

    protected final WebCacheExtensionConfig extensionConfig;

    public WebViewCacheInterceptor(Builder builder) {
        this.context = builder.context;
        this.assetDir = builder.assetDir;
        this.cachePath = builder.cachePath;
        // With no config on the builder, the default extension set applies.
        this.extensionConfig = builder.extensionConfig == null ? new WebCacheExtensionConfig() : builder.extensionConfig;
        // With no cache path, no folder is made and UrlCache keeps the directory it had.
        if (StringUtils.isNotEmpty(cachePath)) {
            // mkdirs also creates missing parent folders, and returns false harmlessly when the
            // folder already exists.
            new File(cachePath).mkdirs();
            UrlCache.getInstance().setCacheDir(cachePath);
        }
    }

    /**
     * 静态资源列表地址
     */
    public abstract String getResourceListUrl();

    public Context getContext() {
        return context;
    }

    public boolean canCache(String url) {
        return extensionConfig.canCache(url);
    }

    /**
     * Null when the address is not a cacheable type or no copy is found, so the web view loads it
     * from the network.
     */
    public WebResourceResponse interceptRequest(String url) {
        // Checked first, so addresses of other types never touch disk or assets.
        if (!canCache(url)) {
            return null;
        }
        InputStream in = null;
        try {
            CacheEntry entry = UrlCache.getInstance().getEntry(url);
            if (entry != null) {
                in = new FileInputStream(new File(entry.getFilePath(), entry.getFileName()));
            } else if (StringUtils.isNotEmpty(assetDir)) {
                // Only the last segment is used, so a/b/app.js and c/app.js both look for
                // assetDir/app.js.
                String path = android.net.Uri.parse(url).getLastPathSegment();
                in = context.getAssets().open(assetDir + File.separator + path);
            }
        } catch (Exception e) {
            // A missing file or asset throws, which here only means there is no local copy; in
            // stays null.
            LogHelper.i(TAG, "no cached copy of url=" + url);
        }
        if (in == null) {
            return null;
        }
        // Example: style.css gives text/css; an unknown extension gives a null MIME type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(WebCacheExtensionConfig.getExtension(url));
        // The stream is not closed here; it is handed to WebView with the response.
        return new WebResourceResponse(mimeType, "UTF-8", in);
    }

    /**
     * Fields left unset stay null, which means no asset fallback, no cache folder and the default
     * extensions.
     */
    public static class Builder {
        private final Context context;
        private String assetDir;
        private String cachePath;
        private WebCacheExtensionConfig extensionConfig;

        public Builder(Context context) {
            // Only the application context is kept, so the interceptor holds no activity.
            this.context = context.getApplicationContext();
        }

        public Builder setAssetDir(String assetDir) {
            this.assetDir = assetDir;
            return this;
        }

        public Builder setCachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheExtensionConfig(WebCacheExtensionConfig config) {
            this.extensionConfig = config;
            return this;
        }
    }
}
