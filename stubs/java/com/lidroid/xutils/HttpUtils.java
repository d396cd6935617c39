/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry serves: only the
 * members this app calls. send() runs the request on a background thread with HttpURLConnection
 * (multipart/form-data when the params hold a file, a url-encoded form otherwise; GET puts the
 * text params in the query) and calls the callback on the main thread: onStart, onLoading while
 * the body goes out, then onSuccess with the body as text, or onFailure for a status of 300 or
 * more or an I/O error.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike xUtils 2, send here is not generic and returns no HttpHandler, so a request cannot be
 * cancelled once started. Each call also starts a new thread rather than queuing the request on a
 * shared thread pool.
 */
public class HttpUtils {

    private static final byte[] CRLF = "\r\n".getBytes(StandardCharsets.UTF_8);

    private final int timeoutMs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** connTimeout, in milliseconds, bounds both connecting and each read. */
    public HttpUtils(int connTimeout) {
        this.timeoutMs = connTimeout;
    }

    public void send(final HttpRequest.HttpMethod method, final String url,
                     final RequestParams params, final RequestCallBack<String> callBack) {
        mainHandler.post(callBack::onStart);
        new Thread(() -> execute(method, url, params, callBack), "xutils-http").start();
    }

    private void execute(HttpRequest.HttpMethod method, String url, RequestParams params,
                         final RequestCallBack<String> callBack) {
        List<RequestParams.Param> list = params == null
                ? Collections.<RequestParams.Param>emptyList() : params.getParams();
        HttpURLConnection conn = null;
        try {
            String target = url;
            if (method == HttpRequest.HttpMethod.GET && !list.isEmpty()) {
                target += (url.contains("?") ? "&" : "?") + formEncode(list);
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                conn.setDoOutput(true);
                List<Object> chunks = new ArrayList<>();
                if (params != null && params.hasFile()) {
                    String boundary = "----xutils" + Long.toHexString(System.nanoTime());
                    conn.setRequestProperty("Content-Type",
                            "multipart/form-data; boundary=" + boundary);
                    buildMultipart(list, boundary, chunks);
                } else {
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    chunks.add(formEncode(list).getBytes(StandardCharsets.UTF_8));
                }
                writeBody(conn, chunks, callBack);
            }
            final int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            final String body = in == null ? "" : readAll(in);
            if (code >= 300) {
                String reason = conn.getResponseMessage();
                final String msg = "HTTP " + code + (reason == null ? "" : " " + reason);
                mainHandler.post(() -> callBack.onFailure(new HttpException(code, msg, null), msg));
            } else {
                // The response body is read without any progress calls, so onLoading only ever
                // reports upload progress. xUtils 2 also calls onLoading with isUploading false
                // while it reads the response.
                mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<>(body)));
            }
        } catch (final IOException e) {
            final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
            mainHandler.post(() -> callBack.onFailure(new HttpException(0, msg, e), msg));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Fills chunks with the parts: byte[] for headers and text, File for file contents. */
    private static void buildMultipart(List<RequestParams.Param> list, String boundary,
                                       List<Object> chunks) {
        for (RequestParams.Param param : list) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(param.name)
                    .append('"');
            if (param.value instanceof File) {
                File file = (File) param.value;
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: ")
                        .append(type != null ? type : "application/octet-stream")
                        .append("\r\n\r\n");
                chunks.add(head.toString().getBytes(StandardCharsets.UTF_8));
                chunks.add(file);
                chunks.add(CRLF);
            } else {
                head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n")
                        .append(param.value).append("\r\n");
                chunks.add(head.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        chunks.add(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private void writeBody(HttpURLConnection conn, List<Object> chunks,
                           final RequestCallBack<String> callBack) throws IOException {
        long total = 0;
        for (Object chunk : chunks) {
            total += chunk instanceof File ? ((File) chunk).length() : ((byte[]) chunk).length;
        }
        conn.setFixedLengthStreamingMode(total);
        long sent = 0;
        long lastReport = 0;
        byte[] buffer = new byte[16 * 1024];
        try (OutputStream out = conn.getOutputStream()) {
            for (Object chunk : chunks) {
                if (chunk instanceof byte[]) {
                    out.write((byte[]) chunk);
                    sent += ((byte[]) chunk).length;
                    continue;
                }
                try (InputStream in = new FileInputStream((File) chunk)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        sent += n;
                        long now = SystemClock.uptimeMillis();
                        if (now - lastReport >= 100) {
                            lastReport = now;
                            postLoading(callBack, total, sent);
                        }
                    }
                }
            }
        }
        postLoading(callBack, total, sent);
    }

    private void postLoading(final RequestCallBack<String> callBack, final long total,
                             final long current) {
        mainHandler.post(() -> callBack.onLoading(total, current, true));
    }

    private static String formEncode(List<RequestParams.Param> list) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (RequestParams.Param param : list) {
            if (param.value instanceof File) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.value), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
