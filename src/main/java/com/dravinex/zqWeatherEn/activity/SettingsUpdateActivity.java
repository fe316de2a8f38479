package com.dravinex.zqWeatherEn.activity;

public class SettingsUpdateActivity extends BaseActivity {
}
