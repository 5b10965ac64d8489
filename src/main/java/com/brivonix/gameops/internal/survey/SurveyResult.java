/*
 * Parses the payload of the page's close action into a status and optional extra data. Only
 * "submitted", "closed" and "expired" are accepted; any other status, or null input, returns null,
 * which the bridge reports as "bad_status". For example,
 * {"status":"submitted","score":5,"token":"x"} yields status "submitted" with data {"score":5}.
 */
package com.brivonix.gameops.internal.survey;

import androidx.annotation.Nullable;

import java.util.Iterator;

import org.json.JSONObject;

final class SurveyResult {

    final String status;

    @Nullable
    final JSONObject data;

    private SurveyResult(String status, @Nullable JSONObject data) {
        this.status = status;
        this.data = data;
    }

    @Nullable
    static SurveyResult parse(@Nullable JSONObject params) {
        if (params == null) {
            return null;
        }
        String status = params.optString("status", "");
        if (!"submitted".equals(status)
                && !"closed".equals(status)
                && !"expired".equals(status)) {
            return null;
        }
        return new SurveyResult(status, filterData(params));
    }

    @Nullable
    private static JSONObject filterData(JSONObject source) {
        JSONObject filtered = new JSONObject();
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (isReservedKey(key)) {
                continue;
            }
            try {
                filtered.put(key, source.get(key));
            } catch (Exception ignored) {
            }
        }
        return filtered.length() == 0 ? null : filtered;
    }

    /**
     * Keys that are never passed on as result data: the status itself, the credential fields, and
     * identifiers the native side supplies on its own.
     */
    private static boolean isReservedKey(String key) {
        return "status".equals(key)
                || "token".equals(key)
                || "securityToken".equals(key)
                || "type".equals(key)
                || "surveyId".equals(key)
                || "event".equals(key)
                || "reason".equals(key);
    }
}
