package rnutil;

import android.util.Log;

/**
 * Log lines of the RN pages.
 */
public class RnLogger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
