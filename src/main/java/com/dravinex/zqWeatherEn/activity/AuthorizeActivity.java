package com.dravinex.zqWeatherEn.activity;

public class AuthorizeActivity extends BaseActivity {
}
