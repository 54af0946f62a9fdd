/*
 * Callbacks a chat screen implements to react to operators going online or offline, the widget
 * opening or closing, chat completion, feedback, rating, and a visitor being missed or attended.
 */
package com.zoho.livechat.android;

import android.support.annotation.Keep;

public interface ChatActivityInterface {

    @Keep void handleOperatorsOffline();

    @Keep void handleOperatorsOnline();

    @Keep void handleChatComplete(VisitorChat chat);

    @Keep void handleFeedback(VisitorChat chat);

    @Keep void handleRating(VisitorChat chat);

    @Keep void handleWidgetAction(boolean open);

    @Keep void handleVisitorMissed(VisitorChat chat);

    @Keep void handleVisitorAttended(VisitorChat chat);
}
