/*
 * Holds one analytics event. Builder.build checks the SDK state and names, then the private
 * constructor captures name, type, params, a random request id, session id, uptime and a client
 * counter, and takes createdAt from calibrated server time or, failing that, the device clock.
 * getProperties lazily assembles the JSON payload with attr, common_attr and sdk_attr and caches
 * it; is_validated records whether createdAt was calibrated. The package-private constructor
 * rebuilds an event from stored JSON, and a later getProperties call upgrades an unvalidated
 * payload once calibration succeeds in the same session.
 */
package com.fenrevel.onedata.android.data;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fenrevel.onedata.android.ODConfigPrivate;
import com.fenrevel.onedata.android.gray.GrayManager;
import com.fenrevel.onedata.android.preset.ODCustomCommonProperties;
import com.fenrevel.onedata.android.preset.ODPresetCommonProperties;
import com.fenrevel.onedata.android.preset.ODPresetDeviceInfo;
import com.fenrevel.onedata.android.utils.ODCalibratedTime;
import com.fenrevel.onedata.android.utils.ODExtraTool;
import com.fenrevel.onedata.android.utils.ODLog;
import com.fenrevel.onedata.android.utils.PropertyUtils;

import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DataDescription {

    /**
     * Uptime when the event was made, or as stored; it is compared with the calibration anchor to
     * derive createdAt.
     */
    private final long eventSysUpTime;
    /**
     * Stays 0 for new events; only the loading constructor sets it.
     */
    private long ID;
    /**
     * True once createdAt comes from calibrated server time; from then on calibrateCreateAtTime
     * returns at once without recomputing.
     */
    private boolean valid;
    private final String sessionID;
    private long createdAt;
    private long autoIncreaseIdClient;

    /**
     * Switched to SDKError for sdk_error events, which then use the simple common property
     * collectors.
     */
    private ODConfigPrivate.EventTypeEnum eventTypeEnum = ODConfigPrivate.EventTypeEnum.Track;
    /**
     * Cached payload: null until getProperties first builds it for new events, and given directly
     * for loaded ones.
     */
    private JSONObject properties;


    private final boolean immediately;
    private String eventName;
    private String eventType;
    private String ampFlag;
    private String deviceTime;
    private String schemaVersion;
    private JSONObject attr;
    private String requestID;
    private static final String KEY_EVENT_NAME = "event_name";
    private static final String KEY_EVENT_TYPE = "event_type";
    private static final String KEY_AMP_FLAG = "amp_flag";
    private static final String KEY_DEVICE_TIME = "device_time";
    private static final String KEY_SCHEMA_VERSION = "schema_version";
    private static final String KEY_ATTR = "attr";
    private static final String KEY_REQUEST_ID = "request_id";
    private static final String KEY_COMMON_ATTR = "common_attr";
    private static final String KEY_CREATE_AT = "created_at";
    private static final String KEY_SDK_ATTR = "sdk_attr";
    private static final String KEY_IS_VALIDATED = "is_validated";
    private static final String KEY_IS_GRAY = "is_gray";
    private static final String KEY_AUTO_INCREASE_ID_CLIENT = "auto_increase_id_client";

    public static Builder builder(String eventName, String eventType){
        return new Builder(eventName, eventType);
    }

    public static class Builder{
        private final String eventName;
        private final String eventType;
        private String ampFlag;
        private JSONObject attr;
        private boolean immediately;

        public Builder (String eventName, String eventType) {
            this.eventName = eventName;
            this.eventType = eventType;
        }

        public Builder ampFlag(String ampFlag){
            this.ampFlag = ampFlag;

            return this;
        }

        /**
         * Deprecated no-ops; their arguments are discarded.
         */
        @Deprecated
        public Builder moduleName(String moduleName) {
            return this;
        }

        @Deprecated
        public Builder pageName(String pageName) {
            return this;
        }

        public Builder params(JSONObject params) {
            this.attr = params;

            return this;
        }

        public Builder immediately(boolean immediately) {
            this.immediately = immediately;

            return this;
        }

        /**
         * Null when config is missing, not initialised or disabled, or when the name or type is
         * empty; a bad name or property set only logs a warning and still builds.
         */
        public DataDescription build() {
            ODConfigPrivate config = ODConfigPrivate.getInstance();
            if (config == null || !config.isInit() || !config.isEnabled()) {
                return null;
            }


            // 4. 检查事件名称是否为空
            if (TextUtils.isEmpty(eventName)) {
                ODLog.e("[OneData]", "build 失败: eventName 不能为空");
                return null;
            }

            // 4.1 检查事件类型是否为空
            if (TextUtils.isEmpty(eventType)) {
                ODLog.e("[OneData]", "build 失败: eventType 不能为空");
                return null;
            }

            // 5. 检查事件名称中间是否包含非法字符
            if (!PropertyUtils.isValidEventOrPropertyName(eventName)) {
                ODLog.w("[OneData]", eventName + ": Event Name Is Invalid");
            }

            // 6. 检查属性是否合法
            if (!PropertyUtils.checkProperty(attr)) {
                ODLog.w("[OneData]", "埋点数据里面包含无效的key或value");
            }

            // 7. 构造结果
            return new DataDescription(this);
        }
    }

    private DataDescription(Builder builder) {
        this.eventName = builder.eventName;
        this.eventType = builder.eventType;
        this.ampFlag = ODExtraTool.nonEmpty(builder.ampFlag,"null");
        this.deviceTime = ODPresetDeviceInfo.getDeviceDate();
        // Schema version is fixed for new events; loaded ones keep the stored value or "null".
        this.schemaVersion = "2.0";
        this.attr = builder.attr;
        this.immediately = builder.immediately;
        // Each event gets its own random request_id, which is kept when the event is loaded from
        // storage.
        this.requestID = UUID.randomUUID().toString();
        this.eventSysUpTime = SystemClock.elapsedRealtime();
        ODConfigPrivate config = ODConfigPrivate.getInstance();
        // config is non-null here because build() is the only caller and has already returned null
        // otherwise.
        this.sessionID = config.getSessionId();

        // 校准 createdAt
        // 返回值表示是否使用了配置，如果校准失败，就使用本地值
        valid = calibrateCreateAtTime();
        // Without calibration, createdAt falls back to the device clock and is_validated will be
        // false.
        if (!valid) {
            createdAt = System.currentTimeMillis();
        }

        if("sdk_error".equals(eventName)) {
            eventTypeEnum = ODConfigPrivate.EventTypeEnum.SDKError;
        }
        // This counter is written into sdk_attr as auto_increase_id_client.
        autoIncreaseIdClient = config.getLocalAndIncrementId();
    }

    // 根据服务器校准时间和事件发生时的开机时长计算 createdAt
    private boolean calibrateCreateAtTime() {
        if (valid) {
            return true;
        }
        ODCalibratedTime calibratedTime = ODConfigPrivate.getInstance().getCalibrateTime();
        if (calibratedTime == null || !calibratedTime.getIsCalibrate()) {
            return false;
        }
        // An event from a session other than the current one keeps its fallback createdAt.
        if (!this.sessionID.equals(ODConfigPrivate.getInstance().getSessionId())) {
            return false;
        }
        long deltaUpTime = eventSysUpTime;
        if (deltaUpTime <= 0) {
            return false;
        }
        // createdAt = anchor server time + (event uptime - anchor uptime): uptime 50,000, anchor
        // uptime 20,000 and anchor server time 1,000,000 give 1,030,000; an event older than the
        // anchor stays uncalibrated.
        deltaUpTime -= calibratedTime.getStartServerLocalTime();
        if (deltaUpTime < 0) {
            return false;
        }
        createdAt = deltaUpTime + calibratedTime.getStartServerRealTime();
        ODLog.d("[OneData]", String.format(Locale.US, "时间校准 [%s] → %d(%s)", this.eventName, createdAt, ODExtraTool.convertTimestampToDateTimeUTC(createdAt)));
        return true;
    }

    /**
     * Copies each key of b into a, overwriting equal keys; a JSONException stops the copy midway
     * and is only printed, and a null side copies nothing.
     */
    private void mergeProperties(final JSONObject a, final JSONObject b) {
        if (a != null && b != null) {
            try {
                for(Iterator iterator = b.keys(); iterator.hasNext(); ) {
                    String key = (String)iterator.next();
                    a.put(key, b.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ODLog.w("[OneData]", "合并属性时发现空对象: target=" + (a == null) + ", source=" + (b == null));
        }
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public String getEventName() {
        return this.eventName;
    }
    public long getEventSysUpTime() {
        return this.eventSysUpTime;
    }

    public long getID() {
        return this.ID;
    }

    /**
     * The first call builds and caches the payload. Later calls reuse it and only replace sdk_attr
     * and created_at when the cached copy was unvalidated and calibration now succeeds. JSON
     * errors are logged, and the payload as built so far is returned.
     */
    public JSONObject getProperties() {
        // 1. 合并公共属性与自定义属性
        try {
            // Recalibrating on every call lets a server time that arrives after the event still
            // fix createdAt.
            valid = calibrateCreateAtTime();
            JSONObject sdkAttr = new JSONObject();
            sdkAttr.put(KEY_IS_VALIDATED, valid);
            if(properties == null) {
                properties = new JSONObject();

                JSONObject common_attr = new JSONObject();
                JSONObject presetCommonProperties,dynamicProperties;

                // sdk_error and kill_app events take the simple preset and custom property sets.
                if(ODConfigPrivate.EventTypeEnum.SDKError == eventTypeEnum || "kill_app".equals(eventName)) {
                    presetCommonProperties = ODPresetCommonProperties.collectSimpleProperties();
                    dynamicProperties = ODCustomCommonProperties.collectSimpleProperties();
                } else {
                    presetCommonProperties = ODPresetCommonProperties.collectProperties();
                    dynamicProperties = ODCustomCommonProperties.collectProperties();
                }

                mergeProperties(common_attr, presetCommonProperties);
                // Custom properties are merged after preset ones, so a custom key overrides a
                // preset key of the same name.
                mergeProperties(common_attr, dynamicProperties);

                sdkAttr.put(KEY_AUTO_INCREASE_ID_CLIENT, autoIncreaseIdClient);
                sdkAttr.put(KEY_IS_GRAY, GrayManager.getInstance().getNewModuleIsGray());
                JSONObject finalAttr = new JSONObject();
                // A null attr is sent as an empty object.
                finalAttr = attr== null? finalAttr:ODExtraTool.formatJSONObject(attr,TimeZone.getDefault());

                properties.put(KEY_EVENT_NAME, eventName);
                properties.put(KEY_EVENT_TYPE, eventType);
                properties.put(KEY_AMP_FLAG,ampFlag);
                properties.put(KEY_DEVICE_TIME,deviceTime);
                properties.put(KEY_SCHEMA_VERSION,schemaVersion);
                properties.put(KEY_ATTR, finalAttr);
                properties.put(KEY_CREATE_AT, createdAt);
                properties.put(KEY_REQUEST_ID,requestID);
                properties.put(KEY_COMMON_ATTR, ODExtraTool.formatJSONObject(common_attr,TimeZone.getDefault()));
                properties.put(KEY_SDK_ATTR, ODExtraTool.formatJSONObject(sdkAttr,TimeZone.getDefault()));
            } else {
                if(properties.has(KEY_SDK_ATTR)) {
                    JSONObject value = properties.getJSONObject(KEY_SDK_ATTR);
                    boolean isValidated = value.optBoolean(KEY_IS_VALIDATED, false);
                    // The new sdk_attr copies only is_gray from the old one and is stored
                    // unformatted; any other keys of the old sdk_attr are dropped.
                    if(!isValidated && valid) {
                        sdkAttr.put(KEY_AUTO_INCREASE_ID_CLIENT, autoIncreaseIdClient);
                        sdkAttr.put(KEY_IS_GRAY, value.optBoolean(KEY_IS_GRAY, false));
                        properties.put(KEY_SDK_ATTR, sdkAttr);
                        properties.put(KEY_CREATE_AT, createdAt);
                    }
                }
            }
        } catch (JSONException e) {
            ODLog.e("[OneData]", "getProperties 发生异常: " + e.getMessage());
            e.printStackTrace();
        }

        return properties;
    }

    public String getRequestID() {
        return this.requestID;
    }

    public String getSessionID() {
        return this.sessionID;
    }

    public boolean getValid() {
        return this.valid;
    }

    public boolean isImmediately() {
        return this.immediately;
    }

    // 从数据库加载构造
    DataDescription(int ID, JSONObject properties, boolean immediately, String sessionID, long eventSysUpTime, boolean isValid) {
        this.ID = ID;
        this.properties = properties;
        this.immediately = immediately;
        this.sessionID = sessionID;
        this.eventSysUpTime = eventSysUpTime;
        this.valid = isValid;

        try {
            this.eventName = properties.getString(KEY_EVENT_NAME);
            this.eventType = properties.getString(KEY_EVENT_TYPE);
            this.attr = properties.getJSONObject(KEY_ATTR);
            this.ampFlag = properties.optString(KEY_AMP_FLAG,"null");
            this.deviceTime = properties.optString(KEY_DEVICE_TIME,"null");
            this.schemaVersion = properties.optString(KEY_SCHEMA_VERSION,"null");
            this.requestID = properties.getString(KEY_REQUEST_ID);
            this.createdAt = properties.getLong(KEY_CREATE_AT);
            // A stored valid flag returns at once; otherwise calibration is retried, and it
            // succeeds only for the current session.
            this.valid= calibrateCreateAtTime();
            if("sdk_error".equals(eventName)) {
                eventTypeEnum = ODConfigPrivate.EventTypeEnum.SDKError;
            }
            if(properties.has(KEY_SDK_ATTR)) {
                JSONObject sdkAttr = properties.getJSONObject(KEY_SDK_ATTR);
                // Stays 0 when the stored sdk_attr lacks the counter.
                if(sdkAttr.has(KEY_AUTO_INCREASE_ID_CLIENT)) {
                    autoIncreaseIdClient = sdkAttr.getLong(KEY_AUTO_INCREASE_ID_CLIENT);
                }
            }
        } catch (JSONException e) {
            ODLog.e("[OneData]", "解析数据库数据失败: " + e.getMessage());
        }
    }


    @NonNull
    @Override
    public String toString() {
        JSONObject jsonObject = getProperties();
        return jsonObject.toString();
    }
}
