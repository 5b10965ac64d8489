package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * The shell's bridge to the game's JS: callbacks are evaluated on the GL thread as
 * window.BridgeJS?.customerCallBack(name, data). Attribution, conversion and deep-link data are
 * kept here for the JS to ask for and sent on as they arrive.
 */
public class BridgeJS {
    private static final String TAG = "BridgeJS";

    public enum AviaAdType {
        AviaAd_DownloadPackage,
        AviaAd_Store,
        AviaAd_Other
    }

    public static AppActivity appActivity;

    /** The last clicked ad, filled by AspectjAviaADHook. */
    public static String adId = "";
    public static String adURL = "";
    public static AviaAdType adType = AviaAdType.AviaAd_Other;

    public static JSONObject attributionData;
    public static JSONObject conversionInfo;
    public static JSONObject deepLinkInfo;

    public static String getAppID() {
        return AppActivity.class.getPackage().getName();
    }

    public static String getDeviceID() {
        return DeviceIDHelper.getDeviceUUID(appActivity);
    }

    /** An unreadable string gives an empty object. */
    public static JSONObject convertToJSONObjectWithJSONString(String jsonString) {
        try {
            return new JSONObject(jsonString);
        } catch (Exception e) {
            AppLog.d(TAG, "not a JSON object: " + jsonString);
            return new JSONObject();
        }
    }

    public static void uploadAttribution(JSONObject json) {
        sendToJS("uploadAttribution", json);
    }

    public static void uploadConversionInfo(JSONObject json) {
        sendToJS("uploadConversionInfo", json);
    }

    public static void uploadDeepLink(JSONObject json) {
        sendToJS("uploadDeepLink", json);
    }

    /** Before the game activity exists the data is only kept in its field. */
    private static void sendToJS(String funcName, JSONObject json) {
        if (appActivity != null && appActivity.bridgeJS != null) {
            try {
                appActivity.bridgeJS.customerCallBack(funcName, json);
            } catch (org.json.JSONException e) {
                AppLog.d(TAG, funcName + ": " + e.getMessage());
            }
        }
    }

    /** Declared to throw JSONException: LocationHelper catches it around this call. */
    public void customerCallBack(String funcName, JSONObject data) throws org.json.JSONException {
        final String jsFunc = "window.BridgeJS?.customerCallBack(" + JSONObject.quote(funcName) + "," + data + ");";
        AppLog.d(TAG, "customerCallBack " + jsFunc);
        if (appActivity != null) {
            appActivity.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(jsFunc));
        }
    }

    /* Entry points the game's JS calls for the shell's jobs (issue 3); JSON text in, text out. */

    public static String getLocation(String json) throws org.json.JSONException {
        LocationHelper.getLocation(appActivity, convertToJSONObjectWithJSONString(json));
        return "";
    }

    public static String vibrate(String json) throws org.json.JSONException {
        LocationHelper.vibrate(appActivity, convertToJSONObjectWithJSONString(json));
        return "";
    }

    public static String getLocalData(String key) {
        return LocalStoreHelper.getInstance().getLocalValueByKey(key);
    }

    public static String setLocalData(String key, String value) {
        LocalStoreHelper.getInstance().setLocalData(key, value);
        return "";
    }

    public static String cleanLocalData() {
        LocalStoreHelper.getInstance().cleanAllData();
        return "";
    }

    public static String updateAppShortcuts(String json) {
        return String.valueOf(AppShortcutsManager.updateAppShortcuts(appActivity, json));
    }

    public static String preLoadAd() throws org.json.JSONException {
        AppLovinHelper.getInstance(appActivity).preLoadAd();
        return "";
    }

    public static String showAd(String json) throws org.json.JSONException {
        AppLovinHelper.getInstance(appActivity).showAd(convertToJSONObjectWithJSONString(json));
        return "";
    }
}
