/*
 * Caches purchase product details as JSON strings in the preference store named by
 * PURCHASE_INFO_FILE_NAME, with one entry per channel product id. saveProductDetails writes the
 * entry with Gson and getProductDetails reads the same key back, so a later save for an id
 * replaces the earlier one.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class PurchaseDao {

    public static final String TAG = "PurchaseDao";
    public static final String PURCHASE_INFO_FILE_NAME = "RIVERSDK_PURCHASE_INFO_FILE_NAME";

    /**
     * Returns null when the id is empty, when no entry exists (the default "" fails the emptiness
     * check), or when the stored text is not valid JSON for PurchaseProductDetails.
     */
    public static PurchaseProductDetails getProductDetails(Context context, String channelProductId) {
        PurchaseProductDetails purchaseProductDetails = null;
        if (StringUtils.isNotEmpty(channelProductId)) {
            String productInfoJson = PreferenceUtils.getString(context, PURCHASE_INFO_FILE_NAME, channelProductId, "");

            if (StringUtils.isNotEmpty(productInfoJson)) {
                Gson gson = new Gson();
                try {
                    purchaseProductDetails = gson.fromJson(productInfoJson, PurchaseProductDetails.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    LogHelper.e(TAG, "getProductDetails parse json error!");
                }
            }
        }
        return purchaseProductDetails;
    }

    /**
     * Does nothing for an empty id or null details, so no entry is ever written under an empty
     * key.
     */
    public static void saveProductDetails(Context context, String channelProductId, PurchaseProductDetails details) {
        if (StringUtils.isNotEmpty(channelProductId) && details != null) {
            Gson gson = new Gson();
            PreferenceUtils.putString(context, PURCHASE_INFO_FILE_NAME, channelProductId, gson.toJson(details));
        }
    }

}
