package common;

import android.util.Log;

/** Logs each bridge call with its response. */
public class BridgeLog {

    private static final String TAG = "GameOpsBridge";

    protected BridgeLog() {}

    public static void record(String bridge, String request, String response) {
        Log.d(TAG, bridge + " <- " + request + " -> " + response);
    }
}
