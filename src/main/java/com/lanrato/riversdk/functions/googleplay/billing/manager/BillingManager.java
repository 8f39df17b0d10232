/*
 * Wraps the Play Billing Library client for an SDK: it connects the client, queries SKU details
 * and past purchases, launches purchase flows, consumes purchases and reports each outcome through
 * PurchaseCallback with a numeric code (10003 for setup, 10004 for queries, 10005 for purchases).
 * Every operation except init and areSubscriptionsSupported2 goes through executeWhenReady, which
 * runs the work at once when connected or first starts a connection and runs it from the setup
 * listener. launchPurchaseFlow stores the caller's callback, application context and SKU in
 * fields, and onPurchasesUpdated later reads them, so only the most recently launched flow
 * receives purchase results. Purchase results are filtered by that SKU and checked against the RSA
 * public key given to init. hookBillingService swaps a service object held in a field for a proxy
 * that rewrites the payload argument of the buy-intent calls.
 */
package com.lanrato.riversdk.functions.googleplay.billing.manager;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    /**
     * Set only in launchPurchaseFlow; onPurchasesUpdated uses it to look up failure strings, so it
     * is null until a purchase flow has been launched.
     */
    private Context appContext;
    /**
     * True only after a setup that returned OK, and reset to false on disconnect; executeWhenReady
     * reads it to decide whether to reconnect first.
     */
    private boolean connected;
    /**
     * Purchase callback of the most recent launchPurchaseFlow call; each new launch overwrites it,
     * and onPurchasesUpdated and handlePurchase report to it.
     */
    private PurchaseCallback<Purchase> callback;
    /**
     * SKU of the most recent launch; handlePurchase ignores any updated purchase whose SKU differs
     * from it.
     */
    private SkuDetails skuDetails;
    /**
     * RSA key used by verifySignature; when it is null or empty, signature checks are skipped.
     */
    private String publicKey = null;
    /**
     * Built by init or lazily by executeWhenReady, and set back to null by destroy when it was
     * ready.
     */
    BillingClient billingClient;

    /**
     * Initializes the billing client.
     */
    public void init(final Context context, String rsaPublicKey, final PurchaseCallback<Integer> callback) {
        LogHelper.d(TAG, "Creating Billing client.");
        // The client and the init failure string are both built from the application context, not
        // from the context that was passed in.
        final Context applicationContext = context.getApplicationContext();
        publicKey = rsaPublicKey;
        // Each init call builds a new client and replaces any previous one; registering this
        // object as listener routes every purchase update to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(applicationContext).enablePendingPurchases().setListener(this).build();


        LogHelper.d(TAG, "Starting setup.");
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startConnection(new SetupTask() {
            @Override
            public void run() {
                //链接之后action运行
                if (result == null) {
                    //参数为null时，而是一个未知错误。
                    callback.onFailure(10003,applicationContext
                            .getString(ResourceUtils.getStringId(applicationContext, "r1_gp_init_exception")));
                    return;
                }

                // startConnection calls setParams with the setup BillingResult before run, so
                // result holds that BillingResult here; it is null only when setup reported null.
                BillingResult billingResult = (BillingResult) result;
                if (isResponseOk(billingResult)) {
                    callback.onSuccess(1);
                } else {
                    String errorMsg = BillingError.describe(billingResult.getResponseCode());
                    // Example: a setup response code of 3 yields "[3]:" followed by the text
                    // BillingError.describe returns for 3, reported with code 10003.
                    errorMsg = "[" + billingResult.getResponseCode() + "]:" + errorMsg;
                    callback.onFailure(10003, errorMsg);
                }
            }
        });
    }

    /**
     * 开始链接
     * @param task 设置完成后运行的Task
     */
    private void startConnection(final SetupTask task) {
        // The listener may fire after this method returns; the task is handed the setup result and
        // runs from the listener, not from this call.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                String billingResultCodeLog = "Setup finished. Response code: " + (billingResult == null ? "null" : billingResult.getResponseCode());
                LogHelper.d(TAG, billingResultCodeLog);
                String billingResultLog = "Setup finished. Response debugMsg: " + (billingResult == null ? "null" : billingResult.getDebugMessage());
                LogHelper.d(TAG, billingResultLog);
                // Only an OK result marks the manager connected, yet the task still runs below on
                // failure, so tasks must cope with a client that is not ready.
                if (isResponseOk(billingResult)) {
                    LogHelper.d(TAG, "Setup successful. Continue the next step.");
                    connected = true;
                }
                // Queued work from executeWhenReady runs here whether setup succeeded or not; only
                // init's task reads the result it is given.
                if (task != null) {
                    task.setParams(billingResult);
                    task.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeWhenReady call start a new connection
                // before running its task.
                connected=false;
            }
        });
    }

    /**
     * Invoked by the billing client for purchases started by launchPurchaseFlow; results go to the
     * callback field stored there, using appContext for message strings.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        String billingResultCodeLog = "Purchase Updated. Response code: " + (billingResult == null ? "null" : billingResult.getResponseCode());
        LogHelper.d(TAG, billingResultCodeLog);
        String billingResultLog = "Purchase Updated. Response msg: " + (billingResult == null ? "null" : billingResult.getDebugMessage());
        LogHelper.d(TAG, billingResultLog);
        String purchasesLog = "Purchase Updated. purchases size: " + (purchases == null ? "null" : purchases.size());
        LogHelper.d(TAG, purchasesLog);

        // With no stored callback the update is only logged and nothing is reported.
        if (callback != null) {
            if (billingResult == null) {
                callback.onFailure(10005,appContext
                        .getString(ResourceUtils.getStringId(appContext, "r1_gp_billing_exception")));
                return;
            }

            if (!isResponseOk(billingResult)) {
                String errorMsg = "";
                // A non-empty debug message from the library is preferred; otherwise the code is
                // turned into text by BillingError.describe, and both forms are prefixed with
                // "[code]:".
                if (StringUtils.isNotEmpty(billingResult.getDebugMessage())) {
                    errorMsg = billingResult.getDebugMessage();
                } else {
                    errorMsg = BillingError.describe(billingResult.getResponseCode());
                }
                errorMsg = "[" + billingResult.getResponseCode() + "]:" + errorMsg;
                callback.onFailure(10005, errorMsg);
                return;
            }

            // Handle the billResult
            if (purchases!=null && purchases.size() != 0) {
                // Each purchase is checked on its own, so several matching purchases in one update
                // lead to several onSuccess calls.
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                // An OK response with a null or empty purchase list is still reported as a failure
                // with code 10005.
                callback.onFailure(10005,appContext
                        .getString(ResourceUtils.getStringId(appContext, "r1_gp_billing_exception")));
            }
        }
    }

    /**
     * Handle a new purchase.
     */
    private void handlePurchase(Purchase purchase) {
        // Purchases for other SKUs in the same update are skipped without any callback.
        if (!purchase.getSku().equals(skuDetails.getSku())) {
            return;
        }

        // The original JSON and signature from the library are checked against the configured
        // public key before the purchase is reported as a success.
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            String errorMsg = "Got a purchase: " + purchase.toString() +
                    "; but signature is bad; " +
                    "please rechecked your RSA_KEY!!!";
            LogHelper.i(TAG, errorMsg);
            if (callback != null) {
                callback.onFailure(10005, errorMsg);
            }
            return;
        }

        // Only purchases that passed both the SKU and signature checks reach onSuccess.
        if (callback != null) {
            callback.onSuccess(purchase);
        }
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    public void queryInAppPurchases(Context context, PurchaseCallback<List<Purchase>> callback) {
        // In-app products; the result arrives through the callback, not as a return value.
        queryPurchases(context, BillingClient.SkuType.INAPP, callback);
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    public void querySubscriptionPurchases(Context context, PurchaseCallback<List<Purchase>> callback) {
        // Subscriptions; same flow as queryInAppPurchases with the SUBS type.
        queryPurchases(context, BillingClient.SkuType.SUBS, callback);
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    private void queryPurchases(final Context context, final String skuType, final PurchaseCallback<List<Purchase>> callback) {
        // Kept for the failure strings in onQueryPurchasesFinished, while executeWhenReady
        // receives the original context.
        final Context applicationContext = context.getApplicationContext();

        executeWhenReady(context, new SetupTask() {
            @Override
            public void run() {

                // queryPurchases here is the library's synchronous call, so the result is handled
                // right away inside the task, on whatever thread runs the task.
                Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);

                onQueryPurchasesFinished(applicationContext, result, callback);
            }
        });
    }

    private void onQueryPurchasesFinished(Context context, Purchase.PurchasesResult result,
                                          PurchaseCallback<List<Purchase>> callback) {

        // A missing result or missing BillingResult is reported as failure 10004 with a localized
        // message.
        if (result == null || result.getBillingResult() == null) {
            LogHelper.e(TAG, "onQueryPurchasesFinished result is null!");
            callback.onFailure(10004, context
                    .getString(ResourceUtils.getStringId(context, "r1_gp_query_exception")));
            return;
        }

        // A non-OK response builds the same "[code]:message" text as onPurchasesUpdated,
        // preferring the debug message.
        if (!isResponseOk(result.getBillingResult())) {
            LogHelper.d(TAG, "onQueryPurchasesFinished result response = " + result.getBillingResult().getResponseCode() + " msg = " + result.getBillingResult().getDebugMessage());
            String errorMsg = "";
            if (StringUtils.isNotEmpty(result.getBillingResult().getDebugMessage())) {
                errorMsg = result.getBillingResult().getDebugMessage();
            } else {
                errorMsg = BillingError.describe(result.getBillingResult().getResponseCode());
            }
            errorMsg = "[" + result.getBillingResult().getResponseCode() + "]:" + errorMsg;
            callback.onFailure(10004, errorMsg);
            return;
        }

        LogHelper.d(TAG, "Query purchases was successful.");
        List<Purchase> purchaseDataList = result.getPurchasesList();

        // Unlike the SKU queries, no purchases is not an error: a null or empty list is reported
        // as onSuccess with a new empty list.
        if (purchaseDataList != null && purchaseDataList.size() > 0) {
            LogHelper.d(TAG, "query purchases finished unConsume purchaseDataList size=" + purchaseDataList.size());
            callback.onSuccess(purchaseDataList);
        } else {
            callback.onSuccess(new ArrayList<Purchase>());
        }

    }

    /**
     * Query for SKU details
     */
    public void queryInAppSkuDetails(Context context, List<String> skuList, PurchaseCallback<List<SkuDetails>> callback) {
        querySkuDetails(context, skuList, BillingClient.SkuType.INAPP, callback);
    }

    /**
     * Query for SKU details
     */
    public void querySubsSkuDetails(Context context, List<String> skuList, PurchaseCallback<List<SkuDetails>> callback) {
        querySkuDetails(context, skuList, BillingClient.SkuType.SUBS, callback);
    }

    /**
     * Query for SKU details
     */
    private void querySkuDetails(final Context context, final List<String> skuList, final String skuType, final PurchaseCallback<List<SkuDetails>> callback) {
        // Used only to look up strings when the asynchronous response arrives.
        final Context applicationContext = context.getApplicationContext();

        executeWhenReady(context, new SetupTask() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // The same SKU list and type are used for every call; the type decides whether
                // in-app or subscription details are returned.
                params.setSkusList(skuList).setType(skuType);

                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {

                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // The anonymous listener forwards to the outer method of the same name,
                        // which is why it is qualified with BillingManager.this.
                        BillingManager.this.onSkuDetailsResponse(applicationContext, billingResult, skuDetailsList, callback);
                    }
                });
            }
        });
    }

    private void onSkuDetailsResponse(Context context, BillingResult billingResult, List<SkuDetails> skuDetailsList, PurchaseCallback<List<SkuDetails>> callback) {
        LogHelper.d(TAG, "Query SkuDetails finished. Response code: " + (billingResult == null ? "null" : billingResult.getResponseCode()));
        LogHelper.d(TAG, "Query SkuDetails finished. Response msg: " + (billingResult == null ? "null" : billingResult.getDebugMessage()));

        // A null BillingResult is reported as failure 10004 with the query exception string.
        if (billingResult == null) {
            LogHelper.e(TAG, "onSkuDetailsResponse result is null!");
            callback.onFailure(10004, context.getString(ResourceUtils.getStringId(context, "r1_gp_query_exception")));
            return;
        }

        if (!isResponseOk(billingResult)) {
            String errorMsg = "";
            if (StringUtils.isNotEmpty(billingResult.getDebugMessage())) {
                errorMsg = billingResult.getDebugMessage();
            } else {
                errorMsg = BillingError.describe(billingResult.getResponseCode());
            }
            errorMsg = "[" + billingResult.getResponseCode() + "]:" + errorMsg;
            callback.onFailure(10004, errorMsg);
            return;
        }

        // Success needs at least one SkuDetails; an OK response with none becomes failure 10004
        // with the "product id not exists" string.
        if (skuDetailsList != null && skuDetailsList.size() != 0) {
            // Process the result.
            callback.onSuccess(skuDetailsList);
        } else {
            String errorMsg = context.getString(ResourceUtils.getStringId(context, "r1_gp_product_id_not_exists"));
            callback.onFailure(10004, errorMsg);
        }
    }

    /**
     * Start a purchase flow
     */
    public void launchPurchaseFlow(final Activity activity, final SkuDetails skuDetails, final String orderId, final String accountId, final PurchaseCallback<Purchase> callback) {
        // Delegates with a null oldSku; both overloads share one implementation.
        launchPurchaseFlow(activity, skuDetails, null, orderId, accountId, callback);
    }

    /**
     * Start a purchase flow
     */
    public void launchPurchaseFlow(final Activity activity, final SkuDetails skuDetails, final String oldSku, final String orderId, final String accountId, final PurchaseCallback<Purchase> callback) {
        LogHelper.d(TAG, "Start launching in-app purchase flow.............");
        String skuDetailsLog = "Launching in-app purchase flow. SkuDetails:" + (skuDetails == null ? "null" : skuDetails.toString());
        LogHelper.d(TAG, skuDetailsLog);
        String oldSkuLog = "Launching in-app purchase flow. oldSku:" + (oldSku == null ? "null" : oldSku);
        LogHelper.d(TAG, oldSkuLog);
        String orderIdLog = "Launching in-app purchase flow. orderId:" + (orderId == null ? "null" : orderId);
        LogHelper.d(TAG, orderIdLog);
        String accountIdLog = "Launching in-app purchase flow. accountId:" + (accountId == null ? "null" : accountId);
        LogHelper.d(TAG, accountIdLog);
        // These three fields are what onPurchasesUpdated and handlePurchase read later, so they
        // must be set before the flow is launched; a second launch before the first finishes
        // replaces them.
        appContext = activity.getApplicationContext();
        this.callback = callback;
        this.skuDetails = skuDetails;

        executeWhenReady(appContext, new SetupTask() {

            @Override
            public void run() {

                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuDetails);
                builder.setObfuscatedAccountId(orderId);
                // The result does not come back here; the library reports it through
                // onPurchasesUpdated.
                billingClient.launchBillingFlow(activity, builder.build());
            }
        });
    }

    /**
     * Start a Consume flow
     */
    public void consumePurchases(final Context context, final List<Purchase> purchaseList, final PurchaseCallback<Map<String, Object>> consumeCallback) {
        // These three collections are shared by every per-purchase consume and filled in as each
        // response comes in.
        final HashMap<Purchase, BillingError> consumeFailMap = new HashMap<>();
        final ArrayList<Purchase> consumeSuccList = new ArrayList<>();
        final HashMap<String, Object> resultMap = new HashMap<>();

        // An empty list starts no consume and never calls consumeCallback.
        for (int i = 0; i < purchaseList.size(); i++) {

            final Purchase purchase = purchaseList.get(i);
            // Only the entry at the last index carries isLast, for example index 2 in a list of
            // three.
            final boolean isLast = (i == purchaseList.size() - 1);

            consumePurchase(context, purchase, consumeFailMap, consumeSuccList, resultMap, isLast, consumeCallback);
        }
    }

    /**
     * Start a Consume flow
     */
    private void consumePurchase(final Context context, final Purchase purchase,
                                 final HashMap<Purchase, BillingError> consumeFailMap,
                                 final ArrayList<Purchase> consumeSuccList,
                                 final HashMap<String, Object> resultMap,
                                 final boolean isLast,
                                 final PurchaseCallback<Map<String, Object>> callback) {
        LogHelper.d(TAG, "Start consume purchase flow.............");
        String purchaseLog = "Consume purchase flow. purchase:" + (purchase == null ? "null" : purchase.toString());
        LogHelper.d(TAG, purchaseLog);
        // A null entry is recorded as a failure straight away without contacting the billing
        // client.
        if (purchase == null) {
            LogHelper.d(TAG, "Consume purchase flow. purchase is null!!!!");
            onConsumeFinished((BillingResult) null, (Purchase) null, consumeFailMap, consumeSuccList, resultMap, isLast, callback);
            return;
        }

        // The listener is built before the task so each asynchronous consume response is tied to
        // its own purchase.
        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                LogHelper.d(TAG, "Consume Purchase[" + purchase.getOriginalJson() + "] finished. Response code: " + (billingResult == null ? "null" : billingResult.getResponseCode()));
                LogHelper.d(TAG, "Consume Purchase[" + purchase.getOriginalJson() + "]finished. Response msg: " + (billingResult == null ? "null" : billingResult.getDebugMessage()));
                onConsumeFinished(billingResult, purchase, consumeFailMap, consumeSuccList, resultMap, isLast, callback);
            }
        };

        // Every purchase goes through executeWhenReady separately, so when not connected each one
        // starts its own connection attempt.
        executeWhenReady(context, new SetupTask() {
            @Override
            public void run() {

                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                // The purchase token is the only thing sent; the outcome arrives in the listener
                // above.
                billingClient.consumeAsync(consumeParams, listener);
            }
        });
    }

    /**
     * Collect the result of a Consume flow
     */
    private void onConsumeFinished(BillingResult billingResult, Purchase purchase, HashMap<Purchase, BillingError> consumeFailMap,
                                   ArrayList<Purchase> consumeSuccList,
                                   HashMap<String, Object> resultMap, boolean isLast,
                                   final PurchaseCallback<Map<String, Object>> callback) {

        // A null purchase or result is stored under a NULL_RESULT error and the method returns
        // before the isLast check, so the result map is not delivered from this path.
        if (purchase == null || billingResult == null) {
            LogHelper.e(TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            consumeFailMap.put(purchase, BillingErrors.NULL_RESULT);
            return;
        }

        // OK responses go to the success list; any other code is stored with the error from
        // BillingError.fromCode.
        if (isResponseOk(billingResult)) {
            consumeSuccList.add(purchase);
        } else {
            consumeFailMap.put(purchase, BillingError.fromCode(billingResult.getResponseCode()));
        }

        // The map is delivered when the response for the final list entry arrives, holding
        // whatever results have been collected by then under the keys consume_fail_map and
        // consume_succ_list.
        if (isLast) {
            resultMap.put("consume_fail_map", consumeFailMap);
            resultMap.put("consume_succ_list", consumeSuccList);
            callback.onSuccess(resultMap);
        }

    }

    /**
     * 检查是否支持订阅
     *
     * @return true 支持 false 不支持
     */
    public boolean areSubscriptionsSupported2() {
        // Calls the client directly instead of through executeWhenReady, so billingClient must
        // already exist; any code other than OK is logged and gives false.
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogHelper.w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }


    /**
     * Same steps as querySkuDetails but with the type passed in by the caller, and the caller's
     * context is used for the message strings.
     */
    public void querySkuDetailsByType(final Context context, final String skuType, final List<String> skuList, final PurchaseCallback<List<SkuDetails>> callback) {
        executeWhenReady(context, new SetupTask() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(skuType);

                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                        String billingResultCodeLog = "Query SkuDetails finished. Response code: " + (billingResult == null ? "null" : billingResult.getResponseCode());
                        LogHelper.d(TAG, billingResultCodeLog);
                        String billingResultLog = "Query SkuDetails finished. Response msg: " + (billingResult == null ? "null" : billingResult.getDebugMessage());
                        LogHelper.d(TAG, billingResultLog);

                        if (billingResult == null) {
                            LogHelper.e(TAG, "querySkuDetailsByType error, the billingResult is null!!!");
                            callback.onFailure(10004, context.getString(ResourceUtils.getStringId(context, "r1_gp_query_exception")));
                            return;
                        }

                        if (!isResponseOk(billingResult)) {
                            String errorMsg = "";
                            if (StringUtils.isNotEmpty(billingResult.getDebugMessage())) {
                                errorMsg = billingResult.getDebugMessage();
                            } else {
                                errorMsg = BillingError.describe(billingResult.getResponseCode());
                            }
                            errorMsg = "[" + billingResult.getResponseCode() + "]:" + errorMsg;
                            callback.onFailure(10004, errorMsg);
                            return;
                        }

                        // A null or empty list after an OK response is reported as failure 10004
                        // with the "product id not exists" string.
                        if (skuDetailsList == null || skuDetailsList.size() == 0) {
                            String errorMsg = context.getString(ResourceUtils.getStringId(context, "r1_gp_product_id_not_exists"));
                            callback.onFailure(10004, errorMsg);
                            return;
                        }

                        // Process the result.
                        callback.onSuccess(skuDetailsList);
                    }
                });
            }
        });
    }


    /**
     * Runs the task at once when a client exists and is marked connected; otherwise it creates a
     * client if none exists and queues the task behind a new connection.
     */
    private void executeWhenReady(Context context, SetupTask setupTask) {
        if (billingClient != null && connected) {
            setupTask.run();
        } else {

            // A client built here uses the context as given, unlike init, which uses the
            // application context.
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
            }

            // The task runs from onBillingSetupFinished, whether or not setup succeeded.
            startConnection(setupTask);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifySignature(String signedData, String signature) {
        // With no key configured, verification is skipped and every purchase passes.
        if (StringUtils.isEmpty(publicKey)) {
            return true;
        }
        boolean result;
        try {
            // An IOException from SignatureVerifier is logged and counts as a failed check, so the
            // purchase is reported as a failure.
            result = SignatureVerifier.verify(publicKey, signedData, signature);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
        return result;
    }

    /**
     * Handle memory releasing and cleanup
     */
    public void destroy() {
        LogHelper.d(TAG, "Destroying the manager.");

        // The client is ended and released only when it reports ready; otherwise it is left as it
        // is.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * A null result counts as not OK, so callers can pass library results without checking for
     * null first.
     */
    public boolean isResponseOk(BillingResult billingResult) {
        if (billingResult != null &&
                billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * Work deferred by executeWhenReady; startConnection fills result through setParams before
     * calling run.
     */
    abstract class SetupTask {
        /**
         * Holds the setup BillingResult as a plain Object; init's task casts it back.
         */
        public Object result;

        public void setParams(Object obj) {
            this.result = obj;
        }

        public abstract void run();
    }

    /**
     * 通过反射，劫持BillingService的方法
     * @param object 持有mService字段的对象
     * @param developerPayload 替换到购买请求中的参数
     */
    @SuppressWarnings("unchecked")
	public void hookBillingService(Object object,
                                   final String developerPayload) {

        // The object's runtime class must itself declare a field named mService, because
        // getDeclaredField does not search superclasses.
        Class clazz = object.getClass();
        try {
            Field field = clazz.getDeclaredField("mService");
            field.setAccessible(true);
            // The current service instance is kept so the proxy can forward every call to it.
            final Object obj = field.get(object);
            Class billingS = IInAppBillingService.class;
            // The proxy implements only IInAppBillingService and is loaded by that interface's
            // class loader.
            Object proxy = Proxy.newProxyInstance(
                    billingS.getClassLoader(),
                    new Class[] {billingS},
                    new InvocationHandler() {

                        @Override
                        public Object invoke(Object proxy, Method method,
                                             Object[] args) throws Throwable {

                            String methodName = method.getName();
                            // For the buy-intent methods the argument at index 4 is replaced with
                            // developerPayload on a copy, leaving the caller's array unchanged.
                            if ("getBuyIntent".equals(methodName)) {
                                Object[] newArgs = copyArgs(args);
                                newArgs[4] = developerPayload;
                                return invokeWithParams(proxy, method, args, newArgs);
                            }

                            if ("getBuyIntentExtraParams".equals(methodName)) {
                                Object[] newArgs = copyArgs(args);
                                newArgs[4] = developerPayload;
                                return invokeWithParams(proxy, method, args, newArgs);
                            }

                            if ("getBuyIntentToReplaceSkus".equals(methodName)){
                                Object[] newArgs = copyArgs(args);
                                // For getBuyIntentToReplaceSkus the payload sits at index 5
                                // instead of 4.
                                newArgs[5] = developerPayload;
                                return invokeWithParams(proxy, method, args, newArgs);
                            }

                            // Every other method is passed to the original service with its
                            // arguments unchanged.
                            return method.invoke(obj, args);
                        }

                        // If the call with the rewritten arguments throws, the stack trace is
                        // printed and the call is made again with the original arguments; an
                        // exception from that second call propagates.
                        private Object invokeWithParams(Object proxy, Method method, Object[] oldArgs, Object[] args) throws Throwable {
                            try {
                                return method.invoke(obj, args);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                            return method.invoke(obj, oldArgs);
                        }

                        private Object[] copyArgs(Object[] args) {
                            // A null or empty argument array is returned as is, without copying.
                            if (args == null || args.length == 0) {
                                return args;
                            }
                            Object[] newObjs = new Object[args.length];
                            for (int i = 0; i < args.length; i++) {
                                newObjs[i] = args[i];
                            }
                            return newObjs;
                        }
                    });
            // The field now holds the proxy, so later calls made through that field pass through
            // the invoke method above.
            field.set(object, billingS.cast(proxy));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
