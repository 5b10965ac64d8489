/*
 * Runs the analytics SDK against an in-process HttpServer on a free local port. GET requests are
 * config fetches held behind configGate, and every other request is read as a gzipped JSON body
 * whose "event" member, one object or an array, is split into Received entries numbered by POST.
 * setUp clears the SDK's singleton fields by reflection so no state carries over between tests.
 * start() enforces one startup order: first_open and device_enter are stored, the config is
 * released, and then the test waits for their upload and for the local database to empty. Tests
 * then track events and poll both the server's list and the SDK's DatabaseAdapter to see where and
 * when each event went.
 */
package com.fenrevel.onedata.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.fenrevel.onedata.android.crash.ODExceptionHandler;
import com.fenrevel.onedata.android.data.DataDescription;
import com.fenrevel.onedata.android.data.DatabaseAdapter;
import com.fenrevel.onedata.android.preference.GlobalStorageManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Runs OneAnalyticsSDK against a local server that answers the config GET and takes the gzipped
 * event POSTs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OneAnalyticsSDKTest {
    /**
     * The project id followed by the app id as start() sets them: "p1" and "app1" give "p1app1".
     * Stored rows are read back under this key.
     */
    private static final String COMBINE_ID = "p1app1";

    /** One event as the server received it, with the path and number of its POST. */
    static final class Received {
        final String path;
        /**
         * How many POSTs had arrived when this one came in, counting from 1. Events sharing a
         * number came in the same request.
         */
        final int post;
        final JSONObject event;

        Received(String path, int post, JSONObject event) {
            this.path = path;
            this.post = post;
            this.event = event;
        }

        /**
         * Empty when event_name is absent, so matching never throws on an event without a name.
         */
        String name() {
            return event.optString("event_name");
        }
    }

    private HttpServer server;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Application app;
    /**
     * Guarded by its own monitor, because the server's pool threads add to it while the test
     * thread reads.
     */
    private final List<Received> received = new ArrayList<>();
    /**
     * Changed only inside synchronized (received), so post numbers are unique and increase.
     */
    private int posts;
    private final List<String> configQueries = new ArrayList<>();
    /**
     * Count of one. Config GETs block on it until start() or tearDown counts it down, which fixes
     * where the config answer falls among the startup events.
     */
    private final CountDownLatch configGate = new CountDownLatch(1);
    /**
     * Set before startWithConfig. It is volatile because a server thread reads it.
     */
    private volatile String cfg;
    /** Answers to event POSTs on the delayed batch URL: HTTP status and body. */
    private volatile int batchStatus = 200;
    /**
     * Only POSTs whose path ends in /behavior/batch get these answers. Every other request gets
     * 200 with the default body.
     */
    private volatile String batchBody = "{\"code\":200}";

    @Before
    public void setUp() throws Exception {
        // Nulls each singleton field, so no instance state from an earlier test is kept.
        for (Class<?> c : new Class<?>[]{OneAnalyticsSDK.class, ODConfigPrivate.class}) setStatic(c, "ins");
        setStatic(GlobalStorageManager.class, "instance");
        setStatic(SystemInformation.class, "sInstance");
        setStatic(ODExceptionHandler.class, "sInstance");
        app = RuntimeEnvironment.getApplication();
        // Saved so tearDown can put it back.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a config GET wait on the gate without blocking the event POSTs that
        // must arrive meanwhile.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            String answer = "{\"code\":200}";
            try {
                if ("GET".equals(exchange.getRequestMethod())) {
                    synchronized (configQueries) {
                        configQueries.add(path + "?" + exchange.getRequestURI().getQuery());
                    }
                    // Waits at most 20 seconds; after that the config is answered even if the gate
                    // is still closed.
                    configGate.await(20, TimeUnit.SECONDS);
                    answer = cfg;
                } else {
                    // The SDK gzips its POST bodies, so the body is unzipped and read fully before
                    // parsing.
                    InputStream in = new GZIPInputStream(exchange.getRequestBody());
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    Object event = new JSONObject(out.toString("UTF-8")).get("event");
                    // Batch POSTs carry an array and single-event POSTs one object. Both become an
                    // array so every event gets its own Received.
                    JSONArray events = event instanceof JSONArray ? (JSONArray) event : new JSONArray().put(event);
                    synchronized (received) {
                        // Incremented under the same lock as the adds, so all events of one POST
                        // share one number.
                        int post = ++posts;
                        for (int i = 0; i < events.length(); i++) received.add(new Received(path, post, events.getJSONObject(i)));
                    }
                    if (path.endsWith("/behavior/batch")) {
                        status = batchStatus;
                        answer = batchBody;
                    }
                }
            } catch (Exception e) {
                // Any failure reading or parsing the request is answered with status 500 and the
                // default body.
                status = 500;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Each start chains one more crash handler; the next test starts from the original one.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        // Opens the gate in case a config GET is still waiting, so no handler thread stays parked
        // when the server stops.
        configGate.countDown();
        server.stop(0);
    }

    /**
     * Writing with a null target is how a static field is set by reflection. The field is made
     * accessible first because it is private.
     */
    private static void setStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * ts is the current time in whole seconds; for example, a clock at 1700000000123 ms gives
     * 1700000000. gray becomes cfg.is_gray. upload_size is how many stored batch events make an
     * upload, and the tests pass 1, 2 or 100.
     */
    private static String config(boolean gray, int uploadSize) {
        return "{\"code\":200,\"data\":{\"swt\":1,\"tz\":\"+00:00\",\"ts\":" + System.currentTimeMillis() / 1000
                + ",\"cfg\":{\"is_gray\":" + gray + "},\"upload_cfg\":{\"upload_size\":" + uploadSize
                + ",\"upload_interval\":60,\"realtime_upload_size\":1}}}";
    }

    private DatabaseAdapter db() {
        return DatabaseAdapter.getInstance(app);
    }

    /**
     * Reads up to 50 rows from the immediate queue and then from the batch queue. An empty list
     * means nothing is waiting to upload.
     */
    private List<String> stored() {
        List<String> names = new ArrayList<>();
        for (DataDescription d : db().immediatelyEvents(50, 0, COMBINE_ID)) names.add(d.getEventName());
        for (DataDescription d : db().batchEvents(50, 0, COMBINE_ID)) names.add(d.getEventName());
        return names;
    }

    /**
     * Polls every 50 ms for up to 200 rounds, about 10 seconds, holding the list lock only while
     * scanning. On timeout the error lists the names received so far.
     */
    private Received await(Predicate<Received> match) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            synchronized (received) {
                for (Received r : received) if (match.test(r)) return r;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("server never received the event; got " + names());
    }

    private Received awaitEvent(String name) throws InterruptedException {
        return await(r -> r.name().equals(name));
    }

    private Received awaitError(int code) throws InterruptedException {
        // Matches an sdk_error by the error_code in its attr object; the upload failure test waits
        // for 2003 and then 2004.
        return await(r -> r.name().equals("sdk_error") && r.event.optJSONObject("attr").optInt("error_code") == code);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) names.add(r.name());
        }
        return names;
    }

    private void waitUntil(java.util.function.BooleanSupplier condition, String what) throws InterruptedException {
        // The same 10-second polling as await, then an assert whose message names the wait that
        // failed.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Starts the SDK. The config answer is held until first_open and device_enter are stored, so
     * both reach the server through the flush that follows the config, whatever the thread timing.
     */
    private void start(boolean gray, int uploadSize) throws InterruptedException {
        // Set before starting, so the held GET answers with this test's config.
        cfg = config(gray, uploadSize);
        ODConfig config = new ODConfig();
        config.context = app;
        config.projectID = "p1";
        config.appID = "app1";
        config.sourceFlag = "test";
        config.url = url();
        OneAnalyticsSDK.sharedInstance().startWithConfig(config);
        // Exactly two rows must be stored while the config GET is still held; only then is the
        // gate opened.
        waitUntil(() -> db().getAllEventCount() == 2, "first_open and device_enter stored before the config " + db().getAllEventCount());
        configGate.countDown();
        awaitEvent("first_open");
        awaitEvent("device_enter");
        // The startup rows are deleted once their upload succeeds, so every test begins with an
        // empty database.
        waitUntil(() -> db().getAllEventCount() == 0, "start events removed after upload");
    }

    @Test
    public void startFetchesConfigAndSendsFirstOpenAndDeviceEnter() throws Exception {
        start(false, 100);
        synchronized (configQueries) {
            // A single config fetch is expected for the whole start.
            assertEquals(1, configQueries.size());
            String query = configQueries.get(0);
            assertTrue(query, query.startsWith("/amp-udp-tracking/api/v2/server/cfg?"));
            assertTrue(query, query.contains("app_id=app1"));
        }
        Received firstOpen = awaitEvent("first_open");
        // first_open goes to the realtime batch path even though it was stored before the config
        // arrived.
        assertEquals("/amp-udp-tracking/api/v1/realtime/batch", firstOpen.path);
        assertEquals("install", firstOpen.event.getString("event_type"));
        assertTrue(firstOpen.event.getJSONObject("attr").has("install_time"));
        assertEquals("app1", firstOpen.event.getJSONObject("common_attr").getString("internal_app_id"));
        // Stored before the config, then marked valid by the time calibration.
        assertTrue(firstOpen.event.getJSONObject("sdk_attr").getBoolean("is_validated"));
    }

    @Test
    public void trackedEventsAreStoredThenSentInOneBatch() throws Exception {
        // With upload_size 2, the first tracked event waits in the database. The second makes two,
        // and both go in one POST.
        start(false, 2);
        OneAnalyticsSDK.sharedInstance().track("level_up", "game", new JSONObject().put("level", 3));
        waitUntil(() -> stored().contains("level_up"), "level_up stored");
        // Checked right after storing, before any upload of it.
        assertFalse(names().contains("level_up"));

        OneAnalyticsSDK.sharedInstance().track("level_up2", "game", null);
        Received first = awaitEvent("level_up");
        Received second = awaitEvent("level_up2");
        assertEquals("/amp-udp-tracking/api/v1/behavior/batch", first.path);
        assertEquals(3, first.event.getJSONObject("attr").getInt("level"));
        // The same POST number shows both events arrived in one request.
        assertEquals(first.post, second.post);
        waitUntil(() -> db().getAllEventCount() == 0, "batch removed after upload");
    }

    @Test
    public void immediateEventIsSentAtOnce() throws Exception {
        start(false, 100);
        // trackImmediately uses the single-event /realtime path and leaves nothing stored.
        OneAnalyticsSDK.sharedInstance().trackImmediately("purchase", "pay", new JSONObject().put("amount", 5));
        Received purchase = awaitEvent("purchase");
        assertEquals("/amp-udp-tracking/api/v1/realtime", purchase.path);
        assertEquals(5, purchase.event.getJSONObject("attr").getInt("amount"));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void loginAndCommonPropertiesGoWithEveryEvent() throws Exception {
        start(false, 100);
        OneAnalyticsSDK sdk = OneAnalyticsSDK.sharedInstance();
        sdk.login("user42");
        // setCommonProperties is static, unlike setSuperProperties, and both show up under
        // common_attr.ext.
        OneAnalyticsSDK.setCommonProperties(new JSONObject().put("vip", 3));
        sdk.trackImmediately("after_login", "test", null);
        JSONObject common = awaitEvent("after_login").event.getJSONObject("common_attr");
        assertEquals("user42", common.getString("user_id"));
        assertEquals(3, common.getJSONObject("ext").getInt("vip"));

        sdk.setSuperProperties(new JSONObject().put("guild", "red"));
        sdk.logout();
        sdk.trackImmediately("after_logout", "test", null);
        common = awaitEvent("after_logout").event.getJSONObject("common_attr");
        // After logout the user id no longer reads user42; getString yields "null" for it.
        assertEquals("null", common.getString("user_id"));
        // Super properties set before logout are still sent after it.
        assertEquals("red", common.getJSONObject("ext").getString("guild"));
        // Invalid property names are refused, so the earlier properties stay.
        OneAnalyticsSDK.setCommonProperties(new JSONObject().put("bad name", 1));
        sdk.trackImmediately("after_bad", "test", null);
        assertEquals("red", awaitEvent("after_bad").event.getJSONObject("common_attr").getJSONObject("ext").getString("guild"));
        // Clears the static common properties so they do not reach later tests in the same JVM.
        OneAnalyticsSDK.setCommonProperties(null);
    }

    @Test
    public void activityLifecycleSendsFocusInFocusOutAndKillApp() throws Exception {
        start(false, 100);
        // The SDK's FPS monitor asks for every frame; frames come only when the clock moves.
        ShadowChoreographer.setPaused(true);
        // Building and resuming an activity runs the SDK's lifecycle tracking, which sends
        // focus_in.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        awaitEvent("focus_in");
        controller.pause().stop();
        // Pausing and stopping is enough for focus_out, which carries a duration attribute.
        Received focusOut = awaitEvent("focus_out");
        assertTrue(focusOut.event.getJSONObject("attr").has("duration"));
        // Destroying the activity gives kill_app.
        controller.destroy();
        awaitEvent("kill_app");
    }

    @Test
    public void crashIsStoredAsSdkError() throws Exception {
        // The SDK's handler chains to this one instead of ending the process.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        start(false, 100);
        // The uncaught exception on a new thread reaches the default handler the SDK installed
        // during start.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // Joined with a 10-second limit so a stuck thread cannot hang the test.
        crashing.join(10000);
        waitUntil(() -> stored().contains("sdk_error"), "crash stored");
        // The crash row is the first batch row, because start() left the database empty.
        DataDescription error = db().batchEvents(50, 0, COMBINE_ID).get(0);
        JSONObject attr = error.getProperties().getJSONObject("attr");
        assertEquals(2010, attr.getInt("error_code"));
        assertTrue(attr.getString("error_msg").contains("boom"));
    }

    @Test
    public void failedUploadKeepsRowsAndCode400DropsThem() throws Exception {
        failedUploadKeepsRowsAndCode400DropsThem(false);
    }

    /** The same through the gray (async) upload path. */
    @Test
    public void grayFailedUploadKeepsRowsAndCode400DropsThem() throws Exception {
        failedUploadKeepsRowsAndCode400DropsThem(true);
    }

    private void failedUploadKeepsRowsAndCode400DropsThem(boolean gray) throws Exception {
        start(gray, 1);
        // From here on, batch POSTs answer HTTP 500 with a body that is not JSON.
        batchStatus = 500;
        batchBody = "busy";
        OneAnalyticsSDK.sharedInstance().track("kept", "test", null);
        // With upload_size 1 the event is posted at once. The server records it even though it
        // answers 500.
        awaitEvent("kept");
        // The failure is reported (HTTP status fail) and the row stays for a later flush.
        Received report = awaitError(2003);
        assertTrue(report.event.getJSONObject("attr").getString("error_msg").contains("http_500"));
        // After the 500 the row is still stored for a later flush.
        assertTrue(stored().contains("kept"));

        batchStatus = 200;
        // HTTP 200 but body code 400: the SDK reports 2004 and deletes both the new row and the
        // row kept from the failed upload.
        batchBody = "{\"code\":400,\"msg\":\"bad\"}";
        OneAnalyticsSDK.sharedInstance().track("dropped", "test", null);
        awaitError(2004);
        waitUntil(() -> !stored().contains("kept") && !stored().contains("dropped"), "rows dropped after code 400");
    }
}
