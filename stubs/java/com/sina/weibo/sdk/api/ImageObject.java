/*
 * Stand-in for the Sina Weibo SDK's image part of a share (social service, not served by any registry): keeps the
 * picture given, for the share stand-in's lastRequest.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public Bitmap image;

	public void setImageObject(Bitmap bitmap) {
		image = bitmap;
	}
}
