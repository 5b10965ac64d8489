/*
 * Concrete page activity: it reads launch args from the intent, builds the chrome through
 * setupLayout, registers itself with WebPageHost and loads the URL. Each loaded URL reports at
 * most one terminal event (closed or failed) to the host listener; the finished flag that
 * reportStatus sets and loadConfig clears enforces this. The package-private post* methods let
 * other classes in the package move close and bar changes onto the UI thread.
 */
package com.brivonix.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brivonix.gameops.R;

import org.json.JSONObject;

import support.LanguageHelper;

/**
 * 内置网页容器。
 */
public final class WebPageActivity extends WebChromeActivity {

    /**
     * URL of the current load, used as the URL in dispatched events; replaced on each loadConfig.
     */
    private String url = "";
    /**
     * True once a terminal event has been reported or deliberately skipped; loadConfig resets it
     * for the next URL.
     */
    private boolean finished;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebPageConfig config = WebPageHost.parseLaunchArgs(getIntent());
        if (config == null || TextUtils.isEmpty(config.url)) {
            Log.e(TAG, "missing open params");
            // Marked finished before finish(), so onDestroy sends no second event after this
            // empty_url failure.
            finished = true;
            WebPageHost.dispatchEvent("", "failed", "empty_url");
            finish();
            return;
        }

        // setupLayout must come before loadConfig, which uses the views and the page controller.
        setupLayout(R.layout.gameops_activity_page, ContextCompat.getColor(this, R.color.gameops_page_content));
        WebPageHost.setActivity(this);
        loadConfig(config);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WebPageConfig config = WebPageHost.parseLaunchArgs(intent);
        // A valid new URL first closes out the previous page's event, then loadConfig resets the
        // flag for the new one; an intent without a URL is ignored and the current page stays.
        if (config != null && !TextUtils.isEmpty(config.url)) {
            reportStatus("closed", null);
            loadConfig(config);
        }
    }

    @Override
    protected void onDestroy() {
        // Configuration changes recreate the activity without reporting. A real destroy reports
        // failed/load_error if the last load errored and closed otherwise, unless an event was
        // already sent.
        if (!isChangingConfigurations()) {
            reportStatus(
                isInError() ? "failed" : "closed",
                isInError() ? "load_error" : null
            );
        }
        WebPageHost.clearActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onExitRequested() {
        handleBackOrClose();
    }

    @Override
    protected void showErrorView() {
        getPageController().showError(
            getString(R.string.gameops_page_load_failed),
            getString(R.string.gameops_page_retry),
            R.drawable.gameops_btn_outline,
            ContextCompat.getColor(this, R.color.gameops_text_primary),
            this::onRetryClicked
        );
    }

    @Override
    public void onBackPressed() {
        WebView webView = getWebView();
        // Back steps through WebView history first, but not while an error is shown; in that case
        // it closes with a failed event.
        if (!isInError() && webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        handleBackOrClose();
    }

    private void handleBackOrClose() {
        if (isInError()) {
            finishWithStatus("failed", "load_error");
        } else {
            finishWithStatus("closed", null);
        }
    }

    /**
     * Reports before finishing; the isFinishing guard avoids a second finish() on repeat calls,
     * and reportStatus's flag keeps the event single.
     */
    private void finishWithStatus(String status, @Nullable String reason) {
        reportStatus(status, reason);
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected Object getJavascriptInterface() {
        return new GameOpsBridge(this);
    }

    @Override
    protected String getJavascriptInterfaceName() {
        return "GameOpsPage";
    }

    void postFinishAsClosed() {
        runOnUiThread(this::finishAsClosed);
    }

    private void finishAsClosed() {
        finishWithStatus("closed", null);
    }

    void postFinishAsClosedUi() {
        runOnUiThread(this::finishAsClosedUi);
    }

    private void finishAsClosedUi() {
        finishWithStatus("closed", null);
    }

    void postFinishWithoutReport() {
        runOnUiThread(this::markFinishedAndFinish);
    }

    /**
     * Finishes with the flag already set, so onDestroy dispatches no event for this close.
     */
    private void markFinishedAndFinish() {
        finished = true;
        finish();
    }

    void postBottomBarVisible(boolean visible) {
        runOnUiThread(() -> applyBottomBarVisibleUi(visible));
    }

    void postBarState(JSONObject json) {
        // postBarVisibility already moves the work to the UI thread, so no extra runOnUiThread is
        // needed here.
        postBarVisibility(json);
    }

    void postNavigationBarVisible(boolean visible) {
        runOnUiThread(() -> applyNavigationBarVisibleUi(visible));
    }

    void postStatusBarVisible(boolean visible) {
        runOnUiThread(() -> applyStatusBarVisibleUi(visible));
    }

    void postTitleBarBackButtonVisible(boolean visible) {
        runOnUiThread(() -> applyTitleBarBackButtonUi(visible));
    }

    void postTitleBarVisible(boolean visible) {
        runOnUiThread(() -> applyTitleBarVisibleUi(visible));
    }

    private void applyBottomBarVisibleUi(boolean visible) {
        setBottomBarVisible(visible);
    }

    private void applyNavigationBarVisibleUi(boolean visible) {
        setNavigationBarVisible(visible);
    }

    private void applyStatusBarVisibleUi(boolean visible) {
        setStatusBarVisible(visible);
    }

    private void applyTitleBarBackButtonUi(boolean visible) {
        setTitleBarBackButtonVisible(visible);
    }

    private void applyTitleBarVisibleUi(boolean visible) {
        setTitleBarVisible(visible);
    }

    private void onRetryClicked(View view) {
        reloadPage();
    }

    /**
     * Order: reset the report flag, apply the chrome, show loading, then load. A URL that loadUrl
     * rejects ends the activity with failed/invalid_url.
     */
    private void loadConfig(WebPageConfig config) {
        finished = false;
        url = config.url;
        applyPage(
            config.title,
            config.titleBarVisible,
            config.titleBarBackButtonVisible,
            config.bottomBarVisible,
            config.statusBarVisible,
            config.navigationBarVisible,
            config.chromeColor
        );
        beginLoad();
        Log.i(TAG, "load url=" + url);
        if (!loadUrl(config.url, config.allowFileUrl)) {
            finishWithStatus("failed", "invalid_url");
        }
    }

    private void reportStatus(String status, @Nullable String reason) {
        // Only the first call after loadConfig dispatches; later calls return early.
        if (finished) return;
        finished = true;
        WebPageHost.dispatchEvent(url, status, reason);
    }

    /**
     * Returns {"lang": ...}; if put throws, the empty object is returned.
     */
    JSONObject createLangJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("lang", LanguageHelper.currentLanguage());
        } catch (Exception ignored) {
        }
        return json;
    }

    private static final String TAG = "WebPageActivity";

}
