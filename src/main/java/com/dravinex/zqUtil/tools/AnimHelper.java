/*
 * Gives every AnimationListener callback an empty body, so a listener can be an anonymous subclass
 * that overrides only the callbacks it needs.
 */
package com.dravinex.zqUtil.tools;

import android.view.animation.Animation;

/**
 * AnimationListener的空实现，只重写需要的回调
 */
public class AnimHelper implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
