/*
 * A lazily created singleton that gathers the logo URL and every non-empty item icon URL from a
 * FunctionInfo and starts one download per URL. The downloads run in parallel; a shared counter
 * calls the listener once the last one has answered. successFlag is reset at the start of each
 * download and cleared by any failure, so it is meaningful to read once the listener has been
 * called.
 */
package com.lanrato.riversdk.core.floatview.resource;

import android.content.Context;
import android.net.Uri;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ApiCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.request.HttpRequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the float images (the logo and each item icon) into the cache folder "floatview".
 */
public class FloatResourceManager {

    public interface DownloadListener {
        void onFinished();
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile FloatResourceManager instance;

    /**
     * True when every image of the last download arrived.
     */
    private volatile boolean successFlag;

    private FloatResourceManager() {
    }

    public static FloatResourceManager getInstance() {
        if (instance == null) {
            synchronized (FloatResourceManager.class) {
                if (instance == null) {
                    instance = new FloatResourceManager();
                }
            }
        }
        return instance;
    }

    public boolean getSuccessFlag() {
        return successFlag;
    }

    /**
     * The listener is called once, after the last image has arrived or failed.
     */
    public void download(Context context, FunctionInfo functionInfo, final DownloadListener listener) {
        final List<String> urls = new ArrayList<String>();
        if (StringUtils.isNotEmpty(functionInfo.getSdk_icon())) {
            urls.add(functionInfo.getSdk_icon());
        }
        if (functionInfo.getFunction_lists() != null) {
            for (MenuFunctionInfo item : functionInfo.getFunction_lists()) {
                if (StringUtils.isNotEmpty(item.getFUNCTION_ICON())) {
                    urls.add(item.getFUNCTION_ICON());
                }
            }
        }
        // Reset before any download starts; a second download started before the first has
        // finished resets it for both.
        successFlag = true;
        if (urls.isEmpty()) {
            // With no URLs the listener runs at once on the caller's thread and the flag stays
            // true.
            listener.onFinished();
            return;
        }
        // A one-element array lets the anonymous callbacks share and decrement one count; they
        // lock on it because callbacks can arrive on different threads. For example a logo and two
        // icons give 3, and the third answer, success or error, brings it to 0 and calls
        // onFinished.
        final int[] pending = {urls.size()};
        String dir = context.getCacheDir().getAbsolutePath() + File.separator + "floatview";
        // The result of mkdirs is ignored; an existing folder is fine.
        new File(dir).mkdirs();
        for (String url : urls) {
            // Two URLs ending in the same path segment get the same file name in the folder.
            HttpRequestManager.getInstance().downloadFile(context, url, Uri.parse(url).getLastPathSegment(), dir, false, new ApiCallback<File>() {
                @Override
                public void callbackSuccess(File data) {
                    finishOne();
                }

                @Override
                public void callbackError(String msg) {
                    successFlag = false;
                    finishOne();
                }

                private void finishOne() {
                    synchronized (pending) {
                        if (--pending[0] == 0) {
                            listener.onFinished();
                        }
                    }
                }
            });
        }
    }
}
