/*
 * Stand-in for the Tencent QQ SDK's user-info API (sign-in service, not served by any registry): answers, for
 * a valid session, the one local account's profile {"ret":0,"nickname","figureurl_qq_2"}, else an error.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (!token.isValid()) {
			listener.onError(new UiError("the session is not valid"));
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "Local QQ User")
					.put("figureurl_qq_2", "http://graph.qq.com/local/head_100.png"));
		} catch (JSONException e) {
			listener.onError(new UiError(e.toString()));
		}
	}
}
