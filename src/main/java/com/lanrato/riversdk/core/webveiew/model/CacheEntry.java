package com.lanrato.riversdk.core.webveiew.model;

import android.net.Uri;

/**
 * One static file of the resource list: its address and the server's MD5 of the file. Path and
 * name say where the file is kept on disk.
 */
public class CacheEntry {

    private String url;

    private String hash;

    /**
     * Gson skips transient fields, so parsing the resource list sets only url and hash. Path and
     * name are set later through the setters.
     */
    private transient String filePath;

    private transient String fileName;

    public CacheEntry(String url, String hash) {
        this.url = url;
        this.hash = hash;
    }

    public String getUrl() {
        return url;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Judged by the address path, so "a/index.html?v=2" is html and "a/app.js" is not.
     */
    public boolean isHtml() {
        // The match is case-sensitive, so "a/INDEX.HTML" does not count as html.
        String path = url == null ? null : Uri.parse(url).getPath();
        return path != null && (path.endsWith(".html") || path.endsWith(".htm"));
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
