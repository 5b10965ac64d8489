/*
 * Holds process-wide SDK configuration in one lazily created instance. Init copies values from an
 * ODConfig, applies defaults and optional app resource overrides, and builds a pinned SSL socket
 * factory in release mode. Other code reads upload thresholds, endpoint URLs and identifiers
 * through getters. updateConfigFromServerResult later overwrites upload thresholds from a server
 * JSON reply and passes its timestamps to the calibrated clock. An auto-increment event id lives
 * in memory, is merged once after each Init with the persisted value and the database maximum, and
 * is persisted on request. Init must run first, because context, domain and clock stay null until
 * then.
 */
package com.fenrevel.onedata.android;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.fenrevel.onedata.android.autotrack.AutoTrackEvent;
import com.fenrevel.onedata.android.gray.GrayManager;
import com.fenrevel.onedata.android.preference.GlobalStorageManager;
import com.fenrevel.onedata.android.preset.ODPresetCommonProperties;
import com.fenrevel.onedata.android.preset.ODPresetDeviceInfo;
import com.fenrevel.onedata.android.utils.ODCalibratedTime;
import com.fenrevel.onedata.android.utils.ODExtraTool;
import com.fenrevel.onedata.android.utils.ODLog;
import com.brivonix.cerpin.CertificatePinning;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class ODConfigPrivate {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ODConfigPrivate ins = null;

    /**
     * Creates the instance only on the first call. The second null check inside the lock stops two
     * racing threads from each constructing one.
     */
    public static ODConfigPrivate getInstance() {
        if (ins == null) {
            synchronized (ODConfigPrivate.class) {
                if (ins == null) {
                    ins = new ODConfigPrivate();
                }
            }
        }
        return ins;
    }

    /**
     * Highest event id found in the database, supplied through setMaxAutoIncreaseIdFromDB and read
     * only on the first getLocalAndIncrementId call after Init.
     */
    private volatile long mMaxAutoIncreaseIdFromDB;
    /**
     * 1 means release and 0 means debug. Init maps any non-zero config mode to 1.
     */
    private int mMode = 1;
    private String mCombineId;
    private Context mContext;
    private int mUploadSize;
    private int mUploadInterval;
    private int mImmediateUploadSize;
    private int mImmediateUploadInterval;
    private String mServerDomain;
    private String mSessionId;
    private String mReportFrom;
    private String mSourceFlag;
    /**
     * Last event id handed out. It is persisted only through persistAutoIncreaseId, not on each
     * increment.
     */
    private volatile long mAutoIncreaseId;

    private volatile boolean mIsInit = false;
    private volatile boolean mIsEnabled = false;

    public boolean isInit() {
        return mIsInit;
    }

    void setInit(boolean isInit) {
        mIsInit = isInit;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    void setEnabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    public boolean isRelease() {
        return (1 == mMode);
    }

    public String getSourceFlag() {
        // An empty or null value comes back as the four-letter string "null" rather than Java
        // null.
        return TextUtils.isEmpty(mSourceFlag) ? "null" : mSourceFlag;
    }

    public String getReportFrom() {
        return TextUtils.isEmpty(mReportFrom) ? "null" : mReportFrom;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getCombineId() {
        return mCombineId;
    }

    public ODCalibratedTime getCalibrateTime() {
        return mODCalibratedTime;
    }

    public void persistAutoIncreaseId() {
        GlobalStorageManager.getInstance(getContext()).setLocalAutoIncreaseId(this.mAutoIncreaseId);
    }

    public long getLocalIncrementId() {
        return this.mAutoIncreaseId;
    }

    /**
     * Returns null, after logging an error, until Init has stored the application context.
     */
    public Context getContext() {
        if (mContext == null) {
            Log.e("[OneData]", "getContext: context 为空");
        }
        return mContext;
    }

    public int getUploadSize() {
        return mUploadSize;
    }

    public int getUploadInterval() {
        return mUploadInterval;
    }

    public int getImmediateUploadSize() {
        return mImmediateUploadSize;
    }

    public int getImmediateUploadInterval() {
        return mImmediateUploadInterval;
    }

    private int mMinimumDatabaseLimit;

    public int getMinimumDatabaseLimit() {
        // Enforces a floor of 5000. A resource value of 2000 yields 5000, while the default 10000
        // is returned as is. If the resource lookup in Init threw, the field stays 0 and 5000 is
        // returned.
        return Math.max(this.mMinimumDatabaseLimit, 5000);
    }

    /**
     * Returns the next event id. On the first call after Init it takes the larger of the persisted
     * id and the database maximum. For example, persisted 40 and database 55 give 55, which is
     * persisted because the database was ahead, and the call returns 56. Later calls only
     * increment the in-memory value.
     */
    public long getLocalAndIncrementId() {
        if (!isSyncLocalAutoIncreaseId) {
            //相互取大值，自增ID替换本地更大的值
            long localId = GlobalStorageManager.getInstance(getContext()).getLocalAutoIncreaseId();
            long fileId = this.mMaxAutoIncreaseIdFromDB;
            this.mAutoIncreaseId = Math.max(localId, fileId);
            //文件ID大于本地ID时，需要持久化内存ID到本地
            if (fileId > localId) {
                this.persistAutoIncreaseId();
            }
            isSyncLocalAutoIncreaseId = true;
        }
        ++mAutoIncreaseId;
        return mAutoIncreaseId;
    }

    private String mMainProcessName;
    private SSLSocketFactory mSSLSocketFactory;

    public String getMainProcessName() {
        return this.mMainProcessName;
    }

    public void setMaxAutoIncreaseIdFromDB(long autoIncreaseId) {
        this.mMaxAutoIncreaseIdFromDB = autoIncreaseId;
    }

    private ODCalibratedTime mODCalibratedTime;

    public void Init(ODConfig config) {
        // Keeps the application context rather than the caller's context. This must come first
        // because the resource lookups below use it.
        this.mContext = config.context.getApplicationContext();
        this.mMode = config.mode == 0 ? 0 : 1;

        // Mode must already be set here, since _resolveSourceFlag reads mMode to decide whether to
        // add the debug suffix.
        this.mSourceFlag = _resolveSourceFlag(config.sourceFlag);
        this.mServerDomain = _resolveServerDomain(config.url);
        this.mSessionId = ODPresetDeviceInfo.getSessionId();

        // Default batch size 100 and interval 60000 ms, with immediate size 10 and 1000 ms. A
        // later server reply may replace them.
        this.mUploadSize = 100;
        this.mUploadInterval = 60 * 1000;

        this.mImmediateUploadSize = 10;
        this.mImmediateUploadInterval = 1 * 1000;

        this.mODCalibratedTime = new ODCalibratedTime();

        this.mReportFrom = "sdk_client";

        // Prefixes appID with the result of ODExtraTool.nonEmpty on projectID, given an
        // empty-string fallback.
        mCombineId = ODExtraTool.nonEmpty(config.projectID, "") + config.appID;

        ODPresetCommonProperties.setInternalAppId(config.appID);

        // 获取数据库存储过期 process name 、minimum limit
        try {
            // Any exception in this block leaves both fields at their prior values, which are null
            // and 0 on a first Init.
            Resources resources = mContext.getResources();
            String pkgName = mContext.getPackageName();
            // Looks up optional app resources by name. getIdentifier returns 0 when the app
            // defines none, which leads to an empty process name and a 10000 limit.
            int mainProcessNameId = resources.getIdentifier("ODDefaultMainProcessName", "string", pkgName);
            mMainProcessName = (mainProcessNameId != 0) ? resources.getString(mainProcessNameId) : "";

            int databaseLimitId = resources.getIdentifier("ODDatabaseLimit", "integer", pkgName);
            mMinimumDatabaseLimit = (databaseLimitId != 0) ? resources.getInteger(databaseLimitId) : 10 * 1000;
        } catch (Exception e) {
        }

        // Forces the next getLocalAndIncrementId to merge the persisted and database ids again.
        isSyncLocalAutoIncreaseId = false;
        // Only release mode builds the pinned factory. In debug mode, or if the helper does not
        // initialize, the factory keeps its previous value, which is null unless set earlier.
        if (isRelease()) {
            CertificatePinning.init(mContext);
            if (CertificatePinning.isInitialized()) {
                setSSLSocketFactory(CertificatePinning.getSSLSocketFactory());
            }
        }
    }

    /**
     * Static flag, so the merge runs once until the next Init resets it.
     * setMaxAutoIncreaseIdFromDB must be called before that merge for the database value to count.
     */
    private static boolean isSyncLocalAutoIncreaseId = false;

    /**
     * Uses the caller's domain when it is non-empty, otherwise the built-in default.
     */
    private String _resolveServerDomain(String serverDomain) {
        String debugTolerance = "https://api.onedata.example";
        String domain = "";

        if (!TextUtils.isEmpty(serverDomain)) {
            domain = serverDomain; // 支持外部传入
        } else {
            domain = debugTolerance;
        }

        return domain;
    }

    /**
     * Release mode returns the flag unchanged. Debug mode appends "_debug_mode" unless the flag
     * already ends with it, so "app" becomes "app_debug_mode". String.format turns a null flag
     * into "null_debug_mode".
     */
    private String _resolveSourceFlag(String sourceFlag) {
        if (mMode == 1) {
            return sourceFlag;
        }

        if (!TextUtils.isEmpty(sourceFlag) && sourceFlag.endsWith("_debug_mode")) {
            return sourceFlag;
        }

        String flag = String.format("%s%s", sourceFlag, "_debug_mode");
        return flag;
    }

    public String getServerDomain() {
        return this.mServerDomain;
    }

    /**
     * Endpoints are built by plain concatenation, so a domain ending in "/" would yield a doubled
     * slash.
     */
    public String getImmediateBatchURL() {
        String domain = getServerDomain();
        return domain + "/amp-udp-tracking/api/v1/realtime/batch";
    }

    public String getDelayBatchURL() {
        String domain = getServerDomain();
        return domain + "/amp-udp-tracking/api/v1/behavior/batch";
    }

    public String getImmediateSingleURL() {
        String domain = getServerDomain();
        return domain + "/amp-udp-tracking/api/v1/realtime";
    }


    public String getDelaySingleURL() {
        String domain = getServerDomain();
        return domain + "/amp-udp-tracking/api/v1/behavior";
    }

    public String getServerCfgURL() {
        String domain = getServerDomain();
        return domain + "/amp-udp-tracking/api/v2/server/cfg";
    }

    public synchronized SSLSocketFactory getSSLSocketFactory() {
        return mSSLSocketFactory;
    }

    public void setSSLSocketFactory(SSLSocketFactory factory) {
        mSSLSocketFactory = factory;
    }

    /**
     * Values are bit flags tested with hasValue. For SDKError (1), a v of 1 or 3 matches and a v
     * of 2 does not.
     */
    public enum EventTypeEnum {
        //正常事件数据为0，sdk 内部异常数据为 1
        Track(0),
        SDKError(1);

        public static boolean hasValue(int v, EventTypeEnum ete) {
            return (v & ete.getValue()) == ete.getValue();
        }

        private final int value;

        public int getValue() {
            return value;
        }

        EventTypeEnum(int value) {
            this.value = value;
        }
    }

    /**
     * Expects a reply whose data object may carry upload_cfg and ts, with rend and rt at the top
     * level. A null reply or a missing data object returns before any change. A missing upload_cfg
     * still lets time calibration run. Each field update catches its own errors, so one bad field
     * does not block the others.
     */
    public void updateConfigFromServerResult(JSONObject serverResponse) {
        if (serverResponse == null) {
            ODLog.w("[OneData]", "updateConfigFromServerResponse: serverResponse is null");
            return;
        }
        try {
            // 更新本地配置中结果
            JSONObject configObject = serverResponse.optJSONObject("data");
            if (null == configObject) {
                ODLog.e("[OneData]", "服务器响应中缺少data字段");
                return;
            }

            JSONObject trackConfig = configObject.optJSONObject("upload_cfg");
            if (null != trackConfig) {
                updateUploadSize(trackConfig);
                updateUploadInterval(trackConfig);
                if (GrayManager.getInstance().getNewModuleIsGray()) { // 命中灰度后才更新瞬时事件的配置
                    updateImmediateUploadSize(trackConfig);
                    updateImmediateUploadInterval(trackConfig);
                }
            } else {
                // 服务器未返回 track 配置，保持默认值不变
                ODLog.d("[OneData]", "服务器未返回upload_cfg配置，使用默认值");
            }
            handleTimeCalibration(configObject, serverResponse);
        } catch (Exception e) {
            ODLog.e("[OneData]", "处理服务器响应时出错: " + e.getMessage());
        }
    }

    /**
     * Works like updateUploadSize, but logs nothing when the key is absent or the value is not
     * positive.
     */
    private void updateImmediateUploadSize(JSONObject trackConfig) {
        try {
            if (trackConfig.has("realtime_upload_size")) {
                // org.json getInt also accepts numeric strings. A non-numeric value throws and is
                // logged, and the old value stays.
                int newUploadSize = trackConfig.getInt("realtime_upload_size");
                if (isValidUploadSize(newUploadSize)) {
                    mImmediateUploadSize = newUploadSize;
                    ODLog.d("[OneData]", "服务器配置-realtime_upload_size更新成功: " + mImmediateUploadSize);
                }
            }
        } catch (Exception e) {
            ODLog.e("[OneData]", "服务器配置-更新realtime_upload_size时出错: " + e.getMessage());
        }
    }

    private void updateImmediateUploadInterval(JSONObject trackConfig) {
        try {
            if (trackConfig.has("realtime_upload_interval")) {
                int newUploadInterval = trackConfig.getInt("realtime_upload_interval");
                if (isValidUploadInterval(newUploadInterval)) {
                    // The server sends seconds, which are stored as milliseconds, so 5 becomes
                    // 5000.
                    mImmediateUploadInterval = newUploadInterval * 1000;
                    ODLog.d("[OneData]", "服务器配置-realtime_upload_interval更新成功: " + mImmediateUploadInterval + "ms");
                }
            }
        } catch (Exception e) {
            ODLog.e("[OneData]", "服务器配置-更新realtime_upload_interval时出错: " + e.getMessage());
        }
    }

    /**
     * 更新上传间隔配置
     *
     * @param trackConfig 服务器配置对象
     */
    private void updateUploadInterval(JSONObject trackConfig) {
        try {
            if (trackConfig.has("upload_interval")) {
                int newUploadInterval = trackConfig.getInt("upload_interval");
                if (isValidUploadInterval(newUploadInterval)) {
                    // Seconds from the server become milliseconds, so 30 becomes 30000. Zero or
                    // negative values are rejected and the current value stays.
                    mUploadInterval = newUploadInterval * 1000;
                    ODLog.d("[OneData]", "服务器配置-upload_interval更新成功: " + mUploadInterval + "ms");
                } else {
                    ODLog.w("[OneData]", "服务器配置-upload_interval无效: " + newUploadInterval + ", 使用默认值: " + mUploadInterval);
                }
            } else {
                ODLog.d("[OneData]", "服务器配置-没有配置upload_interval，使用默认值: " + mUploadInterval);
            }
        } catch (Exception e) {
            ODLog.e("[OneData]", "服务器配置-更新upload_interval时出错: " + e.getMessage());
        }
    }

    /**
     * 更新上传数量配置
     *
     * @param trackConfig 服务器配置对象
     */
    private void updateUploadSize(JSONObject trackConfig) {
        try {
            if (trackConfig.has("upload_size")) {
                int newUploadSize = trackConfig.getInt("upload_size");
                if (isValidUploadSize(newUploadSize)) {
                    mUploadSize = newUploadSize;
                    ODLog.d("[OneData]", "服务器配置-upload_size更新成功: " + mUploadSize);
                } else {
                    ODLog.w("[OneData]", "服务器配置-upload_size无效: " + newUploadSize + ", 使用默认值: " + mUploadSize);
                }
            } else {
                ODLog.d("[OneData]", "服务器配置-没有配置upload_size，使用默认值: " + mUploadSize);
            }
        } catch (Exception e) {
            ODLog.e("[OneData]", "服务器配置-更新upload_size时出错: " + e.getMessage());
        }
    }

    /**
     * Each field is required. A missing or non-numeric ts, rend or rt throws before
     * calibrateServerTime, so no calibration happens. ts arrives in seconds and is converted to
     * milliseconds, while rend and rt are passed on as received.
     */
    private void handleTimeCalibration(JSONObject configObject, JSONObject serverResponse) {
        try {
            long ts = configObject.getLong("ts") * 1000L;
            long rend = serverResponse.getLong("rend");
            long rt = serverResponse.getLong("rt");
            mODCalibratedTime.calibrateServerTime(ts, rend, rt);
            ODLog.d("[OneData]", "时间校准完成 - 服务器时间: " + ts + ", 网络延迟: " + rt + "ms");
        } catch (Exception e) {
            ODLog.e("[OneData]", "时间校准失败: " + e.getMessage());
        }
    }

    /**
     * 验证上传间隔是否有效
     *
     * @param interval 上传间隔时间(秒)
     * @return 间隔是否有效
     */
    private boolean isValidUploadInterval(int interval) {
        return interval > 0;
    }

    /**
     * 验证上传数量是否有效
     *
     * @param size 上传数量
     * @return 数量是否有效
     */
    private boolean isValidUploadSize(int size) {
        return size > 0;
    }

    /**
     * Bit flags where Track is 1 and Debug is 2, so a v of 3 satisfies hasValue for both.
     */
    public enum ServerConfigEnum {
        None(0),
        Track(1),
        Debug(1 << 1);

        public static boolean hasValue(int v, ServerConfigEnum ete) {
            return (v & ete.getValue()) == ete.getValue();
        }

        private final int value;

        ServerConfigEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Static, so the setting is shared across the process and survives a repeated Init. It
     * defaults to AutoTrackEvent.ALL.
     */
    private static AutoTrackEvent _autoTrackEvent = AutoTrackEvent.ALL;

    public static AutoTrackEvent getAutoTrackEvent() {
        return _autoTrackEvent;
    }

    public static void setAutoTrackEvent(AutoTrackEvent autoTrackEvent) {
        _autoTrackEvent = autoTrackEvent;
    }
}
