/*
 * Drives the GameOps entry points against a local HTTP server and records every callback event.
 * Each test checks what reached the server and what the callback heard. setUp starts the server on
 * a free loopback port and points the SDK at it through a host override. tearDown releases the SDK
 * and resets the language and the override, so static state does not carry over between tests.
 * Asynchronous results are awaited by running the main looper in short steps until the expected
 * number of events has arrived or ten seconds have passed.
 */
package com.brivonix.gameops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivonix.gameops.internal.survey.SurveyActivity;
import com.brivonix.gameops.internal.survey.SurveyJsBridge;
import com.sun.net.httpserver.HttpServer;

import gameopscore.GameOpsClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlgGameOpsTest {

    /** One callback event: "action|type|stringData" plus its extras. */
    private final List<String> events = new ArrayList<>();
    /**
     * Kept in step with events: extras.get(i) is the extra of events.get(i).
     */
    private final List<JSONObject> extras = new ArrayList<>();
    private final GameOpsCallback callback = (actionId, type, data, extra) -> {
        events.add(actionId + "|" + type + "|" + data);
        extras.add(extra);
    };
    /** Requests the server saw: "path body" and the security header. */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Status code to send for a path, defaulting to 200; the body is sent either way, so a failure
     * comes from the status alone.
     */
    private final Map<String, Integer> failPaths = new ConcurrentHashMap<>();
    private HttpServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which the host override then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler serves every path under /api/v1/ and records each request in arrival order.
        server.createContext("/api/v1/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(path + " " + body + " " + exchange.getRequestHeaders().getFirst("X-Security-Token"));
            // The invite path gets a survey offer. Every other path echoes its own path with code
            // 0, which the tests read back from the callback extras.
            String answer = path.endsWith("/survey/invite")
                    ? "{\"surveyId\":\"s9\",\"url\":\"https://survey.example.test/s9\",\"title\":\"Quick survey\",\"reward\":\"50 coins\"}"
                    : "{\"code\":0,\"path\":\"" + path + "\"}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(failPaths.getOrDefault(path, 200), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        GameOpsEnv.setHostOverride("http://127.0.0.1:" + server.getAddress().getPort());
        // An already set up activity that the survey and popup calls start activities from.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        PlgGameOps.release();
        PlgGameOps.setLanguage(null);
        GameOpsEnv.setHostOverride(null);
        server.stop(0);
    }

    /**
     * Each field here is asserted later: in the init request body, in the survey context, or in
     * the security header value "sec".
     */
    private static GameOpsInitConfig config(String env) {
        return GameOpsInitConfig.builder().env(env).securityToken("sec").appId("app1")
                .deviceId("dev1").lang("de").userToken("tok").mockEnabled(true).build();
    }

    /**
     * The first event after a good init must be the init success.
     */
    private void initAndWait() {
        PlgGameOps.init(RuntimeEnvironment.getApplication(), config("prod"), callback);
        awaitEvents(1);
        assertEquals(GameOpsClient.ACTION_INIT + "|0|ok", events.get(0));
    }

    /** Runs the main looper until the callback has heard n events. */
    private void awaitEvents(int n) {
        long end = System.currentTimeMillis() + 10_000;
        // idle runs callbacks already posted to the main looper, and the sleep gives the
        // background network work time to post more.
        while (events.size() < n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The message lists the events heard; the check also fails when more than n arrived.
        assertEquals(events.toString(), n, events.size());
    }

    private ActivityController<SurveyActivity> startedSurvey() {
        // Takes the intent the host activity last started and builds that SurveyActivity through
        // create, start and resume.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SurveyActivity.class, started).setup();
    }

    private static WebView webViewOf(Activity activity) {
        // The page's WebView is the first child of its container.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.gameops_page_web_container)).getChildAt(0);
    }

    private static WebResourceRequest mainFrameRequest() {
        // A main-frame request with an empty URL, enough for the client's error handler to treat
        // the failure as the page's own.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(""); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private static JSONObject call(SurveyJsBridge bridge, String request) throws Exception {
        return new JSONObject(bridge.invoke(request));
    }

    @Test
    public void initFetchAndInboxGoToTheServer() throws Exception {
        initAndWait();
        assertEquals("/api/v1/init", extras.get(0).getString("path"));
        // Each call waits for its event before the next, so requests.get(i) matches the i-th call.
        PlgGameOps.fetch(10);
        awaitEvents(2);
        PlgGameOps.fetchInbox(2, 20);
        awaitEvents(3);
        PlgGameOps.updateInbox(PlgGameOps.ACTION_CLAIM, 7L);
        awaitEvents(4);
        assertEquals(List.of(
                GameOpsClient.ACTION_INIT + "|0|ok",
                GameOpsClient.ACTION_FETCH + "|10|ok",
                GameOpsClient.ACTION_FETCH_INBOX + "|0|ok",
                GameOpsClient.ACTION_UPDATE_INBOX + "|0|ok"), events);
        assertEquals("/api/v1/inbox/update", extras.get(3).getString("path"));

        // The body is taken as the second space-separated field, which relies on the request JSON
        // holding no spaces.
        JSONObject init = new JSONObject(requests.get(0).split(" ")[1]);
        // The header value "sec" is the security token from the config.
        assertTrue(requests.get(0).startsWith("/api/v1/init ") && requests.get(0).endsWith(" sec"));
        assertEquals("app1", init.getString("appId"));
        assertEquals("dev1", init.getString("deviceId"));
        assertEquals("de", init.getString("lang"));
        assertEquals("tok", init.getString("token"));
        assertTrue(init.getBoolean("mock"));
        // The fetch type is sent in the body and also comes back as the event's type field.
        assertEquals(10, new JSONObject(requests.get(1).split(" ")[1]).getInt("type"));
        JSONObject list = new JSONObject(requests.get(2).split(" ")[1]);
        assertEquals(2, list.getInt("page"));
        assertEquals(20, list.getInt("size"));
        JSONObject update = new JSONObject(requests.get(3).split(" ")[1]);
        assertEquals("claim", update.getString("action"));
        assertEquals(7L, update.getLong("inboxId"));
    }

    @Test
    public void refusedInputsAndServerErrorsReachTheCallback() throws Exception {
        // "moon" is not an accepted env, so init fails and its message names the env.
        PlgGameOps.init(RuntimeEnvironment.getApplication(), config("moon"), callback);
        awaitEvents(1);
        assertEquals(GameOpsClient.ACTION_ERROR + "|0|init", events.get(0));
        assertTrue(extras.get(0).getString("message").contains("moon"));
        // Before a good init nothing is sent.
        PlgGameOps.fetch(1);
        awaitEvents(2);
        assertEquals(GameOpsClient.ACTION_ERROR + "|0|fetch", events.get(1));

        events.clear();
        extras.clear();
        initAndWait();
        // Both calls below are refused locally and send nothing, and the inbox list is answered
        // with 500.
        PlgGameOps.fetch(4);
        PlgGameOps.updateInbox("burn", 1L);
        failPaths.put("/api/v1/inbox/list", 500);
        PlgGameOps.fetchInbox(1, 10);
        awaitEvents(4);
        assertEquals(List.of(
                GameOpsClient.ACTION_INIT + "|0|ok",
                GameOpsClient.ACTION_ERROR + "|0|fetch",
                GameOpsClient.ACTION_ERROR + "|0|burnInbox",
                GameOpsClient.ACTION_FETCH_INBOX + "|0|failed"), events);
        // Of all calls in this test only the second init and the inbox list reached the server;
        // the failed init, both fetches and the refused update sent nothing.
        assertEquals("http 500", extras.get(3).getString("message"));
        assertEquals(2, requests.size());
    }

    @Test
    public void surveyBridgeRunsAndTheListenerHearsOneClose() throws Exception {
        initAndWait();
        String url = "https://survey.example.test/run?surveyId=s1";
        PlgGameOps.openSurvey(host, url);
        ActivityController<SurveyActivity> controller = startedSurvey();
        SurveyActivity survey = controller.get();
        WebView webView = webViewOf(survey);
        // The survey URL is loaded as given.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Survey options: no bottom bar, title back button shown.
        assertEquals(View.GONE, survey.findViewById(R.id.gameops_page_nav).getVisibility());
        assertEquals(View.VISIBLE, survey.findViewById(R.id.gameops_page_title_back).getVisibility());
        SurveyJsBridge bridge = (SurveyJsBridge) shadowOf(webView).getJavascriptInterface("GameOpsSurvey");

        // surveyId comes from the URL's query; lang, appId and token come from the init config.
        JSONObject context = call(bridge, "{\"action\":\"getContext\"}").getJSONObject("data");
        assertEquals("s1", context.getString("surveyId"));
        assertEquals("de", context.getString("lang"));
        assertEquals("app1", context.getString("appId"));
        assertEquals("tok", context.getString("token"));

        assertTrue(call(bridge, "{\"action\":\"holdLoading\"}").getBoolean("ok"));
        assertTrue(call(bridge, "{\"action\":\"ready\",\"data\":{\"state\":\"shown\"}}").getBoolean("ok"));
        // After ready and a looper run the loading overlay is gone, so a later holdLoading is
        // refused.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loading_dismissed", call(bridge, "{\"action\":\"holdLoading\"}").getString("error"));

        // Track requests follow EventValidator: "1st" starts with a digit, and params given as an
        // array is not an object.
        assertTrue(call(bridge, "{\"action\":\"track\",\"data\":{\"event\":\"survey_start\"}}").getBoolean("ok"));
        assertEquals("bad_event_name",
                call(bridge, "{\"action\":\"track\",\"data\":{\"event\":\"1st\"}}").getString("error"));
        assertEquals("bad_params", call(bridge,
                "{\"action\":\"track\",\"data\":{\"event\":\"a\",\"params\":[1]}}").getString("error"));

        String customer = "{\"action\":\"openCustomer\",\"data\":{\"entranceId\":\"vip\",\"customData\":{\"k\":1,\"token\":\"x\"}}}";
        assertTrue(call(bridge, customer).getBoolean("ok"));
        // A second open while the first is still pending is refused, and a blank entrance id is
        // refused as well.
        assertEquals("customer_busy", call(bridge, customer).getString("error"));
        assertEquals("bad_entrance",
                call(bridge, "{\"action\":\"openCustomer\",\"data\":{\"entranceId\":\" \"}}").getString("error"));
        // Only the one accepted open reaches the callback. Its params keep customData's own keys,
        // gain surveyId and lose token.
        awaitEvents(2);
        assertEquals(GameOpsClient.ACTION_CUSTOMER_OPEN + "|0|vip", events.get(1));
        JSONObject params = extras.get(1).getJSONObject("params");
        assertEquals(1, params.getInt("k"));
        assertEquals("s1", params.getString("surveyId"));
        assertFalse(params.has("token"));

        // Only known statuses close the survey; "done" is not one.
        assertEquals("bad_status",
                call(bridge, "{\"action\":\"close\",\"data\":{\"status\":\"done\"}}").getString("error"));
        assertTrue(call(bridge,
                "{\"action\":\"close\",\"data\":{\"status\":\"submitted\",\"score\":5,\"token\":\"x\"}}").getBoolean("ok"));
        awaitEvents(3);
        assertTrue(survey.isFinishing());
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing and then destroying the activity still gives exactly one close event, whose data
        // has token removed and score kept.
        assertEquals(3, events.size());
        assertEquals(GameOpsClient.ACTION_SURVEY_CLOSED + "|0|s1", events.get(2));
        JSONObject closed = extras.get(2);
        assertEquals("submitted", closed.getString("status"));
        assertEquals("{\"score\":5}", closed.getJSONObject("data").toString());
    }

    @Test
    public void surveyFailuresCloseAsFailedWithTheirReason() throws Exception {
        initAndWait();
        // A plain http address is refused: the activity finishes at once and the close reason is
        // invalid_url.
        PlgGameOps.openSurvey(host, "http://survey.example.test/plain?surveyId=s2");
        ActivityController<SurveyActivity> refused = startedSurvey();
        assertTrue(refused.get().isFinishing());
        refused.destroy();

        PlgGameOps.openSurvey(host, "https://survey.example.test/down?surveyId=s3");
        ActivityController<SurveyActivity> controller = startedSurvey();
        SurveyActivity survey = controller.get();
        WebView webView = webViewOf(survey);
        // A main-frame load error shows the error overlay with a Close action.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrameRequest(), new WebResourceError() {
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        TextView action = survey.findViewById(R.id.gameops_web_error_action);
        assertEquals(View.VISIBLE, survey.findViewById(R.id.gameops_web_error).getVisibility());
        assertEquals("Close", action.getText().toString());
        // Leaving after the error closes the survey as failed with reason load_error.
        survey.onBackPressed();
        assertTrue(survey.isFinishing());
        controller.destroy();
        awaitEvents(3);
        assertEquals(List.of(
                GameOpsClient.ACTION_INIT + "|0|ok",
                GameOpsClient.ACTION_SURVEY_CLOSED + "|0|s2",
                GameOpsClient.ACTION_SURVEY_CLOSED + "|0|s3"), events);
        assertEquals("invalid_url", extras.get(1).getString("reason"));
        assertEquals("failed", extras.get(2).getString("status"));
        assertEquals("load_error", extras.get(2).getString("reason"));
    }

    @Test
    public void surveyPopupShowsTheInviteAndStartsTheSurvey() throws Exception {
        initAndWait();
        PlgGameOps.openSurveyPopup(host);
        // The invite is fetched in the background, so the loop waits up to ten seconds for the
        // dialog to appear.
        long end = System.currentTimeMillis() + 10_000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Title and reward come from the server's invite answer.
        assertEquals("Quick survey",
                ((TextView) dialog.findViewById(R.id.gameops_survey_popup_title)).getText().toString());
        assertEquals("50 coins",
                ((TextView) dialog.findViewById(R.id.gameops_survey_popup_reward_text)).getText().toString());
        // Start dismisses the dialog, starts SurveyActivity from the host and reports "started" to
        // the callback.
        dialog.findViewById(R.id.gameops_survey_popup_start).performClick();
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), started.getComponent().getClassName());
        awaitEvents(2);
        assertEquals(GameOpsClient.ACTION_SURVEY_POPUP + "|0|started", events.get(1));
    }
}
