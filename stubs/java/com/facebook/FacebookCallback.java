/*
 * Stand-in for the Facebook SDK's login callback (sign-in service, not served by any registry).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
