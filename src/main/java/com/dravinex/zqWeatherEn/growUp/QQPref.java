/*
 * Stores an account profile (name, nick, head) and its access token in one SharedPreferences file,
 * and mirrors the profile in static fields. save and read keep the fields and the file in step.
 * clear empties the whole file, token included, while clearAccessToken removes only the three
 * token keys. QQAccessToken carries the openid, the token string and an expiry in epoch
 * milliseconds, and parseAccessToken builds one from a JSON response.
 */
package com.dravinex.zqWeatherEn.growUp;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class QQPref {
    private static final String KEY_HEAD = "head";
    private static final String KEY_NICK = "nick";
    private static final String KEY_NAME = "name";
    /**
     * Static cache of the last profile saved or read, shared across the process. It is null before
     * read or save runs and after clear.
     */
    public static String head;
    public static String nick;
    public static String name;

    private static final String PREF = "com_qq";

    public static void save(Context ctx, String name, String nick, String head) {
        // A null context returns before the static fields are touched, so they keep their old
        // values.
        if(ctx == null) {
            return;
        }
        QQPref.name = name;
        QQPref.nick = nick;
        QQPref.head = head;

        SharedPreferences pref = ctx.getSharedPreferences(PREF, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_NICK, nick);
        editor.putString(KEY_HEAD, head);
        editor.commit();
    }

    public static void read(Context ctx) {
        if(ctx == null) {
            return;
        }
        SharedPreferences pref = ctx.getSharedPreferences(PREF, Context.MODE_APPEND);
        // Missing keys leave these fields null.
        name = pref.getString(KEY_NAME, null);
        nick = pref.getString(KEY_NICK, null);
        head = pref.getString(KEY_HEAD, null);
    }

    public static void clear(Context ctx) {
        if(ctx == null) {
            return;
        }
        SharedPreferences pref = ctx.getSharedPreferences(PREF, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Removes every key in the file, including the access-token entries written by
        // writeAccessToken.
        editor.clear();
        editor.commit();

        name = null;
        nick = null;
        head = null;
    }

    private static final String KEY_OPEN_ID = "openid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_in";

    public static void writeAccessToken(Context ctx, QQAccessToken token) {
        if(ctx == null || token == null) {
            return;
        }
        SharedPreferences pref = ctx.getSharedPreferences(PREF, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_OPEN_ID, token.getOpenid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        // Stores the absolute expiry time under the key named expires_in, not the seconds-to-live
        // that parseAccessToken received.
        editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
        editor.commit();
    }

    public static QQAccessToken readAccessToken(Context ctx) {
        if(ctx == null) {
            return null;
        }
        // For a non-null context a token object is returned even if nothing was stored, filled
        // with the defaults below.
        QQAccessToken token = new QQAccessToken();

        SharedPreferences pref = ctx.getSharedPreferences(PREF, Context.MODE_APPEND);
        token.setOpenid(pref.getString(KEY_OPEN_ID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }

    public static void clearAccessToken(Context ctx) {
        if(ctx == null) {
            return;
        }
        SharedPreferences pref = ctx.getSharedPreferences(PREF, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(KEY_OPEN_ID);
        editor.remove(KEY_ACCESS_TOKEN);
        editor.remove(KEY_EXPIRES_TIME);
        editor.commit();
    }

    public static class QQAccessToken {
        private static final String KEY_OPEN_ID = "openid";
        private static final String KEY_ACCESS_TOKEN = "access_token";
        private static final String KEY_EXPIRES_IN = "expires_in";
        private String openid;
        private String token;
        private long expiresTime;

        public static QQAccessToken parseAccessToken(JSONObject json) {
            QQAccessToken token = new QQAccessToken();
            try {
                token.openid = json.getString(KEY_OPEN_ID);
                token.token = json.getString(KEY_ACCESS_TOKEN);
                // expires_in arrives as a string holding seconds and is turned into an
                // epoch-millisecond deadline; for example, 3600 gives now + 3,600,000.
                long time = Long.parseLong(json.getString(KEY_EXPIRES_IN));
                token.expiresTime = System.currentTimeMillis() + time * 1000;
            } catch(JSONException e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
            return token;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public long getExpiresTime() {
            return expiresTime;
        }

        public void setExpiresTime(long expiresTime) {
            this.expiresTime = expiresTime;
        }

    }
}
