/*
 * Process-wide holder of the VIP member launch state: init payload, auth token, launch and
 * activity-alive flags, device id, current host activity and a host-supplied callback.
 * VIPMemberManager writes most of this state, and VIPMemberModule reads it to answer RN.
 * VIPMemberRnActivity sets the host and calls release on destroy, which reports onClose.
 */
package com.ralrano.rn.vipmember;

import org.json.JSONObject;

public class VIPMemberSession {
    private static VIPMemberSession instance;

    private SessionCallback callback;
    public interface SessionCallback {
        void onOpen();
        void onClose();
    }

    private SessionHost host;
    public interface SessionHost {

    }

    private JSONObject authToken;
    private JSONObject initPayload;
    private boolean launched = false;
    /** Activity 是否存活 */
    public boolean activityAlive = false;
    public boolean pending = false;
    private String deviceId;

    public static VIPMemberSession getInstance() {
        if (instance == null) {
            instance = new VIPMemberSession();
        }
        return instance;
    }

    public String getDeviceId() {
        return deviceId != null && !deviceId.isEmpty() ? deviceId : "";
    }

    public JSONObject getInitPayload(){
        return initPayload;
    }
    public JSONObject getAuthToken(){
        return authToken;
    }

    /**
     * Only notifies onClose. The stored payload, token and flags are kept.
     */
    public void release() {
        if(callback!=null){
            callback.onClose();
        }
    }

    public boolean isLaunched() {
        return launched;
    }

    public void setLaunched(boolean launched) {
        this.launched = launched;
    }


    /**
     * Stores the reference as given. A payload without a non-empty deviceId keeps the previously
     * captured id, and a null payload does too.
     */
    public void setInitPayload(JSONObject initPayload) {
        this.initPayload = initPayload;
        if(initPayload!=null){
            String did = initPayload.optString("deviceId", "");
            if(!did.isEmpty()){
                this.deviceId = did;
            }
        }
    }

    public void setHost(SessionHost host){
        this.host = host;
    }

    public void setAuthToken(JSONObject authToken){
        this.authToken = authToken;
    }

    public void setCallback(SessionCallback callback) {
        this.callback = callback;
    }

    /**
     * 通知宿主 open 事件。
     */
public void notifyOpen() {
        if (callback != null) {
            callback.onOpen();
        }
    }
    public String getSdkVersion() {
        // Fixed version string that sendDataSync sends to RN as sdkVersion.
        return "1.2.0";
    }
}
