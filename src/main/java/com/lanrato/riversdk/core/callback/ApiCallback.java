package com.lanrato.riversdk.core.callback;

/**
 * 网络请求结果回调。HttpRequestManager 在主线程上调用它。
 *
 * @param <T> 结果类型（JSONObject，下载时为 File）
 */
public interface ApiCallback<T> {

    /**
     * Called on the main thread, so it may touch views but must not block.
     */
    void callbackSuccess(T data);

    void callbackError(String errorMsg);
}
