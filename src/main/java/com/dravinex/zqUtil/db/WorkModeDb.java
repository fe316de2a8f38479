/*
 * Keeps a running total of time per day in a SQLite table named "work", where each row holds an
 * integer time and a date text, and every instance is tied to the one date string given to its
 * constructor. queryDate tells whether a row for that date exists. addTime inserts a new row
 * holding WorkModeActivity.workTime, and updateTime adds workTime to the stored total. The helper
 * creates the table on first open and seeds it with a zero row for the current day. Every public
 * method opens the database on its own and closes it before returning.
 */
package com.dravinex.zqUtil.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.activity.WorkModeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WorkModeDb {
    /**
     * Creates the database on first use and supplies the connection for every query.
     */
    private DatabaseHelper database;
    public static final int DB_VERSION = 1;
    private static final String TAG = "WorkDb";
    private static final String DB_NAME = "work.db";
    private static final String TABLE_NAME = "work";
    /**
     * Every query and insert filters on or writes this date, so it must be in the seeded row's
     * yyyy-MM-dd form to match that row.
     */
    private String date;

    public WorkModeDb(Context context, String date) {
        database = new DatabaseHelper(context);
        this.date = date;
    }

    /**
     * Read-modify-write: queryTime opens and closes the database, then a second connection writes
     * the sum. For example, a stored 30 plus a workTime of 15 writes 45. The UPDATE only changes
     * existing rows, so with no row for the date nothing is stored; the row must come first from
     * addTime or the onCreate seed.
     */
    public void updateTime() {
        int newTime = queryTime() + WorkModeActivity.workTime;
        SQLiteDatabase db = database.getWritableDatabase();
        StringBuilder updateSql = new StringBuilder();
        updateSql.append("update").append(" ");
        updateSql.append(TABLE_NAME).append(" ");
        updateSql.append("set").append(" ");
        updateSql.append("time=?").append(" ");
        updateSql.append("where").append(" ");
        updateSql.append("date=?").append(" ");
        db.execSQL(updateSql.toString(), new Object[]{
                newTime, date
        });
        db.close();
    }

    /**
     * Returns 0 when no row matches the date. When several rows share the date, only the first one
     * the cursor returns is read.
     */
    public int queryTime() {
        int time = 0;
        SQLiteDatabase db = database.getWritableDatabase();
        StringBuilder querSql = new StringBuilder();
        querSql.append("select").append(" ");
        querSql.append("time").append(" ");
        querSql.append("from").append(" ");
        querSql.append(TABLE_NAME).append(" ");
        querSql.append("where").append(" ");
        querSql.append("date=?");
        Cursor cursor = db.rawQuery(querSql.toString(), new String[] {
            date
        });

        if (cursor.moveToNext()) {
            time = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return time;
    }

    /**
     * Reads every date and compares them in Java, returning on the first exact match. The cursor
     * and database are closed on both the match path and the no-match path.
     */
    public boolean queryDate() {
        SQLiteDatabase db = database.getWritableDatabase();
        StringBuilder querSql = new StringBuilder();
        querSql.append("select").append(" ");
        querSql.append("date").append(" ");
        querSql.append("from").append(" ");
        querSql.append(TABLE_NAME).append("");
        Cursor cursor = db.rawQuery(querSql.toString(),
                null);
        while (cursor.moveToNext()) {
            if (date.equals(cursor.getString(0))) {
                cursor.close();
                db.close();
                return true;
            }
        }
        cursor.close();
        db.close();
        return false;
    }

    /**
     * Inserts unconditionally, so a second call for the same date adds another row, and queryTime
     * reads only one of them.
     */
    public void addTime() {
        SQLiteDatabase db = database.getWritableDatabase();
        StringBuilder insertSql = new StringBuilder();
        insertSql.append("insert").append(" ");
        insertSql.append("into").append(" ");
        insertSql.append(TABLE_NAME + "(time ,date)").append(" ");
        insertSql.append("values(?,?)");
        db.execSQL(insertSql.toString(), new Object[] {
                WorkModeActivity.workTime, date
        });
        db.close();
    }


    /**
     * Runs onCreate the first time the file is opened and onUpgrade when DB_VERSION is higher than
     * the stored version.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.v(TAG, "DatabaseHelper onCreate");
            // Builds "create table work (_id integer primary key autoincrement , time integer ,
            // date text )".
            StringBuilder paramsSql = new StringBuilder();
            paramsSql.append("create").append(" ");
            paramsSql.append("table").append(" ");
            paramsSql.append(TABLE_NAME).append(" ");
            paramsSql.append("(");
            paramsSql.append(BaseColumns._ID).append(" ");
            paramsSql.append("integer").append(" ");
            paramsSql.append("primary").append(" ");
            paramsSql.append("key").append(" ");
            paramsSql.append("autoincrement").append(" ");
            paramsSql.append(",").append(" ");
            paramsSql.append("time").append(" ");
            paramsSql.append("integer").append(" ");
            paramsSql.append(",").append(" ");
            paramsSql.append("date").append(" ");
            paramsSql.append("text").append(" ");
            paramsSql.append(")");
            db.execSQL(paramsSql.toString());
            // Seeds a row with time 0 for the current day, so updateTime has a row to change on
            // the first day.
            if (db.isOpen()) {
                StringBuilder insertSql = new StringBuilder();
                Date date = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                insertSql.append("insert").append(" ");
                insertSql.append("into").append(" ");
                insertSql.append(TABLE_NAME + "(time,date)").append(" ");
                insertSql.append("values(?,?)");
                db.execSQL(insertSql.toString(),
                        new Object[] {
                                0, formatter.format(date)
                        });
            }
        }

        /**
         * Drops the table, losing all stored totals, then rebuilds it with onCreate, which reseeds
         * the current day.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            StringBuilder upgradeSql = new StringBuilder();
            upgradeSql.append("drop table if exists").append(" ");
            upgradeSql.append(TABLE_NAME);
            db.execSQL(upgradeSql.toString());
            onCreate(db);
        }

    }
}
