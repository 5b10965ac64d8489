/*
 * Exposes setters and accessors over a single shared GameConfig, so every caller reads and writes
 * the same configuration. Values start at the GameConfig defaults and can be changed at any time
 * with no validation or synchronisation; readers such as BridgeHelper.getHttpHeader and
 * EnvironmentHelper.env see whatever was last set.
 */
package com.ralrano.rn.payment.helper

import com.ralrano.rn.payment.api.AviaPaymentTheme
import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment
import com.ralrano.rn.payment.api.enums.AviaPaymentLogMode

/**
 * 描述：APP配置信息
 */
object GameConfigHelper {
    /**
     * Created once with the object and never replaced; only its fields change, so held references
     * stay current.
     */
    val gameConfig = GameConfig()

    fun setSourceFlag(sourceFlag: String) { gameConfig.sourceFlag = sourceFlag }
    fun setPaymentMode(mode: AviaPaymentEnvironment) { gameConfig.paymentMode = mode }
    fun setLogMode(mode: AviaPaymentLogMode) { gameConfig.logMode = mode }

    fun setForterId(footerId: String) { gameConfig.forterId = footerId }
    fun setRiskFieldId(riskFieldId: String) { gameConfig.riskFieldId = riskFieldId }
    fun setCyberSourceSessionId(id: String) { gameConfig.cyberSourceSessionId = id }
    fun setGps(gps: String) { gameConfig.gps = gps };
    fun setDeviceId(deviceId: String) { gameConfig.deviceId = deviceId }
    fun setUniqueId(uniqueId: String) { gameConfig.uniqueDeviceId = uniqueId }
    //设置国家信息
    fun setCountryCode(countryCode: String) { gameConfig.countryCode = countryCode }
    fun setLang(lang: String) { gameConfig.lang = lang }
    fun setCurrencyCode(currencyCode: String) { gameConfig.currencyCode = currencyCode }

    fun setTheme(theme: AviaPaymentTheme) { gameConfig.theme = theme }


    /**
     * ak and sk have getters only; they change through setAK and setSK, and both feed the request
     * signature in BridgeHelper.
     */
    val ak: String
        get() {
            return gameConfig.ak
        }

    fun setAK(ak: String) {
        gameConfig.ak = ak
    }

    val sk: String
        get() {
            return gameConfig.sk
        }

    fun setSK(sk: String) {
        gameConfig.sk = sk
    }

    var hotVersion: String
        get() {
            return gameConfig.hotVersion
        }
        set(hotVersion) {
            gameConfig.hotVersion = hotVersion
        }

    var appId: String
        get() {
            return gameConfig.appId
        }
        set(appId) {
            gameConfig.appId = appId
        }

    var pluginVersion: String
        get() = gameConfig.pluginVersion
        set(pluginVersion) {
            gameConfig.pluginVersion = pluginVersion
        }

    var pluginPlatform: String
        get() = gameConfig.pluginPlatform
        set(pluginPlatform) {
            gameConfig.pluginPlatform = pluginPlatform;
        }

    /**
     * Getter only; setLang writes it, and it starts as en-US.
     */
    val lang: String
        get() = gameConfig.lang

}
