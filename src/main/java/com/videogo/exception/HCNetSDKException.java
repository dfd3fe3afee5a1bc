package com.videogo.exception;

/**
 * Error of the net SDK (codes 330000 + net SDK error).
 */
public class HCNetSDKException extends BaseException {

    private static final long serialVersionUID = 1L;

    public HCNetSDKException(String msg, int errorCode) {
        // Only this two-argument form exists, so the retry count is always 0.
        super(msg, errorCode);
    }
}
