/*
 * Stand-in for the Tencent Weibo SDK's post API (social service, not served by any registry): addPic, for an
 * account with a token, takes the post as made, keeps its text and picture in lastContent and lastPic, and
 * answers {"ret":0,...}; without a token it answers {"ret":3,"msg":"no access token"}.
 */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboAPI {
	public static volatile String lastContent;
	public static volatile Bitmap lastPic;

	private final AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	public void addPic(Context context, String content, String format, double longitude, double latitude, Bitmap pic,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> voClass, int resultType) {
		JSONObject answer = new JSONObject();
		try {
			if (TextUtils.isEmpty(account.getAccessToken())) {
				answer.put("ret", 3).put("msg", "no access token");
			} else {
				lastContent = content;
				lastPic = pic;
				answer.put("ret", 0).put("msg", "ok").put("data", new JSONObject().put("id", System.currentTimeMillis()));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		callback.onResult(new ModelResult(answer));
	}
}
