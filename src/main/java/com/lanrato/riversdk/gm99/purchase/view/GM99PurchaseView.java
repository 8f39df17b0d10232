/*
 * Shows the payment screen for this platform: the constructor installs a GM99PurchasePresenterImpl
 * as the view's presenter, and onCreate inflates the layout, starts the loading animation and then
 * starts the purchase.
 */
package com.lanrato.riversdk.gm99.purchase.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.gm99.purchase.presenter.GM99PurchasePresenterImpl;

public class GM99PurchaseView extends PurchaseView {
    public static final String TAG = "GM99PurchaseView";

    public GM99PurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        presenter = new GM99PurchasePresenterImpl();
    }

    @Override
    public void onCreate(Activity context) {
        super.onCreate(context);
        // initView runs before purchase so the layout and loading indicator are already on screen
        // while the purchase proceeds.
        initView(context);
        purchase(context);
    }

    private void initView(Activity activity) {
        int resId = ResourceUtils.getLayoutId(activity, "a1_sdk_activity_googlepay");
        inflate(activity, resId, this);
        int loadingId = ResourceUtils.getResourceId(activity, "pay_loading_image");
        ImageView imageView = (ImageView) this.findViewById(loadingId);
        showAnim(imageView);
    }
}
