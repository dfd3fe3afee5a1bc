/*
 * Plays a live RTSP stream: startPlay turns the caller's URL into a request URL and starts an
 * RtspClient engine built around the data consumer, and that consumer feeds the stream back into
 * this player's Player port, which draws onto the SurfaceHolder. Handler, surface, status and stop
 * flag are held here and also forwarded to the consumer, so setDataConsumer should come before
 * startPlay, which hands the consumer to the engine. A stop flag is checked between steps so a
 * pending stop ends a start early. A one-second timer can trigger restartRtspPlay, which replaces
 * the engine, and stopPlay tears everything down.
 */
package com.videogo.demo;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.hik.RtspClient.RtspClient;
import com.videogo.common.PlayTimeInfo;
import com.videogo.exception.BaseException;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.exception.RtspClientException;
import com.videogo.main.AppManager;
import com.videogo.openapi.EZDataConsumer;
import com.videogo.realplay.RealPlayerHelper;
import com.videogo.realplay.RealPlayerManager;
import com.videogo.util.GenerateFilePath;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.util.MediaScanner;
import com.videogo.util.Utils;
import com.videogo.widget.CustomRect;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.b;
import org.MediaPlayer.PlayM4.c;
import org.MediaPlayer.PlayM4.d;

public class EZDemoRealPlayer extends MediaPlayer {
	private static final String	         TAG	                 = "EZDemoRealPlayer";

	/**
	 * Taken from AppManager in the constructor; when null, every method that tests it skips its
	 * Player calls instead of failing.
	 */
	private Player	                     mPlaySDK	             = null;
	// The port EZDemoRealPlayDataConsumer opens for the stream: it sets this one too.
	int	                                 mPlayPort	             = -1;
	/**
	 * Buffer size passed to the Player when a port is opened in openPlayer: 2 * 1024 * 1024 =
	 * 2,097,152 bytes.
	 */
	private static final int             PLAYBUF_SIZE            = 2 * 1024 * 1024;
	/**
	 * Starts true and is changed only by closeSound and openSound from the result of their Player
	 * calls; restartRtspPlay reads it to restore sound on the new connection.
	 */
	private boolean	                     mIsSoundOpen	         = true;
	/**
	 * Until setSoundStatus stores a non-zero value, openSound does nothing and returns false.
	 */
	private int	                         soundStatus	         = 0;
	/**
	 * One shared instance: getOSDTime overwrites and returns it on each successful call.
	 */
	private final Calendar	             mOSDTime	             = new GregorianCalendar();
	// Bytes of the stream, added by EZDemoRealPlayDataConsumer as they arrive.
	long	                             mStreamFlow	         = 0;
	/**
	 * Values seen here: stopPlay sets 2, a successful startRtspPlay sets 3, and setDisplayRegion
	 * refuses to work while it is 0 or 1.
	 */
	private int	                         mStatus	             = 0;

	private RtspClient	                 mRtspClientSDK	         = null;
	/**
	 * -1 means no engine; startRtspPlay sets it, restartRtspPlay and stopPlay clear it after
	 * taking the index to close.
	 */
	private int	                         mRtspEngineIndex	     = -1;
	/**
	 * Built by parseRtspUrl; null makes startRtspPlay throw with code 340006.
	 */
	private String	                     mRtspUrl	             = null;

	private static final int REAL_CONNECT_TIMEOUT = 15;

	private String subSerial = "";
	private int mChannelNo = -1;
	private int	mStreamType	= -1;
	private String	squareId = "";
	private String rtspHost = "";
	private int rtspPort = 0;
	/**
	 * Checked at each step of startPlay, startRtspPlay, the reconnect task and processStreamData,
	 * so setting it ends a start or reconnect before the next blocking step.
	 */
	boolean	                      mStopStatus	         = false;
	private RealPlayerHelper.PlayStage real_play_stage = RealPlayerHelper.PlayStage.STOP_STAGE;

	private Handler	                     mHandler	             = null;
	private SurfaceHolder	             mPlaySurface	         = null;
    private boolean	                     mDisplay	             = false;
    private Context	                     mContext	             = null;
	private AppManager	                 mAppManager	         = null;
	private String	                     mRtspRedirectUrl	     = null;
	/**
	 * Filled in place by getTimes after every start attempt; getRtspTimes hands out this same
	 * array.
	 */
	private long[]                    mRtspTimes	                = new long[10];

	// 播放时间信息
	private PlayTimeInfo	             mPlayTimeInfo	         = null;

	/**
	 * Seconds counted by the reconnect task; stopRtspReconnTimer sets it back to 0.
	 */
	int                                   mRtspReconn	             = 0;
	private Timer	                     mRtspReconnTimer	     = null;
	private TimerTask	                 mRtspReconnTimerTask	 = null;
	// realplay type
    private EZDemoRealPlayDataConsumer dataConsumer;
	private int	mRealPlayType = 0;

	/**
	 * A missing Player or RtspClient is only logged here; the object is still built and later
	 * calls check for null.
	 */
	public EZDemoRealPlayer(Context context) {
		mContext = context;
		mAppManager = AppManager.getInstance();
		mPlayTimeInfo = new PlayTimeInfo();

		mPlaySDK = mAppManager.getPlaySDKInstance();
		if (null == mPlaySDK) {
            LogUtil.errorLog(TAG, "initialize() Player handle is null!");
		}
		mRtspClientSDK = mAppManager.getRtspClientSDKInstance();
		if (null == mRtspClientSDK) {
            LogUtil.errorLog(TAG, "initialize() RtspClient handle is null!");
		}
	}

	/**
	 * @fn parseRtspUrl parse stream url: rtsp://host:port/...&squareid=..&subserial=..&channelno=..
	 *     or demo://subserial:channelno:streamtype&...
	 */
	private void parseRtspUrl(String strUrl) {
	    // The request URL is rebuilt on every call; the parsed channel, serial and stream type are
	    // kept from earlier calls when the new URL does not supply them.
	    StringBuffer sb = new StringBuffer();
		// An empty or missing URL leaves no request URL, which startRtspPlay refuses (340006).
		mRtspUrl = null;
		if (TextUtils.isEmpty(strUrl)) {
			return;
		}
		// The ISP type is appended to the request URL below.
		int playISPType = mAppManager.getPlayISPType(AppManager.ISP_TYPE_DIANXIN);

		Uri uri = Uri.parse(strUrl.replaceFirst("&","?"));
		squareId = uri.getQueryParameter("squareid");
		subSerial = uri.getQueryParameter("subserial");
		// Integer.parseInt throws NumberFormatException on null too, so a missing or non-numeric
		// channelno leaves mChannelNo as it was.
		try {
			mChannelNo = Integer.parseInt(uri.getQueryParameter("channelno"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// For the "host:554" part the split gives host "host" and port 554; with no ':' neither
		// field changes, and a bad port keeps the old one.
		String rtsp = Utils.getUrlValue(strUrl, "rtsp://","/");
		if (!TextUtils.isEmpty(rtsp)) {
			String[] rtsps = rtsp.split(":");
			if(rtsps.length>=2){
				rtspHost = rtsps[0];
				try {
					rtspPort = Integer.parseInt(rtsps[1]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
        }

		// The demo form fills subSerial and the channel only when the query left them empty or -1,
		// while the third ':' field always sets the stream type when it parses.
		String demo = Utils.getUrlValue(strUrl, "demo://", "&");
		if (!TextUtils.isEmpty(demo)) {
		    String[] demos = demo.split(":");
		    if(demos.length>=1){
		        if(TextUtils.isEmpty(subSerial)) {
		            subSerial = demos[0];
                }
            }

			if(demos.length>=2){
			    if(mChannelNo == -1) {
                    try {
                        mChannelNo = Integer.parseInt(demos[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

			if(demos.length>=3){

				try {
					mStreamType	= Integer.parseInt(demos[2]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}
        }

		// A first '&' at index 0 or no '&' at all keeps the whole URL as the base.
		int pos = strUrl.indexOf("&");
		int len = 0;
		if (pos > 0) {
			len = pos;
		} else {
			len = strUrl.length();
		}
		sb.append(strUrl.substring(0, len)).append("?").append(playISPType).append(":").append(2);
		mRtspUrl = sb.toString();

        LogUtil.debugLog(TAG, "Rtsp:" + mRtspUrl);
    }

	/**
	 * Reads the frame size, fetches the picture from the Player into a buffer and hands it to
	 * Utils.saveCapturePictrue; each Player failure is thrown with its code offset by 320000.
	 */
	private void capturePictrue(String filePath, String fileThumb, Resources res, int flag) throws InnerException, PlaySDKException {
		if (-1 == mPlayPort) {
			throw new InnerException("play port == -1");
		}

		b frameWidth = new b();
		b frameHeight = new b();
		boolean bRes = mPlaySDK.a(mPlayPort, frameWidth, frameHeight);
		if (!bRes) {
			throw new PlaySDKException("play sdk get pic size fail, error code:",
				mPlaySDK.d(mPlayPort) + 320000);
		}

		b retJPEGSize = new b();

		// The buffer is width * height * 3 / 2 bytes: a 1280 by 720 frame needs 1,382,400. A
		// failed allocation is turned into an InnerException.
		int bufSize = frameWidth.a * frameHeight.a * 3 / 2;
		byte[] buf = null;
		try {
			buf = new byte[bufSize];
		}
		catch (OutOfMemoryError e) {
			throw new InnerException("OutOfMemoryError ");
		}

		bRes = mPlaySDK.b(mPlayPort, buf, bufSize, retJPEGSize);

		LogUtil.debugLog("capturePictrue", "bufSize=" + bufSize);
		LogUtil.debugLog("capturePictrue", "JPEGSize=" + retJPEGSize.a);
		if (bRes) {
			Utils.saveCapturePictrue(filePath, fileThumb, buf, retJPEGSize.a, frameWidth.a, frameHeight.a, res, flag);
		} else {
			throw new PlaySDKException("play sdk get jpeg fail, error code:",
				mPlaySDK.d(mPlayPort) + 320000);
		}
	}

	/**
	 * Can be called at any time: the Player calls run only for an open port, and the fields are
	 * reset either way.
	 */
	private void closePlayer() {
		if (mPlayPort != -1 && mPlaySDK != null) {
			mPlaySDK.e(mPlayPort);
			mPlaySDK.a(mPlayPort);
		}

	    mDisplay = false;
	    mPlayPort = -1;
	}

	/**
	 * An index of -1 or a missing RtspClient does nothing, so closing an already cleared engine is
	 * harmless.
	 */
	private void closeRtspConn(int index) {
		if (null != mRtspClientSDK && -1 != index) {
            LogUtil.debugLog(TAG, "RtspClient is stopping...");
			mRtspClientSDK.stopRtspProc(index);
			mRtspClientSDK.releaseRtspClientEngineer(index);
		}
	}

	/**
	 * @fn openPlayer open play proc
	 * @return true - success false - failed
	 */
	private boolean openPlayer(byte[] buf, int dataSize) {
	    // The header time is stamped even when no port is opened.
	    boolean result = false;

		mPlayTimeInfo.setHeaderTime();
	    // Opens only when no port is open yet, so processStreamHeader closes the old one first.
	    // Each of the three setup steps that fails releases the new port and resets it to -1; a
	    // false return therefore always leaves mPlayPort at -1.
	    if (mPlayPort == -1 && mPlaySDK != null) {
	        mPlayPort = mPlaySDK.b();
            if (-1 != mPlayPort) {
                LogUtil.infoLog(TAG, "openPlayer port:" + mPlayPort);

                boolean bRes = mPlaySDK.a(mPlayPort, buf,
                	dataSize, PLAYBUF_SIZE);
	            if (!bRes) {
					mPlaySDK.a(mPlayPort);
			    	mPlayPort = -1;
	            } else {
			    	bRes = mPlaySDK.a(mPlayPort, dataConsumer);
                    if (!bRes) {
				    	mPlaySDK.a(mPlayPort);
				    	mPlayPort = -1;
                        LogUtil.warnLog(TAG, "setDisplayCB fail");
                    } else {
                        bRes = mPlaySDK.a(mPlayPort, mPlaySurface);
                        if (!bRes) {
                            mPlaySDK.e(mPlayPort);
                            mPlaySDK.a(mPlayPort);
                            mPlayPort = -1;
                        } else {
                        	result = true;
                        }
                    }
                }
            }
        }

		return result;
	}

	/**
	 * @fn processStreamData process stream data
	 */
	private void processStreamData(final byte[] data, final int size) {
		// Stamped before the input is checked, so empty data still updates the body time.
		mPlayTimeInfo.setBodyTime();

		if (null == data || 0 == size) {
            LogUtil.errorLog(TAG, "processStreamData() Stream data error");
			return;
		}

		if (!mStopStatus && mPlaySDK != null) {
			if (mPlayPort == -1) {
                LogUtil.errorLog(TAG, "error mPlayPort: " + mPlayPort);
			} else if (!mPlaySDK.a(mPlayPort, data, size)) {
				try {
					// Data the Player rejects is dropped, not requeued; the 10 ms sleep only slows
					// down the thread that delivers data.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @fn processStreamHeader process stream header (re-tart play)
	 * @return true - success false - failed
	 */
	private boolean processStreamHeader(byte[] buf, int dataSize) {
		// Each header restarts playback on a fresh port, so a changed stream format is decoded
		// from scratch.
		closePlayer();
		boolean bRet = openPlayer(buf, dataSize);
		if (!bRet) {
			return false;
		}
		return bRet;
	}

	/**
	 * @fn sendMessage send message
	 */
	private void sendMessage(int what, int arg1, int arg2) {
		// Without a handler, status messages are dropped without notice.
		if (null == mHandler) {
			return;
		}

		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		mHandler.sendMessage(msg);
	}

	/**
	 * Any earlier timer is cancelled first, so only one reconnect task runs at a time.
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
				} else {
					mRtspReconn++;

					// The task runs at once and then every second; the count passes 15 on the 16th
					// run, about 15 seconds after start unless mRtspReconn is reset meanwhile.
					// cancel() comes first so the task does not fire again during the restart.
					if (mRtspReconn > REAL_CONNECT_TIMEOUT) {
						cancel();
						restartRtspPlay();
					}
				}
			}
		};
		if (mRtspReconnTimer != null && mRtspReconnTimerTask != null) {
			mRtspReconnTimer.schedule(mRtspReconnTimerTask, 0, 1 * 1000);
		}
	}

	/**
	 * Also called from inside the timer task by restartRtspPlay; Timer.cancel is allowed there and
	 * does not interrupt the running task.
	 */
	final void stopRtspReconnTimer() {
        LogUtil.debugLog(TAG, "stopRtspReconnTimer");
		if (mRtspReconnTimer != null) {
			mRtspReconnTimer.cancel();
			mRtspReconnTimer = null;
		}
		if (mRtspReconnTimerTask != null) {
			mRtspReconnTimerTask.cancel();
			mRtspReconnTimerTask = null;
		}
		mRtspReconn = 0;
	}

	/**
	 * @fn startRtspPlay start Realplay goal : start rtsp play, if failed, then
	 *     retry
	 */
	private void startRtspPlay() throws RtspClientException {
		int lasterror = 0;
        LogUtil.debugLog(TAG, "RtspClient is starting...");
		// Returns without error when stopped; callers cannot tell this from a successful start
		// except by the stop flag.
		if (mStopStatus) {
			return;
		}

		if (null == mRtspUrl || null == mRtspClientSDK) {
			throw new RtspClientException("input param error", 340006);
		}

		sendMessage(126, 0, 0);

		// The engine is built around the current dataConsumer, so the consumer must be set first.
		// RtspClient error codes are reported offset by 340000.
		mRtspEngineIndex = mRtspClientSDK.createRtspClientEngine(dataConsumer, 0);
		lasterror = mRtspClientSDK.getLastError() + 340000;
		if (mRtspEngineIndex == -1) {
			throw new RtspClientException("RtspClient createRtspClientEngine failed!", lasterror);
		} else {
			if (mStopStatus) {
				return;
			}

			int nFailCount = 0;
			boolean bRet = false;
			final int ConCount = 3;
			// Up to three attempts: on the third failure the engine is closed, the index cleared
			// and the count passed in the exception. A return on stop keeps the engine index so
			// stopPlay can close it.
			while (true) {
				nFailCount++;

				if (mStopStatus) {
					return;
				}
				bRet = mRtspClientSDK.startRtspProc(mRtspEngineIndex, mRtspUrl);
				lasterror = mRtspClientSDK.getLastError() + 340000;
				// The redirect URL and times are refreshed after every attempt, so after a failure
				// they describe the last attempt.
				mRtspRedirectUrl = mRtspClientSDK.getRedirectUrl(mRtspEngineIndex);
				LogUtil.debugLog(TAG, "RtspClient mRtspRedirectUrl:" + mRtspRedirectUrl);
				mRtspClientSDK.getTimes(mRtspEngineIndex, mRtspTimes);

				if (bRet) {
					setStatus(3);
					break;
				} else {
					if (nFailCount >= ConCount) {
						closeRtspConn(mRtspEngineIndex);
						mRtspEngineIndex = -1;
						throw new RtspClientException("RtspClient startRtspProc failed!", lasterror, nFailCount);
					}
				}
			}
		}
	}

	final void restartRtspPlay() {
		// After more than 3 restarts in a row without a successful start, message 103 is sent with
		// code 349999 and no new connection is attempted.
		mRetryCount++;

		boolean isOpenSound =  isSoundOpen();
		stopRtspReconnTimer();
		
		// The old engine is closed only after the new start has succeeded or failed, and the field
		// is cleared first so a failed start does not leave the old index in it.
		int index = mRtspEngineIndex;
        mRtspEngineIndex = -1;

		if (mRetryCount > 3) {
            LogUtil.debugLog(TAG, "handleRestartRtspPlay play fail:" + mRetryCount);
			sendMessage(103, 349999, mRetryCount);
		} else {
			try {
				startRtspPlay();
				mRetryCount = 0;
				if (isOpenSound) {
					openSound();
				}
				
			} catch (BaseException e) {

				e.printStackTrace();
				sendMessage(103, e.getErrorCode(), e.getRetryCount());
			}
		}

		// Closed even when the retry limit was reached and no new engine was started.
		closeRtspConn(index);


	}

	/**
	 * Reset to 0 only by a successful start in restartRtspPlay; startPlay does not reset it.
	 */
	private int	mRetryCount	= 0;

	/**
	 * @fn capturePicture capture picture goal : save picture by data
	 */
	public String capturePicture(String path, Resources res, int flag) throws InnerException, PlaySDKException {
		String filePath = null;

		// Empty files for the picture and thumbnail are made first; if creation or capture fails
		// both are deleted, so no empty picture is left behind.
		if (null == path) {
			throw new InnerException("obj == null", 400001);
		}

		if (path.equalsIgnoreCase("")) {
			throw new InnerException("root path error", 400002);
		}

		try {
			filePath = GenerateFilePath.generateFilePath(path, squareId, subSerial);
		} catch (IOException e) {
			throw new InnerException("IOException generate file path fail" + e.getLocalizedMessage());
		}

		if (null == filePath) {
			throw new InnerException("generate file path == null", 400001);
		}

		String fileThumbnailPath = GenerateFilePath.generateThumbnailPath(filePath);
		if (null == fileThumbnailPath) {
			throw new InnerException("generate thumbnail file path == null", 400001);
		}
		
        File pictureFile = null;
        File thumbnailFile = null;

        // The generated paths carry no extension; ".jpg" is added here, and the returned path
        // includes it.
        filePath = filePath + ".jpg";
        fileThumbnailPath = fileThumbnailPath + ".jpg";

        boolean bRet = true;

        pictureFile = new File(filePath);
        if (!pictureFile.exists()) {
            try {
                pictureFile.createNewFile();
            } catch (IOException e) {
				e.printStackTrace();
                bRet = false;
            }
        }

        thumbnailFile = new File(fileThumbnailPath);
        if (!thumbnailFile.exists()) {
            try {
            	thumbnailFile.createNewFile();
            } catch (IOException e) {
				e.printStackTrace();
                bRet = false;
            }
        }

        // A file that already existed is deleted too, because only the outcome of creation is
        // tracked.
        if (false == bRet) {
            if (!pictureFile.delete()) {
                LogUtil.errorLog(TAG, "pictureFile.delete fail");
            }
            if (!thumbnailFile.delete()) {
                LogUtil.errorLog(TAG, "thumbnailFile.delete fail");
            }
        	throw new InnerException("IOException creat file fail");
        }

        try {
            capturePictrue(filePath, fileThumbnailPath, res, flag);
		} catch (PlaySDKException e) {
			if (!pictureFile.delete()) {
                LogUtil.errorLog(TAG, "pictureFile.delete fail");
			}
			if (!thumbnailFile.delete()) {
                LogUtil.errorLog(TAG, "thumbnailFile.delete fail");
			}
			throw e;
		} catch (InnerException e) {
			if (!pictureFile.delete()) {
                LogUtil.errorLog(TAG, "pictureFile.delete fail");
			}
			if (!thumbnailFile.delete()) {
                LogUtil.errorLog(TAG, "thumbnailFile.delete fail");
			}
			throw e;
		}

		// The saved picture is handed to the media scanner before the path is returned.
		MediaScanner mediaScanner = new MediaScanner(mContext);
        mediaScanner.scanFile(filePath, "jpg");

		return filePath;
	}

	/**
	 * mIsSoundOpen turns false only when the Player call reports success; with no open port the
	 * flag is left unchanged.
	 */
	public void closeSound() {
		if (-1 != mPlayPort && mPlaySDK != null) {
			if (mIsSoundOpen) {
				if (mPlaySDK.d()) {
					mIsSoundOpen = false;
				}
			}
		}
	}
	
	public EZDemoRealPlayDataConsumer getDataConsumer() {
		return dataConsumer;
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Returns null when no port is open or the Player cannot supply a time.
	 */
	public Calendar getOSDTime() {
		d systemTime = null;

		if (null != mPlaySDK && mPlayPort >= 0) {
			systemTime = new d();
			if (mPlaySDK.a(mPlayPort, systemTime)) {
				// Calendar.set takes the month as its second argument counted from 0, hence the
				// subtraction.
				mOSDTime.set(systemTime.a, (systemTime.b - 1),
						systemTime.c, systemTime.d, systemTime.e, systemTime.f);
				return mOSDTime;
			}
		}

		return null;
	}

	/**
	 * Same steps as capturePictrue, but the buffer is returned instead of saved.
	 */
	public byte[] getPictrue() throws InnerException, PlaySDKException {
		if (-1 == mPlayPort) {
			throw new InnerException("play port == -1");
		}

		b frameWidth = new b();
		b frameHeight = new b();
		boolean bRes = mPlaySDK.a(mPlayPort, frameWidth, frameHeight);
		if (!bRes) {
			throw new PlaySDKException("play sdk get pic size fail, error code:",
				mPlaySDK.d(mPlayPort) + 320000);
		}

		b retJPEGSize = new b();

		int bufSize = frameWidth.a * frameHeight.a * 3 / 2;
		byte[] buf = null;
		try {
			buf = new byte[bufSize];
		}
		catch (OutOfMemoryError e) {
			throw new InnerException("OutOfMemoryError ");
		}

		bRes = mPlaySDK.b(mPlayPort, buf, bufSize, retJPEGSize);

		LogUtil.debugLog("capturePictrue", "bufSize=" + bufSize);
		LogUtil.debugLog("capturePictrue", "JPEGSize=" + retJPEGSize.a);
		// The array keeps its full bufSize length; the size reported in retJPEGSize is only
		// logged.
		if (bRes) {
			return buf;
		} else {
			throw new PlaySDKException("play sdk get jpeg fail, error code:",
				mPlaySDK.d(mPlayPort) + 320000);
		}
	}

	public SurfaceHolder getPlaySurface() {
		return mPlaySurface;
	}

	public PlayTimeInfo getPlayTimeInfo() {
		return mPlayTimeInfo;
	}

	public int getPort() {
		return mPlayPort;
	}
	
	public RealPlayerHelper.PlayStage getRealPlayStage() {
		return real_play_stage;
	}

	public String getRtspRedirectUrl() {
		return mRtspRedirectUrl;
	}

	/**
	 * The live array, which the next start attempt overwrites.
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

	public long getStreamFlow() {
		return mStreamFlow;
	}

	public boolean isSoundOpen() {
		return mIsSoundOpen;
	}

	/**
	 * Returns false and leaves mIsSoundOpen unchanged when no port is open or soundStatus is 0.
	 */
	public boolean openSound() {
		boolean result = false;
		if (-1 != mPlayPort && mPlaySDK != null) {
			if (0 != soundStatus) {
				mIsSoundOpen = mPlaySDK.f(mPlayPort);
				result = mIsSoundOpen;
			}
		}
		return result;
	}
	public void resetStreamFlow() {
		mStreamFlow = 0;
	}

	public void setDataConsumer(EZDataConsumer dataConsumer) {
		this.dataConsumer = (EZDemoRealPlayDataConsumer)dataConsumer;
		// The consumer plays the stream, so it gets the handler and surface given before it.
		this.dataConsumer.mPlayer = this;
		this.dataConsumer.setHandler(mHandler);
		this.dataConsumer.setPlaySurface(mPlaySurface);
	}

	/**
	 * Maps the on-screen zoom rectangle onto frame pixels and passes the result to the Player for
	 * the open port.
	 */
	public void setDisplayRegion(boolean area, CustomRect originalRect, CustomRect currentRect)
		throws InnerException, PlaySDKException {
		if (-1 == mPlayPort) {
			throw new InnerException("play port == -1");
		}
		
		// 播放器状态不在播放时屏蔽手势
		if (mStatus == 0 || 1 == mStatus) {
			// Statuses 0 and 1 block the gesture; other values, such as 3 after a start, let it
			// through.
			throw new InnerException("mStatus = " + mStatus);
		}

		// With area false the Player is first given a null rectangle, then the computed region
		// below is still applied.
		if (!area) {
			if (!mPlaySDK.a(mPlayPort, 0, null, mPlaySurface, 1)){
				throw new PlaySDKException("play sdk get jpeg fail, error code:", 320000 + mPlaySDK.d(mPlayPort));
			}
		}
		if (null == originalRect || null == currentRect) {
			throw new InnerException("original/current is null");
		}

		b frameWidth = new b();
		b frameHeight = new b();
		if (!mPlaySDK.a(mPlayPort, frameWidth, frameHeight)) {
			throw new PlaySDKException("play sdk get jpeg fail, error code:", 320000 + mPlaySDK.d(mPlayPort));
		}

		// The scale uses widths only, for both axes. Example: frame 1280 by 720, original width
		// 1000, current width 2000 gives 0.5, so the region is 640 by 360.
		float proportion = (float) (originalRect.getWidth() * 1.0 / currentRect.getWidth());
		float pictureWidth =  frameWidth.a * proportion;
		float pictureHeight = proportion * frameHeight.a;

		// The offset is the distance between the two rectangles scaled into frame pixels: a left
		// difference of 500 at current width 2000 gives 1280 * 500 / 2000 = 320; a top difference
		// of 300 at height 1200 gives 720 * 300 / 1200 = 180.
		float dx = (float) (frameWidth.a * Math.abs(currentRect.getLeft() - originalRect.getLeft()) * 1.0
				/ currentRect.getWidth());
		float dy = (float) (frameHeight.a * Math.abs(currentRect.getTop() - originalRect.getTop()) * 1.0
				/ currentRect.getHeight());

		c srcRect = new c();
		c dstRect = new c();
		srcRect.a = 0;
		srcRect.c = 0;
		srcRect.b = frameWidth.a;
		srcRect.d = frameHeight.a;

		// With the example numbers the region runs from (320, 180) to (960, 540).
		dstRect.a = (int) dx;
		dstRect.c = (int) dy;
		dstRect.b = (int) (dx + pictureWidth);
		dstRect.d = (int) (pictureHeight + dy);

        CustomRect.judgeRect(srcRect,dstRect);

		if (!mPlaySDK.a(mPlayPort, 0, dstRect, mPlaySurface, 1)) {
			throw new PlaySDKException("play sdk get jpeg fail, error code:", 320000 + mPlaySDK.d(mPlayPort));
		}
	}

	/**
	 * @brief 保存消息处理 Handler
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
		if (null != dataConsumer) {
			dataConsumer.setHandler(handler);
		}
	}

	/**
	 * An open port gets the new surface at once; otherwise it is only stored for openPlayer and
	 * the consumer.
	 */
	public void setPlaySurface(SurfaceHolder holder) {
		if (null != mPlaySDK && -1 != mPlayPort) {
			mPlaySDK.a(mPlayPort, 0, holder);
		}
		mPlaySurface = holder;
		if (null != dataConsumer) {
			dataConsumer.setPlaySurface(holder);
		}
	}

	public void setRealPlayStage(RealPlayerHelper.PlayStage real_play_stage) {
		this.real_play_stage = real_play_stage;
	}

	public void setRealPlayType(int type) {
		mRealPlayType = type;
		mPlayTimeInfo.setTypeTime();
	}

	public void setSoundStatus(int status) {
		this.soundStatus = status;
	}

	/**
	 * The same value goes to the consumer so both sides see the same status.
	 */
	public void setStatus(int status) {
		mStatus = status;
		if (null != dataConsumer) {
			dataConsumer.setStatus(status);
		}
	}

	public void setStopStatus(boolean bStatus) {
		mStopStatus = bStatus;
		if (null != dataConsumer) {
			dataConsumer.setStopStatus(bStatus);
		}
	}

	/**
	 * Adds the bytes counted since the last call to the totals in LocalInfo and resets the
	 * counter. The stored date must be at least six characters long, or substring throws.
	 */
	public void setStreamFlow() {
		LocalInfo info = LocalInfo.getInstance();
		long lastStreamFlow = getStreamFlow();
		String lastDate = info.getDate();
		Calendar now = Calendar.getInstance();
		// Formatted as year, month and day, for example 4, 2 and 2 digits with zero padding.
		String curDate = String.format("%04d%02d%02d",
			now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));

		info.setTotleFlow(info.getTotleFlow() + lastStreamFlow);
		info.setCurFlow(lastStreamFlow);

		// The first six characters are year and month: a new month restarts the month total from
		// this session's bytes.
		if (lastDate.substring(0, 6).equalsIgnoreCase(curDate.substring(0, 6))) {
			info.setMonthFlow(info.getMonthFlow() + lastStreamFlow);
		} else {
			info.setMonthFlow(lastStreamFlow);
		}

		// The whole string must match for the bytes to be added to today's total; otherwise today
		// restarts.
		if (lastDate.equalsIgnoreCase(curDate)) {
			info.setTodayFlow(lastStreamFlow + info.getTodayFlow());
		} else {
			info.setTodayFlow(lastStreamFlow);
		}

		info.setDate(curDate);
		resetStreamFlow();
	}

	/**
	 * Records the play type and time, then parses and starts only while no stop is pending; errors
	 * from startRtspPlay reach the caller.
	 */
	public void startPlay(String rtspUrl) throws RtspClientException {
		setRealPlayType(RealPlayerManager.VIDEO_PLAY_TYPE_RTSP);

			if (!mStopStatus) {
				parseRtspUrl(rtspUrl);

				if (!mStopStatus) {
					startRtspPlay();
				}
			}

	}

	/**
	 * @fn stopPlay stop Realplay goal : stop realplay and free env
	 */
	public void stopPlay() {
        LogUtil.debugLog(TAG, "RtspClient is stopping...");
		// Teardown order: stop the timer first so it cannot restart the stream, then sound while
		// the port is still open, then the RTSP engine, so no data reaches the consumer, then the
		// consumer's timer and player (which close this player's port), then the player.
		stopRtspReconnTimer();
		closeSound();
		closeRtspConn(mRtspEngineIndex);
		mRtspEngineIndex = -1;
		if (null != dataConsumer) {
			dataConsumer.stopPlayByRtspClient();
		}
		closePlayer();
		// Status 2 is also forwarded to the consumer.
		setStatus(2);
	}
}
