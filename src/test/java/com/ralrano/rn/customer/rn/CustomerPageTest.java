/*
 * Drives the customer-service React Native page end to end under Robolectric, from the game's side
 * through SessionManager and RnHostManager and from the bundle's side through CustomerModule.
 * Messages the game sends are held until the bundle reports CUSTOMER_LAUNCH, then flushed after an
 * app-info sync. Opening the page starts CustomerRnActivity, which takes over the preloaded root
 * view and becomes the React context's current activity. The bundle closes the page, and its
 * launch and close messages are relayed back to the game callback. A second test covers a missing
 * token and malformed or unknown messages.
 */
package com.ralrano.rn.customer.rn;

import static com.ralrano.rn.RnTestSupport.events;
import static com.ralrano.rn.RnTestSupport.msg;
import static com.ralrano.rn.RnTestSupport.types;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.ralrano.rn.RnTestSupport;
import com.ralrano.rn.RnTestSupport.RecordingPromise;

import customerservice.SessionManager;
import reacthost.RnHostManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomerPageTest {

    private static final String EVENT = "onAviaCustomerMessage";

    /**
     * Both tests share the SessionManager singleton and CustomerModule's static game callback, so
     * the token and the callback are cleared before each test to keep one test's state out of the
     * next.
     */
    @Before
    public void reset() throws Exception {
        RnTestSupport.setField(SessionManager.getInstance(), "token", null);
        CustomerModule.rn2GameCallBack = null;
    }

    @Test
    public void openTheCustomerPageAndRelayMessages() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(game);
        game.setContentView(frame);
        // What AviaCustomerBridgeJS.initAviaCustomerSDK does.
        SessionManager.getInstance().init(game.getApplication(), new JSONObject().put("gameId", "g1"));
        List<JSONObject> toGame = new ArrayList<>();
        SessionManager.getInstance().setMessageCallback(toGame::add);
        // The factory builds the root view with the payment theme, keeps it invisible and parks it
        // in the game's frame, so React is running before any page exists.
        RnHostManager.getInstance().preload(game, () -> {
            ReactRootView view = new ReactRootView(new ContextThemeWrapper(game, com.ralrano.rn.payment.R.style.RnActivityTheme));
            view.setVisibility(View.INVISIBLE);
            frame.addView(view);
            return view;
        }, null);
        // The module is taken from the running React context that preload created, so calls on it
        // reach the same context whose emitted events are inspected below.
        ReactContext rn = RnHostManager.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        CustomerModule module = rn.getNativeModule(CustomerModule.class);

        SessionManager.getInstance().sendMessage(new JSONObject().put("type", "GAME_EVENT"));
        assertTrue(events(rn, EVENT).isEmpty()); // held until RN launches
        module.callAviaCustomerMessage(msg("CUSTOMER_LAUNCH", null));
        // The flush puts DATA_SYNC_APP_INFO ahead of the held GAME_EVENT, and the sync payload
        // carries the gameId given at init and the sdkName "customer".
        List<JSONObject> sent = events(rn, EVENT);
        assertEquals(List.of("DATA_SYNC_APP_INFO", "GAME_EVENT"), types(sent));
        assertEquals("g1", sent.get(0).getJSONObject("payload").getString("gameId"));
        assertEquals("customer", sent.get(0).getJSONObject("payload").getString("sdkName"));

        // openPage both starts the page activity and emits OPEN_CUSTOMER_PAGE, which lands at
        // index 2 after the two launch events and carries the token passed in here.
        SessionManager.getInstance().openPage(game, new JSONObject().put("token", "t-1"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(CustomerRnActivity.class.getName(), intent.getComponent().getClassName());
        JSONObject open = events(rn, EVENT).get(2);
        assertEquals("OPEN_CUSTOMER_PAGE", open.getString("type"));
        assertEquals("t-1", open.getJSONObject("payload").getString("token"));

        ActivityController<CustomerRnActivity> page = Robolectric.buildActivity(CustomerRnActivity.class, intent).setup();
        assertEquals(0, frame.getChildCount()); // the preloaded root view moved to the page
        assertSame(page.get(), rn.getCurrentActivity());
        RecordingPromise token = new RecordingPromise();
        // The token remembered from openPage comes back as a JSON string of type AUTH_TOKEN, which
        // is why the promise value is parsed before checking it.
        module.getAuthToken(token);
        JSONObject auth = new JSONObject((String) token.value);
        assertEquals("AUTH_TOKEN", auth.getString("type"));
        assertEquals("t-1", auth.getJSONObject("payload").getString("token"));

        module.callAviaCustomerMessage(msg("CLOSE_CUSTOMER_PAGE", null));
        // Finishing the page is posted to the main looper, so the looper is drained before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.get().isFinishing());
        page.destroy();
        // Destroying the page clears the React context's current activity.
        assertNull(rn.getCurrentActivity());
        assertEquals(2, toGame.size()); // CUSTOMER_LAUNCH and CLOSE_CUSTOMER_PAGE reached the game
    }

    @Test
    public void noTokenIsRejectedAndMalformedMessagesAreDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The module is built on a bare context with no host or page, and the game callback is set
        // directly on the static field instead of through SessionManager.
        CustomerModule module = CustomerModule.getInstance(new ReactApplicationContext(app));
        List<JSONObject> toGame = new ArrayList<>();
        CustomerModule.rn2GameCallBack = toGame::add;

        RecordingPromise token = new RecordingPromise();
        module.getAuthToken(token);
        // The reset left no token, so the promise is rejected with ERROR_GET_TOKEN rather than
        // resolved.
        assertEquals(CustomerModule.ERROR_GET_TOKEN, token.code);

        module.callAviaCustomerMessage("{\"type\":\"CUSTOMER_LAUNCH\"}"); // no "data"
        module.callAviaCustomerMessage(msg("NEW_TYPE", null)); // unknown: only relayed
        // Only the unknown type reached the game, wrapped under "data", so the message without
        // "data" was dropped and not relayed.
        assertEquals(1, toGame.size());
        assertEquals("NEW_TYPE", toGame.get(0).getJSONObject("data").getString("type"));
    }
}
