/*
 * Builds GET requests against the server address in the app's string resources and wraps each in
 * an Rx Single, so the network call runs only on subscription, on the subscriber's scheduler. Each
 * Single yields a Pair of the HTTP status code and the body read as UTF-8 text; error bodies are
 * included.
 */
package api;

import android.net.Uri;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.fangyuan.aiV0bp3.R;
import io.reactivex.Single;

/** Requests to the app's own server; each answer is a Pair of the HTTP code and the body. */
public class RequestWorker {

    public static Single<Pair> requestScanData(String targetId, String targetCode) {
        return Single.fromCallable(() -> get(Uri.parse(serverUrl() + "scan").buildUpon()
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("targetCode", targetCode)
                .build()));
    }

    public static Single<Pair> requestPayStatus(int aroId, String account, String token) {
        // Account and token are optional; a null one is left out of the query instead of being
        // sent as text.
        Uri.Builder builder = Uri.parse(serverUrl() + "pay/status").buildUpon()
                .appendQueryParameter("aroId", String.valueOf(aroId));
        if (account != null) {
            builder.appendQueryParameter("account", account);
        }
        if (token != null) {
            builder.appendQueryParameter("token", token);
        }
        return Single.fromCallable(() -> get(builder.build()));
    }

    private static String serverUrl() {
        return BaseApplication.instance.getString(R.string.app_server_url);
    }

    private static Pair get(Uri uri) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        try {
            int code = conn.getResponseCode();
            // For codes of 400 and above the body is on the error stream. That stream may be null,
            // which leaves the body empty.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
            }
            return new Pair<>(code, out.toString("UTF-8"));
        } finally {
            // Runs even when reading throws, so the connection is released before the IOException
            // fails the Single.
            conn.disconnect();
        }
    }
}
