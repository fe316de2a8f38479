/*
 * Base class for the app's activities. It registers each instance with App on create, removes it
 * on destroy, and makes the window full screen. On devices with a smart bar it keeps an action bar
 * with no display options; on other devices it removes the title. While resumed it reports to the
 * StatService, MobclickAgent and AppEventsLogger trackers and listens for achievements, showing a
 * TouchNotice for each finished one.
 */
package com.dravinex.zqWeatherEn.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.appevents.AppEventsLogger;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.dravinex.zqWeatherEn.achievement.TouchNotice;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity implements AchievementManager.IAchievementObserver {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().pushActivity(this);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		App.statusBarHeight = 0;
		// Theme and window features must be set before any content view. Subclasses only call
		// setContentView after super.onCreate returns.
		if(App.hasSmartBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(android.R.style.Theme_DeviceDefault_Light);
			ActionBar ab = getActionBar();
			if (ab != null) {
				App.setActionBarViewCollapsable(ab, true);
				ab.setDisplayOptions(0);
			}
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);	
		MobclickAgent.onResume(this);
		// The observer is registered only between onResume and onPause, so a paused activity never
		// receives achievement notices.
		AchievementManager.addAchievementObserver(this);
		AppEventsLogger.activateApp(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		MobclickAgent.onPause(this);
		AchievementManager.removeAchievementObserver(this);
		AppEventsLogger.deactivateApp(this);
		super.onPause();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        App.getApp().removeActivity(this);
    }
	
	@Override
	public void onAchievementFinish(int id) {
		// No notice is pushed while the activity is closing.
		if(!this.isFinishing()) {
			TouchNotice.pushNotice(getApplicationContext(),id);	
		}
		
	}
	
}
