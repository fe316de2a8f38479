/*
 * Stand-in for the WeChat SDK's image media (WeChat is a host program on a device, not served by any
 * registry): the path of the image file shared.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}
}
