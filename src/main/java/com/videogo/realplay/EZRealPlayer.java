/*
 * Plays a live camera stream over one of five transports (HCNetSDK, CASClient sessions, PPVClient,
 * RtspClient and StreamClient), passing each SDK the shared EZPlayDataConsumer as its callback and
 * keeping the handles needed to stop or restart that transport. The class also implements the
 * callback interfaces itself. Those callbacks open a Player port for each stream header, feed it
 * the packets that follow, and copy data into a StreamConvert recording while one is active. Each
 * data packet also resets a 1-second watchdog counter; when a counter passes REAL_CONNECT_TIMEOUT,
 * a message callback matches listed codes while status is 3, or a P2P stream shows no frame within
 * 10 s, a restart method reconnects, at most three times until the first displayed frame resets
 * mRetryCount. Results reach the UI only as Handler messages, and setDataConsumer must be called
 * before any start, stop or sound call.
 */
package com.videogo.realplay;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.hik.CASClient.CASClient;
import com.hik.CASClient.CASClientCallback;
import com.hik.CASClient.ST_DEV_INFO;
import com.hik.CASClient.ST_SERVER_INFO;
import com.hik.CASClient.ST_STREAM_INFO;
import com.hik.RtspClient.RtspClient;
import com.hik.RtspClient.RtspClientCallback;
import com.hik.ppvclient.AVDataCallBack;
import com.hik.ppvclient.PPVClient;
import com.hik.ppvclient.ProgressNotifyCallBack;
import com.hik.ppvclient.ST_ACCESS_SERVER_INFO;
import com.hik.ppvclient.ST_STEP_INFO;
import com.hik.streamclient.CLN_REALSTREAM_INFO_S;
import com.hik.streamclient.StreamClient;
import com.hik.streamclient.StreamClientCallback;
import com.hik.streamconvert.StreamConvert;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.RealPlayCallBack;
import com.videogo.camera.CameraInfoEx;
import com.videogo.common.PlayTimeInfo;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.exception.CASClientSDKException;
import com.videogo.exception.HCNetSDKException;
import com.videogo.exception.InnerException;
import com.videogo.exception.PPVClientException;
import com.videogo.exception.PlaySDKException;
import com.videogo.exception.RtspClientException;
import com.videogo.main.AppManager;
import com.videogo.main.EZLimitStreamController;
import com.videogo.openapi.EZMPParameter;
import com.videogo.openapi.EZMediaCommunicatorImpl;
import com.videogo.openapi.EZPlayDataConsumer;
import com.videogo.openapi.OblatixAPI;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.widget.CustomRect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.h;

/**
 * 功能：播放器类
 */
public class EZRealPlayer extends MediaPlayer implements CASClientCallback, RtspClientCallback,
		AVDataCallBack, ProgressNotifyCallBack, StreamClientCallback, RealPlayCallBack {
	private final static String TAG = "EZRealPlayer";
    
	/**
	 * 实况可以测试结束时间 
	 * */
	private static final int REAL_CONNECT_TIMEOUT = 15;
    /**
     * playBuf
     * */
    private static final int PLAYBUF_SIZE = 1024 * 1024 * 2;
    
    private HCNetSDK mNetSDK = null;
    private CASClient mCASClient = null;
    /**
     * Each handle and index below uses -1 for "none held", except streamClientHandle, which uses
     * 0; the close and release methods test for these values before they act, and callers reset
     * the field afterwards.
     */
    private int mNetSDKHandle = -1;
    private int mSessionHandle = -1;
    private Player mPlaySDK = null;
    private int mPlayPort = -1;
    private SurfaceHolder mPlaySurface = null;
    private boolean mIsSoundOpen = true;
    private final Calendar mOSDTime = new GregorianCalendar();
    /**
     * Set to 3 after a start completes and to 2 by every stop method; the two onMessageCallBack
     * overloads restart playback only while it is 3.
     */
    private int mStatus = 0;
    private RtspClient mRtspClientSDK = null;
    private StreamClient streamClient = null;
    private int streamClientHandle = 0;
    private int realStreamHandle = -1;
    private PPVClient mPPVClientSDK = null;
    private int mRtspEngineIndex = -1;
    /**
     * Counts restarts since the last first-displayed frame; restartCasPlay and restartRtspPlay
     * stop retrying once it reaches 3, and mPlayerDisplayCB sets it back to 0.
     */
    int mRetryCount = 0;
    private int mDeviceID = -1;
    private int mStreamId = -1;
    
    DeviceInfoEx mDeviceInfoEx = null;
    private int mChannelNo = -1;
    private int mStreamType = -1;
    private int mIsRecord = 0;
    private StreamConvert mStreamConvert = null;
    private int mTransHandle = -1;
    private String mRecordFilePath = "";
    /**
     * Last stream header received from any callback. processStreamData reopens the Player port
     * from it, and saveRecord starts the converter with it, so it must outlive the header
     * callback.
     */
    private byte[] mHikHeader = null;
    private int mHeaderLen = 0;
    /**
     * False until mPlayerDisplayCB sees the first frame on the current port; closePlayer clears
     * it, and the P2P display timer falls back to RTSP while it stays false.
     */
    boolean mDisplay = false;
    /**
     * Bytes received since a CAS or PPV start; once above 150 the 10-second display check is
     * armed, and mIsP2PDisplay turns off so it is armed only once per start.
     */
    private long mP2pStreamLen = 0;
    private Timer mP2PDisplayTimer = null;
    private TimerTask mP2PDisplayTimerTask = null;
    private boolean mIsP2PDisplay = true;
    private String mSessionID = null;
    private ST_STREAM_INFO mStreamInfo = null;
    
    /**
     * Seconds without CAS data, incremented by the reconnect timer and reset to 0 by every CAS
     * data packet and by stopCASReconnTimer.
     */
    int mCASReconn = 0;
    private Timer mCASReconnTimer = null;
    private TimerTask mCASReconnTimerTask = null;
    /**
     * Seconds without RTSP data, kept the same way as mCASReconn by the RTSP data callback and the
     * RTSP timer.
     */
    int mRtspReconn = 0;
    private Timer mRtspReconnTimer = null;
    private TimerTask mRtspReconnTimerTask = null;
    private String mHardwareCode = null;
    private Handler mHandler = null;
    /**
     * Checked between every blocking step of the start methods and at the top of the data
     * callbacks, so a stop requested mid-connect makes the start return quietly without throwing.
     */
    boolean mStopStatus = false;
    /**
     * Filled by PPVGetStepInfo after each PPVClient real-play start.
     */
    private final List<ST_STEP_INFO> mStepInfoList = new ArrayList<ST_STEP_INFO>();
    int mRealPlayType = 0;
    private String mRtspRedirectUrl = null;
    private long[] mRtspTimes = new long[10];
    private AppManager mAppManager = null;
    private CameraInfoEx mCameraInfoEx = null;
    PlayTimeInfo mPlayTimeInfo = null;
    private Context mContext = null;
    private EZPlayDataConsumer dataConsumer;
    /**
     * Shared with the data consumer through EZMPParameter in setDataConsumer, and kept current
     * with device and camera info by the start methods and setCameraInfo.
     */
    private final EZMediaCommunicatorImpl mCommunicator = new EZMediaCommunicatorImpl();
    
     
    /**
     * Every SDK instance comes from the AppManager singleton. A missing one is only logged here;
     * the start method for that transport throws when it finds it null. The limit-stream
     * controller is built only when a configuration is passed, with its limit given in seconds and
     * multiplied by 1000 (for example 30 becomes 30000), so later setPlayerConfiguration calls
     * never create one.
     */
    public EZRealPlayer(Context context,EZPlayerConfiguration configuration,EZLimitStreamController.LimitStreamOps streamOps) {
    	mContext = context;
    	mAppManager = AppManager.getInstance();
        mPlaySDK = mAppManager.getPlaySDKInstance();
        if (mPlaySDK == null) {
            LogUtil.errorLog(TAG, "initialize() Player handle is null!");
        }
        
        mNetSDK = mAppManager.getNetSDKInstance();
        if (mNetSDK == null) {
            LogUtil.errorLog(TAG, "initialize() NetSDK handle is null!");
        }
        
        mCASClient = mAppManager.getCASClientSDKInstance();
        if (mCASClient == null) {
            LogUtil.errorLog(TAG, "initialize() CASClient handle is null!");
        }
        
        mRtspClientSDK = mAppManager.getRtspClientSDKInstance();
        if (mRtspClientSDK == null) {
            LogUtil.errorLog(TAG, "initialize() RtspClient handle is null!");
        }
        
        mPPVClientSDK = mAppManager.getPPVClientSDKInstance();
        if (mPPVClientSDK == null) {
            LogUtil.errorLog(TAG, "initialize() PPVClient handle is null!");
        }
        
        streamClient = mAppManager.getStreamClientSDKInstance();
        if (streamClient == null) {
            LogUtil.errorLog(TAG, "initialize() StreamClient handle is null!");
        }
        
        mStreamConvert = StreamConvert.getInstance();
        
        mSessionID = LocalInfo.getInstance().getAccessToken();
        mHardwareCode = LocalInfo.getInstance().getHardwareCode();
        mPlayTimeInfo = new PlayTimeInfo();
        this.limitStreamOps = streamOps;

        this.playerConfiguration = configuration;
        if (playerConfiguration != null) {
            limitStreamController = new EZLimitStreamController(mContext,limitStreamOps);
            limitStreamController.setLimitDialogTime(8000).setLimitTime(playerConfiguration.getStreamLimitTime() * 1000)
                    .setLimitSwitch(playerConfiguration.getStreamLimitSwitch());
        }
    }


    /**
     * Arms a single 10-second check. Any earlier timer is cancelled first, so repeated calls move
     * the deadline instead of stacking tasks. The task cancels itself and clears the fields before
     * acting. It falls back to RTSP only when playback has not been stopped and no frame has been
     * displayed.
     */
    private void startP2PDisplayTimer() {
        stopP2PDisplayTimer();

        mP2PDisplayTimer = new Timer();
        mP2PDisplayTimerTask = new TimerTask() {
            @Override
            public void run() {
                cancel();
                
                stopP2PDisplayTimer();
                
                if (mStopStatus) {
                    return;
                }
                LogUtil.infoLog(TAG, "startP2PDisplayTimer mDisplay:" + mDisplay);
                
                if (!mDisplay) {
                    restartPlayAfterP2pTimeout();
                }
            }
        };

        if ((null != mP2PDisplayTimer) && (null != mP2PDisplayTimerTask)) {
            mP2PDisplayTimer.schedule(mP2PDisplayTimerTask,
                    10000L);
        }
    }
    
    /**
     * Runs on the P2P display timer thread. The sound state is read before the switch so it can be
     * restored on the new RTSP stream. A failed RTSP start stops the limit timer and sends message
     * 103 with the exception's error and retry counts. In both outcomes the old connection is
     * closed afterwards: the CAS session when the device supports V17, otherwise the PPVClient
     * link.
     */
    final void restartPlayAfterP2pTimeout() {
        boolean isSoundOpen = isSoundOpen();
        
        try {
            setRealPlayType(RealPlayerManager.VIDEO_PLAY_TYPE_RTSP);
            startPlayByRtspClient(mDeviceInfoEx, mChannelNo, mStreamType);
            
            if (isSoundOpen) {
                openSound();
            }
        } catch (BaseException e) {
            e.printStackTrace();
            if (limitStreamController != null){
                LogUtil.i(TAG,"handleRestartCasPlay: stopLimitTimer after retries");
                limitStreamController.stopLimitTimer();
            }
            sendMessage(103,
                    e.getErrorCode(), e.getRetryCount());
        }
        
        if (mDeviceInfoEx.isSupportV17()) {
            stopCASReconnTimer();
            closeCasConn(mSessionHandle);
            mSessionHandle = -1;
        } else {
            closePpvConn();
        }
    }

    /**
     * A handle of 0 means no client exists. The stream is stopped only when both a client handle
     * and a non-negative session id are present, and the client is deleted whenever the handle is
     * non-zero, so a client whose stream never started is still freed.
     */
    private void releaseStreamClient(int streamClientHandle,int streamSessionId) {
        if (streamClient != null) {
            if (streamClientHandle != 0 && streamSessionId >=0 ) {
                LogUtil.debugLog(TAG, "stopRealStream:" + streamSessionId);
                streamClient.stopRealStream(streamClientHandle,streamSessionId);
            }
            if (streamClientHandle != 0){
                LogUtil.debugLog(TAG, "deleteStreamClient:" + streamClientHandle);
                streamClient.deleteStreamClient(streamClientHandle);
            }
        }
    }

    /**
     * Stops the session, then destroys it. Failures of either call are only logged, as
     * PLAY_BACK_ERROR_MIN plus the client's last error, so teardown always continues. The caller
     * resets its own copy of the handle.
     */
    private void closeCasConn(int sessionHandle) {
        if (mCASClient != null && -1 != sessionHandle) {
            LogUtil.infoLog(TAG, "CASClient is stopping...");
            boolean isOK = mCASClient.stop(sessionHandle);
            if (!isOK) {
                int errorCode = BaseException.PLAY_BACK_ERROR_MIN
                        + mCASClient.getLastError();
                LogUtil.errorLog(TAG, "mCASClient stop fail:" + errorCode);
            }
            isOK = mCASClient.destroySession(sessionHandle);
            if (!isOK) {
                int errorCode = BaseException.PLAY_BACK_ERROR_MIN
                        + mCASClient.getLastError();
                LogUtil.errorLog(TAG, "mCASClient destroySession fail:"
                        + errorCode);
            }
            LogUtil.debugLog(TAG, "mCASClient stop OK");
        }
    }

    /**
     * The calls on mPlaySDK run only for an open port, but mDisplay and mPlayPort are reset in
     * every case, so the next header always opens a fresh port through openPlayer.
     */
    private void closePlayer() {
    	if (-1 != mPlayPort && null != mPlaySDK) {
            mPlaySDK.e(mPlayPort);
			mPlaySDK.a(mPlayPort);
        }
    	mDisplay = false;
        mPlayPort = -1;
        LogUtil.warnLog(TAG, "closePlayer freePort");
    }

    /**
     * Gated on mDeviceID alone. mStreamId is passed as it stands, and only mDeviceID is reset to
     * -1 afterwards.
     */
    private void closePpvConn() {
        if (null != mPPVClientSDK && -1 != mDeviceID) {
            LogUtil.debugLog(TAG, "PPVClient is stopping...");
            mPPVClientSDK.PPVRealPlayStop(mStreamId);
            mPPVClientSDK.PPVDisConnectDevice(mDeviceID);
            mDeviceID = -1;
        }
    }

    private void closeRtspConn(int engineIndex) {
        if (null != mRtspClientSDK && -1 != engineIndex) {
            LogUtil.debugLog(TAG, "RtspClient is stopping...");
            mRtspClientSDK.stopRtspProc(engineIndex);
            mRtspClientSDK.releaseRtspClientEngineer(engineIndex);
        }
    }

      /**
       * Fetches the operation code and encryption key for this device only when either is missing,
       * with up to three attempts against the CAS server. The error code kept is the one from the
       * last attempt. A stop request returns without throwing, so callers must check mStopStatus
       * again; otherwise the exception is thrown when either value is still null after the loop.
       */
      private void getDevOperationCode() throws CASClientSDKException {
        LogUtil.debugLog(TAG, "getDevOperationCode");
        
        List<ST_DEV_INFO> devInfoList = new ArrayList<ST_DEV_INFO>();
        ST_SERVER_INFO serverInfo = new ST_SERVER_INFO();
        serverInfo.szServerIP = mDeviceInfoEx.getCasIp();
        serverInfo.nServerPort = mDeviceInfoEx.getCasPort();
        
        boolean casOK = false;
        if ((null == mDeviceInfoEx.getOperationCode())
                || (null == mDeviceInfoEx.getEncryptKey())) {
            int errCode = 0;
            for (int i = 0; i < 3; ++i) {
                if (mStopStatus) {
                    return;
                }
                casOK = mCASClient.getDevOperationCodeEx(serverInfo,
                        mSessionID, mHardwareCode,
                        new String[] { mDeviceInfoEx.getDeviceID() }, 1,
                        devInfoList);
                errCode = BaseException.PLAY_BACK_ERROR_MIN
                        + mCASClient.getLastError();
                if (casOK && (devInfoList.size() > 0)) {
                    mDeviceInfoEx.setOperationCode(devInfoList.get(0).szOperationCode);
                    mDeviceInfoEx.setEncryptKey(devInfoList.get(0).szKey);
                    mDeviceInfoEx.setEncryptType(devInfoList.get(0).enEncryptType);
                    break;
                }
            }
            if ((null == mDeviceInfoEx.getOperationCode()) || (null == mDeviceInfoEx.getEncryptKey())) {
                throw new CASClientSDKException("devInfoList size 0", errCode);
            }
        }
    }
    
    /**
     * Data type 1 is treated as the stream header and any other type as stream data; both are then
     * passed to saveRecord for an active recording.
     */
    @Override
    public void fRealDataCallBack(int handle, int dataType,
            byte[] data, int dataSize) {
        if (1 == dataType) {
            LogUtil.debugLog(TAG, "PSIA data head");
            mHikHeader = data;
            mHeaderLen = dataSize;
            boolean isOK = processStreamHeader(data, dataSize);
            if (!isOK) {
                int errorCode = -1;
                LogUtil.errorLog(TAG, "fRealDataCallBack error:" + errorCode);
            } else {
                LogUtil.debugLog(TAG, "MediaPlayer Header success!");
            }
        } else {
            LogUtil.infoLog(TAG, "fRealDataCallBack iDataSize: " + dataSize);
            processStreamData(data, dataSize);
        }
        
        saveRecord(data, dataSize);
    }

    public SurfaceHolder getPlaySurface() {
        return mPlaySurface;
    }

    public PlayTimeInfo getPlayTimeInfo() {
        return mPlayTimeInfo;
    }

    public int getRealPlayType() {
        return mRealPlayType;
    }

    public String getRtspRedirectUrl() {
        return mRtspRedirectUrl;
    }

    /**
     * Returns the internal array itself, so callers share the same ten slots.
     */
    public long[] getRtspTimes() {
        return mRtspTimes;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean getStopStatus() {
        return mStopStatus;
    }
    
    /**
     * Returns true without doing anything when no converter exists, so a true result does not show
     * that the data was written.
     */
    public boolean inputData(byte[] data, int dataSize) {
        boolean isOK = true;
        if (mTransHandle < 0) {
            return isOK;
        }
        
        isOK = mStreamConvert.InputData(mTransHandle, 0, data, dataSize);
        
        return isOK;
    }

    /**
     * Like openSound and stopSound, this delegates to the data consumer and dereferences it
     * without a null check.
     */
    public boolean isSoundOpen() {
        return dataConsumer.isSoundOpen();
    }

    /**
     * Starts playback through a CAS session. Before the first attempt it resets the P2P display
     * tracking and records the device, channel and stream type that the restart methods reuse. The
     * session is created once, then up to two start attempts follow, each one first ensuring the
     * operation code and key exist. Status becomes 3 only after a successful start, because every
     * failure on the second attempt throws.
     */
    public void newDeviceStartPlay(int channelNo,
            int streamType, DeviceInfoEx deviceInfoEx)
            throws CASClientSDKException, PlaySDKException {
        LogUtil.debugLog(TAG, "newDeviceStartPlay");

        mP2pStreamLen = 0;
        mDisplay = false;
        mIsP2PDisplay = true;
        
        mDeviceInfoEx = deviceInfoEx;
        mCommunicator.setDeviceInfoEx(deviceInfoEx);
        dataConsumer.setPlayInfo(deviceInfoEx, channelNo, streamType);
        mChannelNo = channelNo;
        mStreamType = streamType;

        if (mCASClient == null) {
            throw new CASClientSDKException("net sdk eques null",
                    389998);
        }
        
        if (mPlaySDK == null) {
            throw new PlaySDKException("player sdk eques null",
                    320100);
        }
        
        if (mStopStatus) {
            return;
        }
        
        sendMessage(126, 0, 0);
        
        mSessionID = LocalInfo.getInstance().getAccessToken();
        // The consumer is registered as the session callback. A handle of -1 turns into an
        // exception carrying PLAY_BACK_ERROR_MIN plus the CAS last error.
        mSessionHandle = mCASClient.createSession(dataConsumer);
        
        if (-1 == mSessionHandle) {
            int errorCode = BaseException.PLAY_BACK_ERROR_MIN
                    + mCASClient.getLastError();
            throw new CASClientSDKException("create cas session fail:",
                    errorCode);
        }
        
        if (mStopStatus) {
            return;
        }

        // i counts attempts from 1 and is reported as the retry count
        for (int i = 1; i <= 2; ++i) {
            if (mStopStatus) {
                return;
            }
            getDevOperationCode();
            
            if (mStopStatus) {
                return;
            }

            boolean isBack = false;
            // Only type 4 asks the device info for back stream info.
            if (mRealPlayType == 4) {
                isBack = true;
            } 
            mStreamInfo = mDeviceInfoEx.getStreamInfo(mChannelNo, mStreamType, isBack);
            if (mStopStatus) {
                return;
            }
            
            // Only types 1 and 2 are passed through as they are; type 4 and any other value, for
            // example 3, are sent as 1.
            int realPlayType = mRealPlayType;
            if (4 == mRealPlayType) {
                realPlayType = 1;
            } else if ((1 != mRealPlayType)
                    && (2 != mRealPlayType)) {
                realPlayType = 1;
            }
            boolean isOK = mCASClient.start(mSessionHandle, mStreamInfo,
                    realPlayType);
            int startError = BaseException.PLAY_BACK_ERROR_MIN
                    + mCASClient.getLastError();
            if (isOK) {
                break;
            } else if ((380042 == startError) || (380003 == startError)) {
                mDeviceInfoEx.setOperationCode(null);
                mDeviceInfoEx.setEncryptKey(null);
                if (i >= 2) {
                    closeCasConn(mSessionHandle);
                    mSessionHandle = -1;
                    throw new CASClientSDKException("real paly fail:",
                            startError, i);
                }
            } else if ((380204 == startError) || (380203 == startError)
                    || (380212 == startError) || (380213 == startError)
                    || (380209 == startError) || (380201 == startError)) {
                if (i >= 2) {
                    closeCasConn(mSessionHandle);
                    mSessionHandle = -1;
                    throw new CASClientSDKException("real paly fail:",
                            startError, i);
                }
            } else {
                throw new CASClientSDKException("real paly fail:", startError,
                        i);
            }
        }
        
        setStatus(3);
    }

    /**
     * Stopping the limit, display and reconnect timers first keeps their tasks from starting a
     * restart while the session is being torn down.
     */
    public void newDeviceStopPlay() {
        if (limitStreamController != null)
            limitStreamController.stopLimitTimer();
        stopP2PDisplayTimer();
        stopCASReconnTimer();
        
        stopSound();
        
        closePlayer();
        
        closeCasConn(mSessionHandle);
        mSessionHandle = -1;
        dataConsumer.newDeviceStopPlay();
        setStatus(2);
        mIsSoundOpen = true;
    }
    
    /**
     * Type 0 is treated as the header here. After the data is passed to any recording, the running
     * byte total arms the 10-second display check once it exceeds 150.
     */
    @Override
    public void onAVDataCallBack(int userData, int avDataType,
            byte[] data, long dataSize, int frameNumber,
            byte[] withAECStreamData, long withAECStreamLen,
            byte[] withoutAECStreamData, long withoutAECStreamLen) {
        switch (avDataType) {
        case 0:
            mHikHeader = data;
            mHeaderLen = (int)dataSize;
            boolean isOK = processStreamHeader(data, (int) dataSize);
            if (!isOK) {
                int errorCode = -1;
                LogUtil.errorLog(TAG, "PPVClientCallback error:" + errorCode);
            } else {
                LogUtil.debugLog(TAG, "MediaPlayer Header success!");
            }
            break;
        default:
            processStreamData(data, (int) dataSize);
            break;
        }
        
        saveRecord(data, (int) dataSize);
        
        if (mIsP2PDisplay) {
            mP2pStreamLen += dataSize;
            if (mP2pStreamLen > 150L) {
                startP2PDisplayTimer();
                mIsP2PDisplay = false;
            }
        }
    }
    
    /**
     * Every packet resets the RTSP watchdog count. The timer is started only when none exists, so
     * the first packet after a start or restart arms it, and stopRtspReconnTimer nulls the field
     * so the next session arms a new one.
     */
    @Override
    public void onDataCallBack(int handle, int dataType,
            byte[] data, int iDataSize, int timeStamp, int packetNo, int userData) {
        if (mStopStatus) {
            return;
        }
        
        mRtspReconn = 0;
        switch (dataType) {
        case 1:
            mHikHeader = data;
            mHeaderLen = iDataSize;

            boolean isOK = processStreamHeader(data, iDataSize);
            if (!isOK) {
                int errorCode = mRtspClientSDK.getLastError();
                LogUtil.errorLog(TAG, "RtspClientCallback error:" + errorCode);
            } else {
                LogUtil.debugLog(TAG, "MediaPlayer Header success!");
            }
            break;
        default:
            processStreamData(data, iDataSize);
            break;
        }

        saveRecord(data, iDataSize);
        
        if (mRtspReconnTimer == null) {
            startRtspReconnTimer();
        }
    }

    
    /**
     * Type 1 is the header and type 2 is data; packets of any other type are only passed to
     * saveRecord. Like the RTSP callback, each packet resets the CAS watchdog and arms the timer
     * once per session, and it also arms the P2P display check after 150 bytes.
     */
    @Override
    public void onDataCallBack(int sessionHandle, int casUserData, int dataType, byte[] data,
            int iDataSize) {
        if (mStopStatus) {
            return;
        }
        
        mCASReconn = 0;
        if (1 == dataType) {
            LogUtil.debugLog(TAG, "CAS data head");
            mHikHeader = data;
            mHeaderLen = iDataSize;

            boolean isOK = processStreamHeader(data, iDataSize);
            if (!isOK) {
                int errorCode = -1;
                LogUtil.errorLog(TAG, "fRealDataCallBack error:" + errorCode);
            } else {
                LogUtil.debugLog(TAG, "MediaPlayer Header success!");
            }
        } else if (2 == dataType) {
        	LogUtil.infoLog(TAG, "onDataCallBack iDataSize: " + iDataSize);
            processStreamData(data, iDataSize);
        }

        saveRecord(data, iDataSize);
        
        if (mIsP2PDisplay) {
            mP2pStreamLen += iDataSize;
            if (mP2pStreamLen > 150L) {
                startP2PDisplayTimer();
                mIsP2PDisplay = false;
            }
        }
        
        if (mCASReconnTimer == null) {
            startCASReconnTimer();
        }
    }
  

	@Override
	public void onFnGetSignalProccessResult(int sdkHandle, int clientId, int result) {
		LogUtil.i(TAG, "onFnGetSignalProccessResult: ");
	}


	@Override
	public void onFnPopRecvData(int sdkHandle, int sessionId, int dataType, byte[] data,
			int dataSize) {
		LogUtil.i(TAG, "onFnPopRecvData: ");
	}
	
	 /**
	  * Null when the player was built without a configuration, so every use below checks it first.
	  */
	 private EZLimitStreamController limitStreamController;
	 private EZLimitStreamController.LimitStreamOps limitStreamOps;
	 private EZPlayerConfiguration playerConfiguration;
	    
	/**
	 * Restarts the CAS stream only while status is 3 and only for message type 30 with task status
	 * 101, 102 or 103. The restart code is 381000 plus the task status, for example 381103 for
	 * status 103.
	 */
	@Override
	public void onMessageCallBack(int userData, int msgType,
			int taskProgress, int taskStatus, int error0, int error1) {
		LogUtil.infoLog(TAG, "onMessageCallBack:" + userData + ", " + msgType + ", " + taskStatus
				+ ", " + error0 + ", " + error1);
		if (mStatus == 3 && msgType == 30
				&& (taskStatus == 101 || taskStatus == 103 || taskStatus == 102)) {
			restartCasPlay(381000 + taskStatus);
		}
	}
    

	/**
	 * Message type 258 while status is 3 restarts the RTSP stream with code 340258; all other
	 * messages are ignored.
	 */
	@Override
	public void onMessageCallBack(int userData, int msgType, int msgParam1, int msgParam2, int msgParam3) {
		if (mStatus == 3) {
			if (msgType == 258) {
				LogUtil.debugLog(TAG, "RtspClient onMessageCallBack...");
				restartRtspPlay(340258);
		    }
		}
	}

	@Override
	public void onProgressNotifyCallBack(int userData, int progress, byte[] data) {
	}
	
	
    /**
     * The task ticks at once and then every second on the Timer's thread. Past the limit it
     * cancels itself, stops the limit timer and calls restartCasPlay; that call runs
     * stopCASReconnTimer, which cancels the Timer and resets the count.
     */
    private void startCASReconnTimer() {
        stopCASReconnTimer();
        mCASReconnTimer = new Timer();
        mCASReconnTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.infoLog(TAG, "startCASReconnTimer mCASReconn:" + mCASReconn);
                
                if (mStopStatus) {
                    cancel();
                    stopCASReconnTimer();
                    return;
                }

                ++mCASReconn;
                if (mCASReconn > REAL_CONNECT_TIMEOUT) {
                    cancel();
                    if (limitStreamController != null) {
                        LogUtil.i(TAG,"handleRestartCasPlay: stopLimitTimer after retries");
                        limitStreamController.stopLimitTimer();
                    }
                    restartCasPlay(389995);
                }
            }
        };

        if ((null != mCASReconnTimer) && (null != mCASReconnTimerTask)) {
            mCASReconnTimer.schedule(mCASReconnTimerTask, 0, 1000);
        }
    }
    
    /**
     * This works like the CAS timer, with the same limit, REAL_CONNECT_TIMEOUT. Roughly 15 s without RTSP data
     * restarts RTSP playback with 349999.
     */
    private void startRtspReconnTimer() {
        stopRtspReconnTimer();
        mRtspReconnTimer = new Timer();
        mRtspReconnTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.infoLog(TAG, "startRtspReconnTimer mRtspReconn:" + mRtspReconn);
                
                if (mStopStatus) {
                    cancel();
                    stopRtspReconnTimer();
                    return;
                }

                ++mRtspReconn;
                if (mRtspReconn > REAL_CONNECT_TIMEOUT) {
                    cancel();
                    if (limitStreamController != null) {
                        LogUtil.i(TAG,"handleRestartCasPlay: stopLimitTimer after retries");
                        limitStreamController.stopLimitTimer();
                    }
                    restartRtspPlay(349999);
                }
            }
        };

        if ((null != mRtspReconnTimer) && (null != mRtspReconnTimerTask)) {
            mRtspReconnTimer.schedule(mRtspReconnTimerTask, 0, 1000);
        }
    }
    
    /**
     * Cancels the Timer and its task and clears both fields. The null field is what makes the next
     * CAS packet start a fresh timer, and the count is reset so the new timer starts from zero.
     */
    final void stopCASReconnTimer() {
        LogUtil.debugLog(TAG, "stopCASReconnTimer");
        
        if (null != mCASReconnTimer) {
            mCASReconnTimer.cancel();
            mCASReconnTimer = null;
        }
        
        if (null != mCASReconnTimerTask) {
            mCASReconnTimerTask.cancel();
            mCASReconnTimerTask = null;
        }
        
        mCASReconn = 0;
    }
    
    /**
     * Cancels and clears the P2P display Timer and task; calling it with nothing running is
     * harmless because each field is checked first.
     */
    final void stopP2PDisplayTimer() {
        LogUtil.debugLog(TAG, "stopP2PDisplayTimer");
        
        if (null != mP2PDisplayTimer) {
            mP2PDisplayTimer.cancel();
            mP2PDisplayTimer = null;
        }
        
        if (null != mP2PDisplayTimerTask) {
            mP2PDisplayTimerTask.cancel();
            mP2PDisplayTimerTask = null;
        }
    }
    
    /**
     * Same as stopCASReconnTimer for the RTSP watchdog; the cleared field lets the next RTSP
     * packet arm a new timer.
     */
    final void stopRtspReconnTimer() {
        LogUtil.debugLog(TAG, "stopRtspReconnTimer");
        
        if (null != mRtspReconnTimer) {
            mRtspReconnTimer.cancel();
            mRtspReconnTimer = null;
        }
        
        if (null != mRtspReconnTimerTask) {
            mRtspReconnTimerTask.cancel();
            mRtspReconnTimerTask = null;
        }
        
        mRtspReconn = 0;
    }
    
    /**
     * Runs only while a converter exists. It calls Stop, blocks the caller for 500 ms, then calls
     * Release, and only logs failures. mTransHandle is reset to -1 so the next recording creates a
     * new converter. The return value is true in every case.
     */
    private boolean stopSave() {
        if (mTransHandle >= 0) {
            boolean isOK = mStreamConvert.Stop(mTransHandle); 
            if (!isOK) {
                LogUtil.debugLog(TAG, "StreamConvert Stop fail");
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            isOK = mStreamConvert.Release(mTransHandle);
            if (!isOK) {
                LogUtil.debugLog(TAG, "StreamConvert Release fail");
            }
            mTransHandle = -1;
        }
        
        return true;
    }
	
    /**
     * The old session handle is taken and mSessionHandle cleared before the new start, so
     * newDeviceStartPlay creates a separate session. The old one is closed only after that
     * attempt, whichever way it ended. With mRetryCount at 3 the failure is reported as message
     * 103 with code 389995, whatever code was passed. For example, three restarts with no frame in
     * between count 1, 2 and 3, and the fourth call reports.
     */
    final void restartCasPlay(int errorCode) {
        boolean isSoundOpen = isSoundOpen();
        stopP2PDisplayTimer();
        stopCASReconnTimer();
        int sessionHandle = mSessionHandle;
        mSessionHandle = -1;
        if (mRetryCount >= 3) {
            LogUtil.debugLog(TAG, "handleRestartCasPlay play fail:" + mRetryCount);
            if (limitStreamController != null) {
                LogUtil.i(TAG,"handleRestartCasPlay: stopLimitTimer after retries");
                limitStreamController.stopLimitTimer();
            }
            sendMessage(103, 389995, mRetryCount);
        } else {
            ++mRetryCount;
            try {
                newDeviceStartPlay(mChannelNo, mStreamType, mDeviceInfoEx);
                if (isSoundOpen) {
                    openSound();
                }
            } catch (BaseException e) {
                e.printStackTrace();
                if (limitStreamController != null) {
                    LogUtil.i(TAG,"handleRestartCasPlay: stopLimitTimer after retries");
                    limitStreamController.stopLimitTimer();
                }
                sendMessage(103, e.getErrorCode(), e.getRetryCount());
            }
        }
        
        closeCasConn(sessionHandle);
    }
    
    /**
     * Follows the same pattern as restartCasPlay for the RTSP engine, but it reports the passed
     * code when the retries are used up. It waits 500 ms before retrying after 340491. Because
     * startPlayByRtspClient tries StreamClient first, a restart can end on either transport.
     */
    final void restartRtspPlay(int errorCode) {
        boolean isSoundOpen = isSoundOpen();
        stopRtspReconnTimer();
        int rtspEngineIndex = mRtspEngineIndex;
        mRtspEngineIndex = -1;
        if (mRetryCount >= 3) {
            LogUtil.debugLog(TAG, "handleRestartRtspPlay play fail:" + mRetryCount);
            if (limitStreamController != null) {
                LogUtil.i(TAG,"handleRestartCasPlay: stopLimitTimer after retries");
                limitStreamController.stopLimitTimer();
            }
            sendMessage(103, errorCode, mRetryCount);
        } else {
            ++mRetryCount;
            if (errorCode == 340491) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            try {
                setRealPlayType(RealPlayerManager.VIDEO_PLAY_TYPE_RTSP);
                startPlayByRtspClient(mDeviceInfoEx, mChannelNo, mStreamType);
                if (isSoundOpen) {
                    openSound();
                }
            } catch (BaseException e) {
                e.printStackTrace();
                if (limitStreamController != null){
                    LogUtil.i(TAG,"handleRestartCasPlay: stopLimitTimer after retries");
                    limitStreamController.stopLimitTimer();
                }
                sendMessage(103, e.getErrorCode(), e.getRetryCount());
            }
        }
        
        closeRtspConn(rtspEngineIndex);
    }
    
    /** Sound of the stream that plays, which is the data consumer's. */
    public boolean openSound() {
        return dataConsumer.openSound();
    }
    
    /**
     * Messages are dropped, with an error logged, when no Handler has been set. Otherwise one is
     * taken from the Handler's pool with the two parameters in arg1 and arg2.
     */
    public void sendMessage(int msgType, int param1, int param2) {
        if (null == mHandler) {
            LogUtil.errorLog(TAG, "sendMessage mHandler is null");
            return;
        }
        
        Message msg = mHandler.obtainMessage();
        msg.what = msgType;
        msg.arg1 = param1;
        msg.arg2 = param2;
        mHandler.sendMessage(msg);
    }
    
    public void setCameraInfo(CameraInfoEx cameraInfoEx) {
        mCameraInfoEx = cameraInfoEx;
        mCommunicator.setCameraInfoEx(cameraInfoEx);
    }

    /**
     * Every transport delivers to this consumer, so it gets the live parameters, Handler, surface
     * and stop flag this player holds, and later ones as they are set.
     */
    public void setDataConsumer(EZPlayDataConsumer dataConsumer) {
        this.dataConsumer = dataConsumer;
        EZMPParameter parameter = new EZMPParameter();
        parameter.mEZCommunicator = mCommunicator;
        dataConsumer.setMPParameters(parameter);
        dataConsumer.setHandler(mHandler);
        dataConsumer.setPlaySurface(mPlaySurface);
        dataConsumer.setStopStatus(mStopStatus);
    }
    
    /**
     * Delegates to the consumer, which must already be set.
     */
    public void setDisplayRegion(boolean isFullScreen, CustomRect oRect,
            CustomRect dRect) throws InnerException, PlaySDKException {
        dataConsumer.setDisplayRegion(isFullScreen, oRect, dRect);
    }
    
    /**
     * The handler can be set before or after the consumer; setDataConsumer forwards whichever
     * handler is stored at that time.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
        if (dataConsumer != null) {
            dataConsumer.setHandler(handler);
        }
    }
    
    /**
     * 设置播放显示view
     * @param surface
     */
    public void setPlaySurface(SurfaceHolder surface) {
        // When a port is already open, the new surface is also passed to mPlaySDK with that port.
        // Otherwise it takes effect only when openPlayer next passes mPlaySurface.
        if ((null != mPlaySDK) && (-1 != mPlayPort)) {
            mPlaySDK.a(mPlayPort, 0, surface);
        }
        mPlaySurface = surface;
        if (dataConsumer != null) {
            dataConsumer.setPlaySurface(surface);
        }
    }

    public void setPlayerConfiguration(EZPlayerConfiguration configuration) {
        this.playerConfiguration = configuration;
    }
    
    /**
     * Also stamps mPlayTimeInfo through setTypeTime on each change, so every call marks a new
     * timing point.
     */
    public void setRealPlayType(int realPlayType) {
        mRealPlayType = realPlayType;
        mPlayTimeInfo.setTypeTime();
        dataConsumer.setRealPlayType(realPlayType);
    }

    /**
     * The value is mirrored into the consumer, and the message callbacks read the local copy.
     */
    public void setStatus(int status) {
        mStatus = status;
        dataConsumer.setStatus(status);
    }

    public void setStopStatus(boolean stopStatus) {
        mStopStatus = stopStatus;
        if (dataConsumer != null) {
            dataConsumer.setStopStatus(stopStatus);
        }
    }

    /**
     * Starts playback through HCNetSDK with an already logged-in user id. A second start without
     * stopPlay in between throws InnerException, because mNetSDKHandle must be -1. On success
     * status becomes 3, and stopPlay releases the handle.
     */
    public void startPlay(int userID, int channelNo, int streamType,
            DeviceInfoEx deviceInfoEx) throws HCNetSDKException,
            InnerException, PlaySDKException {
        
        LogUtil.debugLog(TAG, deviceInfoEx.getDeviceID()
                + "NetSDK is starting...");
        
        mDeviceInfoEx = deviceInfoEx;
        mCommunicator.setDeviceInfoEx(deviceInfoEx);
        dataConsumer.setPlayInfo(deviceInfoEx, channelNo, streamType);
        mChannelNo = channelNo;
        mStreamType = streamType;
        if (-1 != mNetSDKHandle) {
            throw new InnerException("net sdk handle not eques -1");
        }
        
        if (mNetSDK == null) {
            throw new HCNetSDKException("net sdk eques null",
                    DeviceInfoEx.NET_SDK_NOT_AVAILABLE);
        }
        
        if (mPlaySDK == null) {
            throw new PlaySDKException("player sdk eques null",
                    320100);
        }
        
        if (mStopStatus) {
            return;
        }

        sendMessage(126, 0, 0);
        NET_DVR_CLIENTINFO clientInfo = new NET_DVR_CLIENTINFO();
        clientInfo.lChannel = channelNo;
        // Only stream type 0 keeps the link mode at 0; every other type maps to the same value
        // 0x80000000.
        clientInfo.lLinkMode = (streamType == 0) ? 0x0 : 0x80000000;
        clientInfo.sMultiCastIP = null;
        if (mStopStatus) {
            return;
        }
        
        // The consumer is registered as the data callback. A result of -1 is turned into
        // NET_SDK_ERROR_BASE plus the SDK's last error.
        mNetSDKHandle = mNetSDK.NET_DVR_RealPlay_V30(userID, clientInfo, dataConsumer, true);
        
        if (-1 == mNetSDKHandle) {
            int errorCode = DeviceInfoEx.NET_SDK_ERROR_BASE
                    + mNetSDK.NET_DVR_GetLastError();
            throw new HCNetSDKException("real paly fail:", errorCode);
        }
        
        mNetSDK.NET_DVR_SetLogToFile(0, "/mnt/sdcard/", true);

        setStatus(3);
    }

    /**
     * 通过PPVClient播放实况
     * */
    public void startPlayByPPVClient(int channelNo, int streamType,
			DeviceInfoEx deviceInfoEx) throws PPVClientException {
    	// Resets the P2P display tracking the same way newDeviceStartPlay does, since PPV data
    	// also arms the 10-second display check.
    	LogUtil.debugLog(TAG, deviceInfoEx.getDeviceID()
                + "PPVClient is starting...");

        mDeviceInfoEx = deviceInfoEx;
        mCommunicator.setDeviceInfoEx(deviceInfoEx);
        dataConsumer.setPlayInfo(deviceInfoEx, channelNo, streamType);
        mChannelNo = channelNo;
        mStreamType = streamType;
        mDisplay = false;
        mP2pStreamLen = 0;
        mIsP2PDisplay = true;
        if (mPPVClientSDK == null) {
        	LogUtil.errorLog(TAG, "initialize() PPVClient handle is null!");
            throw new PPVClientException("PPVClient PPVRealPlayStart failed!",
            		350002);
        }
        
        if (mStopStatus) {
            return;
        }
        
        sendMessage(126, 0, 0);

        ST_ACCESS_SERVER_INFO accessServerInfo = new ST_ACCESS_SERVER_INFO();
        accessServerInfo.szAcessServerIP = mDeviceInfoEx.getPpvsAddr();
        accessServerInfo.nAcessServerPort = mDeviceInfoEx.getPpvsPort();
        accessServerInfo.szUserName = mDeviceInfoEx.getUserName();
        accessServerInfo.szUserPwd = mDeviceInfoEx.getPassword();
        if (mStopStatus) {
            return;
        }
        
        // A result of -1 throws 350003 before any real-play call is made.
        mDeviceID = mPPVClientSDK.PPVConnectDeviceByACS(
                mDeviceInfoEx.getDeviceID(), accessServerInfo, dataConsumer, 10,
                0);
        
        if (-1 == mDeviceID) {
            throw new PPVClientException("PPVClient PPVConnectDeviceByACS failed!",
            		350003);
        }
        
        if (mStopStatus) {
            return;
        }

        // Step info is collected before the stream id is checked. When the start fails with
        // 350006, the device link stays open until closePpvConn runs in stopPlayByPPVClient.
        mStreamId = mPPVClientSDK.PPVRealPlayStart(mDeviceID, channelNo, streamType,
                dataConsumer, 12, dataConsumer,
                16);
        if (mStopStatus) {
            return;
        }

        mPPVClientSDK.PPVGetStepInfo(mStepInfoList);
        if (mStreamId < 0) {
            throw new PPVClientException("PPVClient PPVRealPlayStart failed!",
            		350006);
        }

        setStatus(3);
    
	}
    
    /**
     * Tries StreamClient first and falls back to RtspClient only when that throws; the failed
     * client is released and the play type switched back. When StreamClient succeeds, the RTSP
     * branch, including the limit timer start, is skipped. The RTSP branch creates one engine and
     * then makes up to three start attempts. Every path that gives up closes the engine first, and
     * the loop can end only by a successful start, so status 3 follows success alone.
     */
    public void startPlayByRtspClient(DeviceInfoEx deviceInfoEx, int channelNo,
            int streamType) throws BaseException {
        LogUtil.i(TAG,"Enter startPlayByRtspClient,  .this:" + this);
        boolean isHcs = false;
        boolean isOK = false;
        int realPlayType = mRealPlayType;
        try {
            realPlayType = RealPlayerManager.VIDEO_PLAY_TYPE_STREAM;
            setRealPlayType(realPlayType);
            startPlayByStreamClient(deviceInfoEx, streamType);
            isHcs = true;
        } catch (BaseException e) {
            stopPlayByStreamClient();
            isHcs = false;
        }
        if (!isHcs) {
            realPlayType = RealPlayerManager.VIDEO_PLAY_TYPE_RTSP;
            setRealPlayType(realPlayType);
            LogUtil.debugLog(TAG, "RtspClient is starting...");
            
            mDeviceInfoEx = deviceInfoEx;
            mCommunicator.setDeviceInfoEx(deviceInfoEx);
            dataConsumer.setPlayInfo(deviceInfoEx, channelNo, streamType);
            mChannelNo = channelNo;
            mStreamType = streamType;
            if (mRtspClientSDK == null) {
                LogUtil.errorLog(TAG, "initialize() RtspClient handle is null!");
                throw new RtspClientException("RtspClient startRtspProc failed!", 340002);
            }
            if (mStopStatus) {
                return;
            }

            LogUtil.i(TAG,"startPlayByRtspClient, send MSG_REALPLAY_CONNECTION_START(126) .this:" + this);
            sendMessage(126, 0, 0);
            
            mPlayTimeInfo.setStartRequestTime();
            mSessionID = LocalInfo.getInstance().getAccessToken();
            // Any error code is computed as 340000 plus the client's last error, for example
            // 340406 when the last error is 406; the engine is created with the consumer as its
            // callback.
            mRtspEngineIndex = mRtspClientSDK.createRtspClientEngine(dataConsumer, 0);
            int errorCode = 0;
            errorCode = 340000 + mRtspClientSDK.getLastError();

            if (-1 == mRtspEngineIndex) {
                throw new RtspClientException(
                        "RtspClient createRtspClientEngine failed!", errorCode);
            }
            if (mStopStatus) {
                return;
            }
            
            // i counts attempts from 1 and is reported as the retry count
            for (int i = 1; i <= 3; ++i) {
                if (mStopStatus) {
                    return;
                }
                StringBuffer rtspUri = new StringBuffer();
                String vtduToken = null;
                if (mDeviceInfoEx.isSupportV17()) {
                    try {
                        vtduToken = mDeviceInfoEx.getVtduToken(mChannelNo);
                    } catch (BaseException e) {
                        // Code 10031 throws on the first attempt, without retrying or closing the
                        // engine. Other token failures skip to the next attempt until the third,
                        // which closes the engine and throws.
                        if (e.getErrorCode() == 10031) {
                            throw new BaseException("10031, please use YS app to unbind the mobile", e.getErrorCode(), i);
                        } else if (i >= 3) {
                            closeRtspConn(mRtspEngineIndex);
                            mRtspEngineIndex = -1;
                            throw new BaseException("RtspClient getVtduToken failed!", e.getErrorCode(), i);
                        }
                        continue;
                    }
                    int ispType = mAppManager
                            .getPlayISPType(AppManager.ISP_TYPE_DIANXIN);

                    // V17 devices use an hcnp path that carries the CAS address, the access token,
                    // the vtdu token and the ISP type. Other devices use an Ehome path with the
                    // PPVS address and port.
                    rtspUri.append("rtsp://")
                            .append(mDeviceInfoEx.getVtmIp()).append(":")
                            .append(mDeviceInfoEx.getVtmPort()).append("/hcnp://")
                            .append(mDeviceInfoEx.getDeviceID()).append(":")
                            .append(mChannelNo).append(":").append(streamType)
                            .append(":").append("1").append(":").append("1")
                            .append(":").append(mDeviceInfoEx.getCasIp())
                            .append(":").append(mDeviceInfoEx.getCasPort())
                            .append("?").append(mSessionID).append(":")
                            .append(vtduToken).append(":").append(ispType)
                            .append(":").append(2);
                } else {
                    rtspUri.append("rtsp://")
                            .append(mDeviceInfoEx.getVtmIp()).append(":")
                            .append(mDeviceInfoEx.getVtmPort()).append("/Ehome://")
                            .append(mDeviceInfoEx.getDeviceID()).append(":")
                            .append(mChannelNo).append(":").append(streamType)
                            .append(":").append("0").append(":")
                            .append(mDeviceInfoEx.getPpvsAddr())
                            .append(":")
                            .append(mDeviceInfoEx.getPpvsPort());
                }
                
                // the query part carries the access token and vtdu token, keep it out of the log
                String loggedUri = rtspUri.toString();
                int queryStart = loggedUri.indexOf('?');
                if (queryStart >= 0) {
                    loggedUri = loggedUri.substring(0, queryStart);
                }
                LogUtil.i(TAG,"startPlayByRtspClient, rtspUri=" + loggedUri + " .this:" + this);
                LogUtil.debugLog(TAG, "rtspUri=" + loggedUri);

                if (mStopStatus) {
                    return;
                }
                isOK = mRtspClientSDK.startRtspProc(mRtspEngineIndex,
                        rtspUri.toString());
                mPlayTimeInfo.setRequestTime();
                errorCode = 340000
                        + mRtspClientSDK.getLastError();
                // The redirect URL is read after every attempt, so the getter reports the one from
                // the last attempt.
                mRtspRedirectUrl = mRtspClientSDK
                        .getRedirectUrl(mRtspEngineIndex);
                LogUtil.i(TAG,"startPlayByRtspClient, RtspClient mRtspRedirectUrl:" + mRtspRedirectUrl + "errorCode:" + errorCode + " .this:" + this);
                if (isOK) {
                    break;
                } else {
                    // These two codes drop all cached vtdu tokens, so the next attempt's
                    // getVtduToken fetches a new one.
                    if ((340406 == errorCode)
                            || (340413 == errorCode)) {
                        OblatixAPI.getInstance().clearVtduTokens();
                        if (i >= 3) {
                            closeRtspConn(mRtspEngineIndex);
                            mRtspEngineIndex = -1;
                            throw new RtspClientException(
                                    "RtspClient startRtspProc failed!",
                                    errorCode, i);
                        }
                    } else if (errorCode == 340491) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        
                        if (i >= 3) {
                            closeRtspConn(mRtspEngineIndex);
                            mRtspEngineIndex = -1;
                            throw new RtspClientException(
                                    "RtspClient startRtspProc failed!",
                                    errorCode, i);
                        }
                    } else if ((errorCode == 340404)
                            || (errorCode == 340544)
                            || (errorCode == 340410)) {

                        closeRtspConn(mRtspEngineIndex);
                        mRtspEngineIndex = -1;
                        throw new RtspClientException(
                                "RtspClient startRtspProc failed!", errorCode, i);
                    } else {
                        if (i >= 3) {
                            closeRtspConn(mRtspEngineIndex);
                            mRtspEngineIndex = -1;
                            throw new RtspClientException(
                                    "RtspClient startRtspProc failed!",
                                    errorCode, i);
                        }
                    }
                }
            }
    
            setStatus(3);
            
            // Limit timing starts only for RTSP playback here; every stop and give-up path stops
            // it again.
            if (limitStreamController != null) {
                limitStreamController.startLimitTimer();
            }
        }
    }

    /**
     * Synchronized with stopPlayByStreamClient, so a stop cannot release the client while an
     * attempt is assigning its handles. The channel comes from mCameraInfoEx rather than a
     * parameter, so setCameraInfo must be called first. Up to three attempts each fetch a vtdu
     * token, create a client and start a real stream with the consumer as callback, and status
     * becomes 3 on the first non-negative stream handle.
     */
    public synchronized void startPlayByStreamClient(DeviceInfoEx deviceInfoEx, int streamType) throws BaseException {
    	LogUtil.i(TAG, "Enter startPlayByStreamClient: streamType:" + streamType);
        mDeviceInfoEx = deviceInfoEx;
        mCommunicator.setDeviceInfoEx(deviceInfoEx);
        dataConsumer.setPlayInfo(deviceInfoEx, mCameraInfoEx.getChannelNo(), streamType);
        if (streamClient == null) {
            LogUtil.errorLog(TAG, "initialize() StreamClient handle is null!");
            throw new BaseException("StreamClient start failed!", 390000);
        }
        if (mStopStatus) {
            return;
        }

        sendMessage(126, 0, 0);
        if (mStopStatus) {
            return;
        }

        // i counts attempts from 1 and is reported as the retry count
        for (int i = 1; i <= 3; ++i) {
            if (mStopStatus) {
                return;
            }
            
            String vtduToken = null;
            long startTime = System.currentTimeMillis();
            int errorCode = 0;
            try {
                vtduToken = mDeviceInfoEx.getVtduToken(mCameraInfoEx.getChannelNo());
            } catch (BaseException e) {
                if (i >= 3) {
                    throw new BaseException("StreamClient getVtduToken failed!", e.getErrorCode(), i);
                }
                continue;
            }
            
            int ispType = mAppManager
                    .getPlayISPType(AppManager.ISP_TYPE_DIANXIN);
            
            CLN_REALSTREAM_INFO_S streamInfo = new CLN_REALSTREAM_INFO_S();
            streamInfo.channelNumber = mCameraInfoEx.getChannelNo();
            streamInfo.streamType = streamType;
            streamInfo.clnIspType = ispType;
            streamInfo.clnType = 2;
            streamInfo.serial = mDeviceInfoEx.getDeviceID();
            streamInfo.businessType = 2;
            streamInfo.streamSvrAddr = mDeviceInfoEx.getVtmIp();
            streamInfo.streamSrvPort = mDeviceInfoEx.getVtmPort();
            streamInfo.token = vtduToken;

            // A zero client handle sets the code to 399998. Otherwise the code is 390000 minus the
            // returned stream handle, so a result of -5406 gives 395406.
            streamClientHandle = streamClient.creatStreamClient();
            if (streamClientHandle == 0) {
                errorCode = 399998;
            } else {
                realStreamHandle = streamClient.startRealStream(streamClientHandle, false, streamInfo, dataConsumer);
                LogUtil.i(TAG,"startPlayByStreamClient: 111");
                errorCode = 390000
                        - realStreamHandle;
            }
       
            if (realStreamHandle >= 0) {
                LogUtil.i(TAG,"startPlayByStreamClient: 333");
                setStatus(3);
                return;
            } else {
            	LogUtil.i(TAG,"startPlayByStreamClient fail reason: mStreamSsnId < 0");
                // Each failed attempt releases its client and resets both handles, so the next
                // attempt starts from a fresh client.
                releaseStreamClient(streamClientHandle, realStreamHandle);
                realStreamHandle = -1;
                streamClientHandle = 0;
                if ((395406 == errorCode)
                        || (395413 == errorCode)) {
                    LogUtil.i(TAG,"startPlayByStreamClient: token error, clear tokens");
                    OblatixAPI.getInstance().clearVtduTokens();
                } else if (errorCode == 395491) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if ((395404 == errorCode)
                        || (395544 == errorCode)
                        || (395410 == errorCode)) {
                    // Thrown codes add 150000 to the internal code, for example 395404 becomes
                    // 545404; these three codes stop the attempts at once.
                    throw new BaseException("StreamClient startRealStream failed!", errorCode + 150000, i);
                }
                if (i >= 3) {
                    throw new BaseException("StreamClient startRealStream failed!", errorCode + 150000, i);
                }
            }
        }
    }

    /**
     * Records the stream that plays into recordFilePath, which is also the target of startSave.
     * The data consumer converts it from its next packet on; false while it is already recording.
     */
    public boolean startRecord(String recordFilePath) {
        mRecordFilePath = recordFilePath;
        mIsRecord = 1;
        return dataConsumer.startRecord(recordFilePath, null);
    }

    /** Ends the recording and releases its converter; false when none was running. */
    public boolean stopRecord() {
        mIsRecord = 0;
        stopSave();
        return dataConsumer.stopRecord();
    }

    /**
     * The first call creates the converter from the header given, with mode 5, applies the device
     * password as a key when the device is encrypted, and starts writing to mRecordFilePath. The
     * key length is given in bits: a 6-byte password gives 48. Any failure releases the new
     * converter and restores -1 so a later call can retry. Once a converter exists, calls only
     * pass the data through inputData.
     */
    public boolean startSave(byte[] hikHeader, int headerLen) {
        boolean isOK = true;
        if (-1 == mTransHandle) {
            mTransHandle = mStreamConvert.Create(hikHeader, headerLen, 5);
            if (-1 == mTransHandle) {
                isOK = false;
                LogUtil.debugLog(TAG, "StreamConvert Create failed!");
            } else {
            	if (mDeviceInfoEx != null && mDeviceInfoEx.getIsEncrypt() == 1
                        && mDeviceInfoEx.getPassword() != null) {
                    byte[] skey = mDeviceInfoEx.getPassword().getBytes();
                    isOK = mStreamConvert.SetEncryptKey(mTransHandle, mDeviceInfoEx.getIsEncrypt(), skey, skey.length * 8);
                    if (!isOK) {
                        isOK = mStreamConvert.Release(mTransHandle);
                        if (!isOK) {
                            LogUtil.debugLog(TAG, "StreamConvert Release fail");
                        }
                        mTransHandle = -1;
                        return false;
                    }
                } 
                
                isOK = mStreamConvert.Start(mTransHandle, null, mRecordFilePath);
                if (!isOK) {
                    isOK = mStreamConvert.Release(mTransHandle);
                    if (!isOK) {
                        LogUtil.debugLog(TAG, "StreamConvert Release fail");
                    }
                    mTransHandle = -1;
                    isOK = false;
                    LogUtil.debugLog(TAG, "StreamConvert start failed");
                } 
            }
        } else {
            isOK = inputData(hikHeader, headerLen);
        }

        return isOK;
    }

    /**
     * Stops the HCNetSDK transport. Sound and the Player port go first, then the recording is
     * finalized, and the SDK handle is stopped and reset to -1 so startPlay can run again.
     * Failures are only logged. The stored header is cleared so a later stream cannot reopen a
     * port from this one.
     */
    public void stopPlay() {
        stopSound();

        closePlayer();

        //录像文件保存
        stopSave();
		LogUtil.errorLog(TAG, "stop record");
        if (-1 != mNetSDKHandle && mNetSDK != null) {
            boolean isOK = mNetSDK.NET_DVR_StopRealPlay(mNetSDKHandle);
            if (!isOK) {
                int errCode = DeviceInfoEx.NET_SDK_ERROR_BASE
                        + mNetSDK.NET_DVR_GetLastError();
                LogUtil.errorLog(TAG, "NET_DVR_StopRealPlay fail:" + errCode);
            }
            LogUtil.debugLog(TAG, "NET_DVR_StopRealPlay OK");
            mNetSDKHandle = -1;
        }

        dataConsumer.stopPlay();
        setStatus(2);
        mHikHeader = null;
        mHeaderLen = 0;
        mIsSoundOpen = true;
    }

    /**
     * The display timer is stopped before the link is closed, so its task cannot fall back to RTSP
     * while the device link is being torn down.
     */
    public void stopPlayByPPVClient() {
        stopP2PDisplayTimer();
        stopSound();
        closePlayer();
        closePpvConn();
        dataConsumer.stopPlayByPPVClient();
        setStatus(2);
        mIsSoundOpen = true;
    }

	/**
	 * Stops the limit and RTSP watchdog timers before closing the engine, so neither can trigger a
	 * restart mid-teardown; the engine index is reset afterwards.
	 */
	public void stopPlayByRtspClient() {
		if (limitStreamController != null)
            limitStreamController.stopLimitTimer();
		stopRtspReconnTimer();
		stopSound();
		closePlayer();
		closeRtspConn(mRtspEngineIndex);
		mRtspEngineIndex = -1;
		
		dataConsumer.stopPlayByRtspClient();
		setStatus(2);
		mIsSoundOpen = true;
	}

	/**
	 * Also stops the RTSP watchdog because StreamClient playback runs under the same restart path.
	 * Resetting both handles lets releaseStreamClient skip them on a second stop.
	 */
	public synchronized void stopPlayByStreamClient() {
        stopRtspReconnTimer();
        stopSound();
        closePlayer();
        releaseStreamClient(streamClientHandle,realStreamHandle);
        realStreamHandle = -1;
        streamClientHandle = 0;
        dataConsumer.stopPlayByStreamClient();
        setStatus(2);
        mIsSoundOpen = true;
    }
    
    public void stopSound() {
        dataConsumer.closeSound();
    }
    
    /**
     * A start time is stamped even for empty packets, which are only logged. With no open port,
     * the port is reopened from the stored header, and the packet is dropped when that fails. When
     * mPlaySDK rejects the data, the code is 320000 plus the value d returns for the port, and the
     * thread sleeps 10 ms before the next packet.
     */
    private void processStreamData(byte[] data, int dataSize) {
        mPlayTimeInfo.setBodyTime();
        if ((null != data) && (0 != dataSize)) 
        {
            if (mStopStatus) {
                return;
            }
            
            if (-1 == mPlayPort) {
                processStreamHeader(mHikHeader, mHeaderLen);
            }
            
            if (-1 == mPlayPort) {
                LogUtil.errorLog(TAG, "processStreamData error mPlayPort: " + mPlayPort);
                return;
            }
            
            if (mPlaySDK == null) {
                LogUtil.errorLog(TAG, "processStreamData error mPlaySDK == null");
                return;
            }

            LogUtil.infoLog(TAG, "processStreamData iDataSize: " + dataSize);
            boolean isOK = mPlaySDK.a(mPlayPort, data, dataSize);

            if (!isOK) {
                int errorCode = 320000
                        + mPlaySDK.d(mPlayPort);
                LogUtil.debugLog(TAG, "processStreamData inputData error:"
                        + errorCode);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtil.errorLog(TAG, "processStreamData() Stream data error");
        }
    }
    
    /**
     * The current port is closed first because openPlayer refuses to run while mPlayPort is not
     * -1, so each new header replaces the port instead of failing.
     */
    private boolean processStreamHeader(byte[] hikHeader, int headerLen) {
    	LogUtil.debugLog(TAG, "processStreamHeader");
        mPlayTimeInfo.setHeaderTime();
    	boolean isOk = true;

        closePlayer();
        isOk = openPlayer(hikHeader, headerLen);
        if (!isOk) {
            LogUtil.errorLog(TAG, "open play fail");
        }

        return isOk;
        
    }
    
    /**
     * Opens a Player port for the given header; mPlaySDK.b() supplies the port value, with -1
     * treated as failure. Each step that fails after the port is taken calls a with the port and
     * resets mPlayPort to -1 before returning false. The last step also calls e first, in the same
     * order closePlayer uses. A false result leaves no port recorded.
     */
    private boolean openPlayer(byte[] hikHeader, int headerLen) {
        boolean isOK = false;
        
        if (-1 != mPlayPort) {
            LogUtil.warnLog(TAG, "mPlayPort is not -1");
            return isOK;
        }
        
        if (mPlaySDK == null) {
            LogUtil.warnLog(TAG, "mPlaySDK is NULL");
            return isOK;
        }
        
        mPlayPort = mPlaySDK.b();
        if (-1 == mPlayPort) {
            LogUtil.warnLog(TAG, "getPort fail");
            return isOK;
        }
        
        LogUtil.infoLog(TAG, "openPlayer port:" + mPlayPort);

        // The key is the device password's bytes with its length given in bits, for example 8
        // bytes give 64; unencrypted devices or a null password skip this step.
        if (mDeviceInfoEx != null && mDeviceInfoEx.getIsEncrypt() == 1
                && mDeviceInfoEx.getPassword() != null) {
            byte[] skey = mDeviceInfoEx.getPassword().getBytes();
            LogUtil.debugLog(TAG, "openPlayer PlaySDK.setSecretKey");
            isOK = mPlaySDK.a(mPlayPort, mDeviceInfoEx.getIsEncrypt(), skey,
                    skey.length * 8);
            if (!isOK) {
                mPlaySDK.a(mPlayPort);
                mPlayPort = -1;
                LogUtil.warnLog(TAG, "setSecretKey fail");
                return isOK;
            }
        }
        
        isOK = mPlaySDK.a(mPlayPort, hikHeader, headerLen,
                PLAYBUF_SIZE);
        if (!isOK) {
            mPlaySDK.a(mPlayPort);
            mPlayPort = -1;
            LogUtil.warnLog(TAG, "openStream fail");
            return isOK;
        }
        
        // The display callback registered here sets mDisplay on the first frame, which the P2P
        // display timer checks.
        isOK = mPlaySDK.a(mPlayPort, mPlayerDisplayCB);
        if (!isOK) {
            mPlaySDK.a(mPlayPort);
            mPlayPort = -1;
            LogUtil.warnLog(TAG, "setDisplayCB fail");
            return isOK;
        }
        
        isOK = mPlaySDK.a(mPlayPort, mPlaySurface);
        if (!isOK) {
            mPlaySDK.e(mPlayPort);
            mPlaySDK.a(mPlayPort);
            mPlayPort = -1;
            LogUtil.warnLog(TAG, "openPlayer freePort");
            return isOK;
        }

        return isOK;
    }
    
    /**
     * 保存数据到本地文件
     * @param data
     * @param dataSize
     */
    private void saveRecord(byte[] data, int dataSize) {
    	// 保存数据为本地录像文件
    	if (mIsRecord == 1) {
    		// With no converter yet, the stored header starts one, and the current packet is not
    		// written. Once it exists, each packet goes through startSave into inputData. Each
    		// failure sends message 108, so a broken recording reports on every packet until
    		// stopRecord.
    		if(-1 == mTransHandle) {
    			if (!startSave(mHikHeader, mHeaderLen)) {
    				sendMessage(108, 0, 0);
                } 
            } 
            else {
            	if (!startSave(data, dataSize)) {
                    sendMessage(108, 0, 0);
                }
            }
        }
    }
    
    /**
     * Only the first frame on a port acts. It stamps decode and total times, records the play type
     * on the device info, sends message 102 with the frame's width and height, marks the stream as
     * displayed and clears the restart count, so later failures get three fresh retries.
     */
    private h mPlayerDisplayCB = new h() {
        @Override
        public void onDisplay(int port, byte[] data, int dataLen,
                int width, int height, int frameTime, int dataType, int reserved) {
            if (!mDisplay) {
                mPlayTimeInfo.setDecodeTime();
                mPlayTimeInfo.setTotalTime();
                mDeviceInfoEx.setRealPlayType(mRealPlayType);
                sendMessage(102, width, height);
                mDisplay = true;
                mRetryCount = 0;
            }
        }
    };

}
