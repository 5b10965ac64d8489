/*
 * Wraps a single MAX rewarded ad unit and reports its life cycle to the JS layer through
 * appActivity.bridgeJS. getInstance must be called first with the activity, because every callback
 * sends through the stored appActivity. init then creates the ad, registers this object as both ad
 * listener and revenue listener, and starts the first load. Load failures retry with growing
 * delays, while hiding or a failed display starts a new load. showAd picks the scene from the
 * request and answers with a Ready or Unknown status. Click and hide events also carry the ad id,
 * URL and type that the click hook stores in BridgeJS.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLovinHelper extends Activity implements MaxRewardedAdListener,MaxAdRevenueListener {
    private String TAG = "AppLovinHelper";
    private String unitId = "YOUR_AD_UNIT_ID";
    /**
     * Set only by the getInstance call that creates the singleton; every JS callback goes through
     * it, so getInstance must run before any ad event arrives.
     */
    private static AppActivity appActivity;
    /**
     * Scene of the latest showAd request, sent with status callbacks and with impression, click
     * and hide events.
     */
    private String scene = "";
    private static MaxRewardedAd rewardedAd;
    private static AppLovinHelper mInstace;
    /**
     * Values for the status field of the advertisingShownComplete callback.
     */
    private String AviaAdertisementStatus_Unknown = "Unknown";
    private String AviaAdertisementStatus_FailLoad = "FailLoad";
    private String AviaAdertisementStatus_DidLoad = "DidLoad";
    private String AviaAdertisementStatus_Ready = "Ready";
    private String AviaAdertisementStatus_Display = "Display";
    private String AviaAdertisementStatus_Click = "Click";
    private String AviaAdertisementStatus_Hide = "Hide";
    private String AviaAdertisementStatus_FailDisplay = "FailDisplay";
    private String AviaAdertisementStatus_StartRewardAD = "StartRewardAD";
    private String AviaAdertisementStatus_CompleteRewardAD = "CompleteRewardAD";

    /**
     * Counts consecutive load failures: onAdLoadFailed raises it, onAdLoaded resets it to 0, and
     * it serves as the backoff exponent.
     */
    private int retryAttempt;
    public AppLovinHelper() {
        super();
    }

    /**
     * The first call creates the instance and keeps act; later calls return that instance and
     * ignore their argument.
     */
    public static AppLovinHelper getInstance(AppActivity act) {
        if (mInstace == null) {
            mInstace = new AppLovinHelper();
            appActivity = act;
        }
        return mInstace;
    }

    public void init() {
        rewardedAd = MaxRewardedAd.getInstance(unitId);
        // Both listeners are set before loadAd, so the result of the first load reaches this
        // object.
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);
        rewardedAd.loadAd();
        AppLog.d(TAG, "loadAd");
    }
    /**
     * Sends data to JS as advertisingEventTrack; callers set its name field to say which event it
     * is.
     */
    public void adEventTrack(final JSONObject data) throws JSONException  {
        final String funcName = "advertisingEventTrack";
        appActivity.bridgeJS.customerCallBack(funcName,data);
    }

    /**
     * Sends {status, scene} to JS as advertisingShownComplete, using the scene kept from the last
     * showAd.
     */
    public void callBackWithStatus(String status) throws JSONException {
        final String funcName = "advertisingShownComplete";
        JSONObject jsonResult = new JSONObject();
        jsonResult.put("status",status);
        jsonResult.put("scene",scene);
        appActivity.bridgeJS.customerCallBack(funcName,jsonResult);
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        AppLog.d(TAG, "onAdLoaded");
        retryAttempt = 0;
        JSONObject data = new JSONObject();
        try {
            data.put("name", "app_ads_fill");
            adEventTrack(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        AppLog.d(TAG, "onAdLoadFailed");
        retryAttempt++;
        // Exponential backoff, capped at 2^6 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2,  Math.min(6, retryAttempt)));
        // A no-argument Handler posts to the looper of the thread running this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        AppLog.d(TAG, "onAdDisplayed");
        try {
            callBackWithStatus(AviaAdertisementStatus_Display);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject data = new JSONObject();
        try {
            String networkName = maxAd.getNetworkName();
            String networkPlacement = maxAd.getNetworkPlacement();
            String creativeIdentifier = maxAd.getAdReviewCreativeId();
            data.put("name", "app_ads_imp");
            data.put("scene", scene);
            data.put("domainId", unitId);
            data.put("networkName", networkName);
            data.put("networkPlacement", networkPlacement);
            data.put("creativeIdentifier", creativeIdentifier);
            adEventTrack(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        AppLog.d(TAG, "onAdDisplayFailed");
        try {
            callBackWithStatus(AviaAdertisementStatus_FailDisplay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Starts a new load so another ad can become ready after the failed display.
        rewardedAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        AppLog.d(TAG, "onAdClicked");
        try {
            callBackWithStatus(AviaAdertisementStatus_Click);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject data = new JSONObject();
        try {
            String networkName = maxAd.getNetworkName();
            String networkPlacement = maxAd.getNetworkPlacement();
            String creativeIdentifier = maxAd.getAdReviewCreativeId();

            // These static values are written by the click hook in AspectjAviaADHook. adtype is
            // sent as the enum's ordinal, so reordering AviaAdType changes the reported number.
            String adid = BridgeJS.adId;
            String adurl = BridgeJS.adURL;
            int adtype = BridgeJS.adType.ordinal();
            data.put("name", "app_ads_click");
            data.put("scene", scene);
            data.put("domainId", unitId);
            data.put("networkName", networkName);
            data.put("networkPlacement", networkPlacement);
            data.put("creativeIdentifier", creativeIdentifier);
            data.put("adid", adid);
            data.put("adurl", adurl);
            data.put("adtype", adtype);
            adEventTrack(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onAdHidden(MaxAd maxAd) {
        AppLog.d(TAG, "onAdHidden");
        try {
            // The next ad is requested before Hide is reported; if preLoadAd throws while building
            // its event, the Hide callback is skipped.
            preLoadAd();
            callBackWithStatus(AviaAdertisementStatus_Hide);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject data = new JSONObject();
        try {
            String networkName = maxAd.getNetworkName();
            String networkPlacement = maxAd.getNetworkPlacement();
            String creativeIdentifier = maxAd.getAdReviewCreativeId();

            String adid = BridgeJS.adId;
            String adurl = BridgeJS.adURL;
            int adtype = BridgeJS.adType.ordinal();
            data.put("name", "app_ads_hide");
            data.put("scene", scene);
            data.put("domainId", unitId);
            data.put("networkName", networkName);
            data.put("networkPlacement", networkPlacement);
            data.put("creativeIdentifier", creativeIdentifier);
            data.put("adid", adid);
            data.put("adurl", adurl);
            data.put("adtype", adtype);
            adEventTrack(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
        AppLog.d(TAG, "onAdRevenuePaid");
    }


    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        AppLog.d(TAG, "onUserRewarded");
    }

    public void preLoadAd() throws JSONException{
        // Before init no ad exists, so nothing is loaded or reported.
        if (rewardedAd == null) {
            return;
        }
        rewardedAd.loadAd();
        JSONObject data = new JSONObject();
        data.put("name", "app_ads_req");
        adEventTrack(data);
    }
    public void showAd(JSONObject data) throws JSONException{
        // ad_scene wins, and scene is used when ad_scene is missing or empty. For example,
        // {"ad_scene":"","scene":"shop"} gives shop, and a request with neither key gives an empty
        // scene.
        if (data.has("ad_scene")) {
            scene = data.getString("ad_scene");
        }else {
            scene = "";
        }
        if (scene == null || scene.isEmpty()) {
            if (data.has("scene")) {
                scene = data.getString("scene");
            }else {
                scene = "";
            }
        }
        // When the ad is ready, Ready is reported before showing, with the scene as placement and
        // the whole request JSON as custom data. Otherwise Unknown is reported and no load is
        // started here.
        if (rewardedAd.isReady()) {
            callBackWithStatus(AviaAdertisementStatus_Ready);
            rewardedAd.showAd(scene, data.toString());
        }else{
            callBackWithStatus(AviaAdertisementStatus_Unknown);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is passed to SafeDK's DetectTouchUtils before normal dispatch.
        DetectTouchUtils.activityOnTouch(this, "org.coco2dx", ev);
        return super.dispatchTouchEvent(ev);
    }
}
