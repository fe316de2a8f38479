package com.dravinex.zqWeatherEn.activity;

public class SettingsFestivalPlayActivity extends BaseActivity {
}
