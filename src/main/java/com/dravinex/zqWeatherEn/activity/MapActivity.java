/*
 * Shows the growth map inside a scroll view and, once layout is done, scrolls so the current level
 * sits near the middle of the screen. Every resume clears the flower update tip and redraws the
 * map, so changes made elsewhere show on return.
 */
package com.dravinex.zqWeatherEn.activity;

import android.os.Bundle;
import android.widget.ScrollView;

import com.dravinex.zqUtil.view.map.Map;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UmengCustomEvent;

/**
 * 成长地图：等级和成就节点，打开时滚到当前等级
 */
public class MapActivity extends BaseActivity {

	private Map map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		map = (Map) findViewById(R.id.map_view);
		final ScrollView scroll = (ScrollView) findViewById(R.id.map_scroll);
		// Posted so it runs after layout; before that the scroll view height is 0 and the map has
		// no positions yet.
		scroll.post(new Runnable() {
			@Override
			public void run() {
				// Centres the current level: a level at y=1500 in a view 800 high gives scrollY
				// 1100; ScrollView clamps values that fall outside its range.
				scroll.scrollTo(0, map.getCurLevelPos() - scroll.getHeight() / 2);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Config.getConfig().setFlowerUpdateTips(0);
		map.invalidateMap();
	}

	@Override
	protected void onDestroy() {
		UmengCustomEvent.closeExpBar(this);
		// The map is released before the superclass tears the activity down.
		map.onDestroy();
		super.onDestroy();
	}
}
