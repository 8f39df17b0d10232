/*
 * Lazily created singleton that asks the store for details of a list of products. It first
 * initializes the store through the platform's PurchaseHandler and runs the query only on success,
 * with the query reporting straight to the caller's callback. Every other initialization outcome
 * is forwarded unchanged.
 */
package com.lanrato.riversdk.core.purchase.sku;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.manager.BasePurchaseManager;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 向商店查询一组商品的详情，结果为 商品ID → 商品详情JSON
 */
public class SkuDetailManager {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile SkuDetailManager instance;

    private SkuDetailManager() {
    }

    public static SkuDetailManager getInstance() {
        // Checked once without the lock and again inside it, so two threads racing here still
        // create only one instance.
        if (instance == null) {
            synchronized (SkuDetailManager.class) {
                if (instance == null) {
                    instance = new SkuDetailManager();
                }
            }
        }
        return instance;
    }

    public void requestSkuDetails(Activity activity, PlatformInfo.Platform platform, final int purchaseType,
                                  final List<String> skuList, final PurchaseCallback<JSONObject> callback) {
        final PurchaseHandler handler = BasePurchaseManager.getPurchaseHandler(platform);
        // An unsupported store fails with 10003, and no initialization is attempted.
        if (handler == null) {
            callback.onFailure(10003, "store not supported: " + platform);
            return;
        }
        // Only the application context reaches the handler and the anonymous callback, so the
        // asynchronous steps hold no reference to the Activity.
        final Context appContext = activity.getApplicationContext();
        handler.initPlatform(appContext, PlatformInfo.platformMap.get(platform), new PurchaseCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                handler.queryProductsByType(appContext, purchaseType, skuList, callback);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                callback.onFailure(statusCode, errorMsg);
            }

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
}
