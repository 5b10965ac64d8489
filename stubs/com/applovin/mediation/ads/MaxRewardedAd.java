/*
 * Stand-in for AppLovin MAX (an ad service that no registry serves): a plain local ad that loads,
 * shows in AppLovinFullscreenActivity, is clicked and hidden, and reports to the listeners set.
 */
package com.applovin.mediation.ads;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.sdk.ad.b_2;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private b_2 loaded;
    private b_2 showing;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public static synchronized MaxRewardedAd forUnit(String adUnitId) {
        return instances.get(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    /** Loads on the main thread; an ad unit without an id fails. */
    public void loadAd() {
        main.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, () -> "no ad unit id");
                return;
            }
            loaded = new b_2(adUnitId, ActivityThread.currentApplication().getPackageName());
            listener.onAdLoaded(loaded);
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd(String placement, String customData) {
        b_2 ad = loaded;
        if (ad == null) {
            listener.onAdDisplayFailed(null, () -> "no ad loaded");
            return;
        }
        loaded = null;
        ad.show(placement, customData);
        showing = ad;
        Context context = ActivityThread.currentApplication();
        context.startActivity(new Intent(context, AppLovinFullscreenActivity.class)
                .putExtra(AppLovinFullscreenActivity.EXTRA_AD_UNIT, adUnitId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public b_2 getShowingAd() {
        return showing;
    }

    /** The fullscreen activity is up: the ad is seen and paid for. */
    public void onDisplayed(b_2 ad) {
        listener.onAdDisplayed(ad);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    public void onClicked(b_2 ad) {
        listener.onAdClicked(ad);
    }

    /** The fullscreen activity is closed after the ad was seen: the user gets the reward. */
    public void onHidden(b_2 ad) {
        showing = null;
        listener.onUserRewarded(ad, new MaxReward() { });
        listener.onAdHidden(ad);
    }
}
