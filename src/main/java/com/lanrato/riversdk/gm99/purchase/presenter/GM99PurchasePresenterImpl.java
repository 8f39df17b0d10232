/*
 * Supplies the platform-specific steps of the shared PurchasePresenter flow and hands order
 * creation, server delivery and delivery request building to GM99PurchaseHelper. Each asynchronous
 * helper result is turned into the caller's PurchaseCallback types: the order id becomes an
 * OrderInfo, the delivered store data becomes a DeliveryResult, and failures and errors keep their
 * code and message. Customer service opens a web view on a passport URL built for the AUTOCHAT
 * type.
 */
package com.lanrato.riversdk.gm99.purchase.presenter;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.purchase.model.DeliveryResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.purchase.api.GM99PurchaseApi;
import com.lanrato.riversdk.gm99.purchase.flow.GM99PurchaseHelper;
import com.lanrato.riversdk.gm99.server.WebViewLauncher;

import java.util.HashMap;
import java.util.Map;

public class GM99PurchasePresenterImpl extends PurchasePresenter {
    public static final String TAG = "GM99PurchasePresenterImpl";

    public GM99PurchasePresenterImpl() {
        // Sets the purchaseApi field inherited from PurchasePresenter to the object returned by
        // GM99PurchaseApi.getInstance().
        purchaseApi = GM99PurchaseApi.getInstance();
    }

    @Override
    public void contactCS(Activity activity) {
        String autoChatUrl = WebViewLauncher.buildPassportUrl(activity, WebViewUtil.WebType.AUTOCHAT, null);
        WebViewLauncher.startWebViewActivity(activity, autoChatUrl);
    }

    @Override
    public void requestOrderId(final Activity activity, final PurchaseInfo info, final PurchaseProductDetails details, final PurchaseCallback<OrderInfo> callback) {
        // The helper reports the new order id as a String; this anonymous callback adapts it to
        // the PurchaseCallback<OrderInfo> the caller passed in.
        GM99PurchaseHelper.requestOrderId(activity, info, details, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String orderId) {
                // The order id is passed to buildOrderInfo together with the original info and
                // details, so the order keeps the product the player chose.
                OrderInfo orderInfo = buildOrderInfo(orderId, info, details);
                callback.onSuccess(orderInfo);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                // PurchaseCallback.onError takes an extra map that ResultCallback does not supply,
                // so a new empty map is passed on each error.
                callback.onError(code, msg, new HashMap<String, Object>());
            }
        });
    }

    @Override
    public void requestServerDeliver(final Activity activity, final PurchaseInfo info, final StorePurchaseData data, final PurchaseCallback<DeliveryResult> callback) {
        GM99PurchaseHelper.requestServerDeliver(activity, info, data, new ResultCallback<StorePurchaseData>() {
            @Override
            public void onSuccess(int code, StorePurchaseData purchaseData) {
                // The result is built from the helper's returned purchaseData, not from the data
                // parameter, and only its product id is copied.
                DeliveryResult result = new DeliveryResult();
                result.setProductId(purchaseData.getProductId());
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg, new HashMap<String, Object>());
            }
        });
    }

    @Override
    public Map<String, String> buildDeliverRequest(Context context, PurchaseInfo info, StorePurchaseData data) {
        // The Context is not passed on; the request map is built from the purchase info and store
        // data alone.
        return GM99PurchaseHelper.buildDeliverRequest(info, data);
    }
}
