/*
 * Flattens the top level of a JSONObject into a HashMap of strings; a null input gives an empty
 * map.
 */
package com.lanrato.riversdk.common.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON转换
 */
public class JsonUtils {

    /**
     * 把JSONObject的第一层转成字符串Map，嵌套对象和数组以JSON文本保存
     */
    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // JSONObject.NULL and missing values become empty strings, numbers and booleans use
            // their text (5 becomes "5"), and nested objects and arrays keep their JSON text.
            map.put(key, value == null || value == JSONObject.NULL ? "" : String.valueOf(value));
        }
        return map;
    }
}
