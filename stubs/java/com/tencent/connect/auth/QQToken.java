/*
 * Stand-in for the Tencent QQ SDK's session token (sign-in service, not served by any registry): whether the
 * session it was taken from was valid.
 */
package com.tencent.connect.auth;

public class QQToken {
	private final boolean valid;

	public QQToken(boolean valid) {
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}
}
