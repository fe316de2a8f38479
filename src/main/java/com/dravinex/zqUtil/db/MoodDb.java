/*
 * Keeps a user's mood records in a local SQLite table built by MoodDbHelper. saveMood inserts or
 * updates one row per time value, keyed together with a fixed mark of -1 and usid "user"; the read
 * methods list rows newest first, count rows for each feeling value, or check whether the current
 * mood time already has a row. Each public method opens its own connection and closes it before
 * returning.
 */
package com.dravinex.zqUtil.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.Mood;

import java.util.ArrayList;

public class MoodDb {
	private static final String TAG = "MoodDb";

	private static final String DB_NAME = "mood.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_MOOD = "Mood";
	private static final String KEY_MARK = "mark";
	private static final String KEY_USID = "usid";
	private static final String KEY_MOOD = "feeling";
	private static final String KEY_MOODTEXT = "moodText";
	private static final String KEY_WEATHER = "weather";
	private static final String KEY_TIME = "time";

	/**
	 * Unlike the preset databases, this schema is created in code. A version change drops the Mood
	 * table and recreates it, which discards all saved moods.
	 */
	private static class MoodDbHelper extends SQLiteOpenHelper {
		public MoodDbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.v(TAG, "onCreate");
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE ").append(TABLE_MOOD)
					.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT")
					.append(",").append(KEY_MARK).append(" INTEGER")
					.append(",").append(KEY_USID).append(" TEXT")
					.append(",").append(KEY_MOOD).append(" INTEGER")
					.append(",").append(KEY_WEATHER).append(" TEXT")
					.append(",").append(KEY_MOODTEXT).append(" TEXT")
					.append(",").append(KEY_TIME).append(" LONG").append(");");
			Log.v(TAG, sb.toString());
			db.execSQL(sb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.v(TAG, "onUpgrade.");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MOOD);
			onCreate(db);
		}
	}

	/**
	 * Saves the current mood without its text; any text already stored for the same time is kept
	 * on update.
	 */
	public static void saveMood(Context context) {
		MoodDb.saveMood(context, Mood.getCurMood(), false);
	}

	/**
	 * Saves the current mood built from text, writing the text column as well.
	 */
	public static void saveMood(Context context, String text) {
		MoodDb.saveMood(context, Mood.getCurMood(text), true);
	}
	

	public static void saveMood(Context context, Mood mood, boolean saveMoodText) {
		// A null mood, or a feeling of zero or less, is never stored, so placeholder entries with
		// feeling -1 cannot reach the table.
		if (null == mood || mood.feeling <= 0) {
			return;
		}
		MoodDbHelper dbHelper = new MoodDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// The fixed mark and usid, together with time, identify the row to update.
		int mark = -1;
		String usid = "user";
		cv.put(KEY_MARK, mark);
		cv.put(KEY_USID, usid);
		cv.put(KEY_MOOD, mood.feeling);
		// Leaving the text out of cv means an update keeps the existing moodText and an insert
		// leaves it null.
		if (saveMoodText) {
			cv.put(KEY_MOODTEXT, mood.moodText);
		}
		cv.put(KEY_WEATHER, mood.weather);
		cv.put(KEY_TIME, mood.time);
		// Updates the row when one already exists for this mark, usid and time, and inserts one
		// otherwise, so each time value holds at most one mood for this key.
		Cursor c = db
				.rawQuery(
						"select * from " + TABLE_MOOD
								+ " where mark=? and usid=? and time=?",
						new String[] { String.valueOf(mark), usid,
								String.valueOf(mood.time) });
		if (c != null) {
			if (c.moveToNext()) {
				Log.v(TAG, "update mood mark:" + mark + ", time:" + mood.time);
				db.update(TABLE_MOOD, cv, KEY_MARK + "=? and " + KEY_USID
						+ "=? and " + KEY_TIME + "=?",
						new String[] { String.valueOf(mark), usid,
								String.valueOf(mood.time) });
			} else {
				Log.v(TAG, "insert mood mark:" + mark + ", time:" + mood.time);
				db.insert(TABLE_MOOD, null, cv);
			}
			c.close();
		}
		db.close();
	}

	/**
	 * Copies only feeling, moodText, weather and time; _id, mark and usid are not carried into the
	 * Mood.
	 */
	private static Mood getMoodFromCursor(Context context, Cursor c) {
		Mood item = new Mood();
		item.feeling = c.getInt(c.getColumnIndex(KEY_MOOD));
		item.moodText = c.getString(c.getColumnIndex(KEY_MOODTEXT));
		item.weather = c.getString(c.getColumnIndex(KEY_WEATHER));
		item.time = c.getLong(c.getColumnIndex(KEY_TIME));
		return item;
	}

	/**
	 * Returns every mood for mark -1 and usid "user", newest first, with placeholder entries whose
	 * feeling is -1 inserted at short gaps.
	 */
	public static ArrayList<Mood> getAllMood(Context context) {
		ArrayList<Mood> result = new ArrayList<Mood>();

		MoodDbHelper dbHelper = new MoodDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		int mark = -1;
		String usid = "user";
		c = db.query(TABLE_MOOD, null, KEY_MARK + "=? and " + KEY_USID + "=?",
				new String[] { String.valueOf(mark), usid }, null, null, KEY_TIME + " DESC");
		Mood lastMood = null;
		if (c != null) {
			while (c.moveToNext()) {
				Mood mood = getMoodFromCursor(context, c);
				if (null != lastMood) {
					// Example: times 20 then 15 give a gap of 5, so a placeholder with time 15 is
					// added before the mood at 15. Gaps of 1, or of 31 and more, add nothing.
					long offsetTime = lastMood.time - mood.time;
					// mark a short gap between two saved moods with an empty entry
					if (offsetTime > 1 && offsetTime < 31) {
						Mood voidMood = new Mood();
						voidMood.feeling = -1;
						voidMood.time = mood.time;
						result.add(voidMood);
					}
				}
				result.add(mood);
				lastMood = mood;
			}
			c.close();
		}
		db.close();
		return result;
	}
	
	public static int[] getMoodCounts(Context context) {
		MoodDbHelper dbHelper = new MoodDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Index i-1 holds the count for feeling i, for i from 1 to 5; rows with any other feeling
		// are not counted.
		int result[] = new int[5];
		int mark = -1;
		String usid = "user";
		for (int i = 1; i <= 5; ++i) {
			Cursor c = db.rawQuery("select count(*)from " + TABLE_MOOD + " where " + KEY_MARK + "=? and " + KEY_USID + "=? and " + KEY_MOOD + "=?", 
					new String[]{String.valueOf(mark), usid, String.valueOf(i)});
			if (c != null) {
				if (c.moveToFirst()) {
					result[i - 1] = c.getInt(0);
				}
				c.close();
			}
		}
		db.close();
		return result;
	}

	public static boolean isTodayMoodSave(Context context) {
		boolean hasSaved = false;
		MoodDbHelper dbHelper = new MoodDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		// Matches on time alone, unlike the other queries, which also filter on mark and usid.
		c = db.rawQuery("select count(*)from " + TABLE_MOOD + " where "
				+ KEY_TIME + "=?",
				new String[] { String.valueOf(Mood.getMoodTime()) });

		if (c != null) {
			if (c.moveToFirst()) {
				hasSaved = c.getInt(0) > 0;
			}
			c.close();
		}

		db.close();
		return hasSaved;
	}

	public static void deleteMood(Context context, long position) {
		// Deletes every row whose time equals position, whatever its mark or usid.
		MoodDbHelper dbHelper = new MoodDbHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL("delete from " + TABLE_MOOD + " where [time]=\'" + position
				+ "\' ");

		db.close();
	}

}
