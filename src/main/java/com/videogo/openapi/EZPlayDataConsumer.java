/*
 * Consumes live video delivered through the callbacks of several transport clients: the first
 * packet of a stream opens a fresh player, and every later packet is fed to it. Once recording is
 * switched on, the same packets also go to a StreamConvert recorder. newDeviceStartPlay opens a
 * CAS session and startPlayByRtspClient opens an RTSP engine, each passing this object as the
 * callback; the matching stop method releases the handle, the timers and the player. Per-second
 * Timer tasks count seconds without data, the data callbacks zero those counts, and past 15
 * seconds or on certain client messages the stream is restarted or an error is reported, giving up
 * after three retries since the last displayed frame. A one-shot 10 second check, armed once more
 * than 150 bytes of CAS or PPV data arrive, switches to RTSP when nothing has been displayed, and
 * mStopStatus makes start loops, timer tasks and most callbacks return early during teardown.
 */
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.hik.CASClient.CASClient;
import com.hik.CASClient.ST_DEV_INFO;
import com.hik.CASClient.ST_SERVER_INFO;
import com.hik.CASClient.ST_STREAM_INFO;
import com.hik.RtspClient.RtspClient;
import com.hik.ppvclient.PPVClient;
import com.hik.ppvclient.ST_STEP_INFO;
import com.hik.streamconvert.StreamConvert;
import com.hik.streamconvert.StreamConvertCB.OutputDataCB;
import com.hikvision.netsdk.HCNetSDK;
import com.videogo.ad.AdThread;
import com.videogo.camera.CameraInfoEx;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.exception.CASClientSDKException;
import com.videogo.exception.RtspClientException;
import com.videogo.main.AppManager;
import com.videogo.realplay.RealPlayerManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.MediaPlayer.PlayM4.h;

public class EZPlayDataConsumer extends EZDataConsumer {

    /**
     * Seconds of silence the reconnect timers tolerate: they tick every 1000 ms and act only when
     * their counter exceeds this, so on the 16th tick with no data in between.
     */
    private static final int REAL_CONNECT_TIMEOUT = 15;
    private static final String TAG = "EZPlayDataConsumer";

    private HCNetSDK mNetSDK = null;
    private CASClient mCASClient = null;
    /**
     * NetSDK real-play handle, -1 when none; only stopPlay reads and releases it.
     */
    private int mNetSDKHandle = -1;
    /**
     * CAS session handle, -1 when none; restartCasPlay swaps it to -1 before starting so the old
     * session can be closed afterwards without touching the new one.
     */
    private int mSessionHandle = -1;

    /* AD thread */
    private AdThread mAdThread = null;
    /* RTSPClient SDK对象*/
    private RtspClient mRtspClientSDK = null;
    private PPVClient mPPVClientSDK = null;
    /**
     * RTSP engine index, -1 when none; closeRtspConn does not reset it, so every caller sets it
     * back to -1 itself.
     */
    private int mRtspEngineIndex = -1;

    /**
     * Restarts since the last displayed frame; the restart methods give up once it reaches 3, and
     * the first displayed frame sets it back to 0.
     */
    int mRetryCount = 0;
    /**
     * PPV device connection and stream ids, -1 when none; closePpvConn uses the device id as its
     * "connected" test and resets only that one.
     */
    private int mDeviceID = -1, mStreamId = -1;
    /**
     * The device, channel and stream type last started; the RTSP fallback and both restart methods
     * play these again.
     */
    private DeviceInfoEx mDeviceInfoEx = null;
    private int mChannelNo = -1, mStreamType = -1;

    private StreamConvert mStreamConvert = null;
    /**
     * StreamConvert handle of the running recorder, -1 when none; saveRecord creates it from the
     * cached header on the first packet after recording starts.
     */
    private int mTransHandle = -1;

    /**
     * Last stream header from any transport; it is kept so the player can be reopened from
     * processStreamData and so the recorder can be created later.
     */
    private byte[] mHikHeader = null;
    private int mHeaderLen = 0;
    /**
     * Bytes counted toward the 150-byte threshold that arms the P2P display check.
     */
    private long mP2pStreamLen = 0;
    private Timer mP2PDisplayTimer = null;
    private TimerTask mP2PDisplayTimerTask = null;
    /**
     * True while the display check has not yet been armed for the current start; the data
     * callbacks clear it when they arm the timer.
     */
    private boolean mIsP2PDisplay = true;

    /**
     * Access token, read again from LocalInfo at each start so a refreshed token is used.
     */
    private String mSessionID = null;

    private ST_STREAM_INFO mStreamInfo = null;

    /**
     * Seconds since the last CAS packet; the timer thread increments it and onDataCallBack zeroes
     * it, so it measures silence.
     */
    int mCASReconn = 0;
    private Timer mCASReconnTimer = null;
    private TimerTask mCASReconnTimerTask = null;

    /**
     * Seconds since the last RTSP or stream-client packet, handled like mCASReconn by the RTSP
     * timers.
     */
    int mRtspReconn = 0;
    private Timer mRtspReconnTimer = null;
    private TimerTask mRtspReconnTimerTask = null;

    private String mHardwareCode = null;

    /**
     * Set only through setStopStatus; when true, start loops, timer tasks and data callbacks
     * return early instead of acting.
     */
    boolean mStopStatus = false;

    private final List<ST_STEP_INFO> mStepInfoList = new ArrayList<ST_STEP_INFO>();

    private String mRtspRedirectUrl = null;
    private long[] mRtspTimes = new long[10];

    private Bitmap mAdImage = null;

    /**
     * When set by startRecord, recorder output is delivered to this callback instead of being
     * written to mRecordFilePath.
     */
    private OutputDataCB recordCallback = null;

    /**
     * Running total of non-empty packet bytes seen by processStreamData, counted even while
     * stopping; resetStreamFlow zeroes it.
     */
    private long mStreamFlow = 0;

    /**
     * Picks up the shared SDK instances from mAppManager and the access token and hardware code
     * from LocalInfo; a missing player is only logged here, and processStreamData checks it again
     * before use.
     */
    public EZPlayDataConsumer() {
        super();
        if (mPlaySDK == null) {
            LogUtil.errorLog(TAG, "initialize() Player handle is null!");
        }
        mNetSDK = mAppManager.getNetSDKInstance();
        mCASClient = mAppManager.getCASClientSDKInstance();
        mRtspClientSDK = mAppManager.getRtspClientSDKInstance();
        mPPVClientSDK = mAppManager.getPPVClientSDKInstance();
        mStreamConvert = StreamConvert.getInstance();
        mSessionID = LocalInfo.getInstance().getAccessToken();
        mHardwareCode = LocalInfo.getInstance().getHardwareCode();
    }

    private long[] getRtspTimes() {
        return mRtspTimes;
    }

    private List<ST_STEP_INFO> getStepInfoList() {
        return mStepInfoList;
    }

    /**
     * P2P display timer
     */
    private void startP2PDisplayTimer() {
        // Any pending check is cancelled first, so only one is ever scheduled; the task fires
        // once, 10000 ms later, on the Timer's own thread.
        stopP2PDisplayTimer();
        mP2PDisplayTimer = new Timer();
        mP2PDisplayTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The task cancels itself and drops the timer references, so the next
                // startP2PDisplayTimer builds a fresh Timer.
                cancel();
                stopP2PDisplayTimer();
                // reconnect
                if (!mStopStatus) {
                    LogUtil.infoLog(TAG, "startP2PDisplayTimer mDisplay:" + mDisplay);
                    // mDisplay is set by onDisplay on the first decoded frame; if nothing has been
                    // shown after 10 s of P2P data, the stream moves to RTSP.
                    if (!mDisplay) {
                        fallbackToRtspPlay();
                    }
                }
            }
        };

        if (mP2PDisplayTimer != null && mP2PDisplayTimerTask != null)
            mP2PDisplayTimer.schedule(mP2PDisplayTimerTask, 10000);
    }

    final void fallbackToRtspPlay() {            // p2p没有取到数据连接rtsp播放
        // The sound state is read before switching so it can be restored on the new RTSP stream; a
        // failed start is reported as message 103 with the exception's error code and retry count.
        boolean isSoundopen=isSoundOpen();
        try {
            setRealPlayType(RealPlayerManager.VIDEO_PLAY_TYPE_RTSP);
            startPlayByRtspClient(mDeviceInfoEx, mChannelNo, mStreamType);
        if(isSoundopen){
            openSound();
        }
        } catch (BaseException e) {
            e.printStackTrace();
            sendMessage(103, e.getErrorCode(),
                    e.getRetryCount());
        }

        /* close the CAS session on v1.7 devices, otherwise the PPV connection */
        if (mCommunicator.isSupportV17()) {
            stopCASReconnTimer();
            closeCasConn(mSessionHandle);
            mSessionHandle = -1;
        } else {
            closePpvConn();
        }

    }

    private void startRtspReconnTimerTask() {
        // Same per-second silence count as startRtspReconnTimer, but on timeout it reports error
        // 399997 instead of restarting; reportRtspError nulls the timer, so the next packet arms a
        // new one.
        stopRtspReconnTimer();
        mRtspReconnTimer = new Timer();
        mRtspReconnTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.infoLog(TAG, "startRtspReconnTimer mRtspReconn:" + mRtspReconn);
                if (mStopStatus) {
                    cancel();
                    stopRtspReconnTimer();
                } else {
                    mRtspReconn++;
                    if (mRtspReconn > REAL_CONNECT_TIMEOUT) {
                        cancel();
                        reportRtspError(399997);
                    }
                }
            }
        };
        if (mRtspReconnTimer != null && mRtspReconnTimerTask != null)
            mRtspReconnTimer.schedule(mRtspReconnTimerTask, 0, 1000);
    }

    private void closeCasConn(int sessionHandle) {
        // Stops and then destroys the session, logging each failure as 380000 plus the client's
        // last error; a -1 handle does nothing, and callers reset mSessionHandle themselves.
        if (mCASClient != null && sessionHandle != -1) {
            LogUtil.infoLog(TAG, "CASClient is stopping...");
            if (!mCASClient.stop(sessionHandle)) {
                LogUtil.errorLog(TAG, "mCASClient stop fail:"
                        + (380000 + mCASClient.getLastError()));
            }
            if (!mCASClient.destroySession(sessionHandle)) {
                LogUtil.errorLog(TAG, "mCASClient destroySession fail:"
                        + (380000 + mCASClient.getLastError()));
            }
            LogUtil.debugLog(TAG, "mCASClient stop OK");
        }
    }

    private void closePpvConn() {
        if (mPPVClientSDK != null && -1 != mDeviceID) {
            LogUtil.debugLog(TAG, "PPVClient is stopping...");
            // The stream is stopped before the device is disconnected; only mDeviceID is reset, so
            // a second call does nothing.
            mPPVClientSDK.PPVRealPlayStop(mStreamId);
            mPPVClientSDK.PPVDisConnectDevice(mDeviceID);
            mDeviceID = -1;
        }
    }

    private void closeRtspConn(int rtspEngineIndex) {
        if (mRtspClientSDK != null && -1 != rtspEngineIndex) {
            LogUtil.debugLog(TAG, "RtspClient is stopping...");
            // The RTSP process is stopped before the engine is released; the index itself is left
            // for the caller to reset.
            mRtspClientSDK.stopRtspProc(rtspEngineIndex);
            mRtspClientSDK.releaseRtspClientEngineer(rtspEngineIndex);
        }
    }

    private void getDevOperationCode() throws CASClientSDKException {
        // Fetches the operation code, key and encryption type only when the code or key is
        // missing, trying up to 3 times and storing the first entry returned on mCommunicator.
        LogUtil.debugLog(TAG, "getDevOperationCode");
        List<ST_DEV_INFO> devInfoList = new ArrayList<ST_DEV_INFO>();
        ST_SERVER_INFO server = new ST_SERVER_INFO();
        server.szServerIP = mCommunicator.getCasIp();
        server.nServerPort = mCommunicator.getCasPort();
        int errorCode = 0;
        if (mCommunicator.getOperationCode() == null || mCommunicator.getEncryptKey() == null) {
            for (int i = 0; i < 3; i++) {
                // Returns without throwing when a stop is requested; newDeviceStartPlay checks
                // mStopStatus itself right after this call.
                if (mStopStatus) {
                    return;
                }

                boolean isSuccess = mCASClient.getDevOperationCodeEx(server, mSessionID, mHardwareCode, new String[]{mCommunicator.getDeviceID()}, 1, devInfoList);

                // Error codes are offset by 380000; only the code from the last failed try
                // survives into the exception thrown below.
                errorCode = mCASClient.getLastError() + 380000;
                if (isSuccess && devInfoList.size() > 0) {
                    mCommunicator.setOperationCode(devInfoList.get(0).szOperationCode);
                    mCommunicator.setEncryptKey(devInfoList.get(0).szKey);
                    mCommunicator.setEncryptType(devInfoList.get(0).enEncryptType);
                    break;
                }
            }

            // If all three tries fail, for example with last error 12, this throws with code
            // 380012.
            if (mCommunicator.getOperationCode() == null || mCommunicator.getEncryptKey() == null) {
                throw new CASClientSDKException("devInfoList size 0", errorCode);
            }
        }
    }

    private void processStreamData(byte[] data, int dataLen) {
        // The body time is recorded before the empty check, so even an empty packet updates it.
        mPlayTimeInfo.setBodyTime();
        if (data == null || dataLen == 0) {
            LogUtil.errorLog(TAG, "processStreamData() Stream data error");
            return;
        }
        mStreamFlow += dataLen;
        if (!mStopStatus) {
            // With no open port, for example after closePlayer, the player is reopened from the
            // cached header before the body is fed.
            if (mPlayPort == -1) {
                processStreamHeader(mHikHeader, mHeaderLen);
            }

            if (mPlayPort == -1) {
                LogUtil.errorLog(TAG, "processStreamData error mPlayPort: " + mPlayPort);
            } else {
                if (mPlaySDK == null) {
                    LogUtil.errorLog(TAG, "processStreamData error mPlaySDK == null");
                    return;
                }
                // When mPlaySDK.a returns false, the error from mPlaySDK.d is logged as 320000
                // plus that value and the callback thread pauses 10 ms; the packet is not fed
                // again.
                if (!mPlaySDK.a(mPlayPort, data, dataLen)) {
                    LogUtil.debugLog(
                            TAG,
                            "processStreamData inputData error:"
                                    + (320000 + mPlaySDK.d(mPlayPort)));
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private boolean processStreamHeader(byte[] hikHeader, int headerLen) {
        LogUtil.debugLog(TAG, "processStreamHeader");
        mPlayTimeInfo.setHeaderTime();
        boolean result = true;
        // Any open player is closed first, so each header starts a new one; the result is false
        // only when openPlayer fails.
        closePlayer();
        if (!openPlayer(hikHeader, headerLen)) {
            result = false;
            LogUtil.errorLog(TAG, "open play fail");
        }
        return result;
    }

    private void saveRecord(byte[] data, int dataLen) {
        // Runs only while recording; the first call creates the converter from the cached header,
        // and later calls feed the current packet through startSave and inputData. A failure sends
        // message 108.
        if (mIsRecord == 1) {
            if (-1 == mTransHandle) {
                if (!startSave(mHikHeader, mHeaderLen)) {
                    sendMessage(108, 0, 0);
                }
            } else {
                if (!startSave(data, dataLen)) {
                    sendMessage(108, 0, 0);
                }
            }

        }
    }

    private void startCASReconnTimer() {
        // Replaces any running CAS timer; the first tick is immediate and later ticks come every
        // 1000 ms on the Timer's thread.
        stopCASReconnTimer();
        mCASReconnTimer = new Timer();
        mCASReconnTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.infoLog(TAG, "startCASReconnTimer mCASReconn:" + mCASReconn);
                if (mStopStatus) {
                    cancel();
                    stopCASReconnTimer();
                } else {
                    mCASReconn++;
                    // After more than 15 s without CAS data, the task restarts CAS play with
                    // reason 389995, as the RTSP variant does.
                    if (mCASReconn > REAL_CONNECT_TIMEOUT) {
                        cancel();
                        restartCasPlay(389995);
                    }
                }
            }
        };
        if (mCASReconnTimer != null && mCASReconnTimerTask != null)
            mCASReconnTimer.schedule(mCASReconnTimerTask, 0, 1000);
    }

    private void startRtspReconnTimer() {
        // Replaces any running RTSP timer and counts seconds without RTSP data the same way; past
        // 15 it restarts RTSP play with reason 349999.
        stopRtspReconnTimer();
        mRtspReconnTimer = new Timer();
        mRtspReconnTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.infoLog(TAG, "startRtspReconnTimer mRtspReconn:" + mRtspReconn);
                if (mStopStatus) {
                    cancel();
                    stopRtspReconnTimer();
                } else {
                    mRtspReconn++;
                    if (mRtspReconn > REAL_CONNECT_TIMEOUT) {
                        // 连接取流服务器超时
                        cancel();
                        restartRtspPlay(349999);
                    }
                }
            }
        };
        if (mRtspReconnTimer != null && mRtspReconnTimerTask != null)
            mRtspReconnTimer.schedule(mRtspReconnTimerTask, 0, 1000);
    }

    final void stopCASReconnTimer() {
        // Cancels both the Timer and its task and nulls them, because onDataCallBack tests for
        // null to decide whether to arm a new timer; the silence count is reset too.
        LogUtil.debugLog(TAG, "stopCASReconnTimer");
        if (mCASReconnTimer != null)
            mCASReconnTimer.cancel();
        mCASReconnTimer = null;
        if (mCASReconnTimerTask != null)
            mCASReconnTimerTask.cancel();
        mCASReconnTimerTask = null;
        mCASReconn = 0;
    }

    final void stopP2PDisplayTimer() {
        // Unlike the reconnect stops, this leaves mP2pStreamLen and mIsP2PDisplay unchanged, so
        // stopping the check does not re-arm it.
        LogUtil.debugLog(TAG, "stopP2PDisplayTimer");
        if (mP2PDisplayTimer != null)
            mP2PDisplayTimer.cancel();
        mP2PDisplayTimer = null;
        if (mP2PDisplayTimerTask != null)
            mP2PDisplayTimerTask.cancel();
        mP2PDisplayTimerTask = null;
    }

    final void stopRtspReconnTimer() {
        LogUtil.debugLog(TAG, "stopRtspReconnTimer");
        if (mRtspReconnTimer != null)
            mRtspReconnTimer.cancel();
        mRtspReconnTimer = null;
        if (mRtspReconnTimerTask != null)
            mRtspReconnTimerTask.cancel();
        mRtspReconnTimerTask = null;
        mRtspReconn = 0;
    }

    private boolean stopSave() {
        // The converter is stopped, given 500 ms, and then released; with no converter nothing
        // happens, and the method always returns true.
        if (mTransHandle >= 0) {
            if (!mStreamConvert.Stop(mTransHandle)) {
                LogUtil.debugLog(TAG, "StreamConvert Stop fail");
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!mStreamConvert.Release(mTransHandle)) {
                LogUtil.debugLog(TAG, "StreamConvert Release fail");
            }
            mTransHandle = -1;
        }
        return true;
    }


    private void restartCasPlay(int reason) {
        // The old session handle is set aside and closed only after the new start, so callbacks
        // from the new session never see it closed; once 3 retries are used, message 103 carries
        // 389995 and the retry count.
        boolean isSoundopen=isSoundOpen();
        stopP2PDisplayTimer();
        stopCASReconnTimer();
        int tempSessionHandle = mSessionHandle;
        mSessionHandle = -1;
        if (mRetryCount >= 3) {
            LogUtil.debugLog(TAG, "handleRestartCasPlay play fail:" + mRetryCount);
            sendMessage(
                    103,
                    389995,
                    mRetryCount);
        } else {
            mRetryCount++;
            try {
                newDeviceStartPlay(mChannelNo, mStreamType, mDeviceInfoEx);
                if(isSoundopen){
                    openSound();
                }
            } catch (BaseException e) {
                e.printStackTrace();
                sendMessage(103, e.getErrorCode(),
                        e.getRetryCount());
            }
        }
        closeCasConn(tempSessionHandle);
    }

    final void restartRtspPlay(int reason) {
        // Same pattern as restartCasPlay over RTSP: the old engine is closed after the new
        // attempt, and giving up reports the passed reason. Reason 340491 waits 500 ms before
        // trying again.
        boolean isSoundopen=isSoundOpen();
        stopRtspReconnTimer();
        int tempEngineIndex = mRtspEngineIndex;
        mRtspEngineIndex = -1;
        if (mRetryCount >= 3) {
            LogUtil.debugLog(TAG, "handleRestartRtspPlay play fail:" + mRetryCount);
            sendMessage(103, reason, mRetryCount);
        } else {
            mRetryCount++;
            if (reason == 340491) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                setRealPlayType(RealPlayerManager.VIDEO_PLAY_TYPE_RTSP);
                startPlayByRtspClient(mDeviceInfoEx, mChannelNo, mStreamType);
                if(isSoundopen){
                    openSound();
                }
            } catch(BaseException e) {
                e.printStackTrace();
                sendMessage(103, e.getErrorCode(), e.getRetryCount());
            }
        }
        closeRtspConn(tempEngineIndex);
    }

    final void reportRtspError(int reason) {
        // The timer is stopped before reporting, so no further ticks fire after the error message.
        stopRtspReconnTimer();
        sendMessage(103, reason, mRetryCount);
    }

    // ///////////////////NetSDK Callback////////////////////////
    @Override
    public void fRealDataCallBack(int realHandle, int dataType, byte[] dataBuffer,
                                  int dataLength) {
        // Data type 1 is the header and is cached for later reopen and recording; any other type
        // is treated as body. This path has no silence timer or display check.
        if (1 == dataType) { // HEAD
            LogUtil.debugLog(TAG, "PSIA data head");
            mHikHeader = dataBuffer;
            mHeaderLen = dataLength;
            boolean bRet = processStreamHeader(mHikHeader, mHeaderLen);
            if (!bRet) {
                LogUtil.errorLog(TAG, "fRealDataCallBack error:-1");
            } else {
                LogUtil.debugLog(TAG, "MediaPlayer Header success!");
            }
        } else { // BODY
            LogUtil.infoLog(TAG, "fRealDataCallBack iDataSize222: " + dataLength);
            processStreamData(dataBuffer, dataLength);
        }
        // Every packet, header or body, is offered to the recorder after the player.
        saveRecord(dataBuffer, dataLength);
    }

    public int getRealPlayType() {
        return mRealPlayType;
    }

    public boolean getStopStatus() {
        return mStopStatus;
    }

    public boolean inputData(byte[] data, int dataLen) {
        // With no converter there is nothing to record, so the method returns true.
        return (mTransHandle < 0 || mStreamConvert.InputData(mTransHandle, 0, data, dataLen));
    }

    public void newDeviceStartPlay(int channelNo, int streamType, DeviceInfoEx deviceInfo) throws CASClientSDKException {
        LogUtil.debugLog(TAG, "newDeviceStartPlay");
        // These resets re-arm the 150-byte display check and make the fallback test wait for a new
        // first frame.
        mP2pStreamLen = 0;
        mDisplay = false;
        mIsP2PDisplay = true;
        mDeviceInfoEx = deviceInfo;

        mChannelNo = channelNo;
        mStreamType = streamType;

        if (mCASClient == null) {
            // sdk初始化失败
            throw new CASClientSDKException("net sdk eques null", 389998);
        }
        if (!mStopStatus) {
            sendMessage(126, 0, 0);
            mSessionID = LocalInfo.getInstance().getAccessToken();
            // 3.初始化设备
            mSessionHandle = mCASClient.createSession(this);
            if (-1 == mSessionHandle) {
                throw new CASClientSDKException("create cas session fail:", 380000
                        + mCASClient.getLastError());
            }

            if (mStopStatus) {
                return;
            }
            // At most two passes; every path on the second pass either returns or throws, so the
            // loop never ends normally.
            for (int i = 0; i < 2; i++) {
                if (mStopStatus) {
                    return;
                }
                getDevOperationCode();

                if (mStopStatus) {
                    return;
                }
                // 4.设置取流相关参数
                mStreamInfo = mCommunicator.getStreamInfo(mChannelNo, mStreamType, mRealPlayType == 4);

                if (mStopStatus) {
                    return;
                }
                // Mode defaults to 1 and takes the real-play type only when that type is 1 or 2;
                // type 4 instead changes the stream info requested above.
                int mode = 1;
                if (mRealPlayType == 1 || mRealPlayType == 2) {
                    mode = mRealPlayType;
                }

                // 5.启动取流
                boolean startRet = mCASClient.start(mSessionHandle, mStreamInfo, mode);
                int errorCode = mCASClient.getLastError() + 380000;
                // On success the status becomes 3, which the message callbacks require before they
                // restart anything.
                if (startRet) {
                    setStatus(3);
                    return;
                } else {
                    // For 380042 and 380003 the cached code and key are cleared so the next pass
                    // fetches fresh ones; for example, 380042 and then success on pass two plays
                    // normally.
                    if ((errorCode == 380042) || (errorCode == 380003)) {
                        mCommunicator.setOperationCode(null);
                        mCommunicator.setEncryptKey(null);
                        if (i >= 1) {
                            closeCasConn(mSessionHandle);
                            mSessionHandle = -1;
                            throw new CASClientSDKException("real paly fail:", errorCode, i + 1);
                        }
                    } else if ((errorCode == 380204)
                            || (errorCode == 380203)
                            || (errorCode == 380212)
                            || (errorCode == 380213)
                            || (errorCode == 380209)
                            || (errorCode == 380201)) {
                        // The listed codes get one more pass unchanged; on the second failure the
                        // session is closed and the exception carries attempt count 2.
                        if (i >= 1) {
                            closeCasConn(mSessionHandle);
                            mSessionHandle = -1;
                            throw new CASClientSDKException("real paly fail:", errorCode, i + 1);
                        }
                    } else {
                        // Any other code throws on its first failure with the attempt count of
                        // that pass.
                        throw new CASClientSDKException("real paly fail:", errorCode, i + 1);
                    }
                }
            }
        }
    }

    public void newDeviceStopPlay() {
        // Timers are stopped first so no restart or fallback fires during teardown; the player is
        // closed before the session that feeds it.
        stopP2PDisplayTimer();
        stopCASReconnTimer();
        closeSound();
        closePlayer();
        closeCasConn(mSessionHandle);
        mSessionHandle = -1;
        // the RTSP engine of a fallback to RTSP ends too, and the next start arms the display
        // check again
        stopRtspReconnTimer();
        closeRtspConn(mRtspEngineIndex);
        mRtspEngineIndex = -1;
        mP2pStreamLen = 0;
        mIsP2PDisplay = true;
        setStatus(2);
        mIsSoundOpen = true;
    }

    @Override
    public void onAVDataCallBack(int iChannel, int iDataType, byte[] pDataBuffer, long iDataSize,
                                 int iFrameRate, byte[] pTagInfo, long iTagInfoSize,
                                 byte[] pSysHeadData, long iSysHeadSize) {
        switch (iDataType) {

            // Here type 0 is the header, unlike the CAS and RTSP callbacks where it is 1; every
            // other type goes to the player as body.
            case 0: {
                mHikHeader = pDataBuffer;
                mHeaderLen = (int) iDataSize;
                int nRet = processStreamHeader(mHikHeader, mHeaderLen) ? 0 : -1;
                if (nRet == -1) {
                    LogUtil.errorLog(TAG, "PPVClientCallback error:" + nRet);
                } else {
                    LogUtil.debugLog(TAG, "MediaPlayer Header success!");
                }
                break;
            }
            default: {
                processStreamData(pDataBuffer, (int) iDataSize);
            }
        }
        saveRecord(pDataBuffer, (int) iDataSize);
        // The display watchdog is armed once per start. newDeviceStartPlay and the P2P stops reset
        // mP2pStreamLen and mIsP2PDisplay. Once more than 150 bytes have arrived, for example a
        // 100-byte header plus a 60-byte body, the 10 s timer starts and this check turns off.
        if (mIsP2PDisplay) {
            mP2pStreamLen += iDataSize;
            if (mP2pStreamLen > 150) {
                startP2PDisplayTimer();
                mIsP2PDisplay = false;
            }
        }
    }

    @Override
    public void onDataCallBack(int lSessionHandle, int lChannelNum, int dwDataType,
                               byte[] pBuf, int iBufLen) {
        // Packets arriving after a stop request are dropped entirely, including from the recorder
        // and the counters.
        if (mStopStatus) {
            return;
        }
        // Any packet proves the session is alive, so the silence count restarts from zero.
        mCASReconn = 0;
        if (1 == dwDataType) { // HEAD
            LogUtil.debugLog(TAG, "CAS data head");
            mHikHeader = pBuf;
            mHeaderLen = iBufLen;
            boolean bRet = processStreamHeader(mHikHeader, mHeaderLen);
            if (!bRet) {
                LogUtil.errorLog(TAG, "fRealDataCallBack error:-1");
            } else {
                LogUtil.debugLog(TAG, "MediaPlayer Header success!");
            }
        } else if (2 == dwDataType) { // BODY
            LogUtil.infoLog(TAG, "onDataCallBack iDataSize333: " + iBufLen);
            processStreamData(pBuf, iBufLen);
        }
        saveRecord(pBuf, iBufLen);
        if (mIsP2PDisplay) {
            mP2pStreamLen += iBufLen;
            if (mP2pStreamLen > 150) {
                startP2PDisplayTimer();
                mIsP2PDisplay = false;
            }
        }
        // The silence timer is armed by the first packet, not at start, so the 15 second limit
        // measures gaps between packets.
        if (mCASReconnTimer == null) {
            startCASReconnTimer();
        }
    }

    @Override
    public void onDataCallBack(int rtspEngineIndex, int iDataType, byte[] data,
                               int dataLen, int headerOffset, int headerAndBodyLen, int reason) {
        if (mStopStatus) {
            return;
        }
        // Same flow as the CAS callback for the RTSP engine: type 1 is the header, every other
        // type is body, and the first packet arms the restarting RTSP timer.
        mRtspReconn = 0;
        switch (iDataType) {
            case 1: {
                mHikHeader = data;
                mHeaderLen = dataLen;
                int nRet = processStreamHeader(mHikHeader, mHeaderLen) ? 0 : -1;
                if (nRet == -1) {
                    LogUtil.errorLog(TAG, "RtspClientCallback error:" + mRtspClientSDK.getLastError());
                } else {
                    LogUtil.debugLog(TAG, "MediaPlayer Header success!");
                }
                break;
            }
            default: {
                processStreamData(data, dataLen);
                break;
            }
        }
        saveRecord(data, dataLen);
        if (mRtspReconnTimer == null) {
            startRtspReconnTimer();
        }
    }

    @Override
    public void onFnGetSignalProccessResult(int iSdkHandle, int skCltID, int nRet) {
        LogUtil.i(TAG, "onFnGetSignalProccessResult: ");
        LogUtil.debugLog(TAG, "onFnGetSignalProccessResult clientHandle:" + iSdkHandle + ", streamSsnId:" + skCltID + ", result:" + nRet);
        // Acts only while playing and only on a nonzero result, mapped as 390000 plus nRet.
        if (mStatus == 3 && nRet != 0) {
            LogUtil.debugLog(TAG, "StreamClient onFnGetSignalProccessResult..." + mRetryCount);
            int errorCode = nRet + 390000;
            queryRealStreamInfo(errorCode);
            // These three codes are reported and not retried, with 150000 added, so 395404 becomes
            // 545404; other codes restart RTSP play.
            if ((errorCode == 395404) || (errorCode == 395544)
                    || (errorCode == 395410)) {
                sendMessage(103, errorCode + 150000, mRetryCount);
            } else {
                restartRtspPlay(errorCode);
            }
        }
    }

    @Override
    public void onFnPopRecvData(int iSdkHandle, int ssnId, int iDataType, byte[] pData, int dwDataSize) {
        LogUtil.i(TAG, "onFnPopRecvData: ");
        if (mStopStatus) {
            return;
        }
        // Same handling as the RTSP data callback, but it arms startRtspReconnTimerTask, which
        // reports 399997 on timeout instead of restarting.
        mRtspReconn = 0;
        switch (iDataType) {
            case 1: {
                LogUtil.debugLog(TAG, "Stream data head len:" + dwDataSize);
                mHikHeader = pData;
                mHeaderLen = dwDataSize;
                int nRet = processStreamHeader(mHikHeader, mHeaderLen) ? 0 : -1;
                if (nRet == -1) {
                    LogUtil.errorLog(TAG, "MediaPlayer Header fail!");
                } else {
                    LogUtil.debugLog(TAG, "MediaPlayer Header success!");
                }
                break;
            }
            default: {
                processStreamData(pData, dwDataSize);
            }
        }
        saveRecord(pData, dwDataSize);
        if (mRtspReconnTimer == null) {
            startRtspReconnTimerTask();
        }
    }

    @Override
    public void onMessageCallBack(int rtspEngineIndex, int dwMsgType, int dwTotalSize,
                                  int dwDownSize, int dwUserData) {
        // Message type 258 while playing restarts RTSP with reason 340258.
        if (mStatus == 3 && dwMsgType == 258) {
            LogUtil.debugLog(TAG, "RtspClient onMessageCallBack...");
            restartRtspPlay(340258);
        }
    }

    @Override
    public void onMessageCallBack(int lSessionHandle, int dwMsgType, int dwReserved,
                                  int dwErrorCode, int dwDataLen, int dwDataType) {
        LogUtil.infoLog(TAG, "onMessageCallBack:" + lSessionHandle + ", " + dwMsgType + ", " + dwErrorCode + ", " + dwDataLen + ", " + dwDataType);
        // Message 30 with error 101, 102 or 103 while playing restarts CAS play; 102, for example,
        // is passed on as 381102.
        if (mStatus == 3 && dwMsgType == 30
                && (dwErrorCode == 101 || dwErrorCode == 103 || dwErrorCode == 102)) {
            restartCasPlay(dwErrorCode + 381000);
        }
    }

    @Override
    public void onProgressNotifyCallBack(int lSessionHandle, int dwWaitType, byte[] pData) {

    }



    public void queryRealStreamInfo(int errorCode) {
    }

    public void setCameraInfo(CameraInfoEx cameraInfoEx) {
        // Loads the ad image synchronously, which blocks the caller. The remote URL is fetched
        // with disk caching only when it is set and differs from the stored one.
        if (mCommunicator != null && !TextUtils.isEmpty(mCommunicator.getAdUrl())
                && !mCommunicator.getAdUrl().equalsIgnoreCase(mCommunicator.localInfo_getAdUrl())) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).considerExifParams(true).build();
            mAdImage = ImageLoader.getInstance()
                    .loadImageSync(mCommunicator.getAdUrl(), options);
            LogUtil.infoLog(TAG, "loadImageSync1:" + mCommunicator.getAdUrl());
        }
        // When the remote load was skipped or failed, the stored URL is tried; if that fails too,
        // the stored URL is cleared and loaded again.
        if (mAdImage == null) {
            mAdImage = ImageLoader.getInstance()
                    .loadImageSync(mCommunicator.localInfo_getAdUrl());
            LogUtil.infoLog(TAG, "loadImageSync2:" + mCommunicator.localInfo_getAdUrl());
            if (mAdImage == null) {
                mCommunicator.localInfo_setAdUrl("");
                mAdImage = ImageLoader.getInstance()
                        .loadImageSync(mCommunicator.localInfo_getAdUrl());
                LogUtil.infoLog(TAG, "loadImageSync3:" + mCommunicator.localInfo_getAdUrl());
            }
        } else {
            // A successful remote load is stored locally, so the next call with the same URL skips
            // the remote branch.
            mCommunicator.localInfo_setAdUrl(mCommunicator.getAdUrl());
        }
    }

    @Override
    public void setPlaySurface(SurfaceHolder surfaceHolder) {
        super.setPlaySurface(surfaceHolder);
        // Removing the surface stops the ad thread and waits for it to exit before dropping it.
        if (surfaceHolder == null) {
            if (mAdThread != null) {
                mAdThread.requestExitAndWait();
                mAdThread = null;
            }
        }
    }

    public void setStopStatus(boolean stopStatus) {
        this.mStopStatus = stopStatus;
    }

    /**
     * Plays the device's channel through the VTDU with this consumer as the RTSP callback: the P2P
     * fallback and the restarts come here. Up to 3 attempts, as EZRealPlayer does.
     */
    public void startPlayByRtspClient(DeviceInfoEx deviceInfoEx, int channelNo, int streamType) throws BaseException {
        LogUtil.debugLog(TAG, "RtspClient is starting...");
        // Recorded first so the restart methods and the fallback replay the same device, channel
        // and stream type.
        setPlayInfo(deviceInfoEx, channelNo, streamType);
        if (mRtspClientSDK == null) {
            LogUtil.errorLog(TAG, "initialize() RtspClient handle is null!");
            throw new RtspClientException("RtspClient startRtspProc failed!", 340002);
        }
        if (mStopStatus) {
            return;
        }
        sendMessage(126, 0, 0);
        mPlayTimeInfo.setStartRequestTime();
        mSessionID = LocalInfo.getInstance().getAccessToken();
        // One engine serves all three attempts; the engine is released only when the last attempt
        // fails or one of the immediate-failure codes appears.
        mRtspEngineIndex = mRtspClientSDK.createRtspClientEngine(this, 0);
        int errorCode = 340000 + mRtspClientSDK.getLastError();
        if (-1 == mRtspEngineIndex) {
            throw new RtspClientException("RtspClient createRtspClientEngine failed!", errorCode);
        }
        // i counts attempts from 1 and is reported as the retry count
        for (int i = 1; i <= 3; ++i) {
            if (mStopStatus) {
                return;
            }
            StringBuffer rtspUri = new StringBuffer();
            // v1.7 devices get a token-bearing hcnp URI that names the CAS address; other devices
            // get an Ehome URI that names the PPVS address.
            if (mDeviceInfoEx.isSupportV17()) {
                String vtduToken = null;
                try {
                    vtduToken = mDeviceInfoEx.getVtduToken(mChannelNo);
                } catch (BaseException e) {
                    // 10031 (unbind phone) is thrown at once; other token failures retry.
                    if (e.getErrorCode() == 10031) {
                        throw new BaseException("10031, please use the mobile app to unbind the mobile", e.getErrorCode(), i);
                    } else if (i >= 3) {
                        closeRtspConn(mRtspEngineIndex);
                        mRtspEngineIndex = -1;
                        throw new BaseException("RtspClient getVtduToken failed!", e.getErrorCode(), i);
                    }
                    // A failed token fetch before the third attempt skips straight to the next
                    // attempt without calling the engine.
                    continue;
                }
                int ispType = mAppManager.getPlayISPType(AppManager.ISP_TYPE_DIANXIN);
                rtspUri.append("rtsp://").append(mDeviceInfoEx.getVtmIp()).append(":").append(mDeviceInfoEx.getVtmPort())
                        .append("/hcnp://").append(mDeviceInfoEx.getDeviceID()).append(":").append(mChannelNo).append(":")
                        .append(streamType).append(":1:1:").append(mDeviceInfoEx.getCasIp()).append(":").append(mDeviceInfoEx.getCasPort())
                        .append("?").append(mSessionID).append(":").append(vtduToken).append(":").append(ispType).append(":").append(2);
            } else {
                rtspUri.append("rtsp://").append(mDeviceInfoEx.getVtmIp()).append(":").append(mDeviceInfoEx.getVtmPort())
                        .append("/Ehome://").append(mDeviceInfoEx.getDeviceID()).append(":").append(mChannelNo).append(":")
                        .append(streamType).append(":0:").append(mDeviceInfoEx.getPpvsAddr()).append(":").append(mDeviceInfoEx.getPpvsPort());
            }
            // the query part carries the access token and vtdu token, keep it out of the log
            String loggedUri = rtspUri.toString();
            int queryStart = loggedUri.indexOf('?');
            LogUtil.debugLog(TAG, "rtspUri=" + (queryStart >= 0 ? loggedUri.substring(0, queryStart) : loggedUri));
            if (mStopStatus) {
                return;
            }
            boolean isOK = mRtspClientSDK.startRtspProc(mRtspEngineIndex, rtspUri.toString());
            mPlayTimeInfo.setRequestTime();
            errorCode = 340000 + mRtspClientSDK.getLastError();
            // The redirect URL is read after every attempt, so it reflects the last one made.
            mRtspRedirectUrl = mRtspClientSDK.getRedirectUrl(mRtspEngineIndex);
            if (isOK) {
                break;
            }
            // 340406/340413 drop the cached tokens, 340491 waits 500 ms, 340404/340544/340410 fail
            // at once; any other code retries until the third attempt.
            if ((340406 == errorCode) || (340413 == errorCode)) {
                OblatixAPI.getInstance().clearVtduTokens();
            } else if (errorCode == 340491) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // For example, an unlisted code on attempt 3 throws with retry count 3, while 340404
            // throws even on attempt 1.
            if (i >= 3 || (errorCode == 340404) || (errorCode == 340544) || (errorCode == 340410)) {
                closeRtspConn(mRtspEngineIndex);
                mRtspEngineIndex = -1;
                throw new RtspClientException("RtspClient startRtspProc failed!", errorCode, i);
            }
        }
        // Status 3 is reached only after a successful startRtspProc; an early return on stop
        // leaves it unchanged.
        setStatus(3);
    }

    /**
     * The device, channel and stream type of the stream a player started with this consumer as its
     * callback; the fallback and the restarts play them again.
     */
    public void setPlayInfo(DeviceInfoEx deviceInfoEx, int channelNo, int streamType) {
        mDeviceInfoEx = deviceInfoEx;
        mChannelNo = channelNo;
        mStreamType = streamType;
    }

    /** Bytes of stream data received since the last reset. */
    public long getStreamFlow() {
        return mStreamFlow;
    }

    public void resetStreamFlow() {
        mStreamFlow = 0;
    }

    @Override
    public boolean startRecord(String recordFilePath, OutputDataCB callback) {
        // A second start while recording is refused; the converter is not created here but by
        // saveRecord on the next packet.
        if (mIsRecord == 1) {
            return false;
        }
        recordCallback = callback;
        mIsRecord = 1;
        mRecordFilePath = recordFilePath;
        return true;
    }

    public boolean startSave(byte[] hikHeader, int headerLen) {
        // With no converter, the bytes passed in are used as the header to create one; with a
        // converter, they are fed as data through inputData.
        if (-1 == mTransHandle) {
            mTransHandle = mStreamConvert.Create(hikHeader, headerLen, 5);

            if (-1 == mTransHandle) {
                LogUtil.debugLog(TAG, "StreamConvert Create failed!");
                return false;
            }

            if (mCommunicator != null) {
                // For an encrypted stream with a password, the key length is given in bits, so a
                // 6-byte password gives 48.
                int isEncrypt = mCommunicator.getIsEncrypt();
                if (1 == isEncrypt) {// 加密
                    String passwdStr = mCommunicator.getPassword();
                    if (passwdStr != null) {
                        byte[] passwd = passwdStr.getBytes();
                        if (!mStreamConvert.SetEncryptKey(mTransHandle, isEncrypt,
                                passwd, 8 * passwd.length)) {
                            // Each failure in this block releases the converter and resets the
                            // handle to -1, so the next packet tries to create it again.
                            if (!mStreamConvert.Release(mTransHandle)) {
                                LogUtil.debugLog(TAG, "StreamConvert Release fail");
                            }
                            mTransHandle = -1;
                            return false;
                        }
                    }
                }
            }

            // With a callback, output goes there and no file path is given; without one, a
            // non-empty record path is required or creation fails.
            if (null != recordCallback) {
                LogUtil.debugLog(TAG, "registerDataCb return + " + mStreamConvert.RegisterOutputDataCB(mTransHandle, recordCallback, null));
                if (!mStreamConvert.Start(mTransHandle, null, null)) {
                    if (!mStreamConvert.Release(mTransHandle)) {
                        LogUtil.debugLog(TAG, "StreamConvert Release fail");
                    }
                    mTransHandle = -1;

                    LogUtil.debugLog(TAG, "StreamConvert start failed");
                    return false;
                }
            } else {
                if (mRecordFilePath != null && mRecordFilePath.length() > 0) {
                    if (!mStreamConvert.Start(mTransHandle, null, mRecordFilePath)) {
                        if (!mStreamConvert.Release(mTransHandle)) {
                            LogUtil.debugLog(TAG, "StreamConvert Release fail");
                        }
                        mTransHandle = -1;

                        LogUtil.debugLog(TAG, "StreamConvert start failed");
                        return false;
                    }
                } else {
                    if (!mStreamConvert.Release(mTransHandle)) {
                        LogUtil.debugLog(TAG, "StreamConvert Release fail");
                    }
                    mTransHandle = -1;

                    LogUtil.debugLog(TAG, "StreamConvert start failed");
                    return false;
                }
            }//end if (null != recordCallback)
            LogUtil.debugLog(TAG, "start record");
        } else {
            return inputData(hikHeader, headerLen);
        }
        return true;
    }

    public void stopPlay() {
        closeSound();
        closePlayer();
        // Stops and releases the converter, so a recording still on creates a new one from the
        // next stream. The cached header is cleared so the next stream must send a new one.
        stopSave();
        LogUtil.debugLog(TAG, "stop record");
        // The NetSDK stream is stopped only when a handle exists; a failure is logged as 330000
        // plus the SDK's last error, and the handle is reset either way.
        if (mNetSDKHandle != -1 && mNetSDK != null) {
            if (!mNetSDK.NET_DVR_StopRealPlay(mNetSDKHandle)) {
                LogUtil.errorLog(TAG, "NET_DVR_StopRealPlay fail:"
                        + (330000 + mNetSDK.NET_DVR_GetLastError()));
            }
            LogUtil.debugLog(TAG, "NET_DVR_StopRealPlay OK");
            mNetSDKHandle = -1;
        }
        setStatus(2);
        mHikHeader = null;
        mHeaderLen = 0;
        mIsSoundOpen = true;
    }

    public void stopPlayByPPVClient() {
        // Besides the PPV connection, this also tears down an RTSP engine left by a fallback, and
        // it re-arms the display check for the next start.
        stopP2PDisplayTimer();
        closeSound();
        closePlayer();
        closePpvConn();
        stopRtspReconnTimer();
        closeRtspConn(mRtspEngineIndex);
        mRtspEngineIndex = -1;
        mP2pStreamLen = 0;
        mIsP2PDisplay = true;
        setStatus(2);
        mIsSoundOpen = true;
    }

    public void stopPlayByRtspClient() {
        // The timer is stopped before the engine is released, so no restart can run against a
        // released engine.
        stopRtspReconnTimer();
        super.closeSound();
        closePlayer();
        closeRtspConn(mRtspEngineIndex);
        mRtspEngineIndex = -1;
        setStatus(2);
    }

    public synchronized void stopPlayByStreamClient() {
        stopRtspReconnTimer();
        closeSound();
        closePlayer();
        // a signal failure restarts the stream over RTSP on this consumer's engine
        closeRtspConn(mRtspEngineIndex);
        mRtspEngineIndex = -1;
        setStatus(2);
        mIsSoundOpen = true;
    }

    @Override
    public boolean stopRecord() {
        // Returns false when no recording is running; otherwise it also clears the path and
        // callback so the next startRecord begins clean.
        if (mIsRecord != 0) {
            mIsRecord = 0;
            stopSave();
            mRecordFilePath = null;
            recordCallback = null;
            return true;
        }
        return false;
    }
    private h mPlayerDisplayCB = new h() {

        @Override
        public void onDisplay(int nPort, byte[] pBuf, int size, int nWidth, int nHeight, int nStamp,
                              int nType, int nReserve2) {
            // Runs only for the first frame after a start: it records the decode and total times,
            // reports the play type, sends message 102 with the width and height, and resets the
            // retry count.
            if (!mDisplay) {
                mPlayTimeInfo.setDecodeTime();
                mPlayTimeInfo.setTotalTime();
                mCommunicator.setRealPlayType(mRealPlayType);

                sendMessage(102, nWidth, nHeight);
                mDisplay = true;
                mRetryCount = 0;
            }
        }
    };
    @Override
    public void onDisplay(int nPort, byte[] pBuf, int size, int nWidth, int nHeight, int nStamp,
                              int nType, int nReserve2) {
            // mDisplay is what the P2P display timer checks before falling back; resetting
            // mRetryCount gives the next failure three fresh restarts.
            if (!mDisplay) {
                mPlayTimeInfo.setDecodeTime();
                mPlayTimeInfo.setTotalTime();
                if (mCommunicator != null) { // the demo stream has no communicator
                    mCommunicator.setRealPlayType(mRealPlayType);
                }

                sendMessage(102, nWidth, nHeight);
                mDisplay = true;
                mRetryCount = 0;
            }
    }
}
