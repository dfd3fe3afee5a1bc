// Stand-in for the push SDK HTTP transport (not the real native/outside library): sends a request synchronously.
package com.cloud.push.sdk.http;

import com.cloud.push.sdk.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sends requests to the push server ({@link AppConfig#SERVER_ADDRESS}). */
public final class NetworkClient {
    private static final int TIMEOUT_MS = 10000;

    private NetworkClient() {
    }

    /** POSTs the request; true only on a 2xx answer. I/O errors give false. */
    public static boolean execute(HttpClient.Request request) {
        String base = AppConfig.SERVER_ADDRESS;
        if (request == null || base == null || base.length() == 0 || request.getPath() == null) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(base + request.getPath()).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            if (request.getAuthorization() != null) {
                conn.setRequestProperty("Authorization", request.getAuthorization());
            }
            byte[] body = (request.getBody() == null ? "" : request.getBody()).getBytes(StandardCharsets.UTF_8);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                drain(in);
            }
            return code >= 200 && code < 300;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void drain(InputStream in) throws IOException {
        try {
            byte[] buf = new byte[1024];
            while (in.read(buf) != -1) {
                // read the answer to the end so the connection is released
                continue;
            }
        } finally {
            in.close();
        }
    }
}
