/*
 * Mutable settings holder that the caller fills in. The string fields default to empty, and
 * environment and log mode default to production and release.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment
import com.ralrano.rn.payment.api.enums.AviaPaymentLogMode

@Keep
class AviaPaymentConfig {
        /**
         * Because this is lateinit, reading delegate before it is assigned throws
         * UninitializedPropertyAccessException, so set it before the config is used.
         */
        lateinit var delegate: AviaPaymentProtocol
        var appID: String = ""
        var userToken: String = ""
        var environment: AviaPaymentEnvironment = AviaPaymentEnvironment.AviaPaymentEnvironmentProd
        var logMode: AviaPaymentLogMode = AviaPaymentLogMode.RELEASE
        var sourceFlag: String = ""
        var accessKey: String = ""
        var secretKey: String = ""
}
