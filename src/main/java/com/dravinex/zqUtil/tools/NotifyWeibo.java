/*
 * Shows a short toast pinned to the top of the screen across its full width. The toast is a
 * translucent dark bar, built in code, holding an icon and white text.
 */
package com.dravinex.zqUtil.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 微博分享结果的提示条：图标加文字的短时Toast，须在主线程调用
 */
public class NotifyWeibo {

	public static void push(Context context, String text, int iconResId) {
		float density = context.getResources().getDisplayMetrics().density;
		// 12dp in pixels. At density 2 this gives 24px of bar padding and 12px between the icon
		// and the text.
		int padding = (int) (12 * density);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		tv.setCompoundDrawablePadding(padding / 2);
		LinearLayout bar = new LinearLayout(context);
		bar.setBackgroundColor(0xcc000000);
		bar.setPadding(padding, padding, padding, padding);
		bar.addView(tv);

		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(bar);
		toast.setDuration(Toast.LENGTH_SHORT);
		// FILL_HORIZONTAL stretches the bar across the screen width.
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.show();
	}
}
