/*
 * Bridges Cocos JavaScript calls to the account module and sends account events back to the game.
 * JavaScript passes a JSON string with "cmd" and an optional "param" to callNativeFunction. That
 * method finds a public static method of the same name here by reflection and returns its string
 * result. init must supply the activity and container before initAviaAccountSDK can build the
 * preview view. That step also registers the callbacks that route activity results, lifecycle
 * flags and module events back, with events reaching JavaScript through callJSMethod on the GL
 * thread.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ralrano.rn.account.Account;
import com.ralrano.rn.account.AccountModule;
import com.ralrano.rn.account.AccountModuleWrap;
import com.ralrano.rn.account.AccountRnDataHelper;
import com.ralrano.rn.account.cache.AccountRnCacheViewManager;
import com.facebook.internal.CallbackManagerImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class AviaAccountBridgeJS {
    public static String TAG = "AviaAccountBridgeJS";
    static Activity activity;
    static ViewGroup frameLayout;
    // 确保只初始化一次
    static boolean isInit = false;
    private static String result = "";
    /**
     * Handler on the main looper, so view and activity work requested from the bridge thread runs
     * on the UI thread.
     */
    static Handler handler = new Handler(Looper.getMainLooper());

    // native 传递数据给js函数
    public static void callJSMethod(final String message) {
        AppLog.d(TAG, "jsonStr === " + message);
        Cocos2dxActivity cocos2dxActivity = BridgeJS.appActivity;
        // Without the game activity there is no GL thread to run on, so the message is dropped.
        if (cocos2dxActivity != null) {
            cocos2dxActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The message is spliced in unquoted, so it must already be a JSON or
                    // JavaScript expression; the optional call does nothing if the page has not
                    // defined AviaAccountCallNative.
                    String jsFunc = "window.AviaAccountCallNative?.acceptanceMessage("+message+");";
                    Cocos2dxJavascriptJavaBridge.evalString(jsFunc);
                }
            });
        }
    }

    public static String callNativeFunction(final String jsonStr) throws org.json.JSONException {
        JSONObject jsonObject = BridgeJS.convertToJSONObjectWithJSONString(jsonStr);

        // Reset so that a missing "cmd" or a failed lookup or invocation returns an empty string
        // rather than the previous call's result.
        result = "";

        if (jsonObject.has("cmd")) {
            String methodName = jsonObject.getString("cmd");
            AppLog.d(TAG, "method: " + methodName);
            try {
                Method method;

                // The presence of "param" picks the overload: with it, a public static method
                // taking one JSONObject is looked up; without it, a no-argument one. For example,
                // {"cmd":"getIsSupportLegal","param":{}} calls getIsSupportLegal and returns
                // "true" or "false".
                if (jsonObject.has("param")) {
                    JSONObject paramObject = jsonObject.getJSONObject("param");
                    AppLog.d(TAG, "invoke: 222 " + methodName + " with param: " + paramObject.toString());

                    method = AviaAccountBridgeJS.class.getMethod(methodName, JSONObject.class);
                    result = method.invoke(null, paramObject).toString();
                } else {
                    AppLog.d(TAG, "invoke:" + methodName);
                    method = AviaAccountBridgeJS.class.getMethod(methodName);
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

    /**
     * js调用
     * 关闭当前页面
     */
    public static String closeAccountPage(JSONObject params) {
        // Posted to the main thread, so the empty string is returned before the page closes;
        // nothing happens if no module instance exists then.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AccountModule module = AccountModule.get();
                if (module != null) {
                    module.closeActivity();
                }
            }
        });
        return "";
    }

    /**
     * 获取当前国家或地区是否支持账号注销和账号删除功能
     *
     * @return String "true":支持账号注销 , "false"不支持账号注销
     */
    public static String getIsSupportLegal(JSONObject params) {
        // Turned into a string because every value handed back to JavaScript through
        // callNativeFunction is a string.
        boolean bSupport = Account.getInstance().isSupportLegal();
        String strRet = "false";
        if (bSupport)
            strRet = "true";
        else
            strRet = "false";
        return strRet;
    }

    public static void init(Activity activity, ViewGroup frameLayout) {
        AviaAccountBridgeJS.activity = activity;
        AviaAccountBridgeJS.frameLayout = frameLayout;
    }

    public static String initAviaAccountSDK(JSONObject params) {
        AppLog.d(TAG, "initAviaAccountSDK调用");

        // 存储参数
        AccountRnDataHelper.getInstance().setPayload(params);
        // account 是否初始化
        AccountRnDataHelper.getInstance().setInit(true);

        // 处理拉起RN
        AccountModule module = AccountModule.get();
        if (module != null) {
            module.outHandleRnLaunch();
        }

        // Needs init to have set activity first; if it has not, isInit stays false and a later
        // call tries again. The preview and callback registration happen once on the main thread,
        // while storing the payload and initRnSync repeat on every call.
        if (!isInit && activity != null) {
            isInit = true;
            AppLog.d(TAG, "init RN");
            // 初始化RN
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Account.getInstance().preview(activity, frameLayout);
                    registerAccountCallback();
                }
            });
        }

        Account.getInstance().initRnSync();
        return "";
    }

    /**
     * 注册回调方法 Account 模块需要使用
     */
    public static void registerAccountCallback() {
        // 注册 activity onActivityResult 事件
        AccountRnDataHelper.getInstance().setAccountActivityResult((requestCode, resultCode, data) -> {

            // Google sign-in results are forwarded on both success and cancel, Facebook login
            // results only on cancel, and any other request code is ignored here.
            if (requestCode == GoogleHelper.getInstance().getRequestCode()
                    && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)) {
                GoogleHelper.getInstance().signInResult(data);
            } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()
                    && resultCode == Activity.RESULT_CANCELED) {
                //Facebook登录后回调
                FacebookHelper.getInstance(null).getCallbackManager().onActivityResult(requestCode, resultCode, data);
            }
        });

        AccountRnDataHelper.getInstance().setAccountLifecycle(new AccountRnDataHelper.AccountLifecycle() {
            @Override
            public void onPreCreate() {
                AppLog.d("mio--", "_skipPause true");
                // Raised before the account activity is created and lowered again in onDestroy, so
                // it stays true only while that activity exists.
                Cocos2dxActivity._skipPause = true;
            }

            @Override
            public void onCreate() {

            }

            @Override
            public void onDestroy() {
                AppLog.d("mio--", "_skipPause false");
                Cocos2dxActivity._skipPause = false;
            }
        });

        // Repackages a module event into the envelope the game reads, e.g.
        // {"eventName":"login","data":{"ok":1}} becomes {"cmd":"login","param":{"ok":1}}. An event
        // missing either key throws, is caught, and is not delivered.
        AccountModule.rn2GameCallBack = data -> {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cmd", data.getString("eventName"));
                jsonObject.put("param", data.getJSONObject("data"));

                callJSMethod(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }


    /**
     * 重新加载RN
     */
    public static String reloadAccount(JSONObject params) {
        // The reload runs later on the main thread; the empty string returns at once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AccountRnCacheViewManager.getInstance().reload();
            }
        });
        return "";
    }

    /**
     * js调用
     * 发消息给账号
     */
    public static String sendAviaAccountMessage(JSONObject params) {

        AppLog.d(TAG, "从游戏接收,发消息给rn页面" + params);
        try {
            // Wraps the game's params under "data" before sending, e.g. {"a":1} goes out as
            // {"data":{"a":1}}. Failures are printed, and an empty string is still returned.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", params);
            AccountModuleWrap.getInstance().sendDataToRN(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

}
