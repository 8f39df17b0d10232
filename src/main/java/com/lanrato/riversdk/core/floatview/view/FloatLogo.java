/*
 * A frame view holding the logo image and a red-point image laid over it, made only through
 * Builder. The Builder fills one Params object with drawable resource names, an optional image URL
 * and sizes in dp; the constructor turns sizes into pixels, adds both images, places the red point
 * and enters the normal state. setState swaps the logo picture, refresh moves the red point to a
 * corner, and setRedPointState toggles it.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.utils.PackageInfoUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * 浮标 logo：正常状态显示 logo（有图片地址时加载该图片），吸左、吸右边时显示半隐藏的图片，右上角可显示小红点。
 */
public class FloatLogo extends FrameLayout {

    public static final int STATE_NORMAL = 1;
    public static final int STATE_CLING_LEFT = 2;
    public static final int STATE_CLING_RIGHT = 3;

    private final Params params;

    private final ImageView logoView;

    private final ImageView redPointView;

    /**
     * Starts at -1, which matches no state, so the first setState call from the constructor is not
     * skipped by the equality check.
     */
    private int state = -1;

    private FloatLogo(Activity activity, Params params) {
        super(activity);
        this.params = params;

        // Sizes in Params are dp and become pixels here; a size never set stays 0 and the image
        // gets no room.
        int logoSize = PackageInfoUtils.dip2px(activity, params.logoSize);
        logoView = new ImageView(activity);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // With no gravity set, FrameLayout puts the logo at the top-left of the frame.
        addView(logoView, new LayoutParams(logoSize, logoSize));

        int redPointSize = PackageInfoUtils.dip2px(activity, params.redPointSize);
        redPointView = new ImageView(activity);
        redPointView.setImageResource(ResourceUtils.getDrawableId(activity, params.redPointPicResName));
        redPointView.setVisibility(GONE);
        // Added after the logo, so it is drawn above it.
        addView(redPointView, new LayoutParams(redPointSize, redPointSize));

        // Places the red point for the left side before the first state is shown.
        refresh(1);
        setState(STATE_NORMAL);
    }

    public Params getParams() {
        return params;
    }

    /**
     * 1 normal, 2 clung to the left edge, 3 clung to the right edge.
     */
    public void setState(int newState) {
        // Repeating the current state returns early, so the image is not reloaded and no new Glide
        // request starts.
        if (newState == state) {
            return;
        }
        state = newState;
        Context context = getContext();
        if (newState == STATE_CLING_LEFT) {
            // The edge images come only from bundled resources; logoImgUrl is used only in the
            // normal state.
            logoView.setImageResource(ResourceUtils.getDrawableId(context, params.hideLeftLogoResName));
        } else if (newState == STATE_CLING_RIGHT) {
            logoView.setImageResource(ResourceUtils.getDrawableId(context, params.hideRightLogoResName));
        } else {
            int logoRes = ResourceUtils.getDrawableId(context, params.logoResName);
            if (StringUtils.isNotEmpty(params.logoImgUrl)) {
                // The bundled logo shows while the URL loads and stays if loading fails.
                Glide.with(context).load(params.logoImgUrl).placeholder(logoRes).error(logoRes).into(logoView);
            } else {
                logoView.setImageResource(logoRes);
            }
        }
    }

    /**
     * Puts the red point on the corner away from the edge: top right on the left side (1), top
     * left on the right side (2).
     */
    public void refresh(int position) {
        LayoutParams lp = (LayoutParams) redPointView.getLayoutParams();
        // Position 2 gives START, the top-left corner; any other value, 1 included, gives END, the
        // top-right corner.
        lp.gravity = Gravity.TOP | (position == 2 ? Gravity.START : Gravity.END);
        int margin = PackageInfoUtils.dip2px(getContext(), params.redPointMargin);
        // The same margin is set on all four sides.
        lp.setMargins(margin, margin, margin, margin);
        redPointView.setLayoutParams(lp);
    }

    public void setRedPointState(boolean show) {
        redPointView.setVisibility(show ? VISIBLE : GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE, not INVISIBLE, so the hidden logo takes no space in layout.
        setVisibility(GONE);
    }

    /**
     * The built logo keeps a reference to the Builder's own Params object, so a setter called on
     * the Builder after build changes what later setState and refresh calls read, and logos built
     * from one Builder share it.
     */
    public static class Params {
        private String logoResName;
        private String hideLeftLogoResName;
        private String hideRightLogoResName;
        private String redPointPicResName;
        private String logoImgUrl;
        private int logoSize;
        private int redPointSize;
        private int redPointMargin;

        /**
         * In dp.
         */
        public int getLogoSize() {
            return logoSize;
        }
    }

    public static class Builder {
        private final Params params = new Params();

        public Builder setLogoResName(String name) {
            params.logoResName = name;
            return this;
        }

        public Builder setHideLeftLogoResName(String name) {
            params.hideLeftLogoResName = name;
            return this;
        }

        public Builder setHideRightLogoResName(String name) {
            params.hideRightLogoResName = name;
            return this;
        }

        public Builder setRedPointPicResName(String name) {
            params.redPointPicResName = name;
            return this;
        }

        public Builder setLogoImgUrl(String url) {
            params.logoImgUrl = url;
            return this;
        }

        public Builder setLogoParams(int sizeDp) {
            // Only the size is stored, in dp.
            params.logoSize = sizeDp;
            return this;
        }

        public Builder setRedPointParams(int sizeDp) {
            params.redPointSize = sizeDp;
            return this;
        }

        public Builder setRedPointMargin(int marginDp) {
            params.redPointMargin = marginDp;
            return this;
        }

        /**
         * Each call passes the same Params instance, not a copy.
         */
        public FloatLogo build(Activity activity) {
            return new FloatLogo(activity, params);
        }
    }
}
