package org.cocos2dx.javascript;

import android.util.Log;

/**
 * Debug log of the game shell.
 */
public class AppLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
