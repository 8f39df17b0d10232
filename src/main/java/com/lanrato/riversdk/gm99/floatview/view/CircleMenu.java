/*
 * Shows a circular float menu: a close button and its background sit at a center point near the
 * left or right edge, with equal angular sectors (menu items plus blank filler slots) fanned
 * around them as MenuItemView children of an inner container. addMenuItem builds the sectors,
 * updatePosition moves the center and re-angles the sectors for the chosen side, and show/hide
 * fade the sectors in or out one after another. A touch release is turned into an angle around the
 * center and matched against each sector's start and sweep, and the matching item is reported to
 * the click listener. mRadius and OFFSET are static, so every instance shares them.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PackageInfoUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.floatview.listener.OnMenuItemClickListener;
import com.lanrato.riversdk.core.floatview.listener.MenuStateChangeListener;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

import java.util.List;

 public class CircleMenu extends FrameLayout implements View.OnClickListener{
	 
	public static final String TAG = "CircleMenu";
	 
	private OnMenuItemClickListener mListener;
	private MenuStateChangeListener mMenuStateChangeListener;
	private List<MenuFunctionInfo> mMenuInfoArrayList;
	
	/**
	 * Static and overwritten by each constructor, so the radius of the most recently built menu
	 * applies to all instances.
	 */
	public static float mRadius = -1;
	private ImageView mCloseView;
	private CloseViewBG mCloseViewBG;
	public final static String MENU_CONTAINER="MENU_CONTAINER";
	public final static String CLOSE="CLOSE";
	public final static String RED_POINT="RED_POINT";
	public final static String CLOSE_BG="CLOSE_BG";
	private FrameLayout mMenuItemContainer;
	
	private int MENU_ITEM_MAX_SIZE = 8;
	/**
	 * Integer division gives 45 degrees for the initial eight slots; getSweepAngle later replaces
	 * this with 45 or 60.
	 */
	private float SWEEP_ANGLE = 360 / MENU_ITEM_MAX_SIZE; // 角度标准夹角
	/**
	 * Angle in degrees where the sector layout starts: 270 for the left side and the current sweep
	 * for the right (see updateOffetAngle).
	 */
	private static float OFFSET = 270;
	private float mCenterX = 0;
	private float mCenterY = 0;
	/**
	 * 1 means the left edge; any other value is handled as the right edge.
	 */
	private int mPosition = 1;
	public CircleMenu(Context context, float radius) {
		super(context);
		this.setPadding(0, 0, 0, 0);
		this.setWillNotDraw(false);
		mRadius = radius;
		// Nothing has been measured yet, so both halves are 0 and the center starts at (0,0);
		// updatePosition sets the real center after measuring.
		initCenterPosition(1);
		init();
	}

	private void init() {
		mMenuItemContainer = new FrameLayout(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mMenuItemContainer.setLayoutParams(lp);
		mMenuItemContainer.setTag(MENU_CONTAINER);
		mMenuItemContainer.setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
		addView(mMenuItemContainer);
		
		// Children are added as container, background, then close button, so the button is drawn
		// on top of the sectors.
		addCloseBG(getContext()); // add closeBG background;
		
		//Close btn
		addClose(getContext());
	}
	private void addClose(Context context) {
		mCloseView = new ImageView(context);
		int close_drawable_id = ResourceUtils.getDrawableId(context, "a1_sdk_floatview_close");
		mCloseView.setImageResource(close_drawable_id);
		mCloseView.setTag(CLOSE);
		ViewGroup.LayoutParams closeLP = 
				new ViewGroup.LayoutParams(PackageInfoUtils.dip2px(context,50),PackageInfoUtils.dip2px(context,50));
		mCloseView.setLayoutParams(closeLP);
		mCloseView.setOnClickListener(this);
		addView(mCloseView);
		
		// The whole menu stays hidden until show() is called.
		setVisibility(View.GONE);
		invalidate();
	}

	private void addCloseBG(Context context) {
		// closeViewBG
		mCloseViewBG = new CloseViewBG(context,mRadius /3 , mCenterX,mCenterY);
		mCloseViewBG.setTag(CLOSE_BG);
		ViewGroup.LayoutParams closeViewBG_Params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mCloseViewBG.setLayoutParams(closeViewBG_Params);
		mCloseViewBG.invalidate();
		addView(mCloseViewBG);
		setVisibility(View.GONE);
		invalidate();
	}
	
	private void initCenterPosition(int position) {
		// Example: measured 300x200 gives halves 150 and 100, so the left center is (50,100) and
		// the right center is (300-50,100) = (250,100).
		int width = getMeasuredWidth() / 2;
		int height = getMeasuredHeight() / 2;

		if(position == 1){
			mCenterX = width / 3;
		}else{//RIGHT
			mCenterX = (width*2) - width / 3;
		}
		mCenterY = height;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
	    int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
	    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
	    int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
	    
	    // Example: radius 90 gives a default width of 120 and a default height of 90*2+10 = 190.
	    // If neither dimension is WRAP_CONTENT, the size from super.onMeasure is kept.
	    int defaultWidth = Math.round(mRadius + (mRadius/3f));
		int defaultHeight = getDefaultHeight();
	    if(getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT &&
	    		getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT){
	    	setMeasuredDimension(defaultWidth,defaultHeight);
	    }else if(getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT){
	    	setMeasuredDimension(defaultWidth,heightSpecSize);
	    }else if(getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT){
	    	setMeasuredDimension(widthSpecSize,defaultHeight);
	    }
	}
	
	
	private int getDefaultWidth() {
		int defaultWidth = 0;
		if(mMenuInfoArrayList != null && mMenuInfoArrayList.size() <=3){
			defaultWidth = Math.round(mRadius);
		}else{
			defaultWidth = Math.round(mRadius + (mRadius/3f));
		}
		return defaultWidth;
	}
	
	private int getDefaultHeight() {
		int defaultHeight =  Math.round(mRadius) * 2 + 10;
		return defaultHeight;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// FrameLayout first places every child; only the close button is then moved so that it is
		// centered on the menu center.
		super.onLayout(changed, left, top, right, bottom);
		if(getChildCount()<1){
			return;
		}
		View closeV = findViewWithTag(CLOSE);
		if(closeV == null || closeV.getVisibility() == View.GONE){
			return;
		}
		int width = closeV.getMeasuredWidth();
		int hegith = closeV.getMeasuredHeight();

		// Example: a 50px button at center (50,100) gets bounds (25,75)-(75,125).
		int l = (int) (mCenterX) - width / 2;
		int t =  (int)(mCenterY) - hegith / 2;
		int r = (int) (mCenterX) + width / 2;
		int b =  (int)(mCenterY) + hegith / 2;
		closeV.layout(l, t, r, b);
	}
	
	public void addMenuItem(List<MenuFunctionInfo> recordMenuItemList) {
		// A null or empty list is ignored and leaves any existing sectors as they are.
		if (recordMenuItemList != null && recordMenuItemList.size() > 0) {
			mMenuInfoArrayList = recordMenuItemList;
			int size = mMenuInfoArrayList.size();
			SWEEP_ANGLE = getSweepAngle(size);
			// With four or more items every sector is pulled back by half a sweep; with fewer they
			// start on the sweep grid.
			if (size >= 4) {
				buildMenu(recordMenuItemList, SWEEP_ANGLE / 2);
			} else {
				buildMenu(recordMenuItemList, 0);
			}
		}
	}
	
	private int getSweepAngle(int totalSize){
		// Five or more items use 8 slots of 45 degrees; fewer use 6 slots of 60 degrees.
		MENU_ITEM_MAX_SIZE = totalSize >= 5?8:6;
		return 360 / MENU_ITEM_MAX_SIZE;
	}

	private void buildMenu(List<MenuFunctionInfo> recordMenuItemList,float offset) {
		// One blank slot comes first, then one slot per item, then blanks until MENU_ITEM_MAX_SIZE
		// children exist. Example with 3 items on the left: the sweep is 60 and the offset 0, so
		// the blank starts at 210, the items at 270, 330 and 390, and two blanks at 450 and 510.
		// Angles can exceed 360; whichSector shifts touch angles to match.
		float startAngle =  OFFSET - SWEEP_ANGLE;
		View menuItem = buildMenuItemView(startAngle - offset, SWEEP_ANGLE, null);
		mMenuItemContainer.addView(menuItem);
		startAngle += SWEEP_ANGLE;
		
		MenuFunctionInfo menuItemInfo = null;
		for (int i = 0; i < recordMenuItemList.size(); i++) {
			menuItemInfo = recordMenuItemList.get(i);
			menuItem = buildMenuItemView(startAngle - offset, SWEEP_ANGLE,
					menuItemInfo);
			mMenuItemContainer.addView(menuItem);
			startAngle += SWEEP_ANGLE;
		}

		// Goes negative when the items plus the leading blank already exceed the slot count, in
		// which case no filler is added.
		int emptySize = MENU_ITEM_MAX_SIZE - mMenuItemContainer.getChildCount();
		for (int i = 0; i < emptySize; i++) {
			menuItem = buildMenuItemView(startAngle - offset, SWEEP_ANGLE, null);
			mMenuItemContainer.addView(menuItem);
			startAngle += SWEEP_ANGLE;
		}
		
		requestLayout();
	}
 
	private View buildMenuItemView(float startAngle, float sweepAngle,
			MenuFunctionInfo menuItemInfo) {
		// Each sector captures the center and radius at creation; updatePosition later pushes new
		// values into it.
		LogHelper.i(TAG,"buildMenuItem name="+(menuItemInfo==null?"null":menuItemInfo.getFUNCTION_NAME())+" startAngle="+startAngle+" sweepAngle="+sweepAngle);
		MenuItemView menuItem = new MenuItemView(getContext(), mRadius,
				mCenterX, mCenterY, startAngle, sweepAngle, menuItemInfo);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		menuItem.setLayoutParams(lp);
		return menuItem;
	}

	public int getMenuItemCount() {
		if(mMenuInfoArrayList != null && mMenuInfoArrayList.size()>0){
			return mMenuInfoArrayList.size();
		}
		return 0;
	}

	public void show() {
		showMenu();
	}

	public void hide() {
		hideMenu();
	}

	public void setRedPointState(MenuFunctionInfo functionInfo) {
		if(null == functionInfo){
			return;
		}
		String tag = functionInfo.getFUNCTION_NAME();
		View view = mMenuItemContainer.findViewWithTag(tag);
		if(view != null && view instanceof ViewGroup){
			View redPoint = ((ViewGroup)view).findViewWithTag(RED_POINT);

			String state = functionInfo.getHAS_RED_POINT();
			// Only the string "1" shows the dot; any other value, including null, hides it but
			// keeps its space (INVISIBLE).
			redPoint.setVisibility("1".equals(state)?View.VISIBLE:View.INVISIBLE);
		}
	}

	public void updatePosition(int position) {
		// Order matters: the center must be set before the sectors and background use it, and
		// OFFSET must be set before updateMenuItemView reads it.
		initCenterPosition(position);
		updateOffetAngle(position);
		updateMenuItemView(position);
		if(mCloseViewBG != null){
			mCloseViewBG.updatePisition(mCenterX,mCenterY);
		}
		// Stored for whichSector, which maps touch angles differently per side.
		mPosition = position;
		requestLayout();
	}

	private void updateOffetAngle(int position){
		if(position == 1){
			OFFSET = 270;
		}else{//RIGHT
			// Uses the sweep left by the last addMenuItem or updateMenuItemView call.
			OFFSET =  SWEEP_ANGLE;
		}
	}

	private void updateMenuItemView(int position){
		int count = mMenuItemContainer.getChildCount();
		LogHelper.i(TAG,"updateMenuItemView count="+count);
		SWEEP_ANGLE = getSweepAngle(mMenuInfoArrayList==null?0:mMenuInfoArrayList.size());

		LogHelper.i(TAG,"updateMenuItemView SWEEP_ANGLE="+SWEEP_ANGLE);
		float startAngle = OFFSET - SWEEP_ANGLE;
		LogHelper.i(TAG,"updateMenuItemView startAngle="+startAngle);
		// items are shifted by half a sector unless this flag is set
		boolean isMinCount = false;
		if(position == 1){
			// On the left, sectors stay on the grid only with fewer than 4 items; on the right
			// only with exactly 4. Every other count is shifted back half a sweep. Example for 5
			// items on the left: start 270-45 = 225, shifted to 202.5, then 247.5, and so on.
			isMinCount = getMenuItemCount() < 4 ?  true : false;
		}else {
			isMinCount = getMenuItemCount() == 4? true : false;
		}
		for(int i=0;i<count;i++){
			MenuItemView childView = null;
			if(position == 1) {
				childView = (MenuItemView) mMenuItemContainer.getChildAt(i);
			}else {
				// On the right the children are walked from last to first, so the item order
				// around the circle runs the other way.
				childView = (MenuItemView) mMenuItemContainer.getChildAt(count-1-i);
			}
			if(isMinCount){
				childView.updatePosition(mCenterX,mCenterY,startAngle,SWEEP_ANGLE);
			}else {
				childView.updatePosition(mCenterX,mCenterY,startAngle - SWEEP_ANGLE/2,SWEEP_ANGLE);
			}
			startAngle += SWEEP_ANGLE;
		}
	}

	public void onClick(View v) {
		if (mListener != null) {
			// Only the close button is handled here and is reported with its tag and no function
			// info; sector taps come through onTouchEvent.
			if (v.equals(mCloseView)) {
				mListener.onMenuItemClick(mCloseView.getTag().toString(), null);
			}
		}
	}

	private void showMenu() {
		if(mMenuStateChangeListener != null){
			mMenuStateChangeListener.onMenushow();
		}
		
		// Each sector starts 50ms after the previous one and fades in over 150ms; fillAfter keeps
		// it opaque.
		int MENU_OFFSET_TIME = 0;
		setVisibility(View.VISIBLE);
		mCloseView.setVisibility(View.VISIBLE);
		mCloseViewBG.setVisibility(View.VISIBLE);
		mMenuItemContainer.setVisibility(View.VISIBLE);
		int count = mMenuItemContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			View childView = mMenuItemContainer.getChildAt(i);
			AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
			alphaAnim.setFillAfter(true);
			alphaAnim.setDuration(150);
			alphaAnim.setStartOffset(MENU_OFFSET_TIME);
			childView.startAnimation(alphaAnim);
			MENU_OFFSET_TIME += 50;
		}
	}

	private void hideMenu() {
		 
		int count = mMenuItemContainer.getChildCount();
		int MENU_OFFSET_TIME = 0;
		// Fades out from the last child to the first, so the first child starts last and finishes
		// last; its listener hides everything and notifies the state listener. With no children no
		// animation runs, so the menu stays visible and onMenuHide is not called.
		for (int i = count; i > 0; i--) {
			View childView = mMenuItemContainer.getChildAt(i - 1);
			AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
			alphaAnim.setFillAfter(true);
			alphaAnim.setDuration(150);
			alphaAnim.setStartOffset(MENU_OFFSET_TIME);
			if(i == 1){
				alphaAnim.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					@Override
					public void onAnimationEnd(Animation arg0) {
						setVisibility(View.GONE);
						mMenuItemContainer.setVisibility(View.GONE);
						mCloseView.setVisibility(View.GONE);
						mCloseViewBG.setVisibility(View.GONE);
						if(mMenuStateChangeListener != null){
							mMenuStateChangeListener.onMenuHide();
						}
					}
					
				});
			}
			childView.startAnimation(alphaAnim);
			MENU_OFFSET_TIME += 50;
		}
	}

	
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			MenuFunctionInfo functionInfo = whichSector(event.getX() - mCenterX,event.getY() - mCenterY);
			if(functionInfo != null){
				if(mListener != null){
					mListener.onMenuItemClick(functionInfo.getFUNCTION_NAME(),functionInfo);
				}
			}
			break;
		default:
			break;
		}
		// Returns true for every event so the release is still delivered; only ACTION_UP selects a
		// sector.
		return true;
	}

	/*
	 * @param x 相对圆心的x坐标
	 * @param y 相对圆心的y坐标
	 */
	private MenuFunctionInfo whichSector(double x, double y) {
		// Screen y grows downward, so a point directly above the center gives atan2 = -90 degrees.
		float arg = Math.round((Math.atan2(y, x) / Math.PI * 180));//角度范围-180~180
		if(mPosition == 1){
			// On the left, 360 is always added (range 180 to 540) to match sector angles starting
			// near 270; above the center gives 270. On the right, only negative angles are shifted
			// (range 0 to 360); directly left of the center gives 180.
			arg += 360;
		}else if(arg < 0){//RIGHT
			arg += 360;
		}
		LogHelper.i(TAG,"whichSector arg="+arg);
		return selectArea(arg);
	}

	private MenuFunctionInfo selectArea(float arg) {
		MenuItemView menuItem = null;
		int count = mMenuItemContainer.getChildCount();
		// The first sector whose half-open range [start, start+sweep) holds the angle wins; blank
		// slots were built with null info, so no listener call follows.
		for (int i = 0; i < count; i++) {
			menuItem = (MenuItemView) mMenuItemContainer.getChildAt(i);
			float startAngle = menuItem.getStartAngle();
			float endAngle = startAngle + menuItem.getSweepAngle();
			if (arg >= startAngle && arg < endAngle) {
				return menuItem.getMenuFunctionInfo();
			}
		}
		return null;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		// A null listener is ignored, so an existing click listener cannot be cleared this way,
		// unlike the state listener below.
		if (listener != null) {
			mListener = listener;
		}
	}
	
	public void setMenuStateChangeListener(MenuStateChangeListener listener) {
		mMenuStateChangeListener = listener;
	}
 
}
