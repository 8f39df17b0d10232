/*
 * Creates one shared instance lazily with double-checked locking on the class object; release
 * clears it under that same lock, so the next getInstance call builds a new instance.
 */
package com.lanrato.riversdk.router;

/**
 * 组件路由的单例；release在Activity销毁时丢弃实例，下次使用时重新创建
 */
public class RouterManager {

    private static volatile RouterManager instance;

    private RouterManager() {
    }

    public static RouterManager getInstance() {
        if (instance == null) {
            synchronized (RouterManager.class) {
                if (instance == null) {
                    instance = new RouterManager();
                }
            }
        }
        return instance;
    }

    public void release() {
        synchronized (RouterManager.class) {
            instance = null;
        }
    }
}
