package com.videogo.device;

import com.hik.CASClient.ST_STREAM_INFO;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.videogo.exception.BaseException;
import com.videogo.exception.HCNetSDKException;
import com.videogo.main.AppManager;
import com.videogo.openapi.OblatixAPI;
import com.videogo.util.LogUtil;

/**
 * Mutable per-device record: addresses (CAS, VTM, PPVS, local netsdk address), identity and keys,
 * state and capability flags. Besides the plain getters/setters it logs in through the netsdk
 * ({@link #getLoginID(boolean)}), builds the CAS stream request ({@link #getStreamInfo}) and hands
 * out platform VTDU tokens ({@link #getVtduToken(int)}).
 * <p>
 * The operation code and encrypt key form a cache: null means "fetch again" (getDevOperationCodeEx).
 */
public class DeviceInfoEx {

    private static final String TAG = "DeviceInfoEx";

    /** Error code base of the netsdk (HCNetSDKException codes are this plus the raw error). */
    public static final int NET_SDK_ERROR_BASE = 330000;
    /** Thrown by {@link #getLoginID(boolean)} when no netsdk instance is available. */
    public static final int NET_SDK_NOT_AVAILABLE = 330003;

    // Addresses.
    private String mCasIp;
    /**
     * The CAS address goes into every getStreamInfo request exactly as stored.
     */
    private int mCasPort;
    private String mVtmIp;
    private int mVtmPort;
    private String mVtmDomain;
    private String mPpvsAddr;
    /**
     * This field is a short, so ports above 32767 come back negative: 40000 reads as -25536. Mask
     * with 0xFFFF to get the port back.
     */
    private short mPpvsPort;
    private String mLocalDeviceIp;
    private int mLocalCmdPort;

    // Identity and keys.
    private String mDeviceID;
    private String mUserName;
    private String mPassword;
    private String mEncryptPwd;
    private String mCloudSafeModePasswd;
    private int mIsEncrypt;
    /**
     * These are volatile so that a cache cleared or filled on one thread is seen by other threads
     * without the lock.
     */
    private volatile String mOperationCode;
    private volatile String mEncryptKey;
    private int mEncryptType;

    // State and capabilities.
    private int mInLan;
    private int mInUpnp;
    private int mModelType;
    private int mNetType;
    private int mPlayBackType;
    private int mSupportSsl;
    private int mSupportTalk;
    private int mPrivacyStatus;
    private int mSoundLocalizationStatus;
    private int mRealPlayType;
    private boolean mSupportV17;

    /**
     * The pan-tilt flags are raw ints as received; nothing in this class checks or interprets
     * them.
     */
    private int mSupportPtz45Degree;
    private int mSupportPtzCenterMirror;
    private int mSupportPtzCommonCruise;
    private int mSupportPtzFigureCruise;
    private int mSupportPtzLeftRight;
    private int mSupportPtzLeftRightMirror;
    private int mSupportPtzPrivacy;
    private int mSupportPtzTopBottom;
    private int mSupportPtzTopBottomMirror;
    private int mSupportPtzZoom;

    /** Cached netsdk user id, -1 when not logged in. */
    private long mLoginID = -1;

    /**
     * Netsdk user id of this device, logging in at {@link #getLocalDeviceIp()}:{@link #getLocalCmdPort()}
     * with the user name and password when none is cached. forceLogin logs the cached id out and
     * logs in again.
     *
     * @throws HCNetSDKException 330000 + NET_DVR_GetLastError() when the login fails, 330003 when
     *                           there is no netsdk instance
     */
    public synchronized long getLoginID(boolean forceLogin) throws HCNetSDKException {
        // A cached id is returned without touching the netsdk, even if the address or credentials
        // changed since the login.
        if (!forceLogin && mLoginID >= 0) {
            return mLoginID;
        }
        HCNetSDK netSDK = AppManager.getInstance().getNetSDKInstance();
        // This check runs before the logout below, so when there is no netsdk a cached id stays
        // cached.
        if (netSDK == null) {
            throw new HCNetSDKException("netsdk not available", NET_SDK_NOT_AVAILABLE);
        }
        // Only one session is held per record: the old one ends before the new login, and if that
        // login fails the record stays at -1.
        if (mLoginID >= 0) {
            // The id came from an int login result, so the cast back to int loses nothing.
            netSDK.NET_DVR_Logout_V30((int) mLoginID);
            mLoginID = -1;
        }
        int userId = netSDK.NET_DVR_Login_V30(mLocalDeviceIp, mLocalCmdPort, mUserName, mPassword,
                new NET_DVR_DEVICEINFO_V30());
        if (userId < 0) {
            // For example, a last error of 7 gives 330007.
            int error = NET_SDK_ERROR_BASE + netSDK.NET_DVR_GetLastError();
            LogUtil.errorLog(TAG, "login " + mLocalDeviceIp + ":" + mLocalCmdPort + " failed: " + error);
            throw new HCNetSDKException("login failed", error);
        }
        // Only a non-negative id is ever cached.
        mLoginID = userId;
        return mLoginID;
    }

    /** Logs the cached netsdk user out, if any, and forgets it. Safe to call when not logged in. */
    public synchronized void logout() {
        if (mLoginID < 0) {
            return;
        }
        HCNetSDK netSDK = AppManager.getInstance().getNetSDKInstance();
        // Without a netsdk the id is forgotten all the same, with no logout sent.
        if (netSDK != null) {
            netSDK.NET_DVR_Logout_V30((int) mLoginID);
        }
        mLoginID = -1;
    }

    /**
     * A new CAS stream request for this device: serial, channel, stream type, CAS address, the
     * cached operation code and key, and the back-stream flag (play type 4).
     */
    public ST_STREAM_INFO getStreamInfo(int channelNo, int streamType, boolean isBack) {
        // A new object is built on each call, so callers can change it without touching this
        // record.
        ST_STREAM_INFO info = new ST_STREAM_INFO();
        info.szDevSerial = mDeviceID;
        info.iChannelNumber = channelNo;
        info.iStreamType = streamType;
        info.szCasServerIP = mCasIp;
        info.iCasServerPort = mCasPort;
        // The code and key are copied as cached. A cleared value goes out as null, so fetch them
        // before building the request.
        info.szOperationCode = mOperationCode;
        info.szKey = mEncryptKey;
        info.bIsBack = isBack;
        return info;
    }

    /**
     * A VTDU token from the platform (through {@link OblatixAPI#getVtduToken()}). The platform hands
     * out tokens per account, so channelNo only appears in the log.
     *
     * @throws BaseException with the platform code (e.g. 10031 "unbind phone"), or the inner code
     *                       {@link OblatixAPI#ERROR_NETWORK}/{@link OblatixAPI#ERROR_RESPONSE}
     */
    public String getVtduToken(int channelNo) throws BaseException {
        // The request carries neither the device nor the channel.
        String token = OblatixAPI.getInstance().getVtduToken();
        // An empty token counts as no token and fails with ERROR_RESPONSE.
        if (token == null || token.length() == 0) {
            throw new BaseException("no vtdu token for channel " + channelNo, OblatixAPI.ERROR_RESPONSE);
        }
        LogUtil.debugLog(TAG, "vtdu token for " + mDeviceID + " channel " + channelNo);
        return token;
    }

    public String getLocalDeviceIp() {
        return mLocalDeviceIp;
    }

    /**
     * The address is read only at login, so changing it leaves a cached login in place until
     * getLoginID(true) or logout().
     */
    public void setLocalDeviceIp(String localDeviceIp) {
        mLocalDeviceIp = localDeviceIp;
    }

    public int getLocalCmdPort() {
        return mLocalCmdPort;
    }

    public void setLocalCmdPort(int localCmdPort) {
        mLocalCmdPort = localCmdPort;
    }

    public String getCasIp() {
        return mCasIp;
    }

    public void setCasIp(String casIp) {
        mCasIp = casIp;
    }

    public int getCasPort() {
        return mCasPort;
    }

    public void setCasPort(int casPort) {
        mCasPort = casPort;
    }

    public String getVtmIp() {
        return mVtmIp;
    }

    public void setVtmIp(String vtmIp) {
        mVtmIp = vtmIp;
    }

    public int getVtmPort() {
        return mVtmPort;
    }

    public void setVtmPort(int vtmPort) {
        mVtmPort = vtmPort;
    }

    public String getVtmDomain() {
        return mVtmDomain;
    }

    public void setVtmDomain(String vtmDomain) {
        mVtmDomain = vtmDomain;
    }

    public String getPpvsAddr() {
        return mPpvsAddr;
    }

    public void setPpvsAddr(String ppvsAddr) {
        mPpvsAddr = ppvsAddr;
    }

    public short getPpvsPort() {
        return mPpvsPort;
    }

    public void setPpvsPort(short ppvsPort) {
        mPpvsPort = ppvsPort;
    }

    /** Device serial. */
    public String getDeviceID() {
        return mDeviceID;
    }

    public void setDeviceID(String deviceID) {
        mDeviceID = deviceID;
    }

    public String getUserName() {
        return mUserName;
    }

    /**
     * The user name is read only at login; changing it does not end a cached login.
     */
    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * The password is read only at login; changing it does not end a cached login.
     */
    public void setPassword(String password) {
        mPassword = password;
    }

    public String getEncryptPwd() {
        return mEncryptPwd;
    }

    public void setEncryptPwd(String encryptPwd) {
        mEncryptPwd = encryptPwd;
    }

    public String getCloudSafeModePasswd() {
        return mCloudSafeModePasswd;
    }

    public void setCloudSafeModePasswd(String cloudSafeModePasswd) {
        mCloudSafeModePasswd = cloudSafeModePasswd;
    }

    /** 1 when the stream is encrypted (the password bytes are then the key). */
    public int getIsEncrypt() {
        return mIsEncrypt;
    }

    public void setIsEncrypt(int isEncrypt) {
        mIsEncrypt = isEncrypt;
    }

    /** Cached operation code; null means it must be fetched again. */
    public String getOperationCode() {
        return mOperationCode;
    }

    public void setOperationCode(String operationCode) {
        mOperationCode = operationCode;
    }

    /** Cached encrypt key; null means it must be fetched again. */
    public String getEncryptKey() {
        return mEncryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        mEncryptKey = encryptKey;
    }

    public int getEncryptType() {
        return mEncryptType;
    }

    public void setEncryptType(int encryptType) {
        mEncryptType = encryptType;
    }

    public int getInLan() {
        return mInLan;
    }

    public void setInLan(int inLan) {
        mInLan = inLan;
    }

    public int getInUpnp() {
        return mInUpnp;
    }

    public void setInUpnp(int inUpnp) {
        mInUpnp = inUpnp;
    }

    public int getModelType() {
        return mModelType;
    }

    public void setModelType(int modelType) {
        mModelType = modelType;
    }

    public int getNetType() {
        return mNetType;
    }

    public void setNetType(int netType) {
        mNetType = netType;
    }

    public int getPlayBackType() {
        return mPlayBackType;
    }

    public void setPlayBackType(int playBackType) {
        mPlayBackType = playBackType;
    }

    public int getSupportSsl() {
        return mSupportSsl;
    }

    public void setSupportSsl(int supportSsl) {
        mSupportSsl = supportSsl;
    }

    public int getSupportTalk() {
        return mSupportTalk;
    }

    public void setSupportTalk(int supportTalk) {
        mSupportTalk = supportTalk;
    }

    public int getPrivacyStatus() {
        return mPrivacyStatus;
    }

    public void setPrivacyStatus(int privacyStatus) {
        mPrivacyStatus = privacyStatus;
    }

    public int getSoundLocalizationStatus() {
        return mSoundLocalizationStatus;
    }

    public void setSoundLocalizationStatus(int soundLocalizationStatus) {
        mSoundLocalizationStatus = soundLocalizationStatus;
    }

    public int getRealPlayType() {
        return mRealPlayType;
    }

    public void setRealPlayType(int realPlayType) {
        // The example stores RealPlayerManager.VIDEO_PLAY_TYPE_RTSP here; no check limits the
        // value.
        mRealPlayType = realPlayType;
    }

    /** True when the device plays through VTDU tokens (protocol V1.7). */
    public boolean isSupportV17() {
        return mSupportV17;
    }

    public void setSupportV17(boolean supportV17) {
        mSupportV17 = supportV17;
    }

    public int getSupportPtz45Degree() {
        return mSupportPtz45Degree;
    }

    public void setSupportPtz45Degree(int value) {
        mSupportPtz45Degree = value;
    }

    public int getSupportPtzCenterMirror() {
        return mSupportPtzCenterMirror;
    }

    public void setSupportPtzCenterMirror(int value) {
        mSupportPtzCenterMirror = value;
    }

    public int getSupportPtzCommonCruise() {
        return mSupportPtzCommonCruise;
    }

    public void setSupportPtzCommonCruise(int value) {
        mSupportPtzCommonCruise = value;
    }

    public int getSupportPtzFigureCruise() {
        return mSupportPtzFigureCruise;
    }

    public void setSupportPtzFigureCruise(int value) {
        mSupportPtzFigureCruise = value;
    }

    public int getSupportPtzLeftRight() {
        return mSupportPtzLeftRight;
    }

    public void setSupportPtzLeftRight(int value) {
        mSupportPtzLeftRight = value;
    }

    public int getSupportPtzLeftRightMirror() {
        return mSupportPtzLeftRightMirror;
    }

    public void setSupportPtzLeftRightMirror(int value) {
        mSupportPtzLeftRightMirror = value;
    }

    public int getSupportPtzPrivacy() {
        return mSupportPtzPrivacy;
    }

    public void setSupportPtzPrivacy(int value) {
        mSupportPtzPrivacy = value;
    }

    public int getSupportPtzTopBottom() {
        return mSupportPtzTopBottom;
    }

    public void setSupportPtzTopBottom(int value) {
        mSupportPtzTopBottom = value;
    }

    public int getSupportPtzTopBottomMirror() {
        return mSupportPtzTopBottomMirror;
    }

    public void setSupportPtzTopBottomMirror(int value) {
        mSupportPtzTopBottomMirror = value;
    }

    public int getSupportPtzZoom() {
        return mSupportPtzZoom;
    }

    public void setSupportPtzZoom(int value) {
        mSupportPtzZoom = value;
    }
}
