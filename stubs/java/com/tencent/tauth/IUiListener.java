/*
 * Stand-in for the Tencent QQ SDK's result listener (sign-in and social service, not served by any registry).
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
