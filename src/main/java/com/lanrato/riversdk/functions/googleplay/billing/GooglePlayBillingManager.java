/*
 * Wraps IabHelper to give an SDK-facing Google Play billing API in which each operation reports
 * through a PurchaseCallback with a numeric status code. init must succeed first, because it
 * creates the helper and starts its asynchronous setup, and the other operations return silently
 * while no helper exists. A typical in-app flow queries one product and its unconsumed in-app
 * purchases, consumes any leftovers, and launches the purchase flow. The host activity's results
 * must be fed to handleActivityResult so the flow can finish. Subscription variants reuse the same
 * purchase-result mapping, and dispose releases the helper only after setup has succeeded.
 */
package com.lanrato.riversdk.functions.googleplay.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabHelper;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabResult;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Inventory;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GooglePlayBillingManager {

    /**
     * Request code handed to the helper when launching purchase flows; the activity result for
     * that flow must come back through handleActivityResult.
     */
    public static final int REQUEST_CODE = 1888;
    public static final String TAG = "GooglePlayBillingApi";

    private IabHelper iabHelper = null;
    /**
     * Set only when setup reports success, and read by dispose to decide whether the helper may be
     * released.
     */
    private AtomicBoolean setupDone = new AtomicBoolean(false);

    public void init(Context context, String key, final PurchaseCallback<Integer> callback) {
        LogHelper.d(TAG, "init google_api_key = " + key);
        // Invalid arguments throw instead of calling back, so callers must validate or catch.
        if (StringUtils.isEmpty(key) || callback == null) {
            throw new IllegalArgumentException("google api key or callback is null!");
        }

        // The application context is kept so the async listener does not hold on to a short-lived
        // Activity.
        final Context appContext = context.getApplicationContext();
        iabHelper = new IabHelper(appContext, key);
        iabHelper.enableDebugLogging(true);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                // A null result and a failed result both map to status 10003; only the failure
                // case carries the helper's own response code and message.
                if (result == null) {
                    callback.onFailure(10003, appContext.getString(ResourceUtils.getStringId(appContext, "r1_gp_init_exception")));
                    return;
                }
                if (result.isFailure()) {
                    LogHelper.d(TAG, "onIabSetupFinished code = " + result.getResponse() + " msg = " + result.getMessage());
                    String msg = "[" + result.getResponse() + "]:" + result.getMessage();
                    callback.onFailure(10003, msg);
                } else {
                    setupDone.compareAndSet(false, true); // mark setup as done
                    callback.onSuccess(1);
                }
            }
        });
    }

    public void queryInventory(Context context, final String productId, final PurchaseCallback<Map<String, Object>> callback) {
        // Called before init, this returns without invoking the callback, so the caller gets no
        // answer at all.
        if (iabHelper == null) {
            return;
        }

        LogHelper.d(TAG, "queryInventory productId = " + productId);

        if (StringUtils.isEmpty(productId) || callback == null) {
            throw new IllegalArgumentException("product id or callback is null!");
        }

        List<String> productIds = new ArrayList<String>();
        productIds.add(productId);

        try {
            final Context appContext = context.getApplicationContext();
            // The single id goes in the first product list with a null second list;
            // querySubscriptionInventory swaps the two.
            iabHelper.queryInventoryAsync(true, productIds, null, new IabHelper.QueryInventoryFinishedListener() {

                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    onQueryInventoryResult(appContext, productId, result, inventory, callback);
                }

            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "queryInventory IabAsyncInProgressException e:" + e.getMessage());
            callback.onFailure(10004, e.getMessage());
        }
    }

    /**
     * Converts the inventory answer for one product into a map: either the in-app purchases still
     * waiting to be consumed, or the product details when there are none.
     */
    private void onQueryInventoryResult(Context context, final String productId, IabResult result,
                                        Inventory inventory, PurchaseCallback<Map<String, Object>> callback) {
        if (result == null) {
            LogHelper.e(TAG, "onQueryInventoryFinished result is null!");
            callback.onFailure(10004, context.getString(ResourceUtils.getStringId(context, "r1_gp_query_exception")));
            return;
        }
        if (result.isFailure() || inventory == null) {
            // Result is non-null here, so a null inventory with a successful result still reports
            // 10004 with that result's code and message.
            LogHelper.d(TAG, "onQueryInventoryFinished result response = " + result.getResponse() + " msg = " + result.getMessage());
            String msg = "[" + result.getResponse() + "]:" + result.getMessage();
            callback.onFailure(10004, msg);
        } else {
            SkuDetails skuDetails = inventory.getSkuDetails(productId);
            // 如果google 上不存在此商品获取不到商品， 就需要上报失败
            if (skuDetails == null) {
                callback.onFailure(10004,
                        context.getString(ResourceUtils.getStringId(context, "r1_gp_product_id_not_exists")));
                return;
            }
            List<Purchase> purchasedList = inventory.getAllPurchases();
            List<Purchase> consumeList = new ArrayList<Purchase>();
            Map<String, Object> resultMap = new HashMap<String, Object>();
            if (purchasedList != null && purchasedList.size() > 0) {
                LogHelper.d(TAG, "onQueryInventoryFinished purchasedList size = " + purchasedList.size());
                //只消耗inapp的商品
                Purchase purchase;
                // Example: three owned purchases, two "inapp" and one of another type, give
                // consumeList size 2, so the map gets hasConsume=true and both purchases.
                for (int i = 0; i < purchasedList.size(); i++) {
                    purchase = purchasedList.get(i);
                    if ("inapp".equals(purchase.getItemType())) {
                        consumeList.add(purchase);
                    }
                }
            }
            // The two outcomes are exclusive: when purchases need consuming, the map has no
            // "skuDetail" entry, and the caller must consume them and query again to get the
            // details.
            if (consumeList.size() > 0) {
                resultMap.put("hasConsume", true);
                resultMap.put("purchase_list", consumeList);
            } else {// 没有需要消耗的订单， 就直接返回商品详情
                resultMap.put("hasConsume", false);
                resultMap.put("skuDetail", inventory.getSkuDetails(productId));
            }
            callback.onSuccess(resultMap);
        }
    }

    public void launchPurchaseFlow(Activity activity, String purchaseSku, String orderId,
                                   final PurchaseCallback<Purchase> callback) {
        if (iabHelper == null) {
            return;
        }

        LogHelper.d(TAG, "launchPurchaseFlow purchaseSku = " + purchaseSku + " orderId = " + orderId);

        // Unlike queryInventory, bad arguments here are only logged, and the callback is never
        // called.
        if (StringUtils.isEmpty(purchaseSku) || callback == null) {
            LogHelper.w(TAG, "launchPurchaseFlow purchaseSku or callback is null!");
            return;
        }

        if (StringUtils.isEmpty(orderId)) {
            LogHelper.w(TAG, "launchPurchaseFlow orderId is null!");
            return;
        }

        try {
            final Context appContext = activity.getApplicationContext();
            // orderId is passed as the flow's last argument so the same value travels with the
            // purchase.
            iabHelper.launchPurchaseFlow(activity, purchaseSku, REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {

                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    onPurchaseResult(appContext, result, info, callback);
                }
            }, orderId);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "launchPurchaseFlow IabAsyncInProgressException e : " + e.getMessage());
            callback.onFailure(10005, e.getMessage());
        }
    }

    /**
     * Shared by one-time and subscription purchases to map the helper result onto callback codes:
     * 10000 for the two responses checked below, 10005 for other failures, and onSuccess with the
     * Purchase otherwise.
     */
    private void onPurchaseResult(Context context, IabResult result, Purchase info, final PurchaseCallback<Purchase> callback) {
        if (result == null) {
            callback.onFailure(10005, context.getString(ResourceUtils.getStringId(context, "r1_gp_billing_exception")));
            return;
        }

        if (result.isFailure()) {

            if (result.getResponse() == 1 || result.getResponse() == -1005) { // 用户取消
                callback.onFailure(10000, result.getMessage());
            } else {
                // Example: response 6 with message "Error" becomes the text "[6]:Error" under
                // status 10005.
                String msg = "[" + result.getResponse() + "]:" + result.getMessage();
                callback.onFailure(10005, msg);
            }
        } else {
            callback.onSuccess(info);
        }
    }

    public void consumePurchaseList(Context context, List<Purchase> purchaseList, final PurchaseCallback<Map<String, Object>> callback) {

        if (iabHelper == null) {
            return;
        }

        // The null check inside the log line lets a null list be logged before the guard below
        // rejects it.
        LogHelper.d(TAG, "consumeAsync purchaseList size = " + ((purchaseList == null) ? "null" : purchaseList.size()));

        if (purchaseList == null || purchaseList.size() == 0 || callback == null) {
            LogHelper.d(TAG, "consumeAsync purchaseList or callback is null!");
            return;
        }

        try {
            final Context appContext = context.getApplicationContext();
            iabHelper.consumeAsync(purchaseList, new IabHelper.OnConsumeMultiFinishedListener() {
                @Override
                public void onConsumeMultiFinished(List<Purchase> purchaseList, List<IabResult> results) {
                    // With no per-purchase results nothing can be attributed, so the whole batch
                    // fails with 10006.
                    if (results == null || results.size() == 0) {
                        callback.onFailure(10006,
                                appContext.getString(ResourceUtils.getStringId(appContext, "r1_gp_consume_exception")));
                        return;
                    }

                    Map<Purchase, IabResult> failOrders = new HashMap<Purchase, IabResult>();
                    List<Purchase> successOrders = new ArrayList<Purchase>();
                    int size = results.size();
                    IabResult result;
                    Purchase orderInfo;
                    // Results are paired with purchases by index, which assumes the helper returns
                    // one result per purchase in the input order.
                    for (int i = 0; i < size; i++) {
                        result = results.get(i);
                        orderInfo = purchaseList.get(i);
                        if (result.isFailure()) {
                            LogHelper.w(TAG, "consumeAsync onConsumeMultiFinished fail purchase = " + orderInfo.toString());
                            LogHelper.w(TAG, "consumeAsync onConsumeMultiFinished fail code = " + result.getResponse() + " msg = " + result.getMessage());
                            failOrders.put(orderInfo, result);
                        } else {
                            successOrders.add(orderInfo);
                        }
                    }

                    // A batch with partial or even total failures still goes to onSuccess, and
                    // callers must check "consume_fail_map" to find purchases that were not
                    // consumed.
                    Map<String, Object> resultMap = new HashMap<String, Object>();
                    resultMap.put("consume_fail_map", failOrders);
                    resultMap.put("consume_succ_list", successOrders);

                    callback.onSuccess(resultMap);
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "consumeAsync IabAsyncInProgressException e:" + e.getMessage());
            callback.onFailure(10006, e.getMessage());
        }
    }

    /**
     * Single-purchase consume: onSuccess receives the purchase that was consumed, and any failure,
     * including a null result or purchase, is reported as 10006.
     */
    public void consumePurchase(Context context, Purchase purchase, final PurchaseCallback<Purchase> callback) {

        if (iabHelper == null) {
            return;
        }

        if (purchase == null || callback == null) {
            LogHelper.d(TAG, "consumeAsync purchase or callback is null!");
            return;
        }

        try {
            final Context appContext = context.getApplicationContext();
            iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                // Called when consumption is complete
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (result == null || purchase == null) {
                        callback.onFailure(10006,
                                appContext.getString(ResourceUtils.getStringId(appContext, "r1_gp_consume_exception")));
                        return;
                    }

                    Map<String, Object> resultMap = new HashMap<String, Object>();
                    if (result.isFailure()) {
                        LogHelper.w(TAG, "consumeAsync onConsumeFinished code = " + result.getResponse() + " msg = " + result.getMessage());
                        String msg = "[" + result.getResponse() + "]:" + result.getMessage();
                        callback.onFailure(10006, msg);
                    } else {
                        callback.onSuccess(purchase);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "consumeAsync IabAsyncInProgressException e:" + e.getMessage());
            callback.onFailure(10006, e.getMessage());
        }
    }

    /**
     * Must be called from the host activity's onActivityResult, or purchase flows launched with
     * REQUEST_CODE never complete their listener.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (iabHelper != null) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispose() {
        // Before setup succeeds, or after a failed setup, nothing is disposed and the helper is
        // left as it is.
        if (iabHelper != null && setupDone.get()) {
            // only dispose once setup has succeeded
            iabHelper.disposeWhenFinished();
        }
    }

    /**
     * 初始化后在google商城查询商品的相关信息
     *
     * @param gameSku 游戏商品ID列表
     * @param callback 成功回调中的json ---> key:商品ID，value:商品详情json
     */
    public void initAndQuerySkuDetails(Context context, String gpKey, final List<String> gameSku, final PurchaseCallback<JSONObject> callback) {
        final Context appContext = context.getApplicationContext();
        init(appContext, gpKey, new PurchaseCallback<Integer>() {

            @Override
            public void onFailure(int statusCode, String msg) {
                // The status code and message are reported before the caller is told, so the event
                // is sent even if the caller's callback throws.
                Map<String, Object> errorMap = new HashMap<String, Object>();
                errorMap.put("errorCode", statusCode);
                errorMap.put("msg", msg);
                // 上报事件
                EventReporter.getInstance().reportEvent(errorMap);

                callback.onFailure(statusCode, msg);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int errorCode, String message, Map<String, Object> extraMap) {
                Map<String, Object> errorMap = new HashMap<String, Object>();
                // 将第三方的错误信息上报
                errorMap.put("errorCode", errorCode);
                errorMap.put("msg", message);
                // Third-party extras are merged after errorCode and msg, so a key with the same
                // name in extraMap replaces those values.
                errorMap.putAll(extraMap);
                // 上报事件
                EventReporter.getInstance().reportEvent(errorMap);

                callback.onError(errorCode, message, extraMap);
            }

            @Override
            public void onSuccess(Integer data) {
                // Runs only after setup succeeds, which guarantees iabHelper has been created for
                // the query.
                querySkuDetails(appContext, gameSku, callback);
            }
        });
    }

    /**
     * Relies on init having created iabHelper, because unlike the other queries it does not check
     * for a null helper.
     */
    public void querySkuDetails(Context context, final List<String> gameSku, final PurchaseCallback<JSONObject> callback) {
        try {
            final Context appContext = context.getApplicationContext();
            iabHelper.queryInventoryAsync(true, gameSku, null, new IabHelper.QueryInventoryFinishedListener() {

                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                    // Here a null inventory is treated the same as a null result, with the
                    // localized query-error message.
                    if (result == null || inventory == null) {
                        String errorStr = appContext.getString(ResourceUtils.getStringId(appContext, "r1_gp_query_exception"));
                        callback.onFailure(10004, errorStr);
                        return;
                    }
                    if (result.isFailure()) {
                        LogHelper.d(TAG, "---onQueryInventoryFinished---result:" + result.getMessage());
                        callback.onFailure(10004, result.getMessage());
                        return;
                    }

                    JSONObject jsonObj = new JSONObject();
                    // Example: requesting ["a","b","c"] where Play knows only "a" and "c" yields a
                    // JSON object with exactly those two keys, still delivered through onSuccess.
                    for (int i = 0; i < gameSku.size(); i++) {

                        String skuId = gameSku.get(i);
                        SkuDetails skuDetails = inventory.getSkuDetails(skuId);
                        if (null == skuDetails) { //google商城上没有对应的商品，跳过
                            LogHelper.e(TAG, "---onQueryInventoryFinished---sku=" + skuId + " skuDetails is null!!!!\uff0ccheck your skuid");
                            continue;
                        }

                        try {
                            // Each value is the detail JSON stored under the product id; a failure
                            // to add one entry is logged to the stack trace and skipped.
                            jsonObj.put(skuId, skuDetails.getmJson());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    callback.onSuccess(jsonObj);
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            callback.onFailure(10004, e.getMessage());
        }
    }


    // --------------------------- 用于订阅模式的方法 ------------------------------//
    /**
     * 判断 Googleplay 是否支持订阅功能
     */
    public boolean isSubscriptionSupported() {
        // Returns false before init, and after init defers to the helper's answer.
        if (iabHelper != null) {
            return iabHelper.subscriptionsSupported();
        } else {
            return false;
        }
    }

    public void querySubscriptionInventory(Context context, final String skuId, final PurchaseCallback<Map<String, Object>> callback) {
        if (iabHelper == null) {
            return;
        }

        LogHelper.d(TAG, "querySubscriptionInventory productId = " + skuId);

        if (StringUtils.isEmpty(skuId) || callback == null) {
            throw new IllegalArgumentException("product id or callback is null!");
        }

        List<String> productIds = new ArrayList<String>();
        productIds.add(skuId);

        try {
            final Context appContext = context.getApplicationContext();
            // The subscription id goes in the second list and the in-app list is null, the reverse
            // of queryInventory.
            iabHelper.queryInventoryAsync(true, null, productIds, new IabHelper.QueryInventoryFinishedListener() {

                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    onSubscriptionInventoryResult(appContext, skuId, result, inventory, callback);
                }

            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "querySubscriptionInventory IabAsyncInProgressException e:" + e.getMessage());
            callback.onFailure(10004, e.getMessage());
        }
    }

    /**
     * Same checks as onQueryInventoryResult, but purchases are never inspected, so the map always
     * has hasConsume=false plus the product details.
     */
    private void onSubscriptionInventoryResult(Context context, final String skuId, IabResult result,
                                               Inventory inventory, PurchaseCallback<Map<String, Object>> callback) {
        Context appContext = context.getApplicationContext();
        if (result == null) {
            LogHelper.e(TAG, "onQuerySubscriptionInventoryFinished result is null!");
            callback.onFailure(10004,
                    appContext.getString(ResourceUtils.getStringId(appContext, "r1_gp_query_exception")));
            return;
        }

        if (result.isFailure() || inventory == null) {
            LogHelper.d(TAG, "onQuerySubscriptionInventoryFinished result response = " + result.getResponse() + " msg = " + result.getMessage());
            String msg = "[" + result.getResponse() + "]:" + result.getMessage();
            callback.onFailure(10004, msg);
        } else {
            SkuDetails skuDetails = inventory.getSkuDetails(skuId);
            // 如果google 上不存在此商品获取不到商品， 就需要上报失败
            if (skuDetails == null) {
                callback.onFailure(10004,
                        appContext.getString(ResourceUtils.getStringId(appContext, "r1_gp_product_id_not_exists")));
                return;
            }

            // 订阅模式不返回 Purchase 对象，只返回商品详情
            Map<String, Object> resultMap = new HashMap<String, Object>();

            // The hasConsume key keeps the map shape of the one-time query, so callers can handle
            // both results with the same code.
            resultMap.put("hasConsume", false);
            resultMap.put("skuDetail", inventory.getSkuDetails(skuId));

            callback.onSuccess(resultMap);

        }
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String skuId, String extraData,
                                   final PurchaseCallback<Purchase> callback) {
        if (iabHelper == null) {
            return;
        }

        LogHelper.d(TAG, "launchSubscriptionPurchaseFlow purchaseSku = " + skuId + " orderId = " + extraData);

        if (StringUtils.isEmpty(skuId) || callback == null) {
            LogHelper.w(TAG, "launchSubscriptionPurchaseFlow purchaseSku or callback is null!");
            return;
        }

        // extraData is required just like orderId in the one-time flow; without it the call is
        // only logged.
        if (StringUtils.isEmpty(extraData)) {
            LogHelper.w(TAG, "launchSubscriptionPurchaseFlow orderId is null!");
            return;
        }

        if (callback == null) {
            LogHelper.w(TAG, "launchSubscriptionPurchaseFlow listener is null!");
            return;
        }

        try {
            final Context appContext = activity.getApplicationContext();
            // The helper's subscription launch is used, but completion goes through the same
            // onPurchaseResult mapping as one-time purchases.
            iabHelper.launchSubscriptionPurchaseFlow(activity, skuId, REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {

                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    onPurchaseResult(appContext, result, info, callback);
                }
            }, extraData);

        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "launchSubscriptionPurchaseFlow IabAsyncInProgressException e : " + e.getMessage());
            callback.onFailure(10005, e.getMessage());
        }
    }
}
