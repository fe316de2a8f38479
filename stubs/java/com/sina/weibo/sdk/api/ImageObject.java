/*
 * Stand-in for the Sina Weibo SDK's image part of a share (social service, not served by any registry); the
 * share stand-in posts no picture anywhere, so the image is not kept.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public void setImageObject(Bitmap bitmap) {
	}
}
