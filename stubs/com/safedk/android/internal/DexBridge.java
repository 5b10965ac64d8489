/*
 * Stand-in for SafeDK's start hook (an ad-monitoring SDK that no registry serves). It records that
 * the application reached onCreate and does nothing else.
 */
package com.safedk.android.internal;

import android.content.Context;

public final class DexBridge {
    private static Context appContext;

    private DexBridge() {}

    public static void appClassOnCreateBefore(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
