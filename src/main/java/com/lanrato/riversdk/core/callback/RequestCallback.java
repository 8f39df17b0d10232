package com.lanrato.riversdk.core.callback;

/**
 * 与 ApiCallback 契约相同的回调接口，可以直接传给 HttpRequestManager。
 */
public interface RequestCallback<T> extends ApiCallback<T> {
}
