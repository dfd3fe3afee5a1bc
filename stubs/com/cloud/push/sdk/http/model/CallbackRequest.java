// Stand-in for the push SDK callback request body (not the real native/outside library): app key, client id and message as JSON.
package com.cloud.push.sdk.http.model;

import org.json.JSONException;
import org.json.JSONObject;

/** Body of a POST to /v1/callback. */
public class CallbackRequest {
    private String appKey;
    private String clientId;
    private String message;

    public CallbackRequest() {
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** {"appKey":..,"clientId":..,"message":..}; unset fields are left out. */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("appKey", appKey);
            json.put("clientId", clientId);
            json.put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
