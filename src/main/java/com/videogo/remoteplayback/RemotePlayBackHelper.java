package com.videogo.remoteplayback;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.videogo.device.DeviceInfoEx;
import com.videogo.device.DeviceManager;
import com.videogo.exception.BaseException;
import com.videogo.exception.InnerException;
import com.videogo.util.LogUtil;
import com.videogo.util.MD5Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * App-wide driver of remote playback: starts a playback task on a {@link RemotePlayBackManager}
 * off the calling thread, and pauses, resumes and stops it on the transport it was started on.
 * <p>
 * The transport follows the device record's play-back type (numbered like the live play types
 * of RealPlayerManager): 1 net SDK by time, 2 and 4 CAS, 3 RTSP, 5 cloud replay; any other
 * value plays over RTSP. The type is recorded on the player with setPlayBackType before the
 * start, and pause/resume/stop read it back from the player.
 */
public class RemotePlayBackHelper {

	private static final String TAG = "RemotePlayBackHelper";

	static final int PLAY_BACK_TYPE_NET_SDK = 1;
	static final int PLAY_BACK_TYPE_P2P = 2;
	static final int PLAY_BACK_TYPE_RTSP = 3;
	static final int PLAY_BACK_TYPE_PISA_OUTSIDE = 4;
	static final int PLAY_BACK_TYPE_CLOUD = 5;

	/** Code of a missing or unusable argument or device record, as RealPlayerManager uses it. */
	private static final int ERROR_INPUT_PARAM = 400002;

	/**
	 * CAS covers both 2 and 4; the type recorded on the player still tells them apart.
	 */
	private enum Transport { NET_SDK, RTSP, CAS, CLOUD }

	/**
	 * Guarded by the class lock of getInstance.
	 */
	private static RemotePlayBackHelper sInstance;

	private RemotePlayBackHelper() {
		// Stateless: one instance, obtained through getInstance.
	}

	/** The one helper of the process (the application is the only one there is, so it keys nothing). */
	public static synchronized RemotePlayBackHelper getInstance(Application application) {
		if (sInstance == null) {
			sInstance = new RemotePlayBackHelper();
		}
		return sInstance;
	}

	/** Transport of a play-back type; unknown types play over RTSP. */
	private static Transport transportOf(int playBackType) {
		switch (playBackType) {
		case PLAY_BACK_TYPE_NET_SDK:
			return Transport.NET_SDK;
		case PLAY_BACK_TYPE_P2P:
		case PLAY_BACK_TYPE_PISA_OUTSIDE:
			return Transport.CAS;
		case PLAY_BACK_TYPE_CLOUD:
			return Transport.CLOUD;
		default:
			return Transport.RTSP;
		}
	}

	/**
	 * Plays the recordings of one device channel from start to stop, on a background thread.
	 * The player posts 218 when it starts and 201 at the end; a failure (device lookup or start)
	 * is posted as 208 with the error code in arg1. A playback still running on the manager is
	 * stopped first. The context and stream type are not needed by any playback transport (the
	 * device record chooses the stream); likelyDataSize becomes the size of the device file.
	 */
	public void startEncryptRemotePlayBackTask(Context context, final RemotePlayBackManager manager,
			final String deviceId, Calendar startTime, Calendar stopTime, final int channelNo,
			int streamType, final int likelyDataSize) {
		// Copies, so the caller may reuse its calendars while the task runs.
		final Calendar start = startTime == null ? null : (Calendar) startTime.clone();
		final Calendar stop = stopTime == null ? null : (Calendar) stopTime.clone();
		// One new thread per call, and nothing queues or cancels them. Two starts on one manager
		// run one after the other under its lock, in whatever order they get it.
		Thread task = new Thread(new Runnable() {
			@Override
			public void run() {
				runStart(manager, deviceId, start, stop, channelNo, likelyDataSize);
			}
		}, "RemotePlayBack-" + deviceId + "-" + channelNo);
		task.start();
	}

	private void runStart(RemotePlayBackManager manager, String deviceId, Calendar start,
			Calendar stop, int channelNo, int likelyDataSize) {
		EZRemotePlayBack player = manager.getPlayer();
		// Held for the whole start, so a stop on this manager waits for it and is not overtaken.
		synchronized (manager) {
			DeviceInfoEx device;
			try {
				// Checked inside the try so that argument errors reach the player as 208 like
				// lookup errors, e.g. 208 with arg1 400002.
				if (start == null || stop == null) {
					throw new InnerException("input param eques null", ERROR_INPUT_PARAM);
				}
				// Equal times pass; only a start strictly after the stop is refused.
				if (start.after(stop)) {
					throw new InnerException("start time after stop time", ERROR_INPUT_PARAM);
				}
				// Throws 400001 for an empty serial.
				device = DeviceManager.getInstance().getDeviceInfoExById(deviceId);
				if (device == null) {
					throw new InnerException("no device " + deviceId, ERROR_INPUT_PARAM);
				}
			} catch (BaseException e) {
				LogUtil.errorLog(TAG, "start refused: " + e.getMessage() + " " + e.getErrorCode());
				// Refused before stopPlayer, so a playback already running keeps running.
				player.sendMessage(208, e.getErrorCode(), 0);
				return;
			}
			// Must run before setPlayBackType: it stops the old playback with the type still
			// recorded, which is the transport that playback was started on.
			stopPlayer(player);

			// The manager keeps the list; the RTSP and cloud starts are handed the same list.
			manager.setRemoteFileInfoList(searchRecordings(deviceId, channelNo, start, stop, likelyDataSize));
			List<RemoteFileInfo> files = manager.getRemoteFileInfoList();
			RemotePlayBackFile playFile = new RemotePlayBackFile();
			playFile.setIndex(0);
			playFile.setStartTime((Calendar) start.clone());
			playFile.setStopTime((Calendar) stop.clone());
			// searchRecordings returns exactly one file, so index 0 names it.
			playFile.setRemoteFileInfo(files.get(0));

			int type = device.getPlayBackType();
			Transport transport = transportOf(type);
			// Known types are kept as they are (4 selects the playback stream info on CAS).
			player.setPlayBackType(type >= PLAY_BACK_TYPE_NET_SDK && type <= PLAY_BACK_TYPE_CLOUD
					? type : PLAY_BACK_TYPE_RTSP);
			// Stays empty except for cloud replay, and the RTSP start still receives it.
			List<CloudFileEx> cloudFiles = new ArrayList<CloudFileEx>();
			if (transport == Transport.CLOUD) {
				CloudFileEx cloudFile = cloudFileOf(device, start, stop);
				cloudFiles.add(cloudFile);
				playFile.setCloudFile(cloudFile);
			}
			try {
				switch (transport) {
				case NET_SDK:
					// The cached login is reused, so a live view of the device keeps its login.
					player.startPlay(playFile, (int) device.getLoginID(false), channelNo, device, null);
					break;
				case CAS:
					player.newDeviceStartPlay(playFile, device, channelNo, null);
					break;
				case CLOUD:
					player.playCloudReplay(playFile, device, channelNo, cloudFiles, files);
					break;
				default:
					player.startPlayByRtspClient(playFile, device, channelNo, null, files, cloudFiles, deviceId);
					break;
				}
			} catch (BaseException e) {
				LogUtil.errorLog(TAG, "start failed on " + transport + ": " + e.getErrorCode());
				// Releases what the failed start left open (engine, session, net-SDK handle).
				stopPlayer(player);
				// Posted after the cleanup, so a listener that restarts on 208 finds the player
				// stopped. A restart on this manager waits for the lock.
				player.sendMessage(208, e.getErrorCode(), 0);
			}
		}
	}

	/**
	 * The recordings of the range. The device records continuously and this library has no
	 * network search, so the range is one device file from start to stop, named after the
	 * serial, the channel and the start time.
	 */
	private static List<RemoteFileInfo> searchRecordings(String deviceId, int channelNo,
			Calendar start, Calendar stop, int likelyDataSize) {
		RemoteFileInfo file = new RemoteFileInfo();
		// E.g. serial ABC, channel 1 gives "ABC_1_" followed by the 14-digit start time.
		file.setFileName(deviceId + "_" + channelNo + "_" + format14(start));
		// The int hint is widened to long. A negative hint is stored as it is.
		file.setFileSize(likelyDataSize);
		file.setStartTime((Calendar) start.clone());
		file.setStopTime((Calendar) stop.clone());
		List<RemoteFileInfo> list = new ArrayList<RemoteFileInfo>();
		list.add(file);
		return list;
	}

	/**
	 * The cloud recording of the range: served through the device's CAS server ("ip:port"; null
	 * when the record has no CAS address, which the player refuses with 389996), encrypted with
	 * the device password when the device encrypts (checksum md5(md5(password))).
	 */
	private static CloudFileEx cloudFileOf(DeviceInfoEx device, Calendar start, Calendar stop) {
		CloudFileEx cloudFile = new CloudFileEx();
		if (!TextUtils.isEmpty(device.getCasIp())) {
			cloudFile.setDownloadPath(device.getCasIp() + ":" + device.getCasPort());
		}
		String password = device.getPassword();
		// Only isEncrypt == 1 counts. Any other value, or an empty password, leaves the checksum
		// null, which marks the recording as not encrypted.
		if (device.getIsEncrypt() == 1 && !TextUtils.isEmpty(password)) {
			cloudFile.setKeyChecksum(MD5Util.getMD5String(MD5Util.getMD5String(password)));
		}
		cloudFile.setStartTime(format14(start));
		cloudFile.setStopTime(format14(stop));
		return cloudFile;
	}

	private static String format14(Calendar calendar) {
		// A new SimpleDateFormat per call, because the class is not thread-safe and several start
		// threads may format at once. The default time zone is used, not the calendar's own.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(calendar.getTime());
	}

	/**
	 * Pauses the playback on the transport it was started on.
	 * @return false when the transport refused (logged), e.g. nothing is playing yet
	 */
	public boolean pauseRemotePlayBackTask(RemotePlayBackManager manager) {
		EZRemotePlayBack player = manager.getPlayer();
		try {
			// Not synchronized on the manager, unlike stop: it does not wait for a start in
			// progress and reads whatever type is recorded at that moment.
			switch (transportOf(player.getPlayBackType())) {
			case NET_SDK:
				player.pauseByPisa();
				break;
			case RTSP:
				player.pauseByRtspClient();
				break;
			// CAS and cloud replay both use the new-device calls.
			default:
				player.pauseNewDevice();
				break;
			}
			return true;
		} catch (BaseException e) {
			LogUtil.errorLog(TAG, "pause failed: " + e.getErrorCode());
			return false;
		}
	}

	/**
	 * Resumes the playback on the transport it was started on.
	 * @return false when the transport refused (logged)
	 */
	public boolean resumeRemotePlayBackTask(RemotePlayBackManager manager) {
		EZRemotePlayBack player = manager.getPlayer();
		try {
			switch (transportOf(player.getPlayBackType())) {
			case NET_SDK:
				player.resume();
				break;
			case RTSP:
				player.resumeByRtspClient();
				break;
			default:
				// CAS and cloud replay both use the new-device calls.
				player.resumeNewDevice();
				break;
			}
			return true;
		} catch (BaseException e) {
			LogUtil.errorLog(TAG, "resume failed: " + e.getErrorCode());
			return false;
		}
	}

	/**
	 * Stops the playback with the stop of the transport it was started on. Waits for a start in
	 * progress on this manager to finish first. Safe when nothing is playing.
	 */
	public void stopRemotePlayBackTask(RemotePlayBackManager manager) {
		// The same lock runStart holds, so a stop cannot overtake a start in progress.
		synchronized (manager) {
			stopPlayer(manager.getPlayer());
		}
	}

	private static void stopPlayer(EZRemotePlayBack player) {
		// Chooses by the type recorded on the player, so it stops whatever the last start used.
		switch (transportOf(player.getPlayBackType())) {
		case NET_SDK:
			player.stopPlay();
			break;
		case RTSP:
			player.stopPlayByRtspClient();
			break;
		default:
			player.newDeviceStopPlay();
			break;
		}
	}
}
