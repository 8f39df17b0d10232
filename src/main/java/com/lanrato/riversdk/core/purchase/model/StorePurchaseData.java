/*
 * Store-neutral record of one completed store purchase: product, store order ID, token, raw signed
 * data, signature, and the payload carrying the SDK order number.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * 与商店无关的订单数据：商店签名的原始订单JSON、签名、消耗用的token和SDK订单号（developerPayload）
 */
public class StorePurchaseData {

    private String productId;
    private String storeOrderId;
    private String purchaseToken;
    private String originPurchaseData;
    private String signature;
    private String developerPayload;

    public StorePurchaseData(String productId, String storeOrderId, String purchaseToken, String originPurchaseData,
                             String signature, String developerPayload) {
        this.productId = productId;
        this.storeOrderId = storeOrderId;
        this.purchaseToken = purchaseToken;
        this.originPurchaseData = originPurchaseData;
        this.signature = signature;
        this.developerPayload = developerPayload;
    }

    public String getProductId() {
        return productId;
    }

    public String getStoreOrderId() {
        return storeOrderId;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * developerPayload is the only mutable field, so the SDK order number can be attached after
     * the store record is built.
     */
    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    @Override
    public String toString() {
        // Keeps the token, raw data and signature out of log output.
        return "StorePurchaseData{productId=" + productId + ", storeOrderId=" + storeOrderId
                + ", developerPayload=" + developerPayload + "}";
    }
}
