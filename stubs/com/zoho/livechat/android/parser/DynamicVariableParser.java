// Stands in for the Zoho live-chat library's DynamicVariableParser: fills %attender.name% and %visitor.email% in a text.
package com.zoho.livechat.android.parser;

import android.database.Cursor;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.provider.CursorUtility;

public class DynamicVariableParser {

    public static String getParsedString(String chid, String text) {
        if (text.contains("%attender.name%")) {
            try (Cursor c = CursorUtility.INSTANCE.executeQuery("SIQ_CONVERSATIONS", new String[]{"ATTENDER"}, "CHATID=?",
                    new String[]{chid}, null, null, null, "1")) {
                if (c.moveToFirst() && c.getString(0) != null) {
                    text = text.replace("%attender.name%", c.getString(0));
                }
            }
        }
        String email = ZohoLiveChat.Visitor.getEmail();
        return email == null ? text : text.replace("%visitor.email%", email);
    }
}
