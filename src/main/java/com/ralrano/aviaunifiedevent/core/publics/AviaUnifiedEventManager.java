/*
 * Public static entry point of the library, with no state of its own. Every method forwards its
 * arguments unchanged to the matching method on AviaUnifiedEventManagerPrivate, which holds the
 * state and does the work. The track and trackPurchase overloads without a platform argument pass
 * AviaUnifiedEventPlatform.All as the target. The overloads with a platform argument pass the
 * caller's value through instead.
 */
package com.ralrano.aviaunifiedevent.core.publics;

import android.content.Context;

import com.ralrano.aviaunifiedevent.core.privates.AviaUnifiedEventManagerPrivate;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventLogLevel;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventMode;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventPlatform;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventCallback;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述：对外接口
 */
public class AviaUnifiedEventManager {
    public static void setAppId(String appId) {
        AviaUnifiedEventManagerPrivate.setAppId(appId);
    }

    public static void setAccountId(String accountId) {
        AviaUnifiedEventManagerPrivate.setAccountId(accountId);
    }

    public static void setDeviceId(String deviceId) {
        AviaUnifiedEventManagerPrivate.setDeviceId(deviceId);
    }

    public static void setUniqueDeviceId(String uniqueEventId) {
        AviaUnifiedEventManagerPrivate.setUniqueDeviceId(uniqueEventId);
    }

    public static void setUserId(String userId) {
        AviaUnifiedEventManagerPrivate.setUserId(userId);
    }

    public static void setEnv(AviaUnifiedEventMode env) {
        AviaUnifiedEventManagerPrivate.setEnv(env);
    }

    public static void setHotVersion(String hotVersion) {
        AviaUnifiedEventManagerPrivate.setHotVersion(hotVersion);
    }

    public static void setPluginVersion(String pluginVersion) {
        AviaUnifiedEventManagerPrivate.setPluginVersion(pluginVersion);
    }

    public static void setLogLevel(AviaUnifiedEventLogLevel logLevel) {
        AviaUnifiedEventManagerPrivate.setLogLevel(logLevel);
    }

    public static String version() {
        return AviaUnifiedEventManagerPrivate.version();
    }

    /**
     * mapsType tells the private layer which platform this parameter map belongs to.
     */
    public static void setCommonParameters(Map<String, Object> maps, AviaUnifiedEventPlatform mapsType) {
        AviaUnifiedEventManagerPrivate.setCommonParameters(maps, mapsType);
    }

    /**
     * The JSON object is handed over as is; clearUserData below is the matching call to drop it.
     */
    public static void setUserData(JSONObject userData) {
        AviaUnifiedEventManagerPrivate.setUserData(userData);
    }

    public static void clearUserData() {
        AviaUnifiedEventManagerPrivate.clearUserData();
    }

    public static void setAppStoreId(String appstoreId) {
        AviaUnifiedEventManagerPrivate.setAppStoreId(appstoreId);
    }


    /**
     * Passes the Context, the list of per-platform configs and the completion callback to the
     * private layer, which performs startup and reports back through InitCompleteCallback.
     */
    public static void start(Context context, ArrayList<AviaUnifiedEventConfig> configs, AviaUnifiedEventCallback.InitCompleteCallback callback) {
        AviaUnifiedEventManagerPrivate.start(context, configs, callback);
    }

    /**
     * Same as the four-argument form called with AviaUnifiedEventPlatform.All.
     */
    public static void track(String eventId, String eventName, JSONObject parameters) {
        AviaUnifiedEventManagerPrivate.track(eventId, eventName, parameters, AviaUnifiedEventPlatform.All);
    }

    /**
     * The platform enum is passed through unchanged; OneData, AppsFlyer, Facebook and All are the
     * values besides None.
     */
    public static void track(String eventId, String eventName, JSONObject parameters, AviaUnifiedEventPlatform platform) {
        AviaUnifiedEventManagerPrivate.track(eventId, eventName, parameters, platform);
    }

    /**
     * Same as the six-argument form called with All; price stays a string, with no number check
     * here.
     */
    public static void trackPurchase(String eventId, String eventName, JSONObject parameters, String currencyCode, String price) {
        AviaUnifiedEventManagerPrivate.trackPurchase(eventId, eventName, parameters, currencyCode, price, AviaUnifiedEventPlatform.All);
    }

    public static void trackPurchase(String eventId, String eventName, JSONObject parameters, String currencyCode, String price, AviaUnifiedEventPlatform platform) {
        AviaUnifiedEventManagerPrivate.trackPurchase(eventId, eventName, parameters, currencyCode, price, platform);
    }

    /**
     * Returns the JSON object built by the private layer; this class adds nothing to it.
     */
    public static JSONObject platformVersions() {
        return AviaUnifiedEventManagerPrivate.platformVersions();
    }
}
