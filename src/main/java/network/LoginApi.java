/*
 * Sends URL-encoded form POSTs to the app server and reports sign-in outcomes on the EventBus
 * instead of returning them. login builds the form with a per-install device id from the "login"
 * preferences and sends it through post. It then turns the JSON reply into a result code, plus a
 * user and token on OK. Network and parsing failures become NO_SERVER, so they still end in a
 * posted event.
 */
package network;

import android.content.SharedPreferences;

import com.bravano.vvportal.BaseApplication;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import cn.fangyuan.aiV0bp3.R;
import loginevent.LoginResultEvent;
import bean.User;

/** Sign-in at the app server. Blocking calls: run them off the main thread. */
public class LoginApi {
    public static final int TYPE_ACCOUNT = 0;

    /**
     * Result codes: NO_SERVER is set locally, and the others are read from the reply's "code"
     * field.
     */
    public static final int NO_SERVER = -1;
    public static final int OK = 0;
    public static final int WRONG_PASSWORD = 1;
    public static final int DEVICE_LIMIT = 2;

    /** Signs in and posts the answer as a LoginResultEvent. */
    public static void login(String account, String password, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        params.put("type", String.valueOf(type));
        params.put("device", deviceId());
        int code;
        User user = null;
        String token = null;
        try {
            JsonObject answer = JsonParser.parseString(post("account/login", params)).getAsJsonObject();
            code = answer.get("code").getAsInt();
            if (code == OK) {
                // Only OK fills user and token. The whole reply is mapped onto User, so its fields
                // are read from the top level beside code and token.
                user = new Gson().fromJson(answer, User.class);
                token = answer.get("token").getAsString();
            }
        } catch (IOException | RuntimeException e) {
            code = NO_SERVER;
        }
        EventBus.getDefault().post(new LoginResultEvent(code, user, token, account, password));
    }

    /** Posts the form to the app server and returns its answer. */
    static String post(String path, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Example: account "a b" and type 0 give "account=a+b&type=0", in the map's iteration
            // order. Only values are encoded; keys go as they are.
            form.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // path is appended to the configured base URL with no separator added.
        URL url = new URL(BaseApplication.instance.getString(R.string.app_server_url) + path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException for HTTP error statuses, which login turns into
        // NO_SERVER.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** The server counts devices per account by this id, made once per install. */
    static String deviceId() {
        SharedPreferences prefs = BaseApplication.instance.getSharedPreferences("login", 0);
        String id = prefs.getString("device", null);
        // The first call creates and stores a random UUID; later calls return that same id until
        // the app's data is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device", id).apply();
        }
        return id;
    }
}
