/*
 * Base request carrying country, currency, language and extra JSON data. Each default applies per
 * call, so every request built without extendData gets its own fresh JSONObject.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
open class AviaPaymentRequest(countryCode: String? = "",currencyCode: String? = "",lang: String? = "",extendData: JSONObject?=JSONObject()) {
    open val countryCode = countryCode
    open val currencyCode = currencyCode
    open val lang = lang
    /**
     * This is the only property that can be reassigned, and it may hold null if the caller passes
     * null explicitly.
     */
    open var extendData :JSONObject ?= extendData
}
