/*
 * Keeps the signed-in user's profile in the "UserInfo" SharedPreferences file, reached through the
 * App context. Each new User loads itself from that file in its constructor. Callers change the
 * public fields and then call save to persist them. Other helpers turn a birth month and day into
 * a horoscope index and load the head image from app-private storage by its file name.
 */
package com.dravinex.zqWeatherEn.growUp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravinex.zqWeatherEn.App;

import java.io.FileInputStream;

public class User {

	private static final String PREF = "UserInfo";

	private static final String ACCOUNT = "account";
	private static final String NICKNAME = "nickname";
	private static final String HEADFILENAME = "headFileName";
	private static final String PASSWORD = "password";
	private static final String PLATFORM = "platform";
	private static final String LOGIN = "login";
	private static final String HOROSCOPE = "constellation";
	private static final String SEX = "sex";
	private static final String BIRTHDAY = "birthday";

	public static final String FILENAME_FACEBOOK = "facebook_head.jpg";
	public static final String FILENAME_SINA = "sina_head.jpg";
	public static final String FILENAME_QQ = "qq_head.jpg";
	public static final String FILENAME_EMAIL = "email_head.jpg";

	/**
	 * These values are stored under the "platform" key, and PLATFORM_NULL is what read returns
	 * when nothing was saved.
	 */
	public static final int PLATFORM_EMAIL = 3;
	public static final int PLATFORM_FACEBOOK = 4;
	public static final int PLATFORM_NULL = -1;

	// 昵称
	public String nickname;

	// 头像文件名
	public String headFileName;

	// 密码
	public String password;

	// 账户
	public String account;

	// 生日
	public String birthday;

	// 性别
	public int sex;

	// 星座
	public int horoscope;

	// 平台
	public int platform;

	// 是否已经登录
	public boolean login;

	/**
	 * Reading here means every instance reflects the file as it stood when the instance was
	 * created.
	 */
	public User() {
		read();
	}

	public void save() {
		Context ctx = App.getContext();
		SharedPreferences pref = ctx.getSharedPreferences(PREF, 0);
		SharedPreferences.Editor e = pref.edit();
		e.putInt(PLATFORM, platform);
		e.putString(ACCOUNT, account);
		e.putString(NICKNAME, nickname);
		e.putString(HEADFILENAME, headFileName);
		// Because save removes this key, read gets null for password after any save, whatever
		// value the field held.
		e.remove(PASSWORD); // 密码不以明文保存
		e.putString(BIRTHDAY, birthday);
		e.putInt(SEX, sex);
		e.putInt(HOROSCOPE, horoscope);
		e.putBoolean(LOGIN, login);
		e.commit();
	}

	public void read() {
		Context ctx = App.getContext();
		SharedPreferences pref = ctx.getSharedPreferences(PREF, 0);
		account = pref.getString(ACCOUNT, null);
		// When no value has been saved, these defaults apply: birthday "1988-01-01", sex 1,
		// horoscope 0, platform PLATFORM_NULL and logged out.
		birthday = pref.getString(BIRTHDAY, "1988-01-01");
		password = pref.getString(PASSWORD, null);
		nickname = pref.getString(NICKNAME, null);
		headFileName = pref.getString(HEADFILENAME, null);
		platform = pref.getInt(PLATFORM, PLATFORM_NULL);
		sex = pref.getInt(SEX, 1);
		horoscope = pref.getInt(HOROSCOPE, 0);
		login = pref.getBoolean(LOGIN, false);
	}

	/**
	 * This clears the file through the given context but does not reset this object's fields, so a
	 * later save writes them back.
	 */
	public void clean(Context c) {
		SharedPreferences pref = c.getSharedPreferences(PREF, 0);
		SharedPreferences.Editor e = pref.edit();
		e.clear();
		e.commit();
	}

	/**
	 * Maps a month (1-12) and day to a horoscope index from 0 to 11.
	 */
	public int date2Horoscope(int month, int date) {
		// beforeCutOff is true when the day falls before the month's cut-off, so the date still
		// belongs to index month - 1.
		boolean beforeCutOff = false;
		// Each case sets the cut-off day for its month, and dates before that day keep index month
		// - 1.
		switch (month) {
		case 1:
			beforeCutOff = date < 21;
			break;
		case 2:
			beforeCutOff = date < 22;
			break;
		case 3:
			beforeCutOff = date < 21;
			break;
		case 4:
			beforeCutOff = date < 21;
			break;
		case 5:
			beforeCutOff = date < 23;
			break;
		case 6:
			beforeCutOff = date < 23;
			break;
		case 7:
			beforeCutOff = date < 23;
			break;
		case 8:
			beforeCutOff = date < 23;
			break;
		case 9:
			beforeCutOff = date < 24;
			break;
		case 10:
			beforeCutOff = date < 24;
			break;
		case 11:
			beforeCutOff = date < 23;
			break;
		case 12:
			beforeCutOff = date < 23;
			break;
		default:
			break;
		}
		// For March 25 the cut-off is 21, so month becomes 4 and the method returns 3. For March
		// 10 it returns 2. A month outside 1 to 12 falls to the default case and is still shifted
		// by one without any clamping.
		if (!beforeCutOff)
			month++;
		// For December 25 the month becomes 13 and wraps to 1, giving 0. January 1 to 20 also
		// gives 0.
		if (month == 13)
			month = 1;
		return month - 1;
	}

	/**
	 * 获取用户头像图标
	 * */
	public Bitmap getUserIcon() {
		Bitmap headIcon = null;
		// With no head file name, or when opening or decoding fails, the method returns null.
		if (headFileName != null) {
			FileInputStream fis = null;
			try {
				fis = App.getContext().openFileInput(headFileName);

				headIcon = BitmapFactory.decodeStream(fis);
				fis.close();
				// Setting fis to null after a successful close stops the finally block from
				// closing the stream a second time.
				fis = null;
			} catch (Exception e) {
				headIcon = null;
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return headIcon;
	}
}
