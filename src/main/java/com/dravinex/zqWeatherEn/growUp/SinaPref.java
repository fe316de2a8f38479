/*
 * Stores a Sina Weibo user's display profile (name, nick, head) and OAuth token fields in one
 * SharedPreferences file, all through static methods. Profile values are kept in both the file and
 * the public static fields. save writes both, read copies the file into the fields, and clear
 * empties both. Token fields live only in the file: writeAccessToken stores them and
 * readAccessToken rebuilds an Oauth2AccessToken from them.
 */
package com.dravinex.zqWeatherEn.growUp;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class SinaPref {

	/**
	 * Profile keys and token keys share this one file, so clear also removes the saved token.
	 */
	private static final String PREF = "com_weibo_sina";

	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "accessToken";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_EXPIRES_IN = "expires_in";
	private static final String KEY_NAME = "name";
	private static final String KEY_NICK = "nick";
	private static final String KEY_HEAD = "head";

	/**
	 * These fields are null until save or read runs in this process, so callers should call read
	 * first.
	 */
	public static String name;
	public static String nick;
	public static String head;

	/**
	 * A null ctx makes this a no-op and leaves the static fields unchanged.
	 */
	public static void save(Context ctx, String name, String nick, String head) {
		if (ctx != null) {
			SinaPref.name = name;
			SinaPref.nick = nick;
			SinaPref.head = head;

			SharedPreferences pref = ctx.getSharedPreferences(PREF,
					Context.MODE_APPEND);
			SharedPreferences.Editor e = pref.edit();
			e.putString(KEY_NAME, name);
			e.putString(KEY_NICK, nick);
			e.putString(KEY_HEAD, head);
			e.commit();
		}
	}

	public static void read(Context ctx) {
		if (ctx != null) {
			SharedPreferences pref = ctx.getSharedPreferences(PREF,
					Context.MODE_APPEND);
			name = pref.getString(KEY_NAME, null);
			nick = pref.getString(KEY_NICK, null);
			head = pref.getString(KEY_HEAD, null);
		}
	}

	public static void clear(Context ctx) {
		if (ctx != null) {
			SharedPreferences pref = ctx.getSharedPreferences(PREF,
					Context.MODE_APPEND);
			SharedPreferences.Editor e = pref.edit();
			// This wipes every key in the file, including the four token keys, unlike
			// clearAccessToken.
			e.clear();
			e.commit();
			name = null;
			nick = null;
			head = null;
		}
	}

	public static void writeAccessToken(Context ctx,
			Oauth2AccessToken accessToken) {
		if (ctx == null || accessToken == null) {
			return;
		}

		SharedPreferences pref = ctx.getSharedPreferences(PREF,
				Context.MODE_APPEND);
		SharedPreferences.Editor e = pref.edit();
		e.putString(KEY_UID, accessToken.getUid());
		e.putString(KEY_ACCESS_TOKEN, accessToken.getToken());
		e.putString(KEY_REFRESH_TOKEN, accessToken.getRefreshToken());
		// The expiry is stored as a decimal string (3600 becomes "3600") because readAccessToken
		// parses it back with Long.valueOf.
		e.putString(KEY_EXPIRES_IN,
				String.valueOf(accessToken.getExpiresTime()));
		e.commit();
	}

	/**
	 * Returns null only when ctx is null; otherwise it returns a new token that has empty strings
	 * and expiry 0 when nothing was saved.
	 */
	public static Oauth2AccessToken readAccessToken(Context ctx) {
		Oauth2AccessToken token = null;
		if (ctx != null) {
			token = new Oauth2AccessToken();
			SharedPreferences pref = ctx.getSharedPreferences(PREF,
					Context.MODE_APPEND);
			token.setUid(pref.getString(KEY_UID, ""));
			token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
			token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
			token.setExpiresTime(Long.valueOf(pref
					.getString(KEY_EXPIRES_IN, "0")));
		}
		return token;
	}

	public static void clearAccessToken(Context ctx) {
		if (ctx != null) {
			SharedPreferences pref = ctx.getSharedPreferences(PREF,
					Context.MODE_APPEND);
			SharedPreferences.Editor e = pref.edit();
			// Only the token keys are removed; name, nick and head stay in the file and in the
			// static fields.
			e.remove(KEY_UID);
			e.remove(KEY_ACCESS_TOKEN);
			e.remove(KEY_REFRESH_TOKEN);
			e.remove(KEY_EXPIRES_IN);
			e.commit();
		}
	}
}
