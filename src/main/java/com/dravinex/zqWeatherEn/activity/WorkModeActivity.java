package com.dravinex.zqWeatherEn.activity;

public class WorkModeActivity extends BaseActivity {

	public static int workTime;
}
