/*
 * Returns the application's manifest meta-data Bundle, or a new empty Bundle when there is none or
 * the lookup fails, so callers can read keys without checking for null.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 读取AndroidManifest中application的meta-data
 */
public class BundleUtils {

    private static final String TAG = "BundleUtils";

    /**
     * application的meta-data，没有时返回空Bundle
     */
    public static Bundle getMetaDataBundle(Context context) {
        try {
            // GET_META_DATA is required for ApplicationInfo.metaData to be filled; without the
            // flag the field stays null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (Exception e) {
            // The error is only logged, and it is visible only while LogHelper is enabled.
            LogHelper.e(TAG, "getMetaDataBundle error:" + e.getMessage());
        }
        return new Bundle();
    }
}
