/*
 * Base activity that wraps the WebView from WebViewActivity with a title bar, a bottom navigation
 * bar and system-bar control. A subclass calls setupLayout first, which inflates the layout,
 * builds the PageStateController and binds the buttons; applyPage or applyOptions then sets the
 * title, colors and bar visibility. Page callbacks from the parent (onPageStarted2,
 * onPageFinished2, onProgressComplete, onLoadFailed, onNavigationUpdated) share the hasError flag,
 * show or hide the loading overlay and refresh the back and forward buttons. System-bar visibility
 * is kept in two flags that applySystemBars turns into window insets, cutout mode and bar colors
 * whenever either flag changes.
 */
package com.brivonix.webview;

import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.brivonix.gameops.R;

import org.json.JSONObject;

import support.ColorHelper;
import support.PageStateController;

/**
 * 带标题栏/底部栏的 WebView 抽象基类。
 *
 * <p>提供顶栏标题、导航按钮（返回/前进/刷新/关闭）及栏位显示状态管理。
 */
public abstract class WebChromeActivity extends WebViewActivity {

    private View titleBarView;
    private TextView titleText;
    private View bottomBarView;
    private ImageButton titleBackButton;
    private ImageButton backButton;
    private ImageButton forwardButton;
    /**
     * Created in setupLayout; reloadPage, beginLoad and onProgressComplete dereference it without
     * a check, so none of them may run before setupLayout.
     */
    private PageStateController pageController;

    /**
     * Last applied bar color, kept so applySystemBars can repaint the window bars with it after
     * changing insets.
     */
    @ColorInt
    private int chromeColor = WebPageOptions.DEFAULT_CHROME_COLOR;
    /**
     * True when applyPage received a non-empty title; onTitleChanged then keeps page titles out of
     * the bar.
     */
    private boolean hasCustomTitle;
    /**
     * Set by onLoadFailed and cleared by beginLoad and reloadPage; while true, onProgressComplete
     * skips hideLoading.
     */
    private boolean hasError;
    /**
     * Both system-bar flags start visible; applySystemBars reads the pair, and
     * onWindowFocusChanged re-applies them when either is false.
     */
    private boolean statusBarVisible = true;
    private boolean navigationBarVisible = true;

    /**
     * Must run before the other methods here, because bindViews and applyChromeColor dereference
     * the views it finds. The same pageColor is painted on the controller, the web container and
     * the WebView, so no other background shows through while a page loads.
     */
    protected final void setupLayout(@LayoutRes int layoutRes, @ColorInt int pageColor) {
        setContentView(layoutRes);
        // The controller gets the content root plus the ids of the loading, error, label,
        // error-title and error-action views it toggles.
        pageController = new PageStateController(
            findViewById(android.R.id.content),
            R.id.gameops_web_loading,
            R.id.gameops_web_error,
            R.id.gameops_web_loading_label,
            R.id.gameops_web_error_title,
            R.id.gameops_web_error_action
        );
        pageController.applyBackgroundColor(pageColor);
        bindViews();
        // The container receives the WebView through setupWebView, and the WebView is painted only
        // after that call.
        ViewGroup container = findViewById(R.id.gameops_page_web_container);
        container.setBackgroundColor(pageColor);
        setupWebView(container);
        getWebView().setBackgroundColor(pageColor);
    }

    /**
     * Runs before setupWebView inside setupLayout; if getWebView still returns null at this point,
     * updateNavButtons disables both history buttons.
     */
    private void bindViews() {
        titleBarView = findViewById(R.id.gameops_page_title_bar);
        titleText = findViewById(R.id.gameops_page_title);
        bottomBarView = findViewById(R.id.gameops_page_nav);
        titleBackButton = findViewById(R.id.gameops_page_title_back);
        backButton = findViewById(R.id.gameops_page_back);
        forwardButton = findViewById(R.id.gameops_page_forward);

        titleBackButton.setOnClickListener(this::onTitleBackClicked);
        backButton.setOnClickListener(this::onBackClicked);
        forwardButton.setOnClickListener(this::onForwardClicked);
        findViewById(R.id.gameops_page_refresh).setOnClickListener(this::onRefreshClicked);
        findViewById(R.id.gameops_page_exit).setOnClickListener(this::onExitClicked);
        updateNavButtons();
    }

    /**
     * The title-bar arrow goes through the activity's back handling rather than stepping WebView
     * history directly.
     */
    private void onTitleBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Steps back in WebView history only; with no history the click does nothing instead of
     * closing the page.
     */
    private void onBackClicked(View view) {
        WebView webView = getWebView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    private void onForwardClicked(View view) {
        WebView webView = getWebView();
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
        }
    }

    private void onRefreshClicked(View view) {
        reloadPage();
    }

    private void onExitClicked(View view) {
        onExitRequested();
    }

    /**
     * GONE rather than INVISIBLE, so the web content takes the freed space; before bindViews the
     * call does nothing.
     */
    protected final void setTitleBarVisible(boolean visible) {
        if (titleBarView != null) {
            titleBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected final void setTitleBarBackButtonVisible(boolean visible) {
        if (titleBackButton != null) {
            titleBackButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected final void setBottomBarVisible(boolean visible) {
        if (bottomBarView != null) {
            bottomBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stores the flag, then re-applies both system bars, because insets and cutout mode depend on
     * the pair.
     */
    protected final void setStatusBarVisible(boolean visible) {
        statusBarVisible = visible;
        applySystemBars();
    }

    protected final void setNavigationBarVisible(boolean visible) {
        navigationBarVisible = visible;
        applySystemBars();
    }

    /**
     * Subclasses may override this to pass false to showLoading on reload and page start.
     */
    protected boolean isLoadingOverlayEnabled() {
        return true;
    }

    protected String getDefaultTitle() {
        return getString(R.string.gameops_page_default_title);
    }

    protected final boolean isInError() {
        return hasError;
    }

    /**
     * Lets subclasses reset their state first, then clears the error so onProgressComplete may
     * hide the overlay again, shows loading and reloads. Without a WebView nothing happens.
     */
    protected final void reloadPage() {
        WebView webView = getWebView();
        if (webView == null) return;
        onPageReset();
        hasError = false;
        pageController.showLoading(isLoadingOverlayEnabled());
        webView.reload();
    }

    protected void onPageReset() {
    }

    protected final void applyOptions(WebPageOptions options) {
        // A null options object falls back to the defaults, so every field gets a value.
        WebPageOptions p = options != null ? options : WebPageOptions.defaults();
        applyPage(
            p.title, p.titleBarVisible, p.titleBarBackButtonVisible,
            p.bottomBarVisible, p.statusBarVisible, p.navigationBarVisible, p.chromeColor
        );
    }

    protected final void applyPage(
        String title,
        boolean titleBarVisible,
        boolean titleBarBackButtonVisible,
        boolean bottomBarVisible,
        boolean statusBarVisible,
        boolean navigationBarVisible,
        @ColorInt int chromeColor
    ) {
        // A null or empty title shows getDefaultTitle and lets onTitleChanged replace it with page
        // titles; a given title is trimmed and pinned.
        hasCustomTitle = !TextUtils.isEmpty(title);
        titleText.setText(hasCustomTitle ? title.trim() : getDefaultTitle());
        // applyChromeColor stores the normalized color that applySystemBars reuses when it
        // repaints the bars.
        applyChromeColor(chromeColor);
        setTitleBarVisible(titleBarVisible);
        setTitleBarBackButtonVisible(titleBarBackButtonVisible);
        setBottomBarVisible(bottomBarVisible);
        // Both system flags are set together, so applySystemBars runs once for the pair.
        setSystemBarsVisible(statusBarVisible, navigationBarVisible);
    }

    /**
     * May be called off the UI thread; the JSON is applied on the UI thread.
     */
    protected final void postBarVisibility(JSONObject json) {
        runOnUiThread(() -> applyBarVisibility(json));
    }

    /**
     * Applies only the keys that are present, and absent keys leave that bar unchanged; e.g.
     * {"bottomBarVisible":false} hides the bottom bar alone. optBoolean yields false for a present
     * key whose value is neither a boolean nor a "true"/"false" string.
     */
    private void applyBarVisibility(JSONObject json) {
        if (json == null) return;
        if (json.has("titleBarVisible")) {
            setTitleBarVisible(json.optBoolean("titleBarVisible"));
        }
        if (json.has("titleBarBackButtonVisible")) {
            setTitleBarBackButtonVisible(json.optBoolean("titleBarBackButtonVisible"));
        }
        if (json.has("bottomBarVisible")) {
            setBottomBarVisible(json.optBoolean("bottomBarVisible"));
        }
        // Each present system-bar key goes through its own setter, so each one triggers a separate
        // applySystemBars pass.
        if (json.has("statusBarVisible")) {
            setStatusBarVisible(json.optBoolean("statusBarVisible"));
        }
        if (json.has("navigationBarVisible")) {
            setNavigationBarVisible(json.optBoolean("navigationBarVisible"));
        }
    }

    /**
     * Normalizes and stores the color, then derives one icon color and one dark flag from it. The
     * root, both bars, every button and the window's system bars all share that color.
     */
    private void applyChromeColor(@ColorInt int color) {
        chromeColor = ColorHelper.normalize(color);
        boolean dark = ColorHelper.prefersDarkContent(chromeColor);
        int iconColor = ColorHelper.contentColor(chromeColor);
        // The root is null-checked, but titleBarView and bottomBarView are dereferenced directly,
        // so bindViews must have run first.
        View root = findViewById(R.id.gameops_page_root);
        if (root != null) {
            root.setBackgroundColor(chromeColor);
        }
        titleBarView.setBackgroundColor(chromeColor);
        titleText.setTextColor(iconColor);
        bottomBarView.setBackgroundColor(chromeColor);
        // A dark flag selects the dark ripple and light system-bar appearance, which draws dark
        // system icons over the color.
        int rippleRes = dark ? R.drawable.gameops_nav_ripple_dark : R.drawable.gameops_nav_ripple;
        tintButton(titleBackButton, iconColor, rippleRes);
        tintButton(backButton, iconColor, rippleRes);
        tintButton(forwardButton, iconColor, rippleRes);
        tintButton(findViewById(R.id.gameops_page_refresh), iconColor, rippleRes);
        tintButton(findViewById(R.id.gameops_page_exit), iconColor, rippleRes);

        Window window = getWindow();
        window.setStatusBarColor(chromeColor);
        window.setNavigationBarColor(chromeColor);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(dark);
        controller.setAppearanceLightNavigationBars(dark);
    }

    /**
     * SRC_IN keeps each icon's shape and replaces its color with iconColor. Null buttons are
     * skipped because refresh and exit are looked up by id here.
     */
    private static void tintButton(ImageButton button, @ColorInt int iconColor, @DrawableRes int background) {
        if (button == null) return;
        button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        button.setBackgroundResource(background);
    }

    private void setSystemBarsVisible(boolean statusVisible, boolean navigationVisible) {
        statusBarVisible = statusVisible;
        navigationBarVisible = navigationVisible;
        applySystemBars();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-hides the bars whenever focus returns while at least one is meant to be hidden; when
        // both are visible nothing is done.
        if (hasFocus && (!statusBarVisible || !navigationBarVisible)) {
            applySystemBars();
        }
    }

    /**
     * Turns the two flags into window state. For example, with the status bar hidden and the
     * navigation bar shown: content draws behind the system bars, the root still fits system
     * windows (only one bar is hidden), cutout mode is SHORT_EDGES, the status bar is hidden, and
     * a swipe shows bars transiently.
     */
    private void applySystemBars() {
        Window window = getWindow();
        boolean hideStatusBar = !statusBarVisible;
        boolean hideNavigationBar = !navigationBarVisible;
        boolean hideAnySystemBar = hideStatusBar || hideNavigationBar;
        boolean hideAllSystemBars = hideStatusBar && hideNavigationBar;

        // 任一系统栏隐藏时内容延伸到系统栏区域
        WindowCompat.setDecorFitsSystemWindows(window, !hideAnySystemBar);

        // The root pads for system windows only while at least one bar is still shown;
        // requestApplyInsets makes it recompute that padding now.
        View root = findViewById(R.id.gameops_page_root);
        if (root != null) {
            root.setFitsSystemWindows(!hideAllSystemBars);
            root.requestApplyInsets();
        }

        // On API 28 and later, content may extend into the display cutout while the status bar is
        // hidden; otherwise the platform default mode applies.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.layoutInDisplayCutoutMode = hideStatusBar
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            window.setAttributes(attrs);
        }

        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (statusBarVisible) {
            controller.show(WindowInsetsCompat.Type.statusBars());
        } else {
            controller.hide(WindowInsetsCompat.Type.statusBars());
        }
        if (navigationBarVisible) {
            controller.show(WindowInsetsCompat.Type.navigationBars());
        } else {
            controller.hide(WindowInsetsCompat.Type.navigationBars());
        }
        // Once any bar is hidden, a swipe brings the bars back only temporarily.
        if (hideAnySystemBar) {
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        // Repaints with the stored color last, so window bar colors and icon appearance follow the
        // new inset state.
        applyChromeColor(chromeColor);
    }

    @Override
    protected void onNavigationUpdated() {
        updateNavButtons();
    }

    @Override
    protected final void onLoadFailed() {
        // The flag is set before showErrorView, so a subclass can read isInError inside it.
        hasError = true;
        showErrorView();
        updateNavButtons();
    }

    protected abstract void showErrorView();

    protected abstract void onExitRequested();

    @Override
    protected void onPageStarted2(String url) {
        // Each page start clears a previous error and shows the overlay again.
        beginLoad();
        updateNavButtons();
    }

    protected final void beginLoad() {
        hasError = false;
        pageController.showLoading(isLoadingOverlayEnabled());
    }

    @Override
    protected void onPageFinished2(String url) {
        onProgressComplete();
        updateNavButtons();
    }

    @Override
    protected void onProgressComplete() {
        // After a failure hideLoading is skipped, leaving the controller's error state alone until
        // beginLoad or reloadPage clears hasError.
        if (!hasError) {
            pageController.hideLoading();
        }
    }

    @Override
    protected void onTitleChanged(String title) {
        WebView webView = getWebView();
        // Page titles are ignored when a custom title is pinned, when the bar isn't bound yet,
        // when the title is empty, or when it equals the current URL.
        if (hasCustomTitle || titleText == null || TextUtils.isEmpty(title)) {
            return;
        }
        if (webView != null && title.equals(webView.getUrl())) {
            return;
        }
        titleText.setText(title);
    }

    protected final PageStateController getPageController() {
        return pageController;
    }

    /**
     * Called after navigation updates, page start and finish, and failures, so the buttons follow
     * WebView history.
     */
    private void updateNavButtons() {
        WebView webView = getWebView();
        setButtonEnabled(backButton, webView != null && webView.canGoBack());
        setButtonEnabled(forwardButton, webView != null && webView.canGoForward());
    }

    private static void setButtonEnabled(ImageButton button, boolean enabled) {
        if (button == null) return;
        button.setEnabled(enabled);
        // Disabled buttons are also dimmed to alpha 0.38 in addition to being made unclickable.
        button.setAlpha(enabled ? 1f : 0.38f);
    }
}
