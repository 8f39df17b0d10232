/*
 * Keeps one mutable set of string parameters per third-party platform in a static EnumMap, filled
 * at class load with a PlatformConfig for every Platform value, so a lookup by platform is never
 * null. The init methods write fixed keys into the matching entry. Readers call getParam, which
 * gives an empty string for anything unset, and isConfigured. Each config's params are read and
 * written only under that config's lock.
 */
package com.lanrato.riversdk.component.core.model;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * 各第三方平台及其参数，每个平台在platformMap里都有一项
 */
public class PlatformInfo {

    public enum Platform {
        GOOGLEPLAY, ONESTORE, FACEBOOK, NAVER
    }

    public static final String KEY_API_KEY = "apiKey";
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_CAFE_ID = "cafeId";
    public static final String KEY_CLIENT_ID = "clientId";
    public static final String KEY_CLIENT_SECRET = "clientSecret";
    public static final String KEY_APP_NAME = "appName";

    /**
     * Entries are put only by the static block here; values then change through each shared
     * PlatformConfig.
     */
    public static final Map<Platform, PlatformConfig> platformMap = new EnumMap<>(Platform.class);

    static {
        for (Platform platform : Platform.values()) {
            platformMap.put(platform, new PlatformConfig(platform));
        }
    }

    public static void initGooglePlayParams(String googleApiKey) {
        platformMap.get(Platform.GOOGLEPLAY).setParam(KEY_API_KEY, googleApiKey);
    }

    /**
     * 同initGooglePlayParams
     */
    public static void setGoogleApiKey(String googleApiKey) {
        // Same effect as initGooglePlayParams; a second call overwrites the stored apiKey.
        initGooglePlayParams(googleApiKey);
    }

    public static void initOneStoreParams(String appId, String apiKey) {
        PlatformConfig config = platformMap.get(Platform.ONESTORE);
        // Calling again replaces both values; a null argument is stored as an empty string.
        config.setParam(KEY_APP_ID, appId);
        config.setParam(KEY_API_KEY, apiKey);
    }

    public static void initFacebookParams(String facebookAppId) {
        platformMap.get(Platform.FACEBOOK).setParam(KEY_APP_ID, facebookAppId);
    }

    public static void initNaverParams(String cafeId, String clientId, String clientSecret, String appName) {
        PlatformConfig config = platformMap.get(Platform.NAVER);
        config.setParam(KEY_CAFE_ID, cafeId);
        config.setParam(KEY_CLIENT_ID, clientId);
        config.setParam(KEY_CLIENT_SECRET, clientSecret);
        config.setParam(KEY_APP_NAME, appName);
    }

    /**
     * 一个平台的参数
     */
    public static class PlatformConfig {
        private final Platform platform;
        /**
         * Plain HashMap; every read and write of it goes through this config's synchronized
         * methods.
         */
        private final Map<String, String> params = new HashMap<>();

        public PlatformConfig(Platform platform) {
            this.platform = platform;
        }

        public Platform getPlatform() {
            return platform;
        }

        /**
         * 参数值，未设置时为空串
         */
        public synchronized String getParam(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        synchronized void setParam(String key, String value) {
            // Null becomes "", so the map never holds null and isConfigured can call length() on
            // every value.
            params.put(key, value == null ? "" : value);
        }

        /**
         * 至少设置过一个非空参数
         */
        public synchronized boolean isConfigured() {
            for (String value : params.values()) {
                // Example: Naver with only cafeId set to "" gives false; cafeId "123" gives true.
                // Keys never set don't count.
                if (value.length() > 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public synchronized String toString() {
            // Secrets are masked; only which keys are set is shown.
            StringBuilder sb = new StringBuilder("PlatformConfig{platform=").append(platform);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Only apiKey and clientSecret are masked, and only when non-empty: apiKey "abc"
                // prints apiKey=*** and an empty one prints apiKey=. Entries follow HashMap order.
                boolean secret = entry.getKey().equals(KEY_API_KEY) || entry.getKey().equals(KEY_CLIENT_SECRET);
                sb.append(", ").append(entry.getKey()).append('=')
                        .append(secret && entry.getValue().length() > 0 ? "***" : entry.getValue());
            }
            return sb.append('}').toString();
        }
    }
}
