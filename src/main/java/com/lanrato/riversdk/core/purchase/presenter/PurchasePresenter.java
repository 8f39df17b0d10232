/*
 * Abstract base that owns the channel-specific parts of billing (order request, server delivery,
 * contacting support) and assembles lists of actions into an ActionChain. startPurchase and
 * verifyPurchase each build a list that begins with store initialization; the purchase and reward
 * paths both end with the same delivery-and-resupply trio. The chain starts at index 0 with the
 * store's handler. The presenter passes itself to the resupply actions and into the
 * PurchaseContext built for verification.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.PurchaseContext;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.PurchaseManager;
import com.lanrato.riversdk.core.purchase.action.Action;
import com.lanrato.riversdk.core.purchase.action.ActionChain;
import com.lanrato.riversdk.core.purchase.action.CheckSpecificPurchaseAction;
import com.lanrato.riversdk.core.purchase.action.ConsumeAction;
import com.lanrato.riversdk.core.purchase.action.ConsumeSpecificPurchasesAction;
import com.lanrato.riversdk.core.purchase.action.DeliverAction;
import com.lanrato.riversdk.core.purchase.action.GetOrderIdAction;
import com.lanrato.riversdk.core.purchase.action.InAppPurchaseAction;
import com.lanrato.riversdk.core.purchase.action.InitAction;
import com.lanrato.riversdk.core.purchase.action.NewResupplyAction;
import com.lanrato.riversdk.core.purchase.action.QueryAction;
import com.lanrato.riversdk.core.purchase.action.QueryPurchasesAction;
import com.lanrato.riversdk.core.purchase.action.ResupplyInfoAction;
import com.lanrato.riversdk.core.purchase.action.SubsPurchaseAction;
import com.lanrato.riversdk.core.purchase.action.SubsQueryAction;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.manager.BasePurchaseManager;
import com.lanrato.riversdk.core.purchase.model.DeliveryResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 计费流程中渠道相关的部分（下单、发货、联系客服），并负责组装和启动ActionChain
 */
public abstract class PurchasePresenter implements PurchaseManager, NewResupplyAction.ContactServiceListener {

    /**
     * Typed as Object and never read here; subclasses decide what it holds.
     */
    protected Object purchaseApi;

    @Override
    public abstract void contactCS(Activity activity);

    @Override
    public abstract void requestOrderId(Activity activity, PurchaseInfo info, PurchaseProductDetails details,
                                        PurchaseCallback<OrderInfo> callback);

    /**
     * Subclasses send the store purchase to their server for delivery and report through the
     * callback; deliver forwards here unchanged.
     */
    public abstract void requestServerDeliver(Activity activity, PurchaseInfo info, StorePurchaseData data,
                                              PurchaseCallback<DeliveryResult> callback);

    /**
     * 发货请求的参数，发货地址放在"url"中
     */
    public abstract Map<String, String> buildDeliverRequest(Context context, PurchaseInfo info, StorePurchaseData data);

    /**
     * PurchaseManager's delivery entry point adds nothing before requestServerDeliver, so subclass
     * delivery logic belongs there.
     */
    @Override
    public void deliver(Activity activity, PurchaseInfo info, StorePurchaseData data,
                        PurchaseCallback<DeliveryResult> callback) {
        requestServerDeliver(activity, info, data, callback);
    }

    protected OrderInfo buildOrderInfo(String orderId, PurchaseInfo info, PurchaseProductDetails details) {
        // The account ID is read from the UserInformation singleton when the order is built, so it
        // records whoever is logged in at that moment.
        return new OrderInfo(orderId, info.getProductId(), UserInformation.getInstance().getAccountId(), details);
    }

    /**
     * 购买流程：初始化商店 → 查询商品 → 下单 → 拉起购买 → 消耗（仅内购）→ 发货 → 发货出错时补单
     */
    public void startPurchase(Activity activity, PlatformInfo.Platform platform, PurchaseInfo info,
                              PurchaseContext purchaseContext) {
        // For example, a subscription gives Init, SubsQuery, GetOrderId, SubsPurchase, Deliver,
        // ResupplyInfo and NewResupply, which is 7 actions. Any other type gives Init, Query,
        // GetOrderId, InAppPurchase, Consume and the same three, which is 8. Only in-app purchases
        // are consumed.
        List<Action> actions = new ArrayList<>();
        actions.add(new InitAction("InitAction"));
        // Only type 2 selects the subscription path; any other value, including unknown ones, is
        // handled as in-app.
        if (info.getPurchaseType() == PurchaseInfo.TYPE_SUBSCRIPTION) {
            actions.add(new SubsQueryAction(SubsQueryAction.ACTION_NAME));
            actions.add(new GetOrderIdAction("GetOrderIdAction"));
            actions.add(new SubsPurchaseAction(SubsPurchaseAction.ACTION_NAME));
        } else {
            actions.add(new QueryAction(QueryAction.ACTION_NAME));
            actions.add(new GetOrderIdAction("GetOrderIdAction"));
            actions.add(new InAppPurchaseAction("InAppPurchaseAction"));
            actions.add(new ConsumeAction("ConsumeAction"));
        }
        addDeliverActions(actions);
        start(activity, platform, actions, purchaseContext);
    }

    /**
     * 核对商店中的订单：预注册奖励（isReward为"1"）时消耗该商品并发货，否则只检查用户是否拥有该商品
     */
    public void verifyPurchase(Activity activity, PlatformInfo.Platform platform, PurchaseInfo info,
                               PurchaseCallback<Bundle> callback) {
        // The reward path runs Init, QueryPurchases, consumes only this one product ID, then
        // delivers and resupplies. The non-reward path is Init plus an ownership check, with no
        // delivery.
        List<Action> actions = new ArrayList<>();
        actions.add(new InitAction("InitAction"));
        // Compared as a string, so a null or "0" flag selects the check-only path.
        if ("1".equals(info.isReward())) {
            actions.add(new QueryPurchasesAction(QueryPurchasesAction.TAG));
            actions.add(new ConsumeSpecificPurchasesAction("ConsumeSpecificPurchasesAction",
                    Collections.singletonList(info.getProductId())));
            addDeliverActions(actions);
        } else {
            actions.add(new CheckSpecificPurchaseAction("CheckSpecificPurchaseAction", info.getProductId()));
        }
        // A fresh PurchaseContext wraps the caller's callback here, unlike startPurchase, which
        // takes a context built by the caller.
        start(activity, platform, actions, new PurchaseContext(info, this, callback, platform));
    }

    /**
     * Order matters: delivery comes first, then the two resupply actions, both given this
     * presenter.
     */
    private void addDeliverActions(List<Action> actions) {
        actions.add(new DeliverAction("DeliverAction"));
        actions.add(new ResupplyInfoAction(ResupplyInfoAction.TAG, this));
        actions.add(new NewResupplyAction(NewResupplyAction.ACTION_NAME, this));
    }

    private void start(Activity activity, PlatformInfo.Platform platform, List<Action> actions,
                       PurchaseContext purchaseContext) {
        PurchaseHandler handler = BasePurchaseManager.getPurchaseHandler(platform);
        // For an unsupported store, the context's callback fails with 10003 and no chain is built,
        // so no action runs.
        if (handler == null) {
            purchaseContext.getCallback().onFailure(10003, "store not supported: " + platform);
            return;
        }
        // The chain starts at index 0, and proceed receives the platform's platformMap entry; a
        // platform missing from that map yields null.
        new ActionChain(activity, actions, 0, handler, purchaseContext).proceed(PlatformInfo.platformMap.get(platform));
    }
}
