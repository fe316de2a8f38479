/*
 * Groups integer codes for platform types and for auth, info and share results, with one callback
 * reporting successful authorization.
 */
package com.dravinex.zqUtil.tools;

public interface IWbCallback {
	int TYPE_QQ_WEIBO =0;
	int TYPE_SINA=1;
	int TYPE_QQ=2;
	int TYPE_MOOD=3;
	int TYPE_FACEBOOK=4;
	int RESULT_AUTH_SUCCESS=0;
	int RESULT_AUTH_FAIL=1;
	int RESULT_INFO_SUCCESS=2;
	int RESULT_INFO_FAIL=3;
	int RESULT_SHARE_SUCCESS=4;
	int RESULT_SHARE_FAIL=5;
	void onAuthSuccess(int type);
}
