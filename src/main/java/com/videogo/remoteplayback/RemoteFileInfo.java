package com.videogo.remoteplayback;

import java.util.Calendar;

/**
 * One recording stored on the device: its name and size (both go into the RTSP file URL) and
 * the time span it covers. Lists of these are kept ordered by start time.
 */
public class RemoteFileInfo {

	private String mFileName;
	/**
	 * A long, so sizes past 2 GiB fit. RemotePlayBackHelper fills it from an int size hint.
	 */
	private long mFileSize;
	/**
	 * Calendars are stored as given, not copied. RemotePlayBackHelper passes clones, so callers
	 * cannot move these times afterwards.
	 */
	private Calendar mStartTime;
	private Calendar mStopTime;

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	/** Size in bytes. */
	public long getFileSize() {
		return mFileSize;
	}

	public void setFileSize(long fileSize) {
		mFileSize = fileSize;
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
}
