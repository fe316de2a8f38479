/*
 * Stand-in for the WeChat SDK's share request (WeChat is a host program on a device, not served by any
 * registry). A request's scene is a chat unless set to WXSceneTimeline.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public String transaction;
		public int scene;
	}
}
