/*
 * Queries store details for the chain's product ID through chain.handler and passes them to the
 * next step. A successful result is cached in PurchaseDao under the product ID before the chain
 * proceeds. A failure or error is reported through EventReporter, logged, and sent to
 * onQueryFailure, which on the first failure re-runs the chain with chain.index - 1 and on a later
 * one proceeds from the cache or fails the chain. A cancel goes straight to the chain callback.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.utils.PurchaseDao;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class QueryAction extends Action<Object> {
    public final static String ACTION_NAME = "QueryAction";

    /**
     * 已重试次数
     */
    protected AtomicInteger retryCount = new AtomicInteger(0);

    public QueryAction(String name) {
        super(name);
    }

    @Override
    public void execute(ActionCallback callback, Object lastValue) {
        // The callback must be an ActionChain, or this cast throws.
        final ActionChain chain = (ActionChain) callback;

        // 查询商品的信息
        chain.handler.queryProductDetails(chain.contextRef.get(), chain.purchaseInfo.getProductId(), new PurchaseCallback<PurchaseProductDetails>() {

            @Override
            public void onSuccess(PurchaseProductDetails productDetails) {
                onQuerySuccess(chain, productDetails);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Map<String, Object> info = new HashMap<>();
                info.put("errorCode", statusCode);
                info.put("msg", errorMsg);
                // errorCode and msg go into the event map first; keys of the same name in mapExtra
                // replace them, as HashMap.putAll overwrites.
                EventReporter.getInstance().report(info);

                // The retry count only appears in the log; onQueryFailure gets the original
                // errorMsg.
                String retryMsg = errorMsg + " retryTimes=" + retryCount.get();
                LogHelper.w(ACTION_NAME, "queryInventory onFailure[" + chain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + retryMsg);
                onQueryFailure(chain, statusCode, errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg, Map<String, Object> mapExtra) {
                Map<String, Object> info = new HashMap<>();
                info.put("errorCode", statusCode);
                info.put("msg", errorMsg);
                info.putAll(mapExtra);
                EventReporter.getInstance().report(info);

                String retryMsg = errorMsg + " retryTimes=" + retryCount.get();
                LogHelper.w(ACTION_NAME, "queryInventory onError[" + chain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + retryMsg);
                onQueryFailure(chain, statusCode, errorMsg);
            }

            @Override
            public void onCancel() {
                chain.callback.onCancel();
            }
        });
    }

    /**
     * 查询详情失败时：
     * 1.第一次失败时，重试一次。
     * 2.再次失败时，有缓存则用缓存继续流程，否则返回失败。
     */
    protected void onQueryFailure(final ActionChain chain, int statusCode, String errorMsg) {
        // The count goes up before proceed is called with a null value and chain.index - 1, so a
        // failure during that re-run sees 1 and goes to the cache branch instead of retrying
        // again.
        if (retryCount.get() == 0) {

            retryCount.getAndIncrement();
            chain.proceed(null, chain.index - 1);

        } else {
            // Reads the details that onQuerySuccess stored for this product ID on an earlier
            // successful query.
            PurchaseProductDetails productDetails = PurchaseDao.getProductDetails(chain.contextRef.get().getApplicationContext(),
                    chain.purchaseInfo.getProductId());
            if (productDetails != null) { // 有缓存数据，继续走流程
                chain.proceed(productDetails);

            } else {
                String msg = "[ code = " + statusCode + " ] " + errorMsg;
                LogHelper.w(ACTION_NAME, "queryInventory onError msg = " + msg);
                // Without cached details the chain fails with the store's own status code and
                // message.
                chain.callback.onFailure(statusCode, errorMsg);

            }
        }
    }

    /**
     * 接口调用成功
     */
    protected void onQuerySuccess(ActionChain chain, PurchaseProductDetails productDetails) {
        /**
         * 异常
         */
        if (productDetails == null) {
            LogHelper.w(ACTION_NAME, "query inventory error! productDetails is null");
            // Null details fail with 10001 and are not written to the cache.
            chain.callback.onFailure(10001, "query inventory error! productDetails is null");
            return;
        }

        // Saved before proceeding, so a later failed query for this product can fall back to these
        // details.
        PurchaseDao.saveProductDetails(chain.contextRef.get().getApplicationContext(), chain.purchaseInfo.getProductId(), productDetails);
        chain.proceed(productDetails);
    }

}
