package com.dravinex.zqWeatherEn.activity;

public class SettingsHelpActivity extends BaseActivity {
}
