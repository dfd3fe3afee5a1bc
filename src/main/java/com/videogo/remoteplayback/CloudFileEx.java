package com.videogo.remoteplayback;

/**
 * One cloud recording. The download path is the stream server as "host:port"; the key checksum
 * is hex md5(md5(password)) of the key the recording is encrypted with (null or empty: not
 * encrypted). Start and stop times are 14-digit {@code yyyyMMddHHmmss} strings, the form
 * {@code Utils.convert14Calender} reads.
 */
public class CloudFileEx {

	/**
	 * "host:port" with no scheme. RemotePlayBackHelper leaves it null when the device record has
	 * no CAS address.
	 */
	private String mDownloadPath;
	private String mKeyChecksum;
	/**
	 * HH is the 24-hour hour. RemotePlayBackHelper formats with Locale.US so the digits are ASCII,
	 * and uses the default time zone.
	 */
	private String mStartTime;
	private String mStopTime;

	public String getDownloadPath() {
		return mDownloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		mDownloadPath = downloadPath;
	}

	public String getKeyChecksum() {
		return mKeyChecksum;
	}

	public void setKeyChecksum(String keyChecksum) {
		mKeyChecksum = keyChecksum;
	}

	/** {@code yyyyMMddHHmmss}. */
	public String getStartTime() {
		return mStartTime;
	}

	public void setStartTime(String startTime) {
		mStartTime = startTime;
	}

	/** {@code yyyyMMddHHmmss}. */
	public String getStopTime() {
		return mStopTime;
	}

	public void setStopTime(String stopTime) {
		mStopTime = stopTime;
	}
}
