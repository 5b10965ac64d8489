/*
 * Runs the VIP member SDK on a hot-updated bundle served by a local HTTP server whose file map
 * each test fills. VIPMemberManager.init fetches the config for its env and project, downloads the
 * bundle and checks its MD5. The preview then starts React on the downloaded file, and the page
 * activity takes over the preview's root view. Messages flow both ways between module, game
 * callback and React events, and closing the page triggers another config check. The second test
 * drives HotUpdateManager directly with a bad checksum, a gray release that leaves this device
 * out, and a missing config, checking that each frees the next check and installs nothing.
 */
package com.ralrano.rn.vipmember;

import static com.ralrano.rn.RnTestSupport.events;
import static com.ralrano.rn.RnTestSupport.idleUntil;
import static com.ralrano.rn.RnTestSupport.setField;
import static com.ralrano.rn.RnTestSupport.types;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import app.hotreload.HotUpdateManager;
import app.hotreload.RnPreloadManager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.ralrano.rn.RnTestSupport;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import url.UrlBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VIPMemberHotUpdateTest {

    private static final String EVENT = "onAviaVIPMemberMessage";
    /**
     * The bundle bytes are fixed so their MD5 can go into the config and the downloaded file can
     * be compared byte for byte.
     */
    private static final byte[] BUNDLE = "/* vipmember 1.3.0 */".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    /**
     * Path to response body; paths not in the map get 404.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * The handler runs on the server's thread while the test reads the list, so it is
     * synchronized.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = files.get(path);
            // A length of -1 sends a response with no body, which the 404 case needs.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
            // Recording after close means a counted request has been fully answered, so waiting on
            // a count also waits for the client to have its response.
            requests.add(path); // logged once answered
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(UrlBuilder.SERVER_PROPERTY, base);
        // Singletons from earlier tests in this sandbox.
        setField(HotUpdateManager.getInstance(), "bundleManager", null);
        setField(HotUpdateManager.getInstance(), "bundleLoader", null);
        setField(HotUpdateManager.getInstance(), "loading", false);
        setField(VIPMemberSession.class, "instance", null);
        setField(VIPMemberRnActivity.class, "lastStartTime", 0L);
        // Gives the app a native library folder before React is started.
        RnTestSupport.giveNativeLibraryDir();
    }

    @After
    public void tearDown() {
        System.clearProperty(UrlBuilder.SERVER_PROPERTY);
        server.stop(0);
    }

    private void serveConfig(String dir, JSONObject config) {
        // The config is stored at the config.json path under the given directory.
        files.put(dir + "/config.json", config.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) throws Exception {
        // The digest is read as a positive BigInteger and padded to 32 hex digits, so a digest
        // with leading zero bytes still yields the full lowercase hex string.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private long count(String path) {
        // Streaming a synchronized list must be done while holding its lock, or a request logged
        // meanwhile could break the iteration.
        synchronized (requests) {
            return requests.stream().filter(path::equals).count();
        }
    }

    @Test
    public void initOpenAndForwardOnTheHotUpdatedBundle() throws Exception {
        // The directory is built from the env "prod" and project "proj" passed to init below.
        String dir = "/releases/vipmember/prod/proj";
        serveConfig(dir, new JSONObject().put("version", "1.3.0")
                .put("bundleUrl", "vipmember.android.bundle").put("md5", md5(BUNDLE)));
        files.put(dir + "/vipmember.android.bundle", BUNDLE);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(game);
        game.setContentView(frame);
        VIPMemberManager manager = VIPMemberManager.getInstance();

        manager.init(game, new JSONObject().put("env", "prod").put("projectName", "proj").put("deviceId", "d1"));
        // init returns before the download ends, so the test idles until the loader has a bundle
        // path.
        idleUntil(() -> HotUpdateManager.getInstance().getLoader().getBundlePath() != null);
        String bundlePath = HotUpdateManager.getInstance().getLoader().getBundlePath();
        assertArrayEquals(BUNDLE, Files.readAllBytes(new File(bundlePath).toPath()));

        manager.setAuthToken(new JSONObject().put("token", "v1"));
        List<JSONObject> toGame = new ArrayList<>();
        manager.setGameCallback(toGame::add);
        // The preview adds one root view to the frame.
        manager.showPreview(game, frame);
        assertEquals(1, frame.getChildCount());
        ReactInstanceManager instance = RnPreloadManager.getInstance().getReactHost().getReactInstanceManager();
        assertEquals(bundlePath, instance.getSourceUrl()); // the downloaded bundle, not the built-in one
        ReactContext rn = instance.getCurrentReactContext();
        VIPMemberModule module = rn.getNativeModule(VIPMemberModule.class);

        module.callAviaVIPMemberMessage("{\"eventName\":\"vipLaunch\",\"data\":{\"type\":\"VIPMEMBER_LAUNCH\"}}");
        List<JSONObject> sent = events(rn, EVENT);
        // On VIPMEMBER_LAUNCH the bundle is sent the app-info sync, with sdkName "vipmember", and
        // then the token set earlier.
        assertEquals(List.of("DATA_SYNC_APP_INFO", "AUTH_TOKEN"), types(sent));
        assertEquals("vipmember", sent.get(0).getJSONObject("payload").getString("sdkName"));
        assertEquals("v1", sent.get(1).getJSONObject("payload").getString("token"));
        // The game gets the launch message with eventName as "cmd" and the data object as "param".
        assertEquals("vipLaunch", toGame.get(0).getString("cmd"));
        assertEquals("VIPMEMBER_LAUNCH", toGame.get(0).getJSONObject("param").getString("type"));

        manager.open(game);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(VIPMemberRnActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VIPMemberRnActivity> page = Robolectric.buildActivity(VIPMemberRnActivity.class, intent).setup();
        // The root view left the frame for the page, and the page became the current activity.
        assertEquals(0, frame.getChildCount());
        assertSame(page.get(), rn.getCurrentActivity());
        manager.forwardToRn(new JSONObject().put("type", "GAME_MSG"));
        List<String> sentTypes = types(events(rn, EVENT));
        // A game message forwarded while the page is open is the last event emitted to React.
        assertEquals("GAME_MSG", sentTypes.get(sentTypes.size() - 1));

        manager.closeActivity();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.get().isFinishing());
        // The check after close asks for the config a second time; the bundle count stays at one
        // because the version did not change.
        idleUntil(() -> count(dir + "/config.json") == 2); // open checked again
        assertEquals(1, count(dir + "/vipmember.android.bundle")); // same version: not downloaded twice
    }

    @Test
    public void failedOrSkippedUpdatesInstallNothingAndFreeTheNextCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The /bad config gives an MD5 of other bytes, so the served bundle fails its check.
        serveConfig("/bad", new JSONObject().put("version", "2.0.0")
                .put("bundleUrl", "b.bundle").put("md5", md5("other".getBytes(StandardCharsets.UTF_8))));
        files.put("/bad/b.bundle", BUNDLE);
        serveConfig("/gray", new JSONObject().put("version", "2.0.0")
                .put("bundleUrl", "b.bundle").put("gray", new org.json.JSONArray().put("another-device")));
        HotUpdateManager hot = HotUpdateManager.getInstance();
        hot.init(app);

        hot.loadBundle(base + "/bad/config.json");
        // A later check only starts once the failed one has cleared the loading flag.
        idleUntil(() -> {
            hot.loadBundle(base + "/gray/config.json");
            return count("/gray/config.json") == 1;
        });
        idleUntil(() -> {
            // /missing has no files, so its config request gets 404.
            hot.loadBundle(base + "/missing/config.json");
            return count("/missing/config.json") == 1;
        });
        idleUntil(() -> {
            // A second request for /bad shows the failed check did not block later checks on the
            // same path.
            hot.loadBundle(base + "/bad/config.json");
            return count("/bad/config.json") == 2;
        });
        assertEquals(0, count("/gray/b.bundle")); // outside the gray release: not downloaded
        // No bundle path is set, so the bundle that failed its MD5 check was not installed.
        assertNull(hot.getLoader().getBundlePath()); // the bad bundle was not installed
        List<String> errors = new ArrayList<>();
        // Messages logged under tag "c" are matched only by their prefixes: the first two must
        // appear and the third must not.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("c")) {
            errors.add(item.msg);
        }
        assertTrue(errors.stream().anyMatch(m -> m.startsWith("Bundle验证失败")));
        assertTrue(errors.stream().anyMatch(m -> m.startsWith("热更新检查失败")));
        assertFalse(errors.stream().anyMatch(m -> m.startsWith("热更新下载失败")));
    }
}
