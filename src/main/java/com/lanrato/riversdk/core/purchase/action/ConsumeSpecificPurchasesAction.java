/*
 * Consumes only those purchases whose product id is in a fixed list, then continues the chain.
 * Purchases are filtered into a new list by membership in productIds, and only that subset goes to
 * the handler's consumePurchases. Afterwards, failure passes the full input on, error and success
 * pass only the matched subset, and cancellation ends the run through onCancel. Empty input or an
 * empty id list skips the store call and passes the input on unchanged.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 仅消耗指定商品ID的订单
 */
public class ConsumeSpecificPurchasesAction extends Action<List<StorePurchaseData>> {
    public static final String TAG = "ConsumeSpectificPurchasesAction";

    /**
     * Product ids eligible for consumption; must be non-null, since execute reads its size.
     */
    private List<String> productIds;

    public ConsumeSpecificPurchasesAction(String actionName, List<String> productIds) {
        super(actionName);
        this.productIds = productIds;
    }

    @Override
    public void execute(ActionCallback chain, final List<StorePurchaseData> purchases) {
        final ActionChain actionChain = (ActionChain) chain;

        if (purchases == null || purchases.size() == 0) {
            LogHelper.w(TAG, "comsumeAsyn error! the purchases is empty!");
            //空消耗直接下一个处理
            actionChain.proceed(purchases);
            return;
        }

        final List<StorePurchaseData> matchedPruchases = new ArrayList<>();
        // With no ids configured, nothing is filtered or consumed, and the whole input goes to the
        // next action.
        if (productIds.size() == 0) {
            //指定品类表为空，直接下一个处理
            LogHelper.w(TAG, "the spectific productIdList is empty!");
            actionChain.proceed(purchases);
            return;
        }

        // Membership uses List.contains, so ids compare with equals. Example: purchases for a, b
        // and c with productIds [b] give a matched list holding only the b purchase. If nothing
        // matches, consumePurchases is still called with an empty list.
        for (StorePurchaseData purchase : purchases) {
            if (productIds.contains(purchase.getProductId())) {
                matchedPruchases.add(purchase);
            }
        }

        actionChain.handler.consumePurchases(actionChain.contextRef.get(), matchedPruchases, new PurchaseCallback<Map<String, Object>>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Map<String, Object> props = new HashMap<>();
                props.put("errorCode", statusCode);
                props.put("msg", errorMsg);
                //事件上报
                EventReporter.getInstance().report(props);
                LogHelper.w(TAG, "comsumeAsyn error! code=" + statusCode + " errorMsg=" + errorMsg);
                //失败直接下一个处理
                actionChain.proceed(purchases);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "comsumeAsyn cancel!");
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
                LogHelper.w(TAG, "comsumeAsyn error! code=" + errCode + " errorMsg=" + errMsg);
                // Here and in onSuccess the next action receives only the matched subset, while
                // the failure branch passes the full input.
                actionChain.proceed(matchedPruchases);
            }

            @Override
            public void onSuccess(Map<String, Object> consumeResult) {
                if (consumeResult != null) {
                    List<StorePurchaseData> consumeSuccessDatas = (List<StorePurchaseData>) consumeResult.get("CONSUME_SUCCESS_LIST");
                    Map<StorePurchaseData, PurchaseResult> consumeFailedMap = (Map<StorePurchaseData, PurchaseResult>) consumeResult.get("CONSUME_FAIL_MAP");
                    //打日志
                    logFailedConsumes(consumeFailedMap);
                }
                //直接下一个处理
                actionChain.proceed(matchedPruchases);
            }
        });
    }

    /**
     * Writes each failed purchase and its PurchaseResult between start and end markers. Null keys
     * or values print as "null", and a null or empty map writes nothing.
     */
    private void logFailedConsumes(Map<StorePurchaseData, PurchaseResult> consumeFailedMap) {
        if (consumeFailedMap == null || consumeFailedMap.size() <= 0) {
            return;
        }

        Iterator<Map.Entry<StorePurchaseData, PurchaseResult>> it = consumeFailedMap.entrySet().iterator();
        LogHelper.w(TAG, "consume Faild data start!");
        while (it.hasNext()) {
            Map.Entry<StorePurchaseData, PurchaseResult> entry = it.next();
            StorePurchaseData storePurchaseData = entry.getKey();
            PurchaseResult purchaseResult = entry.getValue();
            LogHelper.w(TAG, "----------");
            LogHelper.w(TAG, "StorePurchaseData = " + (storePurchaseData == null ? "null" : storePurchaseData.toString()));
            LogHelper.w(TAG, "purchaseResult = " + (purchaseResult == null ? "null" : purchaseResult.toString()));
        }
        LogHelper.w(TAG, "consume Faild data end!");
    }
}
