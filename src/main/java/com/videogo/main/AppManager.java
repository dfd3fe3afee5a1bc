package com.videogo.main;

import android.content.Context;

import com.hik.CASClient.CASClient;
import com.hik.RtspClient.RtspClient;
import com.hik.ppvclient.PPVClient;
import com.hik.streamclient.StreamClient;
import com.hikvision.netsdk.HCNetSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;

import org.MediaPlayer.PlayM4.Player;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * Process singleton holding the shared native SDK objects. Each one is created lazily, once, on
 * first request; if creating it fails (native library missing) the getter returns null and tries
 * again on the next call.
 */
public class AppManager {

    private static final String TAG = "AppManager";

    /** ISP (carrier) type "China Telecom", the default the players ask for. */
    public static final int ISP_TYPE_DIANXIN = 1;

    /** Value of {@link #getNetType()}: the client's network type is not known. */
    public static final int NET_TYPE_UNKNOWN = -1;

    /**
     * Eager singleton. The native objects inside are still created lazily by the getters below.
     */
    private static final AppManager INSTANCE = new AppManager();

    private Player mPlaySDK;
    private HCNetSDK mNetSDK;
    private CASClient mCASClient;
    private RtspClient mRtspClient;
    private PPVClient mPPVClient;
    private StreamClient mStreamClient;

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /** Initialises the advert image loader once, before the players first load an image. */
    public static synchronized void initImageLoader(Context context) {
        // Static and synchronized on the class, so two first callers cannot both initialise the
        // loader.
        if (!ImageLoader.getInstance().isInited()) {
            // The application context keeps the loader from holding on to a caller's activity.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /** Shared decoder (PlayM4 player). */
    public synchronized Player getPlaySDKInstance() {
        // Every getter locks this one instance, so a slow first native load also delays the other
        // getters.
        if (mPlaySDK == null) {
            try {
                // Only LinkageError (e.g. UnsatisfiedLinkError) is caught, and then the field
                // stays null for a retry. Any other exception from the constructor reaches the
                // caller.
                mPlaySDK = new Player();
            } catch (LinkageError e) {
                LogUtil.errorLog(TAG, "PlayM4 init failed: " + e);
            }
        }
        return mPlaySDK;
    }

    /** Shared device netsdk. */
    public synchronized HCNetSDK getNetSDKInstance() {
        if (mNetSDK == null) {
            try {
                mNetSDK = new HCNetSDK();
            } catch (LinkageError e) {
                LogUtil.errorLog(TAG, "netsdk init failed: " + e);
            }
        }
        return mNetSDK;
    }

    /** Shared CAS client. */
    public synchronized CASClient getCASClientSDKInstance() {
        if (mCASClient == null) {
            try {
                mCASClient = new CASClient();
            } catch (LinkageError e) {
                LogUtil.errorLog(TAG, "CAS client init failed: " + e);
            }
        }
        return mCASClient;
    }

    /** Shared RTSP client. */
    public synchronized RtspClient getRtspClientSDKInstance() {
        if (mRtspClient == null) {
            try {
                mRtspClient = new RtspClient();
            } catch (LinkageError e) {
                LogUtil.errorLog(TAG, "RTSP client init failed: " + e);
            }
        }
        return mRtspClient;
    }

    /** Shared P2P (PPV) client. */
    public synchronized PPVClient getPPVClientSDKInstance() {
        if (mPPVClient == null) {
            try {
                mPPVClient = new PPVClient();
            } catch (LinkageError e) {
                LogUtil.errorLog(TAG, "PPV client init failed: " + e);
            }
        }
        return mPPVClient;
    }

    /** Shared stream (VTDU) client. */
    public synchronized StreamClient getStreamClientSDKInstance() {
        if (mStreamClient == null) {
            try {
                mStreamClient = new StreamClient();
            } catch (LinkageError e) {
                LogUtil.errorLog(TAG, "stream client init failed: " + e);
            }
        }
        return mStreamClient;
    }

    /**
     * ISP type to put into a play request: the one set in LocalInfo when known (>= 0), else
     * defaultIsp.
     */
    public int getPlayISPType(int defaultIsp) {
        // Only negative values mean unknown, so 0 is returned as a known type. E.g. -1 with
        // defaultIsp 1 gives 1.
        int isp = LocalInfo.getInstance().getIspType();
        return isp >= 0 ? isp : defaultIsp;
    }

    /**
     * Network type of the client (android.net.ConnectivityManager TYPE_* values);
     * {@link #NET_TYPE_UNKNOWN}, as nothing here learns it.
     */
    public int getNetType() {
        // Constant: callers get -1 however the client is connected.
        return NET_TYPE_UNKNOWN;
    }

    /**
     * Dotted IPv4 address of host (a name or an address), or null when it cannot be resolved or
     * has no IPv4 address. Blocks while resolving, so call it off the main thread.
     */
    public static String getInetAddress(String host) {
        // Checked first because getAllByName resolves a null or empty host to the loopback address
        // instead of failing.
        if (host == null || host.length() == 0) {
            return null;
        }
        try {
            // The first IPv4 address in resolver order wins. A host with only IPv6 addresses gives
            // null.
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            // Any failure, e.g. UnknownHostException or SecurityException, is logged and ends in
            // null.
            LogUtil.errorLog(TAG, "resolve " + host + " failed: " + e);
        }
        return null;
    }
}
