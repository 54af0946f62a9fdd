/*
 * Gives each live-chat test a fresh ChatServiceStandIn, the library initialised against its URL,
 * the library's preferences and a log of receivelivechat broadcasts, and undoes these after the
 * test. Tests insert conversation and message rows through the library's content provider and read
 * them back as SalesIQChat, SalesIQMessage or raw ContentValues. await runs main-looper work until
 * a background step shows its effect. startLibrary sets the URL property before init and reads the
 * preferences only after it.
 */
package com.zoho.livechat.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zoho.livechat.android.config.DeviceConfig;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.models.SalesIQMessage;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.standin.ChatServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Starts the chat-service stand-in on 127.0.0.1, points the library at it and starts the library; helpers for the tests. */
public abstract class LiveChatTestBase {
    protected ChatServiceStandIn standIn;
    protected Application app;
    protected SharedPreferences prefs;
    /** "message/chid" of each "receivelivechat" broadcast. */
    protected final List<String> broadcasts = new CopyOnWriteArrayList<>();
    /**
     * Records each broadcast so tests can wait on it or count it.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra turns into "null" here, as in "closeui/null".
            broadcasts.add(intent.getStringExtra("message") + "/" + intent.getStringExtra("chid"));
        }
    };

    @Before
    public void startLibrary() throws Exception {
        standIn = new ChatServiceStandIn("grayhats", "app-key", "access-key");
        // Set before init, so the library starts against this service's address.
        System.setProperty("zoho.livechat.url", standIn.url());
        app = RuntimeEnvironment.getApplication();
        ZohoLiveChat.init(app, "grayhats", "app-key", "access-key");
        prefs = DeviceConfig.getPreferences();
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("receivelivechat"));
    }

    @After
    public void stopStandIn() {
        // Unregistering the receiver and clearing the chat handler keep this test's receiver and
        // handler from seeing the next test's events.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        ZohoLiveChat.Admin.setChathandler(null);
        System.clearProperty("zoho.livechat.url");
        standIn.close();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 25 ms give the ten-second limit. The condition is checked after each idle,
        // so a condition that already holds returns after one round.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /**
     * Counts insertChat calls; JUnit builds a new instance per test, so the count starts at 0 in
     * each test.
     */
    private int chats;

    protected SalesIQChat chat(String chid) {
        // Only the first matching row is read.
        try (Cursor c = CursorUtility.INSTANCE.executeQuery("SIQ_CONVERSATIONS", null, "CHATID=?", new String[]{chid}, null, null, null, null)) {
            c.moveToFirst();
            return new SalesIQChat(c);
        }
    }

    protected void insertChat(String chid, String visitorid, String attender) {
        ContentValues v = new ContentValues();
        v.put("CHATID", chid);
        v.put("QUESTION", "Can we help you set up your device?");
        v.put("VISITORID", visitorid);
        v.put("ATTENDER", attender);
        v.put("STATUS", 2);
        // The first chat of a test gets 1_700_000_000_000 and the second gets 1_700_000_001_000,
        // so the chat inserted last is the most recent one.
        v.put("LMTIME", 1_700_000_000_000L + 1000L * chats++); // later rows are more recent
        app.getContentResolver().insert(ZohoLDContract.ChatConversation.contenturi, v);
    }

    /** The end-of-chat message (type 6), not yet sent. */
    protected void insertEndMessage(String msgid, String chid) {
        ContentValues v = new ContentValues();
        v.put("MSGID", msgid);
        v.put("CHATID", chid);
        v.put("TYPE", 6);
        v.put("STATUS", ZohoLDContract.MSGSTATUS.NOTSENT.value());
        v.put("STIME", 1_700_000_000_000L);
        // A meta rating of 0, which the tests treat as not yet rated; after a rating of 5, getMeta
        // returns 5.
        v.put("META", "{\"rating\":0}");
        app.getContentResolver().insert(ZohoLDContract.ChatMessage.contenturi, v);
    }

    protected SalesIQMessage message(String msgid) {
        try (Cursor c = CursorUtility.INSTANCE.executeQuery("SIQ_MESSAGES", null, "MSGID=?", new String[]{msgid}, null, null, null, null)) {
            c.moveToFirst();
            return new SalesIQMessage(c);
        }
    }

    protected ContentValues chatRow(String chid) {
        // Read through the content resolver and copied into ContentValues, so tests can check any
        // column by name.
        try (Cursor c = app.getContentResolver().query(ZohoLDContract.ChatConversation.contenturi, null, "CHATID=?", new String[]{chid}, null)) {
            c.moveToFirst();
            ContentValues v = new ContentValues();
            android.database.DatabaseUtils.cursorRowToContentValues(c, v);
            return v;
        }
    }

    /** A chat handler that keeps what it is told about rating and feedback. */
    protected static class RecordingHandler implements ChatActivityInterface {
        /**
         * Stays null until handleRating runs, so tests can assert that no rating reached the
         * handler.
         */
        public Integer rating;
        public String feedback;

        @Override public void handleRating(VisitorChat chat) { rating = chat.getRating(); }
        @Override public void handleFeedback(VisitorChat chat) { feedback = chat.getFeedbackmessage(); }
        @Override public void handleOperatorsOffline() { }
        @Override public void handleOperatorsOnline() { }
        @Override public void handleChatComplete(VisitorChat chat) { }
        @Override public void handleWidgetAction(boolean open) { }
        @Override public void handleVisitorMissed(VisitorChat chat) { }
        @Override public void handleVisitorAttended(VisitorChat chat) { }
    }
}
