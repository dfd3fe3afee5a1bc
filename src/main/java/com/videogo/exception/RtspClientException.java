package com.videogo.exception;

/**
 * Error of the RTSP client (codes 340000 + RTSP error).
 */
public class RtspClientException extends BaseException {

    private static final long serialVersionUID = 1L;

    public RtspClientException(String msg, int errorCode) {
        super(msg, errorCode);
    }

    public RtspClientException(String msg, int errorCode, int retryCount) {
        // Use this form when the error follows retries; the count is passed on unchanged.
        super(msg, errorCode, retryCount);
    }
}
