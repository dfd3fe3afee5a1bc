package com.videogo.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.videogo.util.LogUtil;

/**
 * Stream time limit of a player. Once {@link #startLimitTimer()} runs with the switch on and a
 * positive limit time, {@link LimitStreamOps#onLimitStream()} is called on the main thread when the
 * limit time has elapsed (unless {@link #stopLimitTimer()} came first).
 */
public class EZLimitStreamController {

    private static final String TAG = "EZLimitStreamController";

    /** What the player does when its stream time limit is reached. */
    public interface LimitStreamOps {
        /** Called on the main thread when the limit time has elapsed. */
        void onLimitStream();
    }

    private final Handler mHandler;
    private final LimitStreamOps mOps;
    /**
     * The task may already be queued when stopLimitTimer runs, so it rechecks mRunning under the
     * controller lock before notifying.
     */
    private final Runnable mLimitTask = new Runnable() {
        @Override
        public void run() {
            synchronized (EZLimitStreamController.this) {
                if (!mRunning) {
                    return;
                }
                // Cleared before the callback. The callback runs outside the lock, so the ops may
                // restart or stop the timer.
                mRunning = false;
            }
            LogUtil.i(TAG, "stream limit of " + mLimitTime + " ms reached");
            if (mOps != null) {
                mOps.onLimitStream();
            }
        }
    };

    private int mLimitDialogTime;
    private int mLimitTime;
    private boolean mLimitSwitch;
    private boolean mRunning;

    /** ops may be null: the timer then runs but notifies nobody. */
    public EZLimitStreamController(Context context, LimitStreamOps ops) {
        // A null context falls back to the process main looper, so the task runs on the main
        // thread either way.
        Looper looper = context != null ? context.getMainLooper() : Looper.getMainLooper();
        mHandler = new Handler(looper);
        mOps = ops;
    }

    /** How long (ms) the app's limit dialog waits before the stream stops; kept for the app. */
    public EZLimitStreamController setLimitDialogTime(int ms) {
        mLimitDialogTime = ms;
        return this;
    }

    /** Stream time (ms) after which the ops are notified; 0 or less means no limit. */
    public EZLimitStreamController setLimitTime(int ms) {
        mLimitTime = ms;
        return this;
    }

    /** Off: {@link #startLimitTimer()} does nothing. Switching off does not stop a running timer. */
    public void setLimitSwitch(boolean on) {
        mLimitSwitch = on;
    }

    /** (Re)starts the limit countdown, only when the switch is on and the limit time is positive. */
    public synchronized void startLimitTimer() {
        if (!mLimitSwitch || mLimitTime <= 0) {
            return;
        }
        // Drops any pending countdown, so a restart replaces it instead of firing twice.
        mHandler.removeCallbacks(mLimitTask);
        mRunning = true;
        // The delay is in milliseconds: a 30 s limit from EZPlayerConfiguration must arrive here
        // as 30000.
        mHandler.postDelayed(mLimitTask, mLimitTime);
    }

    /** Cancels the countdown; safe when none is running. */
    public synchronized void stopLimitTimer() {
        mRunning = false;
        mHandler.removeCallbacks(mLimitTask);
    }
}
