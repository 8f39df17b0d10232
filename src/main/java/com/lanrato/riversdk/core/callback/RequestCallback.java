package com.lanrato.riversdk.core.callback;

/**
 * 旧名字下的 ApiCallback，契约相同，可以直接传给 HttpRequestManager。
 */
public interface RequestCallback<T> extends ApiCallback<T> {
}
