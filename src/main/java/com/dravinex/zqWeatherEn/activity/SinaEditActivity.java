package com.dravinex.zqWeatherEn.activity;

public class SinaEditActivity extends BaseActivity {
}
