// Stands in for the Zoho messenger library's BaseChatAPI: the types a chat handler is registered under.
package com.zoho.messenger.api;

public class BaseChatAPI {
    public enum handlerType {
        COLLABORATION, PRESENCE_CHAT, CUSTOMCHAT, SERVICECHAT
    }
}
