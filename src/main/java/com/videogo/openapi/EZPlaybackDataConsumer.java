/*
 * Receives playback stream bytes from several SDK callback interfaces and feeds them into one
 * player port taken from the app-wide player instance. A header chunk (data type 1) closes any
 * open port and opens a new one with that header, the stored surface and a display callback. Body
 * chunks go to the open port and are dropped if none is open. The display callback reports the
 * first frame size and later aspect-ratio changes to the handler given to setHandler. Port,
 * display flag and ratio are shared by these callbacks, and a header must arrive before body data
 * can play.
 */
package com.videogo.openapi;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.hik.CASClient.CASClientCallback;
import com.hik.RtspClient.RtspClientCallback;
import com.hik.ppvclient.ProgressNotifyCallBack;
import com.hikvision.netsdk.PlaybackCallBack;
import com.videogo.common.PlayTimeInfo;
import com.videogo.main.AppManager;
import com.videogo.util.LogUtil;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.h;

public class EZPlaybackDataConsumer implements CASClientCallback, RtspClientCallback, ProgressNotifyCallBack, PlaybackCallBack {
	private static final String TAG = "EZPlaybackDataConsumer";
	/**
	 * -1 means no port is open; openPlayer runs only while it is -1, and closePlayer or any failed
	 * open sets it back to -1.
	 */
	private int mPlayPort = -1;

	/**
	 * Buffer size handed to the player with the header: 2 * 1024 * 1024 = 2097152 bytes.
	 */
	private static final int PLAYBUF_SIZE = 2 * 1024 * 1024;
	/**
	 * Last header seen; fPlayDataCallBack keeps at most its first 40 bytes, while the
	 * five-argument onDataCallBack stores the whole array.
	 */
	private byte[] mHikHeader = null;
	private int mHeaderLen = 0;
	/**
	 * Byte total of every chunk from the three data callbacks, headers and ignored types included.
	 */
	private long mStreamFlow = 0;
	private Player mPlaySDK = null;
	private Handler mHandler = null;
	private SurfaceHolder mPlaySurface = null;
	/**
	 * Set by the first displayed frame and cleared by closePlayer, so each newly opened stream
	 * sends 205 again.
	 */
	boolean mbDisplay = false;
	private byte[] mSecretKey = null;
	PlayTimeInfo mPlayTimeInfo = null;
	float mRatio = 0;

	/**
	 * If the shared player is null, every method below skips its player calls, so nothing plays
	 * but the object stays usable.
	 */
	public EZPlaybackDataConsumer() {
		mPlaySDK = AppManager.getInstance().getPlaySDKInstance();
		if (null == mPlaySDK) {
			LogUtil.errorLog(TAG, "initialize() Player handle is null!");
		}
		mPlayTimeInfo = new PlayTimeInfo();
	}

	/**
	 * Makes its two port calls only when a port is open, then resets the display flag, port and
	 * key regardless, so repeated calls are harmless.
	 */
	public void closePlayer() {
		LogUtil.errorLog(TAG, "...............................closePlayer");
		if (-1 != mPlayPort && null != mPlaySDK) {
			mPlaySDK.e(mPlayPort);
			mPlaySDK.a(mPlayPort);
		}

		mbDisplay = false;
		mPlayPort = -1;
		mSecretKey = null;
	}

	/**
	 * Takes a new port, then runs four setup steps in order: the 1, the header with the 2 MiB
	 * buffer, the display callback and the stored surface. Any failure makes closePlayer's last
	 * call on the port, resets it to -1 and returns false, so a port is kept only when every step
	 * succeeds.
	 */
	private boolean openPlayer(byte[] pFileHeadBuf, int nSize) {
		boolean bRet = false;
		LogUtil.errorLog(TAG, "...............................openPlayer");
		if (-1 != mPlayPort) {
			LogUtil.errorLog(TAG, "...............................mPlayPort is -1");
		} else if (null == mPlaySDK) {
			LogUtil.errorLog(TAG, "...............................mPlaySDK is null");
		} else {
			mPlayPort = mPlaySDK.b();
			if (-1 == mPlayPort) {
				LogUtil.errorLog(TAG, "............................... mPlaySDK.getPort() fail");
				return bRet;
			}
			LogUtil.infoLog(TAG, "openPlayer port:" + mPlayPort);
			if (!mPlaySDK.b(mPlayPort, 1)) {
				mPlaySDK.a(mPlayPort);
				mPlayPort = -1;
				return bRet;
			}
			if (!mPlaySDK.a(mPlayPort, pFileHeadBuf, nSize, PLAYBUF_SIZE)) {
				mPlaySDK.a(mPlayPort);
				mPlayPort = -1;
				return bRet;
			}
			if (!mPlaySDK.a(mPlayPort, mPlayerDisplayCB)) {
				mPlaySDK.a(mPlayPort);
				mPlayPort = -1;
				return bRet;
			}
			// Unlike the earlier steps, a failure here makes both of closePlayer's calls, not only
			// the last one.
			if (!mPlaySDK.a(mPlayPort, mPlaySurface)) {
				mPlaySDK.e(mPlayPort);
				mPlaySDK.a(mPlayPort);
				mPlayPort = -1;
				return bRet;
			}
			bRet = true;
		}
		return bRet;
	}

	/**
	 * First frame after opening sends 205 with its size and sets the ratio; later frames send 207 only
	 * when the height/width ratio changes, e.g. 1280x720 to 720x1280 turns 0.5625 into 1.7778.
	 */
	private h mPlayerDisplayCB = new h() {
		@Override
		public void onDisplay(int nPort, byte[] pBuf, int nSize, int nWidth, int nHeight, int nStamp, int nType, int nReserved) {
			if (false == mbDisplay) {
				mRatio = (float) nHeight / (float) nWidth;
				mPlayTimeInfo.setDecodeTime();
				mPlayTimeInfo.setTotalTime();
				sendMessage(205, nWidth, nHeight);
				mbDisplay = true;
			} else {
				float ratio = (float) nHeight / (float) nWidth;
				// The tiny tolerance keeps float rounding from resending 207 when the frame shape
				// has not really changed.
				if (Math.abs(ratio - mRatio) > 0.0000001) {
					mRatio = ratio;
					sendMessage(207, nWidth, nHeight);
				}
			}
		}
	};

	private void processStreamData(byte[] pBuffer, int iDataSize) {

		// The timestamp is taken before the checks, so it also updates for chunks that are then
		// dropped.
		mPlayTimeInfo.setBodyTime();

		if (null == pBuffer || 0 == iDataSize) {
			LogUtil.errorLog(TAG, "processStreamData() Stream data error");
			return;
		} else if (-1 == mPlayPort) {
			LogUtil.errorLog(TAG, "mPlayPort == -1 error mPlayPort: " + mPlayPort);
			return;
		} else if (null == mPlaySDK) {
			LogUtil.errorLog(TAG, "error mPlaySDK == null");
			return;
		}

		LogUtil.infoLog(TAG, "processStreamData iDataSize: " + iDataSize);
		// A rejected chunk is not retried; the method logs, waits 10 ms on the callback thread and
		// returns.
		if (!mPlaySDK.a(mPlayPort, pBuffer, iDataSize)) {
			LogUtil.debugLog(TAG, "processStreamData inputData error:" + (320000 + mPlaySDK.d(mPlayPort)));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean processStreamHeader(byte[] buffer, int iDataSize) {
		LogUtil.debugLog(TAG, "processStreamHeader");
		// for debug
		mPlayTimeInfo.setHeaderTime();

		boolean bRet = false;
		// Any open port is closed first because openPlayer does nothing while a port is set; the
		// result is openPlayer's own.
		closePlayer();
		bRet = openPlayer(buffer, iDataSize);

		if (bRet == false)
			return false;

		return true;
	}

	/**
	 * Does nothing until setHandler supplies a handler; arg1 carries the width and arg2 the
	 * height.
	 */
	final void sendMessage(int messageID, int width, int height) {
		if (null != mHandler) {
			Message msg = mHandler.obtainMessage();
			msg.what = messageID;
			msg.arg1 = width;
			msg.arg2 = height;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void fPlayDataCallBack(int lPlayHandle, int dataType, byte[] dataBuffer, int size) {
		if (1 == dataType) {
			LogUtil.debugLog(TAG, "data head");
			mHikHeader = dataBuffer;
			if(mHikHeader.length > 40) {
				// keep only the first 40 header bytes
				byte[] headerStart = new byte[40];
				for ( int i = 0; i < headerStart.length; i++ )
					headerStart[i] = mHikHeader[i];
				mHikHeader = headerStart;
			}

			// E.g. a 64-byte header leaves mHikHeader with 40 bytes, while mHeaderLen is 64 and
			// the player opens with all 64.
			mHeaderLen = size;
			if (processStreamHeader(dataBuffer, size)) {
				LogUtil.debugLog(TAG, "MediaPlayer Header success!");
			}
		} else {
			processStreamData(dataBuffer, size);
		}
		mStreamFlow += size;
	}

	public SurfaceHolder getPlaySurface() {
		return mPlaySurface;
	}

	@Override
	public void onDataCallBack(int sessionHandle, int reserved, int dataType, byte[] data, int len) {
		LogUtil.debugLog(TAG, "onDataCallBack sessionhandle:" + sessionHandle + ", datatype:" + dataType + ", len:" + len);
		// Types other than 1 and 2 are only counted, and the player is opened directly, without
		// the header timestamp processStreamHeader records.
		if (1 == dataType) {
			LogUtil.debugLog(TAG, "data head");
			closePlayer();
			mHikHeader = data;
			mHeaderLen = len;
			openPlayer(data, len);
		} else if (2 == dataType) {
			processStreamData(data, len);
		}

		mStreamFlow += len;
	}

	@Override
	public void onDataCallBack(int handle, int dataType, byte[] data, int len, int mediaType, int flag, int timeStamp) {
		LogUtil.debugLog(TAG, "onDataCallBack handle:" + handle + ", dataType:" + dataType + ", len:" + len);
		// Type 1 is the stream header; every other type is body data, as on the net SDK.
		if (1 == dataType) {
			processStreamHeader(data, len);
		} else {
			processStreamData(data, len);
		}
		mStreamFlow += len;
	}

	@Override
	public void onMessageCallBack(int handle, int msgType, int reserved, int errorCode, int dataLen, int dataType) {
	}

	@Override
	public void onMessageCallBack(int handle, int msgType, int param1, int param2, int param3) {
		LogUtil.debugLog(TAG, "onMessageCallBack->opt:" + msgType + "|param1:" + param1 + "|param2:" +
				param2 + "|param3:" + param3);

	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * With a port open, the new surface goes to the player at once; it is also stored for the next
	 * openPlayer to pass on.
	 */
	public void setPlaySurface(SurfaceHolder surfaceHolder) {
		if (-1 != mPlayPort && null != mPlaySDK) {
			mPlaySDK.a(mPlayPort, 0, surfaceHolder);
		}
		this.mPlaySurface = surfaceHolder;
	}

	@Override
	public void onProgressNotifyCallBack(int handle, int waitType, byte[] data) {
	}
}
