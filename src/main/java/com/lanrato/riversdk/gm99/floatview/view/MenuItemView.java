/*
 * Draws one sector of a circular menu as a translucent ring segment, and places the menu entry's
 * icon, name and red-dot layout inside it. The constructor stores the centre, radius and angle
 * range, and builds the outer and inner bounding squares. It then inflates the entry layout as the
 * only child. onDraw paints the sector from these fields, and onLayout centres the child on the
 * sector's middle angle. updatePosition changes the centre and angles but keeps the radius,
 * rebuilds both squares and asks for a new layout.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

public class MenuItemView extends FrameLayout {

    public static final String TAG = "MenuItem";

    public static final String RED_POINT = "RED_POINT";

    /**
     * Paint alphas on the 0–255 scale: 26 is about 10% opacity for the outer circle, 10 is about
     * 4% for the sector outline, and 178 is about 70% for the dark fill.
     */
    public static final int OUTSIDE_CIRCLE_ALPHA = 26;
    public static final int STROKE_ALPHA = 10;
    public static final int CONTENT_ALPHA = 178;

    private float mRadius = 0f;
    /**
     * Angles are in degrees, as Canvas.drawArc takes them: zero is at three o'clock and positive
     * values turn clockwise on screen.
     */
    private float mStartAngle = 0f;
    private float mSweepAngle = 0f;
    private float mCenterX;
    private float mCenterY;

    private Paint mPaint;
    /**
     * Bounding square of the full sector. mInsideOval is a square of one third the radius around
     * the same centre, which drawArc clears to leave a ring segment.
     */
    private RectF mOval;
    private RectF mInsideOval;

    private MenuFunctionInfo mMenuFunctionInfo;

    public MenuItemView(Context context, float radius, float cX, float cY, float startAngle, float sweepAngle, MenuFunctionInfo menuFunctionInfo) {
        super(context);
        setPadding(0, 0, 0, 0);
        // A ViewGroup skips onDraw by default, so without this call the sector would never be
        // painted and only the child would show.
        setWillNotDraw(false);

        this.mRadius = radius;
        this.mCenterX = cX;
        this.mCenterY = cY;
        this.mStartAngle = startAngle;
        this.mSweepAngle = sweepAngle;
        this.mMenuFunctionInfo = menuFunctionInfo;
        init(context);
        initView(menuFunctionInfo);
    }

    public void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true); //去除锯齿
        // setFlags replaces all flags, so anti-aliasing is kept here by passing its flag again
        // alongside bitmap filtering.
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // Example: radius 90 at centre (100, 100) gives an outer square from 10 to 190 on both
        // axes and an inner one from 70 to 130.
        mOval = new RectF((mCenterX - mRadius), (mCenterY - mRadius), (mCenterX + mRadius), (mCenterY + mRadius));
        mInsideOval = new RectF((mCenterX - mRadius / 3), (mCenterY - mRadius / 3), (mCenterX + mRadius / 3), (mCenterY + mRadius / 3));
    }

    /**
     * 初始化icon和文字
     */
    private void initView(MenuFunctionInfo menuFunction) {
        // A null entry leaves the view with no child, so onLayout positions nothing and only the
        // empty sector is drawn.
        if (menuFunction != null) {
            ViewGroup view = (ViewGroup) View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "a1_floatview_circle_menu_item"), null);

            ImageView ivRedPoint = view.findViewById(ResourceUtils.getResourceId(getContext(), "iv_red_point"));
            // The tag lets the dot be found later with findViewWithTag(RED_POINT), without keeping
            // a field for it.
            ivRedPoint.setTag(RED_POINT);
            ImageView ivIcon = view.findViewById(ResourceUtils.getResourceId(getContext(), "iv_icon"));
            TextView tvName = view.findViewById(ResourceUtils.getResourceId(getContext(), "tv_name"));

            setMenuIconRes(ivIcon, menuFunction.getFUNCTION_ICON());
            tvName.setText(menuFunction.getFUNCTION_NAME());

            // Only the exact string "1" shows the dot. Null or any other value hides it, and
            // INVISIBLE keeps its space in the layout.
            if ("1".equals(menuFunction.getHAS_RED_POINT())) {
                ivRedPoint.setVisibility(VISIBLE);
            } else {
                ivRedPoint.setVisibility(INVISIBLE);
            }
            setTag(menuFunction.getFUNCTION_NAME());
            addView(view);
        }
    }

    /**
     * 根据图片标识设置icon
     */
    private void setMenuIconRes(ImageView imageView, String menuIcon) {
        if (imageView != null) {
            int defRes = ResourceUtils.getDrawableId(getContext(), "a1_sdk_floatview_user");
            // A null or empty icon string sets the default drawable directly. Otherwise Glide
            // loads the string and shows that same drawable while loading, on failure and for a
            // null model.
            if (StringUtils.isNotEmpty(menuIcon)) {
                Glide.with(getContext())
                        .load(menuIcon)
                        .placeholder(defRes)
                        .error(defRes)
                        .fallback(defRes)
                        .crossFade()
                        .centerCrop()
                        .fitCenter()
                        .into(imageView);
            } else {
                imageView.setImageResource(defRes);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view takes the full size the parent offers, whatever the spec mode. The child is
        // measured against the same specs so its measured size is ready for onLayout.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRadius > 0) {
            // Drawing into an offscreen layer keeps the CLEAR step in drawArc inside this view's
            // own pixels; on the window canvas it would erase whatever lies beneath.
            int layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            drawArc(canvas);
            canvas.restoreToCount(layer);
        }
    }

    /**
     * 画弧线
     */
    private void drawArc(Canvas canvas) {
        canvas.save();

        //1、画弧的描边
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(STROKE_ALPHA);//设置透明度
        mPaint.setStrokeWidth(3f);
        mPaint.setStyle(Paint.Style.STROKE);
        // With useCenter true the arc is closed to the centre, so this outlines the two radial
        // edges as well as the curved edge.
        canvas.drawArc(mOval, mStartAngle, mSweepAngle, true, mPaint);

        //2、在描边上再画弧填充
        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha(CONTENT_ALPHA);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawArc(mOval, mStartAngle, mSweepAngle, true, mPaint);

        //3、用CLEAR模式挖掉内部小扇形
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setStrokeWidth(3f);
        mPaint.setAlpha(STROKE_ALPHA);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawArc(mInsideOval, mStartAngle, mSweepAngle, true, mPaint);

        // The same Paint is reused by every step and every frame, so the transfer mode must be
        // reset here or the circle below and the next onDraw would erase instead of paint.
        mPaint.setXfermode(null);

        //4、画大圆白色内描边
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(OUTSIDE_CIRCLE_ALPHA);
        mPaint.setStrokeWidth(5F);
        mPaint.setStyle(Paint.Style.STROKE);
        // The radius is reduced by 2 so the 5-pixel stroke, centred on its path, sits mostly
        // inside the sector's outer edge.
        canvas.drawCircle(mCenterX, mCenterY, mRadius - 2f, mPaint);

        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the first child is placed; with no child or a zero radius nothing is laid out.
        if (getChildCount() > 0) {
            if (mRadius > 0) {
                View view = getChildAt(0);
                int viewWidth = view.getMeasuredWidth();
                int viewHeight = view.getMeasuredHeight();
                float middleAngle = mStartAngle + mSweepAngle / 2;
                // The child centre sits 2.15 × r/3, about 0.72 r, from the centre along the middle
                // angle, between the cleared inner sector and the rim. Example: start 0, sweep 90
                // and radius 300 give a middle angle of 45° and a distance of 215, so x and y each
                // land about 152 pixels right of and below the centre.
                int x = (int) (mCenterX + (mRadius / 3) * 2.15 * Math.cos(middleAngle * Math.PI / 180));
                int y = (int) (mCenterY + (mRadius / 3) * 2.15 * Math.sin(middleAngle * Math.PI / 180));

                view.layout(x - viewWidth / 2, y - viewHeight / 2, x + viewWidth / 2, y + viewHeight / 2);
            }
        }
    }

    /**
     * 获取弧形起始角度
     */
    public float getStartAngle() {
        return mStartAngle;
    }

    /**
     * 获取弧形扇形角度
     */
    public float getSweepAngle() {
        return mSweepAngle;
    }

    /**
     * 获取菜单功能的配置信息
     */
    public MenuFunctionInfo getMenuFunctionInfo() {
        return mMenuFunctionInfo;
    }

    public void updatePosition(float cX, float cY, float startAngle, float sweepAngle) {
        LogHelper.i(TAG, "updatePosition startAngle=" + startAngle + " sweepAngle=" + sweepAngle);
        this.mCenterX = cX;
        this.mCenterY = cY;
        this.mStartAngle = startAngle;
        this.mSweepAngle = sweepAngle;
        // The radius does not change, so only the position of the squares moves. requestLayout
        // then runs onLayout again to re-centre the child on the new middle angle.
        mOval = new RectF((mCenterX - mRadius), (mCenterY - mRadius), (mCenterX + mRadius), (mCenterY + mRadius));
        mInsideOval = new RectF((mCenterX - mRadius / 3), (mCenterY - mRadius / 3), (mCenterX + mRadius / 3), (mCenterY + mRadius / 3));

        requestLayout();
    }
}
