/*
 * A vertical LinearLayout whose child 0 is a header hidden above view by negative top padding. The
 * refreshable view sits after it. Touches are taken once that view is at its top and a downward
 * drag passes the slop. Each move then scrolls the layout down by half the finger distance and
 * reports the pull ratio to the header. Releasing beyond the header height keeps the header shown
 * and calls the listener, until onRefreshComplete scrolls back.
 */
package com.dravinex.zqUtil.view.pulltorefresh;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.dravinex.zqUtil.view.MainLoadingLayout;
import com.dravinex.zqUtil.view.pulltorefresh.internal.LoadingLayout;
import com.dravinex.zqUtil.view.pulltorefresh.internal.ViewCompat;

/**
 * 下拉刷新容器：第一个子View（XML中写在它里面，或用addView加入）为可刷新的View，
 * 其上方隐藏着MainLoadingLayout头部。可刷新的View已在顶部时向下拉，拉过头部高度后松开即开始刷新，
 * 调用OnRefreshListener；刷新完成后调用onRefreshComplete收起头部。
 */
public class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		PULL_FROM_START
	}

	public static enum Orientation {
		VERTICAL
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;
	private static final int SMOOTH_SCROLL_DURATION_MS = 200;

	private final LoadingLayout mHeaderLayout;
	private final int mTouchSlop;
	private OnRefreshListener<T> mOnRefreshListener;
	private float mInitialX, mInitialY;
	private boolean mIsBeingDragged;
	/**
	 * Set while the pull reaches the header height; decides on release between refreshing and
	 * springing back.
	 */
	private boolean mReleaseToRefresh;
	/**
	 * True from a refreshing release until onRefreshComplete; while set, no new pull can start.
	 */
	private boolean mRefreshing;
	private SmoothScrollRunnable mSmoothScrollRunnable;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new MainLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, null);
		// Index 0 keeps the header first; children from XML are added after the constructor, so
		// the refreshable view is child 1.
		addView(mHeaderLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@SuppressWarnings("unchecked")
	public T getRefreshableView() {
		return (T) getChildAt(1);
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		// Guarded so that calls made while not refreshing leave the header and the scroll alone.
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderLayout.reset();
			smoothScrollTo(0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 头部放在可见区域上方：上边距为负的头部高度，可刷新的View正好占满容器
		measureChild(mHeaderLayout, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int headerHeight = mHeaderLayout.getMeasuredHeight();
		// Padding is set only when the header height changed, since setPadding requests another
		// layout.
		if (getPaddingTop() != -headerHeight) {
			setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing && !mIsBeingDragged && isReadyForPull()) {
				float dy = ev.getY() - mInitialY;
				// The drag must be downward, past the touch slop, and more vertical than
				// horizontal; other moves are left to the children.
				if (dy > mTouchSlop && dy > Math.abs(ev.getX() - mInitialX)) {
					// Resetting the start point makes the pull begin at 0 instead of jumping by
					// the slop distance.
					mInitialY = ev.getY();
					mIsBeingDragged = true;
					mReleaseToRefresh = false;
					mHeaderLayout.pullToRefresh();
				}
			}
			break;
		}
		// Returning true takes the rest of the gesture from the child, so later events arrive in
		// onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsBeingDragged) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			pullEvent(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			if (mReleaseToRefresh) {
				mRefreshing = true;
				mHeaderLayout.refreshing();
				// Scrolling to minus the header height keeps the whole header visible during the
				// refresh.
				smoothScrollTo(-mHeaderLayout.getHeight());
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
			} else {
				mHeaderLayout.reset();
				smoothScrollTo(0);
			}
			break;
		}
		return true;
	}

	private boolean isReadyForPull() {
		View view = getRefreshableView();
		return view != null && !view.canScrollVertically(-1);
	}

	private void pullEvent(float y) {
		int headerHeight = mHeaderLayout.getHeight();
		// FRICTION halves the finger distance: 150px downward scrolls 75px. Moving above the start
		// point is clamped to 0.
		int pull = Math.round(Math.max(y - mInitialY, 0) / FRICTION);
		// A negative scroll moves the content down, uncovering the header above the visible area.
		scrollTo(0, -pull);
		if (headerHeight > 0) {
			// Skipped while the header has no height, which would divide by zero.
			mHeaderLayout.onPull(pull / (float) headerHeight);
		}
		boolean release = pull >= headerHeight;
		// Header state calls fire only when crossing the threshold, not on every move.
		if (release != mReleaseToRefresh) {
			mReleaseToRefresh = release;
			if (release) {
				mHeaderLayout.releaseToRefresh();
			} else {
				mHeaderLayout.pullToRefresh();
			}
		}
	}

	private void smoothScrollTo(int y) {
		// A running animation is stopped first, so that two runnables never scroll at once.
		if (mSmoothScrollRunnable != null) {
			mSmoothScrollRunnable.stop();
		}
		if (getScrollY() != y) {
			mSmoothScrollRunnable = new SmoothScrollRunnable(getScrollY(), y);
			ViewCompat.postOnAnimation(this, mSmoothScrollRunnable);
		}
	}

	final class SmoothScrollRunnable implements Runnable {
		private final Interpolator mInterpolator = new DecelerateInterpolator();
		private final int mScrollFromY;
		private final int mScrollToY;
		private boolean mContinueRunning = true;
		private long mStartTime = -1;

		SmoothScrollRunnable(int fromY, int toY) {
			mScrollFromY = fromY;
			mScrollToY = toY;
		}

		@Override
		public void run() {
			if (!mContinueRunning) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			if (mStartTime == -1) {
				// The clock starts on the first frame, not at construction, so the first frame
				// draws at progress 0.
				mStartTime = now;
			}
			float progress = Math.min((now - mStartTime) / (float) SMOOTH_SCROLL_DURATION_MS, 1f);
			// DecelerateInterpolator maps t to 1 - (1 - t)². Scrolling from -120 to 0, at 100ms
			// progress 0.5 becomes 0.75, so the scroll is -120 + 90 = -30.
			scrollTo(0, mScrollFromY + Math.round((mScrollToY - mScrollFromY) * mInterpolator.getInterpolation(progress)));
			// Reposts itself each frame until 200ms have passed; the last frame lands exactly on
			// the target.
			if (progress < 1f) {
				ViewCompat.postOnAnimation(PullToRefreshBase.this, this);
			}
		}

		void stop() {
			// The flag makes a run that is already queued return at once.
			mContinueRunning = false;
			removeCallbacks(this);
		}
	}
}
