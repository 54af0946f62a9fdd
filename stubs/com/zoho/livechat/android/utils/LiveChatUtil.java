// Stands in for the Zoho live-chat library's LiveChatUtil: the visitor's ids and keys, the library properties, the recent chat.
package com.zoho.livechat.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zoho.livechat.android.config.DeviceConfig;
import com.zoho.livechat.android.config.LDChatConfig;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.provider.CursorUtility;

public class LiveChatUtil {
    /** This library's version, sent as X-Mobilisten-Version. */
    public static final int VERSION = 112;

    public static int getVersion() { return VERSION; }

    private static String pref(String key) { return DeviceConfig.getPreferences().getString(key, null); }

    public static String getScreenName() { return pref("screenname"); }
    public static String getAppkey() { return pref("appkey"); }
    public static String getAccesskey() { return pref("accesskey"); }
    public static String getZLDT() { return pref("zldt"); }
    public static String getAnnonID() { return pref("annonid"); }
    public static String getSID() { return pref("sid"); }
    public static String getAVUID() { return pref("avuid"); }
    public static String getCVUID() { return pref("cvuid"); }

    public static void setAVUID(String avuid) {
        DeviceConfig.getPreferences().edit().putString("avuid", avuid).commit();
    }

    /** False once the service has called this version unsupported. */
    public static boolean isSupportedVersion() {
        return DeviceConfig.getPreferences().getInt("unsupported", -1) != getVersion();
    }

    public static String getString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static boolean property(String key) {
        return Boolean.TRUE.equals(LDChatConfig.getPexUtil().getLibraryProperties().get(key));
    }

    public static boolean isConversationEnabled() { return property("conversation"); }
    public static boolean canShowRating() { return property("rating"); }
    public static boolean canShowFeedback() { return property("feedback"); }
    public static boolean canShowOperatorImageInChat() { return property("operator_image"); }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The conversation last active. */
    public static SalesIQChat getRecentChat() {
        try (Cursor c = CursorUtility.INSTANCE.executeQuery("SIQ_CONVERSATIONS", null, null, null, null, null, "LMTIME DESC", "1")) {
            return c.moveToFirst() ? new SalesIQChat(c) : null;
        }
    }
}
