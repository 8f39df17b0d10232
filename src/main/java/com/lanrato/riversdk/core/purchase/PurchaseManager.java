/*
 * Declares the two server calls of a purchase, each answering asynchronously through a
 * PurchaseCallback.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;

import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliveryResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * 计费流程中与游戏服务器交互的部分：下单与发货
 */
public interface PurchaseManager {

    /**
     * Asks for an order id for the product about to be bought and answers with an OrderInfo.
     */
    void requestOrderId(Activity activity, PurchaseInfo info, PurchaseProductDetails details,
                        PurchaseCallback<OrderInfo> callback);

    /**
     * Delivers a completed store purchase to the game server and answers with a DeliveryResult.
     */
    void deliver(Activity activity, PurchaseInfo info, StorePurchaseData data,
                 PurchaseCallback<DeliveryResult> callback);
}
