/*
 * Stand-in for the Sina Weibo SDK's app registration (sign-in service, not served by any registry). The
 * stand-in's sign-in needs none of the values.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
