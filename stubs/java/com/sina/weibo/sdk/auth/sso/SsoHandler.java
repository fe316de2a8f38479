/*
 * Stand-in for the Sina Weibo SDK's single sign-on (sign-in service, not served by any registry): authorize()
 * signs the one local account in at once, handing the listener its uid and a token valid for a day; so the
 * login leaves no activity result for authorizeCallBack to take.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", "1000000001");
		values.putString("access_token", "local-weibo-token");
		values.putString("refresh_token", "local-weibo-refresh");
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
