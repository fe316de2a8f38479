/*
 * Shows the open-source settings screen; its back button and the hardware back key both close it
 * with a slide-out animation.
 */
package com.dravinex.zqWeatherEn.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dravinex.zqWeatherEn.R;

public class SettingOpenSourceActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_settings_open_source);
		findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fakes a back key press so the button goes through onKeyDown and shares its exit
				// animation.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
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
