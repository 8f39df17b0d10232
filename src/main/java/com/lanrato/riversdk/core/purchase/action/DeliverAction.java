/*
 * Asks the server, through PurchaseManager.deliver, to deliver each purchase passed in, and
 * reports the run's outcome. All deliveries are started back to back without waiting for earlier
 * ones. Only the callbacks for the purchase at the last index act on the run. Its success ends the
 * run with a Bundle holding the delivered product id, its failure or cancellation ends it with
 * that status, and its error passes the collected errored purchases to the next action. Callbacks
 * for earlier purchases report events, log, and on error add to failedPurchases, but never end or
 * advance the run.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliveryResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 向服务器请求发货
 */
public class DeliverAction extends Action<List<StorePurchaseData>> {
    /**
     * Only onError adds to the list below; onFailure does not.
     */
    public static final String TAG = "DeliverAction";

    // 发货出错的订单，交给下一个处理
    private final List<StorePurchaseData> failedPurchases = new ArrayList<>();

    public DeliverAction(String actionName) {
        super(actionName);
    }

    @Override
    public void execute(ActionCallback chain, List<StorePurchaseData> originalPurchases) {
        final ActionChain actionChain = (ActionChain) chain;
        // Null or empty input ends the run through finishWithCode with 10004 rather than
        // proceeding.
        if (originalPurchases == null || originalPurchases.size() == 0) {
            LogHelper.e(TAG, "deliver error! the originalPurchase is empty!");
            finishWithCode(10004, actionChain.callback);
            return;
        }
        // Example: three purchases start three deliveries flagged false, false, true. The flag
        // follows list position, not the order in which answers come back.
        for (int i = 0; i < originalPurchases.size(); i++) {
            boolean isLastPurchase = (i == originalPurchases.size() - 1);
            deliverPurchase(actionChain, originalPurchases.get(i), isLastPurchase);
        }
    }


    private void deliverPurchase(final ActionChain chain, final StorePurchaseData purchase, final boolean isLastPurchase) {
        // The chain's context must be an Activity; any other Context type throws
        // ClassCastException here.
        Activity context = (Activity) chain.contextRef.get();
        chain.purchaseManager.deliver(context, chain.purchaseInfo, purchase, new PurchaseCallback<DeliveryResult>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Map<String, Object> props = new HashMap<>();
                props.put("errorCode", statusCode);
                props.put("msg", errorMsg);
                //事件上报
                EventReporter.getInstance().report(props);
                LogHelper.w(TAG, "devliver onFailure[" + purchase.toString() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                // A failure for an earlier purchase is reported and logged but does not change the
                // run's result.
                if (isLastPurchase) {
                    //返回失败
                    chain.callback.onFailure(statusCode, errorMsg);
                }
            }

            @Override
            public void onCancel() {
                if (isLastPurchase) {
                    chain.callback.onCancel();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> exPropMap) {
                Map<String, Object> props = new HashMap<>();
                props.put("errorCode", errorCode);
                props.put("msg", errorMsg);
                props.putAll(exPropMap);
                //事件上报
                EventReporter.getInstance().report(props);
                LogHelper.e(TAG, "devliver onError[" + purchase.toString() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                // Errored purchases collect here, and when the last one errors, everything
                // gathered so far goes on. Example: if the first and last of three error and the
                // first answers earlier, the next action gets both.
                failedPurchases.add(purchase);
                if (isLastPurchase) {
                    chain.proceed(failedPurchases);
                }
            }

            @Override
            public void onSuccess(DeliveryResult result) {
                // The Bundle takes its product id from the DeliveryResult of the last purchase.
                if (isLastPurchase) {
                    Bundle bundle = new Bundle();
                    bundle.putString("PRODUCT_ID", result.getProductId());
                    chain.callback.onSuccess(bundle);
                }
            }
        });
    }
}
