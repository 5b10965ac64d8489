/*
 * Immutable launch values for one survey, read from the Intent. Null strings are stored as "", and
 * null page options become options with the title and bottom bars hidden. `toJson` builds the
 * context object that the page receives from the getContext bridge action.
 */
package com.brivonix.gameops.internal.survey;

import com.brivonix.webview.WebPageOptions;

import org.json.JSONObject;

final class SurveyParams {

    final String surveyId;
    final String url;
    final String lang;
    final String appId;
    final String deviceId;
    final String securityToken;
    final String token;
    final boolean allowFileUrl;
    final WebPageOptions pageOptions;

    SurveyParams(String surveyId, String url, String lang, String appId, String deviceId,
                 String securityToken, String token, boolean allowFileUrl,
                 WebPageOptions pageOptions) {
        this.surveyId = surveyId != null ? surveyId : "";
        this.url = url != null ? url : "";
        this.lang = lang != null ? lang : "";
        this.appId = appId != null ? appId : "";
        this.deviceId = deviceId != null ? deviceId : "";
        this.securityToken = securityToken != null ? securityToken : "";
        this.token = token != null ? token : "";
        this.allowFileUrl = allowFileUrl;
        this.pageOptions = pageOptions != null
                ? pageOptions
                : WebPageOptions.builder().titleBarVisible(false).bottomBarVisible(false).build();
    }

    String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("surveyId", surveyId);
            json.put("lang", lang);
            json.put("appId", appId);
            // The optional fields are written only when non-empty. surveyId, lang and appId are
            // always present, even when they are "".
            if (!deviceId.isEmpty()) {
                json.put("deviceId", deviceId);
            }
            if (!securityToken.isEmpty()) {
                json.put("securityToken", securityToken);
            }
            if (!token.isEmpty()) {
                json.put("token", token);
            }
            return json.toString();
        } catch (Exception e) {
            // If building the JSON fails, the page receives an empty object.
            return "{}";
        }
    }
}
