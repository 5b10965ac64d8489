/*
 * Exercises the account page bridge under Robolectric. Messages built with msg() go into
 * AccountModule.callAviaAccountMessage as JS would send them. The tests then read back the events
 * emitted to JS under onAviaAccountMessage, the messages relayed to the game through
 * rn2GameCallBack, and the activities and views that result. reset() clears the static init flag,
 * payload, callback and isShow before every test so none of them carry over. The first test
 * follows one page from preview through open and close, the second covers launch before init and
 * refused messages, and the third checks the built-in version lookup and decrypts the output of
 * encryptAES256GCM.
 */
package com.ralrano.rn.account;

import static com.ralrano.rn.RnTestSupport.events;
import static com.ralrano.rn.RnTestSupport.msg;
import static com.ralrano.rn.RnTestSupport.types;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.ralrano.rn.RnTestSupport.RecordingPromise;
import com.ralrano.rn.account.cache.AccountRnCacheViewManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountPageTest {

    private static final String EVENT = "onAviaAccountMessage";

    @Before
    public void reset() {
        // Singleton and static state that outlives a test. Without this, a test could find init
        // already set by one that ran earlier.
        AccountRnDataHelper.getInstance().setInit(false);
        AccountRnDataHelper.getInstance().setPayload(null);
        AccountModule.rn2GameCallBack = null;
        AccountRnActivity.isShow = false;
    }

    @Test
    public void previewOpenAndCloseTheAccountPage() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(game);
        // The frame stands for the game's content, and preview adds its views to it.
        game.setContentView(frame);
        // What initAviaAccountSDK stores before the preview.
        AccountRnDataHelper.getInstance().setPayload(new JSONObject().put("userId", "u1").put("translateY", 0.5));
        // The payload is set before the init flag, the same order the second test uses.
        AccountRnDataHelper.getInstance().setInit(true);
        List<JSONObject> toGame = new ArrayList<>();
        // Every message the module accepts is also handed to the game through this callback.
        AccountModule.rn2GameCallBack = toGame::add;

        // preview puts a shade and an invisible React root view in the frame and starts React
        // behind them.
        Account.getInstance().preview(game, frame);
        assertEquals(2, frame.getChildCount()); // shade and the invisible root view
        // The React context comes from the cached host that preview built, so this module belongs
        // to the same instance the root view uses.
        ReactContext rn = AccountRnCacheViewManager.getInstance().getAccountReactHost()
                .getReactInstanceManager().getCurrentReactContext();
        AccountModule module = rn.getNativeModule(AccountModule.class);

        // With init already set, ACCOUNT_LAUNCH emits the app info sync and then HOT_UPDATE at
        // once.
        module.callAviaAccountMessage(msg("ACCOUNT_LAUNCH", null));
        List<JSONObject> sent = events(rn, EVENT);
        assertEquals(List.of("DATA_SYNC_APP_INFO", "HOT_UPDATE"), types(sent));
        JSONObject appInfo = sent.get(0).getJSONObject("payload");
        assertEquals("u1", appInfo.getString("userId"));
        assertEquals("account", appInfo.getString("sdkName"));
        // The sent payload holds the stored userId plus the SDK's own name and version.
        assertEquals("1.2.9", appInfo.getString("sdkVersion"));
        long t = System.currentTimeMillis();
        // The 1-second limit separates an immediate return from a real wait for launch.
        Account.getInstance().initRnSync(); // RN has launched: no wait
        assertTrue(System.currentTimeMillis() - t < 1000);

        module.callAviaAccountMessage(msg("OPEN_ACCOUNT_PAGE", new JSONObject().put("easing", "SlideUp")));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(AccountRnActivity.class.getName(), intent.getComponent().getClassName());
        // A second open while the first page is not yet built records no Intent.
        module.callAviaAccountMessage(msg("OPEN_ACCOUNT_PAGE", null)); // page still opening: dropped
        assertNull(shadowOf(game).getNextStartedActivity());

        // Building the page moves the React root view out of the game's frame into the page's
        // content, leaving only the shade in the frame.
        ActivityController<AccountRnActivity> page = Robolectric.buildActivity(AccountRnActivity.class, intent).setup();
        ReactRootView rootView = (ReactRootView) ((android.view.ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.VISIBLE, rootView.getVisibility());
        assertEquals(1, frame.getChildCount()); // the root view moved from the game to the page
        assertSame(page.get(), rn.getCurrentActivity());
        // Gives the frame a height of 200. translateY 0.5 of 200 is 100, so the expected slide is
        // -100.
        frame.layout(0, 0, 100, 200);
        page.pause().resume();
        // Runs one second of main looper time so the slide reaches its end value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(-100f, frame.getTranslationY(), 0.01f); // slid up by half the game's height
        // The shade, now the frame's only child, is shown while the page is open.
        assertEquals(View.VISIBLE, frame.getChildAt(0).getVisibility());

        module.callAviaAccountMessage(msg("CLOSE_ACCOUNT_PAGE", new JSONObject().put("easing", "SlideDown")));
        shadowOf(Looper.getMainLooper()).idle();
        // Closing keeps the close message's easing for the exit and finishes the page. It also
        // puts the frame back at 0 and hides the shade.
        assertEquals("SlideDown", page.get().easingOut);
        assertTrue(page.get().isFinishing());
        assertEquals(0f, frame.getTranslationY(), 0f);
        assertEquals(View.GONE, frame.getChildAt(0).getVisibility());
        page.destroy();
        // After destroy, isShow is cleared and the root view has no parent.
        assertTrue(!AccountRnActivity.isShow && rootView.getParent() == null);
        // Four messages were sent here (launch, two opens and close), and all reached the game,
        // including the open that was dropped.
        assertEquals(4, toGame.size()); // every message also goes to the game
    }

    @Test
    public void launchBeforeInitWaitsAndBadMessagesAreNotRelayed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext rn = new ReactApplicationContext(app);
        // A bare React context with no preview. Events the module emits are recorded in this
        // context's JS call list.
        AccountModule module = AccountModule.getInstance(rn);
        List<JSONObject> toGame = new ArrayList<>();
        AccountModule.rn2GameCallBack = toGame::add;

        // Before init the launch emits nothing.
        module.callAviaAccountMessage(msg("ACCOUNT_LAUNCH", null));
        assertTrue(events(rn, EVENT).isEmpty()); // not initialised: the data sync waits
        AccountRnDataHelper.getInstance().setPayload(new JSONObject());
        AccountRnDataHelper.getInstance().setInit(true);
        // Once init is set, outHandleRnLaunch sends the sync, and the repeated call adds nothing.
        module.outHandleRnLaunch();
        module.outHandleRnLaunch(); // sent once only
        assertEquals(List.of("DATA_SYNC_APP_INFO", "HOT_UPDATE"), types(events(rn, EVENT)));

        // Of these three, only the unknown type reaches the game. The message without a data
        // wrapper and the text that is not JSON reach neither the game nor JS.
        module.callAviaAccountMessage(msg("SOMETHING_NEW", null)); // unknown: relayed, nothing sent
        module.callAviaAccountMessage("{\"type\":\"OPEN_ACCOUNT_PAGE\"}"); // no "data": dropped
        module.callAviaAccountMessage("not json");
        assertEquals(2, toGame.size());
        assertEquals(2, events(rn, EVENT).size());
    }

    @Test
    public void builtInVersionAndEncryption() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountModule module = AccountModule.getInstance(new ReactApplicationContext(app));

        RecordingPromise version = new RecordingPromise();
        module.getBuiltInRnVersion(version);
        assertEquals("NO_VERSION", version.code); // no assets/account.config.json in this build

        RecordingPromise encrypted = new RecordingPromise();
        // The result has colon-separated fields: ENC, an unchecked field at index 1, then the
        // nonce, ciphertext and tag in Base64.
        module.encryptAES256GCM("hello", "1700000000000", "test", encrypted);
        String[] parts = ((String) encrypted.value).split(":");
        assertEquals("ENC", parts[0]);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A 32-byte key makes this AES-256, and the GCM tag length is 128 bits.
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec("0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES"),
                new GCMParameterSpec(128, Base64.decode(parts[2], Base64.NO_WRAP)));
        // The timestamp argument is bound as additional authenticated data, so decrypting with a
        // different one fails.
        cipher.updateAAD("1700000000000".getBytes(StandardCharsets.UTF_8));
        byte[] ct = Base64.decode(parts[3], Base64.NO_WRAP);
        byte[] tag = Base64.decode(parts[4], Base64.NO_WRAP);
        // Java's GCM decryption expects the tag after the ciphertext, so the two parts are joined
        // before doFinal.
        byte[] joined = new byte[ct.length + tag.length];
        System.arraycopy(ct, 0, joined, 0, ct.length);
        System.arraycopy(tag, 0, joined, ct.length, tag.length);
        assertEquals("hello", new String(cipher.doFinal(joined), StandardCharsets.UTF_8));
        RecordingPromise again = new RecordingPromise();
        module.encryptAES256GCM("hello", "1700000000000", "test", again);
        assertNotEquals(encrypted.value, again.value); // fresh nonce each time
    }
}
