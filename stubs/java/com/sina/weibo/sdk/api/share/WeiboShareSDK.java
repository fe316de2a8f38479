/*
 * Stand-in for the Sina Weibo SDK's share entry (social service, not served by any registry). Sharing goes
 * through the Weibo app on a device: here a request that carries a token is taken as posted and the listener
 * hears onComplete at once; without a token it hears onWeiboException. No Weibo app answers through an Intent.
 * The last request posted is kept in lastRequest, for a run to read.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareSDK {
	public static volatile SendMultiMessageToWeiboRequest lastRequest;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				return false;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
					String token, WeiboAuthListener listener) {
				if (TextUtils.isEmpty(token)) {
					listener.onWeiboException(new WeiboException("no access token"));
					return false;
				}
				lastRequest = request;
				listener.onComplete(new Bundle());
				return true;
			}
		};
	}
}
