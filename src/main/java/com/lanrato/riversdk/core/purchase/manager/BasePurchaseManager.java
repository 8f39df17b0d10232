/*
 * Static helpers shared by channel billing managers. They persist the purchase's role data, wrap a
 * code and message into an SDKCallback result, open a billing page inside PurchaseActivity, and
 * map a store to its PurchaseHandler. Only Google Play has a handler, so every other platform gets
 * null and callers must check for it.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.view.PurchaseActivity;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.functions.googleplay.billing.GooglePlayPurchaseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 各渠道计费管理的公共方法
 */
public class BasePurchaseManager {
    public static final String TAG = "BasePurchaseManager";

    /**
     * 保存本次购买的区服和角色，第三方商城页面从PurchaseDao读取
     */
    protected static void savePurchaseInfo(Activity activity, PurchaseInfo info) {
        new PurchaseDao().savePurchaseInfo(activity, info);
    }

    /**
     * The result map holds only "msg", and a null callback silently drops the result.
     */
    protected static void sendResult(int code, String msg, SDKCallback callback) {
        if (callback != null) {
            Map<String, String> result = new HashMap<>();
            result.put("msg", msg);
            callback.onResult(code, result);
        }
    }

    /**
     * Identical to sendResult, so status and result share one channel.
     */
    protected static void sendStatus(int code, String msg, SDKCallback callback) {
        sendResult(code, msg, callback);
    }

    /**
     * 在计费宿主Activity中打开类名为className的计费页面（PurchaseView子类）
     */
    protected static void startActivityByName(Activity activity, String className, PurchaseInfo info) {
        LogHelper.i(TAG, "startActivityByName " + className);
        // PurchaseActivity reads IVIEW_CLASS_PATH to choose the view, and the view reads
        // PURCHASE_INFO from the extras, so both keys must match those classes' constants;
        // PurchaseInfo travels as Serializable.
        Intent intent = new Intent(activity, PurchaseActivity.class);
        intent.putExtra(PurchaseActivity.IVIEW_CLASS_PATH, className);
        intent.putExtra(PurchaseView.PURCHASE_INFO, info);
        activity.startActivity(intent);
    }

    /**
     * 商店对应的PurchaseHandler，不支持的商店返回null
     */
    public static PurchaseHandler getPurchaseHandler(PlatformInfo.Platform platform) {
        if (platform == PlatformInfo.Platform.GOOGLEPLAY) {
            return GooglePlayPurchaseHandler.getInstance();
        }
        return null;
    }
}
