package com.videogo.remoteplayback;

import java.util.Calendar;

/**
 * What the playback player plays now: the requested time range, the recording it lies in
 * (a device file for the net-SDK/RTSP/CAS routes, a cloud file for cloud replay) and the
 * position of that recording in the list handed to the start method.
 */
public class RemotePlayBackFile {

	/**
	 * Always 0 for the one-file lists RemotePlayBackHelper builds.
	 */
	private int mIndex;
	/**
	 * Stored as given, not copied. RemotePlayBackHelper passes clones of its own copies.
	 */
	private Calendar mStartTime;
	private Calendar mStopTime;
	private RemoteFileInfo mRemoteFileInfo;
	/**
	 * Set only for cloud replay (type 5) and null for the other transports.
	 */
	private CloudFileEx mCloudFile;

	/** Position of the recording in the list passed to the start method. */
	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public Calendar getStartTime() {
		return mStartTime;
	}

	public void setStartTime(Calendar startTime) {
		mStartTime = startTime;
	}

	public Calendar getStopTime() {
		return mStopTime;
	}

	public void setStopTime(Calendar stopTime) {
		mStopTime = stopTime;
	}

	/** The device recording; required for RTSP playback. */
	public RemoteFileInfo getRemoteFileInfo() {
		return mRemoteFileInfo;
	}

	public void setRemoteFileInfo(RemoteFileInfo remoteFileInfo) {
		mRemoteFileInfo = remoteFileInfo;
	}

	/** The cloud recording; required for cloud replay (play-back type 5). */
	public CloudFileEx getCloudFile() {
		return mCloudFile;
	}

	public void setCloudFile(CloudFileEx cloudFile) {
		mCloudFile = cloudFile;
	}
}
