/*
 * Stand-in for AppLovin MAX (an ad service that no registry serves): a plain local ad that loads,
 * shows in AppLovinFullscreenActivity, is clicked and hidden, and reports to the listeners set.
 */
package com.applovin.impl.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.applovin.impl.sdk.ad.b_2;
import com.applovin.mediation.ads.MaxRewardedAd;

public class AppLovinAdServiceImpl {

    /** Reports the click to the ad's listener and opens where the click leads. */
    public void trackAndLaunchClick(b_2 ad, String placement, View view, Uri clickUri, Context context) {
        MaxRewardedAd.forUnit(ad.getAdUnitId()).onClicked(ad);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, clickUri));
        } catch (ActivityNotFoundException e) {
            Log.w("AppLovinSdk", "nothing opens " + clickUri);
        }
    }
}
