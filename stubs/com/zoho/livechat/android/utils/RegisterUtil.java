// Stands in for the Zoho live-chat library's RegisterUtil: registers (or unregisters) the device's push token with the service.
package com.zoho.livechat.android.utils;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.config.DeviceConfig;
import com.zoho.livechat.android.constants.UrlUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RegisterUtil extends Thread {
    private final boolean enable;
    private final boolean testDevice;
    private final boolean logout;

    public RegisterUtil(boolean enable, boolean testDevice, boolean logout) {
        this.enable = enable;
        this.testDevice = testDevice;
        this.logout = logout;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(UrlUtil.getServiceUrl() + "/" + LiveChatUtil.getScreenName() + "/pushregister.ls");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.addRequestProperty("x-appkey", LiveChatUtil.getAppkey());
            conn.addRequestProperty("x-accesskey", LiveChatUtil.getAccesskey());
            conn.addRequestProperty("x-bundleid", ZohoLiveChat.getApplicationManager().getApplication().getPackageName());
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String body = "token=" + URLEncoder.encode(DeviceConfig.getPreferences().getString("fcmid", ""), "UTF-8")
                    + "&uvid=" + URLEncoder.encode(LiveChatUtil.getZLDT(), "UTF-8")
                    + "&enable=" + enable + "&testdevice=" + testDevice + "&logout=" + logout;
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                if (enable) {
                    DeviceConfig.getPreferences().edit().putBoolean("pushstatus", true).commit();
                } else {
                    DeviceConfig.getPreferences().edit().remove("pushstatus").commit();
                }
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
