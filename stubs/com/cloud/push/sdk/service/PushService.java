// Stand-in for the push client service (not the real native/outside library): takes the push actions; STOP stops it.
package com.cloud.push.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Push client service. Handles a plain start and the "MqttService.*" actions. */
public class PushService extends Service {
    public static final String ACTION_REGIST = "MqttService.REGIST";
    public static final String ACTION_START = "MqttService.START";
    public static final String ACTION_STOP = "MqttService.STOP";
    public static final String ACTION_PRIVATE_SUB = "MqttService.PRIVATE_SUB";

    /** Last action handled: one of the ACTION_* values, "" for a plain start, null before any. */
    private static volatile String lastAction;

    /** The last action handled ("" = plain start, null = none yet). */
    public static String getLastAction() {
        return lastAction;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (action == null || action.length() == 0) {
            lastAction = "";
            return START_STICKY;
        }
        if (ACTION_STOP.equals(action)) {
            lastAction = action;
            stopSelf();
            return START_NOT_STICKY;
        }
        if (ACTION_REGIST.equals(action) || ACTION_START.equals(action) || ACTION_PRIVATE_SUB.equals(action)) {
            lastAction = action;
            return START_STICKY;
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
