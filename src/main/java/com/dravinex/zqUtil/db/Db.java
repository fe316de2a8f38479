/*
 * Copies a prebuilt city database from the app's raw resources into the databases directory, then
 * looks up a city and province pair in it, either by row id or by the stored coordinates nearest a
 * given position. Each lookup builds a PresetDbHelper, and its constructor runs extractDatabase
 * before any connection opens. The file is therefore copied again whenever it is missing or the
 * version stored in SharedPreferences differs from DB_VERSION. Each lookup opens its own
 * connection and closes it before returning.
 */
package com.dravinex.zqUtil.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Db {
    private static final String TAG = "DB";
    
    public static final String DB_NAME = "city.db";
    /**
     * Compared with the "DbVersion" entry in the "MyPref" preferences; changing it makes the next
     * extractDatabase call delete the existing file and copy it again.
     */
    public static final int DB_VERSION = 75;
    public static final String TABLE_CITY = "CITY";
    public static final String KEY_ID = "_id";
    public static final String KEY_CITY_NAME = "cityname";
    public static final String KEY_PROVINCE = "province";
    
    /**
     * 将数据库解压到data目录下"databases/city.db"
     */
    public static boolean extractDatabase(Context context, String name) {
        // Returns true when the file already exists or was fully copied. Returns false after any
        // failure; in that case a partially written file is deleted, so the next call finds no
        // file and retries the copy.
        boolean retVal = false;
        File db = context.getDatabasePath(name);
        SharedPreferences pref = context.getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        int version = pref.getInt("DbVersion", 0);
        // The new version is recorded before the copy runs. A failed copy still leaves no file
        // behind, so the missing-file branch below repeats the copy on a later call.
        if (version != DB_VERSION) {
            Log.i(TAG, "extractDatabase: old version is " + version
                    + ", new version is " + DB_VERSION);
            if (db.exists()) {
                db.delete();
            }
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("DbVersion", DB_VERSION);
            editor.commit();
        }

        if (!db.exists()) {
            File directory = db.getParentFile();
            // The result of mkdirs is ignored; success is judged by whether the directory exists
            // afterwards, which also covers a directory that was already there.
            directory.mkdirs();
            if (directory.exists()) {
                try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(db));
                        InputStream inputStream = context.getResources().openRawResource(R.raw.city)) {

                    // Reads the raw resource in 8 KB chunks until read returns -1, writing only
                    // the bytes actually read each time, so a short final chunk is copied exactly.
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
     * Opens the copied file rather than building a schema. SQLiteOpenHelper opens lazily, so
     * running extractDatabase in the constructor puts the file in place before the first
     * getWritableDatabase call.
     */
    public static class PresetDbHelper extends SQLiteOpenHelper {
        public PresetDbHelper(Context context, String name) {
            super(context, name, null, DB_VERSION + 226);
            extractDatabase(context, name);
        }

        /**
         * The tables come from the copied file. If SQLiteOpenHelper's version check invokes these
         * callbacks, they only log and leave the database unchanged.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.e(TAG, "This should never been called.");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.e(TAG, "This should never been called.");
        }
    }

    /**
     * Returns {cityname, province} from the first row whose _id equals cityID, or null when no row
     * matches. For example, cityID 5 is passed as the selection argument "5".
     */
    public static String[] getCityName(Context context, int cityID) {
        PresetDbHelper preDbHelper = new PresetDbHelper(context, DB_NAME);
        SQLiteDatabase db = preDbHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_CITY, new String[] {
                KEY_CITY_NAME,
                KEY_PROVINCE
        }, KEY_ID + "=?", new String[] {
                "" + cityID
        }, null, null, null);
        String[] namePair = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                namePair = new String[] {
                        cursor.getString(cursor.getColumnIndex(KEY_CITY_NAME)),
                        cursor.getString(cursor.getColumnIndex(KEY_PROVINCE))
                };
                Log.v(TAG, "getCityName city:" +  namePair[0] + ", prov:" +  namePair[1]);
            }
            cursor.close();
        }
        db.close();
        return namePair;
    }
    
    /**
     * Returns {cityname, province} of the nearest stored city, or null when the position is (0, 0)
     * or no city lies within range.
     */
    public static String[] getCityByLatLon(Context context, final double latitude, final double longitude) {
        Log.v(TAG, "getCityByLat lat:" + latitude + ", lon:" + longitude);
        PresetDbHelper dbHelper = new PresetDbHelper(context, DB_NAME);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The inner select computes the absolute latitude and longitude differences for each row.
        // Only rows under 2 on both axes, and never _id 1, are kept, ordered by the sum of the two
        // differences. Example: for 39.9, 116.4, a row at 39.0, 117.0 gives 0.9 + 0.6 = 1.5.
        String sql = "select *,(lat1+lon1) as latAndlon from (select _id, cityname, province, abs(lat-?) as lat1 ,abs(lon-?) as lon1 from "
                + TABLE_CITY + ") as cityInfo where lat1<2 and lon1<2 and _id!=1 order by latAndlon asc";
        Cursor cursor = db.rawQuery(sql, new String[] {
                String.valueOf(latitude),
                String.valueOf(longitude)
        });
        String[] namePair = null;
        // a position of (0, 0) means no location is known
        if (Math.abs(latitude) > 0.0001 || Math.abs(longitude) > 0.0001) {
            // Only the first row is read; because of the ORDER BY it holds the smallest summed
            // difference.
            if (null != cursor) {  
                if (cursor.moveToNext()) {
                    namePair = new String[] {
                            cursor.getString(cursor.getColumnIndex(KEY_CITY_NAME)),
                            cursor.getString(cursor.getColumnIndex(KEY_PROVINCE))
                    };
                    Log.v(TAG, "getCityByLatLon city:" +  namePair[0] + ", prov:" +  namePair[1]);
                }
                cursor.close();
            }
        } else if (null != cursor) {
            // The query has already run at (0, 0), so its cursor is closed without being read and
            // null is returned.
            cursor.close();
        }
        db.close();
        return namePair;
    }
}
