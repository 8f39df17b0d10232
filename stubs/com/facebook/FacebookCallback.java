// Stand-in for the Facebook Android SDK (not available here): the result callback its sign-in,
// share, invite and graph calls answer with.
package com.facebook;

public interface FacebookCallback<R> {
    void onSuccess(R result);

    void onCancel();

    /**
     * This stub passes a message; the SDK passes a FacebookException.
     */
    void onError(String message);
}
