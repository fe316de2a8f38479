/*
 * Wraps another PagerAdapter and presents its pages repeated LOOPS times. Each looped position is
 * mapped back to a real one by remainder before delegating, and view matching goes to the wrapped
 * adapter because it creates the page objects.
 */
package com.dravinex.zqUtil.view.banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环翻页的Adapter：把被包装的Adapter的页重复LOOPS遍，交给它的位置是真实位置（position % 真实页数）
 */
public class InfinitePagerAdapter extends PagerAdapter {

	// 重复次数不宜过大：ViewPager用 位置 × 页宽 作滚动距离
	static final int LOOPS = 1000;

	private final PagerAdapter adapter;

	public InfinitePagerAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
	}

	int getRealCount() {
		return adapter.getCount();
	}

	@Override
	public int getCount() {
		int realCount = getRealCount();
		// Zero or one page is not repeated, so a single page cannot be swiped; 4 pages give 4000.
		return realCount <= 1 ? realCount : realCount * LOOPS;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: position 2005 with 4 real pages asks the wrapped adapter for page 1.
		return adapter.instantiateItem(container, position % getRealCount());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int realCount = getRealCount();
		// A count of 0 would make the remainder divide by zero, so the position is passed on
		// unchanged.
		adapter.destroyItem(container, realCount == 0 ? position : position % realCount, object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return adapter.isViewFromObject(view, object);
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据变化后重建所有页
		return POSITION_NONE;
	}
}
