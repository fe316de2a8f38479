package com.dravinex.zqUtil.view.wheel;

/**
 * View数字变化监听者类型
 */
public interface OnWheelChangedListener {
	/**
	 * 在WheelView中回调函数
	 * 
	 * @param wheel
	 *            The wheel view
	 * @param oldValue
	 *            老数字
	 * @param newValue
	 *            新数字
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
