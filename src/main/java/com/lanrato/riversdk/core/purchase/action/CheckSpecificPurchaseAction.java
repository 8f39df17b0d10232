/*
 * Checks whether the store holds a purchase for a given product and ends the run with that answer.
 * It asks the handler for purchases of the run's product id, then scans the returned list for the
 * product id given to this action. A match reports success with a Bundle carrying PRODUCT_ID, and
 * no match reports failure code 10014. Every outcome goes straight to the run's callback, so the
 * chain never proceeds past this action, and query failures, errors and cancellation are forwarded
 * the same way.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckSpecificPurchaseAction extends Action<Object> {
    public static final String TAG = "CheckSpectificPurchaseAction";

    /**
     * Compared against each returned purchase; it can differ from the purchase info's product id
     * used for the query.
     */
    private String productId;


    public CheckSpecificPurchaseAction(String actionName, String productId) {
        super(actionName);
        this.productId = productId;
    }

    @Override
    public void execute(ActionCallback chain, Object lastValue) {
        final ActionChain actionChain = (ActionChain) chain;
        actionChain.handler.queryPurchases(actionChain.contextRef.get(), actionChain.purchaseInfo.getProductId(), new PurchaseCallback<List<StorePurchaseData>>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Map<String, Object> props = new HashMap<>();
                props.put("errorCode", statusCode);
                props.put("msg", errorMsg);
                //事件上报
                EventReporter.getInstance().report(props);
                LogHelper.e(TAG, "queryPurchase error = " + errorMsg);
                actionChain.callback.onFailure(statusCode, errorMsg);
            }

            @Override
            public void onCancel() {
                actionChain.callback.onCancel();
            }

            @Override
            public void onError(int errCode, String errorMsg, Map<String, Object> exPropMap) {
                Map<String, Object> props = new HashMap<>();
                props.put("errorCode", errCode);
                props.put("msg", errorMsg);
                // putAll runs after the two puts, so an entry in exPropMap named errorCode or msg
                // replaces them; a null exPropMap makes putAll throw.
                props.putAll(exPropMap);
                //事件上报
                EventReporter.getInstance().report(props);
                LogHelper.e(TAG, "queryPurchase error = " + errorMsg);
                actionChain.callback.onError(errCode, errorMsg, exPropMap);
            }

            @Override
            public void onSuccess(List<StorePurchaseData> purchaseDatas) {
                checkProductPurchased(actionChain, purchaseDatas, lastValue);
            }
        });
    }

    private void checkProductPurchased(ActionChain chain, List<StorePurchaseData> purchaseDatas, Object lastValue) {
        // A null or empty result falls through to the 10014 failure. The first match wins and
        // returns: purchases for x and y with productId y report success on the second.
        if (purchaseDatas != null && purchaseDatas.size() > 0) {
            for (StorePurchaseData purchaseData : purchaseDatas) {
                if (purchaseData.getProductId().equals(productId)) {
                    Bundle reusltBundle = new Bundle();
                    reusltBundle.putString("PRODUCT_ID", productId);
                    chain.callback.onSuccess(reusltBundle);
                    return;
                }
            }
        }

        String msg = "you have not purchased the product. id=" + productId;
        chain.callback.onFailure(10014, msg);
    }
}
