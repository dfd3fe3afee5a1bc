/*
 * Declares what playback code needs from one device and camera session. This covers identity and
 * channel, credentials and encryption state, VTM, P2P and CAS server addresses and ports, stream
 * and quality choices, per-user permission values and PTZ capability flags. It also covers
 * operations for login, logout, stream info, VTDU tokens and video level. EZDataConsumer, for one,
 * reads getIsEncrypt and getPassword when it opens a player, and treats only an encrypt value of
 * exactly 1 as encrypted. Permission and capability values are all ints, and this interface fixes
 * no meaning for them.
 */
package com.videogo.openapi;

import com.hik.CASClient.ST_STREAM_INFO;
import com.videogo.camera.CameraInfoEx;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.exception.HCNetSDKException;
import com.videogo.exception.InnerException;

/**
 * Every method here is implicitly public and abstract, and every constant is implicitly static
 * final, whether or not those modifiers are written.
 */
public interface EZMediaCommunicator {
    /**
     * Candidate values for getForceStreamType. 1004 and 1005 stand apart from 0 to 3, so the set
     * is not a contiguous range that can be indexed by value.
     */
    public static final int FORCE_STREAM_TYPE_NORMAL = 0;
    public static final int FORCE_STREAM_TYPE_CAS = 1;
    public static final int FORCE_STREAM_TYPE_P2P = 2;
    public static final int FORCE_STREAM_TYPE_VTDU = 3;
    public static final int FORCE_STREAM_TYPE_ALL_VTDU = 1004;
    public static final int FORCE_STREAM_TYPE_REAL_VTDU = 1005;

    //主码流
    public static final int STREAM_TYPE_MAIN = 0;
    //子码流
    public static final int STREAM_TYPE_SUB = 1;

    /**
     * 获取OperationCode
     * @return OperationCode
     */
    String getOperationCode();

    /**
     * 设置OperationCode
     * @param operationCode
     */
    void setOperationCode(String operationCode);

    /**
     * 获取AccessToken
     *
     * @return AccessToken
     */
    String getAccessToken();

    /** 获得加密后的Password */
    String getEncryptPwd();
    /** 通道号 */
    int getChannelNo();
    /** 是否加密 */
    int getIsEncrypt();
    String getEncryptKey();
    void setEncryptKey(String key);
    void setEncryptType(int type);
    /** 获取密码 */
    String getPassword();
    /** 获取设备序列号 */
    String getDeviceID();

    /** 获取通道ID */
    String getCameraID();
    /** 获取vtm Domain */
    String getVtmIp();
    /** 获取vtm Port */
    int getVtmPort();
    /** 获取码流类型 */
    int getStreamType();
    /** 强制码流类型，取FORCE_STREAM_TYPE */
    int getForceStreamType();
    /** 获取客户机区域网络类型 */
    int getNetType();
    /** 客户机是否为内网 */
    int getInLan();
    /** 获取局域网设备的UPNP方式开关 */
    int getInUpnp();
    /** 获取隐私状态 */
    int getPrivacyStatus();
    void setPrivacyStatus(int status);
    /** 是够支持SSL */
    int getSupportSsl();
    /** 获取能力集 */
    String getCapability();
    String getAdUrl();
    /** 获取请求中所携带的回放方式 */
    int getPlayBackType();
    /** 获取P2P的服务器Domain */
    String getPpvsAddr();
    /** 获取P2P的服务器Port */
    short getPpvsPort();
    /** 返回用户名 */
    String getUserName();
    /** 设置用户名 */
    void setUserName(String userName);
    /** 获取CAS服务Domain */
    String getCasIp();
    /** 获取CAS服务Port */
    int getCasPort();
    int getModelType();
    /** 获取视频清晰度 */
    int getVideoLevel();
    /**
     * Returns the login ID as a long and declares the checked HCNetSDKException, so every caller
     * must handle or rethrow it.
     */
    long getLoginID(boolean forceLogin) throws HCNetSDKException;

    //获取当前用户对设备的权限

    /**
     * 获取录像权限
     */
    int getRecordPermission();
    /**
     * 获取远程回放权限
     */
    int getRemotePlayPermission();
    /**
     * 获取码流类型权限
     */
    int getQualityPermission();
    /**
     * 获取实时预览权限
     */
    int getRealPlayPermission();
    /**
     * 获取语音对讲权限
     */
    int getSpeechPermission();
    /**
     * 获取对讲权限
     */
    int getTalkPermission();
    /**
     * 获取抓图权限
     */
    int getCapturePermission();
    /**
     * 获取消息权限
     */
    int getMessagePermission();
    /**
     * 获取设备分享权限
     */
    int getSharePermission();
    /**
     * 获取云台权限
     */
    int getPtzPermission();
    /**
     * 获取私密权限
     */
    int getPrivacyPermission();

    /** 获取声源定位状态 */
    int getSoundLocalizationStatus();
    void setSoundLocalizationStatus(int status);
    /** 是否支持Ptz45Degree（云台4、5方向） */
    int getSupportPtz45Degree();
    /** 是否支持PtzLeftRight（云台左、右方向） */
    int getSupportPtzLeftRight();
    /** 是否支持PtzTopBottom（云台上、下方向） */
    int getSupportPtzTopBottom();
    /** 是否支持PtzLeftRigtMirror（云台左、右镜像方向） */
    int getSupportPtzLeftRightMirror();
    /** 是否支持PtzTopBottomMirror（云台上、下镜像方向） */
    int getSupportPtzTopBottomMirror();
    /** 是否支持PtzCenterMirror（中心镜像） */
    int getSupportPtzCenterMirror();
    /** 是否支持PtzZoom(云台变焦) */
    int getSupportPtzZoom();
    /** 是否支持通用巡航路线 */
    int getSupportPtzCommonCruise();
    /** 是否支持PTZ内置轨迹（鹰眼、彩虹轨迹）巡航 */
    int getSupportPtzFigureCruise();
    /** 是否支持设备私密功能 */
    int getSupportPtzPrivacy();
    /** 是否支持设备双向语音对讲 */
    int getSupportTalk();

    /** 设置P2P的服务器Domain */
    void setPpvsAddr(String ppvsAddr);
    /** 设置P2P的服务器Port */
    void setPpvsPort(short ppvsPort);
    /** 设置密码 */
    void setPassword(String password);
    /** 设置VtmIp */
    void setVtmIp(String vtmIp);
    /** 设置vtm Domain */
    void setVtmDomain(String domain);
    /** 设置vtm Port */
    void setVtmPort(int vtmPort);
    /** 登出 */
    void logout();
    /** 获取/设置播放类型 */
    int getRealPlayType();
    void setRealPlayType(int type);
    /**
     * localInfo_getAdUrl and localInfo_setAdUrl are a get and set pair separate from getAdUrl
     * above; both names are used exactly as spelled.
     */
    String localInfo_getAdUrl();
    void localInfo_setAdUrl(String adUrl);
    String cameroInfo_getDeviceID();
    void setCasIp(String casIp);
    void setCasPort(int casPort);
    /**
     * CameraInfoEx and DeviceInfoEx each have a set and get pair, while getDeviceInfoExById looks
     * one up from a serial and declares InnerException.
     */
    void setCameraInfoEx(CameraInfoEx cameraInfoEx);
    CameraInfoEx getCameraInfoEx();
    void setDeviceInfoEx(DeviceInfoEx deviceInfoEx);
    DeviceInfoEx getDeviceInfoEx();
    /** 是否为分享的设备 */
    boolean isSharedCamera();
    /** 是否支持V17 */
    boolean isSupportV17();
    String getHardwareCode();
    /**
     * streamType takes STREAM_TYPE_MAIN (0) or STREAM_TYPE_SUB (1), and isBack requests the
     * back stream.
     */
    ST_STREAM_INFO getStreamInfo(int channelNo, int streamType, boolean isBack);
    /**
     * Three dialog ids and, further down, a watermark id, each as an int with a matching setter
     * and getter.
     */
    void setPwdDlgTitleId(int id);
    void setPwdDlgRes1Id(int id);
    void setPwdDlgRes2Id(int id);
    int getPwdDlgRes1Id();
    int getPwdDlgRes2Id();
    int getPwdDlgTitleId();
    int getPlayerRecordWatermarkResId();
    void setPlayerRecordWatermarkResId(int resId);
    DeviceInfoEx getDeviceInfoExById(String deviceSerial) throws InnerException;
    /**
     * channelNo is the channel asking for it; clearVtduTokens discards tokens obtained here.
     */
    String getVtduToken(int channelNo) throws BaseException;
    void clearVtduTokens();
    /**
     * Takes the serial, operation code, camera number and level number, and reports the outcome as
     * a boolean instead of a checked exception.
     */
    boolean setDeviceVideoLevel(String deviceSerial, String operateCode,
                                int cameraNo, int videoLevelNo);
    /**
     * Returns a boolean and declares no checked exception, unlike the login, device lookup and
     * token methods above.
     */
    boolean checkFeatureCode();
}
