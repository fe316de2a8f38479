/*
 * Settings hub that shows current values from Config and opens a sub-screen for each row. onCreate
 * wires the notification checkbox and the row click listeners. initState refreshes the summary
 * texts in every onResume, so changes made in a sub-screen appear on return. onClick picks a
 * target activity for navigation rows and starts it with a slide-in, while back, feedback and
 * WeChat act directly.
 */
package com.dravinex.zqWeatherEn.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravinex.zqUtil.tools.WXUtil;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.NM;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.umeng.fb.FeedbackAgent;

@SuppressLint("NewApi")
public class SettingsActivity extends ShareBaseActivity implements View.OnClickListener{
	private Config config;
	private WXUtil wxUtil;
	
	// 主容器
	private ScrollView settingsContent = null;
	private CheckBox settingsLiteSlip = null;
	// 通知栏滑动
	private CheckBox settingsNotifySlip = null;
	// 关于new标识
	private ImageView settingsAboutNew = null;
	// 显示更新方式
	private TextView settingsUpdateWay = null;
	// 显示提醒方式
	private TextView settingsRemindState = null;
	// 显示小部件主题
	private TextView settingsWidgetTheme = null;
	// 显示测运程字样
	private TextView settingsGuessState = null;
	// 显示星座信息
	private TextView settingsConstellationState = null;
	// 显示单位
	private TextView settingsUnitState = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		config = Config.getConfig();
		
		// 初始化主容器
		settingsContent = (ScrollView) findViewById(R.id.settings_content);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			settingsContent.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		
		// 初始化通知栏开关	
		settingsNotifySlip = (CheckBox)findViewById(R.id.notify_slip);
		// The checkbox starts from the stored flag; toggling it saves the new value and at once
		// shows or cancels the weather notification through NM.
		settingsNotifySlip.setChecked(config.isShowNmWeather());
		settingsNotifySlip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				config.setShowNmWeather(isChecked);
				if (isChecked){
					NM.showWeather(SettingsActivity.this);
				}else {
					NM.cancelWeather(SettingsActivity.this);
				}
			}
		});

		// 初始化事件响应
		findViewById(R.id.settings_back).setOnClickListener(this);
		findViewById(R.id.settings_update).setOnClickListener(this);
		findViewById(R.id.settings_remind).setOnClickListener(this);
		findViewById(R.id.settings_widget).setOnClickListener(this);
		// 隐藏猜运程入口
		findViewById(R.id.settings_guess).setOnClickListener(this);
		// The festival entry keeps its listener but is hidden, so it cannot be clicked;
		// SettingsGuessActivity still opens the same festival screen.
		findViewById(R.id.settings_guess).setVisibility(View.GONE);
		findViewById(R.id.settings_guess_game).setOnClickListener(this);
		findViewById(R.id.settings_suggest).setOnClickListener(this);
		findViewById(R.id.settings_help).setOnClickListener(this);
		findViewById(R.id.settings_about).setOnClickListener(this);
		findViewById(R.id.settings_weibo).setOnClickListener(this);
		findViewById(R.id.settings_wechat).setOnClickListener(this);
		findViewById(R.id.settings_unit).setOnClickListener(this);
		
		wxUtil = new WXUtil(this);
	}
	
	private void initState() {
		settingsUnitState = (TextView) findViewById(R.id.settings_unit_state);
		settingsUpdateWay = (TextView) findViewById(R.id.settings_update_way);
		settingsRemindState = (TextView) findViewById(R.id.settings_remind_state);
		settingsWidgetTheme = (TextView) findViewById(R.id.settings_widget_theme);
		settingsConstellationState = (TextView) findViewById(R.id.settings_constellation_state);
		settingsAboutNew = (ImageView) findViewById(R.id.settings_about_new);
		
		// Update way 0 shows auto and 1 shows manual; any other value leaves the label's previous
		// text in place.
		if (config.getUpdateWay() == 0)
			settingsUpdateWay.setText(getResources().getString(R.string.update_way_auto));
		else if (config.getUpdateWay() == 1)
			settingsUpdateWay.setText(getResources().getString(R.string.update_way_manual));
		
		// The two flags give four labels: both on, both off, remind only (remind_weather) or warn
		// only (remind_change).
		if (config.isRemindWeather() && config.isWarnWeather()) {
			settingsRemindState.setText(getResources().getString(R.string.settings_on));
		} else if (!config.isRemindWeather() && !config.isWarnWeather()) {
			settingsRemindState.setText(getResources().getString(R.string.settings_off));
		} else if (config.isRemindWeather() && !config.isWarnWeather()) {
			settingsRemindState.setText(getResources().getString(R.string.remind_weather));
		} else if (!config.isRemindWeather() && config.isWarnWeather()) {
			settingsRemindState.setText(getResources().getString(R.string.remind_change));
		}
		
		settingsWidgetTheme.setText(Config.getConfig().getSkinPlug());
		
		String[] constellations = getResources().getStringArray(R.array.user_star_text);
		// The stored constellation is used directly as an index into user_star_text, so it must
		// lie within that array.
		settingsConstellationState.setText(constellations[config.getConstellationUnlogin()]);
		// true from getUnitInfo shows Celsius, false shows Fahrenheit.
		settingsUnitState.setText(config.getUnitInfo() ?
				App.getContext().getString(R.string.settings_centigrade) :
					App.getContext().getString(R.string.settings_fahrenheit));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Called here rather than in onCreate so the labels reread Config after returning from a
		// sub-screen; it also assigns settingsAboutNew, which onClick uses.
		initState();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the slide-out animation; settings_back reaches this path by faking a
		// back key press.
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
		// Stays null for rows handled in place (back, feedback, WeChat) and for ids with no case,
		// such as settings_weibo, so nothing is started for them.
		Class<? extends Activity> activity = null;
		switch (v.getId()) {
		case R.id.settings_back:
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			break;
		case R.id.settings_update:
			activity = SettingsUpdateActivity.class;
			break;
		case R.id.settings_remind:
			activity = SettingsRemindActivity.class;
			break;
		case R.id.settings_widget:
			activity = SettingsWidgetActivity.class;
			break;
		case R.id.settings_guess:
			activity = SettingsFestivalPlayActivity.class;
			break;
		case R.id.settings_guess_game:
			activity = SettingsGuessActivity.class;
			break;
		case R.id.settings_unit:
			activity = SettingsUnitActivity.class;
			break;
		case R.id.settings_suggest:
			// Feedback opens the Umeng feedback screen and then counts toward achievement 16,
			// ticking it before checking it.
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_null);
			/* 反馈成就 */
			AchievementManager achievementManager = AchievementManager.getInstance();
			achievementManager.tickAchievement16();
			achievementManager.checkAchievement16();
			break;
		case R.id.settings_help:
			activity = SettingsHelpActivity.class;
			break;
		case R.id.settings_about:
			activity = SettingsAboutActivity.class;
			// Opening About also hides its new mark.
			settingsAboutNew.setVisibility(View.GONE);
			break;
		case R.id.settings_wechat:
			wxUtil.openWXApp();
			break;
		default:
			break;
		}
		if (activity != null) {
			Intent intent = new Intent(this, activity);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_null);
		}
	}
}
