/*
 * Holds a second account profile, with sex and birth date, in its own preferences file. save
 * writes all seven fields, read reloads them in place and returns this for chaining, and clear
 * empties the file.
 */
package com.dravinex.zqWeatherEn.growUp;

import android.content.Context;
import android.content.SharedPreferences;

public class QQWeibo {
    private static final String PREFERENCES_NAME_QQ = "com_weibo_qq";

    public String name;
    public String nick;
    public String head;
    public int sex;
    public int birth_day;
    public int birth_month;
    public int birth_year;

    public void save(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME_QQ,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("name", name);
        editor.putString("nick", nick);
        editor.putString("head", head);
        editor.putInt("sex", sex);
        editor.putInt("birth_day", birth_day);
        editor.putInt("birth_month", birth_month);
        editor.putInt("birth_year", birth_year);
        editor.commit();
    }

    public void clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME_QQ,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();

        // Only the strings are reset; sex and the birth fields keep their in-memory values until
        // the next read.
        name = null;
        nick = null;
        head = null;
    }

    public QQWeibo read(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME_QQ,
                Context.MODE_APPEND);
        name = pref.getString("name", null);
        nick = pref.getString("nick", null);
        head = pref.getString("head", null);
        // Absent ints take the defaults given here, and absent strings come back null.
        sex = pref.getInt("sex", 1);
        birth_day = pref.getInt("birth_day", 1);
        birth_month = pref.getInt("birth_month", 1);
        birth_year = pref.getInt("birth_year", 1988);

        return this;
    }
}
