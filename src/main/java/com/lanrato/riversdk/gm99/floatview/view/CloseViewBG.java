/*
 * Draws one filled black circle, at the menu items' alpha, around a movable centre. The radius is
 * fixed at construction, and updatePisition moves the centre and schedules a redraw.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Round background behind the menu's close button; it fills the hole the menu items leave in the
 * centre.
 */
public class CloseViewBG extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float mRadius;

    private float mCenterX;

    private float mCenterY;

    public CloseViewBG(Context context, float radius, float centerX, float centerY) {
        super(context);
        mRadius = radius;
        mCenterX = centerX;
        mCenterY = centerY;
        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha(MenuItemView.CONTENT_ALPHA);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void updatePisition(float centerX, float centerY) {
        mCenterX = centerX;
        mCenterY = centerY;
        // Without invalidate, the circle stays at the old centre until something else redraws the
        // view.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre coordinates are in this view's own canvas space.
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
    }
}
