/*
 * Draws a circular air-quality gauge. The parts are a white disc clipped to a circle, a board
 * bitmap around the rim that carries the reading and the level text, a pointer bitmap rotated to
 * the current position, and a frame ring. Callers set the reading and level, then call start().
 * start() moves curPos from 0 to the target, and each onDraw advances it and calls invalidate
 * again until it arrives, then notifies the listener. Readings are compressed onto a 0–300 dial
 * scale by change300, and change500 expands dial positions back for the counter shown while the
 * gauge moves.
 */
package com.dravinex.zqUtil.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.dravinex.zqWeatherEn.R;

@SuppressLint("NewApi")
public class AqiView extends View {

	private Path path;
	private Paint paint, paintText;
	private Matrix matrix;
	private PaintFlagsDrawFilter pfdf;

	private Bitmap board, point;
	/**
	 * The screen density scales every pixel size, including the radius, text sizes and stroke
	 * width.
	 */
	private float density;
	private int frameColor = Color.parseColor("#ff36b9bb"); // 框图背景颜色
	private static final float D2R = (float) Math.PI / 180;
	private int pm2d5;
	private String level;
	private int levelColor;
	/**
	 * Animation state. onAnim is true while curPos is still moving toward change300(pm2d5), and
	 * animStart and animDuration turn the elapsed time into a 0–1 fraction.
	 */
	private boolean onAnim = false;
	private long animStart, animDuration;
	private Interpolator interpolator;
	private int curPos;
	
	private ChangeListener listener;

	public static interface ChangeListener{
		public void onChangeEnd();
	}
	
	public AqiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// Makes this view render in software, so its path clipping is applied on the canvas.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		path = new Path();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintText.setTextAlign(Paint.Align.CENTER);
		matrix = new Matrix();
		pfdf = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		interpolator = new AccelerateDecelerateInterpolator();
		board = BitmapFactory.decodeResource(getResources(),
				R.drawable.aqi_board4);
		point = BitmapFactory.decodeResource(getResources(), R.drawable.aqi_arrow);
		level = "";
	}

	public AqiView(Context context) {
		this(context, null);
	}
	
	/**
	 * Compresses a reading onto the 0–300 dial. Values up to 200 are unchanged, 201–300 keep half
	 * their excess over 200, 301–500 start at 250 and keep a quarter of their excess over 300, and
	 * anything above 500 is pinned at 300. For example, 260 becomes 230 and 400 becomes 275.
	 */
	private int change300(int raw){
		if(raw>200 && raw<=300){
			return 200 + (raw-200) / 2;
		}else if(raw>300 && raw<=500){
			return 250 + (raw-300) / 4;
		}else if(raw>500){
			return 300;
		}
		return raw;
	}
	
	/**
	 * Roughly undoes change300 for a dial position: 230 gives 260, 275 gives 400, and anything
	 * above 300 gives 500. Integer division in change300 loses some steps, so 401 maps to 275 and
	 * comes back as 400.
	 */
	private int change500(int raw){
		if(raw>200 && raw<=250){
			return 200 + (raw-200) * 2;
		}else if(raw>250 && raw<=300){
			return 300 + (raw-250) * 4;
		}else if(raw>300){
			return 500;
		}
		return raw;
	}
	
	public void setNum(int num){
		pm2d5 = num;
	}
	
	/**
	 * 
	 * @param level 空气质量等级
	 */
	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * 
	 * @param color 空气质量等级背景颜色
	 */
	public void setLevelColor(int color) {
		levelColor = color;
	}

	/**
	 * 框图背景颜色
	 * @param color
	 */
	public void setFrameColor(int color) {
		frameColor = color;
	}

	public void setChangeListener(ChangeListener listener){
		this.listener = listener;
	}

	public void start() {
		onAnim = true;
		curPos = 0;
		animStart = System.currentTimeMillis();
		// The duration grows with the dial target, from 1000 ms at 0 to 2000 ms at 300. A target
		// of 150 lasts 1500 ms.
		animDuration = 1000 + 1000 * change300(pm2d5) / 300;
		invalidate();
	}
	
	/**
	 * Moves the pointer back to zero. It leaves onAnim and the listener untouched.
	 */
	public void reset(){
		curPos = 0;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Maps dial position 0 to 135° and 300 to 405°, a 270° sweep. Canvas angles run clockwise
		// from the +x axis with y pointing down, so the sweep starts at the lower left.
		int r = (int) (76 * density), angle = 135 + curPos * 270 / 300;
		canvas.save();
		canvas.setDrawFilter(null);
		path.reset();
		// Sets an empty clip and then replaces it with the circle, which confines drawing to the
		// disc of radius r centred at (r, r).
		canvas.clipPath(path);
		path.addCircle(r, r, r, Path.Direction.CCW);
		canvas.clipPath(path, Region.Op.REPLACE);
		// 背景
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(r, r, r - 1, paint);
		if (board != null) {
			int br = board.getWidth() / 2;
			// The board's centre sits 1.2r from the centre, in the direction opposite the pointer
			// (angle − 180°). Only the part of it inside the circular clip shows.
			float dr = (angle - 180) * D2R, x = (float) (r + r * 1.2f
					* Math.cos(dr)) - board.getWidth() / 2, y = (float) (r + r
					* 1.2f * Math.sin(dr)) - board.getHeight() / 2;
			matrix.reset();
			matrix.postRotate(180, br, br);
			matrix.postTranslate(x, y);
			canvas.drawBitmap(board, matrix, paint);
			// The text anchor is half the board's radius from the board centre, toward the final
			// reading's angle. It stays fixed while the pointer moves.
			int infoAngle = 135 + 270 * change300(pm2d5) / 300;
			dr = br * 0.5f * (float) Math.cos((infoAngle) * D2R);
			float tx = x + br + dr;
			dr = br * 0.5f * (float) Math.sin((infoAngle) * D2R);
			float ty = y + br + dr;
			paintText.setColor(Color.parseColor("#ff4b4b4b"));
			paintText.clearShadowLayer();
			paintText.setTextSize(22 * density);
			// When the pointer lands exactly, the raw reading is shown instead of
			// change500(curPos). This keeps readings such as 401 from being shown as 400.
			if(curPos==change300(pm2d5)){
				canvas.drawText(pm2d5 + "", tx, ty + 4 * density, paintText);
			}else{
				canvas.drawText(change500(curPos) + "", tx, ty + 4 * density, paintText);
			}
			// 文字
			paintText.setTextSize(14 * density);
			paintText.setColor(levelColor);
			paintText.setShadowLayer(1f, 0, 1f, 0x50000000);
			canvas.drawText(level, tx, ty + 20 * density, paintText);
			
			canvas.setDrawFilter(pfdf);
			// 指针
			matrix.reset();
			// Centres the pointer at (r, r/2), straight above the centre, which is −90°. Rotating
			// it by angle + 90 about the centre moves it to the target angle.
			matrix.postTranslate(r - point.getWidth() / 2, r / 2 - point.getHeight() / 2);
			matrix.postRotate(angle + 90, r, r);
			canvas.drawBitmap(point, matrix, paint);
			// Restoring drops the circular clip and the draw filter before the frame ring is
			// drawn.
			canvas.restore();
			// 边框
			paint.setColor(frameColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4 * density);
			canvas.drawCircle(r, r, r - 2 * density, paint);

			// 运行
			if(onAnim){
				// Elapsed time is clamped to 0–1000 and passed as a fraction through the
				// accelerate–decelerate curve. At a fraction of 1 the pointer reaches the target
				// exactly, which ends the animation and fires the listener once.
				long normalizedTime = Math.max(Math.min(1000 * (System.currentTimeMillis() - animStart) / animDuration, 1000), 0);
				curPos = (int) (change300(pm2d5) * interpolator.getInterpolation(normalizedTime / 1000f));
				if (curPos == change300(pm2d5)) {
					onAnim = false;
					if (listener != null) {
						listener.onChangeEnd();
					}
				} 
				invalidate();
			}
		}
	}

}
