// Stands in for the Zoho SalesIQ chat service, on the JDK's HttpServer at 127.0.0.1 (a free port): for one portal
// (screen name, app key, access key) it serves getlibprops.ls, visitorfeedback.ls, joinproactive.mls and
// pushregister.ls, and records what it was sent. Point the library at it with -Dzoho.livechat.url=<url()>.
package com.zoho.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zoho.wms.common.HttpDataWraper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ChatServiceStandIn implements AutoCloseable {
    private final HttpServer server;
    private final String screenName, appKey, accessKey;
    private final Hashtable<String, Object> properties = new Hashtable<>();
    private volatile int minVersion;
    private final Map<String, String> customers = new ConcurrentHashMap<>();
    private final Map<String, String> joinedChats = new ConcurrentHashMap<>();
    public final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> pushRegistrations = Collections.synchronizedList(new ArrayList<>());

    public ChatServiceStandIn(String screenName, String appKey, String accessKey) throws IOException {
        this.screenName = screenName;
        this.appKey = appKey;
        this.accessKey = accessKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A library property served by getlibprops.ls (rating, feedback, conversation, pushnotification_prd, ...). */
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    /** Library versions below this get "UnSupported Version". */
    public void setMinVersion(int version) {
        minVersion = version;
    }

    /** The visitor id (CUID) given to a visitor (uvid) that joined a chat, or null. */
    public String customerOf(String uvid) {
        return customers.get(uvid);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] path = ex.getRequestURI().getPath().split("/");
            if (path.length != 3 || !path[1].equals(screenName)) {
                reply(ex, 404, HttpDataWraper.getString(Arrays.asList(error("No such portal"))));
                return;
            }
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            boolean keysOk = appKey.equals(ex.getRequestHeaders().getFirst("x-appkey"))
                    && accessKey.equals(ex.getRequestHeaders().getFirst("x-accesskey"));
            switch (path[2]) {
                case "getlibprops.ls": libProps(ex, p, keysOk); break;
                case "visitorfeedback.ls": feedback(ex, p, keysOk); break;
                case "joinproactive.mls": join(ex, p, keysOk); break;
                case "pushregister.ls": push(ex, p, keysOk); break;
                default: reply(ex, 404, "[]");
            }
        } catch (RuntimeException e) {
            reply(ex, 500, HttpDataWraper.getString(Arrays.asList(error(String.valueOf(e)))));
        }
    }

    private void libProps(HttpExchange ex, Map<String, String> p, boolean keysOk) throws IOException {
        String version = ex.getRequestHeaders().getFirst("X-Mobilisten-Version");
        String exception = !keysOk ? "Invalid app key"
                : version == null || Integer.parseInt(version) < minVersion ? "UnSupported Version" : null;
        if (exception != null) {
            reply(ex, 200, HttpDataWraper.getString(Arrays.asList(error(exception))));
            return;
        }
        Hashtable<String, Object> props = new Hashtable<>(properties);
        props.put("lang", p.getOrDefault("lang", "en"));
        if ("true".equals(p.get("fetchavuid"))) {
            props.put("avuid", UUID.randomUUID().toString());
        }
        reply(ex, 200, HttpDataWraper.getString(props));
    }

    private void feedback(HttpExchange ex, Map<String, String> p, boolean keysOk) throws IOException {
        String rating = p.get("rating");
        if (!keysOk) {
            reply(ex, 401, "[]");
        } else if (p.get("visitorid") == null || (rating == null && p.get("msg") == null)
                || (rating != null && !Arrays.asList("1", "3", "5").contains(rating))) {
            reply(ex, 400, HttpDataWraper.getString(Arrays.asList(error("Invalid feedback"))));
        } else {
            feedbacks.add(p);
            Hashtable<String, Object> answer = new Hashtable<>();
            answer.put("objType", "feedback");
            answer.put("objString", new Hashtable<>(p));
            reply(ex, 200, HttpDataWraper.getString(Arrays.asList(answer)));
        }
    }

    private void join(HttpExchange ex, Map<String, String> p, boolean keysOk) throws IOException {
        String chid = p.get("chid"), uvid = p.get("uvid");
        if (!keysOk || !"POST".equals(ex.getRequestMethod()) || chid == null || uvid == null) {
            reply(ex, keysOk ? 400 : 401, "[]");
            return;
        }
        Hashtable<String, Object> d;
        String visitId = UUID.randomUUID().toString();
        if (joinedChats.putIfAbsent(chid, visitId) != null) {
            d = error("Chat already joined");
        } else {
            Hashtable<String, Object> ids = new Hashtable<>();
            ids.put("VISITID", visitId);
            ids.put("CUID", customers.computeIfAbsent(uvid, k -> UUID.randomUUID().toString()));
            d = new Hashtable<>();
            d.put("objType", "joinproactive");
            d.put("objString", ids);
        }
        Hashtable<String, Object> answer = new Hashtable<>();
        answer.put("d", Arrays.asList(d));
        reply(ex, 200, HttpDataWraper.getString(answer));
    }

    private void push(HttpExchange ex, Map<String, String> p, boolean keysOk) throws IOException {
        if (!keysOk || p.get("token") == null || p.get("token").isEmpty()) {
            reply(ex, keysOk ? 400 : 401, "[]");
            return;
        }
        pushRegistrations.add(p);
        reply(ex, 200, "{\"status\":\"" + ("true".equals(p.get("enable")) ? "registered" : "unregistered") + "\"}");
    }

    private static Hashtable<String, Object> error(String exception) {
        Hashtable<String, Object> detail = new Hashtable<>();
        detail.put("exception", exception);
        Hashtable<String, Object> e = new Hashtable<>();
        e.put("objType", "error");
        e.put("objString", detail);
        return e;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
