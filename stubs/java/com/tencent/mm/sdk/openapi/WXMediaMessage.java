/*
 * Stand-in for the WeChat SDK's shared message (WeChat is a host program on a device, not served by any
 * registry): title, description, one media object (WXImageObject or WXWebpageObject) and a thumbnail.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public String title;
	public String description;
	public Object mediaObject;
	public Bitmap thumbImage;

	public WXMediaMessage() {
	}

	public WXMediaMessage(Object mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap bitmap) {
		thumbImage = bitmap;
	}
}
