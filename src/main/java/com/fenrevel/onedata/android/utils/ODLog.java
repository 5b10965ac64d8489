/*
 * A static wrapper over android.util.Log in which every method writes only while the flag set
 * through setEnableLog is true.
 */
package com.fenrevel.onedata.android.utils;

import android.util.Log;

/**
 * SDK log output, switched on and off by OneAnalyticsSDK.setLogLevel; off by default.
 */
public class ODLog {
    /**
     * volatile makes a change from one thread visible at once to logging calls on other threads.
     */
    private static volatile boolean sEnableLog = false;

    public static void setEnableLog(boolean enableLog) {
        sEnableLog = enableLog;
    }

    public static void d(String tag, String msg) {
        // String.valueOf writes a null message as the text null instead of passing null to Log.
        if (sEnableLog) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (sEnableLog) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (sEnableLog) Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sEnableLog) Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        if (sEnableLog) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sEnableLog) Log.e(tag, String.valueOf(msg), tr);
    }
}
