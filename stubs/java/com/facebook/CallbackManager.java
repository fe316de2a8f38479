/*
 * Stand-in for the Facebook SDK's CallbackManager (sign-in service, not served by any registry). The LoginButton
 * stand-in completes its login on the click, with no login screen, so no activity result is ever the SDK's.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					// Always false here; the SDK's manager returns true for results it handles.
					return false;
				}
			};
		}
	}
}
