package com.lanrato.riversdk.net.okhttp.plus.progress;

import com.lanrato.riversdk.net.okhttp.plus.callback.RequestCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.Parser;

/**
 * A request callback that is also told, on the main thread, how much of the body has been sent.
 */
public abstract class UploadCallback<T> extends RequestCallback<T> {

    public UploadCallback(Parser<T> parser) {
        super(parser);
    }

    /**
     * Called only for requests built with upload() and sent with enqueue; post() and execute()
     * never call it.
     */
    public abstract void onUIProgress(Progress progress);
}
