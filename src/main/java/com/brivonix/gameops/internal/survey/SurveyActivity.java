/*
 * Shows a survey web page and reports how it ended back through SurveyLauncher. Launch values come
 * from the Intent, the activity registers itself with SurveyLauncher while alive, and the page
 * talks to it through SurveyJsBridge. Bridge calls arrive off the UI thread and are posted back
 * with runOnUiThread. The page may hold the loading indicator until it sends "ready", with a 10
 * second limit, using the IDLE→HELD→READY states in loadState. The `reported` flag ensures each
 * loaded survey sends at most one close report.
 */
package com.brivonix.gameops.internal.survey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brivonix.gameops.R;
import com.brivonix.webview.WebChromeActivity;

import logging.GameOpsLog;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class SurveyActivity extends WebChromeActivity {

    private static final String TAG = "SurveyActivity";
    private static final String BRIDGE_NAME = "GameOpsSurvey";
    /**
     * Time from a successful holdLoading until the page is shown anyway if "ready" never arrives.
     */
    private static final int READY_TIMEOUT_MS = 10_000; // 单次 holdLoading 窗口

    private static final int LOAD_IDLE = 0;
    private static final int LOAD_HELD = 1;
    private static final int LOAD_READY = 2;

    private String surveyId = "";
    /**
     * Volatile because the bridge thread reads it through getParamsJson while the UI thread
     * replaces it on each load.
     */
    private volatile String paramsJson = "{}";
    /**
     * Set once a result is sent or deliberately dropped; loadSurvey clears it for each new survey.
     */
    private boolean reported;

    /**
     * Atomic because holdLoading runs on the bridge thread while the UI thread resets and
     * completes loading.
     */
    private final AtomicInteger loadState = new AtomicInteger(LOAD_IDLE);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable instance, so removeCallbacks can cancel the posted timeout.
     */
    private final Runnable readyTimeout = this::onReadyTimeout;
    private final RateLimiter rateLimiter = new RateLimiter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurveyParams params = SurveyLauncher.paramsFromIntent(getIntent());
        if (params == null || TextUtils.isEmpty(params.url)) {
            GameOpsLog.error(TAG, "missing open params");
            // Marked as reported before finishing, so onDestroy does not send a second report
            // after this "failed"/"empty_url" one.
            reported = true;
            SurveyLauncher.notifyClosed("", "failed", "empty_url", null);
            finish();
            return;
        }
        setupLayout(R.layout.gameops_activity_page, ContextCompat.getColor(this, R.color.gameops_survey_content));
        ((ProgressBar) findViewById(R.id.gameops_web_loading_progress))
                .setIndeterminateDrawable(ContextCompat.getDrawable(this, R.drawable.gameops_survey_progress_ring));
        // Registered before loading, so SurveyLauncher.requestClose and requestFinish can reach
        // this instance.
        SurveyLauncher.attach(this);
        loadSurvey(params);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        SurveyParams params = SurveyLauncher.paramsFromIntent(intent);
        if (params != null && !TextUtils.isEmpty(params.url)) {
            // The previous survey is reported as closed before loadSurvey clears `reported` and
            // replaces surveyId; in the other order, its close would be lost or sent under the new
            // id.
            reportOnce("closed", null, null);
            loadSurvey(params);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(readyTimeout);
        // A configuration-change recreation is not the survey ending, so no report is sent.
        if (!isChangingConfigurations()) {
            reportOnce(isInError() ? "failed" : "closed",
                    isInError() ? "load_error" : null, null);
        }
        SurveyLauncher.detach(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        WebView view = getWebView();
        // Browser history is used first; only when the page cannot go back, or is in error, does
        // Back end the survey.
        if (!isInError() && view != null && view.canGoBack()) {
            view.goBack();
        } else if (isInError()) {
            finishWith("failed", "load_error", null);
        } else {
            finishWith("closed", null, null);
        }
    }

    /**
     * Resets the per-survey state before loading, so getContext from the new page already sees the
     * new paramsJson. cancelReadyTimeout returns loadState to IDLE so the new page can hold
     * loading again. If loadUrl refuses the URL, the survey ends as "failed"/"invalid_url".
     */
    private void loadSurvey(SurveyParams params) {
        reported = false;
        surveyId = params.surveyId;
        paramsJson = params.toJson();
        applyOptions(params.pageOptions);
        cancelReadyTimeout();
        beginLoad();
        GameOpsLog.info(TAG, "load surveyId=" + surveyId + " url=" + params.url);
        if (!loadUrl(params.url, params.allowFileUrl)) {
            finishWith("failed", "invalid_url", null);
        }
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.gameops_survey_popup_header);
    }

    @Override
    protected boolean isLoadingOverlayEnabled() {
        return false;
    }

    @Override
    protected String getJavascriptInterfaceName() {
        return BRIDGE_NAME;
    }

    @Override
    protected Object getJavascriptInterface() {
        // A new bridge object bound to this activity is returned each time.
        return new SurveyJsBridge(this);
    }

    @Override
    protected void onExitRequested() {
        finishWith("closed", null, null);
    }

    @Override
    protected void showErrorView() {
        // Removes a pending ready timeout, so it no longer fires after the error view is shown.
        handler.removeCallbacks(readyTimeout);
        getPageController().showError(
                getString(R.string.gameops_survey_load_failed),
                getString(R.string.gameops_survey_close),
                R.drawable.gameops_btn_filled,
                ContextCompat.getColor(this, R.color.gameops_chrome_icon),
                this::onLoadErrorButton);
    }

    @Override
    protected void onPageReset() {
        cancelReadyTimeout();
    }

    private void onLoadErrorButton(View view) {
        finishWith("failed", "load_error", null);
    }

    /**
     * Only the first status reaches the listener, because reportOnce ignores later calls. Calling
     * finish is skipped when it is already under way.
     */
    private void finishWith(String status, String reason, JSONObject data) {
        reportOnce(status, reason, data);
        if (!isFinishing()) {
            finish();
        }
    }

    private void finishClosed() {
        finishWith("closed", null, null);
    }

    private void finishNow() {
        // Marks the survey as reported without notifying, so neither this path nor onDestroy sends
        // a close callback.
        reported = true;
        finish();
    }

    private void reportOnce(String status, String reason, JSONObject data) {
        if (reported) {
            return;
        }
        reported = true;
        SurveyLauncher.notifyClosed(surveyId, status, reason, data);
    }

    void notifyReady(String state) {
        runOnUiThread(() -> onH5Ready(state));
    }

    private void onH5Ready(String state) {
        GameOpsLog.info(TAG, "h5 ready id=" + surveyId + " state=" + state);
        markReadyAndShow();
    }

    private void onReadyTimeout() {
        GameOpsLog.warn(TAG, "h5 ready timeout id=" + surveyId);
        markReadyAndShow();
    }

    /**
     * The first call after a load moves IDLE to HELD and starts the timeout. Repeated calls while
     * HELD return true without restarting the timer. Once READY they return false, which the
     * bridge reports as "loading_dismissed".
     */
    boolean holdLoading() {
        if (loadState.compareAndSet(LOAD_IDLE, LOAD_HELD)) {
            GameOpsLog.info(TAG, "h5 hold loading id=" + surveyId);
            handler.postDelayed(readyTimeout, READY_TIMEOUT_MS);
            return true;
        }
        return loadState.get() == LOAD_HELD;
    }

    private void cancelReadyTimeout() {
        handler.removeCallbacks(readyTimeout);
        loadState.set(LOAD_IDLE);
    }

    private void markReadyAndShow() {
        handler.removeCallbacks(readyTimeout);
        // READY is set before onProgressComplete, so the override below lets the base completion
        // through.
        loadState.set(LOAD_READY);
        onProgressComplete();
    }

    @Override
    protected void onProgressComplete() {
        // Base completion is suppressed while HELD. From IDLE it switches straight to READY, so a
        // later holdLoading fails. For example, after holdLoading → HELD, progress completion does
        // nothing until "ready" or the timeout sets READY.
        if (loadState.get() == LOAD_READY || loadState.compareAndSet(LOAD_IDLE, LOAD_READY)) {
            super.onProgressComplete();
        }
    }

    void reportResultOnUiThread(SurveyResult result) {
        runOnUiThread(() -> finishWithResult(result));
    }

    private void finishWithResult(SurveyResult result) {
        finishWith(result.status, null, result.data);
    }

    void requestCloseOnUiThread() {
        runOnUiThread(this::finishClosed);
    }

    void requestFinishOnUiThread() {
        runOnUiThread(this::finishNow);
    }

    boolean tryOpenCustomer(CustomerEntrance entrance) {
        if (entrance == null) {
            return true;
        }
        // A false result here is turned by the bridge into "customer_busy"; the check uses uptime,
        // so wall-clock changes do not affect it.
        if (!rateLimiter.tryAcquire(SystemClock.uptimeMillis())) {
            GameOpsLog.warn(TAG, "openCustomer ignored: too frequent id=" + surveyId);
            return false;
        }
        runOnUiThread(() -> handleOpenCustomer(entrance));
        return true;
    }

    private void handleOpenCustomer(CustomerEntrance entrance) {
        // The activity may have started finishing between posting this and running it, in which
        // case nothing is sent.
        if (isFinishing()) {
            return;
        }
        // The host is told about the entrance first, and only then is the survey closed with
        // reason "open_customer" when the entrance asks for it.
        SurveyLauncher.notifyCustomerOpen(surveyId, entrance.entranceId,
                entrance.buildParams(surveyId));
        if (entrance.closeSurvey) {
            finishWith("closed", "open_customer", null);
        }
    }

    void applyChrome(JSONObject data) {
        postBarVisibility(data);
    }

    /**
     * Called on the bridge thread; reads the volatile field once and falls back to "{}".
     */
    String getParamsJson() {
        String json = paramsJson;
        return json == null || json.isEmpty() ? "{}" : json;
    }
}
