/*
 * Base billing page hosted by PurchaseActivity. It reads the PurchaseInfo from the Bundle, runs
 * the presenter's purchase chain on Google Play, and turns every outcome into one SDKCallback
 * result for the game's PURCHASE callback before finishing the Activity. The presenter must be set
 * before purchase is called. A finished flag makes the first outcome win, so a back press or
 * destroy after a result, or a late chain result after a cancel, produces no second callback.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.purchase.PurchaseContext;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.manager.BasePurchaseManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.view.IView;

import java.util.HashMap;
import java.util.Map;

/**
 * 计费页面：运行计费流程，把结果交给游戏注册的PURCHASE回调后关闭页面
 */
public abstract class PurchaseView extends IView {
    public static final String TAG = "PurchaseView";
    public static final String PURCHASE_INFO = "PURCHASE_INFO";

    protected PurchasePresenter presenter;
    protected PurchaseInfo purchaseInfo;
    private PurchaseContext purchaseContext;
    /**
     * Guards finishPurchase so the game gets exactly one result per page.
     */
    private boolean finished = false;

    public PurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        if (bundle != null) {
            // A missing bundle or extra leaves purchaseInfo null, which purchase turns into code
            // 10000.
            purchaseInfo = (PurchaseInfo) bundle.getSerializable(PURCHASE_INFO);
        }
    }

    @Override
    public void onCreate(Activity activity) {
    }

    protected void purchase(Activity activity) {
        if (purchaseInfo == null || presenter == null) {
            finishPurchase(10000, "can't not start purchase! the params is null!", null);
            return;
        }
        // The platform is fixed to Google Play, and its parameters come from the GOOGLE_API_KEY
        // config entry before the chain starts.
        PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
        PlatformInfo.initGooglePlayParams(SdkInformation.getInstance().getSdkConfig().getStringData("GOOGLE_API_KEY"));
        purchaseContext = new PurchaseContext(purchaseInfo, presenter, new PurchaseCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                // 补单成功时Bundle为空，商品即本次购买的商品
                String productId = data == null ? null : data.getString("PRODUCT_ID");
                // For example, a Bundle with PRODUCT_ID "gem_100" reports "gem_100"; a null Bundle
                // or an empty PRODUCT_ID reports this purchase's own product ID.
                finishPurchase(1, null, StringUtils.isEmpty(productId) ? purchaseInfo.getProductId() : productId);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                finishPurchase(statusCode, errorMsg, null);
            }

            @Override
            public void onCancel() {
                // Cancel maps to code -1, with localized text from the r1_user_cancel string
                // resource.
                finishPurchase(-1, getCancelText(), null);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extra) {
                // Error extras are dropped, so the game only sees the code and message.
                finishPurchase(errorCode, errorMsg, null);
            }
        }, platform);
        presenter.startPurchase(activity, platform, purchaseInfo, purchaseContext);
    }

    protected void showAnim(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Spins the image one full turn per second about its centre, repeating indefinitely at
        // constant speed.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(animation);
    }

    /**
     * 把结果交给游戏：成功为 1, {"productId"}，其他为 code, {"msg"}；只回调一次
     */
    private void finishPurchase(int code, String msg, String productId) {
        // Outcome codes: 1 is success, -1 is cancel, 10000 is missing input; anything else is
        // whatever the chain reported.
        if (finished) {
            return;
        }
        finished = true;
        LogHelper.i(TAG, "purchase finished code = " + code + " msg = " + msg + " productId = " + productId);
        Map<String, String> result = new HashMap<>();
        if (code == 1) {
            result.put("productId", productId);
        } else {
            result.put("msg", msg);
        }
        Object callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        // Nothing is delivered if no PURCHASE callback is registered or it is of another type, but
        // the page still closes.
        if (callback instanceof SDKCallback) {
            ((SDKCallback) callback).onResult(code, result);
        }
        // The Activity is finished only if it is not already finishing, which avoids a second
        // finish call.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    private String getCancelText() {
        return mActivity.getString(ResourceUtils.getStringId(mActivity, "r1_user_cancel"));
    }

    /**
     * 关闭页面即取消：流程在下一步前停止，游戏收到取消
     */
    private void cancelPurchase() {
        if (purchaseContext != null) {
            purchaseContext.cancel();
        }
        // Runs after the cancel so the game gets -1 at once; any later chain result is ignored
        // because finished is already set.
        finishPurchase(-1, getCancelText(), null);
    }

    @Override
    public void onBackPressed() {
        cancelPurchase();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards store UI results from the hosting Activity to the Google Play handler, with no
        // request-code filtering in this view.
        PurchaseHandler handler = BasePurchaseManager.getPurchaseHandler(PlatformInfo.Platform.GOOGLEPLAY);
        if (handler != null) {
            handler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Destroying the page counts as cancelling; after a normal result this does nothing
        // because of the finished flag.
        cancelPurchase();
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }
}
