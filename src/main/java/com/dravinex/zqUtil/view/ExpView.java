/*
 * Draws an experience ring over the image and makes it pulse when experience is added. addExp
 * takes the progress from GrowthSystem, enters STATE_ADD_EXP and starts ExpRunnable. ExpRunnable
 * posts blinkRunnable for the fade and, time ms later, calls refreshProgress to return to
 * STATE_DEFAULT and stop the blink. The runnables and onDraw share state, alpha, off and angle
 * through the view's handler and message queue.
 */
package com.dravinex.zqUtil.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;

public class ExpView extends ImageView {
	public static int STATE_DEFAULT = 0;
	public static int STATE_ADD_EXP = 1;
	
	private Paint paint = new Paint();
	private ExpRunnable expRunnable;
	
	/**
	 * radius and padding are in dp until init scales them by density; at density 2 they become 36
	 * and 12 px.
	 */
	private float radius = 18;
	private float padding = 6;
	private float angle = 90;
	private int state = 0;
	private int alpha = 0;
	private int time = 4000;
	private boolean off = true;
	private boolean isRunning = false;
	private boolean isStop = false;
	private RectF oval;
	private DisplayMetrics dm;
	private Handler handler = new Handler();
	
	/**
	 * Steps alpha by 50 every 50 ms, rising to 1000 while off is true and then falling, floored at
	 * 0. Because onDraw caps it at 255, the ring fades in, holds, then fades out.
	 */
	Runnable blinkRunnable = new Runnable() {
		public void run() {
			if (off) {
				alpha = alpha + 50;
				if (alpha >= 1000) {
					off = false;
				}
			} else {			
				alpha = alpha - 50;
			}
			alpha = alpha >= 0 ? alpha : 0;
			
			if (isStop == true) {
				handler.removeCallbacks(blinkRunnable);
			} else {
				handler.postDelayed(blinkRunnable, 50);
			}
			invalidate();
		}
	};
	
	public ExpView(Context context) {
		this(context, null);
	}
	
	public ExpView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ExpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		expRunnable = new ExpRunnable();
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		paint.setAntiAlias(true);
		paint.setTextSize(30);
		dm = App.getDM();
		padding *= dm.density;
		radius *= dm.density;
		oval = new RectF(padding, padding, padding + 2 * radius, padding + 2 * radius);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (state == STATE_ADD_EXP) {
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(2);
			// Alpha is set after setColor, because setColor also replaces it with the color's own
			// alpha.
			paint.setAlpha(alpha > 255 ? 255 : alpha);
			canvas.drawCircle(radius + padding, radius + padding, radius, paint);
			if (off == true) {
				paint.setColor(Color.YELLOW);
			} else {
				paint.setColor(Color.WHITE);
			}
			paint.setStrokeWidth(6);
			paint.setAlpha(alpha <= 255 ? alpha : 255);
			// angle is 360 times the progress fraction: 0.25 draws a 90-degree arc clockwise from
			// the top, and 360 or more draws the whole ring.
			if (angle >= 360) {
				canvas.drawArc(oval, -90, 360, false, paint);
			} else if (angle > 0) {
				canvas.drawArc(oval, -90, angle, false, paint);
			}
		}
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Uses the width for both axes; a width of 100 with padding 12 gives radius 38.
		radius = w / 2f - padding;
		oval = new RectF(padding, padding, w - padding, w - padding);
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void refreshProgress() {
		angle = 360 * GrowthSystem.getInstance().getCurExpProgress();
		state = STATE_DEFAULT;
		invalidate();
	}
	
	public void addExp() {
		angle = 360 * GrowthSystem.getInstance().getCurExpProgress();
		state = STATE_ADD_EXP;
		expRunnable.start();
		invalidate();
	}
	class ExpRunnable implements Runnable {

		@Override
		public void run() {
			if (isRunning) {
				refreshProgress();
			}
			stop();
		}
		
		public void start() {
			isRunning = true;
			isStop = false;
			handler.postDelayed(blinkRunnable, 0);
			postDelayed(this, time);
		}
		
		public void stop() {
			isRunning = false;
			isStop = true;
			off = true;
			removeCallbacks(this);
		}
	}
}
