/*
 * Stand-in for the WeChat SDK's API (WeChat is a host program on a device, not served by any registry).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	int getWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);

	boolean openWXApp();
}
