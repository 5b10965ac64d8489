/*
 * Stand-in for AppLovin MAX (an ad service that no registry serves): a plain local ad that loads,
 * shows in AppLovinFullscreenActivity, is clicked and hidden, and reports to the listeners set.
 */
package com.applovin.impl.sdk.ad;

import android.net.Uri;

import com.applovin.mediation.MaxAd;

import java.util.UUID;

/** One ad: its creative, where a click leads (a store page) and where it was shown. */
public class b_2 implements MaxAd {
    private final String adUnitId;
    private final String creativeId = UUID.randomUUID().toString();
    private final Uri clickUri;
    private String placement = "";

    public b_2(String adUnitId, String packageName) {
        this.adUnitId = adUnitId;
        this.clickUri = Uri.parse("market://details?id=" + packageName + "&id=" + creativeId + "&load_type=store");
    }

    public void show(String placement, String customData) {
        this.placement = placement == null ? "" : placement;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public Uri getClickUri() {
        return clickUri;
    }

    /** A store ad, not a direct APK download. */
    public boolean isDirectDownloadEnabled() {
        return "direct_download".equals(clickUri.getQueryParameter("load_type"));
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String getNetworkPlacement() {
        return placement;
    }

    @Override
    public String getAdReviewCreativeId() {
        return creativeId;
    }
}
