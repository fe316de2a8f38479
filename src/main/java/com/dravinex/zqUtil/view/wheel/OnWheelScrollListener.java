package com.dravinex.zqUtil.view.wheel;

/**
 * 滑动监听类型
 */
public interface OnWheelScrollListener {
	/**
	 * 滑动开始调用函数
	 * 
	 * @param wheel
	 *            The wheel view
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * 滑动结束调用函数
	 * 
	 * @param wheel
	 *            The wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
