package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.exception.InnerException;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the platform server at {@link LocalInfo#getServAddr()}: form-encoded POSTs answered with
 * JSON whose "resultCode" is "200" on success. Every call sends the access token from LocalInfo.
 * Blocking network calls: use them off the main thread.
 */
public class OblatixAPI {

    private static final String TAG = "OblatixAPI";

    /** Inner code: the platform could not be reached (no address set, I/O error). */
    public static final int ERROR_NETWORK = 400003;
    /** Inner code: the platform answer was not the expected JSON (or held no token). */
    public static final int ERROR_RESPONSE = 400004;

    /** Tokens asked for per fetch. */
    public static final int TOKEN_BATCH = 5;

    private static final int RESULT_OK = 200;
    private static final int TIMEOUT_MS = 10000;

    private static final OblatixAPI INSTANCE = new OblatixAPI();

    /**
     * Guarded by the instance lock, since both methods that touch it are synchronized. ArrayDeque
     * refuses null elements, which is why empty and null tokens are filtered out.
     */
    private final ArrayDeque<String> mVtduTokens = new ArrayDeque<String>();

    private OblatixAPI() {
    }

    public static OblatixAPI getInstance() {
        return INSTANCE;
    }

    /**
     * Takes one cached VTDU token, first fetching a batch of {@link #TOKEN_BATCH} from
     * /api/vtdu/token when the cache is empty. Never returns null.
     *
     * @throws BaseException the platform's resultCode (e.g. 10002 bad access token, 10031 unbind
     *                       phone); InnerException {@link #ERROR_NETWORK} or {@link #ERROR_RESPONSE}
     */
    public synchronized String getVtduToken() throws BaseException {
        // The fetch runs while holding the lock, so concurrent callers wait for one batch instead
        // of each fetching their own.
        if (mVtduTokens.isEmpty()) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("count", String.valueOf(TOKEN_BATCH));
            JSONObject answer = post("/api/vtdu/token", params);
            int code = resultCode(answer);
            if (code != RESULT_OK) {
                // The error code is the platform's own code (e.g. 10002), so callers can tell a
                // refusal from the 4000xx network and response errors.
                throw new BaseException(answer.optString("resultDes", "vtdu token refused"), code);
            }
            JSONArray tokens = answer.optJSONArray("tokens");
            // A missing "tokens" array counts as empty. Entries that come out null or empty are
            // skipped.
            for (int i = 0; tokens != null && i < tokens.length(); i++) {
                String token = tokens.optString(i, null);
                if (token != null && token.length() > 0) {
                    mVtduTokens.add(token);
                }
            }
            // A 200 answer with no usable token is still an error, which is what lets poll below
            // never return null.
            if (mVtduTokens.isEmpty()) {
                throw new InnerException("platform gave no vtdu token", ERROR_RESPONSE);
            }
        }
        // Each token is handed out once: five calls use up one batch, and the sixth fetches again.
        return mVtduTokens.poll();
    }

    /** Drops the cached tokens; the next {@link #getVtduToken()} fetches fresh ones. */
    public synchronized void clearVtduTokens() {
        mVtduTokens.clear();
    }

    /** Sets the video level of a camera on the platform; true when the platform answers 200. */
    public boolean setDeviceVideoLevel(String deviceSerial, String operateCode, int cameraNo, int videoLevelNo) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("deviceSerial", deviceSerial);
        params.put("operateCode", operateCode);
        params.put("cameraNo", String.valueOf(cameraNo));
        params.put("videoLevel", String.valueOf(videoLevelNo));
        return isOk("/api/device/videolevel", params);
    }

    /** Posts the hardware code from LocalInfo as featureCode; true when the platform answers 200. */
    public boolean checkFeatureCode() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("featureCode", LocalInfo.getInstance().getHardwareCode());
        return isOk("/api/feature/check", params);
    }

    private boolean isOk(String path, Map<String, String> params) {
        try {
            // Every BaseException (network, bad JSON, bad resultCode) becomes false. The code is
            // only logged.
            return resultCode(post(path, params)) == RESULT_OK;
        } catch (BaseException e) {
            LogUtil.errorLog(TAG, path + " failed: " + e.getErrorCode() + " " + e.getMessage());
            return false;
        }
    }

    /** "resultCode" of the answer as an int. */
    private static int resultCode(JSONObject answer) throws InnerException {
        String code = answer.optString("resultCode", null);
        try {
            // A missing code parses "" and fails, so it ends in ERROR_RESPONSE like any
            // non-numeric text. Surrounding spaces are allowed, e.g. " 200 " gives 200.
            return Integer.parseInt(code == null ? "" : code.trim());
        } catch (NumberFormatException e) {
            throw new InnerException("bad resultCode: " + code, ERROR_RESPONSE);
        }
    }

    /** POSTs params (plus accessToken) form-encoded to the platform and parses the JSON answer. */
    private static JSONObject post(String path, Map<String, String> params) throws InnerException {
        String base = LocalInfo.getInstance().getServAddr();
        if (base == null || base.length() == 0) {
            throw new InnerException("platform address not set", ERROR_NETWORK);
        }
        // One trailing slash is dropped so base + path does not double it: "…/" +
        // "/api/vtdu/token" would otherwise contain "//api".
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        StringBuilder form = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            // The token must not be null. URLEncoder.encode then throws NullPointerException,
            // which is not turned into an InnerException here.
            form.append("accessToken=").append(URLEncoder.encode(LocalInfo.getInstance().getAccessToken(), "UTF-8"));
            for (Map.Entry<String, String> param : params.entrySet()) {
                // A null value is sent as an empty field, e.g. "operateCode=".
                String value = param.getValue() == null ? "" : param.getValue();
                // Keys are appended unencoded, so they must stay plain form-safe names like the
                // fixed ones used here.
                form.append('&').append(param.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(base + path).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The length is the UTF-8 byte count, not the character count. The body is sent in one
            // piece, without chunking.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            // getInputStream throws for 4xx/5xx, so those bodies are read from the error stream.
            // The error stream may be null when the server sent no body.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new InnerException("HTTP " + status + " without body from " + path, ERROR_RESPONSE);
            }
            // A body that is not a JSON object (e.g. an array or HTML) raises JSONException and
            // becomes ERROR_RESPONSE.
            return new JSONObject(readAll(in));
        } catch (IOException e) {
            // This also covers SocketTimeoutException after 10 s of connecting or reading.
            throw new InnerException("POST " + path + " failed: " + e, ERROR_NETWORK);
        } catch (JSONException e) {
            throw new InnerException("bad answer from " + path + ": " + e.getMessage(), ERROR_RESPONSE);
        } finally {
            if (conn != null) {
                // Runs on every path, including the InnerExceptions thrown inside the try.
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            // Decoded only after all bytes are in, so a multibyte UTF-8 character split across two
            // 4096-byte chunks still decodes correctly.
            return buf.toString("UTF-8");
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }
}
