/*
 * Looks up resource ids by name and type in the app's own package, returning 0 when the context is
 * null, the name is empty or nothing matches. Every typed getter routes through getId, and
 * getString and addStateDrawable use those ids to load a string or build a pressed and normal
 * background.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 按资源名在应用包内查找资源（getIdentifier），找不到时id为0
 */
public class ResourceUtils {

    private static int getId(Context context, String name, String type) {
        // Guards before getIdentifier: a null context would throw on getResources, and an empty
        // name cannot match.
        if (context == null || StringUtils.isEmpty(name)) {
            return 0;
        }
        // Resolves against the app's own package name, so only resources merged into this app are
        // found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    /**
     * 控件id
     */
    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getIntegerId(Context context, String name) {
        return getId(context, name, "integer");
    }

    /**
     * 字符串资源的值，不存在时返回空串
     */
    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        // Id 0 means not found, including for a null context, so an empty string is returned
        // instead of letting getString throw Resources.NotFoundException.
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * 普通和按下两种状态的背景
     */
    public static Drawable addStateDrawable(Context context, String normalName, String pressedName) {
        // A StateListDrawable uses the first entry whose state set matches. The pressed entry is
        // therefore added before the empty set, which matches every state.
        StateListDrawable drawable = new StateListDrawable();
        int pressedId = getDrawableId(context, pressedName);
        int normalId = getDrawableId(context, normalName);
        if (pressedId != 0) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(pressedId, null));
        }
        if (normalId != 0) {
            // The empty state array is the default; if the normal drawable is missing, nothing is
            // drawn when the button is not pressed.
            drawable.addState(new int[]{}, context.getResources().getDrawable(normalId, null));
        }
        return drawable;
    }
}
