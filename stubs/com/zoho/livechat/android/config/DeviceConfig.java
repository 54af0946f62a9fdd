// Stands in for the Zoho live-chat library's DeviceConfig: its preferences, user agent, log tag and dp conversion.
package com.zoho.livechat.android.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.utils.LiveChatUtil;

public class DeviceConfig {

    public static SharedPreferences getPreferences() {
        return ZohoLiveChat.getApplicationManager().getApplication().getSharedPreferences("siq_session", Context.MODE_PRIVATE);
    }

    public static String getUserAgentDetails() {
        return "Mobilisten/" + LiveChatUtil.getVersion() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") "
                + ZohoLiveChat.getApplicationManager().getApplication().getPackageName();
    }

    public static String getLogName() {
        return "SalesIQ";
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
