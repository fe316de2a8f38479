/*
 * Stand-in for the Tencent QQ SDK's error (sign-in and social service, not served by any registry).
 */
package com.tencent.tauth;

public class UiError {
	public final String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
