package com.lanrato.riversdk.core.social.callback;

import java.util.Map;

/**
 * Result of a social-platform call (sign-in, share): exactly one of the four methods is called.
 */
public interface SocialCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String msg);

    void onCancel();

    /**
     * Unlike onFailure, this also carries a map of extra details.
     */
    void onError(int code, String msg, Map<String, Object> extra);
}
