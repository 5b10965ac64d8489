/*
 * Implements the public unified-event interface. Identity, environment and log-level setters write
 * into AviaUnifiedEventConstantManager, while start, track, trackPurchase and setCommonParameters
 * work on the platform adapters held by AviaUnifiedEventAdapterManager. Platforms are bit flags,
 * so one call can reach several adapters. Each path through start ends in one reportInit call,
 * which posts the outcome to the main thread. Until a successful start sets isStarted, track and
 * trackPurchase discard events, so start has to succeed before anything is tracked.
 */
package com.ralrano.aviaunifiedevent.core.privates;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralrano.aviaunifiedevent.adapter.appsflyer.AviaEventAdapterAppsFlyer;
import com.ralrano.aviaunifiedevent.adapter.facebook.AviaEventAdapterFacebook;
import com.ralrano.aviaunifiedevent.core.privates.adapters.AviaEventAdapter;
import com.ralrano.aviaunifiedevent.core.privates.adapters.AviaUnifiedEventAdapterManager;
import com.ralrano.aviaunifiedevent.core.publics.AviaUnifiedEventConfig;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventLogLevel;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventMode;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventPlatform;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstantManager;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventCallback;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventCallbackParam;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventLog;
import com.ralrano.aviaunifiedevent.core.utils.HttpRequestManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述：对外接口的实现。start 在 AviaThreadManager 上拉取灰度配置，is_gray 为 true 时按优先级
 * 启动各平台适配器并回调成功，否则（含网络失败）回调失败，不启动适配器。
 */
public class AviaUnifiedEventManagerPrivate {
    /**
     * The gray config server: this system property when set, otherwise the domain of the env.
     */
    public static final String SERVER_DOMAIN_PROPERTY = "aviaunifiedevent.server";

    /**
     * volatile because startAdapters sets it on the config thread while track reads it on the
     * callers' threads; nothing here clears it.
     */
    private static volatile boolean isStarted = false;
    private static String hotVersion;
    private static String pluginVersion;
    private static String appStoreId;

    public static void setAppId(String appId) {
        AviaUnifiedEventConstantManager.getInstance().setAppId(appId);
    }

    public static void setAccountId(String accountId) {
        AviaUnifiedEventConstantManager.getInstance().setAccountId(accountId);
    }

    public static void setDeviceId(String deviceId) {
        AviaUnifiedEventConstantManager.getInstance().setDeviceId(deviceId);
    }

    public static void setUniqueDeviceId(String uniqueDeviceId) {
        AviaUnifiedEventConstantManager.getInstance().setUniqueDeviceId(uniqueDeviceId);
    }

    public static void setUserId(String userId) {
        AviaUnifiedEventConstantManager.getInstance().setUserId(userId);
    }

    public static void setEnv(AviaUnifiedEventMode env) {
        AviaUnifiedEventConstantManager.getInstance().setEnv(env);
    }

    public static void setHotVersion(String version) {
        hotVersion = version;
    }

    public static void setPluginVersion(String version) {
        pluginVersion = version;
    }

    public static void setLogLevel(AviaUnifiedEventLogLevel logLevel) {
        AviaUnifiedEventConstantManager.getInstance().setLogLevel(logLevel);
    }

    public static String version() {
        return AviaUnifiedEventConstantPrivate.AVIA_UNIFIED_EVENT_VERSION;
    }

    public static void setCommonParameters(Map<String, Object> maps, AviaUnifiedEventPlatform mapsType) {
        // adaptersFor picks every adapter whose platform shares a bit with mapsType, so one
        // combined value reaches several adapters.
        for (AviaEventAdapter adapter : adaptersFor(mapsType)) {
            adapter.setCommonParameters(maps);
        }
    }

    public static void setUserData(JSONObject userData) {
        // User data applies only to the Facebook adapter; when none is registered, or the
        // registered one has another type, the call does nothing.
        AviaEventAdapter adapter = AviaUnifiedEventAdapterManager.sharedInstance().adapterForPlatform(AviaUnifiedEventPlatform.Facebook);
        if (adapter instanceof AviaEventAdapterFacebook) {
            ((AviaEventAdapterFacebook) adapter).setUserData(userData);
        }
    }

    public static void clearUserData() {
        AviaEventAdapter adapter = AviaUnifiedEventAdapterManager.sharedInstance().adapterForPlatform(AviaUnifiedEventPlatform.Facebook);
        if (adapter instanceof AviaEventAdapterFacebook) {
            ((AviaEventAdapterFacebook) adapter).clearUserData();
        }
    }

    public static void setAppStoreId(String id) {
        appStoreId = id;
    }

    public static void start(Context context, ArrayList<AviaUnifiedEventConfig> configs, AviaUnifiedEventCallback.InitCompleteCallback callback) {
        // Bad arguments fail at once, and the failure still reaches the callback on the main
        // thread through reportInit.
        if (context == null || configs == null || configs.isEmpty()) {
            AviaUnifiedEventLog.e("start: context 或 configs 为空");
            reportInit(callback, false);
            return;
        }
        // The application context outlives the caller's Activity, which matters because adapters
        // receive it only after the asynchronous fetch; the passed context is the fallback when
        // there is no application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The system property is read on each start. Example: if it is set to a host, the URL is
        // that host followed by the fetch path; if not, the env's domain comes first.
        String url = System.getProperty(SERVER_DOMAIN_PROPERTY, AviaEventExtraTool.GetDomainFromEnv())
                + AviaUnifiedEventConstantPrivate.AUE_URL_FETCH_REMOTE_CONFIG;
        // The fetch runs as a task on AviaThreadManager, so start returns before the outcome is
        // known.
        AviaThreadManager.sharedInstance().executeTask(() -> HttpRequestManager.fetchRemoteConfig(url,
                new AviaUnifiedEventCallback.RequestJsonCallback() {
                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        AviaUnifiedEventLog.e("拉取灰度配置失败：" + errCode + " " + errMsg);
                        reportInit(callback, false);
                    }

                    @Override
                    public void onSuccess(JSONObject successObj) {
                        // optBoolean gives false when is_gray is missing or cannot be read as a
                        // boolean.
                        boolean isGray = successObj.optBoolean("is_gray");
                        if (isGray) {
                            // Adapters start on the thread that delivers onSuccess, before the
                            // callback is posted, so isStarted is already true when the caller
                            // hears of success.
                            startAdapters(appContext, configs);
                        }
                        reportInit(callback, isGray);
                    }
                }));
    }

    public static void track(String eventId, String eventName, JSONObject parameters, AviaUnifiedEventPlatform platform) {
        // Events that arrive before a successful start, or after the gray config said no, are
        // dropped, not queued.
        if (!isStarted) {
            AviaUnifiedEventLog.w("track: 未初始化成功，事件丢弃 " + eventId);
            return;
        }
        // Every adapter that adaptersFor selects gets the event; a platform value that shares no
        // bit with any adapter reaches none.
        for (AviaEventAdapter adapter : adaptersFor(platform)) {
            adapter.track(eventId, eventName, parameters);
        }
    }

    public static void trackPurchase(String eventId, String eventName, JSONObject parameters, String currencyCode, String price, AviaUnifiedEventPlatform platform) {
        if (!isStarted) {
            AviaUnifiedEventLog.w("trackPurchase: 未初始化成功，事件丢弃 " + eventId);
            return;
        }
        for (AviaEventAdapter adapter : adaptersFor(platform)) {
            adapter.trackPurchase(eventId, eventName, parameters, currencyCode, price);
        }
    }

    public static JSONObject platformVersions() {
        JSONObject versions = new JSONObject();
        // A failed put ends the loop, but the versions collected before it are still returned.
        try {
            versions.put("AviaUnifiedEvent", version());
            for (AviaEventAdapter adapter : AviaUnifiedEventAdapterManager.sharedInstance().adapters()) {
                // Keys are adapter names, so when two adapters share a name only the last version
                // is kept.
                versions.put(adapter.name(), adapter.platformVersion());
            }
        } catch (Exception e) {
            AviaUnifiedEventLog.e(e.getMessage());
        }
        return versions;
    }

    /**
     * Starts the adapter of each config, highest priority first; a config whose platform has no
     * adapter is skipped.
     */
    private static void startAdapters(Context context, ArrayList<AviaUnifiedEventConfig> configs) {
        // Sorting a copy leaves the caller's list unchanged.
        ArrayList<AviaUnifiedEventConfig> sorted = new ArrayList<>(configs);
        // Sorts in ascending order of priority().getValue(), so the smallest value starts first;
        // the sort is stable, so equal priorities keep their list order.
        sorted.sort(Comparator.comparingInt(config -> config.priority().getValue()));
        for (AviaUnifiedEventConfig config : sorted) {
            AviaEventAdapter adapter = AviaUnifiedEventAdapterManager.sharedInstance().adapterForPlatform(config.platform());
            if (adapter == null) {
                AviaUnifiedEventLog.w("没有适配器：" + AviaEventExtraTool.NameForPlatform(config.platform()));
                continue;
            }
            // The AppsFlyer adapter gets the device id just before its own start, so setDeviceId
            // must have been called before the fetch succeeds.
            if (adapter instanceof AviaEventAdapterAppsFlyer) {
                ((AviaEventAdapterAppsFlyer) adapter).setDeviceId(AviaUnifiedEventConstantManager.getInstance().getDeviceId());
            }
            adapter.start(context, config);
        }
        // Set even when every config was skipped, so track then runs over whatever adapters are
        // registered.
        isStarted = true;
    }

    private static ArrayList<AviaEventAdapter> adaptersFor(AviaUnifiedEventPlatform platform) {
        ArrayList<AviaEventAdapter> result = new ArrayList<>();
        for (AviaEventAdapter adapter : AviaUnifiedEventAdapterManager.sharedInstance().adapters()) {
            // An adapter matches when its platform value and the requested value share any bit.
            if ((adapter.platform().getValue() & platform.getValue()) != 0) {
                result.add(adapter);
            }
        }
        return result;
    }

    /**
     * With no callback, the outcome is not reported.
     */
    private static void reportInit(AviaUnifiedEventCallback.InitCompleteCallback callback, boolean success) {
        if (callback == null) {
            return;
        }
        // Posting to the main looper runs the callback on the UI thread, whichever thread decided
        // the outcome.
        new Handler(Looper.getMainLooper()).post(() -> {
            AviaUnifiedEventCallbackParam param = new AviaUnifiedEventCallbackParam();
            param.isInitSuccess = success;
            callback.onInitCompleted(param);
        });
    }
}
