/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing 3.0), members the
 * project calls only. It answers from PlayStoreStandIn: unpaid unless a test set the purchase paid.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
