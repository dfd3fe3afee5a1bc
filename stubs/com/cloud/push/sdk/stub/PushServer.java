// Stand-in for the push HTTP server (not the real native/outside library): takes POST /v1/callback on 127.0.0.1.
package com.cloud.push.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Push server on 127.0.0.1 (free port). POST /v1/callback answers 500 when refusing, 401 when an
 * expected Authorization is set and the request's differs, else 200 and keeps the body.
 */
public class PushServer {
    public static final String PATH_CALLBACK = "/v1/callback";

    private HttpServer server;
    private volatile String expectedAuthorization;
    private volatile boolean refuse;
    private final List<String> posts = new ArrayList<String>();

    /** Starts listening on 127.0.0.1 at a free port. */
    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", this::handle);
        s.start();
        server = s;
    }

    /** "http://127.0.0.1:port" (null when not started). */
    public synchronized String getAddress() {
        return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops the server. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Authorization header a post must carry (null accepts any). */
    public void setExpectedAuthorization(String authorization) {
        expectedAuthorization = authorization;
    }

    /** When true every post is answered 500 and not kept. */
    public void setRefuse(boolean refuse) {
        this.refuse = refuse;
    }

    /** Bodies of the accepted (200) posts, in arrival order. */
    public List<String> getPosts() {
        synchronized (posts) {
            return new ArrayList<String>(posts);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!PATH_CALLBACK.equals(ex.getRequestURI().getPath())) {
                answer(ex, 404);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                answer(ex, 405);
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (refuse) {
                answer(ex, 500);
                return;
            }
            String expected = expectedAuthorization;
            if (expected != null && !expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                answer(ex, 401);
                return;
            }
            synchronized (posts) {
                posts.add(body);
            }
            answer(ex, 200);
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    private static void answer(HttpExchange ex, int status) throws IOException {
        byte[] body = ("{\"code\":" + status + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }
}
