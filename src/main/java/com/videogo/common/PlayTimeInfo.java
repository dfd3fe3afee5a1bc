package com.videogo.common;

/**
 * Time stamps (System.currentTimeMillis()) of the stages of one play start: play type chosen,
 * request started, request answered, stream header, first body, first decode, first display.
 * A stage not reached yet holds 0.
 */
public class PlayTimeInfo {

    private volatile long mTypeTime;
    private volatile long mStartRequestTime;
    private volatile long mRequestTime;
    private volatile long mHeaderTime;
    private volatile long mBodyTime;
    private volatile long mDecodeTime;
    private volatile long mTotalTime;

    public void setTypeTime() {
        mTypeTime = System.currentTimeMillis();
    }

    public void setStartRequestTime() {
        mStartRequestTime = System.currentTimeMillis();
    }

    public void setRequestTime() {
        mRequestTime = System.currentTimeMillis();
    }

    public void setHeaderTime() {
        mHeaderTime = System.currentTimeMillis();
    }

    public void setBodyTime() {
        mBodyTime = System.currentTimeMillis();
    }

    public void setDecodeTime() {
        mDecodeTime = System.currentTimeMillis();
    }

    /** Stamps the end of the start: the first picture is shown. */
    public void setTotalTime() {
        mTotalTime = System.currentTimeMillis();
    }

    /**
     * @return ms from the earliest stamped stage to the end stamped by {@link #setTotalTime()};
     *         0 until the end is stamped
     */
    public long getTotalTime() {
        // The end stamp is read once so the zero check and the subtraction see the same value.
        long end = mTotalTime;
        if (end == 0) {
            return 0;
        }
        long start = end;
        long[] stages = {mTypeTime, mStartRequestTime, mRequestTime, mHeaderTime, mBodyTime, mDecodeTime};
        for (long stamp : stages) {
            // Stages still at 0 are skipped, and stamps later than the end never become the start,
            // so the result is never negative. With no stage stamped, start stays at end and 0
            // comes back. For example, type 1000, decode 1300 and total 1500 give 500.
            if (stamp != 0 && stamp < start) {
                start = stamp;
            }
        }
        return end - start;
    }
}
