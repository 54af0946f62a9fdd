package com.app.grayhats;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import standin.PlatformServer;
import standin.PlugSetupServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// the app's tests run against the platform and plug stand-ins on 127.0.0.1
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTest {
    static PlatformServer platform;
    static PlugSetupServer plug;

    @Before
    public void pointAtStandIns() throws Exception {
        if (platform == null) {
            platform = PlatformServer.start(0, "stubs/standin/devices.json");
            plug = PlugSetupServer.start(0, platform);
        }
        // Set again before each test because platformAnswering points strDomain at its own server.
        DomainUrl.strDomain = platform.baseUrl();
        DomainUrl.strPlugSetup = plug.baseUrl();
    }

    // runs the main looper until the condition holds (Retrofit answers on it from its HTTP thread)
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 10 ms, about 5 seconds; the final assert reports the latest toast to
        // show what the app last said.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out; last toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), condition.call());
    }

    // a user signed up on the platform and logged in on this phone; returns the user's email
    public static String loggedInUser() throws Exception {
        // A random address, so each call makes a fresh user on the shared platform.
        String email = UUID.randomUUID() + "@home.test";
        post("/api/v1/signup", "email=" + email + "&password=pw&name=N&mobile=1&client_id=c&client_secret=s&grant_type=password", null);
        String login = post("/api/v1/login", "email=" + email + "&password=pw&client_id=c&client_secret=s&grant_type=password", null);
        UserSessionManager session = new UserSessionManager(RuntimeEnvironment.getApplication());
        // The token is pulled from the reply's "token" field by pattern; trim drops a trailing
        // newline, which "." would not match.
        session.setAccessToken(login.trim().replaceAll(".*\"token\":\"([^\"]+)\".*", "$1"));
        session.setEmail(email);
        session.setPassword("pw");
        session.setSignedIn("1");
        // The same flags LoginActivity sets, so the app starts as logged in.
        session.setLoggedinOrLoggedout("1");
        return email;
    }

    // the platform's own answer, read past the app (null: the body of an error status)
    public static String post(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(DomainUrl.strDomain + path).openConnection();
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (form != null) {
            c.setDoOutput(true);
            // Writing a body makes the request a POST; without a form it stays a GET.
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : null;
        // The "\A" delimiter makes next() return the whole body at once; an empty body makes
        // next() throw NoSuchElementException.
        return in == null ? null : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    // the app pointed at a platform that counts the calls and answers each with the line once letGo is counted down
    public static HttpServer platformAnswering(String line, CountDownLatch letGo, AtomicInteger calls) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool, so each held call waits on its own thread and later calls still get
        // counted.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            calls.incrementAndGet();
            try {
                letGo.await();
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the line is sent anyway.
                Thread.currentThread().interrupt();
            }
            PlatformServer.reply(exchange, 200, line);
        });
        server.start();
        DomainUrl.strDomain = "http://127.0.0.1:" + server.getAddress().getPort();
        return server;
    }

    // runs the main looper for half a second: answers already on their way are handled
    public static void settle() throws InterruptedException {
        // 50 rounds of 10 ms.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static String devices() throws Exception {
        // Sent without a form, so as a GET, with the session's token.
        return post("/api/v1/devices?offset=-1", null, new UserSessionManager(RuntimeEnvironment.getApplication()).getAccessToken());
    }


    // the platform's devices for the session, read past the app
    public static JSONArray platformDevices() throws Exception {
        return new JSONObject(devices()).getJSONArray("data");
    }

    // the app's database
    public static SQLiteDatabase printu() {
        // The same file name the app opens, so tests see the app's tables.
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("printu", Context.MODE_PRIVATE, null);
    }

    // the rows the query finds in printu, each as its columns joined by "|"
    public static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        Cursor c = printu().rawQuery(sql, null);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // getString gives numbers as text and SQL NULL as null, which append writes as
                // "null": for example "3|topic|1".
                row.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    // a RecyclerView laid out as on a phone, and the row at the adapter position
    public static View row(RecyclerView list, int position) {
        // An exact 1080x1920 measure and layout make the RecyclerView bind its rows; without them,
        // or for a row off screen, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // the text of a TextView in the row
    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
