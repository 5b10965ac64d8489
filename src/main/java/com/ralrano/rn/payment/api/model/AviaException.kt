/*
 * Exception that carries a numeric error code alongside its message; the companion lists the known
 * code values, with 0 for unknown.
 */
package com.ralrano.rn.payment.api.model

class AviaException(message: String, val code: Int) : java.lang.Exception(message) {

    companion object {
        val AviaPaymentErrorCodeUnknow = 0
        val AviaPaymentErrorCodeStartFailed = 1
        val AviaPaymentErrorCodeOpenFailed = 100
    }
}
