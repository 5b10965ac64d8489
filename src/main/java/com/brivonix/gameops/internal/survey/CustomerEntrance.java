/*
 * Reads and checks the entrance request a web page sends with the openCustomer bridge action, and
 * turns it into the values passed on to the host. `validate` returns an error code or null, and
 * `parse` runs the same checks again, so it returns null for any input `validate` rejects.
 * `buildParams` combines the stored customData with the current surveyId into the object given to
 * the listener.
 */
package com.brivonix.gameops.internal.survey;

import androidx.annotation.Nullable;

import java.util.Iterator;

import org.json.JSONObject;

/** openCustomer 入口解析 & 校验（closeSurvey 默认 false）。 */
final class CustomerEntrance {

    /**
     * The entrance id, trimmed by `parse`, so an input of "  help " is stored as "help".
     */
    final String entranceId;
    final boolean closeSurvey;
    /**
     * A private copy of the caller's customData without the credential keys; it is empty, not
     * null, when no customData was sent.
     */
    final JSONObject customData;

    private CustomerEntrance(String entranceId, boolean closeSurvey, JSONObject customData) {
        this.entranceId = entranceId;
        this.closeSurvey = closeSurvey;
        this.customData = customData;
    }

    @Nullable
    static String validate(@Nullable JSONObject params) {
        if (params == null) {
            return "bad_entrance";
        }
        if (params.optString("entranceId", "").trim().isEmpty()) {
            return "bad_entrance";
        }
        if (params.has("customData") && params.optJSONObject("customData") == null) {
            return "bad_custom_data";
        }
        return null;
    }

    @Nullable
    static CustomerEntrance parse(JSONObject params) {
        if (validate(params) != null) {
            return null;
        }
        String entranceId = params.optString("entranceId", "").trim();
        boolean closeSurvey = params.optBoolean("closeSurvey", false);
        JSONObject customData = extractCustomData(params);
        return new CustomerEntrance(entranceId, closeSurvey, customData);
    }

    private static JSONObject extractCustomData(JSONObject params) {
        // optJSONObject returns null for a missing key or a non-object value, so only a real
        // object is copied.
        JSONObject source = params.optJSONObject("customData");
        JSONObject out = new JSONObject(); // 防御式拷贝，过滤凭证字段
        if (source != null) {
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The "token" and "securityToken" keys are left out, so those values never reach
                // the host through the entrance params.
                if ("token".equals(key) || "securityToken".equals(key)) {
                    continue;
                }
                try {
                    out.put(key, source.get(key));
                } catch (Exception ignored) {
                    // skip
                }
            }
        }
        return out;
    }

    /** 透传给宿主的入口 params：customData + surveyId。entranceId 由 listener 的独立参数提供。 */
    JSONObject buildParams(@Nullable String surveyId) {
        JSONObject params = new JSONObject();
        Iterator<String> keys = customData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                params.put(key, customData.get(key));
            } catch (Exception ignored) {
            }
        }
        try {
            // Written after the copy, so it replaces any "surveyId" key that came from customData;
            // a null surveyId becomes "".
            params.put("surveyId", surveyId != null ? surveyId : "");
        } catch (Exception ignored) {
            // skip
        }
        return params;
    }
}
