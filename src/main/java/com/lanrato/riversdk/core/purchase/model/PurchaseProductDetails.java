/*
 * Store product details kept as strings: display price, price in micro-units, currency, and the
 * store's own JSON, which getOriginalJson hands back unchanged.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * 商店返回的商品详情；以Gson缓存（utils.PurchaseDao），originalJson保留商店原始数据以便拉起购买
 */
public class PurchaseProductDetails {

    private String productId;
    private String type;
    private String price;
    // 以字符串保存的微单位价格，如"990000"
    private String priceMicros;
    private String currencyCode;
    private String title;
    private String description;
    private String originalJson;

    public PurchaseProductDetails() {
    }

    public PurchaseProductDetails(String productId, String type, String price, String priceMicros,
                                  String currencyCode, String title, String description, String originalJson) {
        this.productId = productId;
        this.type = type;
        this.price = price;
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
        this.title = title;
        this.description = description;
        this.originalJson = originalJson;
    }

    /**
     * Returned as stored text, so a caller needing a number must parse it; for example, "990000"
     * divided by 1,000,000 gives 0.99 in currencyCode.
     */
    public String getPriceMicros() {
        return priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        // Leaves title, description and originalJson out of log output.
        return "PurchaseProductDetails{productId=" + productId + ", type=" + type + ", price=" + price
                + ", priceMicros=" + priceMicros + ", currencyCode=" + currencyCode + "}";
    }
}
