/*
 * Works against the Play Store billing service, bound through its AIDL interface. startSetup binds
 * the service and checks in-app and subscription support, and purchases, inventory queries and
 * consumes may run only after it reports success. A single string field marks the running
 * operation: flagStartAsync claims it, and every exit from an operation must call flagEndAsync,
 * which also performs a deferred dispose. Purchases complete only when the host Activity forwards
 * its result to handleActivityResult; until then the operation stays claimed. Inventory and
 * consume work each run on a new thread, and their results are dropped if the helper was disposed
 * meanwhile.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.functions.googleplay.billing.manager.SignatureVerifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * 应用内结算服务（IInAppBillingService，API 3）的客户端：连接服务、查询库存、购买和消耗
 * 异步操作同一时间只能有一个，结果在主线程回调
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * Service response codes are small non-negative values. The negative IABHELPER codes below are
     * produced by this helper for local failures and travel in the same IabResult field.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Sent with every service call; setup checks support for exactly this version.
     */
    private static final int API_VERSION = 3;

    private final Context context;
    private final String signatureBase64;
    /**
     * Bound to the main looper, so background results reach listeners on the main thread whatever
     * thread created the helper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only once in-app billing is confirmed supported. checkSetupDone guards purchase,
     * inventory and consume operations with it.
     */
    private boolean setupDone = false;
    private boolean disposed = false;
    /**
     * Set when disposal is requested during an async operation; flagEndAsync then performs it.
     */
    private boolean disposeAfterAsync = false;
    private boolean subscriptionsSupported = false;
    /**
     * Name of the running async operation, or null when idle. It is changed under the object's
     * monitor in flagStartAsync, flagEndAsync and disposeWhenFinished.
     */
    private String asyncOperation = null;

    /**
     * Set when the service connects and cleared on disconnect or dispose; every service call goes
     * through it.
     */
    private IInAppBillingService mService;
    private ServiceConnection serviceConnection;

    /**
     * These three fields hold the single pending purchase from launch until handleActivityResult
     * takes it. A non-null purchaseListener is the marker that a purchase is pending.
     */
    private int requestCode;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context so binding and package lookups do not hold on to an
        // Activity.
        this.context = ctx.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        // 日志由LogHelper统一开关
    }

    /**
     * Throws if the helper is disposed or already set up. The listener hears back synchronously
     * when binding is impossible, otherwise later from onServiceConnected. If the helper is
     * disposed before the connection arrives, the listener is not called.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (disposed) {
                    return;
                }
                // Converts the raw binder into the typed interface used for every later call.
                mService = IInAppBillingService.Stub.asInterface(service);
                String packageName = context.getPackageName();
                try {
                    // In-app support is required: any non-OK code goes to the listener as is, and
                    // setupDone stays false.
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is optional and only recorded. It gates the
                    // subscription branches of purchases and inventory queries.
                    subscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS)
                            == BILLING_RESPONSE_RESULT_OK;
                    setupDone = true;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        // Binding is tried only when a matching service resolves in the Play Store package. If
        // none resolves or bindService returns false, setup fails at once with code 3. The
        // connection is then dropped so dispose will not unbind it.
        if (services != null && !services.isEmpty()
                && context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            return;
        }
        serviceConnection = null;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."));
    }

    public boolean subscriptionsSupported() {
        checkNotDisposed();
        return subscriptionsSupported;
    }

    /**
     * 没有进行中的异步操作时立即释放，否则在其结束后释放
     */
    public synchronized void disposeWhenFinished() {
        // For example, while an inventory refresh runs, this only sets the flag. The worker's
        // flagEndAsync then disposes, and the posted result is dropped because disposed is already
        // true.
        if (asyncOperation != null) {
            disposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    /**
     * The helper ends up disposed even when unbinding fails; unbindService throws
     * IllegalArgumentException for a connection that is not registered.
     */
    private synchronized void dispose() {
        setupDone = false;
        if (serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                LogHelper.w(TAG, "unbindService error: " + e);
            }
        }
        disposed = true;
        serviceConnection = null;
        mService = null;
        // With the listener cleared, a later handleActivityResult for a pending purchase returns
        // false.
        purchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * The async flag is claimed before any check that can fail, so each early exit below releases
     * it with flagEndAsync before calling the listener.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        // Subscriptions are refused locally with -1009 when setup found them unsupported, without
        // contacting the service.
        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available."), null);
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            // A bundle without RESPONSE_CODE counts as OK; see getResponseCode.
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the intent starts, because handleActivityResult needs them to match
            // the result and to tag the Purchase as inapp or subs.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            this.purchasingItemType = itemType;
            // On success the flag stays claimed until handleActivityResult, so no other async
            // operation can start while the purchase screen is open.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * 购买界面的返回结果；不是本次购买的requestCode时返回false
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A request code other than the stored one, or no pending purchase, leaves the result to
        // other handlers. For example, with 10001 stored, an incoming 10002 returns false and the
        // flag stays held.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        // The listener is detached and the flag released before any callback, so the listener may
        // start a new operation, such as a consume, from inside its callback.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // RESULT_OK with service code 0 is a purchase, and RESULT_OK with another code passes that
        // code on. RESULT_CANCELED becomes -1005, and any other result code becomes -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            // The Purchase is parsed before the signature check, so a failed check still hands the
            // parsed purchase to the listener along with -1003. A parse error or a verifier
            // IOException gives -1002 with no purchase.
            try {
                Purchase purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
                if (!SignatureVerifier.verify(signatureBase64, purchaseData, dataSignature)) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                            "Signature verification failed for sku " + purchase.getSku()), purchase);
                    return true;
                }
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException | IOException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * 查询已拥有的订单，querySkuDetails为true时同时查询这些商品和moreItemSkus、moreSubsSkus的详情
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // The disposed and setup checks throw on the caller's thread, and the flag is claimed
        // before the worker starts.
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = new Inventory();
                try {
                    // Steps stop at the first non-OK code. The order is owned in-app items, then
                    // their details, then, only when subscriptions are supported, owned
                    // subscriptions and their details.
                    int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = querySkuDetails(ITEM_TYPE_INAPP, inventory, moreItemSkus);
                    }
                    if (response == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported) {
                        response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                        if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                            response = querySkuDetails(ITEM_TYPE_SUBS, inventory, moreSubsSkus);
                        }
                    }
                    // Any failure discards the partly filled inventory, so the listener gets
                    // either a complete inventory or null.
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory (querying owned items or prices).");
                        inventory = null;
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                    inventory = null;
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                    inventory = null;
                }
                // The flag is released on the worker before posting, so a new operation may start
                // before the listener runs. A deferred dispose happens here too, and the disposed
                // check in the posted task then drops the result.
                flagEndAsync();
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed && listener != null) {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Wraps the one purchase in a list so both consume forms share one worker; the single listener
     * later reads element 0.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        consumeAsyncInternal(purchases, listener, null);
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        consumeAsyncInternal(purchases, null, listener);
    }

    private void consumeAsyncInternal(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener,
                                      final OnConsumeMultiFinishedListener multiListener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<>();
                // Consumes run one by one in list order, and results keep that order, so
                // results.get(i) belongs to purchases.get(i). One failure does not stop the rest.
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                flagEndAsync();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results are dropped if the helper was disposed meanwhile, even though
                        // the consume requests were already sent.
                        if (disposed) {
                            return;
                        }
                        if (singleListener != null) {
                            singleListener.onConsumeFinished(purchases.get(0), results.get(0));
                        }
                        if (multiListener != null) {
                            multiListener.onConsumeMultiFinished(purchases, results);
                        }
                    }
                });
            }
        }).start();
    }

    private IabResult consume(Purchase purchase) {
        // Only inapp items can be consumed; a subscription gets -1010 without a service call.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION,
                    "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        // A null or empty token gives -1007 locally.
        if (token == null || token.length() == 0) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            int response = mService.consumePurchase(API_VERSION, context.getPackageName(), token);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            }
            return new IabResult(response, "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    /**
     * Pages through owned items. Each call passes the previous page's continuation token, starting
     * from null, and the loop ends when the reply has no token or an empty one.
     */
    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, context.getPackageName(), itemType, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // A page missing either list counts as a malformed reply, -1002, rather than as an
            // empty page.
            if (purchaseDataList == null || signatureList == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            // The two lists are read in parallel, so the i-th signature belongs to the i-th
            // purchase JSON.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                boolean verified;
                try {
                    verified = SignatureVerifier.verify(signatureBase64, purchaseData, signature);
                } catch (IOException e) {
                    verified = false;
                }
                // An item whose signature fails, or whose check throws IOException, is logged and
                // skipped instead of failing the query. A JSONException while parsing an item
                // aborts the whole query instead.
                if (verified) {
                    inventory.addPurchase(new Purchase(itemType, purchaseData, signature));
                } else {
                    LogHelper.w(TAG, "Purchase signature verification FAILED, not adding item: " + purchaseData);
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(String itemType, Inventory inventory, List<String> moreSkus)
            throws RemoteException, JSONException {
        // Asks for owned SKUs plus the extra ones. The LinkedHashSet drops duplicates and keeps
        // owned SKUs first, e.g. owned [a] with extra [b, a] queries [a, b].
        Set<String> skus = new LinkedHashSet<>(inventory.getAllOwnedSkus(itemType));
        if (moreSkus != null) {
            skus.addAll(moreSkus);
        }
        // With nothing to ask about, the service is not called and the step counts as OK.
        if (skus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
        // A reply without DETAILS_LIST is always a failure: the service's own code when it is not
        // OK, otherwise -1002.
        if (!skuDetails.containsKey("DETAILS_LIST")) {
            int response = getResponseCode(skuDetails);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String json : skuDetails.getStringArrayList("DETAILS_LIST")) {
            inventory.addSkuDetails(new SkuDetails(itemType, json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int getResponseCode(Bundle bundle) {
        // A missing bundle or missing RESPONSE_CODE counts as OK. An Integer is returned as is, a
        // Long is narrowed to int, and any other type gives -1002.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        LogHelper.e(TAG, "Unexpected type for response code: " + code.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * synchronized makes check-and-set atomic: of two threads starting operations at once, one
     * succeeds and the other gets IabAsyncInProgressException.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    /**
     * Ends the current operation. A dispose deferred by disposeWhenFinished happens here, on
     * whichever thread ends the operation.
     */
    private synchronized void flagEndAsync() {
        asyncOperation = null;
        if (disposeAfterAsync) {
            dispose();
        }
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * inv is null whenever result is not OK.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * info is non-null only on success and on a failed signature check.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }
}
