package com.dravinex.zqWeatherEn.activity;

public class SettingsAboutActivity extends BaseActivity {
}
