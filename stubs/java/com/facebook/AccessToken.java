/*
 * Stand-in for the Facebook SDK's access token (sign-in service, not served by any registry): the token of the
 * one local account, current (and so valid) from the LoginButton stand-in's login until its logout.
 */
package com.facebook;

public class AccessToken {
	/**
	 * Kept in memory only; the SDK persists the token across launches.
	 */
	private static AccessToken current;

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}
}
