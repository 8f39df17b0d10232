/*
 * Immutable pairing of the server's order ID with the product, account and store product details
 * for one purchase.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * SDK订单：服务器下发的订单号和要向商店购买的商品
 */
public class OrderInfo {

    private final String orderId;
    private final String productId;
    private final String accountId;
    private final PurchaseProductDetails productDetails;

    public OrderInfo(String orderId, String productId, String accountId, PurchaseProductDetails productDetails) {
        this.orderId = orderId;
        this.productId = productId;
        this.accountId = accountId;
        this.productDetails = productDetails;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getAccountId() {
        return accountId;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    @Override
    public String toString() {
        // Prints only the order and product IDs, so the account ID and product details stay out of
        // log output.
        return "OrderInfo{orderId=" + orderId + ", productId=" + productId + "}";
    }
}
