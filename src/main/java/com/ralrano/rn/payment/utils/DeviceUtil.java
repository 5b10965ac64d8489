/*
 * Returns the model and brand strings straight from android.os.Build, with no caching or fallback.
 */
package com.ralrano.rn.payment.utils;

import android.os.Build;

public class DeviceUtil {
    public static String getMobileDeviceModel() {
        return Build.MODEL;
    }

    public static String getMobileDeviceBrand() {
        return Build.BRAND;
    }
}
