package com.dravinex.zqUtil.view.wheel;

/**
 * 轮转Adapter接口
 */
public interface WheelAdapter {

	/**
	 * 获取元素个数
	 * 
	 * @return 元素个数
	 */
	public int getItemsCount();

	/**
	 * 获取指定位置的Item
	 * 
	 * @param index
	 *            Item标志
	 * @return Item字符串，如果是empty就返回null
	 */
	public String getItem(int index);

	/**
	 * 获取指定Item的最大长度
	 * 
	 * @return 最大长度，或者-1会显示默认长度
	 */
	public int getMaximumLength();

	/**
	 * 获取第一个Item
	 */
	public Object getFirstItem();

	/**
	 * 获取最后一个Item
	 */
	public Object getLastItem();
}
