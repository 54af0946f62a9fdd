// Stands in for the Zoho live-chat library's SalesIQMessage: a message row, its state and meta.
package com.zoho.livechat.android.models;

import android.database.Cursor;

import com.zoho.wms.common.HttpDataWraper;

import java.util.Hashtable;

public class SalesIQMessage {
    private final String msgid;
    private final long stime;
    private int status;
    private SalesIQMessageMeta meta;

    public SalesIQMessage(Cursor cursor) {
        msgid = cursor.getString(cursor.getColumnIndexOrThrow("MSGID"));
        stime = cursor.getLong(cursor.getColumnIndexOrThrow("STIME"));
        status = cursor.getInt(cursor.getColumnIndexOrThrow("STATUS"));
        String json = cursor.getString(cursor.getColumnIndexOrThrow("META"));
        meta = json == null ? null : new SalesIQMessageMeta((Hashtable<?, ?>) HttpDataWraper.getObject(json));
    }

    public String getMsgid() { return msgid; }
    public long getStime() { return stime; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public SalesIQMessageMeta getMeta() { return meta; }
    public void setMeta(SalesIQMessageMeta meta) { this.meta = meta; }
}
