/*
 * Radio choice between Celsius and Fahrenheit stored in Config. Each change at once redraws every
 * widget and the weather notification, so they show the new unit without waiting for an update.
 */
package com.dravinex.zqWeatherEn.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.NM;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.widget.Widget;

/**
 * 温度单位：摄氏或华氏，小部件和通知栏随之刷新
 */
public class SettingsUnitActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_unit);

		RadioGroup group = (RadioGroup) findViewById(R.id.unit_group);
		// A true unit flag means Celsius; checking before the listener is set keeps the first
		// display from triggering a refresh.
		group.check(Config.getConfig().getUnitInfo() ? R.id.unit_centigrade : R.id.unit_fahrenheit);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Config.getConfig().setUnitInfo(checkedId == R.id.unit_centigrade);
				// Widgets and the notification are refreshed after the new unit is saved, so they
				// read the new value.
				Widget.updateAllWidgetData();
				NM.showWeather(SettingsUnitActivity.this);
			}
		});
		findViewById(R.id.unit_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_null, R.anim.activity_left_exit);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
