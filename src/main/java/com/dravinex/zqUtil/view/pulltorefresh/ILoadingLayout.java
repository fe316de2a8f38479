package com.dravinex.zqUtil.view.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 下拉刷新实现接口，包括部分文字显示功能
 * 
 */
public interface ILoadingLayout {
	/**
	 * 下拉刷新的View设置图片
	 * 
	 * @param imageDrawable
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * 下拉移动时文字备注
	 * 
	 * @param pullLabel
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 加载刷新过程显示文字
	 * 
	 * @param refreshingLabel
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 释放刷新的文字显示
	 * 
	 * @param releaseLabel
	 */
	public void setReleaseLabel(CharSequence releaseLabel);
	
	/**
	 * Sets the Typeface that will be used by this Layout
	 * 
	 * @param tf
	 *            - Typeface to be used
	 */
	public void setTextTypeface(Typeface tf);

	/**
	 * Sets the last-updated label text.
	 */
	public void setLastUpdatedLabel(CharSequence lastUpdatedLabel);
}
