package sdk;

import android.util.Log;

import org.json.JSONObject;

/**
 * Tracking events sent by the RN pages. Each event goes to the sink the host sets; without one it
 * is only logged.
 */
public class EventTracker {

    public interface Sink {
        void track(String event, String to, JSONObject properties);
    }

    private static volatile Sink sink;

    public static void setSink(Sink s) {
        sink = s;
    }

    public static void track(String event, String to, JSONObject properties) {
        Log.d("EventTracker", "track " + event + " to " + to);
        Sink s = sink;
        if (s != null) {
            s.track(event, to, properties);
        }
    }
}
