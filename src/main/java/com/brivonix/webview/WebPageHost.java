/*
 * Static registry linking callers to the current web page activity and event listener, plus
 * helpers that write and read launch Intent extras under three shared keys. The activity is held
 * weakly, so each forwarding call does nothing once the activity is gone or unset; each forward
 * goes through a post method on the activity.
 */
package com.brivonix.webview;

import android.content.Intent;
import android.os.Build;

import java.lang.ref.WeakReference;

final class WebPageHost {
    /**
     * Volatile so a reference set on one thread is seen by others; the weak reference lets the
     * activity be collected without an explicit clear.
     */
    private static volatile WeakReference<WebPageActivity> activityRef;
    private static volatile WebPage.EventListener listener;

    static void setActivity(WebPageActivity value) {
        activityRef = new WeakReference<>(value);
    }

    static void setListener(WebPage.EventListener eventListener) {
        listener = eventListener;
    }

    static void closeActivity() {
        WebPageActivity activity = getActivity();
        if (activity != null) {
            activity.postFinishAsClosedUi();
        }
    }

    static WebPageActivity getActivity() {
        WeakReference<WebPageActivity> ref = activityRef;
        return ref == null ? null : ref.get();
    }

    /**
     * Clears only when the stored activity is this one, so a finishing old instance does not
     * unregister a newer one that already called setActivity.
     */
    static void clearActivity(WebPageActivity value) {
        WeakReference<WebPageActivity> ref = activityRef;
        if (ref != null && ref.get() == value) {
            activityRef = null;
        }
    }

    static void dispatchEvent(String type, String action, String payload) {
        WebPage.EventListener eventListener = listener;
        if (eventListener != null) {
            eventListener.onEvent(type, action, payload);
        }
    }

    /**
     * Uses postFinishWithoutReport rather than the postFinishAsClosedUi path that closeActivity
     * takes.
     */
    static void refreshActivity() {
        WebPageActivity activity = getActivity();
        if (activity != null) {
            activity.postFinishWithoutReport();
        }
    }

    static WebPageConfig parseLaunchArgs(Intent intent) {
        if (intent == null) {
            return null;
        }
        // API 33 and later use the typed getParcelableExtra overload; older releases use the
        // untyped one with a cast.
        WebPageOptions options = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? intent.getParcelableExtra("com.brivonix.webview.OPTIONS", WebPageOptions.class)
            : (WebPageOptions) intent.getParcelableExtra("com.brivonix.webview.OPTIONS");
        return new WebPageConfig(intent.getStringExtra("com.brivonix.webview.URL"),
            options == null ? WebPageOptions.defaults() : options,
            intent.getBooleanExtra("com.brivonix.webview.ALLOW_FILE_URL", false));
    }

    /**
     * URL and file flag go through WebPageConfig so a null URL is written as an empty string; the
     * options parcelable is written directly, with defaults substituted for null.
     */
    static void putLaunchArgs(Intent intent, String url, WebPageOptions options, boolean allowFileUrl) {
        WebPageConfig config = new WebPageConfig(url, options, allowFileUrl);
        intent.putExtra("com.brivonix.webview.URL", config.url);
        intent.putExtra("com.brivonix.webview.ALLOW_FILE_URL", config.allowFileUrl);
        intent.putExtra("com.brivonix.webview.OPTIONS",
            options == null ? WebPageOptions.defaults() : options);
    }

    static void setTitleBarVisible(boolean visible) {
        WebPageActivity activity = getActivity();
        if (activity != null) {
            activity.postTitleBarVisible(visible);
        }
    }

    static void setTitleBarBackButtonVisible(boolean visible) {
        WebPageActivity activity = getActivity();
        if (activity != null) {
            activity.postTitleBarBackButtonVisible(visible);
        }
    }

    static void setBottomBarVisible(boolean visible) {
        WebPageActivity activity = getActivity();
        if (activity != null) {
            activity.postBottomBarVisible(visible);
        }
    }

    static void setStatusBarVisible(boolean visible) {
        WebPageActivity activity = getActivity();
        if (activity != null) {
            activity.postStatusBarVisible(visible);
        }
    }

    static void setNavigationBarVisible(boolean visible) {
        WebPageActivity activity = getActivity();
        if (activity != null) {
            activity.postNavigationBarVisible(visible);
        }
    }

    /**
     * Compares by identity, so only the listener currently registered can remove itself.
     */
    static void clearListener(WebPage.EventListener value) {
        if (listener == value) {
            listener = null;
        }
    }
}
