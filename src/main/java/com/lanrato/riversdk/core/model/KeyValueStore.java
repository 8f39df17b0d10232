/*
 * Declares typed get and put operations on a Context-scoped store; each getter takes the default
 * to return when the key has no value.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

/**
 * 键值存储的统一接口，各模块的偏好存储实现它。
 */
public interface KeyValueStore {

    void putBoolean(Context context, String key, boolean value);

    boolean getBoolean(Context context, String key, boolean defValue);

    void putString(Context context, String key, String value);

    String getString(Context context, String key, String defValue);

    int getInt(Context context, String key, int defValue);

    void putInt(Context context, String key, int value);

    /**
     * Takes no key: the whole Bundle is handed over, and how its entries become stored keys is
     * left to the implementation.
     */
    void putBundle(Context context, Bundle bundle);

    long getLong(Context context, String key, long defValue);

    void putLong(Context context, String key, long value);
}
