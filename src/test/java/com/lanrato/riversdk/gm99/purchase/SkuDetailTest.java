package com.lanrato.riversdk.gm99.purchase;

import static org.junit.Assert.assertEquals;

import com.lanrato.riversdk.core.callback.SDKCallback;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * sqSDKRequestGoogleSkuDetail: product details from the store.
 */
public class SkuDetailTest extends PurchaseTestBase {

    private final SDKCallback callback = new SDKCallback() {
        @Override
        public void onResult(int statusCode, Map<String, String> data) {
            results.add(new Result(statusCode, data));
        }
    };

    @Test
    public void emptyListGivesZeroWithMsg() throws Exception {
        api.sqSDKRequestGoogleSkuDetail(activity, Collections.<String>emptyList(), callback);

        Result result = awaitResult();
        assertEquals(0, result.code);
        assertEquals("the skuList is empty!", result.data.get("msg"));
    }

    @Test
    public void listGivesEachProductsDetails() throws Exception {
        api.sqSDKRequestGoogleSkuDetail(activity, Arrays.asList("seal_gem_60", "seal_gem_300"), callback);

        Result result = awaitResult();
        assertEquals(1, result.code);
        assertEquals(2, result.data.size());
        JSONObject gem60 = new JSONObject(result.data.get("seal_gem_60"));
        assertEquals(990000L, gem60.getLong("price_amount_micros"));
        assertEquals("USD", gem60.getString("price_currency_code"));
        assertEquals("300 Gems", new JSONObject(result.data.get("seal_gem_300")).getString("title"));
    }

    @Test
    public void subscriptionTypeAsksForSubscriptions() throws Exception {
        api.sqSDKRequestGoogleSkuDetail(activity, 2, Arrays.asList("seal_monthly_card", "seal_gem_60"), callback);

        Result result = awaitResult();
        assertEquals(1, result.code);
        assertEquals(1, result.data.size());
        assertEquals("subs", new JSONObject(result.data.get("seal_monthly_card")).getString("type"));
    }
}
