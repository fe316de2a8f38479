package com.dravinex.zqWeatherEn.activity;

public class SettingsRemindActivity extends BaseActivity {
}
