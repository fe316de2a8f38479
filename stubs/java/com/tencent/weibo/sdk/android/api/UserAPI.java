/*
 * Stand-in for the Tencent Weibo SDK's user API (sign-in service, not served by any registry): getUserInfo
 * answers, for an account with a token, the one local account's profile as {"ret":0,"data":{...}}, and
 * without a token {"ret":3,"msg":"no access token"}.
 */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAPI {
	private final AccountModel account;

	public UserAPI(AccountModel account) {
		this.account = account;
	}

	public void getUserInfo(Context context, String format, HttpCallback callback, Class<?> voClass, int resultType) {
		JSONObject answer = new JSONObject();
		try {
			if (TextUtils.isEmpty(account.getAccessToken())) {
				answer.put("ret", 3).put("msg", "no access token");
			} else {
				answer.put("ret", 0).put("data", new JSONObject().put("name", "local_user").put("nick", "Local User")
						.put("head", "").put("sex", 1).put("birth_year", 1990).put("birth_month", 1).put("birth_day", 1));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		callback.onResult(new ModelResult(answer));
	}
}
