/*
 * Stand-in for SafeDK's logger (an ad-monitoring SDK that no registry serves): only the call the
 * project makes, written to the Android log.
 */
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
