package com.dravinex.zqWeatherEn.activity;

public class UserProfileActivity extends BaseActivity {
}
