/*
 * Drives playback of one camera in one of two modes fixed at construction. Play type 0 builds a
 * RealPlayerManager for live view. Play type 1 builds a RemotePlayBackManager and takes a shared
 * RemotePlayBackHelper that starts, pauses, resumes and stops tasks on that manager. The manager
 * for the other mode stays null, so methods that call one manager directly throw
 * NullPointerException in the other mode. Handler, surface and sound methods branch on the play
 * type and do nothing for any other value.
 */
package com.videogo.openapi;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.realplay.RealPlayerManager;
import com.videogo.remoteplayback.RemoteFileInfo;
import com.videogo.remoteplayback.RemotePlayBackHelper;
import com.videogo.remoteplayback.RemotePlayBackManager;

import java.util.Calendar;
import java.util.List;

/**
 * 播放控制类
 *
 */
public class EZMediaControl {

	/**
	 * 真实实况
	 */
	private RealPlayerManager realPlayerManager; 

	/**
	 * Copied once from mpParameter; a value other than 0 or 1 leaves both managers null, so
	 * branching methods become no-ops and direct calls throw NullPointerException.
	 */
	private int mPlayType = 0; // 播放模式, 0真实实况，1回放
	/**
	 * 远程回放管理
	 */
	private RemotePlayBackManager remotePlayBackManager = null;
	/**
	 * 远程回放工具类
	 */
	private RemotePlayBackHelper remotePlayBackHelper = null;
	
	/**
	 * Used to build the manager and as the context passed by startRemotePlayBackTask.
	 */
	private Context mContext;

	public EZMediaControl(Context context, EZMPParameter mpParameter, Application application) {
		this.mPlayType = mpParameter.mPlayType;
		this.mContext = context;
		if (mPlayType == 0) {
			realPlayerManager = new RealPlayerManager(mContext);
			// Only the live manager receives the parameter object; in playback mode only its play
			// type is used.
			realPlayerManager.setMPParameters(mpParameter);
		} else if (mPlayType == 1) {
			remotePlayBackManager = new RemotePlayBackManager(mContext);
			// Obtained through getInstance, unlike the manager, which is created new for each
			// control.
			remotePlayBackHelper = RemotePlayBackHelper.getInstance(application);
		}
	}

	/**
	 * 暂停远程回放任务
	 */
	public void pauseRemotePlayBackTask() {
		// Playback mode only; in live mode remotePlayBackHelper is null and this throws
		// NullPointerException.
		remotePlayBackHelper.pauseRemotePlayBackTask(remotePlayBackManager);
	}

	/**
	 * 恢复任务
	 */
	public void resumeRemotePlayBackTask() {
		remotePlayBackHelper.resumeRemotePlayBackTask(remotePlayBackManager);
	}
	
	/**
	 * 开启远程回放任务：通道1、码流类型1，文件大小未知(0)
	 * 
	 * @param deviceId 设备ID
	 * @param startTime 开始时间
	 * @param stopTime 结束时间
	 *
	 */
	public void startRemotePlayBackTask(String deviceId, Calendar startTime,
			Calendar stopTime) {
		// Uses the context stored at construction and the fixed values channel 1, stream type 1
		// and size 0.
		remotePlayBackHelper.startEncryptRemotePlayBackTask(mContext, remotePlayBackManager, deviceId, startTime, stopTime, 1, 1, 0);
	}
	

	/**
	 * 开启一个加密的远程回放任务
	 */
	public void startEncryptRemotePlayBackTask(Context context, String deviceId, Calendar startTime, Calendar stopTime, int channelNo,
			int streamType, int likelyDataSize) {
		// Same as startRemotePlayBackTask but with the caller's context, channel, stream type and
		// expected size instead of the stored context and fixed values.
		remotePlayBackHelper.startEncryptRemotePlayBackTask(context,remotePlayBackManager, deviceId,
				startTime, stopTime, channelNo, streamType,likelyDataSize);
	}

	/**
	 * 停止远程回放任务（等待进行中的开启结束）
	 */
	public void stopRemotePlayBackTask() {
		remotePlayBackHelper.stopRemotePlayBackTask(remotePlayBackManager);
	}

	/**
	 * The live-view manager (null outside live mode): capture, record, zoom, OSD time, fill light,
	 * video level, camera facts and traffic counters of the playing camera.
	 */
	public RealPlayerManager getRealPlayerManager() {
		return realPlayerManager;
	}

	/**
	 * 停止所有实况
	 *
	 */
	public void stopAllRealPlay() {
		// Live mode only; realPlayerManager is null in playback mode.
		realPlayerManager.stopAllRealPlay();
	}

	/**
	 * 广告界面播放
	 */
	public boolean startAdPlay() {
		return realPlayerManager.startAdPlay();
	}

	/**
	 * 广告停止播放
	 */
	public void stopAdPlay() {
		realPlayerManager.stopAdPlay();
	}

	/**
	 * 设置播放 Handler
	 * 
	 * @param handler
	 *            消息处理
	 */
	public void setHandler(Handler handler) {
		if (mPlayType == 0) {
			realPlayerManager.setHandler(handler);
		} else if (mPlayType == 1) {
			remotePlayBackManager.setHandler(handler);
		}
	}
	/**
	 * 回放获取OSD时间，非回放模式返回null
	 */
	public Calendar getOSDTime() {
		// Stays null for live mode or any other play type.
		Calendar result = null;
		if (mPlayType == 1) {
			result = remotePlayBackManager.getOSDTime();
		}
		return result;
	}
	/**
	 * 设置播放控件
	 * 
	 * @param surfaceHolder
	 *            播放控件
	 */
	public void setPlaySurface(SurfaceHolder surfaceHolder) {
		if (mPlayType == 0) {
			realPlayerManager.setPlaySurface(surfaceHolder);
		} else if (mPlayType == 1) {
			remotePlayBackManager.setPlaySurface(surfaceHolder);
		}
	}

	/**
	 * 开始播放真实视频
	 */
	public boolean startPlay() {
		return realPlayerManager.startPlay();
	}

	/**
	 * 新设备开始播放
	 */
	public boolean newDeviceStartPlay() {
		return realPlayerManager.newDeviceStartPlay();
	}
	
	/**
	 * 打开视频声音
	 */
	public void openSound() {
		if (mPlayType == 0) {
			realPlayerManager.openSound();
		} else if (mPlayType == 1) {
			remotePlayBackManager.openSound();
		}
	}

	/**
	 * 关闭视频声音
	 */
	public void closeSound() {
		if (mPlayType == 0) {
			realPlayerManager.closeSound();
		} else if (mPlayType == 1) {
			remotePlayBackManager.closeSound();
		}
	}

	public void setDataConsumer(EZPlayDataConsumer dataConsumer) {
		if (mPlayType == 0) {
			// In playback mode the consumer is dropped; setBackDataConsumer is the playback
			// counterpart.
			realPlayerManager.setDataConsumer(dataConsumer);
		}
	}

	public void setBackDataConsumer(EZPlaybackDataConsumer dataConsumer) {
		if (mPlayType == 1) {
			remotePlayBackManager.setBackDataConsumer(dataConsumer);
		}
	}

	public String getType() {
		// Live mode only, like getRealPlayType below.
		return realPlayerManager.getType();
	}

	public int getRealPlayType() {
		return realPlayerManager.getRealPlayType();
	}

	public List<RemoteFileInfo> getRemoteFileInfoList() {
		// Playback mode only; remotePlayBackManager is null in live mode.
		return remotePlayBackManager.getRemoteFileInfoList();
	}
}
