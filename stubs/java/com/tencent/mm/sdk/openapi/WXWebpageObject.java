/*
 * Stand-in for the WeChat SDK's web page media (WeChat is a host program on a device, not served by any
 * registry).
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
