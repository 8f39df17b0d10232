/*
 * Consumes the given store purchases through the handler and then passes the same list on,
 * whatever the store answered. Empty input, consume failures and consume errors are reported or
 * logged, and the chain continues with the input list unchanged. Only cancellation ends the run,
 * by calling the run's onCancel. On success the CONSUME_FAIL_MAP entries are written to the
 * warning log one by one, and the next action still receives the original purchases, consumed or
 * not.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 向商店消耗订单的Action
 */
public class ConsumeAction extends Action<List<StorePurchaseData>> {
    public static final String TAG = "ConsumeAction";

    public ConsumeAction(String actionName) {
        super(actionName);
    }

    @Override
    public void execute(ActionCallback chain, final List<StorePurchaseData> purchases) {
        final ActionChain actionChain = (ActionChain) chain;

        // A null or empty list skips the store call and is passed on as is; if this is the last
        // action, a null reaches the chain's end and goes to finishWithCode with 0.
        if (purchases == null || purchases.size() == 0) {
            LogHelper.w(TAG, "comsumeAsyn error! the purchases is empty!");
            //空消耗直接下一个处理
            actionChain.proceed(purchases);
            return;
        }

        actionChain.handler.consumePurchases(actionChain.contextRef.get(), purchases, new PurchaseCallback<Map<String, Object>>() {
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
                actionChain.proceed(purchases);
            }

            @Override
            public void onSuccess(Map<String, Object> consumeResult) {
                // A null result map only skips logging. The casts need the handler to store a List
                // and a Map under these keys; a value of another type throws ClassCastException.
                if (consumeResult != null) {
                    List<StorePurchaseData> consumeSuccessDatas = (List<StorePurchaseData>) consumeResult.get("CONSUME_SUCCESS_LIST");
                    Map<StorePurchaseData, PurchaseResult> consumeFailedMap = (Map<StorePurchaseData, PurchaseResult>) consumeResult.get("CONSUME_FAIL_MAP");
                    //打日志
                    logFailedConsumes(consumeFailedMap);
                }
                //直接下一个处理
                actionChain.proceed(purchases);
            }
        });
    }

    /**
     * Writes each failed purchase and its PurchaseResult between start and end markers. A null key
     * or value prints as "null", and a null or empty map writes nothing.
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
