/*
 * Base for a player that holds at most one port of the Player taken from the AppManager singleton,
 * and runs every SDK call through that port. openPlayer takes a port, sets a key when the stream
 * is encrypted, passes the stream header with a 2 MiB buffer size, and then passes this object and
 * the surface. closePlayer calls e and a on the port and resets it. mPlayPort at -1 is the shared
 * marker the other methods check before touching the SDK. Call setMPParameters, then
 * setPlaySurface, before openPlayer. Recording is left to subclasses.
 */
package com.videogo.openapi;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.hik.CASClient.CASClientCallback;
import com.hik.RtspClient.RtspClientCallback;
import com.hik.ppvclient.AVDataCallBack;
import com.hik.ppvclient.ProgressNotifyCallBack;
import com.hik.streamclient.StreamClientCallback;
import com.hik.streamconvert.StreamConvertCB.OutputDataCB;
import com.hikvision.netsdk.RealPlayCallBack;
import com.videogo.common.PlayTimeInfo;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.main.AppManager;
import com.videogo.util.LogUtil;
import com.videogo.widget.CustomRect;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.b;
import org.MediaPlayer.PlayM4.c;
import org.MediaPlayer.PlayM4.d;
import org.MediaPlayer.PlayM4.h;

/**
 * @ClassName: EZDataConsumer
 * @Description:播放回调与控制
 */
public abstract class EZDataConsumer implements CASClientCallback,
        RtspClientCallback, AVDataCallBack, ProgressNotifyCallBack,
        StreamClientCallback, RealPlayCallBack, h {

    private static final String TAG = "EZDataConsumer";
    protected static final int PLAYBUF_SIZE = 1024 * 1024 * 2;
    protected EZMediaCommunicator mCommunicator;
    /** The m play sdk. */
    protected Player mPlaySDK = null;
    /** The m play port. */
    protected int mPlayPort = -1;

    /** The m is sound open. */
    protected boolean mIsSoundOpen = true;
    /** The m app manager. */
    protected AppManager mAppManager = null;
    /** The m play surface holder. */
    protected SurfaceHolder mPlaySurface = null;
    /** The m display. */
    protected boolean mDisplay = false;
    /** The OSD时间 */
    protected final Calendar mOSDTime = new GregorianCalendar();
    protected EZMPParameter mMPParameters;
    /**
     * Changed only through setStatus in this class; setDisplayRegion refuses to run while it is 0
     * or 1.
     */
    protected int mStatus = 0;
    /**
     * Either 0 or 1; startRecord(String, String, Resources) sets it to 1 and refuses a second
     * start while it is 1.
     */
    protected int mIsRecord = 0;
    protected String mRecordFilePath = "";

    protected Handler mHandler = null;
    protected int mRealPlayType = 0;

    protected PlayTimeInfo mPlayTimeInfo = null;

    /**
     * openPlayer returns false when the shared Player is null, so a port is never held without an
     * SDK instance behind it.
     */
    public EZDataConsumer(){
        mAppManager = AppManager.getInstance();
        mPlaySDK = mAppManager.getPlaySDKInstance();
        mPlayTimeInfo = new PlayTimeInfo();
    }

    /**
     * Must run before openPlayer, which reads mMPParameters.mPlayType without a null check. A null
     * argument throws NullPointerException here, when the communicator is copied out of it.
     */
    public void setMPParameters(EZMPParameter parameters){
        mMPParameters = parameters;
        mCommunicator = mMPParameters.mEZCommunicator;
    }

    public abstract boolean startRecord(String filePath, OutputDataCB callback);
    public abstract boolean stopRecord();

    /**
     * 停止保存流程序
     */
    private boolean stopSave(){
        return true;
    }

    /**
     * Only marks recording as started and stores recordPath. While mIsRecord is 1, a second call
     * throws InnerException and keeps the path already stored.
     */
    public void startRecord(String recordPath, String recordFileName, Resources resources) throws InnerException {
        if (mIsRecord == 1) {
            throw new InnerException("is recording");
        }
        mIsRecord = 1;
        this.mRecordFilePath = recordPath;
    }

    /**
     * Close player.
     */
    protected void closePlayer() {

        // Calls e and then a only when a port is held and the SDK exists. The fields below are
        // reset in every case, so a second call, or a call with no port, only resets and logs.
        if (mPlayPort != -1 && mPlaySDK != null) {
            mPlaySDK.e(mPlayPort);
            mPlaySDK.a(mPlayPort);
        }

        mDisplay = false;
        mPlayPort = -1;
        LogUtil.warnLog(TAG, "closePlayer freePort");
    }

    /** {@inheritDoc} */
    @Override
    public void onFnGetSignalProccessResult(int sdkHandle, int clientId, int result) {
    }

    /** {@inheritDoc} */
    @Override
    public void onFnPopRecvData(int sdkHandle, int sessionId, int dataType, byte[] data,
                                int length) {
    }

    /**
     * Open player.
     *
     * @param header
     *            the header
     * @param headerSize
     *            the header size
     * @return true, if successful
     */
    protected boolean openPlayer(byte[] header, int headerSize) {

        boolean bOk = false;
        // A port that is already held makes this return false without touching it, so closePlayer
        // must run before the player is opened again.
        if (mPlayPort != -1) {

            LogUtil.warnLog(TAG, "mPlayPort is not -1");
            return bOk;
        }

        if (mPlaySDK == null) {

            LogUtil.warnLog(TAG, "mPlaySDK is NULL");
            return bOk;
        }

        mPlayPort = mPlaySDK.b();
        if (-1 == mPlayPort) {

            LogUtil.warnLog(TAG, "getPort fail");
            return bOk;
        } else {

            LogUtil.infoLog(TAG, "openPlayer port:" + mPlayPort);

            // The key step runs only when mPlayType is not 2, a communicator exists, getIsEncrypt
            // returns exactly 1 and a password is present. Otherwise the stream is opened without
            // a key.
            if(mMPParameters.mPlayType != 2 && mCommunicator != null) {
                if (mCommunicator.getIsEncrypt() == 1
                        && mCommunicator.getPassword() != null) {
                    // The last argument is the byte count times 8: a 6-character ASCII password
                    // gives 6 bytes and 48. getBytes uses the default charset, so a non-ASCII
                    // character can take several bytes.
                    byte[] pwdBytes = mCommunicator.getPassword().getBytes();
                    LogUtil.debugLog(TAG, "openPlayer PlaySDK.setSecretKey");
                    if (!mPlaySDK.a(
                            mPlayPort, mCommunicator.getIsEncrypt(), pwdBytes, pwdBytes.length * 8)) {
                        // Every failure path calls a on the port and sets mPlayPort back to -1.
                        // Otherwise the guard at the top would reject every later openPlayer call.
                        mPlaySDK.a(mPlayPort);
                        mPlayPort = -1;
                        LogUtil.warnLog(TAG, "setSecretKey fail");
                        return bOk;
                    }
                }
            }

            if (!mPlaySDK.a(mPlayPort, header, headerSize,
                    PLAYBUF_SIZE)) {

                mPlaySDK.a(mPlayPort);
                mPlayPort = -1;
                LogUtil.warnLog(TAG, "openStream fail");
                return bOk;
            }

            if (!mPlaySDK.a(mPlayPort, this)) {
                mPlaySDK.a(mPlayPort);
                mPlayPort = -1;
                LogUtil.warnLog(TAG, "setDisplayCB fail");
                return bOk;
            }

            // Passes mPlaySurface as it stands, so setPlaySurface should come first. This failure
            // path also calls e before a, the same order closePlayer uses.
            if (!mPlaySDK.a(mPlayPort, mPlaySurface)) {
                mPlaySDK.e(mPlayPort);
                mPlaySDK.a(mPlayPort);
                mPlayPort = -1;
                LogUtil.warnLog(TAG, "openPlayer freePort");
                return bOk;
            }

            bOk = true;
        }

        return bOk;
    }

    /**
     * 捕获图片数据
     * @return 图片数据，失败返回null
     */
    public byte[] capturePictureData() {
        // Both checked exceptions from getPictrue become a null result after the stack trace is
        // printed. An OutOfMemoryError on the buffer is already an InnerException there, so it
        // also ends as null.
        byte[] buffer = null;
        try {
            buffer = getPictrue();
        } catch (InnerException e) {
            e.printStackTrace();
        } catch (PlaySDKException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * 打开音频
     * 
     * @return true, if successful
     */
    public boolean openSound() {
        boolean bOk = false;
        if ((-1 != mPlayPort) && (mPlaySDK != null)) {

            // If sound is already marked open, f is still called but its result is ignored and
            // true is returned. Otherwise the result of f sets both the flag and the return value.
            if (mIsSoundOpen) {

                mPlaySDK.f(mPlayPort);
            } else {
                mIsSoundOpen = mPlaySDK.f(mPlayPort);
            }

            bOk = mIsSoundOpen;
        }

        return bOk;
    }

    /**
     * 关闭音频
     * 
     * @return true, if successful
     */
    public boolean closeSound() {
        boolean bOk = false;
        if ((-1 != mPlayPort) && (mPlaySDK != null)) {

            // The flag drops to false only when it was true and d() succeeds. The method returns
            // true whenever a port and an SDK exist, even if d() failed.
            if (mIsSoundOpen && mPlaySDK.d()) {

                mIsSoundOpen = false;
            }

            bOk = true;
        }

        return bOk;
    }

    /**
     * Sets the display region.
     * 
     * @param bRepeat
     *            为false时先重置显示区域
     * @param clipRect
     *            the clip rect
     * @param surfaceRect
     *            the surface rect
     * @throws PlaySDKException
     *             the play sdk exception
     * @throws InnerException
     */
    public void setDisplayRegion(boolean bRepeat, final CustomRect clipRect,
                                   final CustomRect surfaceRect) throws InnerException,
            PlaySDKException {

        if (-1 == mPlayPort) {
            throw new InnerException("play port == -1");
        }

        if (mStatus == 0 || 1 == mStatus) {
            throw new InnerException("mStatus = " + mStatus);
        }

        // When bRepeat is false, this call with a null rectangle runs before the rectangle null
        // check, so it happens even when that check then throws.
        if (!bRepeat
                && !mPlaySDK.a(
                mPlayPort, 0, null, mPlaySurface, 1)) {
            // Each SDK failure is reported as 320000 plus the value d returns for the port; for
            // example, 7 gives 320007.
            throw new PlaySDKException("play sdk get jpeg fail, error code:",
                    320000 + mPlaySDK.d(mPlayPort));
        }

        if (clipRect == null || surfaceRect == null) {
            throw new InnerException("original/current is null");
        }

        b lWidth = new b();
        b lHeight = new b();

        if (!mPlaySDK.a(
                mPlayPort, lWidth, lHeight)) {
            throw new PlaySDKException("play sdk get jpeg fail, error code:",
                    320000 + mPlaySDK.d(mPlayPort));
        }

        // the width ratio scales both dimensions
        float scale = (float) (clipRect.getWidth() * 1.0 / surfaceRect.getWidth());
        // Example: lWidth.a is 1920, lHeight.a is 1080, surfaceRect is 1000 by 500 at left 0 and
        // top 0, and clipRect is 500 wide at left 200 and top 100. Then scale is 0.5, width is
        // 960, height is 540, clipX is 1920*200/1000 = 384 and clipY is 1080*100/500 = 216. A zero
        // surfaceRect width or height raises no exception: the floating-point division gives
        // infinity or NaN.
        float width = lWidth.a * scale;
        float height = scale * lHeight.a;

        float clipX = (float) ((lWidth.a * Math.abs((surfaceRect.getLeft() - clipRect
                .getLeft())) * 1.0) / surfaceRect.getWidth());
        float clipY = (float) ((lHeight.a * Math.abs((surfaceRect.getTop() - clipRect
                .getTop())) * 1.0) / surfaceRect.getHeight());

        c origRect = new c();
        origRect.a = 0;
        origRect.c = 0;
        origRect.b = lWidth.a;
        origRect.d = lHeight.a;

        c playRect = new c();
        // With the example above, playRect holds 384 and 216 in a and c and 1344 and 756 in b and
        // d, while origRect holds 0, 1920, 0 and 1080 in a, b, c and d. The int casts drop any
        // fraction.
        playRect.a = (int) clipX;
        playRect.c = (int) clipY;
        playRect.b = (int) (clipX + width);
        playRect.d = (int) (clipY + height);

        CustomRect.judgeRect(origRect, playRect);

        if (!mPlaySDK.a(
                mPlayPort, 0, playRect, mPlaySurface, 1)) {
            throw new PlaySDKException("play sdk get jpeg fail, error code:",
                    320000 + mPlaySDK.d(mPlayPort));
        }
    }

    /**
     * 获取OSD时间
     * @return 返回OSD时间，null代表获取失败
     */
    public Calendar getOSDTime() {
        Calendar calendar = null;
        // Needs a held port; without one, or when the SDK call fails, it returns null instead of
        // an earlier time.
        if (mPlaySDK != null && mPlayPort >= 0) {
            d time = new d();
            if (mPlaySDK.a(mPlayPort, time)) {
                // Calendar.set takes a zero-based month, hence time.b - 1 in that position. The
                // same mOSDTime object is updated and returned on each success, so a caller that
                // keeps it sees later calls change it.
                mOSDTime.set(
                        time.a, time.b - 1, time.c,
                        time.d, time.e, time.f);
                calendar = mOSDTime;
            }
        }

        return calendar;
    }

    private byte[] pictureData = null;

    /**
     * 获取图片
     */
    public byte[] getPictrue() throws InnerException, PlaySDKException {
        if (-1 == mPlayPort) {
            throw new InnerException("play port == -1");
        }

        b lWidth = new b();
        b lHeight = new b();

        if (!mPlaySDK.a(mPlayPort, lWidth, lHeight)) {
            throw new PlaySDKException("play sdk get pic size fail, error code:",
                    320000 + mPlaySDK.d(mPlayPort));
        }

        b lJPEGSize = new b();
        // The size is width*height*3/2 from the two values just read: 1920 and 1080 give 3110400
        // bytes. The returned array is always this full length; lJPEGSize is only logged. The
        // array is also kept in pictureData and replaced on the next capture.
        int nJPEGBufSize = lWidth.a * lHeight.a * 3 / 2;

        try {
            pictureData = new byte[nJPEGBufSize];
        } catch (OutOfMemoryError e) {
            throw new InnerException("OutOfMemoryError ");
        }

        boolean bOK = mPlaySDK.b(
                mPlayPort, pictureData, nJPEGBufSize, lJPEGSize);
        LogUtil.debugLog("capturePictrue", "bufSize=" + nJPEGBufSize);
        LogUtil.debugLog("capturePictrue", "JPEGSize=" + lJPEGSize.a);

        if (!bOK) {
            throw new PlaySDKException("play sdk get jpeg fail, error code:",
                    320000 + mPlaySDK.d(mPlayPort));
        }

        return pictureData;
    }

    /**
     * Gets the play surface.
     *
     * @return the play surface
     */
    public SurfaceHolder getPlaySurface() {
        return mPlaySurface;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Checks if is sound open.
     * 
     * @return true, if is sound open
     */
    public boolean isSoundOpen() {
        return mIsSoundOpen;
    }

    public int getStatus() {
        return mStatus;
    }

    /** The port decoding the stream, -1 while none is open. */
    public int getPlayPort() {
        return mPlayPort;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setPlaySurface(SurfaceHolder surfaceHolder) {
        // With a port open, the holder goes to the SDK at once; it is stored either way so that
        // the next openPlayer passes it on.
        if ((mPlaySDK != null) && (mPlayPort != -1)) {
            mPlaySDK.a(mPlayPort, 0, surfaceHolder);
        }
        mPlaySurface = surfaceHolder;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    /**
     * Send message.
     *
     * @param messageID
     *            the message id
     * @param arg1
     *            the arg1
     * @param arg2
     *            the arg2
     */
    public void sendMessage(int messageID, int arg1, int arg2) {
        // Without a Handler the message is dropped after an error log, and nothing is queued for
        // later.
        if (mHandler == null) {
            LogUtil.errorLog(TAG, "sendMessage mHandler is null");
            return;
        }

        Message msg = mHandler.obtainMessage();
        msg.what = messageID;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        mHandler.sendMessage(msg);
    }

    /**
     * 设置播放类型
     *
     * @param type
     */
    public void setRealPlayType(int type) {
        // Each call, even one with an unchanged type, also calls setTypeTime on mPlayTimeInfo.
        mRealPlayType = type;
        mPlayTimeInfo.setTypeTime();
    }

    public PlayTimeInfo getPlayTimeInfo() {
        return mPlayTimeInfo;
    }
}
