/*
 * Holds the AppsFlyer dev key, app ID and device ID for initialization.
 */
package org.cocos2dx.javascript.aviaunifiedeventmanager;

public class AviaUnifiedParams {
    public String appsflyerDevKey;
    public String appId;
    public String deviceId;
}
