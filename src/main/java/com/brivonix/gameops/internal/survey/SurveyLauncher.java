/*
 * Static relay between the host app and SurveyActivity. `putParams` writes the launch values into
 * Intent extras, and `paramsFromIntent` reads them back into SurveyParams. A single static
 * listener receives close and customer-open events. A weak reference to the live activity serves
 * requestClose and requestFinish. `isHoldActive` reports whether a survey is showing or was closed
 * within a short extended window.
 */
package com.brivonix.gameops.internal.survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.brivonix.webview.WebPageOptions;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 问卷启动 / 结果中继。参数通过 Intent extras 传递；
 * 仅用 static listener + activityRef 转发结果。
 */
public final class SurveyLauncher {

    public interface SurveyListener {
        void onSurveyClosed(String surveyId, String status, @Nullable String reason,
                            @Nullable JSONObject data);

        void onCustomerOpen(String surveyId, String entranceId, JSONObject params);
    }

    private static final String EX_SURVEY_ID = "com.brivonix.gameops.survey.SURVEY_ID";
    private static final String EX_URL = "com.brivonix.gameops.survey.URL";
    private static final String EX_LANG = "com.brivonix.gameops.survey.LANG";
    private static final String EX_APP_ID = "com.brivonix.gameops.survey.APP_ID";
    private static final String EX_DEVICE_ID = "com.brivonix.gameops.survey.DEVICE_ID";
    private static final String EX_SECURITY_TOKEN = "com.brivonix.gameops.survey.SECURITY_TOKEN";
    private static final String EX_TOKEN = "com.brivonix.gameops.survey.TOKEN";
    private static final String EX_ALLOW_FILE_URL = "com.brivonix.gameops.survey.ALLOW_FILE_URL";
    private static final String EX_PAGE_OPTIONS = "com.brivonix.gameops.survey.PAGE_OPTIONS";

    /**
     * A weak reference, so the static field does not keep a destroyed activity in memory.
     */
    private static volatile WeakReference<SurveyActivity> activityRef;
    private static volatile SurveyListener listener;
    /**
     * Uptime deadline in milliseconds for isHoldActive; 0 means no hold.
     */
    private static volatile long holdUntil;

    public static void putParams(Intent intent, String surveyId, String url, String lang,
                                 String appId, String deviceId, String securityToken,
                                 String token, boolean allowFileUrl,
                                 @Nullable WebPageOptions options) {
        // A null options value is replaced with WebPageOptions.defaults(). When the extra is
        // missing, paramsFromIntent uses a different fallback that hides both bars.
        WebPageOptions resolved = options != null ? options : WebPageOptions.defaults();
        intent.putExtra(EX_SURVEY_ID, surveyId);
        intent.putExtra(EX_URL, url);
        intent.putExtra(EX_LANG, lang);
        intent.putExtra(EX_APP_ID, appId);
        intent.putExtra(EX_DEVICE_ID, deviceId);
        intent.putExtra(EX_SECURITY_TOKEN, securityToken);
        intent.putExtra(EX_TOKEN, token);
        intent.putExtra(EX_ALLOW_FILE_URL, allowFileUrl);
        intent.putExtra(EX_PAGE_OPTIONS, resolved);
    }

    static void attach(SurveyActivity activity) {
        // A newly attached activity cancels any hold left from an earlier extendHold.
        holdUntil = 0L;
        activityRef = new WeakReference<>(activity);
    }

    static void detach(SurveyActivity activity) {
        WeakReference<SurveyActivity> ref = activityRef;
        // The reference is cleared only for the same instance, so an older activity's late
        // onDestroy cannot detach a newer one that has already attached.
        if (ref != null && ref.get() == activity) {
            activityRef = null;
        }
    }

    public static void setListener(@Nullable SurveyListener value) {
        listener = value;
    }

    public static void clearListener(SurveyListener value) {
        // Clears only if the given listener is still the current one, so an earlier owner cannot
        // remove a listener that replaced it.
        if (listener == value) {
            listener = null;
        }
    }

    static void notifyClosed(String surveyId, String status, @Nullable String reason,
                             @Nullable JSONObject data) {
        // The volatile field is read once, so a concurrent clear cannot null it between the check
        // and the call.
        SurveyListener current = listener;
        if (current != null) {
            current.onSurveyClosed(surveyId, status, reason, data);
        }
    }

    static void notifyCustomerOpen(String surveyId, String entranceId, JSONObject params) {
        SurveyListener current = listener;
        if (current != null) {
            current.onCustomerOpen(surveyId, entranceId, params);
        }
    }

    /**
     * The survey ends through finishClosed, so the listener receives a "closed" report if none was
     * sent yet.
     */
    public static void requestClose() {
        SurveyActivity activity = currentActivity();
        if (activity != null) {
            activity.requestCloseOnUiThread();
        }
    }

    /** 清 hold 并关闭页面。 */
    public static void requestFinish() {
        // Unlike requestClose, this path sends no close report, because finishNow marks the survey
        // as reported.
        holdUntil = 0L;
        SurveyActivity activity = currentActivity();
        if (activity != null) {
            activity.requestFinishOnUiThread();
        }
    }

    /**
     * True while an attached activity is not finishing; after that, true until the holdUntil
     * deadline. For example, extendHold at uptime 10000 sets 12000, so it is true at 11500 and
     * false at 12000.
     */
    public static boolean isHoldActive() {
        Activity activity = currentActivity();
        if (activity != null && !activity.isFinishing()) {
            return true;
        }
        return SystemClock.uptimeMillis() < holdUntil;
    }

    public static void extendHold() {
        holdUntil = SystemClock.uptimeMillis() + 2_000L;
    }

    @Nullable
    static SurveyActivity currentActivity() {
        WeakReference<SurveyActivity> ref = activityRef;
        return ref == null ? null : ref.get();
    }

    @Nullable
    static SurveyParams paramsFromIntent(@Nullable Intent intent) {
        if (intent == null) {
            return null;
        }
        WebPageOptions options;
        // On API 33 and later, the typed getParcelableExtra overload is used; older versions use
        // the deprecated untyped form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            options = intent.getParcelableExtra(EX_PAGE_OPTIONS, WebPageOptions.class);
        } else {
            @SuppressWarnings("deprecation")
            WebPageOptions legacy = intent.getParcelableExtra(EX_PAGE_OPTIONS);
            options = legacy;
        }
        if (options == null) {
            options = WebPageOptions.builder().titleBarVisible(false).bottomBarVisible(false).build();
        }
        // Missing string extras come back as null, and SurveyParams turns them into "".
        return new SurveyParams(
                intent.getStringExtra(EX_SURVEY_ID),
                intent.getStringExtra(EX_URL),
                intent.getStringExtra(EX_LANG),
                intent.getStringExtra(EX_APP_ID),
                intent.getStringExtra(EX_DEVICE_ID),
                intent.getStringExtra(EX_SECURITY_TOKEN),
                intent.getStringExtra(EX_TOKEN),
                intent.getBooleanExtra(EX_ALLOW_FILE_URL, false),
                options);
    }
}
