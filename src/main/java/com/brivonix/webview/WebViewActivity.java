/*
 * Abstract base activity that creates one WebView, applies fixed settings, and routes main-frame
 * navigation through the UrlUtils policy: navigable URLs load in place, the request-based callback
 * reloads plain http as https, other external schemes go to another app through an Intent, and the
 * rest are blocked. Subclasses fill the empty hooks and may supply a JavaScript interface.
 * setupWebView must run before loadUrl, which returns false while the WebView is null.
 */
package com.brivonix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.safedk.android.utils.Logger;

import java.util.Locale;

import common.BaseContextWrapper;

/**
 * WebView 기반 Activity 공통 베이스.
 *
 * <p>URL 허용/차단, 외부 앱 handoff 등 WebView 보안 정책을 일관되게 적용한다.
 * 로그에 남기는 URL은 {@link UrlUtils#truncateForLog(String)}로 길이를 제한한다.
 */
public abstract class WebViewActivity extends AppCompatActivity {

    private static final String TAG = "WebView";
    private WebView webView;
    /**
     * URL from the latest onPageStarted; handleLoadError ignores errors reported for any other
     * URL.
     */
    private String currentUrl;
    private boolean allowFileUrl;

    /** wrapBaseContext()로 감싼 Context를 attach한다. */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(wrapBaseContext(newBase));
    }

    /** base Context를 감싸기 위한 hook. */
    protected Context wrapBaseContext(Context base) {
        return BaseContextWrapper.wrap(base);
    }

    /** 현재 화면의 WebView. 초기화 전에는 null. */
    protected final WebView getWebView() {
        return webView;
    }

    /**
     * WebView를 초기화하고 content view로 설정한다.
     * parent가 있으면 해당 부모의 레이아웃 안에 삽입한다.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected final void setupWebView(@Nullable android.view.ViewGroup parent) {
        // A second call is a no-op, so settings and clients are applied once per WebView.
        if (webView != null) return;
        webView = new WebView(this);
        if (parent != null) {
            parent.addView(webView, new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            setContentView(webView);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookie acceptance is a per-WebView setting, hence the webView argument.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
            onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength));

        // Both the object and a non-empty name are required; if either is missing nothing is
        // exposed to page scripts.
        Object jsInterface = getJavascriptInterface();
        String jsInterfaceName = getJavascriptInterfaceName();
        if (jsInterface != null && jsInterfaceName != null && !jsInterfaceName.isEmpty()) {
            webView.addJavascriptInterface(jsInterface, jsInterfaceName);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // onPageCommitVisible also calls onProgressComplete, so the hook can run twice for
                // one load and must tolerate repeats.
                if (newProgress >= 100) {
                    onProgressComplete();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                onTitleChanged(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                onProgressComplete();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures are handled. A null error is passed on as code -1 with
                // an empty description, which isIgnorableLoadError treats as ignorable.
                if (request == null || !request.isForMainFrame()) return;
                String failingUrl = request.getUrl() == null ? "" : request.getUrl().toString();
                int errorCode = error == null ? -1 : error.getErrorCode();
                String description = error == null || error.getDescription() == null
                    ? "" : error.getDescription().toString();
                handleLoadError(failingUrl, errorCode, description);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Used only below API 23, where the request-based overload is not delivered, so
                // each error is handled once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    handleLoadError(failingUrl, errorCode, description);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP status errors are only logged, never treated as a failed load, and only for
                // the main frame on API 23 and up.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || request == null || !request.isForMainFrame()) return;
                String statusCode = errorResponse == null ? "" : String.valueOf(errorResponse.getStatusCode());
                Log.w(TAG, "http error " + statusCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request == null || request.getUrl() == null) return false;
                if (!request.isForMainFrame()) return false;
                return handleMainFrameNavigation(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // From API 24 the request-based overload handles navigation, so this returns false
                // to avoid a second check. This path blocks or hands off but does not attempt the
                // https upgrade.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return false;
                if (!UrlUtils.isBlockedUrl(url, allowFileUrl)) return false;
                if (UrlUtils.isExternalUrl(url)) {
                    if (handoffToExternalApp(url)) {
                        Log.i(TAG, "handoff main-frame nav " + UrlUtils.truncateForLog(url));
                    }
                    // Returns true even when no app took the URL, so an external scheme never
                    // loads inside the WebView.
                    return true;
                }
                Log.w(TAG, "block main-frame nav " + UrlUtils.truncateForLog(url));
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                // Recorded before the hook so handleLoadError compares failures against the page
                // now loading.
                currentUrl = url;
                onPageStarted2(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onNavigationUpdated();
                onPageFinished2(url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                onNavigationUpdated();
            }

        });

    }

    /** JS Interface 객체. 포함하지 않으면 null 반환. */
    @Nullable
    protected Object getJavascriptInterface() {
        return null;
    }

    /** JS Interface 이름. getJavascriptInterface()가 null이면 무시됨. */
    @Nullable
    protected String getJavascriptInterfaceName() {
        return null;
    }

    protected void onTitleChanged(String title) {
    }

    protected void onNavigationUpdated() {
    }

    protected void onPageStarted2(String url) {
    }

    protected void onPageFinished2(String url) {
    }

    protected void onProgressComplete() {
    }

    protected void onLoadFailed() {
    }

    private void handleLoadError(String failingUrl, int errorCode, String description) {
        // Example: code -1 with a description lacking ERR_ is ignored, but code -1 with
        // net::ERR_FAILED on currentUrl passes both checks and calls onLoadFailed. An empty
        // failingUrl or null currentUrl never counts as different.
        if (UrlUtils.isIgnorableLoadError(errorCode, description)
            || UrlUtils.isDifferentUrl(failingUrl, currentUrl)) {
            Log.d(TAG, "ignore load error " + errorCode + " " + description);
            return;
        }
        Log.e(TAG, "load error " + description);
        onLoadFailed();
    }

    /** JS Interface를 제거하고 WebView를 해제한다. */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The name getter is asked again here, so it must return the same name used in
            // setupWebView for the interface to be removed.
            String jsInterfaceName = getJavascriptInterfaceName();
            if (jsInterfaceName != null && !jsInterfaceName.isEmpty()) {
                webView.removeJavascriptInterface(jsInterfaceName);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * 현재 WebView에서 URL을 로드한다. 보안 정책을 통과한 URL만 로드한다.
     * @return URL이 허용됐으면 true, 차단됐으면 false.
     */
    protected final boolean loadUrl(String url, boolean allowFileUrl) {
        if (webView == null) return false;
        if (!UrlUtils.isAllowedUrl(url, allowFileUrl)) return false;
        // Stored only after the URL passes, so a rejected call keeps the previous policy.
        this.allowFileUrl = allowFileUrl;
        boolean isFileUrl = url.startsWith("file://");
        // File access is reset on every load, so it is off again after loading an https URL.
        webView.getSettings().setAllowFileAccess(isFileUrl && allowFileUrl);
        webView.loadUrl(url);
        return true;
    }

    /** Activity를 시작한다. Intent가 null이면 아무것도 하지 않는다. */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is dropped; start failures such as ActivityNotFoundException propagate to
        // the caller.
        if (intent == null) return;
        activity.startActivity(intent);
    }

    private boolean handleMainFrameNavigation(WebView view, String url) {
        if (UrlUtils.isNavigableUrl(url, allowFileUrl)) {
            return false;
        }
        String upgraded = UrlUtils.upgradeToHttps(url);
        if (upgraded != null && view != null) {
            Log.i(TAG, "upgrade http " + UrlUtils.truncateForLog(url));
            view.loadUrl(upgraded);
            return true;
        }
        if (UrlUtils.isExternalUrl(url)) {
            if (handoffToExternalApp(url)) {
                Log.i(TAG, "handoff main-frame nav " + UrlUtils.truncateForLog(url));
            }
            return true;
        }
        Log.w(TAG, "block main-frame nav " + UrlUtils.truncateForLog(url));
        return true;
    }

    private boolean handoffToExternalApp(String url) {
        // javascript:, data: and content: URLs are never turned into intents.
        if (url == null || url.isEmpty() || UrlUtils.isNonWebScheme(url)) {
            return false;
        }
        Intent intent;
        try {
            intent = buildIntent(url);
        } catch (Exception e) {
            Log.w(TAG, "handoff parse failed " + e.getMessage() + " " + UrlUtils.truncateForLog(url));
            return false;
        }
        try {
            startActivitySafely(this, intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // The fallback extra comes from a parsed intent: URL; it loads in place only if it
            // passes the navigable check, otherwise the handoff fails.
            String fallback = intent.getStringExtra("browser_fallback_url");
            if (fallback != null && webView != null && UrlUtils.isNavigableUrl(fallback, allowFileUrl)) {
                Log.i(TAG, "handoff fallback " + UrlUtils.truncateForLog(fallback));
                webView.loadUrl(fallback);
                return true;
            }
            Log.w(TAG, "no handler for " + UrlUtils.truncateForLog(url));
            return false;
        } catch (Exception e) {
            Log.w(TAG, "handoff failed " + e.getMessage() + " " + UrlUtils.truncateForLog(url));
            return false;
        }
    }

    /** scheme-aware Intent 생성. */
    private static Intent buildIntent(String url) throws Exception {
        String lower = url.toLowerCase(java.util.Locale.US);
        Intent intent;
        if (lower.startsWith("intent:") || lower.startsWith("android-app:")) {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Parsed intents are limited to browsable targets, and clearing component and selector
            // makes the system resolve the target by action, data and category instead of an
            // explicit component named in the URL.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void onDownloadStart(String url, String userAgent, String contentDisposition,
                                 String mimeType, long contentLength) {
        Log.i(TAG, "download " + UrlUtils.truncateForLog(url));
        // Downloads are not saved here; the URL is handed to another app through a view or parsed
        // intent, and if that fails it is only logged.
        if (handoffToExternalApp(url)) {
            return;
        }
        Log.w(TAG, "block download " + UrlUtils.truncateForLog(url));
    }
}
