/*
 * Drives WebPage end to end under Robolectric. Each test calls WebPage.open from a plain host
 * Activity and builds the WebPageActivity from the Intent that call recorded. It then works the
 * WebView's client, the views or the JavaScript bridge, and checks what the page shows. One
 * listener is bound before and unbound after every test, turning each reported outcome into a
 * "url|status|reason" string in events, so the tests compare the whole outcome list at the end.
 * Calls whose effect is checked on the views (bar setters, close, setChrome) are followed by
 * idle() before the asserts.
 */
package com.brivonix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivonix.gameops.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebPageTest {

    /**
     * Outcomes in the order they were reported. JUnit builds a new test instance per test method,
     * so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * A null reason is concatenated as the text "null", which is why closed outcomes read
     * "...|closed|null".
     */
    private final WebPage.EventListener listener =
        (url, status, reason) -> events.add(url + "|" + status + "|" + reason);
    private Activity host;

    @Before
    public void setUp() {
        // setup() takes the host through create, start and resume, so it can start activities
        // whose Intents are then read through its shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Bound per test and removed in tearDown, so only this test's outcomes land in events.
        WebPage.bind(listener);
    }

    @After
    public void tearDown() {
        WebPage.unbind(listener);
    }

    /** Runs WebPage.open and starts the WebPageActivity it asked for. */
    private ActivityController<WebPageActivity> open(String url, WebPageOptions options) {
        // Under Robolectric this only records the started Intent on the host. Nothing is built
        // until the controller below does it.
        WebPage.open(host, url, options);
        // getNextStartedActivity also takes the Intent off the host's queue, so a later call sees
        // only newer starts.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), started.getComponent().getClassName());
        // Building from the same Intent hands the page its url and options extras. setup() brings
        // it to resumed, by which time the WebView has been asked to load.
        return Robolectric.buildActivity(WebPageActivity.class, started).setup();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted view changes and finish() happen
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openShowsThePageAndReportsClosed() {
        String url = "https://pages.example.test/notice";
        ActivityController<WebPageActivity> controller =
            open(url, WebPageOptions.builder().title(" Notice ").chromeColor("#FFFFFF").build());
        WebPageActivity page = controller.get();
        WebView webView = page.getWebView();
        // The shadow records the url given to loadUrl without fetching anything.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The resources keep the R$ ids the code uses.
        TextView title = page.findViewById(R.id.gameops_page_title);
        assertEquals("Notice", title.getText().toString());
        assertEquals("Retry", page.getString(R.string.gameops_page_retry));
        // Compares the resource colour with the default constant, independently of the chromeColor
        // passed to this page.
        assertEquals(WebPageOptions.DEFAULT_CHROME_COLOR, page.getColor(R.color.gameops_chrome));
        // White chrome gets dark text.
        assertEquals(0xDE000000, title.getCurrentTextColor());

        // The host's setters reach the bar they name.
        WebPage.setBottomBarVisible(false);
        WebPage.setTitleBarBackButtonVisible(true);
        // The views are read only after the main looper has run, because the setters' effect is
        // checked after idle().
        idle();
        assertEquals(View.GONE, page.findViewById(R.id.gameops_page_nav).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.gameops_page_title_back).getVisibility());
        // Showing the back button leaves the title bar itself visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.gameops_page_title_bar).getVisibility());

        // close() is static like the setters. The page is finishing after idle, and the outcome
        // list is checked only after destroy().
        WebPage.close();
        idle();
        assertTrue(page.isFinishing());
        controller.destroy();
        // One outcome for the page: closing reports closed with no reason.
        assertEquals(Collections.singletonList(url + "|closed|null"), events);
    }

    @Test
    public void emptyOrInvalidUrlFailsWithItsReason() {
        // A blank url counts as empty and is reported as "", which is why the expected line starts
        // with "|".
        WebPage.open(host, "  ");
        // Plain http and file urls are both refused as invalid_url, and the url is reported as it
        // was passed.
        WebPage.open(host, "http://pages.example.test/plain");
        WebPage.open(host, "file:///sdcard/page.html");
        // None of the three calls recorded an Intent, so the checks ran before any page was
        // started.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(List.of(
            "|failed|empty_url",
            "http://pages.example.test/plain|failed|invalid_url",
            "file:///sdcard/page.html|failed|invalid_url"), events);
    }

    @Test
    public void loadErrorShowsErrorViewAndReportsLoadError() {
        String url = "https://pages.example.test/down";
        // Null options are accepted here and the page still shows.
        ActivityController<WebPageActivity> controller = open(url, null);
        WebPageActivity page = controller.get();
        WebView webView = page.getWebView();
        // The client is driven by hand. onPageStarted puts the page in its loading state before
        // the error arrives.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        // request() marks a main-frame request, and the error shows the error view and hides the
        // loading view.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(url), error(-2, "net::ERR_NAME_NOT_RESOLVED"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.gameops_web_error).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.gameops_web_loading).getVisibility());
        TextView action = page.findViewById(R.id.gameops_web_error_action);
        assertEquals("Retry", action.getText().toString());

        // Retry reloads and clears the error; a second failure then back closes as failed.
        action.performClick();
        assertEquals(View.GONE, page.findViewById(R.id.gameops_web_error).getVisibility());
        // A second error on the retried load, then back, still gives one outcome, and it is
        // load_error rather than closed.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(url), error(-2, "net::ERR_FAILED"));
        page.onBackPressed();
        assertTrue(page.isFinishing());
        controller.destroy();
        assertEquals(Collections.singletonList(url + "|failed|load_error"), events);
    }

    @Test
    public void pageBridgeAnswersGetContextSetChromeAndClose() throws Exception {
        String url = "https://pages.example.test/bridge";
        ActivityController<WebPageActivity> controller = open(url, null);
        WebPageActivity page = controller.get();
        GameOpsBridge bridge =
            (GameOpsBridge) shadowOf(page.getWebView()).getJavascriptInterface("GameOpsPage");
        assertNotNull(bridge);

        JSONObject context = new JSONObject(bridge.invoke("{\"action\":\"getContext\"}"));
        assertTrue(context.getBoolean("ok"));
        // Only the presence of lang is checked, not its value.
        assertTrue(context.getJSONObject("data").has("lang"));

        JSONObject chrome = new JSONObject(bridge.invoke(
            "{\"action\":\"setChrome\",\"data\":{\"titleBarVisible\":false}}"));
        assertTrue(chrome.getBoolean("ok"));
        idle();
        assertEquals(View.GONE, page.findViewById(R.id.gameops_page_title_bar).getVisibility());
        // setChrome changes only the bar it names; the bottom nav bar stays visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.gameops_page_nav).getVisibility());

        // Malformed input and an unknown action both answer with an error string instead of
        // throwing.
        assertEquals("bad_json", new JSONObject(bridge.invoke("not json")).getString("error"));
        assertEquals("unknown_action",
            new JSONObject(bridge.invoke("{\"action\":\"pay\"}")).getString("error"));

        // close through the bridge gives the same closed outcome as WebPage.close.
        assertTrue(new JSONObject(bridge.invoke("{\"action\":\"close\"}")).getBoolean("ok"));
        idle();
        assertTrue(page.isFinishing());
        controller.destroy();
        assertEquals(Collections.singletonList(url + "|closed|null"), events);
    }

    /**
     * A minimal main-frame GET for the url, enough for onReceivedError.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * An error with a fixed code and description. The tests check the view state and the outcome,
     * not these values.
     */
    private static WebResourceError error(int code, String description) {
        return new WebResourceError() {
            @Override public int getErrorCode() { return code; }
            @Override public CharSequence getDescription() { return description; }
        };
    }
}
