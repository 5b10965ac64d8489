/*
 * Stand-in for AppLovin MAX (an ad service that no registry serves): a plain local ad that loads,
 * shows in AppLovinFullscreenActivity, is clicked and hidden, and reports to the listeners set.
 */
package com.applovin.adview;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.applovin.impl.sdk.AppLovinAdServiceImpl;
import com.applovin.impl.sdk.ad.b_2;
import com.applovin.mediation.ads.MaxRewardedAd;

public class AppLovinFullscreenActivity extends Activity {
    public static final String EXTRA_AD_UNIT = "ad_unit_id";
    private MaxRewardedAd rewardedAd;
    private b_2 ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rewardedAd = MaxRewardedAd.forUnit(getIntent().getStringExtra(EXTRA_AD_UNIT));
        ad = rewardedAd == null ? null : rewardedAd.getShowingAd();
        if (ad == null) {
            finish();
            return;
        }
        TextView view = new TextView(this);
        view.setText(ad.getAdReviewCreativeId());
        view.setOnClickListener(v -> new AppLovinAdServiceImpl()
                .trackAndLaunchClick(ad, ad.getNetworkPlacement(), v, ad.getClickUri(), this));
        setContentView(view);
        rewardedAd.onDisplayed(ad);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null) {
            rewardedAd.onHidden(ad);
        }
    }
}
