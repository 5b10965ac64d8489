/*
 * Carries one payment SDK outcome for a given method and gateway: optional Braintree PayPal or
 * Venmo nonces, an error and its type, device data, and per-provider status values.
 */
package com.ralrano.rn.payment.eventbus

import com.ralrano.rn.payment.api.enums.AviaPaymentGateway
import com.ralrano.rn.payment.api.enums.AviaPaymentMethod
import com.braintreepayments.api.paypal.PayPalAccountNonce
import com.braintreepayments.api.venmo.VenmoAccountNonce

class PaySDKResultEvent(val paymentMethod: AviaPaymentMethod, val paymentGateway: AviaPaymentGateway) {
    var paypalResultBT: PayPalAccountNonce? = null
    var venmoResultBT: VenmoAccountNonce? = null
    var errorThrowable: Throwable? = null
    var errorType = PaySDKResultEventType.ERROR
    var deviceData: String? = null
    /**
     * All three provider statuses start at 1 until the poster overwrites them.
     */
    var googlePayStatus = 1
    var cashAppStatus = 1
    var klarnaStatus = 1
}
