// Stand-in for the push HTTP server (not the real native/outside library): takes POST /v1/callback on 127.0.0.1.
package com.cloud.push.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.videogo.stub.LoopbackServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Push server on 127.0.0.1 (free port). POST /v1/callback answers 500 when refusing, 401 when an
 * expected Authorization is set and the request's differs, else 200 and keeps the body.
 */
public class PushServer extends LoopbackServer {
    public static final String PATH_CALLBACK = "/v1/callback";

    private volatile String expectedAuthorization;
    private volatile boolean refuse;
    private final List<String> posts = new ArrayList<String>();

    public PushServer() {
        super("/");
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

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        try {
            if (!PATH_CALLBACK.equals(ex.getRequestURI().getPath())) {
                answer(ex, 404);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                answer(ex, 405);
                return;
            }
            String body = readBody(ex);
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

    private static void answer(HttpExchange ex, int status) throws IOException {
        send(ex, status, "{\"code\":" + status + "}");
    }
}
