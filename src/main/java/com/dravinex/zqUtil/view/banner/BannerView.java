/*
 * Starts an InfinitePagerAdapter at the first page of its middle repeat, leaving hundreds of
 * rounds to swipe through in either direction. Other adapters start where ViewPager puts them.
 */
package com.dravinex.zqUtil.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 广告横幅：用InfinitePagerAdapter时从中间一轮的第一页开始，可向左右无限翻页
 */
public class BannerView extends ViewPager {

	public BannerView(Context context) {
		super(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof InfinitePagerAdapter) {
			// Example: 3 real pages give position 3 × 500 = 1500, which maps back to real page 0.
			setCurrentItem(((InfinitePagerAdapter) adapter).getRealCount() * (InfinitePagerAdapter.LOOPS / 2), false);
		}
	}
}
