// Stand-in for the smart plug's setup page (a device on its own Wi-Fi, not had here): the JDK's HttpServer on
// 127.0.0.1 answering GET /wifisave?s=&p=&user_name=&pass_word=&server=&port=. It keeps what it was given, answers
// "Credentials Saved", and the plug it stands for then joins the platform stand-in under that MQTT key.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

public class PlugSetupServer implements HttpHandler {
    private final HttpServer server;
    private final PlatformServer platform;
    private Map<String, String> saved;

    private PlugSetupServer(int port, PlatformServer platform) throws IOException {
        this.platform = platform;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/wifisave", this);
        server.start();
    }

    public static PlugSetupServer start(int port, PlatformServer platform) throws IOException {
        return new PlugSetupServer(port, platform);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        saved = PlatformServer.parse(exchange.getRequestURI().getRawQuery());
        PlatformServer.reply(exchange, 200, "Credentials Saved");
        if (saved.get("user_name") != null && saved.get("pass_word") != null) {
            platform.join(saved.get("user_name"), saved.get("pass_word"));
        }
    }
}
