/*
 * Holds the product ID that the server reports as delivered, as a plain mutable bean with a
 * no-argument constructor.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * 服务器发货结果
 */
public class DeliveryResult {

    private String productId;

    public DeliveryResult() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
