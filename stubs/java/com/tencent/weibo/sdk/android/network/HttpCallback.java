/*
 * Stand-in for the Tencent Weibo SDK's API callback (sign-in service, not served by any registry).
 */
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object result);
}
