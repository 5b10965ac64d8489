/*
 * Native module that carries JSON messages between the React Native script and the app. Incoming
 * calls to callAviaAccountMessage, shaped {data:{type, payload}}, are dispatched by type to
 * launch, open-page, close-page and hot-update handlers, then passed to rn2GameCallBack. Outgoing
 * messages are emitted as onAviaAccountMessage events by sendDataToRN. On launch, app info and a
 * hot-update request are sent once AccountRnDataHelper is initialised, or deferred to
 * outHandleRnLaunch.
 */
package com.ralrano.rn.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ralrano.rn.account.cache.AccountRnCacheViewManager;
import com.ralrano.rn.account.util.CryptoUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import converter.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountModule extends ReactContextBaseJavaModule {

    private static final String TAG = AccountModule.class.getSimpleName();
    private static final String EVENT_NAME = "onAviaAccountMessage";
    /**
     * Receives, after dispatch, every message that parses and has data.type, unknown types
     * included.
     */
    public static RN2GameCallBack rn2GameCallBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ReactApplicationContext reactContext;
    /**
     * Set when ACCOUNT_LAUNCH arrived before AccountRnDataHelper was initialised, so the launch
     * payloads are still owed.
     */
    private boolean delayLaunch = false;

    private AccountModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    public static AccountModule INSTANCE;

    public static AccountModule get() {
        return INSTANCE;
    }

    /**
     * Builds a new module on every call; the latest becomes what get() and AccountModuleWrap use.
     */
    public synchronized static AccountModule getInstance(ReactApplicationContext context) {
        Log.d(TAG, "getInstance");
        INSTANCE = new AccountModule(context);
        return INSTANCE;
    }

    @NonNull
    @Override
    public String getName() {
        // This name is how the JavaScript side finds the module.
        return AccountModule.class.getSimpleName();
    }

    @Override
    public void initialize() {
        super.initialize();
        Log.i(TAG, "initialize调用");
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        Log.i(TAG, "onCatalystInstanceDestroy调用");
    }

    /**
     * Sends the launch payloads only if a launch was deferred and clears the flag, so they go at
     * most once per deferral.
     */
    public void outHandleRnLaunch() {
        if (AccountRnDataHelper.getInstance().isInit() && delayLaunch) {
            delayLaunch = false;
            sendDataSync();
            sendHotUpdate();
        }
    }

    /**
     * Payloads go first or are deferred, then Account.initRnSync waiters are released, then queued
     * messages are replayed.
     */
    private void handleRnLaunch() {
        if (AccountRnDataHelper.getInstance().isInit()) {
            delayLaunch = false;
            sendDataSync();
            sendHotUpdate();
        } else {
            delayLaunch = true;
        }
        Account.getInstance().onRnLaunched();
        AccountModuleWrap.getInstance().handleRnLaunch();
    }


    private void handleCloseAccountPage(JSONObject jsonObject) {
        // 添加关闭账号页面的逻辑
        Log.d(TAG, "Closing account page");
        String easing = null;
        // Missing keys leave easing null, but a data or payload that is not an object throws, and
        // the RuntimeException escapes the JSONException catch in callAviaAccountMessage.
        if (jsonObject != null && jsonObject.has("data")) {
            try {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data.has("payload")) {
                    data = data.getJSONObject("payload");
                    if (data.has("easing")) {
                        easing = data.optString("easing");
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        Activity activity = reactContext.getCurrentActivity();
        if (activity != null) {
            if (activity instanceof AccountRnActivity) {
                AccountRnActivity accountRnActivity = (AccountRnActivity) activity;
                accountRnActivity.easingOut = easing;
            }
            Log.d(TAG, "Closing account page finish");
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                // Finishing is posted to the main looper because React methods are not called on
                // the UI thread; accountPreFinish runs just before finish.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AccountRnDataHelper.getInstance().accountPreFinish(activity);
                        activity.finish();
                    }
                });
            }
        }
    }

    private void handleOpenAccountPage(JSONObject jsonObject) {
        // 添加打开账号页面的逻辑
        Log.d(TAG, "Opening account page");
        String easing = null;
        if (jsonObject != null && jsonObject.has("data")) {
            try {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data.has("payload")) {
                    data = data.getJSONObject("payload");
                    if (data.has("easing")) {
                        easing = data.optString("easing");
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        // Uses the activity tracked by AccountRnCacheViewManager, not the React context's current
        // one; with none tracked the request is dropped.
        Activity activity = AccountRnCacheViewManager.getInstance().getCurrentActivity();
        if (activity != null) {
            Log.d(TAG, "Opening account page success");
            Bundle bundle = new Bundle();
            bundle.putString("easing", easing);

            if (AccountRnActivity.isShow) {
                Log.e(TAG, "Account page is opening");
                return;
            }
            // Set before startActivity, so a quick repeat request is refused while a page is open.
            AccountRnActivity.isShow = true;
            AccountRnActivity.startActivity(AccountRnCacheViewManager.getInstance().getCurrentActivity(), bundle);
        }
    }

    private void handleHotUpdate(JSONObject jsonObject) {
        // 添加热更新的逻辑
        try {
            // Code 1 logs success, any other code logs it with msg, and a missing data, payload or
            // code only prints the stack trace.
            jsonObject = jsonObject.getJSONObject("data").getJSONObject("payload");
            int code = jsonObject.getInt("code");
            String msg = jsonObject.optString("msg");
            if (code == 1) {
                Log.d(TAG, "Hot update success");
            } else {
                Log.d(TAG, "Hot update code "+code+" msg "+msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendHotUpdate() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("type", "HOT_UPDATE");
            // The timestamp is sent as a string of epoch milliseconds, with an empty payload.
            data.put("timestamp", System.currentTimeMillis() + "");
            data.put("payload", new JSONObject());
            jsonObject.put("data", data);

            sendDataToRN(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void callAviaAccountMessage(String message) {
        Log.d(TAG, "收到 RN 消息: " + message); // 日志：接收到 RN 的消息
        try {
            // Invalid JSON or a missing data object or type string is logged and dropped, and
            // rn2GameCallBack is not called.
            JSONObject jsonObject = new JSONObject(message);

            // 解析嵌套的 "data" 字段
            JSONObject dataObject = jsonObject.getJSONObject("data");

            // 获取 data 字段中的 type
            String type = dataObject.getString("type");
            switch (type) {
                case "ACCOUNT_LAUNCH":
                    Log.w(TAG, "收到 ACCOUNT_LAUNCH");
                    handleRnLaunch();
                    break;
                case "CLOSE_ACCOUNT_PAGE":
                    Log.w(TAG, "收到 CLOSE_ACCOUNT_PAGE");
                    handleCloseAccountPage(jsonObject);
                    break;
                case "OPEN_ACCOUNT_PAGE":
                    Log.w(TAG, "收到 OPEN_ACCOUNT_PAGE");
                    handleOpenAccountPage(jsonObject);
                    break;
                case "HOT_UPDATE":
                    Log.w(TAG, "收到 HOT_UPDATE");
                    handleHotUpdate(jsonObject);
                    break;

                default:
                    Log.d(TAG, "Unknown message type: " + type);
                    break;
            }
            if (rn2GameCallBack != null) {
                rn2GameCallBack.onReceiveMessage(jsonObject);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON message", e); // 日志：JSON 解析错误
        }
    }

    public void closeActivity() {
        Log.d(TAG, "closeActivity");
        // 关闭当前 Activity
        Activity activity = reactContext.getCurrentActivity();
        if (activity != null) {
            Log.d(TAG, "closeActivity finish");
            // Finishes on the calling thread, and does nothing if the activity is already
            // finishing or destroyed.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            } else {
                Log.d(TAG, "closeActivity is finished");
            }
        } else {
            Log.d(TAG, "closeActivity null");
        }
    }

    public Activity getActivity() {
        Activity activity = reactContext.getCurrentActivity();
        return activity;
    }

    /**
     * 获取内置 RN 版本号（从 assets 中读取）
     * 如果内置版本不存在，以 NO_VERSION 拒绝
     */
    @ReactMethod
    public void getBuiltInRnVersion(Promise promise) {
        // Rejects NO_VERSION when the helper returns null and READ_ERROR for any exception while
        // reading.
        try {
            String version = AccountRnDataHelper.getInstance().getAssetsRnVersion(reactContext);
            if (version != null) {
                promise.resolve(version);
            } else {
                promise.reject("NO_VERSION", "Built-in RN version not found");
            }
        } catch (Exception e) {
            promise.reject("READ_ERROR", "Failed to read built-in version: " + e.getMessage(), e);
        }
    }

    /**
     * 使用 AES-256-GCM 算法加密字符串
     * @param plainText 要加密的明文字符串
     * @param key 密钥
     * @param env 环境
     */
    @ReactMethod
    public void encryptAES256GCM(String plainText, String key, String env, Promise promise) {
        try {
            // Only the environment is logged; any exception becomes an ENCRYPT_ERROR rejection
            // with its message.
            Log.d(TAG, "encryptAES256GCM called, environment: " + env);
            String encrypted = CryptoUtil.aesGcmEncrypt(plainText, key, env);
            promise.resolve(encrypted);
        } catch (Exception e) {
            promise.reject("ENCRYPT_ERROR", "AES-256-GCM encryption failed: " + e.getMessage(), e);
        }
    }

    public void sendDataSync() {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject data = new JSONObject();
            JSONObject payload = AccountRnDataHelper.getInstance().getPayload();
            // The helper's payload gets sdkName and sdkVersion added before being wrapped with
            // type DATA_SYNC_APP_INFO.
            payload.put("sdkName", "account");
            payload.put("sdkVersion", AccountRnDataHelper.getInstance().getSdkVersion());
            data.put("payload", payload);
            data.put("type", "DATA_SYNC_APP_INFO");
            jsonObject.put("data", data);

            sendDataToRN(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 发送数据到 RN
    public void sendDataToRN(JSONObject message) {
        // Messages are dropped with a log, never thrown, when there is no context or conversion or
        // emitting fails.
        if (reactContext == null) {
            Log.e(TAG, "React context is null");
            return;
        }
        Log.i(TAG, "sendDataToRN调用:" + message);

        try {
            // 使用 JsonConverter.toWritableMap 将 JSONObject 转换为 WritableMap
            WritableMap params = JsonConverter.toWritableMap(message);

            // 发送事件到 RN
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_NAME, params);
        } catch (Exception e) {
            Log.e(TAG, "Error sending data to RN", e);
        }
    }


    public interface RN2GameCallBack {
        void onReceiveMessage(JSONObject msgJson);
    }

}
