/*
 * React Native native module that receives JSON messages from the JavaScript side and emits events
 * back under onAviaVIPMemberMessage. callAviaVIPMemberMessage dispatches on data.type. A launch
 * message triggers an app-info sync and, when a token exists, the auth token. Close, open and
 * background-colour messages are handled only here, and every other type, including launch, is
 * also forwarded to the static rn2GameCallBack. The most recently constructed module is published
 * in INSTANCE, which VIPMemberManager uses to push data and close the activity, and shared launch
 * state is read from VIPMemberSession.
 */
package com.ralrano.rn.vipmember;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import app.hotreload.HotUpdateManager;

import converter.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class VIPMemberModule extends ReactContextBaseJavaModule {

    private static final String TAG = "VIPMemberModule";
    private ReactApplicationContext reactContext;
    private static final String EVENT_NAME = "onAviaVIPMemberMessage";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when RN reports launch before the session is marked launched, and cleared by a later
     * launch that finds the session ready.
     */
    private boolean delayLaunch = false;


    private boolean launchPage = false;
    /**
     * Replaced by every getInstance call, so get returns the module built most recently, or null
     * before the first one.
     */
    public static VIPMemberModule INSTANCE;

    /**
     * Static, so the listener set by VIPMemberManager.setGameCallback survives module re-creation.
     */
    public static RnMessageListener rn2GameCallBack;

    public interface RnMessageListener {
        void onReceiveMessage(JSONObject data);
    }

    private VIPMemberModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        HotUpdateManager.getInstance().init(reactContext.getApplicationContext());
    }

    public static VIPMemberModule get(){
        return INSTANCE;
    }


    /**
     * Despite its name, this creates a new module on every call and replaces INSTANCE with it.
     */
    public static synchronized VIPMemberModule getInstance(ReactApplicationContext reactContext) {
        Log.d(TAG, "getInstance");
        INSTANCE = new VIPMemberModule(reactContext);
        return INSTANCE;
    }

    @ReactMethod
    public void callAviaVIPMemberMessage(String message) {
        Log.d(TAG, "收到 RN 消息: " + message);

        try {
            JSONObject data = new JSONObject(message);
            // Requires a nested data object with a string type. A message lacking either throws
            // JSONException, which is only logged.
            String myEvent = data.getJSONObject("data").getString("type");

            Log.d(TAG, "Received message from RN: " + myEvent);

            // Page and background messages are handled here only; the rest also reach the game callback
            switch (myEvent) {
                case "VIPMEMBER_LAUNCH":
                    // Unlike the page and colour cases, which return, launch breaks out of the
                    // switch so the message also reaches the game listener.
                    handleRnLaunch();
                    break;
                case "CLOSE_VIPMEMBER_PAGE":
                    handleClosePage(data);
                    return;
                case "OPEN_VIPMEMBER_PAGE":
                    handleOpenPage(data);
                    return;
                case "SET_BACKGROUND_COLOR":
                    // The color key is read from the outer message object, not from data, and
                    // defaults to white when absent.
                    setBackgroundColor(data.optString("color", "#FFFFFF"));
                    return;
                default:
                    Log.d(TAG, "Unknown message type: " + myEvent);
            }

            // Read once into a local, so a concurrent setGameCallback cannot swap it between the
            // null check and the call.
            VIPMemberModule.RnMessageListener listener = VIPMemberModule.rn2GameCallBack;
            if (listener != null) {
                listener.onReceiveMessage(data);
            }

        }
        catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON message", e);
        }
    }

    /**
     * If RN reports launch before VIPMemberManager.init has marked the session launched, only
     * delayLaunch is set. Otherwise RN receives the app info first and then, if one is set, the
     * auth token.
     */
    private void handleRnLaunch() {
        if (VIPMemberSession.getInstance().isLaunched()) {
            delayLaunch = false;
            sendDataSync();
            if (VIPMemberSession.getInstance().getAuthToken() != null) {
                sendAuthToken();
            }
        } else {
            delayLaunch = true;
        }
    }

    private void handleOpenPage(JSONObject data) {
        Log.d(TAG, "Opening VipMember page");
    }

    private void handleClosePage(JSONObject data) {
        Log.d(TAG, "Closing VipMember page");
        launchPage = false;
        String easing = null;
        if (data != null && data.has("data")) {
            try {
                JSONObject dataObj = data.getJSONObject("data");
                if (dataObj.has("payload")) {
                    JSONObject payload = dataObj.getJSONObject("payload");
                    if (payload.has("easing")) {
                        easing = payload.optString("easing");
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        // The current activity is captured once. finish is posted to the main thread and skipped
        // when the activity is already finishing or destroyed.
        Activity CurrentActivity = reactContext.getCurrentActivity();
        if (CurrentActivity != null ) {
            Log.d(TAG, "Closing VipMember page finish");
            if (!CurrentActivity.isFinishing() && !CurrentActivity.isDestroyed()) {
                // 在主线程执行 finish()

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CurrentActivity.finish();
                    }
                });
            }
        }
    }


    /**
     * Emits {data: {type: "DATA_SYNC_APP_INFO", payload: ...}}, where the payload is the stored
     * init payload plus sdkName and sdkVersion. When a payload is stored, both keys are written
     * into the session's own object. Otherwise an empty object is used.
     */
    public void sendDataSync() {
        try {
            JSONObject finalJson = new JSONObject();
            JSONObject dataJson = new JSONObject();
            JSONObject payload;
            if(VIPMemberSession.getInstance().getInitPayload()!=null){
                payload = VIPMemberSession.getInstance().getInitPayload();
            }else{
                payload = new JSONObject();
            }
            payload.put("sdkName", "vipmember");
            payload.put("sdkVersion", VIPMemberSession.getInstance().getSdkVersion());
            dataJson.put("payload", payload);
            dataJson.put("type", "DATA_SYNC_APP_INFO");
            finalJson.put("data", dataJson);
            sendDataToRN(finalJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits {data: {type: "AUTH_TOKEN", payload: token}}. handleRnLaunch calls this only when a
     * token is set.
     */
    public void sendAuthToken() {
        try {
            JSONObject finalJson = new JSONObject();
            JSONObject dataJson = new JSONObject();
            dataJson.put("type", "AUTH_TOKEN");
            dataJson.put("payload", VIPMemberSession.getInstance().getAuthToken());
            finalJson.put("data", dataJson);
            sendDataToRN(finalJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Converts the JSON to a WritableMap and emits it through the device event emitter. Errors
     * from conversion or emitting are logged, not thrown.
     */
    public void sendDataToRN(JSONObject jsonData) {
        if (reactContext == null) {
            Log.e(TAG, "React context is null");
            return;
        }
        Log.i(TAG, "sendDataToRN调用");
        try {
            WritableMap data = JsonConverter.toWritableMap(jsonData);
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_NAME, data);
        } catch (Exception e) {
            Log.e(TAG, "Error sending data to RN", e);
        }
    }

    public void setBackgroundColor(String colorString) {
        // Window changes run on the UI thread. A string that parseColor rejects throws, and the
        // exception is caught, so the background stays as it was.
        UiThreadUtil.runOnUiThread(() -> {
            try {
                // 获取当前的Activity
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        int color = android.graphics.Color.parseColor(colorString);
                        // 设置窗口背景色
                        ColorDrawable colorDrawable = new ColorDrawable(color);
                        window.setBackgroundDrawable(colorDrawable);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * Calls finish directly, so the caller must already be on the main thread.
     * VIPMemberManager.closeActivity posts the call there.
     */
    public void closeActivity() {
        Log.d(TAG, "closeActivity");
        launchPage = false;
        Activity CurrentActivity = reactContext.getCurrentActivity();
        if (CurrentActivity != null ) {
            Log.d(TAG, "closeActivity finish");
            if (!CurrentActivity.isFinishing() && !CurrentActivity.isDestroyed()) {
                CurrentActivity.finish();
            }else{
                Log.d(TAG, "closeActivity is finished");
            }
        }else {
            Log.d(TAG, "closeActivity null");
        }
    }


    @NonNull
    @Override
    public String getName() {
        // JavaScript looks the module up by this simple class name, VIPMemberModule.
        return VIPMemberModule.class.getSimpleName();
    }



    public Activity getActivity(){
        return reactContext.getCurrentActivity();
    }

}
