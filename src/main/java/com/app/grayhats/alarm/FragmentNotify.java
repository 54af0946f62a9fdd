/*
 * Opens the shared printu database, runs one query and hands its cursor to a SimpleCursorAdapter.
 * The cursor and the database stay open for as long as the screen lives and are closed in
 * onDestroy.
 */
package com.app.grayhats.alarm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.app.grayhats.R;

// the log of the switches the schedules have sent (tblnotify), the newest first
public final class FragmentNotify extends AppCompatActivity {

    private Cursor cursor;
    private SQLiteDatabase mydatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);

        mydatabase = openOrCreateDatabase("printu", MODE_PRIVATE, null);
        // The id column is renamed _id because CursorAdapter requires a column of that name.
        cursor = mydatabase.rawQuery("SELECT id AS _id, topic, OnOff, deviceID, timeoftrigger FROM tblnotify ORDER BY id DESC", null);
        ListView lv_notify = (ListView) findViewById(R.id.lv_notify);
        // Column names and view ids pair by position: topic goes to tv_notify_topic, OnOff to
        // tv_notify_onoff, and so on. Flag 0 turns off the adapter's automatic requery.
        lv_notify.setAdapter(new SimpleCursorAdapter(this, R.layout.row_notify, cursor,
                new String[]{"topic", "OnOff", "deviceID", "timeoftrigger"},
                new int[]{R.id.tv_notify_topic, R.id.tv_notify_onoff, R.id.tv_notify_device, R.id.tv_notify_time}, 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cursor.close();
        mydatabase.close();
    }
}
