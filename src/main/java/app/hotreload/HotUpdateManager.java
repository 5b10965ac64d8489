/*
 * Holds one process-wide bundle manager for the vipmember module and runs its update check. init
 * must run first with a non-null Context. It builds the config from the session's device id and
 * caches the manager's loader. loadBundle then asks the manager to check a remote version, and the
 * loading flag blocks overlapping checks until the listener reports cancel, end, error or success.
 * On success the preloaded React view is reloaded and the cached loader is read again from the
 * manager.
 */
package app.hotreload;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c0.BundleConfig;
import com.ralrano.rn.vipmember.VIPMemberSession;
import g0.BundleLoader;
import i0.UpdateListener;
import i0.UpdateStage;
import i0.UpdateTask;
import z.BundleManager2;

/**
 * 热更新管理器
 */
public class HotUpdateManager {
  private static final String logTag = "c";

  /**
   * Cached copy of the manager's loader, taken at init and read again after each successful
   * update; getLoader does not use it and asks the manager directly.
   */
  private BundleLoader bundleLoader;

  private BundleManager2 bundleManager;

  /**
   * Set from the start of a check until a cancel, end, error or success callback; while it is
   * true, further loadBundle calls return early. It is a plain field with no synchronization.
   */
  private boolean loading = false;

  /**
   * Holder idiom: the instance is created the first time getInstance touches this class, and class
   * initialization makes that happen once.
   */
  private static class InstanceHolder {
    private static final HotUpdateManager INSTANCE = new HotUpdateManager();
  }

  public static HotUpdateManager getInstance() {
    return HotUpdateManager.InstanceHolder.INSTANCE;
  }

  /**
   * Returns null until init has created the manager.
   */
  public BundleLoader getLoader() {
    if (bundleManager == null) return null;
    return bundleManager.getBundleLoader();
  }

  private HotUpdateManager() {}

  /**
   * 初始化热更新
   * @param context context
   */
  public void init(Context context) {
    // Repeat calls are ignored once a manager exists. A null context leaves the manager unset, so
    // loadBundle does nothing and getLoader returns null.
    if (bundleManager != null || context == null) return;

    bundleManager = new BundleManager2();

    BundleConfig config =
            BundleConfig.builder()
                    .moduleName("vipmember")
                    .deviceId(VIPMemberSession.getInstance().getDeviceId())
                    .enabled(true)
                    .build();
    bundleManager.init(context, config);
    bundleLoader = bundleManager.getBundleLoader();
  }

  /**
   * 加载热更新bundle
   *
   * @param ver 远程版本
   */
  public void loadBundle(String ver) {
    Log.d(logTag, "loadBundle: " + ver);
    // A second call during a running check is dropped, not queued; its version is only logged.
    if (loading) {
      Log.d(logTag, "正在加载中");
      return;
    }
    // Without init nothing is checked and loading stays false.
    if (bundleManager == null) return;

    // Set before checkUpdate so that any callback, even one fired during the call, clears it
    // afterwards.
    loading = true;
    bundleManager.checkUpdate(
            ver, new UpdateListener() {
              @Override
              public void onCancel(@NonNull UpdateTask task) {
                loading = false;
              }

              @Override
              public void onConfigSuccess(@NonNull UpdateTask task, String version) {
                Log.d(logTag, "热更新检查成功，版本: " + version);
              }

              @Override
              public void onDownloadComplete(@NonNull UpdateTask task) {
                super.onDownloadComplete(task);
                Log.d(logTag, "热更新下载成功");
              }

              @Override
              public void onDownloadStart(@NonNull UpdateTask task) {
                super.onDownloadStart(task);
                Log.d(logTag, "热更新开始下载");
              }

              @Override
              public void onEnd(@NonNull UpdateTask task) {
                loading = false;
              }

              @Override
              public void onError(@Nullable UpdateTask task, @Nullable Throwable throwable) {
                loading = false;
                if (task != null) {
                  if (task.getStage() == UpdateStage.CONFIG_FETCH) {
                    Log.e(
                            logTag,
                            "热更新检查失败: " + (throwable != null ? throwable.getMessage() : ""));
                  } else if (task.getStage() == UpdateStage.DOWNLOAD) {
                    Log.e(
                            logTag,
                            "热更新下载失败: " + (throwable != null ? throwable.getMessage() : ""));
                  } else if (task.getStage() == UpdateStage.VERSION_CHECK) {
                    Log.e(
                            logTag,
                            "Bundle验证失败: " + (throwable != null ? throwable.getMessage() : ""));
                  } else {
                    Log.e(
                            logTag,
                            "热更新失败: " + (throwable != null ? throwable.getMessage() : ""));
                  }
                } else {
                  Log.e(logTag, "热更新失败: " + (throwable != null ? throwable.getMessage() : ""));
                }
              }

              @Override
              public void onGrayStatus(@NonNull UpdateTask task, boolean inGray) {
                super.onGrayStatus(task, inGray);
                if (inGray) {
                  Log.d(logTag, "热更新命中灰度");
                } else {
                  Log.d(logTag, "热更新未命中灰度");
                }
              }

              // The root view is rebuilt so the cached view picks up the new bundle;
              // RnPreloadManager defers this while its screen is started.
              @Override
              public void onSuccess(@NonNull UpdateTask task, @NonNull String version) {
                // 更新失效的rootView
                RnPreloadManager.getInstance().reload();

                loading = false;

                // Read again because the manager may hand out a different loader after the update.
                bundleLoader = bundleManager.getBundleLoader();
              }
            });
  }
}
