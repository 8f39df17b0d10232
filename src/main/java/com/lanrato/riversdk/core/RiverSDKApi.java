/*
 * Caches one platform SDK object per name, guarded by a lock on the cache map. The first call for
 * a name loads the class by reflection through createByName, and later calls return the cached
 * object.
 */
package com.lanrato.riversdk.core;

import com.lanrato.riversdk.core.base.RiverSdkApi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 游戏使用的 SDK 入口。getInstance(name) 按名称创建平台实现
 * （com.lanrato.riversdk.&lt;name&gt;.&lt;NAME&gt;SDKApi，如 "gm99" 对应 gm99.GM99SDKApi），每个名称只创建一个。
 * 接口方法见 RiverSdkApi，由 SdkBaseApiImpl 及其子类实现。
 */
public abstract class RiverSDKApi implements RiverSdkApi {

    private static final Map<String, RiverSDKApi> instances = new HashMap<>();

    public static RiverSDKApi getInstance(String name) {
        synchronized (instances) {
            RiverSDKApi api = instances.get(name);
            if (api == null) {
                // If creation or the cast fails, the exception leaves before put, so nothing is
                // cached and the next call tries again.
                api = (RiverSDKApi) createByName(name, "SDKApi");
                instances.put(name, api);
            }
            return api;
        }
    }

    /**
     * 按平台名创建平台类：包名 com.lanrato.riversdk.&lt;name&gt;，类名为大写的平台名加 suffix。
     */
    static Object createByName(String name, String suffix) {
        // Locale.US keeps the case mapping independent of the device locale, so the class name
        // doesn't change with the user's language.
        String className = "com.lanrato.riversdk." + name.toLowerCase(Locale.US) + "."
                + name.toUpperCase(Locale.US) + suffix;
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + className + " for platform " + name, e);
        }
    }
}
