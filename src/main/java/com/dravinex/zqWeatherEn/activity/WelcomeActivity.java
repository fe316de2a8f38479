/*
 * Records whether the app was opened from the widget or the icon, then routes to the guide or the
 * main screen and closes itself, so back never returns here.
 */
package com.dravinex.zqWeatherEn.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dravinex.zqWeatherEn.UmengCustomEvent;

/**
 * 启动界面：首次进入或引导版本更新时进入引导页，否则进入主界面
 */
public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("enterAddWidget", false)) {
			UmengCustomEvent.enterFromWidget(this);
		} else {
			UmengCustomEvent.enterFromIcon(this);
		}
		// A missing preference reads as 0, so the guide shows whenever the stored version is below
		// `GuideActivity.GUIDE_VERSION`.
		int guideVersion = getSharedPreferences(GuideActivity.MY_PREF, 0).getInt(GuideActivity.PREF_GUIDE_VERSION, 0);
		Class<?> next = guideVersion < GuideActivity.GUIDE_VERSION ? GuideActivity.class : MainActivity.class;
		startActivity(new Intent(this, next));
		finish();
	}
}
