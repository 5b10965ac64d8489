package logging;

import android.util.Log;

/** GameOps log lines, all under one tag with the caller's tag in front of the message. */
public final class GameOpsLog {

    private static final String TAG = "GameOps";

    private GameOpsLog() {}

    public static void info(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }

    public static void warn(String tag, String message) {
        Log.w(TAG, tag + ": " + message);
    }

    public static void error(String tag, String message) {
        Log.e(TAG, tag + ": " + message);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(TAG, tag + ": " + message, t);
    }
}
