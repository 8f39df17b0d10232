/*
 * Runs the resupply step of a purchase chain on a list of pending purchase records, choosing one
 * of three paths by list size. An empty or null list goes to onNoResupplyInfo; more than one
 * record has every record saved through ResupplyManager and the chain failed with a localized
 * network error. Exactly one record is replayed through ResupplyManager.startPurchaseResupply,
 * whose callback maps success, failure, cancel and contact-service outcomes onto the chain's
 * callback. Every failure of that flow is also reported through PurchaseAnalyzeHandlerImpl before
 * the chain is failed.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseAnalyzeHandlerImpl;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义补单策略：
 * 只有一条补单记录时进行补单；多条时保存记录后返回失败。
 */
public class NewResupplyAction extends Action<List<ResupplyPurchaseInfo>> {
    public final static String ACTION_NAME = "NewResupplyAction";

    /**
     * Optional hook for the contact-service outcome; null is allowed, since onContactService
     * checks it before the call.
     */
    private ContactServiceListener contactListener;

    public NewResupplyAction(String name, ContactServiceListener listener) {
        super(name);
        this.contactListener = listener;
    }

    @Override
    public void execute(ActionCallback callback, List<ResupplyPurchaseInfo> resupplyPurchaseInfos) {
        // The callback must be an ActionChain; any other ActionCallback makes this cast throw
        // ClassCastException.
        final ActionChain chain = (ActionChain) callback;
        // 异常
        if (resupplyPurchaseInfos == null || resupplyPurchaseInfos.size() == 0) {
            LogHelper.w(ACTION_NAME, "the resupplyPurchaseInfos is empty!");
            onNoResupplyInfo(chain.contextRef.get().getApplicationContext(), chain.callback);
            return;
        }

        LogHelper.w(ACTION_NAME, "resupplyPurchaseInfos size = " + resupplyPurchaseInfos.size());

        // With several records none is replayed here: each is handed to savePurchaseInfoAsync, and
        // the failure fires once, inside the loop on the last index. For example, with 3 records
        // the saves start for i = 0, 1 and 2, and onFailure(10001) is called at i = 2.
        if (resupplyPurchaseInfos.size() > 1) { // 多条补单记录
            for (int i = 0; i < resupplyPurchaseInfos.size(); i++) {
                ResupplyPurchaseInfo resupplyPurchaseInfo = resupplyPurchaseInfos.get(i);

                ResupplyManager.getInstance().savePurchaseInfoAsync(chain.contextRef.get().getApplicationContext(), resupplyPurchaseInfo);

                if (i == resupplyPurchaseInfos.size() - 1) {
                    // The message is looked up by resource name through ResourceUtils, so it
                    // follows the context's locale.
                    String errorMsg = chain.contextRef.get().getString(ResourceUtils.getStringId(chain.contextRef.get(), "r1_network_error"));
                    chain.callback.onFailure(10001, errorMsg);
                }
            }
        } else {
            // Exactly one record remains at this point, so index 0 is the only entry.
            resupply(chain, resupplyPurchaseInfos.get(0));
        }
    }

    /**
     * Synchronized on this action instance; the context held by the chain must be an Activity,
     * because the cast below throws for any other Context.
     */
    public synchronized void resupply(final ActionChain chain, final ResupplyPurchaseInfo resupplyPurchaseInfo){
        final Activity activity = (Activity) chain.contextRef.get();
        // 进行补单流程
        ResupplyManager.getInstance().startPurchaseResupply(activity, resupplyPurchaseInfo, new ResupplyCallback<JSONObject>(){

            @Override
            public void onResupplySuccess(Object data) {
                // data可能为null，需要判断
                Bundle bundle = new Bundle();
                // A JSONObject result decides by its "result" field: 1 is success, and any other
                // value fails with its "msg". optInt gives 0 for a missing field, so a reply
                // without "result" counts as a failure.
                if (data != null && data instanceof JSONObject) {// 补单
                    JSONObject jsonObject = (JSONObject) data;
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    if (result == 1) {
                        chain.callback.onSuccess(bundle);
                    } else {
                        // A failure reply takes the same path as a failure callback, so it is
                        // reported and its message falls back when StringUtils.isEmpty holds, as
                        // optString yields "" for a missing "msg".
                        onResupplyFailure(msg);
                    }
                } else { // 不补单
                    // Null or non-JSON data counts as success, and the chain gets the same empty
                    // Bundle.
                    chain.callback.onSuccess(bundle);
                }
            }

            @Override
            public void onResupplyFailure(String errorMsg) {
                // An empty message is swapped for the localized network-error string, so the
                // report and the chain callback never carry an empty text.
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = chain.contextRef.get().getString(ResourceUtils.getStringId(activity.getApplicationContext(), "r1_network_error"));

                }
                // 上报发货失败
                reportPurchaseFailure(activity.getApplicationContext(),
                        errorMsg,
                        chain.purchaseContext.getPlatform(),
                        resupplyPurchaseInfo.getPurchaseRequestEntity());

                // The chain is failed only after the report call has been made.
                chain.callback.onFailure(10001, errorMsg);
            }

            @Override
            public void onResupplyCancel() {
                // Cancelling is treated as a failure with the default message, so it is reported
                // like one.
                onResupplyFailure(null);
            }

            @Override
            public void onContactService() {
                // The listener is notified first; the chain is then failed in every case, with or
                // without a listener.
                if (contactListener != null) {
                    contactListener.contactCS(activity);
                }
                onResupplyFailure(null);
            }
        });
    }

    /**
     * 上报日志-发货失败
     */
    private void reportPurchaseFailure(Context context, String errorMsg, PlatformInfo.Platform platform, Map<String, String> extraPairs) {
        // Both error codes are 10013; the request entity map of the record is passed as the
        // report's extra pairs.
        new PurchaseAnalyzeHandlerImpl().reportPurchaseError(context, 10013, 10013,
                errorMsg,  platform, extraPairs);
    }

    public interface ContactServiceListener {
        void contactCS(Activity activity);
    }
}
