/*
 * Runs the withdraw page as a full-screen activity hosting a React Native root view, and forwards
 * lifecycle, back presses, activity results and permission results to the shared host's React
 * instance manager. onCreate finishes at once when SessionManager has no app info; otherwise it
 * gets a root view from RnViewManager keyed by a random instanceId. onDestroy releases that same
 * id, clears the session listener and resets withdrawPageShowing. Permission results are held
 * until the next onResume and then given to the listener React registered. Elapsed milliseconds
 * since onCreate are logged on attach and resume.
 */
package com.ralrano.rn.withdraw.react;

import android.app.Activity;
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

import java.util.UUID;

import rnhost.RnHost;

import rnview.RnViewManager;

import sdk.SessionManager;

public class WithdrawRnActivity extends AppCompatActivity
        implements DefaultHardwareBackBtnHandler, PermissionAwareActivity, SessionManager.SessionListener {

    public static void launch(Activity activity) {
        startActivitySafely(activity, new Intent(activity, WithdrawRnActivity.class));
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React calls this when JavaScript does not handle back, falling through to the normal
        // activity behaviour.
        super.onBackPressed();
    }

    /**
     * Stays null when onCreate finished early; each forwarding method checks it, so later
     * lifecycle calls then do nothing.
     */
    RnHost reactHost;
    private ReactRootView reactRootView;
    /**
     * The same key is passed to createRootView and to releaseRootView, tying the view to this
     * activity.
     */
    private final String instanceId = String.valueOf(UUID.randomUUID());
    /**
     * Set in onCreate; for example, a value of 1000 and a resume at 1350 logs 350.
     */
    private long startTimeMillis;
    @Nullable
    private PermissionListener permissionListener;
    @Nullable
    private Callback permissionCallback;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (reactHost != null) {
            reactHost.getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        long l = System.currentTimeMillis();
        Log.i("WithdrawRnActivity", "onAttachedToWindow耗时：" + (l - startTimeMillis));
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so back goes to React first and default handling happens only
        // through invokeDefaultOnBackPressed.
        if (reactHost != null) {
            reactHost.getReactInstanceManager().onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Native libraries are initialised before super.onCreate and before any React view is
        // created.
        SoLoader.init(this, false);
        super.onCreate(savedInstanceState);
        // Finishing here returns before any view or session listener is set up, leaving reactHost
        // null.
        if (SessionManager.getInstance().getAppInfo() == null) {
            finish();
            return;
        }
        long l = System.currentTimeMillis();
        startTimeMillis = l;
        reactRootView = RnViewManager.getInstance().createRootView(this, instanceId);
        reactRootView.setVisibility(View.VISIBLE);
        setContentView(reactRootView);
        reactHost = RnViewManager.getInstance().getReactHost();
        long l1 = System.currentTimeMillis() - l;
        Log.i("WithdrawRnActivity", "onCreate耗时：" + l1);
        Window window = getWindow();
        // Translucent status is cleared and bar backgrounds are drawn so the transparent colours
        // set below take effect, with content laid out behind hidden bars.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // Registered after the view exists; onDestroy removes it by setting null.
        SessionManager.getInstance().setSessionListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This also runs after an early finish in onCreate, when no root view was created for
        // instanceId.
        SessionManager.getInstance().withdrawPageShowing = false;
        SessionManager.getInstance().setSessionListener(null);
        RnViewManager.getInstance().releaseRootView(instanceId);

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (reactHost != null) {
            reactHost.getReactInstanceManager().onHostPause(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 在 onResume 中回调权限结果
        permissionCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                if (permissionListener != null &&
                        permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    permissionListener = null;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The immersive flags are reapplied on every resume, since returning to the activity can
        // bring the bars back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (reactHost != null) {
            // Passing this as the back handler lets React reach invokeDefaultOnBackPressed.
            reactHost.getReactInstanceManager().onHostResume(this, this);
        }
        long l = System.currentTimeMillis();
        Log.i("WithdrawRnActivity", "onResume耗时：" + (l - startTimeMillis));
        if (permissionCallback != null) {
            // Invoked with no arguments, because the request code, permissions and results were
            // captured when the callback was built.
            permissionCallback.invoke();
            permissionCallback = null;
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
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        permissionListener = listener;
        // Below API 23 the listener is stored but no request is made, so it is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }

    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored, so no activity is started.
        if (intent == null) return;
        activity.startActivity(intent);
    }
}
