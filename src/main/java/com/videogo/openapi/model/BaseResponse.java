package com.videogo.openapi.model;

import com.videogo.exception.BaseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A platform answer: JSON with a "resultCode" ("200" on success) and, on error, a "resultDes".
 * Subclasses parse the payload in {@link #paser(String)} after {@link #paserCode(String)}.
 */
public abstract class BaseResponse {

    public static final String RESULT_CODE = "resultCode";
    public static final String RESULT_DES = "resultDes";
    public static final int SUCCESS_CODE = 200;

    /** Parses the whole response into the subclass's result. */
    public abstract Object paser(String response) throws BaseException, JSONException;

    /**
     * Checks the result code.
     *
     * @return true for code 200; false for a null/empty response or a missing or non-numeric code
     * @throws BaseException any other code: message resultDes (or "resultCode N"), error code N
     * @throws JSONException the response is not a JSON object
     */
    protected boolean paserCode(String response) throws BaseException, JSONException {
        if (response == null || response.isEmpty()) {
            // A missing body is reported as "not OK" rather than as an exception, so callers must
            // check the false return.
            return false;
        }
        JSONObject json = new JSONObject(response);
        // optString also turns a numeric resultCode into text, so 200 and "200" both pass. A
        // missing code gives "" and ends in false.
        String codeText = json.optString(RESULT_CODE, "").trim();
        int code;
        try {
            code = Integer.parseInt(codeText);
        } catch (NumberFormatException e) {
            return false;
        }
        if (code == SUCCESS_CODE) {
            return true;
        }
        String des = json.optString(RESULT_DES, "");
        // E.g. resultCode 10002 with no resultDes throws "resultCode 10002" with error code 10002.
        throw new BaseException(des.isEmpty() ? "resultCode " + code : des, code);
    }
}
