/*
 * Bottom bar that FloatView shows while the logo is dragged. It inflates a layout, keeps its inner
 * area view, reports sizes for FloatView's drop test, and switches the area's background between a
 * drawable and transparent.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * 拖动悬浮球后，显示在底部的隐藏区域提示
 */
public class HiddenBar extends FrameLayout {
    private View mHiddenArea;

    public HiddenBar(Context context) {
        super(context);
        initView(context);
    }

    // 加载布局
    private void initView(Context context) {
        View contentView = View.inflate(context, ResourceUtils.getLayoutId(context, "a1_sdk_floatview_hidden_bar"), null);
        mHiddenArea = contentView.findViewById(ResourceUtils.getResourceId(context, "rl_content"));
        addView(contentView);
    }

    // 获取隐藏区域的宽度
    public int getHiddenAreaWidth() {
        // Measured sizes stay 0 until a layout pass measures the bar, so the drop rectangle
        // collapses before that.
        return mHiddenArea != null ? mHiddenArea.getMeasuredWidth() : 0;
    }

    // 获取隐藏条的高度
    public int getHiddenAreaHeight() {
        // This is the whole bar's measured height, not only the inner area's height.
        return getMeasuredHeight();
    }

    // 显示隐藏区域的背景
    public void showBackground() {
        if (mHiddenArea != null) {
            mHiddenArea.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "a1_sdk_floatview_hidden_area_bg"));
        }
    }

    // 隐藏隐藏区域的背景
    public void hideBackground() {
        if (mHiddenArea != null) {
            mHiddenArea.setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
