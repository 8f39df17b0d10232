package com.lanrato.riversdk.core.webveiew.config;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The file extensions of static resources the web cache keeps and serves.
 */
public class WebCacheExtensionConfig {

    /**
     * getExtension lower-cases before matching, so every entry here must be lower case.
     */
    private final Set<String> extensions = new HashSet<String>(Arrays.asList(
            "html", "htm", "js", "css", "json", "png", "jpg", "jpeg", "gif", "webp", "svg", "ico",
            "ttf", "otf", "woff", "woff2", "mp3", "ogg"));

    public WebCacheExtensionConfig() {
    }

    /**
     * The lower-case extension of the address path, "" when it has none.
     */
    public static String getExtension(String url) {
        // Uri path drops the query and fragment, so "a/app.JS?v=3" gives "js". "a/LICENSE" and
        // "a/" both give "".
        String path = url == null ? null : Uri.parse(url).getPath();
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public boolean canCache(String url) {
        return extensions.contains(getExtension(url));
    }
}
