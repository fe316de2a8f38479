/*
 * Routes touches between two child layouts given through setTouchLayout. While intercept is on, a
 * down event picks an owner, trying animationLayout first and then activitiesLayout. touchState
 * keeps that choice for the rest of the gesture. Later events go straight to the owner and are
 * reported as handled.
 */
package com.dravinex.zqUtil.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dravinex.zqWeatherEn.R;

public class MainParentLayout extends RelativeLayout {

	private RelativeLayout activitiesLayout;
	private FrameLayout animationLayout;

	private boolean intercept = true;
	/**
	 * 0 means no owner, 1 animationLayout, 2 activitiesLayout; the value is reset only on each
	 * down.
	 */
	private int touchState = 0;

	public MainParentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MainParentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainParentLayout(Context context) {
		super(context);
	}

	public final void setTouchLayout(RelativeLayout activitiesLayout,
			FrameLayout animationLayout) {
		this.activitiesLayout = activitiesLayout;
		this.animationLayout = animationLayout;
	}

	public final void setTouchIntercept(boolean intercepted) {
		intercept = intercepted;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (intercept) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchState = 0;

				// Only downs above the bottom main_forecast_h pixels are offered to
				// animationLayout. This compares the Y within this view with its height.
				if (event.getY() < getHeight()
						- getResources().getDimensionPixelSize(
								R.dimen.main_forecast_h)) {
					if (animationLayout != null
							&& animationLayout
									.dispatchTouchEvent(event)) {
						touchState = 1;
					}
				}

				// Also reached when animationLayout declined the down or the down landed in the
				// bottom band.
				if (touchState == 0 && activitiesLayout != null
						&& activitiesLayout.dispatchTouchEvent(event)) {
					touchState = 2;
				}
			} else if (touchState == 1) {
				animationLayout.dispatchTouchEvent(event);
			} else if (touchState == 2) {
				activitiesLayout.dispatchTouchEvent(event);
			}
			if (touchState != 0) {
				return true; 
			}
		}
		// Runs when intercept is off or neither child took the down, so the usual RelativeLayout
		// dispatch handles the event.
		return super.dispatchTouchEvent(event);
	}
}
