/*
 * Holds a shared error for a missing result, reusing code 6, which describe maps to "Error".
 */
package com.lanrato.riversdk.functions.googleplay.billing.manager;

/**
 * 商店没有给出响应码时使用的错误
 */
public final class BillingErrors {

    public static final BillingError NULL_RESULT = new BillingError(6, "the BillingResult or Purchase is null");

    private BillingErrors() {
    }
}
