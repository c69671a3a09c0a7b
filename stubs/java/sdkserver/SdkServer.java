package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the AR SDK's servers: service-one.example/v1/*.htm (and dev.) and
 * service-two.example (/api/getToken, /api/getStamp/...). It listens with HTTPS on 127.0.0.1:443;
 * stubs/hosts points those names here and stubs/truststore.p12 trusts its certificate
 * (stubs/sdkserver.p12). The licence check initWithSDK.htm always refuses. AROs come from
 * stubs/data/sdk/catalogue.json and their files from stubs/data/sdk/files/.
 * Start: mvn -B -o -q compile exec:java -Dexec.mainClass=sdkserver.SdkServer -Dexec.classpathScope=compile
 * (as root, for port 443); tests call start() and stop().
 */
public class SdkServer {
    private static final String PASSWORD = "changeit";
    private static HttpsServer server;
    private static File dataDir;
    private static JSONObject catalogue;

    private static final List<String> saved = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> deleted = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, Integer> scans = new HashMap<>();
    private static final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("SDK server stand-in on https://127.0.0.1:443");
    }

    /** Starts the server once; later calls do nothing while it runs. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        File stubs = new File(System.getProperty("sdkserver.stubs", "stubs"));
        dataDir = new File(stubs, "data/sdk");
        catalogue = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()), StandardCharsets.UTF_8));

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream is = new FileInputStream(new File(stubs, "sdkserver.p12"))) {
            ks.load(is, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // One engine now: the JDK's TLS code reads its curve table on first use, which fails once
        // Robolectric has put Conscrypt first among the security providers.
        ssl.createSSLEngine();

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", SdkServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdkserver");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        saved.clear();
        deleted.clear();
        tokens.clear();
        synchronized (scans) {
            scans.clear();
        }
    }

    /** ARO ids saved by saveDeviceAROWithSDK.htm, oldest first. */
    public static List<String> savedAros() {
        return new ArrayList<>(saved);
    }

    /** ARO ids deleted by deleteAROWithSDK.htm, oldest first. */
    public static List<String> deletedAros() {
        return new ArrayList<>(deleted);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/files/")) {
                sendFile(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/v1/")) {
                sendJson(ex, serviceOne(path.substring(4), q, host(ex)));
            } else if (path.equals("/api/getToken")) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                sendJson(ex, new JSONObject().put("token", token).put("end_user_uuid", UUID.randomUUID().toString()));
            } else if (path.startsWith("/api/getStamp/token/")) {
                String[] parts = path.substring("/api/getStamp/token/".length()).split("/stamp_url/", 2);
                boolean known = tokens.contains(parts[0]);
                String html = known ? "<html><body><h1>Stamp</h1><p>" + (parts.length > 1 ? parts[1] : "") + "</p></body></html>"
                        : "<html><body><h1>Invalid token</h1></body></html>";
                send(ex, known ? 200 : 403, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JSONObject serviceOne(String endpoint, Map<String, String> q, String host) throws JSONException {
        JSONObject reply = new JSONObject();
        switch (endpoint) {
            case "initWithSDK.htm":
                // The licence check: this stand-in holds no licence, so it always refuses.
                return reply.put("result_code", 0).put("result_msg", "licence refused");
            case "getSystemCurrentTimeWithSDK.htm":
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                return reply.put("result_code", 1).put("result_data", new JSONObject().put("time", now));
            case "getAROWithSDK.htm": {
                // A marker (with its option suffix) may name its own ARO; otherwise the aroId decides.
                String aroId = catalogue.getJSONObject("markers").optString(q.get("markerId"), q.get("aroId"));
                JSONObject aro = catalogue.getJSONObject("aros").optJSONObject(aroId);
                if (aro == null) {
                    return reply.put("result_code", 0).put("result_msg", "no such ARO");
                }
                if (aro.has("scanLimit")) {
                    String key = q.get("deviceId") + "/" + aroId;
                    int count;
                    synchronized (scans) {
                        count = scans.merge(key, 1, Integer::sum);
                    }
                    if (count > aro.getInt("scanLimit")) {
                        return reply.put("result_code", 302).put("result_msg", "scan times enough");
                    }
                }
                return aroReply(aroId, aro, host);
            }
            case "getAROByLinkWithSDK.htm": {
                String aroId = q.get("aroId");
                JSONObject aro = catalogue.getJSONObject("aros").optJSONObject(aroId);
                if (aro == null || !inEffect(aro, q.get("currentDate"))) {
                    return reply.put("result_code", 0).put("result_msg", "no such ARO");
                }
                return aroReply(aroId, aro, host);
            }
            case "saveDeviceAROWithSDK.htm":
                saved.add(q.get("aroId"));
                return reply.put("result_code", 1);
            case "deleteAROWithSDK.htm":
                saved.remove(q.get("aroId"));
                deleted.add(q.get("aroId"));
                return reply.put("result_code", 1);
            default:
                return reply.put("result_code", 0).put("result_msg", "unknown request");
        }
    }

    /** The catalogue entry with its id, and file paths made into URLs on this server. */
    private static JSONObject aroReply(String aroId, JSONObject aro, String host) throws JSONException {
        JSONObject info = new JSONObject(aro.toString());
        info.remove("scanLimit");
        info.put("aroId", aroId);
        for (String key : new String[]{"aroPath", "coverPlayFile"}) {
            String value = info.optString(key);
            if (!value.isEmpty() && !value.contains("://")) {
                info.put(key, "https://" + host + "/files/" + value);
            }
        }
        return new JSONObject().put("result_code", 1).put("result_data", new JSONObject().put("aro_info", info));
    }

    /** Dates compare as yyyyMMdd; "yyyy/MM/dd" and "yyyy-MM-dd" are both read. */
    private static boolean inEffect(JSONObject aro, String currentDate) {
        String start = aro.optString("effectiveStartDate").replaceAll("[/-]", "");
        String end = aro.optString("effectiveEndDate").replaceAll("[/-]", "");
        String day = currentDate == null ? "" : currentDate.replaceAll("[/-]", "");
        return (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0);
    }

    private static void sendFile(HttpExchange ex, String name) throws IOException {
        File root = new File(dataDir, "files").getCanonicalFile();
        File file = new File(root, name).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Always with Content-Length. */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null ? "service-one.example" : host.replaceFirst(":443$", "");
    }

    /** Values are taken raw, as the SDK sends them. */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(pair.substring(0, i), pair.substring(i + 1));
                }
            }
        }
        return map;
    }
}
