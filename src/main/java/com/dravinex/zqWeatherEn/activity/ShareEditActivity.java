package com.dravinex.zqWeatherEn.activity;

public class ShareEditActivity extends BaseActivity {
}
