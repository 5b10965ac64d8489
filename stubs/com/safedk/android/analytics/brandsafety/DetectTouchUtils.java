/*
 * Stand-in for SafeDK's touch detection (an ad-monitoring SDK that no registry serves): it only
 * logs the touch.
 */
package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

public final class DetectTouchUtils {
    private DetectTouchUtils() {}

    public static void activityOnTouch(Activity activity, String packageName, MotionEvent event) {
        Log.d("SafeDK", packageName + " touch " + event.getActionMasked() + " in " + activity);
    }
}
