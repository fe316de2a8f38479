/*
 * Two switches backed by Config. The bad-weather reminder also schedules, or cancels, the evening
 * warning alarms through WeatherChargeWarn, and the weather-change switch only stores its flag.
 */
package com.dravinex.zqWeatherEn.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.WeatherChargeWarn;

/**
 * 提醒设置：恶劣天气提醒（晚间预警推送的闹钟随之设置或取消）和天气变化提示
 */
public class SettingsRemindActivity extends BaseActivity{

	private Config config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_remind);
		config = Config.getConfig();

		CheckBox remindSlip = (CheckBox) findViewById(R.id.remind_weather_slip);
		// The saved state is applied before the listener is attached, so opening the screen does
		// not reschedule or cancel any alarm.
		remindSlip.setChecked(config.isRemindWeather());
		remindSlip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is saved before the alarms are touched.
				config.setRemindWeather(isChecked);
				if (isChecked) {
					WeatherChargeWarn.setWarnTime(SettingsRemindActivity.this);
				} else {
					// Turning the switch off cancels both the request alarm and the repeat alarm,
					// so no pending push is left behind.
					WeatherChargeWarn.cancelAlarmTime(SettingsRemindActivity.this, WeatherChargeWarn.PUSH_REQUEST);
					WeatherChargeWarn.cancelAlarmTime(SettingsRemindActivity.this, WeatherChargeWarn.PUSH_REPEAT);
				}
			}
		});
		CheckBox warnSlip = (CheckBox) findViewById(R.id.remind_change_slip);
		warnSlip.setChecked(config.isWarnWeather());
		warnSlip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				config.setWarnWeather(isChecked);
			}
		});
		findViewById(R.id.remind_back).setOnClickListener(new View.OnClickListener() {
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
