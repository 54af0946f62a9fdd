// Stand-in for the IoT platform that the app's RegisterAPI talks to (the real one is a hosted service that can't be
// had here): the JDK's HttpServer on 127.0.0.1, with users, tokens and devices in memory. Each user who signs up
// gets a copy of the devices of the seed file; each answer is one line of JSON, read the way the app reads it.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlatformServer implements HttpHandler {
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private static class User {
        String password;
        List<Map<String, Object>> devices;
        final Map<String, String> mqttKeys = new HashMap<>();
    }

    private final HttpServer server;
    private final String seed;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> mqttUsers = new HashMap<>();
    private int joined;

    private PlatformServer(int port, String devicesJson) throws IOException {
        seed = new String(Files.readAllBytes(Paths.get(devicesJson)), "UTF-8");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static PlatformServer start(int port, String devicesJson) throws IOException {
        return new PlatformServer(port, devicesJson);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("platform stand-in at " + start(Integer.parseInt(args[1]), args[0]).baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(read(exchange.getRequestBody())));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Object answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath(), form, auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", "")));
        }
        reply(exchange, answer == null ? 401 : 200, gson.toJson(answer));
    }

    // one line of text as the answer
    public static void reply(HttpExchange exchange, int status, String line) throws IOException {
        byte[] body = (line + "\n").getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // null: the token is wrong or missing
    private Object answer(String path, Map<String, String> form, User user) {
        if (path.equals("/api/v1/signup")) {
            if (users.containsKey(form.get("email"))) {
                return status("failed", "message", "email already registered");
            }
            User created = new User();
            created.password = form.get("password");
            created.devices = gson.fromJson(seed, new TypeToken<List<Map<String, Object>>>() {}.getType());
            users.put(form.get("email"), created);
            return status("success", "message", "signed up");
        }
        if (path.equals("/api/v1/login")) {
            User known = users.get(form.get("email"));
            if (known == null || !known.password.equals(form.get("password"))) {
                return status("failed", "message", "invalid credentials");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, known);
            return status("success", "token", token);
        }
        if (user == null) {
            return null;
        }
        if (path.equals("/api/v1/devices")) {
            return status("success", "data", user.devices);
        }
        if (path.equals("/api/v1/mqtt/auth")) {
            String key = UUID.randomUUID().toString().substring(0, 8);
            String token = UUID.randomUUID().toString();
            user.mqttKeys.put(key, token);
            mqttUsers.put(key, user);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("auth_key", key);
            data.put("auth_token", token);
            return status("success", "data", data);
        }
        Map<String, Object> device = null;
        for (Map<String, Object> d : user.devices) {
            if (d.get("device_id").equals(form.get("device_id"))) {
                device = d;
            }
        }
        if (device == null) {
            return status("failed", "message", "no such device");
        }
        if (path.equals("/api/v1/devices/command") || path.equals("/api/v1/devices/reset")) {
            device.put("last_received_message", form.get("command"));
            return status("success", "device_id", device.get("device_id"));
        }
        if (path.equals("/api/v1/devices/delete")) {
            user.devices.remove(device);
            return status("success", "device_id", device.get("device_id"));
        }
        if (path.equals("/api/v1/devices/rename")) {
            device.put("device_name", form.get("device_name"));
            return status("success", "device_name", device.get("device_name"));
        }
        return status("failed", "message", "unknown call " + path);
    }

    // a plug set up with an MQTT key joins the user who was given that key
    public synchronized void join(String authKey, String authToken) {
        User user = mqttUsers.get(authKey);
        if (user != null && user.mqttKeys.get(authKey).equals(authToken)) {
            Map<String, Object> device = new LinkedHashMap<>();
            device.put("device_id", "plug-" + authKey);
            device.put("device_name", "Smart Plug " + (++joined));
            device.put("last_received_message", "0");
            device.put("last_active", "Active");
            device.put("active_topics", Arrays.asList(Arrays.asList(authKey + "/Sw1")));
            user.devices.add(device);
        }
    }

    private static Map<String, Object> status(String status, String key, Object value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("bwapi-status", status);
        answer.put(key, value);
        return answer;
    }

    static Map<String, String> parse(String query) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
