// Stand-in support (not a real native/outside library): the HTTP server on 127.0.0.1 that the stand-in platform and push servers run on.
package com.videogo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** An HTTP server on 127.0.0.1 at a free port, handing the requests under one path to {@link #handle}. */
public abstract class LoopbackServer {
    private final String context;
    private HttpServer server;

    protected LoopbackServer(String context) {
        this.context = context;
    }

    /** Starts listening on 127.0.0.1 at a free port. */
    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext(context, this::handle);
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

    /** Answers one request; the exchange is closed by the implementation. */
    protected abstract void handle(HttpExchange ex) throws IOException;

    /** The request body as UTF-8 text. */
    protected static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Sends a JSON answer with the status. */
    protected static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }
}
