/*
 * Starts the store platform from a PlatformConfig and, once the handler reports it ready,
 * continues the chain with the Integer the handler returned. A null config ends the run with code
 * 10000 without touching the handler. Failures, errors and cancellation from initPlatform go to
 * the run's callback, with failure and error reported as analytics events first.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.analytics.EventReporter;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.util.HashMap;
import java.util.Map;

public class InitAction extends Action<PlatformInfo.PlatformConfig> {

    public static final String TAG = "InitAction";

    public InitAction(String actionName) {
        super(actionName);
    }

    @Override
    public void execute(ActionCallback chain, PlatformInfo.PlatformConfig platformConfig) {

        // The config is logged before the null check, so a missing config still appears in the log
        // as "null".
        LogHelper.i(TAG, "PlatformConfig : " + (platformConfig == null ? "null" : platformConfig.toString()));

        ActionChain actionChain = (ActionChain) chain;

        if (platformConfig == null) {
            LogHelper.w(TAG, "can't not start purchase! the params is null!");
            actionChain.callback.onFailure(10000, "can't not start purchase! the params is null!");
            return;
        }
        actionChain.handler.initPlatform(actionChain.contextRef.get(), platformConfig, new PurchaseCallback<Integer>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Map<String, Object> props = new HashMap<>();
                props.put("errorCode", statusCode);
                props.put("msg", errorMsg);
                //事件上报
                EventReporter.getInstance().report(props);
                LogHelper.w(TAG, "init onFailure statusCode = " + statusCode + " errorMsg = " + errorMsg);
                actionChain.callback.onFailure(statusCode, errorMsg);
            }


            @Override
            public void onError(int errCode, String errMsg, Map<String, Object> exPropMap) {
                Map<String, Object> props = new HashMap<>();
                props.put("errorCode", errCode);
                props.put("msg", errMsg);
                // Entries in exPropMap named errorCode or msg replace the values put just before;
                // a null exPropMap makes putAll throw.
                props.putAll(exPropMap);
                //事件上报
                EventReporter.getInstance().report(props);
                LogHelper.w(TAG, "init onError statusCode = " + errCode + " errorMsg = " + errMsg);
                actionChain.callback.onError(errCode, errMsg, exPropMap);
            }

            @Override
            public void onCancel() {
                actionChain.callback.onCancel();
            }

            @Override
            public void onSuccess(Integer data) {
                // The Integer from initPlatform becomes the next action's input value.
                actionChain.proceed(data);
            }
        });

    }

}
