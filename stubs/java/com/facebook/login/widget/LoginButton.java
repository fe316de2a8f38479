/*
 * Stand-in for the Facebook SDK's LoginButton (sign-in service, not served by any registry). A click logs the
 * one local account in at once (no login screen): its token becomes current and the registered callback gets
 * onSuccess; then, as the SDK's profile fetch would, its profile becomes current and profile trackers are told.
 * A click while logged in logs out.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
	private static final String ACCOUNT_ID = "100000000000001";

	private FacebookCallback<LoginResult> callback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		showState();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AccessToken.getCurrentAccessToken() == null) {
					AccessToken.setCurrentAccessToken(new AccessToken());
					if (callback != null) {
						callback.onSuccess(new LoginResult());
					}
					Profile.setCurrentProfile(new Profile(ACCOUNT_ID, "Local", null, "User", "Local User"));
				} else {
					AccessToken.setCurrentAccessToken(null);
					Profile.setCurrentProfile(null);
				}
				showState();
			}
		});
	}

	/** The local account grants every permission asked for. */
	public void setReadPermissions(String... permissions) {
	}

	/**
	 * The callback manager is ignored; the SDK routes the login result through it.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	private void showState() {
		setText(AccessToken.getCurrentAccessToken() == null ? "Log in with Facebook" : "Log out");
	}
}
