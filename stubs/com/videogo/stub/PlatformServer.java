// Stand-in for the cloud platform HTTP API (not the real native/outside library): VTDU tokens, video level and feature check on 127.0.0.1.
package com.videogo.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Platform server on 127.0.0.1 (free port). Form-encoded POSTs; JSON answers
 * {"resultCode":"200",...} or {"resultCode":"code","resultDes":"text"}.
 * <ul>
 * <li>/api/vtdu/token (accessToken, count) gives {"resultCode":"200","tokens":[...]} of fresh tokens;</li>
 * <li>/api/device/videolevel (accessToken, deviceSerial, operateCode, cameraNo, videoLevel) keeps the level;</li>
 * <li>/api/feature/check (accessToken, featureCode).</li>
 * </ul>
 * A missing or empty accessToken gives 10002 "accessToken invalid", other bad parameters 10001.
 */
public class PlatformServer extends LoopbackServer {
    public static final String PATH_TOKEN = "/api/vtdu/token";
    public static final String PATH_VIDEO_LEVEL = "/api/device/videolevel";
    public static final String PATH_FEATURE_CHECK = "/api/feature/check";

    private final Map<String, Integer> videoLevels = new ConcurrentHashMap<String, Integer>();
    private final AtomicInteger tokenRequests = new AtomicInteger();

    public PlatformServer() {
        super("/api/");
    }

    /** Last level set for serial and camera number; -1 when none. */
    public int getVideoLevel(String serial, int cameraNo) {
        Integer level = videoLevels.get(serial + ":" + cameraNo);
        return level == null ? -1 : level;
    }

    /** Number of token requests answered (including refused ones). */
    public int tokenRequests() {
        return tokenRequests.get();
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, error("405", "method not allowed"));
                return;
            }
            Map<String, String> params;
            try {
                params = parse(ex.getRequestURI().getRawQuery());
                params.putAll(parse(readBody(ex)));
            } catch (IllegalArgumentException e) {
                send(ex, 200, error("10001", "malformed form body"));
                return;
            }
            String answer;
            if (PATH_TOKEN.equals(path)) {
                tokenRequests.incrementAndGet();
                answer = token(params);
            } else if (PATH_VIDEO_LEVEL.equals(path)) {
                answer = videoLevel(params);
            } else if (PATH_FEATURE_CHECK.equals(path)) {
                answer = hasToken(params) ? ok("") : tokenError();
            } else {
                send(ex, 404, error("404", "not found"));
                return;
            }
            send(ex, 200, answer);
        } finally {
            ex.close();
        }
    }

    private static String token(Map<String, String> params) {
        if (!hasToken(params)) {
            return tokenError();
        }
        int count = 1;
        String c = params.get("count");
        if (c != null && c.length() > 0) {
            try {
                count = Integer.parseInt(c.trim());
            } catch (NumberFormatException e) {
                return error("10001", "count invalid");
            }
        }
        if (count < 1 || count > 100) {
            return error("10001", "count invalid");
        }
        StringBuilder tokens = new StringBuilder("\"tokens\":[");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                tokens.append(',');
            }
            tokens.append('"').append(UUID.randomUUID().toString().replace("-", "")).append('"');
        }
        return ok(tokens.append(']').toString());
    }

    private String videoLevel(Map<String, String> params) {
        if (!hasToken(params)) {
            return tokenError();
        }
        String serial = params.get("deviceSerial");
        if (serial == null || serial.length() == 0) {
            return error("10001", "deviceSerial invalid");
        }
        int cameraNo;
        int level;
        try {
            cameraNo = Integer.parseInt(String.valueOf(params.get("cameraNo")).trim());
            level = Integer.parseInt(String.valueOf(params.get("videoLevel")).trim());
        } catch (NumberFormatException e) {
            return error("10001", "cameraNo/videoLevel invalid");
        }
        videoLevels.put(serial + ":" + cameraNo, level);
        return ok("");
    }

    private static boolean hasToken(Map<String, String> params) {
        String t = params.get("accessToken");
        return t != null && t.length() > 0;
    }

    private static String ok(String fields) {
        return "{\"resultCode\":\"200\"" + (fields.length() > 0 ? "," + fields : "") + "}";
    }

    private static String tokenError() {
        return error("10002", "accessToken invalid");
    }

    private static String error(String code, String text) {
        return "{\"resultCode\":\"" + code + "\",\"resultDes\":\"" + text + "\"}";
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> out = new HashMap<String, String>();
        if (form == null || form.length() == 0) {
            return out;
        }
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            out.put(name, value);
        }
        return out;
    }
}
