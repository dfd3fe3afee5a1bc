package com.videogo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Kind of network the client is on. RealPlayerManager keeps the forced stream types 1004/1005 off
 * the VTDU (RTSP) route only on {@link #WIFI}, where the device may be reached directly.
 */
public final class ConnectionDetector {

    /** No active connection (or no context / no permission to ask). */
    public static final int NONE = 0;
    /** Mobile (cellular) data. */
    public static final int MOBILE = 1;
    /** Another connected network (bluetooth, VPN, ...). */
    public static final int OTHER = 2;
    /** Wi-Fi or Ethernet: a local, unmetered network. */
    public static final int WIFI = 3;

    /** @return {@link #NONE}, {@link #MOBILE}, {@link #OTHER} or {@link #WIFI} */
    @SuppressWarnings("deprecation")
    public static int getConnectionType(Context context) {
        if (context == null) {
            return NONE;
        }
        // Without the network-state permission the lookup can throw a SecurityException, which is
        // a RuntimeException. That case is reported as NONE rather than thrown.
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that is present but not yet connected counts as NONE.
            if (info == null || !info.isConnected()) {
                return NONE;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                // Ethernet counts as WIFI, so it also keeps the forced stream types off the RTSP
                // route.
                case ConnectivityManager.TYPE_ETHERNET:
                    return WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return MOBILE;
                default:
                    return OTHER;
            }
        } catch (RuntimeException e) {
            LogUtil.errorLog("ConnectionDetector", "getConnectionType fail: " + e);
            return NONE;
        }
    }
}
