/*
 * Plays recorded video through one of three transports: the network SDK by time range (startPlay),
 * an RTSP client engine (startPlayByRtspClient) or a CAS session (newDeviceStartPlay,
 * playCloudReplay). Each transport pushes packets into its callback here. A header packet (type 1)
 * reopens the player port, and later packets are fed to that port. Packets also go to an optional
 * data consumer and, while recording, to StreamConvert. RTSP and CAS sessions are watched by
 * one-second timers that their data callbacks reset. Events are posted to the Handler from
 * setHandler, so set it and the surface before starting. setAbort makes callbacks and start loops
 * return early.
 */
package com.videogo.remoteplayback;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.hik.CASClient.CASClient;
import com.hik.CASClient.CASClientCallback;
import com.hik.CASClient.ST_CLOUDREPLAY_INFO;
import com.hik.CASClient.ST_DEV_INFO;
import com.hik.CASClient.ST_SERVER_INFO;
import com.hik.CASClient.ST_STREAM_INFO;
import com.hik.RtspClient.ABS_TIME;
import com.hik.RtspClient.RtspClient;
import com.hik.RtspClient.RtspClientCallback;
import com.hik.ppvclient.ProgressNotifyCallBack;
import com.hik.streamconvert.StreamConvert;
import com.hik.streamconvert.StreamConvertCB;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;
import com.videogo.common.PlayTimeInfo;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.exception.CASClientSDKException;
import com.videogo.exception.HCNetSDKException;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.exception.RtspClientException;
import com.videogo.main.AppManager;
import com.videogo.main.EZLimitStreamController;
import com.videogo.openapi.EZPlaybackDataConsumer;
import com.videogo.openapi.OblatixAPI;
import com.videogo.realplay.EZPlayerConfiguration;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.util.MD5Util;
import com.videogo.util.Utils;
import com.videogo.widget.CustomRect;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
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
import org.MediaPlayer.PlayM4.h;

/**
 * There are two overloads each of onDataCallBack and onMessageCallBack. The seven-argument data
 * and five-int message versions serve the RTSP engine created with this as its callback. The
 * five-argument data and six-int message versions serve the CAS session created with this.
 * fPlayDataCallBack is registered with the network SDK in startPlay.
 */
public class EZRemotePlayBack extends MediaPlayer implements CASClientCallback, RtspClientCallback,
		ProgressNotifyCallBack, PlaybackCallBack {
	private static final String TAG = "EZRemotePlayBack";
	/**
	 * mPlayStat holds one of these. Both message callbacks ignore events while it is STAT_STOP,
	 * and both watchdogs stop counting while it is STAT_PAUSE.
	 */
	public static final int STAT_STOP = 0;
	public static final int STAT_PLAY = 1;
	public static final int STAT_PAUSE = 2;
	public static final int STAT_SLOW = 3;
	public static final int STAT_FAST = 4;
	/**
	 * Counted in watchdog ticks. The timers tick every 1000 ms, so 30 ticks is about 30 seconds
	 * without data.
	 */
	private static final int REMOTE_CONNECT_TIMEOUT = 30;
	
	private HCNetSDK mNetSDK = null;
	private Player mPlaySDK = null;
	private CASClient mCASClient = null;
	private RtspClient mRtspEngineHandle = null;
	private SurfaceHolder mPlaySurface = null;
	
	/**
	 * Bytes of the key last handed to the open player port, or null. closePlayer clears it, and
	 * checkNextCloudFileKey compares it with the next file's password to decide whether the port
	 * must be reopened.
	 */
	private byte[] mSecretKey = null;

	/**
	 * 2 << 20 is 2,097,152 bytes (2 MiB), passed with the header when openPlayer opens the stream.
	 */
	private static final int PLAYBUF_SIZE = 2 << 20;

	private AppManager mAppManager;
	private EZLimitStreamController limitStreamController;
	private EZLimitStreamController.LimitStreamOps limitStreamOps;
	private EZPlayerConfiguration playerConfig;

    /**
     * Playback handle from NET_DVR_PlayBackByTime; -1 means none. stopPlayBack resets it.
     */
    private int mNetSDKHandle = -1;
	/**
	 * Player port set by openPlayer; -1 means no port, and most player calls here are skipped or
	 * rejected while it is -1.
	 */
	private int mPlayPort = -1;
	private Handler mHandler = null;
	int mChannelNo = -1;
	/**
	 * CAS session handle from createSession, -1 when none; closeCasConn takes it.
	 */
	int mSessionHandle = -1;
	/**
	 * Index of the current RTSP engine. startPlayByRtsp overwrites it with each new engine, so the
	 * RTSP message callback saves the old index before starting the next segment.
	 */
	int mRtspEngineIndex = -1;
	private ST_STREAM_INFO mStreamInfo = null;
	int mPlayStat = STAT_STOP;

    /**
     * play back type
     */
    int mPlayBackType = 0;
	RemotePlayBackFile mRemotePlayBackFile = null;

	/**
	 * Bytes received, summed only by the network SDK and CAS data callbacks; the RTSP data
	 * callback does not add to it. resetStreamFlow sets it back to zero.
	 */
	private long mStreamFlow = 0;
	/**
	 * Last stream header seen by a data callback, and its length. It creates the recording
	 * converter on the first packet after startRecord and reopens the player when a cloud file's
	 * key changes.
	 */
	private byte[] mHikHeader = null;
	private int mHeaderLen = 0;
	
	/**
	 * Starts true and each stop method sets it back to true, so sound reads as open before any
	 * port exists.
	 */
	private boolean mIsSoundOpen = true;

	DeviceInfoEx mDeviceInfoEx = null;
	DeviceInfoEx mSubordinateDeviceInfoEx = null;
	private String mCloudServerUrl = null;
	List<RemoteFileInfo> mFileList = null;
	List<CloudFileEx> mCloudFileList = null;
	private String mSessionID = null;

	private String mDeviceID = null;
	/**
	 * Seconds counted by the RTSP watchdog since the last RTSP packet; the RTSP data callback sets
	 * it to 0.
	 */
	int mRtspReconn = 0;
	private Timer mRtspReconnTimer = null;
	private TimerTask mRtspReconnTimerTask = null;
	
	/**
	 * Filled by getTimes after every playbackByTime call; getRtspTimes hands out this same array.
	 */
	private long[] mRtspTimes = new long[10];
	/**
	 * record mark
	 */
	private int mIsRecord = 0;
	
	/**
	 * StreamConvert handle. It is -1 until startSave creates one for the current recording, and
	 * every release sets it back to -1.
	 */
	private int mTransHandle = -1;
	private StreamConvert mStreamConvert = null;

	/**
	 * Sent together with the session token in getDevOperationCode.
	 */
	private String mHardwareCode = null;
	
	/**
	 * Recording sinks. Each startRecord overload sets one and clears the other, and startSave uses
	 * the callback when both are present.
	 */
	private StreamConvertCB.OutputDataCB outputDataCallback = null;
	private String recordFileName = null;
	
	/**
	 * Set by the first displayed frame after closePlayer clears it; it limits the ratio
	 * measurement in mPlayerDisplayCB to one frame per opening.
	 */
	boolean mbDisplay = false;

	/**
	 * Reused by getCurrentPlayTime, which hands out this one object on every call.
	 */
	private final d mPlayBackSystemTime;
	/**
	 * The one Calendar that getOSDTime fills and returns. Callers share it, and
	 * getNextPlayBackFile adds 5 s to whatever Calendar it is given, so an OSD time passed there
	 * is moved forward in place.
	 */
	private final Calendar mOSDTime;
	
	/**
	 * Height divided by width of the first displayed frame, or 0 until one arrives.
	 */
	float mRatio = 0;
	/**
	 * Set by setAbort and never cleared in this class. Callbacks, start methods and retry loops
	 * test it to return early.
	 */
	boolean mAbort = false;
	/**
	 * Holds the request, header, body and type time marks that the start methods and data paths
	 * stamp.
	 */
	PlayTimeInfo mPlayTimeInfo = null;

	/**
	 * player display callback
	 */
	private h mPlayerDisplayCB = new h() {

		@Override
		public void onDisplay(int port, byte[] data, int dataLen, int width, int height, int frameTime, int dataType,
				int reserved) {
			// Only the first frame after closePlayer reset mbDisplay is measured. For 1920 wide
			// and 1080 high, mRatio becomes 1080 / 1920 = 0.5625. A width of 0 sets the flag but
			// leaves mRatio as it was.
			if (!mbDisplay) {
				mbDisplay = true;
				if (width != 0) {
					mRatio = (float) height / width;
				}
			}
		}
	};
	
	private EZPlaybackDataConsumer mDataConsumer = null;
	
    public EZRemotePlayBack(Context context, EZPlayerConfiguration playerConfig,
                            EZLimitStreamController.LimitStreamOps limitStreamOps) {
		// Takes the shared SDK instances from AppManager; one that is null is only logged here,
		// and later methods check and throw or skip. The limit-stream controller exists only when
		// a configuration is given. It gets an 8,000 ms dialog time and the configured limit
		// converted from seconds to milliseconds, so 300 becomes 300,000.
		mAppManager = AppManager.getInstance();
        mPlayBackSystemTime = new d();
        mOSDTime = new GregorianCalendar();
		mPlayTimeInfo = new PlayTimeInfo();
		
		/**
		 * first call get player sdk handle
		 */
		mPlaySDK = mAppManager.getPlaySDKInstance();
		if (null == mPlaySDK) {
			LogUtil.errorLog(TAG, "initialize() Player handle is null!");
		} 
		
		mRtspEngineHandle = mAppManager.getRtspClientSDKInstance();
		if (null == mRtspEngineHandle) {
			LogUtil.errorLog(TAG, "initialize() RtspClient handle is null!");
		} 
		
		mNetSDK = mAppManager.getNetSDKInstance();
		if (null == mNetSDK) {
			LogUtil.errorLog(TAG, "initialize() NetSDK handle is null!");
		}
		
		mCASClient = mAppManager.getCASClientSDKInstance();
		if (null == mCASClient) {
			LogUtil.errorLog(TAG, "initialize() CASClient handle is null!");
		} 
		
		mStreamConvert = StreamConvert.getInstance();
		mHardwareCode = LocalInfo.getInstance().getHardwareCode();
		// Read once here; the RTSP, cloud and CAS start methods read the token again before use.
		mSessionID = LocalInfo.getInstance().getAccessToken();
		this.limitStreamOps = limitStreamOps;
		this.playerConfig = playerConfig;
		if (this.playerConfig != null) {
			limitStreamController = new EZLimitStreamController(context, this.limitStreamOps);
			limitStreamController.setLimitDialogTime(8 * 1000)
					.setLimitTime(this.playerConfig.getStreamLimitTime() * 1000)
					.setLimitSwitch(this.playerConfig.getStreamLimitSwitch());
		}
	}
	
	/**
	 * Seconds counted by the CAS watchdog since the last CAS packet; the CAS data callback sets it
	 * to 0.
	 */
	int mCASReconn = 0;
	private Timer mCASReconnTimer = null;
	private TimerTask mCASReconnTimerTask = null;
    

	/**
	 * rtsp client data callback
	 */
	@Override
	public void onDataCallBack(int lRealHandle, int iDataType,
			byte[] pDataBuffer, int iBufSize, int iSrcIP, int iSrcPort,
			int iBlockPos) {
		// Each RTSP packet resets the RTSP watchdog and goes to the data consumer. A type 1 header
		// then reopens the player, and any other packet is fed to the open port. RTSP bytes are
		// not added to mStreamFlow.
		if (mAbort)
			return;

		LogUtil.debugLog(TAG, "onDataCallBack handle:" + lRealHandle
				+ ", dataType:" + iDataType
				+ ", len:" + iBufSize);
		mRtspReconn = 0;
		if (null != mDataConsumer) {
			mDataConsumer.onDataCallBack(lRealHandle, iDataType, pDataBuffer, iBufSize, iSrcIP, iSrcPort, iBlockPos);
		}
		if (1 == iDataType) {
			mHikHeader = pDataBuffer;
			mHeaderLen = iBufSize;
			// Header errors are logged as 340000 plus the engine's last error, and the header
			// stays saved even when the player could not open.
			if (!processStreamHeader(pDataBuffer, iBufSize)) {
				LogUtil.errorLog(TAG, "error:" + (340000 + mRtspEngineHandle.getLastError()));
			} else {
				LogUtil.debugLog(TAG, "MediaPlayer Header success!");
			}
		} else {
			processStreamData(pDataBuffer, iBufSize);
		}

		// Tested again so that a setAbort made while the packet was being processed keeps the
		// packet out of the recording.
		if (!mAbort) {
			saveRecord(pDataBuffer, iBufSize);
		}
	}

	/**
	 * net sdk play back data callback
	 * lPlayHandle play handler
	 */
	@Override
	public void fPlayDataCallBack(int lPlayHandle, int iDataType,
			byte[] pDataBuffer, int iBufSize) {
		// Network SDK packets follow the same flow as the RTSP callback, with three differences.
		// The kept header is cut to 40 bytes, bytes are counted in mStreamFlow, and the record
		// step has no second abort test.
		if(mAbort)
			return;
        if (null != mDataConsumer) {
            mDataConsumer.fPlayDataCallBack(lPlayHandle, iDataType, pDataBuffer, iBufSize);
        }
        if (1 == iDataType) {
            LogUtil.debugLog(TAG, "data head");
            mHikHeader = pDataBuffer;
            // Only the first 40 bytes of a longer header are kept for use when recording starts
            // later, and mHeaderLen is the length of that kept copy.
            if (mHikHeader.length > 40) {
                byte[] headdata = new byte[40];
                for (int i = 0; i < headdata.length; i++) {
                    headdata[i] = mHikHeader[i];
                }
                mHikHeader = headdata;
            }
            // With a 64-byte header buffer, the kept copy and mHeaderLen are both 40. With a
            // 30-byte buffer and iBufSize 30, the array stays as received and mHeaderLen is 30.
            mHeaderLen = Math.min(iBufSize, mHikHeader.length);
            // The player is still opened with the full header buffer and its full length, not the
            // 40-byte copy.
            if (!processStreamHeader(pDataBuffer, iBufSize)) {
                LogUtil.errorLog(TAG, "error:"
                        + (DeviceInfoEx.NET_SDK_ERROR_BASE + mNetSDK
                        .NET_DVR_GetLastError()));
            } else {
                LogUtil.debugLog(TAG, "MediaPlayer Header success!");
            }
        } else {
            processStreamData(pDataBuffer, iBufSize);
        }

        saveRecord(pDataBuffer, iBufSize);
        mStreamFlow += iBufSize;
    }

    /**
     * Called for each packet while mIsRecord is 1. The first call creates the converter from the
     * saved header, not from the current packet, so that packet is not recorded. Later calls feed
     * packets through startSave to inputData. A failure posts message 213, and mTransHandle stays
     * -1 after a failed creation, so the next packet tries again.
     */
    private void saveRecord(byte[] buffer, int size) {
        if (1 == mIsRecord) {
            if (-1 == mTransHandle) {
                LogUtil.debugLog(TAG, "startSave");
                if (!startSave(mHikHeader, mHeaderLen)) {
                    sendMessage(213, 0, 0);
                }
            } else {
                if (!startSave(buffer, size)) {
                    sendMessage(213, 0, 0);
                }
            }
        }
    }

	/**
	 * rtsp client message callback
	 */
	@Override
	public void onMessageCallBack(int handle, int opt, int param1, int param2, int param3) {
		LogUtil.debugLog(TAG, "onMessageCallBack->opt:" + opt + "|param1:" + param1 + "|param2:" + param2
				+ "|param3:" + param3);
		// Late engine events after an abort or after stopPlayByRtspClient post nothing.
		if(mAbort || mPlayStat == STAT_STOP)
			return;

		// opt 258 is reported as message 208 with arg1 340258. opt 256 ends the current engine's
		// stream: the watchdog stops, then isPlayByRtspFinish either reports the end or moves
		// mRemotePlayBackFile to the next segment. In the second case a new engine is started for
		// that segment.
		if (opt == 258) {
			sendMessage(208, 340000 + opt, 0);
		} else if(opt == 256) {
			LogUtil.debugLog(TAG, "Rtsp->onMessageCallBack:" + opt);
			stopRtspReconnTimer();
			if (!isPlayByRtspFinish(opt)) {
				boolean isOpenSound = isSoundOpen();
				// The old index is saved before startPlayByRtsp replaces mRtspEngineIndex. The old
				// engine is closed only after the new start; if the start throws, it is closed
				// after 208 is posted with the exception's code.
				int oldIndex = mRtspEngineIndex;
				try {
					startPlayByRtsp();
					if (isOpenSound) {
						openSound();
					}
				} catch (BaseException e) {
					e.printStackTrace();
					sendMessage(208, e.getErrorCode(), 0);
				}
				
				closeRtspConn(oldIndex);
			}
		}
	}

	/**
	 * cas client message callback
	 */
	@Override
	public void onMessageCallBack(int sessionHandle, int msgType, int msgCode, int errorCode, int reserved1,
			int reserved2) {
		// Only CAS messages of type 30 with error 101, 102 or 103 are passed on, as message 208
		// with arg1 381000 plus the error, so 102 gives 381102. All other messages, and any that
		// arrive after an abort or stop, are dropped.
		if (!mAbort && mPlayStat != STAT_STOP && msgType == 30
				&& (errorCode == 101 || errorCode == 103 || errorCode == 102)) {
			sendMessage(208, 381000 + errorCode, 0);
		}
	}

	/**
	 * Implemented for ProgressNotifyCallBack; progress frames are ignored.
	 */
	@Override
	public void onProgressNotifyCallBack(int frameType, int userData, byte[] frameData) {
	}

	/**
	 * set player screen display area
	 * @param isFullScreen full screen or not
	 * @param realRect screen size
	 * @param showRect show size
	 * @throws InnerException play parameter internal error
	 * @throws PlaySDKException player call method fail
	 */
	public void setDisplayRegion(boolean isFullScreen, CustomRect realRect, CustomRect showRect)
			throws InnerException, PlaySDKException
	{
		// Needs an open port and STAT_PLAY or STAT_PAUSE. When not full screen, the player is
		// first called with a null region, and the rect null check comes only after that call. The
		// crop is then computed from the sizes the player writes into outWidth and outHeight, and
		// the player is called again with it. Failures throw 320000 plus the value mPlaySDK.d
		// returns for the port.
		if (-1 == mPlayPort) {
			throw new InnerException("play port == -1");
		} else if ((STAT_PLAY != mPlayStat) && (STAT_PAUSE != mPlayStat)) {
			throw new InnerException("mPlayStat = " + mPlayStat);
		}
		if (!isFullScreen) {
			if(!mPlaySDK.a(mPlayPort, 0, null, mPlaySurface, 1)) {
				throw new PlaySDKException("play sdk get jpeg fail, error code:", 320000 + mPlaySDK.d(mPlayPort));
			}
		}
		if (realRect == null || showRect == null) {
			throw new InnerException("original/current is null");
		}
		b outWidth = new b();
		b outHeight = new b();
		if(!mPlaySDK.a(mPlayPort, outWidth, outHeight)) {
			throw new PlaySDKException("play sdk get jpeg fail, error code:", 320000 + mPlaySDK.d(mPlayPort));
		}
		// Worked example: realRect 1080 wide and showRect 2160 wide give a ratio of 0.5. For a
		// 1920 × 1080 picture, cutWidth is then 960 and cutHeight 540, since the height reuses the
		// width ratio. With showRect left at -540 and realRect left at 0, imgLeft is 1920 × 540 /
		// 2160 = 480.
		float cutWidthRatio = (float)(1.0 * realRect.getWidth() / showRect.getWidth());
		float cutWidth = cutWidthRatio * outWidth.a;
		float cutHeightRatio = cutWidthRatio;
		float cutHeight = cutHeightRatio * outHeight.a;
		// The offsets use absolute differences, so the direction of the shift is lost. The top
		// offset divides by showRect's height while the crop size uses the width ratio.
		float imgLeft = (float)(outWidth.a * Math.abs(showRect.getLeft() - realRect.getLeft()) * 1.0 / showRect.getWidth());
		float imgTop = (float)(outHeight.a * Math.abs(showRect.getTop() - realRect.getTop()) * 1.0 / showRect.getHeight());

		// imgRect covers the whole picture and rect the crop. a and c hold left and top; b and d
		// hold left plus width and top plus height, so in the example rect runs from 480 to 1440
		// across. Both pass through CustomRect.judgeRect before the final player call.
		c imgRect = new c();
		imgRect.a = 0;
		imgRect.c = 0;
		imgRect.b = outWidth.a;
		imgRect.d = outHeight.a;

		c rect = new c();
		rect.a = (int) imgLeft;
		rect.c = (int) imgTop;
		rect.b = (int) (imgLeft + cutWidth);
		rect.d = (int) (cutHeight + imgTop);
		CustomRect.judgeRect(imgRect, rect);
		if(!mPlaySDK.a(mPlayPort, 0, rect, mPlaySurface, 1)) {
			throw new PlaySDKException("play sdk get jpeg fail, error code:", 320000 + mPlaySDK.d(mPlayPort));
		}
	}

	/**
	 * record current play stream to file
	 * recordFileName save file name
	 */
	public void startRecord(String recordFileName) throws InnerException {
		// Only sets the mode and file name; saveRecord creates the converter when the next packet
		// arrives. Throws if a recording is already on.
		if (1 == mIsRecord) {
			throw new InnerException("is recording");
		}
		
		outputDataCallback = null;
		this.recordFileName = recordFileName;
		mIsRecord = 1;
	}

	/**
	 * record current play stream by call back
	 * outputDataCallback converted data callback
	 */
	public void startRecord(StreamConvertCB.OutputDataCB outputDataCallback) throws InnerException {
		if (1 == mIsRecord) {
			throw new InnerException("is recording");
		}
		
		// Converted output goes to outputDataCallback instead of a file, and the file name is
		// cleared so that startSave has only one sink.
		this.outputDataCallback = outputDataCallback;
		recordFileName = null;
		mIsRecord = 1;
	}
	
	/**
	 * stop play back record
	 */
	public void stopRecord() {
		LogUtil.debugLog(TAG, "play back stopRecord");
		// mIsRecord is cleared before stopSave releases the converter, so data callbacks stop
		// calling saveRecord first. With no recording on, nothing happens.
		if (0 != mIsRecord) {
			mIsRecord = 0;

            stopSave();
			outputDataCallback = null;
			recordFileName = null;
		}
	}

	/**
	 * is open sound or not
	 */
	public boolean isSoundOpen() {
		LogUtil.debugLog(TAG,  "isSoundOpen:" + mIsSoundOpen);
		return mIsSoundOpen;
	}
	
	/**
	 * get Rtsp Times
	 */
	public long[] getRtspTimes() {
		return mRtspTimes;
	}

	/**
	 * open sound
	 * @return is open sound   
	 */
	public boolean openSound() {
		// Returns false with no port or no player. If the flag already reads open, the player is
		// called again but the flag and result stay true whatever that call returns. Otherwise the
		// flag takes the call's result.
		boolean result;

        if (-1 == mPlayPort || null == mPlaySDK) {
            result = false;
        } else {
            if (mIsSoundOpen) {
                mPlaySDK.f(mPlayPort);
            } else {
                mIsSoundOpen = mPlaySDK.f(mPlayPort);
            }
            result = mIsSoundOpen;
        }
		return result;
	}

	/**
	 * close sound
	 */
	public void stopSound() {
		// Acts only when a port exists and the flag is set. On failure the flag stays true and
		// 320000 plus the value from mPlaySDK.d for the port is logged.
		if (-1 != mPlayPort && null != mPlaySDK && mIsSoundOpen) {
			if (mPlaySDK.d()) {
				mIsSoundOpen = false;
			} else {
				LogUtil.debugLog("stopSound", 
						"error" + (320000 + mPlaySDK.d(mPlayPort)));
			}
		}
	}

	/**
	 * get OSD time 
	 * @return OSD time
	 */
	public Calendar getOSDTime() {
		// Returns null with no player or no port, or when the player call that fills systemTime
		// returns false. Otherwise the second value, less one, goes in as the zero-based Calendar
		// month. The shared mOSDTime is returned, so each call overwrites what an earlier call
		// returned.
		Calendar osdTime = null;
		if(null != mPlaySDK && mPlayPort >= 0){
            d systemTime = new d();
            if (mPlaySDK.a(mPlayPort, systemTime)) {
                mOSDTime.set(systemTime.a,
                        systemTime.b - 1, systemTime.c,
                        systemTime.d, systemTime.e,
                        systemTime.f);
                osdTime = mOSDTime;
            }
		}
		return osdTime;
	}

	public void capturePictrue(String path, String qualityFileName, Resources resources, int quality)
					throws InnerException, PlaySDKException {
		// Needs an open port. Width and height are read from the player, and a buffer sized from
		// them is filled with a JPEG. Only jpegSize.a bytes, with the dimensions, go to
		// Utils.saveCapturePictrue. Player failures throw 320000 plus the value from mPlaySDK.d,
		// and running out of memory becomes an InnerException.
		if (-1 == mPlayPort) {
			throw new InnerException("play port == -1");
		} else {
			b width = new b();
			b height = new b();
			if (!mPlaySDK.a(mPlayPort, width, height)) {
				throw new PlaySDKException("play sdk get pic size fail, error code:", 320000 + mPlaySDK.d(mPlayPort));
			} else {
				b jpegSize = new b();
				LogUtil.debugLog("picsize", "width:" + width.a);
				LogUtil.debugLog("picsize", "height" + height.a);
				byte[] jpegBuf = null;
				// The buffer is sized for one YUV 4:2:0 frame. For example, 1920 × 1080 × 3 / 2 is
				// 3,110,400 bytes. The JPEG written into it is expected to be smaller. Its real
				// length comes back in jpegSize.
				int bufSize = width.a*height.a*3/2;
				try {
					jpegBuf = new byte[bufSize];
				} catch (OutOfMemoryError e) {
					throw new InnerException("OutOfMemoryError ");
				}
				boolean getjpeg = mPlaySDK.b(mPlayPort, jpegBuf, bufSize, jpegSize);
				LogUtil.debugLog("capturePictrue", "bufSize="+bufSize);
				LogUtil.debugLog("capturePictrue", "JPEGSize="+jpegSize.a);
				if (!getjpeg){
					throw new PlaySDKException("play sdk get jpeg fail, error code:", 320000 + mPlaySDK.d(mPlayPort));
				}
				Utils.saveCapturePictrue(path, qualityFileName, jpegBuf, jpegSize.a,
						width.a, height.a, resources, quality);
			}
		}
	}
	/**
	 * Same capture as above, but returns the whole buffer. The JPEG is only the first jpegSize bytes,
	 * and that length is not returned.
	 */
	public byte[] capturePictrue() throws InnerException, PlaySDKException {
		byte[] jpegBuf = null;
		if (-1 == mPlayPort) {
			throw new InnerException("play port == -1");
		} else {
			b width = new b();
			b height = new b();
			if (!mPlaySDK.a(mPlayPort, width, height)) {
				throw new PlaySDKException("play sdk get pic size fail, error code:", 320000 + mPlaySDK.d(mPlayPort));
			} else {
				b jpegSize = new b();
				LogUtil.debugLog("picsize", "width:" + width.a);
				LogUtil.debugLog("picsize", "height" + height.a);
				// Same sizing as above, so 1280 × 720 gives 1280 × 720 × 3 / 2 = 1,382,400 bytes.
				int bufSize = width.a*height.a*3/2;
				try {
					jpegBuf = new byte[bufSize];
				} catch (OutOfMemoryError e) {
					throw new InnerException("OutOfMemoryError ");
				}
				boolean getjpeg = mPlaySDK.b(mPlayPort, jpegBuf, bufSize, jpegSize);
				LogUtil.debugLog("capturePictrue", "bufSize="+bufSize);
				LogUtil.debugLog("capturePictrue", "JPEGSize="+jpegSize.a);
				if (!getjpeg){
					throw new PlaySDKException("play sdk get jpeg fail, error code:", 320000 + mPlaySDK.d(mPlayPort));
				}
			}
		}
		return jpegBuf;
	}
	/**
	 * Returns false on any failure instead of throwing. The size query result is not checked. Only
	 * the JPEG's length of the buffer is written.
	 */
	public boolean capturePictrue(File dest) {

		if (-1 == mPlayPort) {
			return false;
		} else {
			b width = new b();
			b height = new b();
			mPlaySDK.a(mPlayPort, width, height);
			b jpegSize = new b();
			int bufSize = width.a*height.a*3/2;
			byte[] jpegBuf = new byte[bufSize];
			boolean getjpeg = mPlaySDK.b(mPlayPort, jpegBuf,bufSize, jpegSize);

			if (!getjpeg) {
				return false;
			} else {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(dest);
					out.write(jpegBuf,0,jpegSize.a);
					out.flush();
					out.close();
					return true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally{
					if (null != out) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		// Reached when opening or writing the file throws; the exception is printed and the stream
		// is closed in finally.
		return false;
	}

	/**
	 * start play back by net sdk
	 * @param remotePlayBackFile playBack file
	 * @param loginHandle net sdk login handle
	 * @param channel channel
	 * @param deviceInfoEx DeviceInfoEx
	 * @param subDeviceInfoEx subordinate DeviceInfoEx
	 * @throws HCNetSDKException net sdk call fail
	 * @throws PlaySDKException player sdk not initialized
	 */
	public void startPlay(RemotePlayBackFile remotePlayBackFile, int loginHandle, int channel,
                          DeviceInfoEx deviceInfoEx, DeviceInfoEx subDeviceInfoEx) throws HCNetSDKException, PlaySDKException {
        // Network SDK path. The device info and file are stored first, then a null player or
        // network SDK throws. Message 218 is posted before the time range is requested, with each
        // bound converted field by field.
        LogUtil.errorLog(TAG, ">>>>>>>>>>>>>>>>>>>>>HCNetSDK startPlay");
        mDeviceInfoEx = deviceInfoEx;
        mSubordinateDeviceInfoEx = subDeviceInfoEx;
        mRemotePlayBackFile = remotePlayBackFile;
        if (null == mPlaySDK) {
            throw new PlaySDKException("player sdk eques null", 320100);
        }

        if (null == mNetSDK) {
            throw new HCNetSDKException("net sdk eques null", DeviceInfoEx.NET_SDK_NOT_AVAILABLE);
        }

        if(mAbort)
            return;
        
        sendMessage(218, 0, 0);
        NET_DVR_TIME startTime = calendarToNetSDKTime(mRemotePlayBackFile.getStartTime());
        NET_DVR_TIME stopTime = calendarToNetSDKTime(mRemotePlayBackFile.getStopTime());
        
        mNetSDKHandle
                = mNetSDK.NET_DVR_PlayBackByTime(loginHandle, channel, startTime, stopTime);
        if (-1 == mNetSDKHandle) {
            int iError = DeviceInfoEx.NET_SDK_ERROR_BASE + mNetSDK.NET_DVR_GetLastError();
            // For these five codes (NET_SDK_ERROR_BASE plus the SDK error), the request is retried
            // up to three more times, 1 s apart. i takes the values 1, 2 and 3 with a call each
            // time, and i = 4 breaks. An abort or a valid handle ends the loop sooner, and any
            // other code goes straight to the throw.
            if (iError == 330007 
            		|| iError == 330024
            		|| iError == 330008
            		|| iError == 330009
            		|| iError == 330010)
            {
                boolean isGetNetSDKHandle = false;
            	int i = 0;
                while (false == isGetNetSDKHandle && !mAbort) {
                	i++;
                	if (i>3) {
                		break;
                	}
                	
                	try {
                		Thread.sleep(1000);
                	} catch (InterruptedException e) {
                		e.printStackTrace();
                	}
                	
                	try {
                		mNetSDKHandle = mNetSDK.NET_DVR_PlayBackByTime(loginHandle, channel, 
                                startTime, stopTime);
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                	
                	if (-1 != mNetSDKHandle) {
						isGetNetSDKHandle = true;
					}
				}
			}
        }
        	
        // Thrown with the error current after the last attempt.
        if (-1 == mNetSDKHandle) {
            throw new HCNetSDKException("play back error", DeviceInfoEx.NET_SDK_ERROR_BASE + mNetSDK.NET_DVR_GetLastError());
        }
        	
        // Returning here keeps mNetSDKHandle set; stopPlay releases it through stopPlayBack.
        if(mAbort)
            return;
        // The data callback is registered before the start control call, so it is in place when
        // data begins to flow.
        mNetSDK.NET_DVR_SetPlayDataCallBack(mNetSDKHandle, this);
            
        // Control code 1 is retried on the same five errors, in the same way as the request.
        // pauseByPisa sends code 3 and resume sends code 4 on the same handle.
        boolean resultNETStart
                = mNetSDK.NET_DVR_PlayBackControl_V40(mNetSDKHandle, 1, null, 0, null);
        int errorCode;
        if (!resultNETStart) {
            errorCode = DeviceInfoEx.NET_SDK_ERROR_BASE + mNetSDK.NET_DVR_GetLastError();
            if(errorCode == 330007 
            		|| errorCode == 330024
            		|| errorCode == 330008
            		|| errorCode == 330009
            		|| errorCode == 330010)
            {
            	int i = 0;
	            while (!resultNETStart && !mAbort) {
	               	i++;
	               	if (i>3) {
						break;
					}
	               	
	               	try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	               	
	               	try {
	                    resultNETStart = mNetSDK.NET_DVR_PlayBackControl_V40(mNetSDKHandle, 1, null, 0, null);
	               	} catch (Exception e) {
	               		e.printStackTrace();
	               	}
				}
			}
        }
            
        // On final failure the playback is stopped and the handle cleared before the throw, so
        // stopPlay finds no handle left.
        if (!resultNETStart) {
            mNetSDK.NET_DVR_StopPlayBack(mNetSDKHandle);
            mNetSDKHandle = -1;
            throw new HCNetSDKException("play back error", DeviceInfoEx.NET_SDK_ERROR_BASE + mNetSDK.NET_DVR_GetLastError());
        }
            
        // Unlike the RTSP and CAS paths, this path starts no watchdog or limit timer.
        mPlayStat = STAT_PLAY;
    }

    /**
     * close connection rtsp
     */
    final void closeRtspConn(final int engineIndex) {

        // Takes the index as a parameter so the RTSP message callback can close the previous
        // engine after mRtspEngineIndex already names the new one. Processing is stopped before
        // the engine is released. An index of -1 or a null client does nothing.
        if (mRtspEngineHandle != null && -1 != engineIndex) {
            LogUtil.debugLog(TAG, "stoplayByRtspClient mRtspEngineIndex=" + engineIndex);
            mRtspEngineHandle.stopRtspProc(engineIndex);
            LogUtil.debugLog(TAG, "releaseRtspClientEngineer");
            mRtspEngineHandle.releaseRtspClientEngineer(engineIndex);
            LogUtil.debugLog(TAG, "releaseRtspClientEngineer" + engineIndex);
        }
    }

    /**
     * stop play
     */
    public void stopPlayByRtspClient() {
        // The watchdog stops first so it cannot post a timeout during teardown. Sound, player,
        // consumer, limit timer and engine are closed next, and then the state and sound flag are
        // reset.
        LogUtil.errorLog(TAG, ">>>>>>>>>>>>>>>>>>>>>>>stoplayByRtspClient");

        stopRtspReconnTimer();
        stopSound();
        closePlayer();
        if (null != mDataConsumer) {
            mDataConsumer.closePlayer();
        }
        if(limitStreamController != null) {
            LogUtil.i(TAG, "stopPlayByRtspClient: stopLimitTimer after retries");
            limitStreamController.stopLimitTimer();
        }
        closeRtspConn(mRtspEngineIndex);
        mRtspEngineIndex = -1;
        mPlayStat = STAT_STOP;
        mIsSoundOpen = true;
    }

	/**
	 * start play back by rtsp client
	 * @param playBackFile playBack file
	 * @param deviceInfoEx DeviceInfoEx
	 * @param iStartChan channel
	 * @param subordinateDeviceInfoEx subordinate DeviceInfoEx
	 * @param fileList remote file list
	 * @param cloudFileList cloud file list
	 * @param deviceID device id
	 * @throws BaseException play fail
	 */
	public void startPlayByRtspClient(RemotePlayBackFile playBackFile, DeviceInfoEx deviceInfoEx, int iStartChan,
                                      DeviceInfoEx subordinateDeviceInfoEx, List<RemoteFileInfo> fileList,
                                      List<CloudFileEx> cloudFileList, String deviceID) throws BaseException {
		// Stores what later segment switching needs: isPlayByRtspFinish reads mFileList and
		// mRemotePlayBackFile, and startPlayByRtsp reads the device, channel and device ID.
		// Message 218 is posted before the first attempt.
		mDeviceInfoEx = deviceInfoEx;
        mSubordinateDeviceInfoEx = subordinateDeviceInfoEx;
        mRemotePlayBackFile = playBackFile;
		mDeviceID = deviceID; 
        mChannelNo = iStartChan;
        mFileList = fileList;
        mCloudFileList = cloudFileList;
        sendMessage(218, 0, 0);
		startPlayByRtsp();
	}

	/**
	 * start play rtsp
	 * @throws BaseException
	 */
	final void startPlayByRtsp() throws BaseException{
		// Builds the playback URL and asks the engine to play the current segment, with up to four
		// attempts. One engine is created per call and reused across its attempts.
		if (null == mRtspEngineHandle) {
			LogUtil.errorLog(TAG, "initialize() RtspClient handle is null!");
			throw new RtspClientException("initialize() RtspClient handle is null!", 
					340002);
		}

        // The token is read fresh, and at most its first 32 characters become the key. A
        // 40-character token gives its first 32; a 20-character one is used whole.
        mSessionID = LocalInfo.getInstance().getAccessToken();
        String encryptionKey;
        if (mSessionID.length() > 32) {
            encryptionKey = mSessionID.substring(0, 32);
        } else {
            encryptionKey = mSessionID;
        }

		mRtspEngineIndex
                = mRtspEngineHandle.createRtspClientEngine(this, 0);
		LogUtil.debugLog(TAG, "mRtspEngineIndex  createRtspClientEngine" + mRtspEngineIndex);
        if (-1 == mRtspEngineIndex) {
            throw new RtspClientException("RtspClient createRtspClientEngine failed!",
                    mRtspEngineHandle.getLastError() + 340000);
        }

        // An abort here leaves the new engine in mRtspEngineIndex, where stopPlayByRtspClient
        // closes it.
        if (mAbort) {
            return;
        }

        // The segment's file supplies the fields of the non-V17 URL and, for both URL forms, the
        // time bounds given to playbackByTime.
        RemoteFileInfo fileInfo = mRemotePlayBackFile.getRemoteFileInfo();
        int count = 0;
        // The loop allows up to four attempts: count runs from 1 to 4, and the throws check count
        // > 3.
        while(count <= 3) {
        	count++;
        	if (mAbort) {
				break;
			}

			String playUrl;

			StringBuffer urlBuffer = new StringBuffer("");
			// V17 devices get the Cfile URL. It carries the requested start and stop in
			// convertTime form, the key, a channel token, the password, the ISP type and protocol
			// 2. Token error 10031 throws at once. Other token errors skip to the next attempt,
			// and on the fourth attempt they are rethrown.
			if(mDeviceInfoEx.isSupportV17()) {
                String vtduToken;
                try {
                    vtduToken = mDeviceInfoEx.getVtduToken(mChannelNo);
                } catch (BaseException e) {
                    if(e.getErrorCode() == 10031){
                        throw new BaseException("10031, please use YS app to unbind the mobile", e.getErrorCode(), count);
                    } else if (count <= 3){
                        continue;
                    } else {
                        throw e;
                    }
                }
                String encryptPwd = mDeviceInfoEx.getEncryptPwd();
                // An empty or missing password is written as the four letters null.
                if(encryptPwd == null || encryptPwd.equals("")) {
                    encryptPwd = "null";
                }
                int isp = AppManager.ISP_TYPE_DIANXIN;
                int protocol;
                
                protocol = 2;
                // AppManager is given the default ISP type and returns the one to put in the URL.
                isp = mAppManager.getPlayISPType(isp);
                urlBuffer.append("rtsp://").append(mDeviceInfoEx.getVtmIp()).append(":")
                        .append(mDeviceInfoEx.getVtmPort()).append("/Cfile://")
                        .append(mDeviceInfoEx.getDeviceID()).append(":")
                        .append(mChannelNo).append(":")
                        .append("0").append(":")
                        .append("0").append(":")
                        .append(convertTime(mRemotePlayBackFile.getStartTime())).append(":")
                        .append(convertTime(mRemotePlayBackFile.getStopTime())).append(":")
                        .append(mDeviceInfoEx.getCasIp()).append(":")
                        .append(mDeviceInfoEx.getCasPort()).append(":")
                        .append(mDeviceID).append("?")
                        .append(encryptionKey).append(":")
                        .append(vtduToken).append(":")
                        .append(encryptPwd).append(":")
                        .append(isp).append(":")
                        .append(protocol);
            } else {
                // Otherwise the Efile URL carries the stream server address, file name, size, and
                // the file's bounds in whole seconds, so 1,234,567,890 ms becomes 1234567.
                urlBuffer.append("rtsp://").append(mDeviceInfoEx.getVtmIp()).append(":")
                        .append(mDeviceInfoEx.getVtmPort()).append("/Efile://")
                        .append(mDeviceInfoEx.getPpvsAddr()).append(":")
                        .append(mDeviceInfoEx.getPpvsPort()).append(":")
                        .append(mDeviceInfoEx.getDeviceID()).append(":")
                        .append(mChannelNo).append(":")
                        .append(fileInfo.getFileName()).append(":")
                        .append(fileInfo.getFileSize()).append(":")
                        .append("0:")
                        .append(fileInfo.getStartTime().getTimeInMillis() / 1000).append(":")
                        .append(fileInfo.getStopTime().getTimeInMillis() / 1000);
            }

			playUrl = urlBuffer.toString();

            // Playback starts at the later of the requested start and the file's start, and always
            // ends at the file's stop. One engine therefore plays at most one file, and the next
            // file is reached through message 256 and isPlayByRtspFinish.
            ABS_TIME startTime;
            if (mRemotePlayBackFile.getStartTime().getTimeInMillis() > fileInfo.getStartTime()
                    .getTimeInMillis()) {
                startTime = calendarToABS(mRemotePlayBackFile.getStartTime());
            } else {
                startTime = calendarToABS(fileInfo.getStartTime());
            }
            ABS_TIME endTime;
            endTime = calendarToABS(fileInfo.getStopTime());

            LogUtil.debugLog("debug_time",
                    "rtsp->" + "start:" + startTime.getYear() + "-" + startTime.getMonth() + "-"
                            + startTime.getDay() + " " + startTime.getHour() + ":" + startTime
                            .getMinute() + ":" + startTime.getSecond() + " stop:" + endTime
                            .getYear() + "-" + endTime.getMonth() + "-" + endTime.getDay() + " "
                            + endTime.getHour() + ":" + endTime.getMinute() + ":" + endTime
                            .getSecond());

            if (mAbort) {
                break;
            }

			LogUtil.debugLog(TAG, "username is "+mDeviceInfoEx.getUserName());

            boolean isOk = mRtspEngineHandle.playbackByTime(
                    mRtspEngineIndex, playUrl, 
                    mDeviceInfoEx.getUserName(), 
                    mDeviceInfoEx.getPassword(),
                    startTime, endTime);

            // The request time and engine timings are recorded whether or not the call worked.
            mPlayTimeInfo.setRequestTime();
            mRtspEngineHandle.getTimes(mRtspEngineIndex, mRtspTimes);
            if (!isOk) {
                int rtspErrorCode = 340000;
                rtspErrorCode += mRtspEngineHandle.getLastError();
                // Errors are 340000 plus the engine's last error. 340403 and 340026 clear the
                // device's cached operation code and key. 340406 and 340413 clear the cached
                // channel tokens, and 340410 is only logged. Each throws on the fourth attempt and
                // otherwise retries at once.
                if (rtspErrorCode == 340403 ||
                        rtspErrorCode == 340026) {
                    mDeviceInfoEx.setOperationCode(null);
                    mDeviceInfoEx.setEncryptKey(null);
                    if (count > 3) {
                        throw new RtspClientException("RtspClient playbackByTime failed!", rtspErrorCode, count);
                    }
                } else if (rtspErrorCode == 340406 ||
                        rtspErrorCode == 340413) {
                    OblatixAPI.getInstance().clearVtduTokens();
                    if(count > 3) {
                        throw new RtspClientException("RtspClient playbackByTime failed!", rtspErrorCode, count);
                    }
                } else if(rtspErrorCode == 340410) {
                    LogUtil.debugLog(TAG, "RtspClient playbackByTime :" + rtspErrorCode);
                    if (count > 3) {
                        throw new RtspClientException("RtspClient playbackByTime failed!", rtspErrorCode, count);
                    }
				} else {
                    if (count > 3) {
                        LogUtil.debugLog(TAG, "releaseRtspClientEngineer");
                        mRtspEngineHandle.releaseRtspClientEngineer(mRtspEngineIndex);
                        LogUtil.debugLog(TAG, "releaseRtspClientEngineer" + mRtspEngineIndex);
                        mRtspEngineIndex = -1;
                        throw new RtspClientException("RtspClient playbackByTime failed!", rtspErrorCode, count);
                    }
                }
            } else {
                // On success the watchdog starts, and the limit timer too when configured. If an
                // abort ends the loop first, the method returns with no error and the state
                // unchanged.
                mPlayStat = STAT_PLAY;
                startRtspReconnTimer();
                if(limitStreamController != null) {
                    limitStreamController.startLimitTimer();
                }
                break;
            }
        }
	}

	public void resumeByRtspClient() throws PlaySDKException, RtspClientException {
		// The player is called with 0 before the engine resumes, and a missing engine still throws
		// 340002 after that call. The state becomes STAT_PLAY only when the engine resume works.
		if (null != mPlaySDK && -1 != mPlayPort) {
			if (!mPlaySDK.a(mPlayPort, 0)) {
				throw new PlaySDKException("player call pause method fail", 320000 + mPlaySDK.d(mPlayPort));
			}
		}
		if (null == mRtspEngineHandle || -1 == mRtspEngineIndex) {
			throw new RtspClientException("mRtspEngineHandle == null or mRtspEngineIndex is invalidate", 340002);
		} else {
			if (!mRtspEngineHandle.resume(mRtspEngineIndex)) {
				throw new RtspClientException("mRtspEngineHandle startRtspProc fail. error:", 340000 + mRtspEngineHandle.getLastError());
			} else {
				mPlayStat = STAT_PLAY;
			}
		}
	}

	public void pauseByRtspClient() throws PlaySDKException, RtspClientException {	
		// Mirror of resumeByRtspClient: the player is called with 1, then the engine pauses. The
		// state becomes STAT_PAUSE only when the engine pause works.
		if (mPlayPort != -1 && null != mPlaySDK) {
			if (!mPlaySDK.a(mPlayPort, 1)) {
				throw new PlaySDKException("play sdk pause fail", 320000 + mPlaySDK.d(mPlayPort));
			}
		}

		if (null == mRtspEngineHandle || -1 == mRtspEngineIndex) {
			throw new RtspClientException("mRtspEngineHandle == null or mRtspEngineIndex is invalidate", 340002);
		} else {

			if (!mRtspEngineHandle.pause(mRtspEngineIndex)) {
				throw new RtspClientException("RtspClient startRtspProc failed!",
						340000 + mRtspEngineHandle.getLastError());
			} else {
				mPlayStat = STAT_PAUSE;
			}
		}
	}
	
	public int getPlayBackType() {
		return this.mPlayBackType;
	}
	
	public void setPlayBackType(int playBackType) {
		// Also stamps the type time. Type 5 makes openPlayer, startSave and the CAS data callback
		// use the cloud file's key checksum. Type 4 passes true to getStreamInfo in
		// newDeviceStartPlay.
		mPlayBackType = playBackType;
		mPlayTimeInfo.setTypeTime();
	}
	
	public String getCloudServerUrl() {
		return mCloudServerUrl;
	}

	private ABS_TIME calendarToABS(Calendar calendar) {
		ABS_TIME time = new ABS_TIME();
        time.setYear(calendar.get(Calendar.YEAR));
        // Calendar months start at 0, so one is added: Calendar.MARCH, which is 2, becomes 3.
        time.setMonth(calendar.get(Calendar.MONTH) + 1);
        time.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        time.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        time.setMinute(calendar.get(Calendar.MINUTE));
        time.setSecond(calendar.get(Calendar.SECOND));

        return time;
    }

	private NET_DVR_TIME calendarToNetSDKTime(Calendar calendar) {
		NET_DVR_TIME net_dvr_time = new NET_DVR_TIME();
        net_dvr_time.dwYear = calendar.get(Calendar.YEAR);
        // Same month adjustment as calendarToABS, written into the network SDK's time structure.
        net_dvr_time.dwMonth = calendar.get(Calendar.MONTH) + 1;
        net_dvr_time.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        net_dvr_time.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
        net_dvr_time.dwMinute = calendar.get(Calendar.MINUTE);
        net_dvr_time.dwSecond = calendar.get(Calendar.SECOND);

        return net_dvr_time;
    }

	public void playCloudReplay(RemotePlayBackFile remotePlayBackFile, DeviceInfoEx deviceInfoEx,
								int iStartChan, List<CloudFileEx> cloudFileList, List<RemoteFileInfo> fileList)
			throws CASClientSDKException, PlaySDKException {
		// Cloud recordings over CAS. The download path names the stream server, a replay request
		// is built from the requested range and camera, and cloudReplayStart is tried up to four
		// times with no pause. Unlike newDeviceStartPlay, success starts only the CAS watchdog,
		// not the limit timer.
		mDeviceInfoEx = deviceInfoEx;
		mChannelNo = iStartChan;
		mCloudFileList = cloudFileList;
		mFileList = fileList;
		mRemotePlayBackFile = remotePlayBackFile;
		LogUtil.i(TAG, "Enter playCloudReplay" + ", "
				+ " .this:" +this);

		if (null == mCASClient) {
			throw new CASClientSDKException("net sdk eques null", 389998);
		}
		
        if (null == mPlaySDK) {
			throw new PlaySDKException("player sdk eques null", 320100);
        }

        sendMessage(218, 0, 0);

        mSessionID = LocalInfo.getInstance().getAccessToken();
		if(mAbort) {
			LogUtil.i(TAG, "playCloudReplay, aborting" +" .this:" +this);
			return;
		}
		
		/**
		 * first call calck cloud server route
		 */
		String downloadPath = mRemotePlayBackFile.getCloudFile().getDownloadPath();
		ST_SERVER_INFO serverInfo = null;
		if (null != downloadPath && !downloadPath.equals("")) {
			// The path must split into exactly two parts on ':'. A host name is resolved through
			// AppManager, an IP is used as it stands, and a numeric second part becomes the port.
			// With no ':', serverInfo stays null; with a non-numeric port, the port stays 0.
			// Either way the check below throws 389996.
			String[] cloudServerInfo = downloadPath.split(":");
			if (cloudServerInfo.length == 2) {
				serverInfo = new ST_SERVER_INFO();
				/**
				 * parameter 1 cloud stream server ip
				 */
				if (!Utils.isIp(cloudServerInfo[0])) {
					serverInfo.szServerIP = AppManager.getInetAddress(cloudServerInfo[0]);
				} else {
					serverInfo.szServerIP = cloudServerInfo[0];
				}
				if (Utils.isNumeric(cloudServerInfo[1])) {
					/**
					 * parameter 2 cloud stream server port
					 */
					serverInfo.nServerPort = Integer.parseInt(cloudServerInfo[1]);
				}
			}
		}
		
		if (null == serverInfo || TextUtils.isEmpty(serverInfo.szServerIP) 
				|| serverInfo.nServerPort == 0) {
			throw new CASClientSDKException("mStreamServerInfo null", 389996);
		} else {
			// Kept as ip:port for getCloudServerUrl.
			mCloudServerUrl = serverInfo.szServerIP+":"+serverInfo.nServerPort;
			LogUtil.i (TAG, "playCloudReplay" + ", serverUrl:"+ mCloudServerUrl + " .this:" + this);
		}
		
		// Apart from the times in convertTime form, the camera (serial, '_', channel, so channel 1
		// gives serial_1) and the session, every field has a fixed value.
		ST_CLOUDREPLAY_INFO replayInfo = new ST_CLOUDREPLAY_INFO();
		replayInfo.iFileType = 1;
		replayInfo.iStreamType = 0;
		replayInfo.iPlayType = 1;
		replayInfo.szAuthorization = "";

		replayInfo.szFileID = "";
        replayInfo.szOffsetTime = "";
		replayInfo.iFrontType = 2;
		/**
		 * replay begin time
		 */
		replayInfo.szBeginTime = convertTime(mRemotePlayBackFile.getStartTime());
		/**
		 * replay end time
		 */
		replayInfo.szEndTime = convertTime(mRemotePlayBackFile.getStopTime());
		/**
		 * replay camera serial number and channel
		 */
		replayInfo.szCamera = mDeviceInfoEx.getDeviceID() + "_" + iStartChan;

		/**
		 * app client session
		 */
		// The client session is a fixed prefix followed by the access token read above.
		replayInfo.szClientSession = "hik$shipin7#1#USK#" + mSessionID;
		LogUtil.debugLog("cloudplay", 
				replayInfo.szBeginTime + "  "
						+ replayInfo.szEndTime + "  "
						+ replayInfo.szCamera);
		if(mAbort)
			return;

		// The session uses this as its callback, so CAS data and messages arrive at the five- and
		// six-argument overloads. Failure codes add PLAY_BACK_ERROR_MIN to the CAS error.
		mSessionHandle = mCASClient.createSession(this);
		if (-1 == mSessionHandle) {
			throw new CASClientSDKException("create cas session fail:", mCASClient.getLastError() + BaseException.PLAY_BACK_ERROR_MIN);
		}

		if(mAbort)
			return;
		int count = 0;
		// count runs from 1 to 4. The fourth failure throws with the attempt count, and an abort
		// ends the loop without an error.
		while (count <= 3) {
			count++;
			if (mAbort) {
				break;
			} 
			
			if (mCASClient.cloudReplayStart(mSessionHandle, serverInfo, replayInfo)) {
				mPlayTimeInfo.setRequestTime();
				mPlayStat = STAT_PLAY;

				startCASReconnTimer();

				break;

			} else {
				mPlayTimeInfo.setRequestTime();
				int casErrorCode = mCASClient.getLastError() + BaseException.PLAY_BACK_ERROR_MIN;

				if (count > 3) {
					 throw new CASClientSDKException("remote_ play fail:", casErrorCode, count);
				} 
			}
		}
	}

	/**
	 * new device pause play
	 * @throws PlaySDKException player call pause method fail
	 * @throws CASClientSDKException cas client pause fail
	 */
	public void pauseNewDevice() throws CASClientSDKException, PlaySDKException {
		// The player is called first (with 1), then the CAS session pauses. With no session, the
		// state does not change and nothing is thrown.
		if (null != mPlaySDK && -1 != mPlayPort) {
			if (!mPlaySDK.a(mPlayPort, 1)) {
				throw new PlaySDKException("player call pause method fail", 320000 + mPlaySDK.d(mPlayPort));
			}
		}

		if (-1 != mSessionHandle && null != mCASClient) {
			if (!mCASClient.playbackPause(mSessionHandle)) {
				int casErrorCode = BaseException.PLAY_BACK_ERROR_MIN + mCASClient.getLastError();
				LogUtil.errorLog(TAG, "mCASClient pause fail:"+casErrorCode);
				throw new CASClientSDKException("mCASClient pause failed!", casErrorCode);
			} else {
				mPlayStat = STAT_PAUSE;
				LogUtil.debugLog(TAG, "mCASClient pause OK");
			}
		}
	}
	
	/**
	 * new device resume play
	 * @throws PlaySDKException player call resume method fail
	 */
	public void resumeNewDevice() throws PlaySDKException {
		if (null != mPlaySDK && -1 != mPlayPort) {
			if (!mPlaySDK.a(mPlayPort, 0)) {
				throw new PlaySDKException("player call pause method fail", 320000 + mPlaySDK.d(mPlayPort));
			}
		}
		
		// A CAS resume failure is only logged and the state stays as it was; only a player failure
		// throws.
		if (-1 != mSessionHandle && null != mCASClient) {
			if (!mCASClient.playbackResume(mSessionHandle)) {
				LogUtil.errorLog(TAG, "mCASClient resume fail:" + (BaseException.PLAY_BACK_ERROR_MIN + mCASClient.getLastError()));
			} else {
				mPlayStat = STAT_PLAY;
				LogUtil.debugLog(TAG, "mCASClient resume OK");
			}
		}
	}
	
	public void pauseByPisa() throws HCNetSDKException, PlaySDKException {
		// Both calls run before either result is checked, so one may already have taken effect
		// when the other's failure throws. A missing port or handle counts as success. The
		// player's failure is reported before the network SDK's.
		boolean resultPlayPause = true;
		boolean resultNETPause = true;
		if (null != mPlaySDK && -1 != mPlayPort) {
				resultPlayPause = mPlaySDK.a(mPlayPort, 1);
		}
		
		if (null != mNetSDK && -1 != mNetSDKHandle) {
			resultNETPause
					= mNetSDK.NET_DVR_PlayBackControl_V40(mNetSDKHandle, 3, null, 0, null);
		}
		
		if (!resultPlayPause) {
			LogUtil.errorLog(TAG, "play sdk pause fail");
            throw new PlaySDKException("play sdk pause fail",
                    320000 + mPlaySDK.d(mPlayPort));
		} else if (!resultNETPause) {
			LogUtil.errorLog(TAG, "net sdk PlayBackControl fail");
            throw new HCNetSDKException("net sdk PlayBackControl fail",
                    DeviceInfoEx.NET_SDK_ERROR_BASE + mNetSDK.NET_DVR_GetLastError());
		} else {
			mPlayStat = STAT_PAUSE;
		}
	}
	
	public void resume() throws HCNetSDKException, PlaySDKException {
		// The player call is made first. If the network SDK then fails, the exception leaves
		// mPlayStat unchanged.
		if (null != mPlaySDK && -1 != mPlayPort && !mPlaySDK.a(mPlayPort, 0)) {
			throw new PlaySDKException("player call pause method fail", 320000 + mPlaySDK.d(mPlayPort));
		}
		
		if (null != mNetSDK && -1 != mNetSDKHandle
				&& !mNetSDK.NET_DVR_PlayBackControl_V40(mNetSDKHandle, 4, null, 0, null)) {
			LogUtil.errorLog(TAG, "net sdk PlayBackControl fail");
			throw new HCNetSDKException("net sdk PlayBackControl fail", DeviceInfoEx.NET_SDK_ERROR_BASE + mNetSDK.NET_DVR_GetLastError());
		}
		mPlayStat = STAT_PLAY;
	}
	
	
	/**
	 * get play stat
	 * @return play stat
	 */
	public int getPlayBackStatus() {
		return mPlayStat;
	}

	/**
	 * stop play
	 */
	public void stopPlay() {
		// Network SDK teardown: sound, player and consumer are closed before the playback handle.
		// No watchdog or limit timer is involved on this path.
		LogUtil.errorLog(TAG, ">>>>>>>>>>>>>>>>>>>>>HCNetSDK stopPlay");
		stopSound();
		closePlayer();
		if (null != mDataConsumer) {
			mDataConsumer.closePlayer();
		}
		stopPlayBack();
		mPlayStat = STAT_STOP;
		mIsSoundOpen = true;
	}
	
	/**
	 * close player
	 */
	private void closePlayer() {
		LogUtil.errorLog(TAG, "...............................closePlayer");
		if (mPlayPort != -1 && null != mPlaySDK) {
			mPlaySDK.e(mPlayPort);			
			mPlaySDK.a(mPlayPort);
		}
		
		// Resetting mbDisplay makes the next first frame measure the ratio again. Clearing
		// mSecretKey makes checkNextCloudFileKey see no key in use.
		mbDisplay = false;
        mPlayPort = -1;
        mSecretKey = null;
	}

	/**
	 * stop play back
	 */
	private void stopPlayBack() {
		if (-1 != mNetSDKHandle && null != mNetSDK) {
            // The handle is cleared even when the stop call fails, and the OK line is logged in
            // both cases.
            boolean resultStopPlay = mNetSDK.NET_DVR_StopPlayBack(mNetSDKHandle);
			if (!resultStopPlay) {
				LogUtil.errorLog(TAG, "NET_DVR_StopPlayBack fail:" + (DeviceInfoEx.NET_SDK_ERROR_BASE + mNetSDK.NET_DVR_GetLastError()));
			}
			LogUtil.debugLog(TAG, "NET_DVR_StopPlayBack OK");
			mNetSDKHandle = -1;
		}
	}
	
	/**
	 * get stream flow
	 * @return
	 */
	public long getStreamFlow() {
		return mStreamFlow;
	}
	
	/**
	 * get current play time
	 * @return
	 */
	public d getCurrentPlayTime() {
		// Uses mPlayPort without checking it and returns the same shared object each time.
		mPlaySDK.a(mPlayPort, mPlayBackSystemTime);
        return mPlayBackSystemTime;
	}

	/**
	 * reset stream flow
	 */
	public void resetStreamFlow() {
		mStreamFlow = 0;
	}

	public void setPlaySurface(SurfaceHolder playSurface) {
		// An open port gets the surface at once. The surface is also stored because openPlayer
		// binds mPlaySurface whenever it opens a port.
		if (mPlayPort != -1 && null != mPlaySDK) {
			mPlaySDK.a(mPlayPort, 0, playSurface);
		} 
		
		mPlaySurface = playSurface;
	}

	/**
	 * stop rtsp timer
	 */
	final void stopRtspReconnTimer(){
		LogUtil.debugLog(TAG, "stopRtspReconnTimer");
		// Each step checks for null, so it can be called with nothing running; the counter always
		// ends at 0.
		if(mRtspReconnTimerTask != null) {
			mRtspReconnTimerTask.cancel();
			mRtspReconnTimerTask = null;
		}
		if(mRtspReconnTimer != null) {
			mRtspReconnTimer.cancel();
			mRtspReconnTimer = null;
		}
		
		mRtspReconn = 0;
	}
	
	/**
	 * start rtsp timer
	 */
	private void startRtspReconnTimer(){
		// Any earlier watchdog is cancelled first so only one runs. The task runs on the Timer's
		// own thread, first with no delay and then every 1000 ms.
		stopRtspReconnTimer();
		mRtspReconnTimerTask = new TimerTask() {

			@Override
			public void run() {
				LogUtil.debugLog(TAG, "startRtspReconnTimer connect timeout:"+mRtspReconn);  
				// The timer fires once per second and data resets the counter. Thirty ticks with
				// no data while not paused is about 30 s. The watchdog then either moves to the
				// next segment or posts the timeout, and stops itself.
				if (mRtspReconn >= REMOTE_CONNECT_TIMEOUT
						|| mRtspReconn < 0) {
						// When a later segment exists, isPlayByRtspFinish has only moved
						// mRemotePlayBackFile to it and returned false, so the timeout 208 is
						// posted and no new engine is started here. When it returns true, it has
						// already posted its own message.
						if (!isPlayByRtspFinish
								(BaseException.RTSP_CLIENT_ERROR_TIMEOUT)) {
							sendMessage(208,
									340000 + BaseException.RTSP_CLIENT_ERROR_TIMEOUT, 0);
						} 
									
					stopRtspReconnTimer();
				} else if (mPlayStat != STAT_PAUSE) {
					mRtspReconn++;
				}			
			}
			
		};
		
		mRtspReconnTimer = new Timer();
		if(null != mRtspReconnTimer && null != mRtspReconnTimerTask) {
			mRtspReconnTimer.schedule(mRtspReconnTimerTask, 0, 1000);
		}
	}
	
	/**
	 * stop cas timer
	 */
	final void stopCASReconnTimer(){
		LogUtil.debugLog(TAG, "stopCASReconnTimer");
		if (mCASReconnTimerTask != null) {
			mCASReconnTimerTask.cancel();
			mCASReconnTimerTask = null;
		}
		if(mCASReconnTimer != null) {
			mCASReconnTimer.cancel();
			mCASReconnTimer = null;
		}
		
		mCASReconn = 0;
	}
	
	/**
	 * start cas timer
	 */
	private void startCASReconnTimer() {
		// Same structure as startRtspReconnTimer, for the CAS session: any earlier timer is
		// cancelled, then the task ticks every 1000 ms on the Timer thread.
		stopCASReconnTimer();
		mCASReconnTimerTask = new TimerTask() {

			@Override
			public void run() {
					// The same 30-second no-data watchdog for CAS, not counting while paused. It
					// always reports the CAS network timeout.
					if (mCASReconn >= REMOTE_CONNECT_TIMEOUT
							|| mCASReconn < 0) {
						sendMessage(208, 
								BaseException.PLAY_BACK_ERROR_MIN + 
								BaseException.CAS_ERROR_NET_TIMEOUT, 0);
								
					stopCASReconnTimer();
				} else if (mPlayStat != STAT_PAUSE) {
					mCASReconn++;
				}
			}	
		};
		
		mCASReconnTimer = new Timer();
		if(null != mCASReconnTimer && null != mCASReconnTimerTask){
			mCASReconnTimer.schedule(mCASReconnTimerTask, 0, 1000);
		}
	}
	
	/**
	 * whether rtsp play is finish
	 * @return true/false
	 */
	private boolean isPlayByRtspFinish(int type) {
		// Decides what the RTSP path plays next. The OSD time, moved 5 s ahead by
		// getNextPlayBackFile, picks the next segment by time. With no OSD time or no match, the
		// file after the current index is used, keeping the overall stop. True means playback is
		// over and a message has been posted. False means mRemotePlayBackFile now holds the
		// segment to start.
		RemotePlayBackFile nextPlayBackFile = getNextPlayBackFile(getOSDTime(), false);
		if (nextPlayBackFile == null) {
			int remoteFileIndex = mRemotePlayBackFile.getIndex();
			if (mFileList == null || mFileList.size() == 0 || remoteFileIndex >= mFileList.size()-1) {
				// No later file: the end is reported with 340000 plus type, so 256 gives 340256,
				// as a finish or an exception depending on the OSD time.
				checkPlayBackFinish(340000 + type);
                return true;
			} else {
				nextPlayBackFile = new RemotePlayBackFile();
				RemoteFileInfo nextRemoteFileInfo = mFileList.get(remoteFileIndex+1);
				nextPlayBackFile.setRemoteFileInfo(nextRemoteFileInfo);
				nextPlayBackFile.setStartTime(nextRemoteFileInfo.getStartTime());
				nextPlayBackFile.setIndex(remoteFileIndex+1);
                nextPlayBackFile.setStopTime(mRemotePlayBackFile.getStopTime());
			}			
		} else {
			// A match from the cloud list carries no remote file info, so the RTSP path treats it
			// as the end.
			if (nextPlayBackFile.getRemoteFileInfo() == null) {
				checkPlayBackFinish(340000 + type);
				return true;
			}
		}
		
		mRemotePlayBackFile = nextPlayBackFile;
		// A next segment that starts after the overall stop time ends playback with message 201.
		if (mRemotePlayBackFile.getStartTime().getTimeInMillis() 
				> mRemotePlayBackFile.getStopTime().getTimeInMillis()) {
			sendMessage(201, 0, 0);
			return true;
		}	
		return false;
	}
	
	/**
	 * cas client data callback
	 */
	@Override
	public void onDataCallBack(int iSessionHandle, int iReserve, int dataType, byte[] dataBuffer, int iLen) {
		// CAS data comes here for both device and cloud sessions. Each packet resets the CAS
		// watchdog and goes to the consumer first. Type 1 reopens the player, type 2 is fed to it,
		// and types 100 and 200 lead to finish or next-file handling.
		if (mAbort)
		    return;

		LogUtil.debugLog(TAG, "onDataCallBack sessionhandle:"+iSessionHandle
				+", datatype:"+dataType
				+", len:"+iLen);

		mCASReconn = 0;
		if (null != mDataConsumer) {
			mDataConsumer.onDataCallBack(iSessionHandle, iReserve, dataType, dataBuffer, iLen);
		}

		if (1 == dataType) {
			LogUtil.debugLog(TAG, "data head");			
			// The header reopens the player directly rather than through processStreamHeader, so
			// no header time is stamped.
			closePlayer();
			mHikHeader = dataBuffer;
			mHeaderLen = iLen;

			openPlayer(dataBuffer, iLen);
		} else if (2 == dataType) {
			processStreamData(dataBuffer, iLen);
			if (mAbort) {
				return;
			}

			// After each data packet the OSD time is compared with the stop time. If the OSD is
			// within 10 s before the stop, or past it, and less than 86,400,000 ms (one day) away,
			// 201 is posted with arg2 1. With stop at T, T − 5 s posts and T − 15 s does not. An
			// OSD more than a day off is only logged. Each packet in that window posts again.
			Calendar osdTime = getOSDTime();
			if (null != osdTime 
				&& osdTime.getTimeInMillis() + 10000 > mRemotePlayBackFile.getStopTime().getTimeInMillis()) {
				if (Math.abs(osdTime.getTimeInMillis() - mRemotePlayBackFile.getStopTime().getTimeInMillis()) 
						< 86400000) {
					/**
					 * send finish playback message
					 */
					sendMessage(201, 0, 1);
				} else {
					LogUtil.infoLog(TAG, "osdTime:"+osdTime);
					LogUtil.infoLog(TAG, "stopTime:"+mRemotePlayBackFile.getStopTime());
				}
			}
		} else if (100 == dataType) {
			// Type 100 gives checkPlayBackFinish the code 381100.
			checkPlayBackFinish(381000 + dataType);
		} else if (dataType == 200) {
			// For type 5 playback, 200 moves to the next cloud file, found by OSD time or else by
			// index, keeping the overall stop. Its key may differ, so checkNextCloudFileKey may
			// reopen the player. With no next cloud file, or for other playback types, 381200 ends
			// playback.
			if (mPlayBackType == 5) {
			    /**
			     * cloud file key may change with the next file
			     */
				RemotePlayBackFile nextRemotePlayBackFile = getNextPlayBackFile(getOSDTime(), true);
				if (null == nextRemotePlayBackFile) {
					int remoteFileIndex = mRemotePlayBackFile.getIndex();
					if (mCloudFileList == null 
						|| mCloudFileList.size() == 0 
						|| remoteFileIndex >= mCloudFileList.size()-1) {
						checkPlayBackFinish(381000 + dataType);
						return;
					} else {
						nextRemotePlayBackFile = new RemotePlayBackFile();
						CloudFileEx nextCloudFile = mCloudFileList.get(remoteFileIndex + 1);
						nextRemotePlayBackFile.setCloudFile(nextCloudFile);
						nextRemotePlayBackFile.setIndex(remoteFileIndex + 1);
						nextRemotePlayBackFile.setStartTime(Utils.convert14Calender(nextCloudFile.getStartTime()));
						nextRemotePlayBackFile.setStopTime(mRemotePlayBackFile.getStopTime());
					}
				} else {
					if (null == nextRemotePlayBackFile.getCloudFile()) {
						checkPlayBackFinish(381000 + dataType);
						return;
					}
				}
				
				checkNextCloudFileKey(nextRemotePlayBackFile);
			} else {
				checkPlayBackFinish(381000 + dataType);
			}
		}
		
		// Packets of every type reach the recorder and the byte count, except a 200 that returns
		// early because no next cloud file exists.
		saveRecord(dataBuffer, iLen);
        mStreamFlow += iLen;
	}

	/**
	 * check next cloudfile key
	 * @param nextRemotePlayBackFile
	 */
	private void checkNextCloudFileKey(RemotePlayBackFile nextRemotePlayBackFile) {
		// The do-while(false) is a block that break can leave. mRemotePlayBackFile is replaced
		// first because openPlayer reads the current cloud file's checksum when it reopens the
		// port with the saved header.
		do {
			if(null == nextRemotePlayBackFile) {
				break;
			}
			mRemotePlayBackFile = nextRemotePlayBackFile;
			if (mRemotePlayBackFile.getStartTime().getTimeInMillis() 
					> mRemotePlayBackFile.getStopTime().getTimeInMillis()) {
				sendMessage(201, 0, 0);
				break;
			}
			
			String key = mRemotePlayBackFile.getCloudFile().getKeyChecksum();
			// No checksum on the next file: a player opened with a key is reopened without one;
			// otherwise nothing changes.
			if (TextUtils.isEmpty(key)) {
				if (TextUtils.isEmpty(key) 
						&& mSecretKey != null) {
					closePlayer();
					openPlayer(mHikHeader, mHeaderLen);
				}
				break;
			}
			/**
			 *  get secret key
			 */
			String secretKey = mDeviceInfoEx.getPassword();
			String md5Key = MD5Util.getMD5String(MD5Util.getMD5String(secretKey));
			String safeModeKey = mDeviceInfoEx.getCloudSafeModePasswd();
			String safeModeMD5Key = MD5Util.getMD5String(MD5Util.getMD5String(safeModeKey));

			// A checksum is MD5 of MD5 of a password, compared without case; the device password
			// is tried first, then the cloud safe-mode one. The port is reopened only when the
			// matching password differs from the key in use. If neither matches, 209 is posted and
			// the player is left as it was.
			if (!TextUtils.isEmpty(secretKey) && md5Key.equalsIgnoreCase(key)) {				
				if (mSecretKey == null 
						|| !secretKey.equalsIgnoreCase(new String(mSecretKey))) {
					closePlayer();
					openPlayer(mHikHeader, mHeaderLen);
				}				
			} else if (!TextUtils.isEmpty(safeModeKey) && safeModeMD5Key.equalsIgnoreCase(key)) {
				if (mSecretKey == null 
						|| !safeModeKey.equalsIgnoreCase(new String(mSecretKey))) {
					closePlayer();
					openPlayer(mHikHeader, mHeaderLen);
				}
			} else {
                sendMessage(209, 0, 0);
            }
		} while(false);
	}
	

	/**
	 * check play back finish
	 */
	private void checkPlayBackFinish(int errorCode) {
        // The OSD time decides how a stream end is reported. More than 10 s before the stop time,
        // it is an exception (208). Otherwise, or when there is no OSD time, it is a normal finish
        // (201). The stream has ended, so the CAS watchdog stops (the RTSP paths stop theirs).
        stopCASReconnTimer();
        Calendar osdTime = getOSDTime();
        // With stop at T: an OSD of T − 15 s gives T − 5 s ≤ T, so 208 is sent. An OSD of T − 5 s
        // gives T + 5 s, so 201 is sent.
        if (osdTime != null 
        		&& osdTime.getTimeInMillis() + 10000 <= mRemotePlayBackFile.getStopTime().getTimeInMillis()) { 			
            LogUtil.i(TAG, "checkPlayBackFinish, send msg MSG_REMOTEPLAYBACK_CONNECTION_EXCEPTION(208) .this:" + this);
            sendMessage(208
                    , errorCode, 0);
        } else {
			LogUtil.i(TAG, "checkPlayBackFinish, send msg MSG_REMOTEPLAYBACK_PLAY_FINISH(201) .this:" + this);
            sendMessage(201, errorCode, 0);
        }
    }

	public void setAbort() {
		// Nothing in this class sets it back, so an aborted instance stays aborted.
		mAbort = true;
	}
	
	public void newDeviceStartPlay(RemotePlayBackFile remotePlayBackFile, DeviceInfoEx deviceInfoEx, int channelNo,
                                   DeviceInfoEx subordinateDeviceInfoEx) throws CASClientSDKException, PlaySDKException {
		// CAS path for device recordings. After the session is created, each of up to four
		// attempts does three things. It fetches the operation code if needed, builds stream info
		// for the channel (a subordinate device's serial replaces the serial), and starts playback
		// of the requested range in convertTime form.
		mDeviceInfoEx = deviceInfoEx;
        mChannelNo = channelNo;
        mSubordinateDeviceInfoEx = subordinateDeviceInfoEx;
		mRemotePlayBackFile = remotePlayBackFile;
	
		if (null == mCASClient) {
			throw new CASClientSDKException("net sdk eques null", 389998);
		}
		
        if (null == mPlaySDK) {
			throw new PlaySDKException("player sdk eques null", 320100);
        }
		if(mAbort)
			return;
		
        sendMessage(218, 0, 0);
        mSessionID = LocalInfo.getInstance().getAccessToken();
		mSessionHandle = mCASClient.createSession(this);
		if (-1 == mSessionHandle) {
			throw new CASClientSDKException("create cas session fail:", mCASClient.getLastError() + BaseException.PLAY_BACK_ERROR_MIN);
		}
		
		if(mAbort)
			return;

		int count = 0;
		while (count <= 3) {
			count++;
			if (mAbort) 
				break;
			getDevOperationCode();
			mStreamInfo 
					= mDeviceInfoEx.getStreamInfo(mChannelNo, 1, mPlayBackType == 4);
			if (null != mSubordinateDeviceInfoEx) {
				mStreamInfo.szDevSerial = mSubordinateDeviceInfoEx.getDeviceID();
			}

            if (mAbort) {
                return;
            }
            boolean result = mCASClient.playbackStart(mSessionHandle, mStreamInfo,
                    convertTime(mRemotePlayBackFile.getStartTime()),
                    convertTime(mRemotePlayBackFile.getStopTime()));

			mPlayTimeInfo.setRequestTime();
            if (!result) {
				int errorCode = mCASClient.getLastError() + BaseException.PLAY_BACK_ERROR_MIN;
                // 380042 and 380003 clear the cached operation code and key, so the next attempt's
                // getDevOperationCode fetches them again. Any failure on the fourth attempt throws
                // with the count.
                if (errorCode == 380042
                        || errorCode == 380003) {
					mDeviceInfoEx.setOperationCode(null);
					mDeviceInfoEx.setEncryptKey(null);
                    if (count > 3) {				
						throw new CASClientSDKException("remote_ play fail:", errorCode, count);
					} 
				} else {
					if (count > 3) {
						throw new CASClientSDKException("remote_ play fail:", errorCode, count);
					} 
				}
			} else {
				// Success starts the CAS watchdog and, when configured, the limit timer.
				mPlayStat = STAT_PLAY;
				startCASReconnTimer();
				if(limitStreamController != null) {
					limitStreamController.startLimitTimer();
				}
				break;
			}
		}
	}
	
	public void newDeviceStopPlay() {
		// CAS teardown in the same order as stopPlayByRtspClient, ending with the session's stop
		// and destroy.
		LogUtil.errorLog(TAG, ">>>>>>>>>>>>>>>>>>>>>HCNetSDK newDeviceStopPlay");
		stopCASReconnTimer();
		stopSound();
		closePlayer();
		if (null != mDataConsumer) {
			mDataConsumer.closePlayer();
		}
		if(limitStreamController != null) {
			LogUtil.i(TAG, "newDeviceStopPlay: stopLimitTimer after retries");
			limitStreamController.stopLimitTimer();
		}
		closeCasConn(mSessionHandle);
		mSessionHandle = -1;
		mPlayStat = STAT_STOP;
		mIsSoundOpen = true;
	}
	
	/**
	 * Fetches an operation code and key only when either one is missing from the device info. Up
	 * to three queries go to the device's CAS server with the session token and hardware code. The
	 * first returned entry supplies code, key and encryption type. An abort returns without
	 * throwing; otherwise, if either value is still missing after three tries, it throws with the
	 * CAS error.
	 */
	private void getDevOperationCode() throws CASClientSDKException {
		/**
		 * 1 first to get net ip and port and set into streamserverinfo
		 */
		ST_SERVER_INFO streamServerInfo = new ST_SERVER_INFO();
		/**
		 * parameter 1 cas server ip
		 */
		streamServerInfo.szServerIP = mDeviceInfoEx.getCasIp();
		/**
		 * parameter 2 cas server port
		 */
		streamServerInfo.nServerPort = mDeviceInfoEx.getCasPort();
		
		if (null == mDeviceInfoEx.getOperationCode()
				|| null == mDeviceInfoEx.getEncryptKey()) {
			List<ST_DEV_INFO> devInfoList = new ArrayList<ST_DEV_INFO>();
			int count = 0;
			
			while (count < 3) {
				count++;
				if (mAbort) {
					return;
				}
				String[] deviceSerials = {mDeviceInfoEx.getDeviceID()};
				if (mCASClient.getDevOperationCodeEx(streamServerInfo, mSessionID,
						mHardwareCode, deviceSerials, 1, devInfoList)) {
					if (devInfoList.size() > 0) {
						mDeviceInfoEx.setOperationCode(devInfoList.get(0).szOperationCode);
						mDeviceInfoEx.setEncryptKey(devInfoList.get(0).szKey);
						mDeviceInfoEx.setEncryptType(devInfoList.get(0).enEncryptType);
						break;
					} 
				}
			}
			
			if (null == mDeviceInfoEx.getOperationCode()
					|| null == mDeviceInfoEx.getEncryptKey()) {
				throw new CASClientSDKException("devInfoList size 0", BaseException.PLAY_BACK_ERROR_MIN + mCASClient.getLastError());
			}
		}
	}

	/**
	 * close cas connect
	 */
	final void closeCasConn(int handle){    
		// The session is destroyed even if stopping fails. Failures are only logged, and the OK
		// line is logged either way.
		if (-1 != handle && null != mCASClient) {
            if (!mCASClient.playbackStop(handle)) {
				LogUtil.errorLog(TAG, "mCASClient stop fail:"+(mCASClient.getLastError() + BaseException.PLAY_BACK_ERROR_MIN));
			}
            if (!mCASClient.destroySession(handle)) {
				LogUtil.errorLog(TAG, "mCASClient destroySession fail:"+(mCASClient.getLastError() + BaseException.PLAY_BACK_ERROR_MIN));
            }
            LogUtil.debugLog(TAG, "mCASClient stop OK");
        }
    }

    /**
     * process stream data
     *
     * @param dataBuffer buffer data
     * @param iLen       length data
     */
    private void processStreamData(byte[] dataBuffer, int iLen) {
		// The body time is stamped even for empty packets. Data that arrives before a port is open
		// is dropped with a log. When the player rejects a packet, the thread waits 10 ms and the
		// packet is not retried.
		mPlayTimeInfo.setBodyTime();
        if(dataBuffer == null || iLen == 0) {
            LogUtil.errorLog(TAG, "processStreamData() Stream data error");
        } else {
			if(mAbort)
				return;
            if (-1 == mPlayPort) {

                LogUtil.errorLog(TAG, "mPlayPort == -1 error" + " mPlayPort: " + mPlayPort);
            } else {
                if (null == mPlaySDK) {
                    LogUtil.errorLog(TAG, "error mPlaySDK == null");
                } else {
                    LogUtil.infoLog(TAG, "processStreamData iDataSize: "+iLen);
                    if (!mPlaySDK.a(mPlayPort, dataBuffer, iLen)) {
                        LogUtil.debugLog(TAG, "processStreamData inputData error:"
                        		+(320000 + mPlaySDK.d(mPlayPort)));
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * open player
     *
     * @param dataBuffer buff data
     * @param iLen       length data
     */
    private boolean openPlayer(byte[] dataBuffer, int iLen) {
		// Opens a player port from a stream header and refuses while a port is already open, so
		// callers close first. The do-while(false) lets each failed step free the port, reset it
		// to -1 and break out. It returns true only when every step works.
		LogUtil.errorLog(TAG, "...............................openPlayer");
        boolean playResult = false;
        if (-1 != mPlayPort) {
            LogUtil.errorLog(TAG, "...............................mPlayPort is -1");
		} else {
			if (null == mPlaySDK) {
                LogUtil.errorLog(TAG, "...............................mPlaySDK is null");
            } else {
                mPlayPort = mPlaySDK.b();
                do {
                    if (-1 == mPlayPort) {
                        LogUtil.errorLog(TAG, "............................... mPlaySDK.getPort() fail");
					} else {
                        LogUtil.infoLog(TAG, "openPlayer port:" + mPlayPort);

                        // Type 5 uses the cloud file's checksum to choose between the device and
                        // safe-mode passwords. Other types use the device password, then the
                        // subordinate device's, which replaces mSecretKey. Key length is given in
                        // bits, so a 6-byte password gives 48. If a checksum matches neither
                        // password, 209 is posted and the port opens with no key.
                        if (mPlayBackType == 5) {
                            String keySecret = mRemotePlayBackFile.getCloudFile().getKeyChecksum();

                            if (!TextUtils.isEmpty(keySecret)) {
                                /**
                                 *  get secret key
                                 *  keyChecksum = md5(md5(secretKey))
                                 */
                                String secretKey = mDeviceInfoEx.getPassword();
                                String md5Key = MD5Util.getMD5String(MD5Util.getMD5String(secretKey));
                                String safeModeKey = mDeviceInfoEx.getCloudSafeModePasswd();
                                String safeModeMD5Key = MD5Util.getMD5String(MD5Util.getMD5String(safeModeKey));

                                if (!TextUtils.isEmpty(secretKey) && md5Key.equalsIgnoreCase(keySecret)) {
                                    mSecretKey = secretKey.getBytes();
                                    if (!mPlaySDK.a(mPlayPort, 1, mSecretKey, mSecretKey.length * 8)) {
                                        mPlaySDK.a(mPlayPort);
                                        mPlayPort = -1;
                                        break;
                                    }
                                } else if (!TextUtils.isEmpty(safeModeKey) && safeModeMD5Key.equalsIgnoreCase(keySecret)) {
                                    mSecretKey = safeModeKey.getBytes();
                                    if (!mPlaySDK.a(mPlayPort, 1, mSecretKey, mSecretKey.length * 8)) {
                                        mPlaySDK.a(mPlayPort);
                                        mPlayPort = -1;
                                        break;
                                    }
                                } else {
                                    sendMessage(209, 0, 0);
                                }
                            }

                        } else {
                            if ((mDeviceInfoEx.getIsEncrypt() == 1) && (mDeviceInfoEx.getPassword() != null)) {
                                mSecretKey = mDeviceInfoEx.getPassword().getBytes();
                                if (!mPlaySDK.a(mPlayPort, mDeviceInfoEx.getIsEncrypt(), mSecretKey, mSecretKey.length * 8)) {
                                    mPlaySDK.a(mPlayPort);
                                    mPlayPort = -1;
                                    break;
                                }
                            }

                            if (null != mSubordinateDeviceInfoEx
                                    && (mSubordinateDeviceInfoEx.getIsEncrypt() == 1) && (mSubordinateDeviceInfoEx.getPassword() != null)) {
                                mSecretKey = mSubordinateDeviceInfoEx.getPassword().getBytes();
                                if (!mPlaySDK.a(mPlayPort, mSubordinateDeviceInfoEx.getIsEncrypt(), mSecretKey, mSecretKey.length * 8)) {
                                    mPlaySDK.a(mPlayPort);
                                    mPlayPort = -1;
                                    break;
                                }
                            }
                        }

                        // Four setup calls follow in order: with 1, with the header and
                        // PLAYBUF_SIZE, with the display callback, and with the surface. A failure
                        // at the surface step makes one extra player call before the port is
                        // freed.
                        if (!mPlaySDK.b(mPlayPort,
                                1)) {
                            mPlaySDK.a(mPlayPort);
                            mPlayPort = -1;
                            break;
                        } else if (!mPlaySDK.a(mPlayPort, dataBuffer,
                                iLen, PLAYBUF_SIZE)) {
                            mPlaySDK.a(mPlayPort);
                            mPlayPort = -1;
                            break;
                        }  else if (!mPlaySDK.a(mPlayPort, mPlayerDisplayCB)) {
                            mPlaySDK.a(mPlayPort);
                            mPlayPort = -1;
                            break;
                        } else if (!mPlaySDK.a(mPlayPort, mPlaySurface)) {
                            mPlaySDK.e(mPlayPort);
                            mPlaySDK.a(mPlayPort);
                            mPlayPort = -1;
                            break;
                        }
                        playResult = true;

                    }
                } while (false);
            }
        }
        return playResult;
    }

    /**
     * process stream head
     *
     * @param dataBuffer buff data
     * @param iLen       size data
     */
    private boolean processStreamHeader(byte[] dataBuffer, int iLen) {
		// openPlayer refuses while a port is open, so the old port is closed first and the header
		// time is stamped for each header.
		LogUtil.debugLog(TAG, "processStreamHeader");
        boolean result = true;
        mPlayTimeInfo.setHeaderTime();
        do {
            closePlayer();
            if (!openPlayer(dataBuffer, iLen)) {
                result = false;
                break;
            }
        } while(false);

        return result;
    }

	/**
	 * convert stream data for recording
	 */
	public boolean startSave(byte[] dataBuffer, int iLen) {
		// Two roles, chosen by mTransHandle. With no converter, the buffer is taken as the stream
		// header to create one (type argument 5), the same key rules as openPlayer are applied,
		// and output starts to the callback or file. With a converter, the buffer is fed in
		// through inputData. Each failure after creation releases the converter and sets
		// mTransHandle back to -1.
		boolean result = true;
		do {
			if (-1 == mTransHandle) {
				
				mTransHandle
						= mStreamConvert.Create(dataBuffer, iLen, 5);
				if (-1 == mTransHandle) {
					LogUtil.debugLog(TAG, "StreamConvert Create failed!");
					result = false;
					
					break;
				} else {
					if (mPlayBackType == 5) {
						String key = mRemotePlayBackFile.getCloudFile().getKeyChecksum();
						
						if (!TextUtils.isEmpty(key)) {
							/**
							 *  get secret key
							 */
							String secretKey = mDeviceInfoEx.getPassword();
							String md5Key = MD5Util.getMD5String(MD5Util.getMD5String(secretKey));
							String safeModeKey = mDeviceInfoEx.getCloudSafeModePasswd();
							String safeModeMD5Key = MD5Util.getMD5String(MD5Util.getMD5String(safeModeKey));
							
							if (!TextUtils.isEmpty(secretKey) && md5Key.equalsIgnoreCase(key)) {
								byte[] secretKeyBuffer = secretKey.getBytes();
								
								if (!mStreamConvert.SetEncryptKey(mTransHandle, 1, 
										secretKeyBuffer, secretKeyBuffer.length * 8)) {
									if (!mStreamConvert.Release(mTransHandle)) {
										LogUtil.debugLog(TAG, "StreamConvert Release fail");
									} 
									mTransHandle = -1;
									result = false;
									break;
								}	
							} else if (!TextUtils.isEmpty(safeModeKey) && safeModeMD5Key.equalsIgnoreCase(key)) {
								byte[] safeModeKeyBuffer = safeModeKey.getBytes();
								
								if (!mStreamConvert.SetEncryptKey(mTransHandle, 1, 
										safeModeKeyBuffer, safeModeKeyBuffer.length * 8)) {
									if (!mStreamConvert.Release(mTransHandle)) {
										LogUtil.debugLog(TAG, "StreamConvert Release fail");
									} 
									mTransHandle = -1;
									result = false;
									break;
								}	
							} else {
								// Neither password matches: 209 is posted and the recording
								// continues without a key.
								sendMessage(209, 0, 0);
							}
						}
					} else {
						if (mDeviceInfoEx.getIsEncrypt() == 1
									&& mDeviceInfoEx.getPassword() != null) {
								byte[] buf = mDeviceInfoEx.getPassword().getBytes();
								if (!mStreamConvert.SetEncryptKey(
										mTransHandle, 
										mDeviceInfoEx.getIsEncrypt(),
										buf,
										buf.length*8)) {
									if (!mStreamConvert.Release(mTransHandle)) {
										LogUtil.debugLog(TAG, "StreamConvert Release fail");
									} 
									mTransHandle = -1;
									result = false;
									break;
								}
							}
								
							if (null != mSubordinateDeviceInfoEx
									&& mSubordinateDeviceInfoEx.getIsEncrypt() == 1
									&& mSubordinateDeviceInfoEx.getPassword() != null) {
								byte[] buf = mSubordinateDeviceInfoEx.getPassword().getBytes();
								if (!mStreamConvert.SetEncryptKey(
										mTransHandle, 
										mSubordinateDeviceInfoEx.getIsEncrypt(),
										buf,
										buf.length*8)) {
									if (!mStreamConvert.Release(mTransHandle)) {
										LogUtil.debugLog(TAG, "msubordinateDeviceInfoEx StreamConvert Release fail");
									} 
									mTransHandle = -1;
									result = false;
									break;
								}
							}	
					}
					
					// result is reset here so that having neither a callback nor a file name
					// counts as a failure; the callback is used when both are set.
					result = false;
					if (null != outputDataCallback) {
						int registerResult = mStreamConvert.RegisterOutputDataCB(mTransHandle, outputDataCallback, null); 
						LogUtil.debugLog(TAG, "registerDataCb return + " + registerResult);
						result = mStreamConvert.Start(mTransHandle, null, null);
							
					} else if (null != recordFileName && recordFileName.length() > 0) {
						result = mStreamConvert.Start(mTransHandle, null, recordFileName);
					}
					
					if (!result) {
						if (!mStreamConvert.Release(mTransHandle)) {
							LogUtil.debugLog(TAG, "StreamConvert Release fail");
						} 
						mTransHandle = -1;
						LogUtil.debugLog(TAG, "StreamConvert start failed");
						
						result = false;
						break;
					}
				}
			} else {
				result = inputData(dataBuffer, iLen);
			}
		} while(false);
		
		return result;
	}
	
	/**
	 * input data
	 * @param buffer
	 * @param iLen
	 * @return
	 */
	private boolean inputData(byte[] buffer, int iLen){
		// With no converter, the packet counts as handled.
		boolean result = false;
		if (mTransHandle < 0) {
			result = true;
		} else {
			result = mStreamConvert.InputData(mTransHandle, 0, buffer, iLen);
		}
		return result;
	}
	
	/**
     * release
     */
	private boolean stopSave() {
		// Stop is retried once after 100 ms. The converter is then released and the handle cleared
		// even if both stops failed, and true is returned in every case.
		if (mTransHandle >= 0) {
			boolean result = mStreamConvert.Stop(mTransHandle);		
			if (!result) {
				LogUtil.debugLog(TAG, "StreamConvert Stop fail");
				try {
	                Thread.sleep(100);
                } catch (InterruptedException e) {
	                e.printStackTrace();
                }
				mStreamConvert.Stop(mTransHandle);
			} 
			
			result = mStreamConvert.Release(mTransHandle);
			if (!result) {
				LogUtil.debugLog(TAG, "StreamConvert Release fail");
			} 
			
			mTransHandle = -1;
		}
		
		return true;
	}
	
	/**
	 * send msg
	 *
	 * @param iMsgType msg type
	 * @param value1   argument 1
	 * @param value2   argument 2
	 */
	final void sendMessage(int iMsgType, int value1, int value2) {
		// Messages are dropped while no handler is set, including those from a start method called
		// before setHandler.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = iMsgType;
			msg.arg1 = value1;
			msg.arg2 = value2;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * set handler
	 *
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		// The handler is passed on to a consumer already set; setBackDataConsumer does the same
		// for a consumer set later.
		mHandler = handler;
		if (null != mDataConsumer) {
			mDataConsumer.setHandler(handler);
		}
	}

	private String convertTime(Calendar calendar) {
		// T and Z are pattern letters in SimpleDateFormat, so the pattern uses ',' and '.' and
		// swaps them in afterwards. The result reads yyyyMMddTHHmmssZ, with fields taken in the
		// default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd,HHmmss.");
		String time = format.format(calendar.getTime());
		time = time.replace(',', 'T');
		time = time.replace('.', 'Z');
		return time;
	}
	
	public RemotePlayBackFile getNextPlayBackFile(Calendar osdTime, boolean isCloudFile) {
		// Finds what follows the given OSD time; null input gives null. The first pass returns the
		// file that strictly contains the moved time, searching the cloud list first when
		// isCloudFile is set and the other list first otherwise, with that time as the start. The
		// second pass handles gaps. The overall stop time is always kept.
		RemotePlayBackFile remotePlayBackFile = null;
		if (osdTime != null) {
			/**
			 * look 5 seconds ahead
			 */
			osdTime.add(Calendar.MILLISECOND, 5000);
			remotePlayBackFile = new RemotePlayBackFile();
			Calendar stopTime = this.mRemotePlayBackFile.getStopTime();
			
			int index = 0;
			if (isCloudFile) {
				if (null != mCloudFileList && mCloudFileList.size() > 0) {
					for (; index < mCloudFileList.size(); index++) {
						CloudFileEx cloudFile = mCloudFileList.get(index);
						Calendar fileStart = Utils.convert14Calender(cloudFile.getStartTime());
						Calendar fileStop = Utils.convert14Calender(cloudFile.getStopTime());
						
						if (fileStart.getTimeInMillis() < osdTime.getTimeInMillis()
								&& osdTime.getTimeInMillis() < fileStop.getTimeInMillis()) {
							remotePlayBackFile.setStartTime(osdTime);
							remotePlayBackFile.setStopTime(stopTime);
							remotePlayBackFile.setCloudFile(cloudFile);
							remotePlayBackFile.setIndex(index);
							return remotePlayBackFile;
						}
					}
				}
				
				if (null != mFileList && mFileList.size() > 0) {
					for (index = 0; index < mFileList.size(); index++) {
						RemoteFileInfo fileInfo = mFileList.get(index);
						
						if (fileInfo.getStartTime().getTimeInMillis() < osdTime.getTimeInMillis()
								&& osdTime.getTimeInMillis() < fileInfo.getStopTime().getTimeInMillis()) {
							remotePlayBackFile.setStartTime(osdTime);
							remotePlayBackFile.setRemoteFileInfo(fileInfo);
							remotePlayBackFile.setStopTime(stopTime);
							remotePlayBackFile.setIndex(index);
							return remotePlayBackFile;
						}
					}
				}
			} else {
				if (null != mFileList && mFileList.size() > 0) {
					for (; index < mFileList.size(); index++) {
						RemoteFileInfo fileInfo = mFileList.get(index);
						
						if (fileInfo.getStartTime().getTimeInMillis() < osdTime.getTimeInMillis()
								&& osdTime.getTimeInMillis() < fileInfo.getStopTime().getTimeInMillis()) {
							remotePlayBackFile.setStartTime(osdTime);
							remotePlayBackFile.setRemoteFileInfo(fileInfo);
							remotePlayBackFile.setStopTime(stopTime);
							remotePlayBackFile.setIndex(index);
							return remotePlayBackFile;
						}
					}
				}

				if (null != mCloudFileList && mCloudFileList.size() > 0) {
					for (index = 0; index < mCloudFileList.size(); index++) {
						CloudFileEx cloudFile = mCloudFileList.get(index);
						Calendar fileStart = Utils.convert14Calender(cloudFile.getStartTime());
						Calendar fileStop = Utils.convert14Calender(cloudFile.getStopTime());
						
						if (fileStart.getTimeInMillis() < osdTime.getTimeInMillis()
								&& osdTime.getTimeInMillis() < fileStop.getTimeInMillis()) {
							remotePlayBackFile.setStartTime(osdTime);
							remotePlayBackFile.setStopTime(stopTime);
							remotePlayBackFile.setCloudFile(cloudFile);
							remotePlayBackFile.setIndex(index);
							return remotePlayBackFile;
						}
					}
				}
			}
			
			// A time between a list's first start and last stop but inside no file lies in a gap.
			// The cloud list is searched first when both spans hold it, whatever isCloudFile says.
			// Example: files 10:00–10:10 and 10:20–10:30, OSD 10:12 plus 5 s is 10:12:05. That is
			// in no file but within the span, so the second file is returned from 10:20 with index
			// 1.
			boolean isNextCloudFile = false;
			boolean isNextFile = false;
			if (isCloudFile) {
				if (null != mCloudFileList && mCloudFileList.size() > 0) {
					Calendar start = Utils.convert14Calender(mCloudFileList.get(0).getStartTime());	
					Calendar stop = Utils.convert14Calender(mCloudFileList.get(mCloudFileList.size() - 1).getStopTime());					
					if (start.getTimeInMillis() < osdTime.getTimeInMillis() 
							&& stop.getTimeInMillis() > osdTime.getTimeInMillis()) {
						isNextCloudFile = true;
					}
				}
				
				if (null != mFileList && mFileList.size() > 0) {
					Calendar start = mFileList.get(0).getStartTime();	
					Calendar stop = mFileList.get(mFileList.size() - 1).getStopTime();					
					if (start.getTimeInMillis() < osdTime.getTimeInMillis() 
							&& stop.getTimeInMillis() > osdTime.getTimeInMillis()) {
						isNextFile = true;
					}
				}
			}  else {
				if (null != mFileList && mFileList.size() > 0) {
					Calendar start = mFileList.get(0).getStartTime();	
					Calendar stop = mFileList.get(mFileList.size() - 1).getStopTime();					
					if (start.getTimeInMillis() < osdTime.getTimeInMillis() 
							&& stop.getTimeInMillis() > osdTime.getTimeInMillis()) {
						isNextFile = true;
					}
				}
				
				if (null != mCloudFileList && mCloudFileList.size() > 0) {
					Calendar start = Utils.convert14Calender(mCloudFileList.get(0).getStartTime());	
					Calendar stop = Utils.convert14Calender(mCloudFileList.get(mCloudFileList.size() - 1).getStopTime());					
					if (start.getTimeInMillis() < osdTime.getTimeInMillis() 
							&& stop.getTimeInMillis() > osdTime.getTimeInMillis()) {
						isNextCloudFile = true;
					}
				}
			}
			
			index = 0;
			if (isNextCloudFile) {
				for (; index < mCloudFileList.size(); index++) {
					CloudFileEx cloudFile = mCloudFileList.get(index);
					Calendar fileStart = Utils.convert14Calender(cloudFile.getStartTime());
					if (osdTime.getTimeInMillis() < fileStart.getTimeInMillis()) {
						remotePlayBackFile.setStartTime(fileStart);
						remotePlayBackFile.setCloudFile(cloudFile);
						remotePlayBackFile.setStopTime(stopTime);
						remotePlayBackFile.setIndex(index);
						return remotePlayBackFile;
					}
				}
			} else if (isNextFile) {
				for (; index < mFileList.size(); index++) {
					RemoteFileInfo remoteFileInfo = mFileList.get(index);
					if (osdTime.getTimeInMillis() < remoteFileInfo.getStartTime().getTimeInMillis()) {
						remotePlayBackFile.setStartTime(remoteFileInfo.getStartTime());
						remotePlayBackFile.setRemoteFileInfo(remoteFileInfo);
						remotePlayBackFile.setStopTime(stopTime);
						remotePlayBackFile.setIndex(index);
						return remotePlayBackFile;
					}
				}
			}
			
			// No match in either pass gives null.
			remotePlayBackFile = null;
		}
		
		return remotePlayBackFile;
	}
	
	public SurfaceHolder getPlaySurface() {
		return mPlaySurface;
	}
	
	public PlayTimeInfo getPlayTimeInfo() {
		return mPlayTimeInfo;
	}


	/**
	 * The consumer also gets every data packet of every transport, and this player's handler, so it
	 * reports 205/207; ends and next files stay with this player.
	 */
	public void setBackDataConsumer(EZPlaybackDataConsumer dataConsumer) {
		mDataConsumer = dataConsumer;
		if (null != dataConsumer) {
			dataConsumer.setHandler(mHandler);
		}
	}

}
