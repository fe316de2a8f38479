package com.dravinex.zqWeatherEn.activity;

import android.content.Context;

public class MainActivity extends BaseActivity {

	public static boolean inMainActivity;

	public static void shareSuccess(Context context) {
	}
}
