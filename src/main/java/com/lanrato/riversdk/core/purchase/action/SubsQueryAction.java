/*
 * Queries store details for a subscription product through chain.handler.querySubscriptionDetails
 * and passes them to the next step. Success caches the details in PurchaseDao under the product ID
 * and proceeds; failure and error are reported, logged and sent to onQueryFailure, which retries
 * once through chain.index - 1 and then falls back to the cache or fails. PurchaseDao is keyed by
 * product ID alone, the same key QueryAction uses, so the fallback may return details that either
 * action stored for that ID.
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

public class SubsQueryAction extends Action<Object> {
    public final static String ACTION_NAME = "SubsQueryAction";

    /**
     * 已重试次数
     */
    protected AtomicInteger retryCount = new AtomicInteger(0);

    public SubsQueryAction(String name) {
        super(name);
    }

    @Override
    public void execute(ActionCallback callback, Object lastValue) {
        // The callback must be an ActionChain, or this cast throws.
        final ActionChain chain = (ActionChain) callback;

        // 查询订阅商品的信息
        chain.handler.querySubscriptionDetails(chain.contextRef.get(), chain.purchaseInfo.getProductId(), new PurchaseCallback<PurchaseProductDetails>() {

            @Override
            public void onSuccess(PurchaseProductDetails productDetails) {
                onQuerySuccess(chain, productDetails);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Map<String, Object> info = new HashMap<>();
                info.put("errorCode", statusCode);
                info.put("msg", errorMsg);
                EventReporter.getInstance().report(info);

                String retryMsg = errorMsg + " retryTimes=" + retryCount.get();
                LogHelper.w(ACTION_NAME, "querySubsInventory onFailure[" + chain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + retryMsg);
                onQueryFailure(chain, statusCode, errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg, Map<String, Object> mapExtra) {
                Map<String, Object> info = new HashMap<>();
                info.put("errorCode", statusCode);
                info.put("msg", errorMsg);
                info.putAll(mapExtra);
                // Keys in mapExtra replace errorCode and msg when they share a name, since
                // HashMap.putAll overwrites.
                EventReporter.getInstance().report(info);

                // The retry count is added only to the logged text; the original errorMsg is
                // passed on.
                String retryMsg = errorMsg + " retryTimes=" + retryCount.get();
                LogHelper.w(ACTION_NAME, "querySubsInventory onError[" + chain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + retryMsg);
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
        // The count is raised before the re-run, so a second failure skips this branch and reads
        // the cache.
        if (retryCount.get() == 0) {
            retryCount.getAndIncrement();
            chain.proceed(null, chain.index - 1);
        } else {

            // Looks up the details written by onQuerySuccess under this product ID.
            PurchaseProductDetails productDetails = PurchaseDao.getProductDetails(chain.contextRef.get().getApplicationContext(),
                    chain.purchaseInfo.getProductId());
            if(productDetails != null){ // 有缓存数据，继续走流程
                // The cached details go on as the bare object, as onQuerySuccess passes them.
                chain.proceed(productDetails);
            }else{
                String msg = "[ code = " + statusCode + " ] " + errorMsg;
                LogHelper.w(ACTION_NAME, "querySubsInventory onError msg = " + msg);
                // Without cached details the chain fails with the original status code and
                // message.
                chain.callback.onFailure(statusCode, errorMsg);
            }
        }
    }


    /**
     * 接口调用成功
     */
    private void onQuerySuccess(ActionChain chain, PurchaseProductDetails productDetails) {
        /**
         * 异常
         */
        if (productDetails == null) {
            // Null details fail with 10012 here, not 10001 as in QueryAction, and nothing is
            // cached.
            LogHelper.w(ACTION_NAME, "query subs inventory error! productDetails is null");
            chain.callback.onFailure(10012, "query subs inventory error! productDetails is null");
            return;
        }

        // Stored before proceeding, so a failed query later for the same product ID can fall back
        // to these details.
        PurchaseDao.saveProductDetails(chain.contextRef.get().getApplicationContext(), chain.purchaseInfo.getProductId(), productDetails);

        chain.proceed(productDetails);
    }


}
