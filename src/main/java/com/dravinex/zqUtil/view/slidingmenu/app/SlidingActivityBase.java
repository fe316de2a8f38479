package com.dravinex.zqUtil.view.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.dravinex.zqUtil.view.slidingmenu.SlidingMenu;

/**
 * 滑动控制类接口，主要用户左右拉手势
 * 
 */
public interface SlidingActivityBase {

	/**
	 * 设置左侧文件内容
	 * 
	 * @param id
	 *            Resource to use when inflating content
	 */
	public void setBehindContentView(int id);

	/**
	 * 设置左侧View
	 * 
	 * @param v
	 *            内容视图
	 */
	public void setBehindContentView(View v);

	/**
	 * 设置左侧内容
	 * 
	 * @param v
	 *            内容视图
	 * @param layoutParams
	 *            约束，如位置
	 */
	public void setBehindContentView(View v, ViewGroup.LayoutParams layoutParams);

	/**
	 * 将中间视图改为左视图
	 */
	public void showMenu();

	/**
	 * 显示右侧菜单
	 */
	public void showSecondaryMenu();

	/**
	 * 将中间视图显示为原视图
	 */
	public void showContent();

	/**
	 * 左右视图之间切换
	 */
	public void toggle();

	/**
	 * 获取sliding view
	 * 
	 * @return 返回SlidingMenu实例对象
	 */
	public SlidingMenu getSlidingMenu();

	/**
	 * 设置内容是否参与滑动
	 * 
	 * @param slidingActionBarEnabled
	 *            true是活动，false不活动
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

}
