package com.zoho.commons;

import android.support.annotation.Keep;

import com.zoho.livechat.android.VisitorChat;

public interface SalesIQChatHandler {
	
	/**
	 * Handle this callback method to know when the chat screen has shown up
	 */
	@Keep
	void onChatOpen();
	
	/**
	 * Handle this callback method to know when the chat screen has been closed
	 */
	@Keep
	void onChatClose();
	
	/**
	 * Handle this callback method to know when the chat has been initiated and connected
	 * @param chat current chat object
	 */
	@Keep
	void  onChatConnected(VisitorChat chat);
	
	/**
	 * Handle this callback method to know when the chat has been completed
	 * @param chat current chat object
	 */
	@Keep
	void onChatComplete(VisitorChat chat);
	
	/**
	 * Handle this callback method to know when the chat has been missed by the operator
	 * @param chat current chat object
	 */
	@Keep
	void onChatMissed(VisitorChat chat);
	
	/**
	 * Handle this callback method to know when the visitor has been rated for the current chat
	 * @param chat current chat object
	 */
	@Keep
	void onRating(VisitorChat chat);
	
	/**
	 * Handle this callback method to know when the visitor has provided feedback for the current chat
	 * @param chat current chat object
	 */
	@Keep
	void onFeedback(VisitorChat chat);
	
	/**
	 * Handle this callback method to know when the operators have taken online
	 */
	@Keep
	void onOperatorsOnline();
	
	/**
	 * Handle this callback method to know when the operators have taken offline
	 */
	@Keep
	void onOperatorsOffline();
}
