/*
 * Receives all page-to-native calls on one JavaScript method, routes them by action to
 * SurveyActivity, and returns a JSON string built by BridgeJson. Every call is logged with its
 * request and response. Any exception during handling becomes a "bad_json" error instead of being
 * thrown into the WebView.
 */
package com.brivonix.gameops.internal.survey;

import android.webkit.JavascriptInterface;

import tracking.EventValidator;

import org.json.JSONObject;

import bridge.BridgeJson;
import bridge.BridgeLog;

public final class SurveyJsBridge {

    private final SurveyActivity activity;

    SurveyJsBridge(SurveyActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String invoke(String requestJson) {
        String response = dispatch(requestJson);
        BridgeLog.logCall("GameOpsSurvey", requestJson, response);
        return response;
    }

    private String dispatch(String requestJson) {
        try {
            JSONObject request = BridgeJson.parseRequest(requestJson);
            if (request == null) {
                return BridgeJson.error("bad_json");
            }
            String action = BridgeJson.action(request);
            if ("getContext".equals(action)) {
                return BridgeJson.successWith(BridgeJson.parseObject(activity.getParamsJson()));
            }
            if ("close".equals(action)) {
                // The status is checked here, so the page learns about "bad_status" at once; a
                // valid result is then applied later on the UI thread.
                SurveyResult result = SurveyResult.parse(BridgeJson.data(request));
                if (result == null) {
                    return BridgeJson.error("bad_status");
                }
                activity.reportResultOnUiThread(result);
                return BridgeJson.success();
            }
            if ("openCustomer".equals(action)) {
                JSONObject data = BridgeJson.data(request);
                // Validation errors are returned before the rate limiter runs, so malformed calls
                // do not use up the one-per-second allowance.
                String error = CustomerEntrance.validate(data);
                if (error != null) {
                    return BridgeJson.error(error);
                }
                if (!activity.tryOpenCustomer(CustomerEntrance.parse(data))) {
                    return BridgeJson.error("customer_busy");
                }
                return BridgeJson.success();
            }
            if ("setChrome".equals(action)) {
                activity.applyChrome(BridgeJson.data(request));
                return BridgeJson.success();
            }
            if ("holdLoading".equals(action)) {
                // The error tells the page the indicator is already gone, so holding it now has no
                // effect.
                return activity.holdLoading()
                        ? BridgeJson.success()
                        : BridgeJson.error("loading_dismissed");
            }
            if ("ready".equals(action)) {
                JSONObject data = BridgeJson.data(request);
                // A missing data object or state key is sent on as an empty state.
                activity.notifyReady(data != null ? data.optString("state", "") : "");
                return BridgeJson.success();
            }
            if ("track".equals(action)) {
                // Only checks the event and returns the result; the event is not passed anywhere
                // else here.
                String error = EventValidator.validate(BridgeJson.data(request));
                if (error != null) {
                    return BridgeJson.error(error);
                }
                return BridgeJson.success();
            }
            return BridgeJson.error("unknown_action");
        } catch (Exception e) {
            return BridgeJson.error("bad_json");
        }
    }
}
