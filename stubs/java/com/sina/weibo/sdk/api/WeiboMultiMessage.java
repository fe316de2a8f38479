/*
 * Stand-in for the Sina Weibo SDK's share message (social service, not served by any registry): text, image
 * and one media part of any kind.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	/**
	 * Typed Object here; the SDK types it BaseMediaObject.
	 */
	public Object mediaObject;
}
