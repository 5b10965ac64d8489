/*
 * Bridges Cocos JavaScript calls to the customer-service session and forwards its messages back to
 * the game. callNativeFunction maps a JSON "cmd" to a public static method of the same name here,
 * passing "param" when present. initAviaCustomerSDK sets up the session and its message callback.
 * Once, it also preloads a hidden React view into the container given to init. Later calls open
 * the page or send messages through the same session.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import com.ralrano.rn.customer.rn.CustomerModule;
import com.ralrano.rn.payment.R;
import com.facebook.react.ReactRootView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import customerservice.SessionManager;

import reacthost.RnHostManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class AviaCustomerBridgeJS {
    public static String TAG = "AviaCustomerBridgeJS";
    static Activity activity;
    static ViewGroup frameLayout;
    // 确保只初始化一次
    static boolean isInit = false;
    private static String result = "";
    static Handler handler = new Handler(Looper.getMainLooper());

    // native 传递数据给js函数
    private static void callJSMethod(final String message) {
        AppLog.d(TAG, "callJSMethod === " + message);
        Cocos2dxActivity cocos2dxActivity = BridgeJS.appActivity;
        if (cocos2dxActivity != null) {
            cocos2dxActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The message is inserted unquoted as the argument, so it must be valid
                    // JavaScript such as a JSON object; the call is skipped when AviaCustomerSDK
                    // is undefined.
                    String jsFunc = "window.AviaCustomerSDK?.acceptanceMessage(" + message + ");";
                    Cocos2dxJavascriptJavaBridge.evalString(jsFunc);
                }
            });
        }
    }

    public static String callNativeFunction(final String jsonStr) throws org.json.JSONException {
        JSONObject jsonObject = BridgeJS.convertToJSONObjectWithJSONString(jsonStr);

        // Reset so that a missing "cmd" or a failed lookup or invocation yields an empty string
        // instead of the last result.
        result = "";

        if (jsonObject.has("cmd")) {
            String methodName = jsonObject.getString("cmd");
            AppLog.d(TAG, "method: " + methodName);
            try {
                Method method;

                // With "param", the one-JSONObject overload is invoked, e.g.
                // {"cmd":"openCustomerPage","param":{}} calls openCustomerPage; without it, a
                // no-argument method of that name is looked up.
                if (jsonObject.has("param")) {
                    JSONObject paramObject = jsonObject.getJSONObject("param");
                    AppLog.d(TAG, "invoke: 222 " + methodName + " with param: " + paramObject.toString());

                    method = AviaCustomerBridgeJS.class.getMethod(methodName, JSONObject.class);
                    result = method.invoke(null, paramObject).toString();
                } else {
                    AppLog.d(TAG, "invoke:" + methodName);
                    method = AviaCustomerBridgeJS.class.getMethod(methodName);
                    result = method.invoke(null).toString();
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void init(Activity activity, ViewGroup frameLayout) {
        AviaCustomerBridgeJS.activity = activity;
        AviaCustomerBridgeJS.frameLayout = frameLayout;
    }

    public static String initAviaCustomerSDK(JSONObject params) {
        //存储参数
        SessionManager.getInstance().init(BridgeJS.appActivity.getApplication(), params);

        AppLog.d(TAG, "初始化客服 C 端," + params.toString());

        // Registered again on every call; each received message reaches JavaScript as its JSON
        // text.
        SessionManager.getInstance().setMessageCallback(new CustomerModule.ReceiveMessageCallback() {
            @Override
            public void onReceiveMessage(JSONObject params) {
                callJSMethod(params.toString());
            }
        });

        // Requires init to have set activity; otherwise the preload is skipped and tried again on
        // the next call.
        if (!isInit && activity != null) {
            isInit = true;
            // 初始化RN
            handler.post(() -> {
                RnHostManager.getInstance().preload(BridgeJS.appActivity, () -> {
                    // The factory builds the root view with the RN theme, keeps it invisible and
                    // attaches it to the container, so it sits in the view tree without showing.
                    Context context = new ContextThemeWrapper(activity, R.style.RnActivityTheme);
                    ReactRootView reactRootView = new ReactRootView(context);
                    // 设置为不可见
                    reactRootView.setVisibility(View.INVISIBLE);
                    frameLayout.addView(reactRootView);
                    return reactRootView;
                }, null);
            });

        }
        return "";
    }

    /*
     打开客服
     */
    public static String openCustomerPage(JSONObject params) {
        AppLog.d(TAG, "打开客服 C 端页面," + params.toString());

        SessionManager.getInstance().openPage(BridgeJS.appActivity, params);

        return "";
    }

    /**
     * js调用
     * 发消息给C端
     */
    public static String sendAviaCustomerMessage(JSONObject params) {

        AppLog.d(TAG, "从游戏接收,发消息给rn页面" + params);

        SessionManager.getInstance().sendMessage(params);

        return "";
    }

}
