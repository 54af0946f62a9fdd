package com.zoho.messenger.api.handler;

import com.zoho.messenger.api.constants.UserStatus;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Handler for group chats. All callbacks are empty by default.
 * ZohoService.setPresenceGroupHandler()
 *
 */
public class PresenceGroupHandler implements ChatInterface {



	/** 
	 * 'onMessage()' method gets details of incoming message, about the inviter and chatId     
	 * @param chatId
	 * @param senderId
	 * @param senderName
	 * @param message
	 * @param meta - 
	 * @param type
	 * @param messageId
	 * @param isSeen - 
	 * @param parentId - 
	 * @param contentId - 
	 * @param sentTime
	 * @param customActions - 
	 */
	@Override
	public void onMessage(String chatId, String senderId, String senderName, String message, Object meta, String type, String messageId, Boolean isSeen, String parentId, Object contentId, String sentTime, Hashtable customActions) {


	}

	/** 
	 * 'onMemberIn()' method gets details of the user in from WMS     
	 * @param chatId
	 * @param userId
	 * @param userName
	 * @param status
	 */
	@Override
	public void onMemberIn(String chatId, String userId, String userName, UserStatus status) {

	}

	/** 
	 * 'onMemberOut()' method gets details of the user out from WMS     
	 * @param chatId
	 * @param userId
	 * @param userName
	 * @param status
	 */
	@Override
	public void onMemberOut(String chatId, String userId, String userName, UserStatus status) {

	}

	/** 
	 * 'onInvite()' method gets details of the user invited from WMS     
	 * @param chatId
	 * @param userId
	 * @param inviteId
	 */
	@Override
	public void onInvite(String chatId, String userId, String inviteId) {

	}

	/** 
	 * 'onRemove()' method gets details of the user removed from a chat in WMS     
	 * @param chatId
	 * @param userId
	 * @param removeId
	 */
	@Override
	public void onRemove(String chatId, String userId, String removeId) {

	}

	/** 
	 * 'onIdle()' method gets details of the user idle from WMS     
	 * @param channelId
	 * @param userId
	 */
	@Override
	public void onIdle(String channelId, String userId) {

	}

	/** 
	 * 'onTextEntered()' method gets details of the user entered something with in the chat     
	 * @param channelId
	 * @param userId
	 */
	@Override
	public void onTextEntered(String channelId, String userId) {

	}

	/** 
	 * 'onTyping()' method gets details of the user Typing something.It will be a trigger by server through WMS     
	 * @param channelId
	 * @param userId
	 */
	@Override
	public void onTyping(String channelId, String userId) {

	}

	/** 
	 * 'onJoin()' method gets details of the user who joined the chat from WMS     
	 * @param chatId
	 * @param senderId
	 * @param senderName
	 * @param members
	 * @param contentId - 
	 * @param senderTime
	 * @param messageId
	 * @param customActions - 
	 */
	@Override
	public void onJoin(String chatId, String senderId, String senderName, ArrayList members, String contentId, String senderTime, String messageId, Hashtable customActions) {


	}

	/** 
	 * 'onTitleChange()' method gets details of the user changed the chat title from WMS     
	 * @param chatId
	 * @param senderId
	 * @param senderName
	 * @param contentId - 
	 */
	@Override
	public void onTitleChange(String chatId, String senderId, String senderName, String contentId) {


	}

	/** 
	 * 'onMembersAdded()' method gets details of the user who added another user to the chat     
	 * @param chatId
	 * @param senderId
	 * @param senderName
	 * @param members
	 * @param contentId - 
	 * @param messageId
	 */
	@Override
	public void onMembersAdded(String chatId, String senderId, String senderName, ArrayList members, String contentId, String messageId) {


	}

	/** 
	 * 'onMembersDeleted()' method gets details of the user removed another user from chat     
	 * @param chatId
	 * @param senderId
	 * @param senderTime
	 * @param members
	 * @param contentId - 
	 * @param messageId
	 */
	@Override
	public void onMembersDeleted(String chatId, String senderId, String senderTime, ArrayList members, String contentId, String messageId) {


	}

	/** 
	 * 'onInfoMessage()' method gets details of the info message which is very much similar to the join message in other chat types but specifically for presenceGroups
	 * @param chatId
	 * @param senderId
	 * @param senderName
	 * @param message
	 * @param extra -
	 * @param sentTime
	 * @param messageId
	 * @param customActions -
	 */
	@Override
	public void onInfoMessage(String chatId, String senderId, String senderName, String message, String extra, String sentTime, Object messageId, String customActions, Object cusActions) {


	}

	/** 
	 * 'onAttachment()' method gets details of the incoming attachment whether it is an image or document and it gives the url of the attachment     
	 * @param chatId
	 * @param senderId
	 * @param senderName
	 * @param mimeType
	 * @param object -
	 * @param filename
	 * @param downloadUrl
	 * @param isLegacy -
	 * @param caption -
	 * @param sentTime
	 * @param messageId
	 * @param customActions -
	 */
	@Override
	public void onAttachment(String chatId, String senderId, String senderName, Object mimeType, String object, String filename, String downloadUrl, boolean isLegacy, String caption, String sentTime, String messageId, Hashtable customActions) {

	}

}
