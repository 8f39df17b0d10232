/*
 * Immutable code and message from a store operation on a single order, readable only through
 * toString in this class.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * 商店对单个订单操作（如消耗）的结果
 */
public class PurchaseResult {

    private final int code;
    private final String message;

    public PurchaseResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "PurchaseResult{code=" + code + ", message=" + message + "}";
    }
}
