/*
 * Delegates to AppInfoUtils for the app's versionName, so failure gives an empty string.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

/**
 * 应用包信息
 */
public class PackageUtils {

    /**
     * 同AppInfoUtils.getPackageVersion
     */
    public static String getVersionName(Context context) {
        return AppInfoUtils.getPackageVersion(context);
    }
}
