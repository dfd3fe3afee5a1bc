/*
 * Runnable that posts the stored log file to /v1/callback, tagged with the app key and client id,
 * and removes the file only after the request succeeds. It reads through PushUtils.handleLog with
 * a null message, so the read takes the same lock as appends. It returns early when nothing is
 * stored.
 */
package com.oblatix.push.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.cloud.push.sdk.http.HttpClient;
import com.cloud.push.sdk.http.NetworkClient;
import com.cloud.push.sdk.http.model.CallbackRequest;

final class LogUploadTask implements Runnable {
    final Context context;

    LogUploadTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // A null message selects the read path of handleLog; an absent, empty or unreadable file
        // yields null or empty and stops the upload here.
        String log = PushUtils.handleLog(this.context, null);
        if (TextUtils.isEmpty(log)) {
            return;
        }
        CallbackRequest request = new CallbackRequest();
        request.setAppKey(PushUtils.getAppKey(this.context));
        request.setClientId(PushUtils.getClientId(this.context));
        request.setMessage(log);

        String path = "/v1/callback";
        String body = request.toJson();
        // HTTP Basic credentials from appKey:appSecret; Base64.NO_WRAP keeps the header on one
        // line.
        String authorization = "Basic " + Base64.encodeToString((PushUtils.getAppKey(this.context) + ":" + PushUtils.getAppSecret(this.context)).getBytes(), Base64.NO_WRAP);
        // Deleting only on success keeps the entries in place for a later upload attempt when the
        // request fails.
        if (NetworkClient.execute(HttpClient.post(path, body, authorization))) {
            Logger.d("sendLog", "sendLog success");
            Logger.d(PushUtils.TAG, "upload log success");
            PushUtils.deleteLog(this.context);
        }
    }
}
