/*
 * Calls sqSDKRequestGoogleSkuDetail three ways: with an empty list, with a list of products, and
 * with type 2 for subscriptions. Each test reads the result map the callback fills. Apart from the
 * empty-list case, which answers status 0 with a msg, every map entry is keyed by product id and
 * holds that product's detail JSON.
 */
package com.lanrato.riversdk.gm99.purchase;

import static org.junit.Assert.assertEquals;

import com.gm99.newseal.GameTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * sqSDKRequestGoogleSkuDetail: product details from the store.
 */
public class SkuDetailTest extends GameTest {

    /**
     * Each test fills this list through into(results); JUnit makes a new instance for every test,
     * so the list starts empty each time.
     */
    private final List<Result> results = new ArrayList<Result>();

    @Before
    public void setUp() {
        launch();
    }

    @Test
    public void emptyListGivesZeroWithMsg() throws Exception {
        api.sqSDKRequestGoogleSkuDetail(game, Collections.<String>emptyList(), into(results));

        Result result = awaitResult(results);
        assertEquals(0, result.status);
        assertEquals("the skuList is empty!", result.data.get("msg"));
    }

    @Test
    public void listGivesEachProductsDetails() throws Exception {
        api.sqSDKRequestGoogleSkuDetail(game, Arrays.asList("seal_gem_60", "seal_gem_300"), into(results));

        Result result = awaitResult(results);
        assertEquals(1, result.status);
        // Both ids are known to the store, so the map has exactly two entries.
        assertEquals(2, result.data.size());
        JSONObject gem60 = new JSONObject(result.data.get("seal_gem_60"));
        // price_amount_micros is the price times one million: 990000 is 0.99 USD.
        assertEquals(990000L, gem60.getLong("price_amount_micros"));
        assertEquals("USD", gem60.getString("price_currency_code"));
        assertEquals("300 Gems", new JSONObject(result.data.get("seal_gem_300")).getString("title"));
    }

    @Test
    public void subscriptionTypeAsksForSubscriptions() throws Exception {
        api.sqSDKRequestGoogleSkuDetail(game, 2, Arrays.asList("seal_monthly_card", "seal_gem_60"), into(results));

        Result result = awaitResult(results);
        assertEquals(1, result.status);
        // Only seal_monthly_card is a subscription, so the one-time seal_gem_60 is left out and
        // the map has a single entry.
        assertEquals(1, result.data.size());
        assertEquals("subs", new JSONObject(result.data.get("seal_monthly_card")).getString("type"));
    }
}
