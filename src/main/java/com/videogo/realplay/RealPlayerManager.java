/*
 * Drives live camera playback by wrapping a RealPlayer together with the EZMediaCommunicator
 * carried in EZMPParameter. setMPParameters must run first, because it supplies the communicator
 * and the device and camera records. Most capability getters return a default while the
 * communicator is null. startPlay and newDeviceStartPlay pick a stream route (PSIA inside or
 * outside, P2P or RTSP), record it on the player, and fall back to RTSP when a first attempt
 * fails. Between steps they check the shared stop flag, so setStopStatus(true) makes them return
 * false before the next connection attempt. Capture and recording create files first and delete
 * them on failure; stopPlay or stopAllRealPlay end the stream and log the communicator out.
 */
package com.videogo.realplay;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.camera.CameraInfo;
import com.videogo.camera.CameraInfoEx;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.CASClientSDKException;
import com.videogo.exception.HCNetSDKException;
import com.videogo.exception.InnerException;
import com.videogo.exception.PPVClientException;
import com.videogo.exception.PlaySDKException;
import com.videogo.main.AppManager;
import com.videogo.openapi.EZMPParameter;
import com.videogo.openapi.EZMediaCommunicator;
import com.videogo.openapi.EZPlayDataConsumer;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.GenerateFilePath;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.util.MediaScanner;
import com.videogo.widget.CustomRect;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/**
 * 实时预览管理：将画面播放、显示、预览、截图、录像等业务集中到该类中
 * */
public class RealPlayerManager {

	private static final String TAG = "RealPlayerManager";

	public static final int REAL_PLAY_PRE_STREAM_TYPE_UNINIT = 0;
	public static final int REAL_PLAY_PRE_STREAM_TYPE_NORMAL = 1;
	public static final int REAL_PLAY_PRE_STREAM_TYPE_CHANGE = 2;

	/**
	 * Video level codes, from 0 (fluent) to 2 (HD); setVedioMode forwards its level argument to
	 * the communicator unchanged.
	 */
	public static final int VIDEO_LEVEL_FLUNET = 0;
	public static final int VIDEO_LEVEL_BALANCED = 1;
	public static final int VIDEO_LEVEL_HD = 2;

	/**
	 * Route codes stored on realPlayer with setRealPlayType; getType reads them to build its label
	 * and stopPlay reads them to choose which route to stop. A route of 0 from the communicator
	 * means automatic selection in both start methods.
	 */
	public static final int VIDEO_PLAY_TYPE_PISA_INSIDE = 1;
	public static final int VIDEO_PLAY_TYPE_P2P = 2;
	public static final int VIDEO_PLAY_TYPE_RTSP = 3;
	public static final int VIDEO_PLAY_TYPE_PISA_OUTSIDE = 4;
	public static final int VIDEO_PLAY_TYPE_STREAM = 5 ; 
	public static final int TALK_FULL_DUPLEX = 1;//全双工
	public static final int TALK_HALF_DUPLEX = 3;//半双工

	/**
	 * Camera record, written by setCameraInfo and again by setMPParameters, whichever runs last.
	 */
	private CameraInfoEx mCameraInfoEx = null;
	/**
	 * Created once in the constructor and kept for the manager's lifetime; every stream, sound,
	 * capture and record operation is delegated to it.
	 */
	private RealPlayer realPlayer = null;
	private AppManager mAppManager = null;
	/**
	 * Device record; when null, chooseRealPlayType picks RTSP and startPlay throws InnerException
	 * 400002.
	 */
	private DeviceInfoEx mDeviceInfoEx = null;

	private Context mContext = null;

	//开始播放实时流的方式
	//0 代表自动选择取流方式, 1 代表按指定的取流方式
	private int startPlayMode = 0 ; 

	//停止状态 如果该状态为true，代表事件应该停止播放
	private boolean mStopStatus=false;

	/**
	 * Kept here and also handed to realPlayer by setHandler, so both refer to the same handler.
	 */
	private Handler mHandler = null;

	/**
	 * Only stored and returned here; callers set it through setRealPlayStage.
	 */
	private RealPlayerHelper.PlayStage realPlayStage = RealPlayerHelper.PlayStage.STOP_STAGE;

	private int gsmSignalStrength = 0;

	private EZMPParameter mMPParameters;

	/**
	 * Null until setMPParameters; the null checks in the getters, setters and start methods guard
	 * against calls made before it.
	 */
	private EZMediaCommunicator mCommunicator;

	/**
	 * Builds the player from the same context; no communicator exists yet, so capability getters
	 * return their defaults until setMPParameters.
	 */
	public RealPlayerManager(Context context) {
		super();
		mContext = context;
		mAppManager = AppManager.getInstance();
		realPlayer = new RealPlayer(context);
	}

	/**
	 * Sets realPlayer's route for the automatic case where neither LAN nor UPnP (or no login)
	 * applies; the callers then switch on realPlayer.getRealPlayType(). Without a device record it
	 * chooses RTSP and does not read mCommunicator.
	 */
	private void chooseRealPlayType() {
		if (mDeviceInfoEx == null) {
			realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_RTSP);
		} else {
			int deviceNetType = mCommunicator.getNetType();
			int clientNetType = mAppManager.getNetType();
			LogUtil.debugLog(TAG, "netType(设备) = " + deviceNetType);
			LogUtil.debugLog(TAG, "mNetType(网段) = " + clientNetType);
			// The switch is on the constant 0, so case 0 always runs and a device-present call
			// always selects RTSP; the net type comparison under case 1 is never reached.
			switch (0) {
			case 0:
				realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_RTSP);
				break;
			case 1:
				if ((deviceNetType == 4 && clientNetType == 4)
						|| (deviceNetType == 6 && clientNetType == 6)
						|| (deviceNetType == 7 && clientNetType == 7)
						|| (deviceNetType == 8 && clientNetType == 8)) {
					realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_RTSP);
				} else {
					realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_P2P);
				}
				break;
			default:
				realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_RTSP);
			}
		}	
	}

	/**
	 * 抓图
	 * */
	public String capturePicture(String rootPath, Resources res, int captureSuccessType) throws InnerException, PlaySDKException{
		
		
		// Validation runs before any file is touched: a null root or no communicator gives code
		// 400001, an empty root gives 400002.
		if(rootPath==null || mCommunicator==null) {
			throw new InnerException("obj == null",400001);
		} else if(rootPath.equalsIgnoreCase("")){
			throw new InnerException("root path error",400002);
		}
		
		
		// 根据镜头生成图片存放地址
		String basePath = null;
		String thumbnailPath = null;
		try {
			// The base path is built from the root, the camera ID and the device serial, without
			// an extension; the picture and thumbnail extensions are added below.
			basePath = GenerateFilePath.generateFilePath(rootPath, mCommunicator.getCameraID(),mCommunicator.cameroInfo_getDeviceID());
		} catch (IOException e) {

			// The IOException is wrapped without an error code, only its message.
			throw new InnerException("IOException generate file path fail"+e.getLocalizedMessage());
		}
		if (basePath == null) {
			throw new InnerException("generate file path == null",400001);
		}
		// The thumbnail path is derived from the base path, so both files belong to the same
		// capture.
		thumbnailPath = GenerateFilePath.generateThumbnailPath(basePath);
		if (thumbnailPath == null) {
			throw new InnerException("generate thumbnail file path == null",400001);
		}
		
		// Collects failures from both creates, so creating the thumbnail is still attempted after
		// the picture fails. An existing file is reused, because createNewFile is skipped for it.
		boolean filesCreated = true;
		String pictureFilePath = basePath + ".jpg";
		String thumbnailFilePath = thumbnailPath + ".jpg";
		
		
		//创建文件
		File pictureFile = new File(pictureFilePath);
		if (!pictureFile.exists()) {
			try {
				pictureFile.createNewFile();
			} catch (IOException e) {
				filesCreated = false;
				e.printStackTrace();
			}
		}
		
		
		File thumbnailFile = new File(thumbnailFilePath);
		if (!thumbnailFile.exists()) {
			try {
				thumbnailFile.createNewFile();
			} catch (IOException e) {
				filesCreated = false;
				e.printStackTrace();
			}
		}
		
		
		
		// On any create failure both files are deleted. A failed delete, including one for a file
		// that was never created, is only logged, and InnerException follows.
		if (!filesCreated) {
			if (!pictureFile.delete()) {
				LogUtil.errorLog(TAG, "pictureFile.delete fail");
			}
			if (!thumbnailFile.delete()) {
				LogUtil.errorLog(TAG, "thumbnailFile.delete fail");
			}
			throw new InnerException("IOException creat file fail");
		}

		// If the capture throws PlaySDKException or InnerException, both files are deleted and the
		// same exception object is rethrown, so the caller sees the original error type and code.
		try {
			realPlayer.capturePictrue(pictureFilePath, thumbnailFilePath, res, captureSuccessType);
		} catch (PlaySDKException e) {
			// 截图失败，删除图片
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

		// 截图成功，更新媒体库
		MediaScanner scanner = new MediaScanner(mContext);
		scanner.scanFile(pictureFilePath, "jpg");
		// Returns the picture path, that is the base path plus ".jpg".
		return pictureFilePath;
	}

	public void closeSound() {
		realPlayer.stopSound();
	}

	public int f1GetLight() throws CASClientSDKException {
		return realPlayer.f1GetLight();
	}

	/**
	 * Requires setMPParameters first, because the channel number is read from the communicator.
	 */
	public void f1SetLight(int lightValue) throws CASClientSDKException {
		realPlayer.f1SetLight(mCommunicator.getChannelNo(), lightValue);
	}

	public CameraInfoEx getCameraInfoEx() {
		return mCameraInfoEx;
	}

	/**
	 * An empty string stands for "no capability data" when the communicator is missing.
	 */
	public String getCapability() {
		if (mCommunicator == null) {
			 return "";
		 }
		 return mCommunicator.getCapability();
	}

	/* 获取抓图能力 */
	public int getCapturePermission() {
		// Without a communicator this returns 1, while most other permission getters return 0;
		// getRecordPermission also defaults to 1.
		if (mCommunicator == null) {
			return 1;
		} else {
			return mCommunicator.getCapturePermission();
		}
	}

	public DeviceInfoEx getDeviceInfoEx() {
		return mDeviceInfoEx;
	}

	public Handler getHandler() {
		return mHandler;
	}

	/* 获取提醒能力 */
	public int getMessagePermission() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getMessagePermission();
		}
	}

	/** 获取OSD时间 */
	public Calendar getOSDTime() {
		return realPlayer.getOSDTime();
	}

	/**
	 * 获取图片数据
	 * 
	 * @throws PlaySDKException
	 * @throws InnerException
	 * */
	public byte[] getPictrue() throws InnerException, PlaySDKException {
		return realPlayer.getPictrue();
	}

	public SurfaceHolder getPlaySurface() {
		return realPlayer.getPlaySurface();
	}

	/* 获取隐私能力 */
	public int getPrivacyPermission() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getPrivacyPermission();
		}
	}

	/* 获取隐私状态 */
	public int getPrivacyStatus() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getPrivacyStatus();
		}
	}

	/** 获取云台能力 */
	public int getPtzPermission() {
		// Same pattern as the other getters: a communicator value, or 0 before setMPParameters.
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getPtzPermission();
		}
	}

	/** 获取质量能力 */
	public int getQualityPermission() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getQualityPermission();
		}
	}

	public int getRealPlayPermission() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getRealPlayPermission();
		}
	}

	public RealPlayerHelper.PlayStage getRealPlayStage() {
		return realPlayStage;
	}

	/** 获取实时播放类型 */
	public int getRealPlayType() {
		return realPlayer.getRealPlayType();
	}

	/** 获取RealPlayer对象 */
	public RealPlayer getRealPlayer() {
		return realPlayer;
	}

	/* 获取录制能力 */
	public int getRecordPermission() {
		// Defaults to 1, like getCapturePermission, so capture and record stay permitted before
		// parameters are set.
		if (mCommunicator == null) {
			return 1;
		} else {
			return mCommunicator.getRecordPermission();
		}
	}

	/* 获取远程回放能力 */
	public int getRemotePlayPermission() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getRemotePlayPermission();
		}
	}

	/* 获取分享能力 */
	public int getSharePermission() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getSharePermission();
		}
	}

	/* 获取声源定位状态 */
	public int getSoundLocalizationStatus() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getSoundLocalizationStatus();
		}
	}

	/* 获取语音能力 */
	public int getSpeechPermission() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getSpeechPermission();
		}
	}

	/* 获取ssl能力 */
	public int getSslPermission() {
		// Always returns 0 and does not consult the communicator; getSupportSsl reads the device
		// value.
		return 0;
	}

	public int getStatus() {
		return realPlayer.getStatus();
	}

	/* 获取停止状态 */
	public boolean getStopStatus() {
		return mStopStatus;
	}

	/** 获取总流量字节数 */
	public long getStreamFlow() {
		// The player's byte counter since the last resetStreamFlow; setStreamFlow reads it and
		// then resets it.
		return realPlayer.getStreamFlow();
	}

	/* PTZ云台功能, 是否支持45度 */
	public int getSupportPtz45Degree() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getSupportPtz45Degree();
		}
	}

	/* PTZ云台功能, 是否支持中心镜像 */
	public int getSupportPtzCenterMirror() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getSupportPtzCenterMirror();
		}
	}

	/* PTZ云台功能, 是否其支持普通巡航 */
	public int getSupportPtzCommonCruise() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getSupportPtzCommonCruise();
		}
	}

	/* PTZ云台功能, 是否支持 轨迹巡航 */
	public int getSupportPtzFigureCruise() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getSupportPtzFigureCruise();
		}
	}

	/* PTZ云台功能, 是否支持左右 */
	public int getSupportPtzLeftRight() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getSupportPtzLeftRight();
		}
	}

	/* PTZ云台功能, 是否支持左右镜像 */
	public int getSupportPtzLeftRightMirror() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getSupportPtzLeftRightMirror();
		}
	}

	/* 是否支持ptz隐私 */
	public int getSupportPtzPrivacy() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getSupportPtzPrivacy();
		}
	}

	/* PTZ云台功能, 是否支持上下 */
	public int getSupportPtzTopBottom() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getSupportPtzTopBottom();
		}
	}

	/* PTZ云台功能, 是否支持上下镜像 */
	public int getSupportPtzTopBottomMirror() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getSupportPtzTopBottomMirror();
		}
	}

	/* PTZ云台功能, 选择缩放，包含放大和缩小 */
	public int getSupportPtzZoom() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getSupportPtzZoom();
		}
	}

	/* 获取是否支持ssl */
	public int getSupportSsl() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getSupportSsl();
		}
	}

	public int getSupportTalk() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getSupportTalk();
		}
	}

	/* 获取对讲能力 */
	public int getTalkPermission() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getTalkPermission();
		}
	}

	/**
	 * Builds a diagnostic line from the client and device net types, the route label and the
	 * player's total call time. Devices that support V17 use "CAS->" names and recognise STREAM;
	 * other devices use PSIA/PISA names and leave STREAM with an empty label.
	 */
	public String getType() {
		if (mCommunicator == null) {
			return "";
		}
		String result = "";
		int mode = realPlayer.getRealPlayType();
		if (mCommunicator.isSupportV17()) {
			if (mode == VIDEO_PLAY_TYPE_PISA_INSIDE) {
				result = "CAS->INSIDE";
			} else if (mode == VIDEO_PLAY_TYPE_PISA_OUTSIDE) {
				result = "CAS->OUTSIDE";
			} else if (mode == VIDEO_PLAY_TYPE_P2P) {
				result = "P2P";
			} else if (mode == VIDEO_PLAY_TYPE_RTSP) {
				result = "RTSP";
			} else if(mode == VIDEO_PLAY_TYPE_STREAM){
				result = "STREAM";
			}
		} else {
			if (mode == VIDEO_PLAY_TYPE_PISA_INSIDE) {
				result = "PSIA_INSIDE";
			} else if (mode == VIDEO_PLAY_TYPE_PISA_OUTSIDE) {
				result = "PISA_OUTSIDE";
			} else if (mode == VIDEO_PLAY_TYPE_P2P) {
				result = "P2P";
			} else if (mode == VIDEO_PLAY_TYPE_RTSP) {
				result = "RTSP";
			}
		}

		// Example: client type 1, device type 2 and route P2P give "客户端和设备网络类型：1|2 取流方式：P2P
		// 调用接口耗时：" followed by the total time.
		result = "客户端和设备网络类型：" + mAppManager.getNetType() + "|"
				+ mCommunicator.getNetType() + " 取流方式：" + result
				+ " 调用接口耗时："
				+ realPlayer.getPlayTimeInfo().getTotalTime();

		return result;
	}

	/* 获取视频清晰度 */
	public int getVideoLevel() {
		if (mCommunicator == null) {
			return 0;
		} else {
			return mCommunicator.getVideoLevel();
		}
	}

	public boolean isSoundOpen() {
		return realPlayer.isSoundOpen();
	}

	/**
	 * V1.7设备SDK 开始播放
	 * */
	public boolean newDeviceStartPlay() {
		// The body is wrapped so that checked exceptions, such as InnerException or a failure from
		// an RTSP fallback, leave through sneakyThrow unchanged even though no throws clause is
		// declared. The method returns false only on a stop request and true once a route has been
		// started.
		try {

		// 如果要求停止
		if (mStopStatus)
			return false;
		if (mCommunicator == null) {
			throw new InnerException("input param eques null",400002);
		}
		// A communicator stream type of 0 becomes 1, and any other value becomes 2 (for example
		// 1→2, 5→2). startPlay, by contrast, passes the raw value.
		int streamType = (mCommunicator.getStreamType() == 0) ? 1 : 2;

		int realType = 0;
		// Shared cameras are fixed to RTSP; otherwise the communicator's route is used, where 0
		// means automatic.
		if (mCommunicator.isSharedCamera()) {
			realType = VIDEO_PLAY_TYPE_RTSP;
		} else {
			realType = mCommunicator.getRealPlayType();
		}
		// 优先使用强制取流
		if (mCommunicator.getForceStreamType() == 3) {
			realType = VIDEO_PLAY_TYPE_RTSP;
		} else if (mCommunicator.getForceStreamType() == 1005
				|| mCommunicator.getForceStreamType() == 1004) {
			int connectionType = ConnectionDetector
					.getConnectionType(mContext);
			if (connectionType != ConnectionDetector.WIFI) {
				realType = VIDEO_PLAY_TYPE_RTSP;
			}
		}
		// 如果要求停止
		if (mStopStatus)
			return false;
		
		// Automatic order: a device on the LAN uses PSIA inside, a UPnP-mapped device uses PSIA
		// outside, and anything else goes through chooseRealPlayType. Each CAS attempt that fails
		// is stopped with newDeviceStopPlay before falling back to RTSP.
		if (realType == 0) {

			 LogUtil.infoLog(TAG, "newDeviceStartPlay: " + this + " getInLan " + mCommunicator.getDeviceID());
			
			// Only the value 1 counts as being on the LAN.
			boolean isInLan = mCommunicator.getInLan() == 1 ? true : false;
		
			if (mStopStatus)
				return false;
						
			if (isInLan) {
				
				// 设备在lan 网络 ,尝试使用inbound 进行取流
				try {
					LogUtil.debugLog(TAG, "By PSIA get stream...");
					// The route is recorded before the start call, so getType and stopPlay see
					// PSIA inside even while the attempt is still running.
					realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_PISA_INSIDE);
					realPlayer.newDeviceStartPlay(mCommunicator.getChannelNo(),
							streamType, mDeviceInfoEx);

				} catch (CASClientSDKException e) {

					// 停止取流
					realPlayer.newDeviceStopPlay();

					// 否则 rtsp
					LogUtil.debugLog(TAG, "By RTSP get stream...");
					// The type is switched to RTSP before the fallback starts, so stopPlay later
					// stops the RTSP client. An exception from this RTSP start is not caught and
					// leaves through sneakyThrow.
					realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_RTSP);
					realPlayer.startPlayByRtspClient(mDeviceInfoEx,mCommunicator.getChannelNo(), streamType);

				}
				
			}else{
				
				 LogUtil.infoLog(TAG, "newDeviceStartPlay: " + this + " getInUpnp " + mCommunicator.getDeviceID());
				// 外网 设备端 是否是通过upnp 映射方式?
				boolean isInUpnp = mCommunicator.getInUpnp() == 1 ? true : false;
				
				if (mStopStatus)
					return false;
				
				// Only the value 1 from getInUpnp selects the outside PSIA route.
				if (isInUpnp) {
					// 设备在外网 ,通过upnp 映射方式访问 outbound port
					try {
						LogUtil.debugLog(TAG, "By PSIA get stream...");
						realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_PISA_OUTSIDE);
						realPlayer.newDeviceStartPlay(mCommunicator.getChannelNo(),
								streamType, mDeviceInfoEx);

					} catch (CASClientSDKException e) {

						realPlayer.newDeviceStopPlay();

						// 否则 rtsp
						LogUtil.debugLog(TAG, "By RTSP get stream...");
						realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_RTSP);
						realPlayer.startPlayByRtspClient(mDeviceInfoEx,mCommunicator.getChannelNo(), streamType);

					}
				} 
				else{
					//没有通过LAN OR  UPNP
					chooseRealPlayType();
					
					 // The P2P case tries a CAS start with an RTSP fallback; any other route goes
					 // straight to RTSP.
					 switch (realPlayer.getRealPlayType()) {
						case VIDEO_PLAY_TYPE_P2P:
							try {
								// 使用p2p取流
								 LogUtil.debugLog(TAG, "By P2P get stream...");
								realPlayer.newDeviceStartPlay(mCommunicator.getChannelNo(),streamType, mDeviceInfoEx);

							} catch (CASClientSDKException e) {
								realPlayer.newDeviceStopPlay();
								
								// 使用p2p取流失败, 切换rtsp取流
								LogUtil.debugLog(TAG, "By RTSP get stream...");
								
								realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_RTSP);
								realPlayer.startPlayByRtspClient(mDeviceInfoEx,mCommunicator.getChannelNo(), streamType);
								
							}

							break;
						
						default:
							// 使用rtsp 取流
							LogUtil.debugLog(TAG, "By RTSP get stream...");
							// No type is set here; this relies on chooseRealPlayType having
							// already recorded the route.
							realPlayer.startPlayByRtspClient(mDeviceInfoEx,
									mCommunicator.getChannelNo(), streamType);
							
					 }
					
					
				}	
				
			}
		} else { // 指定取流方式
            // The explicit route is recorded first. PSIA inside, PSIA outside and P2P all call the
            // CAS newDeviceStartPlay and differ only in the recorded type. STREAM or unknown codes
            // reach the default case, start nothing, and still return true.
            realPlayer.setRealPlayType(realType);
			switch (realType) {
			case VIDEO_PLAY_TYPE_PISA_INSIDE:
			case VIDEO_PLAY_TYPE_PISA_OUTSIDE:
				try {
					LogUtil.debugLog(TAG, "By PSIA get stream...");
					realPlayer.setRealPlayType(realType);
					realPlayer.newDeviceStartPlay(mCommunicator.getChannelNo(),
							streamType, mDeviceInfoEx);

				} catch (CASClientSDKException e) {
					realPlayer.newDeviceStopPlay();

					// 否则 rtsp
					LogUtil.debugLog(TAG, "By RTSP get stream...");
					realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_RTSP);
					realPlayer.startPlayByRtspClient(mDeviceInfoEx,
							mCommunicator.getChannelNo(), streamType);

				}
				break;
			case VIDEO_PLAY_TYPE_P2P:
				try {
					// 使用p2p取流
					LogUtil.debugLog(TAG, "By P2P get stream...");
					realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_P2P);
					realPlayer.newDeviceStartPlay(mCommunicator.getChannelNo(),
							streamType, mDeviceInfoEx);

				} catch (CASClientSDKException e) {
					// 使用p2p取流失败, 切换rtsp取流
					LogUtil.debugLog(TAG, "By RTSP get stream...");
					realPlayer.newDeviceStopPlay();
					realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_RTSP);
					realPlayer.startPlayByRtspClient(mDeviceInfoEx,
							mCommunicator.getChannelNo(), streamType);
				}
				break;
			case VIDEO_PLAY_TYPE_RTSP:

				// 使用rtsp取流
				LogUtil.debugLog(TAG, "By RTSP get stream...");
				realPlayer.startPlayByRtspClient(mDeviceInfoEx,
						mCommunicator.getChannelNo(), streamType);

				break;
			default:
				break;
			}

		}
		
		return true;
		} catch (Throwable thrown) {
			// Rethrows any caught Throwable as it is, checked ones included; see sneakyThrow.
			throw sneakyThrow(thrown);
		}
	}

	public boolean openSound() {
		return realPlayer.openSound();
	}

	public void resetStreamFlow() {
		realPlayer.resetStreamFlow();
	}

	/**
	 * Refreshes mDeviceInfoEx using the communicator's current device ID, not an ID taken from
	 * cameraInfo. Without a communicator, the previous device record is kept.
	 */
	public void setCameraInfo(CameraInfoEx cameraInfo) {
		mCameraInfoEx = cameraInfo;
		if (mCommunicator != null) {
			try {
				mDeviceInfoEx = mCommunicator
						.getDeviceInfoExById( mCommunicator
								.cameroInfo_getDeviceID());
			} catch (InnerException e) {
				// A failed lookup clears mDeviceInfoEx, so no earlier camera's device is played, and
				// the camera info is still passed to the player.
				e.printStackTrace();
				mDeviceInfoEx = null;
			}
		}
		realPlayer.setCameraInfo(cameraInfo);
	}

	public void setDataConsumer(EZPlayDataConsumer consumer) {
		realPlayer.setDataConsumer(consumer);
	}

	/**
	 * Replaces the device record used by the start methods; a later setMPParameters overwrites it.
	 */
	public void setDeviceInfoEx(DeviceInfoEx deviceInfoEx) {
		mDeviceInfoEx = deviceInfoEx;
	}


	public void setDisplayRegion(boolean isFullScreen, CustomRect originalRect, CustomRect currentRect)
			throws InnerException, PlaySDKException {
		realPlayer.setDisplayRegion(isFullScreen, originalRect, currentRect);
	}

	public void setGsmSignalStrength(int gsmSignalStrength) {
		this.gsmSignalStrength = gsmSignalStrength;
	}

    /**
     * Forwarded so that the manager and the player report to the same handler.
     */
    public void setHandler(Handler handler) {
		mHandler = handler;
		realPlayer.setHandler(handler);
	}

	public void setMPParameters(EZMPParameter mpParameters)
	{
		mMPParameters = mpParameters;
		// The communicator comes from the parameters, so this must be called before the permission
		// getters, play and capture methods return device values. It also holds the device and
		// camera records the play routes and the advert need.
		this.mCommunicator = mMPParameters.mEZCommunicator;
		realPlayer.setMPParameters(mpParameters);
		// Requires the parameters to carry a non-null communicator, which is dereferenced here.
		// These device and camera values overwrite any set earlier through setCameraInfo or
		// setDeviceInfoEx.
		mDeviceInfoEx = mCommunicator.getDeviceInfoEx();
		mCameraInfoEx = mCommunicator.getCameraInfoEx();
		// The communicator's camera record is passed to the player so that both hold the same
		// camera.
		realPlayer.setCameraInfo(mCameraInfoEx);
	}

	public void setPlaySurface(SurfaceHolder holder) {
		realPlayer.setPlaySurface(holder);
	}

	/**
	 * Ignored before setMPParameters; nothing is cached locally.
	 */
	public void setPrivacyStatus(int privacyStatus) {
		if (mCommunicator != null)
		mCommunicator.setPrivacyStatus(privacyStatus);
	}

	/* 设置播放状态 */
	public void setRealPlayStage(RealPlayerHelper.PlayStage stage) {
		this.realPlayStage = stage;
	}

	public void setSoundLocalizationStatus(int soundLocalizationStatus) {
		if (mCommunicator != null)
		mCommunicator.setSoundLocalizationStatus(soundLocalizationStatus);
	}

	public void setStopStatus(boolean stopStatus) {
		// Sets the flag that the start methods check between steps, and the player's own flag. No
		// stop method is called here; stopPlay or stopAllRealPlay end a running stream.
		this.mStopStatus = stopStatus;
		realPlayer.setStopStatus(stopStatus);
	}

	/** 计算流量 */
	public void setStreamFlow() {
		// Adds the player's byte count to the total, monthly and daily counters in LocalInfo, then
		// saves today's date and resets the counter.
		LocalInfo localInfo = LocalInfo.getInstance();
		long flow = getStreamFlow();

		String savedDate = localInfo.getDate();
		Calendar today = Calendar.getInstance();
		// Formats the date as eight digits, year then month then day; Calendar months start at 0,
		// so month index 2 becomes "03".
		String todayDate = String.format("%04d%02d%02d",
				today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
				today.get(Calendar.DATE));

		// The total and current flow are updated on every call, before any date comparison.
		localInfo.setTotleFlow(localInfo.getTotleFlow() + flow);
		localInfo.setCurFlow(flow);
		// 同一个月，累加
		if (savedDate.substring(0, 6).equalsIgnoreCase(todayDate.substring(0, 6))) {
			localInfo.setMonthFlow(localInfo.getMonthFlow() + flow);
		}// 进入下个月
		else {
			localInfo.setMonthFlow(flow);
		}
		// 同一天，累加
		if (savedDate.equalsIgnoreCase(todayDate)) {
			localInfo.setTodayFlow(flow + localInfo.getTodayFlow());
		} else {
			localInfo.setTodayFlow(flow);
		}

		// Saved after the comparisons, so the next call compares against this one.
		localInfo.setDate(todayDate);

		// Resetting here keeps the same bytes from being added twice on the next call.
		resetStreamFlow();
	}

	
	
	public void setVedioMode(CameraInfoEx cameraInfoEx, int videoLevel)//设置画质接口
	{
		// The device serial and operation code come from the communicator while the channel comes
		// from the argument, so both must refer to the same device.
		mCommunicator.setDeviceVideoLevel(mCommunicator.cameroInfo_getDeviceID(), mCommunicator.getOperationCode(),
				cameraInfoEx.getChannelNo(), videoLevel);
	}

	/**
	 *  开始播放广告
	 * @return the status  -flag
	 * */
	public boolean startAdPlay() {
		return realPlayer.startAdPlay();
	}

	/**
	 * 普通业务逻辑，调用入口库，实现播放
	 * @return the status  -flag
	 * */
	
	public boolean startPlay() {
		// Same wrapping as newDeviceStartPlay, but this path also needs the device record, uses
		// the raw stream type, starts PSIA through a login ID, and starts P2P through the PPV
		// client.
		try {

		// 如果要求停止
		if (mStopStatus)
			return false;
		// Unlike newDeviceStartPlay, this path also requires mDeviceInfoEx, which setMPParameters
		// takes from the communicator (setCameraInfo or setDeviceInfoEx may replace it).
		if (mCommunicator == null || mDeviceInfoEx == null) {
			throw new InnerException("input param eques null",400002);
		}
		// Passed to the player unchanged, unlike the 0→1, other→2 mapping in newDeviceStartPlay.
		int streamType = mCommunicator.getStreamType();
		int realType = mCommunicator.getRealPlayType();
		
		// 优先使用强制取流
		if (mCommunicator.getForceStreamType() == 3) {
			realType =  VIDEO_PLAY_TYPE_RTSP;
		} else if (mCommunicator.getForceStreamType() == 1005
				|| mCommunicator.getForceStreamType() == 1004) {
			
			int connectionType = ConnectionDetector.getConnectionType(mContext);
			if (connectionType != ConnectionDetector.WIFI) {
				realType = VIDEO_PLAY_TYPE_RTSP;
			}
		}

		if (mStopStatus) 
			return false;

		// Automatic selection: a successful login gives PSIA inside; otherwise chooseRealPlayType
		// decides.
		if (realType == 0) {
			
			startPlayMode = 0;// 0 代表自动选择取流方式
			
			// 获取设备是否通过upnp映射
			boolean isInUpnp =  mCommunicator.getInUpnp() == 1 ? true : false;

			if (mStopStatus)
				return false;

			long loginID;
			try {
				// A failed login becomes -1, which the checks below treat as "no login".
				loginID = mCommunicator.getLoginID(true);
			} catch (HCNetSDKException e) {

				e.printStackTrace();
				loginID = -1L;
			}

			// UPnP with a login and a plain login make the same call, so only the login ID decides
			// the route here.
			if (isInUpnp && loginID != -1L) {

				LogUtil.debugLog(TAG, "By PSIA get stream...");
				realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_PISA_INSIDE); //  
				// The long login ID is narrowed to int; a value outside the int range would be
				// truncated.
				realPlayer.startPlay((int) loginID,
						mCommunicator.getChannelNo(), streamType, mDeviceInfoEx);

			} else {

				if (mStopStatus) return false;
				
				if (loginID != -1L) {

					LogUtil.debugLog(TAG, "By PSIA get stream...");
					realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_PISA_INSIDE); //  
					realPlayer.startPlay((int) loginID, mCommunicator.getChannelNo(), streamType, mDeviceInfoEx);

					
				}else{

					chooseRealPlayType();
					
					 switch (realPlayer.getRealPlayType()) {
					case VIDEO_PLAY_TYPE_P2P:
						try {
							// 使用p2p取流
							LogUtil.debugLog(TAG, "By P2P get stream...");
							realPlayer.startPlayByPPVClient(mCommunicator.getChannelNo(),
									streamType, mDeviceInfoEx);

						} catch (PPVClientException e) {
							// 使用p2p取流失败, 切换rtsp取流
							LogUtil.debugLog(TAG, "By RTSP get stream...");
							// The failed PPV session is stopped before the type is switched and
							// RTSP starts.
							realPlayer.stopPlayByPPVClient();
							realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_RTSP);
							realPlayer.startPlayByRtspClient(mDeviceInfoEx, mCommunicator.getChannelNo(),streamType);
						}

						break;
					default:
						// 使用rtsp 取流
						LogUtil.debugLog(TAG, "By RTSP get stream...");
						realPlayer.startPlayByRtspClient(mDeviceInfoEx, mCommunicator.getChannelNo(),streamType);
				 }


				}

			}

		} else {
			
			startPlayMode = 1;// 1 代表按指定的取流方式
			// 指定取流方式
			realPlayer.setRealPlayType(realType);
			switch (realType) {
			case VIDEO_PLAY_TYPE_PISA_INSIDE:
				// Unlike the automatic branch, a login failure here is not caught and leaves
				// through sneakyThrow. PSIA outside and STREAM reach the default case, start
				// nothing, and return true.
				long loginID = mCommunicator.getLoginID(true);
				LogUtil.debugLog(TAG, "By PSIA get stream...");
				realPlayer.startPlay((int)loginID,mCommunicator.getChannelNo(), streamType, mDeviceInfoEx);
				break;
				
			case VIDEO_PLAY_TYPE_P2P:
				try {
					// 尝试使用p2p方式进行播放
					LogUtil.debugLog(TAG, "By P2P get stream...");
					realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_P2P);
					realPlayer.startPlayByPPVClient( // P2P方式
							mCommunicator.getChannelNo(),
							streamType, mDeviceInfoEx);

				} catch (PPVClientException e) {
					// p2p方式取流失败,则尝试rtsp取流
					LogUtil.debugLog(TAG, "By RTSP get stream...");
					realPlayer.stopPlayByPPVClient();
					realPlayer.setRealPlayType(VIDEO_PLAY_TYPE_RTSP);
					realPlayer.startPlayByRtspClient(mDeviceInfoEx,mCommunicator.getChannelNo(), streamType);

				}
				break;
			case VIDEO_PLAY_TYPE_RTSP:
				LogUtil.debugLog(TAG, "By RTSP get stream...");
				realPlayer.startPlayByRtspClient(mDeviceInfoEx,
						mCommunicator.getChannelNo(), streamType);
				break;
			default:
				break;
			}

		}


		return true;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}




	/**
	 * 开始录像
	 * */
	public String startRecord(String rootPath, Resources res, int captureRecordType) throws InnerException, PlaySDKException {

		// Same checks and codes as capturePicture: 400001 for a null root or no communicator,
		// 400002 for an empty root.
		if(rootPath==null || mCommunicator==null) {
			throw new InnerException("obj == null",400001);
		} else if(rootPath.equalsIgnoreCase("")){
			throw new InnerException("root path error",400002);
		} 
		
		String basePath = null;
		String thumbnailPath = null;

		try {
			basePath = GenerateFilePath.generateFilePath(rootPath, mCommunicator.getCameraID(),mCommunicator.cameroInfo_getDeviceID());
		} catch (IOException e) {

			throw new InnerException(e.getLocalizedMessage());
		}
		if (basePath == null) {
			throw new InnerException("file path == null",400001);
		}
		thumbnailPath = GenerateFilePath.generateThumbnailPath(basePath);
		if (thumbnailPath == null) {
			throw new InnerException("thumbnail path == null",400001);
		}

		boolean filesCreated = true;
		// The video gets ".mp4" and its thumbnail ".jpeg", while capturePicture uses ".jpg" for
		// both of its files.
		String videoFilePath = basePath + ".mp4";
		String thumbnailFilePath = thumbnailPath + ".jpeg";
		//创建文件
		File videoFile = new File(videoFilePath);
		if (!videoFile.exists()) {
			try {
				videoFile.createNewFile();
			} catch (IOException e) {
				filesCreated = false;
				e.printStackTrace();
			}
		}
		File thumbnailFile = new File(thumbnailFilePath);
		if (!thumbnailFile.exists()) {
			try {
				thumbnailFile.createNewFile();
			} catch (IOException e) {
				filesCreated = false;
				e.printStackTrace();
			}
		}

		// On a create failure both files are deleted and InnerException is thrown before recording
		// starts.
		if (!filesCreated) {
			if (!videoFile.delete()) {
				LogUtil.errorLog(TAG, "pictureFile.delete fail");
			}
			if (!thumbnailFile.delete()) {
				LogUtil.errorLog(TAG, "thumbnailFile.delete fail");
			}
			throw new InnerException("IO Exception");
		}

		try {
			// If starting the recording fails, both files are removed and the original exception
			// is rethrown.
			realPlayer.startRecord(videoFilePath, thumbnailFilePath, res, captureRecordType);
		} catch (PlaySDKException e) {
			// 录像失败，删除文件
			if (!videoFile.delete()) {
				LogUtil.errorLog(TAG, "pictureFile.delete fail");
			}
			if (!thumbnailFile.delete()) {
				LogUtil.errorLog(TAG, "thumbnailFile.delete fail");
			}
			throw e;
			
		} catch (InnerException e) {
			// 录像失败，删除文件
			if (!videoFile.delete()) {
				LogUtil.errorLog(TAG, "pictureFile.delete fail");
			}
			if (!thumbnailFile.delete()) {
				LogUtil.errorLog(TAG, "thumbnailFile.delete fail");
			}
			throw e;
		}

		// 开始录像成功，更新媒体库
		MediaScanner scanner = new MediaScanner(mContext);
		scanner.scanFile(videoFilePath, "mp4");
		// Returns the thumbnail path; the video path is the same base path plus ".mp4".
		return thumbnailFilePath;
	}

	/**
	 * 停止播放广告
	 * */
	public void stopAdPlay() {
		realPlayer.stopAdPlay();
	}

	/**
	 * 停止所有类型播放
	 * */
	public void stopAllRealPlay() {
		// Calls the stop method for every route whatever the current type, then logs the
		// communicator out if one exists.
		stopAdPlay();
		realPlayer.stopPlay();
		realPlayer.stopPlayByPPVClient();
		realPlayer.newDeviceStopPlay();
		realPlayer.stopPlayByRtspClient();
		if (mCommunicator != null) {
			mCommunicator.logout();
		}
	}
	
	
	/**
	 * 停止播放
	 * 
	 * @param cameraInfo
	 * 				摄像机信息
	 * */
	public void stopPlay(CameraInfo cameraInfo) {
		// Only the route matching the current play type is stopped; types 1, 2 and 4 may also be
		// a CAS session (newDeviceStartPlay), STREAM mode stops nothing here, but logout still runs.
		int mode = realPlayer.getRealPlayType();
		if (mode == VIDEO_PLAY_TYPE_PISA_INSIDE) {
			LogUtil.debugLog(TAG, "stopPlay->stop PSIA");
			realPlayer.stopPlay();
		} else if (mode == VIDEO_PLAY_TYPE_P2P) {
			LogUtil.debugLog(TAG, "stopPlay->stop p2p");
			realPlayer.stopPlayByPPVClient();
		} else if (mode == VIDEO_PLAY_TYPE_RTSP) {
			LogUtil.debugLog(TAG, "stopPlay->stop rtsp");
			realPlayer.stopPlayByRtspClient();
		}
		if (mode == VIDEO_PLAY_TYPE_PISA_INSIDE || mode == VIDEO_PLAY_TYPE_P2P || mode == VIDEO_PLAY_TYPE_PISA_OUTSIDE) {
			realPlayer.newDeviceStopPlay();
		}

		if(mCommunicator != null)
			mCommunicator.logout();
	}


	public void stopRecord() {
		realPlayer.stopRecord();
	}

	// 不声明受检异常，原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so it never fails at run time. At the call sites
		// T is inferred as RuntimeException, which lets checked exceptions escape methods that
		// declare none. The RuntimeException return type lets callers write "throw", so the
		// compiler sees that the catch block ends there.
		throw (T) thrown;
	}

}
