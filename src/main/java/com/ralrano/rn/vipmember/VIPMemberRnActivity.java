/*
 * Full-screen activity that hosts a React Native root view from RnPreloadManager. It forwards
 * lifecycle, back, activity-result and permission events to the React instance manager. onCreate
 * takes the root view keyed by this activity's random instanceId, marks the session alive and
 * registers itself as the session host. onDestroy reverses those steps and releases the session,
 * which fires the host's onClose callback. Permission results are deferred: they are stored as a
 * callback and delivered to the React permission listener on the next onResume.
 */
package com.ralrano.rn.vipmember;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.soloader.SoLoader;
import com.safedk.android.utils.Logger;

import app.hotreload.RnPreloadManager;

import java.util.UUID;

import org.json.JSONObject;

import t0.ReactHost;

public class VIPMemberRnActivity extends AppCompatActivity implements
        DefaultHardwareBackBtnHandler, PermissionAwareActivity, VIPMemberSession.SessionHost {

    private ReactRootView rootView;
    ReactHost reactNativeHost;
    /**
     * Shared across instances. startActivity drops launches within one second of the last accepted
     * one: calls at 0 ms and 600 ms start one activity, and a third call at 1200 ms starts
     * another.
     */
    static long lastStartTime = 0;

    /**
     * Unique per activity object. It keys the root view that RnPreloadManager hands out and later
     * detaches in onDestroy.
     */
    private final String instanceId = String.valueOf(UUID.randomUUID());
    private long startTime;
    @Override
    public void invokeDefaultOnBackPressed() {
        // React calls this when JavaScript does not handle back, and it falls through to the
        // platform's default back action.
        super.onBackPressed();
    }

    /**
     * Holds the permission listener.
     */
    private com.facebook.react.modules.core.PermissionListener permissionListener;

    @Nullable
    private Callback pendingCallback;




    public static void startActivity(Context context) {
        if (System.currentTimeMillis() - lastStartTime > 1000) {
            lastStartTime = System.currentTimeMillis();
            Intent intent = new Intent(context, VIPMemberRnActivity.class);
            startActivity(context, intent);
        }

    }

    // Starts the activity through the SafeDK-logged call
    public static void startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored and nothing is started.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("dev--", "onActivityResult " + requestCode + "  " + resultCode);
        // Forwarded only after onCreate has obtained a React host.
        if (reactNativeHost != null) {
            reactNativeHost.getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i("VIPMemberRnActivity", "onAttachedToWindow耗时：" + (System.currentTimeMillis() - startTime));
    }

    @Override
    public void onBackPressed() {
        // super is not called here, so the default back action happens only through
        // invokeDefaultOnBackPressed. With no host, the press has no effect.
        if (reactNativeHost != null) {
            reactNativeHost.getReactInstanceManager().onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // SoLoader is initialised before super.onCreate and before a root view is requested.
        SoLoader.init(this, false);
        super.onCreate(savedInstanceState);
        VIPMemberSession.getInstance().activityAlive = true;

        // Paired with the onActivityDestroy call in onDestroy.
        RnPreloadManager.getInstance().onActivityStart();
        JSONObject initPayload = VIPMemberSession.getInstance().getInitPayload();

        // finish only schedules the close, so the rest of onCreate still runs for this creation.
        if (initPayload==null) {
            VIPMemberRnActivity.this.finish();
        }

        startTime = System.currentTimeMillis();
        rootView = RnPreloadManager.getInstance().getRnRootView(this, instanceId);
        rootView.setVisibility(View.VISIBLE);
        setContentView(rootView);
        reactNativeHost = RnPreloadManager.getInstance().getReactHost();

        Log.i("VIPMemberRnActivity", "onCreate耗时：" + (System.currentTimeMillis() - startTime));
        //状态栏样式设置，实现全屏，背景颜色
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Layout extends under the status and navigation bars, and sticky immersive mode keeps the
        // navigation bar hidden until the user swipes. onResume applies the same flags again.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        // Registered after the view and React host are in place. onDestroy sets the host back to
        // null.
        VIPMemberSession.getInstance().setHost(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The session is marked not alive and loses its host before release notifies onClose.
        VIPMemberSession.getInstance().activityAlive = false;
        VIPMemberSession.getInstance().setHost(null);
        RnPreloadManager.getInstance().detachRootView(instanceId);
        RnPreloadManager.getInstance().onActivityDestroy();
        VIPMemberSession.getInstance().release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (reactNativeHost != null) {
            reactNativeHost.getReactInstanceManager().onHostPause(this);
        }
    }


    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only stores a callback, which runs on the next onResume. The listener is cleared once it
        // reports that it has handled the result.
        pendingCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                if (getPermissionListener() != null && getPermissionListener().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    setPermissionListener(null);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        if (reactNativeHost != null) {
            reactNativeHost.getReactInstanceManager().onHostResume(this, this);
        }
        Log.i("VIPMemberRnActivity", "onResume耗时：" + (System.currentTimeMillis() - startTime));


        // Runs after the React host has resumed and is then dropped, so each stored result is
        // delivered once.
        if (pendingCallback != null) {
            pendingCallback.invoke();
            pendingCallback = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    public void requestPermissions(
            String[] permissions, int requestCode, com.facebook.react.modules.core.PermissionListener listener) {
        // The listener is kept for the deferred result. Below API 23 no request is made, so the
        // listener is not called.
        permissionListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }

    private com.facebook.react.modules.core.PermissionListener getPermissionListener() {
        return permissionListener;
    }

    private void setPermissionListener(com.facebook.react.modules.core.PermissionListener listener) {
        permissionListener = listener;
    }


}
