// Stand-in for the app server's sign-in: checks account and password against
// stubs/data/app/accounts.json, signs a device in up to the account's device limit, and releases
// an account's devices. The signed-in devices live in memory, starting from the file's lists.
package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Serves /account/login and /account/release (form posts); answers carry code 0 ok, 1 refused, 2 device limit. */
public class AccountHandler implements HttpHandler {

    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, List<String>> devices = new HashMap<>();

    public AccountHandler() throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(AppServer.DATA_DIR, "accounts.json").toPath())) {
            for (JsonElement e : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("accounts")) {
                JsonObject account = e.getAsJsonObject();
                List<String> signedIn = new ArrayList<>();
                account.getAsJsonArray("devices").forEach(d -> signedIn.add(d.getAsString()));
                accounts.put(account.get("account").getAsString(), account);
                devices.put(account.get("account").getAsString(), signedIn);
            }
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        JsonObject account = accounts.get(form.get("account"));
        JsonObject answer = new JsonObject();
        if (account == null || !account.get("password").getAsString().equals(form.get("password"))) {
            answer.addProperty("code", 1);
        } else if (exchange.getRequestURI().getPath().endsWith("/release")) {
            devices.get(form.get("account")).clear();
            answer.addProperty("code", 0);
        } else {
            List<String> signedIn = devices.get(form.get("account"));
            String device = form.get("device");
            if (!signedIn.contains(device) && signedIn.size() >= account.get("deviceLimit").getAsInt()) {
                answer.addProperty("code", 2);
            } else {
                if (!signedIn.contains(device)) {
                    signedIn.add(device);
                }
                answer.addProperty("code", 0);
                answer.add("account", account.get("account"));
                answer.add("userType", account.get("userType"));
                answer.addProperty("deviceCount", String.valueOf(signedIn.size()));
                answer.addProperty("token", UUID.randomUUID().toString());
            }
        }
        AppServer.reply(exchange, 200, answer.toString());
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
