/*
 * Sets up AppsFlyer attribution and deep links, either through AviaUnifiedEventManager (with a
 * Facebook and an AppsFlyer config) or directly through AppsFlyerLib, and reports a one-time
 * first-launch event. initAviaUnifiedEvent picks the route. If unified init fails, it falls back
 * to direct AppsFlyer, and _isInitSuccess records which route ReportFirstLaunch uses. Conversion,
 * attribution and deep link callbacks store their data in BridgeJS static fields and forward it
 * through its upload methods. First-launch progress lives in three shared-preference flags that
 * are reset together only once both reports are marked done.
 */
package org.cocos2dx.javascript.aviaunifiedeventmanager;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.ralrano.aviaunifiedevent.adapter.appsflyer.AviaUnifiedEventConfigAppsFlyer;
import com.ralrano.aviaunifiedevent.adapter.facebook.AviaUnifiedEventConfigFacebook;
import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventConfig;
import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventManager;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventCallback;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventCallbackParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppLog;
import org.cocos2dx.javascript.AviaPrivacySettingsHelper;
import org.cocos2dx.javascript.BridgeJS;
import org.cocos2dx.javascript.DeviceIDHelper;
import org.cocos2dx.javascript.MySharedPreferences;
import org.json.JSONException;
import org.json.JSONObject;

public class AviaUnifiedManager {
    /**
     * Shared-preference keys: kAppFirstLaunch defaults to true, and the two reported flags default
     * to false.
     */
    public static final String kAppFirstLaunch = "app_first_launch";
    public static final String kAppFirstLaunchAfReported = "app_first_launch_af_reported";
    public static final String kAppFirstLaunchFirebaseReported = "app_first_launch_firebase_reported";

    /**
     * Stays false until the unified init callback reports success; on the direct route it is never
     * set to true.
     */
    private static boolean _isInitSuccess = false;
    private static final String TAG = "[AviaUnifiedManager]";

    /**
     * Sends the first-launch event at most once while the stored first-launch flag is true, then
     * runs the completion check.
     */
    public static void ReportFirstLaunch(Context context) {
        MySharedPreferences.SharedPreferencesUtil spu = MySharedPreferences.SharedPreferencesUtil.getInstance(context);
        boolean isFirstLaunch = (boolean) spu.getData(kAppFirstLaunch, true);
        boolean isAFReported = (boolean) spu.getData(kAppFirstLaunchAfReported, false);

        if (isFirstLaunch && !isAFReported) {
            // The reported flag is saved before sending, so a failed send is not retried on a
            // later call.
            spu.saveData(kAppFirstLaunchAfReported, true);

            Map<String, Object> afMap = new HashMap<>();
            afMap.put("app_device_id", BridgeJS.getDeviceID());
            afMap.put("unique_device_id",  DeviceIDHelper.getUniqueDeviceID());

            JSONObject fbJsonMap = new JSONObject();
            try {
                fbJsonMap.put("app_device_id", BridgeJS.getDeviceID());
                fbJsonMap.put("unique_device_id",  DeviceIDHelper.getUniqueDeviceID());
            }catch (Exception e) {
                e.printStackTrace();
            }


            // After a successful unified init, the event goes through AviaUnifiedEventManager as
            // "app_first_launch_native" with the JSON ids; otherwise AppsFlyerLib logs
            // "app_first_launch" with the map.
            if (getIsInitSuccess()) {
                AppLog.d("AviaUnifiedEvent项目", "logEventWithParams: 走SDK");
                AviaUnifiedEventManager.track("app_first_launch_native",null, fbJsonMap,
                        AviaUnifiedEventConstant.AviaUnifiedEventPlatform.AppsFlyer);
            } else {
                AppLog.d("AviaUnifiedEvent项目", "logEventWithParams: 走SDK");
                AppsFlyerLib.getInstance().logEvent(context, "app_first_launch", afMap);
            }
        }

        // Runs on every call, even when nothing was sent.
        checkAndCompleteFirstLaunch(spu);
    }

    /**
     * Clears all three flags only when first launch, AF reported and Firebase reported are all
     * true; for example true/true/false is left as it is. After a reset, ReportFirstLaunch no
     * longer sends.
     */
    public static synchronized void checkAndCompleteFirstLaunch(MySharedPreferences.SharedPreferencesUtil spu) {
        boolean isFirstLaunch = (boolean) spu.getData(kAppFirstLaunch, true);
        boolean isAFReported = (boolean) spu.getData(kAppFirstLaunchAfReported, false);
        boolean isFirebaseReported = (boolean) spu.getData(kAppFirstLaunchFirebaseReported, false);

        if (isFirstLaunch && isAFReported && isFirebaseReported) {
            spu.saveData(kAppFirstLaunch, false);
            spu.saveData(kAppFirstLaunchAfReported, false);
            spu.saveData(kAppFirstLaunchFirebaseReported, false);
        }
    }

    /**
     * Builds the listener passed to AppsFlyer on both routes.
     */
    private static AppsFlyerConversionListener getAppsflyerConversionDataListener() {
        return new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                JSONObject json = new JSONObject();
                // A key that fails to go into the JSON is logged and skipped; the other keys are
                // still copied.
                for (String attrName : attributionData.keySet()) {
                    try {
                        json.put(attrName, attributionData.get(attrName));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppLog.d(TAG, "open app attribute: " + attrName + " = " + attributionData.get(attrName));
                }

                // Each open attribution replaces the previous stored data.
                BridgeJS.attributionData = json;
                BridgeJS.uploadAttribution(json);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                AppLog.d(TAG, "error onAttributionFailure : " + errorMessage);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                AppLog.d(TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                try {
                    JSONObject json = new JSONObject();
                    for (String attrName : conversionData.keySet()) {
                        AppLog.d(TAG, "onConversionDataSuccess attribute: " + attrName + " = " + conversionData.get(attrName));
                        json.put(attrName, conversionData.get(attrName));
                    }

                    AppLog.d(TAG, "to onConversionData--"+json);
                    // Only the first successful conversion payload in the process is kept and
                    // uploaded; later ones are only logged.
                    if (BridgeJS.conversionInfo==null) {
                        BridgeJS.conversionInfo = json;
                        BridgeJS.uploadConversionInfo(json);
                    }
                } catch (JSONException e) {
                    // A JSON error here becomes an unchecked exception and is not just logged.
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * FOUND stores and uploads the click event, NOT_FOUND only logs, and any other status logs the
     * result's error.
     */
    private static DeepLinkListener getAppsflyerDeepLinkListener() {
        return deepLinkResult -> {
            DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
            if (dlStatus.name() == "FOUND") {
                try {
                    DeepLink deepLink = deepLinkResult.getDeepLink();
                    AppLog.d("onDeepLinking found", deepLink.toString());
                    JSONObject deepLinkInfo = deepLink.getClickEvent();
                    BridgeJS.deepLinkInfo = deepLinkInfo;
                    BridgeJS.uploadDeepLink(deepLinkInfo);

                } catch (Exception e) {
                    // Any exception while reading the found deep link, including a null one, is
                    // logged and not rethrown.
                    AppLog.d("onDeepLinking found", "DeepLink data came back null");
                }

            } else if (dlStatus.name() == "NOT_FOUND") {
                AppLog.d("onDeepLinking", "Deep link not found");
                return;
            } else {
                DeepLinkResult.Error deepLinkError = deepLinkResult.getError();
                AppLog.d("onDeepLinking", "There was an error getting Deep Link data: " + deepLinkError.toString());
            }
        };
    }

    public static boolean getIsInitSuccess() {
        return _isInitSuccess;
    }

    /**
     * A null context or params logs an error and returns before any SDK call.
     */
    public static void initAviaUnifiedEvent(Context context, AviaUnifiedParams params, boolean isUseUnifiedEvent) {
        if (context == null) {
            Log.e(TAG, "initAviaUnifiedEvent: context为空");
            return;
        }
        if (params == null) {
            Log.e(TAG, "initAviaUnifiedEvent: 参数为空");
            return;
        }
        // Privacy settings are applied before either route starts an SDK.
        AviaPrivacySettingsHelper.applyDoNotSellSettings(context);

        // Direct route: deep link subscription, then AppsFlyer init and start, then the
        // first-launch report.
        if (!isUseUnifiedEvent) {
            AppLog.d(TAG, "grayAppId不是放量App，走项目自己的初始化");
            setUpAppsflyer();
            initBaseAppsflyer(context, params.appsflyerDevKey);
            ReportFirstLaunch(context);
            return;
        }

        // 设置App Id和Device Id
        AviaUnifiedEventManager.setAppId(params.appId);
        // Both IDs are set on the manager before start, which receives the configs built below.
        AviaUnifiedEventManager.setDeviceId(params.deviceId);

        AviaUnifiedEventConfigFacebook fbConfig = new AviaUnifiedEventConfigFacebook();

        AviaUnifiedEventConfigAppsFlyer afConfig = new AviaUnifiedEventConfigAppsFlyer();
        afConfig.appsFlyerDevKey = params.appsflyerDevKey;
        // The unified route uses the same conversion callbacks as the direct route.
        afConfig.appsFlyerConversionListener = getAppsflyerConversionDataListener();
        ArrayList<AviaUnifiedEventConfig> configs = new ArrayList<>();
        configs.add(fbConfig);
        configs.add(afConfig);

        // Deep link subscription is done before start on this route too.
        setUpAppsflyer();
        // 初始化Core
        AviaUnifiedEventManager.start(context, configs, new AviaUnifiedEventCallback.InitCompleteCallback() {
            @Override
            public void onInitCompleted(AviaUnifiedEventCallbackParam param) {
                // On failure the code falls back to the direct AppsFlyer start with the same dev
                // key, and the flag is set false.
                if (param.isInitSuccess) {
                    AppLog.d(TAG, "onInitCompleted: 初始化成功，走SDK里面的");
                    setIsInitSuccess(true);
                } else {
                    AppLog.d(TAG, "onInitCompleted: 初始化失败，走项目自己的");
                    initBaseAppsflyer(context, params.appsflyerDevKey);
                    setIsInitSuccess(false);
                }
                // The first-launch report runs only after init completes, whichever way it went.
                ReportFirstLaunch(context);
            }
        });
        AppLog.d(TAG, "initAviaUnifiedEvent: 结束---------");
    }

    /**
     * Runs the direct AppsFlyer route; the customer-user-ID wait is requested and privacy settings
     * are reapplied before start is called.
     */
    private static void initBaseAppsflyer(Context context, String dev_key) {
        AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        AppsFlyerLib.getInstance().init(dev_key, getAppsflyerConversionDataListener(), context);
        AviaPrivacySettingsHelper.applyDoNotSellSettings(context);
        AppsFlyerLib.getInstance().start(context);
    }

    private static void setUpAppsflyer() {
        // Used on both routes, so deep link results always reach BridgeJS.
        AppsFlyerLib.getInstance().subscribeForDeepLink(getAppsflyerDeepLinkListener());
    }

    public static void setIsInitSuccess(boolean isInitSuccess) {
        _isInitSuccess = isInitSuccess;
    }
}
