package com.ralrano.rn.payment.utils;

import android.util.Log;

import com.ralrano.rn.payment.api.enums.AviaPaymentLogMode;
import com.ralrano.rn.payment.helper.GameConfigHelper;

/**
 * Writes to logcat only when the SDK was started with a log mode other than RELEASE.
 */
public class LogUtil {
    private static boolean enabled() {
        return GameConfigHelper.INSTANCE.getGameConfig().getLogMode() != AviaPaymentLogMode.RELEASE;
    }

    public static void i(String tag, String msg) {
        if (enabled()) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled()) Log.e(tag, msg);
    }
}
