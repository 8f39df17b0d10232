/*
 * Turns each store purchase from the previous step into a ResupplyPurchaseInfo. Each record holds
 * the deliver request the presenter builds for that purchase minus its url, the url itself, and a
 * file name. The whole list, possibly empty, is passed to the next step.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发货出错的订单（已消耗，商店中已没有）转成补单记录，交给NewResupplyAction保存和补单
 */
public class ResupplyInfoAction extends Action<List<StorePurchaseData>> {
    public static final String TAG = "ResupplyInfoAction";

    private final PurchasePresenter presenter;

    public ResupplyInfoAction(String actionName, PurchasePresenter presenter) {
        super(actionName);
        this.presenter = presenter;
    }

    @Override
    public void execute(ActionCallback chain, List<StorePurchaseData> purchases) {
        ActionChain actionChain = (ActionChain) chain;
        Context context = actionChain.contextRef.get();
        List<ResupplyPurchaseInfo> resupplyInfos = new ArrayList<>();
        // A null input list gives an empty list, which is still passed on.
        if (purchases != null) {
            for (StorePurchaseData purchase : purchases) {
                // The request is copied into a new HashMap so that removing the url does not
                // change the map the presenter returned.
                Map<String, String> request = new HashMap<>(presenter.buildDeliverRequest(context, actionChain.purchaseInfo, purchase));
                // 发货地址随参数返回，补单时作为请求地址，不作为参数提交
                String url = request.remove("url");
                // If the request had no "url" entry, remove returned null and the record is built
                // with a null url.
                resupplyInfos.add(new ResupplyPurchaseInfo(url, request, buildFileName(purchase)));
            }
        }
        LogHelper.i(TAG, "resupply records = " + resupplyInfos.size());
        actionChain.proceed(resupplyInfos);
    }

    /**
     * 每个订单一个文件：以SDK订单号（没有时用商店订单号）命名
     */
    private String buildFileName(StorePurchaseData purchase) {
        String name = purchase.getDeveloperPayload();
        if (StringUtils.isEmpty(name)) {
            name = purchase.getStoreOrderId();
        }
        if (StringUtils.isEmpty(name)) {
            // Falls back to the current time in milliseconds when neither id is present.
            name = String.valueOf(System.currentTimeMillis());
        }
        // Every character other than a letter, digit, dot, underscore or hyphen becomes an
        // underscore; for example, "ord/7 a" becomes "ord_7_a".
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
