// Stands in for the Zoho messenger library's WMSPEXAdapter, the transport: it keeps each chat handler under its type.
package com.zoho.messenger.comm;

import com.zoho.messenger.api.BaseChatAPI;
import com.zoho.messenger.api.handler.ChatInterface;

import java.util.EnumMap;
import java.util.Map;

public class WMSPEXAdapter {
    private static final Map<BaseChatAPI.handlerType, ChatInterface> HANDLERS = new EnumMap<>(BaseChatAPI.handlerType.class);

    public static synchronized void registerHandler(BaseChatAPI.handlerType type, ChatInterface handler) {
        HANDLERS.put(type, handler);
    }

    public static synchronized ChatInterface getHandler(BaseChatAPI.handlerType type) {
        return HANDLERS.get(type);
    }
}
