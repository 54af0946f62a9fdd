/*
 * Checks the main paths of the live-chat library against ChatServiceStandIn: handler registration
 * through ZohoService, fetching and keeping the embed properties along with push registration,
 * joining a proactive chat, and the end-of-chat message's rating, feedback and links.
 * LiveChatTestBase supplies the started library, its preferences, the broadcast log and the row
 * helpers. A test that sets service properties fetches them before using them, because the library
 * reads them back from preferences afterwards.
 */
package com.zoho.livechat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zoho.livechat.android.comm.JoinProActive;
import com.zoho.livechat.android.comm.PXRGetEmbedProps;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.livechat.android.ui.adapters.viewholder.MessageEndChatViewHolder;
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.messenger.api.BaseChatAPI;
import com.zoho.messenger.api.ZohoService;
import com.zoho.messenger.api.handler.CollaborationHandler;
import com.zoho.messenger.api.handler.CustomChatHandler;
import com.zoho.messenger.api.handler.PresenceGroupHandler;
import com.zoho.messenger.api.handler.ServiceChatHandler;
import com.zoho.messenger.comm.WMSPEXAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One test for each part of the live-chat library, against the chat-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest extends LiveChatTestBase {

    @Test
    public void zohoServiceHandsEachHandlerToTheTransportUnderItsType() {
        CollaborationHandler collaboration = new CollaborationHandler();
        PresenceGroupHandler presence = new PresenceGroupHandler();
        CustomChatHandler custom = new CustomChatHandler();
        ServiceChatHandler service = new ServiceChatHandler();
        ZohoService.setCollaborationHandler(collaboration);
        ZohoService.setPresenceGroupHandler(presence);
        ZohoService.setCustomChatHandler(custom);
        ZohoService.setServiceHandler(service);
        // assertSame shows the adapter returns the very instance registered under each handler
        // type.
        assertSame(collaboration, WMSPEXAdapter.getHandler(BaseChatAPI.handlerType.COLLABORATION));
        assertSame(presence, WMSPEXAdapter.getHandler(BaseChatAPI.handlerType.PRESENCE_CHAT));
        assertSame(custom, WMSPEXAdapter.getHandler(BaseChatAPI.handlerType.CUSTOMCHAT));
        assertSame(service, WMSPEXAdapter.getHandler(BaseChatAPI.handlerType.SERVICECHAT));
    }

    @Test
    public void libraryPropertiesAreFetchedKeptAndTurnPushOn() throws Exception {
        standIn.setProperty("rating", true);
        standIn.setProperty("pushnotification_prd", true);
        // The stored token and enablepush are what the push registration after the fetch is
        // expected to send.
        prefs.edit().putString("fcmid", "fcm-token-1").putBoolean("enablepush", true).commit();

        PXRGetEmbedProps props = new PXRGetEmbedProps();
        props.request();
        props.join(10_000);

        assertTrue(LiveChatUtil.canShowRating());
        // The properties are kept as JSON text under emprops, and canShowRating above reads its
        // answer from them.
        assertTrue(prefs.getString("emprops", "").contains("\"rating\":true"));
        assertNotNull(LiveChatUtil.getAVUID());
        assertEquals("true", prefs.getString("pushallowed", null));
        // Push registration completes after the fetch thread ends, so the test waits for
        // pushstatus.
        await(() -> prefs.getBoolean("pushstatus", false));
        assertEquals("fcm-token-1", standIn.pushRegistrations.get(0).get("token"));
        assertEquals("true", standIn.pushRegistrations.get(0).get("enable"));
    }

    @Test
    public void joiningAProactiveChatKeepsTheVisitIdsAndRefreshesTheChat() throws Exception {
        // Inserted with no visitor id, so the values checked after the join come from the service.
        insertChat("chat-1", null, "Priya");

        new JoinProActive("chat-1", LiveChatUtil.getRecentChat()).request();
        // The refreshchat broadcast for chat-1 marks the end of the join.
        await(() -> broadcasts.contains("refreshchat/chat-1"));

        ContentValues row = chatRow("chat-1");
        // The visitor id is the customer the service keeps for the library's ZLDT value.
        assertEquals(standIn.customerOf(LiveChatUtil.getZLDT()), row.getAsString("VISITORID"));
        assertNotNull(row.getAsString("VISITID"));
        // STATUS moves from 2, as inserted, to 5 after the join.
        assertEquals(5, (int) row.getAsInteger("STATUS"));
    }

    @Test
    public void endChatMessageTakesRatingAndFeedbackThenShowsThemWithItsLinks() throws Exception {
        standIn.setProperty("rating", true);
        standIn.setProperty("feedback", true);
        PXRGetEmbedProps props = new PXRGetEmbedProps();
        props.request();
        // Rating and feedback are fetched before rendering, since the holder decides which
        // sections to show from these properties.
        props.join(10_000);
        // The visitor email set here appears in the posted feedback.
        ZohoLiveChat.Visitor.setEmail("ana@example.com");
        insertChat("chat-3", "cuid-3", "Priya");
        insertEndMessage("msg-3", "chat-3");
        RecordingHandler handler = new RecordingHandler();
        ZohoLiveChat.Admin.setChathandler(handler);
        List<String> clicks = new ArrayList<>();
        View view = LayoutInflater.from(app).inflate(R.layout.siq_item_msg_endchat, null);
        // chat-3 is the only chat inserted, so it is the recent chat. The listener records which
        // link was tapped, in order.
        MessageEndChatViewHolder holder = new MessageEndChatViewHolder(view, LiveChatUtil.getRecentChat(), new MessagesItemClickListener() {
            @Override public void onContinueChat() { clicks.add("continue"); }
            @Override public void onEmailTranscriptClick() { clicks.add("email"); }
        });

        holder.render(message("msg-3"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.feedback_rating_parent).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.feedback_after_layout).getVisibility());
        assertEquals("Thanks for chatting with Priya.\nHow would you rate this chat?", text(view, R.id.feedback_text));
        // This choice is the one the later checks read back as rating 5.
        view.findViewById(R.id.wow_layout).performClick();
        ((EditText) view.findViewById(R.id.feedback_edittext)).setText("Great help");
        view.findViewById(R.id.feedback_submit).performClick();
        // Waiting for the handler's feedback means the post and its callbacks have run before the
        // checks below.
        await(() -> handler.feedback != null);
        Map<String, String> sent = standIn.feedbacks.get(0);
        // The four posted fields are joined into one string; the visitor id comes from the chat
        // row's VISITORID, cuid-3.
        assertEquals("5 Great help ana@example.com cuid-3", sent.get("rating") + " " + sent.get("msg") + " " + sent.get("email") + " " + sent.get("visitorid"));
        assertEquals(ZohoLDContract.MSGSTATUS.DELIVERED.value(), message("msg-3").getStatus());
        assertEquals(5, message("msg-3").getMeta().getRating());
        assertEquals("5 Great help", handler.rating + " " + handler.feedback);
        assertTrue(broadcasts.contains("refreshchat/chat-3"));

        // Rendering the same message again now reads the rated meta, so the after-rating view
        // shows instead of the rating choices.
        holder.render(message("msg-3"));
        assertEquals(View.GONE, view.findViewById(R.id.feedback_rating_parent).getVisibility());
        assertEquals("Thank you for your rating and feedback.", text(view, R.id.feedback_text_after));
        assertEquals(View.VISIBLE, view.findViewById(R.id.after_rate_view).getVisibility());
        assertEquals("This chat has ended. Continue chatting", text(view, R.id.endchat_info));
        clickLink(view, R.id.endchat_info);
        clickLink(view, R.id.email_transcript);
        assertEquals(List.of("continue", "email"), clicks);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void clickLink(View view, int id) {
        TextView link = view.findViewById(id);
        Spanned text = (Spanned) link.getText();
        // Calls onClick on the first ClickableSpan with the view, as a tap on the link would. Text
        // without a span fails with an index error.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
    }
}
