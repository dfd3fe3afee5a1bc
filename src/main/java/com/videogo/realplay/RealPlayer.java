/*
 * Plays live video from a camera over one of four routes: a direct device SDK session, a CAS
 * session, an RTSP client engine, or a P2P client connection, with a start and a stop method for
 * each. Every start method stores the device, channel and stream type, passes them to the
 * EZPlayDataConsumer, posts message 126 to the UI handler, opens its route with the consumer as
 * the data sink, and sets status 3; every stop method closes what its start opened and sets status
 * 2. setDataConsumer and setMPParameters must run before any start, because starts dereference the
 * consumer and the communicator taken from the parameters. mStopStatus is checked between blocking
 * steps, so setStopStatus(true) makes a running start return quietly. Snapshots, sound, OSD time
 * and zoom region act on the consumer's decode port, recording goes through a StreamConvert
 * handle, and the light methods query or set a value through CAS.
 */
package com.videogo.realplay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.hik.CASClient.CASClient;
import com.hik.CASClient.ST_CHAN_GLINTLIGHT_INFO;
import com.hik.CASClient.ST_DEV_INFO;
import com.hik.CASClient.ST_SERVER_INFO;
import com.hik.CASClient.ST_STREAM_INFO;
import com.hik.RtspClient.RtspClient;
import com.hik.ppvclient.PPVClient;
import com.hik.ppvclient.ST_ACCESS_SERVER_INFO;
import com.hik.ppvclient.ST_STEP_INFO;
import com.hik.streamconvert.StreamConvert;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.videogo.ad.AdThread;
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
import com.videogo.openapi.EZMPParameter;
import com.videogo.openapi.EZMediaCommunicator;
import com.videogo.openapi.EZPlayDataConsumer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.util.Utils;
import com.videogo.widget.CustomRect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.b;
import org.MediaPlayer.PlayM4.c;
import org.MediaPlayer.PlayM4.d;

/**
 * 视频播放类
 */
public class RealPlayer extends MediaPlayer {
	private static final String TAG = "RealPlayer";

	private static final int PLAYBUF_SIZE = 0x200000;
	private static final int REAL_CONNECT_TIMEOUT = 15;	//直播获取流地址连接超时

	private HCNetSDK mNetSDK = null;
	private CASClient mCASClient = null;
	/**
	 * Handle of the direct SDK live view; -1 means none is open, and startPlay refuses to start
	 * unless it is -1.
	 */
	private int mNetSDKHandle = -1;
	/**
	 * CAS session handle, -1 when no session exists; closeCasConn ignores -1, so callers reset it
	 * to -1 after closing.
	 */
	private int mSessionHandle = -1;

	private Player mPlaySDK = null;
	/**
	 * Port used by closePlayer and setPlaySurface; -1 means closed, and closePlayer always leaves
	 * it at -1.
	 */
	private int mPlayPort = -1;
	private SurfaceHolder mPlaySurface = null;
	
	private AdThread mAdThread = null;

	private boolean mIsSoundOpen = true;
	private EZMPParameter mMPParameters;

	private final Calendar mOSDTime = new GregorianCalendar();

	/**
	 * Play state mirrored to the consumer; this class sets 3 after a successful start and 2 after
	 * any stop, and setDisplayRegion rejects 0 and 1.
	 */
	private int mStatus = 0;

	private RtspClient mRtspClientSDK = null;//rtsp取流sdk
	private PPVClient mPPVClientSDK = null;//p2p取流sdk
	/**
	 * RTSP engine index; -1 means no engine, and closeRtspConn does nothing for -1.
	 */
	private int mRtspEngineIndex = -1;//rtsp取流sdk句柄
	private int mRetryCount = 0;
	/**
	 * P2P device connection id; -1 means not connected, and it gates closePpvConn.
	 */
	private int mDeviceID = -1;
	private int mStreamId = -1;
	private DeviceInfoEx mDeviceInfoEx = null;
	private int mChannelNo = -1;
	private int mStreamType = -1;
	/**
	 * 1 while recording and 0 otherwise; startRecord throws if it is already 1, and stopRecord
	 * acts only when it is non-zero.
	 */
	private int mIsRecord = 0;
	private EZMediaCommunicator mCommunicator;

	private StreamConvert mStreamConvert = null;
	/**
	 * StreamConvert handle for recording; -1 means none, and inputData treats any negative value
	 * as "no conversion running".
	 */
	private int mTransHandle = -1;
	private String mRecordFilePath = "";//存储本地路径
	
	private byte[] mHikHeader = null;//海康头数据
	private int mHeaderLen = 0;//海康头数据长度
	private boolean mDisplay = false;
	private long mP2pStreamLen = 0;
	private EZPlayDataConsumer mDataConsumer;
	private Timer mP2PDisplayTimer = null;
	private TimerTask mP2PDisplayTimerTask = null;
	private boolean mIsP2PDisplay = true;
	private String mSessionID = null;
	private ST_STREAM_INFO mStreamInfo = null;

	/**
	 * Reconnect counter; stopCASReconnTimer puts it back to 0.
	 */
	private int mCASReconn = 0;//cas重连次数
	private Timer mCASReconnTimer = null;
	private TimerTask mCASReconnTimerTask = null;
	
	private int mRtspReconn = 0;//rtsp重连次数
	private Timer mRtspReconnTimer = null;
	private TimerTask mRtspReconnTimerTask = null;
	private String mHardwareCode = null;
	private Handler mHandler = null;
	/**
	 * Set through setStopStatus, possibly while a start is blocking; each start method checks it
	 * between steps and returns without throwing or changing status.
	 */
	private boolean mStopStatus = false;
	/**
	 * Filled by PPVGetStepInfo during a P2P start; the getter below hands out this list itself, so
	 * callers see later fills.
	 */
	private final List<ST_STEP_INFO> mStepInfoList = new ArrayList<ST_STEP_INFO>();
	public List<ST_STEP_INFO> getStepInfoList() {
		return mStepInfoList;
	}

	/**
	 * Compared against RealPlayerManager play types in newDeviceStartPlay to choose the CAS play
	 * type and stream info.
	 */
	private int mRealPlayType = 0;
	
	/**
	 * Overwritten after every RTSP start attempt, so it holds the value from the last attempt.
	 */
	private String mRtspRedirectUrl = null;
	private long[] mRtspTimes = new long[10];
	
	/**
	 * Loaded by setCameraInfo, drawn by the AdThread, and recycled by stopAdPlay.
	 */
	private Bitmap mAdImage = null; 
	
	private AppManager mAppManager = null;
  	private CameraInfoEx mCameraInfoEx = null;
  	/**
  	 * Local timing record; getPlayTimeInfo returns it only while no consumer is set.
  	 */
  	private PlayTimeInfo mPlayTimeInfo = null;
  	
  	private Context mContext = null;

	/**
	 * Shared SDK instances come from the AppManager singleton; a missing one is only logged here,
	 * and each start method checks for null and throws its own error code instead. The access
	 * token read here is read again by several methods just before use.
	 */
	public RealPlayer(Context context) {
		mContext=context;
		mAppManager = AppManager.getInstance();
		AppManager.initImageLoader(context);
		// get player sdk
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
		mPPVClientSDK=mAppManager.getPPVClientSDKInstance();
		if (mPPVClientSDK == null) {
			LogUtil.errorLog(TAG, "initialize() PPVClient handle is null!");
		}
		mStreamConvert = StreamConvert.getInstance();
		mSessionID = LocalInfo.getInstance().getAccessToken();
		mHardwareCode = LocalInfo.getInstance().getHardwareCode();
		mPlayTimeInfo = new PlayTimeInfo();
	}

	public SurfaceHolder getPlaySurface() {
		return mPlaySurface;
	}
	
	/***************************和监控摄像机进行信令交互******************************/
	
	/**
	 * 获取设备操作码和加密密钥
	 * 
	 * @throws CASClientSDKException
	 */
	private void getDevOperationCode() throws CASClientSDKException {
		LogUtil.debugLog(TAG, "getDevOperationCode");
		List<ST_DEV_INFO> devInfoList = new ArrayList<ST_DEV_INFO>();
		ST_SERVER_INFO  sdkServerInfo = new ST_SERVER_INFO() ;
		// The CAS server address is built before the cache check so the retry loop can reuse it.
		sdkServerInfo.szServerIP = mCommunicator.getCasIp();
		sdkServerInfo.nServerPort = mCommunicator.getCasPort();
				
		// The fetch runs only when the operation code or key is missing; a cached pair is reused
		// until something sets them to null.
		if (mCommunicator.getOperationCode() == null
				|| mCommunicator.getEncryptKey() == null) {
			int errorCode = 0;
			// Up to three fetch attempts; a stop request returns without throwing, which may leave
			// the code and key still null.
			for (int i = 0; i < 3; i++){
				if(mStopStatus){
					return;
				}
				boolean fetched = mCASClient.getDevOperationCodeEx(
						sdkServerInfo, mSessionID, mHardwareCode,
						new String[] { mCommunicator.getDeviceID() }, 1, devInfoList );
				// Recomputed on every attempt, so the exception below carries the error of the
				// last attempt, as PLAY_BACK_ERROR_MIN plus the CAS client's last error.
				errorCode = BaseException.PLAY_BACK_ERROR_MIN + mCASClient.getLastError();
				// Success needs both a true result and a non-empty list; only the first entry is
				// read because a single device serial was requested with count 1.
				if (fetched && devInfoList.size() > 0) {
					mCommunicator.setOperationCode(devInfoList.get(0).szOperationCode);
					mCommunicator.setEncryptKey(devInfoList.get(0).szKey);
					mCommunicator.setEncryptType(devInfoList.get(0).enEncryptType);
					break;
				}
			}
			// Reached after a stop request or three failed attempts; only a still-missing code or
			// key throws.
			if (mCommunicator.getOperationCode() == null
					|| mCommunicator.getEncryptKey() == null) {
				throw new CASClientSDKException("devInfoList size 0", errorCode);
			}
		}
	}

    /** 
     * 向界面发送消息
     */
	private void sendMessage(int what, int arg1, int arg2){
		// With no handler the message is dropped after logging, so starting without setHandler
		// still works.
		if(mHandler == null){
			LogUtil.errorLog(TAG, "sendMessage mHandler is null");
			return;
		}
		Message message = mHandler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = arg2;
		mHandler.sendMessage(message);
	}
	
	/**
	 * newDeviceStartPlay(新设备开始直播)
	 * 
	 * @throws CASClientSDKException
	 * @throws PlaySDKException
	 */
	public void newDeviceStartPlay(int channelNo, int streamType, DeviceInfoEx deviceInfoEx)
			throws CASClientSDKException, PlaySDKException {
		LogUtil.debugLog(TAG, "newDeviceStartPlay");
		// Per-play flags are reset before any check that can throw, so a failed start still leaves
		// them cleared.
		mP2pStreamLen = 0;
		mDisplay = false;
		mIsP2PDisplay = true;
		this.mDeviceInfoEx = deviceInfoEx;
		mChannelNo = channelNo;
		mStreamType = streamType;
		// Called before the SDK null checks, so setDataConsumer must already have run.
		mDataConsumer.setPlayInfo(deviceInfoEx, channelNo, streamType);
		if (mCASClient == null) {
			throw new CASClientSDKException("net sdk eques null",
					389998);
		}
		if (mPlaySDK == null) {
			throw new PlaySDKException("player sdk eques null",
					320100);
		}
		if(mStopStatus){
			return;
		}
		sendMessage(126, 0, 0);
		// The token is read again so the session uses the current login.
		mSessionID = LocalInfo.getInstance().getAccessToken();
		// The consumer is the session's data callback; -1 means the session could not be created.
		mSessionHandle = mCASClient.createSession(mDataConsumer);
		if (-1 == mSessionHandle) {
			throw new CASClientSDKException("create cas session fail:",
					BaseException.PLAY_BACK_ERROR_MIN + mCASClient.getLastError());
		}
		if(mStopStatus){
			return;
		}

		// At most two attempts; i is incremented at the top, so it is 1 on the first pass and 2 on
		// the second, and that count goes into the exception.
		for(int i = 0; i < 2;){
			i++;
			if(mStopStatus){
				return;
			}
			// Fetches the operation code and key again only if a previous pass cleared them.
			getDevOperationCode();
			if(mStopStatus){
				return;
			}
			mStreamInfo = mCommunicator.getStreamInfo(channelNo, streamType, mRealPlayType == RealPlayerManager.VIDEO_PLAY_TYPE_PISA_OUTSIDE);
			if(mStopStatus){
				return;
			}
			// Outside play type maps to 1; inside and P2P keep their own value; any other type
			// also maps to 1.
			int playType = mRealPlayType;
			if (mRealPlayType == RealPlayerManager.VIDEO_PLAY_TYPE_PISA_OUTSIDE) {
				playType = 1;
			} else  if (mRealPlayType != RealPlayerManager.VIDEO_PLAY_TYPE_PISA_INSIDE && mRealPlayType != RealPlayerManager.VIDEO_PLAY_TYPE_P2P) {
				playType = 1;
			}
			boolean started = mCASClient.start(mSessionHandle, mStreamInfo, playType);
			int errorCode = BaseException.PLAY_BACK_ERROR_MIN + mCASClient.getLastError();
			if (!started) {
				// For these two codes the cached operation code and key are cleared so the next
				// pass fetches fresh ones; on the second pass the session is closed and the error
				// is thrown.
				if (errorCode == 380042 
						|| errorCode == 380003) {
					mCommunicator.setOperationCode(null);
					mCommunicator.setEncryptKey(null);
					if(i >= 2){
						closeCasConn(mSessionHandle);
						mSessionHandle = -1;
						throw new CASClientSDKException("real paly fail:", errorCode,i);
					}
				}else if (errorCode == 380204
						|| errorCode == 380203
						|| errorCode == 380212
						|| errorCode == 380213
						|| errorCode == 380209
						|| errorCode == 380201){
					if(i >= 2){
						closeCasConn(mSessionHandle);
						mSessionHandle = -1;
						throw new CASClientSDKException("real paly fail:", errorCode,i);
					}
				}else {
					// Any other error code throws at once on the first pass, without a second
					// attempt.
					throw new CASClientSDKException("real paly fail:", errorCode,i);
				}
			} else {
				break;
			}
		}
		
		// Only reached after CAS start succeeds, because every failure path either throws or
		// returns.
		setStatus(3);
	}

	/**
	 * newDeviceStopPlay(新设备停止播放)
	 */
	public void newDeviceStopPlay() {
		// Timers stop first, then sound and the player, then the CAS session, and the consumer
		// last. Sound is marked open again so the next play starts with sound on.
		stopP2PDisplayTimer();
		// stop display
		stopCASReconnTimer();
		stopSound();
		closePlayer();
		// stop connect
		closeCasConn(mSessionHandle);
		mSessionHandle = -1;
		if (mDataConsumer != null) {
			mDataConsumer.newDeviceStopPlay();
		}
		setStatus(2);
		mIsSoundOpen = true;
	}
	
	/**
	 * 关闭CAS连接
	 */
	private void closeCasConn(int sessionHandle) {
		// stop connect
		if (mCASClient != null && sessionHandle != -1) {
			// Stop and destroy failures are only logged, so teardown always runs both calls.
			LogUtil.infoLog(TAG, "CASClient is stopping...");
			if (!mCASClient.stop(sessionHandle)) {
				LogUtil.errorLog(
						TAG,
						"mCASClient stop fail:"
								+ (BaseException.PLAY_BACK_ERROR_MIN + mCASClient
										.getLastError()));
			}
			if (!mCASClient.destroySession(sessionHandle)) {
				LogUtil.errorLog(
						TAG,
						"mCASClient destroySession fail:"
								+ (BaseException.PLAY_BACK_ERROR_MIN + mCASClient
										.getLastError()));
			}
			LogUtil.debugLog(TAG, "mCASClient stop OK");
		}
	}
	
	/**
	 * 关闭RTSP连接
	 */
	private void closeRtspConn(int rtspEngineIndex) {
		if (mRtspClientSDK != null && -1 != rtspEngineIndex) {
			LogUtil.debugLog(TAG, "RtspClient is stopping...");
			// Stops the RTSP process before releasing the engine; neither result is checked.
			mRtspClientSDK.stopRtspProc(rtspEngineIndex);
			mRtspClientSDK.releaseRtspClientEngineer(rtspEngineIndex);
		}
	}
	
	private void closePpvConn() {
		if (mPPVClientSDK != null && -1 != mDeviceID) {	
			LogUtil.debugLog(TAG, "PPVClient is stopping...");
			// Stops the stream before disconnecting the device; only mDeviceID is reset, so
			// mStreamId keeps its last value.
			mPPVClientSDK.PPVRealPlayStop(mStreamId);
			mPPVClientSDK.PPVDisConnectDevice(mDeviceID);	
			mDeviceID = -1;
		}
	}

	/**
	 * 关闭播放资源
	 */
	private void closePlayer() {
		// 停止播放
		if (mPlayPort != -1 && mPlaySDK != null) {
			// Calls e and then a on the port only while one is open; the flags below are reset in
			// every case.
			mPlaySDK.e(mPlayPort);
			mPlaySDK.a(mPlayPort);
		}
		mDisplay = false;
		mPlayPort = -1;
		LogUtil.warnLog(TAG, "closePlayer freePort");
	}

    /** 
     * 停止定时
     */
	private void stopP2PDisplayTimer(){
		LogUtil.debugLog(TAG, "stopP2PDisplayTimer");
		// Timer and task are both cancelled and cleared; a second call with nothing scheduled only
		// logs.
		if (mP2PDisplayTimer != null) {
			mP2PDisplayTimer.cancel();
			mP2PDisplayTimer = null;
		}
		if (mP2PDisplayTimerTask != null) {
			mP2PDisplayTimerTask.cancel();
			mP2PDisplayTimerTask = null;
		}
	}

    /** 
     * 停止重连定时
     */
	private void stopCASReconnTimer(){
		LogUtil.debugLog(TAG, "stopCASReconnTimer");
		if(mCASReconnTimer != null) {
			mCASReconnTimer.cancel();
			mCASReconnTimer = null;
		}
		if (mCASReconnTimerTask != null) {
			mCASReconnTimerTask.cancel();
			mCASReconnTimerTask = null;
		}
		// Resets the reconnect count so a later reconnect sequence starts from zero.
		mCASReconn = 0;
	}
	
	private void stopRtspReconnTimer(){
		LogUtil.debugLog(TAG, "stopRtspReconnTimer");
		if(mRtspReconnTimer != null) {
			mRtspReconnTimer.cancel();
			mRtspReconnTimer = null;
		}
		if (mRtspReconnTimerTask != null) {
			mRtspReconnTimerTask.cancel();
			mRtspReconnTimerTask = null;
		}
		// Same pattern as the CAS timer: cancel both, clear both, zero the counter.
		mRtspReconn = 0;
	}

	/***************************摄像机通道直播******************************/
	
	/**
	 * startPlay(开始直播)
	 * 
	 * @throws HCNetSDKException
	 * @throws InnerException
	 * @throws PlaySDKException
	 */
	public void startPlay(int userID, int channelNo, int streamType , DeviceInfoEx deviceInfoEx)
			throws HCNetSDKException, InnerException, PlaySDKException {
		LogUtil.debugLog(TAG, deviceInfoEx.getDeviceID() + "NetSDK is starting...");
		this.mDeviceInfoEx = deviceInfoEx;
		mChannelNo = channelNo;
		mStreamType = streamType;
		mDataConsumer.setPlayInfo(deviceInfoEx, channelNo, streamType);
		// A handle still open from a previous start makes this throw, so stopPlay must run between
		// two starts.
		if (mNetSDKHandle != -1) {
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
		if(mStopStatus){
			return;
		}
		sendMessage(126, 0, 0);
		NET_DVR_CLIENTINFO clientinfo = new NET_DVR_CLIENTINFO();
		clientinfo.lChannel = channelNo;// channel NO
		// Stream type 0 gives link mode 0; any other type sets only the top bit, which as a Java
		// int is Integer.MIN_VALUE.
		clientinfo.lLinkMode = streamType == 0 ? 0
				: 0x80000000;
		clientinfo.sMultiCastIP = null;
		if(mStopStatus){
			return;
		}
		// The consumer is passed as the data callback; -1 means the live view failed, and the
		// error is NET_SDK_ERROR_BASE plus the SDK's last error.
		mNetSDKHandle = mNetSDK
				.NET_DVR_RealPlay_V30(userID, clientinfo, mDataConsumer, true);
		if (-1 == mNetSDKHandle) {
			throw new HCNetSDKException("real paly fail:",
					DeviceInfoEx.NET_SDK_ERROR_BASE
							+ mNetSDK.NET_DVR_GetLastError());
		}
		
		mNetSDK.NET_DVR_SetLogToFile(0, "/mnt/sdcard/", true);
		// Status 3 is set only after the handle is valid.
		setStatus(3);
	}
	
	/**
	 * stopPlay(停止播放)
	 */
	public void stopPlay() {
		stopSound();
		closePlayer();

		// stop connect
		if (mNetSDKHandle != -1 && mNetSDK != null) {
			// A failed stop is only logged; the handle is reset to -1 either way so a new
			// startPlay is allowed.
			if (!mNetSDK.NET_DVR_StopRealPlay(mNetSDKHandle))
				LogUtil.errorLog(
						TAG,
						"NET_DVR_StopRealPlay fail:"
								+ (DeviceInfoEx.NET_SDK_ERROR_BASE + mNetSDK
										.NET_DVR_GetLastError()));

			LogUtil.debugLog(TAG, "NET_DVR_StopRealPlay OK");
			mNetSDKHandle = -1;
		}
		if (mDataConsumer != null) {
			mDataConsumer.stopPlay();
		}
		setStatus(2);
		// The cached stream header is cleared along with the session.
		mHikHeader = null;
		mHeaderLen = 0;
		mIsSoundOpen = true;
	}

	/***************************设备类型为RTSP******************************/

    /** 
     * startPlayByRtspClient(使用RtspClient开始直播)
     * @param deviceInfoEx
     * @param channelNo
     * @param streamType
     * @throws RtspClientException
     */
	public void startPlayByRtspClient(DeviceInfoEx deviceInfoEx, int channelNo, int streamType)
			throws RtspClientException {
		LogUtil.debugLog(TAG, "RtspClient is starting...");
		this.mDeviceInfoEx = deviceInfoEx;
		mChannelNo = channelNo;
		mStreamType = streamType;
		mDataConsumer.setPlayInfo(deviceInfoEx, channelNo, streamType);
		if (mRtspClientSDK == null) {
			LogUtil.errorLog(TAG, "initialize() RtspClient handle is null!");
			throw new RtspClientException("RtspClient startRtspProc failed!", 340002);
		}
		if(mStopStatus){
			return;
		}
		sendMessage(126, 0, 0);
		// The start request time is marked before the engine exists; setRequestTime below marks
		// each attempt.
		mPlayTimeInfo.setStartRequestTime();
		mSessionID = LocalInfo.getInstance().getAccessToken();
		// The consumer receives the RTSP data; the error code is read right away so the throw
		// below reports the creation error.
		mRtspEngineIndex = mRtspClientSDK.createRtspClientEngine(mDataConsumer, 0);
		int errorCode = 340000 + mRtspClientSDK.getLastError();
		if (-1 == mRtspEngineIndex) {
			throw new RtspClientException("RtspClient createRtspClientEngine failed!", errorCode);
		}
		
		if(mStopStatus){
			return;
		}
		// At most three attempts, with i running from 1 to 3 and passed into the exceptions.
		for(int i = 0 ; i < 3;){
			i++;
			if(mStopStatus){
				return;
			}
			StringBuffer rtspUri = new StringBuffer();
			// In the V17 path each attempt needs a stream token for the channel; a failed token
			// fetch before the third attempt just moves to the next attempt.
			if (mCommunicator.isSupportV17()) {
				String vtduToken = null;
				try {
					vtduToken = mCommunicator.getVtduToken(mChannelNo);
				} catch (BaseException e) {
					if(i >= 3){
						closeRtspConn(mRtspEngineIndex);
						mRtspEngineIndex = -1;
						// The token error is a checked BaseException that this method does not
						// declare, so it is thrown through sneakyThrow after the engine is closed.
						throw RealPlayer.<RuntimeException>sneakyThrow(
								new BaseException("RtspClient getVtduToken failed!", e.getErrorCode(), i));
					}
					continue;
				}
				
				int ispType = mAppManager.getPlayISPType(AppManager.ISP_TYPE_DIANXIN);
				rtspUri.append("rtsp://").append(mCommunicator.getVtmIp()).append(":").append(mCommunicator.getVtmPort())
				.append("/hcnp://").append(mCommunicator.getDeviceID()).append(":").append(mChannelNo).append(":")
				.append(streamType).append(":1:1:").append(mCommunicator.getCasIp()).append(":").append(mCommunicator.getCasPort())
				.append("?").append(mSessionID).append(":").append(vtduToken).append(":").append(ispType).append(":").append(2);
			}else {
				rtspUri.append("rtsp://").append(mCommunicator.getVtmIp())
				.append(":").append(mCommunicator.getVtmPort())
				.append("/Ehome://").append(mCommunicator.getDeviceID())
				.append(":").append(mChannelNo)
				.append(":").append(streamType)
				.append(":0:").append(mCommunicator.getPpvsAddr())
				.append(":").append(mCommunicator.getPpvsPort());
			}
			// 日志中不输出会话和取流令牌
			String logUri = rtspUri.toString();
			int queryStart = logUri.indexOf('?');
			LogUtil.debugLog(TAG,"rtspUri="+(queryStart >= 0 ? logUri.substring(0, queryStart) : logUri));
			if(mStopStatus){
				return;
			}
			boolean rtspResult = mRtspClientSDK.startRtspProc(mRtspEngineIndex, rtspUri.toString());
			mPlayTimeInfo.setRequestTime();
			errorCode = 340000 + mRtspClientSDK.getLastError();
			mRtspRedirectUrl = mRtspClientSDK.getRedirectUrl(mRtspEngineIndex);
			LogUtil.debugLog(TAG, "RtspClient mRtspRedirectUrl:"
                    + mRtspRedirectUrl);
			if (!rtspResult) {
				 // For these two codes the cached tokens are cleared so the next attempt fetches
				 // new ones.
				 if(errorCode == 340406
						 || errorCode == 340413){
					 mCommunicator.clearVtduTokens();
				 }else if (errorCode == 340491) {
					 try {
						 Thread.sleep(500);
					 } catch (InterruptedException e) {
						 e.printStackTrace();
					 }
				 }else if( errorCode == 340404
	                		|| errorCode == 340544
	                		|| errorCode == 340410) {
						closeRtspConn(mRtspEngineIndex);
						mRtspEngineIndex = -1;
						throw new RtspClientException("RtspClient startRtspProc failed!", errorCode, i);
	                }
			} else {
				break;
			}
			// Any other failure is retried; the third failure closes the engine and throws. A
			// success breaks out before this check.
			if (i >= 3) {
				closeRtspConn(mRtspEngineIndex);
				mRtspEngineIndex = -1;
				throw new RtspClientException("RtspClient startRtspProc failed!", errorCode, i);
			}
	    }
		long startTime = System.currentTimeMillis();
		// Runs only after the stream has started; its duration is logged.
		mCommunicator.checkFeatureCode(); 
		LogUtil.debugLog(TAG, "checkFeatureCode time:" + (System.currentTimeMillis() - startTime));
		setStatus(3);
	}

    /** 
     * stopPlayByRtspClient(使用RtspClient停止播放)
     */
	public void stopPlayByRtspClient() {
		// The reconnect timer stops first, then sound, player and engine, then the consumer.
		stopRtspReconnTimer();
		stopSound();
		closePlayer();
		closeRtspConn(mRtspEngineIndex);
		mRtspEngineIndex = -1;
		if (mDataConsumer != null) {
			mDataConsumer.stopPlayByRtspClient();
		}
		setStatus(2);
		mIsSoundOpen = true;
	}
	
	/***************************设备类型为P2P******************************/
	
    /** 
     * startPlayByPPVClient(开始P2P点对点直播)
     * @param channelNo
     * @param streamType
     * @param deviceInfoEx
     * @throws PPVClientException
     */
	public void startPlayByPPVClient(int channelNo, int streamType, DeviceInfoEx deviceInfoEx)
			throws PPVClientException {
		LogUtil.debugLog(TAG, deviceInfoEx.getDeviceID() + "PPVClient is starting...");
		this.mDeviceInfoEx = deviceInfoEx;
		mChannelNo = channelNo;
		mStreamType = streamType;
		mDataConsumer.setPlayInfo(deviceInfoEx, channelNo, streamType);
		// P2P display flags and the byte count are reset before any check can throw.
		mDisplay = false;
		mP2pStreamLen = 0;
		mIsP2PDisplay = true;
		if (mPPVClientSDK == null) {
			LogUtil.errorLog(TAG, "initialize() PPVClient handle is null!");
			throw new PPVClientException("PPVClient PPVRealPlayStart failed!", 350002);
		}
		if(mStopStatus){
			return;
		}
		sendMessage(126, 0, 0);
		//p2p获取流地址
		ST_ACCESS_SERVER_INFO accessServer = new ST_ACCESS_SERVER_INFO();
		// The access server address and account come from the communicator.
		accessServer.szAcessServerIP = mCommunicator.getPpvsAddr();
		accessServer.nAcessServerPort = mCommunicator.getPpvsPort();
		accessServer.szUserName = mCommunicator.getUserName(); //后台接口name
		accessServer.szUserPwd = mCommunicator.getPassword();
		
		if(mStopStatus){
			return;
		}
		// The consumer is the connection callback; -1 means the device could not be reached.
		mDeviceID = mPPVClientSDK.PPVConnectDeviceByACS(mCommunicator.getDeviceID(), accessServer, mDataConsumer, 10, 0);
		if(-1 == mDeviceID){
			throw new PPVClientException("PPVClient PPVConnectDeviceByACS failed!", 350003);
		}
		if(mStopStatus){
			return;
		}
		// A negative stream id means the stream did not start; it is checked only after the step
		// info is read.
		mStreamId = mPPVClientSDK.PPVRealPlayStart(mDeviceID, channelNo, streamType, mDataConsumer, 12, mDataConsumer, 16);
		if(mStopStatus){
			return;
		}
		// Step info is collected even when the stream start failed, so it is available to explain
		// the failure.
		mPPVClientSDK.PPVGetStepInfo(mStepInfoList);
		if (mStreamId < 0) {
			throw new PPVClientException("PPVClient PPVRealPlayStart failed!" , 350006);
		}
		setStatus(3);
	}
	
    /** 
     * stopPlayByPPVClient(停止P2P点对点直播)
     */
	public void stopPlayByPPVClient() {
		// The display timer stops first, then sound, player and the P2P connection, then the
		// consumer.
		stopP2PDisplayTimer();
		
		stopSound();
		closePlayer();
		closePpvConn();
		if (mDataConsumer != null) {
			mDataConsumer.stopPlayByPPVClient();
		}
		setStatus(2);
		mIsSoundOpen = true;
	}

	/***************************公共******************************/
	
	/**
	 * getStatus(获取播放状态)
	 */
	public int getStatus() {
		return mStatus;
	}
	
    /** 
     * 开始广告播放
     * @return
     */
	public boolean startAdPlay(){
		// Returns false without starting when stopping, when an ad thread already runs, or when
		// there is no surface or no image.
		if(mStopStatus){
			return false;
		}
		if(mAdThread != null || mPlaySurface == null || mAdImage == null){
			return false;
		}
		mAdThread = new AdThread(mPlaySurface,mAdImage);
		mAdThread.start();
		return true;
	}
	
    /** 
     * 停止广告播放
     */
	public void stopAdPlay(){
		LogUtil.infoLog(TAG, "stopAdPlay");
		if(mAdThread != null){
			// Waits for the thread to finish before recycling, because the thread draws this
			// bitmap.
			mAdThread.requestExitAndWait();
			mAdThread = null;
		}
		if(mAdImage != null){
			if(!mAdImage.isRecycled()){
				mAdImage.recycle();
			}
			mAdImage = null;
		}
	}
	
    /** 
     * setPlaySurface(设置播放窗口)
     * @param surface
     */
	public void setPlaySurface(SurfaceHolder surface) {
		// An open port is pointed at the new surface before the field changes.
		if (mPlaySDK != null && mPlayPort != -1) {
			mPlaySDK.a(mPlayPort, 0, surface);
		}
		mPlaySurface = surface;
		if (mDataConsumer != null) {
			mDataConsumer.setPlaySurface(surface);
		}
		// A null surface ends the ad thread, which needs a surface to draw on.
		if(mPlaySurface == null){
			if(mAdThread != null){
				mAdThread.requestExitAndWait();
				mAdThread = null;
			}
		}
	}

	/**
	 * setStatus(更改播放状态)
	 * 
	 * @param status
	 */
	public void setStatus(int status) {
		// Mirrored to the consumer so both share the same state.
		mStatus = status;
		if (mDataConsumer != null) {
			mDataConsumer.setStatus(status);
		}
	}
	
	public String getRtspRedirectUrl()  {
		return mRtspRedirectUrl;
	}
	
	/**
	 * capturePictrue(截图)
	 * 
	 * @throws InnerException
	 * @throws PlaySDKException
	 */
	public void capturePictrue(String path, String thumbPath, Resources resources, int rotate)
			throws InnerException, PlaySDKException {
		// Works on the consumer's decode port, not on mPlayPort.
		int playPort = consumerPort();
		if (-1 == playPort) {
			throw new InnerException("play port == -1");
		}
		b width = new b();
		b height = new b();
		// Asks the player for the frame size into width.a and height.a; any player failure reports
		// 320000 plus d(port).
		if (!mPlaySDK.a(playPort, width, height)) {
			throw new PlaySDKException("play sdk get pic size fail, error code:",
					320000 + mPlaySDK.d(playPort));
		}
		b jpegSize = new b();
		// Buffer of width × height × 3 / 2 bytes, for example 1280 × 720 gives 1382400 bytes.
		int bufSize = width.a * height.a * 3 / 2;
		byte[] jpegData = null;
		try {
			jpegData = new byte[bufSize];
		} catch (OutOfMemoryError e) {
			// Running out of memory for a large frame becomes an InnerException.
			throw new InnerException("OutOfMemoryError ");
		}
		boolean captured = mPlaySDK.b(playPort, jpegData, bufSize,
				jpegSize);
		LogUtil.debugLog("capturePictrue", "bufSize=" + bufSize);
		LogUtil.debugLog("capturePictrue", "JPEGSize=" + jpegSize.a);
		if (!captured) {
			throw new PlaySDKException("play sdk get jpeg fail, error code:",
					320000 + mPlaySDK.d(playPort));
		}
		// jpegSize.a is passed as the data length along with the frame size and rotation.
		Utils.saveCapturePictrue(path, thumbPath, jpegData, jpegSize.a, width.a, height.a, resources, rotate);
	}
	
	/**
	 * getPictrue(获取当前帧)
	 * 
	 * @return
	 * @throws InnerException
	 * @throws PlaySDKException
	 */
	public byte[] getPictrue() throws InnerException, PlaySDKException {
		// Same steps as capturePictrue, but nothing is saved.
		int playPort = consumerPort();
		if (-1 == playPort) {
			throw new InnerException("play port == -1");
		}
		b width = new b();
		b height = new b();
		if (!mPlaySDK.a(playPort, width, height)) {
			throw new PlaySDKException("play sdk get pic size fail, error code:",
					320000 + mPlaySDK.d(playPort));
		}
		b jpegSize = new b();
		int bufSize = width.a * height.a * 3 / 2;
		byte[] jpegData = null;
		try {
			jpegData = new byte[bufSize];
		} catch (OutOfMemoryError e) {
			throw new InnerException("OutOfMemoryError ");
		}
		boolean captured = mPlaySDK.b(playPort, jpegData, bufSize,
				jpegSize);
		LogUtil.debugLog("capturePictrue", "bufSize=" + bufSize);
		LogUtil.debugLog("capturePictrue", "JPEGSize=" + jpegSize.a);
		if (!captured) {
			throw new PlaySDKException("play sdk get jpeg fail, error code:",
					320000 + mPlaySDK.d(playPort));
		}
		// Returns the whole bufSize array; jpegSize.a is only logged, not returned.
		return jpegData;
	}
	
	/**
	 * startRecord(开始录制)
	 * 
	 * @param path 路径
	 * @throws InnerException
	 * @throws PlaySDKException
	 */
	public void startRecord(String path, String thumbPath, Resources resources, int rotate) throws InnerException, PlaySDKException {
		// A second start while recording throws before any capture.
		if (mIsRecord == 1) {
			throw new InnerException("is recording");
		}
		// A thumbnail is captured first with a null picture path; if this throws, the recording
		// flag stays 0.
		capturePictrue(null, thumbPath, resources, rotate);
		mIsRecord = 1;
		// The path is stored before the consumer starts, because startSave later writes to
		// mRecordFilePath.
		mRecordFilePath = path;
		mDataConsumer.startRecord(path, null);
	}
	
	
	public boolean inputData(byte[] data, int length) {
		// With no conversion handle the data is dropped and true is returned.
		if (mTransHandle < 0) {
			return true;
		}
		return mStreamConvert.InputData(mTransHandle, 0 , data, length);
	}
	
    /** 
     * 停止存储
     * @return
     */
	private boolean stopSave() {
		if(mTransHandle >= 0){
			// Stop and release failures are only logged; the 500 ms pause separates stop from
			// release, and the method always returns true.
			if(!mStreamConvert.Stop(mTransHandle)){
				LogUtil.debugLog(TAG, "StreamConvert Stop fail");
			}
			try{
				Thread.sleep(500);
			}catch(InterruptedException e){
				e.printStackTrace();
			}			
			if(!mStreamConvert.Release(mTransHandle)){
				LogUtil.debugLog(TAG, "StreamConvert Release fail");			
			}
			mTransHandle = -1;
		}
		return true;
	}
	
	public boolean startSave(byte[] headData , int len) {
		// The first call creates the conversion handle from the header; later calls pass their
		// data through inputData.
		if (-1 == mTransHandle) {
			// create convert handle
			mTransHandle = mStreamConvert.Create(headData, len, 5);
			if (-1 == mTransHandle) {
				LogUtil.debugLog(TAG, "StreamConvert Create failed!");
				return false;
			}
			// Encryption is applied only when the flag is 1 and a password exists; the key length
			// is given in bits, so a 6-byte password gives 48.
			if(mCommunicator != null && mCommunicator.getIsEncrypt() == 1 && mCommunicator.getPassword() != null){
				byte[] password = mCommunicator.getPassword().getBytes();
				if(!mStreamConvert.SetEncryptKey(mTransHandle, mCommunicator.getIsEncrypt(), password, password.length * 8)){
					// On failure the handle is released and reset to -1, so the next call tries to
					// create it again.
					if(!mStreamConvert.Release(mTransHandle)){
						LogUtil.debugLog(TAG, "StreamConvert Release fail");			
					}
					mTransHandle = -1;
					return false;
				}
			}
				
			// Writes to the path stored by startRecord.
			if(!mStreamConvert.Start(mTransHandle,null,mRecordFilePath)){
				if(!mStreamConvert.Release(mTransHandle)){
					LogUtil.debugLog(TAG, "StreamConvert Release fail");
				}
				mTransHandle = -1;
				LogUtil.debugLog(TAG, "StreamConvert start failed");
				return false;
			}
			return true;
		} 
		
		return inputData(headData, len);		
	}
	
	/**
	 * stopRecord(停止录制)
	 */
	public void stopRecord() {
		// The consumer stops first, then the conversion handle is closed; a second call does
		// nothing.
		if(mIsRecord != 0){
			mIsRecord = 0;
			mDataConsumer.stopRecord();
			stopSave();
		}
	}

	/**
	 * isSoundOpen(是否开启声音)
	 */
	public boolean isSoundOpen() {
		return mIsSoundOpen;
	}
	
	/**
	 * stopSound(停止声音)
	 */
	public void stopSound() {
		int playPort = consumerPort();
		// Acts only with an open consumer port and sound marked open; the flag clears only when
		// d() returns true.
		if (-1 != playPort && mPlaySDK != null && mIsSoundOpen) {
			if (mPlaySDK.d()) {
				mIsSoundOpen = false;
			}
		}
	}
	
	/**
	 * openSound(开启声音)
	 */
	public boolean openSound() {
		int playPort = consumerPort();
		if (-1 != playPort && mPlaySDK != null) {

			// With sound already marked open, f's result is ignored and true is returned;
			// otherwise the flag takes f's result. Without a port it returns false.
			if(mIsSoundOpen){
				mPlaySDK.f(playPort);
			}
			else{
				mIsSoundOpen = mPlaySDK.f(playPort);
			}
			return mIsSoundOpen;
		}
		return false;
	}

	public void setDisplayRegion(boolean isFullScreen, CustomRect originalRect,
			CustomRect currentRect) throws InnerException, PlaySDKException {
		int playPort = consumerPort();
		if (-1 == playPort) {
			throw new InnerException("play port == -1");
		}
		// Status 0 or 1 means there is no frame to zoom yet.
		if (mStatus == 0 || 1 == mStatus) {
			throw new InnerException("mStatus = " + mStatus);
		}
		if (!isFullScreen) {
			// Outside full screen the player is first given a null region, and the region below is
			// still computed and applied.
			if (!mPlaySDK.a(playPort, 0, null, mPlaySurface, 1)) {
				throw new PlaySDKException(
						"play sdk get jpeg fail, error code:",
						320000
								+ mPlaySDK.d(playPort));
			}
		}
		if (null == originalRect || null == currentRect) {
			throw new InnerException("original/current is null");
		}
		b width = new b();
		b height = new b();
		if (!mPlaySDK.a(playPort, width, height)) {
			throw new PlaySDKException(
					"play sdk get jpeg fail, error code:",
					320000
							+ mPlaySDK.d(playPort));
		}
		// The width ratio scales both sides. Example: original width 1080, current 2160, frame
		// 1920 × 1080 gives ratio 0.5, region 960 × 540.
		float zoomRatio = (float) (originalRect.getWidth() * 1.0 / currentRect
				.getWidth());
		float regionWidth = width.a * zoomRatio;
		float regionHeight = zoomRatio * height.a;
		// Offsets are the distances between the rect edges scaled into frame pixels. Example: left
		// edges 540 apart with current width 2160 give 1920 × 540 / 2160 = 480; top edges 300
		// apart with current height 1200 give 1080 × 300 / 1200 = 270.
		float regionLeft = (float) (width.a
				* Math.abs(currentRect.getLeft() - originalRect.getLeft()) * 1.0 / currentRect
				.getWidth());
		float regionTop = (float) (height.a
				* Math.abs(currentRect.getTop() - originalRect.getTop()) * 1.0 / currentRect
				.getHeight());
		c frameRect = new c();
		frameRect.a = 0;
		frameRect.c = 0;
		frameRect.b = width.a;
		frameRect.d = height.a;

		// a and c take the left and top, b and d the left plus width and top plus height, so the
		// example gives 480, 270, 1440 and 810.
		c regionRect = new c();
		regionRect.a = (int) regionLeft;
		regionRect.c = (int) regionTop;
		regionRect.b = (int) (regionLeft + regionWidth);
		regionRect.d = (int) (regionHeight + regionTop);
		// judgeRect is given the full-frame rect frameRect and the computed region regionRect before
		// regionRect is passed to the player.
		CustomRect.judgeRect(frameRect, regionRect);

		if (!mPlaySDK.a(playPort, 0, regionRect, mPlaySurface, 1)) {
			throw new PlaySDKException(
					"play sdk get jpeg fail, error code:",
					320000
							+ mPlaySDK.d(playPort));
		}
		
	}
	
	public void resetStreamFlow(){
		// Needs a consumer set; there is no null check here.
		mDataConsumer.resetStreamFlow();
	}
	
	public void setHandler(Handler handler) {
		// Kept here for sendMessage and forwarded so the consumer posts to the same handler.
		this.mHandler = handler;
		if (mDataConsumer != null) {
			mDataConsumer.setHandler(handler);
		}
	}
	
	public boolean getStopStatus(){
		return mStopStatus;
	}
	
	public void setStopStatus(boolean status){
		// Forwarded so the consumer sees the same stop request as the start methods.
		mStopStatus = status;
		if (mDataConsumer != null) {
			mDataConsumer.setStopStatus(status);
		}
	}

	public void setMPParameters(EZMPParameter mpParameters) {
		this.mMPParameters = mpParameters;
		// The communicator comes from the parameters, so a null argument throws here, and methods
		// that use mCommunicator need this call first.
		mCommunicator = this.mMPParameters.mEZCommunicator;
		if (mDataConsumer != null) {
			mDataConsumer.setMPParameters(mpParameters);
		}
	}

	/**
	 * The consumer receives and decodes the stream of every route, so it gets what this player was
	 * given, and later changes follow it.
	 */
	public void setDataConsumer(EZPlayDataConsumer dataConsumer) {
		this.mDataConsumer = dataConsumer;
		// Pushes whatever is held now, which may be null if the matching setter has not run yet.
		dataConsumer.setMPParameters(mMPParameters);
		dataConsumer.setHandler(mHandler);
		dataConsumer.setPlaySurface(mPlaySurface);
		dataConsumer.setStopStatus(mStopStatus);
	}

	/** The port of the consumer, which decodes the stream; -1 while none is open. */
	private int consumerPort() {
		return mDataConsumer != null ? mDataConsumer.getPlayPort() : -1;
	}

	public long getStreamFlow() {
		// Needs a consumer set; there is no null check here.
		return mDataConsumer.getStreamFlow();
	}
	
	public PlayTimeInfo getPlayTimeInfo() {
		// Prefers the consumer's timing record and falls back to this player's own.
		return mDataConsumer != null ? mDataConsumer.getPlayTimeInfo() : mPlayTimeInfo;
	}

	public int getRealPlayType() {
		return mRealPlayType;
	}

	public void setRealPlayType(int realPlayType) {
		mRealPlayType = realPlayType;
		// Marks the time when the play type was chosen.
		mPlayTimeInfo.setTypeTime();
		if (mDataConsumer != null) {
			mDataConsumer.setRealPlayType(realPlayType);
		}
	}
	
	public long[] getRtspTimes() {
		// Returns the array itself, not a copy.
		return mRtspTimes;
	}

	/**
	 * getOSDTime(获取OSD时间)
	 * 
	 * @return 获取失败时返回null
	 */
	public Calendar getOSDTime() {
		int playPort = consumerPort();
		Calendar osdTime = null;
		if (mPlaySDK != null && playPort >= 0) {
			d systemTime = new d();
			if (mPlaySDK.a(playPort, systemTime)) {
				// The second field is passed as the month less one, because Calendar months count
				// from 0. The same Calendar object is returned every time, so a later call
				// overwrites what an earlier caller holds.
				mOSDTime.set(systemTime.a, systemTime.b - 1, systemTime.c, systemTime.d, systemTime.e, systemTime.f);
				osdTime = mOSDTime;
			}
		}
		// Null when there is no port or the player cannot read the time.
		return osdTime;
	}

	public int f1GetLight() throws CASClientSDKException {
		if (mCASClient == null) {
			throw new CASClientSDKException("net sdk eques null",
					389998);
		}
		mSessionID = LocalInfo.getInstance().getAccessToken();
		// Makes sure an operation code and key are cached before they are copied into devInfo.
		getDevOperationCode();
		ST_SERVER_INFO  sdkServerInfo = new ST_SERVER_INFO() ;
		sdkServerInfo.szServerIP = mCommunicator.getCasIp();
		sdkServerInfo.nServerPort = mCommunicator.getCasPort();
		
		ST_DEV_INFO devInfo = new ST_DEV_INFO();
		devInfo.szDevSerial = mCommunicator.getDeviceID();
		devInfo.szOperationCode = mCommunicator.getOperationCode();
		devInfo.szKey = mCommunicator.getEncryptKey();
		
		List<ST_CHAN_GLINTLIGHT_INFO> chanGlintLightInfolist = new ArrayList<ST_CHAN_GLINTLIGHT_INFO>();
		
		
		boolean queried = mCASClient.queryGlintLight(
				mSessionID, sdkServerInfo, devInfo, chanGlintLightInfolist, true);
		if (!queried) {
			int errorCode = BaseException.PLAY_BACK_ERROR_MIN + mCASClient.getLastError();
			// These two codes clear the cached code and key so the next call fetches them again;
			// every failure throws.
			if (errorCode == 380042 
					|| errorCode == 380003) {
				mCommunicator.setOperationCode(null);
				mCommunicator.setEncryptKey(null);
			}
			throw new CASClientSDKException("real paly fail:", errorCode);
		}
		int deviceLightValue = 0;
		// 取第一个通道的值
		if (chanGlintLightInfolist.size() > 0) {
			deviceLightValue = chanGlintLightInfolist.get(0).iLightValue;
		}
		// The device value is scaled by 10, for example 7 becomes 70.
		return deviceLightValue * 10;
	}
	
	public void f1SetLight(int channelNo, int lightValue)
			throws CASClientSDKException {
		if (mCASClient == null) {
			throw new CASClientSDKException("net sdk eques null",
					389998);
		}
		// The token and credentials are refreshed as in f1GetLight.
		mSessionID = LocalInfo.getInstance().getAccessToken();
																
		getDevOperationCode();

		ST_SERVER_INFO sdkServerInfo = new ST_SERVER_INFO();
		sdkServerInfo.szServerIP = mCommunicator.getCasIp();
		sdkServerInfo.nServerPort = mCommunicator.getCasPort();

		ST_DEV_INFO devInfo = new ST_DEV_INFO();
		devInfo.szDevSerial = mCommunicator.getDeviceID();
		devInfo.szOperationCode = mCommunicator.getOperationCode();
		devInfo.szKey = mCommunicator.getEncryptKey();

		
		int channelIndex = 0;
		int modelType = mCommunicator.getModelType();
		// 仅型号类型 10 和 9 使用传入的通道号，其余为 0
		if (modelType == 10 || modelType == 9) {
			channelIndex = channelNo;
		}	
		ST_CHAN_GLINTLIGHT_INFO[] chanGlintLightInfolist = new ST_CHAN_GLINTLIGHT_INFO[1];
		chanGlintLightInfolist[0] = new ST_CHAN_GLINTLIGHT_INFO();
		chanGlintLightInfolist[0].iChannelIndex = channelIndex;
		// Integer division undoes the scale from f1GetLight, for example 75 becomes 7 and reads
		// back as 70.
		chanGlintLightInfolist[0].iLightValue = lightValue / 10;
		chanGlintLightInfolist[0].szRes = "";

		// One entry is sent; the error code is read right after the call, and codes 380042 and
		// 380003 clear the cached credentials before throwing.
		boolean lightSet = mCASClient.setGlintLight(mSessionID, sdkServerInfo,
				devInfo, chanGlintLightInfolist, 1, true);
		int errorCode = BaseException.PLAY_BACK_ERROR_MIN
				+ mCASClient.getLastError();
		if (!lightSet) {
			if (errorCode == 380042
					|| errorCode == 380003) {
				mCommunicator.setOperationCode(null);
				mCommunicator.setEncryptKey(null);
			}
			throw new CASClientSDKException("real paly fail:", errorCode);
		}
	}
	
	public void setCameraInfo(CameraInfoEx cameraInfo){
		mCameraInfoEx = cameraInfo;
		// A new ad URL that differs from the stored one is loaded synchronously with disk caching;
		// this blocks the calling thread.
		if((mCommunicator != null) && !TextUtils.isEmpty(mCommunicator.getAdUrl()) 
				&& !mCommunicator.getAdUrl().equalsIgnoreCase(mCommunicator.localInfo_getAdUrl())){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build(); 		
			mAdImage = ImageLoader.getInstance().loadImageSync(mCommunicator.getAdUrl(), options);
			LogUtil.infoLog(TAG, "loadImageSync1:" + mCommunicator.getAdUrl());
		}
		// With no image yet, the stored URL is tried; if that fails too, the stored URL is set to
		// empty and one more load is made.
		if(mAdImage == null){
			mAdImage = ImageLoader.getInstance().loadImageSync(mCommunicator.localInfo_getAdUrl());
			LogUtil.infoLog(TAG, "loadImageSync2:" + mCommunicator.localInfo_getAdUrl());
			if(mAdImage == null){
				mCommunicator.localInfo_setAdUrl("");
				mAdImage = ImageLoader.getInstance().loadImageSync(mCommunicator.localInfo_getAdUrl());
				LogUtil.infoLog(TAG, "loadImageSync3:" + mCommunicator.localInfo_getAdUrl());
			}
		}else{
			// With an image already present, the communicator's URL is stored as the local one.
			mCommunicator.localInfo_setAdUrl(mCommunicator.getAdUrl());
		}
	}

	/**
	 * 抛出未声明的受检异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic erasure makes this cast unchecked, so a checked exception leaves without being
		// declared; the RuntimeException return type lets callers write throw in front of the
		// call.
		throw (T) thrown;
	}

}
