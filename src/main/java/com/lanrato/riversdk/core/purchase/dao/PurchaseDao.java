/*
 * Keeps billing state in one named preferences store: the last purchase's server and role, written
 * by savePurchaseInfo, plus boolean flags for pending bind, third-party payment and
 * pre-registration. Every getter falls back to an empty string or to false when nothing has been
 * stored.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * 计费相关的本地状态：最近一次购买的角色信息、第三方支付开关、预注册标记
 */
public class PurchaseDao {

    /**
     * Public name of the preferences file that holds every key below.
     */
    public static final String PURCHASE_SP_STORAGE = "RIVERSDK_PURCHASE_SP_STORAGE";

    protected static final String KEY_SERVER_ID = "serverId";
    protected static final String KEY_ROLE_ID = "roleId";
    protected static final String KEY_ROLE_NAME = "roleName";
    protected static final String KEY_ROLE_LEVEL = "roleLevel";
    // 第三方支付是否开放（isMobileOpen2的结果）
    protected static final String KEY_PURCHASE_SUPPORTED = "purchaseSupported";
    protected static final String KEY_PENDING_BIND = "pendingBind";
    // 已确认用户在Google Play预注册过
    protected static final String KEY_PRE_REGISTERED = "preRegistered";

    public PurchaseDao() {
    }

    /**
     * Each role field goes under its own key, and a later call overwrites all four, so the store
     * only holds the most recent purchase's role; a null info throws before anything is written.
     */
    public void savePurchaseInfo(Context context, PurchaseInfo info) {
        PreferenceUtils.putString(context, PURCHASE_SP_STORAGE, KEY_SERVER_ID, info.getServerId());
        PreferenceUtils.putString(context, PURCHASE_SP_STORAGE, KEY_ROLE_ID, info.getRoleId());
        PreferenceUtils.putString(context, PURCHASE_SP_STORAGE, KEY_ROLE_NAME, info.getRoleName());
        PreferenceUtils.putString(context, PURCHASE_SP_STORAGE, KEY_ROLE_LEVEL, info.getRoleLevel());
    }

    public String getServerId(Context context) {
        return PreferenceUtils.getString(context, PURCHASE_SP_STORAGE, KEY_SERVER_ID, "");
    }

    public String getRoleId(Context context) {
        return PreferenceUtils.getString(context, PURCHASE_SP_STORAGE, KEY_ROLE_ID, "");
    }

    public String getRoleName(Context context) {
        return PreferenceUtils.getString(context, PURCHASE_SP_STORAGE, KEY_ROLE_NAME, "");
    }

    public String getRoleLevel(Context context) {
        return PreferenceUtils.getString(context, PURCHASE_SP_STORAGE, KEY_ROLE_LEVEL, "");
    }

    public void setPendingBind(Context context, boolean pending) {
        PreferenceUtils.putBoolean(context, PURCHASE_SP_STORAGE, KEY_PENDING_BIND, pending);
    }

    /**
     * Defaults to false, so third-party payment counts as closed until the flag has been written.
     */
    public boolean isPurchaseSupported(Context context) {
        return PreferenceUtils.getBoolean(context, PURCHASE_SP_STORAGE, KEY_PURCHASE_SUPPORTED, false);
    }

    /**
     * Stays false until something records the pre-registration flag in this store.
     */
    public boolean isPreRegistered(Context context) {
        return PreferenceUtils.getBoolean(context, PURCHASE_SP_STORAGE, KEY_PRE_REGISTERED, false);
    }
}
