/*
 * Authorizes a weibo account and binds its profile. AuthHelper handles single sign-on, and
 * AuthorizeActivity (request code 1000) is the fallback when the client is missing or its version
 * does not match. Once auth passes, the token fields are saved with Util.saveSharePersistent.
 * getUserInfo then reads the token back, fills the qq profile, saves it and calls
 * onAuthSuccess(0). isSessionValid compares the stored authorize time plus lifetime against the
 * current clock.
 */
package com.dravinex.zqUtil.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.activity.AuthorizeActivity;
import com.dravinex.zqWeatherEn.dialog.Toast;
import com.dravinex.zqWeatherEn.dialog.WaitingDialog;
import com.dravinex.zqWeatherEn.growUp.QQWeibo;
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONObject;

public class QQWbShareUtil {

	private static final String TAG = "QQWbShareUtil";

	private Activity context = null;

	public QQWeibo qq;

	private IWbCallback qqWbCallback;
	/**
	 * Set by the waiting dialog's cancel listener. When it is true, onResult drops the response,
	 * so nothing is saved and no callback or toast follows.
	 */
	boolean isCancel;

	public QQWbShareUtil(Activity context) {
		this.context = context;
		this.qqWbCallback = null;
		qq = new QQWeibo().read(context);
	}

	public void authorize(IWbCallback callBack) {
		qqWbCallback = callBack;
		// The client id resource is parsed as a long; a non-numeric value throws
		// NumberFormatException here.
		if (App.hasNetwork()) auth(Long.parseLong(context.getString(R.string.qq_ClientId)), context.getString(R.string.qq_ClientSecret));
		else Toast.makeText(context, R.string.binding_net_error, android.widget.Toast.LENGTH_SHORT).show();
	}

	private void auth(long appid, String appSecret) {
		Log.v(TAG, "auth appid:" + appid);
		AuthHelper.register(context, appid, appSecret, new OnAuthListener() {

			@Override
			public void onWeiBoNotInstalled() {
				Intent i = new Intent(context, AuthorizeActivity.class);
				// The calling activity receives the fallback result in onActivityResult under
				// request code 1000.
				context.startActivityForResult(i, 1000);
			}

			@Override
			public void onWeiboVersionMisMatch() {
				Intent i = new Intent(context, AuthorizeActivity.class);

				context.startActivityForResult(i, 1000);
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				try {
					Log.v(TAG, "onAuthPassed  expiresIn:" + token.expiresIn + ",sys:" + System.currentTimeMillis() / 1000);
					Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
					Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
					Util.saveSharePersistent(context, "OPEN_ID", token.openID);
					Util.saveSharePersistent(context, "OPEN_KEY", context.getString(R.string.qq_ClientSecret));
					Util.saveSharePersistent(context, "REFRESH_TOKEN", token.refreshToken);
					Util.saveSharePersistent(context, "CLIENT_ID", context.getString(R.string.qq_ClientId));
					// AUTHORIZETIME is stored in seconds so that isSessionValid can add it to
					// EXPIRES_IN.
					Util.saveSharePersistent(context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000));
					getUserInfo();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, R.string.auth_failed, android.widget.Toast.LENGTH_SHORT).show();
				}

				// Unregistering is in its own try block, so it still runs after a failed save or
				// profile request.
				try {
					AuthHelper.unregister(context);
				} catch (Exception e) {
					Log.e(getClass().getName(), "AuthHelper.unregister", e);
				}
			}

			@Override
			public void onAuthFail(int result, String err) {
				Log.v(TAG, "onAuthFail result:" + result + ", err:" + err);
				AuthHelper.unregister(context);

				Toast.makeText(context, R.string.auth_failed, android.widget.Toast.LENGTH_SHORT).show();
			}
		});
		// Authorization starts only after the listener is registered above; calling it before
		// register would leave the outcome unhandled.
		AuthHelper.auth(context, "");
	}

	public boolean isSessionValid() {
		String expiresIn = Util.getSharePersistent(context, "EXPIRES_IN");
		// If either value is empty, there is no session. Example: an authorize time of 1,000 s and
		// a lifetime of 3,600 s stay valid until the clock passes 4,600,000 ms. A non-numeric
		// stored value makes Long.valueOf throw.
		String authorizeTime = Util.getSharePersistent(context, "AUTHORIZETIME");
		// both values are stored in seconds
		return !(authorizeTime.equals("") || expiresIn.equals("")) && Long.valueOf(authorizeTime) * 1000 + Long.valueOf(expiresIn) * 1000 > System.currentTimeMillis();
	}

	public void getUserInfo() {
		// The token comes from storage, not from memory, so this works only after onAuthPassed has
		// saved ACCESS_TOKEN.
		final AccountModel account = new AccountModel(Util.getSharePersistent(context, "ACCESS_TOKEN"));

		final WaitingDialog dialog = WaitingDialog.createDialog(context, R.style.Theme_dialog);
		dialog.setMessage(context.getString(R.string.boundle_waiting));
		dialog.show();
		isCancel = false;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isCancel = true;
			}
		});

		UserAPI userAPI = new UserAPI(account);

		userAPI.getUserInfo(context, "json", new HttpCallback() {

			@Override
			public void onResult(Object arg0) {
				// When cancelled, the dialog is already closed by the cancel, so nothing is
				// dismissed here.
				if (!isCancel) {
					dialog.dismiss();
					try {
						ModelResult obj = (ModelResult) arg0;
						Log.v(TAG, "arg0:" + obj.getObj().toString());
						// Fields are assigned one by one. If one is missing, the exception skips
						// save and the callback, but the earlier fields stay set on qq in memory.
						JSONObject jsonObject = new JSONObject(obj.getObj().toString()).getJSONObject("data");
						qq.birth_day = jsonObject.getInt("birth_day");
						qq.birth_month = jsonObject.getInt("birth_month");
						qq.birth_year = jsonObject.getInt("birth_year");
						qq.name = jsonObject.getString("name");
						qq.nick = jsonObject.getString("nick");
						qq.head = jsonObject.getString("head");
						qq.sex = jsonObject.getInt("sex");
						qq.save(context);
						Log.v(TAG, "name " + qq.name + ",nick " + qq.nick + ",head " + qq.head);
						if (qqWbCallback != null) qqWbCallback.onAuthSuccess(0);
					} catch (Exception e) {
						Log.e(TAG, "onResult", e);
						Toast.makeText(context, R.string.binding_failure, android.widget.Toast.LENGTH_SHORT).show();
					}
				}
			}

		}, null, 4);
	}
}
