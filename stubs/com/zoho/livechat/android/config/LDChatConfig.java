// Stands in for the Zoho live-chat library's LDChatConfig: the current chat and the library properties in use.
package com.zoho.livechat.android.config;

import com.zoho.livechat.android.VisitorChat;
import com.zoho.wms.common.HttpDataWraper;

import java.util.Hashtable;

public class LDChatConfig {
    public static VisitorChat chatObject = new VisitorChat();
    private static final PexUtil PEX_UTIL = new PexUtil();

    public static PexUtil getPexUtil() {
        return PEX_UTIL;
    }

    public static class PexUtil {
        private Hashtable<?, ?> properties;

        public synchronized void handleLibraryProperties(Hashtable<?, ?> properties) {
            this.properties = properties;
        }

        /** The properties last fetched, read back from the preferences after a restart. */
        public synchronized Hashtable<?, ?> getLibraryProperties() {
            if (properties == null) {
                String saved = DeviceConfig.getPreferences().getString("emprops", null);
                Object parsed = saved == null ? null : HttpDataWraper.getObject(saved);
                properties = parsed instanceof Hashtable ? (Hashtable<?, ?>) parsed : new Hashtable<>();
            }
            return properties;
        }
    }
}
