/*
 * Stand-in for the WeChat SDK's factory (WeChat is a host program on a device, not served by any registry):
 * the WeChat it gives is installed and supports every API, Timeline included; it keeps the last request it
 * was sent in lastRequest, for a run to read, and opening it does nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static volatile SendMessageToWX.Req lastRequest;

	/**
	 * The checkSignature argument is ignored here; the real factory uses it to decide whether to
	 * check the app's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0x21020001;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastRequest = req;
				return true;
			}

			@Override
			public boolean openWXApp() {
				return true;
			}
		};
	}
}
