/*
 * Exposes one JavaScript-callable method that parses a JSON message from the page, dispatches on
 * its action to the owning activity, and returns a JSON reply string; every call is logged with
 * both the raw request and the reply.
 */
package com.brivonix.webview;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import common.BridgeJson;
import common.BridgeLog;

final class GameOpsBridge {
    private final WebPageActivity activity;

    GameOpsBridge(WebPageActivity activity) {
        this.activity = activity;
    }

    /**
     * Any exception while parsing or dispatching is reported as bad_json, the same as a null
     * parse. Actions other than getContext, close and setChrome get unknown_action.
     */
    private String handleMessage(String rawMessage) {
        try {
            JSONObject payload = BridgeJson.parse(rawMessage);
            if (payload == null) return BridgeJson.error("bad_json");
            String action = BridgeJson.action(payload);
            if ("getContext".equals(action)) {
                return BridgeJson.result(activity.createLangJson());
            }
            if ("close".equals(action)) {
                activity.postFinishAsClosed();
                return BridgeJson.ok();
            }
            if ("setChrome".equals(action)) {
                activity.postBarState(BridgeJson.barState(payload));
                return BridgeJson.ok();
            }
            return BridgeJson.error("unknown_action");
        } catch (Exception e) {
            return BridgeJson.error("bad_json");
        }
    }

    @JavascriptInterface
    public String invoke(String rawMessage) {
        String response = handleMessage(rawMessage);
        BridgeLog.record("GameOpsPage", rawMessage, response);
        return response;
    }
}
