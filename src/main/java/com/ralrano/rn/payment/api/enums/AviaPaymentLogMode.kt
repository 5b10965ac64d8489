package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

/**
 * RELEASE keeps the SDK quiet; DEBUG lets LogUtil write to logcat.
 */
@Keep
enum class AviaPaymentLogMode {
    RELEASE,
    DEBUG
}
