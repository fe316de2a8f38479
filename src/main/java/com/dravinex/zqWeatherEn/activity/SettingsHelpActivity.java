/*
 * Static help page whose only behaviour is closing: the back button and back key both finish with
 * the same slide-out animation.
 */
package com.dravinex.zqWeatherEn.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dravinex.zqWeatherEn.R;

/**
 * 帮助说明
 */
public class SettingsHelpActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_help);
		findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
	}

	/**
	 * Only the back key is consumed; every other key goes to the default handling.
	 */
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
