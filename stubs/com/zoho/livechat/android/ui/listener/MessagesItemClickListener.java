// Stands in for the Zoho live-chat library's MessagesItemClickListener: what the chat screen does on a message's links.
package com.zoho.livechat.android.ui.listener;

public interface MessagesItemClickListener {
    void onContinueChat();

    void onEmailTranscriptClick();
}
