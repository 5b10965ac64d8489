/*
 * Keeps the account page's shared state in one instance: an init flag, the game's JSON payload, a
 * lazily read assets version and three optional listener slots. The payload feeds getTranslateY,
 * and getAssetsRnVersion caches the asset's version after the first successful read. Listeners are
 * registered through the setters and kept in package-visible fields for the page to call;
 * accountPreFinish forwards to the page listener only when one is set.
 */
package com.ralrano.rn.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Data and callbacks of the account page: the init payload from the game, the built-in RN version,
 * and the page's lifecycle and activity-result hooks, called by AccountRnActivity.
 */
public class AccountRnDataHelper {

    private static final String TAG = "AccountRnDataHelper";
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final AccountRnDataHelper INSTANCE = new AccountRnDataHelper();

    /**
     * Volatile, so a value set on one thread is seen on others; the other fields carry no such
     * guarantee.
     */
    private volatile boolean init = false;
    private JSONObject payload;
    private String assetsRnVersion;
    /**
     * Package-visible so callers in this package can invoke them directly; each is null until its
     * setter runs, and a later setter replaces the earlier listener.
     */
    AccountPageLifecycle accountPageLifecycle;
    AccountLifecycle accountLifecycle;
    AccountActivityResult accountActivityResult;

    public interface AccountPageLifecycle {
        void onPreCreate(AccountRnActivity activity);

        void onCreate(AccountRnActivity activity);

        void onStart(AccountRnActivity activity);

        void onResume(AccountRnActivity activity);

        void preFinish(Activity activity);

        void onPause(AccountRnActivity activity);

        void onStop(AccountRnActivity activity);

        void onDestroy(AccountRnActivity activity);
    }

    public interface AccountLifecycle {
        void onPreCreate();

        void onCreate();

        void onDestroy();
    }

    public interface AccountActivityResult {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static AccountRnDataHelper getInstance() {
        return INSTANCE;
    }

    private AccountRnDataHelper() {
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }

    public String getSdkVersion() {
        return Account.getInstance().version();
    }

    /** The page's slide-up distance as a fraction of the game layout's height, from the init payload. */
    public double getTranslateY() {
        // optDouble falls back to 0 when the key is absent or not numeric, so {"translateY":0.25}
        // gives 0.25 and a null payload gives 0.
        return payload != null ? payload.optDouble("translateY", 0) : 0;
    }

    /** "version" of assets/account.config.json, or null when there is none; read once. */
    public String getAssetsRnVersion(Context context) {
        // Only a non-null result is cached, so a missing asset or a file without "version" is
        // looked up again on every call.
        if (assetsRnVersion == null) {
            try (InputStream in = context.getAssets().open("account.config.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Copies the asset in 4096-byte chunks until read returns -1, then decodes it once
                // as UTF-8.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                assetsRnVersion = new JSONObject(out.toString(StandardCharsets.UTF_8.name())).optString("version", null);
            } catch (Exception e) {
                Log.w(TAG, "no built-in account.config.json: " + e.getMessage());
            }
        }
        return assetsRnVersion;
    }

    public void accountPreFinish(Activity activity) {
        if (accountPageLifecycle != null) {
            accountPageLifecycle.preFinish(activity);
        }
    }

    public void setAccountPageLifecycle(AccountPageLifecycle accountPageLifecycle) {
        this.accountPageLifecycle = accountPageLifecycle;
    }

    public void setAccountLifecycle(AccountLifecycle accountLifecycle) {
        this.accountLifecycle = accountLifecycle;
    }

    public void setAccountActivityResult(AccountActivityResult accountActivityResult) {
        this.accountActivityResult = accountActivityResult;
    }
}
