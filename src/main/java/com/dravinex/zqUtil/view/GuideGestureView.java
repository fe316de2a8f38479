/*
 * Animates a gesture hint in which a circle slides along a bitmap that is revealed behind it as a
 * trail. isUp, from the styled attribute or the constructor, picks the direction: 0 up, 1 down, 2
 * left. onDraw starts the clock on its first frame and draws nothing until offsetTime has passed.
 * It then eases pointY or pointX over TIME2 with a decelerating curve while it keeps invalidating.
 * The view measures to the bitmap, which it recycles on detach.
 */
package com.dravinex.zqUtil.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.dravinex.zqWeatherEn.R;

public class GuideGestureView extends ImageView {

	int isUp = 0;
	Bitmap img_bg;
	Paint mPaint;
	Path path;
	RectF rectArc;
	int pointX;
	int pointY;
	int unitY;
	int alpha = 255;
	final long TIME1 = 500;
	final long TIME2 = 500;
	long startTime;	
	long offsetTime = TIME1 + TIME2;
	AnimationEndListener listener;
	Interpolator interpolator; 
	boolean isRunning = true;
	
	@SuppressLint("NewApi")
	public GuideGestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public GuideGestureView(Context context, int isUp) {
		super(context);
		this.isUp = isUp;
		init(null);
	}

	@SuppressLint("NewApi")
	public GuideGestureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	@SuppressLint("NewApi")
	private void init(AttributeSet attrs) {
		// The int constructor passes null attrs, so no value is found and the isUp it was given is
		// kept.
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.gesture);
		if (a != null) {
			if (a.hasValue(R.styleable.gesture_guide_direction)) {
				isUp = a.getInteger(R.styleable.gesture_guide_direction, 0);
			}
			a.recycle();
		}

		if (isUp == 0) {
			img_bg = BitmapFactory.decodeResource(getResources(),
					R.drawable.main_guide_gesture_2);
			// The circle's diameter is the bitmap width, so height minus width is its lowest top:
			// a 100x400 bitmap starts pointY at 300. This direction also waits 1500 ms, not 500.
			pointY = img_bg.getHeight() - img_bg.getWidth();	
			offsetTime = TIME1 + TIME2 + 500;
		} else if (isUp == 1) {
			img_bg = BitmapFactory.decodeResource(getResources(),
					R.drawable.main_guide_gesture_1);
			pointY = 0;
			offsetTime = TIME1;
		} else if (isUp == 2) {
			img_bg = BitmapFactory.decodeResource(getResources(),
					R.drawable.behind_guide_gesture_0);
			// For this horizontal bitmap the diameter is the height, so the circle starts at the
			// right end.
			pointX = img_bg.getWidth() - img_bg.getHeight();
			offsetTime = TIME1;			
		}
		interpolator = new DecelerateInterpolator();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		path = new Path();
		// Top and bottom, and for direction 2 left and right as well, are set on each frame in
		// onDraw.
		rectArc = new RectF(0, 0, img_bg.getWidth(), 0);

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (isRunning) {
			if (startTime == 0) {
				startTime = System.currentTimeMillis();
			}
			if ((System.currentTimeMillis() - startTime) >= offsetTime) {
				canvas.save();
				if (isUp == 0) {
					// The clip spans from the circle's center to the end it came from, so the
					// revealed trail grows as the circle moves.
					rectArc.top = pointY + img_bg.getWidth() / 2;
					rectArc.bottom = img_bg.getHeight();
				} else if (isUp == 1) {
					rectArc.top = 0;
					rectArc.bottom = pointY + img_bg.getWidth() / 2;
				} else if (isUp == 2) {
					rectArc.top = 0;
					rectArc.bottom = img_bg.getHeight();
					rectArc.left = pointX + img_bg.getHeight() / 2;
					rectArc.right = img_bg.getWidth();
				}
				canvas.clipRect(rectArc);
				mPaint.setAlpha(alpha);
				canvas.drawBitmap(img_bg, 0, 0, mPaint);
				// Restored before the circle is drawn, so the circle appears whole, outside the
				// clip.
				canvas.restore();
				if (isUp == 0 || isUp == 1) {
					canvas.drawCircle(img_bg.getWidth() / 2f, pointY
							+ img_bg.getWidth() / 2f, img_bg.getWidth() / 2f,
							mPaint);
				} else {
					canvas.drawCircle(pointX + img_bg.getHeight() / 2f,
							img_bg.getHeight() / 2f, img_bg.getHeight() / 2f,
							mPaint);
				}
				if (isUp == 0) {
					// 上划	
					if (pointY > 0) {
						long time = System.currentTimeMillis() - startTime
								- offsetTime;
						if (time > 0) {
							if (time > TIME2)
								time = TIME2;
							// Example for a 100x400 bitmap, 250 ms past offsetTime: fraction 0.5,
							// decelerated to 0.75, so pointY = 300 - 0.75*300 = 75. time is capped
							// at TIME2, so pointY settles at 0.
							pointY = (int) (img_bg.getHeight() - img_bg.getWidth() - interpolator
									.getInterpolation((float) time
											/ (float) TIME2)
									* (img_bg.getHeight() - img_bg.getWidth()));
							if (pointY <= 0)
								pointY = 0;
						}
					}

				} else if (isUp == 1) {
					// 下拉
					if (pointY < img_bg.getHeight() - img_bg.getWidth()) {
						long time = System.currentTimeMillis() - startTime
								- offsetTime;
						if (time > 0) {
							if (time > TIME2) {
								time = TIME2;
							}
							// Mirror of direction 0, easing from 0 up to height minus width.
							pointY = (int) (interpolator
									.getInterpolation((float) time
											/ (float) TIME2) * (img_bg
									.getHeight() - img_bg.getWidth()));
							if (pointY >= img_bg.getHeight() - img_bg.getWidth()) {
								pointY = img_bg.getHeight() - img_bg.getWidth();
							}
						}
					}
				} else if (isUp == 2) {
					// 左划
					if (pointX > 0) {
						long time = System.currentTimeMillis() - startTime
								- offsetTime;
						if (time > 0) {
							if (time > TIME2) {
								time = TIME2;
							}
							// Same easing along x, from width minus height down to 0.
							pointX = (int) (img_bg.getWidth()
									- img_bg.getHeight() - interpolator
									.getInterpolation((float) time
											/ (float) TIME2)
									* (img_bg.getWidth() - img_bg.getHeight()));
							if (pointX <= 0) {
								pointX = 0;
							}
						}
					}
				}
			}
			// Redraws every frame while isRunning is true, even after the movement has finished.
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs and takes exactly the bitmap's size.
		int widthSize = img_bg.getWidth();
		int heightSize = img_bg.getHeight();
		setMeasuredDimension(widthSize, heightSize);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (img_bg != null) {
			img_bg.recycle();
			img_bg = null;
		}
		super.onDetachedFromWindow();
	}

	public static interface AnimationEndListener {
		public void onAnimationEnd(boolean isEnd);
	}
}
