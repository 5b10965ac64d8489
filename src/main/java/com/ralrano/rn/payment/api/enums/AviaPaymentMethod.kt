package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

/**
 * Written to JSON as its string value; an unknown value reads as UNKNOWN, which must stay last.
 */
@Keep
enum class AviaPaymentMethod(override val value: String) : StringEnumTypeAdapterFactory.StringValueEnum {
    CARD("card"),
    PAYPAL("paypal"),
    VENMO("venmo"),
    GOOGLE_PAY("google_pay"),
    CASH_APP("cash_app"),
    KLARNA("klarna"),
    UNKNOWN("unknown")
}
