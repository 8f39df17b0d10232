package com.lanrato.riversdk.core.callback;

/**
 * SDK 内部流程的结果回调。code：1 成功，0 服务器返回失败，10001 网络错误。
 */
public interface ResultCallback<T> {

    void onSuccess(int code, T data);

    /**
     * onFailure means the server returned failure (code 0). onError means a network error (10001).
     */
    void onFailure(int code, String msg);

    void onError(int code, String msg);
}
