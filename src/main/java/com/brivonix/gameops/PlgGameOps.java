package com.brivonix.gameops;

import android.app.Activity;
import android.content.Context;

import com.brivonix.webview.WebPageOptions;

import gameopscore.GameOpsClient;

/**
 * GameOps public API. Each method catches {@link Throwable} around the delegate
 * call; most report it to the client's {@code handleApiError(api, throwable)}.
 */
public final class PlgGameOps {

    /** Inbox claim action. */
    public static final String ACTION_CLAIM = "claim";
    /** Inbox delete action. */
    public static final String ACTION_DELETE = "delete";
    /** Inbox read action. */
    public static final String ACTION_READ = "read";

    /** Lazily-initialized holder for the shared client. */
    private static class ClientHolder {
        /**
         * The JVM runs class initialization once, under its own locking, so the client is created
         * a single time on first access even when callers race.
         */
        static final GameOpsClient client = new GameOpsClient();
    }

    private PlgGameOps() {}

    /** Closes the open page. */
    public static void closePage() {
        try {
            ClientHolder.client.closePage();
        } catch (Throwable t) {
            ClientHolder.client.handleApiError("closePage", t);
        }
    }

    /** Closes the open survey. */
    public static void closeSurvey() {
        try {
            ClientHolder.client.closeSurvey();
        } catch (Throwable t) {
            ClientHolder.client.handleApiError("closeSurvey", t);
        }
    }

    /** Fetches data of the given GameOps type. */
    public static void fetch(int gameOpsType) {
        try {
            // gameOpsType is passed on unchecked, and GameOpsType.isFetchable is not consulted
            // here.
            ClientHolder.client.fetch(gameOpsType);
        } catch (Throwable t) {
            ClientHolder.client.handleApiError("fetch", t);
        }
    }

    /** Loads an Inbox page. */
    public static void fetchInbox(int page, int size) {
        try {
            // page and size are passed through without any range check.
            ClientHolder.client.fetchInbox(page, size);
        } catch (Throwable t) {
            ClientHolder.client.handleApiError("fetchInbox", t);
        }
    }

    /** Initializes GameOps with the host {@link Context} and {@link GameOpsInitConfig}. */
    public static void init(Context context, GameOpsInitConfig config, GameOpsCallback callback) {
        try {
            // A Throwable from init goes to handleApiError instead of propagating to the caller.
            ClientHolder.client.init(context, config, callback);
        } catch (Throwable t) {
            ClientHolder.client.handleApiError("init", t);
        }
    }

    /** Opens a WebView page for the given URL with the supplied options. */
    public static void openPage(Activity activity, String url, WebPageOptions options) {
        try {
            ClientHolder.client.openPage(activity, url, options);
        } catch (Throwable t) {
            ClientHolder.client.handleApiError("openPage", t);
        }
    }

    /** Opens the survey WebView UI at the supplied URL. */
    public static void openSurvey(Activity activity, String url) {
        // Survey calls without options use surveyPageOptions().
        openSurvey(activity, url, surveyPageOptions());
    }

    /**
     * Errors are reported as "openSurvey" no matter which overload was called.
     */
    public static void openSurvey(Activity activity, String url, WebPageOptions options) {
        try {
            ClientHolder.client.openSurvey(activity, url, options);
        } catch (Throwable t) {
            ClientHolder.client.handleApiError("openSurvey", t);
        }
    }

    /** Shows the survey invitation popup. */
    public static void openSurveyPopup(Activity activity) {
        openSurveyPopup(activity, surveyPageOptions());
    }

    public static void openSurveyPopup(Activity activity, WebPageOptions options) {
        try {
            ClientHolder.client.openSurveyPopup(activity, options);
        } catch (Throwable t) {
            ClientHolder.client.handleApiError("openSurveyPopup", t);
        }
    }

    /** Releases GameOps resources. */
    public static void release() {
        try {
            ClientHolder.client.release();
        } catch (Throwable t) {
            ClientHolder.client.handleApiError("release", t);
        }
    }

    /** Sets the GameOps language. */
    public static void setLanguage(String lang) {
        try {
            ClientHolder.client.setLanguage(lang);
        } catch (Throwable t) {
            ClientHolder.client.handleApiError("setLanguage", t);
        }
    }

    /** Shows or hides the page bottom bar. */
    public static void setPageBottomBarVisible(boolean visible) {
        try {
            ClientHolder.client.setPageBottomBarVisible(visible);
        } catch (Throwable t) {
            ClientHolder.client.handleApiError("setPageBottomBarVisible", t);
        }
    }

    /** Shows or hides the page navigation bar. */
    public static void setPageNavigationBarVisible(boolean visible) {
        try {
            ClientHolder.client.setPageNavigationBarVisible(visible);
        } catch (Throwable t) {
            ClientHolder.client.handleApiError("setPageNavigationBarVisible", t);
        }
    }

    /** Shows or hides the page system status bar. */
    public static void setPageStatusBarVisible(boolean visible) {
        try {
            ClientHolder.client.setPageStatusBarVisible(visible);
        } catch (Throwable t) {
            ClientHolder.client.handleApiError("setPageStatusBarVisible", t);
        }
    }

    /** Shows or hides the page title bar back button. */
    public static void setPageTitleBarBackButtonVisible(boolean visible) {
        try {
            ClientHolder.client.setPageTitleBarBackButtonVisible(visible);
        } catch (Throwable t) {
            ClientHolder.client.handleApiError("setPageTitleBarBackButtonVisible", t);
        }
    }

    /** Shows or hides the page title bar. */
    public static void setPageTitleBarVisible(boolean visible) {
        try {
            ClientHolder.client.setPageTitleBarVisible(visible);
        } catch (Throwable t) {
            ClientHolder.client.handleApiError("setPageTitleBarVisible", t);
        }
    }

    /** Sets the player's user token. */
    public static void setUserToken(String userToken) {
        try {
            ClientHolder.client.setUserToken(userToken);
        } catch (Throwable t) {
            ClientHolder.client.handleApiError("setUserToken", t);
        }
    }

    /**
     * Survey pages hide the bottom and navigation bars, keep the title back button and use white
     * chrome. A new options object is built on every call.
     */
    private static WebPageOptions surveyPageOptions() {
        return WebPageOptions.builder()
                .bottomBarVisible(false)
                .titleBarBackButtonVisible(true)
                .navigationBarVisible(false)
                .chromeColor("#FFFFFF")
                .build();
    }

    /** Sends an Inbox action: one of {@link #ACTION_CLAIM}, {@link #ACTION_DELETE}, {@link #ACTION_READ}. */
    public static void updateInbox(String action, long inboxId) {
        try {
            ClientHolder.client.updateInbox(action, inboxId);
        } catch (Throwable t) {
            // The error api name comes from the action. For example, "claim" reports as
            // "claimInbox", and a null action reports as "nullInbox".
            ClientHolder.client.handleApiError(action + "Inbox", t);
        }
    }

    /** Returns the GameOps SDK version string, or {@code ""} on a {@link Throwable}. */
    public static String version() {
        try {
            return ClientHolder.client.version();
        } catch (Throwable t) {
            // Unlike every other method here, version drops the Throwable without calling
            // handleApiError.
            return "";
        }
    }

    /** Opens a WebView page for the given URL with the supplied header title. */
    public static void openPage(Activity activity, String url, String title) {
        // Only the title is set. All other options keep the builder's defaults, and errors report
        // as "openPage".
        openPage(activity, url, WebPageOptions.builder().title(title).build());
    }

    /** Opens a WebView page for the given URL with the default options. */
    public static void openPage(Activity activity, String url) {
        // Delegates to the options overload, so errors are reported as "openPage".
        openPage(activity, url, WebPageOptions.defaults());
    }
}
