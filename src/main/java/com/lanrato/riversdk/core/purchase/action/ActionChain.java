/*
 * Runs a list of Actions in order, handing each action's output to the next as its input value.
 * Each step builds a fresh ActionChain pointing one slot further and passes it to the action. The
 * action calls proceed on that chain when done, so control advances only when an action chooses to
 * continue, and an action can end the run by calling the purchase callback directly. All chains of
 * one run share the same actions list, handler and PurchaseContext, and hold the context weakly.
 * When the index passes the end, the final value becomes the result delivered to the purchase
 * callback.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseContext;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.PurchaseManager;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 有序排列的action， 该类中存放了几个固定的内容，整条链共用
 */
public class ActionChain implements Action.ActionCallback {

    public static final String TAG = "ActionChain";

    //指向当前chain在process中的下标
    public final int index;
    //handler 指向某个商店的具体对象
    public PurchaseHandler handler;
    //context 用于UI和弹框上下文关联
    public WeakReference<Context> contextRef;
    //用于存放添加的actions
    public List<Action> actions;
    //计费上下文
    public PurchaseContext purchaseContext;

    /**
     * These three are read from purchaseContext in the constructor, so each chain keeps the
     * references the context held when that step was created.
     */
    public PurchaseInfo purchaseInfo;
    public PurchaseManager purchaseManager;
    public PurchaseCallback<Bundle> callback;

    /**
     * Record only the batch passed to the latest prependActions or appendActions call; each call
     * replaces the list rather than adding to it.
     */
    public List<Action> prependedActions = new ArrayList<>();
    public List<Action> appendedActions = new ArrayList<>();

    /**
     * Requires a non-null purchaseContext, since the purchase info, manager and callback are read
     * from it here.
     */
    public ActionChain(Context context, List<Action> actions, int index, PurchaseHandler handler,
                       PurchaseContext purchaseContext) {
        this.contextRef = new WeakReference<>(context);
        this.actions = actions;
        this.index = index;
        this.handler = handler;

        this.purchaseContext = purchaseContext;
        this.purchaseInfo = purchaseContext.getPurchaseInfo();
        this.purchaseManager = purchaseContext.getPurchaseManager();
        this.callback = purchaseContext.getCallback();
    }

    @Override
    public void proceed(Object value) {
        // Runs the action at this chain's own index; the chain an action receives already points
        // at the slot after it.
        proceed(value, index);
    }

    @Override
    public void proceed(Object value, int currentIndex) {
        if (currentIndex < 0) {
            throw new RuntimeException("proceed error index = " + currentIndex);
        }

        // Past the last action, a Bundle goes to onSuccess as is. A List is wrapped under the
        // PURCHSEDATA_LIST key and handed to finishWithPurchases with the application context.
        // Anything else, including null, goes to finishWithCode with 0. With a null callback the
        // run simply ends.
        if (currentIndex >= actions.size()) {
            // 已经执行完最后一个Action，返回结果
            if (callback != null) {
                if (value instanceof Bundle) {
                    callback.onSuccess((Bundle) value);
                } else if (value instanceof List) {
                    Map<String, Object> extraInfo = new HashMap<String, Object>();
                    extraInfo.put("PURCHSEDATA_LIST", value);
                    Action.finishWithPurchases(contextRef.get().getApplicationContext(), extraInfo, callback);
                } else {
                    Action.finishWithCode(0, callback);
                }
            }
            return;
        }

        Action currentAction = actions.get(currentIndex);
        LogHelper.d(TAG, "proceed index = " + currentIndex + " currentAction is " + currentAction.actionName);

        //用户已取消
        if (isUserCancelled()) {
            // A cancel flagged in the PurchaseContext is checked before every action, so the run
            // stops at the next step with code -1 and the localized r1_user_cancel text instead of
            // running the action.
            LogHelper.d(TAG, "user cancel! currentAction is " + currentAction.actionName);
            if (callback != null) {
                callback.onFailure(-1, contextRef.get().getString(ResourceUtils.getStringId(contextRef.get(), "r1_user_cancel")));
            }
            return;
        }
        int nextIndex = currentIndex + 1;

        // Example: with three actions, proceed(v, 0) runs actions[0] with a chain at index 1. When
        // that action calls proceed, actions[1] runs with a chain at index 2. After actions[2],
        // the chain at index 3 takes the end branch above.
        ActionChain nextChain = new ActionChain(contextRef.get(), actions, nextIndex, handler, purchaseContext);
        currentAction.execute(nextChain, value);
    }

    public boolean isUserCancelled() {
        // False when no PurchaseContext is set.
        return purchaseContext != null && purchaseContext.isCancelled();
    }

    /**
     * Returns the position of the first action whose actionName equals the given name, or -1 when
     * StringUtils.isEmpty reports the name empty or nothing matches.
     */
    public int indexOfAction(String actionName) {
        if (StringUtils.isEmpty(actionName)) {
            return -1;
        }

        for (int i = 0; i < actions.size(); i++) {
            Action action = actions.get(i);
            if (actionName.equals(action.actionName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Inserts the actions at the front of the shared list, which must be mutable. Every chain of
     * the run holds this same list, so indexes already held shift: with [A, B, C] and a chain at
     * index 2, prepending X makes index 2 point at B.
     */
    public void prependActions(Action... actions) {
        if (actions == null || actions.length <= 0) {
            return;
        }

        prependedActions = Arrays.asList(actions);
        this.actions.addAll(0, prependedActions);
    }

    /**
     * Adds the actions at the end of the shared list, so a run still in progress reaches them
     * after its current last action; a null or empty argument changes nothing.
     */
    public void appendActions(Action... actions) {
        if (actions == null || actions.length <= 0) {
            return;
        }

        appendedActions = Arrays.asList(actions);
        this.actions.addAll(appendedActions);
    }
}
