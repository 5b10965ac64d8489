/*
 * Lazily created singleton that stores the identifiers, environment and log level the library
 * reads. getInstance creates it once under a class lock, and init then sets env to Release and
 * logLevel to None. Each string getter logs a warning when its value counts as unset under
 * AviaEventExtraTool.IsStringNull. It then returns the value passed through StringValueExamine.
 * The setters store values exactly as given, and setLogLevel also switches logging on or off.
 */
package com.ralrano.aviaunifiedevent.core.publics.constant;

import com.ralrano.aviaunifiedevent.core.privates.AviaEventExtraTool;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventLogLevel;
import com.ralrano.aviaunifiedevent.core.publics.constant.AviaUnifiedEventConstant.AviaUnifiedEventMode;
import com.ralrano.aviaunifiedevent.core.utils.AviaUnifiedEventLog;

/**
 * 功能描述：各个常量的管理器
 */
public class AviaUnifiedEventConstantManager {
    /**
     * Declared volatile because getInstance reads it outside the lock before taking the lock.
     */
    private static volatile AviaUnifiedEventConstantManager ins;

    /**
     * These stay null until their setters run; the getters pass them through StringValueExamine
     * before returning.
     */
    private String appId;
    private String accountId;
    private String userId;
    private String deviceId;
    private String uniqueDeviceId;

    private AviaUnifiedEventMode env;
    private AviaUnifiedEventLogLevel logLevel;

    // ------------ Life Cycle BEGIN ------------
    public static AviaUnifiedEventConstantManager getInstance() {
        if (null == ins) {
            synchronized (AviaUnifiedEventConstantManager.class) {
                if (null == ins) {
                    ins = new AviaUnifiedEventConstantManager();
                    ins.init();
                }
            }
        }
        return ins;
    }

    private void init() {
        this.env = AviaUnifiedEventMode.Release;
        this.logLevel = AviaUnifiedEventLogLevel.None;
    }
    // ------------ Life Cycle END ------------

    public String getAccountId() {
        if (AviaEventExtraTool.IsStringNull(this.accountId)) {
            // Only a warning is logged; the getter still returns, so a missing id does not halt
            // the caller.
            AviaUnifiedEventLog.w("未设置AccountId");
        }
        return AviaEventExtraTool.StringValueExamine(this.accountId);
    }

    public String getAppId() {
        if (AviaEventExtraTool.IsStringNull(this.appId)) {
            AviaUnifiedEventLog.w("未设置appId");
        }
        return AviaEventExtraTool.StringValueExamine(this.appId);
    }

    public String getDeviceId() {
        if (AviaEventExtraTool.IsStringNull(this.deviceId)) {
            AviaUnifiedEventLog.w("未设置deviceId");
        }
        return AviaEventExtraTool.StringValueExamine(this.deviceId);
    }

    /**
     * Enum getters do no check or warning; env stays Release unless setEnv changes it, and
     * setEnv(null) would make this return null.
     */
    public AviaUnifiedEventMode getEnv() {
        return env;
    }

    public AviaUnifiedEventLogLevel getLogLevel() {
        return logLevel;
    }

    public String getUniqueDeviceId() {
        if (AviaEventExtraTool.IsStringNull(this.uniqueDeviceId)) {
            AviaUnifiedEventLog.w("未设置uniqueDeviceId");
        }
        return AviaEventExtraTool.StringValueExamine(uniqueDeviceId);
    }

    public String getUserId() {
        if (AviaEventExtraTool.IsStringNull(this.userId)) {
            AviaUnifiedEventLog.w("未设置userId");
        }
        return AviaEventExtraTool.StringValueExamine(userId);
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEnv(AviaUnifiedEventMode env) {
        this.env = env;
    }

    public void setLogLevel(AviaUnifiedEventLogLevel logLevel) {
        this.logLevel = logLevel;
        // Error 1, Info 2 and Debug 3 turn logging on, and None 0 turns it off. The field is
        // assigned first, so a null level is stored before getValue throws.
        AviaUnifiedEventLog.setEnableLog(logLevel.getValue() > 0 ? true : false);
    }

    public void setUniqueDeviceId(String uniqueDeviceId) {
        this.uniqueDeviceId = uniqueDeviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
