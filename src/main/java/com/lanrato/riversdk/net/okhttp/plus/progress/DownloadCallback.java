package com.lanrato.riversdk.net.okhttp.plus.progress;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;

/**
 * Receives a download that is written to fileDir/fileName; every method runs on the main thread.
 * The directory must exist before the download starts.
 */
public abstract class DownloadCallback {

    private final File file;

    public DownloadCallback(String fileDir, String fileName) {
        // Fixed at construction; a download overwrites any file already at this path, and a failed
        // one deletes it.
        this.file = new File(fileDir, fileName);
    }

    public File getFile() {
        return file;
    }

    public abstract void onSuccess(File file);

    public abstract void onFailure(Exception e);

    public abstract void onUIProgress(Progress progress);
}
