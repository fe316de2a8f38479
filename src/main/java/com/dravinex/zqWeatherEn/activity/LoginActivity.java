package com.dravinex.zqWeatherEn.activity;

import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
