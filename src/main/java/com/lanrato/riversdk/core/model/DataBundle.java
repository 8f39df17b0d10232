/*
 * Wraps an Android Bundle so callers can read and write typed values without their own null
 * checks: every getter returns a fallback (null, "", false, -1 or the caller's default) when the
 * key is empty or absent, and every putter does nothing when the inner bundle is missing.
 * SdkInformation keeps one filled from BundleUtils.getMetaDataBundle, and RequestEntity reads
 * string values from it through getStringData.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.io.Serializable;

/**
 * bundle 数据包装类
 */
public class DataBundle implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 328173821738921798L;

    /**
     * Created by the constructor and never reassigned, yet every accessor still checks it for
     * null.
     */
    private Bundle data = null;

    public DataBundle() {
        if (data == null) {
            data = new Bundle();
        }
    }

    public Bundle getData() {
        return data;
    }

    public Serializable getSerializableData(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }

        if (data != null && data.containsKey(key)) {
            return data.getSerializable(key);
        }

        return null;
    }

    /**
     * A null value or empty key is ignored, so this cannot remove an entry; the old value stays.
     */
    public void setSerializableData(String key, Serializable value) {
        if (data == null || StringUtils.isEmpty(key) || value == null) {
            return;
        }

        data.putSerializable(key, value);
    }

    /**
     * Any stored type comes back through toString, so a value put with putIntData(key, 5) reads
     * back as "5"; a key mapped to null gives "", the same as a missing key.
     */
    public String getStringData(String key) {
        if (StringUtils.isEmpty(key)) {
            return "";
        }

        if (data != null && data.containsKey(key)) {
            return data.get(key) == null ? "" : data.get(key).toString();
        }

        return "";
    }

    public String getStringData(String key, String defaultValue) {
        if (StringUtils.isEmpty(key)) {
            return defaultValue;
        }

        if (data != null && data.containsKey(key)) {
            return data.get(key) != null ? data.get(key).toString() : defaultValue;
        }

        return defaultValue;
    }

    /**
     * Unlike the getters, the key is not checked, and a null value is stored as a mapping that
     * getStringData later reads as "".
     */
    public void putStringData(String key, String value) {
        if (data != null) {
            data.putString(key, value);
        }
    }

    public void putBoolData(String key, boolean value) {
        if (data != null) {
            data.putBoolean(key, value);
        }
    }

    /**
     * A key holding a non-boolean value yields false, since Bundle.getBoolean returns its default
     * on a type mismatch.
     */
    public boolean getBoolData(String key) {
        if (StringUtils.isEmpty(key)) {
            return false;
        }
        if (data != null && data.containsKey(key)) {
            return data.getBoolean(key);
        }

        return false;
    }

    public boolean getBoolData(String key, boolean defaultValue) {
        if (StringUtils.isEmpty(key)) {
            return defaultValue;
        }

        if (data != null && data.containsKey(key)) {
            return data.getBoolean(key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * A stored -1 and a missing key read the same; the overload with a default tells them apart
     * only if that default is not -1.
     */
    public int getIntData(String key) {
        if (StringUtils.isEmpty(key)) {
            return -1;
        }

        if (data != null && data.containsKey(key)) {
            return data.getInt(key);
        }

        return -1;
    }

    public int getIntData(String key, int defaultValue) {
        if (StringUtils.isEmpty(key)) {
            return defaultValue;
        }

        if (data != null && data.containsKey(key)) {
            return data.getInt(key, defaultValue);
        }

        return defaultValue;
    }

    public void putIntData(String key, int value) {
        if (data != null) {
            data.putInt(key, value);
        }
    }

    /**
     * Same-named keys are overwritten by the incoming bundle; a null or empty bundle is skipped,
     * leaving size() at 0 so SdkInformation.getSdkBundle tries again on its next call.
     */
    public void putBundle(Bundle bundle) {
        if (data == null || bundle == null || bundle.size() == 0) {
            return;
        }

        data.putAll(bundle);
    }

    public void clear() {
        if (data != null) {
            data.clear();
        }
    }

    public int size() {
        if (data != null) {
            return data.size();
        }

        return 0;
    }
}
