/*
 * Bit-flag constants for session features, each a distinct power of two. For example, CHAT_ENABLED
 * | PRESENCE_CHAT gives 3.
 */
package com.zoho.messenger.api.constants;

public class SessionConfig {
    public static final long CHAT_ENABLED = 1L;
    public static final long PRESENCE_CHAT = 2L;
    public static final long PRESENCE_PERSONAL = 4L;
    public static final long MULTIPROTOCOL = 16L;
    public static final long PRESENCE_ORG = 8L;
    public static final long CROSS_PRD_MSG_ENABLED = 64L;
}
