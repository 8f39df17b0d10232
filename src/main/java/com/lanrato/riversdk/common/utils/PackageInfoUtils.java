/*
 * Converts dp to pixels and measures the screen in several ways. The size methods return a
 * two-element array of width then height, and fall back to DisplayMetrics when the first source
 * gives no positive size. getRatio formats getDisplaySize as text.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 屏幕尺寸相关工具
 */
public class PackageInfoUtils {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 +
        // 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Activity内容区域的宽高；取不到时为屏幕宽高
     */
    public static int[] getScreenSize(Activity activity) {
        Rect rect = new Rect();
        if (activity.getWindow() != null) {
            // The visible frame leaves out the system bars and the soft keyboard, so it can be
            // smaller than the screen. Before layout it can be empty, which triggers the fallback.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        }
        if (rect.width() > 0 && rect.height() > 0) {
            return new int[]{rect.width(), rect.height()};
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 屏幕物理宽高（包含导航栏等区域）
     */
    public static int[] getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            // getRealSize includes the navigation bar and other system decor, unlike
            // DisplayMetrics, which gives the app's usable area.
            display.getRealSize(point);
            if (point.x > 0 && point.y > 0) {
                return new int[]{point.x, point.y};
            }
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's status_bar_height dimen by name; 0 when the resource does not
        // exist.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 分辨率文本，如 1080*1920
     */
    public static String getRatio(Context context) {
        int[] size = getDisplaySize(context);
        // Width comes first and follows the current rotation, so the same screen gives 1080*1920
        // in portrait and 1920*1080 in landscape.
        return size[0] + "*" + size[1];
    }
}
