/*
 * Static entry point for host code: it opens the web page activity, registers the event listener,
 * and forwards close and bar-visibility requests to WebPageHost. Every public call except bind,
 * unbind and startActivitySafely goes through runOnMain, so the work runs on the main thread
 * whatever thread the caller is on. open checks the URL and the calling activity before launching;
 * each rejection is reported to the listener as a failed event with a reason string rather than
 * thrown.
 */
package com.brivonix.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

/**
 * 第三方接入入口。
 *
 * <p>打开网页后，事件通过 {@link EventListener} 回调。
 */
public final class WebPage {

    /**
     * Main-looper handler that runOnMain uses to move blocks off background threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private WebPage() {
    }

    /**
     * In the shown code, status is "failed" with reason empty_url, invalid_url or load_error, or
     * "closed" with a null reason.
     */
    public interface EventListener {
        void onEvent(String url, String status, @Nullable String reason);
    }

    /** 打开内置网页（默认标题栏 / 底部栏 / 系统栏可见）。 */
    public static void open(Activity activity, String url) {
        open(activity, url, WebPageOptions.defaults(), false);
    }

    public static void open(Activity activity, String url, String title) {
        // The title passes through Builder.title, so a null title becomes empty and the default
        // title shows.
        open(activity, url, WebPageOptions.builder().title(title).build(), false);
    }

    public static void open(Activity activity, String url, WebPageOptions options) {
        open(activity, url, options, false);
    }

    /**
     * allowFileUrl is passed to UrlUtils.isAllowedUrl here and also stored in the launch args for
     * the activity's own loadUrl check.
     */
    public static void open(
        Activity activity,
        String url,
        WebPageOptions options,
        boolean allowFileUrl
    ) {
        runOnMain(() -> openOnMain(activity, url, options, allowFileUrl));
    }

    /** 注册宿主事件监听。 */
    public static void bind(@Nullable EventListener listener) {
        WebPageHost.setListener(listener);
    }

    public static void unbind(@Nullable EventListener listener) {
        WebPageHost.clearListener(listener);
    }

    /** 关闭当前网页子页面。 */
    public static void close() {
        runOnMain(WebPageHost::closeActivity);
    }

    public static void setTitleBarVisible(boolean visible) {
        runOnMain(() -> WebPageHost.setTitleBarVisible(visible));
    }

    public static void setTitleBarBackButtonVisible(boolean visible) {
        runOnMain(() -> WebPageHost.setTitleBarBackButtonVisible(visible));
    }

    public static void setBottomBarVisible(boolean visible) {
        runOnMain(() -> WebPageHost.setBottomBarVisible(visible));
    }

    public static void setNavigationBarVisible(boolean visible) {
        runOnMain(() -> WebPageHost.setNavigationBarVisible(visible));
    }

    public static void setStatusBarVisible(boolean visible) {
        runOnMain(() -> WebPageHost.setStatusBarVisible(visible));
    }

    public static void finishQuietly() {
        runOnMain(WebPageHost::refreshActivity);
    }

    /**
     * Checks run in this order: empty URL, disallowed URL, unusable activity. E.g. "  " trims to
     * empty and reports empty_url with an empty URL, while an allowed URL with a finishing
     * activity reports load_error.
     */
    private static void openOnMain(
        Activity activity,
        String url,
        WebPageOptions options,
        boolean allowFileUrl
    ) {
        String targetUrl = url != null ? url.trim() : "";
        WebPageOptions pageOptions = options != null ? options : WebPageOptions.defaults();
        if (TextUtils.isEmpty(targetUrl)) {
            WebPageHost.dispatchEvent("", "failed", "empty_url");
            return;
        }
        if (!UrlUtils.isAllowedUrl(targetUrl, allowFileUrl)) {
            Log.e(TAG, "open ignored: invalid url");
            WebPageHost.dispatchEvent(
                targetUrl,
                "failed",
                "invalid_url"
            );
            return;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.e(TAG, "open ignored: activity invalid");
            WebPageHost.dispatchEvent(targetUrl, "failed", "load_error");
            return;
        }
        Intent intent = new Intent(activity, WebPageActivity.class);
        // SINGLE_TOP: if the page activity is already on top, the new URL arrives through its
        // onNewIntent instead of a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        WebPageHost.putLaunchArgs(intent, targetUrl, pageOptions, allowFileUrl);
        Log.i(TAG, "open url=" + targetUrl
            + " statusBarVisible=" + pageOptions.statusBarVisible
            + " navigationBarVisible=" + pageOptions.navigationBarVisible);
        startActivitySafely(activity, intent);
    }

    /**
     * On the main thread the block runs inline and takes effect before the call returns; from
     * other threads it is queued and the call returns at once.
     */
    private static void runOnMain(Runnable block) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block.run();
        } else {
            MAIN.post(block);
        }
    }

    /** 经 SafeDK 记录后启动 Activity；intent 为空时忽略。 */
    public static void startActivitySafely(Activity activity, Intent intent) {
        // The trace line is logged before the null check, so it is written even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    private static final String TAG = "WebPage";

}
