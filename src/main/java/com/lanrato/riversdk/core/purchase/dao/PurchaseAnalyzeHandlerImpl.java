/*
 * Turns one billing failure into an analytics event. The caller's extra pairs, code, sub-code,
 * message and platform name are merged into one map and sent to EventReporter.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.analytics.EventReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 计费失败的事件上报
 */
public class PurchaseAnalyzeHandlerImpl {

    public void reportPurchaseError(Context context, int code, int subCode, String msg,
                                    PlatformInfo.Platform platform, Map<String, String> extraPairs) {
        Map<String, Object> props = new HashMap<>();
        if (extraPairs != null) {
            props.putAll(extraPairs);
        }
        // Fixed keys are written after the extra pairs, so an extra pair named errorCode, subCode,
        // msg or platform is overwritten.
        props.put("errorCode", code);
        props.put("subCode", subCode);
        props.put("msg", msg);
        props.put("platform", platform == null ? "" : platform.name());
        EventReporter.getInstance().report(props);
    }
}
