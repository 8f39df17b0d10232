/*
 * Stand-in for the Google Play Store's billing back end, shared by the Play Billing Library stand-in
 * (com.android.billingclient.api) and the in-app billing service stand-in (IInAppBillingService).
 * It knows a small product list with prices and signs purchase data with its own RSA key. It answers
 * unpaid: a purchase flow ends as cancelled by the user, unless a test has called
 * setNextPurchasePaid() for the next flow, or grantPurchase() for an item the user owns already.
 */
package com.android.vending.billing;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStoreStandIn {

    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";

    /** A product sold in the store. */
    public static final class Product {
        public final String sku;
        public final String type;
        public final String title;
        public final long priceMicros;
        public final String currency;

        Product(String sku, String type, String title, long priceMicros, String currency) {
            this.sku = sku;
            this.type = type;
            this.title = title;
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        public String toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", type);
                json.put("price", String.format(java.util.Locale.US, "$%.2f", priceMicros / 1000000.0));
                json.put("price_amount_micros", priceMicros);
                json.put("price_currency_code", currency);
                json.put("title", title);
                json.put("description", title);
                if (SUBS.equals(type)) {
                    json.put("subscriptionPeriod", "P1M");
                }
                return json.toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A purchase the user owns and has not consumed. */
    public static final class OwnedPurchase {
        public final String sku;
        public final String type;
        public final String token;
        public final String json;
        public final String signature;

        OwnedPurchase(String sku, String type, String token, String json, String signature) {
            this.sku = sku;
            this.type = type;
            this.token = token;
            this.json = json;
            this.signature = signature;
        }
    }

    private static final Map<String, Product> CATALOG = new LinkedHashMap<>();
    private static final Map<String, OwnedPurchase> OWNED = new LinkedHashMap<>();
    private static final KeyPair KEYS;
    private static boolean nextPurchasePaid = false;
    private static Runnable whenPaid = null;
    private static int orderCounter = 0;

    static {
        addProduct(new Product("seal_gem_60", INAPP, "60 Gems", 990000L, "USD"));
        addProduct(new Product("seal_gem_300", INAPP, "300 Gems", 4990000L, "USD"));
        addProduct(new Product("seal_pre_register", INAPP, "Pre-registration reward", 0L, "USD"));
        addProduct(new Product("seal_monthly_card", SUBS, "Monthly card", 4990000L, "USD"));
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KEYS = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private PlayStoreStandIn() {
    }

    private static void addProduct(Product product) {
        CATALOG.put(product.sku, product);
    }

    /** Test call: the next purchase flow is paid instead of cancelled. */
    public static synchronized void setNextPurchasePaid() {
        setNextPurchasePaid(null);
    }

    /** Test call: as setNextPurchasePaid(), and runs whenPaid once the store has taken the payment. */
    public static synchronized void setNextPurchasePaid(Runnable whenPaid) {
        nextPurchasePaid = true;
        PlayStoreStandIn.whenPaid = whenPaid;
    }

    /** Test call: the user owns this product already (for example a pre-registration reward). */
    public static synchronized OwnedPurchase grantPurchase(String packageName, String sku) {
        Product product = CATALOG.get(sku);
        return product == null ? null : addOwned(packageName, product, "");
    }

    /** Forgets owned purchases and a pending paid flag. */
    public static synchronized void reset() {
        OWNED.clear();
        nextPurchasePaid = false;
        whenPaid = null;
    }

    public static synchronized Product getProduct(String sku) {
        return CATALOG.get(sku);
    }

    public static synchronized List<Product> getProducts(String type, List<String> skus) {
        List<Product> result = new ArrayList<>();
        if (skus != null) {
            for (String sku : skus) {
                Product product = CATALOG.get(sku);
                if (product != null && product.type.equals(type)) {
                    result.add(product);
                }
            }
        }
        return result;
    }

    public static synchronized boolean isOwned(String sku) {
        for (OwnedPurchase owned : OWNED.values()) {
            if (owned.sku.equals(sku)) {
                return true;
            }
        }
        return false;
    }

    public static synchronized List<OwnedPurchase> getOwned(String type) {
        List<OwnedPurchase> result = new ArrayList<>();
        for (OwnedPurchase owned : OWNED.values()) {
            if (owned.type.equals(type)) {
                result.add(owned);
            }
        }
        return result;
    }

    /**
     * Runs the store's purchase screen for a product. Returns the new purchase when paid, or null
     * when the user cancelled (the answer unless a test set the next purchase paid).
     */
    public static OwnedPurchase buy(String packageName, String sku, String accountId) {
        OwnedPurchase purchase;
        Runnable paid;
        synchronized (PlayStoreStandIn.class) {
            Product product = CATALOG.get(sku);
            if (product == null || !nextPurchasePaid) {
                return null;
            }
            nextPurchasePaid = false;
            purchase = addOwned(packageName, product, accountId);
            paid = whenPaid;
            whenPaid = null;
        }
        if (paid != null) {
            paid.run();
        }
        return purchase;
    }

    /** Consumes an owned in-app purchase; false when the token is not owned. */
    public static synchronized boolean consume(String token) {
        OwnedPurchase owned = OWNED.get(token);
        if (owned == null || !INAPP.equals(owned.type)) {
            return false;
        }
        OWNED.remove(token);
        return true;
    }

    private static OwnedPurchase addOwned(String packageName, Product product, String accountId) {
        try {
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.0000-0000-0000-" + String.format(java.util.Locale.US, "%05d", ++orderCounter));
            json.put("packageName", packageName);
            json.put("productId", product.sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
            json.put("obfuscatedAccountId", accountId == null ? "" : accountId);
            json.put("developerPayload", accountId == null ? "" : accountId);
            json.put("acknowledged", false);
            String data = json.toString();
            OwnedPurchase owned = new OwnedPurchase(product.sku, product.type, token, data, sign(data));
            OWNED.put(token, owned);
            return owned;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(KEYS.getPrivate());
            signature.update(data.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
