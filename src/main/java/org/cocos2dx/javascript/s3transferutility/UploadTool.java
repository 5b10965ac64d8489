package org.cocos2dx.javascript.s3transferutility;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a replay file with an HTTP PUT to &lt;upload URL&gt;/&lt;folder&gt;/&lt;name&gt;. The
 * upload URL is the setting "replay.upload.url" (a system property); with none set nothing is sent.
 */
public class UploadTool {
    private static final String TAG = "UploadTool";

    /** @return whether the server took the file (2xx) */
    public static boolean upLoadFile(String folder, String name, String filePath, boolean deleteAfterUpload) throws IOException {
        String base = System.getProperty("replay.upload.url", "");
        File file = new File(filePath);
        if (base.isEmpty() || !file.isFile()) {
            Log.w(TAG, "nothing uploaded: url '" + base + "', file " + filePath);
            return false;
        }
        URL url = new URL(base.replaceAll("/+$", "") + "/" + folder + "/" + name);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "video/mp4");
        connection.setFixedLengthStreamingMode(file.length());
        try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        Log.d(TAG, "upload " + url + " -> " + code);
        boolean ok = code / 100 == 2;
        if (ok && deleteAfterUpload) {
            file.delete();
        }
        return ok;
    }
}
