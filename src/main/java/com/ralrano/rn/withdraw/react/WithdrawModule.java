/*
 * Bridges a React Native withdraw screen and native code in both directions. JavaScript calls
 * callAviaWithdrawMessage with JSON whose data.type picks the handler, and native code answers by
 * emitting onAviaWithdrawMessage events shaped as {data:{type, payload}}. A WITHDRAW_LAUNCH
 * message sends app info and, if a token exists, schedules the token and an open-page message on
 * the main thread one second later. The launched flag gates that scheduling, INSTANCE exposes the
 * newest module to native callers, and rn2GameCallBack receives types the switch does not know.
 * Encryption, tracking and token lookup are exposed as promise or fire-and-forget methods.
 */
package com.ralrano.rn.withdraw.react;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralrano.rn.payment.utils.RsaUtil;
import converter.JsonConverter;
import sdk.EventTracker;
import sdk.SessionManager;

public class WithdrawModule extends ReactContextBaseJavaModule  {
    private static final String TAG = "WithdrawModule";

    private ReactApplicationContext reactContext = null;
    /**
     * Bound to the main looper, so delayed token sends run on the UI thread whatever thread asked
     * for them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Becomes true only after a WITHDRAW_LAUNCH that found app info, and this class never sets it
     * back to false; until then sendAuthToken drops its calls instead of queueing them.
     */
    private boolean launched = false;
    private static final String EVENT_NAME = "onAviaWithdrawMessage";
    /**
     * Holds the module made by the latest getInstance call; get returns null until getInstance has
     * run.
     */
    public static WithdrawModule INSTANCE;
    public static WithdrawModule get() {
        return INSTANCE;
    }
    /**
     * Each call builds a new module and replaces INSTANCE, so get afterwards returns this newest
     * one.
     */
    public static synchronized WithdrawModule getInstance(ReactApplicationContext reactContext) {
        INSTANCE = new WithdrawModule(reactContext);
        return INSTANCE;
    }
    private WithdrawModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return TAG;
    }

    public interface MessageCallback {
        void onReceiveMessage(JSONObject data);
    }

    /**
     * Receives the whole parsed message, not just its data object, for any type the switch does
     * not handle.
     */
    public static MessageCallback rn2GameCallBack;
    //接收rn收到的消息
    @ReactMethod
    public void callAviaWithdrawMessage(String msg) {
        Log.d(TAG, "收到 RN 消息: " + msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // A missing data object or type throws JSONException, which the catch only logs, so
            // such a message reaches no handler and no callback.
            String type = jsonObject.getJSONObject("data").getString("type"); // 获取消息类型
            Log.d(TAG, "Received message from RN: " + type);
            // 根据消息类型处理不同的事件
            switch (type) {
                case "WITHDRAW_LAUNCH" :
                    handleRnLaunch(jsonObject);
                    break;
                case "CLOSE_WITHDRAW_PAGE":
                    handleCloseWithdrawPage();
                    break;
                // TRACE_DATA is consumed with no action, so it is neither logged as unknown nor
                // forwarded to rn2GameCallBack.
                case "TRACE_DATA":
                    break;
                default:
                    Log.d(TAG, "Unknown message type: " + type);
                    if (rn2GameCallBack != null){
                        rn2GameCallBack.onReceiveMessage(jsonObject);
                    }
                    break;
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON message", e);
        }
    }

    /**
     * App info is sent first, then launched is set, and only then is the token requested, because
     * sendAuthToken ignores calls while launched is false; without app info nothing is sent and
     * launched stays false.
     */
    private void handleRnLaunch(JSONObject json) {
        if (SessionManager.getInstance().getAppInfo() != null){
            sendDataSync();
            launched = true;
            if (SessionManager.getInstance().getAuthToken() != null) {
                sendAuthToken(1000);
            }
        }
    }

    private void handleCloseWithdrawPage() {
        Log.d(TAG, "Closing withdraw page");
        // With no current activity the close request does nothing.
        if (reactContext != null && reactContext.getCurrentActivity() != null) {
            reactContext.getCurrentActivity().finish();
        }
    }

    @ReactMethod
    public void encryptData(String rawStr ,Promise promise) {
        try {
            // Any exception from encryption rejects the promise with code E_EXCEPTION instead of
            // reaching JavaScript as a crash.
            promise.resolve(RsaUtil.encrypt(rawStr));
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("E_EXCEPTION", e);
        }
    }

    //RN埋点上送
    @ReactMethod
    public void track(String event, String to, String propertiesJson) {
        try {
            // Invalid propertiesJson is only printed; the event is not tracked and the caller gets
            // no error.
            JSONObject properties = new JSONObject(propertiesJson);
            EventTracker.track(event, to, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getAuthToken(Promise promise) {
        Log.d(TAG, "getAuthToken调用");
        try {
            // Resolves with the string {"type":"AUTH_TOKEN","payload":token}, without the outer
            // data wrapper that pushed events carry; a null token rejects with GET_TOKEN_ERROR.
            if (SessionManager.getInstance().getAuthToken() != null){
                JSONObject data = new JSONObject();
                data.put("type", "AUTH_TOKEN");
                data.put("payload", SessionManager.getInstance().getAuthToken());
                Log.d(TAG, "getAuthToken,返回:" + data.optString("type"));
                promise.resolve(data.toString());
            }else{
                promise.reject("GET_TOKEN_ERROR",new RuntimeException("token is empty"));
            }
        } catch (Exception e) {
            promise.reject("GET_TOKEN_ERROR", e);
        }
    }

    /**
     * For example, handleRnLaunch passes 1000, so the token event is emitted about one second
     * later; calls made before launch are dropped.
     */
    public void sendAuthToken(long delayMillis){
        if (launched){
            mainHandler.postDelayed(this::sendAuthTokenReal,delayMillis);
        }
    }

    private void sendAuthTokenReal() {
        // The token is checked again because it may have become null during the delay, in which
        // case the open-page message is skipped too.
        if (SessionManager.getInstance().getAuthToken() == null)return;
        try {
            JSONObject data = new JSONObject();
            JSONObject json = new JSONObject();
            json.put("type", "AUTH_TOKEN");
            json.put("payload", SessionManager.getInstance().getAuthToken());
            data.put("data",json);
            sendDataToRN(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when building the token message threw, so the open-page request always follows
        // a token send attempt.
        sendOpenPage();
    }

    private void sendOpenPage() {
        try {
            JSONObject data = new JSONObject();
            JSONObject json = new JSONObject();
            Log.i(TAG, "sendOpenPage调用");
            json.put("type", "OPEN_WITHDRAW_PAGE");
            data.put("data",json);
            sendDataToRN(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendDataSync() {
        try {
            JSONObject data = new JSONObject();
            JSONObject json = new JSONObject();
            JSONObject data1 = SessionManager.getInstance().getAppInfo();
            if (data1 == null)return;
            // The sdkName and sdkVersion keys are added before the info is wrapped as the
            // DATA_SYNC_APP_INFO payload.
            data1.put("sdkName", "withdraw");
            data1.put("sdkVersion", "1.3.0");
            json.put("payload", data1);
            json.put("type", "DATA_SYNC_APP_INFO");

            data.put("data",json);
            sendDataToRN(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public  void sendDataToRN(JSONObject data) {
        // Nothing is emitted when either the context or the message is null.
        if (reactContext == null || data == null) {
            Log.e(TAG, "React context is null");
            return;
        }
        // 只记录消息类型，避免在日志中输出令牌
        JSONObject message = data.optJSONObject("data");
        Log.i(TAG, "sendDataToRN调用:" + (message != null ? message.optString("type") : ""));
        try {
            //  将 JSONObject 转换为 WritableMap
            WritableMap params = JsonConverter.toWritableMap(data);
            // 发送数据到 RN
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_NAME, params);
        } catch (Exception e) {
            Log.e(TAG, "Error sending data to RN", e);
        }
    }

}
