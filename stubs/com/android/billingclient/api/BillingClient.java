/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing 3.0), members the
 * project calls only. It answers from PlayStoreStandIn: unpaid unless a test set the purchase paid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.PlayStoreStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The client talks to the store in-process; listeners are called on the main thread, as the
 * library does.
 */
public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected.");
        }
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported.");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(
                    new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected."), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (PlayStoreStandIn.OwnedPurchase owned : PlayStoreStandIn.getOwned(skuType)) {
            purchases.add(Purchase.fromStore(owned.json, owned.signature));
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    responseListener.onSkuDetailsResponse(
                            new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected."), null);
                    return;
                }
                List<SkuDetails> details = new ArrayList<>();
                for (PlayStoreStandIn.Product product
                        : PlayStoreStandIn.getProducts(params.getSkuType(), params.getSkusList())) {
                    details.add(SkuDetails.fromStore(product.toJson()));
                }
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * Shows the store's purchase screen; the outcome reaches the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected.");
        }
        String sku = params.getSkuDetails().getSku();
        PlayStoreStandIn.Product product = PlayStoreStandIn.getProduct(sku);
        final BillingResult result;
        List<Purchase> purchases = null;
        if (product == null) {
            result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase.");
        } else if (SkuType.INAPP.equals(product.type) && PlayStoreStandIn.isOwned(sku)) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        } else {
            PlayStoreStandIn.OwnedPurchase owned = PlayStoreStandIn.buy(context.getPackageName(), sku,
                    params.getObfuscatedAccountId());
            if (owned == null) {
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
            } else {
                result = new BillingResult(BillingResponseCode.OK, "");
                purchases = Collections.singletonList(Purchase.fromStore(owned.json, owned.signature));
            }
        }
        final List<Purchase> updated = purchases;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, updated);
            }
        });
        return result.getResponseCode() == BillingResponseCode.USER_CANCELED
                ? new BillingResult(BillingResponseCode.OK, "") : result;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                if (!ready) {
                    result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected.");
                } else if (PlayStoreStandIn.consume(params.getPurchaseToken())) {
                    result = new BillingResult(BillingResponseCode.OK, "");
                } else {
                    result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
                }
                responseListener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }
}
