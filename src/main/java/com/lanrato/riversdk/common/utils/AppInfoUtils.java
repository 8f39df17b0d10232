/*
 * Reads identifiers of the running app and device through PackageManager and NetworkInterface,
 * including the WLAN MAC address and a Base64 SHA-1 of the signing certificate. Each lookup except
 * getPackageName catches its own exceptions and returns an empty string, so callers get text in
 * place of an error.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * 网卡信息
 * 应用自身信息：包名、版本、名称、签名KeyHash
 */
public class AppInfoUtils {

    /**
     * WLAN网卡的MAC地址（直接读取网卡，Android 6以上WifiManager只返回固定值）；取不到时返回空串
     */
    public static String getMac(Context context) {
        try {
            // Only the interface named wlan0, in any letter case, is used. The first match decides
            // the result, and if none exists the loop ends and an empty string is returned.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                // An interface that reports no hardware address gives an empty result at once;
                // other interfaces are not tried.
                if (mac == null || mac.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte prints as two uppercase hex digits, with negative bytes shown
                    // unsigned, joined by colons, e.g. 0A:1B:2C:3D:4E:FF.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 应用的versionName
     */
    public static String getPackageVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName may be missing from the manifest, so null maps to an empty string.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        try {
            // String.valueOf turns the CharSequence label, which may carry styling, into plain
            // text.
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 签名证书SHA-1的Base64（Facebook后台配置的KeyHash）
     */
    @SuppressWarnings("deprecation")
    public static String getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                // SHA-1 yields 20 bytes, which Base64 with NO_WRAP encodes as 28 characters on one
                // line.
                return Base64.encodeToString(md.digest(signature.toByteArray()), Base64.NO_WRAP);
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
