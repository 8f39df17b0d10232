/*
 * Outcomes of a payment resupply: success, a failure message, cancel, or a request to contact
 * support.
 */
package com.lanrato.riversdk.core.resupply.callback;

/**
 * 支付补单的结果回调；成功时的数据是服务器的补单应答（可能为null）
 */
public interface ResupplyCallback<T> {

    void onResupplySuccess(Object data);

    void onResupplyFailure(String errorMsg);

    void onResupplyCancel();

    void onContactService();
}
