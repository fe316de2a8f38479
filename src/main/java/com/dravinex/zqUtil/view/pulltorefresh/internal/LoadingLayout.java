/*
 * Base for the pull-to-refresh header: a FrameLayout with 12dp vertical padding around one centred
 * image. Its public final methods only forward to the matching abstract Impl hook. reset also
 * restores the default image afterwards. Subclasses supply that image and react to it through
 * onLoadingDrawableSet.
 */
package com.dravinex.zqUtil.view.pulltorefresh.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravinex.zqUtil.view.pulltorefresh.PullToRefreshBase;

/**
 * 下拉刷新的头部：居中的一张图片。PullToRefreshBase按下拉状态调用onPull、pullToRefresh、
 * releaseToRefresh、refreshing、reset，子类在对应的*Impl中改变图片或动画。
 */
public abstract class LoadingLayout extends FrameLayout {

	protected static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	protected final ImageView mHeaderImage;

	/**
	 * @param attrs 可以为null
	 */
	public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context);
		// The padding counts toward the header height, which PullToRefreshBase uses as the pull
		// distance that triggers a refresh.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(0, padding, 0, padding);
		mHeaderImage = new ImageView(context);
		addView(mHeaderImage, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Both calls run subclass code from this constructor, before the subclass's own fields are
		// initialised, so those overrides must not depend on them.
		mHeaderImage.setImageResource(getDefaultDrawableResId());
		onLoadingDrawableSet(mHeaderImage.getDrawable());
	}

	/**
	 * @param scaleOfLayout 下拉距离与头部高度之比
	 */
	public final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	public final void pullToRefresh() {
		pullToRefreshImpl();
	}

	public final void releaseToRefresh() {
		releaseToRefreshImpl();
	}

	public final void refreshing() {
		refreshingImpl();
	}

	public final void reset() {
		resetImpl();
		// Runs after resetImpl, so any image a subclass set while pulling or refreshing is
		// replaced by the default.
		mHeaderImage.setImageResource(getDefaultDrawableResId());
	}

	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();
}
