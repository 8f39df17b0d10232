/*
 * Provides a lazily created process-wide instance through double-checked locking; the volatile
 * field lets other threads see the instance only after it is fully constructed.
 */
package com.lanrato.riversdk.gm99.purchase.api;

/**
 * GM99计费接口入口，由GM99PurchasePresenterImpl持有；请求本身在GM99PurchaseHelper中
 */
public class GM99PurchaseApi {

    private static volatile GM99PurchaseApi instance;

    private GM99PurchaseApi() {
    }

    public static GM99PurchaseApi getInstance() {
        if (instance == null) {
            synchronized (GM99PurchaseApi.class) {
                if (instance == null) {
                    instance = new GM99PurchaseApi();
                }
            }
        }
        return instance;
    }
}
