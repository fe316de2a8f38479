/*
 * Replaces android.widget.Toast with one shared toast whose view is a styled TextView, so each
 * message reuses the same Toast instance. makeText creates the toast once and afterwards only
 * replaces its view. cancelCurrentToast cancels the toast and clears the cache so the next call
 * builds a fresh one.
 */
package com.dravinex.zqWeatherEn.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.R;

public class Toast {

	public static final int LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT;
	public static final int LENGTH_LONG = android.widget.Toast.LENGTH_LONG;
	/**
	 * Duration and position are fixed when this toast is created; later makeText calls keep them
	 * until cancelCurrentToast resets the field.
	 */
	private static android.widget.Toast currentToast;

	public static android.widget.Toast makeText(Context context, CharSequence text, int duration) {
		if (currentToast == null) {
			currentToast = make(context, duration);
		}
		// Concatenating with "" turns a null text into the string "null" instead of failing.
		currentToast.setView(makeLayout(context, text + ""));
		return currentToast;
	}

	public static android.widget.Toast makeText(Context context, int resId, int duration) {
		if (currentToast == null) {
			currentToast = make(context, duration);
		}
		currentToast.setView(makeLayout(context, context.getResources().getString(resId)));
		return currentToast;
	}

	private static android.widget.Toast make(Context context, int duration) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		android.widget.Toast current = new android.widget.Toast(context);
		current.setDuration(duration);
		// The offset is one fifth of the display height, e.g. 384 px on a 1920 px screen.
		current.setGravity(Gravity.CENTER_HORIZONTAL, 0, wm.getDefaultDisplay().getHeight() / 5);
		return current;
	}

	private static TextView makeLayout(Context context, String text) {
		TextView textView = new TextView(context);
		textView.setBackgroundResource(R.drawable.toast_bg);
		textView.setText(text);
		textView.setTextColor(0xFFFFFFF0);
		textView.setGravity(Gravity.CENTER);
		// The padding values are in pixels, not density-independent units.
		textView.setPadding(16, 8, 16, 8);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		return textView;
	}

	public static void cancelCurrentToast() {
		if (currentToast != null) {
			currentToast.cancel();
			currentToast = null;
		}
	}
}
