// Stands in for the Zoho live-chat library's CursorUtility: queries on its database, and saving a message through the provider.
package com.zoho.livechat.android.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.models.SalesIQMessage;
import com.zoho.wms.common.HttpDataWraper;

public enum CursorUtility {
    INSTANCE;

    public Cursor executeQuery(String table, String[] columns, String selection, String[] args,
                               String groupBy, String having, String orderBy, String limit) {
        return ZohoLDProvider.database(ZohoLiveChat.getApplicationManager().getApplication())
                .query(table, columns, selection, args, groupBy, having, orderBy, limit);
    }

    /** Writes the message's state and meta to its row. */
    public void syncMessage(ContentResolver resolver, SalesIQMessage message) {
        ContentValues values = new ContentValues();
        values.put("STATUS", message.getStatus());
        values.put("META", message.getMeta() == null ? null : HttpDataWraper.getString(message.getMeta().toTable()));
        resolver.update(ZohoLDContract.ChatMessage.contenturi, values, "MSGID=?", new String[]{message.getMsgid()});
    }
}
