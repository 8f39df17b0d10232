/*
 * Holds the GM99 layer's log tag, fully qualified names of views and web view classes that are
 * loaded by name, SharedPreferences file names, the secret passed to the Facebook social screen,
 * and external storage paths.
 */
package com.lanrato.riversdk.gm99.constant;

import android.os.Environment;

import com.lanrato.riversdk.core.constant.SdkConstants;

public class Gm99Constants extends SdkConstants {

    public static final String TAG = "RiverSDK_GM99";

    // 内容区动态加载的类
    public static final String PURCHASE_VIEW_CLASS = "com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView";

    /**
     * These class names are plain strings, so the compiler does not check them; renaming or moving
     * one of these classes requires updating the matching string here.
     */
    public static final String LOGIN_VIEW_CLASS = "com.lanrato.riversdk.gm99.login.view.GM99LoginView";
    // webview相关
    public static final String WEBVIEW_CLASS = "com.lanrato.riversdk.gm99.webview.GM99SDKWebview";
    public static final String WEBVIEW_TOOLBAR_CLASS = "com.lanrato.riversdk.gm99.webview.GM99WebviewToolBar";
    public static final String JS_METHOD_CLASS = "com.lanrato.riversdk.gm99.webview.GM99JSMethod";
    public static final String WEBVIEW_PRESENTER_CLASS = "com.lanrato.riversdk.gm99.webview.GM99WebviewActivityPresenter";


    // Shared Preferences
    public static final String LOGIN_SP_STORAGE = "RIVERSDK_GM99_LOGIN_SP_STORAGE";
    /**
     * These are the file names the preferences are stored under, so changing one makes data saved
     * under the old name unreachable.
     */
    public static final String PURCHASE_SP_STORAGE = "RIVERSDK_GM99_PURCHASE_SP_STORAGE";


    public static final String APP_SECRET = "YOUR_SECRET_KEY";

    //外部存储目录
    public static final String EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Both directory paths are fixed when this class is first initialised, from
     * Environment.getExternalStorageDirectory(); for example, a storage root of
     * /storage/emulated/0 gives /storage/emulated/0/Android/data/gm99.
     */
    public static final String GM99_DATA_DIR = EXTERNAL_STORAGE_DIR + "/Android/data/gm99";


}
