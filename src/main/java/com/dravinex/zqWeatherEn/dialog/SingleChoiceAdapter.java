/*
 * Adapter for single-choice lists, drawing each item's `String.valueOf` text in a
 * `CheckedTextView` with the given check-mark drawable. `mSelectItem` decides which row is
 * checked. Setting it does not redraw the list, so callers must also call `notifyDataSetChanged`.
 */
package com.dravinex.zqWeatherEn.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * 单选列表的适配器：每行是文字加右侧的单选图标，选中行的图标为checked状态；
 * isEnable为false时各行变灰且不能点。
 */
public class SingleChoiceAdapter<T> extends BaseAdapter {

	private final Context mContext;
	private final List<T> mList;
	private final int mCheckMarkRes;
	private final boolean mEnable;
	/**
	 * -1 matches no position, so no row starts checked.
	 */
	private int mSelectItem = -1;

	public SingleChoiceAdapter(Context context, List<T> list, int checkMarkRes, boolean isEnable) {
		mContext = context;
		mList = list;
		mCheckMarkRes = checkMarkRes;
		mEnable = isEnable;
	}

	public int getSelectItem() {
		return mSelectItem;
	}

	public void setSelectItem(int position) {
		mSelectItem = position;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mEnable;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row shares one enabled flag; when it is false, ListView delivers no clicks for any
		// row.
		return mEnable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView item = (CheckedTextView) convertView;
		if (item == null) {
			item = new CheckedTextView(mContext);
			// Layout settings are applied only when a row is created; recycled rows keep them. 14
			// dp is 28 px at density 2.0.
			int padding = (int) (14 * mContext.getResources().getDisplayMetrics().density);
			item.setPadding(padding, padding, padding, padding);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setTextSize(16);
			item.setCheckMarkDrawable(mCheckMarkRes);
		}
		// Text, colour and checked state are set on each bind, because a recycled row may still
		// show another position's values.
		item.setText(String.valueOf(mList.get(position)));
		item.setTextColor(mEnable ? Color.BLACK : Color.GRAY);
		item.setChecked(position == mSelectItem);
		return item;
	}
}
