/*
 * Runs one module's hot update on a single background thread and posts each listener callback to
 * the main thread. init must be called first: it picks the bundle directory and creates the loader
 * that checkUpdate compares against and later replaces. runUpdate goes through config fetch, gray
 * check, version compare, download, md5 check and install. Any exception on the way ends in
 * onError, logged with the stage reached. The loader field is swapped on the main thread after
 * install, in the same posted task as onSuccess.
 */
package z;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import c0.BundleConfig;
import g0.BundleLoader;
import i0.UpdateListener;
import i0.UpdateStage;
import i0.UpdateTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hot update of one RN module's bundle. checkUpdate fetches a config such as
 * {"version":"1.2.1","bundleUrl":"vipmember.android.bundle","md5":"...","gray":["deviceId"]}
 * (bundleUrl relative to the config's address; md5 and gray optional), and when its version is
 * newer than the installed one (or the built-in assets/&lt;module&gt;.config.json) downloads,
 * verifies and installs the bundle in &lt;files&gt;/bundle/&lt;module&gt;/.
 */
public class BundleManager2 {

    private static final String TAG = "BundleManager2";
    /**
     * Used as both the connect and the read timeout of every fetch.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * One thread, so overlapping checkUpdate calls run one after another and never download or
     * install at the same time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private BundleConfig config;
    private File bundleDir;
    /**
     * volatile so a read on any thread sees the loader last published from the main thread.
     */
    private volatile BundleLoader bundleLoader;

    public void init(Context context, BundleConfig config) {
        // The application context is kept when there is one, so this long-lived object does not
        // hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config;
        // Bundles go under the external files dir; when external storage is unavailable and it
        // returns null, the internal files dir is used.
        File root = this.context.getExternalFilesDir(null);
        if (root == null) {
            root = this.context.getFilesDir();
        }
        bundleDir = new File(root, "bundle" + File.separator + config.getModuleName());
        bundleLoader = new BundleLoader(bundleDir, config.getModuleName());
    }

    public BundleLoader getBundleLoader() {
        return bundleLoader;
    }

    public void checkUpdate(String configUrl, UpdateListener listener) {
        UpdateTask task = new UpdateTask();
        // A disabled config still answers on the main thread, with onCancel, and makes no request.
        if (!config.isEnabled()) {
            mainHandler.post(() -> listener.onCancel(task));
            return;
        }
        executor.execute(() -> runUpdate(task, configUrl, listener));
    }

    private void runUpdate(UpdateTask task, String configUrl, UpdateListener listener) {
        try {
            task.setStage(UpdateStage.CONFIG_FETCH);
            URL configAddress = new URL(configUrl);
            // A missing "version" or "bundleUrl" throws JSONException here, which ends in onError
            // at the CONFIG_FETCH stage.
            JSONObject remote = new JSONObject(new String(fetch(configAddress), StandardCharsets.UTF_8));
            String version = remote.getString("version");
            String bundleUrl = remote.getString("bundleUrl");
            post(() -> listener.onConfigSuccess(task, version));

            // No gray array lets every device continue; a present array admits only a device id
            // equal to one of its entries, so an empty array admits none. With ["dev1"] and device
            // "dev2", onGrayStatus(false) is followed by onEnd.
            JSONArray gray = remote.optJSONArray("gray");
            if (gray != null) {
                boolean inGray = false;
                for (int i = 0; i < gray.length(); i++) {
                    inGray |= config.getDeviceId().equals(gray.optString(i));
                }
                boolean hit = inGray;
                post(() -> listener.onGrayStatus(task, hit));
                if (!hit) {
                    post(() -> listener.onEnd(task));
                    return;
                }
            }

            // The installed bundle's version wins over the asset config's. With nothing installed
            // and an asset version of 1.2.0, remote 1.2.1 compares as 1 and downloads, while
            // remote 1.2.0 compares as 0 and ends. When both are null the download always happens.
            String current = bundleLoader.getVersion() != null ? bundleLoader.getVersion() : assetVersion();
            if (current != null && compareVersion(version, current) <= 0) {
                Log.d(TAG, "no newer bundle: remote " + version + ", current " + current);
                post(() -> listener.onEnd(task));
                return;
            }

            task.setStage(UpdateStage.DOWNLOAD);
            post(() -> listener.onDownloadStart(task));
            // bundleUrl is resolved against the config's address, so "vipmember.android.bundle"
            // next to base/vipmember/prod/config.json becomes
            // base/vipmember/prod/vipmember.android.bundle.
            byte[] bundle = fetch(new URL(configAddress, bundleUrl));
            post(() -> listener.onDownloadComplete(task));

            task.setStage(UpdateStage.VERSION_CHECK);
            String md5 = remote.optString("md5", "");
            // An empty or absent md5 skips the check; the comparison ignores case because md5Hex
            // gives lowercase.
            if (!md5.isEmpty() && !md5.equalsIgnoreCase(md5Hex(bundle))) {
                throw new IOException("bundle md5 mismatch");
            }
            install(bundle, remote);
            // The new loader is published on the main thread, together with onSuccess.
            post(() -> {
                bundleLoader = new BundleLoader(bundleDir, config.getModuleName());
                listener.onSuccess(task, version);
            });
        } catch (Exception e) {
            Log.e(TAG, "update failed at " + task.getStage(), e);
            post(() -> listener.onError(task, e));
        }
    }

    private void install(byte[] bundle, JSONObject remote) throws IOException {
        // mkdirs returning false is only an error when the directory still does not exist.
        if (!bundleDir.isDirectory() && !bundleDir.mkdirs()) {
            throw new IOException("cannot create " + bundleDir);
        }
        String name = config.getModuleName() + ".android.bundle";
        // The bundle is written to a .tmp file and moved over the installed one, so the installed
        // file is replaced only after all bytes are on disk. config.json is written last, so the
        // recorded version follows the bundle.
        File tmp = new File(bundleDir, name + ".tmp");
        Files.write(tmp.toPath(), bundle);
        Files.move(tmp.toPath(), new File(bundleDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(bundleDir, "config.json").toPath(), remote.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String assetVersion() {
        // Any failure, including a missing asset or bad JSON, gives null, which runUpdate treats
        // as no known version.
        try (InputStream in = context.getAssets().open(config.getModuleName() + ".config.json")) {
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)).optString("version", null);
        } catch (Exception e) {
            return null;
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static byte[] fetch(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            // Only 200 counts as success; any other code throws with the code and address in the
            // message.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            // Disconnects on both the success and the failure path.
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5Hex(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per digest byte, so the result is 32 characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Compares dotted numeric versions part by part; missing parts count as 0. */
    static int compareVersion(String v1, String v2) {
        // The split is on a literal dot. "1.10" against "1.9" gives 1 because 10 > 9, and "1.2"
        // against "1.2.0" gives 0. A non-numeric part throws NumberFormatException, which
        // runUpdate reports through onError.
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }
}
