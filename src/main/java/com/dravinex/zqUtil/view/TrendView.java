/*
 * Draws two smoothed line charts of five points each, and labels every point with its whole-number
 * input value and a degree sign. Callers pass ten raw values: the first five feed the upper curve
 * and the last five the lower one. valuesToHeights rescales all ten into pixel heights in values,
 * and onDraw turns those heights into cubic paths across five equal columns. changeTrend eases
 * from the previous heights over animTime, with onDraw invalidating itself every frame until the
 * move ends. setTrend and setOriginData replace the heights at once, and setNoData hides both
 * curves.
 */
package com.dravinex.zqUtil.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

public class TrendView extends ImageView {

    private boolean onChange = false;
    private float[] values;
    private float[] oldValues;
    private float[] tempValues;
    private long animTime;
    private Interpolator interpolator;
    private static final int PADDING_PX = 75, NODES_MAX = 10;
    boolean hasData = false;
    private DisplayMetrics dm;
    private int viewWidth, viewHeight, viewPadding;
    Path path = new Path(), path2 = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime;
    private Paint textPaint;
    private static final float CURVE_WIDTH = 3.0f;
    /**
     * Unscaled inputs, used only for the point labels; while null, no labels are drawn.
     */
    private float[] originValues;

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(CURVE_WIDTH);
        paint.setStyle(Paint.Style.STROKE);
        dm = context.getResources().getDisplayMetrics();
        // The chart spans the full screen width from display metrics, not the width the layout
        // gives this view.
        viewWidth = dm.widthPixels;

        // Fixed 200dp height, rounded to the nearest pixel; at density 3 this is 600 px, and the
        // 75dp padding below becomes 225 px.
        viewHeight = (int) (200 * dm.density + 0.5f);
        viewPadding = (int) (PADDING_PX * dm.density + 0.5f);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * dm.density);
        values = new float[NODES_MAX];
        tempValues = new float[NODES_MAX];
        interpolator = new DecelerateInterpolator();
        animTime = 500;
    }

    public TrendView(Context context) {
        this(context, null);
    }

    public void changeTrend(float[] nodeValues) {
        onChange = true;
        hasData = true;
        // The snapshot must be taken before valuesToHeights overwrites values in place, or old and
        // new heights would match and nothing would move; on the first call it is all zeros, so
        // the curves rise from the baseline.
        oldValues = values.clone();
        originValues = nodeValues.clone();
        valuesToHeights(nodeValues, viewHeight - viewPadding);
        startTime = System.currentTimeMillis();
        invalidate();
    }

    /**
     * Replaces the heights without a transition; nodeValues must hold at least ten entries, since
     * valuesToHeights reads indices 0-9.
     */
    public void setTrend(float[] nodeValues) {
        hasData = true;
        originValues = nodeValues.clone();
        valuesToHeights(nodeValues, viewHeight - viewPadding);
        invalidate();
    }

    public void setNoData() {
        hasData = false;
        invalidate();
    }

    /**
     * Sets a flat first curve at viewHeight / 10 (integer division, 60 px for a 600 px chart) and
     * puts the second curve on the baseline; labels keep whatever originValues already holds.
     */
    public void setOriginData() {
        hasData = true;
        for (int i = 0; i < 5; i++) {
            values[i] = viewHeight / 10;
            values[i + 5] = 0;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int intervalX;
        int startX;
        if (hasData) {
            if (onChange) {
                // Elapsed time in thousandths of animTime, clamped to 0..1000; for example, 250 ms
                // into a 500 ms move gives 1000 * 250 / 500 = 500.
                long time = Math.max(Math.min(1000 * (System.currentTimeMillis() - startTime) / animTime, 1000),
                        0);
                // The decelerate curve maps 0.5 to 1 - (1 - 0.5)^2 = 0.75, so three quarters of
                // the distance is covered at half time.
                float curInterpolation = interpolator.getInterpolation(time / 1000f);
                for (int i = 0; i < NODES_MAX; i++) {
                    tempValues[i] = oldValues[i] + (values[i] - oldValues[i]) * curInterpolation;
                }
                if (time == 1000) {
                    onChange = false;
                }
                // Requesting a frame from inside onDraw drives the animation; the frame at 1000
                // draws the final heights, and the frame it requests takes the static branch.
                invalidate();
            } else {
                for (int i = 0; i < NODES_MAX; i++) {
                    tempValues[i] = values[i];
                }
            }

        }
        if (hasData) {
            // Each node sits at the centre of one of five columns, at x = (i + 0.5) * intervalX;
            // for a 1080 px width the nodes fall at 108, 324, 540, 756 and 972.
            intervalX = viewWidth / 5;
            startX = -intervalX / 2;
            path.reset();
            // Heights count up from a baseline half the padding above the bottom; with 600 px
            // height and 225 px padding the baseline is y = 488, and the tallest value (375 px)
            // reaches y = 113.
            path.moveTo(startX + intervalX, viewHeight - viewPadding / 2 - tempValues[0]);
            textPaint.setColor(Color.parseColor("#fff8ee83"));
            for (int i = 0; i < tempValues.length / 2; i++) {
                // Both control points sit halfway between node i and node i + 1, one at each
                // node's height, which gives flat tangents at every node. Four segments join five
                // nodes, but the loop runs five times so the last node still gets a label.
                if (i < tempValues.length / 2 - 1)
                    path.cubicTo(startX + (i + 1.5f) * intervalX, viewHeight - viewPadding / 2 - tempValues[i], startX
                            + (i + 1.5f) * intervalX, viewHeight - viewPadding / 2 - tempValues[i + 1], startX
                            + (i + 2f) * intervalX, viewHeight - viewPadding / 2 - tempValues[i + 1]);
                // The int cast truncates, so 23.7 prints as 23°; labels sit 10 px above the first
                // curve.
                if (originValues != null)
                    canvas.drawText((int) originValues[i] + "°", (i + 1) * intervalX + startX, viewHeight
                            - viewPadding / 2 - tempValues[i] - 10, textPaint);
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#fff8ee83"));
            paint.setAlpha(255);
            canvas.drawPath(path, paint);

            path2.reset();
            path2.moveTo(startX + intervalX, viewHeight - viewPadding / 2 - tempValues[5]);
            textPaint.setColor(Color.parseColor("#ff95eaff"));
            // Indices 5-9 are shifted back to columns 0-4 by i - 5, and this series' labels are
            // drawn 40 px below each point instead of above it.
            for (int i = tempValues.length / 2; i < tempValues.length; i++) {
                if (i < tempValues.length - 1)
                    path2.cubicTo(startX + (i - 5 + 1.5f) * intervalX, viewHeight - viewPadding / 2 - tempValues[i],
                            startX + (i - 5 + 1.5f) * intervalX, viewHeight - viewPadding / 2 - tempValues[i + 1],
                            startX + (i - 5 + 2f) * intervalX, viewHeight - viewPadding / 2 - tempValues[i + 1]);
                if (originValues != null)
                    canvas.drawText((int) originValues[i] + "°", (i - 4) * intervalX + startX, viewHeight
                            - viewPadding / 2 - tempValues[i] + 40, textPaint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#ff95eaff"));
            paint.setAlpha(255);
            canvas.drawPath(path2, paint);
        }
    }

    /**
     * Rescales all ten inputs on one shared scale, the smallest to 0 and the largest to height;
     * for inputs ranging 10 to 20 with height 375, a value of 15 becomes (15 - 10) * 37.5 = 187.5.
     */
    private void valuesToHeights(float[] nodeValues, int height) {
        float weight = 0;
        float maxNode = -Float.MAX_VALUE, minNode = Float.MAX_VALUE;

        for (int i = 0; i < NODES_MAX; i++) {
            if (nodeValues[i] > maxNode)
                maxNode = nodeValues[i];
            if (nodeValues[i] < minNode)
                minNode = nodeValues[i];
        }
        // If all inputs are equal within 1e-6, weight stays 0, which avoids dividing by zero and
        // puts every node on the baseline.
        if (Math.abs(maxNode - minNode) > 1e-6f) {
            weight = height * 1f / (maxNode - minNode);
        }

        for (int i = 0; i < NODES_MAX; i++) {
            values[i] = (nodeValues[i] - minNode) * weight;
        }
    }

}
