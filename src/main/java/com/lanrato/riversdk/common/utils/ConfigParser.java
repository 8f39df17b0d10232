/*
 * Uses reflection on a class named at runtime, either to turn its public static fields into a
 * string map or to build an instance. Both methods log failures through LogHelper and return an
 * empty map or null instead of throwing.
 */
package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 按类名读取游戏配置类（如core.config.SDKConfig）的静态字段，以及按类名创建对象
 */
public class ConfigParser {

    private static final String TAG = "ConfigParser";

    /**
     * 把配置类的public static字段读成 字段名→值 的Map；类不存在时返回空Map
     */
    public static Map<String, String> parseConfig(String className) {
        Map<String, String> config = new HashMap<>();
        try {
            Class<?> cls = Class.forName(className);
            // getFields lists public fields, inherited ones included; the static check skips
            // instance fields, which cannot be read without an object.
            for (Field field : cls.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    Object value = field.get(null);
                    // A null field becomes an empty string, and other values go through
                    // String.valueOf, so an int 3 is stored as "3".
                    config.put(field.getName(), value == null ? "" : String.valueOf(value));
                }
            }
        } catch (Exception e) {
            // If one field fails to read, the loop stops there, but the fields read before it stay
            // in the returned map.
            LogHelper.e(TAG, "parseConfig error:" + e);
        }
        return config;
    }

    /**
     * 用无参构造创建对象，失败时返回null
     */
    public static Object createInstance(String className) {
        try {
            // Needs an accessible no-argument constructor; a missing class, an abstract class or a
            // constructor that throws all lead to null.
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            LogHelper.e(TAG, "createInstance error:" + e);
            return null;
        }
    }
}
