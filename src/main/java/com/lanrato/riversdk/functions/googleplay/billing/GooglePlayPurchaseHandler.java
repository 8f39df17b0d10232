/*
 * Adapts the SDK's purchase calls to one BillingManager, owned by a single lazily created
 * instance. Inputs are turned into Play Billing types: product ids become SKU-type queries, stored
 * product JSON becomes SkuDetails, and stored purchase JSON becomes Purchase. BillingManager's
 * results are turned back into SDK models inside ForwardCallback subclasses, which pass failures,
 * cancels and errors through unchanged. The available flag mirrors the outcome of initPlatform, so
 * isAvailable stays false until that init succeeds. init and onActivityResult do nothing.
 */
package com.lanrato.riversdk.functions.googleplay.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.functions.googleplay.billing.manager.BillingError;
import com.lanrato.riversdk.functions.googleplay.billing.manager.BillingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play的PurchaseHandler，基于BillingManager（Play Billing Library）
 * 订单的SDK订单号作为obfuscatedAccountId传给商店，查询到的订单以它作为developerPayload
 */
public class GooglePlayPurchaseHandler extends PurchaseHandler {
    public static final String TAG = "GooglePlayPurchaseHandler";

    /**
     * Double-checked locking needs volatile so a thread that skips the lock never sees a partly
     * constructed handler.
     */
    private static volatile GooglePlayPurchaseHandler instance;

    private final BillingManager billingManager = new BillingManager();
    /**
     * Written by the init callback and read by isAvailable; volatile makes the latest write
     * visible to any reading thread.
     */
    private volatile boolean available = false;

    private GooglePlayPurchaseHandler() {
    }

    /**
     * The unlocked first check avoids synchronizing once the instance exists. The second check,
     * under the lock, stops two threads that both saw null from creating two handlers.
     */
    public static GooglePlayPurchaseHandler getInstance() {
        if (instance == null) {
            synchronized (GooglePlayPurchaseHandler.class) {
                if (instance == null) {
                    instance = new GooglePlayPurchaseHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Billing Library的结果经PurchasesUpdatedListener返回，不经过Activity
    }

    @Override
    public void initPlatform(Context context, PlatformInfo.PlatformConfig platformConfig,
                             final PurchaseCallback<Integer> callback) {
        // A null config fails at once with 10000, never reaches BillingManager, and leaves
        // available unchanged.
        if (platformConfig == null) {
            callback.onFailure(10000, "can't not start purchase! the params is null!");
            return;
        }
        // The API key from the platform config goes to BillingManager.init. The wrapper updates
        // available before forwarding, so a caller that checks isAvailable inside its own
        // onSuccess already sees true.
        billingManager.init(context, platformConfig.getParam(PlatformInfo.KEY_API_KEY), new PurchaseCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                available = true;
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // A failed init clears the flag, so a failing re-init after an earlier success
                // marks the handler unavailable again.
                available = false;
                callback.onFailure(statusCode, errorMsg);
            }

            // Cancel and error leave available at its previous value.
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extra) {
                callback.onError(errorCode, errorMsg, extra);
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public void queryProductDetails(Context context, String productId, PurchaseCallback<PurchaseProductDetails> callback) {
        queryDetails(context, BillingClient.SkuType.INAPP, productId, callback);
    }

    @Override
    public void querySubscriptionDetails(Context context, String productId, PurchaseCallback<PurchaseProductDetails> callback) {
        queryDetails(context, BillingClient.SkuType.SUBS, productId, callback);
    }

    private void queryDetails(final Context context, String skuType, final String productId,
                              final PurchaseCallback<PurchaseProductDetails> callback) {
        billingManager.querySkuDetailsByType(context, skuType, Collections.singletonList(productId),
                new ForwardCallback<List<SkuDetails>, PurchaseProductDetails>(callback) {
                    @Override
                    public void onSuccess(List<SkuDetails> list) {
                        // The result is scanned for the exact requested id rather than taking its
                        // first element.
                        for (SkuDetails skuDetails : list) {
                            if (productId.equals(skuDetails.getSku())) {
                                callback.onSuccess(toProductDetails(skuDetails));
                                return;
                            }
                        }
                        // An empty list, or one without the id, ends in failure 10004 with the
                        // localized string named r1_gp_product_id_not_exists.
                        callback.onFailure(10004, context.getString(
                                ResourceUtils.getStringId(context, "r1_gp_product_id_not_exists")));
                    }
                });
    }

    /**
     * 结果为 商品ID → 商店的商品详情JSON；type为2时查询订阅商品
     */
    @Override
    public void queryProductsByType(Context context, int type, List<String> productIds,
                                    final PurchaseCallback<JSONObject> callback) {
        // Only PurchaseInfo.TYPE_SUBSCRIPTION selects subscriptions; any other type value, unknown
        // ones included, queries in-app products.
        String skuType = type == PurchaseInfo.TYPE_SUBSCRIPTION ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        billingManager.querySkuDetailsByType(context, skuType, productIds,
                new ForwardCallback<List<SkuDetails>, JSONObject>(callback) {
                    @Override
                    public void onSuccess(List<SkuDetails> list) {
                        // Each SKU maps to its raw JSON as a string value, e.g. {"sku_a":"{...}"}.
                        // A repeated SKU overwrites the earlier entry.
                        JSONObject result = new JSONObject();
                        try {
                            for (SkuDetails skuDetails : list) {
                                result.put(skuDetails.getSku(), skuDetails.getOriginalJson());
                            }
                        } catch (JSONException e) {
                            LogHelper.e(TAG, "queryProductsByType error: " + e);
                        }
                        callback.onSuccess(result);
                    }
                });
    }

    @Override
    public void launchPurchaseFlow(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback) {
        // Both flows call launch with the same arguments. Nothing here tells a subscription from
        // an in-app purchase except the stored product details.
        launch(activity, orderInfo, callback);
    }

    @Override
    public void launchSubscriptionFlow(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback) {
        launch(activity, orderInfo, callback);
    }

    private void launch(Activity activity, final OrderInfo orderInfo, final PurchaseCallback<StorePurchaseData> callback) {
        SkuDetails skuDetails;
        try {
            // If the order has no product details, or their JSON cannot become SkuDetails, the
            // flow fails with 10005 and makes no billing call; every exception is caught.
            skuDetails = new SkuDetails(orderInfo.getProductDetails().getOriginalJson());
        } catch (Exception e) {
            callback.onFailure(10005, "launchPurchaseFlow error! invalid product details: " + e.getMessage());
            return;
        }
        billingManager.launchPurchaseFlow(activity, skuDetails, orderInfo.getOrderId(), orderInfo.getAccountId(),
                new ForwardCallback<Purchase, StorePurchaseData>(callback) {
                    @Override
                    public void onSuccess(Purchase purchase) {
                        callback.onSuccess(toStorePurchaseData(purchase));
                    }
                });
    }

    @Override
    public void queryPurchases(Context context, String productId, final PurchaseCallback<List<StorePurchaseData>> callback) {
        // Each purchase from the in-app query is converted one to one, in BillingManager's order.
        // An empty result yields an empty list as success.
        billingManager.queryInAppPurchases(context, new ForwardCallback<List<Purchase>, List<StorePurchaseData>>(callback) {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                List<StorePurchaseData> result = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    result.add(toStorePurchaseData(purchase));
                }
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 结果中 CONSUME_SUCCESS_LIST 为消耗成功的订单，CONSUME_FAIL_MAP 为失败订单及其结果
     */
    @Override
    public void consumePurchases(Context context, List<StorePurchaseData> purchases,
                                 final PurchaseCallback<Map<String, Object>> callback) {
        // storePurchases maps each rebuilt Purchase back to the caller's StorePurchaseData, so
        // results that name Purchase objects can be reported in the caller's own types.
        final Map<Purchase, StorePurchaseData> storePurchases = new HashMap<>();
        final Map<StorePurchaseData, PurchaseResult> failMap = new HashMap<>();
        List<Purchase> purchaseList = new ArrayList<>();
        for (StorePurchaseData data : purchases) {
            try {
                // Rebuilds the store Purchase from the saved original JSON and signature. Entries
                // whose JSON fails to parse go straight to the fail map with 10006 and are never
                // sent to be consumed.
                Purchase purchase = new Purchase(data.getOriginPurchaseData(), data.getSignature());
                storePurchases.put(purchase, data);
                purchaseList.add(purchase);
            } catch (JSONException e) {
                failMap.put(data, new PurchaseResult(10006, "invalid purchase data: " + e.getMessage()));
            }
        }
        // When nothing could be rebuilt, the call still reports success without contacting
        // BillingManager; this includes an empty input. For example, two entries with bad JSON
        // give an empty success list and two 10006 entries.
        if (purchaseList.isEmpty()) {
            callback.onSuccess(buildConsumeResult(new ArrayList<StorePurchaseData>(), failMap));
            return;
        }
        billingManager.consumePurchases(context, purchaseList, new ForwardCallback<Map<String, Object>, Map<String, Object>>(callback) {
            @Override
            public void onSuccess(Map<String, Object> result) {
                List<StorePurchaseData> successList = new ArrayList<>();
                // BillingManager reports under the lower-case keys consume_succ_list and
                // consume_fail_map. Either may be absent, in which case it adds nothing.
                List<Purchase> consumed = (List<Purchase>) result.get("consume_succ_list");
                Map<Purchase, BillingError> failed = (Map<Purchase, BillingError>) result.get("consume_fail_map");
                if (consumed != null) {
                    for (Purchase purchase : consumed) {
                        // Each consumed Purchase is mapped back through storePurchases to the
                        // caller's entry.
                        successList.add(storePurchases.get(purchase));
                    }
                }
                if (failed != null) {
                    for (Map.Entry<Purchase, BillingError> entry : failed.entrySet()) {
                        BillingError error = entry.getValue();
                        // Store failures become PurchaseResult values carrying BillingManager's
                        // response code and message. They are merged with the earlier parse
                        // failures, so the caller sees both kinds in one map.
                        failMap.put(storePurchases.get(entry.getKey()),
                                new PurchaseResult(error.getResponseCode(), error.getMessage()));
                    }
                }
                callback.onSuccess(buildConsumeResult(successList, failMap));
            }
        });
    }

    /**
     * Both keys are always present, even when the list or the map is empty, because every caller
     * passes non-null values.
     */
    private static Map<String, Object> buildConsumeResult(List<StorePurchaseData> successList,
                                                          Map<StorePurchaseData, PurchaseResult> failMap) {
        Map<String, Object> result = new HashMap<>();
        result.put("CONSUME_SUCCESS_LIST", successList);
        result.put("CONSUME_FAIL_MAP", failMap);
        return result;
    }

    /**
     * The micros price is passed as a decimal string, e.g. 990000 micros becomes "990000", while
     * getPrice supplies the formatted display price.
     */
    private static PurchaseProductDetails toProductDetails(SkuDetails skuDetails) {
        return new PurchaseProductDetails(skuDetails.getSku(), skuDetails.getType(), skuDetails.getPrice(),
                String.valueOf(skuDetails.getPriceAmountMicros()), skuDetails.getPriceCurrencyCode(),
                skuDetails.getTitle(), skuDetails.getDescription(), skuDetails.getOriginalJson());
    }

    private static StorePurchaseData toStorePurchaseData(Purchase purchase) {
        // 没有SDK订单号的订单（如预注册奖励）为空串，发货签名中不出现"null"
        String payload = purchase.getAccountIdentifiers() == null ? ""
                : purchase.getAccountIdentifiers().getObfuscatedAccountId();
        // SKU, order id, token, raw JSON and signature are copied unchanged. The raw JSON and
        // signature are what consumePurchases later needs to rebuild a Purchase.
        return new StorePurchaseData(purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseToken(),
                purchase.getOriginalJson(), purchase.getSignature(), payload);
    }

    /**
     * 失败、取消和错误原样转给外层回调，成功由子类转换
     */
    private abstract static class ForwardCallback<S, T> implements PurchaseCallback<S> {
        /**
         * target is private, so subclasses complete success through the outer callback they
         * capture, which is the same object passed to this constructor.
         */
        private final PurchaseCallback<T> target;

        ForwardCallback(PurchaseCallback<T> target) {
            this.target = target;
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            target.onFailure(statusCode, errorMsg);
        }

        @Override
        public void onCancel() {
            target.onCancel();
        }

        @Override
        public void onError(int errorCode, String errorMsg, Map<String, Object> extra) {
            target.onError(errorCode, errorMsg, extra);
        }
    }
}
