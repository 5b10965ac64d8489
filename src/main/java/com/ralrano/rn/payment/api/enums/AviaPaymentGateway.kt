package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

/**
 * Written to JSON as its string value; an unknown value reads as UNKNOWN, which must stay last.
 */
@Keep
enum class AviaPaymentGateway(override val value: String) : StringEnumTypeAdapterFactory.StringValueEnum {
    BRAINTREE("braintree"),
    CYBERSOURCE("cybersource"),
    UNKNOWN("unknown")
}
