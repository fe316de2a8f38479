/*
 * Stand-in for the Sina Weibo SDK's error type (sign-in service, not served by any registry).
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
