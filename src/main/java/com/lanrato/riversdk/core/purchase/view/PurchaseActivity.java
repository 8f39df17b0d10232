package com.lanrato.riversdk.core.purchase.view;

import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;

/**
 * 计费页面的宿主Activity：与SDKLoginActivity一样按IVIEW_CLASS_PATH创建IView并转发生命周期，
 * 在清单中使用透明主题
 */
public class PurchaseActivity extends SDKLoginActivity {
}
