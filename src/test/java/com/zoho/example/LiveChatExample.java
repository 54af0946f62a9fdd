package com.zoho.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zoho.livechat.android.ChatActivityInterface;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.comm.JoinProActive;
import com.zoho.livechat.android.comm.PXRGetEmbedProps;
import com.zoho.livechat.android.config.DeviceConfig;
import com.zoho.livechat.android.models.SalesIQMessage;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.livechat.android.ui.adapters.viewholder.MessageEndChatViewHolder;
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.messenger.api.BaseChatAPI;
import com.zoho.messenger.api.ZohoService;
import com.zoho.messenger.api.handler.ServiceChatHandler;
import com.zoho.messenger.comm.WMSPEXAdapter;
import com.zoho.standin.ChatServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

/** The caller's part of the live-chat library's jobs, against the chat-service stand-in; prints what happens. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatExample {

    @Test
    public void run() throws Exception {
        try (ChatServiceStandIn service = new ChatServiceStandIn("grayhats", "app-key", "access-key")) {
            service.setProperty("rating", true);
            service.setProperty("feedback", true);
            System.setProperty("zoho.livechat.url", service.url());
            Application app = RuntimeEnvironment.getApplication();
            ZohoLiveChat.init(app, "grayhats", "app-key", "access-key");
            ZohoLiveChat.Visitor.setEmail("visitor@example.com");

            ZohoService.setServiceHandler(new ServiceChatHandler());
            say("handlers: the transport keeps the service-chat handler: " + WMSPEXAdapter.getHandler(BaseChatAPI.handlerType.SERVICECHAT));

            PXRGetEmbedProps props = new PXRGetEmbedProps();
            props.request();
            props.join(10_000);
            say("properties from " + service.url() + ": " + DeviceConfig.getPreferences().getString("emprops", null));

            ContentValues chat = new ContentValues();  // an operator's proactive chat, as the library keeps it
            chat.put("CHATID", "chat-1");
            chat.put("QUESTION", "Need a hand setting up your device?");
            chat.put("ATTENDER", "Priya");
            chat.put("LMTIME", System.currentTimeMillis());
            app.getContentResolver().insert(ZohoLDContract.ChatConversation.contenturi, chat);
            new JoinProActive("chat-1", LiveChatUtil.getRecentChat()).request();
            waitFor(() -> row("VISITORID") != null);
            say("proactive chat joined: VISITORID=" + row("VISITORID") + " VISITID=" + row("VISITID") + " STATUS=" + row("STATUS"));

            ContentValues end = new ContentValues();  // the chat has ended: its rating message
            end.put("MSGID", "msg-1");
            end.put("CHATID", "chat-1");
            end.put("TYPE", 6);
            end.put("STATUS", ZohoLDContract.MSGSTATUS.NOTSENT.value());
            end.put("STIME", System.currentTimeMillis());
            end.put("META", "{\"rating\":0}");
            app.getContentResolver().insert(ZohoLDContract.ChatMessage.contenturi, end);
            StringBuilder told = new StringBuilder();  // what the app's chat handler is told
            ZohoLiveChat.Admin.setChathandler((ChatActivityInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{ChatActivityInterface.class}, (proxy, method, args) -> told.append(method.getName()).append(' ')));
            View view = LayoutInflater.from(app).inflate(R.layout.siq_item_msg_endchat, null);
            MessageEndChatViewHolder holder = new MessageEndChatViewHolder(view, LiveChatUtil.getRecentChat(), new MessagesItemClickListener() {
                @Override public void onContinueChat() { say("the visitor chose to continue chatting"); }
                @Override public void onEmailTranscriptClick() { say("the visitor asked for the transcript by e-mail"); }
            });
            holder.render(message());
            say("end-of-chat message: " + text(view, R.id.feedback_text) + " | " + text(view, R.id.endchat_info));
            view.findViewById(R.id.good_layout).performClick();
            ((EditText) view.findViewById(R.id.feedback_edittext)).setText("Quick answers, thanks");
            view.findViewById(R.id.feedback_submit).performClick();
            waitFor(() -> told.indexOf("handleFeedback") >= 0);
            say("feedback sent: the service got " + service.feedbacks + "; the chat handler was told: " + told);
            holder.render(message());
            say("after sending: message " + (message().getStatus() == ZohoLDContract.MSGSTATUS.DELIVERED.value() ? "delivered, " : "not sent, ")
                    + text(view, R.id.feedback_text_after));
            tapLink(view, R.id.email_transcript);
            tapLink(view, R.id.endchat_info);
        } finally {
            System.clearProperty("zoho.livechat.url");
        }
    }

    private static void say(String line) {
        System.out.println(line);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().replace('\n', ' ');
    }

    private static void tapLink(View view, int id) {
        TextView link = view.findViewById(id);
        Spanned text = (Spanned) link.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
    }

    private static String row(String column) {
        try (Cursor c = CursorUtility.INSTANCE.executeQuery("SIQ_CONVERSATIONS", new String[]{column}, "CHATID='chat-1'", null, null, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static SalesIQMessage message() {
        try (Cursor c = CursorUtility.INSTANCE.executeQuery("SIQ_MESSAGES", null, "MSGID='msg-1'", null, null, null, null, null)) {
            c.moveToFirst();
            return new SalesIQMessage(c);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
