/*
 * getJasonString opens an HttpURLConnection with the SDK's timeouts. It reads a 200 response body
 * in full as UTF-8 and disconnects in finally. cancel sets a flag that is never cleared and
 * disconnects the connection in flight, so later calls also return null.
 */
package com.dalvivo.cocoarsdk.util;

import com.dalvivo.cocoarsdk.constants.FARConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a URL with GET and returns the body as text; null on any failure or after cancel().
 */
public class JSONLoader {
    private volatile boolean isCancel;
    private volatile HttpURLConnection conn;

    public String getJasonString(String url) {
        try {
            if (isCancel) {
                return null;
            }
            // The connection is kept in a field so that cancel on another thread can disconnect
            // it.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(FARConstants.CONNECT_TIMEOUT);
            conn.setReadTimeout(FARConstants.READ_TIMEOUT);
            // Any non-200 status, redirects included, gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream is = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int length;
                while ((length = is.read(buf)) != -1) {
                    out.write(buf, 0, length);
                }
            }
            // This second check means a cancel that arrives during the read still gives null.
            return isCancel ? null : new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * May be called from another thread while a request is in flight.
     */
    public void cancel() {
        isCancel = true;
        // Taken into a local first, so the null check and the disconnect use the same connection.
        HttpURLConnection c = conn;
        if (c != null) {
            c.disconnect();
        }
    }
}
