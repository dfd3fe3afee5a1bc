package com.videogo.exception;

/**
 * Error of the P2P (PPV) client (codes 3500xx).
 */
public class PPVClientException extends BaseException {

    private static final long serialVersionUID = 1L;

    public PPVClientException(String msg, int errorCode) {
        // Only this two-argument form exists, so the retry count is always 0.
        super(msg, errorCode);
    }
}
