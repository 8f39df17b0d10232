package com.lanrato.riversdk.core.share.listener;

/**
 * Outcome of a share: status 1 on success, otherwise the failure code, with a message.
 */
public interface ShareResultListener {
    /**
     * Status 1 means success; any other value is the failure code.
     */
    void onFinished(int status, String msg);
}
