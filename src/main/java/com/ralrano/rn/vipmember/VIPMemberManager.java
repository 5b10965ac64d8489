/*
 * Entry point that a host uses to drive the VIP member React Native screen. init stores the launch
 * payload in VIPMemberSession, marks the session launched and loads the bundle for the payload's
 * env and projectName. open loads that bundle again and then starts VIPMemberRnActivity on the
 * main thread, and showPreview preloads a hidden root view into a caller's container. Messages
 * pass both ways through VIPMemberModule: forwardToRn wraps game data for the RN side, and
 * setGameCallback installs the static listener that relays RN events back to the game. init must
 * run before open, or the activity finds no payload and finishes.
 */
package com.ralrano.rn.vipmember;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import app.hotreload.HotUpdateManager;
import app.hotreload.RnPreloadManager;

import com.ralrano.vip.react_native_module.R;
import com.facebook.react.ReactRootView;

import org.json.JSONObject;

import url.UrlBuilder;

public class VIPMemberManager {
    static String logTag = "VIPMemberSdk";
    private static volatile VIPMemberManager instance;

    /**
     * Bound to the main looper so that open and closeActivity can post UI work from any thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private VIPMemberManager(){

    }

    /**
     * Rebuilds the same bundle address that init used from the stored payload, and returns without
     * loading when init has not stored one.
     */
    private void checkForBundleUpdate(){
        JSONObject initPayload = VIPMemberSession.getInstance().getInitPayload();
        if (initPayload == null) {
            Log.w(logTag, "checkForBundleUpdate: initPayload is null, skipping");
            return;
        }
        String bundlePath = UrlBuilder.Format.format("https://bundles.example/releases/", "vipmember",
                initPayload.optString("env"), initPayload.optString("projectName"), "");
        Log.d(logTag, "checkForBundleUpdate: " + bundlePath);
        HotUpdateManager.getInstance().loadBundle(bundlePath);
    }

    public static VIPMemberManager getInstance() {
        if (instance == null) {
            synchronized (VIPMemberManager.class) {
                if (instance == null) {
                    instance = new VIPMemberManager();
                }
            }
        }
        return instance;
    }

    // ==================== Launch ====================

    public void init(final Context context, JSONObject params){
        VIPMemberSession.getInstance().setInitPayload(params);
        VIPMemberSession.getInstance().setLaunched(true);
        // params must be non-null, because these optString calls dereference it. setInitPayload
        // above also captures a non-empty deviceId from it.
        String env = params.optString("env");
        String projectName = params.optString("projectName");
        HotUpdateManager.getInstance().init(context);
        HotUpdateManager.getInstance().loadBundle(UrlBuilder.Format.format("https://bundles.example/releases/", "vipmember", env, projectName, ""));
    }


    public void open(final Context context) {
        checkForBundleUpdate();//获取最新的 RN 包
        // checkForBundleUpdate runs on the caller's thread first. The session's onOpen callback
        // and the activity start are then posted together to the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VIPMemberSession.getInstance().notifyOpen();
                VIPMemberRnActivity.startActivity(context);
            }
        });
    }

    // ==================== Preview ====================
    ViewGroup container;
    public void showPreview(Activity activity,ViewGroup frameLayout){
        // Kept in a field that the factory reads, so createView adds the view to whichever
        // container the latest showPreview call supplied.
        container = frameLayout;
        Log.d(logTag, "preview调用, frameLayout: " + (frameLayout != null ? frameLayout.getClass().getSimpleName() : "null"));
        RnPreloadManager.getInstance().preload(activity,new RnPreloadManager.ViewFactory(){
            @Override
            public ReactRootView createView(){
                ContextThemeWrapper  contextThemeWrapper = new ContextThemeWrapper(activity, R.style.RnActivityTheme);
                ReactRootView rnRootView = new ReactRootView(contextThemeWrapper);
                // Created invisible. VIPMemberRnActivity.onCreate sets the root view it obtains to
                // VISIBLE.
                rnRootView.setVisibility(View.INVISIBLE);
                if(container!=null){
                    if(rnRootView.getParent()!=null){
                        ((ViewGroup) rnRootView.getParent()).removeView(rnRootView);
                    }
                    container.addView(rnRootView);
                }
                return rnRootView;
            }
        }, null);
    }

    // ==================== Game 通信 ====================

    public void forwardToRn(JSONObject message){
        Log.d(logTag, "从游戏接收,发消息给rn页面" + message);
        try {
            // Wraps the game message under a data key. If no module instance exists yet, the
            // message is dropped.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data",message);
            VIPMemberModule module = VIPMemberModule.get();
            if(module!=null){
                module.sendDataToRN(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== Auth / Callback ====================

    public void setAuthToken(JSONObject authToken){
        VIPMemberSession.getInstance().setAuthToken(authToken);
    }

    public void setGameCallback(VIPMemberModule.RnMessageListener callback){
        // Replaces any earlier listener. A null callback installs a listener that reshapes each
        // message and then delivers nothing.
        VIPMemberModule.rn2GameCallBack = (JSONObject data) -> dispatchGameMessage(callback,data);
    }

    /**
     * Reshapes an RN message into cmd and param. For example, {eventName: "x", data: {...}}
     * reaches the callback as {cmd: "x", param: {...}}. A missing eventName or data object throws;
     * the exception is printed and the message is not delivered.
     */
    private static void dispatchGameMessage(VIPMemberModule.RnMessageListener callback, JSONObject data) {
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("cmd",data.getString("eventName"));
            eventData.put("param",data.getJSONObject("data"));
            if (callback != null) {
                callback.onReceiveMessage(eventData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== Lifecycle ====================

    public void closeActivity(){
        // Posted to the main thread because the module finishes the activity directly. Nothing
        // happens if no module exists.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VIPMemberModule module = VIPMemberModule.get();
                if(module!=null){
                    module.closeActivity();
                }
            }
        });
    }
}
