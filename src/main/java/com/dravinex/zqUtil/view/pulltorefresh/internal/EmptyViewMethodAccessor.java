package com.dravinex.zqUtil.view.pulltorefresh.internal;

import android.view.View;

/**
 * View Internal Use，用于下拉刷新中的显示空View
 * 
 */
public interface EmptyViewMethodAccessor {
	/**
	 * 用于首次设置空view，会隐藏下拉刷新view
	 * 
	 * @param emptyView
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * 用于再次设置空view，不再更改下拉刷新view可见
	 * 
	 * @param emptyView
	 */
	public void setEmptyView(View emptyView);
}
