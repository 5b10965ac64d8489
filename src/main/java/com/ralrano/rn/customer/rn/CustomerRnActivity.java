/*
 * Hosts the customer-service React Native screen inside a ReactRootView supplied by the shared
 * host manager. It forwards activity results, intents, pause, resume and back presses to the
 * host's ReactInstanceManager. Permission requests store the React listener, and the result
 * callback is deferred until onResume. On Oreo, orientation requests from translucent or floating
 * windows are skipped to avoid a crash. Destroy tells the host manager and then releases it.
 */
package com.ralrano.rn.customer.rn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.safedk.android.utils.Logger;

import reacthost.RnHostManager;
import rnhost.RnHost;

import rnutil.OrientationFixUtil;
import rnutil.RnLogger;

public class CustomerRnActivity extends AppCompatActivity implements PermissionAwareActivity {

  private static final String TAG = "CustomerRnActivity";
  // 持有 Host 的引用，确保在整个生命周期中各个方法使用的 Instance 一致
  private RnHost reactHost;

  @Nullable private com.facebook.react.modules.core.PermissionListener permissionListener;
  @Nullable private Callback pendingCallback;

  /**
   * The intent has no extras and no FLAG_ACTIVITY_NEW_TASK, so on most Android versions the launch
   * only succeeds from an Activity context.
   */
  public static void startActivity(Context context) {
    Intent intent = new Intent(context, CustomerRnActivity.class);
    startActivitySafely(context, intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (reactHost != null) {
      reactHost.getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    // super is not called, so back never finishes the activity here; the React instance decides
    // what happens.
    if (reactHost != null) {
      reactHost.getReactInstanceManager().onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Runs only on API 26 and before super.onCreate, because the platform's orientation check
    // happens inside super.onCreate.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
      if (OrientationFixUtil.isTranslucentOrFloating(this)) {
        boolean result = OrientationFixUtil.fixOrientation(this);
        RnLogger.log(TAG, "onCreate fixOrientation when Oreo, result = " + result);
      }
    }
    super.onCreate(savedInstanceState);
    applySystemUiFlags();

    // Notified before getRootView, so the host is prepared when the view is requested.
    RnHostManager.getInstance().onHostCreate();
    
    // 获取 View
    ReactRootView view = RnHostManager.getInstance().getRootView(this);
    view.setVisibility(View.VISIBLE);
    // Disables Fabric, so the view renders with the legacy renderer.
    view.setIsFabric(false);
    setContentView(view);

    // 获取对应的 Host 实例并持有
    this.reactHost = RnHostManager.getInstance().getReactNativeHost();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    RnHostManager.getInstance().onHostDestroy();

    // Called after onHostDestroy. The reactHost field is left set after release.
    RnHostManager.getInstance().release();
  }

  // 处理新的 Intent 到 ReactInstanceManager
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (reactHost != null) {
      reactHost.getReactInstanceManager().onNewIntent(intent);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (reactHost != null) {
      reactHost.getReactInstanceManager().onHostPause(this);
    }
  }

  @Override
  public void onRequestPermissionsResult(
    final int requestCode, final String[] permissions, final int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Results arrive before onResume, so the listener call is wrapped and run in onResume after
    // the React host has resumed. The listener is dropped only when it returns true, meaning it
    // has handled the request.
    pendingCallback =
      new Callback() {
        @Override
        public void invoke(Object... args) {
          if (permissionListener != null
            && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
          }
        }
      };
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (reactHost != null) {
      reactHost.getReactInstanceManager().onHostResume(this);
    }

    // Invoked once and then cleared, so a later resume does not replay old permission results.
    if (pendingCallback != null) {
      pendingCallback.invoke();
      pendingCallback = null;
    }
  }

  @Override
  public void requestPermissions(
    String[] permissions, int requestCode, com.facebook.react.modules.core.PermissionListener listener) {
    permissionListener = listener;
    // Below API 23 no request is made, and the stored listener is never called.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // This is the two-argument Activity overload, not a recursive call to this three-argument
      // method.
      requestPermissions(permissions, requestCode);
    }
  }

  // 修复 Oreo 上 Only fullscreen activities can request orientation 崩溃
  @Override
  public void setRequestedOrientation(int requestedOrientation) {
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
      if (OrientationFixUtil.isTranslucentOrFloating(this)) {
        RnLogger.log(TAG, "avoid calling setRequestedOrientation when Oreo.");
        return;
      }
    }
    super.setRequestedOrientation(requestedOrientation);
  }

  private void applySystemUiFlags() {
    Window window = getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    // Layout flags let content draw behind the transparent status bar. On API 26 and up, the light
    // navigation bar flag gives dark icons to match the white navigation bar set below.
    int systemUiVisibility =
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    window.setStatusBarColor(Color.TRANSPARENT);
    window.setNavigationBarColor(Color.WHITE);
  }

  // 记录调用后启动 Activity，Intent 为空时不启动
  public static void startActivitySafely(Context context, Intent intent) {
    // The log line is written even when the intent turns out to be null.
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    context.startActivity(intent);
  }
}
