/*
 * Starts from the store: it asks the chain's handler for purchases of the current product and, on
 * success, passes the list to the next step as its input. Failure and error are reported to
 * EventReporter and end the flow on the chain's callback; a cancel ends it without a report.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询商店中已购买未消耗的订单，把订单列表交给下一步
 */
public class QueryPurchasesAction extends Action<Object> {
    public static final String TAG = "QueryPurchasesAction";

    public QueryPurchasesAction(String actionName) {
        super(actionName);
    }

    @Override
    public void execute(ActionCallback chain, Object lastValue) {
        // The chain passed in must be an ActionChain, or the cast throws; lastValue is not used.
        final ActionChain actionChain = (ActionChain) chain;
        actionChain.handler.queryPurchases(actionChain.contextRef.get(), actionChain.purchaseInfo.getProductId(), new PurchaseCallback<List<StorePurchaseData>>() {
            @Override
            public void onSuccess(List<StorePurchaseData> purchases) {
                // Only this path continues the chain; the other three end the flow.
                actionChain.proceed(purchases);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Map<String, Object> props = new HashMap<>();
                props.put("errorCode", statusCode);
                props.put("msg", errorMsg);
                //事件上报
                EventReporter.getInstance().report(props);
                LogHelper.w(TAG, "queryPurchases onFailure statusCode = " + statusCode + " errorMsg = " + errorMsg);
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
                // Extra properties are added after errorCode and msg, so an extra entry with
                // either name replaces that value in the report.
                props.putAll(exPropMap);
                //事件上报
                EventReporter.getInstance().report(props);
                actionChain.callback.onError(errorCode, errorMsg, exPropMap);
            }
        });
    }
}
