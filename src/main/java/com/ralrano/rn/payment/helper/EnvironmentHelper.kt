/*
 * Maps the configured payment mode to a lowercase environment name.
 */
package com.ralrano.rn.payment.helper

import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment

object EnvironmentHelper {
    val env: String
        get() {
            var env = "prod"
            // Staging, Sandbox and Test map to their names; any other mode, including production,
            // keeps prod.
            when (GameConfigHelper.gameConfig.paymentMode) {
                AviaPaymentEnvironment.AviaPaymentEnvironmentStaging -> env = "staging"
                AviaPaymentEnvironment.AviaPaymentEnvironmentSandbox -> env = "sandbox"
                AviaPaymentEnvironment.AviaPaymentEnvironmentTest -> env = "test"
                else -> {}
            }
            return env
        }
}
