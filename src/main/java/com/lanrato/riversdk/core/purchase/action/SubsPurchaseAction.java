/*
 * Starts a store subscription purchase for the OrderInfo handed on by the previous step, using the
 * chain's Activity and handler. A successful purchase is wrapped in a one-element list and passed
 * on through chain.proceed. Failures and errors are reported to EventReporter, logged, and
 * forwarded to the chain callback through the matching method, and a cancel is forwarded
 * unchanged; no retry is made.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubsPurchaseAction extends Action<OrderInfo> {
    public final static String ACTION_NAME = "SubsPurchaseAction";

    public SubsPurchaseAction(String name) {
        super(name);
    }

    @Override
    public void execute(ActionCallback callback, final OrderInfo orderInfo) {
        // The callback must be an ActionChain, or this cast throws.
        final ActionChain chain = (ActionChain) callback;
        // 异常
        if (orderInfo == null) {
            LogHelper.e(ACTION_NAME, "launchSubscriptionPurchaseFlow error! orderId is null!");
            chain.callback.onFailure(10012, "launchSubscriptionPurchaseFlow error! orderId is null!");
            return;
        }

        // The chain's context must be an Activity for the store flow; another Context makes this
        // cast throw.
        Activity activity = (Activity) chain.contextRef.get();
        chain.handler.launchSubscriptionFlow(activity, orderInfo, new PurchaseCallback<StorePurchaseData>() {

            @Override
            public void onSuccess(StorePurchaseData storePurchaseData) {
                // The single purchase result goes on as a one-element list, not as a bare object.
                List<StorePurchaseData> purchaseData = new ArrayList<StorePurchaseData>();
                purchaseData.add(storePurchaseData);
                chain.proceed(purchaseData);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Map<String, Object> info = new HashMap<>();
                info.put("errorCode", statusCode);
                info.put("msg", errorMsg);
                EventReporter.getInstance().report(info);

                LogHelper.w(ACTION_NAME, "subsPurchase onFailure[" + chain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                chain.callback.onFailure(statusCode, errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg, Map<String, Object> mapExtra) {
                Map<String, Object> info = new HashMap<>();
                info.put("errorCode", statusCode);
                info.put("msg", errorMsg);
                info.putAll(mapExtra);
                EventReporter.getInstance().report(info);

                LogHelper.w(ACTION_NAME, "subsPurchase onError[" + chain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                // Errors keep their extra map and go to onError, while failures go to onFailure,
                // so the chain callback can tell them apart.
                chain.callback.onError(statusCode, errorMsg, mapExtra);
            }

            @Override
            public void onCancel() {
                chain.callback.onCancel();
            }
        });
    }
}
