/*
 * Bundles what every purchase step needs (the product info, the server-side PurchaseManager, the
 * game's callback and the store platform) into one object whose only mutable part is the cancel
 * flag.
 */
package com.lanrato.riversdk.core.purchase;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * 一次计费流程的上下文，整条ActionChain共用；创建ActionChain前必须已设置完整
 */
public class PurchaseContext {

    private final PurchaseInfo purchaseInfo;
    private final PurchaseManager purchaseManager;
    private final PurchaseCallback<Bundle> callback;
    private final PlatformInfo.Platform platform;
    /**
     * volatile makes a cancel set on one thread visible to a step that checks isCancelled on
     * another.
     */
    private volatile boolean cancelled = false;

    public PurchaseContext(PurchaseInfo purchaseInfo, PurchaseManager purchaseManager,
                           PurchaseCallback<Bundle> callback, PlatformInfo.Platform platform) {
        this.purchaseInfo = purchaseInfo;
        this.purchaseManager = purchaseManager;
        this.callback = callback;
        this.platform = platform;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseManager getPurchaseManager() {
        return purchaseManager;
    }

    public PurchaseCallback<Bundle> getCallback() {
        return callback;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * 用户关闭计费页面：下一步执行前流程以取消结束
     */
    public void cancel() {
        // Only sets the flag, which cannot be cleared again. The callback is not called here, so
        // ending the flow falls to whoever reads isCancelled.
        cancelled = true;
    }
}
