// Stands in for the Zoho live-chat library's content provider: conversations and messages in SQLite, by table URI.
package com.zoho.livechat.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ZohoLDProvider extends ContentProvider {
    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    /** The library's database, shared by this provider and CursorUtility. */
    static synchronized SQLiteDatabase database(Context context) {
        if (helper == null || helperContext != context.getApplicationContext()) {
            if (helper != null) {
                helper.close();
            }
            helperContext = context.getApplicationContext();
            helper = new SQLiteOpenHelper(helperContext, "siq_livechat.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE SIQ_CONVERSATIONS (CHATID TEXT PRIMARY KEY, VISITORID TEXT, VISITID TEXT,"
                            + " STATUS INTEGER, QUESTION TEXT, ATTENDER TEXT, ATTENDER_IMGKEY TEXT, LMTIME INTEGER)");
                    db.execSQL("CREATE TABLE SIQ_MESSAGES (MSGID TEXT PRIMARY KEY, CHATID TEXT, TYPE INTEGER, STATUS INTEGER,"
                            + " STIME INTEGER, META TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if (!ZohoLDContract.ChatConversation.TABLE.equals(table) && !ZohoLDContract.ChatMessage.TABLE.equals(table)) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        return table;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor cursor = database(getContext()).query(table(uri), projection, selection, args, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database(getContext()).insertOrThrow(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int rows = database(getContext()).update(table(uri), values, selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int rows = database(getContext()).delete(table(uri), selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.siq." + table(uri);
    }
}
