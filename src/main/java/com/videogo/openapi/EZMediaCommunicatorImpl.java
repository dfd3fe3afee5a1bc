/*
 * Serves as a forwarding facade over a device record (DeviceInfoEx) and a camera record
 * (CameraInfoEx), which callers install with setDeviceInfoEx and setCameraInfoEx, plus a few
 * process-wide singletons (LocalInfo, OblatixAPI, DeviceManager) and four locally stored integer
 * ids. Most getters read straight from whichever record holds the value. Most setters write into
 * the held device record rather than into this object. Both record fields start as null, so the
 * two install setters must run before any forwarding call, or that call throws
 * NullPointerException. Nothing is cached, so replacing a record changes what every later call
 * returns.
 */
package com.videogo.openapi;

import com.hik.CASClient.ST_STREAM_INFO;
import com.videogo.camera.CameraInfoEx;
import com.videogo.device.DeviceInfoEx;
import com.videogo.device.DeviceManager;
import com.videogo.exception.BaseException;
import com.videogo.exception.HCNetSDKException;
import com.videogo.exception.InnerException;
import com.videogo.util.LocalInfo;

public class EZMediaCommunicatorImpl implements EZMediaCommunicator {

	/**
	 * Device record behind network addresses, credentials, encryption, PTZ support flags, login,
	 * stream info and tokens; every use dereferences it without a null check.
	 */
	private DeviceInfoEx mDeviceInfoEx = null;
	/**
	 * Camera record behind ids, permissions, stream type, video level and ad URL; like the device
	 * record it stays null until its setter runs.
	 */
	private CameraInfoEx mCameraInfoEx = null;
	/**
	 * Only stored and returned here; it reads 0 until setPlayerRecordWatermarkResId is called.
	 */
	private int playerRecordWatermarkResId = 0;
	/**
	 * These three ids have no initializer, so they read as 0 until their setters run; this class
	 * only stores and returns them.
	 */
	private int pwdDlgTitleId;
	private int pwdDlgRes1Id;
	private int pwdDlgRes2Id;

	@Override
	public String cameroInfo_getDeviceID() {
		// Reads the device id from the camera record, while getDeviceID reads it from the device
		// record, so the two answers can differ if the installed records do not belong together.
		return mCameraInfoEx.getDeviceID();
	}

	/**
	 * Goes to the OblatixAPI singleton, so the result does not depend on the records held here.
	 */
	@Override
	public boolean checkFeatureCode() {
		return OblatixAPI.getInstance().checkFeatureCode();
	}

	@Override
	public void clearVtduTokens() {
		// Acts on the singleton, not on the held device record, so it works even before
		// setDeviceInfoEx has run.
		OblatixAPI.getInstance().clearVtduTokens();
	}

	@Override
	public String getAccessToken() {
		// Process-wide value from LocalInfo, the same for every instance of this class.
		return LocalInfo.getInstance().getAccessToken();
	}

	@Override
	public String getAdUrl() {
		return mCameraInfoEx.getAdUrl();
	}

	@Override
	public String getCameraID() {
		return mCameraInfoEx.getCameraID();
	}

	@Override
	public CameraInfoEx getCameraInfoEx() {
		// Returns the held reference itself, which is null before setCameraInfoEx.
		return mCameraInfoEx;
	}

	@Override
	public String getCapability() {
		return mCameraInfoEx.getCapability();
	}

	@Override
	public int getCapturePermission() {
		return mCameraInfoEx.getCapturePermission();
	}

	@Override
	public String getCasIp() {
		return mDeviceInfoEx.getCasIp();
	}

	@Override
	public int getCasPort() {
		return mDeviceInfoEx.getCasPort();
	}

	@Override
	public int getChannelNo() {
		return mCameraInfoEx.getChannelNo();
	}

	@Override
	public DeviceInfoEx getDeviceInfoEx() {
		return mDeviceInfoEx;
	}

	/**
	 * Looks the device up by the given serial in DeviceManager.
	 */
	@Override
	public DeviceInfoEx getDeviceInfoExById(String deviceSerial)
			throws InnerException {
		// Neither reads nor changes mDeviceInfoEx; to make the found record current the caller
		// passes it to setDeviceInfoEx. An InnerException from the lookup reaches the caller.
		return DeviceManager.getInstance().getDeviceInfoExById(deviceSerial);
	}

	@Override
	public String getDeviceID() {
		return mDeviceInfoEx.getDeviceID();
	}

	@Override
	public String getEncryptKey() {
		return mDeviceInfoEx.getEncryptKey();
	}

	@Override
	public String getEncryptPwd() {
		return mDeviceInfoEx.getEncryptPwd();
	}

	@Override
	public int getForceStreamType() {
		return mCameraInfoEx.getForceStreamType();
	}

	@Override
	public String getHardwareCode() {
		// Comes from LocalInfo like the access token, so it is independent of the installed
		// device.
		return LocalInfo.getInstance().getHardwareCode();
	}

	@Override
	public int getInLan() {
		return mDeviceInfoEx.getInLan();
	}

	@Override
	public int getInUpnp() {
		return mDeviceInfoEx.getInUpnp();
	}

	@Override
	public int getIsEncrypt() {
		return mDeviceInfoEx.getIsEncrypt();
	}

	/**
	 * forceLogin is passed through unchanged; any HCNetSDKException from the device record reaches
	 * the caller.
	 */
	@Override
	public long getLoginID(boolean forceLogin) throws HCNetSDKException {
		return mDeviceInfoEx.getLoginID(forceLogin);
	}

	@Override
	public int getMessagePermission() {
		return mCameraInfoEx.getMessagePermission();
	}

	@Override
	public int getModelType() {
		return mDeviceInfoEx.getModelType();
	}

	@Override
	public int getNetType() {
		return mDeviceInfoEx.getNetType();
	}

	@Override
	public String getOperationCode() {
		return mDeviceInfoEx.getOperationCode();
	}

	@Override
	public String getPassword() {
		return mDeviceInfoEx.getPassword();
	}

	@Override
	public int getPlayBackType() {
		return mDeviceInfoEx.getPlayBackType();
	}

	@Override
	public int getPlayerRecordWatermarkResId() {
		return playerRecordWatermarkResId;
	}

	@Override
	public String getPpvsAddr() {
		return mDeviceInfoEx.getPpvsAddr();
	}

	@Override
	public short getPpvsPort() {
		return mDeviceInfoEx.getPpvsPort();
	}

	@Override
	public int getPrivacyPermission() {
		return mCameraInfoEx.getPrivacyPermission();
	}

	@Override
	public int getPrivacyStatus() {
		return mDeviceInfoEx.getPrivacyStatus();
	}

	@Override
	public int getPtzPermission() {
		return mCameraInfoEx.getPtzPermission();
	}

	@Override
	public int getPwdDlgRes1Id() {
		return pwdDlgRes1Id;
	}

	@Override
	public int getPwdDlgRes2Id() {
		return pwdDlgRes2Id;
	}

	@Override
	public int getPwdDlgTitleId() {
		return pwdDlgTitleId;
	}

	@Override
	public int getQualityPermission() {
		return mCameraInfoEx.getQualityPermission();
	}

	@Override
	public int getRealPlayPermission() {
		return mCameraInfoEx.getRealPlayPermission();
	}

	@Override
	public int getRealPlayType() {
		return mDeviceInfoEx.getRealPlayType();
	}

	@Override
	public int getRecordPermission() {
		return mCameraInfoEx.getRecordPermission();
	}

	@Override
	public int getRemotePlayPermission() {
		return mCameraInfoEx.getRemotePlayPermission();
	}

	@Override
	public int getSharePermission() {
		return mCameraInfoEx.getSharePermission();
	}

	@Override
	public int getSoundLocalizationStatus() {
		return mDeviceInfoEx.getSoundLocalizationStatus();
	}

	@Override
	public int getSpeechPermission() {
		return mCameraInfoEx.getSpeechPermission();
	}

	/**
	 * All three arguments go to the device record unchanged, including the back-stream flag.
	 */
	@Override
	public ST_STREAM_INFO getStreamInfo(int channelNo, int streamType, boolean isBack) {
		return mDeviceInfoEx.getStreamInfo(channelNo, streamType, isBack);
	}

	@Override
	public int getStreamType() {
		return mCameraInfoEx.getStreamType();
	}

	@Override
	public int getSupportPtz45Degree() {
		return mDeviceInfoEx.getSupportPtz45Degree();
	}

	@Override
	public int getSupportPtzCenterMirror() {
		return mDeviceInfoEx.getSupportPtzCenterMirror();
	}
	
	@Override
	public int getSupportPtzCommonCruise() {
		return mDeviceInfoEx.getSupportPtzCommonCruise();
	}

	@Override
	public int getSupportPtzFigureCruise() {
		return mDeviceInfoEx.getSupportPtzFigureCruise();
	}
	
	@Override
	public int getSupportPtzLeftRight() {
		return mDeviceInfoEx.getSupportPtzLeftRight();
	}

	@Override
	public int getSupportPtzLeftRightMirror() {
		return mDeviceInfoEx.getSupportPtzLeftRightMirror();
	}

	@Override
	public int getSupportPtzPrivacy() {
		return mDeviceInfoEx.getSupportPtzPrivacy();
	}
	
	@Override
	public int getSupportPtzTopBottom() {
		return mDeviceInfoEx.getSupportPtzTopBottom();
	}

	@Override
	public int getSupportPtzTopBottomMirror() {
		return mDeviceInfoEx.getSupportPtzTopBottomMirror();
	}

	@Override
	public int getSupportPtzZoom() {
		return mDeviceInfoEx.getSupportPtzZoom();
	}

	@Override
	public int getSupportSsl() {
		return mDeviceInfoEx.getSupportSsl();
	}

	@Override
	public int getSupportTalk() {
		return mDeviceInfoEx.getSupportTalk();
	}

	@Override
	public int getTalkPermission() {
		return mCameraInfoEx.getTalkPermission();
	}

	@Override
	public String getUserName() {
		return mDeviceInfoEx.getUserName();
	}

	@Override
	public int getVideoLevel() {
		return mCameraInfoEx.getVideoLevel();
	}

	/**
	 * channelNo is passed through; failures come back as BaseException.
	 */
	@Override
	public String getVtduToken(int channelNo) throws BaseException {
		return mDeviceInfoEx.getVtduToken(channelNo);
	}

	@Override
	public String getVtmIp() {
		return mDeviceInfoEx.getVtmIp();
	}

	@Override
	public int getVtmPort() {
		return mDeviceInfoEx.getVtmPort();
	}

	@Override
	public boolean isSharedCamera() {
		return mCameraInfoEx.isSharedCamera();
	}

	@Override
	public boolean isSupportV17() {
		return mDeviceInfoEx.isSupportV17();
	}

	@Override
	public String localInfo_getAdUrl() {
		// Process-wide ad URL from LocalInfo, a different source from getAdUrl, which reads the
		// camera record.
		return LocalInfo.getInstance().getAdUrl();
	}

	@Override
	public void localInfo_setAdUrl(String adUrl) {
		// Changes only the process-wide value; the camera record's ad URL returned by getAdUrl is
		// not touched here.
		LocalInfo.getInstance().setAdUrl(adUrl);
	}

	@Override
	public void logout() {
		// The device record stays installed after logout, so later getters still read from it.
		mDeviceInfoEx.logout();
	}

	@Override
	public void setCameraInfoEx(CameraInfoEx cameraInfoEx) {
		// Replaces the reference without a null check; passing null makes every camera-side getter
		// throw NullPointerException afterwards.
		this.mCameraInfoEx = cameraInfoEx;
	}

	@Override
	public void setCasIp(String casIp) {
		// Writes into the held device record object, so any other holder of that same object sees
		// the change.
		mDeviceInfoEx.setCasIp(casIp);
	}

	@Override
	public void setCasPort(int casPort) {
		mDeviceInfoEx.setCasPort(casPort);
	}

	@Override
	public void setDeviceInfoEx(DeviceInfoEx deviceInfoEx) {
		// Replaces the reference without a null check; passing null makes every device-side getter
		// and setter throw NullPointerException afterwards.
		this.mDeviceInfoEx = deviceInfoEx;
	}

	@Override
	public boolean setDeviceVideoLevel(String deviceSerial, String operateCode,
			int cameraNo, int videoLevelNo) {
		// Takes serial, operation code and camera number as arguments instead of reading them from
		// the held records. This method itself does not write the new level into the camera record
		// read by getVideoLevel.
		return OblatixAPI.getInstance().setDeviceVideoLevel(deviceSerial, operateCode, cameraNo, videoLevelNo);
	}

	@Override
	public void setEncryptKey(String encryptKey) {
		mDeviceInfoEx.setEncryptKey(encryptKey);
	}

	@Override
	public void setEncryptType(int encryptType) {
		mDeviceInfoEx.setEncryptType(encryptType);
	}

	@Override
	public void setOperationCode(String operationCode) {
		mDeviceInfoEx.setOperationCode(operationCode);
	}

	@Override
	public void setPassword(String password) {
		mDeviceInfoEx.setPassword(password);
	}

	@Override
	public void setPlayerRecordWatermarkResId(int resId) {
		this.playerRecordWatermarkResId = resId;
	}

	@Override
	public void setPpvsAddr(String ppvsAddr) {
		mDeviceInfoEx.setPpvsAddr(ppvsAddr);
	}

	@Override
	public void setPpvsPort(short ppvsPort) {
		mDeviceInfoEx.setPpvsPort(ppvsPort);
	}

	@Override
	public void setPrivacyStatus(int privacyStatus) {
		mDeviceInfoEx.setPrivacyStatus(privacyStatus);
	}

	/**
	 * The argument is stored as the first dialog resource id.
	 */
	@Override
	public void setPwdDlgRes1Id(int resId) {
		this.pwdDlgRes1Id = resId;
	}

	@Override
	public void setPwdDlgRes2Id(int resId) {
		this.pwdDlgRes2Id = resId;
	}

	@Override
	public void setPwdDlgTitleId(int titleId) {
		this.pwdDlgTitleId = titleId;
	}

	@Override
	public void setRealPlayType(int realPlayType) {
		mDeviceInfoEx.setRealPlayType(realPlayType);
	}

	@Override
	public void setSoundLocalizationStatus(int soundLocalizationStatus) {
		mDeviceInfoEx.setSoundLocalizationStatus(soundLocalizationStatus);
	}

	@Override
	public void setUserName(String userName) {
		mDeviceInfoEx.setUserName(userName);
	}

	@Override
	public void setVtmDomain(String vtmDomain) {
		// The domain is only written into the device record; this class has no matching getter.
		mDeviceInfoEx.setVtmDomain(vtmDomain);
	}

	@Override
	public void setVtmIp(String vtmIp) {
		mDeviceInfoEx.setVtmIp(vtmIp);
	}

	@Override
	public void setVtmPort(int vtmPort) {
		mDeviceInfoEx.setVtmPort(vtmPort);
	}

}
