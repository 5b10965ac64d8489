/*
 * Checks the payment SDK facade AviaPaymentManager against a local HTTP server that stands in for
 * the bundle host. start validates the config, fills GameConfigHelper and hot-loads bundle 1.0.1
 * from the server. presentPayment needs a prior start and opens PaymentRnActivity, whose React
 * module BridgeModule hands the product to the bundle. requestPayment posts an EventBus event only
 * in React Native mode. Other tests check the signed bridge headers and the Gson enum adapters.
 * The SDK is a singleton, so the init and show flags are set by hand where a test depends on them.
 */
package com.ralrano.rn.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;


import com.facebook.react.ReactRootView;
import com.ralrano.rn.payment.api.AviaPaymentManager;
import com.ralrano.rn.payment.api.ParamWrongException;
import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment;
import com.ralrano.rn.payment.api.model.AviaException;
import com.ralrano.rn.payment.api.model.AviaPaymentAddMoreBadgeType;
import com.ralrano.rn.payment.api.model.AviaPaymentAddMoreProduct;
import com.ralrano.rn.payment.api.model.AviaPaymentAmountAsset;
import com.ralrano.rn.payment.api.model.AviaPaymentAsset;
import com.ralrano.rn.payment.api.model.AviaPaymentAssetType;
import com.ralrano.rn.payment.api.model.AviaPaymentConfig;
import com.ralrano.rn.payment.api.model.AviaPaymentGiftAsset;
import com.ralrano.rn.payment.api.model.AviaPaymentInfo;
import com.ralrano.rn.payment.api.model.AviaPaymentMainProduct;
import com.ralrano.rn.payment.api.model.AviaPaymentProtocol;
import com.ralrano.rn.payment.api.model.AviaPaymentRequest;
import com.ralrano.rn.payment.api.enums.AviaPaymentMethod;
import com.ralrano.rn.payment.bridge.BridgeMgr;
import com.ralrano.rn.payment.bridge.BridgeModule;
import com.ralrano.rn.payment.eventbus.CreateOrderRspEvent;
import com.ralrano.rn.payment.helper.BridgeHelper;
import com.ralrano.rn.payment.helper.GameConfigHelper;
import com.ralrano.rn.payment.helper.VersionHelper;
import com.ralrano.rn.payment.ui.PaymentRnActivity;
import com.ralrano.rn.payment.utils.GsonUtil;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import url.UrlBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AviaPaymentManagerTest {

    /**
     * One shared singleton across all tests, so state set by an earlier test, such as init or the
     * bundle version, can carry into later ones.
     */
    private static final AviaPaymentManager SDK = AviaPaymentManager.INSTANCE;

    private HttpServer server;
    /**
     * Paths the server was asked for, in arrival order.
     */
    private final List<String> served = new ArrayList<>();
    /**
     * Each exception passed to the delegate's completion callback, in call order.
     */
    private final List<AviaException> completions = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The bundle server: every module config offers version 1.0.1 of the bundle. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is then published through the server
        // property so UrlBuilder points at this server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            served.add(path);
            // Any path ending in config.json gets a config offering version 1.0.1 with bundleUrl
            // payment.android.bundle; every other path gets a fixed placeholder bundle body.
            byte[] body = (path.endsWith("config.json")
                    ? "{\"version\":\"1.0.1\",\"bundleUrl\":\"payment.android.bundle\"}"
                    : "__payment_bundle__").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(UrlBuilder.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // The property is cleared so later tests do not aim at a server that has stopped.
        System.clearProperty(UrlBuilder.SERVER_PROPERTY);
        server.stop(0);
    }

    /**
     * Fills every field start checks, with distinct values so the tests can tell the app id, keys
     * and token apart in headers and config; without a delegate, start rejects the config.
     */
    private AviaPaymentConfig config(boolean withDelegate) {
        AviaPaymentConfig config = new AviaPaymentConfig();
        config.setAppID("app-1");
        config.setUserToken("token-1");
        config.setAccessKey("ak-1");
        config.setSecretKey("sk-1");
        config.setSourceFlag("FlagX");
        config.setEnvironment(AviaPaymentEnvironment.AviaPaymentEnvironmentTest);
        if (withDelegate) {
            config.setDelegate(new AviaPaymentProtocol() {
                @Override
                public void paymentManagerDeposit(AviaPaymentInfo info, AviaPaymentMainProduct product) {
                }

                @Override
                public void paymentDidClickCustomEvent(String eventName) {
                }

                @Override
                public void paymentManagerDidComplete(AviaPaymentInfo info, AviaPaymentMainProduct product, AviaException e) {
                    // Only completions are recorded; deposit and custom-event callbacks are
                    // ignored.
                    completions.add(e);
                }
            });
        }
        return config;
    }

    /**
     * Runs every task posted to the main looper, so callbacks the SDK posts there take effect
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the SDK and waits until the hot-updated bundle 1.0.1 is the one in use. */
    private void start() throws Exception {
        SDK.start(app, config(true));
        // Up to 500 passes of 20 ms give the download about ten seconds; each pass also drains the
        // main looper so results posted there are applied.
        for (int i = 0; i < 500 && !"1.0.1".equals(SDK.getBundleVersion()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("1.0.1", SDK.getBundleVersion());
    }

    /**
     * One amount asset, one gift asset and one add-more product with a Popular badge, which the
     * JSON and open-page tests check field by field.
     */
    private AviaPaymentMainProduct product() {
        List<AviaPaymentAsset> assets = Arrays.asList(
                new AviaPaymentAmountAsset("a1", "Amount", "9.99", null, null),
                new AviaPaymentGiftAsset("g1", "Gift", null, new ArrayList<>()));
        List<AviaPaymentAddMoreProduct> more = Arrays.asList(new AviaPaymentAddMoreProduct(
                "p2", "More", null, null, true, "10%", AviaPaymentAddMoreBadgeType.Popular));
        return new AviaPaymentMainProduct("9.99", "p1", "act1", assets, more);
    }

    @Test
    public void startWithValidConfigInitsAndLoadsHotBundle() throws Exception {
        // Clearing the flag first shows that start itself sets it rather than an earlier test.
        SDK.setInit(false);
        start();
        assertTrue(SDK.isInit());
        // The source flag "FlagX" is stored lowercased as "flagx", the same form that appears in
        // the config path below.
        assertEquals("flagx", GameConfigHelper.INSTANCE.getGameConfig().getSourceFlag());
        assertEquals("app-1", GameConfigHelper.INSTANCE.getAppId());
        // The check also passes when no request reached the server, so it holds whether or not
        // this start fetched the config.
        assertTrue(served.isEmpty() || served.get(0).equals("/sdk/payment/test/flagx/3/config.json"));
    }

    @Test
    public void startWithMissingFieldThrowsParamWrong() throws Exception {
        AviaPaymentConfig noDelegate = config(false);
        AviaPaymentConfig noSecret = config(true);
        noSecret.setSecretKey("");
        for (AviaPaymentConfig config : Arrays.asList(noDelegate, noSecret)) {
            try {
                SDK.start(app, config);
                fail("ParamWrongException expected");
            } catch (ParamWrongException expected) {
            }
        }
    }

    @Test
    public void presentPaymentOpensPaymentPage() throws Exception {
        start();
        // The show flag is static, so it is cleared before checking that presenting sets it.
        PaymentRnActivity.setShow(false);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // Before start the page does not open and the delegate hears of it.
        SDK.setInit(false);
        SDK.presentPayment(game, product(), new AviaPaymentRequest("US", "USD", "en-US", new JSONObject()));
        idle();
        // The refused attempt is reported as the first completion, with the open-failed code.
        assertEquals(AviaException.Companion.getAviaPaymentErrorCodeOpenFailed(), completions.get(0).getCode());
        assertNull(shadowOf(game).getNextStartedActivity());
        // Init is restored so the next presentPayment goes through.
        SDK.setInit(true);

        SDK.presentPayment(game, product(), new AviaPaymentRequest("US", "USD", "en-US", new JSONObject()));
        idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(PaymentRnActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(PaymentRnActivity.isShow());
        // The currency code from the request is copied into the shared game config.
        assertEquals("USD", GameConfigHelper.INSTANCE.getGameConfig().getCurrencyCode());

        // A device always has a native library folder, which SoLoader.init reads; Robolectric has none.
        app.getApplicationInfo().nativeLibraryDir = java.nio.file.Files.createTempDirectory("lib").toString();
        // The page starts React with the payment module, which hands the product to the launched bundle.
        ActivityController<PaymentRnActivity> page = Robolectric.buildActivity(PaymentRnActivity.class, started).setup();
        // Setting up the page started React with the payment module, which registered itself with
        // BridgeMgr.
        BridgeModule module = BridgeMgr.INSTANCE.getBridgeModule();
        assertNotNull(module);
        // PAYMENT_LAUNCH marks the bundle as started and triggers the OPEN_PAYMENT_PAGE message
        // checked below.
        module.callAviaPaymentMessage("{\"data\":{\"type\":\"PAYMENT_LAUNCH\"}}");
        assertTrue(BridgeModule.getRnStarted());
        ReactRootView root = (ReactRootView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        // The open message is the most recent JS call; its third element is the JSON string, and
        // the message sits under its "data" key.
        List<Object[]> calls = root.getReactInstanceManager().getCurrentReactContext().getJSCalls();
        JSONObject open = new JSONObject((String) calls.get(calls.size() - 1)[2]).getJSONObject("data");
        assertEquals("OPEN_PAYMENT_PAGE", open.getString("type"));
        assertEquals("p1", open.getJSONObject("payload").getJSONObject("product").getString("productID"));
        // The config handed to the bundle carries the product id but no "sk" key.
        assertFalse(open.getJSONObject("payload").getJSONObject("config").has("sk"));

        // The bundle closes the page; a new one can then be opened.
        module.callAviaPaymentMessage("{\"data\":{\"type\":\"CLOSE_PAYMENT_PAGE\"}}");
        assertTrue(page.get().isFinishing());
        page.destroy();
        assertFalse(PaymentRnActivity.isShow());
    }

    public static class OrderSubscriber {
        final List<JSONObject> received = new ArrayList<>();

        @Subscribe
        public void onEvent(CreateOrderRspEvent event) {
            // Default EventBus delivery runs on the posting thread, so events arrive before
            // requestPayment returns.
            received.add(event.getData());
        }
    }

    @Test
    public void requestPaymentPostsCreateOrderRspEvent() throws Exception {
        start();
        OrderSubscriber subscriber = new OrderSubscriber();
        EventBus.getDefault().register(subscriber);
        try {
            // In Native mode requestPayment posts nothing, so the list stays empty.
            VersionHelper.INSTANCE.setVersion(VersionHelper.Version.Native);
            SDK.requestPayment(app, new JSONObject().put("orderId", "o0"));
            assertTrue(subscriber.received.isEmpty());

            VersionHelper.INSTANCE.setVersion(VersionHelper.Version.ReactNative);
            // In ReactNative mode one CreateOrderRspEvent is posted, carrying the same order JSON.
            SDK.requestPayment(app, new JSONObject().put("orderId", "o1"));
            assertEquals(1, subscriber.received.size());
            assertEquals("o1", subscriber.received.get(0).getString("orderId"));
        } finally {
            // Unregistering in finally keeps the subscriber off the default bus even when an
            // assertion fails.
            EventBus.getDefault().unregister(subscriber);
        }
    }

    @Test
    public void bridgeHeadersAreSignedWithSecretKey() throws Exception {
        start();
        // The token is set to null and then to "token-2", and the header carries the later value.
        SDK.updateUserToken(null);
        SDK.updateUserToken("token-2");
        // The header is built for the body {"a":1} and returned as a JSON string.
        JSONObject header = new JSONObject(BridgeHelper.INSTANCE.getHttpHeader(app, "{\"a\":1}"));
        // The expected signature is recomputed as SHA-256 over body, then secret key "sk-1", then
        // the header's own security-data value, rendered as lowercase hex with two digits per
        // byte.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                ("{\"a\":1}" + "sk-1" + header.getString("security-data")).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        // The token is the access key, a colon, then that hex digest.
        assertEquals("ak-1:" + hex, header.getString("security-token"));
        assertEquals("token-2", header.getString("biz-token"));
        assertEquals("app-1", header.getString("app-id"));
        assertEquals("2.2.1", header.getString("sdk-version"));
        // The hot version is the bundle version start loaded from the server.
        assertEquals("1.0.1", header.getString("sdk-hot-version"));
    }

    @Test
    public void gsonEnumAdaptersRoundTripModels() throws Exception {
        String json = product().toJson();
        JSONObject tree = new JSONObject(json);
        // Enums are written as numbers: the first asset, an amount asset, gives type 1, and the
        // Popular badge gives 2.
        assertEquals(1, tree.getJSONArray("assets").getJSONObject(0).getInt("type"));
        assertEquals(2, tree.getJSONArray("addMoreProducts").getJSONObject(0).getInt("badgeType"));

        // Reading the JSON back through GsonUtil restores the same enum constants, including the
        // gift type of the second asset.
        AviaPaymentMainProduct back = GsonUtil.fromJson(json, AviaPaymentMainProduct.class);
        assertEquals("p1", back.getProductID());
        assertEquals(AviaPaymentAssetType.GIFT, back.getAssets().get(1).getType());
        assertEquals("p2", back.getAddMoreProducts().get(0).getProductID());
        assertEquals(AviaPaymentAddMoreBadgeType.Popular, back.getAddMoreProducts().get(0).getBadgeType());

        AviaPaymentInfo info = new AviaPaymentInfo();
        info.setPaymentMethod(AviaPaymentMethod.PAYPAL);
        // AviaPaymentMethod is written as a lowercase string, so PAYPAL becomes "paypal" and reads
        // back as PAYPAL.
        assertEquals("paypal", new JSONObject(info.toJson()).getString("paymentMethod"));
        assertEquals(AviaPaymentMethod.PAYPAL, GsonUtil.fromJson(info.toJson(), AviaPaymentInfo.class).getPaymentMethod());

        // Unknown values read as each enum's last constant.
        AviaPaymentInfo unknown = GsonUtil.fromJson("{\"paymentMethod\":\"coins\"}", AviaPaymentInfo.class);
        assertEquals(AviaPaymentMethod.UNKNOWN, unknown.getPaymentMethod());
        AviaPaymentAsset odd = GsonUtil.fromJson("{\"type\":42}", AviaPaymentAsset.class);
        assertEquals(AviaPaymentAssetType.NEW_BALANCE, odd.getType());
    }
}
