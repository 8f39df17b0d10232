/*
 * Success with typed data, a failure message, or cancel for one resupply task.
 */
package com.lanrato.riversdk.core.resupply.callback;

/**
 * 单个补单任务的结果
 */
public interface ResupplyListener<T> {

    void onResupplySuccess(T data);

    void onResupplyFailure(String errorMsg);

    void onResupplyCancel();
}
