/*
 * Defines a purchase step: each Action gets the chain and the previous step's value, then either
 * passes its own result on through ActionCallback.proceed or ends the flow. The static helpers end
 * a flow on the game's PurchaseCallback, turning a status code or a list of store purchases into
 * the final success or failure.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * 计费流程中的一步，由ActionChain按顺序执行；上一步的结果作为本步的输入
 */
public abstract class Action<T> {

    public final String actionName;

    public Action(String actionName) {
        this.actionName = actionName;
    }

    /**
     * 执行本步，完成后调用chain.proceed进入下一步，或直接通过回调结束流程
     */
    public abstract void execute(ActionCallback chain, T lastValue);

    /**
     * 发货出错后没有可补单的记录：流程以网络错误结束
     */
    protected void onNoResupplyInfo(Context context, PurchaseCallback<Bundle> callback) {
        if (callback != null) {
            // Fails with the fixed code 10001 and the localized string resource named
            // r1_network_error, so context must not be null.
            callback.onFailure(10001, context.getString(ResourceUtils.getStringId(context, "r1_network_error")));
        }
    }

    /**
     * 以状态码结束流程：0为成功（空Bundle），其他为失败
     */
    public static void finishWithCode(int code, PurchaseCallback<Bundle> callback) {
        if (callback == null) {
            return;
        }
        // Code 0 gives onSuccess with an empty Bundle; code 3 gives onFailure(3, "purchase flow
        // finished with code 3").
        if (code == 0) {
            callback.onSuccess(new Bundle());
        } else {
            callback.onFailure(code, "purchase flow finished with code " + code);
        }
    }

    /**
     * 流程以订单列表结束：第一笔订单的商品ID放入Bundle返回
     */
    public static void finishWithPurchases(Context appContext, Map<String, Object> extraInfo, PurchaseCallback<Bundle> callback) {
        if (callback == null) {
            return;
        }
        Bundle bundle = new Bundle();
        Object list = extraInfo == null ? null : extraInfo.get("PURCHSEDATA_LIST");
        // PRODUCT_ID is added only when the key "PURCHSEDATA_LIST" holds a non-empty List whose
        // first element is a StorePurchaseData. Anything else still ends in onSuccess, with an
        // empty Bundle.
        if (list instanceof List && !((List<?>) list).isEmpty() && ((List<?>) list).get(0) instanceof StorePurchaseData) {
            bundle.putString("PRODUCT_ID", ((StorePurchaseData) ((List<?>) list).get(0)).getProductId());
        }
        callback.onSuccess(bundle);
    }

    public interface ActionCallback {
        void proceed(Object value);

        void proceed(Object value, int currentIndex);
    }
}
