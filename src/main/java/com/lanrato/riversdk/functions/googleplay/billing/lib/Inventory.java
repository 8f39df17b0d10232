/*
 * Collects store results in two maps keyed by product id. Code in this package fills them through
 * addSkuDetails and addPurchase, and callers read details by id, all purchases, or the owned ids
 * of one item type.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次库存查询的结果：商品详情与已拥有（未消耗）的订单
 */
public class Inventory {

    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    /**
     * Keyed by product id, so a second purchase with the same id replaces the first.
     */
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        // Returns a new list each call, so callers can change it without touching the map.
        return new ArrayList<>(purchaseMap.values());
    }

    List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<>();
        for (Purchase purchase : purchaseMap.values()) {
            if (purchase.getItemType().equals(itemType)) {
                result.add(purchase.getSku());
            }
        }
        return result;
    }

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
