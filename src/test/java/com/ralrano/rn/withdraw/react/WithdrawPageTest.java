/*
 * Robolectric tests of the withdraw React Native page and its native module. The first test puts
 * app info and an auth token into the SessionManager singleton and starts WithdrawRnActivity from
 * the intent a plain activity launched. It then takes WithdrawModule from the current React
 * context and feeds it JSON messages through callAviaWithdrawMessage, reading back what was
 * emitted under EVENT with RnTestSupport.events. The second test starts with no app info and
 * drives the module on a standalone ReactApplicationContext. Session, game callback and tracker
 * sink are process-wide, so they are reset around each test.
 */
package com.ralrano.rn.withdraw.react;

import static com.ralrano.rn.RnTestSupport.events;
import static com.ralrano.rn.RnTestSupport.msg;
import static com.ralrano.rn.RnTestSupport.types;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.ralrano.rn.RnTestSupport;
import com.ralrano.rn.RnTestSupport.RecordingPromise;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rnview.RnViewManager;
import sdk.EventTracker;
import sdk.SessionManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WithdrawPageTest {

    /**
     * Name of the emission the module sends to JS; events(rn, EVENT) keeps only the recorded
     * emissions under this name.
     */
    private static final String EVENT = "onAviaWithdrawMessage";

    @Before
    public void setUp() throws Exception {
        // Called first, before either test builds a page or a React context.
        RnTestSupport.giveNativeLibraryDir();
        // The session singleton outlives a test, so a gameId or the token "w1" set by one test
        // would otherwise reach the next.
        SessionManager.getInstance().setAppInfo(null);
        SessionManager.getInstance().setAuthToken(null);
        // Cleared so a collecting callback installed by the second test cannot receive messages in
        // the first.
        WithdrawModule.rn2GameCallBack = null;
    }

    @After
    public void tearDown() {
        // Restored so the recording lambda of the launch test is not kept after it.
        EventTracker.setSink(null);
    }

    @Test
    public void launchTheWithdrawPageEncryptTrackAndGiveTheToken() throws Exception {
        // App info must be present before launch, since the second test shows the page finishing
        // without it.
        SessionManager.getInstance().setAppInfo(new JSONObject().put("gameId", "g1"));
        SessionManager.getInstance().setAuthToken(new JSONObject().put("token", "w1"));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        WithdrawRnActivity.launch(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // setup() runs create, start and resume, after which the session reports the page as
        // showing.
        ActivityController<WithdrawRnActivity> page = Robolectric.buildActivity(WithdrawRnActivity.class, intent).setup();
        assertTrue(SessionManager.getInstance().withdrawPageShowing);
        ReactContext rn = RnViewManager.getInstance().getReactHost().getReactInstanceManager().getCurrentReactContext();
        WithdrawModule module = rn.getNativeModule(WithdrawModule.class);

        // The immediate answer to WITHDRAW_LAUNCH is the app info alone, and its payload names the
        // sdk as "withdraw".
        module.callAviaWithdrawMessage(msg("WITHDRAW_LAUNCH", null));
        assertEquals(List.of("DATA_SYNC_APP_INFO"), types(events(rn, EVENT)));
        assertEquals("withdraw", events(rn, EVENT).get(0).getJSONObject("payload").getString("sdkName"));
        // Advancing the main looper by one second releases the delayed messages: the token follows
        // the app info, and the page is opened last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        List<JSONObject> sent = events(rn, EVENT);
        assertEquals(List.of("DATA_SYNC_APP_INFO", "AUTH_TOKEN", "OPEN_WITHDRAW_PAGE"), types(sent));
        assertEquals("w1", sent.get(1).getJSONObject("payload").getString("token"));

        RecordingPromise encrypted = new RecordingPromise();
        // The promise resolves with the ciphertext as Base64 without line wrapping, so its decoded
        // length shows the key size.
        module.encryptData("card-4111", encrypted);
        assertEquals(512, Base64.decode((String) encrypted.value, Base64.NO_WRAP).length); // RSA-4096 block

        List<Object[]> tracked = new ArrayList<>();
        // The sink records event name, destination and properties of each tracked call.
        EventTracker.setSink((event, to, properties) -> tracked.add(new Object[]{event, to, properties}));
        module.track("withdraw_click", "af", "{\"amount\":5}");
        module.track("withdraw_click", "af", "not json"); // dropped
        // Only the call whose properties parse as JSON reached the sink, with destination "af" and
        // amount 5 read back from the parsed object.
        assertEquals(1, tracked.size());
        assertEquals("af", tracked.get(0)[1]);
        assertEquals(5, ((JSONObject) tracked.get(0)[2]).getInt("amount"));

        RecordingPromise token = new RecordingPromise();
        module.getAuthToken(token);
        // getAuthToken resolves with a JSON string that wraps the token under payload, the same
        // shape as the AUTH_TOKEN message.
        assertEquals("w1", new JSONObject((String) token.value).getJSONObject("payload").getString("token"));

        // Closing finishes the activity, but the showing flag is cleared only on destroy, so it is
        // checked after page.destroy().
        module.callAviaWithdrawMessage(msg("CLOSE_WITHDRAW_PAGE", null));
        assertTrue(page.get().isFinishing());
        page.destroy();
        assertFalse(SessionManager.getInstance().withdrawPageShowing);
    }

    @Test
    public void noAppInfoClosesThePageAndOnlyUnknownMessagesReachTheGame() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WithdrawRnActivity.launch(game);
        // Only create() is run: without app info the page finishes during onCreate.
        ActivityController<WithdrawRnActivity> page =
                Robolectric.buildActivity(WithdrawRnActivity.class, shadowOf(game).getNextStartedActivity()).create();
        assertTrue(page.get().isFinishing());

        // A bare context, not the page's, so the module is made through getInstance on it.
        ReactApplicationContext rn = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        WithdrawModule module = WithdrawModule.getInstance(rn);
        List<JSONObject> toGame = new ArrayList<>();
        // Collects every message the module forwards to the game instead of handling it.
        WithdrawModule.rn2GameCallBack = toGame::add;
        module.callAviaWithdrawMessage(msg("WITHDRAW_LAUNCH", null)); // no app info: nothing sent
        module.callAviaWithdrawMessage(msg("TRACE_DATA", null));
        module.callAviaWithdrawMessage(msg("GAME_DEFINED", null));
        module.callAviaWithdrawMessage("{}");
        assertTrue(events(rn, EVENT).isEmpty());
        // Nothing went to JS, and exactly one of the four messages was forwarded to the game.
        assertEquals(1, toGame.size());
        RecordingPromise token = new RecordingPromise();
        module.getAuthToken(token);
        // With no token in the session the promise is rejected with this code rather than
        // resolved.
        assertEquals("GET_TOKEN_ERROR", token.code);
    }
}
