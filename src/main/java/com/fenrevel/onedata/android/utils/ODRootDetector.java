/*
 * Decides whether the device looks rooted by running six checks in a fixed order inside isRooted
 * and returning true at the first hit. The checks cover known binary paths, known root-related
 * files, test-keys in Build.TAGS, certain system property values, installed packages from a fixed
 * list, and writable system directories. Each check catches its own exceptions and returns false
 * on error, so one failing check does not stop the later ones. The package check uses the Context
 * held by ODConfigPrivate and is skipped with a warning when that context is null. System
 * properties are read by reflection through the nested SystemPropertiesProxy.
 */
package com.fenrevel.onedata.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenrevel.onedata.android.ODConfigPrivate;

import java.io.File;

public class ODRootDetector {

    /**
     * checkForBinary tests these paths for existence only, not for whether the file can be
     * executed.
     */
    private static final String[] KNOWN_ROOT_BINARIES = {
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su",
            "/system/bin/.ext/.su",
            "/system/usr/we-need-root/su-backup",
            "/system/xbin/mu",
            "/system/xbin/busybox",
            "/system/bin/busybox",
            "/sbin/magisk",
            "/system/xbin/magisk",
            "/system/xbin/daemonsu"
    };

    /**
     * Some entries are directories, and File.exists reports those as present too.
     */
    private static final String[] KNOWN_ROOT_FILES = {
            "/system/app/Superuser.apk",
            "/system/app/SuperSU.apk",
            "/system/etc/init.d/99SuperSUDaemon",
            "/system/etc/.has_su_daemon",
            "/system/xbin/daemonsu",
            "/system/etc/init.d/99su",
            "/dev/com.koushikdutta.superuser.daemon/",
            "/cache/su",
            "/data/su",
            "/data/adb/magisk"
    };

    /**
     * Looked up with PackageManager.getPackageInfo. On Android 11 and later, package visibility
     * rules can make an installed package look absent unless the manifest declares matching
     * queries.
     */
    private static final String[] KNOWN_ROOT_APPS = {
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "eu.chainfire.supersu",
            "eu.chainfire.supersu.pro",
            "com.topjohnwu.magisk",
            "io.github.vvb2060.magisk",
            "com.kingroot.kinguser",
            "com.kingo.root",
            "com.smedialink.oneclickroot",
            "com.zhiqupk.root.global",
            "com.alephzain.framaroot",
            "com.koushikdutta.rommanager",
            "com.koushikdutta.rommanager.license",
            "com.dimonvideo.luckypatcher",
            "com.chelpus.lackypatch",
            "com.ramdroid.appquarantine",
            "com.ramdroid.appquarantinepro",
            "com.devadvance.rootcloak",
            "com.devadvance.rootcloakplus",
            "de.robv.android.xposed.installer",
            "com.saurik.substrate",
            "com.amphoras.hidemyroot",
            "com.amphoras.hidemyrootadfree",
            "com.formyhm.hiderootPremium",
            "com.formyhm.hideroot"
    };

    /**
     * Each pair holds a property key and the exact value that counts as a hit. The comparison is
     * case-sensitive string equality, so ro.debuggable must read exactly 1.
     */
    private static final String[][] DANGEROUS_PROPS = {
            {"ro.debuggable", "1"},
            {"ro.secure", "0"},
            {"ro.build.tags", "test-keys"},
            {"ro.build.selinux", "0"},
    };

    /**
     * Overlaps with the ro.build.tags entry in DANGEROUS_PROPS but uses contains. A tag list such
     * as release-keys,test-keys therefore matches here but not in the exact-value check.
     */
    private static boolean checkBuildTags() {
        try {
            String tags = Build.TAGS;
            if (tags != null && tags.contains("test-keys")) {
                ODLog.d("[OneData]", "检测到test-keys: " + tags);
                return true;
            }
        } catch (Exception e) {
            ODLog.e("[OneData]", "检查Build tags时出错: " + e.getMessage());
        }
        return false;
    }

    private static boolean checkDangerousProps() {
        try {
            for (String[] prop : DANGEROUS_PROPS) {
                // A missing property, or a failed reflective call, gives an empty string, which
                // matches none of the expected values.
                String value = SystemPropertiesProxy.get(prop[0]);
                if (value != null && value.equals(prop[1])) {
                    ODLog.d("[OneData]", "✓ 危险属性: " + prop[0] + "=" + value);
                    return true;
                }
            }
        } catch (Exception e) {
            ODLog.e("[OneData]", "检查系统属性时出错: " + e.getMessage());
        }
        return false;
    }

    /**
     * An exception such as SecurityException from exists is treated the same as the file being
     * absent.
     */
    private static boolean checkFileExists(String path) {
        try {
            File file = new File(path);
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean checkForBinary() {
        try {
            for (String path : KNOWN_ROOT_BINARIES) {
                if (checkFileExists(path)) {
                    ODLog.d("[OneData]", "✓ 发现Root二进制: " + path);
                    return true;
                }
            }
        } catch (Exception e) {
            ODLog.e("[OneData]", "检查Root二进制时出错: " + e.getMessage());
        }
        return false;
    }

    /**
     * canWrite reports whether this process could write to the directory. On an ordinary device
     * these system directories return false, so a hit means their permissions are unusually open.
     */
    private static boolean checkForRWPaths() {
        try {
            String[] systemPaths = {
                    "/system",
                    "/system/bin",
                    "/system/sbin",
                    "/system/xbin",
                    "/vendor/bin",
                    "/sbin",
                    "/etc"
            };
            for (String path : systemPaths) {
                File dir = new File(path);
                if (dir.exists() && dir.canWrite()) {
                    ODLog.d("[OneData]", "✓ 系统目录可写: " + path);
                    return true;
                }
            }
        } catch (Exception e) {
            ODLog.e("[OneData]", "检查RW路径时出错: " + e.getMessage());
        }
        return false;
    }

    private static boolean checkRootFiles() {
        try {
            for (String path : KNOWN_ROOT_FILES) {
                if (checkFileExists(path)) {
                    ODLog.d("[OneData]", "✓ 发现Root文件: " + path);
                    return true;
                }
            }
        } catch (Exception e) {
            ODLog.e("[OneData]", "检查Root文件时出错: " + e.getMessage());
        }
        return false;
    }

    private static boolean checkRootManagementApps() {
        try {
            // The context comes from the SDK config rather than a parameter, so this check only
            // runs after that config has been given a context.
            Context context = ODConfigPrivate.getInstance().getContext();
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                for (String packageName : KNOWN_ROOT_APPS) {
                    try {
                        // Only whether the lookup succeeds matters, and the returned info is
                        // discarded. NameNotFoundException means the package is not installed, and
                        // the loop moves on to the next name.
                        pm.getPackageInfo(packageName, 0);
                        ODLog.d("[OneData]", "✓ 发现Root应用: " + packageName);
                        return true;
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
            } else {
                ODLog.w("[OneData]", "Context 不可用，跳过 Root 应用检测");
            }
        } catch (Exception e) {
            ODLog.e("[OneData]", "检查Root应用时出错: " + e.getMessage());
        }
        return false;
    }

    /**
     * The first check that hits returns, so later checks run only when every earlier one found
     * nothing. The outer catch turns any exception that escapes a check into false.
     */
    public static boolean isRooted() {
        try {
            if (checkForBinary()) {
                ODLog.i("[OneData]", "Root检测: 发现Root二进制文件");
                return true;
            }

            if (checkRootFiles()) {
                ODLog.i("[OneData]", "Root检测: 发现Root相关文件");
                return true;
            }

            if (checkBuildTags()) {
                ODLog.i("[OneData]", "Root检测: Build tags包含test-keys");
                return true;
            }

            if (checkDangerousProps()) {
                ODLog.i("[OneData]", "Root检测: 系统属性异常");
                return true;
            }

            if (checkRootManagementApps()) {
                ODLog.i("[OneData]", "Root检测: 发现Root管理应用");
                return true;
            }

            if (checkForRWPaths()) {
                ODLog.i("[OneData]", "Root检测: 系统目录可写");
                return true;
            }

            return false;
        } catch (Exception e) {
            ODLog.e("[OneData]", "Root检测异常: " + e.getMessage());
            return false;
        }
    }

    /**
     * Unlike getProp in ODExtraTool, this uses getMethod and returns an empty string rather than a
     * caller-supplied default when the lookup fails.
     */
    private static class SystemPropertiesProxy {
        static String get(String key) {
            String result = "";
            try {
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                result = (String) systemPropertiesClass.getMethod("get", String.class)
                        .invoke(systemPropertiesClass, key);
            } catch (Exception e) {
                ODLog.e("[OneData]", "获取系统属性失败: " + e.getMessage());
            }
            return result;
        }
    }
}
