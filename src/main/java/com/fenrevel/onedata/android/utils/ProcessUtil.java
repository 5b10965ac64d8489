/*
 * Finds the current process name by trying up to three sources in turn and returning the first one
 * that gives a name.
 */
package com.fenrevel.onedata.android.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Name of the process this code runs in.
 */
public class ProcessUtil {

    /**
     * Application.getProcessName on API 28+, else the running-process list, else
     * /proc/self/cmdline; "" when none gives a name.
     */
    public static String getCurrentProcessName(Context context) {
        // Application.getProcessName exists only from API 28; an empty result falls through to the
        // next source.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null && !name.isEmpty()) return name;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list skips this step, and a list without this pid falls through to /proc.
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) return info.processName;
            }
        }
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            // Only one read of up to 256 bytes is used, so a longer name is cut short.
            byte[] buf = new byte[256];
            int len = in.read(buf);
            int end = 0;
            while (end < len && buf[end] != 0) end++;
            return new String(buf, 0, end, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            // Any I/O failure gives the empty string.
            return "";
        }
    }
}
