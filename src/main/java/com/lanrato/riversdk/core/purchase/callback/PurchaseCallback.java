/*
 * Result sink for asynchronous billing steps, with four outcomes: typed success data, failure,
 * cancel, or an error carrying extra properties.
 */
package com.lanrato.riversdk.core.purchase.callback;

import java.util.Map;

/**
 * 计费模块统一的异步结果回调
 * onFailure：业务或商店失败；onError：带附加属性（并入事件上报）的失败；onCancel：用户取消
 */
public interface PurchaseCallback<T> {

    void onSuccess(T data);

    void onFailure(int statusCode, String errorMsg);

    void onCancel();

    void onError(int errorCode, String errorMsg, Map<String, Object> extra);
}
