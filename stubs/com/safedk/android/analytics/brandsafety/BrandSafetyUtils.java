/*
 * Stand-in for SafeDK's ad-click detection (an ad-monitoring SDK that no registry serves): it only
 * logs the intent that was started.
 */
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

public final class BrandSafetyUtils {
    private BrandSafetyUtils() {}

    public static void detectAdClick(Intent intent, String packageName) {
        Log.d("SafeDK", "start from " + packageName + ": " + intent);
    }
}
