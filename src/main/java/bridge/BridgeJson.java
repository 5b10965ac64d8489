package bridge;

import org.json.JSONObject;

/** The survey bridge's names for the page bridge protocol of {@link common.BridgeJson}. */
public final class BridgeJson extends common.BridgeJson {

    private BridgeJson() {}

    public static JSONObject parseRequest(String raw) {
        return parse(raw);
    }

    /** Parses a JSON object; text that is not one gives an empty object. */
    public static JSONObject parseObject(String raw) {
        JSONObject json = parse(raw);
        return json != null ? json : new JSONObject();
    }

    public static String success() {
        return ok();
    }

    public static String successWith(JSONObject data) {
        return result(data);
    }
}
