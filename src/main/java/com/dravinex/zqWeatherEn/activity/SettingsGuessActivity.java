/*
 * Settings screen for joining the guess activity and reaching the festival screen. The join
 * checkbox reads and writes Config's guess flag, reruns the app's activities logic and logs the
 * choice to Umeng. The festival row logs a button hit and opens SettingsFestivalPlayActivity, and
 * the back key and back button both close with a slide-out.
 */
package com.dravinex.zqWeatherEn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UmengCustomEvent;

@SuppressLint("NewApi")
public class SettingsGuessActivity extends BaseActivity implements View.OnClickListener{
	
	private Config config;
	
	// 活动参与
	private CheckBox activityJoinSlip = null;
	
	private ScrollView activityContent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_guess);
		
		config = Config.getConfig();
		
		activityContent = (ScrollView) findViewById(R.id.guess_content);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			activityContent.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		
		activityJoinSlip = (CheckBox) findViewById(R.id.guess_join_slip);
		activityJoinSlip.setChecked(config.getGuessOpen());
		activityJoinSlip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saving first means activitiesLogic runs after Config already holds the new
				// value.
				config.setGuessOpen(isChecked);
				App.getApp().activitiesManager.activitiesLogic();

				UmengCustomEvent.isOpenGuess(SettingsGuessActivity.this, isChecked);
			}
		});

		findViewById(R.id.guess_back).setOnClickListener(this);
		findViewById(R.id.activities_festival).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Logs the hit with the source name SettingActivity before navigating.
				UmengCustomEvent.hitActivitiesButton(SettingsGuessActivity.this, "SettingActivity");
				startActivity(new Intent(SettingsGuessActivity.this, SettingsFestivalPlayActivity.class));
				overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_null);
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guess_back:{
			// Fakes a back key press so the button shares onKeyDown's finish and exit animation.
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
		}
			break;
		default:
			break;
		}
	}
}
