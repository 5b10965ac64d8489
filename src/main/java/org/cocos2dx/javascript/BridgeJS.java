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
            appActivity.bridgeJS.customerCallBack(funcName, json);
        }
    }

    public void customerCallBack(String funcName, JSONObject data) {
        final String jsFunc = "window.BridgeJS?.customerCallBack(" + JSONObject.quote(funcName) + "," + data + ");";
        AppLog.d(TAG, "customerCallBack " + jsFunc);
        if (appActivity != null) {
            appActivity.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(jsFunc));
        }
    }
}
