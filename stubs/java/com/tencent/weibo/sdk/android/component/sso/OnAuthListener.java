/*
 * Stand-in for the Tencent Weibo SDK's sign-in listener (sign-in service, not served by any registry).
 */
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {
	void onWeiBoNotInstalled();

	void onWeiboVersionMisMatch();

	void onAuthPassed(String name, WeiboToken token);

	void onAuthFail(int result, String err);
}
