/*
 * Shows a draggable floating logo over an Activity using three windows added through an
 * SdkWindowManager: this logo view, a bottom HiddenBar and a CircleMenu. Touch input moves the
 * logo window and shows the bar while dragging. On release, the logo is hidden if it was dropped
 * on the bar's area. Otherwise it snaps to the nearer side edge, and a release that barely moved
 * counts as a tap that toggles the menu. A shared static Handler runs clingBoundaryRunnable after
 * an idle delay to close the menu and put the logo into its edge-clinging look. Screen size is
 * re-read on configuration changes and on content-size callbacks from a ViewSizeWatcher that
 * exists only while the logo is shown. Most methods rely on the three-argument constructor having
 * built the windows and their layout params.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PackageInfoUtils;
import com.lanrato.riversdk.core.floatview.SdkWindowManager;
import com.lanrato.riversdk.core.floatview.listener.MenuStateChangeListener;
import com.lanrato.riversdk.core.floatview.listener.OnMenuItemClickListener;
import com.lanrato.riversdk.core.floatview.watcher.ViewSizeChangeListener;
import com.lanrato.riversdk.core.floatview.watcher.ViewSizeWatcher;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.floatview.view.FloatLogo;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;

/**
 * 可移动，可显示菜单的浮标视图
 *
 */
public class FloatView extends FrameLayout implements OnMenuItemClickListener, MenuStateChangeListener, ViewSizeChangeListener {

    public static final String TAG = "FloatView";

    //当前x坐标
    private float mNowX;
    //当前y坐标
    private float mNowY;
    //按下移动时的x坐标
    private float mTouchStartX = -1;
    //按下移动时的y坐标
    private float mTouchStartY;
    //自动移动前的y坐标
    private int mMoveStartY = -1;
    //自动移动后的y坐标
    private int mMoveEndY = -1;
    //松手时移动距离小于UP_DISTANCE，视为点击
    private static final int UP_DISTANCE = 10;
    //开始移动的距离
    private static final int MOVE_DISTANCE = 20;
    //是否正在移动状态
    private boolean mIsMove = false;
    //是否吸边
    private boolean mIsCling = false;
    //是否展开浮标
    private boolean mIsShowMenu = false;
    //是否显示在最外层
    private boolean mIsShowing = false;
    //活动之前屏幕的长度
    private int mPreScreenWidth = 0;
    /**
     * Delays in milliseconds before clingBoundaryRunnable runs; timerAgain picks LONG_TIME while
     * the menu is open, every other post uses TIME.
     */
    private static final int TIME = 5000;
    private static final int LONG_TIME = 10000;
    //屏幕宽度
    private int mScreenWidth;
    //屏幕高度（实际可显示，像素除去虚拟按键）
    private int mScreenHeigh;
    //activity的内容区域
    private ViewGroup mActivityContentView;
    //浮标在屏幕左边(1)还是右边(2)，默认左边
    private int mPosition = 1;
    //浮标logo图标
    private FloatLogo mFloatLogo;
    //底部隐藏栏
    private HiddenBar mHiddenBar;
    //浮标展开菜单
    private CircleMenu mMenuView;
    //获取activity界面各种尺寸
    private ViewSizeWatcher mWatcher;
    //浮标的数据
    private FunctionInfo mFunctionInfo;

    /**
     * Layout params of the logo window; x and y hold its top-left in pixels and are changed in
     * place, then pushed with updateViewLayout.
     */
    private WindowManager.LayoutParams mWindowParams;
    private WindowManager.LayoutParams mWMMenuViewParams;
    private WindowManager.LayoutParams mWMHiddenBarParams;

    /**
     * Static, so every FloatView shares this one Handler and its queue; the no-argument
     * constructor binds it to the looper of the thread that initializes the class.
     */
    private static Handler handler = new Handler();
    /**
     * Static and overwritten on each three-argument construction with 110 dp in pixels, for
     * example 275 at density 2.5, before initMenu passes it to CircleMenu.
     */
    public static float RADIUS = 100;
    /**
     * Posted after an idle delay; it closes an open menu and then switches the logo to its
     * clinging look.
     */
    protected Runnable clingBoundaryRunnable = new Runnable() {
        @Override
        public void run() {
            // 吸边
            if (mIsShowMenu) {
                mIsShowMenu = false;
                mMenuView.setVisibility(View.GONE);
            }
            suspendClingBoundary();
        }
    };

    private Activity mActivity;
    private SdkWindowManager mWindowManagerImpl;
    private FloatViewPresenter mPresenter;

    public FloatView(Activity activity) {
        super(activity);
    }

    public FloatView(Activity activity, FunctionInfo functionInfo, SdkWindowManager windowManager) {
        super(activity);
        LogHelper.e(TAG, "FloatView functionInfo=" + (functionInfo == null ? "null" : functionInfo.toString()));
        mActivity = activity;
        mFunctionInfo = functionInfo;
        mWindowManagerImpl = windowManager;
        // RADIUS must be set here, before addView2WindowManager reaches initMenu, which passes it
        // to CircleMenu.
        RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
        mPresenter = new FloatViewPresenter();
        initView();
        getSreenSize();
        addView2WindowManager();
    }

    public void setSdkWindowManager(SdkWindowManager windowManager) {
        mWindowManagerImpl = windowManager;
    }

    private void initView() {
        setVisibility(View.GONE);
    }

    // 获取屏幕大小
    private void getSreenSize() {
        // Width and height come from the activity's content view; if the lookup throws, the catch
        // block takes the size from PackageInfoUtils.getScreenSize instead.
        try {
            //无论是全屏还是非全屏都可获取到
            mActivityContentView = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            mScreenWidth = mActivityContentView.getWidth();
            mScreenHeigh = mActivityContentView.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getSreenSize error:" + e.getMessage());
            //兼容处理不能获取到虚拟键值的布局，这里获取的不准确，是全屏高度
            int[] screenArray = PackageInfoUtils.getScreenSize(mActivity);
            mScreenWidth = screenArray[0];
            mScreenHeigh = screenArray[1];
        }
        // Baseline that onViewSizeChanged compares new content widths against.
        mPreScreenWidth = mScreenWidth;
    }

    /**
     * Adds the hidden bar, then the logo window, then the menu window. initMenu already loads the
     * menu data, so the later initMenuData call adds the function list again only if the menu
     * still holds at most one item.
     */
    public void addView2WindowManager() {
        initHiddenBar();
        initLogo();
        mWindowParams = mWindowManagerImpl.createLayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mWindowManagerImpl.addView(this, mWindowParams);

        initMenu();
        mWMMenuViewParams = mWindowManagerImpl.createLayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mWindowManagerImpl.addView(mMenuView, mWMMenuViewParams);
        initMenuData();
    }

    private void initHiddenBar() {
        mHiddenBar = new HiddenBar(mActivity);
        mWMHiddenBarParams = mWindowManagerImpl.createLayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mWindowManagerImpl.addView(mHiddenBar, mWMHiddenBarParams);

        // The bar starts hidden; showBar makes it visible only while a drag is in progress.
        mHiddenBar.setVisibility(View.GONE);
    }

    /**
     * Drop test: the logo's top-left x must lie in a strip of the hidden area's width centred on
     * the screen, and y must lie between 0 and the bar's measured height. For example, a 1080 px
     * screen and a 300 px area give x from 390 to 690. A hit hides the logo and flags
     * FloatViewManager.
     */
    private boolean isHideLogo() {
        if (mWindowParams.x >= mScreenWidth / 2 - mHiddenBar.getHiddenAreaWidth() / 2 && mWindowParams.x <= mScreenWidth / 2 + mHiddenBar.getHiddenAreaWidth() / 2
                && mWindowParams.y >= 0 && mWindowParams.y <= mHiddenBar.getHiddenAreaHeight()) {
            // 进入隐藏区域，隐藏悬浮按钮
            hide();
            FloatViewManager.getInstance().setHideFloatView(true);
            return true;
        }
        return false;
    }

    private void showBar() {
        if (mHiddenBar != null) {
            mHiddenBar.setVisibility(View.VISIBLE);
            // Uses the same rectangle as isHideLogo, so the highlight appears exactly where a
            // release would hide the logo.
            if (mWindowParams.x >= mScreenWidth / 2 - mHiddenBar.getHiddenAreaWidth() / 2 && mWindowParams.x <= mScreenWidth / 2 + mHiddenBar.getHiddenAreaWidth() / 2
                    && mWindowParams.y >= 0 && mWindowParams.y <= mHiddenBar.getHiddenAreaHeight()) {
                // 进入隐藏区域，显示隐藏区域背景图
                mHiddenBar.showBackground();
            } else {
                // 未进入隐藏区域，隐藏隐藏区域背景图
                mHiddenBar.hideBackground();
            }
        }
    }

    private void hideBar() {
        if (mHiddenBar != null) {
            mHiddenBar.setVisibility(View.GONE);
        }
    }

    // 初始化Logo按钮
    private void initLogo() {
        mFloatLogo = (new FloatLogo.Builder()).setLogoResName("a1_sdk_floatview_logo")
                .setLogoParams(50)
                .setHideLeftLogoResName("a1_sdk_floatview_logo_hide_left")
                .setHideRightLogoResName("a1_sdk_floatview_logo_hide_right")
                .setRedPointPicResName("a1_sdk_floatview_redpoint")
                .setRedPointMargin(5)
                .setRedPointParams(7)
                .setLogoImgUrl(mFunctionInfo.getSdk_icon())
                .build(mActivity);
        // The logo size set in the builder is read back later through getParams().getLogoSize()
        // and converted with dip2px for edge and menu maths.
        addView(mFloatLogo);
    }

    // 初始化菜单
    private void initMenu() {
        mMenuView = new CircleMenu(mActivity, RADIUS);
        initMenuData();
        mMenuView.setOnMenuItemClickListener(this);
        mMenuView.setMenuStateChangeListener(this);
        mMenuView.setVisibility(View.GONE);
    }

    private void initMenuData() {
        // 菜单条目添加数据
        if (mMenuView != null && mMenuView.getMenuItemCount() <= 1) {
            mMenuView.addMenuItem(mFunctionInfo.getFunction_lists());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        mNowX = event.getRawX();
        // Raw coordinates minus the status bar height, so the finger position is in the same space
        // as the window's y.
        mNowY = event.getRawY() - PackageInfoUtils.getStatusBarHeight(mActivity);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touch-down cancels the pending cling, so the logo stays normal while touched;
                // getX and getY record where inside the logo the finger grabbed it.
                removeRunnable();
                mIsMove = false;
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The side is decided before the hide test and before suspendMoveEnd, so the later
                // cling uses the side the logo is released on.
                judgeLogoPosition();
                if (isHideLogo()) {
                    // 进入隐藏区域，隐藏悬浮按钮
                    break;
                }
                suspendMoveEnd();
                hideBar();
                mIsMove = false;
                // A release within 10 px of the touch-down point on both axes is a tap. For
                // example, down at (20,30) and up at (25,36) differ by 5 and 6, so changeMenuState
                // runs.
                if (mTouchStartY - event.getY() >= UP_DISTANCE
                        || mTouchStartY - event.getY() <= -UP_DISTANCE
                        || mTouchStartX - event.getX() >= UP_DISTANCE
                        || mTouchStartX - event.getX() <= -UP_DISTANCE) {
                    mTouchStartX = mTouchStartY = 0;
                } else {
                    changeMenuState();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging starts only after the finger passes 20 px from the touch-down point on
                // either axis, so small jitter neither moves the logo nor closes the menu.
                if (mTouchStartY - event.getY() > MOVE_DISTANCE
                        || mTouchStartY - event.getY() < -MOVE_DISTANCE
                        || mTouchStartX - event.getX() > MOVE_DISTANCE
                        || mTouchStartX - event.getX() < -MOVE_DISTANCE) {
                    // A manual drag drops any recorded menu slide, so show and onMenuHide will not
                    // slide the logo back afterwards.
                    mMoveStartY = -1;
                    mMoveEndY = -1;
                    showBar();
                    mFloatLogo.setState(FloatLogo.STATE_NORMAL);
                    mIsMove = true;
                    if (mIsShowMenu) {
                        mIsShowMenu = false;
                        mMenuView.setVisibility(View.GONE);
                    }
                    updateViewPosition();
                }
                break;
        }
        return true;
    }

    // 当展开和吸边时，点击浮标logo有不同效果
    public void changeMenuState() {
        if (mIsCling) {
            // 吸边后，点击直接展开到氧气按钮
            mIsCling = false;
            mFloatLogo.setState(FloatLogo.STATE_NORMAL);
        } else if (isOpenMenu()) {
            if (mIsShowMenu) {
                // 当前为打开状态，点击后收起悬浮
                mIsShowMenu = false;
                mMenuView.hide();
                mPresenter.statisticClick(mActivity, "1", FloatViewPresenter.HIDE_FLOAT_TEXT, FloatViewPresenter.HIDE_WINDOW_TYPE);
            } else {
                // 当前为关闭状态，点击后展开悬浮
                mIsShowMenu = true;
                // The menu position is computed before show so the menu opens beside the logo's
                // current y.
                updateMenuPosition();
                mMenuView.show();
                mPresenter.statisticClick(mActivity, "1", FloatViewPresenter.SHOW_FLOAT_TEXT, FloatViewPresenter.OPEN_WINDOW_TYPE);
            }
        }
    }

    /**
     * 更新氧气位置
     */
    private void updateViewPosition() {
        // Top-left equals the finger position minus the grab offset. For example, a finger at
        // (500,800) grabbing at (30,40) puts the logo at (470,760).
        mWindowParams.x = (int) (mNowX - mTouchStartX);
        mWindowParams.y = (int) (mNowY - mTouchStartY);

        viewMoveRestrict();
        mWindowManagerImpl.updateViewLayout(this, mWindowParams);
    }

    /**
     * 移动到边界限制
     */
    private void viewMoveRestrict() {
        // Clamps the top-left so the whole logo stays on screen. For example, with width 1080 and
        // logo size 150, x is limited to the range 0 to 930.
        int size = PackageInfoUtils.dip2px(mActivity, mFloatLogo.getParams().getLogoSize());
        if (mWindowParams.x > mScreenWidth - size) {
            mWindowParams.x = mScreenWidth - size;
        } else if (mWindowParams.x <= 0) {
            mWindowParams.x = 0;
        }
        if (mWindowParams.y >= mScreenHeigh - size) {
            mWindowParams.y = mScreenHeigh - size;
        } else if (mWindowParams.y <= 0) {
            mWindowParams.y = 0;
        }
    }

    /**
     * 更新菜单位置
     */
    private void updateMenuPosition() {
        // Centres the menu vertically on the logo: menu y = logo y + logo/2 - menu height/2, for
        // example 600 + 75 - 350 = 325. x is 0 on the left, or the screen width minus the menu
        // width on the right. This relies on the menu already having measured sizes.
        int logoSize = PackageInfoUtils.dip2px(mActivity,
                mFloatLogo.getParams().getLogoSize());

        if (mPosition == 1) {
            mMenuView.updatePosition(mPosition);
            mWMMenuViewParams.y = mWindowParams.y
                    + logoSize / 2
                    - mMenuView.getMeasuredHeight() / 2;
            mWMMenuViewParams.x = 0;
            mWindowManagerImpl.updateViewLayout(
                    mMenuView, mWMMenuViewParams);
        } else {
            mMenuView.updatePosition(mPosition);
            mWMMenuViewParams.y = mWindowParams.y
                    + logoSize / 2
                    - mMenuView.getMeasuredHeight() / 2;
            mWMMenuViewParams.x = mScreenWidth
                    - mMenuView.getMeasuredWidth();
            mWindowManagerImpl.updateViewLayout(
                    mMenuView, mWMMenuViewParams);
        }
    }

    /**
     * A menu centred on the logo fits only if the logo's y is between menuH/2 - logo/2 and screenH
     * - menuH/2 - logo/2. With menuH 700 and logo 150, the lower limit is 275, so y 100 slides the
     * logo to 275 and returns false. moveLogo then opens the menu on the slide's last frame.
     */
    private boolean isOpenMenu() {
        int logoSize = PackageInfoUtils.dip2px(mActivity, mFloatLogo.getParams().getLogoSize());
        int y = mWindowParams.y;

        if (y < mMenuView.getMeasuredHeight() / 2 - logoSize / 2) {
            moveLogo(mWindowParams.y, mMenuView.getMeasuredHeight() / 2 - logoSize / 2, true);
            return false;
        } else if (mWindowParams.y > mScreenHeigh - mMenuView.getMeasuredHeight() / 2 - logoSize / 2) {
            moveLogo(mWindowParams.y,
                    mScreenHeigh - mMenuView.getMeasuredHeight() / 2 - logoSize / 2, true);
            return false;
        }
        return true;
    }

    /**
     * Snaps x to the left or right edge using the same half-screen split as judgeLogoPosition,
     * then restarts the cling timer.
     */
    public void suspendMoveEnd() {
        if (mScreenWidth / 2 > mWindowParams.x) {
            mWindowParams.x = 0;
        } else {
            int logoSize = PackageInfoUtils.dip2px(mActivity, mFloatLogo.getParams().getLogoSize());
            mWindowParams.x = mScreenWidth - logoSize;
        }
        mWindowManagerImpl.updateViewLayout(this, mWindowParams);
        timerAgain();
    }

    private void timerAgain() {
        if (null != handler) {
            // Removing first leaves at most one pending cling from this path.
            handler.removeCallbacks(clingBoundaryRunnable);
            if (mIsShowMenu) {
                handler.postDelayed(clingBoundaryRunnable, LONG_TIME);
            } else {
                handler.postDelayed(clingBoundaryRunnable, TIME);
            }
        }
    }

    /*
     * 执行吸边界操作
     */
    private void suspendClingBoundary() {
        // show also resets the logo to its normal state and reposts clingBoundaryRunnable after
        // TIME. The state set below then overrides that normal state with the clinging side.
        show();

        if (mFloatLogo != null) {
            // 设置logo当前状态
            if (mPosition == 1) {
                // mPosition must have been set by judgeLogoPosition beforehand.
                mFloatLogo.setState(FloatLogo.STATE_CLING_LEFT);
            } else if (mPosition == 2) {
                mFloatLogo.setState(FloatLogo.STATE_CLING_RIGHT);
            }
            // 刷新ｌｏｇｏ，设置logo样式
            mFloatLogo.refresh(mPosition);
        }

        if (mWindowManagerImpl != null) {
            mWindowManagerImpl.updateViewLayout(this, mWindowParams);
        }

        // Makes the next tap only undo the cling instead of toggling the menu.
        mIsCling = true;
    }

    public void removeRunnable() {
        handler.removeCallbacks(clingBoundaryRunnable);
    }

    /**
     * 判断是在屏幕左边还是右边
     */
    private void judgeLogoPosition() {
        // The top-left x is compared with half the screen width using integer division. For
        // example, on a 1080 px screen x 539 gives left (1) and x 540 gives right (2).
        if (mScreenWidth / 2 > mWindowParams.x) {
            // 设置在屏幕左边
            mPosition = 1;
        } else {
            // 设置在屏幕右边
            mPosition = 2;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // show posts a cling, removeRunnable cancels it, and the final line posts a fresh one once
        // the logo has been repositioned for the new size.
        show();
        removeRunnable();
        getSreenSize();
        // 横竖屏切换时,氧气不改变位置，浮标要重新定位到离原氧气最近的边
        // 获取原位置左上角坐标值
        int x = mWindowParams.x;
        int y = mWindowParams.y;
        // 修改过后y会在屏幕外可能看不到，所以重新设置坐标
        if (y > mScreenHeigh) {
            y = mScreenHeigh;
        }
        // Both orientations do the same thing: a left-side logo keeps its x, and a right-side logo
        // moves to the new width minus this view's width. Any other orientation value leaves x and
        // y unchanged.
        switch (newConfig.orientation) {
            // 横
            case Configuration.ORIENTATION_LANDSCAPE:
                // 半屏左
                if (mPosition == 1) {
                    mWindowParams.x = x;
                    mWindowParams.y = y;
                } else {
                    // 半屏右
                    mWindowParams.x = mScreenWidth - getWidth();
                    mWindowParams.y = y;
                }
                break;
            // 竖
            case Configuration.ORIENTATION_PORTRAIT:
                if (mPosition == 1) {
                    mWindowParams.x = x;
                    mWindowParams.y = y;
                } else {
                    mWindowParams.x = mScreenWidth - getWidth();
                    mWindowParams.y = y;
                }
                break;
        }
        mWindowManagerImpl.updateViewLayout(this, mWindowParams);
        handler.postDelayed(clingBoundaryRunnable, TIME);
    }

    /**
     * Shows the logo window with its red point refreshed, closes the menu window, schedules a
     * cling after TIME, starts the size watcher, and then reverses any slide that isOpenMenu made.
     */
    public void show() {
        LogHelper.e(TAG, "----------------show-----------------");
        removeRunnable();
        if (null != mMenuView) {
            mMenuView.setVisibility(View.GONE);
        }
        setVisibility(View.VISIBLE);
        if (null != mFloatLogo) {
            // 设置小红点状态
            setLogoRedPointState();

            mFloatLogo.setState(FloatLogo.STATE_NORMAL);
            mFloatLogo.show();
        }

        // 开启吸边
        handler.postDelayed(clingBoundaryRunnable, TIME);

        initWatcher();

        // 重新显示时恢复为移动位置
        if (mMoveStartY != -1 && mMoveEndY != -1) {
            // Slides from the recorded end back to the recorded start. moveLogo records this new
            // pair, so both fields are cleared afterwards to stop a second replay.
            moveLogo(mMoveEndY, mMoveStartY, false);
            mMoveStartY = -1;
            mMoveEndY = -1;
        }

    }

    private void setLogoRedPointState() {
        if (mPresenter != null && mPresenter.hasRedPoint(mFunctionInfo)) {
            mFloatLogo.setRedPointState(true);
        } else {
            mFloatLogo.setRedPointState(false);
        }
    }

    /**
     * Besides hiding the views, this cancels the cling and disposes the watcher; mIsShowing is
     * left unchanged.
     */
    public void hide() {
        LogHelper.e(TAG, "----------------hide-----------------");
        hideBar();
        removeRunnable();
        mIsShowMenu = false;
        mIsMove = false;
        setVisibility(View.GONE);
        if (mFloatLogo != null) {
            mFloatLogo.hide();
        }
        if (null != mMenuView) {
            mMenuView.setVisibility(View.GONE);
        }
        disposeWatcher();
    }

    /**
     * Reports only the flag set through setShowing or cleared by destory, not the view's
     * visibility.
     */
    public boolean isShowing() {
        return mIsShowing;
    }

    public void setShowing(boolean isShowing) {
        this.mIsShowing = isShowing;
    }

    /******************************* listeners *****************************/

    private void initWatcher() {
        // At most one watcher exists, and one is created only once getSreenSize has found the
        // content view.
        if (mWatcher == null && mActivityContentView != null) {
            mWatcher = new ViewSizeWatcher(mActivityContentView);
            mWatcher.setViewSizeChangeListener(this);
            mWatcher.start();
        }
    }

    private void disposeWatcher() {
        if (mWatcher != null) {
            mWatcher.dispose();
            mWatcher = null;
        }
    }

    @Override
    public void onViewSizeChanged(View view, int newWidth, int newHeight) {
        int[] displaySize = PackageInfoUtils.getDisplaySize(mActivity);
        int[] contentSize = PackageInfoUtils.getScreenSize(mActivity);
        if (mPreScreenWidth != newWidth
                && displaySize[0] != contentSize[0]) {
            if (newWidth < mPreScreenWidth) {
                mScreenWidth = displaySize[0];
            } else {
                mScreenWidth = contentSize[0];
            }

            // Returning here leaves mPreScreenWidth unchanged, so a later callback still compares
            // against the old width.
            if (!mIsShowing) {
                return;
            }

            // 屏幕发生变化重新设置位置为两侧
            if (mIsShowing) {
                // The menu window moves to the logo's side edge at the logo's y before
                // suspendMoveEnd snaps the logo itself.
                if (mPosition == 1) {
                    mWMMenuViewParams.y = mWindowParams.y;
                    mWMMenuViewParams.x = 0;
                } else if (mPosition == 2) {
                    mWMMenuViewParams.y = mWindowParams.y;
                    mWMMenuViewParams.x = mScreenWidth - mMenuView.getWidth();
                }
                mWindowManagerImpl.updateViewLayout(
                        mMenuView, mWMMenuViewParams);
            }
            suspendMoveEnd();
            mPreScreenWidth = newWidth;
        }
    }

    @Override
    public void onMenuItemClick(String action, MenuFunctionInfo menuInfo) {
        if (CircleMenu.CLOSE.equals(action)) {
            changeMenuState();
        } else if (mPresenter != null) {
            if (mPresenter.onClick(mActivity, mFunctionInfo, menuInfo)) {
                mMenuView.setRedPointState(menuInfo);
            }
        }
    }

    @Override
    public void onMenushow() {
        hideBar();
        removeRunnable();
        mIsShowMenu = true;
        mIsMove = false;
        setVisibility(View.GONE);
    }

    @Override
    public void onMenuHide() {
        // show brings the logo back, schedules the cling and reverses any recorded slide.
        show();

        //重新显示时恢复为移动位置
        if (mMoveStartY != -1 && mMoveEndY != -1) {
            moveLogo(mMoveEndY, mMoveStartY, false);
            mMoveStartY = -1;
            mMoveEndY = -1;
        }
    }

    /**
     * Records the slide's start and end so show can reverse it later. It then animates the logo
     * window's y from start to end, updating the window layout on every frame.
     */
    public void moveLogo(int startY, final int endY, final boolean isOpenMenu) {
        mMoveStartY = startY;
        mMoveEndY = endY;
        ValueAnimator animator = ValueAnimator.ofInt(startY, endY);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int y = (Integer) animation.getAnimatedValue();
                mWindowParams.y = y;
                mWindowManagerImpl.updateViewLayout(FloatView.this, mWindowParams);
                // The animator's final frame delivers endY, so the menu opens once the slide
                // completes; the reverse slide passes false and so does not reopen it.
                if (y == endY && isOpenMenu) {
                    changeMenuState();
                }
            }
        });
        animator.setDuration(800);
        animator.setTarget(this);
        animator.start();
    }

    /**
     * Removes all three windows, clears the flags and cancels the cling. The logo, menu and
     * function data are nulled, so methods that use them must not run after this.
     */
    public void destory() {
        // 将数据置为初始状态
        if (mWindowManagerImpl != null) {
            mWindowManagerImpl.removeView(this);
            mWindowManagerImpl.removeView(mHiddenBar);
            mWindowManagerImpl.removeView(mMenuView);
        }

        mIsMove = false;
        mIsCling = false;
        mIsShowMenu = false;
        mIsShowing = false;
        mFloatLogo = null;
        mMenuView = null;
        mFunctionInfo = null;
        removeRunnable();
    }
}
