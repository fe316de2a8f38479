package com.dravinex.zqWeatherEn.activity;

public class SettingsUnitActivity extends BaseActivity {
}
