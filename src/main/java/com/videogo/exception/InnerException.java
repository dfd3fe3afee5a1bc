package com.videogo.exception;

/**
 * Error inside the SDK itself (bad state or argument, I/O), e.g. 400001/400002.
 * Unrelated to PlaySDKException: callers catch the two in either order.
 */
public class InnerException extends BaseException {

    private static final long serialVersionUID = 1L;

    /** An inner error without a code: the error code is 0. */
    public InnerException(String msg) {
        // Code 0 matches none of the 4000xx inner codes, so checks on a specific code never catch
        // this error.
        super(msg, 0);
    }

    public InnerException(String msg, int errorCode) {
        super(msg, errorCode);
    }
}
