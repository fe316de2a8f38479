/*
 * Draws rows from a WheelAdapter centred on currentItem and turns vertical drags into item
 * changes. Moves accumulate in scrollOffset, which shifts the drawn rows. Each half row of drag
 * steps currentItem through setCurrentItem, which clamps the index and notifies listeners. Row
 * height and measured size come from the sp text sizes, so the size setters request a layout while
 * colour and label setters only redraw.
 */
package com.dravinex.zqUtil.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮转选择器：竖直显示5项，中间一项为当前值（后跟标签），上下拖动改变当前项。
 * 当前项改变时通知OnWheelChangedListener。文字大小的单位为sp。
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private String label;
	private int mLabelColor = 0xff000000;
	private int mValueColor = 0xff000000;
	private int mItemsColor = 0xff808080;
	private float labelTextSize;
	private float itemTextSize;
	private float valueTextSize;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	// 拖动中未满一项的偏移
	private float scrollOffset;
	/**
	 * The finger's y at the previous event, so each move adds only its own distance.
	 */
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		labelTextSize = sp(14);
		itemTextSize = sp(14);
		valueTextSize = sp(16);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	private float sp(int size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setLabelTextSize(int size) {
		labelTextSize = sp(size);
		requestLayout();
	}

	public void setItemTextSize(int size) {
		itemTextSize = sp(size);
		requestLayout();
	}

	public void setValueTextSize(int size) {
		valueTextSize = sp(size);
		requestLayout();
	}

	public void setmLabelColor(int color) {
		mLabelColor = color;
		invalidate();
	}

	public void setmValueColor(int color) {
		mValueColor = color;
		invalidate();
	}

	public void setmItemsColor(int color) {
		mItemsColor = color;
		invalidate();
	}

	/**
	 * 换Adapter时当前项超出新的范围就移到最后一项
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			// An empty adapter gives 0. Listeners are not told of this change.
			currentItem = Math.max(count - 1, 0);
		}
		scrollOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public Object getLastItem() {
		return adapter == null ? null : adapter.getLastItem();
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Clamped: 15 with 10 items becomes 9. Listeners hear only of a real change, with the old
		// and new index.
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		// Twice the larger text size: 16sp at density 2 is 32px, so rows are 64px and the wheel
		// asks for 320px plus padding.
		return (int) (Math.max(itemTextSize, valueTextSize) * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 4 : Math.max(adapter.getMaximumLength(), 1);
		paint.setTextSize(valueTextSize);
		// Allows one "0" width per character plus two spare, with the label width added beside it;
		// without an adapter, 4 characters are assumed.
		int width = (int) (paint.measureText("0") * (maxLength + 2));
		if (label != null) {
			paint.setTextSize(labelTextSize);
			width += (int) paint.measureText(label);
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f + scrollOffset;
		// Draws one extra row beyond each edge (i from -3 to 3), so that rows shifted by
		// scrollOffset still fill the view.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			String text = adapter.getItem(currentItem + i);
			if (text == null) {
				continue;
			}
			boolean isValue = i == 0;
			paint.setTextSize(isValue ? valueTextSize : itemTextSize);
			paint.setColor(isValue ? mValueColor : mItemsColor);
			// Subtracting the mean of ascent and descent centres the text vertically on the row's
			// middle.
			float baseline = centerY + i * itemHeight - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(text, centerX, baseline, paint);
			if (isValue && label != null) {
				float valueRight = centerX + paint.measureText(text) / 2;
				paint.setTextSize(labelTextSize);
				paint.setColor(mLabelColor);
				// The label starts 4px right of the value. Alignment goes back to CENTER because
				// the same Paint draws the next rows.
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, valueRight + 4, baseline, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps scrolling parents from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			int itemHeight = getItemHeight();
			// 下拉一项高度的一半就换到上一项，上推则换到下一项
			while (scrollOffset > itemHeight / 2f && currentItem > 0) {
				// Example: with 64px rows, a 40px drag down passes 32, so the offset becomes -24
				// and the previous item is selected.
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollOffset < -itemHeight / 2f && currentItem < getItemsCount() - 1) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At the first or last item the loops stop, so the offset is clamped to half a row to
			// keep the end rows from drifting away.
			scrollOffset = Math.max(-itemHeight / 2f, Math.min(scrollOffset, itemHeight / 2f));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Any partial offset is dropped, so the current item snaps back to the centre without
			// animation.
			scrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
