/*
 * Adds boolean flags to the inherited shared-preferences store PURCHASE_SP_STORAGE: whether the
 * pre-registration reward was granted, whether pre-registration was checked, and whether
 * third-party purchase is allowed. The instance is a lazily created double-checked singleton, and
 * each method takes a Context to reach the preferences.
 */
package com.lanrato.riversdk.gm99.purchase.dao;

import android.content.Context;

import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;

/**
 * GM99的计费本地状态，在PurchaseDao之上加预注册奖励与第三方支付状态
 */
public class GM99PurchaseDao extends PurchaseDao {

    private static final String KEY_PRE_REGISTER_REWARD = "preRegisterReward";

    private static volatile GM99PurchaseDao instance;

    private GM99PurchaseDao() {
    }

    public static GM99PurchaseDao getInstance() {
        if (instance == null) {
            synchronized (GM99PurchaseDao.class) {
                if (instance == null) {
                    instance = new GM99PurchaseDao();
                }
            }
        }
        return instance;
    }

    public boolean hasGotPreRegisterReward(Context context) {
        // Returns false until markPreRegisterReward has run; nothing here clears the flag again.
        return PreferenceUtils.getBoolean(context, PURCHASE_SP_STORAGE, KEY_PRE_REGISTER_REWARD, false);
    }

    public void markPreRegisterReward(Context context) {
        PreferenceUtils.putBoolean(context, PURCHASE_SP_STORAGE, KEY_PRE_REGISTER_REWARD, true);
    }

    public boolean isPreRegisterChecked(Context context) {
        // Reads through the inherited isPreRegistered, while markPreRegisterChecked writes the
        // inherited KEY_PRE_REGISTERED key.
        return isPreRegistered(context);
    }

    public void markPreRegisterChecked(Context context) {
        PreferenceUtils.putBoolean(context, PURCHASE_SP_STORAGE, KEY_PRE_REGISTERED, true);
    }

    /**
     * 保存第三方支付是否开放，isPurchaseSupported读取
     */
    public void setPurchaseSupported(Context context, boolean supported) {
        PreferenceUtils.putBoolean(context, PURCHASE_SP_STORAGE, KEY_PURCHASE_SUPPORTED, supported);
    }
}
