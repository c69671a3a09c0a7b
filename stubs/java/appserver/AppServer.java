// Stand-in for the app's own server: scan data for a target from the catalogue in stubs/data/app,
// sign-in (AccountHandler), and billing, which always answers unpaid. Listens on 127.0.0.1 at the
// port of the app's app_server_url setting (src/main/res/values/config.xml). Run with main() or
// start()/stop().
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

    /** The server's data folder, relative to the project folder. */
    public static final File DATA_DIR = new File("stubs/data/app");
    private static final File CONFIG = new File("src/main/res/values/config.xml");

    private static HttpServer server;
    private static ExecutorService executor;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        // The server's services, one context each.
        handle("/scan", AppServer::scanData);
        handle("/pay/status", exchange -> reply(exchange, 200, "{\"paid\":false}"));
        handle("/account/", new AccountHandler());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Serves path with handler, in place of any handler it had. */
    public static synchronized void handle(String path, HttpHandler handler) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException e) {
            // no handler yet
        }
        server.createContext(path, handler);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("app server on port " + port());
    }

    /** The port of the app's app_server_url setting. */
    static int port() throws IOException {
        String config = new String(Files.readAllBytes(CONFIG.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"app_server_url\"[^>]*>\\s*https?://[^:/<]+:(\\d+)").matcher(config);
        if (!m.find()) {
            throw new IOException("no port in app_server_url");
        }
        return Integer.parseInt(m.group(1));
    }

    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The record of the scanned target with its book's targets and open limit; status 0 for an
     * unknown target. The record's ARO file is named relative to the data folder.
     */
    private static void scanData(HttpExchange exchange) throws IOException {
        String targetId = query(exchange).get("targetId");
        JsonObject catalogue;
        try (Reader reader = Files.newBufferedReader(new File(DATA_DIR, "catalogue.json").toPath())) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement bookElement : catalogue.getAsJsonArray("books")) {
            JsonObject book = bookElement.getAsJsonObject();
            JsonArray entries = new JsonArray();
            JsonObject found = null;
            for (JsonElement targetElement : book.getAsJsonArray("targets")) {
                JsonObject target = targetElement.getAsJsonObject();
                JsonObject entry = new JsonObject();
                entry.add("targetId", target.get("targetId"));
                entry.add("order", target.get("order"));
                entries.add(entry);
                if (target.get("targetId").getAsString().equals(targetId)) {
                    found = target;
                }
            }
            if (found != null) {
                JsonObject record = found.getAsJsonObject("record").deepCopy();
                record.add("bookId", book.get("bookId"));
                if (record.has("aroFile")) {
                    record.addProperty("aroFile",
                            new File(DATA_DIR, record.get("aroFile").getAsString()).getAbsolutePath());
                }
                JsonObject detail = new JsonObject();
                detail.add("entries", entries);
                detail.add("openLimit", book.get("openLimit"));
                JsonObject answer = new JsonObject();
                answer.addProperty("status", 1);
                answer.add("record", record);
                answer.add("detail", detail);
                reply(exchange, 200, answer.toString());
                return;
            }
        }
        reply(exchange, 200, "{\"status\":0}");
    }
}
