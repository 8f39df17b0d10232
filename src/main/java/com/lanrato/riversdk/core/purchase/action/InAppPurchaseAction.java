/*
 * Launches the store's purchase flow for an order and hands the resulting purchase to the next
 * action, wrapped in a one-element list. A null order ends the run with code 10004 first. Store
 * failures, errors and cancellation go straight to the run's callback, so only a completed
 * purchase continues the chain.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调用商店计费流程的Action
 */
public class InAppPurchaseAction extends Action<OrderInfo> {
    public static final String TAG = "InAppPurchaseAction";

    public InAppPurchaseAction(String actionName) {
        super(actionName);
    }

    @Override
    public void execute(ActionCallback chain, final OrderInfo orderInfo) {
        final ActionChain actionChain = (ActionChain) chain;
        if (orderInfo == null) {
            LogHelper.e(TAG, "launchPurchaseFlow error! orderId is null!");
            actionChain.callback.onFailure(10004, "launchPurchaseFlow error! orderId is null!");
            return;
        }

        // The chain's context must be an Activity; any other Context type throws
        // ClassCastException here.
        Activity context = (Activity) actionChain.contextRef.get();
        actionChain.handler.launchPurchaseFlow(context, orderInfo, new PurchaseCallback<StorePurchaseData>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Map<String, Object> props = new HashMap<>();
                props.put("errorCode", statusCode);
                props.put("msg", errorMsg);
                //事件上报
                EventReporter.getInstance().report(props);
                LogHelper.w(TAG, "purchase onFailure[" + actionChain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                actionChain.callback.onFailure(statusCode, errorMsg);
            }


            @Override
            public void onCancel() {
                LogHelper.w(TAG, "purchase onCancel!!");
                actionChain.callback.onCancel();
            }

            @Override
            public void onError(int errCode, String errMsg, Map<String, Object> exPropMap) {
                Map<String, Object> props = new HashMap<>();
                props.put("errorCode", errCode);
                props.put("msg", errMsg);
                // Entries in exPropMap named errorCode or msg replace the values put just before;
                // a null exPropMap makes putAll throw.
                props.putAll(exPropMap);
                //事件上报
                EventReporter.getInstance().report(props);
                LogHelper.w(TAG, "purchase onError[" + actionChain.purchaseInfo.getProductId() + "] statusCode = " + errCode + " errorMsg = " + errMsg);
                actionChain.callback.onError(errCode, errMsg, exPropMap);
            }

            @Override
            public void onSuccess(StorePurchaseData purchase) {
                // A list rather than the single purchase is passed on, matching the List input
                // that the delivery and consume actions take.
                List<StorePurchaseData> purchaseDatas = new ArrayList<>();
                // When the store returns no developer payload, the SDK order id from orderInfo is
                // written into the purchase, so later actions find the order id on it; a payload
                // already present is kept.
                boolean isPayloadEmpty = StringUtils.isEmpty(purchase.getDeveloperPayload());
                if (isPayloadEmpty) {
                    purchase.setDeveloperPayload(orderInfo.getOrderId());
                }
                purchaseDatas.add(purchase);
                actionChain.proceed(purchaseDatas);
            }
        });

    }


}
