/*
 * Sends blocking HTTP requests through HttpURLConnection and returns the response body as text.
 * BaseAction only builds an HttpManager around the app's settings file, and the manager reads the
 * stored token from it on every request. Both post methods and get lead into send, which writes
 * any body and reads the full response. It turns status codes of 400 or more, and I/O errors, into
 * HttpException.
 */
package com.lorvatro.lianairiji.util.http.download;

import android.content.Context;

import com.lorvatro.lianairiji.util.SharedPreferencesSettings;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class BaseAction {
    protected HttpManager httpManager;

    public BaseAction(Context context) {
        // Each BaseAction builds its own settings wrapper and manager.
        httpManager = new HttpManager(new SharedPreferencesSettings(context));
    }

    /**
     * Plain HttpURLConnection requests that return the body as text. Each carries the signed-in
     * user's token in the "token" header, which is how the backend knows who asks.
     */
    public static class HttpManager {
        private final SharedPreferencesSettings sps;

        HttpManager(SharedPreferencesSettings sps) {
            this.sps = sps;
        }

        public String post(Context context, String url, HttpEntity entity, String contentType) throws HttpException {
            return send("POST", url, entity, contentType, null);
        }

        /**
         * Sends a POST with no body and no Content-Type, only the token header.
         */
        public String post(String url) throws HttpException {
            return send("POST", url, null, null, null);
        }

        /**
         * A GET never writes a body; headers may be null, and its entries are set after
         * Content-Type, so a Content-Type among them replaces the argument.
         */
        public String get(Context context, String url, Map<String, String> headers, String contentType) throws HttpException {
            return send("GET", url, null, contentType, headers);
        }

        private String send(String method, String url, HttpEntity entity, String contentType,
                            Map<String, String> headers) throws HttpException {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod(method);
                // Fifteen seconds to connect and sixty to read; a timeout arrives as an
                // IOException and so ends as HttpException.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(60000);
                // Read on every request, so a token saved after login takes effect at once; with
                // none stored, an empty token header is sent.
                conn.setRequestProperty("token", sps.getPreferenceValue("token", ""));
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if ("POST".equals(method)) {
                    // Must be set before getOutputStream; even with no entity the stream is opened
                    // and closed, sending an empty body.
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    if (entity != null) {
                        entity.writeTo(out);
                    }
                    out.close();
                }
                int code = conn.getResponseCode();
                // For 400 and above the body comes from getErrorStream, which can be null, in
                // which case the loop reads nothing.
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads at most 8192 bytes per call until read returns no more, so a 20,000-byte
                // body needs at least three reads.
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                conn.disconnect();
                if (code >= 400) {
                    // The error body read above is dropped; only the code and URL go into the
                    // message.
                    throw new HttpException("HTTP " + code + " from " + url, null);
                }
                // Decodes the bytes as UTF-8, whatever charset the response declares.
                return body.toString("UTF-8");
            } catch (IOException e) {
                // Any I/O failure, such as a timeout or an unreachable host, becomes HttpException
                // with the original as its cause.
                throw new HttpException(e.getMessage(), e);
            }
        }
    }
}
