/*
 * Turns store product details into an SDK order by calling PurchaseManager.requestOrderId with the
 * run's purchase info, and hands the returned OrderInfo to the next action. A null input ends the
 * run with code 10003 before any request is made. Request failures, errors and cancellation are
 * passed to the run's callback, with failure and error reported as analytics events first, so only
 * a successful request continues the chain.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据商品详情获取SDK订单号
 */
public class GetOrderIdAction extends Action<PurchaseProductDetails> {
    public static final String TAG = "GetOrderIdAction";


    public GetOrderIdAction(String actionName) {
        super(actionName);
    }

    @Override
    public void execute(ActionCallback chain, PurchaseProductDetails productDetails) {
        ActionChain actionChain = (ActionChain) chain;

        if (productDetails == null) {
            LogHelper.w(TAG, "getSDKOrderId request store server error！the productDetails is null!");
            actionChain.callback.onFailure(10003, "request store server error！the productDetails is null!");
            return;
        }

        // The chain's context must be an Activity; any other Context type throws
        // ClassCastException here.
        Activity context = (Activity) actionChain.contextRef.get();
        actionChain.purchaseManager.requestOrderId(
                context,
                actionChain.purchaseInfo,
                productDetails,
                new PurchaseCallback<OrderInfo>() {

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        Map<String, Object> props = new HashMap<>();
                        props.put("errorCode", statusCode);
                        props.put("msg", errorMsg);
                        //事件上报
                        EventReporter.getInstance().report(props);
                        LogHelper.w(TAG, "getSDKOrderId onFailure[" + productDetails.toString() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                        actionChain.callback.onFailure(statusCode, errorMsg);
                    }

                    @Override
                    public void onCancel() {
                        actionChain.callback.onCancel();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, Map<String, Object> exPropMap) {
                        Map<String, Object> props = new HashMap<>();
                        props.put("errorCode", errorCode);
                        props.put("msg", errorMsg);
                        // Entries in exPropMap named errorCode or msg replace the values put just
                        // before; a null exPropMap makes putAll throw.
                        props.putAll(exPropMap);
                        //事件上报
                        EventReporter.getInstance().report(props);
                        actionChain.callback.onError(errorCode, errorMsg, exPropMap);
                    }

                    @Override
                    public void onSuccess(OrderInfo orderInfo) {
                        // The OrderInfo becomes the next action's input value, the type
                        // InAppPurchaseAction expects.
                        actionChain.proceed(orderInfo);
                    }
                }
        );
    }
}
