/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing 3.0), members the
 * project calls only. It answers from PlayStoreStandIn: unpaid unless a test set the purchase paid.
 */
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
