package org.cocos2dx.javascript;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

/**
 * Applies the player's "do not sell my data" choice (kept in the shell's settings under
 * KEY_DO_NOT_SELL) to AppsFlyer: when set, AppsFlyer shares data with no partner.
 */
public class AviaPrivacySettingsHelper {
    public static final String KEY_DO_NOT_SELL = "avia_do_not_sell";

    public static void applyDoNotSellSettings(Context context) {
        boolean doNotSell = (boolean) MySharedPreferences.SharedPreferencesUtil.getInstance(context).getData(KEY_DO_NOT_SELL, false);
        if (doNotSell) {
            AppsFlyerLib.getInstance().setSharingFilterForPartners("all");
        }
    }
}
