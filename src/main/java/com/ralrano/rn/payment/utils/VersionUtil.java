package com.ralrano.rn.payment.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The host app's versionName, or "" when it cannot be read.
 */
public class VersionUtil {
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
