/*
 * Holds one camera's identity and settings for the play code. The example fills in the camera id,
 * device id and channel, then passes the record to EZMediaCommunicatorImpl.setCameraInfoEx
 * together with the matching DeviceInfoEx. The camera is tied to its device only through the
 * device id string, and nothing here checks that the two records agree.
 */
package com.videogo.camera;

/**
 * Per-camera record: ids, channel, stream types, video level, advert url, capability, the shared
 * flag and the permission values. A plain mutable holder: each getter returns what its setter stored
 * (0, false or null until set).
 */
public class CameraInfoEx {

    /**
     * Camera id. The example sets "C0001" here, while "D0001" goes into both this record and its
     * device record.
     */
    private String mCameraID;
    /**
     * Should equal DeviceInfoEx.getDeviceID of the device record passed alongside it. The setter
     * accepts any string, null included.
     */
    private String mDeviceID;
    /**
     * Channel on the device, 1 in the example. DeviceInfoEx.getStreamInfo takes a channel number
     * as its own argument and copies it into iChannelNumber.
     */
    private int mChannelNo;
    private String mAdUrl;
    private String mCapability;
    /**
     * Kept apart from mStreamType. This class never combines or compares the two values.
     */
    private int mForceStreamType;
    /**
     * DeviceInfoEx.getStreamInfo takes a stream type as a separate argument and copies it to
     * iStreamType without any check, so a value other than 0 or 1 reaches the request as it is.
     */
    private int mStreamType;
    private int mVideoLevel;
    private boolean mSharedCamera;

    /**
     * Permission values are plain ints stored as given, with no range check and no link between
     * them. Setting one leaves the others unchanged.
     */
    private int mCapturePermission;
    private int mMessagePermission;
    private int mPrivacyPermission;
    private int mPtzPermission;
    private int mQualityPermission;
    private int mRealPlayPermission;
    private int mRecordPermission;
    private int mRemotePlayPermission;
    private int mSharePermission;
    private int mSpeechPermission;
    private int mTalkPermission;

    public String getCameraID() {
        return mCameraID;
    }

    /**
     * Setters write without a lock, and no field here is volatile, unlike the operation code and
     * key in DeviceInfoEx. A record written on one thread and read on another should therefore be
     * fully filled before it is handed over.
     */
    public void setCameraID(String cameraID) {
        mCameraID = cameraID;
    }

    /** Serial of the device this camera belongs to. */
    public String getDeviceID() {
        return mDeviceID;
    }

    public void setDeviceID(String deviceID) {
        mDeviceID = deviceID;
    }

    public int getChannelNo() {
        return mChannelNo;
    }

    public void setChannelNo(int channelNo) {
        mChannelNo = channelNo;
    }

    public String getAdUrl() {
        return mAdUrl;
    }

    public void setAdUrl(String adUrl) {
        mAdUrl = adUrl;
    }

    public String getCapability() {
        return mCapability;
    }

    public void setCapability(String capability) {
        mCapability = capability;
    }

    public int getForceStreamType() {
        return mForceStreamType;
    }

    public void setForceStreamType(int forceStreamType) {
        mForceStreamType = forceStreamType;
    }

    /** 0 main stream, 1 sub stream. */
    public int getStreamType() {
        return mStreamType;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    public int getVideoLevel() {
        return mVideoLevel;
    }

    public void setVideoLevel(int videoLevel) {
        mVideoLevel = videoLevel;
    }

    /**
     * The shared flag is stored on its own. Setting it does not change any of the permission
     * fields.
     */
    public boolean isSharedCamera() {
        return mSharedCamera;
    }

    public void setSharedCamera(boolean sharedCamera) {
        mSharedCamera = sharedCamera;
    }

    public int getCapturePermission() {
        return mCapturePermission;
    }

    public void setCapturePermission(int capturePermission) {
        mCapturePermission = capturePermission;
    }

    public int getMessagePermission() {
        return mMessagePermission;
    }

    public void setMessagePermission(int messagePermission) {
        mMessagePermission = messagePermission;
    }

    public int getPrivacyPermission() {
        return mPrivacyPermission;
    }

    public void setPrivacyPermission(int privacyPermission) {
        mPrivacyPermission = privacyPermission;
    }

    public int getPtzPermission() {
        return mPtzPermission;
    }

    public void setPtzPermission(int ptzPermission) {
        mPtzPermission = ptzPermission;
    }

    public int getQualityPermission() {
        return mQualityPermission;
    }

    public void setQualityPermission(int qualityPermission) {
        mQualityPermission = qualityPermission;
    }

    public int getRealPlayPermission() {
        return mRealPlayPermission;
    }

    public void setRealPlayPermission(int realPlayPermission) {
        mRealPlayPermission = realPlayPermission;
    }

    public int getRecordPermission() {
        return mRecordPermission;
    }

    public void setRecordPermission(int recordPermission) {
        mRecordPermission = recordPermission;
    }

    public int getRemotePlayPermission() {
        return mRemotePlayPermission;
    }

    public void setRemotePlayPermission(int remotePlayPermission) {
        mRemotePlayPermission = remotePlayPermission;
    }

    public int getSharePermission() {
        return mSharePermission;
    }

    public void setSharePermission(int sharePermission) {
        mSharePermission = sharePermission;
    }

    public int getSpeechPermission() {
        return mSpeechPermission;
    }

    public void setSpeechPermission(int speechPermission) {
        mSpeechPermission = speechPermission;
    }

    public int getTalkPermission() {
        return mTalkPermission;
    }

    public void setTalkPermission(int talkPermission) {
        mTalkPermission = talkPermission;
    }
}
