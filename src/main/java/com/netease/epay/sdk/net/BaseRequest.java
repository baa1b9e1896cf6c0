/*
 * Builds a form-encoded request from parameters added in order, sends it on a new thread to the
 * fixed server address plus an api path, and hands the body to an IOnResponseListener through a
 * main-looper Handler. Add every parameter before startRequest, because send reads the map from
 * the worker thread. Any exception, an HTTP error status included, yields the FAILURE body, so the
 * listener gets a body that ServerResponse can parse whether or not the request worked.
 */
package com.netease.epay.sdk.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the wallet server, sent off the main thread; the response body reaches the listener
 * on the main thread. A request that fails is handed on as a failure body with a readable message.
 */
public class BaseRequest {
    static final String SERVER_URL = "https://epay.example/";
    static final String FAILURE = "{\"code\":\"-1\",\"message\":\"网络异常，请稍后重试\"}";

    private final boolean post;
    /**
     * Keeps parameters in insertion order; adding a name again replaces its value but keeps its
     * first position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /** post: a POST with the params as a form body; else a GET with them in the query. */
    public BaseRequest(boolean post) {
        this.post = post;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void startRequest(final String api, final IOnResponseListener listener) {
        // Bound to the main looper whatever thread calls startRequest, so the listener runs on the
        // main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking network call runs on the new thread, since Android does not allow
                // network calls on the main thread.
                final String body = send(api);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.response(body);
                    }
                });
            }
        }).start();
    }

    private String send(String api) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value is sent as empty: addParam("a", null) then addParam("b", "x y")
                // gives a=&b=x+y.
                form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
            // Example: a GET with a=1 gets the api path followed by ?a=1; a POST, or a GET with no
            // params, gets no query.
            String url = SERVER_URL + api + (post || form.length() == 0 ? "" : "?" + form);
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are 10 seconds; a timeout throws and ends as FAILURE.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream os = conn.getOutputStream();
                os.write(form.toString().getBytes("UTF-8"));
                os.close();
            }
            // HttpURLConnection throws here for error statuses such as 404 or 500, so those also
            // come back as FAILURE rather than the server's error body.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // FAILURE carries code -1, so ServerResponse.isSuccess is false for it.
            return FAILURE;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
