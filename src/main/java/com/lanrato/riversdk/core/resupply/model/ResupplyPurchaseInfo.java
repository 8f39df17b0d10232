/*
 * Holds one resupply record: the delivery URL, a private copy of its request parameters, a counter
 * of requests made, and a file name.
 */
package com.lanrato.riversdk.core.resupply.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条待补单记录：发货地址和发货参数，以Gson加密保存在文件fileName中
 */
public class ResupplyPurchaseInfo {

    private String url;
    private HashMap<String, String> purchaseRequestEntity;
    private int retry;
    private String fileName;

    public ResupplyPurchaseInfo(String url, Map<String, String> purchaseRequestEntity, String fileName) {
        this.url = url;
        // Copies the map, so later changes to the caller's map never reach this record. A null map
        // throws NullPointerException.
        this.purchaseRequestEntity = new HashMap<>(purchaseRequestEntity);
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getPurchaseRequestEntity() {
        return purchaseRequestEntity;
    }

    /**
     * 每次补单请求前调用，记录第几次请求
     */
    public void setRetry() {
        // The counter starts at 0, so after the first call getRetryTime returns 1.
        retry++;
    }

    public int getRetryTime() {
        return retry;
    }

    public String getFileName() {
        return fileName;
    }
}
