/*
 * Keeps the alarms in an SQLite table and turns its rows into Alarm objects. Every read goes
 * through query, which builds a list from a cursor, and every write takes an Alarm and matches its
 * row by id. One shared instance serves the process and is reached through getInstance.
 */
package com.app.grayhats.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

// the switch schedules' own database: one row per alarm (time, days, label); their switches are in printu's tblschedule
public final class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "alarms.db";
    /**
     * Version passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on
     * databases created at a lower version.
     */
    private static final int SCHEMA = 1;
    private static final String TABLE_NAME = "alarms";
    private static final String COL_ID = "_id";
    private static final String COL_TIME = "time";
    private static final String COL_DAYS = "days";
    private static final String COL_LABEL = "label";

    private static DatabaseHelper sInstance = null;

    /**
     * Synchronized so that two threads calling at once can't each create an instance.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            // Holds the application context, which lives as long as the process, rather than the
            // caller's activity.
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // _id is the column name Android's cursor adapters expect, and AUTOINCREMENT keeps the ids
        // of deleted rows from being handed out again.
        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_TIME + " INTEGER NOT NULL, " + COL_DAYS + " INTEGER NOT NULL, " + COL_LABEL + " TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    // a new alarm at the current time, on no day yet, without a name
    public Alarm addAlarm() {
        long time = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put(COL_TIME, time);
        cv.put(COL_DAYS, 0);
        cv.put(COL_LABEL, "");
        // The row id returned by insert becomes the Alarm's id; insert returns -1 when the row
        // could not be written.
        return new Alarm(getWritableDatabase().insert(TABLE_NAME, null, cv), time, 0, "");
    }

    public int updateAlarm(Alarm alarm) {
        ContentValues cv = new ContentValues();
        cv.put(COL_TIME, alarm.getTime());
        cv.put(COL_DAYS, alarm.getDays());
        cv.put(COL_LABEL, alarm.getLabel());
        // Returns the number of rows changed: 1 when the alarm's row exists, and 0 when no row has
        // its id.
        return getWritableDatabase().update(TABLE_NAME, cv, COL_ID + "=?", new String[]{Long.toString(alarm.getId())});
    }

    public int deleteAlarm(Alarm alarm) {
        return getWritableDatabase().delete(TABLE_NAME, COL_ID + "=?", new String[]{Long.toString(alarm.getId())});
    }

    public Alarm getAlarm(long id) {
        // The id is a long, so putting it straight into the selection yields e.g. "_id=5".
        ArrayList<Alarm> alarms = query(COL_ID + "=" + id);
        // Returns null when no row has the id.
        return alarms.isEmpty() ? null : alarms.get(0);
    }

    public ArrayList<Alarm> getAlarms() {
        return query(null);
    }

    private ArrayList<Alarm> query(String selection) {
        ArrayList<Alarm> alarms = new ArrayList<>();
        // A null selection matches every row, and with no ORDER BY the rows come back in the
        // table's own order.
        Cursor c = getReadableDatabase().query(TABLE_NAME, null, selection, null, null, null, null);
        while (c.moveToNext()) {
            alarms.add(new Alarm(c.getLong(c.getColumnIndex(COL_ID)), c.getLong(c.getColumnIndex(COL_TIME)),
                    c.getInt(c.getColumnIndex(COL_DAYS)), c.getString(c.getColumnIndex(COL_LABEL))));
        }
        // Closed once every row is copied out, so the returned list does not depend on the cursor.
        c.close();
        return alarms;
    }
}
