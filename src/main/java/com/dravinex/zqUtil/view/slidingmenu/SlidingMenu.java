/*
 * A FrameLayout with the menu as the bottom child and the content on top. Showing the menu
 * animates the content's translationX to four fifths of the width, uncovering the menu. slideTo is
 * where the open state changes and the close listener runs. Touches are taken for a horizontal
 * drag toward the other state, or for any touch on the visible content while open. onTouchEvent
 * then drags the content and settles it on release.
 */
package com.dravinex.zqUtil.view.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左侧菜单：菜单（behind）在内容下面，占宽度的4/5；显示菜单时内容向右滑开。
 * 可用手指左右拖动内容，菜单打开时点内容部分回到内容。
 */
public class SlidingMenu extends FrameLayout {

	private static final int ANIMATION_DURATION = 250;

	private View mMenu;
	private View mContent;
	/**
	 * The target state; it changes when a slide starts, not when it ends.
	 */
	private boolean mMenuShowing;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private float mDownTranslation;
	private boolean mDragging;
	private Runnable mOnClosed;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置左侧菜单视图
	 */
	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		// Index 0 keeps the menu under the content, since FrameLayout draws its children in order.
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置中间的内容视图
	 */
	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Before the first layout the width is 0, so an open menu gets its offset again in
		// onSizeChanged.
		content.setTranslationX(mMenuShowing ? getMenuWidth() : 0);
	}

	/**
	 * 菜单关上时（点内容、拖动或showContent）调用
	 */
	public void setOnClosedListener(Runnable onClosed) {
		mOnClosed = onClosed;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		slideTo(true);
	}

	public void showContent() {
		slideTo(false);
	}

	public void toggle() {
		slideTo(!mMenuShowing);
	}

	private int getMenuWidth() {
		// Example: 1080px wide gives an 864px menu and content offset.
		return getWidth() * 4 / 5;
	}

	private void slideTo(boolean menuShowing) {
		// The close listener runs only on an open-to-closed change, and at once, before the slide
		// finishes.
		boolean closed = mMenuShowing && !menuShowing;
		mMenuShowing = menuShowing;
		// 还没有宽度时由onSizeChanged放好内容
		if (mContent != null && getWidth() > 0) {
			mContent.animate().translationX(menuShowing ? getMenuWidth() : 0).setDuration(ANIMATION_DURATION);
		}
		if (closed && mOnClosed != null) {
			mOnClosed.run();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mMenu != null) {
			// Forces the menu to exactly the width that is uncovered, instead of the full width
			// its MATCH_PARENT params ask for.
			mMenu.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() * 4 / 5, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mContent != null && mMenuShowing) {
			mContent.setTranslationX(getMenuWidth());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mContent == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownTranslation = mContent.getTranslationX();
			mDragging = false;
			// 菜单打开时，内容部分的触摸都由菜单处理
			return mMenuShowing && mDownX >= mDownTranslation;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
					&& (mMenuShowing ? dx < 0 : dx > 0)) {
				mDragging = true;
			}
			return mDragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mContent == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// Touches that reach here without interception, such as ones no child took, can start
			// a drag in either direction.
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				mContent.setTranslationX(Math.max(0, Math.min(mDownTranslation + dx, getMenuWidth())));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// Settles on the nearer side: with an 800px menu, letting go at 450px opens it and
				// letting go at 350px closes it.
				slideTo(mContent.getTranslationX() > getMenuWidth() / 2);
			} else if (mMenuShowing) {
				// 点击内容部分
				showContent();
			}
			mDragging = false;
			return true;
		}
		return false;
	}
}
