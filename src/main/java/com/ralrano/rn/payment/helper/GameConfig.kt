package com.ralrano.rn.payment.helper

import com.ralrano.rn.payment.api.AviaPaymentTheme
import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment
import com.ralrano.rn.payment.api.enums.AviaPaymentLogMode

/**
 * Every string defaults to empty except lang, which starts as en-US; payment mode starts as prod
 * and logging as release.
 */
class GameConfig {
    // 渠道标识
    var sourceFlag = ""

    //ak
    var ak = ""

    //sk
    var sk = ""

    //支付环境
    var paymentMode = AviaPaymentEnvironment.AviaPaymentEnvironmentProd

    //日志模式
    var logMode = AviaPaymentLogMode.RELEASE

    //设备指纹id
    var forterId = ""

    //PayPal风控id
    var riskFieldId = ""

    //CyberSource风控会话id
    var cyberSourceSessionId = ""

    //应用ID
    var appId = ""

    //google ID
    var gps = ""

    //设备id
    var deviceId = ""

    //唯一设备id
    var uniqueDeviceId = ""

    //所在国家
    var countryCode = ""

    //应用默认的语种
    var lang = "en-US"

    //货币单位
    var currencyCode = ""

    // 热更版本信息
    var hotVersion = ""

    // 插件版本信息
    var pluginVersion = ""

    // 使用插件平台
    var pluginPlatform = ""

    //主题
    var theme = AviaPaymentTheme()
}
