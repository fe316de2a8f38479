/*
 * Stand-in for the Tencent Weibo SDK's stored values (sign-in service, not served by any registry): strings in
 * the app's SharedPreferences; a missing key reads as "".
 */
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

public class Util {
	private static final String PREF = "tencent_weibo_sdk";

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(key, "");
	}
}
