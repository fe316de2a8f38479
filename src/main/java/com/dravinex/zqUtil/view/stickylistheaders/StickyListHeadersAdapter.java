package com.dravinex.zqUtil.view.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 带粘性标题的ListAdapter
 * 
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	/**
	 * 根据position获取标题view
	 * 
	 * @param position
	 *            标题所在位置
	 * @param convertView
	 *            标题view
	 * @param parent
	 *            标题父类view
	 * 
	 * @return stickied list view中的标题view
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * 根据position获取标题的id
	 * 
	 * @return long类型id
	 */
	long getHeaderId(int position);

}
