/*
 * Defines the contract each store adapter implements so the purchase actions can drive any store
 * the same way. Except for isAvailable, every operation is asynchronous: results, failures, errors
 * and cancellation come back through a PurchaseCallback rather than a return value. The actions
 * reach a handler through ActionChain.handler. InitAction calls initPlatform, InAppPurchaseAction
 * calls launchPurchaseFlow, CheckSpecificPurchaseAction calls queryPurchases, and the consume
 * actions call consumePurchases and read its result map. The two product queries that have bodies
 * do nothing by default and never invoke their callback unless a subclass overrides them.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 各商店需要实现该handler去处理不同商店不同的逻辑
 */
public abstract class PurchaseHandler implements ComponentHandler {

    /**
     * Holds no state and does no work; any setup a store needs happens in init or initPlatform.
     */
    public PurchaseHandler() {
    }

    /**
     * 转发Activity的返回结果给商店
     */
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * 拉起商店计费流程
     */
    public abstract void launchPurchaseFlow(Activity activity, OrderInfo orderInfo,
                                            PurchaseCallback<StorePurchaseData> callback);

    /**
     * 给组件初始化资源
     */
    public abstract void init(Context context);

    /**
     * 按类型查询商品信息，默认不做处理
     */
    public void queryProductsByType(Context context, int type, List<String> productIds,
                                    PurchaseCallback<JSONObject> callback) {
    }

    /**
     * Readiness is reported through onSuccess with an Integer, which InitAction passes on as the
     * next action's input; a failure, error or cancel here ends the run.
     */
    public abstract void initPlatform(Context context, PlatformInfo.PlatformConfig platformConfig,
                                      PurchaseCallback<Integer> callback);

    /**
     * Should report the store's outstanding purchases as a list; CheckSpecificPurchaseAction
     * treats a null or empty list as not purchased and ends the run on any failure.
     */
    public abstract void queryPurchases(Context context, String productId,
                                        PurchaseCallback<List<StorePurchaseData>> callback);

    /**
     * 向商店消耗订单
     */
    public abstract void consumePurchases(Context context, List<StorePurchaseData> purchases,
                                          PurchaseCallback<Map<String, Object>> callback);

    /**
     * Reports whether this store can be used. No action calls it before launching a flow.
     */
    public abstract boolean isAvailable();

    /**
     * Same callback contract as launchPurchaseFlow, delivering the resulting StorePurchaseData
     * through onSuccess.
     */
    public abstract void launchSubscriptionFlow(Activity activity, OrderInfo orderInfo,
                                                PurchaseCallback<StorePurchaseData> callback);

    /**
     * Yields PurchaseProductDetails, the input type GetOrderIdAction needs to request an order id.
     */
    public abstract void queryProductDetails(Context context, String productId,
                                             PurchaseCallback<PurchaseProductDetails> callback);

    /**
     * 查询商品信息，默认不做处理
     */
    @Deprecated
    public void queryProducts(Context context, List<String> productIds, PurchaseCallback<JSONObject> callback) {
    }

    /**
     * Subscription counterpart of queryProductDetails, with the same result type.
     */
    public abstract void querySubscriptionDetails(Context context, String productId,
                                                  PurchaseCallback<PurchaseProductDetails> callback);
}
