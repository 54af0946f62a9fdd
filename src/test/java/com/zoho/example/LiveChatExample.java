/*
 * Runs one caller's session through the live-chat library against a ChatServiceStandIn and prints
 * each result. It starts the library, registers a service-chat handler, fetches the embed
 * properties, stores an operator's proactive chat and joins it. It then polls the conversations
 * table until the join has written a visitor id, and posts a rating and feedback for that visitor.
 * The order matters: the join needs the stored chat row, and the feedback post uses the visitor id
 * that the join wrote.
 */
package com.zoho.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.comm.JoinProActive;
import com.zoho.livechat.android.comm.PXRGetEmbedProps;
import com.zoho.livechat.android.config.DeviceConfig;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.SendVisitorFeedbackUtil;
import com.zoho.messenger.api.BaseChatAPI;
import com.zoho.messenger.api.ZohoService;
import com.zoho.messenger.api.handler.ServiceChatHandler;
import com.zoho.messenger.comm.WMSPEXAdapter;
import com.zoho.standin.ChatServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A caller's part of the live-chat library, against the chat-service stand-in; prints each answer. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatExample {

    @Test
    public void run() throws Exception {
        // try-with-resources closes the service even when a step throws.
        try (ChatServiceStandIn service = new ChatServiceStandIn("grayhats", "app-key", "access-key")) {
            // Turns on rating in the properties the service will hand out.
            service.setProperty("rating", true);
            // Set before init so the library starts against the service's address; the finally
            // block clears it again.
            System.setProperty("zoho.livechat.url", service.url());
            Application app = RuntimeEnvironment.getApplication();
            ZohoLiveChat.init(app, "grayhats", "app-key", "access-key");

            ZohoService.setServiceHandler(new ServiceChatHandler());
            System.out.println("handler: " + WMSPEXAdapter.getHandler(BaseChatAPI.handlerType.SERVICECHAT));

            PXRGetEmbedProps props = new PXRGetEmbedProps();
            props.request();
            // Waits at most ten seconds for the fetch thread; the run goes on even if the fetch
            // has not finished.
            props.join(10_000);
            System.out.println("properties: " + DeviceConfig.getPreferences().getString("emprops", null));

            ContentValues chat = new ContentValues();  // an operator's proactive chat, as the library keeps it
            chat.put("CHATID", "chat-1");
            chat.put("QUESTION", "Need a hand setting up your device?");
            chat.put("ATTENDER", "Priya");
            chat.put("LMTIME", System.currentTimeMillis());
            app.getContentResolver().insert(ZohoLDContract.ChatConversation.contenturi, chat);
            // getRecentChat is read after the insert, so the row stored above is already in place
            // when the join starts.
            new JoinProActive("chat-1", LiveChatUtil.getRecentChat()).request();
            String visitor = null;
            // Up to 400 rounds of 25 ms sleeps, about ten seconds in all, idling the main looper
            // each round so work posted by the join can run; the loop stops as soon as VISITORID
            // is set.
            for (int i = 0; i < 400 && visitor == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
                try (Cursor c = CursorUtility.INSTANCE.executeQuery("SIQ_CONVERSATIONS", new String[]{"VISITORID"}, "CHATID='chat-1'", null, null, null, null, null)) {
                    visitor = c.moveToFirst() ? c.getString(0) : null;
                }
            }
            System.out.println("proactive chat joined as visitor " + visitor);

            // 5 is the rating given. visitor is still null if the join did not finish within the
            // polling limit.
            SendVisitorFeedbackUtil feedback = new SendVisitorFeedbackUtil(5, "Quick answers, thanks", "chat-1", visitor);
            feedback.start();
            feedback.join(10_000);
            System.out.println("rating and feedback received: " + service.feedbacks);
        } finally {
            System.clearProperty("zoho.livechat.url");
        }
    }
}
