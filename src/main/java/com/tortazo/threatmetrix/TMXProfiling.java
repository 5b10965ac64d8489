/*
 * Runs one device-profiling request per profile() call on the singleton's single background
 * thread. init stores a config, and profile() reads it once into a local, so a later init does not
 * change a session that is already queued. With a usable config, profile() returns a handle
 * holding a fresh session id at once. The worker then posts a form body to the server and passes
 * the notifier a Result with that id and a status, on the worker thread. Without a usable config,
 * the notifier is called on the caller's thread and the handle's id is null.
 */
package com.tortazo.threatmetrix;

import android.os.Build;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Device profiling: profile() gives a new session id at once and posts the device profile for
 * that session to the fingerprint server in the background; the callback then gets the result.
 * The server is the config's, or the system property SERVER_PROPERTY (a full base URL) when set.
 */
public class TMXProfiling {
    /**
     * Read on every send; when set, its value replaces the whole base, scheme included, and
     * "/fp/profile" is appended to it.
     */
    public static final String SERVER_PROPERTY = "tmx.fp.server";

    /**
     * TMX_OK is given only for HTTP 200 and TMX_Internal_Error for any other response code.
     * TMX_Connection_Error is given for any exception, and TMX_NotYet when profile() finds no
     * config or org id.
     */
    public enum TMXStatusCode {
        TMX_OK,
        TMX_NotYet,
        TMX_Connection_Error,
        TMX_Internal_Error
    }

    public static class TMXProfilingHandle {
        private final String sessionID;

        TMXProfilingHandle(String sessionID) {
            this.sessionID = sessionID;
        }

        public String getSessionID() {
            return sessionID;
        }
    }

    public static class Result {
        private final String sessionID;
        private final TMXStatusCode status;

        Result(String sessionID, TMXStatusCode status) {
            this.sessionID = sessionID;
            this.status = status;
        }

        public String getSessionID() {
            return sessionID;
        }

        public TMXStatusCode getStatus() {
            return status;
        }
    }

    public interface TMXEndNotifier {
        void complete(Result result);
    }

    private static final TMXProfiling INSTANCE = new TMXProfiling();
    /**
     * A single thread, so sends run one at a time in the order profile() was called.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "TMXProfiling"));
    /**
     * Volatile, so a profile() on another thread sees the latest init.
     */
    private volatile TMXConfig config;

    public static TMXProfiling getInstance() {
        return INSTANCE;
    }

    public void init(TMXConfig config) {
        this.config = config;
    }

    /** Without init, or without an org id, no session starts: the result is TMX_NotYet. */
    public TMXProfilingHandle profile(TMXEndNotifier notifier) {
        // Read once, so the check and the queued send use the same config even if init runs in
        // between.
        TMXConfig current = config;
        if (current == null || current.orgId == null || current.orgId.isEmpty()) {
            notify(notifier, new Result(null, TMXStatusCode.TMX_NotYet));
            return new TMXProfilingHandle(null);
        }
        // A random UUID with its four dashes removed, which leaves 32 hex characters, so it needs
        // no URL encoding below.
        String sessionID = UUID.randomUUID().toString().replace("-", "");
        // The notifier runs on the worker thread, after the HTTP call has ended.
        worker.execute(() -> notify(notifier, new Result(sessionID, send(current, sessionID))));
        return new TMXProfilingHandle(sessionID);
    }

    private static TMXStatusCode send(TMXConfig config, String sessionID) {
        String base = System.getProperty(SERVER_PROPERTY, "https://" + config.fpServer);
        try {
            // The org id and model are URL-encoded. String.valueOf turns a null model into "null"
            // instead of failing the encode.
            String body = "org_id=" + URLEncoder.encode(config.orgId, "UTF-8")
                    + "&session_id=" + sessionID
                    + "&os=android&os_version=" + Build.VERSION.SDK_INT
                    + "&model=" + URLEncoder.encode(String.valueOf(Build.MODEL), "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(base + "/fp/profile").openConnection();
            // 15 seconds each for connecting and for reading; a timeout throws and is reported as
            // TMX_Connection_Error.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // This sends the request and blocks until the status arrives; the response body is
            // never read.
            int code = conn.getResponseCode();
            conn.disconnect();
            return code == 200 ? TMXStatusCode.TMX_OK : TMXStatusCode.TMX_Internal_Error;
        } catch (Exception e) {
            // Covers encoding errors, a malformed base from the property and any I/O failure.
            return TMXStatusCode.TMX_Connection_Error;
        }
    }

    /**
     * A null notifier is allowed; the result is then dropped.
     */
    private static void notify(TMXEndNotifier notifier, Result result) {
        if (notifier != null) {
            notifier.complete(result);
        }
    }
}
