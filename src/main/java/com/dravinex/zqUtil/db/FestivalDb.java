/*
 * Supplies holiday and solar-term names for dates, from a prebuilt festival database and from
 * resource tables. extractDatabase copies festival.db out of raw resources whenever the version
 * recorded in SharedPreferences changes; the query methods then read name, illustrate and image
 * rows by name. Date checks work on a month*100+day key. checkFestivalLunar matches lunar dates
 * from LunarUtil against a resource table, and checkFestivalSolar matches weekday rules and fixed
 * dates. checkSolarTerms and getSolarTermsByIndex compute the 24 solar-term dates for a two-digit
 * year into the shared static array solar_terms_day, and that array is recomputed only when the
 * year changes. getTodayFestival and getClosestFestival combine these checks for today or for the
 * next days.
 */
package com.dravinex.zqUtil.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqUtil.tools.LunarUtil;
import com.dravinex.zqWeatherEn.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class FestivalDb {
    private static final String TAG = "FestivalDb";
    
    private static final String DB_NAME = "festival.db";
    /**
     * Compared with the "festivalDbVersion" entry in the same "MyPref" preferences that Db uses,
     * under a different key, so the two databases are versioned independently.
     */
    private static final int DB_VERSION = 4;
    // 表名festival
    private static final String DB_TABLE_JIERI = "festival";
    // 表名jieqi
    private static final String DB_TABLE_JIEQI = "jieqi";
    // 字段name,illustrate,image
    
    private static int[] solar_terms_day = new int[25];

    /**
     * Runs extractDatabase in the constructor so the copied file exists before the lazily opened
     * connection is first requested; the callbacks below only log and never change the copied
     * tables.
     */
    public static class FestivalDbHelper extends SQLiteOpenHelper {
        public FestivalDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            extractDatabase(context);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.e(TAG, "This should never been called.");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.e(TAG, "This should never been called.");
        }
    }
    
    public static boolean extractDatabase(Context context) {
        // Follows the same steps as Db.extractDatabase but for festival.db and R.raw.festival.
        // Returns true if the file exists or was fully copied; on failure it deletes any partial
        // file so the next call copies it again.
        boolean retVal = false;
        File db = context.getDatabasePath(DB_NAME);
        SharedPreferences pref = context.getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        int version = pref.getInt("festivalDbVersion", 0);
        if (version != DB_VERSION) {
            if (db.exists()) {
                db.delete();
            }
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("festivalDbVersion", DB_VERSION);
            editor.commit();
        }

        if (!db.exists()) {
            File directory = db.getParentFile();
            directory.mkdirs();
            if (directory.exists()) {
                try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(db));
                        InputStream inputStream = context.getResources().openRawResource(R.raw.festival)) {

                    byte[] buffer = new byte[8192];
                    int length;
                    while (true) {
                        length = inputStream.read(buffer);
                        if (-1 == length) {
                            break;
                        } else {
                            bufferedOutputStream.write(buffer, 0, length);
                        }
                    }
                    inputStream.close();
                    bufferedOutputStream.close();

                    retVal = true;
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "Can not access db file.", e);
                } catch (IOException e) {
                    Log.e(TAG, "Access db error.", e);
                }
            } else {
                Log.e(TAG, "Can not make db directory.");
            }
        } else {
            retVal = true;
        }
        if (!retVal) {
            Log.e(TAG, "extractDatabase error");
            if (db.exists()) {
                db.delete();
            }
        }
        return retVal;
    }
    
    /**
     * Returns {name, illustrate, image} from the first row of the festival table whose name
     * matches exactly, or null. Each call opens its own connection and closes it.
     */
    public static String[] queryFestival(Context context, String festival) {
        Log.v(TAG, "query festival: " + festival);
        FestivalDbHelper dbHelper = new FestivalDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + DB_TABLE_JIERI  + " where name=?", new String[] {
            festival
        });
        String[] data = null;
        if (null != cursor) {
            if (cursor.moveToNext()) {
                data = new String[] {
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("illustrate")),
                    cursor.getString(cursor.getColumnIndex("image"))
                };
            }
            cursor.close();
        }
        db.close();
        return data;
    }
    
    /**
     * Returns {name, illustrate, image} from the first row of the jieqi table whose name matches
     * exactly, or null when there is none.
     */
    public static String[] queryJieQi(Context context, String jieqi) {
        Log.v(TAG, "query jieqi: " + jieqi);
        FestivalDbHelper dbHelper = new FestivalDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + DB_TABLE_JIEQI  + " where name=?", new String[] {
            jieqi
        });
        String[] data = null;
        if (null != cursor) {
            if (cursor.moveToNext()) {
                data = new String[] {
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("illustrate")),
                    cursor.getString(cursor.getColumnIndex("image"))
                };
            }
            cursor.close();
        }
        db.close();
        return data;
    }
    
    /**
     * Returns three slots for today: [0] a lunar festival, [1] a Gregorian festival, [2] a solar
     * term. Any slot is null when nothing matches.
     */
    public static String[] getTodayFestival(Context context) {
        String[] retFestival = new String[3];
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int week = cal.get(Calendar.DAY_OF_WEEK);
        int[] lunarArray = LunarUtil.computeChineseFields(year, month, day);
        retFestival[0] = checkFestivalLunar(context, lunarArray[0], lunarArray[1], lunarArray[2]);
        retFestival[1] = checkFestivalSolar(context, month, day, week);
        retFestival[2] = checkSolarTerms(context, year, month, day);
        return retFestival;
    }
    
    /**
     * Scans today and the following 9 days and returns the first day that has a festival, or null
     * if none of the 10 days has one.
     */
    public static ClosestFestival getClosestFestival(Context context) {
        int MAX_DAYS = 10;
        String ret = null;
        int offsetDay = 0;
        Calendar cal = Calendar.getInstance();
        long initDate = System.currentTimeMillis();
        // 86,400,000 fits in an int. Because oneDayTime is a long, offsetDay * oneDayTime is
        // computed in long arithmetic.
        long oneDayTime = 1000 * 60 * 60 * 24; //millis of one day
        for (offsetDay = 0; offsetDay < MAX_DAYS; ++offsetDay) {
            long offsetTime = initDate + offsetDay * oneDayTime;
            cal.setTimeInMillis(offsetTime);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int week = cal.get(Calendar.DAY_OF_WEEK);
            int[] lunarArray = LunarUtil.computeChineseFields(year, month, day);
            // A lunar festival wins over a Gregorian one on the same day; solar terms are looked
            // at only when neither matches.
            ret = checkFestivalLunar(context, lunarArray[0], lunarArray[1], lunarArray[2]);
            if (null == ret) {
                ret = checkFestivalSolar(context, month, day, week);
            }
            if (null != ret) {
                break;
            }
            String term = checkSolarTerms(context, year, month, day);
            if (null == term) {
                continue;
            } else if (term.equals("清明")) {
                // Of the solar terms only this one counts, and it is reported under the festival
                // name 清明节. Any other term is skipped and the scan goes on to the next day.
                ret = "清明节";
                break;
            }
        }
        // offsetDay keeps the value at which the loop stopped, so 0 means today and 3 means three
        // days ahead.
        ClosestFestival retObj = null;
        if (null != ret) {
            retObj = new ClosestFestival();
            retObj.festival = ret;
            retObj.offsetDay = offsetDay;
        }
        return retObj;
    }
    
    /**
     * Drops the sign of the month before matching. Month 12, day 29 is handled apart because it is
     * reported only when that month has just 29 days.
     */
    private static String checkFestivalLunar(Context context, int yea, int mon, int day) {
        if (Math.abs(mon) == 12 && day == 29) {
            // When month 12 has 29 days, day 29 returns entry 8 of festival_lunar. When it has 30
            // days, null is returned without consulting the table.
            if (29 == LunarUtil.daysInChineseMonth(yea, mon)) {
                return context.getResources().getStringArray(R.array.festival_lunar)[8];
            } else {
                return null;
            }
        } else {
            int[] festival_lunar = context.getResources().getIntArray(R.array.festival_lunar_time);
            // Builds the lookup key from month and day, so month 8, day 15 becomes 815; the
            // matching index in festival_lunar_time selects the name in festival_lunar.
            int num = Math.abs(mon) * 100 + day;
            for (int i = 0; i < festival_lunar.length; i++) {
                if (festival_lunar[i] == num) {
                    return context.getResources().getStringArray(R.array.festival_lunar)[i];
                }
            }
            return null;
        }
    }
    
    /**
     * Checks weekday-based holidays first, then a fixed-date table. week follows
     * Calendar.DAY_OF_WEEK, where 1 is Sunday and 5 is Thursday.
     */
    private static String checkFestivalSolar(Context context, int month, int day, int week) {
        // A Sunday falling on days 8 to 14 of May is the second Sunday of that month.
        if (month == 5 && week == 1) {
            if (day > 7 && day <= 14) {
                return context.getString(R.string.mather_day);
            }
        } else if (month == 6 && week == 1) {
            // A Sunday falling on days 15 to 21 of June is the third Sunday.
            if (day > 14 && day <= 21) {
                return context.getString(R.string.father_day);
            }
        } else if (month == 11 && week == 5) {
            // A Thursday falling on days 22 to 28 of November is the fourth Thursday.
            if (day > 21 && day <= 28) {
                return context.getString(R.string.thanksgiving_day);
            }
        }
        // Also reached when a weekday rule's month and weekday matched but the day did not.
        // Example: June 1 gives key 601, which is looked up in festival_solar_time.
        int[] festival_solar = context.getResources().getIntArray(R.array.festival_solar_time);
        int num = month * 100 + day;
        for (int i = 0; i < festival_solar.length; i++) {
            if (festival_solar[i] == num) {
                return context.getResources().getStringArray(R.array.festival_solar)[i];
            }
        }
        return null;
    }
    
    /**
     * Returns the name of the solar term that falls on the given date, or null. The year is
     * reduced to its last two digits before any computation.
     */
    public static String checkSolarTerms(Context context, int year, int month, int day) {
        float[] C = {
            5.4055f,
            20.12f,
            3.87f,
            18.73f,
            5.63f,
            20.646f,
            4.81f,
            20.1f,
            5.52f,
            21.04f,
            5.678f,
            21.37f,
            7.108f,
            22.83f,
            7.5f,
            23.13f,
            7.646f,
            23.042f,
            8.318f,
            23.438f,
            7.438f,
            22.36f,
            7.18f,
            21.94f
        };
        year %= 100;
        // solar_terms_day[0] caches the two-digit year whose dates fill slots 1 to 24. This method
        // and getSolarTermsByIndex share the array, so switching years causes a recompute.
        if (solar_terms_day[0] != year) {
            Log.v(TAG, "year = " + year);
            float YD = 0.2422f * year;
            int L;
            solar_terms_day[0] = year;

            for (int i = 0; i < 24; i++) {
                if (i < 4) {
                    // The first four terms use the previous year in this count.
                    L = (year - 1) / 4;
                } else {
                    L = year / 4;
                }
                // The float result is truncated to a day of month. Example for 2024: year 24, YD =
                // 5.8128; for i = 0, L = 23/4 = 5, so 5.4055 + 5.8128 - 5 = 6.2183, which gives 6.
                solar_terms_day[i + 1] = (int) (C[i] + YD - L);
            }
            // Fixed corrections for particular two-digit years, applied to single slots before the
            // month encoding below is added.
            if (year == 26) {
                solar_terms_day[4] = 18;
            } else if (year == 84) {
                solar_terms_day[6] += 1;
            } else if (year == 8) {
                solar_terms_day[10] += 1;
            } else if (year == 16) {
                solar_terms_day[13] += 1;
            } else if (year == 2) {
                solar_terms_day[15] += 1;
            } else if (year == 89) {
                solar_terms_day[20] += 1;
                solar_terms_day[21] += 1;
            } else if (year == 21) {
                solar_terms_day[24] -= 1;
            } else if (year == 19) {
                solar_terms_day[1] -= 1;
            }
            for (int i = 0; i < 24; i++) {
                // Adds the month as hundreds, two terms per month, so index 0 or 1 gets +100 and
                // index 22 or 23 gets +1200. Day 6 at index 0 becomes 106.
                solar_terms_day[i + 1] += (1 + i / 2) * 100;
            }
        }
        for (int i = 0; i < 24; i++) {
            // Compares against the same month*100+day form, so January 6 matches 106.
            if (month * 100 + day == solar_terms_day[i + 1]) {
                return context.getResources().getStringArray(R.array.solar_terms)[i];
            }
        }
        return null;
    }
    
    /**
     * Returns the encoded month*100+day date of the term at index for the current year, for
     * example 106. It fills or reuses the same cache as checkSolarTerms.
     */
    public static int getSolarTermsByIndex(int index) {
        float[] C = {
                5.4055f,
                20.12f,
                3.87f,
                18.73f,
                5.63f,
                20.646f,
                4.81f,
                20.1f,
                5.52f,
                21.04f,
                5.678f,
                21.37f,
                7.108f,
                22.83f,
                7.5f,
                23.13f,
                7.646f,
                23.042f,
                8.318f,
                23.438f,
                7.438f,
                22.36f,
                7.18f,
                21.94f
        };
        // Wraps the index into 0–23, so 24 selects the first term again.
        index %= 24;
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        year %= 100;
        if (solar_terms_day[0] != year) {
            Log.v(TAG, "year = " + year);
            float YD = 0.2422f * year;
            int L;
            solar_terms_day[0] = year;

            for (int i = 0; i < 24; i++) {
                if (i < 4) {
                    L = (year - 1) / 4;
                } else {
                    L = year / 4;
                }
                solar_terms_day[i + 1] = (int) (C[i] + YD - L);
            }
            if (year == 26) {
                solar_terms_day[4] = 18;
            } else if (year == 84) {
                solar_terms_day[6] += 1;
            } else if (year == 8) {
                solar_terms_day[10] += 1;
            } else if (year == 16) {
                solar_terms_day[13] += 1;
            } else if (year == 2) {
                solar_terms_day[15] += 1;
            } else if (year == 89) {
                solar_terms_day[20] += 1;
                solar_terms_day[21] += 1;
            } else if (year == 21) {
                solar_terms_day[24] -= 1;
            } else if (year == 19) {
                solar_terms_day[1] -= 1;
            }
            for (int i = 0; i < 24; i++) {
                solar_terms_day[i + 1] += (1 + i / 2) * 100;
            }
        }
        return solar_terms_day[index + 1];
    }
    
    /**
     * Result of getClosestFestival: the festival name, and how many days from today it falls.
     */
    public static class ClosestFestival{
        public String festival;
        public int offsetDay;
    }
}
