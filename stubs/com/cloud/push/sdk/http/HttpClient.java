// Stand-in for the push SDK HTTP request builder (not the real native/outside library): builds a POST request.
package com.cloud.push.sdk.http;

/** Builds requests for {@link NetworkClient}. */
public final class HttpClient {
    private HttpClient() {
    }

    /** A POST of a JSON body to a path of the push server. */
    public static final class Request {
        private final String path;
        private final String body;
        private final String authorization;

        Request(String path, String body, String authorization) {
            this.path = path;
            this.body = body;
            this.authorization = authorization;
        }

        public String getPath() {
            return path;
        }

        public String getBody() {
            return body;
        }

        public String getAuthorization() {
            return authorization;
        }
    }

    /** A POST of {@code body} to {@code path} with the given Authorization header (null for none). */
    public static Request post(String path, String body, String authorization) {
        return new Request(path, body, authorization);
    }
}
