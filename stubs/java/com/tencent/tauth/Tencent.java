/*
 * Stand-in for the Tencent QQ SDK's entry (sign-in and social service, not served by any registry). login()
 * signs the one local account in at once: the session takes its open id and a token valid for a day, and the
 * listener gets {"ret":0,"openid","access_token","expires_in"}. Sharing goes through the QQ app on a device:
 * here shareToQQ completes at once with {"ret":0}. As login leaves no activity result, onActivityResult takes none.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private String openId;
	private String accessToken;
	private long expiresAt;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/** expiresIn: seconds from now, as a decimal string. */
	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		setOpenId("LOCALQQOPENID0000000000000000001");
		setAccessToken("local-qq-token", "86400");
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId).put("access_token", accessToken)
					.put("expires_in", "86400"));
		} catch (JSONException e) {
			listener.onError(new UiError(e.toString()));
		}
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		try {
			listener.onComplete(new JSONObject().put("ret", 0));
		} catch (JSONException e) {
			listener.onError(new UiError(e.toString()));
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public QQToken getQQToken() {
		return new QQToken(isSessionValid());
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}
}
