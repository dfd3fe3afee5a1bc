package com.videogo.util;

import android.util.Log;

/**
 * Logging front end over {@link android.util.Log}. It never throws: it runs on timer and native
 * callback threads, so a failing log call (null text, no Android runtime) falls back to stderr.
 */
public final class LogUtil {

    public static void debugLog(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void errorLog(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void infoLog(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    /** Same as {@link #infoLog(String, String)}. */
    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void warnLog(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        // Null is replaced up front, so the text still reaches Log or stderr instead of failing on
        // it.
        String safeTag = tag == null ? "null" : tag;
        String safeMsg = msg == null ? "null" : msg;
        try {
            Log.println(priority, safeTag, safeMsg);
        } catch (Throwable e) {
            try {
                System.err.println(safeTag + ": " + safeMsg);
            } catch (Throwable ignored) {
                // nothing left to report to
            }
        }
    }
}
