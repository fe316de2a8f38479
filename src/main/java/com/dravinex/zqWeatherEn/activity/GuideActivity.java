/*
 * Shows a four-page swipe guide whose icons slide at twice the page speed and ends in a button
 * that opens MainActivity. initView builds the pages into pageViews, GuidePageAdapter serves them
 * to the ViewPager, and GuidePageChangeListener moves the icons, swaps the spot image and shows
 * the enter button on the last page. Every pause stores GUIDE_VERSION in the MyPref preferences.
 */
package com.dravinex.zqWeatherEn.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravinex.zqWeatherEn.R;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
	private ImageView guideEnter; // 进入主界面的按钮
	private RelativeLayout guide; // 引导界面布局
	private ImageView spot; // 定位点
	private ImageView icon1; // 引导界面图标1
	private ImageView icon2; // 引导界面图标2
	private ImageView icon3; // 引导界面图标3
	private ImageView icon4; // 引导界面图标4
	private ArrayList<View> pageViews; // 引导界面集合
	private ViewPager viewPager; // 引导界面
	private int currentPage = 0; // 位置（0,1,2,3）
	/**
	 * Icon spacing, twice the screen width in pixels; onPageScrolled also uses it as the start
	 * position of the incoming icon.
	 */
	private int width;

	public static final String MY_PREF = "MyPref"; // sharedpreference名字
	public static final String PREF_FIRST_ENTER = "first_enter"; // 第一次进入时
	public static final String PREF_DB_VERSION = "DbVersion";
	public static final String PREF_APP_VERSION = "appVersion";
	public static final String PREF_GUIDE_VERSION = "guideVersion";
	public static final String PREF_FESTIVAL_VERSION = "festivalDbVersion";
	public static final String PREF_IS_USE_SHARE = "isUseShare";

	public static final int GUIDE_VERSION = 6;

	/** 定位点的资源 */
	private int[] spotId = new int[] { R.drawable.guide_spot1,
			R.drawable.guide_spot2, R.drawable.guide_spot3,
			R.drawable.guide_spot4 };
	/** 引导文字图片的资源 */
	private int[] textId = new int[] { R.drawable.guide_text1,
			R.drawable.guide_text2, R.drawable.guide_text3,
			R.drawable.guide_text4 };

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// With a 1080-pixel-wide screen this is 2160, so the icons start at x = 0, 2160, 4320 and
		// 6480 and only icon1 is on screen at first.
		width = getResources().getDisplayMetrics().widthPixels * 2;

		spot = (ImageView) findViewById(R.id.spot);
		icon1 = (ImageView) findViewById(R.id.icon1);
		icon1.setX(width * 0);
		icon2 = (ImageView) findViewById(R.id.icon2);
		icon2.setX(width * 1);
		icon3 = (ImageView) findViewById(R.id.icon3);
		icon3.setX(width * 2);
		icon4 = (ImageView) findViewById(R.id.icon4);
		icon4.setX(width * 3);
		pageViews = new ArrayList<View>();
		guideEnter = (ImageView) findViewById(R.id.guide_enter);
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < 4; i++) {
			// Pages are inflated without a parent because the adapter adds them to the ViewPager
			// later; the guide field ends up holding the fourth page.
			guide = (RelativeLayout) inflater.inflate(R.layout.guide_item, null);
			((ImageView) guide.findViewById(R.id.text)).setImageResource(textId[i]);
			if (i == 3){
				// Replaces the button found in the activity layout with the one inside the fourth
				// page, so the click listener and the show/hide logic below act on that page's
				// button.
				guideEnter = (ImageView) guide.findViewById(R.id.guide_enter);
			}
			pageViews.add(guide);
		}

		// 绑定适配器
		viewPager = (ViewPager) findViewById(R.id.view_pages);
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		viewPager.setCurrentItem(currentPage, true);
		// Enter button: opens MainActivity with a fade and finishes the guide, which also runs
		// onPause and its preference write.
		guideEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		});

	}

	/**
	 * Serves the four prebuilt views; pages are added to and removed from the ViewPager but stay
	 * in pageViews, so swiping back reuses the same View objects.
	 */
	class GuidePageAdapter extends PagerAdapter {

		// 页卡个数
		@Override
		public int getCount() {
			return pageViews.size();
		}

		// 判断是否由对象生成页卡
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		// 销毁position位置的页卡
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		// 初始化position位置的页卡
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			// The page view itself is returned as the key, so isViewFromObject can compare by
			// identity.
			return pageViews.get(position);
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@SuppressWarnings("deprecation")
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			switch (position) {
			case 0:
				// The current icon moves left twice as fast as the finger while the next one comes
				// in from width toward 0, clamped there. With width 2160 and positionOffsetPixels
				// 540, icon1 is at -1080 and icon2 at 1080; at 1080, icon2 reaches 0.
				icon1.setX(-positionOffsetPixels * 2);
				icon2.setX((width - positionOffsetPixels * 2) >= 0 ? (width - positionOffsetPixels * 2) : 0);

				break;
			case 1:
				icon2.setX(-positionOffsetPixels * 2);
				icon3.setX((width - positionOffsetPixels * 2) >= 0 ? (width - positionOffsetPixels * 2) : 0);
				break;
			case 2:
				icon3.setX(-positionOffsetPixels * 2);
				icon4.setX((width - positionOffsetPixels * 2) >= 0 ? (width - positionOffsetPixels * 2) : 0);
				break;
			case 3:
				// The last page has no following icon, so only icon4 moves.
				icon4.setX(-positionOffsetPixels * 2);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageSelected(int position) {
			spot.setImageResource(spotId[position]);
			// Only the last page shows the enter button, fading it in over 800 ms; the other pages
			// hide it with GONE.
			if (position == 3) {
				guideEnter.setVisibility(View.VISIBLE);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
				alphaAnimation.setInterpolator(new AccelerateInterpolator());
				alphaAnimation.setDuration(800);
				guideEnter.startAnimation(alphaAnimation);
			} else {
				guideEnter.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onPause() {
		SharedPreferences preferences = GuideActivity.this.getSharedPreferences(GuideActivity.MY_PREF,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Runs on every pause, not only on leaving, so the guide counts as seen once it has been
		// shown; commit writes synchronously.
		editor.putInt(PREF_GUIDE_VERSION, GUIDE_VERSION);
		editor.commit();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes on to MainActivity with the same fade as the enter button instead of
			// simply closing.
			startActivity(new Intent(this, MainActivity.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
