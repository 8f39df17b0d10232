package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * 游戏接收 SDK 结果的回调。statusCode 为 1 表示成功，失败时 data 里的 "msg" 为原因。
 */
public interface SDKCallback {

    /**
     * statusCode 1 means success. For any other value, data's "msg" gives the reason.
     */
    void onResult(int statusCode, Map<String, String> data);
}
