package common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON protocol of the page bridges. A request is {"action": name, "data": {...}}; a response is
 * {"ok": true[, "data": {...}]} or {"ok": false, "error": code}.
 */
public class BridgeJson {

    protected BridgeJson() {}

    /** The request object, or null when the text is not a JSON object. */
    public static JSONObject parse(String raw) {
        if (raw == null) return null;
        try {
            return new JSONObject(raw);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String action(JSONObject request) {
        return request == null ? "" : request.optString("action", "");
    }

    /** The request's "data" object, or null when absent or not an object. */
    public static JSONObject data(JSONObject request) {
        return request == null ? null : request.optJSONObject("data");
    }

    /** The bar flags of a setChrome request: its data object. */
    public static JSONObject barState(JSONObject request) {
        return data(request);
    }

    public static String ok() {
        return response(true, null, null);
    }

    public static String result(JSONObject data) {
        return response(true, data, null);
    }

    public static String error(String code) {
        return response(false, null, code);
    }

    private static String response(boolean ok, JSONObject data, String error) {
        JSONObject json = new JSONObject();
        try {
            json.put("ok", ok);
            if (data != null) json.put("data", data);
            if (error != null) json.put("error", error);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
