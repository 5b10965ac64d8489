/*
 * Holds the state of one GameOps session. Each public call becomes a server request, a web page or
 * survey screen, or a page bar setting. init stores the callback, config, base URL and token,
 * creates the worker thread and then sends the init request. request() and openSurveyPopup refuse
 * to run until an init has completed, and release() shuts the worker down and clears the config,
 * base URL and callback. Network work runs on the worker. Results, page events and survey events
 * all pass through dispatch, which posts them to the main thread and only logs them once no
 * callback is set.
 */
package gameopscore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivonix.gameops.GameOpsCallback;
import com.brivonix.gameops.GameOpsEnv;
import com.brivonix.gameops.GameOpsInitConfig;
import com.brivonix.gameops.GameOpsType;
import com.brivonix.gameops.PlgGameOps;
import com.brivonix.gameops.R;
import com.brivonix.gameops.internal.survey.SurveyActivity;
import com.brivonix.gameops.internal.survey.SurveyLauncher;
import com.brivonix.webview.WebPage;
import com.brivonix.webview.WebPageOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.GameOpsLog;
import support.LanguageHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Behind every {@link PlgGameOps} call. Server calls are POSTs of JSON to
 * {@code GameOpsEnv.baseUrlOf(env) + "/api/v1/..."} on a worker thread; every answer reaches the
 * {@link GameOpsCallback} on the main thread as (action id, GameOps type, "ok" or "failed", JSON).
 */
public final class GameOpsClient {

    /**
     * Action ids are the first argument passed to the callback. ACTION_INIT to ACTION_UPDATE_INBOX
     * carry "ok" with the server's JSON, or "failed" with {"message": ...}.
     */
    public static final int ACTION_INIT = 1;
    public static final int ACTION_FETCH = 2;
    public static final int ACTION_FETCH_INBOX = 3;
    public static final int ACTION_UPDATE_INBOX = 4;
    /** A web page event: stringData is the status, extras hold url and reason. */
    public static final int ACTION_PAGE = 5;
    /** A survey closed: stringData is the surveyId, extras hold status, reason and data. */
    public static final int ACTION_SURVEY_CLOSED = 6;
    /** A survey asked for customer service: stringData is the entranceId. */
    public static final int ACTION_CUSTOMER_OPEN = 7;
    /** The survey popup: stringData is "no_survey", "started" or "dismissed". */
    public static final int ACTION_SURVEY_POPUP = 8;
    /** A public call failed: stringData is the call's name, extras hold the message. */
    public static final int ACTION_ERROR = 99;

    private static final String TAG = "GameOpsClient";
    private static final String VERSION = "1.0.0";
    /**
     * Applied separately to the connect and to the read in post, so one request can wait up to
     * about 30 seconds.
     */
    private static final int TIMEOUT_MS = 15_000;

    /**
     * Bound to the main looper; dispatch and the survey popup use it to reach the UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The volatile fields are read by the worker thread without a lock.
     */
    private volatile GameOpsCallback callback;
    private volatile GameOpsInitConfig config;
    private volatile String baseUrl;
    private volatile String userToken;
    /**
     * Created by init and shut down and nulled by release; both are synchronized.
     */
    private ExecutorService worker;

    /**
     * Bound again on each openPage. The page status becomes stringData, and the url and reason
     * become extras; json leaves out any that are null.
     */
    private final WebPage.EventListener pageListener = (url, status, reason) ->
            dispatch(ACTION_PAGE, 0, status, json("url", url, "reason", reason));

    private final SurveyLauncher.SurveyListener surveyListener = new SurveyLauncher.SurveyListener() {
        @Override
        public void onSurveyClosed(String surveyId, String status, String reason, JSONObject data) {
            dispatch(ACTION_SURVEY_CLOSED, 0, surveyId,
                    json("status", status, "reason", reason, "data", data));
        }

        @Override
        public void onCustomerOpen(String surveyId, String entranceId, JSONObject params) {
            dispatch(ACTION_CUSTOMER_OPEN, 0, entranceId,
                    json("surveyId", surveyId, "params", params));
        }
    };

    public synchronized void init(Context context, GameOpsInitConfig config, GameOpsCallback callback) {
        // The callback is kept first, so a refused config is reported to it.
        this.callback = callback;
        // Since the callback was already replaced, a throw here leaves the previous config and
        // base URL in place under the new callback.
        if (context == null || config == null) {
            throw new IllegalArgumentException("context and config are required");
        }
        String url = GameOpsEnv.baseUrlOf(config.env);
        if (url == null) {
            throw new IllegalArgumentException("unknown env " + config.env);
        }
        this.config = config;
        this.baseUrl = url;
        this.userToken = config.userToken;
        setLanguage(config.lang);
        // Reused across repeated init calls; only release sets it back to null, so an init after
        // release creates a new thread.
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
        // Sent with an empty body that post fills with the common fields.
        request(ACTION_INIT, 0, "init", new JSONObject());
    }

    public void fetch(int gameOpsType) throws JSONException {
        if (!GameOpsType.isFetchable(gameOpsType)) {
            throw new IllegalArgumentException("type " + gameOpsType + " is not fetchable");
        }
        // The type is passed back as the callback's type argument, so fetches of different types
        // can be told apart.
        request(ACTION_FETCH, gameOpsType, "gameops/fetch", new JSONObject().put("type", gameOpsType));
    }

    public void fetchInbox(int page, int size) throws JSONException {
        request(ACTION_FETCH_INBOX, 0, "inbox/list", new JSONObject().put("page", page).put("size", size));
    }

    public void updateInbox(String action, long inboxId) throws JSONException {
        // Compared with equals on the constants, so a null action is rejected like an unknown one.
        if (!PlgGameOps.ACTION_CLAIM.equals(action) && !PlgGameOps.ACTION_DELETE.equals(action)
                && !PlgGameOps.ACTION_READ.equals(action)) {
            throw new IllegalArgumentException("unknown inbox action " + action);
        }
        request(ACTION_UPDATE_INBOX, 0, "inbox/update",
                new JSONObject().put("action", action).put("inboxId", inboxId));
    }

    public void openPage(Activity activity, String url, WebPageOptions options) {
        WebPage.bind(pageListener);
        WebPage.open(activity, url, options);
    }

    public void closePage() {
        WebPage.close();
    }

    public void openSurvey(Activity activity, String url, WebPageOptions options) {
        // The surveyId comes from the trimmed URL's query. For example, "...?surveyId=42" gives
        // "42", and a URL without that parameter gives null.
        String surveyId = url == null ? null : Uri.parse(url.trim()).getQueryParameter("surveyId");
        openSurvey(activity, surveyId, url, options);
    }

    private void openSurvey(Activity activity, String surveyId, String url, WebPageOptions options) {
        SurveyLauncher.setListener(surveyListener);
        // Read once. After release it is null, so appId, deviceId and securityToken go out as
        // null, while userToken is still passed because release leaves it set.
        GameOpsInitConfig c = config;
        Intent intent = new Intent(activity, SurveyActivity.class);
        SurveyLauncher.putParams(intent, surveyId, url == null ? null : url.trim(),
                LanguageHelper.currentLanguage(),
                c != null ? c.appId : null, c != null ? c.deviceId : null,
                c != null ? c.securityToken : null, userToken, false, options);
        WebPage.startActivitySafely(activity, intent);
    }

    public void closeSurvey() {
        SurveyLauncher.requestClose();
    }

    /** Asks the server for the survey to offer, then shows the invitation over the activity. */
    public void openSurveyPopup(Activity activity, WebPageOptions options) {
        // Throws on the caller's thread before anything is queued.
        requireInit();
        worker.execute(() -> {
            try {
                JSONObject invite = post("survey/invite", new JSONObject());
                // The dialog creates views, so it is built on the main thread.
                main.post(() -> showSurveyPopup(activity, invite, options));
            } catch (Exception e) {
                // On failure stringData is "failed", a fourth value besides the three documented
                // for ACTION_SURVEY_POPUP.
                dispatch(ACTION_SURVEY_POPUP, 0, "failed", json("message", String.valueOf(e.getMessage())));
            }
        });
    }

    private void showSurveyPopup(Activity activity, JSONObject invite, WebPageOptions options) {
        String url = invite.optString("url", "");
        // An empty url means the server offered no survey, and a finishing or destroyed activity
        // cannot host a dialog. Both cases report "no_survey" with the invite as extras.
        if (url.isEmpty() || activity.isFinishing() || activity.isDestroyed()) {
            dispatch(ACTION_SURVEY_POPUP, 0, "no_survey", invite);
            return;
        }
        Dialog dialog = new Dialog(activity, R.style.Theme_GameOps_SurveyPopup);
        dialog.setContentView(R.layout.gameops_survey_invite_popup);
        // Not cancelable, so back and outside touches do nothing; only the two buttons end the
        // dialog, and each dispatches one event.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.gameops_survey_popup_title)).setText(invite.optString("title", ""));
        ((TextView) dialog.findViewById(R.id.gameops_survey_popup_desc)).setText(invite.optString("desc", ""));
        String reward = invite.optString("reward", "");
        ((TextView) dialog.findViewById(R.id.gameops_survey_popup_reward_text)).setText(reward);
        // The reward row is hidden when the invite has no reward text.
        dialog.findViewById(R.id.gameops_survey_popup_reward).setVisibility(reward.isEmpty() ? View.GONE : View.VISIBLE);
        dialog.findViewById(R.id.gameops_survey_popup_start).setOnClickListener(v -> {
            dialog.dismiss();
            dispatch(ACTION_SURVEY_POPUP, 0, "started", invite);
            // The surveyId is taken from the invite ("" when missing) rather than parsed from the
            // url as in the public openSurvey.
            openSurvey(activity, invite.optString("surveyId", ""), url, options);
        });
        dialog.findViewById(R.id.gameops_survey_popup_close).setOnClickListener(v -> {
            dialog.dismiss();
            dispatch(ACTION_SURVEY_POPUP, 0, "dismissed", invite);
        });
        dialog.show();
    }

    /**
     * userToken and the language are left as they are. Tasks already queued still run: post then
     * finds config null and throws "released", and dispatch only logs because the callback is
     * gone.
     */
    public synchronized void release() {
        WebPage.unbind(pageListener);
        SurveyLauncher.clearListener(surveyListener);
        if (worker != null) {
            worker.shutdown();
            worker = null;
        }
        config = null;
        baseUrl = null;
        callback = null;
    }

    public void setLanguage(String lang) {
        LanguageHelper.setLanguage(lang);
    }

    public void setPageBottomBarVisible(boolean visible) {
        WebPage.setBottomBarVisible(visible);
    }

    public void setPageNavigationBarVisible(boolean visible) {
        WebPage.setNavigationBarVisible(visible);
    }

    public void setPageStatusBarVisible(boolean visible) {
        WebPage.setStatusBarVisible(visible);
    }

    public void setPageTitleBarBackButtonVisible(boolean visible) {
        WebPage.setTitleBarBackButtonVisible(visible);
    }

    public void setPageTitleBarVisible(boolean visible) {
        WebPage.setTitleBarVisible(visible);
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String version() {
        return VERSION;
    }

    public void handleApiError(String api, Throwable t) {
        GameOpsLog.error(TAG, api + " failed", t);
        dispatch(ACTION_ERROR, 0, api, json("message", String.valueOf(t.getMessage())));
    }

    private synchronized void requireInit() {
        // baseUrl is set only by an init that got past its checks, and worker is nulled by
        // release, so either one being null means no active session.
        if (baseUrl == null || worker == null) {
            throw new IllegalStateException("GameOps is not initialized");
        }
    }

    /** Posts on the worker; the answer, or the failure, goes to the callback. */
    private synchronized void request(int actionId, int type, String path, JSONObject body) {
        requireInit();
        // The caller's body object is handed to post, which adds the common fields to it.
        worker.execute(() -> {
            try {
                // The callback's type argument is the one given to request: the fetch type for
                // fetch, 0 for the other calls.
                dispatch(actionId, type, "ok", post(path, body));
            } catch (Exception e) {
                GameOpsLog.warn(TAG, path + " failed: " + e);
                dispatch(actionId, type, "failed", json("message", String.valueOf(e.getMessage())));
            }
        });
    }

    private JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        GameOpsInitConfig c = config;
        if (c == null) {
            throw new IOException("released");
        }
        // Common fields overwrite any same-named keys in the body. org.json's put with a null
        // value removes the key, so a null token is left out of the JSON rather than sent as null.
        body.put("appId", c.appId).put("deviceId", c.deviceId).put("lang", LanguageHelper.currentLanguage())
                .put("token", userToken).put("mock", c.mockEnabled).put("version", VERSION);
        // For example, path "inbox/list" posts to baseUrl + "/api/v1/inbox/list".
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/api/v1/" + path).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The header is sent only when the config has a security token.
            if (c.securityToken != null) {
                conn.setRequestProperty("X-Security-Token", c.securityToken);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Any non-2xx status throws. For example, 404 reaches the callback as "failed" with
            // message "http 404".
            if (code < 200 || code >= 300) {
                throw new IOException("http " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                // Reads until the stream reports its end.
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                // The response must be a JSON object; an array or an empty body throws
                // JSONException and is reported as "failed".
                return new JSONObject(buf.toString("UTF-8"));
            }
        } finally {
            // Runs on success and on every throw above.
            conn.disconnect();
        }
    }

    private void dispatch(int actionId, int type, String stringData, JSONObject extra) {
        // Snapshot of the callback; with none set, the event is only logged.
        GameOpsCallback cb = callback;
        if (cb == null) {
            GameOpsLog.info(TAG, "no callback for action " + actionId + " " + stringData);
            return;
        }
        // The snapshot is used when the posted runnable runs, so an event dispatched just before
        // release still reaches the old callback.
        main.post(() -> cb.onEvent(actionId, type, stringData, extra));
    }

    /** Builds {k1: v1, k2: v2, ...}; null values are left out. */
    private static JSONObject json(Object... pairs) {
        JSONObject out = new JSONObject();
        // Walks key and value pairs. A trailing key without a value is skipped, so json("a", 1,
        // "b") gives {"a": 1}; putOpt also skips null values.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            try {
                out.putOpt((String) pairs[i], pairs[i + 1]);
            } catch (JSONException ignored) {
            }
        }
        return out;
    }
}
