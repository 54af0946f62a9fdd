// Stands in for the Zoho messenger library's ChatInterface: the chat events a handler receives.
package com.zoho.messenger.api.handler;

import com.zoho.messenger.api.constants.UserStatus;

import java.util.ArrayList;
import java.util.Hashtable;

public interface ChatInterface {
    void onMessage(String chatId, String senderId, String senderName, String message, Object meta, String type, String messageId, Boolean isSeen, String parentId, Object contentId, String sentTime, Hashtable customActions);

    void onMemberIn(String chatId, String userId, String userName, UserStatus status);

    void onMemberOut(String chatId, String userId, String userName, UserStatus status);

    void onInvite(String chatId, String userId, String inviteId);

    void onRemove(String chatId, String userId, String removeId);

    void onIdle(String channelId, String userId);

    void onTextEntered(String channelId, String userId);

    void onTyping(String channelId, String userId);

    void onJoin(String chatId, String senderId, String senderName, ArrayList members, String contentId, String senderTime, String messageId, Hashtable customActions);

    void onTitleChange(String chatId, String senderId, String senderName, String contentId);

    void onMembersAdded(String chatId, String senderId, String senderName, ArrayList members, String contentId, String messageId);

    void onMembersDeleted(String chatId, String senderId, String senderTime, ArrayList members, String contentId, String messageId);

    void onInfoMessage(String chatId, String senderId, String senderName, String message, String extra, String sentTime, Object messageId, String customActions, Object cusActions);

    void onAttachment(String chatId, String senderId, String senderName, Object mimeType, String object, String filename, String downloadUrl, boolean isLegacy, String caption, String sentTime, String messageId, Hashtable customActions);
}
