/*
 * Keeps a product-details JSON as given and extracts its productId once; the text must parse as a
 * JSON object, or the constructor throws JSONException.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用内结算服务返回的商品详情
 */
public class SkuDetails {

    private final String sku;
    private final String mJson;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.mJson = jsonSkuDetails;
        this.sku = new JSONObject(jsonSkuDetails).optString("productId");
    }

    public String getSku() {
        return sku;
    }

    /**
     * 商店返回的原始JSON
     */
    public String getmJson() {
        return mJson;
    }
}
