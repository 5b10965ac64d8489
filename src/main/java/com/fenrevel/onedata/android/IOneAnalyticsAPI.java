/*
 * Declares the core analytics calls: tracking an event with JSON data, logging a user in or out,
 * and setting super properties.
 */
package com.fenrevel.onedata.android;

import org.json.JSONObject;

interface IOneAnalyticsAPI {

    void track(String eventOption, String eventType, JSONObject eventData);

    void login(String userId);

    void logout();

    void setSuperProperties(JSONObject superProperties);

}
