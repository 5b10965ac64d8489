/*
 * Bridges a React Native customer-service screen and the native app. It parses messages from JS
 * and dispatches them on data.type, then passes every parsed message to an optional static
 * listener. Outgoing messages are emitted as a device event once JS has sent CUSTOMER_LAUNCH, and
 * until then they are queued. The launch message flips the launched flag, pushes app info, and
 * then flushes the queue in order. The auth token is exposed to JS through a promise, and
 * getInstance replaces the static INSTANCE on each call.
 */
package com.ralrano.rn.customer.rn;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

import converter.JsonConverter;

import customerservice.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerModule extends ReactContextBaseJavaModule {

    /**
     * Bound to the main looper, so a finish posted here runs on the UI thread whatever thread the
     * bridge call arrives on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final String TAG = "CustomerModule";
    private ReactApplicationContext reactContext;
    /**
     * Set true only in handleRnLaunch. While it is false, sendDataToRN queues messages instead of
     * emitting them.
     */
    private boolean isRnLaunched = false;
    /**
     * Holds messages in arrival order until launch, when handleRnLaunch emits them and then
     * empties the list.
     */
    private final List<JSONObject> pendingDataList = new ArrayList<>();
    public static CustomerModule INSTANCE;
    public static CustomerModule get() {return INSTANCE;}

    public static final String ERROR_TOKEN_EMPTY = "token is empty";
    public static final String ERROR_GET_TOKEN = "GET_TOKEN_ERROR";
    /**
     * 设置回调监听
     */
    public static ReceiveMessageCallback rn2GameCallBack;

    /**
     * Each call builds a new module and overwrites INSTANCE, so get() returns the most recently
     * created one. Older instances keep their own launch flag and queue.
     */
    public static synchronized CustomerModule getInstance(ReactApplicationContext reactContext) {
        Log.d(TAG, "getInstance");
        INSTANCE = new CustomerModule(reactContext);
        return INSTANCE;
    }

    private CustomerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    // ---------------------------------------------------------
    // 1. 模块自检
    // ---------------------------------------------------------
    @Override
    @NonNull
    public String getName() {
        // JS looks the module up in NativeModules by this name, "CustomerModule".
        return CustomerModule.class.getSimpleName();
    }

    // ---------------------------------------------------------
    // 3. 页面管理
    // ---------------------------------------------------------
    private void handleClosePage() {
        Log.d(TAG, "handleClosePage调用");
        // With no current activity nothing happens, and an activity already finishing or destroyed
        // is left alone.
        Activity currentActivity = reactContext.getCurrentActivity();
        if (currentActivity != null) {
            Log.d(TAG, "handleClosePage调用2");
            if (!currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                mainHandler.post(currentActivity::finish);
            }
        }
    }

    // ---------------------------------------------------------
    // 4. 生命周期与业务处理
    // ---------------------------------------------------------

    /**
     * 接到RN Launch消息，并主动同步App信息给RN
     */
    private void handleRnLaunch() {
        // The flag is set before sendDataSync, so the app-info message is emitted at once rather
        // than queued. JS therefore receives app info before any earlier queued messages.
        isRnLaunched = true;
        sendDataSync();
        if (!pendingDataList.isEmpty()) {
            Log.d(TAG, "Sending " + pendingDataList.size() + " pending data to RN");
            for (JSONObject data : pendingDataList) {
                sendDataToRNInternal(data);
            }
            // Cleared only after the loop. sendDataToRNInternal never adds to the list, so the
            // iteration is not modified while it runs.
            pendingDataList.clear();
        }
    }

    /**
     * 内部发送方法：JSONObject -> RN Map 转换
     */
    private void sendDataToRNInternal(JSONObject message) {
        // Conversion and emit share one try, so a failing message is logged and dropped and the
        // flush goes on with the next one.
        try {
            WritableMap params = JsonConverter.toWritableMap(message);
            // JS must subscribe to the "onAviaCustomerMessage" event to receive these maps.
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onAviaCustomerMessage", params);
        } catch (Exception e) {
            Log.e(TAG, "Error sending data to RN", e);
        }
    }


    // ---------------------------------------------------------
    // JS -> Native 调用入口 (RN Call Native)
    // ---------------------------------------------------------
    
    @ReactMethod
    public void callAviaCustomerMessage(String message) {
        Log.d(TAG, "收到 RN 消息: " + message);
        
        try {
            // 1. 解析 JSON
            // 假设 JS 端发送的数据结构就是标准的 { "data": { "type": "...", "payload": ... } }
            JSONObject jsonObject = new JSONObject(message);
            // A missing or non-object "data", or a missing "type", throws JSONException. The catch
            // below then logs it, and the external listener is not called for that message.
            JSONObject data = jsonObject.getJSONObject("data");
            String type = data.getString("type");

            Log.d(TAG, "Received message from RN: " + type);

            // 2. 业务逻辑分发
            switch (type) {
                case "CUSTOMER_LAUNCH":
                    handleRnLaunch();
                    break;
                case "CLOSE_CUSTOMER_PAGE":
                    handleClosePage();
                    break;
                default:
                    Log.d(TAG, "Unknown message type: " + type);
                    break;
            }

            // 3. 分发给外部监听者（如果有）
            if (rn2GameCallBack != null) {
                rn2GameCallBack.onReceiveMessage(jsonObject);
            }

        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON message", e);
        }
    }

    @ReactMethod
    public void getAuthToken(Promise promise) {
        Log.d(TAG, "getAuthToken调用");
        try {
            // A null token rejects with GET_TOKEN_ERROR and "token is empty". Otherwise the
            // promise resolves with a JSON string such as {"type":"AUTH_TOKEN","payload":"abc"},
            // and an empty token still resolves.
            if (SessionManager.getInstance().getToken() != null) {
                JSONObject result = new JSONObject();
                result.put("type", "AUTH_TOKEN");
                result.put("payload", SessionManager.getInstance().getToken());
                promise.resolve(result.toString());
            } else {
                promise.reject(ERROR_GET_TOKEN, new RuntimeException(ERROR_TOKEN_EMPTY));
            }
        } catch (Exception e) {
            // Any failure, from the session lookup or from building the JSON, rejects with the
            // same error code.
            promise.reject(ERROR_GET_TOKEN, e);
        }
    }

    // ---------------------------------------------------------
    // Native -> JS 回调接口 (Native Call RN)
    // ---------------------------------------------------------

    /**
     * 同步App信息给RN
     */
    public void sendDataSync() {
        try {
            JSONObject root = new JSONObject();
            JSONObject data = new JSONObject();
            JSONObject payload = SessionManager.getInstance().getAppInfo(); // 确保这里返回的是 JSONObject
            // JSONObject.put replaces an existing key, so any sdkName or sdkVersion already
            // present in the app info is overwritten.
            payload.put("sdkName", "customer");
            payload.put("sdkVersion", "1.1.0");
            data.put("payload", payload);
            data.put("type","DATA_SYNC_APP_INFO");
            root.put("data", data);
            // Goes through the launch check. When called from handleRnLaunch the flag is already
            // true, so it is emitted immediately.
            sendDataToRN(root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通用发送入口
     * @param message 结构必须是 { "data": { "type": "...", "payload": ... } }
     */
    public void sendDataToRN(JSONObject message) {
        if (reactContext == null) {
            Log.e(TAG, "React context is null");
            return;
        }
        Log.i(TAG, "sendDataToRN调用:" + message);

        // There is no size limit, so everything sent before launch stays in memory until
        // CUSTOMER_LAUNCH arrives.
        if (isRnLaunched) {
            sendDataToRNInternal(message);
        } else {
            Log.d(TAG, "RN not launched yet, caching data");
            pendingDataList.add(message);
        }
    }

    /**
     * 发送打开客服页面的指令
     */
    public void sendOpenPage() {
        try {
            JSONObject root = new JSONObject();
            JSONObject data = new JSONObject();

            data.put("type", "OPEN_CUSTOMER_PAGE");
            // With JSONObject, putting a null value removes the key, so a null token yields a
            // message with no payload field.
            data.put("payload", SessionManager.getInstance().getToken());

            root.put("data", data); // 注意）RN客服侧收到的数据如下<{"data": {"type": "OPEN_CUSTOMER_PAGE", "payload": xxxx}}>

            sendDataToRN(root);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the root JSON object of each message from JS that parsed successfully.
     */
    public interface ReceiveMessageCallback {
        void onReceiveMessage(JSONObject message);
    }
}
