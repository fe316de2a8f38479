/*
 * Runs a token login in a plain WebView. Every page loads normally until one starts with the
 * redirect address; the token values in that URL's fragment are then stored and the screen
 * finishes. No values are stored when the redirect carries no access token.
 */
package com.dravinex.zqWeatherEn.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravinex.zqWeatherEn.R;
import com.tencent.weibo.sdk.android.api.util.Util;

/**
 * 没有腾讯微博客户端时的网页登录：打开OAuth2授权页，跳到回调地址时从#后取出token，
 * 按QQWbShareUtil的键存好，返回RESULT_OK（请求码1000由调用界面处理）
 */
public class AuthorizeActivity extends BaseActivity {

	// 回调地址里的参数名和存储的键
	private static final String[][] KEYS = { { "access_token", "ACCESS_TOKEN" }, { "expires_in", "EXPIRES_IN" },
			{ "openid", "OPEN_ID" }, { "openkey", "OPEN_KEY" }, { "refresh_token", "REFRESH_TOKEN" } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String redirect = getString(R.string.qq_RedirectUrl);
		WebView web = new WebView(this);
		setContentView(web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(redirect)) {
					return false;
				}
				// The fragment is turned into a query string so that Uri can split it:
				// redirect#access_token=a&expires_in=b becomes ?access_token=a&expires_in=b, and
				// getQueryParameter then reads and decodes each value.
				Uri values = Uri.parse("?" + Uri.parse(url).getEncodedFragment());
				// Without an access_token, for example when access is refused, nothing is stored
				// and the result stays RESULT_CANCELED, but the activity still finishes.
				if (values.getQueryParameter("access_token") != null) {
					for (String[] key : KEYS) {
						Util.saveSharePersistent(AuthorizeActivity.this, key[1], values.getQueryParameter(key[0]));
					}
					Util.saveSharePersistent(AuthorizeActivity.this, "CLIENT_ID", getString(R.string.qq_ClientId));
					Util.saveSharePersistent(AuthorizeActivity.this, "AUTHORIZETIME",
							String.valueOf(System.currentTimeMillis() / 1000));
					setResult(RESULT_OK);
				}
				finish();
				// Returning true stops the WebView from loading the redirect address itself.
				return true;
			}
		});
		web.loadUrl("https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=" + getString(R.string.qq_ClientId)
				+ "&response_type=token&redirect_uri=" + Uri.encode(redirect));
	}
}
