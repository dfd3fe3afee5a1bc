package com.videogo.realplay;

/** Stream limit of a player: whether it is on and after how many seconds the stream is limited. */
public class EZPlayerConfiguration {

    private boolean mStreamLimitSwitch;
    /**
     * Held in seconds. EZLimitStreamController wants milliseconds, e.g. 60 becomes 60000, and 0 or
     * less means no limit there.
     */
    private int mStreamLimitTime;

    public boolean getStreamLimitSwitch() {
        return mStreamLimitSwitch;
    }

    public void setStreamLimitSwitch(boolean streamLimitSwitch) {
        mStreamLimitSwitch = streamLimitSwitch;
    }

    /** Limit time in seconds (players multiply it by 1000). */
    public int getStreamLimitTime() {
        return mStreamLimitTime;
    }

    public void setStreamLimitTime(int seconds) {
        mStreamLimitTime = seconds;
    }
}
