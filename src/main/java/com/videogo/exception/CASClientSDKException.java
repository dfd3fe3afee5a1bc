package com.videogo.exception;

/**
 * Error of the CAS client (codes 380000 + CAS error, 3899xx).
 */
public class CASClientSDKException extends BaseException {

    private static final long serialVersionUID = 1L;

    public CASClientSDKException(String msg, int errorCode) {
        // Leaves the retry count at 0. Use the three-argument form to record retries.
        super(msg, errorCode);
    }

    public CASClientSDKException(String msg, int errorCode, int retryCount) {
        super(msg, errorCode, retryCount);
    }
}
