/*
 * Static entry points that register an application's callback handler for one chat category with
 * WMSPEXAdapter. Each setter keys its handler by a different BaseChatAPI.handlerType value:
 * collaboration, presence group, custom chat or service chat.
 */
package com.zoho.messenger.api;

import com.zoho.messenger.api.handler.CollaborationHandler;
import com.zoho.messenger.api.handler.CustomChatHandler;
import com.zoho.messenger.api.handler.PresenceGroupHandler;
import com.zoho.messenger.api.handler.ServiceChatHandler;
import com.zoho.messenger.comm.WMSPEXAdapter;

public class ZohoService extends PEXLibrary {

    public static void setCollaborationHandler(CollaborationHandler arrobj) {
        WMSPEXAdapter.registerHandler(BaseChatAPI.handlerType.COLLABORATION, arrobj);
    }

    public static void setPresenceGroupHandler(PresenceGroupHandler arrobj) {
        WMSPEXAdapter.registerHandler(BaseChatAPI.handlerType.PRESENCE_CHAT, arrobj);
    }

    public static void setCustomChatHandler(CustomChatHandler arrobj) {
        WMSPEXAdapter.registerHandler(BaseChatAPI.handlerType.CUSTOMCHAT, arrobj);
    }

    public static void setServiceHandler(ServiceChatHandler arrobj) {
        WMSPEXAdapter.registerHandler(BaseChatAPI.handlerType.SERVICECHAT, arrobj);
    }

}
