/*
 * Robolectric test of the program's start; with no application in @Config, Robolectric creates the
 * manifest's AFApplication. Class setup starts a local HTTP server that answers every path with
 * the same gray-config JSON and the status held in grayStatus, and points the unified events SDK's
 * domain property at it before the tests' application starts. The first test waits for the
 * first-launch flag in shared preferences, then builds AppActivity; the second forces a 500 status
 * and waits for the fallback path to set the same flag.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrano.aviaunifiedevent.core.privates.AviaUnifiedEventManagerPrivate;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.aviaunifiedeventmanager.AviaUnifiedManager;
import org.cocos2dx.javascript.aviaunifiedeventmanager.AviaUnifiedParams;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start: AFApplication (from the manifest) starts the unified events SDK against a
 * local gray-config server, then AppActivity is launched.
 * Also the start command of the README: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Shared by both tests and stopped once, after the class.
     */
    private static HttpServer server;
    /**
     * volatile because the server's handler thread reads it while the test thread changes it.
     */
    private static volatile int grayStatus = 200;

    @BeforeClass
    public static void startGrayServer() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back for the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"code\":200,\"data\":{\"is_gray\":true}}".getBytes(StandardCharsets.UTF_8);
            // The body always says gray, so only the status decides whether the SDK sees a
            // success, e.g. 500 makes it fail.
            exchange.sendResponseHeaders(grayStatus, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(AviaUnifiedEventManagerPrivate.SERVER_DOMAIN_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopGrayServer() {
        // Cleared so classes run later do not point at the stopped server.
        System.clearProperty(AviaUnifiedEventManagerPrivate.SERVER_DOMAIN_PROPERTY);
        server.stop(0);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 600 rounds of 50 ms, about 30 seconds: sleeping lets background HTTP work
        // progress, and idling runs what it posted to the main looper.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition never met fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    private static boolean firstLaunchReported() {
        // Reads the stored first-launch flag, false when the key was never written.
        return (boolean) MySharedPreferences.SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication())
                .getData(AviaUnifiedManager.kAppFirstLaunchAfReported, false);
    }

    @Test
    public void startsTheApplicationAndTheGameActivity() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AFApplication);
        System.out.println("AFApplication created");

        idleUntil(AppStartTest::firstLaunchReported);
        assertTrue(AviaUnifiedManager.getIsInitSuccess());
        System.out.println("unified events init reported: success, first launch sent through the SDK");

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // AppActivity stores itself in BridgeJS.appActivity during setup.
        assertSame(controller.get(), BridgeJS.appActivity);
        assertFalse(controller.get().isFinishing());
        System.out.println("AppActivity resumed");
    }

    @Test
    public void fallsBackToAppsFlyerWhenTheGrayConfigFails() throws Exception {
        grayStatus = 500;
        try {
            // Set true first, so the wait below can only pass once this init's failure turns it
            // false.
            AviaUnifiedManager.setIsInitSuccess(true);
            AviaUnifiedParams params = new AviaUnifiedParams();
            params.appId = BridgeJS.getAppID();
            params.deviceId = "device-1";
            AviaUnifiedManager.initAviaUnifiedEvent(RuntimeEnvironment.getApplication(), params, true);
            // Two tries, a second apart, then the failure is reported and AppsFlyer started directly.
            idleUntil(() -> !AviaUnifiedManager.getIsInitSuccess() && firstLaunchReported());
        } finally {
            // Restored in finally, so the other test gets 200 even if the wait times out.
            grayStatus = 200;
        }
    }
}
