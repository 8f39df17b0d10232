package com.lanrato.riversdk.net.okhttp.plus.model;

/**
 * Bytes moved so far of an upload or download. The total is 0 when the length is unknown.
 */
public class Progress {

    private final long currentBytes;
    /**
     * 0 when unknown, so divide only when it is above 0; 4096 of 8192 bytes is 50%.
     */
    private final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
