// Stands in for the Zoho live-chat library's UrlUtil: the chat service's address, a setting (system property zoho.livechat.url).
package com.zoho.livechat.android.constants;

import com.zoho.livechat.android.utils.LiveChatUtil;

import java.net.URLEncoder;

public class UrlUtil {
    public static final String DEFAULT_SERVICE_URL = "https://salesiq.zoho.com/visitor/v2";

    public static String getServiceUrl() {
        return System.getProperty("zoho.livechat.url", DEFAULT_SERVICE_URL);
    }

    public static String getOperatorImageUrl(String imageKey) {
        return getServiceUrl() + "/" + LiveChatUtil.getScreenName() + "/operatorimage.ls?imgkey=" + URLEncoder.encode(imageKey);
    }
}
