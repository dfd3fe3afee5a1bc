package com.videogo.exception;

/**
 * Checked base of every SDK error: a message, an error code and the retry count reached when it
 * was thrown (0 when not given). Players forward code and retry count as arg1/arg2 of message 103.
 */
public class BaseException extends Exception {

    private static final long serialVersionUID = 1L;

    /** RTSP client timeout; 340000 + this is the RTSP timeout code 349999. */
    public static final int RTSP_CLIENT_ERROR_TIMEOUT = 9999;

    /** Base of the playback/CAS error codes (380000 + CAS error). */
    public static final int PLAY_BACK_ERROR_MIN = 380000;

    /** CAS network timeout; PLAY_BACK_ERROR_MIN + this is the CAS timeout code 389995. */
    public static final int CAS_ERROR_NET_TIMEOUT = 9995;

    private final int mErrorCode;

    private final int mRetryCount;

    /**
     * Retry count 0 is the value that means none was given.
     */
    public BaseException(String msg, int errorCode) {
        this(msg, errorCode, 0);
    }

    public BaseException(String msg, int errorCode, int retryCount) {
        super(msg);
        mErrorCode = errorCode;
        // Stored as given, with no range check. Both values stay fixed for the life of the
        // exception.
        mRetryCount = retryCount;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getRetryCount() {
        return mRetryCount;
    }
}
