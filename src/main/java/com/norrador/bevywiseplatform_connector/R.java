package com.norrador.bevywiseplatform_connector;

/**
 * Wrapper class for Android resources
 * created by the build tool
 */
public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int resultToken = 2131755311;

        public static final int resultStatusReason = 2131755310;

        public static final int invalidJson = 2131755196;

        public static final int api_version_result_status_value = 2131755116;

        public static final int api_version_result_status = 2131755115;

        public static final int api_version_one = 2131755114;

        public static final int api_signup = 2131755113;

        public static final int api_set_token = 2131755112;

        public static final int api_send_command_topic = 2131755111;

        public static final int api_send_command_device = 2131755110;

        public static final int api_refresh = 2131755109;

        public static final int api_logout = 2131755108;

        public static final int api_login = 2131755107;

        public static final int api_get_device_rcvd_events = 2131755106;

        public static final int api_get_device_rcvd_cmds = 2131755105;

        public static final int api_get_device_details = 2131755104;

        public static final int api_get_dashboard_details = 2131755103;

        public static final int api_get_client_topic_list = 2131755102;

        public static final int api_get_active_topic_subscription = 2131755101;

        public static final int api_get_active_subscription = 2131755100;

        public static final int api_generate_key = 2131755099;

        public static final int api_device_list = 2131755098;

        public static final int api_device_edit_name = 2131755097;

        public static final int app_name = 2131755117;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher_round = 2131623937;

        public static final int ic_launcher = 2131623936;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher_background = 2131230901;

        public static final int ic_launcher_foreground = 2131230902;
    }

    public static final class color {
        private color() {}

        public static final int colorPrimaryDark = 2131099710;

        public static final int colorPrimary = 2131099709;

        public static final int colorAccent = 2131099704;
    }
}
