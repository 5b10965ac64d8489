package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

/**
 * Payment backend the SDK talks to; EnvironmentHelper maps it to the env path segment.
 */
@Keep
enum class AviaPaymentEnvironment {
    AviaPaymentEnvironmentProd,
    AviaPaymentEnvironmentStaging,
    AviaPaymentEnvironmentSandbox,
    AviaPaymentEnvironmentTest
}
