/*
 * Static helpers for WebView pages: building query URLs from maps or bundles, opening a URL in the
 * system browser or in the SDK's WebViewActivity, reporting an API-level flag, and mapping a URL
 * to its path in the UrlCache directory. All four URL builders append "?" or "&" depending on
 * whether the base already has a query. Each then appends key=value pairs with UTF-8 URL-encoded
 * values, each followed by "&", and finally drops the last character. The builders that take the
 * base from a map or bundle remove its "url" entry (the map versions only when it is non-null),
 * which changes the caller's object.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.model.UrlCache;

import java.io.File;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Declared abstract and holding only static members, so it is used without an instance.
 */
public abstract class WebViewUtil {

    public static final String TAG = WebViewUtil.class.getSimpleName();

 
    // 判断是哪种 web 的类型
    public static final String SUBMIT_TYPE = "submit";
    public static final String RESULTS_TYPE = "results";
    public static final String FAQ_TYPE = "FAQ";
    public static final String CONTACT_TYPE = "contact";


    public enum WebType {CUSTOM, FAQ, RECHARGE, SELECT_RECHARGE, ACCOUNT, UPDATE, AUTOCHAT, FIND_PWD, CHATVIP, ANNOUNCEMENT, USERCENTER_BIND, FLOATVIEW_MENU, NOTIFICATION_FUNCTION, SERVICE, PRIVACY,BBS};


    /**
     * 拼接字符串
     * @param url
     * @param param
     */
    public static String appendParams(String url, Map<String, Object> param) {

        // An empty URL gives "" rather than null; missing parameters return the URL unchanged,
        // with no "?" added.
        if (StringUtils.isEmpty(url))  return "";

        if (param == null || param.isEmpty()) return url;

        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(url);
        if (!url.contains("?")) {
            sBuffer.append("?");
        } else {
            sBuffer.append("&");
        }

        // Only values are encoded, keys go in as they are, a null value gives "key=", and the
        // order follows the map's iteration order.
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            try {
                sBuffer.append(entry.getKey()).append("=");
                sBuffer.append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
                sBuffer.append("&");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sBuffer.deleteCharAt(sBuffer.length() - 1);
        return sBuffer.toString();
    }

    /**
     * 将map中的url和其他的参数拼接成完整的url;
     * @param param
     * @return
     */
    public static String appendParamsFromMap(Map<String, Object> param) {
        // The base URL must come from the "url" key; without it the result is "".
        if (param == null || param.isEmpty() || !param.containsKey("url")) return "";

        // A null "url" value is not removed from the map; the method then returns "".
        String mUrl = param.get("url") == null ? "" : param.remove("url").toString();

        // An empty string under "url" also returns "", after the key has already been removed.
        if (StringUtils.isEmpty(mUrl)) return "";

        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(mUrl);

        if (!mUrl.contains("?")) {
            sBuffer.append("?");
        } else {
            sBuffer.append("&");
        }

        // "url" was removed above, so only the remaining entries become parameters.
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            try {
                sBuffer.append(entry.getKey()).append("=");
                sBuffer.append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
                sBuffer.append("&");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sBuffer.deleteCharAt(sBuffer.length() - 1);
        return sBuffer.toString();
    }

    /**
     * 将map中的url和其他的参数拼接成完整的url;
     * @param param
     * @return
     */
    public static String buildUrlFromStringMap(Map<String, String> param) {
        if (param == null || param.isEmpty() || !param.containsKey("url")) return "";

        // A null "url" value becomes "" and the key stays in the map.
        String mUrl = param.get("url") == null ? "" : param.remove("url");
        String fragment = "";
        if (mUrl.contains("#")){
            int fragmentIndex = mUrl.indexOf("#");
            fragment = mUrl.substring(fragmentIndex);
            mUrl = mUrl.substring(0, fragmentIndex);
        }

        // Checked after the split, so a URL that is only a fragment such as "#x" gives "".
        if (StringUtils.isEmpty(mUrl)) return "";

        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(mUrl);

        if (!mUrl.contains("?")) {
            sBuffer.append("?");
        } else {
            sBuffer.append("&");
        }

        for (Map.Entry<String, String> entry : param.entrySet()) {
            try {
                sBuffer.append(entry.getKey()).append("=");
                sBuffer.append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
                sBuffer.append("&");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sBuffer.deleteCharAt(sBuffer.length() - 1);
        return sBuffer.append(fragment).toString();
    }

    /**
     * 将bundle中的url和其他的参数拼接成完整的url;
     * @param param
     * @return
     */
    public static String buildUrlFromBundle(Bundle param) {
        if (param == null || param.isEmpty() || !param.containsKey("url")) return "";

        // toString accepts a URL of any type; the key is removed on the next line even when its
        // value is null.
        String mUrl = param.get("url") == null ? "" : param.get("url").toString();
        param.remove("url");
        String fragment = "";
        if (mUrl.contains("#")){
            int fragmentIndex = mUrl.indexOf("#");
            fragment = mUrl.substring(fragmentIndex);
            mUrl = mUrl.substring(0, fragmentIndex);
        }

        if (StringUtils.isEmpty(mUrl)) return "";

        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(mUrl);

        if (!mUrl.contains("?")) {
            sBuffer.append("?");
        } else {
            sBuffer.append("&");
        }


        String key = null;
        Object value = null;
        // Bundle values may be of any type, and each is encoded from its toString form.
        for (Iterator<String> iter = param.keySet().iterator(); iter.hasNext(); ) {
            key = iter.next();
            value = param.get(key);
            try {
                sBuffer.append(key).append("=");
                sBuffer.append(value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8"));
                sBuffer.append("&");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sBuffer.deleteCharAt(sBuffer.length() - 1);
        return sBuffer.append(fragment).toString();
    }

    /**
     * 打开浏览器
     * @param activity
     * @param url
     */
    public static void openBrowser(Activity activity, String url) {
        LogHelper.i(TAG, "openBrowser url = " + url);
        // Does nothing if the URL is empty or the activity null; startActivity throws
        // ActivityNotFoundException when no app handles ACTION_VIEW for the URI.
        if (StringUtils.isNotEmpty(url) && activity != null) {
            Uri uri = Uri.parse(url);
            //调用系统浏览器
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开一个内置的WebView Activity
     * @param activity
     * @param url
     */
    public static void openWebView(Activity activity, String url) {
        LogHelper.i(TAG, "openWebView url = " + url);
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
            return;
        }

        // The two injection extras are passed as empty strings and the page address goes under
        // "URL" for WebViewActivity to read.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("JS_METHOD_CLASS_PATH", "");
        intent.putExtra("INJECT_OBJECT_NAME", "");
        intent.putExtra("URL", url);
        activity.startActivity(intent);
    }

    /**
     * 获取sdk的版本值
     */
    public static String getSdkFlag() {
        // Gives "0" below API 21 (Lollipop) and "1" from Lollipop on.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return "0";
        }
        return "1";
    }

    /**
     * 通过网络地址获取本地缓存文件
     * @param networkUrl
     * @return
     */
    public static String getCachedFilePath(String networkUrl) {
        if (TextUtils.isEmpty(networkUrl)) {
            return null;
        }
        // Uses the same last-segment name as UrlCache and WebViewCacheManager give non-HTML
        // resources; HTML pages, stored under an MD5-based name, map to a different name. The path
        // is returned whether or not the file exists.
        String fineName = networkUrl.substring(networkUrl.lastIndexOf("/") + 1);
        return UrlCache.getInstance().getCacheDir() + File.separator + fineName;
    }

}
