// Stands in for the Zoho live-chat library's SalesIQChat: a conversation row.
package com.zoho.livechat.android.models;

import android.database.Cursor;

public class SalesIQChat {
    private final String chid;
    private final String question;
    private final String visitorid;
    private final String attenderImgkey;

    public SalesIQChat(Cursor cursor) {
        chid = cursor.getString(cursor.getColumnIndexOrThrow("CHATID"));
        question = cursor.getString(cursor.getColumnIndexOrThrow("QUESTION"));
        visitorid = cursor.getString(cursor.getColumnIndexOrThrow("VISITORID"));
        attenderImgkey = cursor.getString(cursor.getColumnIndexOrThrow("ATTENDER_IMGKEY"));
    }

    public String getChid() { return chid; }
    public String getQuestion() { return question; }
    public String getVisitorid() { return visitorid; }
    public String getAttenderImgkey() { return attenderImgkey; }
}
