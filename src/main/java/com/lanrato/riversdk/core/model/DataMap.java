package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.HashMap;

/**
 * 配置文件信息（ConfigParser 解析出的 名称→值），取值方式与 DataBundle 相同。
 */
public class DataMap extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /**
     * 任何类型都用 toString() 转换；空 key、不存在或为 null 的值返回 ""，从不返回 null。
     */
    public String getStringData(String key) {
        if (StringUtils.isEmpty(key)) {
            return "";
        }
        Object value = get(key);
        return value == null ? "" : value.toString();
    }
}
