// Stands in for the Zoho live-chat library's ZohoLDContract: its content URIs and message states.
package com.zoho.livechat.android.provider;

import android.net.Uri;

public class ZohoLDContract {
    public static final String AUTHORITY = "com.zoho.livechat.android.provider";

    public static class ChatConversation {
        public static final String TABLE = "SIQ_CONVERSATIONS";
        public static final Uri contenturi = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }

    public static class ChatMessage {
        public static final String TABLE = "SIQ_MESSAGES";
        public static final Uri contenturi = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }

    public enum MSGSTATUS {
        NOTSENT(1), DELIVERED(2);

        private final int value;

        MSGSTATUS(int value) { this.value = value; }

        public int value() { return value; }
    }
}
