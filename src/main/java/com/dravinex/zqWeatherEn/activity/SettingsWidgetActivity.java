package com.dravinex.zqWeatherEn.activity;

public class SettingsWidgetActivity extends BaseActivity {
}
