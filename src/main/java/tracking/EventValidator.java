package tracking;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Checks a track request from a page: {"event": name, "params": {...}}. The name starts with a
 * letter and has at most 64 letters, digits or underscores; params, when present, is an object.
 */
public final class EventValidator {

    private static final Pattern EVENT_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,63}");

    private EventValidator() {}

    /** Null when the event is valid, else the error code. */
    public static String validate(JSONObject data) {
        if (data == null) {
            return "bad_event";
        }
        if (!EVENT_NAME.matcher(data.optString("event", "")).matches()) {
            return "bad_event_name";
        }
        if (data.has("params") && data.optJSONObject("params") == null) {
            return "bad_params";
        }
        return null;
    }
}
