package com.solretix.permissions;

import android.util.Log;

/**
 * Writes BaseLogger's lines to the Android log under the logger's tag.
 */
public class LogWriter {
    public void write(int priority, String tag, String name, String message, Throwable error) {
        String line = "[" + name + "] " + message;
        if (error != null) {
            line = line + '\n' + Log.getStackTraceString(error);
        }
        Log.println(priority, tag, line);
    }

    /** The Android log keeps no buffer of ours, so there is nothing to push out. */
    public void flush() {
    }
}
