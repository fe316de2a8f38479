/*
 * Schedules a runnable for the next animation frame: with View.postOnAnimation on API 16 and
 * newer, and with a fixed delay on older systems.
 */
package com.dravinex.zqUtil.view.pulltorefresh.internal;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

/**
 * 在下一帧执行Runnable，API 16以下用约16毫秒的延时代替
 */
public class ViewCompat {

	/**
	 * Integer division gives 16 ms.
	 */
	private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

	@SuppressLint("NewApi")
	public static void postOnAnimation(View view, Runnable runnable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.postOnAnimation(runnable);
		} else {
			view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
		}
	}
}
