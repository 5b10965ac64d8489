/*
 * Resolves the payment host once per process from the application's manifest meta-data and caches
 * it in a static field. getPaymentHost uses double-checked locking on the volatile sHost, so
 * concurrent first callers read the manifest only once. readMetaData falls back to DEFAULT_HOST
 * when the key is absent or empty, or when the package lookup fails.
 */
package com.ralrano.rn.payment.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Centralized configuration for payment module.
 * Host is read from AndroidManifest meta-data key "com.ralrano.payment.HOST".
 */
public class PaymentConfig {
    private static final String DEFAULT_HOST = "";
    private static final String META_KEY_HOST = "com.ralrano.payment.HOST";
    /**
     * Null until the first getPaymentHost call. It is volatile so that a value published inside
     * the lock is seen by threads that take the unlocked fast path.
     */
    private static volatile String sHost;

    private PaymentConfig() {}

    public static String getPaymentHost(Context context) {
        if (sHost == null) {
            synchronized (PaymentConfig.class) {
                if (sHost == null) {
                    sHost = readMetaData(context, META_KEY_HOST, DEFAULT_HOST);
                }
            }
        }
        return sHost;
    }

    private static String readMetaData(Context context, String key, String defaultValue) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                String value = metaData.getString(key);
                if (value != null && !value.isEmpty()) {
                    return value;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
