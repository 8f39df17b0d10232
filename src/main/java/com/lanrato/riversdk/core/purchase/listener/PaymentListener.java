/*
 * Receives the choice made in a payment-method picker: Google Play, third-party, or cancel.
 */
package com.lanrato.riversdk.core.purchase.listener;

/**
 * 支付方式选择框的回调
 */
public interface PaymentListener {

    void onGooglePlayPayment();

    void onThridPayment();

    void onCancel();
}
