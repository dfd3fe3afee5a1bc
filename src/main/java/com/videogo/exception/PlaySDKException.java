package com.videogo.exception;

/**
 * Error of the player (codes 320000 + player error).
 */
public class PlaySDKException extends BaseException {

    private static final long serialVersionUID = 1L;

    public PlaySDKException(String msg, int errorCode) {
        // Only this two-argument form exists, so the retry count is always 0.
        super(msg, errorCode);
    }
}
