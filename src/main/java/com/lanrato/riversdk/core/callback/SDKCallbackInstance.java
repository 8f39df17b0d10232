/*
 * Lazily created singleton holding at most one callback per SDKCallbackType in an EnumMap.
 * Registering wraps plain SDKCallbacks, so a stored SDKCallback is read back as a CallbackProxy.
 */
package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/**
 * 按类型保存游戏和 SDK 界面的回调，供稍后结束的流程（登录界面、WebView 等）取回。
 */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        LOGIN, PURCHASE, SHARE, WEBVIEW
    }

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile SDKCallbackInstance instance;

    private final Map<SDKCallbackType, Object> callbacks = new EnumMap<>(SDKCallbackType.class);

    private SDKCallbackInstance() {
    }

    public static SDKCallbackInstance getInstance() {
        if (instance == null) {
            synchronized (SDKCallbackInstance.class) {
                if (instance == null) {
                    instance = new SDKCallbackInstance();
                }
            }
        }
        return instance;
    }

    /**
     * SDKCallback 用 CallbackProxy 包装后保存，其他回调（如 ShowViewCallback）原样保存。
     */
    public synchronized void registerCallback(SDKCallbackType type, Object callback) {
        // An existing CallbackProxy is stored as is, so no proxy ends up around a proxy.
        if (callback instanceof SDKCallback && !(callback instanceof CallbackProxy)) {
            callback = new CallbackProxy((SDKCallback) callback);
        }
        // A second registration for the same type replaces the first; registering null makes
        // getCallback return null.
        callbacks.put(type, callback);
    }

    public void setCallback(SDKCallbackType type, Object callback) {
        registerCallback(type, callback);
    }

    /**
     * Returns null for an unregistered type; callers cast the Object themselves.
     */
    public synchronized Object getCallback(SDKCallbackType type) {
        return callbacks.get(type);
    }
}
