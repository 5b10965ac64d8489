/*
 * Guesses whether the app runs in an emulator using three probes in order: Build fields matched
 * against known emulator and Genymotion patterns, the existence of known emulator device files,
 * and the ro.kernel.qemu system property read by reflection. The first probe that returns true
 * ends the check, and any exception yields false.
 */
package com.fenrevel.onedata.android.utils;

import android.os.Build;

import java.io.File;

/**
 * Heuristic emulator check from build fields, emulator device files and qemu properties. Every
 * probe reports false when it fails.
 */
public class ODEmulatorDetector {

    /**
     * The existence of any one of these paths is enough for checkFiles to return true.
     */
    private static final String[] EMULATOR_FILES = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props",
            "/dev/socket/genyd",
            "/dev/socket/baseband_genyd"
    };

    private static boolean checkBuild() {
        try {
            // String.valueOf turns a null field into the text "null", so the string tests below
            // never throw on null.
            String fingerprint = String.valueOf(Build.FINGERPRINT);
            String model = String.valueOf(Build.MODEL);
            String product = String.valueOf(Build.PRODUCT);
            String hardware = String.valueOf(Build.HARDWARE);
            // Example: a fingerprint that starts with generic, or hardware containing ranchu, is
            // enough on its own; BRAND and DEVICE count only when both start with generic.
            return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                    || model.contains("google_sdk") || model.contains("Emulator")
                    || model.contains("Android SDK built for")
                    || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                    || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
                    || product.contains("sdk_gphone") || product.equals("google_sdk")
                    || product.startsWith("sdk") || product.contains("vbox86p")
                    || hardware.contains("goldfish") || hardware.contains("ranchu")
                    || hardware.contains("vbox86");
        } catch (Exception e) {
            ODLog.e("[OneData]", "检查Build信息时出错: " + e.getMessage());
        }
        return false;
    }

    private static boolean checkFiles() {
        for (String path : EMULATOR_FILES) {
            try {
                // A SecurityException from exists is caught per path, so the remaining paths are
                // still checked.
                if (new File(path).exists()) {
                    ODLog.d("[OneData]", "✓ 发现模拟器文件: " + path);
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    private static boolean checkQemuProps() {
        try {
            // SystemProperties is not part of the public SDK, so it is reached through reflection;
            // get is static, so the receiver passed to invoke is ignored.
            Class<?> c = Class.forName("android.os.SystemProperties");
            String qemu = (String) c.getMethod("get", String.class).invoke(c, "ro.kernel.qemu");
            // Only the exact value "1" counts; an empty or missing property gives false.
            return "1".equals(qemu);
        } catch (Exception e) {
            ODLog.e("[OneData]", "获取系统属性失败: " + e.getMessage());
        }
        return false;
    }

    public static boolean isEmulator() {
        try {
            // Because of short-circuit evaluation, checkFiles and checkQemuProps run only when the
            // probes before them found nothing.
            return checkBuild() || checkFiles() || checkQemuProps();
        } catch (Exception e) {
            ODLog.e("[OneData]", "模拟器检测异常: " + e.getMessage());
            return false;
        }
    }
}
