/*
 * Checks how the live-chat library behaves when the ChatServiceStandIn refuses it or imposes a
 * minimum version, when the properties turn push off, when a chat is joined twice, and how the
 * end-of-chat message renders without META or for a chat that is no longer the most recent.
 * LiveChatTestBase starts the library and records receivelivechat broadcasts. fetchProperties runs
 * one properties fetch to its end, and await idles the main looper for work the library posts
 * there. Results are read from the preferences, the provider tables and the service's recorded
 * requests.
 */
package com.zoho.livechat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zoho.livechat.android.comm.JoinProActive;
import com.zoho.livechat.android.comm.PXRGetEmbedProps;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.livechat.android.ui.adapters.viewholder.MessageEndChatViewHolder;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.SendVisitorFeedbackUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The edge cases of the live-chat library parts: the service's refusals and errors, push off, an older chat's message. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatEdgeCasesTest extends LiveChatTestBase {

    /**
     * Starts the fetch thread and waits at most ten seconds for it, so the checks after it see
     * what it stored.
     */
    private void fetchProperties() throws InterruptedException {
        PXRGetEmbedProps props = new PXRGetEmbedProps();
        props.request();
        props.join(10_000);
    }

    @Test
    public void unsupportedVersionIsMarkedClosesTheChatUiAndStopsFurtherFetches() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A view carrying the library's chat-button id is added, so the test can see the library
        // remove it when it closes its UI.
        View chatButton = new View(activity);
        chatButton.setId(R.id.siq_chatview);
        activity.setContentView(new FrameLayout(activity));
        activity.addContentView(chatButton, new FrameLayout.LayoutParams(48, 48));
        // A minimum version one above the library's own makes the running version unsupported.
        standIn.setMinVersion(LiveChatUtil.getVersion() + 1);

        fetchProperties();
        // The close-UI broadcast has no chid extra, hence the "null" after the slash.
        await(() -> broadcasts.contains("closeui/null"));

        assertEquals(LiveChatUtil.getVersion(), prefs.getInt("unsupported", 0));
        assertNull(activity.findViewById(R.id.siq_chatview));
        PXRGetEmbedProps again = new PXRGetEmbedProps();
        again.request();
        // A fetch built after the refusal never starts its thread: request() leaves it in the NEW
        // state.
        assertEquals(Thread.State.NEW, again.getState());
    }

    @Test
    public void wrongKeysMeanEmbedNotAllowed() throws Exception {
        // Re-initialises with an access key other than the one the service was built with, so the
        // service refuses the fetch.
        ZohoLiveChat.init(app, "grayhats", "app-key", "wrong-key");
        fetchProperties();
        assertTrue(prefs.getBoolean("embednotallowed", false));
        // A key refusal is not a version refusal: nothing is stored under "unsupported", and the
        // version still counts as supported.
        assertFalse(prefs.contains("unsupported"));
        assertTrue(LiveChatUtil.isSupportedVersion());
    }

    @Test
    public void pushIsUnregisteredWhenThePropertiesTurnItOff() throws Exception {
        standIn.setProperty("pushnotification_prd", false);
        // A stored push token and push status, as though push had been registered before.
        prefs.edit().putString("fcmid", "fcm-token-2").putBoolean("pushstatus", true).commit();
        fetchProperties();
        // pushstatus is removed only once the unregistration has run after the fetch, hence the
        // wait.
        await(() -> !prefs.contains("pushstatus"));
        assertEquals("false", standIn.pushRegistrations.get(0).get("enable"));
    }

    @Test
    public void aRefusedFeedbackPostLeavesTheMessageUnsentAndTellsNoOne() throws Exception {
        // The mismatched key makes the service refuse the feedback post.
        ZohoLiveChat.init(app, "grayhats", "app-key", "wrong-key");
        insertChat("chat-4", "cuid-4", "Priya");
        insertEndMessage("msg-4", "chat-4");
        RecordingHandler handler = new RecordingHandler();
        ZohoLiveChat.Admin.setChathandler(handler);

        SendVisitorFeedbackUtil post = new SendVisitorFeedbackUtil(3, "ok", "chat-4", "cuid-4");
        post.start();
        post.join(10_000);
        // Runs any callbacks that the post thread queued on the main looper before checking that
        // none reached the handler.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(standIn.feedbacks.isEmpty());
        assertEquals(ZohoLDContract.MSGSTATUS.NOTSENT.value(), message("msg-4").getStatus());
        assertNull(handler.rating);
        assertNull(handler.feedback);
    }

    @Test
    public void joiningAChatTwiceKeepsTheFirstVisit() throws Exception {
        // The chat starts with no visitor id, so the first join has to fill it in.
        insertChat("chat-5", null, "Priya");
        new JoinProActive("chat-5", LiveChatUtil.getRecentChat()).request();
        // Each join sends one receivelivechat broadcast, so the count shows when each join has
        // finished.
        await(() -> broadcasts.size() == 1);
        String visit = chatRow("chat-5").getAsString("VISITID");

        new JoinProActive("chat-5", LiveChatUtil.getRecentChat()).request();
        await(() -> broadcasts.size() == 2);

        assertNotNull(visit);
        // The second join leaves the VISITID that the first join wrote.
        assertEquals(visit, chatRow("chat-5").getAsString("VISITID"));
    }

    @Test
    public void theRecentChatsEndMessageWithoutMetaStillOffersItsLinks() {
        insertChat("chat-8", "cuid-8", "Priya");
        insertEndMessage("msg-8", "chat-8");
        ContentValues noMeta = new ContentValues();
        noMeta.putNull("META");
        // META becomes SQL null, so render has to cope with having no meta at all.
        app.getContentResolver().update(ZohoLDContract.ChatMessage.contenturi, noMeta, "MSGID=?", new String[]{"msg-8"});
        View view = LayoutInflater.from(app).inflate(R.layout.siq_item_msg_endchat, null);

        new MessageEndChatViewHolder(view, chat("chat-8"), null).render(message("msg-8"));

        // With no meta there is no feedback section. chat-8 is still the latest chat, though, so
        // the continue and email links show.
        assertEquals(View.GONE, view.findViewById(R.id.feedback_parent).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.endchat_info).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.email_parent).getVisibility());
    }

    @Test
    public void anOlderChatsEndMessageHasNoLinksAndNoFeedbackWithoutProperties() {
        insertChat("chat-6", "cuid-6", "Priya");
        insertEndMessage("msg-6", "chat-6");
        // chat-7 is inserted later and gets a later LMTIME, so chat-6 is no longer the most recent
        // chat.
        insertChat("chat-7", "cuid-7", "Ravi");
        View view = LayoutInflater.from(app).inflate(R.layout.siq_item_msg_endchat, null);

        new MessageEndChatViewHolder(view, chat("chat-6"), null).render(message("msg-6"));

        // No properties were fetched in this test, so no feedback section shows, and the links are
        // hidden because chat-6 is not the latest chat.
        assertEquals(View.GONE, view.findViewById(R.id.feedback_parent).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.endchat_info).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.email_parent).getVisibility());
    }
}
