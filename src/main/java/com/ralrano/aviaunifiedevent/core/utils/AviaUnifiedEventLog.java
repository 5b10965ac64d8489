/*
 * A thin static wrapper over android.util.Log that writes every message under the single tag
 * LOG_TAG from AviaUnifiedEventConstantPrivate.
 */
package com.ralrano.aviaunifiedevent.core.utils;

import android.util.Log;

import com.ralrano.aviaunifiedevent.core.privates.AviaUnifiedEventConstantPrivate;

/**
 * 功能描述：日志工具，setEnableLog(false) 时 d/w 不输出，e 始终输出
 */
public class AviaUnifiedEventLog {
    /**
     * Off by default, so only errors appear until setEnableLog(true); volatile makes a change
     * visible to all threads.
     */
    private static volatile boolean enableLog = false;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void d(String msg) {
        if (enableLog) {
            // String.valueOf writes a null message as the text null.
            Log.d(AviaUnifiedEventConstantPrivate.LOG_TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (enableLog) {
            Log.w(AviaUnifiedEventConstantPrivate.LOG_TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(AviaUnifiedEventConstantPrivate.LOG_TAG, String.valueOf(msg));
    }
}
