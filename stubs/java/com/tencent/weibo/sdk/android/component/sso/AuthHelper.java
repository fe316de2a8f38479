/*
 * Stand-in for the Tencent Weibo SDK's single sign-on (sign-in service, not served by any registry): auth()
 * signs the one local account in at once and hands the registered listener its name and a token valid for a
 * day; after unregister() nobody hears. A run that sets installed to false has no Tencent Weibo app: the
 * listener hears onWeiBoNotInstalled instead.
 */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {
	public static volatile boolean installed = true;
	private static OnAuthListener listener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener authListener) {
		listener = authListener;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	public static void auth(Context context, String extra) {
		if (listener == null) {
			return;
		}
		if (!installed) {
			listener.onWeiBoNotInstalled();
			return;
		}
		WeiboToken token = new WeiboToken();
		token.accessToken = "local-tencent-weibo-token";
		token.expiresIn = 86400;
		token.openID = "LOCALTWBOPENID000000000000000001";
		token.refreshToken = "local-tencent-weibo-refresh";
		listener.onAuthPassed("local_user", token);
	}
}
